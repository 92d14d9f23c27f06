/*
 * Hosts the WLAN edit screen for one slot, taking the slot index and an optional setting from the
 * launching Intent. As the NetworkEditView callback, it turns apply and delete requests into
 * NetworkEditAction runs for the current device. As the communication callback, it shows the
 * applying overlay on Begin states, hides it with a toast on End states, and closes the screen on
 * success.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.io.Serializable;

public class NetworkEditActivity extends AppActivity implements NetworkEditView.Callback, Action.CommunicationCallback {

    private int                  wlanIndex = 0;
    private NetworkEditView      view;
    private NetworkEditAction    action;
    private WirelessLanSetting   setting;


    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives slot 0.
        wlanIndex = getIntent().getIntExtra("wlanIndex", 0);

        Serializable s = getIntent().getSerializableExtra("setting");
        // A missing extra, or one of another type, leaves setting null, and the first form values
        // are then built from deviceInfo for this slot.
        if (s instanceof WirelessLanSetting) {
            setting = (WirelessLanSetting)s;
        }

        WirelessLanSetting initialSetting = setting;
        if (initialSetting == null) {
            initialSetting = Stuff.toWirelessLanSetting(deviceInfo, wlanIndex);
        }

        this.view   = new NetworkEditView(this, initialSetting);
        this.action = new NetworkEditAction();
    }

    /**
     * Reads the current deviceInfo, not the setting passed in the Intent.
     */
    @Override
    public WirelessLanSetting wlanSettings() {
        // 呼び出されるたびに、再構築する
        return Stuff.toWirelessLanSetting(deviceInfo, wlanIndex);
    }

    @Override
    public int  wlanIndex() {
        return wlanIndex;
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onApply(WirelessLanSetting arg) {
        // Ble7xAではセキュリティなし / WEP は設定不可
        if (deviceInfo.getType() == DeviceInfoType.Ble7xA  ){
            if (arg.getwLanSecurity() == WirelessLanSetting.SecurityMode.None ||
                    arg.getwLanSecurity() == WirelessLanSetting.SecurityMode.WEP){
                TDErrorDialogFragment.newInstance(App.getAppString(R.string.network_message_tr7a_security_invaild))
                        .show(getFragmentManager(), "error_dialog_apply");
                return;
            }
        }
        action.apply(deviceInfo, arg, wlanIndex, this);
    }

    @Override
    public void onDelete() {
        action.delete(deviceInfo, wlanIndex, this);
    }

    @Override
    public void onChangeState(ComState state) {
        switch (state.value) {
            case BleBegin:
            case LanBegin:
                view.showApplyingMessage();
                break;
            case BleEnd:
            case LanEnd:
                // The toast and hiding the overlay happen on the End state; the screen itself
                // closes later in onSuccess.
                Stuff.toast(this, getString(R.string.setting_done_body));
                view.hideApplyingMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public void onError(ActionException ex) {
        // Shows the error, then lifts the applying overlay; the screen stays open.
        view.showErrorMessage(ex);
        view.hideApplyingMessage();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
}
