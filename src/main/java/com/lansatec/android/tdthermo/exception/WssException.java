/*
 * Describes web-service failures: it copies the user ID and password from the account when one is
 * given, keeps the command and either a server code or a message, and may wrap a lower-level
 * exception passed through other. toString checks the wrapped exception first, so I/O failures
 * yield connection messages regardless of tag. Everything else goes to ActionException.toString,
 * which calls wssErrorCode2String for illegal-response-code failures.
 */
package com.lansatec.android.tdthermo.exception;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssAccountEntity;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * WEBサーバ側の例外ハンドリング
 * <p>
 *     WEBサービス(サーバ)のセッションで発生する例外クラス。
 *     接続ID/PW、HTTPレスポンスのエラーコード等を保持。
 *     エラーコード⇒ユーザーへのInforMessage表示文言を提供
 *
 * @see ActionException
 */
public class WssException extends ActionException {

    /** 接続ユーザId/Password */
    public final String userID;
    public final String userPassword;

    /**
     * Set only by the exception-wrapping constructor; the other constructor stores null, so
     * toString skips the I/O branch for those instances.
     */
    public final Exception ex;

    /**
     * A null account is accepted and leaves both credential fields as empty strings rather than
     * null.
     */
    private WssException(Tag tag, WssAccountEntity account, String cmd, int code, String msg) {
        super(tag, cmd, code, msg);
        userID = account != null ? account.realmGet$userID() : "";
        userPassword = account != null ? account.realmGet$userPassword() : "";
        ex = null;
    }
    /**
     * The code is fixed at 0 and msg is empty, so without an I/O cause the user text depends on
     * the tag alone.
     */
    private WssException(Tag tag, WssAccountEntity account, String cmd, Exception ex) {
        super(tag, cmd, 0, "");
        userID = account != null ? account.realmGet$userID() : "";
        userPassword = account != null ? account.realmGet$userPassword() : "";
        this.ex = ex;
    }

    public static WssException execute(WssAccountEntity account, String cmd, String msg) {
        return new WssException(Tag.WssExecute, account, cmd, 0, msg);
    }

    public static WssException noData(WssAccountEntity account, String cmd, String msg) {
        return new WssException(Tag.WssNoRecordData, account, cmd, 0, msg);
    }

    /**
     * The HTTP status lands in code, which ActionException.toString formats together with cmd.
     */
    public static WssException httpResponse(WssAccountEntity account, String cmd, int code) {
        return new WssException(Tag.WssHttpResponse, account, cmd, code, "");
    }

    public static WssException illegalResponseSize(WssAccountEntity account, String cmd, int code) {
        return new WssException(Tag.WssIllegalResponseSize, account, cmd, code, "");
    }

    public static WssException illegalResponseTag(WssAccountEntity account, String cmd, String msg) {
        return new WssException(Tag.WssIllegalResponseTag, account, cmd, 0, msg);
    }

    public static WssException illegalResponseCode(WssAccountEntity account, String cmd, int code) {
        return new WssException(Tag.WssIllegalResponseCode, account, cmd, code, "");
    }

    public static WssException parseResponse(WssAccountEntity account, String cmd, int code) {
        return new WssException(Tag.WssParseResponse, account, cmd, code, "");
    }

    public static WssException parseDeviceList(WssAccountEntity account, int code) {
        return new WssException(Tag.WssParseResponse, account, "", code, "");
    }

    public static WssException parsePendingSettings(WssAccountEntity account, int code) {
        return new WssException(Tag.WssParseResponse, account, "", code, "");
    }

    public static WssException parseWarningHistory(WssAccountEntity account, int code) {
        return new WssException(Tag.WssParseResponse, account, "", code, "");
    }

    /**
     * Tagged WssExecute, so a wrapped exception that is not an IOException ends in the generic
     * unknown-failure text naming that tag.
     */
    public static WssException other(WssAccountEntity account, String cmd, Exception ioEx) {
        return new WssException(Tag.WssExecute, account, cmd, ioEx);
    }

    public static String wssErrorCode2String(final int wss_error_code) {
        // Each server code listed here has its own string; any other value, such as 4002, fills
        // the unknown-code format as an integer.
        switch (wss_error_code) {
            case 4000:
                return App.getAppString(R.string.wss_error4000);
            case 4001:
                return App.getAppString(R.string.wss_error4001);
            case 5000:
                return App.getAppString(R.string.wss_error5000);
            case 5001:
                return App.getAppString(R.string.wss_error5001);
            case 5002:
                return App.getAppString(R.string.wss_error5002);
            case 5003:
                return App.getAppString(R.string.wss_error5003);
            case 5004:
                return App.getAppString(R.string.wss_error5004);
            case 5005:
                return App.getAppString(R.string.wss_error5005);
            case 5006:
                return App.getAppString(R.string.wss_error5006);
            case 5007:
                return App.getAppString(R.string.wss_error5007);
            case 9000:
                return App.getAppString(R.string.wss_error9000);

            default:
                return String.format(App.getAppString(R.string.wss_error_unknown_code), wss_error_code);
        }
    }

    @Override
    public String toString() {
        // IOException is checked before falling back: an unknown host gets its own message, and
        // any other I/O error embeds its localized message into the I/O-failure format.
        if (ex != null && ex instanceof IOException) {
            IOException ioex = (IOException) ex;
            if (ioex instanceof UnknownHostException) {
                return App.getAppString(R.string.wss_error_connection_failure_unknown_host);
            } else {
                // UnknownHostException以外
                return String.format(App.getAppString(R.string.wss_error_connection_failure_io_exception), ioex.getLocalizedMessage());
            }
        }
        return super.toString();
    }
}
