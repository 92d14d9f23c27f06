/*
 * Lazily builds one OkHttpClient with a 15 s connect timeout and 30 s read and write timeouts, and
 * hands that same instance to every caller.
 */
package com.lansatec.android.tdthermo.com_ws;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * アプリで1つだけ使う OkHttpClient（接続プール・スレッドを共有する）。
 */
public class OkHttpSingleton {

    private static OkHttpClient instance = null;

    private OkHttpSingleton() {
    }

    /**
     * Synchronized so two threads calling for the first time cannot build two clients.
     */
    public static synchronized OkHttpClient createInstance() {
        if (instance == null) {
            instance = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return instance;
    }
}
