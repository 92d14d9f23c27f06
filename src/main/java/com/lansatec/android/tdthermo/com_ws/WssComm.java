/*
 * Base for web-service commands. run calls doPrepeare, then posts a form holding cmd, auth and any
 * fields subclasses add through doCreateBody to the regional URL. It checks the binary reply
 * before handing it to doParseResponse. Subclasses fix cmd and the expected response tag in their
 * constructor and override the hooks. Failures in transport, HTTP status, body reading, size, tag
 * or code all surface as a WssException built with the account and cmd.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class WssComm {
    protected final WssAccountEntity account;
    protected final String cmd;
    protected final String responseTag;
    public static final String userAgent = Stuff.getAuthor();

    /**
     * Copied from the account in the constructor; getURL uses it to choose between the Japan and
     * global endpoints.
     */
    public Boolean isJPN = true;

    public String getURL() {
        String url = "";
        if(isJPN){
            url = App.getAppString(R.string.api_wss_jp_app_production);

        }
        else if(!isJPN){
            url = App.getAppString(R.string.api_wss_global_app_production);
        }

        return url;
    }
    public String authValue() {
        // Sent as the auth field: the user id, a slash, then the password passed through
        // Stuff.toStr.sha1.
        return account.realmGet$userID() + "/" + Stuff.toStr.sha1(account.realmGet$userPassword());
    }

    public WssComm(WssAccountEntity account, String cmd, String responseTag) {
        this.account = account;
        this.cmd = cmd;
        this.responseTag = responseTag;
        isJPN = account.isJpnAccount();
    }



    protected void doParseResponse(final byte[] data, int dataCnt) throws WssException {
    }

    protected void doPrepeare() throws WssException {
    }

    protected FormBody.Builder doCreateBody() {
        return new FormBody.Builder()
                .add("cmd", this.cmd)
                .add("auth", authValue());
    }

    public void run() throws WssException {
        doPrepeare();

        FormBody body = doCreateBody().build();

        Request req = new Request.Builder()
                .url(getURL())
                .header("User-Agent", userAgent)
                .post(body)
                .build();
        Response res;
        try {
            res = OkHttpSingleton.createInstance().newCall(req).execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw WssException.other(account, cmd, e);
        } catch (Exception e) {
            e.printStackTrace();
            throw WssException.other(account, cmd, e);
        }
        // Any status other than 200, including other 2xx codes, is treated as a failure.
        if (res.code() != 200) {
            throw WssException.httpResponse(account, cmd, res.code());
        }
        byte[] data;
        try {
            data = res.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
            throw WssException.other(account, cmd, e);
        }
        parseResponse(data);
    }

    private void parseResponse(final byte[] data) throws WssException {
        if (data == null) {
            throw WssException.illegalResponseSize(account, cmd, 0);
        }
        // 16-byte header: tag (4), code (2), line count (2), rest reserved
        if (data.length < 16) {
            throw WssException.illegalResponseSize(account, cmd, data.length);
        }
        // Bytes 8 to 15 are not read here; subclasses start their line parsing at offset 16.
        String tag = StuffBytes.toStrUtf8(data, 0, 4);
        int code = StuffBytes.toUInt16(data, 4);
        int dataCnt = StuffBytes.toUInt16(data, 6);
        // A reply tagged WSRD is accepted for every command, in addition to the command's own tag.
        if (!tag.equals(responseTag) && !tag.equals("WSRD")) {
            throw WssException.illegalResponseTag(account, cmd, tag);
        }
        // Only application code 2000 counts as success; the line count from offset 6 is passed on
        // so subclasses can check how many lines they parsed.
        if (code != 2000) {
            throw WssException.illegalResponseCode(account, cmd, code);
        }
        doParseResponse(data, dataCnt);
    }

}
