/*
 * Sends the wf7set command with the devname subcommand for one serial, followed by the derived
 * code and the four names.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

/**
 * ロガー名、グループ名、各チャンネル名を設定する
 */
public class WssWf7SetNames extends WssComm {

    public long    serial;
    public String  groupName = "";
    public String  loggerName = "";
    public String  ch1Name = "";
    public String  ch2Name = "";


    public WssWf7SetNames(WssAccountEntity account){
        super(account, "wf7set", "WSSS");
    }

    @Override
    protected FormBody.Builder doCreateBody() {

        // Segment order is devname, serial, code, loggerName, groupName, ch1Name, ch2Name. Logger
        // comes before group, unlike the field declarations, and names are inserted as they are.
        // The empty defaults yield empty segments such as "//".
        String data = "devname" + String.format("/%s", Stuff.toStr.serial(serial));
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        data = data + String.format("/%s", loggerName);
        data = data + String.format("/%s", groupName);
        data = data + String.format("/%s", ch1Name);
        data = data + String.format("/%s", ch2Name);

        return super.doCreateBody().add("data", data);
    }
}
