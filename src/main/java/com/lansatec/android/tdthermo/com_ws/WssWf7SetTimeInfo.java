/*
 * Sends the wf7set command with the time subcommand. The data is the serial, its derived code, the
 * time offset, a daylight flag and the daylight bias.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7SetTimeInfo extends WssComm {

    public long    serial;
    public int     timeDiff;
    public boolean daylight;
    public int     daylightBias;


    public WssWf7SetTimeInfo(WssAccountEntity account){
        super(account, "wf7set", "WSSS");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "time" + String.format("/%s", Stuff.toStr.serial(serial));
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        // timeDiff and daylightBias are divided by 60 with integer truncation. For example, 540
        // becomes 9 and 90 becomes 1.
        data = data + String.format("/%d", timeDiff/60);
        // Not inverted: daylight true sends 1.
        data = data + String.format("/%d", daylight ? 1 : 0);
        data = data + String.format("/%d", daylightBias/60);

        return super.doCreateBody().add("data", data);
    }
}
