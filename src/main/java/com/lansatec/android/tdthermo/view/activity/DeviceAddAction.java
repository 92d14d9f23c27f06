/*
 * Starts device-add work: a BLE scan through a BleScanner built with the screen's callback, and
 * registration of a WSS device under the current account through Action.exec.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.BleScanner;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.utility.Action;

public class DeviceAddAction {

    //region ----------------------------------------------------
    // プライベート変数
    // ----------------------------------------------------
   private BleScanner bleScanner;

    //endregion ----------------------------------------------------
    // Public宣言・関数
    // ----------------------------------------------------

    DeviceAddAction(Callback callback) {
        // One scanner is created per instance and receives the callback given here; Callback adds
        // nothing beyond BleScanner.Callback.
        bleScanner = new BleScanner(callback);
    }

    public interface Callback extends BleScanner.Callback {
    }

    /**
     * Wss機器の登録削除・追加を行う
     * @param serial long
     * @param registerCode long
     * @param ifExist 既に登録される場合削除して再登録する場合True
     * @param callback CommunicationCallback
     */
    public void regster(final long serial, final long registerCode, final boolean ifExist, final Action.CommunicationCallback callback) {
        // The sequence emits WssBegin, optionally unregisters, registers, refetches the device
        // list, then emits WssEnd and completes. An ActionException skips the remaining steps and
        // goes to emitter.onError.
        Action.exec(callback, emitter -> {
            try {
                WssAccountEntity account = App.getAccount();
                emitter.onNext(ComState.WssBegin(""));

                // 削除して再登録する場合は、先に登録を解除する
                if (ifExist) {
                    Action.unregisterDevice(account, serial, true);
                    // A fixed 3000 ms pause separates the unregister call from the new
                    // registration when ifExist is true.
                    Thread.sleep(3000);
                }

                Action.registerDevice(account, serial, registerCode);
                // The account's device list is refetched after registering and before WssEnd is
                // emitted.
                Action.getDeviceInfoList(account);

                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();

            } catch (ActionException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Bluetoothデバイスのスキャンを開始する
     */
    public void startBluetoothScan() {
            this.bleScanner.startBluetoohScan();
    }

    /**
     * 指定秒数後にBluetoothデバイスのスキャンを開始する
     * @param sec
     */
    public void startBluetoothScanAfter(int sec) {
        // The delay is passed to the scanner unchanged, in seconds as given.
        bleScanner.startBluetoothScanAfter(sec);
    }

}
