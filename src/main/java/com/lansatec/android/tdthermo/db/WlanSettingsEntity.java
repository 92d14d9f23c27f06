/*
 * Stores a wireless LAN configuration as a Realm object and converts it to and from the
 * WirelessLanSetting model. createEntity stamps the current time in seconds and stores the
 * security mode as its raw integer through toRawValue. toWirelessLanSetting maps that integer back
 * with a switch. assign copies every field from another entity through the accessors, so it works
 * whether either side is managed, though a managed target needs a write transaction.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.model.WirelessLanSetting;

import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_WlanSettingsEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class WlanSettingsEntity extends RealmObject
        implements com_lansatec_android_tdthermo_db_WlanSettingsEntityRealmProxyInterface {
    
    /**
     * Seconds since the epoch, as set by createEntity.
     */
    public long lastUpdate;
    /**
     * Filled only through assign: createEntity stores an empty string and toWirelessLanSetting
     * does not read it.
     */
    public String macAddr;
    public boolean enable;
    public String ssid;
    /**
     * Raw security code read back by toWirelessLanSetting: 0 is None, 1 is WEP, 2 is WPA_WPA2_PSK.
     */
    public int security;
    public String password;
    public boolean dhcp;
    public String ipAddr;
    public String subnetMask;
    public String gateway;
    public String dns1;
    public String dns2;
    public boolean proxy;
    public String proxyName;
    public int proxyPort;
    
    public WlanSettingsEntity() {
        // Realmのプロキシとして生成された場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults are empty strings, DHCP on and everything else off or 0; lastUpdate keeps its
        // field default of 0.
        this.realmSet$macAddr("");
        this.realmSet$enable(false);
        this.realmSet$ssid("");
        this.realmSet$security(0);
        this.realmSet$password("");
        this.realmSet$dhcp(true);
        this.realmSet$ipAddr("");
        this.realmSet$subnetMask("");
        this.realmSet$gateway("");
        this.realmSet$dns1("");
        this.realmSet$dns2("");
        this.realmSet$proxy(false);
        this.realmSet$proxyName("");
        this.realmSet$proxyPort(0);
    }
    
    /**
     * Copies all fifteen stored fields, including lastUpdate and macAddr, so the target becomes a
     * full duplicate of other.
     */
    public void assign(WlanSettingsEntity other) {
        this.realmSet$lastUpdate(other.realmGet$lastUpdate());
        this.realmSet$macAddr(other.realmGet$macAddr());
        this.realmSet$enable(other.realmGet$enable());
        this.realmSet$ssid(other.realmGet$ssid());
        this.realmSet$security(other.realmGet$security());
        this.realmSet$password(other.realmGet$password());
        this.realmSet$dhcp(other.realmGet$dhcp());
        this.realmSet$ipAddr(other.realmGet$ipAddr());
        this.realmSet$subnetMask(other.realmGet$subnetMask());
        this.realmSet$gateway(other.realmGet$gateway());
        this.realmSet$dns1(other.realmGet$dns1());
        this.realmSet$dns2(other.realmGet$dns2());
        this.realmSet$proxy(other.realmGet$proxy());
        this.realmSet$proxyName(other.realmGet$proxyName());
        this.realmSet$proxyPort(other.realmGet$proxyPort());
    }
    
    public WirelessLanSetting toWirelessLanSetting() {
        WirelessLanSetting ret = new WirelessLanSetting();
        // Narrowed to int, so a seconds value above 2147483647 would wrap negative.
        ret.setLastSetUnixtime((int)this.realmGet$lastUpdate());
        ret.setWLanEnable(this.realmGet$enable());
        ret.setSsid(this.realmGet$ssid());
        // A code outside 0 to 2 matches no case and leaves the model's security mode unset; for
        // example 2 gives WPA_WPA2_PSK, but 3 sets nothing.
        switch (this.realmGet$security()) {
            case 0:
                ret.setwLanSecurity(WirelessLanSetting.SecurityMode.None);
                break;
            case 1:
                ret.setwLanSecurity(WirelessLanSetting.SecurityMode.WEP);
                break;
            case 2:
                ret.setwLanSecurity(WirelessLanSetting.SecurityMode.WPA_WPA2_PSK);
                break;
        }
        ret.setwLanPassword(this.realmGet$password());
        ret.setDhcpEnabled(this.realmGet$dhcp());
        ret.setIpAddress(this.realmGet$ipAddr());
        ret.setSubnetMask(this.realmGet$subnetMask());
        ret.setDefaultGateway(this.realmGet$gateway());
        ret.setDns1(this.realmGet$dns1());
        ret.setDns2(this.realmGet$dns2());
        ret.setProxyEnabled(this.realmGet$proxy());
        ret.setProxyAddress(this.realmGet$proxyName());
        ret.setProxyPortNo(this.realmGet$proxyPort());
        return ret;
    }
    
    /**
     * Builds an unmanaged entity from the model; the caller decides whether to store it.
     */
    public static WlanSettingsEntity createEntity(WirelessLanSetting setting) {
        WlanSettingsEntity ret = new WlanSettingsEntity();
        // Milliseconds divided by 1000 with truncation, so 12,345 ms becomes 12 seconds.
        ret.realmSet$lastUpdate(new Date().getTime() / 1000);
        ret.realmSet$macAddr("");
        ret.realmSet$enable(setting.getWLanEnable());
        ret.realmSet$ssid(setting.getSsid());
        // The raw value stored here is what the switch in toWirelessLanSetting maps back to a
        // mode.
        ret.realmSet$security(setting.getwLanSecurity().toRawValue());
        ret.realmSet$password(setting.getwLanPassword());
        ret.realmSet$dhcp(setting.isDhcpEnabled());
        ret.realmSet$ipAddr(setting.getIpAddress());
        ret.realmSet$subnetMask(setting.getSubnetMask());
        ret.realmSet$gateway(setting.getDefaultGateway());
        ret.realmSet$dns1(setting.getDns1());
        ret.realmSet$dns2(setting.getDns2());
        ret.realmSet$proxy(setting.isProxyEnabled());
        ret.realmSet$proxyName(setting.getProxyAddress());
        ret.realmSet$proxyPort(setting.getProxyPortNo());
        return ret;
    }

    /**
     * Plain field accessors for unmanaged instances; Realm's proxy subclass overrides them for
     * managed objects.
     */
    @Override
    public boolean realmGet$dhcp() {
        return this.dhcp;
    }

    @Override
    public String realmGet$dns1() {
        return this.dns1;
    }

    @Override
    public String realmGet$dns2() {
        return this.dns2;
    }

    @Override
    public boolean realmGet$enable() {
        return this.enable;
    }

    @Override
    public String realmGet$gateway() {
        return this.gateway;
    }

    @Override
    public String realmGet$ipAddr() {
        return this.ipAddr;
    }

    @Override
    public long realmGet$lastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public String realmGet$macAddr() {
        return this.macAddr;
    }

    @Override
    public String realmGet$password() {
        return this.password;
    }

    @Override
    public boolean realmGet$proxy() {
        return this.proxy;
    }

    @Override
    public String realmGet$proxyName() {
        return this.proxyName;
    }

    @Override
    public int realmGet$proxyPort() {
        return this.proxyPort;
    }

    @Override
    public int realmGet$security() {
        return this.security;
    }

    @Override
    public String realmGet$ssid() {
        return this.ssid;
    }

    @Override
    public String realmGet$subnetMask() {
        return this.subnetMask;
    }

    @Override
    public void realmSet$dhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    @Override
    public void realmSet$dns1(String dns1) {
        this.dns1 = dns1;
    }

    @Override
    public void realmSet$dns2(String dns2) {
        this.dns2 = dns2;
    }

    @Override
    public void realmSet$enable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void realmSet$gateway(String gateway) {
        this.gateway = gateway;
    }

    @Override
    public void realmSet$ipAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    @Override
    public void realmSet$lastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void realmSet$macAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$proxy(boolean proxy) {
        this.proxy = proxy;
    }

    @Override
    public void realmSet$proxyName(String proxyName) {
        this.proxyName = proxyName;
    }

    @Override
    public void realmSet$proxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    @Override
    public void realmSet$security(int security) {
        this.security = security;
    }

    @Override
    public void realmSet$ssid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void realmSet$subnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
}
