/*
 * Stores one device's identity, latest BLE advertisement bytes, settings and current readings,
 * last upload target and BLE passcode as a Realm record, which the code treats as unique per
 * serial and device type pair. upsert looks the record up by that pair and either overwrites it in
 * place through assign or inserts a new one built by create, which also runs assign. assign
 * deletes the previously linked settings and current child objects before copying fresh ones into
 * App.realm. Realm allows insert, copyToRealm and deleteFromRealm only inside a write transaction,
 * so create, assign and upsert all need one to be active.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.com_ble.BleManufactureDataTR7wb;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoType;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_lansatec_android_tdthermo_db_Wf7DeviceInfoEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Wf7DeviceInfoEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_Wf7DeviceInfoEntityRealmProxyInterface {
    /**
     * Indexed because find filters on serial and deviceInfoType together with equality tests.
     */
    @Index
    public long serial;         // シリアルID
    @Index
    public int deviceInfoType;  // DeviceInfoTypeの値
    public String uuid;
    public String localname;    // BLE通信の場合のDeviceLocalName。
    public byte[] manufactureData; // 取得されたManufactureData。
    public long manufactureUnixtime; // ManufactureDataを受信した時間。
    public String macAddr;      // MAC-Address。
    /**
     * Child object owned by this record: assign deletes the old managed one before linking a new
     * copy.
     */
    public Wf7SettingsEntity settingsEntity;
    public Wf7CurrentEntity currentEntity;
    public String uploadSendTo; // 最後に実行したDeviceInfoCom.uploadInfo().sendToの値。
    public byte[] uploadLastInfo; // 最後に実行したDeviceInfoCom.lastUploadInfoを表すデータ。
    public byte[] adjustmentHistoryData; // 取得した補正履歴データ
    public long blePasscode;  // BLE接続でPasscode接続を行う場合に設定するパスコード

    //************************************************************************************************************************
    // builder
    //************************************************************************************************************************
    public Wf7DeviceInfoEntity() {
        // Realmのプロキシとして生成された場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Strings start empty rather than null, numbers at 0 and links at null; manufactureData,
        // uploadLastInfo and adjustmentHistoryData stay null, and uuid is set only here, never by
        // assign.
        this.realmSet$serial(0);
        this.realmSet$deviceInfoType(0);
        this.realmSet$uuid("");
        this.realmSet$localname("");
        this.realmSet$manufactureUnixtime(0);
        this.realmSet$macAddr("");
        this.realmSet$settingsEntity(null);
        this.realmSet$currentEntity(null);
        this.realmSet$uploadSendTo("");
        this.realmSet$blePasscode(0);
    }

    /**
     * The result itself is unmanaged, but assign still copies child settings and current objects
     * into App.realm, so this needs an active write transaction.
     */
    public static Wf7DeviceInfoEntity create(DeviceInfoCom diCom) {
        Wf7DeviceInfoEntity ret = new Wf7DeviceInfoEntity();
        ret.assign(diCom);
        return ret;
    }

    //************************************************************************************************************************
    // method
    //************************************************************************************************************************
    private static Wf7DeviceInfoEntity find(final long serial, final DeviceInfoType type) {
        // Returns the first record matching both serial and the type's integer value, or null; any
        // further matches are ignored.
        return App.realm.where(Wf7DeviceInfoEntity.class).equalTo("serial", serial)
                .equalTo("deviceInfoType", type.getValue()).findFirst();
    }

    /**
     * Updates the stored record for this serial and type in place, or inserts a new one if none
     * exists.
     */
    public static void upsert(final DeviceInfoCom diCom) {
        App.doc(()-> {
                Wf7DeviceInfoEntity entity = find(diCom.getSerial(), diCom.getType());
                if (entity != null) {
                    // A found record is managed, so assign writes straight into the Realm.
                    entity.assign(diCom);
                } else {
                    // insert copies the unmanaged entity into the Realm and keeps no reference to
                    // the managed result.
                    App.realm.insert(Wf7DeviceInfoEntity.create(diCom));
                }
        });
    }

    public void assign(DeviceInfoCom diCom) {
        this.realmSet$serial(diCom.getSerial());
        this.realmSet$deviceInfoType(diCom.getType().getValue());
        // Only BLE device info supplies the local name and advertisement data; for other types
        // these fields keep their previous values.
        if (diCom instanceof DeviceInfoBle) {
            final DeviceInfoBle diCom2 = (DeviceInfoBle)diCom;
            if (diCom2 != null){
                final BleDevice7wb wb = diCom2.getBleDevice();
                if (wb != null){
                    this.realmSet$localname(wb.getLocalName());
                    // The cached advertisement takes precedence; the device's own manufacture data
                    // is used only when no cache is held.
                    BleManufactureDataTR7wb md = diCom2.getBleCache();
                    if (md == null){
                        md = wb.getManufactureData();
                    }
                    this.realmSet$manufactureUnixtime(md.getManufactureUnixtime());
                    // Cloned so the stored bytes do not share an array with the live advertisement
                    // object.
                    this.realmSet$manufactureData(md.getRawdata().clone());
                }
            }
        }
        this.realmSet$macAddr(diCom.getMacAddr());
        // Deleting the old settings first keeps an unlinked settings object from being left in the
        // Realm; only managed objects can be deleted, hence the isManaged check.
        final Wf7SettingsEntity oldSettingsEntity = this.realmGet$settingsEntity();
        if (oldSettingsEntity != null && oldSettingsEntity.isManaged()) {
            oldSettingsEntity.deleteFromRealm();
        }
        Wf7SettingsEntity tmpSettingsEntity;
        // Both the type value and the runtime class must be 7xA for the 7xA settings result to be
        // used; any other combination takes the generic result below.
        if (diCom.getType() == DeviceInfoType.Ble7xA && diCom instanceof DeviceInfoBle7xA){
            DeviceInfoBle7xA diCom7xa = (DeviceInfoBle7xA)diCom;
            tmpSettingsEntity = Wf7SettingsEntity.create(diCom7xa.getSettingsResult7xA());
            // copyToRealm stores a managed copy and links it here. A null result clears the link.
            // The previously linked settings object has been deleted above.
            this.realmSet$settingsEntity(tmpSettingsEntity != null ? App.realm.copyToRealm(tmpSettingsEntity) : null);
        }else{
            // A null settings result makes create return null, which clears the link.
            tmpSettingsEntity = Wf7SettingsEntity.create(diCom.getSettingsResult());
            this.realmSet$settingsEntity(tmpSettingsEntity != null ? App.realm.copyToRealm(tmpSettingsEntity) : null);
        }

        // Same delete-then-relink sequence as for settings, so each record holds at most one
        // current object.
        final Wf7CurrentEntity oldCurrentEntity = this.realmGet$currentEntity();
        if (oldCurrentEntity != null && oldCurrentEntity.isManaged()) {
            oldCurrentEntity.deleteFromRealm();
        }
        Wf7CurrentEntity tmpCurrentEntity = Wf7CurrentEntity.create(diCom.getCurrentResult());
        this.realmSet$currentEntity(tmpCurrentEntity != null ? App.realm.copyToRealm(tmpCurrentEntity) : null);
        this.realmSet$uploadSendTo(diCom.uploadInfo().getSendTo());
        // A missing last upload clears the stored bytes; otherwise a copy of its raw data is kept.
        this.realmSet$uploadLastInfo(diCom.lastUploadInfo != null ? diCom.lastUploadInfo.rawdata.clone() : null);
        this.realmSet$blePasscode(diCom.getPasscode());
    }

    /**
     * These realmGet$/realmSet$ accessors read and write the plain fields on unmanaged instances,
     * while Realm's generated proxy subclass overrides them for managed ones, so code should go
     * through them rather than the fields.
     */
    @Override
    public byte[] realmGet$adjustmentHistoryData() {
        return this.adjustmentHistoryData;
    }

    @Override
    public long realmGet$blePasscode() {
        return this.blePasscode;
    }

    @Override
    public Wf7CurrentEntity realmGet$currentEntity() {
        return this.currentEntity;
    }

    @Override
    public int realmGet$deviceInfoType() {
        return this.deviceInfoType;
    }

    @Override
    public String realmGet$localname() {
        return this.localname;
    }

    @Override
    public String realmGet$macAddr() {
        return this.macAddr;
    }

    @Override
    public byte[] realmGet$manufactureData() {
        return this.manufactureData;
    }

    @Override
    public long realmGet$manufactureUnixtime() {
        return this.manufactureUnixtime;
    }

    @Override
    public long realmGet$serial() {
        return this.serial;
    }

    @Override
    public Wf7SettingsEntity realmGet$settingsEntity() {
        return this.settingsEntity;
    }

    @Override
    public byte[] realmGet$uploadLastInfo() {
        return this.uploadLastInfo;
    }

    @Override
    public String realmGet$uploadSendTo() {
        return this.uploadSendTo;
    }

    @Override
    public String realmGet$uuid() {
        return this.uuid;
    }

    @Override
    public void realmSet$adjustmentHistoryData(byte[] adjustmentHistoryData) {
        this.adjustmentHistoryData = adjustmentHistoryData;
    }

    @Override
    public void realmSet$blePasscode(long blePasscode) {
        this.blePasscode = blePasscode;
    }

    @Override
    public void realmSet$currentEntity(Wf7CurrentEntity currentEntity) {
        this.currentEntity = currentEntity;
    }

    @Override
    public void realmSet$deviceInfoType(int deviceInfoType) {
        this.deviceInfoType = deviceInfoType;
    }

    @Override
    public void realmSet$localname(String localname) {
        this.localname = localname;
    }

    @Override
    public void realmSet$macAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public void realmSet$manufactureData(byte[] manufactureData) {
        this.manufactureData = manufactureData;
    }

    @Override
    public void realmSet$manufactureUnixtime(long manufactureUnixtime) {
        this.manufactureUnixtime = manufactureUnixtime;
    }

    @Override
    public void realmSet$serial(long serial) {
        this.serial = serial;
    }

    @Override
    public void realmSet$settingsEntity(Wf7SettingsEntity settingsEntity) {
        this.settingsEntity = settingsEntity;
    }

    @Override
    public void realmSet$uploadLastInfo(byte[] uploadLastInfo) {
        this.uploadLastInfo = uploadLastInfo;
    }

    @Override
    public void realmSet$uploadSendTo(String uploadSendTo) {
        this.uploadSendTo = uploadSendTo;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
