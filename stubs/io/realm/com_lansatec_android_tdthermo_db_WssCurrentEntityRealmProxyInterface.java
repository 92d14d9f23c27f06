// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.WssCurrentEntity; the entity keeps its data in its own fields.
package io.realm;

public interface com_lansatec_android_tdthermo_db_WssCurrentEntityRealmProxyInterface {
    public long realmGet$recvUnixtime();
    public long realmGet$serial();
    public String realmGet$src();
    public void realmSet$recvUnixtime(long value);
    public void realmSet$serial(long value);
    public void realmSet$src(String value);
}
