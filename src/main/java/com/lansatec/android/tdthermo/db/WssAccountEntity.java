/*
 * Stores one account's user ID and password as a Realm object, plus helpers that classify the
 * account from its ID. The constructor sets both strings to empty, so an account counts as valid
 * only once a non-empty ID is stored. The helpers assume the ID is non-null.
 */
package com.lansatec.android.tdthermo.db;

import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_WssAccountEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class WssAccountEntity  extends RealmObject
        implements com_lansatec_android_tdthermo_db_WssAccountEntityRealmProxyInterface {
    //ユーザ情報
    public String userID; //TODO: プロダクション環境では普通テキスト保存してはいけない。

    public String userPassword; //TODO: プロダクション環境では普通テキスト保存してはいけない。

    public WssAccountEntity() {
        // Realmのプロキシとして生成された場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$userID("");
        this.realmSet$userPassword("");
    }

    //日本向けアカウントであるか
    public boolean isJpnAccount(){
        // head holds the first two characters, lowercased, or an empty string for shorter IDs; for
        // example "TB123" gives "tb" and matches, while "ondtori" must match exactly and is
        // case-sensitive.
        final String head = this.realmGet$userID().length() >= 2 ? this.realmGet$userID()
                .toLowerCase()
                .substring(0, 2) : "";

        return (this.realmGet$userID().equals("ondtori")
                || head.equals("tb")
                || head.equals("rb"));
    }
    //Wssの読み込み専用アカウントか
    public boolean isReadonly(){
        // Case-sensitive, unlike isJpnAccount: "rb1" is read-only, but "RB1" is not, although both
        // count as Japanese accounts.
        return !this.realmGet$userID().isEmpty() &&  this.realmGet$userID().charAt(0) == 'r';
    }
    public boolean isValidAccount(){
        // An empty ID, the constructor default, marks the account as not set up.
        return !this.realmGet$userID().equals("");
    }

    @Override
    public String realmGet$userID() {
        return this.userID;
    }

    @Override
    public String realmGet$userPassword() {
        return this.userPassword;
    }

    @Override
    public void realmSet$userID(String userID) {
        this.userID = userID;
    }

    @Override
    public void realmSet$userPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
