/*
 * Decodes a 608-byte settings response from a data logger into typed values, read on demand rather
 * than parsed once. The buffer is split into fixed tables (settings, alarm, events, names, time
 * and three wireless profiles), and offset() maps each table tag to its start, so every getter
 * adds a field position to a table base. Callers fill rawdata first; each getter re-reads the
 * bytes on every call. Wireless profiles are exposed through WlanAdapter views that index the same
 * array.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StringUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.math.BigInteger;

@SuppressWarnings("unused")
public class ScmdWf7GetSettingsResult {
    public long recievedUnixtime = 0;
    /**
     * Sized to fit every table: the last wireless table starts at 0x220 (544) and spans 64 bytes,
     * ending exactly at 608.
     */
    public byte[] rawdata = new byte[608];

    /**
     * A view over one 64-byte wireless table, not a copy: it keeps the array reference it was
     * given, so later writes into that array show through, but reassigning rawdata does not.
     */
    public class WlanAdapter {
        private byte[] data;
        private int offset;

        WlanAdapter(final byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }

        public boolean isEnable() {
            return data[offset + 0] == 1;
        }

        public String getSsid() {
            // A zero length byte short-circuits to an empty string; otherwise the length byte is
            // used as-is for the number of UTF-8 bytes read starting at offset + 2.
            if (data[offset + 1] == 0) return "";
            int i = StuffBytes.toUInt8(data, offset + 1);
            return StringUtil.Sa_Get_Str_from_Byte(data, offset + 2, i, "UTF-8");
        }

        public int getSequrity() {
            return StuffBytes.toUInt8(data, offset + 34);
        }

        public int getCh() {
            return StuffBytes.toUInt8(data, offset + 36);
        }

        public boolean isDhcp() {
            return StuffBytes.toUInt8(data, offset + 37) == 1;
        }

        public long getIpAddr() {
            return StuffBytes.toUInt32(data, offset + 38);
        }

        public long getSubnet() {
            return StuffBytes.toUInt32(data, offset + 42);
        }

        public long getGateway() {
            return StuffBytes.toUInt32(data, offset + 46);
        }

        public long getDns1() {
            return StuffBytes.toUInt32(data, offset + 50);
        }

        public long getDns2() {
            return StuffBytes.toUInt32(data, offset + 54);
        }

        public boolean isProxyEnable() {
            return StuffBytes.toUInt8(data, offset + 58) == 1;
        }

        public int getPasswordLength() {
            // Reads the raw signed byte, so a stored value above 127 comes back negative, unlike
            // the other fields here that go through toUInt8.
            return data[offset + 35];
        }
    }

    enum TableTag {
        Settins,
        WfAlarm,
        WfEvents,
        Names,
        Time,
        Wlan1,
        Wlan2,
        Wlan3
    }

    /**
     * Table bases, in bytes from the start of rawdata. For example, the names table starts at 0xC0
     * = 192, so getGroupName reads 192 + 0x10 = 208. The default branch returns 0, like Settins.
     */
    int offset(final TableTag tag) {
        switch (tag) {
            default:
                return 0;
            case Settins:
                return 0;
            case WfAlarm:
                return 0x40;
            case WfEvents:
                return 0x80;
            case Names:
                return 0xC0;
            case Time:
                return 0x160;
            case Wlan1:
                return 0x1A0;
            case Wlan2:
                return 0x1E0;
            case Wlan3:
                return 0x220;
        }
    }

    public int getRecIntervalSec() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.Settins) + 0x00);
    }

    public long getSerial() {
        return StuffBytes.toUInt32(rawdata, offset(TableTag.Settins) + 0x02);
    }

    public boolean isStringUtf8() {
        // The character set is picked from the serial number, so the name getters below call this
        // before decoding.
        return Stuff.isStringUtf8(getSerial());
    }

    public int getRecState() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x09);
    }

    public BigInteger getRecStartUnixtime() {
        // Returned as BigInteger because an unsigned 64-bit value can exceed Long.MAX_VALUE.
        return StuffBytes.toUInt64(rawdata, offset(TableTag.Settins) + 0x13);
    }

    public int getRecordingMethod() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x2A);
    }

    public boolean isRecModeEndless() {
        // Endless mode is reported when the top bit is clear. For example, a byte of 0x81 gives
        // false and 0x01 gives true.
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x2B) & 0x80) == 0;
    }

    public boolean isCelsiusMode() {
        // Reads the same byte as getCh1Type.
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x20) == 0x0D; // 0x0D=C
    }

    public int getFirmVer() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.Settins) + 0x06);
    }

    public int getBleVer() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.Settins) + 0x16);
    }

    public int getBattery() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x08);
    }

    public int getCh1Type() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x20);
    }

    public int getCh2Type() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x21);
    }

    public int getCh1Slope() {
        return StuffBytes.toInt16(rawdata, offset(TableTag.Settins) + 0x22);
    }

    public int getCh1Intercept() {
        return StuffBytes.toInt16(rawdata, offset(TableTag.Settins) + 0x24);
    }

    public int getCh2Slope() {
        return StuffBytes.toInt16(rawdata, offset(TableTag.Settins) + 0x26);
    }

    public int getCh2Intercept() {
        return StuffBytes.toInt16(rawdata, offset(TableTag.Settins) + 0x28);
    }

    public int getLcd() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x30);
    }

    public int getSensor() {
        // The value is only read for serials that Stuff.hasThermocoupleSensor accepts; for every
        // other serial, -1 is returned.
        if (Stuff.hasThermocoupleSensor(getSerial())) {
            return StuffBytes.toUInt8(rawdata, offset(TableTag.Settins) + 0x32);
        } else {
            return -1;
        }
    }

    public int getWarningFlag() {
        // Returns the whole flag byte at absolute 0x40. The isWarn... methods below each test one
        // bit of this byte, 0x01 through 0x20. For example, 0x05 means channel 1 lower and channel
        // 2 lower are enabled.
        return StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00);
    }

    public boolean isWarnCh1LowerEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x01) != 0;
    }

    public boolean isWarnCh1UpperEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x02) != 0;
    }

    public boolean isWarnCh2LowerEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x04) != 0;
    }

    public boolean isWarnCh2UpperEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x08) != 0;
    }

    public boolean isWarnCh1SensorEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x10) != 0;
    }

    public boolean isWarnCh2SensorEnable() {
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x00) & 0x20) != 0;
    }

    public int getWarnCh1UpperLimit() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x02);
    }

    public int getWarnCh1LowerLimit() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x04);
    }

    public int getWarnCh1JudgeTime() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x06);
    }

    public int getWarnCh2UpperLimit() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x08);
    }

    public int getWarnCh2LowerLimit() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x0a);
    }

    public int getWarnCh2JudgeTime() {
        return StuffBytes.toUInt16(rawdata, offset(TableTag.WfAlarm) + 0x0c);
    }

    public boolean isWarnBatteryEnable() {
        // Uses bit 0x01 of a separate byte at 0x40 + 0x1A, not the main flag byte.
        return (StuffBytes.toUInt8(rawdata, offset(TableTag.WfAlarm) + 0x1A) & 0x01) != 0;
    }

    public String getLoggerName() {
        // Each name is a fixed 16-byte field, decoded as UTF-8 or SJIS depending on the serial.
        // The four names fill 0xC0 through 0xFF.
        String encoding = (isStringUtf8()) ? "UTF-8" : "SJIS";
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, offset(TableTag.Names) + 0x00, 16, encoding);
    }

    public String getGroupName() {
        String encoding = (isStringUtf8()) ? "UTF-8" : "SJIS";
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, offset(TableTag.Names) + 0x10, 16, encoding);
    }

    public String getCh1Name() {
        String encoding = (isStringUtf8()) ? "UTF-8" : "SJIS";
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, offset(TableTag.Names) + 0x20, 16, encoding);
    }

    public String getCh2Name() {
        String encoding = (isStringUtf8()) ? "UTF-8" : "SJIS";
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, offset(TableTag.Names) + 0x30, 16, encoding);
    }

    public boolean isUploadEnable() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.WfEvents) + 0x00) == 1;
    }

    public int getUploadIntervalSec() {
        // Read as a signed 32-bit value from 0x80 + 4; bytes 1 to 3 of the events table are not
        // read here.
        return StuffBytes.toInt32(rawdata, offset(TableTag.WfEvents) + 0x04);
    }

    public int getTimeDiff() {
        // Signed, so negative values are kept.
        return StuffBytes.toInt16(rawdata, offset(TableTag.Time) + 0x00);
    }

    public boolean isDst() {
        return StuffBytes.toUInt8(rawdata, offset(TableTag.Time) + 0x02) == 1;
    }

    public int getDstBias() {
        return StuffBytes.toInt16(rawdata, offset(TableTag.Time) + 0x04);
    }

    public WlanAdapter wlan(int i) {
        // Index 0 to 2 selects the first to third table. Any other index leaves off at 0, so the
        // adapter then reads from the settings table.
        int off = 0;
        switch (i) {
            case 0:
                off = offset(TableTag.Wlan1);
                break;
            case 1:
                off = offset(TableTag.Wlan2);
                break;
            case 2:
                off = offset(TableTag.Wlan3);
                break;
        }
        return new WlanAdapter(rawdata, off);
    }
}
