/*
 * Read-only view of one logger: connection and lock status, timestamps, identity and firmware
 * fields, recording settings and time offsets, with sub-views for two channels, upload settings
 * and three WLAN slots. Optional abilities are absent here; IMinMaxClearTimer, ITimeSyncSettings
 * and IVaccineMode detect them by checking whether an IDeviceInfo also implements their interface.
 */
package com.lansatec.android.tdthermo.model;

public interface IDeviceInfo {
    DeviceInfoType getType();
    boolean isBluetoothLock();
    boolean isWithinBluetoothRange();
    boolean isBlePasscodeUnlocked();
    long getLastUpdateUnixtime();
    long getLastDataUnixtime();

    String getGroupName();
    String getLoggerName();
    String getModel();
    long getSerial();
    String getMacAddr();
    int getBleVer();
    int getFirmVer();
    long getPasscode();
    int getLcd();
    int getBattery();
    boolean isCelsiusMode();
    int getRecIntervalSec();
    boolean isRecModeEndless();
    boolean isUploadEnable();
    int getTimeDiffSec();
    boolean isDst();
    int getDstBiasSec();
    long getSecToLocaltime();
    boolean isFavorite();

    IDeviceCh ch1();
    IDeviceCh ch2();

    boolean hasWarning();
    int getRecState();
    boolean isWarnBatteryEnable();
    boolean hasThermocoupleSensor();
    IDeviceUpload uploadInfo();
    IDeviceWlan wlan1();
    IDeviceWlan wlan2();
    IDeviceWlan wlan3();
    boolean hasWssSettings();
    boolean hasWssPending();
    boolean isWssRegistered();
}
