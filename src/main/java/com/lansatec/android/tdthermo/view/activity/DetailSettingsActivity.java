/*
 * Hosts the detail-settings screen: it creates a DetailSettingsView, acts as that view's Callback,
 * and on apply runs DetailSettingsAction against the inherited deviceInfo. Progress states from
 * the action toggle the view's applying overlay and show a completion toast. Success closes the
 * screen, while an error shows a dialog and removes the overlay. While the activity is resumed, a
 * Handler ticks once per second to refresh the device-time display.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

/*
 * 詳細設定画面
 */
public class DetailSettingsActivity extends AppActivity implements DetailSettingsView.Callback {

    //region ----------------------------------------------------
    // Private
    // ----------------------------------------------------
    private DetailSettingsAction action;
    private DetailSettingsView view;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and the runnable runs on that thread.
     */
    private Handler timeUpdateHandler = new Handler();

    // 1秒ごとに機器時刻の表示を更新する
    private Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            view.updateDeviceTimeDisplay();
            // The runnable reposts itself, so the chain keeps running until onPause removes it.
            timeUpdateHandler.postDelayed(this, 1000);
        }
    };
    //endregion ----------------------------------------------------
    // Activityのライフサイクル
    // ----------------------------------------------------

    /**
     * ビューのデリゲートを返す
     * @return ActivityViewDelegateInterface
     */
    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.action = new DetailSettingsAction();
        // The view is created here, before onResume first posts the runnable that calls
        // view.updateDeviceTimeDisplay.
        this.view = new DetailSettingsView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first tick runs right away, and each later tick follows 1000 ms after the one
        // before.
        timeUpdateHandler.post(timeUpdateRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the runnable breaks the self-posting chain. Without this, updates would keep
        // running while paused, and the next onResume would start a second chain.
        timeUpdateHandler.removeCallbacks(timeUpdateRunnable);
    }
    //region ----------------------------------------------------
    // Activityとビューのインターフェース
    // ----------------------------------------------------

    @Override
    public IDeviceInfo deviceInfo() {
        return deviceInfo;
    }

    /**
     * 端末設定
     * @param arg Arguments
     */
    @Override
    public void onApply(DetailSettingsView.Arguments arg) {
        // 非同期操作
        this.action.apply(deviceInfo, arg, new Action.CommunicationCallback() {

            @Override
            public void onChangeState(ComState state) {
                // States not listed here are ignored.
                switch (state.value) {
                    case BleBegin:
                    case LanBegin:
                    case WssBegin:
                        DetailSettingsActivity.this.view.showApplyingMessage();
                        break;
                    case BleEnd:
                    case LanEnd:
                        DetailSettingsActivity.this.view.hideApplyingMessage();
                        // BLE and LAN finish with a short toast, while WSS shows a long toast
                        // built from the title, a blank line and the WSS body.
                        Stuff.toast(DetailSettingsActivity.this,
                                DetailSettingsActivity.this.getString(R.string.setting_done_body));
                        break;
                    case WssEnd:
                        DetailSettingsActivity.this.view.hideApplyingMessage();
                        String msg = DetailSettingsActivity.this.getString(R.string.setting_done_title)
                                + "\n\n"
                                + DetailSettingsActivity.this.getString(R.string.setting_done_body_wss);
                        Stuff.toast_Long(DetailSettingsActivity.this, msg);
                        break;
                }
            }

            @Override
            public void onSuccess() {
                // The activity closes once the action completes; the End state's toast has already
                // been shown by then.
                DetailSettingsActivity.this.finish();
            }

            @Override
            public void onError(ActionException ex) {
                DetailSettingsActivity.this.view.showErrorMessage(ex);
                // The error dialog is shown first and then the overlay is hidden; the activity
                // stays open, so the user can apply again.
                DetailSettingsActivity.this.view.hideApplyingMessage();
            }
        });
    }

    /**
     * ActionBar 左上の戻るボタン動作
     */
    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }

    //endregion ----------------------------------------------------

}
