/*
 * Manages the phone's Wi-Fi link to devices whose access points match one of the SSID prefixes
 * checked by Sc_Is_7wf. Sc_Scan_WiFi filters scan results down to those access points.
 * Sc_Connect_WiFi joins one through a saved or newly added WifiConfiguration, and
 * Sc_Connect_WiFi_AndroidQ joins one through a ConnectivityManager network request. When the
 * legacy join is accepted, the SSID and MAC of the network being left are written to shared
 * preferences, and Sc_Finish_WiFi_Connect reads, clears and uses them to switch back. A
 * request-based connection is ended with Sc_Finish_WiFi_Connect_AndroidQ, which unregisters the
 * stored callback.
 */
package com.lansatec.android.tdthermo.com_wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;

import java.util.List;

public class ComWiFiCommon
{
    Context         mContext;
    /**
     * Set in the constructor and fetched again by Sc_Scan_WiFi; Sc_Connect_WiFi,
     * Sc_Finish_WiFi_Connect and Sb_Restore_WiFi use this field, while the small getters fetch
     * their own WifiManager.
     */
    WifiManager     mWlManager;

    public ComWiFiCommon(Context context) {

        mContext   = context;
        mWlManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);;
    }

    /**
     * Appends to scanResult each scan entry whose SSID passes Sc_Is_7wf and returns the list's new
     * size, so entries already in the list are counted too. Returns -1 when Wi-Fi is disabled or
     * disabling after the enable request, -2 while it is enabling or in an unknown state, and 0
     * when the manager returns no result list.
     */
    public int Sc_Scan_WiFi(List<ScanResult> scanResult) {

        /*-------- memorize --------*/
        mWlManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        /*-------- turn on Wifi --------*/
        if (mWlManager.isWifiEnabled() == false) {
            mWlManager.setWifiEnabled(true);
        }
        int state = mWlManager.getWifiState();
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            // startScan only requests a scan; getScanResults below returns the list the system
            // currently holds, which may come from an earlier scan.
            mWlManager.startScan();
        }
        else if ((state == WifiManager.WIFI_STATE_DISABLED) || (state == WifiManager.WIFI_STATE_DISABLING)) {
            return -1;
        }
        else {
            return -2;
        }

        /*-------- get configuration --------*/
        List<ScanResult> tempScanRes = mWlManager.getScanResults();
        if (tempScanRes == null) {
            return 0;
        }

        for (int idx = 0; idx < tempScanRes.size(); idx++) {
            if (Sc_Is_7wf(tempScanRes.get(idx).SSID)) {
                scanResult.add(tempScanRes.get(idx));
            }
        }
        return scanResult.size();
    }



    /**
     * 999 marks a pending request: the callback overwrites it with 0 in onAvailable or -1 in
     * onUnavailable, and the loop in Sc_Connect_WiFi_AndroidQ polls it.
     */
    private int connectWiFiAndroidQ_rtn = 0;
    /**
     * Kept registered after a successful connect so the requested network stays up until
     * Sc_Finish_WiFi_Connect_AndroidQ unregisters it; null when no request is held.
     */
    private ConnectivityManager.NetworkCallback connectWiFiAndroidQ_networkCallback = null;
    /**
     * Requests a Wi-Fi network pinned to this SSID and BSSID and blocks, polling once a second,
     * until a callback reports or 20 polls pass. Returns 0 on success, -1 when the request is
     * reported unavailable, or 999 on timeout. bssid must be a MAC string that
     * MacAddress.fromString accepts, or that call throws.
     */
    public int Sc_Connect_WiFi_AndroidQ(String SSID, String bssid) {

        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(SSID)
                .setBssid(MacAddress.fromString(bssid))
                .build();

        // Removing the internet capability lets the request match an access point that offers no
        // internet route.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        ConnectivityManager cm = (ConnectivityManager)(App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectWiFiAndroidQ_rtn = 999;
        connectWiFiAndroidQ_networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
LogUtil.d("WiFi接続成功");
                    connectWiFiAndroidQ_rtn = 0;
                }

                @Override
                public void onUnavailable () {
LogUtil.d("WiFi接続失敗");
                    connectWiFiAndroidQ_rtn = -1;
                };
        };
        cm.requestNetwork(request, connectWiFiAndroidQ_networkCallback);

        // wait up to 20 seconds for the callback to report a result
        for (int i=0; ((i < 20) && (connectWiFiAndroidQ_rtn == 999)); i++) {
            AppCommon.Sa_Sleep(1000);
        }
        // Only a connected result keeps the callback; on -1 or a timeout of 999 it is released
        // here so no request stays registered.
        if (connectWiFiAndroidQ_rtn != 0) {
            Sc_Finish_WiFi_Connect_AndroidQ();
        }
        return connectWiFiAndroidQ_rtn;
    }
    /**
     * Releases the request made by Sc_Connect_WiFi_AndroidQ; the null check and reset make a
     * second call do nothing.
     */
    public void Sc_Finish_WiFi_Connect_AndroidQ() {

        if (connectWiFiAndroidQ_networkCallback != null) {

            ConnectivityManager cm = (ConnectivityManager) (App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
            cm.unregisterNetworkCallback(connectWiFiAndroidQ_networkCallback);
            connectWiFiAndroidQ_networkCallback = null;
        }
    }




    /**
     * Joins SSID through the legacy WifiManager configuration API. A saved configuration whose
     * SSID matches case-insensitively is enabled first; otherwise an open network entry is added
     * and enabled. Returns 0 once enableNetwork accepts, -1 otherwise. The match is literal apart
     * from case, so SSID must use the same quoting as the saved entries.
     */
    public int Sc_Connect_WiFi(String SSID, String bssid, String wepkey) {

        /*-------- optimize registed ssid --------*/
        List<WifiConfiguration> networkList = mWlManager.getConfiguredNetworks();
        boolean registed = false;
        // Read before switching so the network being left can be recorded for
        // Sc_Finish_WiFi_Connect.
        WifiInfo wifiInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        for (int idx = 0; idx < networkList.size(); idx++) {
            WifiConfiguration net = networkList.get(idx);
            if ((net.SSID != null) && (net.SSID.equalsIgnoreCase(SSID))) {
                net.BSSID = bssid;
                if (mWlManager.enableNetwork(net.networkId, true)) {
                    registed = true;
                    // Sc_Finish_WiFi_Connect strips every double quote from this stored value
                    // before use, so the quotes added here do not affect its matching.
                    String ssid = "\"" + wifiInfo.getSSID() + "\"";
                    AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_ssid", ssid);
                    AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_mac", wifiInfo.getMacAddress());
                    break;
                }
            }
        }

        /*-------- memorize --------*/
        if (registed == false) {
            // The entry uses KeyMgmt.NONE, so it is added as an open network; the protocol and
            // cipher bits below list what it may accept.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = SSID;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);         // KeyMgmt
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);             // Protocols
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);             // Protocols
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);//PairwiseCiphers
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);//PairwiseCiphers
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);      // GroupCiphers
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);      // GroupCiphers
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);     // GroupCiphers
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);    // GroupCiphers

            mWlManager.setWifiEnabled(true);
            // addNetwork returns -1 when the system refuses the entry; enableNetwork on that id
            // then fails and the method returns -1.
            wifiConfig.networkId = mWlManager.addNetwork(wifiConfig);
            mWlManager.saveConfiguration();
            mWlManager.updateNetwork(wifiConfig);
            if (mWlManager.enableNetwork(wifiConfig.networkId, true) == true) {
                AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_ssid", wifiInfo.getSSID());
                AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_mac", wifiInfo.getMacAddress());
                registed = true;
            }
        }

        int rtn = (registed == true) ? 0 : -1;
        return rtn;
    }

    /**
     * Returns the current connection's SSID as WifiInfo reports it, which wraps UTF-8 names in
     * double quotes.
     */
    public String Sc_Get_WiFi_Connect7wfSSID() {

        WifiManager mWlManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWlManager.getConnectionInfo();
        String rtn = wifiInfo.getSSID();
        return rtn;
    }

    public String Sc_Get_WiFi_ApMacAddr() {

        WifiManager mWlManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWlManager.getConnectionInfo();
        String rtn = wifiInfo.getBSSID();
        return rtn;
    }

    /**
     * Reads and clears the saved original SSID, disables the current network, then re-enables the
     * saved configuration with that SSID. Returns -1 if the scan request is refused, 1 if the
     * saved SSID is empty, -3 if it is itself a device AP per Sc_Is_7wf, -4 if no matching
     * configuration could be restored, and 0 on success. The keys are reset to empty strings
     * before these checks, so the saved values are used only once.
     */
    public int Sc_Finish_WiFi_Connect() {

        /*-------- wait latest list --------*/
        boolean result = mWlManager.startScan();
        if (result == false) {
            return -1;
        }
        List<WifiConfiguration> networkList = mWlManager.getConfiguredNetworks();

        /*-------- get memorize --------*/
        String ssid = AppCommon.Sa_GetSharedPref_Str(mContext, "wifi_org_ssid");
        String mac  = AppCommon.Sa_GetSharedPref_Str(mContext, "wifi_org_mac");
        AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_ssid", "");
        AppCommon.Sa_SetSharedPref_Str(mContext, "wifi_org_mac", "");
        ssid = ssid.replaceAll("\"", "");

        /*-------- disable current AP --------*/
        WifiInfo wifiInfo = mWlManager.getConnectionInfo();
        // The current network is disabled before the empty and device checks, so even the early
        // returns of 1 and -3 leave it disabled.
        mWlManager.disableNetwork(wifiInfo.getNetworkId());
        if (ssid.length() == 0) {return 1;}
        if (Sc_Is_7wf(ssid)) {return -3;}

        /*-------- optimize registed ssid --------*/
        boolean restored = false;
        for (int idx=0; idx<networkList.size(); idx++) {
            WifiConfiguration net = networkList.get(idx);
            if (net.SSID == null) {continue;}
            // Quotes are removed on both sides before comparing; for example "MyNet" with quotes
            // and MyNet without both become MyNet.
            String tempSsid = net.SSID.replaceAll("\"", "");
            if (tempSsid.equalsIgnoreCase(ssid)) {
                int restoreResult = Sb_Restore_WiFi(net.networkId);
                if (restoreResult >= 0) {
                    restored = true; break;
                }
            }
        }

        /*-------- restore --------*/
        return restored == true ? 0 : -4;
    }


    public int Sc_Get_WiFiState() {
        WifiManager mWlManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        return mWlManager.getWifiState();
    }

    public String Sc_Get_MyAddr() {
        WifiManager wlManager =
                (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wlManager.getConnectionInfo();
        // getIpAddress packs the IPv4 address with its first octet in the low byte, so the shifts
        // read bytes from low to high; for example 0x0101A8C0 gives 192.168.1.1. The & 0xff keeps
        // the top byte positive after the sign-extending >> 24.
        int ipAdress = wInfo.getIpAddress();
        String ipAddr = ((ipAdress >> 0) & 0xff) + "." +
                ((ipAdress >>  8) & 0xff) + "." +
                ((ipAdress >> 16) & 0xff) + "." +
                ((ipAdress >> 24) & 0xff);

        return ipAddr;
    }

    /**
     * True when ssid starts with any of ten fixed prefixes. The match is case-sensitive, and ssid
     * must not be null because startsWith would throw.
     */
    public boolean Sc_Is_7wf(String ssid) {

        return
                ssid.startsWith("TR-71wf_") ||
                ssid.startsWith("TR-72wf_") ||
                ssid.startsWith("TR-75wf_") ||
                ssid.startsWith("TR-71wb_") ||
                ssid.startsWith("TR-72wb_") ||
                ssid.startsWith("TR-75wb_") ||
                ssid.startsWith("RS-14_") ||
                ssid.startsWith("RT-14_") ||
                ssid.startsWith("RS-14WB_") ||
                ssid.startsWith("RT-14WB_");
    }

    /**
     * Tries up to three times to enable netId, waiting one second after each call even when
     * enableNetwork refuses. Returns 0 once the current connection reports that network id, or -2
     * after the third attempt.
     */
    private int Sb_Restore_WiFi(int netId) {

        boolean result;
        for (int idx=0; idx<3; idx++) {
            result = mWlManager.enableNetwork(netId, true);
            AppCommon.Sa_Sleep(1000L);
            if (result) {
                WifiInfo wifiInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifiInfo.getNetworkId() == netId) {
                    return 0;
                }
            }
        }
        return -2;
    }
}
