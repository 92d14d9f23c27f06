// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.WssAccountEntity; the entity keeps its data in its own fields.
package io.realm;

public interface com_lansatec_android_tdthermo_db_WssAccountEntityRealmProxyInterface {
    public String realmGet$userID();
    public String realmGet$userPassword();
    public void realmSet$userID(String userID);
    public void realmSet$userPassword(String userPassword);
}
