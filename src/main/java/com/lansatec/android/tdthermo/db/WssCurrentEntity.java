/*
 * Parses one comma-separated device status record into a Realm object that persists only the raw
 * text, its receive time and the serial; every other field is rebuilt in memory from that text.
 * create stores the text and time, then calls update(false), which splits the record into exactly
 * 40 items, checks the serial and device type, and converts each item through the toXxx helpers.
 * Each helper throws a WssException carrying a per-item error code on bad input, so one malformed
 * item stops the parse. A record whose item 4 is empty is treated as carrying no settings: only
 * the pending flag and the last-update time are read, and parsed stays as it was.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.SensorType;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.com_lansatec_android_tdthermo_db_WssCurrentEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * 現在計測中のデバイス情報を保持するリアルムエンティティ。
 */
public class WssCurrentEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_WssCurrentEntityRealmProxyInterface {

    // Realm対応
    public long recvUnixtime;

    /**
     * Persisted serial, set from item 0 by update(false); under update(true) it must already equal
     * item 0, or code 11 is raised.
     */
    private long serial;

    private String src;
    // Realm対応


    @Ignore
    public String loggerName;

    @Ignore
    public String model;

    @Ignore
    public String groupName;

    @Ignore
    public Integer recIntervalSec;

    @Ignore
    public int uploadIntervalSec;

    @Ignore
    public boolean pendingSettings;

    @Ignore
    public Long lastDataUnixtime;

    @Ignore
    public Long firstDataUnixtime;

    /**
     * Held in seconds while the record gives minutes, so an item 9 of "540" becomes 32400.
     */
    @Ignore
    public int timeDiffSec;

    @Ignore
    public boolean isDst;

    /**
     * Also converted from minutes in item 11, so "60" becomes 3600.
     */
    @Ignore
    public int dstBiasSec;

    @Ignore
    public int warningCondition;

    @Ignore
    public String ch1Name;

    @Ignore
    public TdChType ch1Type;

    /**
     * Null when item 15 is empty, 61166 when isInvalidValue accepts the text, otherwise the value
     * Stuff.toRawdata returns for ch1Type.
     */
    @Ignore
    public Integer ch1CurrentRawdata;

    @Ignore
    public Integer ch1WarnUpperLimit;

    @Ignore
    public Integer ch1WarnLowerLimit;

    @Ignore
    public int ch1WarnJudgeTimeSec;

    @Ignore
    public Integer ch1WarningState;

    /**
     * The slope times 1000, taken from the part of item 21 before "x", or 61166 when the slope
     * lies outside (0, 2]; the intercept below is read from the same item.
     */
    @Ignore
    public int ch1AdjustmentSlope;

    @Ignore
    public int ch1AdjustmentIntercept;

    @Ignore
    public String ch2Name;

    @Ignore
    public TdChType ch2Type;

    @Ignore
    public Integer ch2CurrentRawdata;

    @Ignore
    public Integer ch2WarnUpperLimit;

    @Ignore
    public Integer ch2WarnLowerLimit;

    @Ignore
    public int ch2WarnJudgeTimeSec;

    @Ignore
    public Integer ch2WarningState;

    @Ignore
    public int ch2AdjustmentSlope;

    @Ignore
    public int ch2AdjustmentIntercept;

    @Ignore
    public SensorType ch1SensorType;

    @Ignore
    public SensorType ch2SensorType;

    @Ignore
    public int battery;

    /**
     * The version times 100, so "1.23" is stored as 123.
     */
    @Ignore
    public int firmVer;

    @Ignore
    public long lastUpdateUnixtime;

    @Ignore
    public boolean isWarnBatteryEnable;

    // TR7-wbのみ
    @Ignore
    public boolean isBluetoothLock;

    /**
     * True when item 38 is 0, and false for any other integer.
     */
    @Ignore
    public boolean recModeEndless;

    @Ignore
    public Integer recState;

    // 本エンティティが受け取った文字列を解析済みか否か。
    // フラグが立っている場合は、エンティティのフィールドをフロントが参照して良いことを示す。
    @Ignore
    public boolean parsed;

    /**
     * Every field gets an explicit default, so a new entity reports hasSettings, hasChValue and
     * parsed as false. When this instance is a generated proxy, its Realm object context is
     * injected before any realmSet$ call runs.
     */
    public WssCurrentEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$recvUnixtime(0L);
        realmSet$serial(0L);
        realmSet$src("");
        loggerName = "";
        model = "";
        groupName = "";
        recIntervalSec = null;
        uploadIntervalSec = 0;
        pendingSettings = false;
        lastDataUnixtime = null;
        firstDataUnixtime = null;
        timeDiffSec = 0;
        isDst = false;
        dstBiasSec = 0;
        warningCondition = 0;
        ch1Name = "";
        ch1Type = TdChType.UNKNOWN;
        ch1CurrentRawdata = null;
        ch1WarnUpperLimit = null;
        ch1WarnLowerLimit = null;
        ch1WarnJudgeTimeSec = 0;
        ch1WarningState = null;
        ch1AdjustmentSlope = 0;
        ch1AdjustmentIntercept = 0;
        ch2Name = "";
        ch2Type = TdChType.UNKNOWN;
        ch2CurrentRawdata = null;
        ch2WarnUpperLimit = null;
        ch2WarnLowerLimit = null;
        ch2WarnJudgeTimeSec = 0;
        ch2WarningState = null;
        ch2AdjustmentSlope = 0;
        ch2AdjustmentIntercept = 0;
        ch1SensorType = null;
        ch2SensorType = null;
        battery = 0;
        firmVer = 0;
        lastUpdateUnixtime = 0L;
        isWarnBatteryEnable = false;
        isBluetoothLock = false;
        recModeEndless = false;
        recState = null;
        parsed = false;
    }

    // 受け取ったシリアルNOを返す。
    public long getSerial() {
        return realmGet$serial();
    }

    // 本エンティティの応答情報に「デバイス設定情報」が含まれているか否か。
    public boolean hasSettings() {
        // 「計測間隔」の項目が nullでないならば、本情報にはデバイス設定情報が含まれているということになる。
        return (recIntervalSec != null);
    }

    // 本エンティティの応答情報に「CH計測値」が含まれているか否か。
    public boolean hasChValue() {
        // Only channel 1 is checked; channel 2 values play no part.
        return (ch1CurrentRawdata != null);
    }

    // 新たなエンティティを作成する。
    public static WssCurrentEntity create(String src, long recvUnixtime) throws WssException {
        // The receive time and text are stored before parsing because update reads src through
        // realmGet$src. A WssException from update propagates, and no entity is returned.
        WssCurrentEntity entity = new WssCurrentEntity();
        entity.realmSet$recvUnixtime(recvUnixtime);
        entity.realmSet$src(src);

        // srcを解析して、各フィールドを更新する。
        entity.update(false);

        return entity;
    }

    // 本エンティティの更新を行う。
    public void update(boolean isCheckSerial) throws WssException {

        // 要素に分解する。
        String[] items = realmGet$src().split(",", -1);

        // 要素の個数を検証する。
        doVerify((items.length == 40), 1);

        // シリアルNOを抽出する。
        Long serial = Stuff.toUInt32.serial(items[0]);
        // split with limit -1 keeps trailing empty items, so a record that ends in commas still
        // reaches 40. Error codes follow (item index + 1) × 10: item 0 fails with 10, item 4 with
        // 50 and item 35 with 360. Code 1 means a wrong item count, and the slope and intercept
        // read from one item use codes ending in 0 and 1, such as 220 and 221.
        doVerify((serial != null), 10);

        // With isCheckSerial, a second parse cannot move the entity to another device. Otherwise
        // the new serial is stored, and the supported-device check below runs on the stored value.
        if (isCheckSerial) {
            // 保持しているシリアルと受け取ったシリアルが一致しない場合は例外
            doVerify((realmGet$serial() == serial), 11);
        } else {
            realmSet$serial(serial);
        }

        // 対象デバイスに対応済みか？
        doVerify(isSupportedDevice(realmGet$serial()), 12);

        this.loggerName = items[1];

        this.model = items[2];

        this.groupName = items[3];

        // This is read before the settings test, so it is updated even for records without
        // settings.
        this.pendingSettings = toBoolean(items[6], 70);

        // このアイテムが空文字でないなら、計測インターバルはnullでない。
        this.recIntervalSec = (items[4].equals("") ? null : toInteger(items[4], 50));

        // On this branch every later field keeps its previous value and parsed is not set, so a
        // new entity stays unparsed. An empty item 35 is stored as 1 rather than rejected.
        if (this.recIntervalSec == null) {

            // 計測インターバルがnull。計測設定情報に係る項目は解析しない。

            // 空文字の場合を考慮して1を設定する。
            this.lastUpdateUnixtime = items[35].equals("") ? 1 : toLong(items[35], 360);

            return;
        }

        this.uploadIntervalSec = toInteger(items[5], 60);

        this.lastDataUnixtime = items[7].equals("") ? null : toLong(items[7], 80);

        this.firstDataUnixtime = items[8].equals("") ? null : toLong(items[8], 90);

        this.timeDiffSec = toInteger(items[9], 100) * 60;

        this.isDst = toBoolean(items[10], 110);

        this.dstBiasSec = toInteger(items[11], 120) * 60;

        this.warningCondition = toInteger(items[12], 130);

        this.ch1Name = items[13];

        // toChType rejects UNKNOWN, so an unknown channel type fails with 150 before any of that
        // channel's values are converted with it.
        this.ch1Type = toChType(items[14], 150);

        // センサー異常時（'Sensor Error' または 'E' で始まる値）は無効値とする

        this.ch1CurrentRawdata =
                items[15].equals("") ? null :
                (isInvalidValue(items[15]) ? 61166 : toRawdata(ch1Type, items[15], 160));

        // The limits are converted with the same channel type as the reading, so ch1Type must be
        // assigned first.
        this.ch1WarnUpperLimit = items[17].equals("") ? null : toRawdata(ch1Type, items[17], 180);

        this.ch1WarnLowerLimit = items[18].equals("") ? null : toRawdata(ch1Type, items[18], 190);

        this.ch1WarnJudgeTimeSec = toInteger(items[19], 200);

        this.ch1WarningState = items[20].equals("") ? null : toInteger(items[20], 210);

        // Both calls split item 21 on "x": "1.05x-0.5" gives a slope of 1050 and an intercept of
        // -500.
        this.ch1AdjustmentSlope = toAdjustmentSlope(items[21], 220);

        this.ch1AdjustmentIntercept = toAdjustmentIntercept(items[21], 221);

        this.ch2Name = items[22];

        this.ch2Type = toChType(items[23], 240);

        // センサー異常時（'Sensor Error' または 'E' で始まる値）は無効値とする

        this.ch2CurrentRawdata =
                items[24].equals("") ? null :
                (isInvalidValue(items[24]) ? 61166 : toRawdata(ch2Type, items[24], 250));

        this.ch2WarnUpperLimit = items[26].equals("") ? null : toRawdata(ch2Type, items[26], 270);

        this.ch2WarnLowerLimit = items[27].equals("") ? null : toRawdata(ch2Type, items[27], 280);

        this.ch2WarnJudgeTimeSec = toInteger(items[28], 290);

        this.ch2WarningState = items[29].equals("") ? null : toInteger(items[29], 300);

        this.ch2AdjustmentSlope = toAdjustmentSlope(items[30], 310);

        this.ch2AdjustmentIntercept = toAdjustmentIntercept(items[30], 311);

        // "0" also maps to null through toThermocoupleSensor, so both an empty item and "0" leave
        // no sensor type.
        this.ch1SensorType = (items[31].equals("") ? null : toThermocoupleSensor(items[31], 320));

        this.ch2SensorType = (items[32].equals("") ? null : toThermocoupleSensor(items[32], 330));

        this.battery = toInteger(items[33], 340);

        this.firmVer = toFirmVer(items[34], 350);

        this.lastUpdateUnixtime = toLong(items[35], 360);

        // Item 36 still counts toward the 40 for other devices, but its content is ignored and
        // isBluetoothLock keeps its earlier value.
        if (Stuff.isTR7wb(realmGet$serial())) {
            // items[36]はTR7-wbのみ参照する
            this.isBluetoothLock = (toInteger(items[36], 370) != 0);
        }

        // Any non-zero integer enables the battery warning; text that is not an integer fails with
        // 380.
        this.isWarnBatteryEnable = (toInteger(items[37], 380) != 0);

        this.recModeEndless = (toInteger(items[38], 390) == 0);

        this.recState = toInteger(items[39], 400);

        // This is set only once all 40 items have converted; a failure partway through leaves the
        // earlier fields updated and parsed unchanged.
        this.parsed = true;
    }

    // 対応済みのデバイス種別か否かを返す。
    public boolean isSupportedDevice(long serialCode) {

        // AppCommon derives the device type from the serial. Only types 9–14 and 26–31 are
        // accepted; any other type makes update fail with code 12.
        int device_type = AppCommon.Sa_Get_DeviceType(serialCode);

        switch (device_type) {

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

        // 仕様外
        return false;
    }

    /**
     * True for the exact text "Sensor Error" or for any value that starts with "E", including "E"
     * alone. Empty text returns false because isEmpty is tested before substring.
     */
    public boolean isInvalidValue(String src) {

        return src.equals("Sensor Error") || (!src.isEmpty() && src.substring(0, 1).equals("E"));
    }

    // 以下、ToValue系メソッド。
    // 変換できない場合は、指定されたエラーコードで例外を投げる。
    public boolean toBoolean(String src, int errorCode) throws WssException {

        // Any integer text becomes a boolean, so "2" and "-1" are also true; empty or non-numeric
        // text throws with the caller's code.
        try {

            // 整数型に変換したのち、(0 以外をtrueと解釈して) bool型を返す。
            return (Integer.parseInt(src) != 0);

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    /**
     * Empty text fails here too, since parseInt rejects it, which is why callers that allow empty
     * items test for "" before calling.
     */
    public int toInteger(String src, int errorCode) throws WssException {

        try {

            return Integer.parseInt(src);

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    public long toLong(String src, int errorCode) throws WssException {

        try {

            return Long.parseLong(src);

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    /**
     * The integer is parsed through toInteger first, so non-numeric text fails with the same code
     * as an unknown type.
     */
    public TdChType toChType(String src, int errorCode) throws WssException {

        try {

            // 列挙型に変換する。
            TdChType value = TdChType.from(toInteger(src, errorCode));

            // 妥当な列挙メンバーなフラグ
            boolean is_valid = (value != TdChType.UNKNOWN);

            // 不当な列挙メンバーなら、例外を投げる。
            doVerify(is_valid, errorCode);

            // 妥当な列挙メンバーを返す。
            return value;

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    /**
     * Matching is exact and case-sensitive, so "k" or "K " is rejected; empty text also reaches
     * the throw, so callers check for "" first.
     */
    public SensorType toThermocoupleSensor(String src, int errorCode) throws WssException {

        if (src.equals("K")) {
            return SensorType.TypeK;
        }
        else if (src.equals("J")) {
            return SensorType.TypeJ;
        }
        else if (src.equals("T")) {
            return SensorType.TypeT;
        }
        else if (src.equals("E")) {
            return SensorType.TypeE;
        }
        else if (src.equals("S")) {
            return SensorType.TypeS;
        }
        else if (src.equals("R")) {
            return SensorType.TypeR;
        }
        else if (src.equals("0")) {
            return null;
        }
        else {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    /**
     * Conversion is passed to Stuff.toRawdata, and a null result from it becomes an exception with
     * the given code.
     */
    public int toRawdata(TdChType chKind, String document, int errorCode) throws WssException {

        Integer rawdata = Stuff.toRawdata(chKind, document);

        doVerify((rawdata != null), errorCode);

        return rawdata;
    }

    /**
     * The small addend absorbs binary rounding before truncation: 0.29 times 100 alone evaluates
     * just below 29 and would truncate to 28, while with the addend it yields 29.
     */
    public int toFirmVer(String src, int errorCode) throws WssException {

        try {

            // 小数値に変換し、
            double value = Double.valueOf(Double.parseDouble(src));

            // 微小値を加えて丸め誤差を補正し、100倍する。
            double rounded = (100 * (value + 0.000001d));

            // 整数化した文字列を返す。
            return Integer.parseInt(String.format("%d", (int) rounded));

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }
    }

    /**
     * The item has the form slope "x" intercept. Because split keeps empty sides, "1.0x" gives two
     * tokens and then fails to parse. A slope of 0, a negative slope or one above 2 returns 61166
     * instead of throwing; 0.5 gives 500.
     */
    public int toAdjustmentSlope(String src, int errorCode) throws WssException {

        String[] tokens = src.split("x", -1);

        // "傾きx切片" の形式でなければNG
        if (tokens.length != 2) {
            throw WssException.parseDeviceList(null, errorCode);
        }

        double slope;

        try {

            slope = Double.parseDouble(tokens[0]);

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }

        if ((0 < slope) && (slope <= 2)) {

            int adjustmentSlope = (int)(slope * 1000);

            // ShortInt型にコンバートした時に有効ではなくなる可能性が出る場合はNG処理とする
            if (adjustmentSlope <  Short.MIN_VALUE || Short.MAX_VALUE < adjustmentSlope) {
                throw WssException.parseDeviceList(null, errorCode);
            }

            return adjustmentSlope;
        }

        return 61166;
    }

    /**
     * The same form check applies as for the slope. Intercepts in [-30, 30] are scaled by 1000 and
     * truncated toward zero, so -0.5 gives -500 and 30 gives 30000, below Short.MAX_VALUE 32767;
     * values outside the range return 61166.
     */
    public int toAdjustmentIntercept(String src, int errorCode) throws WssException {

        String[] tokens = src.split("x", -1);

        // "傾きx切片" の形式でなければNG
        if (tokens.length != 2) {
            throw WssException.parseDeviceList(null, errorCode);
        }

        double intercept;

        try {

            intercept = Double.parseDouble(tokens[1]);

        } catch (NumberFormatException e) {
            throw WssException.parseDeviceList(null, errorCode);
        }

        if ((-30 <= intercept) && (intercept <= 30)) {

            int adjustmentIntercept = (int)(intercept * 1000);

            // ShortInt型にコンバートした時に有効ではなくなる可能性が出る場合はNG処理とする
            if (adjustmentIntercept <  Short.MIN_VALUE || Short.MAX_VALUE < adjustmentIntercept) {
                throw WssException.parseDeviceList(null, errorCode);
            }

            return adjustmentIntercept;
        }

        return 61166;
    }

    // 引数が false なら例外を投げる。
    public void doVerify(boolean flag, int code) throws WssException {

        // Every parse failure, including the item-count and serial checks, is raised through this
        // one exception factory with a null first argument.
        if (!flag) {
            throw WssException.parseDeviceList(null, code);
        }
    }

    /**
     * These accessors implement the Realm proxy interface over the three persisted fields, and the
     * rest of the class reads and writes those fields only through them.
     */
    @Override
    public long realmGet$recvUnixtime() {
        return recvUnixtime;
    }

    @Override
    public long realmGet$serial() {
        return serial;
    }

    @Override
    public String realmGet$src() {
        return src;
    }

    @Override
    public void realmSet$recvUnixtime(long value) {
        this.recvUnixtime = value;
    }

    @Override
    public void realmSet$serial(long value) {
        this.serial = value;
    }

    @Override
    public void realmSet$src(String value) {
        this.src = value;
    }

}
