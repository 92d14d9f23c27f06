/*
 * Extends the stored-results device info with a handle to a LAN device and logs each assignment,
 * including a null one.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_wifi.LanDevice7;
import com.lansatec.android.tdthermo.utility.LogUtil;

public class DeviceInfoLan extends DeviceInfoCom {
    private LanDevice7 lan;

    public void setLanDevice(LanDevice7 lan) {
        this.lan = lan;
        LogUtil.d("lan = " + ((lan != null) ? lan.toString() : "null"));
    }
    public LanDevice7 getLanDevice() { return this.lan; }
}
