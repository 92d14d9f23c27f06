/*
 * Presents one numbered WLAN slot of a device's settings result as an IDeviceWlan. The constructor
 * captures the slot's adapter once, so later getters reflect the settings result as it was at
 * construction. Proxy name and port instead read the device's per-slot fields live on each call.
 * Every adapter-based getter falls back to false, 0, an empty string or None when the slot had no
 * adapter.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;
import com.lansatec.android.tdthermo.utility.Stuff;

class DeviceWlanCom implements IDeviceWlan {

    private DeviceInfoCom diCom;
    private ScmdWf7GetSettingsResult.WlanAdapter wlan;
    private int index;

    DeviceWlanCom(DeviceInfoCom diCom, int index) {
        this.diCom = diCom;
        this.index = index;
        // getSettingsResult() is dereferenced directly, so it must be non-null when this object is
        // built; only wlan(index) may return null.
        wlan = this.diCom.getSettingsResult().wlan(index);
    }

    @Override
    public boolean isEnable() {
        return wlan != null ? wlan.isEnable() : false;
    }

    @Override
    public String getSsid() {
        return wlan != null ? wlan.getSsid() : "";
    }

    @Override
    public WlanSecurityMode getSecurityMode() {
        WlanSecurityMode result = WlanSecurityMode.None;
        int mode = wlan != null ? wlan.getSequrity() : 0;
        // Codes other than 0, 1 and 2 keep the initial None, e.g. 3 maps to None.
        switch (mode) {
            case 0:
                result = WlanSecurityMode.None;
                break;
            case 1:
                result = WlanSecurityMode.WEP;
                break;
            case 2:
                result = WlanSecurityMode.WPA;
                break;
        }
        return result;
    }

    @Override
    public String getPassword() {
        String result = "";
        if (wlan != null) {
            // Builds one '?' per character of the stored password length, e.g. length 8 gives
            // "????????"; the password text itself is never read.
            for (int i = 0; i < wlan.getPasswordLength(); i++) {
                result += "?";
            }
        }
        return result;
    }

    @Override
    public int getWLanCh() {
        return wlan != null ? wlan.getCh() : 0;
    }

    @Override
    public boolean isDhcp() {
        return wlan != null ? wlan.isDhcp() : false;
    }

    @Override
    public String getIpAddr() {
        // Stuff.toStr.ipAddr turns the adapter's raw address value into display text; the same
        // conversion serves subnet, gateway and both DNS entries.
        return wlan != null ? Stuff.toStr.ipAddr(wlan.getIpAddr()) : "";
    }

    @Override
    public String getSubnetMask() {
        return wlan != null ? Stuff.toStr.ipAddr(wlan.getSubnet()) : "";
    }

    @Override
    public String getGateway() {
        return wlan != null ? Stuff.toStr.ipAddr(wlan.getGateway()) : "";
    }

    @Override
    public String getDns1() {
        return wlan != null ? Stuff.toStr.ipAddr(wlan.getDns1()) : "";
    }

    @Override
    public String getDns2() {
        return wlan != null ? Stuff.toStr.ipAddr(wlan.getDns2()) : "";
    }

    @Override
    public boolean isProxyEnable() {
        return wlan != null ? wlan.isProxyEnable() : false;
    }

    @Override
    public String getProxyName() {
        String result = "";
        // Index 0, 1 and 2 select the first, second and third proxy fields; any other index
        // returns the empty string, and getProxyPort likewise returns 0.
        switch (this.index) {
            case 0:
                result = diCom.proxyName1;
                break;
            case 1:
                result = diCom.proxyName2;
                break;
            case 2:
                result = diCom.proxyName3;
                break;
        }
        return result;
    }

    @Override
    public int getProxyPort() {
        int result = 0;
        switch (this.index) {
            case 0:
                result = diCom.proxyPort1;
                break;
            case 1:
                result = diCom.proxyPort2;
                break;
            case 2:
                result = diCom.proxyPort3;
                break;
        }
        return result;
    }
}
