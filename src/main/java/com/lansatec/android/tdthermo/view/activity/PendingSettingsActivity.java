/*
 * Screen showing the settings queued for a WSS device and letting the user cancel them. On
 * creation it builds the action and the view, then fetches the pending data only when deviceInfo
 * is a DeviceInfoWss; on success the view receives that same object. The view's apply button leads
 * to onApplyButtonSelected, which deletes the pending settings and closes the screen on success.
 * Errors in either flow are shown without closing the screen.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

public class PendingSettingsActivity extends AppActivity implements PendingSettingsView.Callback {

    private PendingSettingsView view;
    private PendingSettingsAction action;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = new PendingSettingsAction();
        view = new PendingSettingsView(this);

        // Any other device type triggers no request, so the view keeps the all-hidden state set up
        // by initView.
        if (deviceInfo instanceof DeviceInfoWss) {
            action.getPending((DeviceInfoWss) deviceInfo, new Action.CommunicationCallback() {
                @Override
                public void onChangeState(ComState state) {
                    // Only the begin state shows the progress message; the end state is ignored
                    // here, and the dialog is dismissed in onSuccess.
                    if (state.isBegin()) {
                        view.showWssCommunicationMessage();
                    }
                }

                @Override
                public void onSuccess() {
                    view.hideMessageDialog();
                    view.hideMessageDialog();
                    // Rendering uses the same deviceInfo object that getPending and getDeviceInfo
                    // were given.
                    view.update((DeviceInfoWss) deviceInfo);
                }

                @Override
                public void onError(ActionException err) {
                    view.showWssErrorMessage(err);
                }
            });
        }

    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onApplyButtonSelected() {
        if (deviceInfo instanceof DeviceInfoWss) {
            action.deletePending((DeviceInfoWss) deviceInfo, new Action.CommunicationCallback() {
                @Override
                public void onChangeState(ComState state) {
                    if (state.isBegin()) {
                        view.showWssCommunicationMessage();
                    }
                }

                @Override
                public void onSuccess() {
                    Stuff.toast(PendingSettingsActivity.this,
                            getString(R.string.pending_settings_cancel_success));
                    // Closing right after the toast returns the user to the previous screen.
                    finish();
                }

                @Override
                public void onError(ActionException err) {
                    view.showWssErrorMessage(err);
                }
            });
        }
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
}
