/*
 * Holds one scanned wireless access point and parses a scan list into such objects.
 * initWithCSVString splits the text on CRLF and reads six comma-separated fields per line: MAC,
 * SSID, channel, an unread fourth field, RSSI and security. It skips any line it cannot use
 * instead of failing. Parsing never sets the password; setPassword fills it, and description shows
 * it.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.utility.LogUtil;

import java.util.ArrayList;

public class WirelessLanAccessPoint {

    public enum Security {
        None,
        WEP,
        WPA_PERSONAL,
        WPA2_PERSONAL;
    }

    String macAddress;
    String ssid;
    int channel;
    int rssi;
    /**
     * Defaults to None, so isSecure is false until another security value is set.
     */
    Security security = Security.None;

    String password;

    /**
     * Buckets rssi into levels: -59 gives 3, -60 to -79 give 2, and -80 or lower gives 1. A value
     * of 0 returns 1 directly.
     */
    public int getSignalLevel() {
        int level = 1;  // 電波強度のレベル（1〜3）。rssiが0の場合は1
        if (rssi == 0) {
            return 1;
        } else if (rssi > -60) {
            level = 3;
        } else if (rssi > -80) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }

    public boolean isSecure() {
        return (security != Security.None);
    }

    public String description() {
        String descriptionString = String.format("SSID: %s", ssid) + "\n"
                + String.format("MacAddress: %s", macAddress) + "\n"
                + String.format("ch No.: %d", channel) + "\n"
                + String.format("rssi: %d", rssi) + "\n"
                + String.format("Security: %s", security.toString()) + "\n"
                + String.format("Password: %s", password);
        return descriptionString;
    }

    /**
     * A null input gives an empty list, not null.
     */
    public static ArrayList<WirelessLanAccessPoint> initWithCSVString(String csvString) {
        ArrayList<WirelessLanAccessPoint> accessPointList = new ArrayList<WirelessLanAccessPoint>();
        if (csvString == null) {
            return accessPointList;
        }

        // scan line and create access point instance
        String[] lines = csvString.split("\r\n");
        // Splits only on CRLF, so text that uses bare LF is read as a single line.
        for (String line : lines) {
            String[] components = line.split(",");

            // String.split drops trailing empty fields, so a line whose last field is empty has
            // fewer than six parts, and an SSID containing a comma gives more than six; both lines
            // are skipped.
            if (components.length != 6) {
                continue;
            }

            String macAddress = components[0].trim();

            String ssid = components[1].trim();
            // Skips a blank SSID without logging, unlike the format errors below.
            if ("".equals(ssid)) {
                continue;
            }

            int channel;
            String channelString = components[2].trim();
            try {
                channel = Integer.parseInt(channelString);
            } catch (NumberFormatException e) {
                LogUtil.w(String.format("Channel format Error(%s). \n%s", channelString, line));
                continue;
            }

            int rssi;
            // Field 3 is never read; RSSI comes from field 4.
            String rssiString = components[4].trim();
            try {
                rssi = Integer.parseInt(rssiString);
            } catch (NumberFormatException e) {
                LogUtil.w(String.format("rssi format Error(%s). \n%s", rssiString, line));
                continue;
            }
            
            Security security;
            String securityString = components[5].trim();
            // Tokens must match exactly, including case. Anything else, such as "wep" or an empty
            // field, drops the line with a warning.
            if ("WEP".equals(securityString)) {
                security = Security.WEP;
            } else if ("WPA-PERSONAL".equals(securityString)) {
                security = Security.WPA_PERSONAL;
            } else if ("WPA2-PERSONAL".equals(securityString)) {
                security = Security.WPA2_PERSONAL;
            } else if ("NONE".equals(securityString)) {
                security = Security.None;
            } else {
                LogUtil.w(String.format("Security format Error(%s). \n%s", securityString, line));
                continue;
            }

            // Only fully parsed lines reach this point, so every object in the result has all five
            // scanned fields set.
            WirelessLanAccessPoint accessPoint = new WirelessLanAccessPoint();
            accessPoint.setMacAddress(macAddress);
            accessPoint.setSsid(ssid);
            accessPoint.setChannel(channel);
            accessPoint.setRssi(rssi);
            accessPoint.setSecurity(security);

            accessPointList.add(accessPoint);
        }

        return accessPointList;
    }

    // ----------------------------------------------
    // setter & getter
    // ----------------------------------------------
    
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
