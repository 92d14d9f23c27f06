/*
 * Keeps one settings response, its receive time and raw bytes, as a Realm object. The create
 * overloads accept either the generic or the 7xA result and return null for null input, which lets
 * the caller clear a link. toResult and toResult7xA rebuild result objects from the stored data.
 * Byte arrays are cloned in both directions, so an entity and a result never share one.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;

import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_Wf7SettingsEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Wf7SettingsEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_Wf7SettingsEntityRealmProxyInterface {
    /**
     * Copied from the result's recievedUnixtime and handed back unchanged by both conversion
     * methods.
     */
    public long recvUnixtime;
    public byte[] rawdata;

    public Wf7SettingsEntity() {
        // Realmのプロキシとして生成された場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$recvUnixtime(0);
    }

    public static Wf7SettingsEntity create(final ScmdWf7GetSettingsResult data) {
        // Null in gives null out; Wf7DeviceInfoEntity.assign relies on this to clear its settings
        // link.
        if (data == null) {
            return null;
        }

        Wf7SettingsEntity tmp = new Wf7SettingsEntity();
        tmp.realmSet$recvUnixtime(data.recievedUnixtime);
        // The result's rawdata must be non-null, since clone is called on it directly.
        tmp.realmSet$rawdata(data.rawdata.clone());
        return tmp;
    }
    //7xA用の設定結果から生成する
    public static Wf7SettingsEntity create(final ScmdWf7GetSettings7xAResult data) {
        if (data == null) {
            return null;
        }
        Wf7SettingsEntity tmp = new Wf7SettingsEntity();
        tmp.realmSet$recvUnixtime(data.recievedUnixtime);
        tmp.realmSet$rawdata(data.rawdata.clone());
        return tmp;
    }

    /**
     * An entity made only by the constructor has null rawdata, and this call then throws
     * NullPointerException.
     */
    public ScmdWf7GetSettingsResult toResult() {
        ScmdWf7GetSettingsResult ret = new ScmdWf7GetSettingsResult();
        ret.recievedUnixtime = this.realmGet$recvUnixtime();
        ret.rawdata = this.realmGet$rawdata().clone();
        return ret;
    }

    /**
     * Returns the same bytes wrapped as a 7xA result, whichever result type they came from.
     */
    public ScmdWf7GetSettings7xAResult toResult7xA() {
        ScmdWf7GetSettings7xAResult ret = new ScmdWf7GetSettings7xAResult();
        ret.recievedUnixtime = this.realmGet$recvUnixtime();
        ret.rawdata = this.realmGet$rawdata().clone();
        return ret;
    }

    @Override
    public byte[] realmGet$rawdata() {
        return this.rawdata;
    }

    @Override
    public long realmGet$recvUnixtime() {
        return this.recvUnixtime;
    }

    @Override
    public void realmSet$rawdata(byte[] rawdata) {
        this.rawdata = rawdata;
    }

    @Override
    public void realmSet$recvUnixtime(long recvUnixtime) {
        this.recvUnixtime = recvUnixtime;
    }
}
