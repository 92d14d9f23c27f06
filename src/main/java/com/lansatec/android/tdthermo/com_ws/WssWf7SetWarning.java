/*
 * Sends the wf7set command with the warn subcommand. The data is the serial, its derived code,
 * upper and lower limits and judge seconds for each channel, then condition and battery.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

public class WssWf7SetWarning extends WssComm {

    public long    serial;


    public int  ch1Type;
    public int  ch1Upper;
    public int  ch1Lower;
    public int  ch1JudgeSec;
    public int  ch2Type;
    public int  ch2Upper;
    public int  ch2Lower;
    public int  ch2JudgeSec;
    public int  battery;
    public int  condition;


    public WssWf7SetWarning(WssAccountEntity account){
        super(account, "wf7set", "WSSS");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "warn" + String.format("/%s", Stuff.toStr.serial(serial));
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        // The short cast keeps only the low 16 bits. Values from -32768 to 32767 pass unchanged,
        // but 40000 is sent as -25536 and 70000 as 4464.
        data = data + String.format("/%d", (short) ch1Upper);
        data = data + String.format("/%d", (short) ch1Lower);
        data = data + String.format("/%d", ch1JudgeSec);
        data = data + String.format("/%d", (short) ch2Upper);
        data = data + String.format("/%d", (short) ch2Lower);
        data = data + String.format("/%d", ch2JudgeSec);
        // condition goes before battery, the reverse of the field declaration order. ch1Type and
        // ch2Type do not appear in the data.
        data = data + String.format("/%d", condition);
        data = data + String.format("/%d", battery);

        return super.doCreateBody().add("data", data);
    }
}
