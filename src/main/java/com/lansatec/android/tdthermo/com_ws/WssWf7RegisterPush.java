/*
 * Builds the wf7registerpush request that ties a push device token to accounts. The data field is
 * the token, the page number, then each account's user ID and the SHA-1 of its password.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class WssWf7RegisterPush extends WssComm {

    public List<WssAccountEntity> accountList = new ArrayList<>();
    public String                        deviceToken = "";
    public int                           page = 1;


    public WssWf7RegisterPush(WssAccountEntity account){ super(account, "wf7registerpush", "WSRP"); }

    @Override
    protected FormBody.Builder doCreateBody() {
        String data = deviceToken + "/" + page;
        // An empty accountList leaves just token and page, for example "tok/1".
        for(WssAccountEntity e : accountList) data = data + "/" + e.userID + "/" + Stuff.toStr.sha1(e.userPassword);
        // Starts a new builder instead of super.doCreateBody(), so only cmd, limit and data are
        // sent.
        return new FormBody.Builder()
                .add("cmd", cmd)
                .add("limit", "Android")
                .add("data", data);
    }

    @Override
    protected void doParseResponse(byte[] responseBody, int contentLength) throws WssException {
        super.doParseResponse(responseBody, contentLength);
    }
}
