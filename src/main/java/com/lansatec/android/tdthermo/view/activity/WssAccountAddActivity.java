/*
 * Screen for adding a WSS account. Two intent extras set whether read-only accounts are allowed
 * and where to go after success. onAddAccount may reject a read-only ID locally first; otherwise
 * it runs WssAccountAddAction. On success it stores the saved account in App, registers for push
 * and then either opens DeviceAddActivity or returns result 1 and closes. The password-reset and
 * create-account buttons open a web page once a network is available.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.NetworkUtil;
import com.lansatec.android.tdthermo.view.TDToast;

/**
 *  WSSアカウント追加画面
 *
 */
public class WssAccountAddActivity extends ActivityBase
        implements WssAccountAddView.Callback {

    /**
     * Read from the intent; on success, true opens device registration and false returns a result
     * and closes.
     */
    public boolean fromHomeViewController = false;
    public boolean allowReadonlyAccount = true;		// 閲覧権限のみのアカウントOK？ true→OK、false→NG

    private WssAccountAddAction action;
    private WssAccountAddView view;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromHomeViewController = getIntent().getBooleanExtra("fromHomeViewController", false);
        // Without the extra, read-only accounts are accepted.
        allowReadonlyAccount = getIntent().getBooleanExtra("allowReadonlyAccount", true);

        this.action = new WssAccountAddAction();
        this.view = new WssAccountAddView(this);
    }

    @Override
    public boolean isAllowReadonlyAccount() {
        return allowReadonlyAccount;
    }


    @Override
    public void onAddAccount(final String userID, final String password) {
    	
    	// 「閲覧権限のみのアカウントNGか」判定
        if(!allowReadonlyAccount) {
        	// A temporary entity holding only the user ID, used only for the read-only check; no
        	// request is sent.
        	WssAccountEntity wssAccount = new WssAccountEntity();
			wssAccount.realmSet$userID(userID);
        	// 閲覧権限チェック
        	if(wssAccount.isReadonly()) {

        		// 閲覧権限のみのアカウントの場合はエラーメッセージを表示する
        		TDToast.show(WssAccountAddActivity.this,
	                        String.format(getActivity().getString(R.string.wssacccount_message_read_only_id), wssAccount.realmGet$userID()),
	                        Toast.LENGTH_SHORT);
        		// Returns before any network request, so nothing else happens for a rejected ID.
        		return;
        	}
        }
        
        this.action.apply(userID, password, new Action.CommunicationCallback() {
            @Override
            public void onChangeState(ComState comState) {
                // Only begin states show the dialog; onSuccess and onError hide it.
                if (comState.isBegin())
                    view.showWssCommunicationMessage();
            }
            @Override
            public void onSuccess() {
                WssAccountAddActivity.this.view.hideMessageDialog();
                // The account comes from the stored app settings, not from the entity built for
                // the check.
                App.setAccount(AppSettingsEntity.get().getWssAccount());
                TDToast.show(WssAccountAddActivity.this,
                        getString(R.string.wssaccount_message_success),
                        Toast.LENGTH_SHORT);
				// Push registration runs after the account is set in App.
				Action.registerPush();
                if (WssAccountAddActivity.this.fromHomeViewController) {
					// This screen is not finished here, so it stays under the device-add screen.
					Intent intent = new Intent(WssAccountAddActivity.this, DeviceAddActivity.class);
					WssAccountAddActivity.this.startActivity(intent);
                } else {
                    // Result code 1 tells the caller an account was added.
                    setResult(1);
                    finish();
                }
            }
            @Override
            public void onError(ActionException ex) {
                // The progress dialog is hidden before the error is shown.
                WssAccountAddActivity.this.view.hideMessageDialog();
                view.showWssErrorMessage(ex);
            }
        });
    }

    @Override
    public void onPasswordResetSelected() {
        // Without a network, a toast is shown and no page opens.
        if(!NetworkUtil.canConnectToNetwork()) {
            TDToast.show(WssAccountAddActivity.this,
                    getString(R.string.message_no_internet_connection),
                    Toast.LENGTH_SHORT);
            return;
        }

    	String url = getActivity().getString(R.string.wssaccount_url_forgot_password);
		String title = getActivity().getString(R.string.wssaccount_forgot_password);
		Intent intent = new Intent(this, TDWebviewActivity.class);
		// The page URL and title are passed to TDWebviewActivity under these keys.
		intent.putExtra("intent_key_url", url);
		intent.putExtra("intent_key_title", title);
    	startActivity(intent);
    }

    @Override
    public void onCreateAccountSelected() {
        // Same network check as the password-reset path.
        if(!NetworkUtil.canConnectToNetwork()) {
            TDToast.show(WssAccountAddActivity.this,
                    getString(R.string.message_no_internet_connection),
                    Toast.LENGTH_SHORT);
            return;
        }

        String url = getActivity().getString(R.string.wssaccount_url_create_account);
        String title = getActivity().getString(R.string.wssaccount_create_account);
        Intent intent = new Intent(this, TDWebviewActivity.class);
        intent.putExtra("intent_key_url", url);
        intent.putExtra("intent_key_title", title);
        startActivity(intent);
    }

    @Override
    public void onBackButtonClicked() {
        // Closes without setting a result.
        finish();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

}
