// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.Wf7DeviceInfoEntity; the entity keeps its data in its own fields.
package io.realm;

import com.lansatec.android.tdthermo.db.Wf7CurrentEntity;
import com.lansatec.android.tdthermo.db.Wf7SettingsEntity;

public interface com_lansatec_android_tdthermo_db_Wf7DeviceInfoEntityRealmProxyInterface {
    public byte[] realmGet$adjustmentHistoryData();
    public long realmGet$blePasscode();
    public Wf7CurrentEntity realmGet$currentEntity();
    public int realmGet$deviceInfoType();
    public String realmGet$localname();
    public String realmGet$macAddr();
    public byte[] realmGet$manufactureData();
    public long realmGet$manufactureUnixtime();
    public long realmGet$serial();
    public Wf7SettingsEntity realmGet$settingsEntity();
    public byte[] realmGet$uploadLastInfo();
    public String realmGet$uploadSendTo();
    public String realmGet$uuid();
    public void realmSet$adjustmentHistoryData(byte[] adjustmentHistoryData);
    public void realmSet$blePasscode(long blePasscode);
    public void realmSet$currentEntity(Wf7CurrentEntity currentEntity);
    public void realmSet$deviceInfoType(int deviceInfoType);
    public void realmSet$localname(String localname);
    public void realmSet$macAddr(String macAddr);
    public void realmSet$manufactureData(byte[] manufactureData);
    public void realmSet$manufactureUnixtime(long manufactureUnixtime);
    public void realmSet$serial(long serial);
    public void realmSet$settingsEntity(Wf7SettingsEntity settingsEntity);
    public void realmSet$uploadLastInfo(byte[] uploadLastInfo);
    public void realmSet$uploadSendTo(String uploadSendTo);
    public void realmSet$uuid(String uuid);
}
