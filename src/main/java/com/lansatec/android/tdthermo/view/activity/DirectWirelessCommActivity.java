/*
 * Hosts the direct wireless-reading screen and links its view and action: the view starts scanning
 * and reports the tapped access point, the action connects and reads the device settings, and a
 * successful read opens DeviceMenuActivity for a result. When that screen returns, or the toolbar
 * back is tapped, the Wi-Fi link is dropped and scanning is stopped before this screen finishes.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.com_wifi.LanDevice7;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.utility.Action;

import java.util.List;

/**
 * クラス名：無線直読の画面<br>
 * クラス説明：無線直読の画面の表示を行う。
 */
public class DirectWirelessCommActivity extends ActivityBase
		implements DirectWirelessCommAction.Callback, DirectWirelessCommView.Callback {

	private DirectWirelessCommAction action;
	private DirectWirelessCommView view;
	/**
	 * Tags the DeviceMenuActivity launch so that onActivityResult can tell its return apart.
	 */
	private final int REQUEST_CODE = 100;

	@Override
	public ActivityViewDelegateInterface viewDelegate() {
		return this.view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.view = new DirectWirelessCommView(this);
		this.action = new DirectWirelessCommAction(this, this);

		// 画面をずっと表示しっぱなしにする。
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the device menu ends this screen as well.
		if (requestCode == REQUEST_CODE) {
			this.action.disConnectWiFi();
			this.action.stopWiFiScan();
			finish();
		}
	}

	/**
	 * actionBar の＜をタップしたときの処理
	 */
	@Override
	public void onBackActivity() {
		this.action.disConnectWiFi();
		this.action.stopWiFiScan();

		// 画面をずっと表示しっぱなしを解除する。
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	/**
	 * AccessPoint検索
	 */
	@Override
	public void onStartScan() {
		this.action.startWiFiScan();
	}

	/**
	 * AccessPoint選択
	 */
	@Override
	public void onItemSelected(ScanResult result) {
		this.view.showCommunicationMessage();
		// Stopped first so that timer ticks don't refresh the list while the connection is being
		// made.
		this.action.stopWiFiScan();
		this.action.connectWiFi(result);
	}

	/**
	 * 無線LAN検索完了通知
	 * @param apList AccessPoint List
	 */
	@Override
	public void onScanComplete(List<ScanResult> apList) {
		this.view.update(apList);
	}

	/**
	 * 無線LAN接続完了通知
	 * @param result 結果
	 */
	@Override
	public void onConnectComplete(int result) {
		// The connect result value is not checked here; settings are read whatever it is.
		DeviceInfoLan diLan = new DeviceInfoLan();
		diLan.setLanDevice(new LanDevice7(this));
			this.action.getSettings(diLan, new Action.CommunicationCallback() {
				@Override
				public void onSuccess() {
					view.hideMessageDialog();

					// 画面遷移
					Intent intent = new Intent(DirectWirelessCommActivity.this, DeviceMenuActivity.class);
					// This serial was saved by getSettings just before the success callback.
					intent.putExtra("serial", action.getDeviceInfoSerial());
					intent.putExtra("DeviceInfoType", DeviceInfoType.Lan);
					startActivityForResult(intent, REQUEST_CODE);
				}
				@Override
				public void onError(ActionException ex) {
					view.showErrorMessage(ex);
					// After a failed read, the error is shown and scanning resumes so that another
					// access point can be picked.
					action.startWiFiScan();
				}
				@Override
				public void onChangeState(ComState state) { }
			});
	}

	@Override
	public void onChangeState(ComState state) {

	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onError(ActionException ex) {
		// Errors from the action's own callback are shown here; the success and state callbacks
		// around it do nothing.
		this.view.showErrorMessage(ex);
	}

	@Override
	public AppCompatActivity activity() {
		return this;
	}

}
