/*
 * Parses one four-field comma-separated measurement line (time, data ID, channel 1 value, channel
 * 2 value) for a given device serial into a record stored by Realm. create picks a channel type
 * for each channel from the device type, converts each parsed float to rawdata through that type,
 * and keeps the float beside it. A reading that cannot be parsed does not fail the line; only a
 * wrong field count or a bad time or ID throws. The realmGet$ and realmSet$ methods read and write
 * the public fields directly.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.TdChTypeBase;
import com.lansatec.android.tdthermo.model.TdChTypeCELSIUS;
import com.lansatec.android.tdthermo.model.TdChTypeHUMIDITY_H;
import com.lansatec.android.tdthermo.utility.AppCommon;

import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_WssRecordEntityRealmProxyInterface;

public class WssRecordEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_WssRecordEntityRealmProxyInterface {

    public long unixtime;

    public long dataID;

    /**
     * Rawdata and value are nullable: when the text does not parse, rawdata gets 0xEEEE and the
     * value stays null.
     */
    public Integer ch1Rawdata;    // may nil
    public Float ch1Value;    // may nil

    public Integer ch2Rawdata;    // may nil
    public Float ch2Value;    // may nil

    // constructor

    public WssRecordEntity() {
        this.unixtime = 0;
        this.dataID = 0;
    }

    public static WssRecordEntity create(long serial, String src) throws WssException {

        TdChTypeBase chType1 = new TdChTypeCELSIUS();
        TdChTypeBase chType2 = new TdChTypeCELSIUS();

        // Device types 10, 12, 27 and 30 convert channel 2 with HUMIDITY_H; every other type uses
        // Celsius for both channels.
        switch (AppCommon.Sa_Get_DeviceType(serial)) {
            case 10:
            case 12:
            case 27:
            case 30:
                chType2 = new TdChTypeHUMIDITY_H();    // 2nd channel
                break;
        }

        String[] fields = src.split(",", -1);    // split all
        // Splitting with limit -1 keeps trailing empty fields, so "100,5,21.5," gives four entries
        // with an empty channel 2.
        doVerify(fields.length == 4, 1);

        WssRecordEntity entity = new WssRecordEntity();

        // [0] Unixtime
        entity.unixtime = toLong(fields[0], 10);

        // [1] DataID
        entity.dataID = toLong(fields[1], 20);

        // [2] Ch1Value
        try {
            // Float.parseFloat throws on empty text, so a missing reading takes the catch path
            // instead of failing the line.
            Float ch1Value = Float.parseFloat(fields[2]);
            entity.ch1Rawdata = chType1.valueToData(ch1Value.floatValue());
            entity.ch1Value = ch1Value;
        } catch (NumberFormatException e) {
            // if the value cannot be parsed, just keep undefined data.
            entity.ch1Rawdata = 0xEEEE;
        }

        // [3] Ch2Value
        try {
            Float ch2Value = Float.parseFloat(fields[3]);
            entity.ch2Rawdata = chType2.valueToData(ch2Value.floatValue());
            entity.ch2Value = ch2Value;
        } catch (NumberFormatException e) {
            // if the value cannot be parsed, just keep undefined data.
            entity.ch2Rawdata = 0xEEEE;
        }
        return entity;
    }

    /**
     * Parses a float, turning a NumberFormatException into parsePendingSettings with the given
     * code.
     */
    public static float ch1ValueToCGFloat(String str, int errorCode) throws WssException {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    public static int toInteger(String str, int errorCode) throws WssException {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    /**
     * Accepts any long, with no unsigned 32-bit range check like the one in the pending and
     * history parsers.
     */
    public static long toLong(String str, int errorCode) throws WssException {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    public static void doVerify(boolean cond, int errorCode) throws WssException {
        if (!cond) {
            throw WssException.parsePendingSettings(null, errorCode);
        }
    }

    @Override
    public Integer realmGet$ch1Rawdata() {
        return this.ch1Rawdata;
    }

    @Override
    public Float realmGet$ch1Value() {
        return this.ch1Value;
    }

    @Override
    public Integer realmGet$ch2Rawdata() {
        return this.ch2Rawdata;
    }

    @Override
    public Float realmGet$ch2Value() {
        return this.ch2Value;
    }

    @Override
    public long realmGet$dataID() {
        return this.dataID;
    }

    @Override
    public long realmGet$unixtime() {
        return this.unixtime;
    }

    /**
     * Only the two rawdata fields have setters here; create assigns the other fields directly.
     */
    @Override
    public void realmSet$ch1Rawdata(Integer ch1Rawdata) {
        this.ch1Rawdata = ch1Rawdata;
    }

    @Override
    public void realmSet$ch2Rawdata(Integer ch2Rawdata) {
        this.ch2Rawdata = ch2Rawdata;
    }
}
