/*
 * Holds process-wide state in static fields. onCreate initialises Realm, opens the database with
 * the configured file name, schema version and migration, creates the device info manager, then
 * loads the selected account from stored settings. Other code writes to the database through doc
 * and uses the static helpers for context and resources. Those helpers all read the instance
 * stored in onCreate, so they can be used only after it has run.
 */
package com.lansatec.android.tdthermo;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.Migration;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoManager;
import com.lansatec.android.tdthermo.model.ReportInfoManager;
import com.lansatec.android.tdthermo.utility.Define;

import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * アプリケーション全体で共有する状態 (データベース、端末情報、ログイン中のアカウント).
 */
public class App extends Application {

    public static Realm realm;
    public static DeviceInfoManager diMgr;
    public static ReportInfoManager reportInfoManager;     // レポート画面に渡す記録ファイル
    public static long lastRecvWssDeviceList = 0;          // クラウドの端末一覧を最後に受信した時刻
    public static boolean SHOW_DEBUG_TOAST = false;        // デバッグ用トーストを表示するか

    private static App instance;

    // 選択中のアカウント (設定からの切り離しコピー). ワーカースレッドからも読まれる.
    private static volatile WssAccountEntity account = new WssAccountEntity();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that anything created later in this method can already use
        // the static helpers.
        instance = this;

        // Realm.init must run before any configuration is built or any instance is opened.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(Define.REALM_FILE_NAME)
                .schemaVersion(Define.REALM_SCHEMA_VERSION)
                .migration(new Migration())
                .build();
        realm = Realm.getInstance(config);

        diMgr = new DeviceInfoManager();
        setAccount(AppSettingsEntity.get().getWssAccount());
    }

    /**
     * ブロックをRealmの書き込みトランザクション内で同期実行する.
     * 既にトランザクション中 (入れ子の呼び出し) ならそのまま実行する.
     */
    public static void doc(Runnable block) {
        // Realm does not allow one transaction to begin inside another, so a nested call just runs
        // inside the outer transaction and commits with it.
        if (realm.isInTransaction()) {
            block.run();
        } else {
            // executeTransaction commits when the block returns and cancels the transaction if the
            // block throws.
            realm.executeTransaction(r -> block.run());
        }
    }

    public static WssAccountEntity getAccount() {
        return account;
    }

    public static void setAccount(WssAccountEntity newAccount) {
        // Replaces the whole reference; because the field is volatile, worker threads see the new
        // object on their next read.
        account = newAccount;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getAppString(int resId) {
        return instance.getString(resId);
    }

    public static int getAppColor(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static Drawable getAppDrawable(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static boolean isLocaleJpn() {
        // Compares only the language code, so any Japanese-language locale counts, whatever its
        // country.
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
