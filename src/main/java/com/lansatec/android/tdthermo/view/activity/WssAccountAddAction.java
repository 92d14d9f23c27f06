/*
 * Checks a WSS user ID and password by requesting that account's device list on the background
 * path of Action.exec. It emits begin and end states around the request and completes, or passes
 * any ActionException to onError.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.utility.Action;

import io.reactivex.ObservableEmitter;

public class WssAccountAddAction {

    public void apply(final String userID, final String password, Action.CommunicationCallback callback) {

        // A temporary entity carrying only the credentials; the lambda below captures it.
        WssAccountEntity account = new WssAccountEntity();
        account.realmSet$userID(userID);
        account.realmSet$userPassword(password);

        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                // If this throws, WssEnd is not sent and the error goes to onError.
                Action.getDeviceInfoList(account);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (ActionException ex) {
                emitter.onError(ex);
            }
        });
    }
}
