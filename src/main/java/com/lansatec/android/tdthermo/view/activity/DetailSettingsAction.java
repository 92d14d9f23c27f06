/*
 * Pushes the detail-settings values from DetailSettingsView.Arguments to a device, choosing the
 * step sequence by device type. Each apply method passes Action.exec a lambda that emits a Begin
 * state, runs its Action calls in order, then emits an End state and completes. The first
 * exception of the caught kind skips the remaining steps and goes to emitter.onError. The BLE and
 * LAN sequences open a connection, write the settings, read them back and end with saveSettings,
 * while the WSS sequence writes through the WSS Action overloads and then refreshes the device
 * info and pending state.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerSetting;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

public class DetailSettingsAction {

    /**
     * 端末設定
     * @param di IDeviceInfo
     * @param arg Arguments
     * @param callback CommunicationCallback
     */
    public void apply(IDeviceInfo di, DetailSettingsView.Arguments arg, final Action.CommunicationCallback callback) {
        // Dispatches on getType, and each cast assumes the concrete class matches the reported
        // type. A type not listed here falls through with no action, and the callback is not
        // called.
        switch (di.getType()) {
            case Lan:
                applyLan((DeviceInfoLan)di, arg, callback);
                break;
            case Ble:
                applyBle((DeviceInfoBle)di, arg, callback);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA)di, arg, callback);
                break;
            case Wss:
                applyWss((DeviceInfoWss)di, arg, callback);
                break;
        }
    }

    /**
     * 7xA以外のBLEデバイスに対して、一括で設定
     * @param diBle DeviceInfoBle
     * @param arg Arguments
     * @param callback CommunicationCallback
     */
    public void applyBle(final DeviceInfoBle diBle, DetailSettingsView.Arguments arg,  final Action.CommunicationCallback callback) {
        // Action.cancel() runs before the new sequence starts, as it also does in applyBle7xA and
        // applyLan; applyWss skips this call.
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));

                Action.open(diBle, emitter);
                // The login password is authenticated right after open and before any setting is
                // written.
                Action.authBlePassword(diBle); // ログインパスワード
                Action.setBlePasscode(diBle, arg.passcode);
                Action.setTimeInfo(diBle, arg.timeDiffMinute, arg.isDst, arg.dstBiasMinute);
                // The port is fixed at 80 for non-7xA BLE and for LAN, whereas the 7xA path takes
                // arg.port and a root certificate number.
                Action.setUploadInfo(diBle, arg.sendTo, 80);
                Action.setTemperatureUnit(diBle, arg.isCelsius);
                // The values are read back after every write and before saveSettings, so what gets
                // saved comes from the device's reply rather than only from arg.
                Action.getSettings(diBle);
                Action.getAdvertiseData(diBle);
                Action.getUploadSendTo(diBle);
                Action.saveSettings(diBle);

                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                // Only BleException is caught here, so each step that fails with it ends the
                // sequence at that point.
                emitter.onError(e);
            }
        });
    }

    /**
     * 7xAのBLEデバイスに対して、一括で設定
     * @param diBle7xA DeviceInfoBle7xA
     * @param arg Arguments
     * @param callback CommunicationCallback
     */
    public void applyBle7xA(final DeviceInfoBle7xA diBle7xA, DetailSettingsView.Arguments arg, final Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));

                Action.open(diBle7xA, emitter);
                Action.authBlePassword(diBle7xA); // ログインパスワード
                Action.setBlePasscode(diBle7xA, arg.passcode);
                Action.setTimeInfo7xA(diBle7xA, arg.timeDiffMinute, arg.isDst, arg.dstBiasMinute);
                Action.setUploadInfo7xA(diBle7xA, arg.sendTo, arg.port, arg.uploadRootCerNum);
                Action.setTemperatureUnit7xA(diBle7xA, arg.isCelsius);
                // SNTP and WebStorage both send the full arg through setTimeSyncSetting7xA,
                // WithSmartPhone sets the device clock from the phone, and any other mode sends no
                // time-sync step.
                switch (arg.timeSyncMode) {
                    case SNTP:
                    case WebStorage:
                        Action.setTimeSyncSetting7xA(diBle7xA, arg);
                        break;
                    case WithSmartPhone:  // スマホの時刻を同期する
                        Action.SetTime7xA(diBle7xA);
                        break;
                    default:
                        break;
                }
                // MinMax リセットのセットを行う
                for (MinMaxClearTimerSetting minMax : arg.minMaxResetSettings) {
                    // One timer write is made per list entry, so an empty list writes none. The
                    // offset is passed as minutes times 60; for example, 540 becomes 32400.
                    Action.setMinMaxResetTimer7xA(diBle7xA, minMax, arg.timeDiffMinute * 60, arg.isDst);
                }
                // 1秒待つ
                Action.onDelaySuccess(1000);
                // 取得
                Action.getSettings7xA(diBle7xA);
                // Besides the reads done for other BLE devices, the 7xA read-back also fetches the
                // min/max reset timers and the logger time, all after the one-second pause.
                Action.getAdvertiseData(diBle7xA);
                Action.getUploadSendTo7xA(diBle7xA);
                Action.getMinMaxResetTimer7xA(diBle7xA);
                Action.getLoggerTime7xA(diBle7xA);
                Action.saveSettings(diBle7xA);

                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                emitter.onError(e);
            }
        });

    }

    /**
     * LANデバイスに対して、一括で設定
     * @param diLan DeviceInfoLan
     * @param arg Arguments
     * @param callback CommunicationCallback
     */
    public void applyLan(final DeviceInfoLan diLan, DetailSettingsView.Arguments arg, final Action.CommunicationCallback callback) {
        // The LAN sequence has no password or passcode step and no advertise-data read. A failure
        // is still caught only as BleException.
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.LanBegin(""));

                Action.open(diLan, emitter);
                Action.setTimeInfo(diLan, arg.timeDiffMinute, arg.isDst, arg.dstBiasMinute);
                Action.setUploadInfo(diLan, arg.sendTo, 80);
                Action.setTemperatureUnit(diLan, arg.isCelsius);
                Action.getSettings(diLan);
                Action.getUploadSendTo(diLan);
                Action.saveSettings(diLan);

                emitter.onNext(ComState.LanEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * WSSデバイスに対して、一括で設定
     * @param diWss DeviceInfoWss
     * @param arg Arguments
     * @param callback CommunicationCallback
     */
    public void applyWss(final DeviceInfoWss diWss, DetailSettingsView.Arguments arg, final Action.CommunicationCallback callback) {
        // Action.cancel() is not called first here, and the WSS steps take the whole arg instead
        // of single fields.
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                Action.setTimeInfo(diWss, arg);
                // The time info is always sent, but the temperature unit is sent only when
                // Stuff.canSetTemperatureUnit accepts the device serial.
                if (Stuff.canSetTemperatureUnit(diWss.getSerial()))
                    Action.setTemperatureUnit(diWss, arg);
                // The device info and pending state are fetched again after the writes and before
                // WssEnd is emitted.
                Action.getDeviceInfo(diWss);
                Action.getPending(diWss);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (WssException e) {
                emitter.onError(e);
            }
        });
    }
}
