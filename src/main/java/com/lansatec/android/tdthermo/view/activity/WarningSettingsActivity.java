/*
 * Hosts the warning settings screen and links its view to WarningSettingsAction. When the view
 * calls onApply, the values and the current device go to the action. The action's callbacks then
 * drive the view: any state change shows the applying message, success shows a toast by device
 * type and closes the screen, and an error shows the message and keeps the screen open.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;

/**
 * 警告基本設定画面 View
 *
 */
public class WarningSettingsActivity extends AppActivity
    implements WarningSettingsView.Callback, WarningSettingsAction.Callback {

    private WarningSettingsAction action;
    private WarningSettingsView view;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.action = new WarningSettingsAction(this);
        this.view = new WarningSettingsView(this);
    }

    @Override
    public IDeviceInfo deviceInfo() {
        // deviceInfo is inherited from AppActivity.
        return this.deviceInfo;
    }

    @Override
    public void onApply(WarningSettingsView.Arguments arg) {
        this.action.apply(this.deviceInfo, arg);
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onChangeState(ComState comState) {
        // Shows the message for every state, whatever its value.
        this.view.showApplyingMessage();
    }

    @Override
    public void onSuccess() {
        this.view.hideApplyingMessage();
        // Ble, Ble7xA and Lan get the same short toast; Wss gets a long toast joining title and
        // server-specific body.
        switch (this.deviceInfo.getType()) {
            case Ble:
            case Ble7xA:
                Stuff.toast(this, getString(R.string.setting_done_body));
                break;
            case Lan:
                Stuff.toast(this, getString(R.string.setting_done_body));
                break;
            case Wss:
                Stuff.toast_Long(this,
                        getString(R.string.setting_done_title) + "\n\n" + getString(R.string.setting_done_body_wss));
                break;
        }
        // Closes the screen after any successful apply.
        finish();
    }

    @Override
    public void onError(ActionException ex) {
        // The screen stays open after an error, so the user can try again.
        this.view.showErrorMessage(ex);
        this.view.hideApplyingMessage();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }

}
