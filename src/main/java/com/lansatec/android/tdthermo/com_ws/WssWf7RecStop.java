/*
 * Builds the wf7stop request. Its data field is only the formatted serial and the code
 * Stuff.toStr.regCode derives from it, separated by a slash.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7RecStop extends WssComm {

    public long    serial;


    public WssWf7RecStop(WssAccountEntity account){ super(account, "wf7stop", "WSRP"); }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = Stuff.toStr.serial(serial)
                + "/" + Stuff.toStr.regCode(serial);
        return super.doCreateBody().add("data", data);
    }
}
