/*
 * Builds the screen that lets the user clear a device's warning or reset its recorded min/max
 * values, wiring two buttons to confirmation dialogs whose OK action calls back into the owning
 * activity. The constructor takes the activity from the Callback, inflates the layout and looks up
 * the views, so every method that touches those views relies on the constructor having run first.
 * Callers toggle the "applying" overlay with showApplyingMessage and hideApplyingMessage and
 * report failures through showErrorMessage. The action bar's Home button is routed to
 * onBackActivity.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

/*
 * 警告解除・MinMaxリセット画面
 */
public class CommunicationMenuView extends ViewBase {

    //region ----------------------------------------------------
    // フィールドメソッド
    // ----------------------------------------------------
    private Callback callback;
    private Button cancelWarningButton;
    private Button resetMinMaxValueButton;
    private Button applyButton;
    private LinearLayout messageContainer;
    private LinearLayout backgroundLayout;
    private LinearLayout informationContainer;
    /**
     * Set to true by showApplyingMessage and to false by hideApplyingMessage, so it follows the
     * overlay's current state.
     */
    private boolean isMessageViewVisible = false;

    //endregion ----------------------------------------------------
    // インターフェース
    // ----------------------------------------------------

    /**
     * Acitivityのコールバック
     */
    public interface Callback {
        /**
         * 紐づくActivityを取得する
         * @return
         */
        AppCompatActivity activity();

        /**
         * デバイス情報を表すインスタンス取得
         * @return IDeviceInfo
         */
        public IDeviceInfo deviceInfo();

        /**
         * Activityを戻す
         */
        void onBackActivity();

        // for warning clear:
        void onCancelWarning();
        // for MinMax data clear:
        void onResetMinMaxValue ();

    }
    //endregion ----------------------------------------------------
    // Public関数
    // ----------------------------------------------------

    public CommunicationMenuView(final Callback callback) {
        // The base class receives the callback's activity, which initView then uses through the
        // inherited activity field, so the callback must already return a live activity when this
        // view is built.
        super(callback.activity());
        this.callback = callback;
        initView(callback);
    }

    //region ----------------------------------------------------
    // Privateメソッド
    // ----------------------------------------------------

    private void initView(final Callback callback){
        // The layout must be inflated before the findViewById lookups below; otherwise they would
        // find no views and the casts and listener calls would fail.
        activity.setContentView(R.layout.activity_communication_menu);

        setupToolbar();
        activity.setTitle(App.getAppString(R.string.warning_reset_title));

        this.cancelWarningButton = (Button) activity.findViewById(R.id.cancelWarning);
        this.resetMinMaxValueButton = (Button) activity.findViewById(R.id.resetMinMaxValue);
        this.messageContainer = (LinearLayout) activity.findViewById(R.id.messageContainer);
        this.backgroundLayout = (LinearLayout) activity.findViewById(R.id.settingsContainer);
        this.informationContainer = (LinearLayout) activity.findViewById(R.id.informationContainer);

        // The warning is cleared only when the user confirms: the dialog's OK listener is the only
        // path to callback.onCancelWarning, and no cancel listener is set here.
        this.cancelWarningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TDConfirmDialogFragment fragment = TDConfirmDialogFragment.newInstance(
                        activity.getString(R.string.clear_warning_title_confirmation),
                        activity.getString(R.string.clear_warning_message_confirmation));
                fragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onCancelWarning();
                    }
                });
                // Shown through the framework fragment manager under the tag "clear_warning",
                // which keeps it apart from the min/max and error dialogs.
                fragment.show(activity.getFragmentManager(), "clear_warning");
            }
        });

        // Mirrors the warning button, but OK calls callback.onResetMinMaxValue and the dialog is
        // tagged "clear_min_max".
        this.resetMinMaxValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TDConfirmDialogFragment fragment = TDConfirmDialogFragment.newInstance(
                        activity.getString(R.string.clear_minmax_title_confirmation),
                        activity.getString(R.string.clear_minmax_message_confirmation));
                fragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onResetMinMaxValue();
                    }
                });
                fragment.show(activity.getFragmentManager(), "clear_min_max");
            }
        });

        // The screen starts with the overlay hidden and the settings container fully opaque.
        hideApplyingMessage();

        // The model, serial and logger name are filled in once, from the callback's device info at
        // construction, and the shown code does not refresh them later.
        updateHeaderContainer(callback.deviceInfo());

    }

    private void updateHeaderContainer(final IDeviceInfo di){
        TextView mText = (TextView) activity.findViewById(R.id.modelTextView);
        TextView sText = (TextView) activity.findViewById(R.id.serialTextView);
        TextView lText = (TextView) activity.findViewById(R.id.deviceNameTextView);
        mText.setText(Stuff.toStr.model(di));
        sText.setText(Stuff.toStr.serial(di));
        lText.setText(Stuff.toStr.loggerName(di));
    }

    //endregion ----------------------------------------------------
    // Protected & Overrideメソッド
    // ----------------------------------------------------

    /**
     * アクションバーのアイテムが選択された場合の操作を実装
     * @param item 選択されたアイテム
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Home item triggers an action, but true is returned for every item, so other
        // items are consumed with no effect.
        if (item.getItemId() == android.R.id.home) {
            this.callback.onBackActivity();
        }
        return true;
    }

    /**
     * 適用中メッセージの非表示化
     */
    public void hideApplyingMessage() {
        isMessageViewVisible = false;
        backgroundLayout.setAlpha(1);
        messageContainer.setVisibility(View.GONE);
    }

    /**
     * 適用中メッセージの表示化
     */
    public void showApplyingMessage() {
        isMessageViewVisible = true;
        // Focus moves to the cancel-warning button before the content is dimmed; the cast to
        // TextView holds because Button is a TextView subclass.
        TextView dummyText = (TextView) activity.findViewById(R.id.cancelWarning);
        dummyText.requestFocus();
        // The settings container drops to half opacity while the message container shows on top;
        // hideApplyingMessage restores the opacity to 1.
        backgroundLayout.setAlpha((float) 0.5);
        messageContainer.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * エラー発生時のメッセージ表示化
     * @param e ActionException
     */
    @Override
    public void showErrorMessage(ActionException e) {
        // A new error dialog is created for each call and shown under the tag "error_dialog".
        TDErrorDialogFragment.newInstance(e).show(activity.getFragmentManager(), "error_dialog");
    }

}
