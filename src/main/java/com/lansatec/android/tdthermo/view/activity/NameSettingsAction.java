/*
 * Writes new group, logger and channel names to a device and reports progress through a
 * communication callback. apply dispatches on the device type to one of four fixed step sequences.
 * Each sequence runs inside Action.exec and emits a begin state, then an end state and completion.
 * The sequence's checked exception is routed to the emitter's error path.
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

public class NameSettingsAction {
    public interface Callback extends Action.CommunicationCallback {
    }

    private Callback callback;
    private Boolean m_run;
    private Boolean m_cancelRequest;

    public NameSettingsAction(Callback callback) {
        m_run = false;
        m_cancelRequest = m_run;
        this.callback = callback;
    }

    public Boolean isRun() {
        return m_run;
    }

    /**
     * Only records a request, and only while m_run is true.
     */
    public void cancel() {
        if (!m_run) return;
        m_cancelRequest = true;
    }

    /**
     * Each case casts to the concrete device class matching the type; any type outside these four
     * cases does nothing.
     */
    public void apply(final IDeviceInfo di, final NameSettingsView.Arguments arg) {
        switch (di.getType()) {
            case Ble: applyBle((DeviceInfoBle) di, arg); break;
            case Ble7xA:applyBle7xA((DeviceInfoBle7xA) di, arg); break;
            case Lan: applyLan((DeviceInfoLan) di, arg); break;
            case Wss: applyWss((DeviceInfoWss) di, arg); break;
        }
    }

    /**
     * Opens the connection, writes the names, then reads settings and advertise data back before
     * saving, so the save happens after the write. Action.cancel() is called before the new
     * sequence is queued.
     */
    public void applyBle(final DeviceInfoBle diBle, final NameSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(diBle, emitter);
                Action.setNames(diBle, arg);
                Action.getSettings(diBle);
                Action.getAdvertiseData(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Same order as applyBle, but with the 7xA variants for writing names and reading settings.
     */
    public void applyBle7xA(final DeviceInfoBle7xA diBle, final NameSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(diBle, emitter);
                Action.setNames7xA(diBle, arg);
                Action.getSettings7xA(diBle);
                Action.getAdvertiseData(diBle);
                Action.saveSettings(diBle);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Same pattern as BLE but with LAN begin and end states and no advertise-data read.
     */
    public void applyLan(final DeviceInfoLan diLan, final NameSettingsView.Arguments arg) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.LanBegin(""));
                Action.open(diLan, emitter);
                Action.setNames(diLan, arg);
                Action.getSettings(diLan);
                Action.saveSettings(diLan);
                emitter.onNext(ComState.LanEnd(""));
                emitter.onComplete();
            } catch (BleException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Needs no open step: it writes the names, then fetches device info and pending state, and
     * reports WSS begin and end states.
     */
    public void applyWss(final DeviceInfoWss diWss, final NameSettingsView.Arguments arg) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                Action.setNames(diWss, arg);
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
