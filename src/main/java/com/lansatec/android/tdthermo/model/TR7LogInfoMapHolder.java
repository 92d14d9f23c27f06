/*
 * Builds fixed lookup tables that turn the byte codes of TR7 device log records into display
 * labels and string resources. The constructor fills every map once, and callers in the package
 * read the fields directly. A category map names each log category, and the per-category maps hold
 * one LogParameter for each known code, made from a short label and a string resource id. Keys are
 * Byte, so a lookup must pass a byte: an int such as 0x40 boxes to Integer and finds nothing.
 * Codes not listed return null from get.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.R;

import java.util.HashMap;
import java.util.Map;

class TR7LogInfoMapHolder {

	/**
	 * Maps a category byte to its category label. Keys run from 0x00 through 0x09, and any code
	 * above 0x09 returns null.
	 */
	Map<Byte, String> categoryMap = new HashMap<Byte, String>();
	Map<Byte, LogParameter> lanMessage = new HashMap<Byte, LogParameter>();
	Map<Byte, LogParameter> eventMessage = new HashMap<Byte, LogParameter>();
	Map<Byte, LogParameter> systemMessage7xA = new HashMap<Byte, LogParameter>();
	Map<Byte, LogParameter> systemMessage7wb = new HashMap<Byte, LogParameter>(); //TR-7wbのシステムログは他機種と内容が異なる
	Map<Byte, LogParameter> userMessage = new HashMap<Byte, LogParameter>();
	
	Map<Byte, LogParameter> lanMessage2 = new HashMap<Byte, LogParameter>();
	Map<Byte, LogParameter> lanMessage3 = new HashMap<Byte, LogParameter>();
	
	/**
	 * Each init method only adds to its own maps, so their order does not change the result;
	 * calling one twice would only replace the entries under the same keys.
	 */
	TR7LogInfoMapHolder(){
		initCategoryMap();
		initLanMessage();
		initEventMessage();
		initSystemMessage();
		initUserMessage();
	}
	
	private void initCategoryMap(){
		
		categoryMap.put((byte) 0x00, "00-W-LAN");
		// Codes 0x01, 0x03, 0x04, 0x05 and 0x07 are stored with an empty label, so get returns an
		// empty string for them rather than null.
		categoryMap.put((byte) 0x01, "");
		categoryMap.put((byte) 0x02, "02-EVENT");
		categoryMap.put((byte) 0x03, "");
		categoryMap.put((byte) 0x04, "");
		categoryMap.put((byte) 0x05, "");
		categoryMap.put((byte) 0x06, "06-SYSTEM");
		categoryMap.put((byte) 0x07, "");
		categoryMap.put((byte) 0x08, "08-LAN");
		categoryMap.put((byte) 0x09, "09-USER");
	}
	
	/**
	 * Fills three maps: lanMessage with sparse codes, and lanMessage2 and lanMessage3 with the
	 * same eleven keys, 0x00 to 0x0a.
	 */
	private void initLanMessage(){
		
		// Each label begins with the two-digit hex form of its key, so key 0x1f gives "1F-DHCP".
		// The keys leave gaps, such as 0x08–0x09, 0x0b–0x13 and 0x2b–0x31, and a lookup in a gap
		// returns null.
		lanMessage.put((byte) 0x00, LogParameter.make("00-START", R.string.log_00_start));
		lanMessage.put((byte) 0x01, LogParameter.make("01-OK", R.string.log_01_ok));
		lanMessage.put((byte) 0x02, LogParameter.make("02-HALT", R.string.log_02_halt));
		lanMessage.put((byte) 0x03, LogParameter.make("03-CANCEL", R.string.log_03_cancel));
		lanMessage.put((byte) 0x04, LogParameter.make("04-TMOUT", R.string.log_04_tmout));
		lanMessage.put((byte) 0x05, LogParameter.make("05-STBYFAIL", R.string.log_05_stbyfail));
		lanMessage.put((byte) 0x06, LogParameter.make("06-BULK", R.string.log_06_bulk));
		lanMessage.put((byte) 0x07, LogParameter.make("07-CAN_BAT", R.string.log_07_can_bat));
		
		lanMessage.put((byte) 0x0a, LogParameter.make("0A-WPS_FAIL", R.string.log_0a_wps_fail));
		
		lanMessage.put((byte) 0x14, LogParameter.make("14-AP_FAIL", R.string.log_14_ap_fail));
		lanMessage.put((byte) 0x15, LogParameter.make("15-AP_TCPSY", R.string.log_15_ap_tcpsy));
		
		lanMessage.put((byte) 0x1e, LogParameter.make("1E-NOAP", R.string.log_1e_noap));
		lanMessage.put((byte) 0x1f, LogParameter.make("1F-DHCP", R.string.log_1f_dhcp)); 
		lanMessage.put((byte) 0x20, LogParameter.make("20-DNS", R.string.log_20_dns));
		lanMessage.put((byte) 0x21, LogParameter.make("21-WEB", R.string.log_21_web));
		lanMessage.put((byte) 0x22, LogParameter.make("22-NTP", R.string.log_22_ntp));
		lanMessage.put((byte) 0x23, LogParameter.make("23-SETDATA", R.string.log_23_setdata));
		lanMessage.put((byte) 0x24, LogParameter.make("24-GETDATA", R.string.log_24_getdata));
		lanMessage.put((byte) 0x25, LogParameter.make("25-WARN", R.string.log_25_warn));  
		lanMessage.put((byte) 0x26, LogParameter.make("26-WSERR", R.string.log_26_wserr));  
		// 0x26 and 0x27 share the WSERR suffix but point to different string resources.
		lanMessage.put((byte) 0x27, LogParameter.make("27-WSERR", R.string.log_27_wserr));  
		lanMessage.put((byte) 0x28, LogParameter.make("28-SSL_ERR", R.string.log_28_ssl_err));  
		lanMessage.put((byte) 0x29, LogParameter.make("29-CA_ERROR", R.string.log_29_ca_error));  
		lanMessage.put((byte) 0x2a, LogParameter.make("2A-SENDDATA", R.string.log_2a_senddata));
		
		lanMessage.put((byte) 0x32, LogParameter.make("32-GS_RST", R.string.log_32_gs_rst));  
		lanMessage.put((byte) 0x33, LogParameter.make("33-GS_RSTWEB", R.string.log_33_gs_rstweb));  
		
		lanMessage.put((byte) 0x40, LogParameter.make("40-POWER", R.string.log_40_power));
		lanMessage.put((byte) 0x41, LogParameter.make("41-LINK", R.string.log_41_link));
		lanMessage.put((byte) 0x42, LogParameter.make("42-DHCP", R.string.log_42_dhcp));
		lanMessage.put((byte) 0x43, LogParameter.make("43-DNS", R.string.log_43_dns));
		lanMessage.put((byte) 0x44, LogParameter.make("44-PARM", R.string.log_44_parm));
		lanMessage.put((byte) 0x45, LogParameter.make("45-EXPOWER", R.string.log_45_expower));
		lanMessage.put((byte) 0x46, LogParameter.make("46-TCP", R.string.log_46_tcp));
		lanMessage.put((byte) 0x47, LogParameter.make("47-UDP", R.string.log_47_udp));
		lanMessage.put((byte) 0x48, LogParameter.make("48-CONNECT", R.string.log_48_connect));   
		lanMessage.put((byte) 0x49, LogParameter.make("49-TIMEUP", R.string.log_49_timeup));
		lanMessage.put((byte) 0x4a, LogParameter.make("4A-W5500", R.string.log_4a_w5500));
		
		
		// These keys are offsets 0x00–0x0a whose label suffixes match lanMessage keys 0x40–0x4a.
		// POWER, DHCP and DNS reuse the lanMessage resources, and the other eight entries use
		// their own.
		lanMessage2.put((byte) 0x00, LogParameter.make("n0-POWER", R.string.log_40_power));
		lanMessage2.put((byte) 0x01, LogParameter.make("n1-LINK", R.string.log_n1_link));  //"41-LINK"
		lanMessage2.put((byte) 0x02, LogParameter.make("n2-DHCP", R.string.log_42_dhcp));
		lanMessage2.put((byte) 0x03, LogParameter.make("n3-DNS", R.string.log_43_dns));
		lanMessage2.put((byte) 0x04, LogParameter.make("n4-PARM", R.string.log_n4_parm));  //"44-PARM"
		lanMessage2.put((byte) 0x05, LogParameter.make("n5-EXPOWER", R.string.log_n5_expower));  //"45-EXPOWER"
		lanMessage2.put((byte) 0x06, LogParameter.make("n6-TCP", R.string.log_n6_tcp));  //"46-TCP"
		lanMessage2.put((byte) 0x07, LogParameter.make("n7-UDP", R.string.log_n7_udp));  //"47-UDP"
		lanMessage2.put((byte) 0x08, LogParameter.make("n8-CONNECT", R.string.log_n8_connect));  //"48-CONNECT"
		lanMessage2.put((byte) 0x09, LogParameter.make("n9-TIMEUP", R.string.log_n9_timeup));  //"49-TIMEUP"
		lanMessage2.put((byte) 0x0a, LogParameter.make("nA-W5500", R.string.log_na_w5500));  //"4A-W5500"
		
		/* サーバー向けの文言 */
		lanMessage3.put((byte) 0x00, LogParameter.make("n0-POWER", R.string.log_40_power));
		// Uses the same keys and labels as lanMessage2; only the resources differ, for 0x01 and
		// 0x04–0x0a, while 0x00, 0x02 and 0x03 keep the shared ones.
		lanMessage3.put((byte) 0x01, LogParameter.make("n1-LINK", R.string.log_n1_link_server));  //"41-LINK"
		lanMessage3.put((byte) 0x02, LogParameter.make("n2-DHCP", R.string.log_42_dhcp));
		lanMessage3.put((byte) 0x03, LogParameter.make("n3-DNS", R.string.log_43_dns));
		lanMessage3.put((byte) 0x04, LogParameter.make("n4-PARM", R.string.log_n4_parm_server));  //"44-PARM"
		lanMessage3.put((byte) 0x05, LogParameter.make("n5-EXPOWER", R.string.log_n5_expower_server));  //"45-EXPOWER"
		lanMessage3.put((byte) 0x06, LogParameter.make("n6-TCP", R.string.log_n6_tcp_server));  //"46-TCP"
		lanMessage3.put((byte) 0x07, LogParameter.make("n7-UDP", R.string.log_n7_udp_server));  //"47-UDP"
		lanMessage3.put((byte) 0x08, LogParameter.make("n8-CONNECT", R.string.log_n8_connect_server));  //"48-CONNECT"
		lanMessage3.put((byte) 0x09, LogParameter.make("n9-TIMEUP", R.string.log_n9_timeup_server));  //"49-TIMEUP"
		lanMessage3.put((byte) 0x0a, LogParameter.make("nA-W5500", R.string.log_na_w5500_server));  //"4A-W5500"
		
	}
	/**
	 * Holds event codes 0x01–0x04 and 0x06. Codes 0x00 and 0x05 are absent, so they return null.
	 */
	private void initEventMessage(){
		
		eventMessage.put((byte) 0x01, LogParameter.make("01-UPLOAD", R.string.log_01_upload));
		eventMessage.put((byte) 0x02, LogParameter.make("02-WARNING", R.string.log_02_warning));
		eventMessage.put((byte) 0x03, LogParameter.make("03-AP-MODE", R.string.log_03_ap_mode));
		eventMessage.put((byte) 0x04, LogParameter.make("04-WPS", R.string.log_04_wps));
		eventMessage.put((byte) 0x06, LogParameter.make("06-FIRM_DOWNLOAD", R.string.log_06_firm_download));
	}
	/**
	 * Both system tables use the same reset resource at 0x00. Codes 0x01–0x03 have the same labels
	 * in both tables but different resources, and 0x04 has a different label in each.
	 */
	private void initSystemMessage(){
		
			
		// The 7xA table holds codes 0x00–0x05 only.
		systemMessage7xA.put((byte) 0x00, LogParameter.make("00-RESET", R.string.log_00_reset_wb));
		systemMessage7xA.put((byte) 0x01, LogParameter.make("01-BAT_LO", R.string.log_01_bat_lo));
		systemMessage7xA.put((byte) 0x02, LogParameter.make("02-BAT_HI", R.string.log_02_bat_hi));
		systemMessage7xA.put((byte) 0x03, LogParameter.make("03-BAT_SLP", R.string.log_03_bat_slp));
		systemMessage7xA.put((byte) 0x04, LogParameter.make("04-OUTTMP", R.string.log_04_outtmp));
		systemMessage7xA.put((byte) 0x05, LogParameter.make("05-ERROR", R.string.log_05_error));
		
	
		/* TR-7wb */
		systemMessage7wb.put((byte) 0x00, LogParameter.make("00-RESET", R.string.log_00_reset_wb));
		systemMessage7wb.put((byte) 0x01, LogParameter.make("01-BAT_LO", R.string.log_01_bat_lo_wb));
		systemMessage7wb.put((byte) 0x02, LogParameter.make("02-BAT_HI", R.string.log_02_bat_hi_wb));
		systemMessage7wb.put((byte) 0x03, LogParameter.make("03-BAT_SLP", R.string.log_03_bat_slp_wb));
		systemMessage7wb.put((byte) 0x04, LogParameter.make("04-W5500", R.string.log_04_w5500_wb));
		
		// (byte) 0xc0 is the signed byte -64. The boxed key still matches any lookup that passes
		// the same byte value.
		systemMessage7wb.put((byte) 0xc0, LogParameter.make("C0-TEST_UPLOAD", R.string.log_c0_test_upload_wb));	

	}
	/**
	 * The user table holds a single code, 0x4d, and every other user code returns null.
	 */
	private void initUserMessage(){
		
		userMessage.put((byte) 0x4d, LogParameter.make("4D-F_RESET", R.string.log_4d_f_reset));
	}
}
