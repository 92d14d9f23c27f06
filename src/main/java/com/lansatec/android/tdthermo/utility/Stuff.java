/*
 * Gathers static helpers for the logger app. Predicates read the device type and a region code out
 * of bit fields of a serial number. Conversions move between user input, raw channel data, BCD
 * bytes and time-zone-shifted clock times, and one method builds a wireless-settings object. The
 * nested toStr class turns serials, raw readings, intervals, offsets and dates into display text.
 * Its overloads for live device info, stored record files and pending settings pull fields out and
 * delegate to the primitive formatters, many of which read localized text through
 * App.getAppString. toUInt32 and VersionString parse hex serials and dotted versions back into
 * numbers; there are no static fields, so no state is shared between calls.
 */
package com.lansatec.android.tdthermo.utility;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceWlan;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.model.SensorType;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.model.TdChTypeBase;
import com.lansatec.android.tdthermo.model.TdChTypeCELSIUS;
import com.lansatec.android.tdthermo.model.TdChTypeFAHRENHEIT;
import com.lansatec.android.tdthermo.model.TdChTypeHUMIDITY;
import com.lansatec.android.tdthermo.model.TdChTypeHUMIDITY_H;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Stuff {

    // 文字列データがUTF8か否かを返す。
    // 機種が明確に判定できない場合はtrue
    static public boolean isStringUtf8(long serial) {

        boolean is_string_utf8;

        // Types 9 through 14 return false. Any other type, including one this switch does not
        // list, is treated as UTF-8.
        switch (AppCommon.Sa_Get_DeviceType(serial)) {
            case 9:     // TR-71wf / RT-14
            case 10:    // TR-72wf / RS-14
            case 11:    // TR-71nw / RT-14N
            case 12:    // TR-72nw / RS-14N
            case 13:    // TR-75wf
            case 14:    // TR-75nw
                is_string_utf8 = false;
                break;
            default:
                is_string_utf8 = true;
                break;
        }

        return is_string_utf8;
    }

    // 熱電対タイプセンサを搭載するか否かを返す。
    static public boolean hasThermocoupleSensor(long serial) {

        // The answer depends only on the type field of the serial, never on firmware; exactly four
        // types, 13, 14, 28 and 31, qualify.
        int device_type = AppCommon.Sa_Get_DeviceType(serial);

        // TR-75wf / TR-75nw / TR-75wb / TR75A
        if (device_type == 13 || device_type == 14 || device_type == 28 || device_type == 31) {
            return true;
        }

        return false;
    }

    // バッテリー低下警告設定ができる機種か否かを返す。
    static public boolean canSetWarningBattery(IDeviceInfo di) {

        // Reads the type straight from bits 17–23 of the serial, the same field isTR7wb reads,
        // rather than calling AppCommon.
        int device_type = (int)((di.getSerial() >> 17) & 0x7F);

        // Types 26–31 always allow the setting. Types 11 and 12 need firmware 111 or later, and 14
        // needs 104 or later; these are the integer forms that toStr.firmVer prints as 1.11 and
        // 1.04. For example, type 12 at firmware 110 gives false, and every unlisted type gives
        // false.
        switch (device_type) {
            default:
                return false;
            case 26:    // TR-71wb
            case 27:    // TR-72wb
            case 28:    // TR-75wb
            case 29:    // TR71A
            case 30:    // TR72A
            case 31:    // TR75A
                return true;
            case 11:    // TR-71nw
            case 12:    // TR-72nw
                return di.getFirmVer() >= 111;
            case 14:    // TR-75nw
                return di.getFirmVer() >= 104;
        }
    }

    // ロガー名として設定できる文字数を返す
    static public int getLoggerNameMaxLength(long serial) {

        // Types 29–31 allow 26 characters; every other type, including unknown ones, allows 16.
        switch (AppCommon.Sa_Get_DeviceType(serial)) {
            default:
                return 16;
            case 31:    // TR75A
            case 30:    // TR72A
            case 29:    // TR71A
                return 26;
        }
    }

    // 警告状態１バイトを変更したか否かを返す。
    static public Boolean isWarningFlagV2(long serial) {

        // Types 29–31 answer true, the same set isGetRecordResult7xA tests. The result is a boxed
        // Boolean but never null.
        switch (AppCommon.Sa_Get_DeviceType(serial)) {

        case 29:    // TR71A
        case 30:    // TR72A
        case 31:    // TR75A
            return true;

        default:
            return false;
        }
    }

    // 7xA機の、GET_RECORD_RESULTを返信するか否かを返す。
    static public Boolean isGetRecordResult7xA(long serial) {

        // True only for types 29–31; every other type, known or not, gives false.
        switch (AppCommon.Sa_Get_DeviceType(serial)) {

        case 29:    // TR71A
        case 30:    // TR72A
        case 31:    // TR75A
            return true;

        default:
            return false;
        }
    }

    // チャンネルタイプと入力値をRawdataに変換する
    // 変換に失敗した場合は null を返す
    static public Integer toRawdata(TdChType chType, String valueStr) {

        // UNKNOWN is rejected before parsing, so no converter is ever built for it.
        if (chType == TdChType.UNKNOWN) {
            return null;
        }

        Double value = null;
        try {
            // Text such as "abc" is caught here and becomes null, the same result as an
            // unsupported type, so callers cannot tell the two failures apart.
            value = Double.parseDouble(valueStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        // Each case builds a fresh converter and hands it the parsed value; that converter's
        // valueToData produces the integer raw form.
        switch (chType) {
            case CELSIUS:
                return new TdChTypeCELSIUS().valueToData(value);
            case FAHRENHEIT:
                return new TdChTypeFAHRENHEIT().valueToData(value);
            case HUMIDITY:
                return new TdChTypeHUMIDITY().valueToData(value);
            case HUMIDITY_H:
                return new TdChTypeHUMIDITY_H().valueToData(value);
        }

        // Reached only for enum constants without a case above.
        return null;
    }

    /**
     * Copies one of the device's three WLAN slots, plus the device-wide upload settings, into a
     * new WirelessLanSetting.
     */
    static public WirelessLanSetting toWirelessLanSetting(IDeviceInfo di, int wlanIndex) {

        IDeviceWlan iwlan;
        switch (wlanIndex) {
            // Any index other than 1 or 2, negatives included, selects the first slot, so iwlan is
            // always assigned.
            default:
                // fall through
            case 0:
                iwlan = di.wlan1();
                break;
            case 1:
                iwlan = di.wlan2();
                break;
            case 2:
                iwlan = di.wlan3();
                break;
        }

        WirelessLanSetting wlanSettings = new WirelessLanSetting();
        wlanSettings.setWLanEnable(iwlan.isEnable());
        wlanSettings.setSsid(iwlan.getSsid());
        // The stored length is the UTF-8 byte count, which is how many bytes the encoders copy.
        wlanSettings.setSsidLength(StringUtil.getUTF8ByteLength(iwlan.getSsid()));
        // When the security mode has no WirelessLanSetting counterpart the mapping yields null,
        // and the new object keeps the mode it starts with.
        WirelessLanSetting.SecurityMode mode = iwlan.getSecurityMode().toWirelessLanSettingSecurityMode();
        if (mode != null) {
            wlanSettings.setwLanSecurity(mode);
        }
        wlanSettings.setwLanPassword(iwlan.getPassword());
        wlanSettings.setWLanChannel(iwlan.getWLanCh());
        wlanSettings.setDhcpEnabled(iwlan.isDhcp());
        wlanSettings.setIpAddress(iwlan.getIpAddr());
        wlanSettings.setSubnetMask(iwlan.getSubnetMask());
        wlanSettings.setDefaultGateway(iwlan.getGateway());
        wlanSettings.setDns1(iwlan.getDns1());
        wlanSettings.setDns2(iwlan.getDns2());
        wlanSettings.setProxyEnabled(iwlan.isProxyEnable());
        wlanSettings.setProxyAddress(iwlan.getProxyName());
        wlanSettings.setProxyPortNo(iwlan.getProxyPort());
        // Auto-communication enable and interval come from uploadInfo, not from the slot, so all
        // three slots produce the same values here.
        wlanSettings.setAutoComEnable(di.uploadInfo().getEnable());
        wlanSettings.setAutoComInterval(di.uploadInfo().getIntervalSec());

        return wlanSettings;
    }

    /**
     * Temperature types are rewritten to match the unit flag; for example, FAHRENHEIT with
     * isCelsiusMode true becomes CELSIUS. Humidity and other types pass through unchanged.
     */
    static public TdChType toTdChType(TdChType type, boolean isCelsiusMode) {
        switch (type) {
            case CELSIUS:
            case FAHRENHEIT:
                return isCelsiusMode ? TdChType.CELSIUS : TdChType.FAHRENHEIT;
            default:
                return type;
        }
    }

    /**
     * Compares integer codes from toValue(), so it accepts type numbers read from storage.
     */
    static public boolean isTemperature(int chType) {
        return (chType == TdChType.CELSIUS.toValue() || chType == TdChType.FAHRENHEIT.toValue());
    }

    /**
     * Plain result holder for applyTimezoneOffset and toUTC; both fields start at 0.
     */
    static public class HourAndMinute {
        public int hour = 0;
        public int minute = 0;
    }

    public static HourAndMinute applyTimezoneOffset(int hour, int minute, int timediffSec, Boolean isDst) {

        HourAndMinute value = new HourAndMinute();

        // A UTC calendar keeps the arithmetic free of the phone's own DST jumps. Only hour and
        // minute are read back, so the date, and any day carried across midnight, is discarded.
        // Example: 23:30 with timediffSec 32400 and no DST becomes 08:30.
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        instance.add(Calendar.SECOND, timediffSec);
        // DST adds one more hour on top of the zone offset.
        if (isDst) {
            instance.add(Calendar.SECOND, 3600);
        }

        value.hour = instance.get(Calendar.HOUR_OF_DAY);
        value.minute = instance.get(Calendar.MINUTE);

        return value;
    }

    // ローカルタイムからUTCの時間を表現する。逆変換はapplyTimezoneOffset()で可能
    public static HourAndMinute toUTC(int hour, int minute, int timediffSec, Boolean isDst) {

        HourAndMinute value = new HourAndMinute();

        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        // Subtracts exactly what applyTimezoneOffset adds. For example, 08:30 with 32400 and no
        // DST returns 23:30, and passing that result back through applyTimezoneOffset gives 08:30
        // again.
        instance.add(Calendar.SECOND, -timediffSec);
        if (isDst) {
            instance.add(Calendar.SECOND, -3600);
        }

        value.hour = instance.get(Calendar.HOUR_OF_DAY);
        value.minute = instance.get(Calendar.MINUTE);

        return value;
    }


    // to BCD
    public static byte toBCDByte(int value) {

        // Packs a two-digit decimal into one byte, with the tens in the high nibble and the units
        // in the low one: 45 gives 0x45. Only 0–99 produce valid BCD; a tens digit above 15 loses
        // its high bits when shifted into the byte.
        byte h = (byte)(value / 10);
        byte l = (byte)(value % 10);
        return (byte)(l | (h << 4));
    }

    /**
     * Toast (short) を表示する
     * @param activity　呼び出し元 Activity
     * @param message   メッセージ文字列
     */
    public static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast (long) を表示する
     * @param activity　呼び出し元 Activity
     * @param message   メッセージ文字列
     */
    public static void toast_Long(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static long getCurrentUnixtime() {

        // Millisecond time divided by 1000 truncates to whole seconds since the epoch.
        Date date = new Date();
        return date.getTime() / 1000;
    }

    public static String getAuthor() {
        // Produces "name/appVersion (Android;osRelease;deviceName)" from the app version, the
        // platform release string and the device name.
        return "LansaTecThermo/" + CommonUtil.getApplicationVersion()
                + " (Android;" + Build.VERSION.RELEASE
                + ";" + CommonUtil.getAndroidDeviceName()
                + ")";
    }

    // 温度単位を設定できる機種か否かを返す。
    static public boolean canSetTemperatureUnit(long serial) {

        // Bits 28–31 of the serial hold a 4-bit code. Codes 5 and 14 cannot change the temperature
        // unit; every other code can.
        long code = (serial >> 28) & 0xF;
        return code != 5 && code != 14;
    }

    // ESPEC向け機種か否かを返す。
    static public boolean isEspec(long serial) {
        // Code 14 in bits 28–31 marks this variant; toStr.model uses it to choose the alternate
        // name table.
        return (int)((serial >> 28) & 0xF) == 14;
    }

    // TR-7wb系（TR-7A系を含む）か否かを返す。
    static public boolean isTR7wb(long serial) {

        // Types 26–31 from bits 17–23 qualify; these are the same types that always allow the
        // battery warning in canSetWarningBattery.
        switch ((int)((serial >> 17) & 0x7F)) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return true;
            default:
                return false;
        }
    }

    // BCDを数値に変換する
    static public int toUInt8BTC(byte bcd) {

        // Masking after the shift drops sign extension on negative bytes. 0x99 is -103 as a byte,
        // the shift gives -7, and & 0x0F leaves 9, so 0x99 decodes to 99. Nibbles above 9 are not
        // rejected and simply add in.
        byte h = (byte)((bcd >> 4) & 0x0F);
        byte l = (byte)(bcd & 0x0F);
        return h * 10 + l;
    }

    // 各種の値を表示用の文字列に変換する。
    public static class toStr {

        static public String sha1(String str) {

            MessageDigest md = null;
            try {
                // If the SHA-1 algorithm is unavailable, the method returns an empty string
                // instead of throwing.
                md = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }

            // The string is turned into bytes with the platform default charset before hashing.
            byte[] digest = md.digest(str.getBytes());
            // Signum 1 makes BigInteger treat the digest as unsigned. The width digest.length << 1
            // (40 for SHA-1's 20 bytes) zero-pads the uppercase hex, so leading zero bytes still
            // appear.
            BigInteger bInt = new BigInteger(1, digest);
            return String.format("%0" + (digest.length << 1) + "X", bInt);
        }

        static public String serial(long serial) {
            // The cast keeps the low 32 bits, and %08X prints them as eight uppercase hex digits;
            // for example, 0x00A1B2C3 gives "00A1B2C3". toUInt32.serial parses this form back.
            return String.format("%08X", (int) serial);
        }

        static public String model(long serial) {

            // Code-14 serials use the alternate table, which lists only six types. Any other type
            // in that branch, and any unlisted type in either branch, falls through to the empty
            // string.
            if (isEspec(serial)) {

                switch (AppCommon.Sa_Get_DeviceType(serial)) {
                    case 26:   return "RT-14WB";
                    case 9:    return "RT-14";
                    case 11:   return "RT-14N";
                    case 27:   return "RS-14WB";
                    case 10:   return "RS-14";
                    case 12:   return "RS-14N";
                }
            } else {

                switch (AppCommon.Sa_Get_DeviceType(serial)) {
                    case 9:    return "TR-71wf";
                    case 10:   return "TR-72wf";
                    case 11:   return "TR-71nw";
                    case 12:   return "TR-72nw";
                    case 13:   return "TR-75wf";
                    case 14:   return "TR-75nw";
                    case 26:   return "TR-71wb";
                    case 27:   return "TR-72wb";
                    case 28:   return "TR-75wb";
                    case 29:   return "TR71A";
                    case 30:   return "TR72A";
                    case 31:   return "TR75A";
                }
            }

            return "";
        }

        // RegCodeを文字列型で返す。
        static public String regCode(long serial) {
            return AppCommon.Sa_Get_RegiCode(serial);
        }

        // IPアドレスを文字列型に変換する。
        static public String ipAddr(long ipAddr) {
            return String.format("%d.%d.%d.%d", (int)(ipAddr & 0xFF), (int)((ipAddr >> 8) & 0xFF), (int)((ipAddr >> 16) & 0xFF), (int)((ipAddr >> 24) & 0xFF));
        }

        static public String timeDiff(int timediffSec) {

            String signStr = "+";
            if (timediffSec >= 0) {
                signStr = "+";
            } else {
                signStr = "-";
            }

            // Both parts use absolute values, so the sign is printed only once. For example,
            // -34200 seconds gives hour |-9| = 9 and minute |-1800| / 60 = 30, which prints as
            // "UTC -09:30". Leftover seconds are dropped.
            int hour = Math.abs(timediffSec / 60 / 60);
            int min  = Math.abs(timediffSec % 3600) / 60;

            return "UTC " + signStr + String.format("%02d:%02d", hour, min);
        }

        // MacAddres をコロン区切りの16進文字列で返す
        static public String macAddr(byte[] macAddr) {

            // Anything but exactly six bytes yields an empty string.
            if (macAddr.length != 6) {
                return "";
            }

            // Formatter prints negative bytes as unsigned, so 0xAB appears as "ab". The output is
            // lowercase, unlike the uppercase serial.
            return String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                    macAddr[0],
                    macAddr[1],
                    macAddr[2],
                    macAddr[3],
                    macAddr[4],
                    macAddr[5]);
        }

        // センサーの種別を表す文字列を返す。それ以外は空文字列として返す。
        public static String sensorType(SensorType sensorType) {

            // Unlisted sensor types map to empty text.
            switch (sensorType) {
                default:
                    return "";
                case TypeK:
                    return "K";
                case TypeJ:
                    return "J";
                case TypeT:
                    return "T";
                case TypeE:
                    return "E";
                case TypeS:
                    return "S";
                case TypeR:
                    return "R";
            }
        }

        // チャンネルの単位を返す
        public static String chUnit(TdChType chType) {

            switch (chType) {
                default:
                    return "";
                case CELSIUS:
                    return "\u00B0" + "C";
                case FAHRENHEIT:
                    return "\u00B0" + "F";
                case HUMIDITY:
                case HUMIDITY_H:
                    return "%";
            }
        }

        // ファームバージョンを x.xx 形式で返す
        public static String firmVer(int firmVerNum) {
            // Pads to at least three digits, then inserts a dot before the last two. Thus 105
            // gives "1.05", 7 becomes "007" and then "0.07", and 1234 gives "12.34".
            // VersionString.toUInt16 reverses this.
            StringBuilder result = new StringBuilder(String.format("%03d", firmVerNum));
            result.insert(result.length() - 2, ".");
            return new String(result);
        }

        // パスコードを返す。パスコードなしの場合は setting_none の文字列を返す。
        public static String passcode(long code) {

            // Zero means no passcode. Other codes print as six uppercase hex digits; for example,
            // 0x12AB gives "0012AB".
            if (code != 0) {
                return String.format("%06X", code);
            } else {
                return App.getAppString(R.string.setting_none);
            }
        }

        // rawdatから文字列型のチャンネル値を生成する。
        public static String chValue(TdChType chType, int rawdata)
        {
            // Unlike rawdata below, this uses the type exactly as given, with no unit flag and no
            // invalid-value check.
            switch (chType) {
                default:
                    return "";
                case CELSIUS:
                    return new TdChTypeCELSIUS().dataToValueStr(rawdata);
                case FAHRENHEIT:
                    return new TdChTypeFAHRENHEIT().dataToValueStr(rawdata);
                case HUMIDITY:
                    return new TdChTypeHUMIDITY().dataToValueStr(rawdata);
                case HUMIDITY_H:
                    return new TdChTypeHUMIDITY_H().dataToValueStr(rawdata);
            }
        }

        // rawdataからメモリーデータ用の文字列型のチャンネル値を生成する。
        public static String rawdata(int rawdata, int chType, boolean isCelsiusMode) {

            TdChTypeBase tdChTypeBase = null;

            // Temperature codes follow isCelsiusMode, so a stored CELSIUS code prints in
            // Fahrenheit when the flag is false. Unknown codes return early, which keeps
            // tdChTypeBase non-null below.
            switch (TdChType.from(chType)) {
                default:
                    return "";
                case CELSIUS:
                case FAHRENHEIT:
                    tdChTypeBase =
                            isCelsiusMode ?
                                    new TdChTypeCELSIUS() :
                                    new TdChTypeFAHRENHEIT();
                    break;
                case HUMIDITY:
                    tdChTypeBase = new TdChTypeHUMIDITY();
                    break;
                case HUMIDITY_H:
                    tdChTypeBase = new TdChTypeHUMIDITY_H();
                    break;
            }

            // Raw values the converter flags as invalid show the localized invalid-value text
            // instead of a number.
            if (tdChTypeBase.isInvalid(rawdata)) {
                return App.getAppString(R.string.ch_invalid_value);
            }

            return tdChTypeBase.dataToValueStr(rawdata);
        }

        // 時間文字列を出力する。「00:00:00」ではなく「0分」のように表示する。
        // 負の値を設定した場合は空文字列を返す
        public static String recInterval(int recIntervalSec) {

            // The interval splits into whole hours, then minutes and seconds from the remainder;
            // for example, 3725 becomes hour 1, min_sec 125, minute 2, second 5.
            int hour = recIntervalSec / 3600;
            int min_sec = recIntervalSec % 3600;
            int minute = min_sec / 60;
            int second = min_sec % 60;
            String result = "";

            if (recIntervalSec < 0) {           // 設定に異常がある場合は、空表記。
                return "";
            }

            // 数字の表記桁数を決めるフラグ
            boolean hasHour = hour > 0;
            boolean hasMinute = minute > 0;
            // Seconds appear when non-zero or when nothing else would print. So 0 shows as "0"
            // plus the seconds label rather than nothing, while 3600 shows only the hour.
            boolean hasSecond = !(second <= 0 && (hasHour || hasMinute));

            String formatStr = "%d";

            // 時間の表記
            if (hasHour) {
                result += String.format("%d", hour);
                result += App.getAppString(R.string.time_hour);
            }

            // 分の表記
            if (hasMinute) {
                // Minutes are zero-padded only when an hour precedes them: 3725 gives 1, 02, 05
                // with their labels, but 125 gives 2 then 05.
                result += String.format(hasHour ? "%02d" : "%d", minute);
                result += App.getAppString(R.string.time_min);
            }

            // 秒の表記
            if (hasSecond) {
                // Seconds are padded whenever any part precedes them, so 3605 prints the hour and
                // then "05" seconds, with no minute part.
                result += String.format((hasHour || hasMinute) ? "%02d" : formatStr, second);
                result += App.getAppString(R.string.time_sec);
            }

            return result;
        }

        // 記録動作モード（通常/ワクチン）を表すテキストを返す
        static public String recOperationMode(RecOperationMode recMode) {
            // Only Normal and Vaccine have text; any other mode shows nothing.
            switch (recMode) {
                default:
                    return "";
                case Normal:
                    return App.getAppString(R.string.recording_settings_mode_normal);
                case Vaccine:
                    return App.getAppString(R.string.recording_settings_mode_vaccine);
            }
        }

        // 記録モード（エンドレス/ワンタイム）を表すテキストを返す
        static public String recMode(boolean recModeEndless) {
            return recModeEndless ? App.getAppString(R.string.recording_settings_endless) : App.getAppString(R.string.recording_settings_onetime);
        }

        // 記録開始方式を表すテキストを返す
        static public String recStartMethod(int startMethod) {
            // Start methods 0, 1 and 2 map to immediate, programmed and manual text; other values
            // show nothing.
            switch (startMethod) {
                default:
                    return "";
                case 0:
                    return App.getAppString(R.string.support_rec_start_method_immediate);
                case 1:
                    return App.getAppString(R.string.support_rec_start_method_programmed);
                case 2:
                    return App.getAppString(R.string.support_rec_start_method_manual);
            }
        }

        // 日付文字列を出力する
        public static String date(long unixtime, Long secToLocaltime, String dateFormatStr) {

            // A null format falls back to the app's common date-time format.
            if (dateFormatStr == null) {
                dateFormatStr = App.getAppString(R.string.datetime_format_common);
            }

            Long timeOffset;
            // With no stored offset, the instant is formatted unchanged in the phone's default
            // zone.
            if (secToLocaltime == null) {
                timeOffset = 0L;
            } else {
                TimeZone tz = TimeZone.getDefault();
                // The formatter applies the phone's default zone, so its raw offset is subtracted
                // first and the stored offset added, leaving the file's local wall-clock time.
                long offset = secToLocaltime - tz.getRawOffset() / 1000L;

                // 記録当時が夏時間だった場合は夏時間分を補正する
                if (tz.inDaylightTime(new Date(unixtime * 1000))) {
                    offset -= tz.getDSTSavings() / 1000;
                }

                timeOffset = offset;
            }

            Locale locale = new Locale("en", "US");       // 日付の表記方法を強制的に米国に設定する

            SimpleDateFormat format = new SimpleDateFormat(dateFormatStr, locale);
            Date date = new Date((unixtime + timeOffset) * 1000);  // このオフセットはDBのファイル由来のタイムゾーンとDSTの補正値を教えてくれる。
            return format.format(date);
        }

        // 夏時間（DST）の ON/OFF を表すテキストを返す
        public static String daylight(boolean isDst) {
            return isDst ? App.getAppString(R.string.on) : App.getAppString(R.string.off);
        }

        // wlanSettings のセキュリティ方式（暗号化方式）を表すテキストを返す
        public static String securityMode(int secMode) {

            // Codes 0, 1 and 2 map to none, WEP and WPA text; any other code shows nothing.
            switch (secMode) {
                default:
                    return "";

                case 0:
                    return App.getAppString(R.string.network_wlan_security_none);
                case 1:
                    return App.getAppString(R.string.network_wlan_security_wep);
                case 2:
                    return App.getAppString(R.string.network_wlan_security_wpa);
            }
        }

        // ==============================================================
        // 以降、DeviceInfo データを文字列表示するための関数群
        // ==============================================================

        static public String serial(IDeviceInfo di) {
            return serial(di.getSerial());
        }

        static public String model(IDeviceInfo di) {
            return model(di.getSerial());
        }

        static public String loggerName(IDeviceInfo di) {
            return di.getLoggerName();
        }

        static public String groupName(IDeviceInfo di) {

            String val = di.getGroupName();
            // An empty group name shows as "----" so the field is never blank.
            if (val.equals("")) {
                return "----";
            }
            return val;
        }

        static public String recInterval(IDeviceInfo di) {

            return recInterval(di.getRecIntervalSec());
        }

        public static String recMode(IDeviceInfo di) {
            return recMode(di.isRecModeEndless());
        }

        static public String uploadInterval(IDeviceInfo di) {

            // Upload intervals share the recInterval text format.
            return uploadInterval(di.uploadInfo().getIntervalSec());
        }

        static public String uploadInterval(int uploadIntervalSec) {

            // Upload intervals use the same hour/minute/second rules as recording intervals.
            return recInterval(uploadIntervalSec);
        }

        static public String battery(IDeviceInfo di) {

            // Levels 1–5 each have their own string; any other value, such as 0, shows nothing.
            switch (di.getBattery()) {
                default:
                    return "";
                case 1:
                    return App.getAppString(R.string.battery_level_1);
                case 2:
                    return App.getAppString(R.string.battery_level_2);
                case 3:
                    return App.getAppString(R.string.battery_level_3);
                case 4:
                    return App.getAppString(R.string.battery_level_4);
                case 5:
                    return App.getAppString(R.string.battery_level_5);
            }
        }

        static public String warningBatteryEnable(IDeviceInfo di) {
            return App.getAppString(di.isWarnBatteryEnable() ? R.string.on : R.string.off);
        }

        static public String temperatureUnit(IDeviceInfo di) {
            // The device-wide unit flag picks the degree label, whatever the channel types are.
            return chUnit(di.isCelsiusMode() ? TdChType.CELSIUS : TdChType.FAHRENHEIT);
        }

        static public String timeDiff(IDeviceInfo di) {
            return timeDiff(di.getTimeDiffSec());
        }

        static public String daylightSaving(IDeviceInfo di) {
            return App.getAppString(di.isDst() ? R.string.on : R.string.off);
        }

        static public String firmVer(IDeviceInfo di) {

            return firmVer(di.getFirmVer());
        }

        static public String passcode(IDeviceInfo di) {
            // With the lock off, the stored passcode is not read. With it on, a zero code still
            // shows as none through passcode(long).
            if (!di.isBluetoothLock()) {
                return App.getAppString(R.string.setting_none);
            }
            else {
                return passcode(di.getPasscode());
            }
        }

        static public String chName(IDeviceCh ch) {
            return ch.getName();
        }

        static public String chValue(IDeviceCh ch) {

            // Goes through rawdata so the channel's unit flag and the invalid-value check both
            // apply to the live reading.
            int chType = ch.getType().toValue();

            return rawdata(ch.getCurrentRawdata(), chType, ch.isCelsiusMode());
        }

        static public String chUnit(IDeviceCh ch) {

            TdChType chType = ch.getType();
            // Only temperature types are remapped by the unit flag; other types keep their own
            // unit.
            switch (ch.getType()) {
                default:
                    break;
                case CELSIUS:
                case FAHRENHEIT:
                    chType = ch.isCelsiusMode() ? TdChType.CELSIUS : TdChType.FAHRENHEIT;
                    break;
            }

            return chUnit(chType);
        }

        static public String sensorType(IDeviceCh ch) {
            // A channel without a sensor type shows empty text.
            return ch.getSensorType() != null ? sensorType(ch.getSensorType()) : "";
        }

        static public String warningSensorEnable(IDeviceCh ch) {
            return App.getAppString(ch.getWarnSensorEnable() ? R.string.on : R.string.off);
        }

        static public String warningUpperEnable(IDeviceCh ch) {
            return App.getAppString(ch.getWarnUpperEnable() ? R.string.on : R.string.off);
        }

        static public String warningLowerEnable(IDeviceCh ch) {
            return App.getAppString(ch.getWarnLowerEnable() ? R.string.on : R.string.off);
        }

        static public String warningJudgementTime(IDeviceCh ch) {
            return recInterval(ch.getWarnJudgeTimeSec());
        }

        static public String warningJudgementTime(int judgeTimeSec) {
            return recInterval(judgeTimeSec);
        }

        static public String warningUpperLimit(IDeviceCh ch, boolean withUnit) {

            // A disabled limit shows as none regardless of its stored value. withUnit appends a
            // space and the same unit chUnit(ch) gives for the reading.
            if (ch.getWarnUpperEnable()) {
                String value = rawdata(ch.getWarnUpperLimit(), ch.getType().toValue(), ch.isCelsiusMode());
                return withUnit ? value + " " + chUnit(ch) : value;
            }

            return App.getAppString(R.string.setting_none);
        }

        static public String warningLowerLimit(IDeviceCh ch, boolean withUnit) {

            if (ch.getWarnLowerEnable()) {
                String value = rawdata(ch.getWarnLowerLimit(), ch.getType().toValue(), ch.isCelsiusMode());
                return withUnit ? value + " " + chUnit(ch) : value;
            }

            return App.getAppString(R.string.setting_none);
        }

        // 補正比例/切片による y=ax+b の文字列を返す。
        // 補正値が無効値(0xEEEE)の場合はセンサー表記、補正なしの場合は setting_none を返す
        static public String adjustment(IDeviceCh ch) {

            int slope = ch.getAdjustmentSlope();
            int yIntercept = ch.getAdjustmentIntercept();

            // Either field holding 0xEEEE takes priority over every other case.
            if (slope == 0xEEEE || yIntercept == 0xEEEE) {
                return App.getAppString(R.string.warning_history_item_sensor);
            }

            // Slope 1000 with intercept 0 is the identity y = 1.000x + 0.000, and 0/0 is treated
            // as unset; both show as none.
            if (slope == 1000 && yIntercept == 0) {
                return App.getAppString(R.string.setting_none);
            } else if (slope == 0 && yIntercept == 0) {
                return App.getAppString(R.string.setting_none);
            }

            // Both values are stored in thousandths, and signs print separately from the
            // magnitudes. For example, slope 1250 with intercept -500 gives "y = 1.250x - 0.500".
            String slopeStr = String.format("%.3f", Math.abs((double)slope) / 1000.0);
            String yInterceptStr = String.format("%.3f", Math.abs((double)yIntercept) / 1000.0);

            String displayStr = slope < 0 ? "y = " + "-" : "y = ";
            displayStr += slopeStr;
            displayStr += "x";
            displayStr += " ";
            displayStr += yIntercept >= 0 ? "+" : "-";
            displayStr += " ";
            displayStr += yInterceptStr;

            return displayStr;
        }

        // ==============================================================
        // DBに保存された記録ファイルの各種の文字列データを生成するもの
        // ==============================================================

        static public String saveDate(RecordFileEntity entity) {
            // The stored Date's milliseconds become seconds. With no offset, the save time prints
            // in the phone's default zone.
            return date(entity.realmGet$saveDate().getTime() / 1000, null, null);
        }

        static public String recvMethod(RecordFileEntity entity) {

            // Methods 0, 1 and 2 map to their download-source text; other values show nothing.
            switch (entity.realmGet$method()) {
                default:
                    return "";
                case 0:
                    return App.getAppString(R.string.file_downloaded_by_wss);
                case 1:
                    return App.getAppString(R.string.file_downloaded_by_bluetooth);
                case 2:
                    return App.getAppString(R.string.file_downloaded_by_dcomm);
            }
        }

        static public String firstDataDate(RecordFileEntity entity) {
            // The file's own local offset is passed, so the time shows the logger's local clock
            // rather than the phone's.
            return date(entity.realmGet$firstDataUnixtime(), (long) entity.secToLocaltime(), null);
        }

        static public String lastDataDate(RecordFileEntity entity) {
            return date(entity.realmGet$lastDataUnixtime(), (long) entity.secToLocaltime(), null);
        }

        static public String model(RecordFileEntity entity) {
            return model(entity.realmGet$serial());
        }

        static public String serial(RecordFileEntity entity) {
            return serial(entity.realmGet$serial());
        }

        static public String recInterval(RecordFileEntity entity) {
            // A file without a stored interval shows empty text.
            return entity.realmGet$recIntervalSec() != null ? recInterval(entity.realmGet$recIntervalSec().intValue()) : "";
        }

        static public String dataCount(RecordFileEntity entity) {
            return String.format("%d", entity.realmGet$dataCount());
        }

        static public String timeDiff(RecordFileEntity entity) {
            return timeDiff(entity.realmGet$timeDiffSec());
        }

        static public String daylight(RecordFileEntity entity) {
            return daylight(entity.realmGet$isDst());
        }

        // 保存された警告設定を単位つきの表示する
        static public String warningLimit(RecordFileEntity entity, int chNumIdx, boolean isUpper) {

            Integer valueType = null;
            Integer value = null;
            // Index 0 selects channel 1; any other index selects channel 2.
            if (chNumIdx == 0) {
                valueType = entity.realmGet$ch1Type();
                value = isUpper ? entity.realmGet$ch1UpperLimit() : entity.realmGet$ch1LowerLimit();
            }
            else {
                valueType = entity.realmGet$ch2Type();
                value = isUpper ? entity.realmGet$ch2UpperLimit() : entity.realmGet$ch2LowerLimit();
            }

            // DBに保存されたものを扱う場合は、以下のようにchTypeがCelsiusの場合はロガーのメモリデータに保存のあるisCelsiusにより温度単位を決める。
            if (valueType == TdChType.CELSIUS.toValue() && !entity.realmGet$isCelsius()) {
                // Rewriting the type changes only the unit label, because rawdata already picks
                // Fahrenheit from the isCelsius flag.
                valueType = TdChType.FAHRENHEIT.toValue();
            }

            // A missing stored limit shows as none.
            if (value != null) {
                return rawdata(value, valueType, entity.realmGet$isCelsius()) + " " + chUnit(TdChType.from(valueType));
            }
            else {
                return App.getAppString(R.string.setting_none);
            }
        }

        static public String ch1UpperLimit(RecordFileEntity entity) { return warningLimit(entity, 0, true); }
        static public String ch1LowerLimit(RecordFileEntity entity) { return warningLimit(entity, 0, false); }
        static public String ch2UpperLimit(RecordFileEntity entity) { return warningLimit(entity, 1, true); }
        static public String ch2LowerLimit(RecordFileEntity entity) { return warningLimit(entity, 1, false); }

        // ==============================================================
        // WssPendingEntity の各種設定を文字列表示するための関数群
        // ==============================================================

        static public String pendingDate(WssPendingEntity e) {
            // The acceptance time prints in the phone's default zone, with no stored offset
            // applied.
            return date(e.acceptanceUnixtime, null, null);
        }

        // ロガー基本設定
        static public String loggerName(WssPendingEntity e) {
            return e.loggerName;
        }
        static public String groupName(WssPendingEntity e) {
            return e.groupName;
        }
        static public String recInterval(WssPendingEntity e) {
            return recInterval(e.recIntervalSec);
        }
        static public String recMode(WssPendingEntity e) {
            return recMode(e.recModeEndless);
        }
        static public String uploadInterval(WssPendingEntity e) {
            return uploadInterval(e.uploadIntervalSec);
        }

        // 本体設定
        static public String warningBatteryEnable(WssPendingEntity e) {
            return App.getAppString(e.warnBattery ? R.string.on : R.string.off);
        }
        static public String temperatureUnit(WssPendingEntity e) {
            return chUnit(e.isTemperatureUnitCelsius ? TdChType.CELSIUS : TdChType.FAHRENHEIT);
        }
        static public String timeDiff(WssPendingEntity e) {
            return timeDiff(e.timeDiffSec);
        }
        static public String daylightSaving(WssPendingEntity e) {
            return App.getAppString(e.isDst ? R.string.on : R.string.off);
        }

        // チャンネル設定
        static public String ch1Name(WssPendingEntity e) {
            return e.ch1Name;
        }
        static public String ch2Name(WssPendingEntity e) {
            return e.ch2Name;
        }

        static public String ch1SensorType(WssPendingEntity e) {
            // A missing sensor type shows as empty text.
            return e.ch1SensorType != null ? e.ch1SensorType : "";
        }
        static public String ch2SensorType(WssPendingEntity e) {
            return e.ch2SensorType != null ? e.ch2SensorType : "";
        }
        static public String ch1WarningSensorEnable(WssPendingEntity e) {
            return App.getAppString(e.ch1WarnSensorEnable ? R.string.on : R.string.off);
        }
        static public String ch2WarningSensorEnable(WssPendingEntity e) {
            return App.getAppString(e.ch2WarnSensorEnable ? R.string.on : R.string.off);
        }

        static public String ch1WarningJudgementTime(WssPendingEntity e) {
            return recInterval(e.ch1WarnJudgeTimeSec);
        }
        static public String ch2WarningJudgementTime(WssPendingEntity e) {
            return recInterval(e.ch2WarnJudgeTimeSec);
        }

        static public String warningLimit(WssPendingEntity e, DeviceInfoWss deviceInfo, int channelIndex, boolean isUpper) {

            boolean isTemperatureUnitCelsius;
            // A pending unit change takes priority over the device's current unit, so limits
            // display in the queued unit rather than the one the device reports now.
            if (e.hasTemperatureUnitPending) {
                isTemperatureUnitCelsius = e.isTemperatureUnitCelsius;
            }
            else {
                isTemperatureUnitCelsius = deviceInfo.isCelsiusMode();
            }

            TdChType chType = TdChType.UNKNOWN;
            boolean isEnable;
            Integer value;
            if (channelIndex == 0) {
                // The channel type is taken from the live device info, not from the pending
                // entity.
                chType = deviceInfo.ch1().getType();
                isEnable = isUpper ? e.ch1WarnUpperEnable : e.ch1WarnLowerEnable;
                value = isUpper ? e.ch1WarnUpperValue : e.ch1WarnLowerValue;
            }
            else {
                chType = deviceInfo.ch2().getType();
                isEnable = isUpper ? e.ch2WarnUpperEnable : e.ch2WarnLowerEnable;
                value = isUpper ? e.ch2WarnUpperValue : e.ch2WarnLowerValue;
            }

            switch (chType) {
                default:
                    break;
                case CELSIUS:
                case FAHRENHEIT:
                    chType = isTemperatureUnitCelsius ? TdChType.CELSIUS : TdChType.FAHRENHEIT;
                    break;
            }

            // A disabled limit and a missing value both show as none.
            if (!isEnable || value == null) {
                return App.getAppString(R.string.setting_none);
            }
            else {
                // Temperature types were remapped above, so the number and its unit both follow
                // the chosen unit.
                return rawdata(value, chType.toValue(), isTemperatureUnitCelsius) + " " + chUnit(chType);
            }
        }

        static public String ch1WarningUpperLimit(WssPendingEntity e, DeviceInfoWss deviceInfo) {
            return warningLimit(e, deviceInfo, 0, true);
        }
        static public String ch1WarningLowerLimit(WssPendingEntity e, DeviceInfoWss deviceInfo) {
            return warningLimit(e, deviceInfo, 0, false);
        }
        static public String ch2WarningUpperLimit(WssPendingEntity e, DeviceInfoWss deviceInfo) {
            return warningLimit(e, deviceInfo, 1, true);
        }
        static public String ch2WarningLowerLimit(WssPendingEntity e, DeviceInfoWss deviceInfo) {
            return warningLimit(e, deviceInfo, 1, false);
        }
    }

    // 8桁の半角16進数文字列を32bit Longデータに変換する。
    static public class toUInt32 {

        // SerialをUInt32で返す
        static public Long serial(String serial) {
            Long serialLong = null;

            try {
                // Parses with radix 16; for example, "00A1B2C3" gives 10597059, the inverse of
                // toStr.serial. Length is not checked, and non-hex or null input yields null.
                serialLong = Long.parseLong(serial, 16);
            } catch (NumberFormatException e) {
                return null;
            }

            return serialLong;
        }
    }

    // ドット区切りのバージョン文字列を数値に変換し返す。
    static public class VersionString {

        static public int toUInt16(String firmVer) {
            // Removes every dot and parses the remaining digits, so "1.05" becomes 105, the
            // integer form toStr.firmVer prints. Dots carry no place value, so "1.5" gives 15.
            // Non-digit text throws NumberFormatException.
            return Integer.parseInt(firmVer.replaceAll("\\.",""));
        }
    }
}
