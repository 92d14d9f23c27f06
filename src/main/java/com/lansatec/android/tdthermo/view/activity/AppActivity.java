/*
 * At creation, works out which of a device's connection objects the activity uses. It reads the
 * "serial" and "DeviceInfoType" intent extras, looks the device up in App.diMgr, and stores the
 * choice in deviceInfo for subclasses.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.IDeviceInfo;

public class AppActivity extends ActivityBase {

	// Actionで使うためActivityに保持しておく
	public IDeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long serial = getIntent().getLongExtra("serial", 0);
		DeviceInfo di = App.diMgr.get(serial);
		DeviceInfoType dtype = (DeviceInfoType) getIntent().getSerializableExtra("DeviceInfoType");
		// 接続したいタイプ毎の接続情報を取得
		switch (dtype) {
			case Wss:
				deviceInfo = di.wss;
				break;
			case Lan:
				deviceInfo = di.lan;
				break;
			case Ble:
			// Both Bluetooth types share the same di.ble object.
			case Ble7xA:
				deviceInfo = di.ble;
				break;
			case File:
				deviceInfo = di.file;
				break;
		}
		// 実機のない場合モックを使用する
		if (deviceInfo == null && di.mock != null) {
			deviceInfo = di.mock;
		}
	}

}
