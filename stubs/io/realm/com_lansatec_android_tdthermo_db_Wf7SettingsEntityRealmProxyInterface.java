// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.Wf7SettingsEntity; the entity keeps its data in its own fields.
package io.realm;

public interface com_lansatec_android_tdthermo_db_Wf7SettingsEntityRealmProxyInterface {
    public byte[] realmGet$rawdata();
    public long realmGet$recvUnixtime();
    public void realmSet$rawdata(byte[] rawdata);
    public void realmSet$recvUnixtime(long recvUnixtime);
}
