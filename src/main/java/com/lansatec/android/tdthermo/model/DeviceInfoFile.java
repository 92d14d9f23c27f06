/*
 * Wraps one stored record-file entry as an IDeviceInfo by copying its fields into plain members at
 * construction. Every later getter reads only those copies. Features a saved file cannot have,
 * such as battery, upload, wlan, warnings and Bluetooth state, return fixed 0, false, empty or
 * placeholder objects. Time values are already held in seconds, so the local-time offset is a
 * plain sum.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

public class DeviceInfoFile implements IDeviceInfo {

    /**
     * Public, so it can be changed after construction. getLastDataUnixtime keeps its own copy.
     */
    public long lastUpdateUnixtime = 0;

    private DeviceChFile ch1 = new DeviceChFile(this, 0);
    private DeviceChFile ch2 = new DeviceChFile(this, 1);

    private int fileID = 0;
    private long fileLastDataUnixtime = 0;
    private long fileSerial = 0;
    private String fileGroupName = "";
    private String fileLoggerName = "";
    private TdChType fileCh1Type = TdChType.UNKNOWN;
    private int fileCh1LastData = 0;
    private TdChType fileCh2Type = TdChType.UNKNOWN;
    private int fileCh2LastData = 0;
    private boolean fileCelsiusMode = true;
    private long fileTimeDiffSec = 0;
    private boolean fileIsDst = false;
    private long fileDstBiasSec = 0;

    /**
     * Builds the channel views bound to this object and then copies the entity. A null entity
     * leaves the defaults: zeros, empty names, UNKNOWN channel types and Celsius mode on.
     */
    DeviceInfoFile(RecordFileEntity file) {
        this.ch1 = new DeviceChFile(this, 0);
        this.ch2 = new DeviceChFile(this, 1);
        this.set(file);
    }

    void set(RecordFileEntity file) {
        // A null entity is ignored, so earlier values survive a later set(null).
        if (file == null) return;
        this.fileID = file.realmGet$id();
        // Update time and last-data time both start from the file's last data time, so the two
        // getters agree until the public field is reassigned.
        this.lastUpdateUnixtime = file.realmGet$lastDataUnixtime();
        this.fileLastDataUnixtime = file.realmGet$lastDataUnixtime();
        this.fileSerial = file.realmGet$serial();
        this.fileGroupName = file.realmGet$groupName();
        this.fileLoggerName = file.realmGet$loggerName();
        // Stored channel type codes are converted through TdChType.from. The raw last readings are
        // kept unconverted for the channel views.
        this.fileCh1Type = TdChType.from(file.realmGet$ch1Type());
        this.fileCh1LastData = file.realmGet$ch1Rawdata();
        this.fileCh2Type = TdChType.from(file.realmGet$ch2Type());
        this.fileCh2LastData = file.realmGet$ch2Rawdata();
        this.fileCelsiusMode = file.realmGet$isCelsius();
        // Taken as seconds with no scaling, unlike DeviceInfoCom, which multiplies its settings
        // values by 60.
        this.fileTimeDiffSec = file.realmGet$timeDiffSec();
        this.fileIsDst = file.realmGet$isDst();
        this.fileDstBiasSec = file.realmGet$dstBiasSec();
    }

    public int getFileID() { return this.fileID; }
    public TdChType getFileCh1Type() { return this.fileCh1Type; }
    public int getFileCh1LastData() { return this.fileCh1LastData; }
    public TdChType getFileCh2Type() { return this.fileCh2Type; }
    public int getFileCh2LastData() { return this.fileCh2LastData; }

    @Override
    public long getLastUpdateUnixtime() { return this.lastUpdateUnixtime; }
    @Override
    public DeviceInfoType getType() { return DeviceInfoType.File; }
    @Override
    public long getSerial() { return this.fileSerial; }
    @Override
    public String getModel() { return Stuff.toStr.model(this.getSerial()); }
    @Override
    public long getPasscode() { return 0; }
    @Override
    public int getFirmVer() { return 0; }
    @Override
    public int getBleVer() { return 0; }
    @Override
    public String getLoggerName() { return this.fileLoggerName; }
    @Override
    public String getGroupName() { return this.fileGroupName; }
    @Override
    public boolean isRecModeEndless() { return false; }
    @Override
    public int getRecIntervalSec() { return 0; }
    @Override
    public int getRecState() { return 0; }


    @Override
    public IDeviceCh ch1() { return this.ch1; }
    @Override
    public IDeviceCh ch2() { return this.ch2; }
    @Override
    public boolean hasWarning() { return false; }

    @Override
    public String getMacAddr () { return ""; }
    @Override
    public boolean isWssRegistered() { return false; }
    @Override
    public boolean hasWssSettings() { return false; }
    @Override
    public boolean hasWssPending() { return false; }
    @Override
    public boolean isFavorite() { return false; }
    @Override
    public boolean isWithinBluetoothRange() { return false; }
    @Override
    public boolean isBluetoothLock() { return false; }
    @Override
    public boolean isBlePasscodeUnlocked() { return false; }

    @Override
    public boolean hasThermocoupleSensor() {
        return Stuff.hasThermocoupleSensor(this.getSerial());
    }
    @Override
    public boolean isCelsiusMode() { return this.fileCelsiusMode; }
    @Override
    public int getLcd() { return 0; }
    /**
     * Each call returns a new object, so two calls never give the same instance.
     */
    @Override
    public IDeviceUpload uploadInfo() { return new DeviceUploadFile(); }
    /**
     * Each wlan accessor returns a new empty view, never null, so callers need no null check for
     * file entries.
     */
    @Override
    public IDeviceWlan wlan1() { return new DeviceWlanEmpty(); }
    @Override
    public IDeviceWlan wlan2() { return new DeviceWlanEmpty(); }
    @Override
    public IDeviceWlan wlan3() { return new DeviceWlanEmpty(); }
    @Override
    public int getTimeDiffSec() {
        // Narrowed from the long field to int to match the interface.
        return (int)this.fileTimeDiffSec;
    }
    @Override
    public boolean isDst() { return this.fileIsDst; }
    @Override
    public int getDstBiasSec() { return (int)this.fileDstBiasSec; }
    @Override
    public long getSecToLocaltime() {
        // Example: 32400 plus a DST bias of 3600 with DST on gives 36000. With DST off it gives
        // 32400.
        return this.getTimeDiffSec() + (this.isDst() ? this.getDstBiasSec() : 0);
    }
    @Override
    public long getLastDataUnixtime() {
        return this.fileLastDataUnixtime;
    }

    @Override
    public int getBattery() { return 0; }
    /**
     * Fixed false: file entries never report uploads, so no upload or wlan state is consulted.
     */
    @Override
    public boolean isUploadEnable() { return false; }
    @Override
    public boolean isWarnBatteryEnable() { return false; }
}
