/*
 * Static helpers for two jobs: converting between little-endian byte arrays, integers and hex
 * text, and reporting app, OS and build facts. The byte converters treat byte 0 as the least
 * significant byte. bytes2HexStr prints in reverse index order, so its text reads most significant
 * byte first. Version lookups go through PackageManager and fall back to 0 or "" on failure; the
 * build-date and fixed-version methods return values built into the class.
 */
package com.lansatec.android.tdthermo.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	// Byte配列をsigned short拡張整数に変換する
	public static int short2int(final byte[] b)	{
		final short out = (short)( (b[0]&0xff)<<0 | (b[1]&0xff)<<8 );
		return out;
	}
	// Byte配列をint拡張整数に変換する
	public static int bytes2int(final byte[] b)	{
		int out=0;

		if (b.length==4){
			out = (b[0]&0xff)<<(8*0) | (b[1]&0xff)<<(8*1) | (b[2]&0xff)<<(8*2) | (b[3]&0xff)<<(8*3);
		}
		else if (b.length==3){
			out = (b[0]&0xff)<<(8*0) | (b[1]&0xff)<<(8*1) | (b[2]&0xff)<<(8*2);
		}
		return out;
	}
	// Byte配列をlong拡張整数に変換する
	public static long bytes2long(final byte[] b)	{
		// The 0xffL masks keep each byte unsigned inside a long, so {0xFF, 0xFF, 0xFF, 0xFF} gives
		// 4294967295 rather than -1. Only the first four bytes are read.
		final long out = (b[0]&0xffL)<<(8*0) | (b[1]&0xffL)<<(8*1) | (b[2]&0xffL)<<(8*2) | (b[3]&0xffL)<<(8*3);
		return out;
	}
	public static byte[] int2bytes(final int num)	{
    	byte[] ret = new byte[4];
    	ret[0] = (byte) (num >>> 0);
    	ret[1] = (byte) (num >>> 8);
    	ret[2] = (byte) (num >>> 16);
    	ret[3] = (byte) (num >>> 24);
        // リトルエンディアンの4バイトに変換する
    	return ret;
    }
	/**
	 * Keeps only the low 16 bits, low byte first: 0x12345 gives {0x45, 0x23}.
	 */
	public static byte[] int2short(final int i)	{
		final byte[] buff = new byte[2];
		
		buff[0] = (byte) (0xff & ( i >> 0) );
		buff[1] = (byte) (0xff & ( i >> 8) );
		
		return buff;
	}	
	/**
	 * 収集したbyte型のデータを16進表示に変換。文字列で戻す
	 */
	public static String bytes2HexStr( final byte[] bytes ) {
		int len = bytes.length;
		StringBuffer sb = new StringBuffer(2 * len);
		String dst;
		int i;
		int c;
		// Walking from the last index down turns a little-endian array into big-endian hex: {0x34,
		// 0x12} gives "1234". Each byte is padded to two digits.
		for (i=len-1; i>=0; i-- ) {
			c = (int)(bytes[i]&0xff);
			sb.append(c<0x10 ? "0":"").append(Integer.toHexString(c));
		}
		dst = sb.toString().toUpperCase();
		return dst;
	}
	
	/**
	 * Byte配列の中身を16進ダンプ風文字列に変換する
	 */
	public static String HexDump(byte[] buf) {
		if( buf == null ) return "";
		
		StringBuffer sb = new StringBuffer();
		int gyo = 0;
		for (int i = 0; i < buf.length; i++) {
			// The 8-byte gap is appended before the 16-byte check, so the text begins with a space
			// and a newline. Each row label is a decimal row count, not a byte offset.
			if (i % 8 == 0)	sb.append(" ");
			if (i % 16 == 0) sb.append("\n" + String.format("%08d  ", gyo++));
			String str = Integer.toHexString(buf[i] & 0xff);
			if (str.length()==1) str = "0" + str;
			sb.append(str + " ");
		}
		return sb.toString();
	}

	/**
	 * 16進数文字列をデータに変換する。
	 * @param s 16進数文字列
	 * @return 変換後データ。
	 */
	public static byte[] hex2bin(String s){
		// Reads two characters per byte, so "3A" gives 58, and an odd last character is dropped. A
		// non-hex pair makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * アプリのバージョンコードを取得する
	 * @param context アプリケーションコンテキスト
	 * @return バージョンコード
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();

		int version = 0;

		// PackageManagerよりVERSION_CODEを取得
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 取得失敗時は0を返す
			LogUtil.w("Cannot get version code. reason: " + e.toString());
		}

		return version;
	}

	/**
	 * アプリのバージョン名を取得する
	 * @param context アプリケーションコンテキスト
	 * @return バージョン名。取得エラー時は空文字列
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();

		String version = "";

		// PackageManagerよりVERSION_NAMEを取得
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 取得失敗時は空文字列を返す
			LogUtil.w("Cannot get app version name. reason: " + e.toString());
		}

		return version;
	}

	public static String getOSVersion() {
		String version = "Android " + Build.VERSION.RELEASE; 
		return version;
	}
	
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidDeviceName() {
		String device = Build.MODEL;
		return device;
	}

	/**
	 * Formats a fixed epoch-millisecond constant in the device's default time zone, so the printed
	 * day can differ by zone.
	 */
	public static String getBuildDate() {
		Date date = new Date( 1637567341512L );
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		return sdf.format(date);
	}

	public static String getBuildDateTime() {
		Date date = new Date( 1637567341512L );
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_kkmmss");

		return sdf.format(date);
	}

	public static String getApplicationVersionWithBuildDate(Context c) {
		String version = CommonUtil.getVersionName(c);
		String time = CommonUtil.getBuildDate();
		
		// Yields "<versionName>(yyyyMMdd)".
		return version + "(" + time + ")";
	}

	public static String getApplicationBuildInformation(Context c) {
		CommonUtil.getVersionName(c);
		String time  = CommonUtil.getBuildDate();
		String place = CommonUtil.getBuildHost();

		return time + ", " + place;
	}

	public static String getApplicationVersion() {
		return "2.40";
	}

	public static int getApplicationVersionCode() {
		return 41;
	}

	public static String getBuildHost() {
		String host = "localhost";
		return host;
	}

	public static String getGitRevision() {
		String rev = "Ver.2.20-22-g4f38b08a";
		return rev;
	}
}
