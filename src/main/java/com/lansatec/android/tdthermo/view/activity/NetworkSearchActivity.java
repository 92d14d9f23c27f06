/*
 * Screen that lists nearby access points and writes the chosen one to a Wi-Fi slot of the current
 * device. NetworkSearchView handles the list and dialogs and calls back here. NetworkSearchAction
 * performs the communication, and its state changes come back here to drive the view's overlay and
 * dialogs.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.WirelessLanAccessPoint;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;

public class NetworkSearchActivity extends AppActivity
        implements NetworkSearchView.Callback, NetworkSearchAction.Callback {
    private int wlanIndex = 0;

    private NetworkSearchView view;
    private NetworkSearchAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Slot number for the setting; 0 when the caller passes none.
        wlanIndex = intent.getIntExtra("wlanIndex", 0);

        view = new NetworkSearchView(this);
        action = new NetworkSearchAction(this);
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A scan is started on every resume; the view ignores the call while one is already
        // running.
        view.startSearchAccessPoint();
    }

// ---- Callback method of NetworkSearchView ----
    @Override
    public IDeviceInfo deviceInfo() {
        return deviceInfo;
    }

    @Override
    public void onBackActivity(boolean startTest) {
        // The result code carries the slot: wlanIndex 2 with startTest gives 2, and declining the
        // test gives -1.
        setResult(startTest ? wlanIndex : -1, null);
        finish();
    }

    @Override
    public void onApply(WirelessLanAccessPoint ap) {
        // A new setting is built from the chosen AP each time, including any password entered in
        // the dialog.
        WirelessLanSetting wlanSetting = new WirelessLanSetting(ap);
        action.apply(deviceInfo, wlanSetting, wlanIndex);
    }

// ---- Callback method of NetworkSearchAction ----
    @Override
    public AppCompatActivity activity() {
        return this;
    }

    @Override
    public void onSuccess() {
        // no operation
    }

    @Override
    public void onChangeState(ComState state) {
        switch(state.value) {
            case BleBegin:
            case LanBegin:
                view.showMessageView();
                break;
            case BleEnd:
            case LanEnd:
                view.hideMessageView();
                view.showDoTestMessage();
                break;
        }
    }

    @Override
    public void onError(ActionException ex) {
        view.showErrorMessage(ex);
        // Hiding the overlay also clears the flag that blocks touches and Back.
        view.hideMessageView();
    }
}
