/*
 * Sends the wf7set command with the wsint subcommand for one serial and its derived code.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import okhttp3.FormBody;

/**
 * アップロード間隔を設定する
 */
public class WssWf7SetUploadInterval extends WssComm {

    public long    serial;
    public int     intervalSec;


    public WssWf7SetUploadInterval(WssAccountEntity account){
        super(account, "wf7set", "WSSS");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = "wsint" + String.format("/%s", Stuff.toStr.serial(serial));
        data = data + String.format("/%s", Stuff.toStr.regCode(serial));
        // intervalSec is sent unchanged, with no conversion or range check here.
        data = data + String.format("/%d", intervalSec);

        return super.doCreateBody().add("data", data);
    }
}
