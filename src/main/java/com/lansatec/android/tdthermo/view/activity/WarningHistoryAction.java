/*
 * Runs the warning-history request off the caller through Action.exec and reports progress to the
 * callback. Inside the emitter it announces a begin state, loads the device info and then the
 * warning history into the given DeviceInfoWss, and announces the end state before completing. A
 * WssException from either load ends the stream with onError, so no end state is emitted.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Action;

public class WarningHistoryAction {

    public void getWarningHistory(DeviceInfoWss diWss, WssAccountEntity account, Action.CommunicationCallback callback) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                // Device info is fetched before the history, and both calls fill diWss in place
                // rather than returning data.
                Action.getDeviceInfo(diWss, account);
                Action.getWarningHistory(diWss, account);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (WssException ex) {
                emitter.onError(ex);
            }
        });
    }
}
