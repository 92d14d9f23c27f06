/*
 * Holds app-wide settings as a Realm object that the app treats as one shared record. On its first
 * call in a process, get() inserts a fresh record, then caches whichever record findFirst returns.
 * The record keeps a list of web-storage accounts, with wssAccountIndex pointing at the selected
 * one, plus the serials registered over Bluetooth LE. The account and BLE helpers make their
 * writes inside App.doc lambdas, while find and isBleRegistered read the lists directly. The
 * realmGet$ and realmSet$ methods implement the proxy interface over the plain fields.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.utility.Stuff;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_AppSettingsEntityRealmProxyInterface;
import io.realm.annotations.Ignore;

/**
 * アプリケーション全体の設定
 */

public class AppSettingsEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_AppSettingsEntityRealmProxyInterface {

    /**
     * Position of the selected account in wssAccounts. The constructor's -1 means none is
     * selected, and out-of-range values make getWssAccount return a blank entity.
     */
    public int     wssAccountIndex;
    public long    supportInfoRecieved;
    public long    supportInfoLastUpdate;
    public boolean supportInfoShowNewIcon;
    public int     recordAcquisitionCount;
    public boolean showChartDescr;

    public String                 deviceToken;
    public RealmList<Long>        favoriteDeviceSerials;
    public boolean                isSendEmptyJpn;
    public boolean                isSendEmptyAbr;
    public long                   deviceTokenSendDate;

    public boolean                warningViblation;   // アラーム画面のバイブレーション
    public boolean                warningSoundEnable; // アラーム画面のサウンド
    public int                    warningSoundID;     // アラーム画面に鳴らすサウンドID
    public float                  warningSoundVolume; // アラーム画面のサウンド音量


    /**
     * Accounts are matched by exact userID, and upsert keeps at most one entry per ID.
     */
    public RealmList<WssAccountEntity>  wssAccounts;
    /**
     * upsertBleRegistered keeps each serial at most once, so deleteBleRegistered only needs to
     * remove the first match.
     */
    public RealmList<Long>              bleRegisteredSerials;

    @Ignore
    private static AppSettingsEntity objInMainThread = null;


    /**
     * deviceTokenSendDate starts at the creation time, and recordAcquisitionCount at 16000. The
     * RealmList fields are not set here.
     */
    public AppSettingsEntity() {
        wssAccountIndex = -1;
        supportInfoRecieved = 0;
        supportInfoLastUpdate = 0;
        supportInfoShowNewIcon = false;
        recordAcquisitionCount = 16000; // initialize param
        showChartDescr = true;
        deviceToken = "";
        deviceTokenSendDate = Stuff.getCurrentUnixtime();
        isSendEmptyJpn = false;
        isSendEmptyAbr = false;
    }

    /**
     * A new record is inserted whenever the cache is empty, and the cache then takes whatever
     * record findFirst returns.
     */
    public static AppSettingsEntity get(){
        if( null == objInMainThread ){
            // レコードを追加し、先頭のレコードを使う
            App.doc( () -> App.realm.insert(new AppSettingsEntity()) );
            objInMainThread =
                    App.realm.where(AppSettingsEntity.class).findFirst();
        }
        return objInMainThread;
    }

    /**
     * アカウントを登録
     */
    public void upsert(String userID, String password, boolean doSelect) {
        // Replaces the password of the first account with an equal userID; otherwise it appends a
        // new account. With doSelect, find runs after the append, so a new user added to two
        // existing accounts becomes index 2.
        App.doc( () -> {

            boolean hasAccount;

            hasAccount = false;
            for(WssAccountEntity a : wssAccounts) {
                if( a.userID.equals(userID) ){
                    a.userPassword = password;
                    hasAccount = true;
                    break;
                }
            }
            if (!hasAccount) {
                WssAccountEntity w = new WssAccountEntity();
                w.userID = userID;
                w.userPassword = password;
                wssAccounts.add(w);
            }
            if( doSelect )  wssAccountIndex = this.find(userID);
        });
    }

    public void upsert(WssAccountEntity worker, boolean doSelect) {
        // Only userID and userPassword are read from worker; its other fields are not stored.
        upsert(worker.userID, worker.userPassword, doSelect);
    }


    public void delete(String userID) {
        App.doc( () -> {
            // A missing userID gives -1, which skips the removal and the index shift but still
            // reaches the clean-up below.
            int targetIndex = this.find(userID);
            if( 0 <= targetIndex ) wssAccounts.remove(targetIndex);
            // Removing an entry before the selection shifts it down so it stays on the same
            // account. For example, with index 2 selected, deleting index 0 makes it 1.
            if( 0 <= targetIndex && targetIndex < wssAccountIndex ) wssAccountIndex--;
            // Every WssCurrentEntity is deleted on each call, even when userID was not found.
            App.realm.where(WssCurrentEntity.class).findAll().deleteAllFromRealm();

            // This keeps the index inside the list. Deleting the last entry while it is selected
            // (index 2 of 3) moves the index to 1. With an empty list, an index of 0 becomes -1,
            // while -1 becomes 0.
            if  (wssAccountIndex >= wssAccounts.size()) wssAccountIndex = wssAccounts.size() - 1;
            else if( wssAccountIndex < 0 )              wssAccountIndex = 0;
        });
    }

    public int find(String userID){
        // This is a linear scan that returns the first index whose userID equals the argument, or
        // -1. It throws if any stored userID is null.
        int foundIndex = -1;
        for(int i = 0; i < wssAccounts.size(); i++){
            if( wssAccounts.get(i).userID.equals(userID) ){
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    boolean has(String userID){
        return 0 <= find(userID);
    }


    /**
     * 指定のWebAccountをCurrentに指定
     * @param account ログインアカウントのユーザーID
     */
    public void select(String account) {
        // Unlike select(int), an unknown ID is not ignored: it sets the index to -1.
        App.doc( () -> wssAccountIndex = find(account) );
    }

    /**
     * 選択中のWebAccountを指定する.
     * @param targetIndex ログインアカウントの配列番号
     */
    public void select(int targetIndex) {
        // Out-of-range indices are ignored and leave the current selection unchanged.
        if (targetIndex >= 0 && targetIndex < wssAccounts.size()) {
            App.doc( () -> wssAccountIndex = targetIndex );
        }
    }

    public WssAccountEntity copyWssAccountInfo(String account){
        int i = this.find(account);
        // This returns a detached copy made by copyFromRealm, or null when the ID is absent. Edits
        // to the copy are stored only through upsert.
        if     ( i < 0 || i >= wssAccounts.size() ) return null;
        WssAccountEntity a = wssAccounts.get(i);
        return App.realm.copyFromRealm(a);
    }




    /**
     * enable must be non-null because it is unboxed into the boolean field.
     */
    public void setRegisterPushEnableJpn(Boolean enable){
        App.doc( () -> isSendEmptyJpn = enable );
    }

    public void setRegisterPushEnableAbr(Boolean enable){
        App.doc( () -> isSendEmptyAbr = enable );
    }


    public WssAccountEntity getWssAccount(){
        // This returns a detached copy of the selected account or a new blank entity, so callers
        // never get null.
        if( wssAccountIndex >= 0 && wssAccountIndex < wssAccounts.size() )
            return App.realm.copyFromRealm( wssAccounts.get(wssAccountIndex) );
        else
            return new WssAccountEntity();
    }


    /**
     * BluetoothLEで登録済みかを判定する
     */
    public boolean isBleRegistered(long serial) {
        for(int i = 0; i < bleRegisteredSerials.size(); i++) {
            // serial is boxed to Long, so equals compares by value.
            if( bleRegisteredSerials.get(i).equals(serial) ) return true;
        }
        return false;
    }

    /**
     * BluetoothLE登録済みを追加する
     */
    public void upsertBleRegistered(long serial) {
        // The duplicate check runs before App.doc, so only new serials cause a write.
        if( !isBleRegistered(serial) ){
            App.doc( () -> bleRegisteredSerials.add(serial));
        }
    }


    /**
     * BluetoothLE登録済みを削除する
     */
    public void deleteBleRegistered(long serial) {
        // Only the first matching serial is removed; the break also stops the index shift from
        // skipping elements.
        App.doc( () -> {
            for(int i=0; i < bleRegisteredSerials.size(); i++ )
                if(bleRegisteredSerials.get(i).equals(serial)){ bleRegisteredSerials.remove(i); break; }
        });
    }

    /**
     * These getters read the plain fields directly. There are no accessors here for
     * wssAccountIndex, bleRegisteredSerials or deviceToken assignment.
     */
    @Override
    public String realmGet$deviceToken() {
        return this.deviceToken;
    }

    @Override
    public long realmGet$deviceTokenSendDate() {
        return this.deviceTokenSendDate;
    }

    @Override
    public RealmList<Long> realmGet$favoriteDeviceSerials() {
        return this.favoriteDeviceSerials;
    }

    @Override
    public boolean realmGet$isSendEmptyAbr() {
        return this.isSendEmptyAbr;
    }

    @Override
    public boolean realmGet$isSendEmptyJpn() {
        return this.isSendEmptyJpn;
    }

    @Override
    public int realmGet$recordAcquisitionCount() {
        return this.recordAcquisitionCount;
    }

    @Override
    public boolean realmGet$showChartDescr() {
        return this.showChartDescr;
    }

    @Override
    public long realmGet$supportInfoLastUpdate() {
        return this.supportInfoLastUpdate;
    }

    @Override
    public long realmGet$supportInfoRecieved() {
        return this.supportInfoRecieved;
    }

    @Override
    public boolean realmGet$supportInfoShowNewIcon() {
        return this.supportInfoShowNewIcon;
    }

    @Override
    public boolean realmGet$warningSoundEnable() {
        return this.warningSoundEnable;
    }

    @Override
    public int realmGet$warningSoundID() {
        return this.warningSoundID;
    }

    @Override
    public float realmGet$warningSoundVolume() {
        return this.warningSoundVolume;
    }

    @Override
    public boolean realmGet$warningViblation() {
        return this.warningViblation;
    }

    @Override
    public RealmList<WssAccountEntity> realmGet$wssAccounts() {
        return this.wssAccounts;
    }

    /**
     * These setters write the plain fields without going through App.doc.
     */
    @Override
    public void realmSet$deviceTokenSendDate(long deviceTokenSendDate) {
        this.deviceTokenSendDate = deviceTokenSendDate;
    }

    @Override
    public void realmSet$recordAcquisitionCount(int recordAcquisitionCount) {
        this.recordAcquisitionCount = recordAcquisitionCount;
    }

    @Override
    public void realmSet$showChartDescr(boolean showChartDescr) {
        this.showChartDescr = showChartDescr;
    }

    @Override
    public void realmSet$supportInfoLastUpdate(long supportInfoLastUpdate) {
        this.supportInfoLastUpdate = supportInfoLastUpdate;
    }

    @Override
    public void realmSet$supportInfoRecieved(long supportInfoRecieved) {
        this.supportInfoRecieved = supportInfoRecieved;
    }

    @Override
    public void realmSet$supportInfoShowNewIcon(boolean supportInfoShowNewIcon) {
        this.supportInfoShowNewIcon = supportInfoShowNewIcon;
    }

    @Override
    public void realmSet$warningSoundEnable(boolean warningSoundEnable) {
        this.warningSoundEnable = warningSoundEnable;
    }

    @Override
    public void realmSet$warningSoundID(int warningSoundID) {
        this.warningSoundID = warningSoundID;
    }

    @Override
    public void realmSet$warningSoundVolume(float warningSoundVolume) {
        this.warningSoundVolume = warningSoundVolume;
    }

    @Override
    public void realmSet$warningViblation(boolean warningViblation) {
        this.warningViblation = warningViblation;
    }
}
