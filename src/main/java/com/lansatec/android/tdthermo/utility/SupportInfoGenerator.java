/*
 * Builds a plain-text support report in three parts: a system block, a settings block written by
 * the injected DeviceInfoToSupportInfo, and a log block added only when that object's device info
 * can make one. All lines end in CRLF. It also names the file the report is saved under, using the
 * same device's name and serial plus the current date.
 */
package com.lansatec.android.tdthermo.utility;

import android.os.Build;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.ISupportInfoMaker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * サポート情報作成クラス
 * 
 */
public class SupportInfoGenerator {

	// ログファイル名Prefix、Suffix
	final String logfilePrefix = "Log_";
	final String logfileSuffix = ".txt";
	/**
	 * CRLF ends every line of the report, and the same separator is passed to the settings and log
	 * writers so their lines match.
	 */
	final String lineSeparator = "\r\n";
	
	private DeviceInfoToSupportInfo deviceSupportInfo;

	public SupportInfoGenerator(DeviceInfoToSupportInfo deviceSupportInfo){
		this.deviceSupportInfo = deviceSupportInfo;
	}
	
	/**
	 * サポート情報を作成する
	 * 
	 * @return サポート情報
	 */
	public String makeSupportInfo() {
		StringBuilder info = new StringBuilder();
		// システムヘッダ
		info.append(App.getAppString(R.string.support_log_header_system_information) + lineSeparator);
		info.append(lineSeparator);
		// システム情報
		info.append("OS Name: " + "Android" + lineSeparator);
		info.append("OS Version: " + Build.VERSION.RELEASE + lineSeparator);
		info.append("Model Name: " + CommonUtil.getAndroidDeviceName() + lineSeparator);
		info.append(lineSeparator);
		
		// 設定ヘッダ
		info.append(App.getAppString(R.string.support_log_header_setting) + lineSeparator);
		info.append(lineSeparator);

		// The delegate appends straight into this builder, so its settings land between the
		// settings header and the following blank lines, in call order.
		deviceSupportInfo.makeSettingInfo(info, lineSeparator);
		
		info.append(lineSeparator);
		
		IDeviceInfo deviceInfo = deviceSupportInfo.getDeviceInfo();
		// ログ情報を作成できる場合はログ部分を追加する
		if (deviceInfo instanceof ISupportInfoMaker) {
			info.append(lineSeparator);
			info.append(App.getAppString(R.string.support_log_header_log) + lineSeparator);
			info.append(lineSeparator);
			info.append(((ISupportInfoMaker) deviceInfo).makeLogInfo(lineSeparator));
		}
		
		return info.toString();
	}
	
	/**
	 * デバイス情報からログファイル名を作成する。
	 * @return ログファイル名
	 */
	public String makeFileName() {		
		Date date = new Date();
		// yyyyMMdd gives eight digits, so the name reads Log_ plus device name, underscore,
		// serial, underscore, date and .txt.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String dateStr = sdf.format(date);
		
		return logfilePrefix + deviceSupportInfo.getDeviceName() + "_" + deviceSupportInfo.getDeviceSerial() + "_" + dateStr + logfileSuffix;
	}
}
