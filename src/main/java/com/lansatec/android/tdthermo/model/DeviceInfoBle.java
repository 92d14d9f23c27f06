/*
 * Models a logger seen over Bluetooth LE. It holds a scanned device, a cached advertisement
 * packet, or both, next to the command-read settings inherited from DeviceInfoCom. Each setter
 * that changes one of these sources calls updateLastUpdateUnixTime, which takes the newest of
 * three timestamps and sets useAdvertiseData. Most getters read the advertisement (cache first,
 * then device) only when that flag is true, and otherwise defer to the superclass. The passcode
 * check rebuilds a CRC over the advertisement bytes plus the stored passcode and compares it with
 * the CRC the device broadcasts.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.com_ble.BleManufactureDataTR7wb;
import com.lansatec.android.tdthermo.utility.AppCommon;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceInfoBle extends DeviceInfoCom implements IDeviceInfoToSupportInfoEx,ISupportInfoMaker {
	/**
	 * Adds the local name, which getLoggerName returns when the cache is the advertisement source.
	 */
	public static class BleCache extends BleManufactureDataTR7wb {
		public String localName = "";
	}	

	protected BleDevice7wb ble = null;
	protected BleCache bleCache = null;		//取得したBLEパケットを関連付けなしに一時的に保管する用
	boolean useAdvertiseData = false;
	int bleLife = 0;
	private long passcode = 0;

	public TR7xALogData logData = null;
	/**
	 * Returns an empty string when logData is null. Otherwise it builds a header row and then one
	 * tab-separated row per log entry, each followed by newline. Dates are year-first under a
	 * Japanese locale and month-first otherwise.
	 */
	@Override
	public String makeLogInfo(String newline) {
		if (logData == null) return "";
		
		ArrayList<String> list = new ArrayList<String>();
		String  format = (App.isLocaleJpn() ? "yyyy/MM/dd HH:mm:ss" : "MMM dd,yyyy HH:mm:ss");
		
		list.add(App.getAppString(R.string.log_header_date)
				+ "\t" + App.getAppString(R.string.log_header_param_1)
				+ "\t" + App.getAppString(R.string.log_header_param_2)
				+ "\t" + App.getAppString(R.string.log_header_detail)
				);
		
		TR7LogInfo ai;
		for (int i = 0; i < logData.logInfoList.size(); i++) {
			ai = logData.logInfoList.get(i);
			list.add(AppCommon.Sa_GetTimeStr(ai.unixTime, format)
					+ "\t" + String.valueOf(ai.getCategory())
					+ "\t" + String.valueOf(ai.getMessage())
					+ "\t" + ai.localizedMessage()
					);
		}	
		
		StringBuilder sb = new StringBuilder();
		for (String line : list) {
			sb.append(line).append(newline);
		}
		return sb.toString();
	}

	/**
	 * Both channels take this object as owner, with indexes 0 and 1.
	 */
	DeviceInfoBle(){
		ch1 = new DeviceChBle(this, 0);
		ch2 = new DeviceChBle(this, 1);
	}
	
	/** BLEデバイスのセット  */
	public void setBleDevice(BleDevice7wb device){
		// A repeat of the held advertisement is ignored when its raw bytes match and its
		// manufacture time is less than 60 later. An earlier time also passes this test. In that
		// case the held device and the timestamps stay unchanged.
		if(ble != null && device != null) {
			//重複データはマージしない
			BleManufactureDataTR7wb current = ble.getManufactureData();
			BleManufactureDataTR7wb newData = device.getManufactureData();
			if(newData.getManufactureUnixtime() - current.getManufactureUnixtime() < 60
				&& Arrays.equals(current.getRawdata(), newData.getRawdata())){
				return;
			}
		}
		
		// A non-null device discards the cached packet, so the getters fall through to the device.
		// A null device clears only the device and leaves the cache in place.
		if(device!=null) bleCache = null;
		ble = device;
		updateLastUpdateUnixTime(0);
	}
	
	/** BLEデバイスの取得  */
	public BleDevice7wb getBleDevice() {
		return ble;
	}
	@Override
	public long getSupportRecStartUnixtime() {
		return (getSettingsResult() != null ? getSettingsResult().getRecStartUnixtime().longValue() : 0);
	}
	@Override
	public int getSupportRecordingMethod(){
		return (getSettingsResult() != null ? getSettingsResult().getRecordingMethod() : 0);
	}
	@Override
	public int getWarningFlag(){
		return (getSettingsResult() != null ? getSettingsResult().getWarningFlag() : 0);
	}

	/** BLエリアデータのキャッシュをセット  */
	public void setBleCache(BleCache cache){
		bleCache = cache;
		updateLastUpdateUnixTime(0);
	}
	
	/** BLEエリアデータの取得  */
	public BleCache getBleCache(){
		return bleCache;
	}
	
	/**
	 * The last update becomes the newest of the device receive time, the cache manufacture time
	 * and the settings receive time. Example: device 100, cache 0 and settings 150 give 150 with
	 * useAdvertiseData false. Advertisement data wins only when strictly newer, so a tie keeps the
	 * command data.
	 */
	@Override
	public void updateLastUpdateUnixTime(long unixtime){
		long bunixtime = (ble != null ? ble.getRecievedUnixtime() : 0);
		long cunixtime = (bleCache != null ? bleCache.getManufactureUnixtime() : 0);
		long sunixtime = (getSettingsResult() != null ? getSettingsResult().recievedUnixtime : 0);
		this.lastUpdateUnixtime = Math.max(Math.max(bunixtime, cunixtime), sunixtime);
                
                // こちらに提供するデータを「コマンド」で取得したのか「BLEPacket」で取得したのかを保持する
                useAdvertiseData = Math.max(bunixtime, cunixtime) > sunixtime;
	}
        
        public void setPasscode(long val){
		passcode = val;
	}        

        /**
         * The cached packet takes priority over the device; the result is null when neither is
         * held.
         */
        public byte[] getManufactureData(){
	    if(bleCache != null) {
                return bleCache.getRawdata();
            }
            return (ble != null ? ble.getManufactureData().getRawdata() : null);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//IDeviceInfo系のoverride
    @Override 
    public DeviceInfoType getType(){return DeviceInfoType.Ble;}
    
	/**
	 * This pattern repeats in the getters below: command data unless the advertisement is newer,
	 * then the cache, then the device, then a fixed default.
	 */
	@Override
	public long getSerial(){
		if(useAdvertiseData == false) return super.getSerial();
		return (bleCache != null ? bleCache.getSerial() : ble != null ? ble.getSerial() : 0);
	}
	
	@Override
	public String getLoggerName(){
		if(useAdvertiseData == false) return super.getLoggerName();
		return bleCache != null ? bleCache.localName : ble != null ? ble.getLocalName() : "";
	}

	@Override
	public boolean isCelsiusMode(){
		if(useAdvertiseData == false) return super.isCelsiusMode();
		return bleCache != null ? bleCache.isCelsiusMode() : ble != null ? ble.isCelsiusMode() : true;
	}
	
	@Override
	public long getLastDataUnixtime(){
		if(useAdvertiseData == false) return super.getLastDataUnixtime();
		return bleCache != null ? bleCache.getManufactureUnixtime() : ble != null ? ble.getRecievedUnixtime() : 0;
	}
	
	@Override
	public long getPasscode(){
		return passcode;
	}
	
	@Override
	public int getBattery(){
		if(useAdvertiseData == false) return super.getBattery();
		return bleCache != null ? bleCache.getBattery() : ble != null ? ble.getBattery() : 0;
	}
	
	/**
	 * bleLife is a package-visible counter, and only a positive value counts as in range.
	 */
	@Override 
	public boolean isWithinBluetoothRange(){
		return (bleLife > 0);
	}
	
	/**
	 * Unlike the getters above, lock and warning state ignore useAdvertiseData and read the
	 * advertisement whenever one is held.
	 */
	@Override
	public boolean isBluetoothLock(){
		if(bleCache != null) return bleCache.isLock();
		if(ble != null) return ble.isLock();
		return false;
	}
	
	/**
	 * A battery level of 1 or less adds a warning only when battery warnings are enabled.
	 */
	@Override
	public boolean hasWarning(){
		if(bleCache != null) return bleCache.isCh1Warning() || bleCache.isCh2Warning() || (isWarnBatteryEnable() && bleCache.getBattery() <= 1);
		if(ble != null) return ble.isCh1Warning() || ble.isCh2Warning() || (isWarnBatteryEnable() && ble.getBattery() <= 1);
		return false;
	}

	/**
	 * Returns false when no advertisement is held, and otherwise true only when both CRC bytes
	 * match.
	 */
	@Override
	public boolean isBlePasscodeUnlocked(){
		byte[] advData = getManufactureData();
		if (advData == null) return false;
		// The two extra bytes make room for the four passcode bytes at 0x12 to 0x15. With a
		// 20-byte advertisement the last index is 0x15, and the low two passcode bytes overwrite
		// the copied CRC at 0x12 and 0x13.
		final int adptDataSize = advData.length + 2; //広告データ＋パスコードのサイズ
		byte[] adptData = new byte[adptDataSize];
		for (int i = 0; i < advData.length; i++) { //デバイスのPasscodeを広告データの後ろに付け足す
			adptData[i] = advData[i];
		}
		long passcode = getPasscode();
		// The passcode is stored little-endian: 0x12345678 gives 0x78, 0x56, 0x34 and 0x12 at 0x12
		// through 0x15.
		adptData[0x12] = (byte)(passcode & 0xFF);
		adptData[0x13] = (byte)((passcode >> 8) & 0xFF);
		adptData[0x14] = (byte)((passcode >> 16) & 0xFF);
		adptData[0x15] = (byte)((passcode >> 24) & 0xFF);

		//4) BLE CRC16を生成する。対象は上でつくった広告データの全長（アドレス0x00~0x15）
		short crc16 = AppCommon.Sa_MakeCRC16(adptData, adptDataSize, (short)0x0000);

		//5) 上でつくったCRC16と広告データ内のCRC16を比較して、Passcode解除されているかを判断する。広告データ内のCRCは下記箇所に含まれる。
		//LSB： 広告データの末尾
		//MSB： 広告データの末尾の一つ前
		boolean crc_same1 = (((int)(crc16 & 0xFF)) == (advData[advData.length - 1] & 0xFF)); //同じだとtrue
		boolean crc_same2 = (((int)((crc16>>8) & 0xFF)) == (advData[advData.length - 2] & 0xFF)); //同じだとtrue
		//どちらかが同じでない場合、ブロード情報はPasscode未解除ということ
		return (crc_same1 && crc_same2);
	}
        
}
