/*
 * Drives the direct wireless-reading screen: a timer thread scans for access points once a second
 * and posts each list to the main thread, the chosen access point is joined by an
 * API-level-specific path, and getSettings then reads the device's settings over that link.
 * startWiFiScan must run before connectWiFi or disConnectWiFi can work, because it creates the
 * shared ComWiFiCommon instance. The serial read during getSettings is kept in a field so the
 * screen can pass it on.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_wifi.ComWiFiCommon;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * クラス名：無線直読の画面アクション<br>
 * クラス説明：無線直読の画面のアクションを行う。
 */
public class DirectWirelessCommAction {

	public interface Callback extends Action.CommunicationCallback {
		void onScanComplete(List<ScanResult> apList);
		void onConnectComplete(int result);
	}

	private AppCompatActivity activity;
	private Callback callback;

	private ComWiFiCommon commWiFiCmn;
	private Timer wiFiTimer;
	private List<ScanResult> apList;
	/**
	 * Created on the constructing thread, which is the activity's onCreate, so posted scan results
	 * reach the callback on the UI thread.
	 */
	private final Handler handler = new Handler();
	private long serial;

	public DirectWirelessCommAction(AppCompatActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void startWiFiScan() {
		commWiFiCmn = new ComWiFiCommon(activity);
		wiFiTimer = new Timer();
		WiFiSearchThread thread = new WiFiSearchThread();
		// The first scan runs after one second, then one runs every second until stopWiFiScan
		// cancels the timer; each call also replaces commWiFiCmn with a new instance.
		wiFiTimer.schedule(thread, 1000, 1000);
	}

	public void stopWiFiScan() {
		if (wiFiTimer != null) {
			wiFiTimer.cancel();
			wiFiTimer = null;
		}
	}

	public void connectWiFi(ScanResult result) {
		int connected = 0;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// Android Q 以降以外の場合。
			String SSID = "\"" + result.SSID + "\"";
			String BSSID = "\"" + result.BSSID + "\"";

			// Up to three attempts; a result of 0 ends the loop as success. Each failed attempt
			// sleeps one second, so the calling thread can block for about three seconds before
			// the last result is reported.
			for (int i = 0; i <= 2; i++) {
				connected = commWiFiCmn.Sc_Connect_WiFi(SSID, BSSID, "");
				if (connected == 0) break;
				AppCommon.Sa_Sleep(1000);
			}
			callback.onConnectComplete(connected);
		}
		else {
			// Android Q 以降の場合。
			connected = commWiFiCmn.Sc_Connect_WiFi_AndroidQ(result.SSID, result.BSSID);
			callback.onConnectComplete(connected);
		}
	}

	public void disConnectWiFi() {
		if (commWiFiCmn != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android Q 以降の場合。
				commWiFiCmn.Sc_Finish_WiFi_Connect_AndroidQ();
			}
			else {
				commWiFiCmn.Sc_Finish_WiFi_Connect();
			}
		}
	}

	public void getSettings(DeviceInfoLan diLan, Action.CommunicationCallback callback) {
		Action.exec(callback, emitter -> {
			try {
				Action.open(diLan, emitter);					// dl_IniOperation
				Action.getSettings(diLan);						// ReadDeviceInfo
				// Stored before the remaining reads so getDeviceInfoSerial has it once onSuccess
				// fires; if a later step throws, the field still holds this serial.
				serial = diLan.getSerial();						// シリアルNo.保持
				Action.getCurrent(diLan);						// ReadCurrent
				Action.getMacAddr(diLan);						// ReadMac
				Action.getWlanProxy(diLan, 0);					// Proxy Server 設定の読み込み
				Action.getWlanProxy(diLan, 1);					// Proxy Route 設定の読み込み
				Action.getWlanProxy(diLan, 2);					// Proxy User 設定の読み込み
				Action.getUploadSendTo(diLan);					// SendToServer 設定の読み込み

				Action.saveSettings(diLan);	// 設定を保存

				Action.syncMainThread(() -> App.diMgr.update(diLan));

				emitter.onComplete();
			} catch (Exception e) {
				// Any failing step stops the keep-alive before the error is passed to the caller.
				Action.keepConnection.stop();
				emitter.onError(e);
			}
		});
	}

	public long getDeviceInfoSerial() {
		return this.serial;
	}

	public class WiFiSearchThread extends TimerTask {
		@Override
		public void run() {
			// Each tick gets a fresh list; the posted runnable reads this field when it runs, not
			// when it was posted.
			apList = new ArrayList<>();

			// AP Scan
			if (commWiFiCmn.Sc_Scan_WiFi(apList) < 0) {
				// A negative scan result skips this tick silently, and the next tick tries again.
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// AP LIST
					callback.onScanComplete(apList);
				}
			});
		}
	}

}
