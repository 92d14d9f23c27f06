/*
 * Offers device commands. Menu taps from CommunicationMenuView become calls on
 * CommunicationMenuAction for the connection AppActivity selected. The action's progress, success
 * and error reports come back here to update the view. The view is also ActivityBase's delegate
 * for menu, key and touch handling.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;

public class CommunicationMenuActivity extends com.lansatec.android.tdthermo.view.activity.AppActivity 
	implements CommunicationMenuView.Callback, CommunicationMenuAction.Callback {

	private CommunicationMenuView view;
	private CommunicationMenuAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate picks deviceInfo from the intent, so it is set before the view and action
		// are created.
		super.onCreate(savedInstanceState);
		view = new CommunicationMenuView(this);
		action = new CommunicationMenuAction(this);
	}

	// ActivityBase
	@Override
	public ActivityViewDelegateInterface viewDelegate() {
		return view;
	}

	/**
	 * 端末情報取得
	 * @return 現在接続中の端末情報
	 */
	@Override
	public IDeviceInfo deviceInfo() {
		return deviceInfo;
	}

	/*
	 * Menu Command
	 */
	@Override
	public void onBackActivity(){
		finish();
	}

	/**
	 * 警告クリア
	 */
	@Override
	public void onCancelWarning() {
		action.cancelWarning(deviceInfo());
	}

	/**
	 * 最大等リセット
	 */
	@Override
	public void onResetMinMaxValue() {
		action.resetMinMaxValue(deviceInfo());
	}

	/*
	 * CommunicationMenuAction.Callback
	 */
	
	/**
	 * 実行状態変化
	 * @param state 実行状態
	 */
	@Override
	public void onChangeState(ComState state) {
		// Every state change, whatever its value, shows the applying message; only onSuccess or
		// onError hide it.
		view.showApplyingMessage();
	}
	@Override
	public void onSuccess() {
		view.hideApplyingMessage();
		// Success hides the progress message, then confirms with a toast.
		Stuff.toast(this, this.getString(R.string.setting_done_body));
	}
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
