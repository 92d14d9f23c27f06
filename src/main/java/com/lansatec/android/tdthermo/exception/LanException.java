/*
 * Ties a LAN failure to the LAN device information: open records neither command nor code, and
 * execute records both. ActionException.toString maps codes -303, -312 and -313 to specific texts
 * and any other code to the numbered unknown-failure text.
 */
package com.lansatec.android.tdthermo.exception;

import com.lansatec.android.tdthermo.model.DeviceInfoLan;

/**
 * LAN通信のエラーハンドリング
 * <p>
 *     WiFi通信のセッションで発生する例外クラス。
 *     接続デバイス情報(DeviceInfoLan)、通信実行結果等を保持。
 * <p> 拡張Exceptionクラス
 *
 * @see ActionException
 */
public class LanException extends ActionException {

    /** 接続デバイス情報 */
    public final DeviceInfoLan diLan;

    LanException(Tag tag, DeviceInfoLan diLan, String cmd, int code) {
        super(tag, cmd, code, "");
        this.diLan = diLan;
    }

    /** Open時のエラー */
    public static LanException open(DeviceInfoLan diLan) {
        return new LanException(Tag.LanOpen, diLan, "", 0);
    }

    /** その他のエラー */
    public static LanException execute(DeviceInfoLan diLan, String cmd, int code) {
        return new LanException(Tag.LanExecute, diLan, cmd, code);
    }

}
