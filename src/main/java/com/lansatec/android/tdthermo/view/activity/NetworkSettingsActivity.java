/*
 * Hosts the network settings screen for the device held in the inherited deviceInfo.
 * NetworkSettingsView renders it and reports user choices through its Callback interface, which
 * this class implements by starting NetworkSettingsAction operations or opening other screens.
 * Each action callback maps Begin states to a progress message; on success or error it hides that
 * message, and most handlers also refresh the view from deviceInfo. Results from the search screen
 * and the WPS help page come back through onActivityResult, keyed by the two request codes.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

public class NetworkSettingsActivity extends AppActivity implements NetworkSettingsView.Callback {

    private NetworkSettingsView   view;
    private NetworkSettingsAction action;

    /**
     * Request codes that let onActivityResult tell the search screen's result apart from the WPS
     * page's.
     */
    private final int DO_NETWORK_TEST = 1;
    private final int DO_NETWORK_WPS  = 2;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    /**
     * Set only at the end of onCreate. onApplyWlanEnable ignores calls made while this is false,
     * including any made during the view's construction or first update.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new NetworkSettingsView(this);
        action = new NetworkSettingsAction();
        view.update(deviceInfo);
        isInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws each time the screen resumes, so the view shows deviceInfo as it is when the
        // screen becomes visible again.
        view.update(deviceInfo);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // A non-negative result code from the search screen is taken as the WLAN slot to test; for
        // example, 1 tests wlan2. RESULT_OK (-1) and other negative codes start nothing.
        if (requestCode == DO_NETWORK_TEST) {
            if (resultCode >= 0) {
                onTestSelected(resultCode);
            }
        } else if (requestCode == DO_NETWORK_WPS) {
            onGetSettings();
        }
    }

    public void onGetSettings() {
        // Casts without a type check, so deviceInfo must be a DeviceInfoBle here. The action then
        // picks the 7wb or 7xA read by type.
        action.getSettings((DeviceInfoBle)deviceInfo, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState value) {
                switch (value.value) {
                    case BleBegin:
                        view.showApplyingMessage(getString(R.string.message_receive_settings));
                        break;
                }
            }

            @Override
            public void onSuccess() {
                view.hideApplyingMessage();
                view.update(deviceInfo);
            }

            @Override
            public void onError(ActionException ex) {
                view.showErrorMessage(ex);
                view.hideApplyingMessage();
            }
        });
    }


    // ---------------------------------------------------------------------------------------------
    // callbacks
    // ---------------------------------------------------------------------------------------------
    @Override
    public IDeviceInfo deviceInfo() {
        return deviceInfo;
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onApplyWlanEnable(boolean value) {
        if (!isInit) { return; }
        // BleBegin and LanBegin both show the sending message. For a Wss device the action starts
        // nothing, so no message appears and no callback fires.
        action.setEnableWlan(deviceInfo, value, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState value) {
                switch (value.value) {
                    case BleBegin:
                        view.showApplyingMessage(getString(R.string.message_send_settings));
                        break;
                    case LanBegin:
                        view.showApplyingMessage(getString(R.string.message_send_settings));
                        break;
                }
            }

            @Override
            public void onSuccess() {
                view.hideApplyingMessage();
                view.update(deviceInfo);
            }

            @Override
            public void onError(ActionException ex) {
                view.showErrorMessage(ex);
                view.hideApplyingMessage();
            }
        });
    }

    @Override
    public void onApplyUploadInterval(int sec) {
        // Wss devices are skipped here; their interval goes through onApplyButtonSelected instead.
        // On success this handler hides the message but does not redraw the view.
        if (deviceInfo.getType() == DeviceInfoType.Wss) { return; }
        action.setUploadInterval(deviceInfo, sec, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState value) {
                switch (value.value) {
                    case BleBegin:
                    case LanBegin:
                    case WssBegin:
                        view.showApplyingMessage(getString(R.string.message_send_settings));
                        break;
                }
            }
            @Override
            public void onSuccess() {
                view.hideApplyingMessage();
            }
            @Override
            public void onError(ActionException ex) {
                view.showErrorMessage(ex);
                view.hideApplyingMessage();
            }
        });
    }

    @Override
    public void onEditWlanSelected(int wlanIndex) {
        // The target screen receives the serial, device type and slot index as extras, not the
        // device object itself.
        Intent intent = new Intent(this, NetworkEditActivity.class);
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", deviceInfo.getType());
        intent.putExtra("wlanIndex", wlanIndex);
        startActivity(intent);
    }

    @Override
    public void onSearchWlanSelected(int wlanIndex) {
        Intent intent = new Intent(this, NetworkSearchActivity.class);
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", deviceInfo.getType());
        intent.putExtra("wlanIndex", wlanIndex);
        // Started for a result so that the chosen slot can come back as the result code and be
        // tested.
        startActivityForResult(intent, DO_NETWORK_TEST);
    }

    @Override
    public void onWpsSelected() {
        // Opens the bundled WPS help page in the web view screen; returning from it triggers a
        // settings read.
        String uri = getString(R.string.assets_uri_wps);
        String title = getString(R.string.network_top_menu_wps);
        Intent intent = new Intent(this, TDWebviewActivity.class);
        intent.putExtra("intent_key_url", uri);
        intent.putExtra("intent_key_title", title);
        startActivityForResult(intent, DO_NETWORK_WPS);
    }

    @Override
    public void onHistroySelected(int wlanIndex) {
        Intent intent = new Intent(this, NetworkHistoryActivity.class);
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", deviceInfo.getType());
        intent.putExtra("wlanIndex", wlanIndex);
        startActivity(intent);
    }

    @Override
    public void onTestSelected(int wlanIndex) {
        // Only BLE models run the upload test; any other device type returns without action.
        if (! (deviceInfo instanceof DeviceInfoBle)) { return; }
        action.startUploadTest((DeviceInfoBle)deviceInfo, wlanIndex, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState value) {
                switch (value.value) {
                    case BleBegin:
                        view.showTestingMessage();
                        break;
                }
            }

            @Override
            public void onSuccess() {
                view.hideTestingMessage();
                view.update(deviceInfo);
            }

            @Override
            public void onError(ActionException ex) {
                // On failure the error is shown and the view is still refreshed from deviceInfo,
                // as it is on success.
                view.showErrorMessage(ex);
                view.hideApplyingMessage();
                view.update(deviceInfo);
            }
        });
    }

    @Override
    public void onApplyButtonSelected(int uploadIntervalSec) {
        // Only WssBegin shows a progress message, so for other device types the send runs without
        // one. On success it shows a long toast built from two strings and closes the screen.
        action.setUploadInterval(deviceInfo, uploadIntervalSec, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState value) {
                switch (value.value) {
                    case WssBegin:
                        view.showApplyingMessage(getString(R.string.message_send_settings));
                        break;
                }
            }

            @Override
            public void onSuccess() {
                view.hideApplyingMessage();
                view.update(deviceInfo);
                String message = getString(R.string.setting_done_title) + "\n" + "\n" + getString(R.string.setting_done_body_wss);
                Stuff.toast_Long(NetworkSettingsActivity.this, message);
                finish();
            }

            @Override
            public void onError(ActionException ex) {
                view.showErrorMessage(ex);
                view.hideApplyingMessage();
            }
        });
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
}
