/*
 * Parses one comma-separated line of pending logger settings into an entity. Realm stores only
 * serial, recvUnixtime and the raw line src; every @Ignore field is rebuilt from src by update.
 * create stores the line and calls update(false), which takes the serial from the line, while
 * update(true) requires the line's serial to equal the one already held. Parsing first checks the
 * field count, the serial and the device type, then decodes an 8-bit pending mask whose bits
 * decide which later field groups are read; a group whose bit is clear keeps its current values. A
 * failed check or number parse throws WssException.parsePendingSettings with a code tied to the
 * failing field, for example 20 for field 1.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.model.TdChTypeBase;
import com.lansatec.android.tdthermo.model.TdChTypeCELSIUS;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class WssPendingEntity extends RealmObject {

    /**
     * Device serial, assigned from field 0 by update(false) and compared against field 0 by
     * update(true).
     */
    long serial;

    public long recvUnixtime;

    /**
     * Raw line as received; update splits it again on every call, so it must be set before update
     * runs, as create does.
     */
    private String src;

    @Ignore
    public long acceptanceUnixtime;
    @Ignore
    public boolean hasNamePending;
    @Ignore
    public boolean hasRecStartPending;
    @Ignore
    public boolean hasRecStopPending;
    @Ignore
    public boolean hasWarningPending;
    @Ignore
    public boolean hasNetworkPending;
    @Ignore
    public boolean hasLcdPending;
    @Ignore
    public boolean hasTemperatureUnitPending;
    @Ignore
    public boolean hasTimePending;
    @Ignore
    public String loggerName;
    @Ignore
    public String groupName;
    @Ignore
    public String ch1Name;
    @Ignore
    public String ch2Name;
    @Ignore
    public int recIntervalSec;
    @Ignore
    public int recStartMode;
    @Ignore
    public RecOperationMode recOperationMode;
    @Ignore
    public boolean recModeEndless;
    @Ignore
    public String ch1SensorType;
    @Ignore
    public String ch2SensorType;
    @Ignore
    public boolean ch1WarnUpperEnable;
    @Ignore
    public int ch1WarnUpperValue;
    @Ignore
    public boolean ch1WarnLowerEnable;
    @Ignore
    public int ch1WarnLowerValue;
    @Ignore
    public int ch1WarnJudgeTimeSec;
    @Ignore
    public boolean ch1WarnSensorEnable;
    @Ignore
    public boolean ch2WarnUpperEnable;
    @Ignore
    public int ch2WarnUpperValue;
    @Ignore
    public boolean ch2WarnLowerEnable;
    @Ignore
    public int ch2WarnLowerValue;
    @Ignore
    public int ch2WarnJudgeTimeSec;
    @Ignore
    public boolean ch2WarnSensorEnable;
    @Ignore
    public boolean warnBattery;
    @Ignore
    public int uploadIntervalSec;
    @Ignore
    public int lcd;
    @Ignore
    public boolean isTemperatureUnitCelsius;
    @Ignore
    public int timeDiffSec;
    @Ignore
    public boolean isDst;
    @Ignore
    public int dstBiasSec;

    // constructor

    public WssPendingEntity() {
        // These defaults are what a group keeps when its pending bit is clear, because update only
        // overwrites gated groups; e.g. with no time bit, timeDiffSec stays 0.
        this.recvUnixtime = 0;
        this.serial = 0;
        this.src = "";

        this.acceptanceUnixtime = 0;
        this.hasNamePending = false;
        this.hasRecStartPending = false;
        this.hasRecStopPending = false;
        this.hasWarningPending = false;
        this.hasNetworkPending = false;
        this.hasLcdPending = false;
        this.hasTemperatureUnitPending = false;
        this.hasTimePending = false;
        this.loggerName = "";
        this.groupName = "";
        this.ch1Name = "";
        this.ch2Name = "";
        this.recIntervalSec = 0;
        this.recStartMode = 0;
        this.recOperationMode = RecOperationMode.Normal;
        this.recModeEndless = false;
        this.ch1SensorType = "";
        this.ch2SensorType = "";
        this.ch1WarnUpperEnable = false;
        this.ch1WarnUpperValue = 0;
        this.ch1WarnLowerEnable = false;
        this.ch1WarnLowerValue = 0;
        this.ch1WarnJudgeTimeSec = 0;
        this.ch1WarnSensorEnable = false;
        this.ch2WarnUpperEnable = false;
        this.ch2WarnUpperValue = 0;
        this.ch2WarnLowerEnable = false;
        this.ch2WarnLowerValue = 0;
        this.ch2WarnJudgeTimeSec = 0;
        this.ch2WarnSensorEnable = false;
        this.warnBattery = false;
        this.uploadIntervalSec = 0;
        this.lcd = 0;
        this.isTemperatureUnitCelsius = false;
        this.timeDiffSec = 0;
        this.isDst = false;
        this.dstBiasSec = 0;
    }

    public static WssPendingEntity create(String lineStr) throws WssException {
        WssPendingEntity entity = new WssPendingEntity();
        entity.src = lineStr;
        entity.update(false);
        return entity;
    }

    public void update(boolean keepSerial) throws WssException {
        // A limit of -1 keeps trailing empty strings, so a line ending in commas still yields 26
        // entries and the count check sees empty fields rather than a short array.
        String[] fields = src.split(",", -1);    // split all
        doVerify(fields.length == 26, 1);

        // Stuff.toUInt32.serial returns null for an unusable serial field, which becomes error 10.
        Long serial = Stuff.toUInt32.serial(fields[0]);
        doVerify(serial != null, 10);
        // keep serial and verify device is supported type in this version application.
        if (keepSerial) {
            // A line for a different serial is rejected with code 11 and does not replace the held
            // serial.
            doVerify(this.serial == serial, 11);
        } else {
            this.serial = serial;
        }
        // Only device types accepted by isSupportedDevice pass, and any other type raises code 12;
        // in the update(false) case the serial has already been assigned by then.
        doVerify(isSupportedDevice(this.serial), 12);

        // [1] Acceptance date

        this.acceptanceUnixtime = toUInt32(fields[1], 20);

        // [2] PendingFlag

        long pendingFlag = toUInt32(fields[2], 30);
        // toUInt32 already bounds the value to 0..0xFFFFFFFF; this narrows it to one byte because
        // only eight flag bits are decoded.
        doVerify(0 <= pendingFlag && pendingFlag <= 0xFF, 31);

        // Each bit enables one group; e.g. pendingFlag 10 (0x0A) sets hasRecStartPending and
        // hasWarningPending, so fields 7..19 are parsed and fields 20..25 are skipped.
        this.hasNamePending = (pendingFlag & 0x01) != 0;
        this.hasRecStartPending = (pendingFlag & 0x02) != 0;
        this.hasRecStopPending = (pendingFlag & 0x04) != 0;
        this.hasWarningPending = (pendingFlag & 0x08) != 0;
        this.hasNetworkPending = (pendingFlag & 0x10) != 0;
        this.hasLcdPending = (pendingFlag & 0x20) != 0;
        this.hasTemperatureUnitPending = (pendingFlag & 0x40) != 0;
        this.hasTimePending = (pendingFlag & 0x80) != 0;

        // [3] LoggerName (may empty)

        this.loggerName = fields[3];

        // [4] GroupName (may empty)

        this.groupName = fields[4];

        // [5] Ch1Name (may empty)

        this.ch1Name = fields[5];

        // [6] Ch2Name (may empty)

        this.ch2Name = fields[6];

        // [7..11]

        if (this.hasRecStartPending) {
            // [7] rec interval
            this.recIntervalSec = toInteger(fields[7], 80);

            // [8] start time mode
            this.recStartMode = toInteger(fields[8], 90);

            // [9] rec mode   :   0:endless
            this.recModeEndless = toInteger(fields[9], 100) == 0;

            // [10] SensorType(ch1) (may empty)
            this.ch1SensorType = fields[10];

            // [11] SensorType(ch2) (may empty)
            this.ch2SensorType = fields[11];
        }

        // [12] WarningFlag

        if (this.hasWarningPending) {

            // The same field has two bit layouts chosen by serial: in the V2 layout the channel
            // flags sit at bits 8..13 and the whole value also goes to RecOperationMode.makeFrom,
            // while the older layout packs them in bits 0..5 and leaves recOperationMode
            // unchanged.
            long warningFlag = toUInt32(fields[12], 130);

            if (Stuff.isWarningFlagV2(serial)) {
                this.ch1WarnLowerEnable = (warningFlag & 0x0100) != 0;
                this.ch1WarnUpperEnable = (warningFlag & 0x0200) != 0;
                this.ch1WarnSensorEnable = (warningFlag & 0x0400) != 0;
                this.ch2WarnLowerEnable = (warningFlag & 0x0800) != 0;
                this.ch2WarnUpperEnable = (warningFlag & 0x1000) != 0;
                this.ch2WarnSensorEnable = (warningFlag & 0x2000) != 0;
                this.recOperationMode = RecOperationMode.makeFrom((int) warningFlag);
            } else {
                this.ch1WarnLowerEnable = (warningFlag & 0x01) != 0;
                this.ch1WarnUpperEnable = (warningFlag & 0x02) != 0;
                this.ch2WarnLowerEnable = (warningFlag & 0x04) != 0;
                this.ch2WarnUpperEnable = (warningFlag & 0x08) != 0;
                this.ch1WarnSensorEnable = (warningFlag & 0x10) != 0;
                this.ch2WarnSensorEnable = (warningFlag & 0x20) != 0;
            }

            // Both channels' limits are converted with the Celsius type for every device.
            TdChTypeBase chType1 = new TdChTypeCELSIUS();
            // Limit fields are sent offset by 1000: a field of 1250 becomes 250 before
            // integerToData is applied, and a field below 1000 gives a negative input.
            TdChTypeBase chType2 = new TdChTypeCELSIUS();

            // [13] BatteryWarnEnable
            this.warnBattery = toInteger(fields[13], 140) == 1;

            // [14] ch1 warning upper value
            this.ch1WarnUpperValue = chType1.integerToData(toInteger(fields[14], 150) - 1000);

            // [15] ch1 warning lower value
            this.ch1WarnLowerValue = chType1.integerToData(toInteger(fields[15], 160) - 1000);

            // [16] ch1 warning time(in seconds)
            this.ch1WarnJudgeTimeSec = toInteger(fields[16], 170);

            // [17] ch2 warning upper value
            this.ch2WarnUpperValue = chType2.integerToData(toInteger(fields[17], 180) - 1000);

            // [18] ch2 warning lower value
            this.ch2WarnLowerValue = chType2.integerToData(toInteger(fields[18], 190) - 1000);

            // [19] ch2 warning time(in seconds)
            this.ch2WarnJudgeTimeSec = toInteger(fields[19], 200);
        }

        // Each remaining group is read only when its bit is set; otherwise the previous value is
        // left in place.
        if (this.hasNetworkPending) {
            // [20] Network upload interval(in seconds)
            this.uploadIntervalSec = toInteger(fields[20], 210);
        }

        if (this.hasLcdPending) {
            // [21] LCD settings
            this.lcd = toInteger(fields[21], 220);
        }

        if (this.hasTemperatureUnitPending) {
            // [22] LCD Unit   :   0:Celsius
            this.isTemperatureUnitCelsius = toInteger(fields[22], 230) == 0;
        }

        // Fields 23 and 25 arrive in minutes and are stored in seconds, so 540 becomes 32400 and
        // 60 becomes 3600.
        if (this.hasTimePending) {
            // [23] TimeDifferent (in minutes)
            this.timeDiffSec = toInteger(fields[23], 240) * 60;

            // [24] IsDaylightSavingTime   :   1:on
            this.isDst = toInteger(fields[24], 250) == 1;

            // [25] Daylight Saving Time Bias Minutes
            this.dstBiasSec = toInteger(fields[25], 260) * 60;
        }
    }

    /**
     * Derives the device type code from the serial and accepts only the twelve listed codes; any
     * other code returns false.
     */
    public boolean isSupportedDevice(long serial) {
        switch (AppCommon.Sa_Get_DeviceType(serial)) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return true;
        }
        return false;
    }

    /**
     * Integer.parseInt rejects empty text and values outside int range, so an empty gated field is
     * an error only when its pending bit is set.
     */
    public int toInteger(String str, int errorCode) throws WssException {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    /**
     * Accepts only 0..4294967295; negative values, larger values and unparsable text all throw
     * with the same code.
     */
    public long toUInt32(String str, int errorCode) throws WssException {
        try {
            long aLong = Long.parseLong(str);
            if (0 <= aLong && aLong <= 0xFFFF_FFFFL) return aLong;
            throw WssException.parsePendingSettings(null, errorCode);
        } catch (NumberFormatException e) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    /**
     * Shared guard that turns a false condition into parsePendingSettings with the given code.
     */
    public void doVerify(boolean cond, int errorCode) throws WssException {
        if (!cond) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }
}
