/*
 * Screen that shows one WSS logger's alarm limits and its warning history. On creation it builds
 * the view, chooses the account, draws the device with an empty list, then starts the request; on
 * success it redraws with the history the request stored in the device object. Nothing is loaded
 * unless the inherited deviceInfo is a DeviceInfoWss.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Action;

import java.util.ArrayList;

public class WarningHistoryActivity extends AppActivity implements WarningHistoryView.Callback {
    private WarningHistoryAction action;
    private WarningHistoryView view;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.action = new WarningHistoryAction();
        this.view = new WarningHistoryView(this);
        // 警告履歴を読み取る
        // Wssアカウント
        WssAccountEntity account = App.getAccount();
        // A wss-id extra overrides the default account: the matching stored account is used, the
        // last match wins if several share the ID, and with no match the account stays null.
        String ID = this.getIntent().getStringExtra("wss-id");
        if(ID != null ){
            account = null;
            for (WssAccountEntity acc : AppSettingsEntity.get().realmGet$wssAccounts()) {
                if(ID.equals(acc.realmGet$userID())) {
                    account = acc;
                }
            }
        }

        if (this.deviceInfo instanceof DeviceInfoWss) {
            DeviceInfoWss diWss = (DeviceInfoWss)this.deviceInfo;
            // Draws the limits immediately with an empty list, so the screen is filled while the
            // request runs.
            this.view.update(diWss, new ArrayList<>());
            this.action.getWarningHistory(diWss, account, new Action.CommunicationCallback() {
                @Override
                public void onChangeState(ComState state) {
                    // Only the begin state opens the progress dialog; other states are ignored
                    // here.
                    if (state.isBegin()) {
                        WarningHistoryActivity.this.view.showWssCommunicationMessage();
                    }
                }
                @Override
                public void onSuccess() {
                    WarningHistoryActivity.this.view.hideMessageDialog();
                    // Reads the history from diWss, where the action stored it, not from the
                    // callback.
                    WarningHistoryActivity.this.view.update(diWss, diWss.getWarningHistory());
                }
                @Override
                public void onError(ActionException ex) {
                    // showWssErrorMessage dismisses the progress dialog before showing the error.
                    WarningHistoryActivity.this.view.showWssErrorMessage(ex);
                }
            });
        }
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
}
