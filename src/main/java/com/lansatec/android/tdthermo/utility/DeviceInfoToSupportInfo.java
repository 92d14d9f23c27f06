/*
 * Renders one device's settings as a block of "title:value" text lines for support information.
 * makeSettingInfo collects the lines in a fixed order into a list, then appends each line with the
 * caller's separator to the caller's StringBuilder. Each line comes from a builder method that
 * looks up a localized title through App.getAppString and formats the value through Stuff.toStr.
 * Fields that exist only on devices that also implement IDeviceInfoToSupportInfoEx come back as
 * empty strings for other devices, and those empty strings still take up a line. The three Wi-Fi
 * connections are rendered by wlanSetting and makeLanSettingStr as blocks separated by dashed
 * lines.
 */
package com.lansatec.android.tdthermo.utility;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceInfoToSupportInfoEx;
import com.lansatec.android.tdthermo.model.IDeviceWlan;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoToSupportInfo {
    /**
     * Set once in the constructor and never reassigned.
     */
    private IDeviceInfo deviceInfo;

    /**
     * Stores the device without a check. A null device fails only when a method dereferences it,
     * with a NullPointerException.
     */
    public DeviceInfoToSupportInfo(IDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceName() {
        return deviceInfo.getLoggerName();
    }

    public String getDeviceSerial() {
        // Uses the same serial formatting as serialNumber, but without the localized title prefix.
        return Stuff.toStr.serial(deviceInfo);
    }

    public IDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Appends to sb without clearing it, and writes lineSeparator after every line, including the
     * last. Unsupported extended fields still add a line: with a plain IDeviceInfo, recStartDate
     * returns "", so that line becomes just the separator and produces a blank line.
     */
    public void makeSettingInfo(StringBuilder sb, String lineSeparator) {
        ArrayList<String> list = new ArrayList<>();
        // The first line is the localized app-name format filled in with the application version,
        // so it has no "title:" prefix.
        list.add(String.format(
                App.getAppString(R.string.app_name_with_version), CommonUtil.getApplicationVersion()));
        list.add(modelName());                      // モデル
        list.add(deviceName());                     // 本体名
        list.add(groupName());                      // グループ名
        list.add(ch1Name());                        // ch1の名前
        list.add(ch2Name());                        // ch2の名前
        list.add(ch1Attribute());                   // ch1のチャンネルタイプ
        list.add(ch2Attribute());                   // ch2のチャンネルタイプ
        list.add(recInterval());                    // 記録間隔
        list.add(recStartDate());                   // 記録開始日時
        list.add(recStartMethod());                 // 記録開始方法
        list.add(recordingMode());                  // 記録モード
        list.add(serialNumber());                   // シリアルナンバー
        list.add(batteryLevel());
        list.add(enableWarning());
        list.add(warningFlag());

        list.add(ch1UpperLimit());
        list.add(ch1LowerLimit());
        list.add(ch1WarnJudgeTime());               // 警告判定時間
        list.add(ch1Adjustment());                  // １点補正

        list.add(ch2UpperLimit());
        list.add(ch2LowerLimit());
        list.add(ch2WarnJudgeTime());               // 警告判定時間
        list.add(ch2Adjustment());                  // １点補正

        list.add(uploadInterval());                 // アップロード間隔
        list.add(uploadSendTo());                   // 送信先
        list.add(uploadSendToPort());               // 送信先ポート

        // Indexes 0, 1 and 2 are exactly the cases wlanSetting handles, so each pass adds a dashed
        // separator followed by one connection's 11 or 12 lines.
        for (int i = 0; i < 3; i++) {
            list.add("-----------------");
            wlanSetting(i, list);                                   // 各接続の個別パラメータ
        }

        // Closes the last connection block before the time zone, MAC address and firmware lines.
        list.add("-----------------");
        list.add(timeDiff());                       // タイムゾーン
        list.add(summerTime());                     // サマータイム
        list.add(macaddress());                     // MACアドレス
        list.add(firmware());                       // ファームウェアバージョン

        for (String str : list) {
            sb.append(str);
            sb.append(lineSeparator);
        }
    }

    /**
     * Maps 0, 1 and 2 to wlan1, wlan2 and wlan3. Any other id matches no case and adds nothing to
     * the list.
     */
    void wlanSetting(int settingId, ArrayList<String> settingsList){
        switch (settingId)
        {
            /** 接続アカウント-1. */
            case 0:
                makeLanSettingStr(settingId, deviceInfo.wlan1(), settingsList);
                break;
            /** 接続アカウント-2. */
            case 1:
                makeLanSettingStr(settingId, deviceInfo.wlan2(), settingsList);
                break;
            /** 接続アカウント-3. */
            case 2:
                makeLanSettingStr(settingId, deviceInfo.wlan3(), settingsList);
                break;
        }
    }

    /**
     * Always adds 11 lines; the proxy address line is added only when the proxy is enabled, so a
     * block has 11 or 12 lines. index is used only for the numbered enable title.
     */
    void makeLanSettingStr(int index, IDeviceWlan wlan, ArrayList<String> settingsList) {
        settingsList.add(wlanSettingEnable(index, wlan));
        settingsList.add(ssid(wlan));                               // ssid
        settingsList.add(wlanPassword(wlan));                       // パスワード
        settingsList.add(dhcp(wlan));                               // DHCP
        settingsList.add(wlanSecurity(wlan));                       // ワイヤレスセキュリティ
        settingsList.add(wlanIPAddr(wlan));                         // IPアドレス
        settingsList.add(wlanSubnetmask(wlan));                     // サブネットマスク
        settingsList.add(wlanGateway(wlan));                        // ゲートウェイ
        settingsList.add(wlanDNS1(wlan));                           // DNS-1
        settingsList.add(wlanDNS2(wlan));                           // DNS-2
        settingsList.add(wlanEnableProxy(wlan));

        if (wlan.isProxyEnable()) {
            settingsList.add(proxyAddress(wlan));
        }
    }

    /**
     * Resolves the title resource to its localized text, then joins it with the value in the same
     * way as the String overload.
     */
    private String makeTitleAndValue(int titleResId, String value) {
        String item = App.getAppString(titleResId);
        return makeTitleAndValue(item, value);
    }

    /**
     * Joins the two with a bare colon and no spaces. String concatenation turns a null value into
     * "title:null" rather than failing.
     */
    private String makeTitleAndValue(String item, String value) {
        return item + ":" + value;
    }

    public String modelName() {
        return makeTitleAndValue(R.string.setting_menu_label_model, deviceInfo.getModel());
    }

    public String deviceName() {
        return makeTitleAndValue(R.string.name_settings_logger_name, deviceInfo.getLoggerName());
    }

    public String groupName() {
        return makeTitleAndValue(R.string.name_settings_group_name, deviceInfo.getGroupName());
    }

    public String ch1Name() {
        return makeTitleAndValue(R.string.name_settings_ch1_name, deviceInfo.ch1().getName());
    }

    public String ch2Name() {
        return makeTitleAndValue(R.string.name_settings_ch2_name, deviceInfo.ch2().getName());
    }

    public String ch1Attribute() {
        return makeChAttribute(R.string.support_ch1_attribute, deviceInfo.ch1());
    }

    public String ch2Attribute() {
        return makeChAttribute(R.string.support_ch2_attribute, deviceInfo.ch2());
    }

    private String makeChAttribute(int titleResId, IDeviceCh ch) {
        // The channel type depends on the device's Celsius mode, so the same raw type can give a
        // different unit string.
        TdChType chType = Stuff.toTdChType(ch.getType(), deviceInfo.isCelsiusMode());
        String value = Stuff.toStr.chUnit(chType);
        // The sensor-type suffix is added only for serials that Stuff.hasThermocoupleSensor
        // accepts, and it is added before the HUMIDITY_H check below. If both apply, the value
        // reads unit(sensor)(0.1).
        if (Stuff.hasThermocoupleSensor(deviceInfo.getSerial())) {
            value += "(" + Stuff.toStr.sensorType(ch) + ")";
        }
        return makeTitleAndValue(titleResId, chType == TdChType.HUMIDITY_H ? value + "(0.1)" : value);
    }

    public String recInterval() {
        // The device's interval is in seconds; Stuff.toStr.recInterval turns it into display text.
        int recInterval = deviceInfo.getRecIntervalSec();
        String strInterval = Stuff.toStr.recInterval(recInterval);

        return makeTitleAndValue(R.string.recording_settings_interval, strInterval);
    }

    public String recStartDate() {
        String recStartDate = "";
        // Only the extended interface has a start time. The Unix time is formatted with the
        // device's time difference in seconds, boxed as a Long. Other devices get an empty string
        // with no title.
        if (deviceInfo instanceof IDeviceInfoToSupportInfoEx) {
            long unixTime = ((IDeviceInfoToSupportInfoEx) deviceInfo).getSupportRecStartUnixtime();
            recStartDate = Stuff.toStr.date(unixTime, Long.valueOf(deviceInfo.getTimeDiffSec()), null);

            return makeTitleAndValue(R.string.recording_settings_start_date, recStartDate);
        } else {
            return recStartDate;
        }
    }

    public String recStartMethod() {
        String str = "";
        if (deviceInfo instanceof IDeviceInfoToSupportInfoEx) {
            // As with the start date, the method code exists only on the extended interface, and
            // other devices get an empty string.
            int method = ((IDeviceInfoToSupportInfoEx)deviceInfo).getSupportRecordingMethod();
            String recMethod = Stuff.toStr.recStartMethod(method);

            return makeTitleAndValue(R.string.support_rec_start_method, recMethod);
        } else {
            return str;
        }
    }

    public String recordingMode() {
        String recMode = Stuff.toStr.recMode(deviceInfo);

        return makeTitleAndValue(R.string.recording_settings_recording_mode, recMode);
    }

    public String serialNumber() {
        String serial = Stuff.toStr.serial(deviceInfo);

        return makeTitleAndValue(R.string.setting_menu_label_serial, serial);
    }

    /**
     * 登録番号. サポート情報には含めない.
     */
    public String registerCode() {
        return makeTitleAndValue(R.string.adddevice_registration_code,
                Stuff.toStr.regCode(deviceInfo.getSerial()));
    }

    public String batteryLevel() {
        String battery = Stuff.toStr.battery(deviceInfo);
        return makeTitleAndValue(R.string.setting_list_battery, battery);
    }

    public String enableWarning() {
        // Reports on if any of the three flags is set; for example, ch1 and ch2 sensor warnings
        // off with the battery warning on gives on. The upper and lower limit enables are not
        // consulted here.
        boolean isOn = deviceInfo.ch1().getWarnSensorEnable()
                || deviceInfo.ch2().getWarnSensorEnable()
                || deviceInfo.isWarnBatteryEnable();

        return makeTitleAndValue(R.string.setting_menu_warning, App.getAppString(isOn ? R.string.on : R.string.off));
    }

    public String warningFlag() {
        String value = "";
        if (deviceInfo instanceof IDeviceInfoToSupportInfoEx) {
            // "0x%04X" pads the flag to at least four uppercase hex digits: a flag of 10 prints
            // "0x000A" and 4660 prints "0x1234". Wider values print more digits rather than being
            // cut.
            value = String.format("0x%04X", ((IDeviceInfoToSupportInfoEx)deviceInfo).getWarningFlag());
            return makeTitleAndValue(R.string.support_warning_flag, value);
        } else {
            return value;
        }
    }

    /**
     * Places the unit directly after the formatted value, with no space.
     */
    private String makeValueString(TdChType chType, int value)
    {
        String unitStr = Stuff.toStr.chUnit(chType);
        String valueStr = Stuff.toStr.chValue(chType, value);
        String valStr = valueStr + unitStr;

        return valStr;
    }

    public String ch1UpperLimit() {
        String value;
        // The limit is formatted only when it is enabled; a disabled limit shows the localized off
        // text in place of a value.
        if (deviceInfo.ch1().getWarnUpperEnable()) {
            TdChType chType = Stuff.toTdChType(deviceInfo.ch1().getType(), deviceInfo.isCelsiusMode());
            value = makeValueString(chType, deviceInfo.ch1().getWarnUpperLimit());
        } else {
            value = App.getAppString(R.string.off);
        }

        // The title concatenates the channel header and the field name with no separator between
        // them.
        String item = App.getAppString(R.string.warning_settings_ch1_header)
                + App.getAppString(R.string.support_upper_limit_name);
        return makeTitleAndValue(item, value);
    }

    public String ch1LowerLimit() {
        String value;
        if (deviceInfo.ch1().getWarnLowerEnable()) {
            TdChType chType = Stuff.toTdChType(deviceInfo.ch1().getType(), deviceInfo.isCelsiusMode());
            value = makeValueString(chType, deviceInfo.ch1().getWarnLowerLimit());
        } else {
            value = App.getAppString(R.string.off);
        }

        String item = App.getAppString(R.string.warning_settings_ch1_header)
                + App.getAppString(R.string.support_lower_limit_name);
        return makeTitleAndValue(item, value);
    }

    public String ch1WarnJudgeTime() {
        // The judgement time is shown whether or not the channel's warnings are enabled.
        String value = Stuff.toStr.warningJudgementTime(deviceInfo.ch1().getWarnJudgeTimeSec());
        String item = App.getAppString(R.string.warning_settings_ch1_header) +
                App.getAppString(R.string.warning_settings_judgement_time);

        return makeTitleAndValue(item, value);
    }

    public String ch1Adjustment() {
        String value = Stuff.toStr.adjustment(deviceInfo.ch1());
        String item = App.getAppString(R.string.warning_settings_ch1_header) +
                App.getAppString(R.string.setting_list_adjustment);

        return makeTitleAndValue(item, value);
    }

    /**
     * Mirrors ch1UpperLimit for channel 2, using the ch2 header.
     */
    public String ch2UpperLimit() {
        String value;
        if (deviceInfo.ch2().getWarnUpperEnable()) {
            TdChType chType = Stuff.toTdChType(deviceInfo.ch2().getType(), deviceInfo.isCelsiusMode());
            value = makeValueString(chType, deviceInfo.ch2().getWarnUpperLimit());
        } else {
            value = App.getAppString(R.string.off);
        }

        String item = App.getAppString(R.string.warning_settings_ch2_header)
                + App.getAppString(R.string.support_upper_limit_name);
        return makeTitleAndValue(item, value);

    }

    public String ch2LowerLimit() {
        String value;
        if (deviceInfo.ch2().getWarnLowerEnable()) {
            TdChType chType = Stuff.toTdChType(deviceInfo.ch2().getType(), deviceInfo.isCelsiusMode());
            value = makeValueString(chType, deviceInfo.ch2().getWarnLowerLimit());
        } else {
            value = App.getAppString(R.string.off);
        }

        String item = App.getAppString(R.string.warning_settings_ch2_header)
                + App.getAppString(R.string.support_lower_limit_name);

        return makeTitleAndValue(item, value);
    }

    public String ch2WarnJudgeTime() {
        String value = Stuff.toStr.warningJudgementTime(deviceInfo.ch2().getWarnJudgeTimeSec());
        String item = App.getAppString(R.string.warning_settings_ch2_header)
                + App.getAppString(R.string.warning_settings_judgement_time);

        return makeTitleAndValue(item, value);
    }

    public String ch2Adjustment() {
        String value = Stuff.toStr.adjustment(deviceInfo.ch2());
        String item = App.getAppString(R.string.warning_settings_ch2_header)
                + App.getAppString(R.string.setting_list_adjustment);

        return makeTitleAndValue(item, value);
    }

    public String uploadInterval() {
        // The upload interval line also depends on the extended interface; other devices get an
        // empty string.
        if (deviceInfo instanceof IDeviceInfoToSupportInfoEx) {
            String upInterval = Stuff.toStr.uploadInterval(deviceInfo);
            return makeTitleAndValue(R.string.network_top_upload_interval, upInterval);
        } else {
            return "";
        }
    }

    public String removeHttpPrefix(String url) {
        return url.replace("http://", "").replace("https://", "");
    }

    public String uploadSendTo() {
        // Rebuilt on every call from four localized server URLs with their scheme removed, mapped
        // to two display names, so the standard and 7xA entries share the same label. If two URLs
        // strip to the same key, the later put wins.
        Map<String, String> servers = new HashMap<>();
        servers.put(removeHttpPrefix(App.getAppString(R.string.api_wss_jp_logger_production)),
                App.getAppString(R.string.detail_setting_send_to_wssjp));
        servers.put(removeHttpPrefix(App.getAppString(R.string.api_wss_global_logger_production)),
                App.getAppString(R.string.detail_setting_send_to_wssen));
        servers.put(removeHttpPrefix(App.getAppString(R.string.api_wss_jp_logger_production_7xA)),
                App.getAppString(R.string.detail_setting_send_to_wssjp));
        servers.put(removeHttpPrefix(App.getAppString(R.string.api_wss_global_logger_production_7xA)),
                App.getAppString(R.string.detail_setting_send_to_wssen));

        String serverName = deviceInfo.uploadInfo().getSendTo();
        String sendTo = servers.containsKey(serverName) ? servers.get(serverName) : serverName;

        return makeTitleAndValue(R.string.support_upload_send_name, sendTo);
    }

    public String uploadSendToPort() {
        String port = Integer.toString(deviceInfo.uploadInfo().getPort());

        return makeTitleAndValue(R.string.support_sendto_port, port);
    }

    public String wlanSettingEnable(int index, IDeviceWlan wlan)
    {
        // Numbers the title from the zero-based index, so index 0 gives the enabled-network title
        // followed by 1.
        String item = App.getAppString(R.string.setting_menu_property_enabled_network)
                + Integer.toString(index + 1);
        int stringId = wlan.isEnable() ? R.string.on : R.string.off;

        return makeTitleAndValue(item, App.getAppString(stringId));
    }

    public String ssid(IDeviceWlan wlan) {
        String name = wlan.getSsid();

        return makeTitleAndValue(R.string.support_ssid, name);
    }

    public String wlanPassword(IDeviceWlan wlan) {
        // Writes one asterisk per character, so the length stays visible: "abc" becomes "***". An
        // empty password produces no asterisks and is shown as the localized none text instead.
        StringBuilder sb = new StringBuilder();
        // 安全のためパスワードの文字は見えないようにする。
        for (int i = 0; i < wlan.getPassword().length(); i++) {
            sb.append("*");
        }
        String pass = sb.toString();
        if (pass.length() == 0) {
            pass = App.getAppString(R.string.setting_none);
        }

        return makeTitleAndValue(R.string.network_wlan_password, pass);
    }

    public String dhcp(IDeviceWlan wlan) {
        int stringId = wlan.isDhcp() ? R.string.on : R.string.off;
        String dhcp = App.getAppString(stringId);

        return makeTitleAndValue(R.string.support_dhcp, dhcp);
    }

    public String wlanSecurity(IDeviceWlan wlan) {
        WirelessLanSetting.SecurityMode mode = wlan.getSecurityMode().toWirelessLanSettingSecurityMode();
        // A security mode with no WirelessLanSetting equivalent converts to null and is shown as
        // an empty value, which leaves a line of just the title and colon.
        String security = mode != null ? mode.toString() : "";
        return makeTitleAndValue(R.string.network_wlan_security, security);
    }

    public String wlanIPAddr(IDeviceWlan wlan) {
        String ipAddr = wlan.getIpAddr();
        return makeTitleAndValue(R.string.network_ip_address, ipAddr);
    }

    public String wlanSubnetmask(IDeviceWlan wlan) {
        String subnetMask = wlan.getSubnetMask();
        return makeTitleAndValue(R.string.network_subnet, subnetMask);
    }

    public String wlanGateway(IDeviceWlan wlan) {
        String gateway = wlan.getGateway();
        return makeTitleAndValue(R.string.network_gateway, gateway);
    }

    public String wlanDNS1(IDeviceWlan wlan) {
        String dns = wlan.getDns1();

        return makeTitleAndValue(R.string.network_dns1, dns);
    }

    public String wlanDNS2(IDeviceWlan wlan) {
        String dns = wlan.getDns2();

        return makeTitleAndValue(R.string.network_dns2, dns);
    }

    public String wlanEnableProxy(IDeviceWlan wlan) {
        // Shows only whether the proxy is enabled. When it is, proxyAddress adds the address on a
        // separate line.
        int isString = wlan.isProxyEnable() ? R.string.on : R.string.off;
        String proxy = App.getAppString(isString);

        return makeTitleAndValue(R.string.support_proxy, proxy);
    }

    public String proxyAddress(IDeviceWlan wlan) {
        // Host and port are joined with " : " including spaces, so the line reads like "title:host
        // : 8080", unlike the bare colon after the title.
        String value = wlan.getProxyName() + " : " + wlan.getProxyPort();
        return makeTitleAndValue(R.string.support_proxy_address, value);
    }

    public String timeDiff() {
        String timeDiff = Stuff.toStr.timeDiff(deviceInfo);

        return makeTitleAndValue(R.string.detail_settings_time_diff, timeDiff);
    }

    public String summerTime() {
        String dst = deviceInfo.isDst() ? App.getAppString(R.string.on) : App.getAppString(R.string.off);

        return makeTitleAndValue(R.string.detail_settings_dst, dst);
    }

    public String macaddress() {
        String macAddress = deviceInfo.getMacAddr();

        return makeTitleAndValue(R.string.property_mac_address, macAddress);
    }

    public String firmware() {
        // The raw firmware version is formatted by Stuff.toStr.firmVer before the title is added.
        String firmware = Stuff.toStr.firmVer(deviceInfo.getFirmVer());
        return makeTitleAndValue(R.string.setting_list_firmware, firmware);
    }
}
