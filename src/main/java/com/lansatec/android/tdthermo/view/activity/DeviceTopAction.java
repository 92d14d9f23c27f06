/*
 * Runs the Bluetooth LE work for the device top screen: reading a logger's settings and starting
 * or stopping a device scan. Each read is a lambda handed to Action.exec, which pushes ComState
 * progress values to an emitter in the order begin, connect, communicate, end. The lambda then
 * finishes with onComplete or, when a step throws BleException, with onError. The one Callback
 * given to the constructor is used both by Action.exec and by the BleScanner built here, so a
 * single listener receives communication and scan events.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.com_ble.BleScanner;
import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.utility.Action;

public class DeviceTopAction {

    /**
     * Combines the communication callback that Action.exec needs with the scanner callback, so one
     * object can be handed to both.
     */
    public interface Callback extends Action.CommunicationCallback, BleScanner.Callback {
    }

    //---------- ----------
    //---------- Field
    //---------- ----------
    private Callback    callback;
    private BleScanner  bleScanner;

    //---------- ----------
    //---------- Constructor
    //---------- ----------
    public DeviceTopAction(Callback callback) {
        this.callback = callback;
        // The scanner reports to the same callback object that receives communication events.
        bleScanner = new BleScanner(callback);
    }

    //---------- ----------
    //---------- Public method
    //---------- ----------
    /**
     * BLEデバイスから設定情報を取得する
     * ・このメソッド内でBLEパスコード認証が行われる
     */
    public void getSettings(final DeviceInfoBle diBle) {
        // The ComState sent before each phase lets the listener change its message; the activity
        // swaps to the receive-settings dialog when BleCommunicate arrives.
        Action.exec(callback, (emitor) -> {
            try {
                //----- 処理開始
                emitor.onNext(ComState.BleBegin(""));
                //----- 接続
                emitor.onNext(new ComState(ComState.State.BleConnect));
                Action.open(diBle, emitor);
                //----- 通信
                emitor.onNext(new ComState(ComState.State.BleCommunicate));
                // Authentication runs after the connection opens and before any read; if it
                // throws, none of the reads run and onError is emitted instead.
                Action.authBlePassword(diBle);
                Action.getSettings(diBle);
                Action.getCurrent(diBle);
                Action.getAdvertiseData(diBle);
                Action.getMacAddr(diBle);
                // The WLAN proxy read is repeated for indices 0, 1 and 2.
                Action.getWlanProxy(diBle, 0);
                Action.getWlanProxy(diBle, 1);
                Action.getWlanProxy(diBle, 2);
                Action.getWlanResult(diBle);
                Action.getUploadSendTo(diBle);
                // Saving comes last, so it runs only after every read above has returned without a
                // BleException.
                Action.saveSettings(diBle);
                //----- 処理終了
                emitor.onNext(ComState.BleEnd(""));
                emitor.onComplete();

            }catch(BleException be){
                // Only BleException is caught here; other exception types leave the lambda
                // unhandled by this block.
                emitor.onError(be);
            }
        });
    }

    /**
     * BLEデバイス(7xA)から設定情報を取得する
     * ・このメソッド内でBLEパスコード認証が行われる
     */
    public void getSettings7xA(final DeviceInfoBle7xA diBle) {
        // Same sequence as getSettings, but it uses the 7xA variants and adds reads of time sync,
        // min/max reset timer and logger time before saving.
        Action.exec(callback, (emitor) -> {
            try {
                //----- 処理開始
                emitor.onNext(ComState.BleBegin(""));
                //----- 接続
                emitor.onNext(new ComState(ComState.State.BleConnect));
                Action.open(diBle, emitor);
                //----- 通信
                emitor.onNext(new ComState(ComState.State.BleCommunicate));
                Action.authBlePassword(diBle);
                Action.getSettings7xA(diBle);
                Action.getCurrent(diBle);
                Action.getAdvertiseData(diBle);
                Action.getMacAddr(diBle);
                Action.getWlanSettngs7xA(diBle, 0);
                Action.getWlanSettngs7xA(diBle, 1);
                Action.getWlanSettngs7xA(diBle, 2);
                Action.getWlanResult(diBle);
                Action.getUploadSendTo7xA(diBle);
                Action.getTimeSyncSetting7xA(diBle);
                Action.getMinMaxResetTimer7xA(diBle);

                Action.getLoggerTime7xA(diBle);

                Action.saveSettings(diBle);
                //----- 処理終了
                emitor.onNext(ComState.BleEnd(""));
                emitor.onComplete();

            }catch(BleException be){
                emitor.onError(be);
            }
        });
    }

    //----- ----- ----- -----
    //----- Public method Bluetooth
    //----- ----- ----- -----
    public void startBluetoohScan(){
        bleScanner.startBluetoohScan();
    }

    public void stopBluetoohScan(){
        // Delegates to the shared scanner, whose events reach the same callback.
        bleScanner.stopBluetoohScan(false);
    }
}
