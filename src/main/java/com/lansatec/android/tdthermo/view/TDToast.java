/*
 * Shows a toast only for a non-null context and message and a duration of exactly LENGTH_SHORT or
 * LENGTH_LONG, and otherwise does nothing. showDebug adds a further gate on App.SHOW_DEBUG_TOAST.
 */
package com.lansatec.android.tdthermo.view;

import android.content.Context;
import android.widget.Toast;

import com.lansatec.android.tdthermo.App;

public class TDToast extends Toast {

    public TDToast(Context context) {
        super(context);
    }

    public static void show(Context context, String message, int dureation) {
        if (context != null && message != null) {
            if (dureation == Toast.LENGTH_LONG || dureation == Toast.LENGTH_SHORT) {
                Toast.makeText(context, message, dureation).show();
            }
        }
    }

    public static void showDebug(Context context, String message, int duration){
        if(App.SHOW_DEBUG_TOAST){
            show(context, message, duration);
        }
    }
}
