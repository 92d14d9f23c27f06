/*
 * Builds the wf7start request. Its data field joins, with slashes, the formatted serial, the code
 * Stuff.toStr.regCode derives from it, the interval, fixed zeros, the endless flag and one sensor
 * per channel. The field is added to the base form body.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7RecStart extends WssComm {

    public long    serial;
    public long    intervalSec;
    public boolean isEndless = true;
    public String  ch1Sensor=null;
    public String  ch2Sensor=null;

    public WssWf7RecStart(WssAccountEntity account){ super(account, "wf7start", "WSRS"); }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "" + Stuff.toStr.serial(serial);
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        data = data + String.format("/%d", intervalSec);
        data = data + "/0";
        // Inverted flag: isEndless true sends 0 and false sends 1.
        data = data + String.format("/%d", isEndless ? 0 : 1);
        data = data + "/0";
        // A null channel sends "0". For example, interval 60 with endless recording and no sensors
        // gives data ending in "/60/0/0/0/0/0".
        if( ch1Sensor==null )   data += "/0"; else   data += "/" + ch1Sensor;
        if( ch2Sensor==null )   data += "/0"; else   data += "/" + ch2Sensor;

        return super.doCreateBody().add("data", data);
    }
}
