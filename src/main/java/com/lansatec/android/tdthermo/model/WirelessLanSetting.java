/*
 * Holds a device's wireless LAN, IP address, proxy and auto-communication settings, and converts
 * them to and from fixed-layout byte buffers. One constructor fills it from a scanned access
 * point, and another decodes five received buffers. The make* methods write the fields back into
 * caller-supplied buffers at the offsets the decoder reads. The SSID byte count is kept in
 * ssidLength, apart from ssid, and the encoders trust it, so both must be updated together.
 * equals, hashCode and isDefaultSetting compare only the network fields, never the
 * auto-communication values or the last-set time.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.StringUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

public class WirelessLanSetting implements Serializable, Cloneable{
	
	/**
	 * Security modes sent to the device; each raw value equals the constant's ordinal, so
	 * valueOf(int) and toRawValue agree.
	 */
	public enum SecurityMode {
		None(0),
		WEP(1),
		WPA_WPA2_PSK(2);
		
		private final int rawValue;
		private SecurityMode(final int rawValue) {
			this.rawValue = rawValue;
		}
		
		public int toRawValue() {
			return this.rawValue;
		}
		
		@Override
		public String toString() {
			// The display text is looked up through Stuff.toStr by raw value, not by constant
			// name.
			return Stuff.toStr.securityMode(rawValue);
		}

		// ordinal から列挙値を取得（該当なしは null）
		public static SecurityMode valueOf(final int value)
	    {
	        // Overloads the enum's built-in valueOf(String) and scans by ordinal, so 2 gives
	        // WPA_WPA2_PSK and a byte such as 3 gives null, which the decoding constructor stores
	        // unchanged.
	        EnumSet<SecurityMode> set = EnumSet.allOf(SecurityMode.class);
	        for(SecurityMode object : set)
	            if(object.ordinal() == value)
	                return object;

	        return null;
	    } 
	}
	
    /**
     * A 32-byte SSID fills offsets 2 to 33 exactly, ending just before the security byte at 34.
     */
    public static final int MAX_SSID_LENGTH = 32;
    /**
     * Matches the cap applied to the password length byte in both full encoders.
     */
    public static final int MAX_PASSWORD_LENGTH = 64;
    /**
     * 64 bytes in the first proxy buffer plus 62 in the second reach offset 62 of the second,
     * where the port bytes start.
     */
    public static final int MAX_PROXY_HOST_LENGTH = 126;

	// Default設定
	private boolean wLanEnable		= false;		//無線LAN機能使用
	/**
	 * UTF-8 byte count of ssid, not its character count; setSsid does not change it.
	 */
	private int ssidLength			= 0;			// 0x01
	private String ssid				= "";			// SSID
	private SecurityMode wLanSecurity = SecurityMode.None; // Security mode
	private String wLanPassword		= "";   		// Password
	private int wLanChannel         = 0;			// チャンネル

	private boolean dhcpEnabled		= true;			// IPv4アドレスのDHCP使用
	private String ipAddress		= "";			// IPv4アドレス
	private String subnetMask		= "";			// サブネットマスク
	private String defaultGateway	= "";			// デフォルトゲートウェイ
	private String dns1				= "";			// DNS1
	private String dns2				= "";			// DNS2

	private boolean proxyEnabled	= false;		// Proxy使用
	private String proxyAddress			= "";		// Proxy名
	private int proxyPortNo           = 0;			// Proxyポート

	// 自動接続Default
	private boolean autoComEnable   = true;                 // 自動接続機能
	private int autoComInterval     = 3 * 60 * 60;          // 自動接続間隔秒(3時間=デフォルト)

    /**
     * Boxed so it stays null until set; nothing in this class reads it besides the getter.
     */
    private Integer lastSetUnixtime;
    
    /**
     * Used for every string conversion except the password length count, which uses
     * StandardCharsets.UTF_8, the same encoding.
     */
    private final String charSet = "UTF-8";

	// アクセスポイント情報をメンバ変数にセット。
	public WirelessLanSetting(final WirelessLanAccessPoint ap) {
		// Sets the object up to join the given access point: wireless on, DHCP on, static
		// addresses and proxy cleared. Channel and auto-communication keep their field defaults.
		wLanEnable = true;
		ssid = ap.getSsid();
		// This counts the bytes of the UTF-8 SSID, which is how many bytes the encoders copy.
		ssidLength = StringUtil.getUTF8ByteLength(ssid);

		// security
		if(ap.getSecurity() == WirelessLanAccessPoint.Security.WPA2_PERSONAL || 
		        ap.getSecurity() == WirelessLanAccessPoint.Security.WPA_PERSONAL){
			// WPA and WPA2 personal both map to the single PSK mode; None and any security type
			// not matched here end up as None.
			setwLanSecurity(SecurityMode.WPA_WPA2_PSK);
		} else if(ap.getSecurity() == WirelessLanAccessPoint.Security.WEP){
			setwLanSecurity(SecurityMode.WEP);
		} else if(ap.getSecurity() == WirelessLanAccessPoint.Security.None){
			setwLanSecurity(SecurityMode.None);
		} else {
			setwLanSecurity(SecurityMode.None);
		}
		wLanPassword = ap.getPassword() != null ? ap.getPassword() : "";	// an open access point has none

		// ip, dhcp
		dhcpEnabled = true;
		ipAddress				= "";
		subnetMask				= "";
		defaultGateway	= "";
		dns1				= "";
		dns2				= "";

		proxyEnabled			= false;
		proxyAddress			= "";
		proxyPortNo       = 0;
	}

	// 無線LAN機能使用 SSID セキュリティ チャンネル IPv4アドレスのDHCP使用 IPv4アドレス サブネットマスク デフォルトゲートウェイ DNS1 DNS2 Proxy使用 Proxy名 Proxyポート
	public WirelessLanSetting(final byte[] wData1, final byte[] wData2,
	        final byte[] wData3, final byte[] wData4,
	        final byte[] wData5) {
        // 自動通信(wData1)
        if (wData1[0] == (byte) 0) {
            autoComEnable = false;
        }
        else {
            autoComEnable = true;
        }
        // wData1 needs at least 8 bytes: byte 0 is the auto-communication flag, where any nonzero
        // value means on, and bytes 4 to 7 hold the interval in seconds; bytes 1 to 3 are not
        // read.
        autoComInterval = AppCommon.Sa_Conv4ByteToInt(wData1[4], wData1[5],
                wData1[6], wData1[7]);

        // proxy(wData2 + wData3)
        proxyAddress
                = AppCommon.Sa_Get_Str_from_Byte(wData2, 0, 64, charSet);
        // The proxy host is the first 64 bytes of wData2 followed by the first 64 bytes of wData3,
        // decoded separately and joined.
        proxyAddress += AppCommon.Sa_Get_Str_from_Byte(wData3, 0, 64, charSet);
        // The port comes from the last two bytes of wData3, the positions where makeProxyData
        // writes the low byte at 62 and the high byte at 63.
        proxyPortNo = AppCommon.Sa_Conv2ByteToInt(wData3[62], wData3[63]);

        // 無線設定(wData4 + wData5)
        if (wData4[0] == (byte) 0) {
            wLanEnable = false;
        }
        else {
            wLanEnable = true;
        }
        // wData4 must hold at least 59 bytes; byte 1 gives ssidLength, which decides how many SSID
        // bytes from offset 2 are decoded.
        ssidLength = wData4[1];
        ssid
                = AppCommon.Sa_Get_Str_from_Byte(wData4, 2, ssidLength, charSet);
        wLanSecurity = SecurityMode.valueOf(wData4[34]);
        // The password itself arrives in wData5; only its byte length is kept here, and that
        // length bounds the read from wData5 at the end.
        int pwLength = wData4[35];
        wLanChannel = wData4[36];
        if (wData4[37] == (byte) 0) {
            dhcpEnabled = false;
        }
        else {
            dhcpEnabled = true;
        }

        // アドレス設定
        ipAddress
                = AppCommon.Sa_ConvByteAddrToStr(wData4[38], wData4[39],
                        wData4[40],
                        wData4[41]);
        subnetMask
                = AppCommon.Sa_ConvByteAddrToStr(wData4[42], wData4[43],
                        wData4[44],
                        wData4[45]);
        defaultGateway
                = AppCommon.Sa_ConvByteAddrToStr(wData4[46], wData4[47],
                        wData4[48],
                        wData4[49]);
        dns1
                = AppCommon.Sa_ConvByteAddrToStr(wData4[50], wData4[51],
                        wData4[52],
                        wData4[53]);
        dns2
                = AppCommon.Sa_ConvByteAddrToStr(wData4[54], wData4[55],
                        wData4[56],
                        wData4[57]);

        // As with the other flag bytes, any non-zero value at 58 decodes as true.
        if (wData4[58] == (byte) 0) {
            proxyEnabled = false;
        }
        else {
            proxyEnabled = true;
        }
        wLanPassword = AppCommon.Sa_Get_Str_from_Byte(wData5, 0, pwLength,
                charSet);
    }
	
	@Override
	public WirelessLanSetting clone() {
		WirelessLanSetting deepClonedObject = null;
		try {
			// super.clone copies each field by value, so the copy shares the same String and enum
			// references, and neither can be changed in place; if cloning fails, the error is
			// logged and null is returned.
			deepClonedObject = (WirelessLanSetting)super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtil.e("Can't clone WirelessLanSetting. / " + e.toString ());
		} catch (Exception e){
			LogUtil.e("Can't clone WirelessLanSetting. / " + e.toString ());
		}
		
    	return deepClonedObject;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof WirelessLanSetting))
			return false;
		WirelessLanSetting obj = (WirelessLanSetting)o;
		// Compares fourteen network fields; ssidLength, autoComEnable, autoComInterval and
		// lastSetUnixtime are ignored, so two settings that differ only there are equal.
		if(wLanEnable != obj.getWLanEnable()) return false;
		if(!ssid.equals(obj.getSsid())) return false;
		if(wLanSecurity.toRawValue() != obj.getwLanSecurity().toRawValue()) return false;
		if(!wLanPassword.equals(obj.getwLanPassword())) return false;
		if(wLanChannel != obj.getWLanChannel()) return false;
		if(dhcpEnabled != obj.isDhcpEnabled()) return false;
		if(!ipAddress.equals(obj.getIpAddress())) return false;
		if(!subnetMask.equals(obj.getSubnetMask())) return false;
		if(!defaultGateway.equals(obj.getDefaultGateway())) return false;
		if(!dns1.equals(obj.getDns1())) return false;
		if(!dns2.equals(obj.getDns2())) return false;
		if(proxyEnabled != obj.isProxyEnabled()) return false;
		if(!proxyAddress.equals(obj.getProxyAddress())) return false;
		if(proxyPortNo != obj.getProxyPortNo()) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
        // Folds in the same fields that equals compares, multiplying the running total by 3 after
        // each one, so equal objects get equal hashes; int overflow simply wraps.
        int hash = 3;
        hash = 3 * (hash + (wLanEnable == true ? 1 : 0));
        hash = 3 * (hash + (ssid != null ? ssid.hashCode() : 0));
        hash = 3 * (hash + (wLanSecurity != null? wLanSecurity.toRawValue() : 0));
        hash = 3 * (hash + (wLanPassword != null ? wLanPassword.hashCode() : 0));
        hash = 3 * (hash + wLanChannel);
        hash = 3 * (hash + (dhcpEnabled == true ? 1 : 0));
        hash = 3 * (hash + (ipAddress != null ? ipAddress.hashCode() : 0));
        hash = 3 * (hash + (subnetMask != null ? subnetMask.hashCode() : 0));
        hash = 3 * (hash + (defaultGateway != null ? defaultGateway.hashCode() : 0));
        hash = 3 * (hash + (dns1 != null ? dns1.hashCode() : 0));
        hash = 3 * (hash + (dns2 != null ? dns2.hashCode() : 0));
        hash = 3 * (hash + (proxyEnabled == true ? 1 : 0));
        hash = 3 * (hash + (proxyAddress != null ? proxyAddress.hashCode() : 0));
        // The port is added last without a multiplier, so two settings that differ only by port
        // 8080 versus 8081 have hashes exactly 1 apart.
        hash = hash + proxyPortNo;
        return hash;
	}

	// -----------------------------------------------------
	// コンストラクタ
	public WirelessLanSetting() {

	}

	// 工場出荷時データ
	public static WirelessLanSetting createDefaultInstance() {
		// Serves as the equality baseline for isDefaultSetting; the channel stays at its field
		// value 0, and the auto-communication fields keep defaults that equals ignores anyway.
		WirelessLanSetting info = new WirelessLanSetting();
		
		info.setWLanEnable(true);
		info.setSsid("");
		info.setwLanSecurity(SecurityMode.None);
		info.setwLanPassword("");
		info.setDhcpEnabled(true);
		info.setIpAddress("192.168.1.99");
		info.setSubnetMask("255.255.255.0");
		info.setDefaultGateway("192.168.1.1");
		info.setDns1("192.168.1.1");
		info.setDns2("");
		info.setProxyEnabled(false);
		info.setProxyAddress("");
		info.setProxyPortNo(0);
		return info;
	}
	
	// 現在の設定が、工場出荷時設定と同じか。
	public boolean isDefaultSetting(){
		// Builds a fresh default instance on each call and compares through equals, so the
		// auto-communication settings and the last-set time do not affect the result.
		return this.equals(WirelessLanSetting.createDefaultInstance());
	}
	
	// 現在の設定に対し、工場出荷時設定を復元
	public void restoreFactorySettings(){
		// Changes the fields in place rather than returning a new object, so references held
		// elsewhere see the new values; wLanChannel and the auto-communication fields keep their
		// values.
		setWLanEnable(false);
		setSsid("");
		setwLanSecurity(SecurityMode.None);
		setwLanPassword("");
		setDhcpEnabled(true);
		setIpAddress("192.168.1.99");
		setSubnetMask("255.255.255.0");
		setDefaultGateway("192.168.1.1");
		setDns1("192.168.1.1");
		setDns2("192.168.1.1");
		setProxyEnabled(false);
		setProxyAddress("");
		setProxyPortNo(0);
	}
	
	public boolean hasSsid(){
		// Returns false for both null and empty; any other string, even one made only of spaces,
		// counts as an SSID.
		if(ssid == null){
			return false;
		} else {
			if("".equals(ssid)){
				return false;
			}
		}
		return true;
	}

	public void setWLanEnable(boolean wLanEnable){
		this.wLanEnable = wLanEnable;
	}
	public boolean getWLanEnable(){
		return wLanEnable;
	}

	public void setSsidLength(int ssidLength){
		this.ssidLength = ssidLength;
	}
	public int getSsidLength(){
		return ssidLength;
	}

	public void setSsid(String ssid){
		// Does not update ssidLength; a caller changing the SSID must also call setSsidLength with
		// its UTF-8 byte count before any encoder runs, since the encoders copy exactly that many
		// bytes.
		this.ssid = ssid;
	}
	public String getSsid(){
		return ssid;
	}

	public SecurityMode getwLanSecurity() {
		return wLanSecurity;
	}
	public void setwLanSecurity(SecurityMode wLanSecurity) {
		this.wLanSecurity = wLanSecurity;
	}
	public String getwLanPassword() {
		return wLanPassword;
	}
	public void setwLanPassword(String wLanPassword) {
		this.wLanPassword = wLanPassword;
	}

	public boolean isDhcpEnabled() {
		return dhcpEnabled;
	}
	public void setDhcpEnabled(boolean dhcpEnabled) {
		this.dhcpEnabled = dhcpEnabled;
	}

	public void setWLanChannel(int wLanChannel){
		this.wLanChannel = wLanChannel;
	}
	public int getWLanChannel(){
		return wLanChannel;
	}

	public void setIpAddress(String IpAddress){
		this.ipAddress = IpAddress;
	}
	public String getIpAddress(){
		return ipAddress;
	}

	public void setSubnetMask(String SubnetMask){
		this.subnetMask = SubnetMask;
	}
	public String getSubnetMask(){
		return subnetMask;
	}

	public void setDefaultGateway(String DefaultGateway){
		this.defaultGateway = DefaultGateway;
	}
	public String getDefaultGateway(){
		return defaultGateway;
	}

	public void setDns1(String Dns1){
		this.dns1 = Dns1;
	}
	public String getDns1(){
		return dns1;
	}

	public void setDns2(String Dns2){
		this.dns2 = Dns2;
	}
	public String getDns2(){
		return dns2;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}
	public void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;
	}

	public void setProxyAddress(String ProxyAddress){
		this.proxyAddress = ProxyAddress;
	}
	public String getProxyAddress(){
		return proxyAddress;
	}

	public int getProxyPortNo() {
		return proxyPortNo;
	}
	public void setProxyPortNo(int proxyPortNo) {
		this.proxyPortNo = proxyPortNo;
	}

    //---------------------------------
    // 自動接続機能
    public void setAutoComEnable(boolean autoComEnable) {
        this.autoComEnable = autoComEnable;
    }

    public boolean getAutoComEnable() {
        return autoComEnable;
    }

    //---------------------------------
    // 自動接続間隔[秒]

    public void setAutoComInterval(int autoComInterval) {
        this.autoComInterval = autoComInterval;
    }

    //---------------------------------
    // 最終設定時の UNIX Time を保持する。

    public Integer getLastSetUnixtime() {
        return lastSetUnixtime;
    }

    public void setLastSetUnixtime(Integer lastSetUnixtime) {
        this.lastSetUnixtime = lastSetUnixtime;
    }

    //---------------------------------
    // 自動接続
    //    paramData を setData にコピーし、自動接続の有効フラグを設定する。

    public void makeAutoComData(final byte[] paramData, byte[] setData) {
        // Copies the first setData.length bytes of paramData, so paramData must be at least that
        // long. Only byte 0 is replaced, by the flag; the interval bytes pass through from
        // paramData, so autoComInterval is not written here.
        for (int i = 0; i < setData.length; i++) {
            setData[i] = paramData[i];
        }
        if (autoComEnable) {
            setData[0] = (byte) 1;
        }
        else {
            setData[0] = (byte) 0;
        }
    }

    // プロキシ
    //    DATA2, DATA3 にプロキシ名とポート番号を設定する。

    public void makeProxyData(byte[] DATA2, byte[] DATA3) {
        // Clears both buffers over DATA2's length, so DATA3 must be at least as long; clearing
        // first leaves the unused tail of each region zero.
        for (int i = 0; i < DATA2.length; i++) {
            DATA2[i] = (byte) 0;
            DATA3[i] = (byte) 0;
        }
        try {
            byte[] planeData = this.proxyAddress.getBytes(charSet);
            // For example, a 100-byte host puts its bytes 0 to 63 in DATA2 and the remaining 36 in
            // DATA3 at offsets 0 to 35.
            if (planeData.length <= 64) {
                for (int i = 0; i < planeData.length; i++) {
                    DATA2[i] = planeData[i];
                }
            }
            else {
                for (int i = 0; i < 64; i++) {
                    DATA2[i] = planeData[i];
                }
                for (int i = 0; i < planeData.length - 64; i++) {
                    DATA3[i] = planeData[i + 64];
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // ポート番号
        DATA3[62] = (byte) (proxyPortNo & 0x00FF);
        // The port is written after the host bytes, low byte first: port 8080 (0x1F90) stores 0x90
        // at DATA3[62] and 0x1F at DATA3[63].
        DATA3[63] = (byte) ((proxyPortNo >> 8) & 0x00FF);
    }

    // 無線LAN
    //    setData に無線LAN設定を設定する。

    public void makeWirelessLanData(byte[] setData) {
        // Clears the whole buffer first, so each flag that is written only when true reads as 0
        // when false; setData must hold at least 59 bytes.
        for (int i = 0; i < setData.length; i++) {
            setData[i] = (byte) 0;
        }

        // 無線LAN機能使用
        if (wLanEnable) {
            setData[0] = (byte) 1;
        }
        // SSID
        setData[1] = (byte) ssidLength;
        try {
            byte[] planeData = this.ssid.getBytes(charSet);
            // Copies exactly ssidLength bytes from the encoded SSID, so ssidLength must not exceed
            // the SSID's UTF-8 byte count.
            for (int i = 0; i < ssidLength; i++) {
                setData[i + 2] = planeData[i];
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // セキュリティ
        setData[34] = (byte) wLanSecurity.toRawValue();
        // パスワード長（最大64）
        byte[] pwOfPlaneData = this.wLanPassword
                .getBytes(StandardCharsets.UTF_8);
        // Only the length goes here, capped at 64, so a 70-byte password gives 64. The password
        // bytes go out separately, through makeWLanPasswordData.
        setData[35] = (byte) (pwOfPlaneData.length <= 64
                ? pwOfPlaneData.length
                : 64);
        // チャンネル
        setData[36] = (byte) wLanChannel;
        // DHCP
        if (dhcpEnabled) {
            setData[37] = (byte) 1;
        }
        // IPアドレス/サブネットマスク/デフォルトゲー/DNS1/DNS2
        byte[] addr = new byte[4];
        // One 4-byte scratch array serves all five addresses; each result is copied out before the
        // next conversion reuses the array.
        AppCommon.Sa_ConvStrAddrToByte(ipAddress, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 38] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(subnetMask, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 42] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(defaultGateway, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 46] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(dns1, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 50] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(dns2, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 54] = addr[i];
        }
        // Proxy
        if (proxyEnabled) {
            setData[58] = (byte) 1;
        }
    }

    // 無線LANのセキュリティパスワードのみ設定する。

    public void makeWLanPasswordData(byte[] DATA6) {
        // Copies every encoded password byte, with no 64-byte cap and no clearing, so DATA6 must
        // be long enough, and bytes past the password keep what the caller left there.
        try {
            byte[] planeData = this.wLanPassword.getBytes(charSet);
            for (int i = 0; i < planeData.length; i++) {
                DATA6[i] = planeData[i];
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 無線LAN
    //    setData に無線LAN設定、パスワード、プロキシを設定する。

    public void makeWlanSettingData7xA(final byte[] setData) {
        // Writes the same first 59 bytes as makeWirelessLanData, then adds the password, proxy
        // host and port to the same buffer. The buffer must reach offset 0xff, so it needs at
        // least 256 bytes.
        for (int i = 0; i < setData.length; i++) {
            setData[i] = (byte) 0;
        }

        // 無線LAN機能使用
        if (wLanEnable) {
            setData[0] = (byte) 1;
        }
        // SSID
        setData[1] = (byte) ssidLength;
        try {
            byte[] planeData = this.ssid.getBytes(charSet);
            for (int i = 0; i < ssidLength; i++) {
                setData[i + 2] = planeData[i];
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // セキュリティ
        setData[34] = (byte) wLanSecurity.toRawValue();
        // パスワード長（最大64）
        byte[] pwOfPlaneData = this.wLanPassword
                .getBytes(StandardCharsets.UTF_8);
        // Applies the same 64-byte cap as makeWirelessLanData, written the other way round; here
        // the password bytes also follow at offset 64 in this buffer.
        setData[35] = (byte) (pwOfPlaneData.length > 64 ? 64 : pwOfPlaneData.length);
        // チャンネル
        setData[36] = (byte) wLanChannel;
        // DHCP
        if (dhcpEnabled) {
            setData[37] = (byte) 1;
        }
        // IPアドレス/サブネットマスク/デフォルトゲー/DNS1/DNS2
        byte[] addr = new byte[4];
        AppCommon.Sa_ConvStrAddrToByte(ipAddress, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 38] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(subnetMask, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 42] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(defaultGateway, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 46] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(dns1, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 50] = addr[i];
        }
        AppCommon.Sa_ConvStrAddrToByte(dns2, addr);
        for (int i = 0; i < 4; i++) {
            setData[i + 54] = addr[i];
        }
        // Proxy
        if (proxyEnabled) {
            setData[58] = (byte) 1;
        }
        // 0x40 ～ 0x7f
        StuffBytes.setString(setData, 64, 64, this.wLanPassword);
        // 0x80 ～ 0xbf
        StuffBytes.setString(setData, 128, 64, this.proxyAddress);
        // 0xfe ～ 0xff
        StuffBytes.setUInt16(setData, 0xfe, this.proxyPortNo);
    }
}
