/*
 * Runs the two server-side steps of the pending-settings screen for a WSS device: reading what is
 * queued and cancelling it. Each method hands its callback and a block to Action.exec. The block
 * emits WssBegin with an empty tag, runs its two Action calls in order, then emits WssEnd and
 * completes, or reports an ActionException through emitter.onError.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Action;

public class PendingSettingsAction {

    public void getPending(DeviceInfoWss diWss, Action.CommunicationCallback callback) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                Action.getPending(diWss);
                Action.getDeviceInfo(diWss);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (ActionException err) {
                emitter.onError(err);
            }
        });
    }

    public void deletePending(DeviceInfoWss diWss, Action.CommunicationCallback callback) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                // Cancels first, then re-reads device info, so the device object reflects the
                // state after the cancellation.
                Action.cancelPendingSettings(diWss);
                Action.getDeviceInfo(diWss);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (ActionException err) {
                emitter.onError(err);
            }
        });
    }
}
