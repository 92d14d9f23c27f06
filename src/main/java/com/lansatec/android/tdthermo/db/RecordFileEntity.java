/*
 * Realm-stored record of one downloaded logger data set, built by one of two createEntity
 * factories: from a device response over BLE or LAN, keeping the raw header and record bytes, or
 * from a list of cloud records, kept in wssRecord. The method field records which path filled the
 * entity, and it decides whether getRecordResultFromHeaderInfo and lastDataID can reread the saved
 * header. toJson and toJsonChs turn the stored 16-bit samples into a tree of channels and blocks,
 * and createFileName hands naming to CreateTRZ. Lookups and id allocation query the shared
 * App.realm instance.
 */
package com.lansatec.android.tdthermo.db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult7xA;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.CreateTRZ;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_RecordFileEntityRealmProxyInterface;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;

public class RecordFileEntity extends RealmObject
		implements com_lansatec_android_tdthermo_db_RecordFileEntityRealmProxyInterface {

	/**
	 * Values stored in method. Each factory sets exactly one of them, and
	 * getRecordResultFromHeaderInfo rebuilds a header only for METHOD_BLE and METHOD_LAN.
	 */
	public static final int METHOD_WSS = 0; //クラウドサーバー
	public static final int METHOD_BLE = 1; //BLE接続
	public static final int METHOD_LAN = 2; //LAN接続

	@PrimaryKey
	public int id;
	public Date saveDate;

	public int method;
	/**
	 * Indexed so that queries filtering by logger serial can use the index.
	 */
	@Index
	public long serial;
	public String loggerName;
	public String groupName;

	public Integer recIntervalSec;
	public int dataCount;
	public long firstDataUnixtime;
	public long lastDataUnixtime;

	public int timeDiffSec;
	public boolean isDst;
	public int dstBiasSec;

	public String ch1Name;
	public int ch1Rawdata;
	public int ch1Type;
	/**
	 * Warning limits are null when the matching warning is disabled in the device settings, while
	 * the constructor default is 0; toJsonChs writes a null limit as JSON null.
	 */
	public Integer ch1UpperLimit;
	public Integer ch1LowerLimit;

	public String ch2Name;
	public int ch2Rawdata;
	public int ch2Type;
	public Integer ch2UpperLimit;
	public Integer ch2LowerLimit;

	public boolean isCelsius;

	public long cmdRecvUnixtime;
	/**
	 * Raw response bytes for BLE and LAN entries; cmdRecord holds 4 bytes per sample and is read
	 * by toJsonChs. The cloud factory leaves both unset and keeps its samples in wssRecord.
	 */
	public byte[] cmdHeader;
	public byte[] cmdRecord;

	public RealmList<WssRecordEntity> wssRecord;
	public String trzPath;

	/**
	 * Null means no cached value, so lastDataID() falls back to decoding cmdHeader.
	 */
	public Integer lastDataID;

	/**
	 * Defaults give an empty entry with id 0 and the current time. createNewID yields the next
	 * free value for the id primary key.
	 */
	public RecordFileEntity() {
		this.id = 0;
		this.saveDate = new Date();

		this.method = 0;
		this.serial = 0;
		this.loggerName = "";
		this.groupName = "";

		this.recIntervalSec = 0;
		this.dataCount = 0;
		this.firstDataUnixtime = 0;
		this.lastDataUnixtime = 0;

		this.timeDiffSec = 0;
		this.isDst = false;
		this.dstBiasSec = 0;

		this.ch1Name = "";
		this.ch1Rawdata = 0;
		this.ch1Type = 0;
		this.ch1UpperLimit = 0;
		this.ch1LowerLimit = 0;

		this.ch2Name = "";
		this.ch2Rawdata = 0;
		this.ch2Type = 0;
		this.ch2UpperLimit = 0;
		this.ch2LowerLimit = 0;

		this.isCelsius = false;

		this.cmdRecvUnixtime = 0;
		this.trzPath = null;
		this.lastDataID = null;
	}

	/** RecordHeaderのlastDataIDを取り出して返す
	 *
	 * @return
	 * <p>{@code recordFileEntity.lastDataID} が有ればそれを返す<br>
	 * 	   無ければ、{@code recordFileEntity.cmdHeader} からlastDataIDを再生成して返す
	 * </p>
	 */
	public int lastDataID(){
		// The cached field wins. When the header cannot be decoded the result is 0, so 0 also
		// stands for unknown.
		if (this.lastDataID != null)
			return this.lastDataID;

		ScmdWf7GetRecordResult recordResult = this.getRecordResultFromHeaderInfo();
		if (recordResult != null)
			return recordResult.getLastDataID();
		else
			return 0;
	}

	/**
	 * Wraps the saved header in a result object so that its getters can decode it again. Returns
	 * null for WSS entries, or when the header length matches neither case.
	 */
	public ScmdWf7GetRecordResult getRecordResultFromHeaderInfo(){
		ScmdWf7GetRecordResult recordResult = null;
		// The method test comes first, so WSS entries never read cmdHeader; for BLE or LAN entries
		// cmdHeader must be non-null here. A 64-byte header is taken before the 7xA check, and a
		// 128-byte header is used only for BLE entries whose serial passes
		// Stuff.isGetRecordResult7xA.
		if ((this.method == METHOD_BLE || this.method == METHOD_LAN) && this.cmdHeader.length == 64) {
			recordResult = new ScmdWf7GetRecordResult();
			recordResult.header = this.cmdHeader;
			return recordResult;
		} else if (this.method == METHOD_BLE && Stuff.isGetRecordResult7xA(this.serial) && this.cmdHeader.length == 128) {
			// The 7xA subtype needs the serial at construction and is returned through the base
			// type.
			ScmdWf7GetRecordResult7xA recordResult7xA = new ScmdWf7GetRecordResult7xA(this.serial);
			recordResult7xA.header = this.cmdHeader;
			return recordResult7xA;
		} else {
			return null;
		}
	}

	/**
	 * Offset from UTC to the logger's local time in seconds, adding the DST bias only while isDst
	 * is set: timeDiffSec 32400, isDst true and dstBiasSec 3600 give 36000.
	 */
	public int secToLocaltime(){
		int sec = timeDiffSec;
		if(isDst) sec += dstBiasSec;
		return sec;
	}

	/* ---------- Static ---------- */

	public static int createNewID(){
		// Sorting by id ascending makes last() the highest id, and the next id is that value plus
		// one. Ids 3 and 7 give 8, an empty table gives 1, and gaps left by deleted entries are
		// not reused.
		RealmResults<RecordFileEntity> files =
				App.realm.where(RecordFileEntity.class)
				.sort("id")
				.findAll();

		int id = files.isEmpty() ? 0 : files.last().id;
		return ++id;
	}

	/**
	 * Builds an unsaved entity from a BLE or LAN record response together with the device
	 * settings. Returns null when the response reports no data, so callers must check before
	 * inserting.
	 */
	public static RecordFileEntity createEntity(DeviceInfoCom deviceInfo,
												ScmdWf7GetRecordResult recordResult) {

		int dataCount = recordResult.getDataCount();
		if (dataCount == 0) return null;

		RecordFileEntity file = new RecordFileEntity();

		// Bluetooth device types map to METHOD_BLE and every other type to METHOD_LAN.
		file.method = deviceInfo.getType().isBluetoothDevice() ? RecordFileEntity.METHOD_BLE : RecordFileEntity.METHOD_LAN;
		file.saveDate = new Date();
		file.serial = deviceInfo.getSerial();
		file.loggerName = deviceInfo.getLoggerName();
		file.groupName = deviceInfo.getGroupName();

		file.recIntervalSec = recordResult.getRecIntervalSec();
		// The stored count comes from the bytes actually received, not from getDataCount: 400
		// received bytes give 100 samples, which toJsonChs later walks 4 bytes at a time.
		file.dataCount = recordResult.getReceiveSize() / 4 /* 2ch x 2 bytes per data */;
		file.firstDataUnixtime = recordResult.getFirstDataUnixtime();
		file.lastDataUnixtime = recordResult.getLastDataUnixtime();

		file.timeDiffSec = deviceInfo.getTimeDiffSec();
		file.isDst = deviceInfo.isDst();
		file.dstBiasSec = deviceInfo.getDstBiasSec();

		file.ch1Name = deviceInfo.ch1().getName();
		// Channel type and last raw value come from the response, while name and limits come from
		// the device settings.
		file.ch1Rawdata = recordResult.getCh1LastRawdata();
		file.ch1Type = recordResult.getCh1Type();
		file.ch1UpperLimit = deviceInfo.ch1().getWarnUpperEnable() ? deviceInfo.ch1().getWarnUpperLimit() : null;
		file.ch1LowerLimit = deviceInfo.ch1().getWarnLowerEnable() ? deviceInfo.ch1().getWarnLowerLimit() : null;

		file.ch2Name = deviceInfo.ch2().getName();
		file.ch2Rawdata = recordResult.getCh2LastRawdata();
		file.ch2Type = recordResult.getCh2Type();
		file.ch2UpperLimit = deviceInfo.ch2().getWarnUpperEnable() ? deviceInfo.ch2().getWarnUpperLimit() : null;
		file.ch2LowerLimit = deviceInfo.ch2().getWarnLowerEnable() ? deviceInfo.ch2().getWarnLowerLimit() : null;

		file.isCelsius = recordResult.isCelsiusMode();
		file.cmdRecvUnixtime = recordResult.recievedUnixtime;
		// The header and record bytes are kept so that getRecordResultFromHeaderInfo and toJsonChs
		// can decode them later.
		file.cmdHeader = recordResult.header;
		file.cmdRecord = recordResult.record;

		return file;
	}

	/**
	 * Builds an unsaved entity from cloud records and returns null for an empty list. Records are
	 * used in list order: the first and last elements give the time range, and the last one gives
	 * each channel's current raw value, so the list must be sorted by time.
	 */
	public static RecordFileEntity createEntity(DeviceInfoWss deviceInfo,
												ArrayList<WssRecordEntity> records) {

		int dataCount = records.size();
		if (dataCount == 0) return null;

		WssRecordEntity lastRecord = records.get(records.size() - 1);
		RecordFileEntity file = new RecordFileEntity();

		file.method = RecordFileEntity.METHOD_WSS;
		file.saveDate = new Date();
		file.serial = deviceInfo.getSerial();
		file.loggerName = deviceInfo.getLoggerName();
		file.groupName = deviceInfo.getGroupName();

		file.recIntervalSec = deviceInfo.getRecIntervalSec();
		file.dataCount = records.size();
		file.firstDataUnixtime = records.get(0).unixtime;
		file.lastDataUnixtime = records.get(records.size() - 1).unixtime;

		file.timeDiffSec = deviceInfo.getTimeDiffSec();
		file.isDst = deviceInfo.isDst();
		file.dstBiasSec = deviceInfo.getDstBiasSec();

		file.ch1Name = deviceInfo.ch1().getName();
		// Unlike the device path, channel types here come from the cloud device info, not from
		// record data.
		file.ch1Type = deviceInfo.ch1().getType().toValue();
		file.ch1Rawdata = lastRecord.ch1Rawdata;
		file.ch1UpperLimit = deviceInfo.ch1().getWarnUpperEnable() ? deviceInfo.ch1().getWarnUpperLimit() : null;
		file.ch1LowerLimit = deviceInfo.ch1().getWarnLowerEnable() ? deviceInfo.ch1().getWarnLowerLimit() : null;

		file.ch2Name = deviceInfo.ch2().getName();
		file.ch2Type = deviceInfo.ch2().getType().toValue();
		file.ch2Rawdata = lastRecord.ch2Rawdata;
		file.ch2UpperLimit = deviceInfo.ch2().getWarnUpperEnable() ? deviceInfo.ch2().getWarnUpperLimit() : null;
		file.ch2LowerLimit = deviceInfo.ch2().getWarnLowerEnable() ? deviceInfo.ch2().getWarnLowerLimit() : null;

		file.isCelsius = deviceInfo.isCelsiusMode();

		// No cmdHeader or cmdRecord is set on this path, so getRecordResultFromHeaderInfo returns
		// null and lastDataID() gives 0 unless lastDataID is set.
		file.wssRecord = new RealmList<WssRecordEntity>();
		file.wssRecord.addAll(records);

		return file;
	}

	/**
	 * Returns the first entity with the given id, or null when none matches.
	 */
	public static RecordFileEntity loadFile(int fileId) {
		return App.realm.where(RecordFileEntity.class)
				.equalTo("id", fileId)
				.findFirst();
	}

	/**
	 * Builds the top-level export object: the channel array from toJsonChs, plus the logger name,
	 * model and serial strings formatted from serial, and timeDiffSec as the UTC offset without
	 * the DST bias.
	 */
	public JsonObject toJson() {
		JsonObject o0 = new JsonObject();
		JsonObject o1 = new JsonObject();
		JsonObject o2 = new JsonObject();
		JsonArray nullarray = new JsonArray();
		nullarray.add(o0);
		nullarray.add(o1);
		o2.add("channels", toJsonChs());
		o2.addProperty("loggerName", loggerName);
		o2.addProperty("model", Stuff.toStr.model(serial));
		o2.addProperty("serial", Stuff.toStr.serial(serial));
		o2.addProperty("timeDiff", timeDiffSec);
		return o2;
	}

	/**
	 * Decodes cmdRecord as interleaved unsigned 16-bit pairs, channel 1 then channel 2 for each
	 * sample, so sample 2 reads bytes 8 and 10. cmdRecord must hold at least 4 × dataCount bytes.
	 */
	public JsonArray toJsonChs() {
		JsonArray chs = new JsonArray();
		JsonArray ch1data = new JsonArray();
		JsonArray ch2data = new JsonArray();
		for (int i = 0; i < this.dataCount; i++) {
			Integer u1 = StuffBytes.toUInt16(this.cmdRecord, 4*i+0);
			Integer u2 = StuffBytes.toUInt16(this.cmdRecord, 4*i+2);
			ch1data.add(u1);
			ch2data.add(u2);
		}

		// One pass per channel. Each pass yields one block holding that channel's full sample
		// array, the start time, the interval and the channel type. chNumber is 1-based.
		for (int ch = 0; ch < 2; ch++) {
			boolean is1ch = ch == 0;
			JsonObject jch = new JsonObject();

			String name = is1ch ?this.ch1Name :this.ch2Name;
			Integer lower = is1ch ?this.ch1LowerLimit :this.ch2LowerLimit;
			Integer upper = is1ch ?this.ch1UpperLimit :this.ch2UpperLimit;
			JsonArray dataarray = is1ch ?ch1data :ch2data;
			Integer type = is1ch ?this.ch1Type :this.ch2Type;

			JsonArray blocks = new JsonArray();

			JsonObject block = new JsonObject();
			block.addProperty("connect", false);
			block.add("data", dataarray);
			block.addProperty("first", this.firstDataUnixtime);
			block.addProperty("interval", this.recIntervalSec);
			// Gson stores a null element as JSON null, so scaleExpr is present with a null value.
			block.add("scaleExpr", null);
			block.addProperty("type", type);

			blocks.add(block);

			jch.add("blocks", blocks);
			jch.addProperty("chName", name);
			jch.addProperty("chNumber", ch+1);
			jch.addProperty("lowerLimit", lower);
			jch.addProperty("upperLimit", upper);

			chs.add(jch);
		}

		return chs;
	}

	/**
	 * The name comes from a CreateTRZ built from this entity and the current author, with the
	 * given extension appended. A FileListException raised there reaches the caller.
	 */
	public String createFileName(String extension) throws FileListException {
		CreateTRZ ctrz = new CreateTRZ(this, Stuff.getAuthor());
		String filename = ctrz.getFileName() + extension;
		return filename;
	}

	/**
	 * Realm proxy accessors: each getter and setter reads or writes the public field of the same
	 * name directly.
	 */
	@Override
	public Integer realmGet$ch1LowerLimit() {
		return this.ch1LowerLimit;
	}

	@Override
	public String realmGet$ch1Name() {
		return this.ch1Name;
	}

	@Override
	public int realmGet$ch1Rawdata() {
		return this.ch1Rawdata;
	}

	@Override
	public int realmGet$ch1Type() {
		return this.ch1Type;
	}

	@Override
	public Integer realmGet$ch1UpperLimit() {
		return this.ch1UpperLimit;
	}

	@Override
	public Integer realmGet$ch2LowerLimit() {
		return this.ch2LowerLimit;
	}

	@Override
	public String realmGet$ch2Name() {
		return this.ch2Name;
	}

	@Override
	public int realmGet$ch2Rawdata() {
		return this.ch2Rawdata;
	}

	@Override
	public int realmGet$ch2Type() {
		return this.ch2Type;
	}

	@Override
	public Integer realmGet$ch2UpperLimit() {
		return this.ch2UpperLimit;
	}

	@Override
	public byte[] realmGet$cmdHeader() {
		return this.cmdHeader;
	}

	@Override
	public byte[] realmGet$cmdRecord() {
		return this.cmdRecord;
	}

	@Override
	public int realmGet$dataCount() {
		return this.dataCount;
	}

	@Override
	public int realmGet$dstBiasSec() {
		return this.dstBiasSec;
	}

	@Override
	public long realmGet$firstDataUnixtime() {
		return this.firstDataUnixtime;
	}

	@Override
	public String realmGet$groupName() {
		return this.groupName;
	}

	@Override
	public int realmGet$id() {
		return this.id;
	}

	@Override
	public boolean realmGet$isCelsius() {
		return this.isCelsius;
	}

	@Override
	public boolean realmGet$isDst() {
		return this.isDst;
	}

	@Override
	public long realmGet$lastDataUnixtime() {
		return this.lastDataUnixtime;
	}

	@Override
	public String realmGet$loggerName() {
		return this.loggerName;
	}

	@Override
	public int realmGet$method() {
		return this.method;
	}

	@Override
	public Integer realmGet$recIntervalSec() {
		return this.recIntervalSec;
	}

	@Override
	public Date realmGet$saveDate() {
		return this.saveDate;
	}

	@Override
	public long realmGet$serial() {
		return this.serial;
	}

	@Override
	public int realmGet$timeDiffSec() {
		return this.timeDiffSec;
	}

	@Override
	public String realmGet$trzPath() {
		return this.trzPath;
	}

	@Override
	public RealmList<WssRecordEntity> realmGet$wssRecord() {
		return this.wssRecord;
	}

	@Override
	public void realmSet$ch1LowerLimit(Integer ch1LowerLimit) {
		this.ch1LowerLimit = ch1LowerLimit;
	}

	@Override
	public void realmSet$ch1Name(String ch1Name) {
		this.ch1Name = ch1Name;
	}

	@Override
	public void realmSet$ch1Rawdata(int ch1Rawdata) {
		this.ch1Rawdata = ch1Rawdata;
	}

	@Override
	public void realmSet$ch1Type(int ch1Type) {
		this.ch1Type = ch1Type;
	}

	@Override
	public void realmSet$ch1UpperLimit(Integer ch1UpperLimit) {
		this.ch1UpperLimit = ch1UpperLimit;
	}

	@Override
	public void realmSet$ch2LowerLimit(Integer ch2LowerLimit) {
		this.ch2LowerLimit = ch2LowerLimit;
	}

	@Override
	public void realmSet$ch2Name(String ch2Name) {
		this.ch2Name = ch2Name;
	}

	@Override
	public void realmSet$ch2Rawdata(int ch2Rawdata) {
		this.ch2Rawdata = ch2Rawdata;
	}

	@Override
	public void realmSet$ch2Type(int ch2Type) {
		this.ch2Type = ch2Type;
	}

	@Override
	public void realmSet$ch2UpperLimit(Integer ch2UpperLimit) {
		this.ch2UpperLimit = ch2UpperLimit;
	}

	@Override
	public void realmSet$cmdRecord(byte[] cmdRecord) {
		this.cmdRecord = cmdRecord;
	}

	@Override
	public void realmSet$dataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	@Override
	public void realmSet$dstBiasSec(int dstBiasSec) {
		this.dstBiasSec = dstBiasSec;
	}

	@Override
	public void realmSet$firstDataUnixtime(long firstDataUnixtime) {
		this.firstDataUnixtime = firstDataUnixtime;
	}

	@Override
	public void realmSet$groupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public void realmSet$isCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	@Override
	public void realmSet$lastDataID(Integer lastDataID) {
		this.lastDataID = lastDataID;
	}

	@Override
	public void realmSet$lastDataUnixtime(long lastDataUnixtime) {
		this.lastDataUnixtime = lastDataUnixtime;
	}

	@Override
	public void realmSet$loggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	@Override
	public void realmSet$method(int method) {
		this.method = method;
	}

	@Override
	public void realmSet$recIntervalSec(Integer recIntervalSec) {
		this.recIntervalSec = recIntervalSec;
	}

	@Override
	public void realmSet$saveDate(Date saveDate) {
		this.saveDate = saveDate;
	}

	@Override
	public void realmSet$serial(long serial) {
		this.serial = serial;
	}

	@Override
	public void realmSet$timeDiffSec(int timeDiffSec) {
		this.timeDiffSec = timeDiffSec;
	}

	@Override
	public void realmSet$trzPath(String trzPath) {
		this.trzPath = trzPath;
	}
}
