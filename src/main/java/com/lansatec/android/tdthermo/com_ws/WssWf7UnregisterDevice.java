/*
 * Builds the wf7rmdev request from the serial and the code Stuff.toStr.regCode derives from it.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7UnregisterDevice extends WssComm {

    public long    serial;
    public boolean force = false;


    public WssWf7UnregisterDevice(WssAccountEntity account){ super(account, "wf7rmdev", "WSRM"); }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "" + Stuff.toStr.serial(serial);
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        // Only when force is true is a trailing "/forced" segment added; otherwise the data ends
        // at the code.
        if( force )  data = data + "/forced";

        return super.doCreateBody().add("data", data);
    }
}
