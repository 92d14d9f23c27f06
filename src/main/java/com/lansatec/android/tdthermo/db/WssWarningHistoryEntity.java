/*
 * Parses one six-field comma-separated warning-history line (serial, time, category, event, value,
 * unit) into a Realm entity. The entity stores serial, order and the raw line, and update rebuilds
 * the @Ignore fields from src. create stores the line and runs update(false), while update(true)
 * also requires the line's serial to match the held one. Category and event select the Kind and
 * the channel index, the unit and value text select the channel type, and the Kind then decides
 * whether a value must be present and converted to rawdata. Every rejection throws
 * WssException.parseWarningHistory with a code for the failing step.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Stuff;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class WssWarningHistoryEntity extends RealmObject {

    long serial;

    /**
     * order is set to 0 here and is not changed by update.
     */
    int order;
    String src;

    @Ignore
    public long dateUnixtime;
    @Ignore
    public Kind kind;
    @Ignore
    public int chIndex;
    @Ignore
    public TdChType chType;
    @Ignore
    public int rawdata;

    // constructor

    public WssWarningHistoryEntity() {
        this.serial = 0;
        this.order = 0;
        this.src = "";

        this.dateUnixtime = 0;
        this.kind = Kind.Void;
        this.chIndex = 0;
        // Stays CELSIUS when the value or unit text is empty, because update changes chType only
        // for a non-empty value with a known unit.
        this.chType = TdChType.CELSIUS;    // set tentative
        this.rawdata = 0;
    }

    public static WssWarningHistoryEntity create(String lineStr) throws WssException {
        WssWarningHistoryEntity entity = new WssWarningHistoryEntity();
        entity.src = lineStr;
        entity.update(false);
        return entity;
    }

    public void update(boolean keepSerial) throws WssException {
        String[] fields = src.split(",", -1);    // split all
        doVerify(fields.length == 6, 1);

        // Stuff.toUInt32.serial returns null for an unusable serial field, which becomes error 10.
        Long serial = Stuff.toUInt32.serial(fields[0]);
        doVerify(serial != null, 10);

        // keep serial and verify it matches.
        if (keepSerial) {
            doVerify(this.serial == serial, 11);
        } else {
            this.serial = serial;
        }

        // [1] DateUnixtime

        this.dateUnixtime = toUInt32(fields[1], 20);

        // [2] Category

        long category = toUInt32(fields[2], 30);

        // [3] Event

        long event = toUInt32(fields[3], 40);

        // Category 1 maps to battery, and 10/20, 11/21 and 12/22 map to upper, lower and sensor;
        // event 0 means recovered and 1 means warning. Any other pair, e.g. category 1 with event
        // 2, becomes Void and is rejected later with code 105.
        if (category == 1 && event == 0) {
            this.kind = Kind.BatteryRecovered;
        } else if (category == 1 && event == 1) {
            this.kind = Kind.BatteryWarning;
        } else if (category == 10 && event == 0) {
            this.kind = Kind.UpperLimitRecovered;
        } else if (category == 10 && event == 1) {
            this.kind = Kind.UpperLimitWarning;
        } else if (category == 11 && event == 0) {
            this.kind = Kind.LowerLimitRecovered;
        } else if (category == 11 && event == 1) {
            this.kind = Kind.LowerLimitWarning;
        } else if (category == 12 && event == 0) {
            this.kind = Kind.SensorRecovered;
        } else if (category == 12 && event == 1) {
            this.kind = Kind.SensorWarning;
        } else if (category == 20 && event == 0) {
            this.kind = Kind.UpperLimitRecovered;
        } else if (category == 20 && event == 1) {
            this.kind = Kind.UpperLimitWarning;
        } else if (category == 21 && event == 0) {
            this.kind = Kind.LowerLimitRecovered;
        } else if (category == 21 && event == 1) {
            this.kind = Kind.LowerLimitWarning;
        } else if (category == 22 && event == 0) {
            this.kind = Kind.SensorRecovered;
        } else if (category == 22 && event == 1) {
            this.kind = Kind.SensorWarning;
        } else {
            this.kind = Kind.Void;
        }

        // ChIndex (0,1) from category

        switch ((int) category) {
            case 10:
                this.chIndex = 0;
                break;
            case 11:
                this.chIndex = 0;
                break;
            case 12:
                this.chIndex = 0;
                break;
            case 20:
                this.chIndex = 1;
                break;
            case 21:
                this.chIndex = 1;
                break;
            case 22:
                this.chIndex = 1;
                break;
        }

        // [4] Value
        String valueStr = fields[4];

        // [5] Unit
        String unitStr = fields[5];

        // The unit is checked only when a value is present, and an unknown unit fails with 61
        // before the Kind check, so 61 takes priority over 105.
        if (!valueStr.isEmpty()) {
            switch (unitStr) {
                case "C":
                    this.chType = TdChType.CELSIUS;
                    break;
                case "F":
                    this.chType = TdChType.FAHRENHEIT;
                    break;
                case "%":
                    // Humidity written with a decimal point, e.g. "55.5", is HUMIDITY_H, while
                    // "55" is HUMIDITY.
                    if (valueStr.contains(".")) {
                        this.chType = TdChType.HUMIDITY_H;
                    } else {
                        this.chType = TdChType.HUMIDITY;
                    }
                    break;
                case "":
                    // unit is empty.
                    break;
                default:
                    throw WssException.parseWarningHistory(null, 61);
            }
        }

        // Only limit warnings carry a value; every other Kind requires field 4 to be empty, so
        // e.g. category 10 with event 0 and value "25.0" fails with 104.
        switch (this.kind) {
            case BatteryWarning:
            case BatteryRecovered:
                // should be empty value.
                doVerify(valueStr.isEmpty(), 101);
                this.rawdata = 0;
                break;
            // A limit warning with an empty value fails inside toRawdata with code 103.
            case UpperLimitWarning:
            case LowerLimitWarning:
                // valueStr must be a value.
                this.rawdata = toRawdata(this.chType, valueStr, 103);
                break;
            case UpperLimitRecovered:
            case LowerLimitRecovered:
                // should be empty value.
                doVerify(valueStr.isEmpty(), 104);
                this.rawdata = 0;
                break;
            case SensorWarning:
            case SensorRecovered:
                // should be empty value.
                doVerify(valueStr.isEmpty(), 102);
                this.rawdata = 0;
                break;
            case Void:
            default:
                throw WssException.parseWarningHistory(null, 105);
        }
    }

    /**
     * Void marks an unrecognised category and event pair; update throws code 105 instead of
     * keeping a Void entity.
     */
    public enum Kind {
        Void,
        BatteryWarning,
        BatteryRecovered,
        UpperLimitWarning, UpperLimitRecovered,
        LowerLimitWarning, LowerLimitRecovered,
        SensorWarning, SensorRecovered,
    }

    public int toInteger(String str, int errorCode) throws WssException {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw WssException.parseWarningHistory(null, errorCode);
        }
    }

    /**
     * Bounds the value to 0..0xFFFFFFFF; out-of-range and unparsable text share one code.
     */
    public long toUInt32(String str, int errorCode) throws WssException {
        try {
            long aLong = Long.parseLong(str);
            if (0 <= aLong && aLong <= 0xFFFF_FFFFL) return aLong;
            throw WssException.parseWarningHistory(null, errorCode);
        } catch (NumberFormatException e) {
            throw WssException.parseWarningHistory(null, errorCode);
        }
    }

    public long toLong(String str, int errorCode) throws WssException {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            throw WssException.parseWarningHistory(null, errorCode);
        }
    }

    /**
     * Rejects empty text before calling Stuff.toRawdata, and treats a null result from it as a
     * failure with the same code.
     */
    public int toRawdata(TdChType chType, String valueStr, int errorCode) throws WssException {
        doVerify(!valueStr.isEmpty(), errorCode);
        Integer rawdata = Stuff.toRawdata(chType, valueStr);
        doVerify(rawdata != null, errorCode);
        return rawdata.intValue();
    }

    /**
     * Shared guard that turns a false condition into parseWarningHistory with the given code.
     */
    public void doVerify(boolean cond, int errorCode) throws WssException {
        if (!cond) {
            throw WssException.parseWarningHistory(null, errorCode);
        }
    }
}
