/*
 * Builds the wf7rgdev request from a serial and a caller-supplied registration code, unlike other
 * commands that derive the code from the serial.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7RegisterDevice extends WssComm{

    public long       serial;
    public long       regCode;

    public WssWf7RegisterDevice(WssAccountEntity account) {
        super(account, "wf7rgdev", "WSRD");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "" + Stuff.toStr.serial(serial);
        data = data + "/";
        // %08d zero-pads to eight digits, so regCode 1234 is sent as "00001234".
        data = data + String.format("%08d", regCode);
        return super.doCreateBody().add("data", data);
    }
}
