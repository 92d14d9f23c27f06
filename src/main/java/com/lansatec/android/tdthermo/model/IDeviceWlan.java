/*
 * Settings of one WLAN slot: enable, SSID, security, password text, channel, addressing and proxy;
 * DeviceWlanCom and DeviceWlanEmpty implement it.
 */
package com.lansatec.android.tdthermo.model;

public interface IDeviceWlan {
    boolean isEnable();
    String getSsid();
    WlanSecurityMode getSecurityMode();
    String getPassword();
    int getWLanCh();
    boolean isDhcp();
    String getIpAddr();
    String getSubnetMask();
    String getGateway();
    String getDns1();
    String getDns2();
    boolean isProxyEnable();
    String getProxyName();
    int getProxyPort();
}
