/*
 * Stands in for IDeviceWlan with public fields that each getter returns unchanged, so a wireless
 * LAN slot is configured by assigning fields directly. DeviceInfoMock holds three of these, one
 * for each of wlan1() to wlan3().
 */
package com.lansatec.android.tdthermo.model.mock;

import com.lansatec.android.tdthermo.model.IDeviceWlan;
import com.lansatec.android.tdthermo.model.WlanSecurityMode;

public class DeviceWlanMock implements IDeviceWlan {

    public boolean enable;
    public String ssid;
    /**
     * Null until assigned, and getSecurityMode returns it as is, so
     * WlanSecurityMode.toWirelessLanSettingSecurityMode can only be called on it once it holds a
     * constant.
     */
    public WlanSecurityMode securityMode;
    public int wlanCh;
    public String password;
    public boolean dhcp;
    public String ipAddr;
    public String subnetMask;
    public String gateway;
    public String dns1;
    public String dns2;
    public boolean proxyEnable;
    public String proxyName;
    /**
     * Starts at 0, unlike DeviceUploadMock's port, which starts at 80.
     */
    public int proxyPort;

    @Override
    public boolean isEnable() { return enable; }

    @Override
    public String getSsid() { return ssid; }

    @Override
    public WlanSecurityMode getSecurityMode() { return securityMode; }

    @Override
    public int getWLanCh() { return wlanCh; }

    @Override
    public String getPassword() { return password; }

    @Override
    public boolean isDhcp() { return  dhcp; }

    @Override
    public String getIpAddr() { return ipAddr; }

    @Override
    public String getSubnetMask() { return subnetMask; }

    @Override
    public String getGateway() { return gateway; }

    @Override
    public String getDns1() { return dns1; }

    @Override
    public String getDns2() { return dns2; }

    @Override
    public boolean isProxyEnable() { return proxyEnable; }

    @Override
    public String getProxyName() { return proxyName; }

    @Override
    public int getProxyPort() { return proxyPort; }
    
}
