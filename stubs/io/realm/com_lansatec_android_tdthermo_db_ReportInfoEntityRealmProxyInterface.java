// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.ReportInfoEntity; the entity keeps its data in its own fields.
package io.realm;

/**
 * Most setters missing; Realm generates all.
 */
public interface com_lansatec_android_tdthermo_db_ReportInfoEntityRealmProxyInterface {
    public boolean realmGet$isCh1Enable();
    public boolean realmGet$isCh2Enable();
    public long realmGet$serial();
    public String realmGet$title();
    public void realmSet$serial(long serial);
}
