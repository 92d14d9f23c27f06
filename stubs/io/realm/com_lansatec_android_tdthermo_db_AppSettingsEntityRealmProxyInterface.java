// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.AppSettingsEntity; the entity keeps its data in its own fields.
package io.realm;

import com.lansatec.android.tdthermo.db.WssAccountEntity;

/**
 * The interface Realm generates has both a realmGet$ and a realmSet$ for each persisted field, but
 * here deviceToken, favoriteDeviceSerials, isSendEmptyAbr, isSendEmptyJpn and wssAccounts have
 * only getters.
 */
public interface com_lansatec_android_tdthermo_db_AppSettingsEntityRealmProxyInterface {
    public String realmGet$deviceToken();
    public long realmGet$deviceTokenSendDate();
    public RealmList<Long> realmGet$favoriteDeviceSerials();
    public boolean realmGet$isSendEmptyAbr();
    public boolean realmGet$isSendEmptyJpn();
    public int realmGet$recordAcquisitionCount();
    public boolean realmGet$showChartDescr();
    public long realmGet$supportInfoLastUpdate();
    public long realmGet$supportInfoRecieved();
    public boolean realmGet$supportInfoShowNewIcon();
    public boolean realmGet$warningSoundEnable();
    public int realmGet$warningSoundID();
    public float realmGet$warningSoundVolume();
    public boolean realmGet$warningViblation();
    public RealmList<WssAccountEntity> realmGet$wssAccounts();
    public void realmSet$deviceTokenSendDate(long deviceTokenSendDate);
    public void realmSet$recordAcquisitionCount(int recordAcquisitionCount);
    public void realmSet$showChartDescr(boolean showChartDescr);
    public void realmSet$supportInfoLastUpdate(long supportInfoLastUpdate);
    public void realmSet$supportInfoRecieved(long supportInfoRecieved);
    public void realmSet$supportInfoShowNewIcon(boolean supportInfoShowNewIcon);
    public void realmSet$warningSoundEnable(boolean warningSoundEnable);
    public void realmSet$warningSoundID(int warningSoundID);
    public void realmSet$warningSoundVolume(float warningSoundVolume);
    public void realmSet$warningViblation(boolean warningViblation);
}
