/*
 * Maps a flat 256-byte wireless configuration buffer onto IDeviceWlan, decoding each field from a
 * fixed offset at call time. Lengths stored in the buffer are capped so that string reads stay
 * inside their slots, and numeric addresses are turned into text through Stuff.toStr.ipAddr.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.model.IDeviceWlan;
import com.lansatec.android.tdthermo.model.WlanSecurityMode;
import com.lansatec.android.tdthermo.utility.StringUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ScmdWf7GetWlanSettings7xAResult implements IDeviceWlan {
    public long recievedUnixtime = 0;
    // Layout ends exactly at 256: the proxy name fills 0x80 to 0xFD and the port fills 0xFE to
    // 0xFF.
    public byte[] rawdata = new byte[256];

    @Override
    public boolean isEnable() {
        return StuffBytes.toUInt8(rawdata, 0x00) != 0;
    }

    public int getSsidLength() {
        return StuffBytes.toUInt8(rawdata, 0x01);
    }

    @Override
    public String getSsid() {
        // The cap keeps the read within 0x02 to 0x21, before the security byte at 0x22, even if
        // the stored length is larger.
        int ssidLength = Math.min(32, getSsidLength());
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, 0x02, ssidLength, "UTF-8");
    }

    @Override
    public WlanSecurityMode getSecurityMode() {
        switch (StuffBytes.toUInt8(rawdata, 0x22)) {
            // Any code other than 1 or 2 falls through to case 0, so unknown values are reported
            // as None.
            default:
            case 0: // NONE
                return WlanSecurityMode.None;
            case 1: // WEP
                return WlanSecurityMode.WEP;
            case 2: // WPA
                return WlanSecurityMode.WPA;
        }
    }

    public int getPasswoedLength() {
        return StuffBytes.toUInt8(rawdata, 0x23);
    }

    @Override
    public String getPassword() {
        // The password slot is 0x40 to 0x7F. The 64-byte cap stops a bad length byte from reading
        // into the proxy name at 0x80.
        int pwLen = Math.min(64, getPasswoedLength());
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, 0x40, pwLen, "UTF-8");
    }

    @Override
    public int getWLanCh()
    {
        return StuffBytes.toUInt8(rawdata, 0x24);
    }

    @Override
    public boolean isDhcp() {
        return StuffBytes.toUInt8(rawdata, 0x25) != 0;
    }

    @Override
    public String getIpAddr() {
        return Stuff.toStr.ipAddr(StuffBytes.toUInt32(rawdata, 0x26));
    }

    @Override
    public String getSubnetMask() {
        return Stuff.toStr.ipAddr(StuffBytes.toUInt32(rawdata, 0x2A));
    }

    @Override
    public String getGateway() {
        return Stuff.toStr.ipAddr(StuffBytes.toUInt32(rawdata, 0x2E));
    }

    @Override
    public String getDns1() {
        return Stuff.toStr.ipAddr(StuffBytes.toUInt32(rawdata, 0x32));
    }

    @Override
    public String getDns2() {
        return Stuff.toStr.ipAddr(StuffBytes.toUInt32(rawdata, 0x36));
    }

    @Override
    public boolean isProxyEnable() {
        return StuffBytes.toUInt8(rawdata, 0x3a) != 0;
    }

    @Override
    public String getProxyName() {
        // Always decodes the full 126-byte slot, because no length byte is read for the proxy
        // name.
        return StringUtil.Sa_Get_Str_from_Byte(rawdata, 0x80, 126, "UTF-8");
    }

    @Override
    public int getProxyPort() {
        return StuffBytes.toUInt16(rawdata, 0xfe);
    }
}
