/*
 * Sends trzData as the data field of the wf7upload command, unchanged.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.WssException;

import okhttp3.FormBody;

/**
 * TRZデータをWebStorageにアップロードする
 */
public class WssWf7UploadTrz extends WssComm {
    public String trzData = "";
    private String encodedData = "";


    public WssWf7UploadTrz(WssAccountEntity worker){
        super(worker, "wf7upload", "WSUL");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = trzData;
        return super.doCreateBody().add("data", data);
    }

    /**
     * The empty override means the base class's doPrepeare logic is not run for this command.
     */
    @Override
    protected void doPrepeare() throws WssException {
    }
}
