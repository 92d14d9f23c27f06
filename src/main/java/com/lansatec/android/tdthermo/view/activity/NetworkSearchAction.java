/*
 * Sends a Wi-Fi access-point setting to a logger and reports progress through the callback given
 * at construction. apply and delete pick the BLE, LAN or 7xA routine from the device type and cast
 * the device to that subtype. delete first builds factory-default settings, so clearing a slot
 * means writing defaults into it. Each routine runs inside Action.exec in a fixed order: Begin
 * state, open, write, local save, read-back, End state and completion. Any exception along the way
 * ends the sequence through onError.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Action;

import io.reactivex.ObservableEmitter;

public class NetworkSearchAction {
    public interface Callback extends Action.CommunicationCallback {

    }
    private Callback callback;

    public NetworkSearchAction(Callback callback) {
        this.callback = callback;
    }

    /**
     * Wi-Fiアクセスポイント登録
     *
     */
    public void apply(IDeviceInfo di,
                      WirelessLanSetting wlanSetting, int wlanIndex) {

        switch (di.getType()) {
            case Ble:
                applyBle((DeviceInfoBle)di, wlanSetting, wlanIndex);
                break;
            case Lan:
                applyLan((DeviceInfoLan)di, wlanSetting, wlanIndex);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA)di, wlanSetting, wlanIndex);
                break;
            // Any other device type sends nothing and produces no callback at all.
            default:
                break;
        }
    }

    /**
     * Wi-Fiアクセスポイント削除
     * ・初期化処理
     *
     */
    public void delete(IDeviceInfo di, int wlanIndex) {

        // A fresh setting reset to factory values is what gets written, so the slot at wlanIndex
        // receives default values through the same commands that apply uses.
        WirelessLanSetting wlanSettings = new WirelessLanSetting();
        wlanSettings.restoreFactorySettings();
        switch (di.getType()) {
            case Ble:
                applyBle((DeviceInfoBle)di, wlanSettings, wlanIndex);
                break;
            case Lan:
                applyLan((DeviceInfoLan)di, wlanSettings, wlanIndex);
                break;
            case Ble7xA:
                applyBle7xA((DeviceInfoBle7xA)di, wlanSettings, wlanIndex);
                break;
            default:
                break;
        }
    }


// ---------------------------------------------------------------------------------------------
// BLE
// ---------------------------------------------------------------------------------------------
//
// *** 7xAの場合、プロキシ設定は接続先APと同時に行う ***
//
    public void applyBle(final DeviceInfoBle diBle,
                         final WirelessLanSetting wlanSetting, final int wlanIndex) {
        // The device is opened before any command. saveWlanSettings runs only after set_wlan_param
        // returned without throwing, so a failed write is not saved locally.
        Action.exec(callback, (ObservableEmitter<ComState> emitter) ->
        {
            try {
                emitter.onNext(ComState.BleBegin(""));

                Action.open(diBle, emitter);                 // 通信準備

                // コマンド[set_wlan_param]
                Action.setWlanSettings(diBle, wlanSetting, wlanIndex);

                Action.saveWlanSettings(wlanSetting);

                // Proxy commands are sent only when the setting has a proxy enabled;
                // get_wlan_proxy runs right after set_wlan_proxy to read the value back from the
                // same index.
                if (wlanSetting.isProxyEnabled()) {
                    // コマンド[set_wlan_proxy]
                    Action.setWlanProxy(diBle, wlanSetting, wlanIndex);

                    // コマンド[get_wlan_proxy]
                    Action.getWlanProxy(diBle, wlanIndex);
                }

                // コマンド[get_settings]
                Action.getSettings(diBle);

                // BleBegin and BleEnd are the states that NetworkSearchActivity.onChangeState uses
                // to show and then hide its busy overlay.
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception e) {
                // Any exception from open or a command skips the End state and the completion.
                emitter.onError(e);
            }
        });
    }

    public void applyBle7xA(final DeviceInfoBle7xA diBle,
                            final WirelessLanSetting wlanSetting, final int wlanIndex) {

        // Unlike the plain BLE path there is no separate proxy step. After the save, general
        // settings are read before the Wi-Fi parameters at wlanIndex.
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.BleBegin(""));

                Action.open(diBle, emitter);                 // 通信準備

                // コマンド[set_wlan_param]、[set_wlan_proxy]
                Action.setWlanSettings7xA(diBle, wlanSetting, wlanIndex);

                Action.saveWlanSettings(wlanSetting);

                // コマンド[get_settings]
                Action.getSettings7xA(diBle);

                // コマンド[get_wlan_param]
                Action.getWlanSettngs7xA(diBle, wlanIndex);

                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
// ---------------------------------------------------------------------------------------------
// WiFi
// ---------------------------------------------------------------------------------------------
//
// *** 7xAの場合、プロキシ設定は接続先APと同時に行う ***
//
    public void applyLan(final DeviceInfoLan diLan,
                         final WirelessLanSetting wlanSetting, final int wlanIndex) {

        // Same sequence as applyBle, but the device is a LAN device and progress is reported as
        // LanBegin and LanEnd.
        Action.exec(callback, (ObservableEmitter<ComState> emitter) -> {
            try {
                emitter.onNext(ComState.LanBegin(""));

                Action.open(diLan, emitter);                 // 通信準備

                // コマンド[set_wlan_param]
                Action.setWlanSettings(diLan, wlanSetting, wlanIndex);

                Action.saveWlanSettings(wlanSetting);

                if (wlanSetting.isProxyEnabled()) {
                    // コマンド[set_wlan_proxy]
                    Action.setWlanProxy(diLan, wlanSetting, wlanIndex);

                    // コマンド[get_wlan_proxy]
                    Action.getWlanProxy(diLan, wlanIndex);
                }

                // コマンド[get_settings]
                Action.getSettings(diLan);

                emitter.onNext(ComState.LanEnd(""));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
