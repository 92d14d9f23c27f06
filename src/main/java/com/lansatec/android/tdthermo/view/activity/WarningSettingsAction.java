/*
 * Writes warning settings from the settings screen to a device, choosing the steps by device type.
 * Every path runs its steps inside Action.exec, and the shared callback receives progress,
 * completion or errors through the emitter. For Ble, Ble7xA and Lan the steps are: cancel any
 * running action, open the connection, write the settings, read the device's settings back and
 * save them. For Wss the steps are: emit WssBegin, write the settings, then refresh the device
 * info and its pending data.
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
import com.lansatec.android.tdthermo.utility.Action;

import io.reactivex.ObservableEmitter;

/**
 * 警告基本設定画面アクション
 */
public class WarningSettingsAction {

    /**
     * Only inherits the communication callback; the activity implements it.
     */
    public interface Callback extends Action.CommunicationCallback {}
    
    private Callback callback;

    public WarningSettingsAction(Callback callback) {
        this.callback = callback;
    }

    public void apply(IDeviceInfo di, WarningSettingsView.Arguments arg) {
        // A type with no case here starts no work and calls no callback.
        switch (di.getType()) {
            case Ble:
                applyBle((DeviceInfoBle) di, arg);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA)di, arg);
                break;
            case Lan:
                applyLan((DeviceInfoLan) di, arg);
                break;
            case Wss:
                applyWss((DeviceInfoWss) di, arg);
                break;
        }
    }

    public void applyBle(DeviceInfoBle diBle, WarningSettingsView.Arguments arg) {
        // Any running action is cancelled before a new connection is opened; the Wss path skips
        // this.
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                // Receives the emitter, so the open step is handed a way to send states before the
                // write.
                Action.open(diBle, emitter);
                Action.setWarning(diBle, arg);
                // After writing, the settings are read back and then saved with saveSettings.
                Action.getSettings(diBle);
                Action.saveSettings(diBle);
                emitter.onComplete();
            } catch (BleException ex) {
                emitter.onError(ex);
            }
        });
    }

    public void applyBle7xA(DeviceInfoBle7xA diBle, WarningSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                Action.open(diBle, emitter);
                // This model's write also takes the vaccine-mode flag from the arguments.
                Action.setWarning7xA(diBle, arg, arg.isVaccineMode());
                Action.getSettings7xA(diBle);
                Action.saveSettings(diBle);
                emitter.onComplete();
            } catch (BleException ex) {
                emitter.onError(ex);
            }
        });
    }

    public void applyLan(DeviceInfoLan diLan, WarningSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                Action.open(diLan, emitter);
                Action.setWarning(diLan, arg);
                // Same read-back-then-save order as the BLE path.
                Action.getSettings(diLan);
                Action.saveSettings(diLan);
                emitter.onComplete();
            } catch (BleException ex) {
                emitter.onError(ex);
            }
        });
    }

    public void applyWss(DeviceInfoWss diWss, WarningSettingsView.Arguments arg) {
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                // Sent first so the host can show progress before the server is contacted.
                emitter.onNext(new ComState(ComState.State.WssBegin));
                Action.setWarning(diWss, arg, arg.isVaccineMode());
                // After the write, the device info and pending data are fetched again from the
                // server.
                Action.getDeviceInfo(diWss);
                Action.getPending(diWss);
                emitter.onComplete();
            } catch (WssException ex) {
                emitter.onError(ex);
            }
        });
    }

}
