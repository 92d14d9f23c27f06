/*
 * Reports whether the device has a connected active network, asking ConnectivityManager through
 * the application context.
 */
package com.lansatec.android.tdthermo.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansatec.android.tdthermo.App;

/**
 * ネットワーク接続状態の確認.
 */
public class NetworkUtil {

    /**
     * 端末がネットワークに接続しているか (接続中のネットワークがあればtrue).
     */
    public static boolean canConnectToNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no default network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
