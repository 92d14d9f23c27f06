/*
 * Lists three wireless security modes and maps each onto WirelessLanSetting.SecurityMode, with WPA
 * becoming WPA_WPA2_PSK.
 */
package com.lansatec.android.tdthermo.model;

public enum WlanSecurityMode {
    None,
    WEP,
    WPA;
    
    public WirelessLanSetting.SecurityMode toWirelessLanSettingSecurityMode() {
        switch (this) {
            case None:
                return WirelessLanSetting.SecurityMode.None;
            case WEP:
                return WirelessLanSetting.SecurityMode.WEP;
            case WPA:
                return WirelessLanSetting.SecurityMode.WPA_WPA2_PSK;
        }
        // Reached only by a constant that has no case above.
        return null;
    }
}
