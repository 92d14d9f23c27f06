/*
 * Decodes the 608-byte settings block returned by a 7xA logger, reading fixed offsets through
 * StuffBytes. It covers recording setup, channel types and sensors, the warning bit word and
 * limits, upload settings, UTF-8 names decoded by StringUtil, firmware and BLE versions,
 * per-channel calibration, and time-zone fields. recievedUnixtime is not filled here, so it stays
 * 0 unless a caller sets it.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StringUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

/*
    ロガーから返される設定情報 (7xA用)
 */
public class ScmdWf7GetSettings7xAResult {
    public long recievedUnixtime = 0;
    public byte[] rawdata = new byte[608];
    /**
     * Static and non-final, so every instance shares it. Only the 16-bit warning word is read
     * through it; the judge times and limits use fixed offsets 362 to 377, which follow that word.
     */
    static int warningOffset = 360;

    public int getRecIntervalSec() {
        return StuffBytes.toUInt16(this.rawdata, 0);
    }

    public int getRecState() { // 5 = STOP 1 = Continue
        return StuffBytes.toUInt8(this.rawdata, 2);
    }


    /**
     * The high bit of byte 3 selects the unit, and getLcd masks it off to return the low 7 bits.
     */
    public boolean isCelsiusMode() {
        return (StuffBytes.toUInt8(this.rawdata, 3) & 0x80) == 0; // 摂氏ならtrue
    }

    public int getLcd() {
        // 摂氏0x01 華氏0x81
        return StuffBytes.toUInt8(this.rawdata, 3) & 0x7F;
    }

    // returns Unix Time; 1970/0:00
    public long getRecStartUnixTime() {
        return StuffBytes.toUInt32(this.rawdata, 18);
    }

    // 0 = NC
    // 1 = Pt100
    // 2 = Pt1000
    // その他　ＴＣ
    public int getCh1Type() {
        return StuffBytes.toUInt8(this.rawdata, 30);
    }

    public int getCh2Type() {
        return StuffBytes.toUInt8(this.rawdata, 31);
    }

    public int getCh1Sensor() {
        return StuffBytes.toUInt8(this.rawdata, 32);
    }

    public int getCh2Sensor() {
        return StuffBytes.toUInt8(this.rawdata, 33);
    }

    /**
     * Returns byte 32, the same value as getCh1Sensor, only when Stuff.hasThermocoupleSensor
     * accepts the serial; otherwise it returns -1.
     */
    public int getSensor() {
        if (Stuff.hasThermocoupleSensor(getSerial())) {
            return StuffBytes.toUInt8(this.rawdata, 32);
        } else {
            return -1;
        }
    }

    // 0 = Endrecord 1 = EventRecord
    public int getRecordingMethod() {
        return StuffBytes.toUInt8(this.rawdata, 40);
    }

    //　0:Endlessmode 1:FastModeStop
    public boolean isRecModeEndless() {
        return (StuffBytes.toUInt8(this.rawdata, 41) & 0b10000000) == 0;
    }

    /**
     * Bit layout used by the getters below: bit 5 battery, bit 8 CH1 lower, bit 9 CH1 upper, bit
     * 10 CH1 sensor, bit 11 CH2 lower, bit 12 CH2 upper, bit 13 CH2 sensor.
     */
    public int getWarningFlag() {
        return StuffBytes.toUInt16(this.rawdata, warningOffset);
    }

    public boolean isWarnCh1LowerEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b100000000) != 0;
    }

    public boolean isWarnCh1UpperEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b1000000000) != 0;
    }

    public boolean isWarnCh2LowerEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b100000000000) != 0;
    }

    public boolean isWarnCh2UpperEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b1000000000000) != 0;
    }

    public boolean isWarnCh1SensorEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b10000000000) != 0;
    }

    public boolean isWarnCh2SensorEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b10000000000000) != 0;
    }

    public boolean isWarnBatteryEnable() {
        return (StuffBytes.toUInt16(this.rawdata, warningOffset) & 0b100000) != 0;
    }

    /**
     * Each channel's warning block is 8 bytes: a 4-byte judge time, then the lower and upper
     * 16-bit limits. CH1 occupies bytes 362 to 369 and CH2 bytes 370 to 377.
     */
    public long getWarnCh1JudgeTime() {
        return StuffBytes.toUInt32(this.rawdata, 362);
    }

    public int getWarnCh1LowerLimit() {
        return StuffBytes.toUInt16(this.rawdata, 366);
    }

    public int getWarnCh1UpperLimit() {
        return StuffBytes.toUInt16(this.rawdata, 368);
    }

    public long getWarnCh2JudgeTime() {
        return StuffBytes.toUInt32(this.rawdata, 370);
    }

    public int getWarnCh2LowerLimit() {
        return StuffBytes.toUInt16(this.rawdata, 374);
    }

    public int getWarnCh2UpperLimit() {
        return StuffBytes.toUInt16(this.rawdata, 376);
    }

    public long getSerial() {
        return StuffBytes.toUInt32(this.rawdata, 60);
    }

    public boolean isUploadEnable() { // upload機能が有効
        // Only the exact value 1 counts as enabled; any other byte value returns false.
        return StuffBytes.toUInt8(this.rawdata, 128) == 1;
    }

    public int getUploadIntervalSec() {
        // Read as a signed 32-bit value, unlike the unsigned reads used elsewhere in this class.
        return StuffBytes.toInt32(this.rawdata, 132);
    }

    public String getLoggerName() {
        // The name fields are contiguous: logger name 26 bytes from 192, then group, CH1 and CH2
        // names at 16 bytes each, ending at byte 265.
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 192, 26, "UTF-8");
    }

    public String getGroupName() {
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 218, 16, "UTF-8");
    }

    public String getCh1Name() {
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 234, 16, "UTF-8");
    }

    public String getCh2Name() {
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 250, 16, "UTF-8");
    }

    public int getBattery() {
        return StuffBytes.toUInt8(this.rawdata, 314);
    }

    public String getFirmVer() {
        // Firmware and BLE versions are 4 bytes each, at 324 and 328.
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 324, 4, "UTF-8");
    }

    public String getBleVer() {
        return StringUtil.Sa_Get_Str_from_Byte(this.rawdata, 328, 4, "UTF-8");
    }

    public int getCh1Slope() {
        // Slope and intercept are signed 16-bit pairs, CH1 at 336 and 338, CH2 at 340 and 342.
        return StuffBytes.toInt16(this.rawdata, 336);
    }

    public int getCh1Intercept() {
        return StuffBytes.toInt16(this.rawdata, 338);
    }

    public int getCh2Slope() {
        return StuffBytes.toInt16(this.rawdata, 340);
    }

    public int getCh2Intercept() {
        return StuffBytes.toInt16(this.rawdata, 342);
    }

    public int getTimeDiff() {
        // The time difference and DST bias are signed 16-bit values; isDst is true only when byte
        // 354 equals 1.
        return StuffBytes.toInt16(this.rawdata, 352);
    }

    public boolean isDst() {
        return StuffBytes.toUInt8(this.rawdata, 354) == 1;
    }

    public int getDstBias() {
        return StuffBytes.toInt16(this.rawdata, 356);
    }

}
