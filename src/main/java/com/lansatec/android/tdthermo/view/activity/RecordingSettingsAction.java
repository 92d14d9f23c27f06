/*
 * Starts and stops recording on a logger over whichever link the device uses. recStart and recStop
 * switch on deviceInfo.getType() and cast to the matching DeviceInfo subclass; a type outside the
 * four cases does nothing. Each per-link method hands the stored callback and a block to
 * Action.exec. The block emits a Begin state tagged tagRecStart or tagRecStop, runs its Action
 * calls in order, then emits the matching End state and completes, or passes a caught exception to
 * emitter.onError.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.utility.Action;

import io.reactivex.ObservableEmitter;

public class RecordingSettingsAction {

    /**
     * These tags travel in the Begin and End states, so a shared callback can tell a start from a
     * stop.
     */
    public static final String tagRecStart = "recStart";
    public static final String tagRecStop = "recStop";

    public interface Callback extends Action.CommunicationCallback {}
    /**
     * Receives every state, completion and error through exec. setCallback can replace it, and the
     * replacement affects only calls made afterwards.
     */
    private Callback callback;

    public RecordingSettingsAction(Callback callback) {
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void recStart(IDeviceInfo deviceInfo, RecordingSettingsView.Arguments arg) {
        switch (deviceInfo.getType()) {
            case Ble:
                recStartBle((DeviceInfoBle) deviceInfo, arg);
                break;
            case Lan:
                recStartLan((DeviceInfoLan) deviceInfo, arg);
                break;
            case Wss:
                recStartWss((DeviceInfoWss) deviceInfo, arg);
                break;
            case Ble7xA:
                recStartBle7xA((DeviceInfoBle7xA) deviceInfo, arg);
        }
    }

    public void recStartBle(DeviceInfoBle diBle, RecordingSettingsView.Arguments arg) {
        // Action.cancel() runs before each BLE and LAN sequence; the WSS methods do not call it.
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.BleBegin(tagRecStart));
                Action.open(diBle, emitter);
                // Recording is stopped before the start is sent, whatever the logger was doing.
                // The settings are then read back and passed to saveSettings.
                Action.recStop(diBle);
                Action.recStart(diBle, arg);
                Action.getSettings(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(tagRecStart));
                emitter.onComplete();
            } catch (BleException err) {
                emitter.onError(err);
            }
        });
    }

    public void recStartBle7xA(DeviceInfoBle7xA diBle, RecordingSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.BleBegin(tagRecStart));
                Action.open(diBle, emitter);
                // Unlike the plain BLE path, this model is stopped only when getRecState() is
                // non-zero, and Action.onDelaySuccess(1000L) runs before the next command. A
                // logger whose state is 0 goes straight on.
                if (diBle.getRecState() != 0) {
                    Action.recStop(diBle);
                    Action.onDelaySuccess(1000L);
                }
                // For vaccine-capable loggers the warning settings are written first. They use the
                // current values from WarningSettingsView.createArgument and a flag that is true
                // only when the chosen operation mode is Vaccine.
                if (diBle.isSupportVaccineMode()) {
                    Action.setWarning7xA(diBle, WarningSettingsView.createArgument(diBle),
                            arg.recOperationMode == RecOperationMode.Vaccine);
                }
                Action.recStart7xA(diBle, arg);
                // After the start, clearWarning runs before the settings are read back with the
                // 7xA-specific reader.
                Action.clearWarning(diBle);
                Action.getSettings7xA(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(tagRecStart));
                emitter.onComplete();
            } catch (BleException err) {
                emitter.onError(err);
            }
        });
    }

    public void recStartLan(DeviceInfoLan diLan, RecordingSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.LanBegin(tagRecStart));
                Action.open(diLan, emitter);
                Action.recStop(diLan);
                Action.recStart(diLan, arg);
                Action.getSettings(diLan);
                Action.saveSettings(diLan);
                emitter.onNext(ComState.LanEnd(tagRecStart));
                emitter.onComplete();
            } catch (BleException err) {
                emitter.onError(err);
            }
        });
    }

    public void recStartWss(DeviceInfoWss diWss, RecordingSettingsView.Arguments arg) {
        // WSS requests skip open and the preliminary stop. After the start is sent, device info
        // and the pending list are re-read.
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(tagRecStart));
                if (diWss.isSupportVaccineMode()) {
                    Action.setWarning(diWss, WarningSettingsView.createArgument(diWss),
                            arg.recOperationMode == RecOperationMode.Vaccine);
                }
                Action.recStart(diWss, arg);
                Action.getDeviceInfo(diWss);
                Action.getPending(diWss);
                emitter.onNext(ComState.WssEnd(tagRecStart));
                emitter.onComplete();
            } catch (Exception err) {
                emitter.onError(err);
            }
        });
    }

    public void recStop(IDeviceInfo deviceInfo) {
        switch (deviceInfo.getType()) {
            case Ble:
                recStopBle((DeviceInfoBle) deviceInfo);
                break;
            case Lan:
                recStopLan((DeviceInfoLan) deviceInfo);
                break;
            case Wss:
                recStopWss((DeviceInfoWss) deviceInfo);
                break;
            case Ble7xA:
                recStopBle7xA((DeviceInfoBle7xA) deviceInfo);
        }
    }

    /**
     * The stop flows mirror the start flows without the start step: open, stop, read the settings
     * back, then save.
     */
    public void recStopBle(DeviceInfoBle diBle) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(tagRecStop));
                Action.open(diBle, emitter);
                Action.recStop(diBle);
                Action.getSettings(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(tagRecStop));
                emitter.onComplete();
            } catch (ActionException err) {
                emitter.onError(err);
            }
        });
    }

    public void recStopBle7xA(DeviceInfoBle7xA diBle) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(tagRecStop));
                Action.open(diBle, emitter);
                Action.recStop(diBle);
                Action.getSettings7xA(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(tagRecStop));
                emitter.onComplete();
            } catch (ActionException err) {
                emitter.onError(err);
            }
        });
    }

    public void recStopLan(DeviceInfoLan diLan) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.LanBegin(tagRecStop));
                Action.open(diLan, emitter);
                Action.recStop(diLan);
                Action.getSettings(diLan);
                Action.saveSettings(diLan);
                emitter.onNext(ComState.LanEnd(tagRecStop));
                emitter.onComplete();
            } catch (ActionException err) {
                emitter.onError(err);
            }
        });
    }

    /**
     * As in recStartWss, there is no open or cancel here; device info and the pending list are
     * refreshed after the stop.
     */
    public void recStopWss(DeviceInfoWss diWss) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(tagRecStop));
                Action.recStop(diWss);
                Action.getDeviceInfo(diWss);
                Action.getPending(diWss);
                emitter.onNext(ComState.WssEnd(tagRecStop));
                emitter.onComplete();
            } catch (WssException err) {
                emitter.onError(err);
            }
        });
    }

}
