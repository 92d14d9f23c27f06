/*
 * Pairs a raw log message with a string resource ID; localizedMessage resolves only the resource,
 * never the raw message.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

class LogParameter {
    String message = "";
    /**
     * Default key used when no key is set through make.
     */
    int locKey = R.string.log_unknown;

    static LogParameter make(String message, int key) {
        LogParameter result = new LogParameter();
        result.message = message;
        result.locKey = key;
        return result;
    }

    String localizedMessage() {
        return App.getAppString(locKey);
    }
}
