// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.WlanSettingsEntity; the entity keeps its data in its own fields.
package io.realm;

public interface com_lansatec_android_tdthermo_db_WlanSettingsEntityRealmProxyInterface {
    public boolean realmGet$dhcp();
    public String realmGet$dns1();
    public String realmGet$dns2();
    public boolean realmGet$enable();
    public String realmGet$gateway();
    public String realmGet$ipAddr();
    public long realmGet$lastUpdate();
    public String realmGet$macAddr();
    public String realmGet$password();
    public boolean realmGet$proxy();
    public String realmGet$proxyName();
    public int realmGet$proxyPort();
    public int realmGet$security();
    public String realmGet$ssid();
    public String realmGet$subnetMask();
    public void realmSet$dhcp(boolean dhcp);
    public void realmSet$dns1(String dns1);
    public void realmSet$dns2(String dns2);
    public void realmSet$enable(boolean enable);
    public void realmSet$gateway(String gateway);
    public void realmSet$ipAddr(String ipAddr);
    public void realmSet$lastUpdate(long lastUpdate);
    public void realmSet$macAddr(String macAddr);
    public void realmSet$password(String password);
    public void realmSet$proxy(boolean proxy);
    public void realmSet$proxyName(String proxyName);
    public void realmSet$proxyPort(int proxyPort);
    public void realmSet$security(int security);
    public void realmSet$ssid(String ssid);
    public void realmSet$subnetMask(String subnetMask);
}
