/*
 * Adds the BLE device information to the base tag, command and code. Each factory fixes the tag,
 * only timeout and execute record a command, and only execute records a device code, which
 * ActionException.toString maps to a message.
 */
package com.lansatec.android.tdthermo.exception;

import com.lansatec.android.tdthermo.model.DeviceInfoBle;

/**
 * BLE例外クラス
 * <p>
 *     Bluetooth通信のセッションで発生する例外クラス。
 *     接続デバイス情報(DeviceInfoBle)、SCMDプロトコルのコマンド種別、通信実行結果等を保持。
 *
 * @see DeviceInfoBle
 */
public class BleException extends ActionException {

    /** 接続デバイス情報 */
    public final DeviceInfoBle diBle;

    /**
     * The message is always empty, so the user text comes from the tag and code.
     */
    BleException(Tag tag, DeviceInfoBle diBle, String cmd, int code) {
        super(tag, cmd, code, "");
        this.diBle = diBle;
    }

    public static BleException open(DeviceInfoBle diBle) {
        return new BleException(Tag.BleOpen, diBle, "", 0);
    }

    public static BleException authPassword(DeviceInfoBle diBle) {
        return new BleException(Tag.BleAuthPassword, diBle, "", 0);
    }

    public static BleException timeout(DeviceInfoBle diBle, String cmd) {
        return new BleException(Tag.BleTimeout, diBle, cmd, 0);
    }

    /**
     * BleInvalidRecStartDate has no message case, so toString shows the generic unknown-failure
     * text naming the tag.
     */
    public static BleException recStartDate(DeviceInfoBle diBle) {
        return new BleException(Tag.BleInvalidRecStartDate, diBle, "", 0);
    }

    public static BleException execute(DeviceInfoBle diBle, String cmd, int code) {
        return new BleException(Tag.BleExecute, diBle, cmd, code);
    }

    public static BleException uploadSameResult(DeviceInfoBle diBle) {
        return new BleException(Tag.BleUploadSameResult, diBle, "", 0);
    }
}
