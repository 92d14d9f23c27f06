/*
 * Sends a wireless LAN setting for one WLAN slot to a device during a communication run and
 * reports progress through an Action.CommunicationCallback. apply and delete choose the BLE, LAN
 * or Ble7xA path from the device type; delete first builds a setting reset to factory defaults and
 * sends it along the same paths. Each path cancels any running Action, then inside Action.exec
 * emits a Begin state, opens the device, writes the setting, reads settings back, emits an End
 * state and completes. A WssException is passed to onError.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Action;

public class NetworkEditAction {

    /**
     * Tags carried in the Begin and End states; each path picks one from arg.getWLanEnable, where
     * true gives tagApply.
     */
    public static final String tagApply = "apply"; // Activityでapplyクリック
    public static final String tagDelete = "delete"; // Activityでdeleteクリック

    public void apply(IDeviceInfo di, WirelessLanSetting arg, int wlanIndex, Action.CommunicationCallback callback) {
        switch (di.getType()) {
            case Ble:
                applyBle((DeviceInfoBle) di, arg, wlanIndex, callback);
                break;
            case Lan:
                applyLan((DeviceInfoLan) di, arg, wlanIndex, callback);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA) di, arg, wlanIndex, callback);
                break;
            // Device types other than the three listed start no communication, so the callback
            // receives no state, success or error.
            default:
                break;
        }
    }

    public void delete(IDeviceInfo di, int wlanIndex, Action.CommunicationCallback callback) {
        // A delete is a write of factory-default values; it reports tagDelete only if
        // restoreFactorySettings leaves WLAN disabled.
        WirelessLanSetting arg = new WirelessLanSetting();
        arg.restoreFactorySettings();
        switch (di.getType()) {
            case Ble:
                applyBle((DeviceInfoBle) di, arg, wlanIndex, callback);
                break;
            case Lan:
                applyLan((DeviceInfoLan) di, arg, wlanIndex, callback);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA) di, arg, wlanIndex, callback);
                break;
            default:
                break;
        }
    }

    public void applyBle(DeviceInfoBle diBle, WirelessLanSetting arg, int wlanIndex, Action.CommunicationCallback callback) {
        // Cancels any communication still running before starting this one.
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                String type = arg.getWLanEnable() ? tagApply : tagDelete;
                emitter.onNext(ComState.BleBegin(type));
                Action.open(diBle, emitter);
                Action.setWlanSettings(diBle, arg, wlanIndex);
                // The proxy write and its read-back run only when the setting enables the proxy.
                if (arg.isProxyEnabled()) {
                    Action.setWlanProxy(diBle, arg, wlanIndex);
                    // プロキシ設定を取得しなおし、情報を取得する.
                    Action.getWlanProxy(diBle, wlanIndex);
                }
                // saveWlanSettings runs only for an enabled WLAN, so a delete is never saved
                // there.
                if (arg.getWLanEnable()) {
                    Action.saveWlanSettings(arg);
                }
                // Settings are read from the device again after the write, so BleEnd is emitted
                // only after that refresh has finished.
                Action.getSettings(diBle);
                emitter.onNext(ComState.BleEnd(type));
                emitter.onComplete();
            } catch (WssException e) {
                emitter.onError(e);
            }
        });
    }

    public void applyBle7xA(DeviceInfoBle7xA diBle, WirelessLanSetting arg, int wlanIndex, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                String type = arg.getWLanEnable() ? tagApply : tagDelete;
                emitter.onNext(ComState.BleBegin(type));
                Action.open(diBle, emitter);

                // The Ble7xA path has no proxy step; it writes with its own setter, then reads
                // both the general settings and the WLAN settings of this slot.
                Action.setWlanSettings7xA(diBle, arg, wlanIndex);

                if (arg.getWLanEnable()) {
                    Action.saveWlanSettings(arg);
                }
                Action.getSettings7xA(diBle);
                Action.getWlanSettngs7xA(diBle, wlanIndex);
                emitter.onNext(ComState.BleEnd(type));
                emitter.onComplete();
            } catch (WssException e) {
                emitter.onError(e);
            }
        });

    }

    /**
     * Follows the same sequence as applyBle but reports LanBegin and LanEnd states.
     */
    public void applyLan(DeviceInfoLan diLan, WirelessLanSetting arg, int wlanIndex, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                String type = arg.getWLanEnable() ? tagApply : tagDelete;
                emitter.onNext(ComState.LanBegin(type));
                Action.open(diLan, emitter);
                Action.setWlanSettings(diLan, arg, wlanIndex);
                if (arg.isProxyEnabled()) {
                    Action.setWlanProxy(diLan, arg, wlanIndex);
                    // プロキシ設定を取得しなおし、情報を取得する.
                    Action.getWlanProxy(diLan, wlanIndex);
                }
                if (arg.getWLanEnable()) {
                    Action.saveWlanSettings(arg);
                }
                Action.getSettings(diLan);
                emitter.onNext(ComState.LanEnd(type));
                emitter.onComplete();
            } catch (WssException e) {
                emitter.onError(e);
            }
        });
    }
}
