/*
 * Holds the latest settings and current-reading results for one logger and answers the IDeviceInfo
 * queries from them. Most getters read the stored settings result and fall back to 0, false or an
 * empty string while none is stored. setSettingsResult also rebuilds the three wlan views, and
 * both setters raise the shared last-update time from each result's receive time. Channel and
 * upload views are built once with a back-reference to this object, so they see whatever result
 * was set last.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetCurrentResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetLastUploadInfoResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;
import com.lansatec.android.tdthermo.utility.Stuff;

public class DeviceInfoCom implements IDeviceInfo {
    /**
     * Highest receive time seen so far. updateLastUpdateUnixTime only ever raises it.
     */
    public long lastUpdateUnixtime = 0;
    private ScmdWf7GetSettingsResult settingsData = null;
    private ScmdWf7GetCurrentResult currentData = null;

    public ScmdWf7GetRecordResult recordResult;                 // for GetRecord

    public ScmdWf7GetLastUploadInfoResult lastUploadInfo = null;    // for GetLastUploadInfo
    public int uploadSendToPort;

    public String uploadSendTo = "";

    public int uploadRootCerNum = 0;

    public String macAddr = "";
    /**
     * Channel views get a back-reference and index 0 or 1, so they can read this object's current
     * state on demand.
     */
    protected DeviceChCom ch1 = new DeviceChCom(this, 0);
    protected DeviceChCom ch2 = new DeviceChCom(this, 1);
    private DeviceUploadCom upload = new DeviceUploadCom(this);
    /**
     * Null until setSettingsResult receives a non-null result, and null again after it is given
     * null.
     */
    protected DeviceWlanCom wlan1 = null;
    protected DeviceWlanCom wlan2 = null;
    protected DeviceWlanCom wlan3 = null;

    public int proxyPort1;
    public int proxyPort2;
    public int proxyPort3;
    public String proxyName1 = "";
    public String proxyName2 = "";
    public String proxyName3 = "";
    /**
     * Monotonic update: with a stored 100, a call with 90 or 100 leaves 100 and a call with 120
     * stores 120, so an older result arriving late cannot move the time backwards.
     */
    public void updateLastUpdateUnixTime(long unixtime) {
        if (unixtime > this.lastUpdateUnixtime) { this.lastUpdateUnixtime = unixtime; }

    }
    public void setSettingsResult(ScmdWf7GetSettingsResult data) {
        this.settingsData = data;
        // A null result clears all three wlan views. A non-null one replaces them with fresh views
        // indexed 0 to 2. By the following lines this.settingsData already equals data, so all
        // three tests agree.
        this.wlan1 = (data != null) ? new DeviceWlanCom(this, 0) : null;
        this.wlan2 = (this.settingsData != null) ? new DeviceWlanCom(this, 1) : null;
        this.wlan3 = (this.settingsData != null) ? new DeviceWlanCom(this, 2) : null;
        // Only a non-null result can advance the update time.
        if (this.settingsData != null) { updateLastUpdateUnixTime(this.settingsData.recievedUnixtime); }
    }
    public ScmdWf7GetSettingsResult getSettingsResult() { return this.settingsData; }
    public void setCurrentResult(ScmdWf7GetCurrentResult data) {
        this.currentData = data;
        // Storing null clears the current reading but leaves the update time where it was.
        if (data != null) { updateLastUpdateUnixTime(data.recievedUnixtime); }
    }
    public ScmdWf7GetCurrentResult getCurrentResult() { return this.currentData; }

    @Override
    public long getLastDataUnixtime() {
        // Always 0 here, unlike the file-backed implementation, which returns its stored last-data
        // time.
        return 0;
    }

    @Override
    public long getLastUpdateUnixtime() { return this.lastUpdateUnixtime; }
    @Override
    public DeviceInfoType getType() { return DeviceInfoType.Lan; }
    @Override
    public long getSerial() {
        // A serial of 0 with no settings also feeds getModel and hasThermocoupleSensor.
        return (this.settingsData != null) ? this.settingsData.getSerial() : 0;
    }
    @Override
    public String getModel() { return Stuff.toStr.model(this.getSerial()); }
    @Override
    public long getPasscode() { return 0; }
    @Override
    public int getFirmVer() {
        return (this.settingsData != null) ? this.settingsData.getFirmVer() : 0;
    }
    @Override
    public int getBleVer() {
        return (this.settingsData != null) ? this.settingsData.getBleVer() : 0;
    }
    @Override
    public String getLoggerName() {
        return (this.settingsData != null) ? this.settingsData.getLoggerName() : "";
    }
    @Override
    public String getGroupName() {
        return (this.settingsData != null) ? this.settingsData.getGroupName() : "";
    }
    @Override
    public boolean isRecModeEndless() {
        return (this.settingsData != null) ? this.settingsData.isRecModeEndless() : false;
    }
    @Override
    public int getRecIntervalSec() {
        return (this.settingsData != null) ? this.settingsData.getRecIntervalSec() : 0;
    }

    // getter Start/Stop record
    @Override
    public int getRecState() {
        return (this.settingsData != null) ? this.settingsData.getRecState() : 0;
    }

    // getter 1ch/2ch
    @Override
    public IDeviceCh ch1() {
        return this.ch1;
    }
    @Override
    public IDeviceCh ch2() {
        return this.ch2;
    }
    @Override
    public boolean hasWarning() { return false; }

    @Override
    public String getMacAddr () { return this.macAddr; }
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
    public boolean isCelsiusMode() {
        return (this.settingsData != null) ? this.settingsData.isCelsiusMode() : false;
    }
    @Override
    public int getLcd() {
        return (this.settingsData != null) ? this.settingsData.getLcd() : 0;
    }
    @Override
    public IDeviceUpload uploadInfo() {
        return this.upload;
    }
    @Override
    public IDeviceWlan wlan1() {
        return this.wlan1;
    }
    @Override
    public IDeviceWlan wlan2() {
        return this.wlan2;
    }
    @Override
    public IDeviceWlan wlan3() {
        return this.wlan3;
    }
    // getter time difference / daylight saving
    @Override
    public int getTimeDiffSec() {
        // The stored value is multiplied by 60: a stored 540 gives 32400 seconds.
        return ((this.settingsData != null) ? this.settingsData.getTimeDiff() * 60 : 0);
    }
    @Override
    public boolean isDst() {
        return (this.settingsData != null) ? this.settingsData.isDst() : false;
    }
    @Override
    public int getDstBiasSec() {
        // Same scaling as the time difference: a stored 60 gives 3600 seconds.
        return ((this.settingsData != null) ? this.settingsData.getDstBias() * 60 : 0);
    }
    @Override
    public long getSecToLocaltime() {
        // Example: time difference 32400 and DST on with bias 3600 gives 36000. With DST off the
        // bias is ignored and the result is 32400.
        return this.getTimeDiffSec() + (this.isDst() ? this.getDstBiasSec() : 0);
    }

    @Override
    public int getBattery() {
        return (this.settingsData != null) ? this.settingsData.getBattery() : 0;
    }
    @Override
    public boolean isWarnBatteryEnable() {
        return (this.settingsData != null) ? this.settingsData.isWarnBatteryEnable() : false;
    }

    @Override
    public boolean isUploadEnable() {
        // Upload enable = upload enabled && upload interval != 0
        //    && (wifi1_enable && wifi1_ssid not empty
        //    || wifi2_enable && wifi2_ssid not empty
        //    || wifi3_enable && wifi3_ssid not empty)
        return (this.uploadInfo().getEnable() && this.uploadInfo().getIntervalSec() != 0)
            && (this.wlan1().isEnable() && !this.wlan1().getSsid().isEmpty()
            || this.wlan2().isEnable() && !this.wlan2().getSsid().isEmpty()
            || this.wlan3().isEnable() && !this.wlan3().getSsid().isEmpty());
        }
}
