/*
 * Screen for editing a device's group, logger and channel names. It pre-fills the view with the
 * current names. When the view reports Apply, it passes the edited arguments to
 * NameSettingsAction, and the action's callbacks drive the progress message, the result toast and
 * closing the screen.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;

public class NameSettingsActivity
        extends AppActivity
        implements NameSettingsAction.Callback, NameSettingsView.Callback {
    private NameSettingsAction action;
    private NameSettingsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = new NameSettingsAction(this);
        // deviceInfo must be non-null at this point, since createArgument reads its serial, names
        // and both channels.
        view = new NameSettingsView(this, createArgument(deviceInfo));
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() { return view; }

    // ---- sub methods ----------------

    private NameSettingsView.Arguments createArgument(IDeviceInfo di) {
        NameSettingsView.Arguments arg = new NameSettingsView.Arguments();
        arg.isStringUtf8 = Stuff.isStringUtf8(di.getSerial());
        arg.groupName = di.getGroupName();
        arg.loggerName = di.getLoggerName();
        arg.ch1Name = di.ch1().getName();
        arg.ch2Name = di.ch2().getName();
        return arg;
    }

    // Communication Callback --------------

    @Override
    public IDeviceInfo deviceInfo() {
        return this.deviceInfo;
    }

    // Callbacks --------------------

    @Override
    public void onApply(NameSettingsView.Arguments arg) {
        action.apply(deviceInfo, arg);
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    /**
     * Any state change, begin or end, just keeps the applying message visible; the state value
     * itself is not inspected.
     */
    @Override
    public void onChangeState(ComState state) {
        view.showApplyingMessage();
    }

    /**
     * Shows a completion toast chosen by device type, with a longer two-part message for WSS, then
     * closes the screen.
     */
    @Override
    public void onSuccess() {
        view.hideApplyingMessage();
        switch (deviceInfo.getType()) {
        case Ble:
        case Ble7xA: Stuff.toast(this, getString(R.string.setting_done_body)); break; // 完了トースト
        case Lan: Stuff.toast(this, getString(R.string.setting_done_body)); break;   // 完了トースト
        case Wss: Stuff.toast_Long(this, getString(R.string.setting_done_title) + "\n\n" + getString(R.string.setting_done_body_wss)); break; // 完了トースト
        }
        
        finish();
    }

    /**
     * The screen stays open after an error, so the user sees the error and can apply again.
     */
    @Override
    public void onError(ActionException ex) {
        view.showErrorMessage(ex);
        view.hideApplyingMessage();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }

}
