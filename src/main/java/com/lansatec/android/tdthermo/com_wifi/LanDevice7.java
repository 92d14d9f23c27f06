/*
 * Adds only a constructor that passes the context on to ComTcpCommon.
 */
package com.lansatec.android.tdthermo.com_wifi;

import android.content.Context;

public class LanDevice7 extends ComTcpCommon {
    public LanDevice7(Context context) {
        super(context);
    }
}
