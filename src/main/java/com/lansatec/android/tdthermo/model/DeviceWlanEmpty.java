/*
 * WLAN view for a slot with nothing configured: every getter returns a constant, with flags false,
 * security None, channel and port 0, and empty strings for SSID, password, addresses and proxy
 * name. These values match what DeviceWlanCom reports when its slot has no adapter, except that
 * DeviceWlanCom still reads proxy name and port from the device.
 */
package com.lansatec.android.tdthermo.model;

public class DeviceWlanEmpty implements IDeviceWlan {
    @Override
    public boolean isEnable() {
        return false;
    }

    @Override
    public String getSsid() {
        return "";
    }

    @Override
    public WlanSecurityMode getSecurityMode() {
        return WlanSecurityMode.None;
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public int getWLanCh() {
        return 0;
    }

    @Override
    public boolean isDhcp() {
        return false;
    }

    @Override
    public String getIpAddr() {
        return "";
    }

    @Override
    public String getSubnetMask() {
        return "";
    }

    @Override
    public String getGateway() {
        return "";
    }

    @Override
    public String getDns1() {
        return "";
    }

    @Override
    public String getDns2() {
        return "";
    }

    @Override
    public boolean isProxyEnable() {
        return false;
    }

    @Override
    public String getProxyName() {
        return "";
    }

    @Override
    public int getProxyPort() {
        return 0;
    }
}
