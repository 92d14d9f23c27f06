/*
 * Runs device network operations for the network settings screen: turning wireless LAN slots on or
 * off, setting the automatic upload interval, starting an upload test and reading settings. The
 * public entry points that take IDeviceInfo or DeviceInfoBle switch on getType() and cast to the
 * concrete model before calling the matching variant. Each variant passes a lambda to Action.exec
 * along with the caller's callback. The lambda emits a Begin state, opens the device (except for
 * Wss), makes Action calls in a fixed order, then emits End and completes; any exception becomes
 * onError. The setters call Action.cancel first, but the two settings readers do not.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceWlan;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

public class NetworkSettingsAction {

    /**
     * Dispatches by device type. A Wss device, or any type not listed, matches no case, so nothing
     * runs and this method never reaches the callback.
     */
    public void setEnableWlan(IDeviceInfo di, boolean value, Action.CommunicationCallback callback) {
        switch (di.getType()) {
            case Ble: {
                setEnableWlan((DeviceInfoBle) di, value, callback);
                break;
            }
            case Lan: {
                setEnableWlan((DeviceInfoLan) di, value, callback);
                break;
            }
            case Ble7xA: {
                setEnableWlan7xA((DeviceInfoBle7xA)di, value, callback);
                break;
            }
        }
    }

    /**
     * Walks the three WLAN slots and writes only those whose effective state differs from value.
     * It then makes sure automatic upload is on with a nonzero interval, reads the settings back
     * and saves them.
     */
    public void setEnableWlan(DeviceInfoBle di, boolean value, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                // BleBegin is the state the screen reacts to by showing its progress message.
                emitter.onNext(ComState.BleBegin(""));

                Action.open(di, emitter);

                // wlanIndex 0..2 maps to wlan1..wlan3 and is passed as the slot index to
                // Action.setWlanEnable. Slots whose accessor returns null are skipped.
                for (int wlanIndex = 0; wlanIndex < 3; wlanIndex++) {
                    IDeviceWlan wlan = null;
                    switch (wlanIndex) {
                        case 0:
                            wlan = di.wlan1();
                            break;
                        case 1:
                            wlan = di.wlan2();
                            break;
                        case 2:
                            wlan = di.wlan3();
                            break;
                    }
                    if (wlan == null) { continue; }
                    // A slot counts as enabled only when its flag is set and its SSID is
                    // non-empty. Example: flag true, SSID empty, value true. isEnable is false, so
                    // a write happens, but enable is also false, so the slot is written as
                    // disabled.
                    boolean isEnable = wlan.isEnable() && !wlan.getSsid().isEmpty();
                    if (isEnable != value) {
                        boolean enable = value && !wlan.getSsid().isEmpty();
                        Action.setWlanEnable(di, wlanIndex, enable);
                    }
                }

                // When upload is off or its interval is 0, the interval is set to 3600 seconds. An
                // enabled upload with a nonzero interval is left alone.
                if (di.uploadInfo().getEnable() == false || di.uploadInfo().getIntervalSec() == 0) {
                    // 自動アップロードを有効にする。
                    Action.setUploadInterval(di, 3600);
                }

                // The read follows all the writes and comes before saveSettings, so saveSettings
                // receives di after the device has been read again.
                Action.getSettings(di);
                Action.saveSettings(di);

                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * Same flow for the 7xA model, using its own commands. The upload enable flag is written first
     * to match value, and each WLAN slot is changed by rewriting its full WirelessLanSetting built
     * from di.
     */
    public void setEnableWlan7xA(DeviceInfoBle7xA di, boolean value, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));

                Action.open(di, emitter);

                if (di.uploadInfo().getEnable() != value) {
                    Action.setUploadEnable7xA(di, value);
                }

                for (int wlanIndex = 0; wlanIndex < 3; wlanIndex++) {
                    IDeviceWlan wlan = null;
                    switch (wlanIndex) {
                        case 0:
                            wlan = di.wlan1();
                            break;
                        case 1:
                            wlan = di.wlan2();
                            break;
                        case 2:
                            wlan = di.wlan3();
                            break;
                    }
                    if (wlan == null) { continue; }
                    boolean isEnable = wlan.isEnable() && !wlan.getSsid().isEmpty();
                    // Unlike the other models, the write sets the slot to value even when its SSID
                    // is empty. So with value true, an empty-SSID slot is written on every call
                    // while its SSID stays empty, because isEnable stays false.
                    if (isEnable != value) {
                        WirelessLanSetting wirelessLanSetting = Stuff.toWirelessLanSetting(di, wlanIndex);
                        wirelessLanSetting.setWLanEnable(value);
                        Action.setWlanSettings7xA(di, wirelessLanSetting, wlanIndex);
                    }
                }

                // Checked after the enable write above, so it sees whatever uploadInfo holds at
                // that point. A disabled or zero-interval upload gets 3600 seconds.
                if (di.uploadInfo().getEnable() == false || di.uploadInfo().getIntervalSec() == 0) {
                    // 自動アップロードを有効にする。
                    Action.setUploadInterval7xA(di, 3600);
                }

                // Reads general settings and all three WLAN slots back before saving, covering
                // every slot the loop may have rewritten.
                Action.getSettings7xA(di);
                Action.getWlanSettngs7xA(di, 0);
                Action.getWlanSettngs7xA(di, 1);
                Action.getWlanSettngs7xA(di, 2);
                Action.saveSettings(di);

                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * LAN variant of the BLE flow; it emits LanBegin and LanEnd instead.
     */
    public void setEnableWlan(DeviceInfoLan di, boolean value, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.LanBegin(""));

                Action.open(di, emitter);

                for (int wlanIndex = 0; wlanIndex < 3; wlanIndex++) {
                    IDeviceWlan wlan = null;
                    switch (wlanIndex) {
                        case 0:
                            wlan = di.wlan1();
                            break;
                        case 1:
                            wlan = di.wlan2();
                            break;
                        case 2:
                            wlan = di.wlan3();
                            break;
                    }
                    if (wlan == null) { continue; }
                    boolean isEnable = wlan.isEnable() && !wlan.getSsid().isEmpty();
                    if (isEnable != value) {
                        boolean enable = value && !wlan.getSsid().isEmpty();
                        Action.setWlanEnable(di, wlanIndex, enable);
                    }
                }

                // Only a zero interval triggers the 3600-second default here; the upload enable
                // flag is not checked for LAN.
                if (di.uploadInfo().getIntervalSec() == 0) {
                    // 自動アップロードを有効にする。
                    Action.setUploadInterval(di, 3600);
                }

                Action.getSettings(di);
                Action.saveSettings(di);

                emitter.onNext(ComState.LanEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * Covers all four device types. Wss goes to the variant that has no Action.open step.
     */
    public void setUploadInterval(IDeviceInfo info, int sec, Action.CommunicationCallback callback) {
        switch (info.getType()) {
            case Ble: {
                setUploadInterval((DeviceInfoBle) info, sec, callback);
                break;
            }
            case Lan: {
                setUploadInterval((DeviceInfoLan) info, sec, callback);
                break;
            }
            case Ble7xA: {
                setUploadInterval7xA((DeviceInfoBle7xA) info, sec, callback);
                break;
            }
            case Wss:
                setUploadInterval((DeviceInfoWss) info, sec, callback);
                break;
        }
    }

    /**
     * Writes sec as given, with no range check here, then reads and saves the settings.
     */
    public void setUploadInterval(DeviceInfoBle info, int sec, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(info, emitter);
                Action.setUploadInterval(info, sec);
                Action.getSettings(info);
                Action.saveSettings(info);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * 7xA counterpart using the 7xA write and read commands; the save step is shared with the
     * other models.
     */
    public void setUploadInterval7xA(DeviceInfoBle7xA info, int sec, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(info, emitter);
                Action.setUploadInterval7xA(info, sec);
                Action.getSettings7xA(info);
                Action.saveSettings(info);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    public void setUploadInterval(DeviceInfoLan info, int sec, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.LanBegin(""));
                Action.open(info, emitter);
                Action.setUploadInterval(info, sec);
                Action.getSettings(info);
                Action.saveSettings(info);
                emitter.onNext(ComState.LanEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * Wss has no open step. After writing the interval it calls getDeviceInfo and getPending, and
     * it brackets the work with WssBegin and WssEnd, the only states the screen's Wss apply
     * handler reacts to.
     */
    public void setUploadInterval(DeviceInfoWss info, int sec, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.WssBegin(""));
                Action.setUploadInterval(info, sec);
                Action.getDeviceInfo(info);
                Action.getPending(info);
                emitter.onNext(ComState.WssEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * Types other than Ble and Ble7xA match no case, so nothing starts.
     */
    public void startUploadTest(DeviceInfoBle info, int wlanIndex, Action.CommunicationCallback callback) {
        switch (info.getType()) {
            case Ble:
                startUploadTest7wb(info, wlanIndex, callback);
                break;
            case Ble7xA:
                startUploadTest7xA((DeviceInfoBle7xA) info, wlanIndex, callback);
                break;
        }
    }

    public void startUploadTest7wb(DeviceInfoBle info, int wlanIndex, Action.CommunicationCallback callback) {
        Action.cancel();
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(info, emitter);
                // Action.onDelaySuccess(100) runs between opening the device and sending the
                // upload test for the chosen slot index.
                Action.onDelaySuccess(100);
                Action.uploadTest(info, wlanIndex);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * Runs exactly the 7wb steps, so the 7xA model has no separate path for the test.
     */
    public void startUploadTest7xA(DeviceInfoBle7xA info, int wlanIndex, Action.CommunicationCallback callback) {
        startUploadTest7wb(info, wlanIndex, callback);
    }

    public void getSettings(DeviceInfoBle info, Action.CommunicationCallback callback) {
        switch (info.getType()) {
            case Ble:
                getSettings7wb(info, callback);
                break;
            case Ble7xA:
                getSettings7xA((DeviceInfoBle7xA) info, callback);
                break;
        }
    }

    /**
     * Unlike the setters, this is not preceded by Action.cancel. It reads general settings, then
     * the proxy data of slots 0, 1 and 2, in that order.
     */
    public void getSettings7wb(final DeviceInfoBle info, final Action.CommunicationCallback callback) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(info, emitter);
                Action.getSettings(info);
                Action.getWlanProxy(info, 0);
                Action.getWlanProxy(info, 1);
                Action.getWlanProxy(info, 2);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    /**
     * 7xA read: general settings first, then the full WLAN settings of each slot in index order.
     */
    public void getSettings7xA(final DeviceInfoBle7xA info, final Action.CommunicationCallback callback) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(ComState.BleBegin(""));
                Action.open(info, emitter);
                Action.getSettings7xA(info);
                Action.getWlanSettngs7xA(info, 0);
                Action.getWlanSettngs7xA(info, 1);
                Action.getWlanSettngs7xA(info, 2);
                emitter.onNext(ComState.BleEnd(""));
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }
}
