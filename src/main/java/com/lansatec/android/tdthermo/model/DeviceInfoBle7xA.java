/*
 * Extends the BLE logger model for the device types the factory maps to it. It keeps its own
 * settings result, two channels, upload info, three WLAN settings slots, time sync values and
 * min/max clear timer settings. Most IDeviceInfo getters read settingsData and return a fixed
 * default when it is null. setSettingsResult7xA stores that result and recomputes the last update
 * time. Battery and warnings are decoded from advertisement bytes with bit masks, and vaccine mode
 * is offered only for some device types.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetWlanSettings7xAResult;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceInfoBle7xA extends DeviceInfoBle implements IVaccineMode,ITimeSyncSettings,IMinMaxClearTimer,IDeviceInfoToSupportInfoEx {
	/**
	 * Starts as an empty result so the getters work before any read. setSettingsResult7xA may
	 * later set it to null.
	 */
	private ScmdWf7GetSettings7xAResult settingsData;
	/**
	 * These channels, not the parent's, are the ones ch1() and ch2() return.
	 */
	private DeviceChCom7xA ch1;
	private DeviceChCom7xA ch2;
	private DeviceUploadCom7xA upload;
	/** 機器が保持しているWLAN0の設定情報 */
	private ScmdWf7GetWlanSettings7xAResult wlanSetting1;
	/** 機器が保持しているWLAN1の設定情報 */
	private ScmdWf7GetWlanSettings7xAResult wlanSetting2;
	/** 機器が保持しているWLAN2の設定情報 */
	private ScmdWf7GetWlanSettings7xAResult wlanSetting3;
	/**
	 * Only stored and returned here.
	 */
	private long timeDifference;
	private List<MinMaxClearTimerSetting> minMaxClearTimerSettings;
	public TimeSyncMode timeSyncMode = TimeSyncMode.SNTP;
	public String sntpServer = "";
	
	/**
	 * super() first builds the parent's channels. Then this class creates its own settings,
	 * channels, upload, WLAN slots and an empty timer list, so none of them start null.
	 */
	public DeviceInfoBle7xA(){
		super();
		settingsData = new ScmdWf7GetSettings7xAResult();
		ch1 = new DeviceChCom7xA(this, 0);
		ch2 = new DeviceChCom7xA(this, 1);
		upload = new DeviceUploadCom7xA(this);
		wlanSetting1 = new ScmdWf7GetWlanSettings7xAResult();
		wlanSetting2 = new ScmdWf7GetWlanSettings7xAResult();
		wlanSetting3 = new ScmdWf7GetWlanSettings7xAResult();
		minMaxClearTimerSettings =  new ArrayList<MinMaxClearTimerSetting>();
	}
    
    @Override 
    public DeviceInfoType getType(){return DeviceInfoType.Ble7xA;}
    
	/** 設定情報の登録   */
	public void setSettingsResult7xA(ScmdWf7GetSettings7xAResult settingsResult){
		// A null result is accepted and makes the getters fall back to their defaults. Only a
		// non-null result triggers the timestamp recompute.
		settingsData = settingsResult;
		if(settingsResult != null){
			updateLastUpdateUnixTime(settingsResult.recievedUnixtime);
		}
	}
	
	/** 設定情報の取得   */
	public ScmdWf7GetSettings7xAResult getSettingsResult7xA(){
		return settingsData;
	}

	/** WLAN0の設定情報の取得 */
    @Override
	public IDeviceWlan wlan1() {
		return this.wlanSetting1;
	}
	/** WLAN1の設定情報の取得 */
	@Override
	public IDeviceWlan wlan2() {
		return this.wlanSetting2;
	}
    /** WLAN2の設定情報の取得 */
	@Override
	public IDeviceWlan wlan3() {
		return this.wlanSetting3;
	}

	/** 機器が保持しているwlan設定情報を登録
	 * @param index WLAN0 =>0, WLAN1 =>1, WLAN2 =>2
	 * @param rawdata
	 */
	public void setWlanRawdata(int index, byte[] rawdata) {
		// The time is milliseconds from Date.getTime. The array is stored as passed, and an index
		// other than 0 to 2 changes nothing.
		long time = (new Date()).getTime();
		switch (index) {
		case 0:
			this.wlanSetting1.rawdata = rawdata;
			this.wlanSetting1.recievedUnixtime = time;
			break;
		case 1:
			this.wlanSetting2.rawdata = rawdata;
			this.wlanSetting2.recievedUnixtime = time;
			break;
		case 2:
			this.wlanSetting3.rawdata = rawdata;
			this.wlanSetting3.recievedUnixtime = time;
			break;
		default:
			break;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//IDeviceInfo系のoverride
	@Override
	public int getFirmVer(){return (settingsData != null ? Stuff.VersionString.toUInt16(settingsData.getFirmVer()) : 0);}
	@Override
	public int getBleVer(){return (settingsData != null ? Stuff.VersionString.toUInt16(settingsData.getBleVer()) : 0);}
	@Override
	public String getGroupName(){return (settingsData != null ? settingsData.getGroupName() : "");}
	@Override
	public boolean isRecModeEndless(){return (settingsData != null ? settingsData.isRecModeEndless() : false);}
	@Override
	public int getRecState(){return (settingsData != null ? settingsData.getRecState() : 0);}
	@Override
	public int getRecIntervalSec(){return (settingsData != null ? settingsData.getRecIntervalSec() : 0);}
	@Override
	public IDeviceCh ch1(){return ch1;}
	@Override
	public IDeviceCh ch2(){return ch2;}
	/**
	 * Uses the same source choice as the parent, but here the command data comes from
	 * settingsData. Celsius is the default when nothing is held.
	 */
	@Override
	public boolean isCelsiusMode(){
		if(useAdvertiseData == false)return (settingsData != null ? settingsData.isCelsiusMode() : true);
		return (bleCache != null ? bleCache.isCelsiusMode() : ble != null ? ble.isCelsiusMode() : true);
	}
	@Override
	public int getLcd(){return (settingsData != null ? settingsData.getLcd() : 0);}
	@Override
	public IDeviceUpload uploadInfo(){return upload;}
	/**
	 * The settings value is multiplied by 60, so 540 becomes 32400 seconds. The DST bias below is
	 * scaled the same way.
	 */
	@Override
	public int getTimeDiffSec(){return (settingsData != null ? settingsData.getTimeDiff() * 60 : 0);}
	@Override
	public boolean isDst(){return (settingsData != null ? settingsData.isDst() : false);}
	@Override
	public int getDstBiasSec(){return (settingsData != null ? settingsData.getDstBias() * 60 : 0);}

	@Override
	public boolean isWarnBatteryEnable(){return (settingsData != null ? settingsData.isWarnBatteryEnable() : false);}
	/**
	 * The settings battery is returned as is. The advertisement value is masked to its low three
	 * bits, so 0x1B gives 3, and the result is 0 when nothing is held.
	 */
	@Override
	public int getBattery(){
		if(useAdvertiseData == false && settingsData != null) return settingsData.getBattery();
		int battery = 0;
		if (bleCache != null) {
			battery = bleCache.getBattery();
		}else if(ble != null){
			battery = ble.getBattery();
		}
		return  battery & 0x07;
	}

	/**
	 * Reads the cache first, then the device. Byte 9 of the raw data carries the channel warning
	 * bits, and the masked battery level feeds the low-battery check.
	 */
	@Override
	public boolean hasWarning(){
		if(bleCache != null){
			int battery = bleCache.getBattery() & 0x07;
			Boolean ch1Warn = isCh1Warning(bleCache.getRawdata());
			Boolean ch2Warn = isCh2Warning(bleCache.getRawdata());
			return ch1Warn.booleanValue() || ch2Warn.booleanValue() || (isWarnBatteryEnable() && battery <= 1);
		}
		if(ble != null){
			int battery = ble.getBattery() & 0x07;
			Boolean ch1Warn = isCh1Warning(ble.getRawdata());
			Boolean ch2Warn = isCh2Warning(ble.getRawdata());
			return ch1Warn.booleanValue() || ch2Warn.booleanValue() || (isWarnBatteryEnable() && battery <= 1);
		}
		return false;	
	}
	
	/**
	 * Bits 4 and 5 of byte 9 flag channel 1, and bits 6 and 7 flag channel 2. For example, 0x40
	 * warns on channel 2 only. Data shorter than 10 bytes never warns.
	 */
	private boolean isCh1Warning(byte[] rawData) {
	    return (rawData != null &&
                    rawData.length >= 10 &&
                    ((rawData[9] & 0x30) != 0));
	}
	private boolean isCh2Warning(byte[] rawData) {
	    return (rawData != null &&
	            rawData.length >= 10 &&
	            ((rawData[9] & 0xC0) != 0));
	}

	@Override
	public boolean isSupportVaccineMode(){
		// The device type comes from getSerial, so it follows useAdvertiseData. Types 29 and 31
		// qualify, 30 does not.
		int dType = AppCommon.Sa_Get_DeviceType(getSerial());
		return (dType == 29) || (dType == 31);
	}
	
	@Override
	public RecOperationMode getRecOperationMode(){
		// The mode is built from the same settings warning flag that getWarningFlag returns.
		if(isSupportVaccineMode() == false) return RecOperationMode.Normal;
		// Without a settings result, the normal mode is used.
		if(settingsData == null) return RecOperationMode.Normal;
		return RecOperationMode.makeFrom(settingsData.getWarningFlag());
	}
	
	@Override
	public long getTimeDifference() {
		return timeDifference;
	}
	public void setTimeDifference(long timeDifference) {
		this.timeDifference = timeDifference;
	}
	
	@Override
	public TimeSyncMode getTimeSyncMode() {
		return this.timeSyncMode;
	}
	@Override
	public String getSntpServer() {
		return this.sntpServer;
	}
	
	/**
	 * Returns the live list, so a caller's changes reach this object. The setter replaces the
	 * reference.
	 */
	@Override
	public List<MinMaxClearTimerSetting> getMinMaxClearTimerSettings() {
		return this.minMaxClearTimerSettings;
	}
	/** MIN MAXタイマーを設定値を登録 */
	public void setMinMaxClearTimerSettings(List<MinMaxClearTimerSetting> settings){
		this.minMaxClearTimerSettings = settings;
	}

    @Override
    public long getSupportRecStartUnixtime() {
        // Recording start, recording method and warning flag come from settingsData rather than
        // from the parent's settings result.
        return (settingsData != null ? settingsData.getRecStartUnixTime() : 0);
    }

    @Override
    public int getSupportRecordingMethod() {
        return (settingsData != null ? settingsData.getRecordingMethod() : 0);
    }

    @Override
    public int getWarningFlag() {
        return (settingsData != null ? settingsData.getWarningFlag() : 0);
    }
}
