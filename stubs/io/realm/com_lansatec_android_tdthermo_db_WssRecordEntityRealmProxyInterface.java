// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.WssRecordEntity; the entity keeps its data in its own fields.
package io.realm;

/**
 * Four setters missing; Realm generates all.
 */
public interface com_lansatec_android_tdthermo_db_WssRecordEntityRealmProxyInterface {
    public Integer realmGet$ch1Rawdata();
    public Float realmGet$ch1Value();
    public Integer realmGet$ch2Rawdata();
    public Float realmGet$ch2Value();
    public long realmGet$dataID();
    public long realmGet$unixtime();
    public void realmSet$ch1Rawdata(Integer ch1Rawdata);
    public void realmSet$ch2Rawdata(Integer ch2Rawdata);
}
