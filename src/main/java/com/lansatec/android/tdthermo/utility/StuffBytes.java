package com.lansatec.android.tdthermo.utility;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * バイト配列のアイテムを取り出し/差し込みする機能提供。<br/>
 * 単体デバイス通信に必要なバイト単位の演算を行うユーティリティクラス<br>
 *
 * 【Troubleshooting】<br/>
 * IndexOutOfBoundsExceptionが発生した場合、渡したバイト配列の長さと、 取り出すor差し込むバイト数とオフセット値が一致しているか確認してみること。<br/>
 */
public class StuffBytes {

	/*
	 * --------------------------------------------------------------------<br>
	 * バイト単位でbyte配列を操作する<br>
	 * --------------------------------------------------------------------<br>
	 */

	/**
	 * byte配列から1byteを符号なしで取得
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @return 0-255 (0x00 - 0xFF)
	 */
	public static int toUInt8(byte[] rawdata, int offset) {
		return (rawdata[offset] & 0xFF);
	}

	/**
	 * 8bit signedを取得、生成。<br>
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @return -128-127
	 */
	public static int toInt8(byte[] rawdata, int offset) {
		return rawdata[offset];
	}

	/**
	 * 16bit signedを取得、生成。<br>
	 *
	 * @param rawdata byte配列
	 * @param offset 開始オフセット
	 * @return -32768-32767
	 */
	public static int toInt16(byte[] rawdata, int offset) {
		// The high byte stays signed, so the sign comes from the second byte: bytes 0x00,0xFF give
		// -256.
		return (toUInt8(rawdata, offset) + (rawdata[offset+1] << 8));
	}
	/**
	 * 32bit signedを取得、生成。<br>
	 *
	 * @param rawdata byte配列
	 * @param offset 開始オフセット
	 * @return -2147483648-2147483647
	 */
	public static int toInt32(byte[] rawdata, int offset) {
		// Little-endian. The shift of the fourth byte by 24 sets the sign bit, so bytes FF FF FF
		// FF give -1.
		return (toUInt8 (rawdata, offset)+
				(toUInt8 (rawdata, offset+1)<< 8)+
				(toUInt8 (rawdata, offset+2)<<16)+
				(toUInt8 (rawdata, offset+3)<<24));
	}

	/**
	 * 16bit unsignedを取得、生成。<br>
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @return 0-65535 (0x0000 - 0xFFFF)
	 */
	public static int toUInt16(byte[] rawdata, int offset){
		return (toUInt8(rawdata, offset)
				+ (toUInt8(rawdata, offset + 1) << 8));
	}

	/**
	 * 32bit unsignedを取得。<br>
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @return 0-4294967295 (0x00000000 - 0xFFFFFFFF)
	 */
	public static long toUInt32(byte[] rawdata, int offset) {
		// The mask widens the signed int sum to its unsigned value, e.g. FF FF FF FF gives
		// 4294967295.
		return ((toUInt8(rawdata, offset) + (toUInt8(rawdata, offset + 1) << 8) + (toUInt8(
				rawdata, offset + 2) << 16) + (toUInt8(rawdata, offset + 3) << 24)) & 0xFFFFFFFFL);
	}

	/**
	 * 64bit unsignedを取得、生成。<br>
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @return 0-18446744073709551615 (0 - 2^64-1)
	 */
	public static BigInteger toUInt64(byte[] rawdata, int offset) {
		byte[] buff = new byte[8];
		for(int i = 0; i < 8; i++){
			// Reverses the little-endian input into the big-endian order that BigInteger reads;
			// signum 1 keeps all 64 bits unsigned.
			buff[8 - (i + 1)] = rawdata[i + offset];
		}
		BigInteger value = new BigInteger(1, buff);

		return value;
	}

	/**
	 * UTF-8から変換する
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @param length
	 *            抽出する長さ
	 * @return 抽出した文字列
	 */
	public static String toStrUtf8(byte[] rawdata, int offset, int length) {
		// A zero length returns without reading the array, so any offset is accepted.
		if (length == 0) {
			return "";
		}

		return StringUtil.Sa_Get_Str_from_Byte(rawdata, offset, length, "UTF-8");
	}

	/**
	 * 8bitをbyte配列にセットする
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @param src
	 *            差し込むデータ
	 */
	public static void setUInt8(byte[] rawdata, int offset, byte src) {
		rawdata[offset] = src;
	}

	/**
	 * 16bitをbyte配列にセットする
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @param src
	 *            差し込むデータ
	 */
	public static void setUInt16(byte[] rawdata, int offset, int src) {
		// Writes low byte first; bits above 16 are dropped.
		rawdata[offset] = (byte) (src & 0xff);
		rawdata[offset + 1] = (byte) ((src >> 8) & 0xff);
	}

	/**
	 * 32bitをbyte配列にセットする
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @param src
	 *            差し込むデータ
	 */
	public static void setUInt32(byte[] rawdata, int offset, long src) {
		rawdata[offset] = (byte) (src & 0xff);
		rawdata[offset + 1] = (byte) ((src >> 8) & 0xff);
		rawdata[offset + 2] = (byte) ((src >> 16) & 0xff);
		rawdata[offset + 3] = (byte) ((src >> 24) & 0xff);
	}


	/**
	 * stringをUTF-8でbyte配列に差し込ませる
	 *
	 * @param rawdata
	 *            byte配列
	 * @param offset
	 *            開始オフセット
	 * @param length
	 *            差し込む最大length
	 * @param str
	 *            差し込む文字列
	 */
	public static void setString(byte[] rawdata, int offset, int length, String str) {
		byte[] strDatas;
		try {
			// Writes at most length bytes and stops at the end of the array without throwing; no
			// terminator is added and bytes after the string stay as they were, and a multibyte
			// character can be cut in half.
			strDatas = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		for (int i = 0; i < strDatas.length && i < length; i++) {
			if (offset + i < rawdata.length)
				rawdata[offset + i] = strDatas[i];
			else
				break;
		}
	}
}
