/*
 * Sends the wf7set command with the tuni subcommand. The data is the serial, the code
 * Stuff.toStr.regCode derives from it, and a single unit flag.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7SetTemperatureUnit extends WssComm {
    public long     serial;
    public boolean  celsius;

    public WssWf7SetTemperatureUnit(WssAccountEntity account){
        super(account, "wf7set", "WSSS");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "tuni" + String.format("/%s", Stuff.toStr.serial(serial));
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        // Inverted flag: celsius true sends 0 and false sends 1.
        data = data + String.format("/%d", celsius ? 0 : 1);
        return super.doCreateBody().add("data", data);
    }
}
