/*
 * Forwards debug, info, warning and error messages to android.util.Log under one fixed tag, with
 * an error variant that also logs a Throwable's stack trace.
 */
package com.lansatec.android.tdthermo.utility;

import android.util.Log;

/**
 * ログ出力 (android.util.Log, タグはアプリ共通).
 */
public class LogUtil {

    private static final String TAG = "App";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
