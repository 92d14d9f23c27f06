/*
 * Stands in for a device record by implementing IDeviceInfo and IDeviceInfoToSupportInfoEx with
 * public fields that the getters return unchanged. Each instance creates its own channel, upload
 * and three wireless LAN mocks when constructed. ch1(), ch2(), uploadInfo() and wlan1() to wlan3()
 * return those same objects on every call, so nested state is configured by editing ch1Mock,
 * wlan2Mock and the like. The support-info methods read recStartUnixtime, recordingMethod and
 * warningFlag, which start at 0; other fields keep Java defaults until assigned.
 */
package com.lansatec.android.tdthermo.model.mock;

import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceInfoToSupportInfoEx;
import com.lansatec.android.tdthermo.model.IDeviceUpload;
import com.lansatec.android.tdthermo.model.IDeviceWlan;

public class DeviceInfoMock implements IDeviceInfo, IDeviceInfoToSupportInfoEx {
    
    public long recStartUnixtime = 0L; // Support Info Ex
    
    public DeviceInfoType type;
    public String macAddr;
    public String model;
    public long serial;
    public String loggerName;
    public int firmVer;
    public int bleVer;
    public String groupName;
    public int recState;
    public boolean recModeEndless;
    public int recIntervalSec;
    /**
     * Read only by getLastUpdateUnixtime and independent of lastDataUnixtime and the upload mock's
     * lastUploadUnixtime, so each time has to be set on its own.
     */
    public long lastUpdateUnixtime;
    public boolean thermocoupleSensor;
    public boolean celsiusMode;
    public int lcd;
    public boolean dst;
    public int dstBiasSec;
    public int timeDiffSec;
    public long secToLocaltime;
    public long lastDataUnixtime;
    public long passcode;
    public int battery;
    public boolean warnBatteryEnable;
    public boolean withinBluetoothRange;
    public boolean bluetoothLock;
    public boolean wssRegistered;
    public boolean wssSettings;
    public boolean wssPending;
    public boolean favorite;
    public boolean warning;
    public boolean blePasscodeUnlocked;
    public boolean uploadEnable;

    /**
     * Public and non-final, so assigning a different DeviceChMock here changes what ch1() returns
     * from then on.
     */
    public DeviceChMock ch1Mock = new DeviceChMock();

    @Override
    public IDeviceCh ch1() {
        return ch1Mock;
    }

    public DeviceChMock ch2Mock = new DeviceChMock();

    @Override
    public IDeviceCh ch2() {
        return ch2Mock;
    }

    public DeviceUploadMock uploadInfoMock = new DeviceUploadMock();

    @Override
    public IDeviceUpload uploadInfo() {
        return  uploadInfoMock;
    }

    /**
     * Three separate instances, so settings on one slot are not seen through wlan2() or wlan3().
     */
    public DeviceWlanMock wlan1Mock = new DeviceWlanMock();
    public DeviceWlanMock wlan2Mock = new DeviceWlanMock();
    public DeviceWlanMock wlan3Mock = new DeviceWlanMock();

    @Override
    public IDeviceWlan wlan1(){
        return wlan1Mock;
    }

    @Override
    public IDeviceWlan wlan2(){
        return wlan2Mock;
    }

    @Override
    public IDeviceWlan wlan3(){
        return wlan3Mock;
    }

    @Override
    public long getLastUpdateUnixtime(){
        return lastUpdateUnixtime;
    }

    @Override
    public DeviceInfoType getType() { return type; }

    @Override
    public long getSerial() { return serial; }

    @Override
    public String getModel() { return model; }

    @Override
    public int getFirmVer() { return firmVer; }

    @Override
    public int getBleVer() { return bleVer; }

    @Override
    public String getLoggerName() { return loggerName; }

    @Override
    public String getGroupName() { return groupName; }

    @Override
    public boolean isRecModeEndless() { return recModeEndless; }

    @Override
    public int getRecIntervalSec() { return recIntervalSec; }

    @Override
    public int getRecState() { return recState; }

    @Override
    public String getMacAddr() { return macAddr; }

    @Override
    public boolean hasThermocoupleSensor() { return thermocoupleSensor; }

    @Override
    public boolean isCelsiusMode() { return celsiusMode; }

    @Override
    public int getLcd() { return lcd; }

    @Override
    public int getTimeDiffSec() { return timeDiffSec; }

    @Override
    public boolean isDst() { return dst; }

    @Override
    public int getDstBiasSec() { return dstBiasSec; }

    @Override
    public long getSecToLocaltime() { return secToLocaltime; }

    @Override
    public long getLastDataUnixtime() { return lastDataUnixtime; }

    @Override
    public long getPasscode() { return passcode; }

    @Override
    public int getBattery() { return battery; }

    @Override
    public boolean isWarnBatteryEnable() { return warnBatteryEnable; }

    @Override
    public boolean isWithinBluetoothRange() { return withinBluetoothRange; }

    @Override
    public boolean isBluetoothLock() { return bluetoothLock; }

    @Override
    public boolean isWssRegistered() { return wssRegistered; }

    @Override
    public boolean hasWssSettings() { return wssSettings; }

    @Override
    public boolean hasWssPending() { return wssPending; }

    @Override
    public boolean isFavorite() { return favorite; }

    @Override
    public boolean hasWarning() { return warning; }

    @Override
    public boolean isBlePasscodeUnlocked() { return blePasscodeUnlocked; }

    @Override
    public boolean isUploadEnable() { return uploadEnable; }

    public int recordingMethod = 0;

    public int warningFlag = 0;

    /**
     * Backed by recStartUnixtime, declared at the top of the class, rather than by a field named
     * after this method.
     */
    @Override
    public long getSupportRecStartUnixtime(){ return recStartUnixtime;}

    @Override
    public int getSupportRecordingMethod() { return recordingMethod; }

    @Override
    public int getWarningFlag() { return warningFlag;}
}
