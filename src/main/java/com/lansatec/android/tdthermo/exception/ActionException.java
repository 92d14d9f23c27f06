/*
 * Base exception for BLE, LAN and web-service failures. Each instance holds a Tag naming the kind
 * of failure, plus the command, numeric code and message given by its factory. toString turns
 * these into the text shown to the user, read from the app's string resources. Subclasses in this
 * package build on the package-private constructor and add connection details. The busy and cancel
 * tags render as empty strings, and isCancel is true only for the cancel tag, not for busy.
 */
package com.lansatec.android.tdthermo.exception;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

/**
 * 通信例外クラス
 * <p>
 *     BLE接続関連、LANへのデータ送信関連、WSSとの通信関連等の例外を管理。
 *     自身のユーザー表示用のメッセージも持つ。
 */
public class ActionException extends Exception {
    /**
     * Kinds of failure; toString picks the message by tag alone for most of them, and also by code
     * for BleExecute, LanExecute, WssHttpResponse and WssIllegalResponseCode.
     */
    public enum Tag {
        unknown,
        busy,
        cancel,
        /** Open時エラー */
        BleOpen,
        /** パスワードエラー */
        BleAuthPassword,
        /** タイムアウト */
        BleTimeout,
        /** WiFi設定中 */
        BleWiFiBusy,
        /** 引数が不正 */
        BleIllegalArgument,
        /** データ取得範囲外 */
        BleInvalidRecStartDate,
        /** その他要素実行失敗（エラーコード使用） */
        BleExecute,
        /** 同一データアップロード */
        BleUploadSameResult,
        /** Open時エラー */
        LanOpen,
        /** その他要素実行失敗（エラーコード使用） */
        LanExecute,
        /** インターネット非接続 */
        NoInternetAccess,
        /** 要素実行失敗 */
        WssExecute,
        /** データなし */
        WssNoRecordData,
        /** HTTPレスポンス不正　 */
        WssHttpResponse,
        /** TLVバイナリサイズ不正 */
        WssIllegalResponseSize,
        /** TLVバイナリタグ種別不正 */
        WssIllegalResponseTag,
        /** TLVバイナリコード不正 */
        WssIllegalResponseCode,
        /** 解析失敗 */
        WssParseResponse,
        /** デバイスリスト解析失敗 */
        WssParseDeviceList
    };;


    /** タグ種別 */
    public final Tag tag;
    /** アクションコマンド（エラー発生時） */
    public final String cmd;
    /** エラーコード（エラー発生時） */
    public final int code;
    /** エラーメッセージ */
    public final String msg;

    ActionException(Tag tag, String cmd, int code, String msg) {
        // Calling super() with no argument leaves the Throwable message null, so getMessage
        // carries nothing; the user text exists only through msg and toString.
        super();
        this.tag = tag;
        this.cmd = cmd;
        this.code = code;
        this.msg = msg;
    }

    public boolean isCancel() {
        return tag == Tag.cancel;
    }

    /**
     * Only the unknown tag makes toString return msg verbatim, so the caller's text reaches the
     * user unchanged.
     */
    public static ActionException unknown(String msg) {
        return new ActionException(Tag.unknown, "", 0, msg);
    }

    public static ActionException busy() {
        return new ActionException(Tag.busy, "", 0, "");
    }

    public static ActionException cancel() {
        return new ActionException(Tag.cancel, "", 0, "");
    }


    @Override
    public String toString() {
        switch (tag) {
            case unknown:
                return msg;
            case busy:
                return "";
            case cancel:
                return "";
            case BleOpen:
                return App.getAppString(R.string.message_connection_failure_ble);
            case BleAuthPassword:
                return App.getAppString(R.string.message_connection_failure_ble_passcode);
            case BleTimeout:
                return App.getAppString(R.string.message_connection_failure_ble_timeout);
            case BleWiFiBusy:
                return App.getAppString(R.string.message_connection_failure_ble_busy);
            case BleExecute:
                // Device codes -120, -200, -202 and -124 reuse the busy, timeout, open-failure and
                // no-data texts; any other code goes to the unknown-failure format.
                switch (code) {
                    case -120:
                        return App.getAppString(R.string.message_connection_failure_ble_busy);
                    case -200:
                        return App.getAppString(R.string.message_connection_failure_ble_timeout);
                    case -202:
                        return App.getAppString(R.string.message_connection_failure_ble);
                    case -124:
                        return App.getAppString(R.string.message_connection_failure_ble_nodata);
                    default:
                        // The code is passed as a decimal string, so code -5 fills the format's
                        // argument with "-5".
                        return String.format(App.getAppString(R.string.message_connection_failure_unknown), Integer.toString(code));
                }
            case BleUploadSameResult:
                return App.getAppString(R.string.network_message_connection_failure_battery);
            case LanOpen:
                return App.getAppString(R.string.message_comm_failure);
            case LanExecute:
                // Codes -303 and -313 share the communication-failure text and -312 gets the
                // no-data text; the rest fall to the numbered unknown-failure text.
                switch (code) {
                    case -303:
                        return App.getAppString(R.string.message_comm_failure);
                    case -312:
                        return App.getAppString(R.string.message_connection_failure_ble_nodata);
                    case -313:
                        return App.getAppString(R.string.message_comm_failure);
                    default:
                        return String.format(App.getAppString(R.string.message_connection_failure_unknown), Integer.toString(code));
                }
            case NoInternetAccess:
                return App.getAppString(R.string.message_no_internet_connection);
            case WssExecute:
                break;
            case WssHttpResponse:
                // The HTTP status code is the first format argument and the command the second.
                return String.format(App.getAppString(R.string.wss_error_invalid_http_response), code, cmd);
            case WssIllegalResponseSize:
                return String.format(App.getAppString(R.string.wss_error_unknown_code), "WssIllegalResponseSize");
            case WssIllegalResponseTag:
                return String.format(App.getAppString(R.string.wss_error_unknown_code), "WssIllegalResponseTag");
            case WssIllegalResponseCode:
                // The code is translated by the web-service code table in WssException.
                return WssException.wssErrorCode2String(code);
            case WssParseResponse:
                return String.format(App.getAppString(R.string.wss_error_unknown_code), "WssParseResponse");
            case WssParseDeviceList:
                return App.getAppString(R.string.wss_error_invalid_deviceinfo);
            case WssNoRecordData:
                return App.getAppString(R.string.wss_error_nodata);
        }
        // Reached for WssExecute, which breaks out of the switch, and for tags with no case, such
        // as BleIllegalArgument and BleInvalidRecStartDate; the tag name then fills the
        // unknown-failure format.
        String str = tag.name();
        return String.format(App.getAppString(R.string.message_connection_failure_unknown), str);
    }
}
