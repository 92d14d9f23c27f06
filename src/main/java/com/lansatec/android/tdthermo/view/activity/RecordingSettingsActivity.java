/*
 * Recording settings screen that acts both as the view's callback and as the action's callback,
 * passing itself to each in onCreate. The view events onRecStart and onRecStop go to the action
 * together with the inherited deviceInfo. The action's state changes drive the applying message
 * and the success toasts, and onSuccess closes the screen.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;

public class RecordingSettingsActivity extends AppActivity
        implements RecordingSettingsView.Callback, RecordingSettingsAction.Callback {

    private RecordingSettingsView view;
    private RecordingSettingsAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = new RecordingSettingsAction(RecordingSettingsActivity.this);
        view = new RecordingSettingsView(RecordingSettingsActivity.this);
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    public IDeviceInfo deviceInfo() {
        return deviceInfo;
    }

    @Override
    public void onRecStart(RecordingSettingsView.Arguments arg) {
        action.recStart(deviceInfo, arg);
    }

    @Override
    public void onRecStop() {
        action.recStop(deviceInfo);
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onChangeState(ComState state) {
            // Every Begin state shows the applying message. For BLE and LAN ends, the tag chooses
            // the start or stop toast. A WSS end shows a toast only after a start, using the
            // longer setting-done text, so a WSS stop ends without a toast.
            switch (state.value) {
                case BleBegin:
                case LanBegin:
                case WssBegin:
                    view.showApplyingMessage();
                    break;
                case BleEnd:
                case LanEnd:
                    // tag.equals needs a non-null tag; every state the action emits carries one of
                    // its two tag constants.
                    if (state.tag.equals(action.tagRecStart)) {
                        Stuff.toast(this, getString(R.string.recording_settings_message_start_success));
                    } else if (state.tag.equals(action.tagRecStop)) {
                        Stuff.toast(this, getString(R.string.recording_settings_message_stop_success));
                    }
                    view.hideApplyingMessage();
                    break;
                case WssEnd:
                    if (state.tag.equals(action.tagRecStart)) {
                        Stuff.toast_Long(this, getString(R.string.setting_done_title) + "\n\n" + getString(R.string.setting_done_body_wss));
                    }
                    view.hideApplyingMessage();
                    break;
            }
    }

    @Override
    public void onSuccess() {
        view.hideApplyingMessage();
        // A completed start or stop closes the screen.
        finish();
    }

    @Override
    public void onError(ActionException err) {
        // On error the screen stays open, so the user can try again after the dialog.
        view.showErrorMessage(err);
        view.hideApplyingMessage();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
}
