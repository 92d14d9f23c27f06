/*
 * Sends the wf7cancel command for one device, identified by serial and the code
 * Stuff.toStr.regCode derives from it, and expects a WSSC reply. Nothing is parsed beyond the
 * header check in WssComm.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7CancelPendingSettings extends WssComm {
    public long serial;

    public WssWf7CancelPendingSettings(WssAccountEntity account) {
        super(account, "wf7cancel", "WSSC");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "";
        // data becomes the formatted serial, a slash, then regCode(serial); serial must be set
        // before run.
        data += Stuff.toStr.serial(serial);
        data += "/";
        data += Stuff.toStr.regCode(serial);
        return super.doCreateBody()
                .add("data", data);
    }

    @Override
    protected void doParseResponse(final byte[] data, int dataCnt) throws WssException {
        super.doParseResponse(data, dataCnt);
    }
}
