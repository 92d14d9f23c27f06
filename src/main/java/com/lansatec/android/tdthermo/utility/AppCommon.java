/*
 * Static helpers shared across the app: little-endian byte conversion, IPv4 text, CRC-16 and the
 * serial-derived model and registration codes, BLE advertisement parsing, time strings,
 * SharedPreferences access, text files, TRZ record extraction and the alarm vibration. The only
 * shared state is the Resources used for relative-time text, which is set by constructing an
 * instance; Sa_ConvBeforeTimeStr falls back to the application context when none was set.
 * Sa_Get_RegiCode builds on Sa_MakeCRC16, and Sa_Quarry_ScanRecord on Sa_Conv4ByteToInt.
 */
package com.lansatec.android.tdthermo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * アプリ共通の関数群。
 * <p>
 *     バイト列の変換（リトルエンディアン: 下位バイトが先）、時刻文字列、SharedPreferences、
 *     テキストファイル、CRC16、シリアル番号からの機種判定、BLEスキャンレコードの解析、
 *     TRZファイルのデータ読み出しなど。
 */
public class AppCommon {

	/** アプリのSharedPreferencesファイル名（旧バージョンの設定もこのファイルにある） */
	private static final String PREF_NAME = "pref";

	/** 「○分前」などの表示に使うリソース（MainViewで設定される） */
	private static Resources sResources = null;

	/**
	 * Construction only sets the static Resources; each new instance replaces the previous one for
	 * every caller.
	 */
	public AppCommon(Resources resources) {
		sResources = resources;
	}

	/*
	 ********************************************************************
	 * バイト変換
	 ********************************************************************
	 */

	/**
	 * バイナリデータを16進文字列にする（"01 41 06 ..."）。
	 *
	 * @param data データ
	 * @param size 変換するバイト数（データ長を超える分は無視）
	 */
	public static String Sa_BinData_to_String(byte[] data, int size) {
		if (data == null) return "";
		// A size larger than the data is clipped to its length, and a negative size gives an empty
		// string.
		int n = Math.min(size, data.length);
		StringBuilder sb = new StringBuilder(n * 3);
		for (int i = 0; i < n; i++) {
			if (i > 0) sb.append(' ');
			// Masking stops sign extension, so byte -1 prints as "FF", not "FFFFFFFF".
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/** 2バイト（下位, 上位）を符号なし整数にする。0x34,0x12 → 0x1234 */
	public static int Sa_Conv2ByteToInt(byte lo, byte hi) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	/** 2バイト（下位, 上位）を符号付き16bit整数にする。0xEE,0xEE → -4370 */
	public static int Sa_Conv2ByteToSigned(byte lo, byte hi) {
		return (short) Sa_Conv2ByteToInt(lo, hi);
	}

	/** 4バイト（最下位から順）を整数にする。 */
	public static int Sa_Conv4ByteToInt(byte b0, byte b1, byte b2, byte b3) {
		// Example: 0x01, 0x01, 0x35, 0x5F give 0x5F350101. When b3 is 0x80 or above the int comes
		// out negative, so callers that need the unsigned serial mask it with 0xFFFFFFFFL, as
		// Sa_Quarry_ScanRecord does.
		return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
	}

	/** 4バイトのIPアドレスを "a.b.c.d" にする（第1引数が第1オクテット）。 */
	public static String Sa_ConvByteAddrToStr(byte a1, byte a2, byte a3, byte a4) {
		return String.format(Locale.US, "%d.%d.%d.%d", a1 & 0xFF, a2 & 0xFF, a3 & 0xFF, a4 & 0xFF);
	}

	/**
	 * "a.b.c.d" を4バイトにする（addr[0]が第1オクテット）。
	 * 変換できない文字列（空文字を含む）は 0.0.0.0 とし、-1 を返す。
	 *
	 * @return 0:正常 -1:変換できない
	 */
	public static int Sa_ConvStrAddrToByte(String str, byte[] addr) {
		// addr is cleared before any check, so every failing return leaves 0.0.0.0.
		for (int i = 0; i < 4; i++) addr[i] = 0;
		if (str == null) return -1;
		// Limit -1 keeps empty trailing parts, so "1.2.3.4." yields five parts and is rejected
		// instead of passing as four.
		String[] parts = str.trim().split("\\.", -1);
		if (parts.length != 4) return -1;
		// Octets are parsed into tmp first, so a failure halfway never leaves addr partly filled.
		byte[] tmp = new byte[4];
		for (int i = 0; i < 4; i++) {
			int v;
			try {
				v = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				return -1;
			}
			// Each octet must lie in 0..255; for example "256" is rejected.
			if (v < 0 || v > 255) return -1;
			tmp[i] = (byte) v;
		}
		System.arraycopy(tmp, 0, addr, 0, 4);
		return 0;
	}

	/** バイト配列から文字列を取得（終端0x00まで）。StringUtil.Sa_Get_Str_from_Byte と同じ。 */
	public static String Sa_Get_Str_from_Byte(final byte[] pbyte, int offset, int l_size, String enc) {
		return StringUtil.Sa_Get_Str_from_Byte(pbyte, offset, l_size, enc);
	}

	/**
	 * CRC-16/CCITT（多項式 0x1021、MSBファースト、反転なし、最終XORなし）。
	 * 初期値 0x0000 なら XMODEM、0xFFFF なら CCITT-FALSE と同じ値になる。
	 *
	 * @param data 対象データ
	 * @param size 先頭からのバイト数
	 * @param init 初期値
	 */
	public static short Sa_MakeCRC16(byte[] data, int size, short init) {
		int crc = init & 0xFFFF;
		for (int i = 0; i < size; i++) {
			// Each byte enters the top half of the 16-bit register, and the eight shifts below
			// then process it from its highest bit down.
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				if ((crc & 0x8000) != 0) {
					// When the top bit shifts out, the polynomial is XORed in; the mask keeps the
					// register at 16 bits.
					crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
				} else {
					crc = (crc << 1) & 0xFFFF;
				}
			}
		}
		// The cast can produce a negative short, so callers mask the result with 0xFFFF to get
		// 0..65535.
		return (short) crc;
	}

	/*
	 ********************************************************************
	 * シリアル番号
	 ********************************************************************
	 */

	/** 機種コード：シリアル番号の bit17～23（7bit）。例 26=TR-71wb, 29=TR71A */
	public static int Sa_Get_DeviceType(long serial) {
		// Example: 0x5F350101 >> 17 is 0x2F9A, and & 0x7F leaves 0x1A = 26.
		return (int) ((serial >> 17) & 0x7F);
	}

	/** ハードウェアデザイン：シリアル番号の bit28～31（4bit）。14=ESPEC向け（RTシリーズ） */
	public static int Sa_Get_HardwareDesign(long serial) {
		// Example: 0x5F350101 >> 28 leaves 5.
		return (int) ((serial >> 28) & 0xF);
	}

	/**
	 * 登録コード（10進8桁）。
	 * <p>
	 * シリアル番号の下位32bitをリトルエンディアン4バイトにし、CRC-16/CCITTを
	 * 初期値 0x0000 で求めた値を上位16bit、初期値 0xFFFF で求めた値を下位16bitとした
	 * 32bit値を 100000000 で割った余りを、0埋め8桁の10進にしたもの。
	 * 例: シリアル 0x5F350101 → CRC 0x10FE / 0x943E → 0x10FE943E = 285119550 → "85119550"
	 */
	public static String Sa_Get_RegiCode(long serial) {
		byte[] b = new byte[4];
		// Only the low 32 bits of serial are used, lowest byte first.
		b[0] = (byte) (serial & 0xFF);
		b[1] = (byte) ((serial >> 8) & 0xFF);
		b[2] = (byte) ((serial >> 16) & 0xFF);
		b[3] = (byte) ((serial >> 24) & 0xFF);
		// Masking turns the signed short back into 0..0xFFFF before it is shifted into the upper
		// half.
		long hi = Sa_MakeCRC16(b, 4, (short) 0x0000) & 0xFFFFL;
		long lo = Sa_MakeCRC16(b, 4, (short) 0xFFFF) & 0xFFFFL;
		long value = (hi << 16) | lo;
		// The remainder keeps at most eight digits and %08d zero-pads them. The largest value,
		// 4294967295, gives "94967295", and any value under 10000000 gets leading zeros.
		return String.format(Locale.US, "%08d", value % 100000000L);
	}

	/*
	 ********************************************************************
	 * BLE スキャンレコード
	 ********************************************************************
	 */

	/** ロガーのマニュファクチャデータ（会社ID 2バイトを含む）のサイズ */
	private static final int MANUFACTURE_DATA_SIZE = 20;
	/** AD Type: Manufacturer Specific Data */
	private static final int AD_TYPE_MANUFACTURER = 0xFF;

	/**
	 * BLEスキャンレコード（AD構造: 長さ, タイプ, データ... の並び）からロガーの
	 * マニュファクチャデータを探す。
	 * <p>
	 * タイプ 0xFF でデータ長がちょうど20バイトのものを、BleManufactureDataTR7wb の配置
	 * （0-1 会社ID, 2-5 シリアル番号 ...）とみなし、シリアルの機種コードが TR-7wb 系
	 * （TR-7A 系を含む）であればロガーと判定する。
	 *
	 * @param scanRecord スキャンレコード
	 * @param offset     解析開始位置
	 * @param serialOut  シリアル番号（16進8桁、例 "3A5C0001"）を追記する
	 * @param manufOut   マニュファクチャデータ20バイトのコピー先
	 * @return 0:ロガー -1:マニュファクチャデータなし -2:ロガー以外
	 */
	public static int Sa_Quarry_ScanRecord(byte[] scanRecord, int offset, StringBuffer serialOut, byte[] manufOut) {
		// Parsing starts at offset. Each AD structure is a length byte L, then a type byte, then
		// L-1 data bytes.
		if (scanRecord == null) return -1;
		int pos = offset;
		boolean found = false;
		while (pos < scanRecord.length) {
			int len = scanRecord[pos] & 0xFF;
			if (len == 0) break;	// 以降はパディング
			if (pos + len >= scanRecord.length) break;	// 途中で切れている
			int type = scanRecord[pos + 1] & 0xFF;
			int dataLen = len - 1;
			// Only type 0xFF with exactly 20 data bytes, that is a length byte of 21, is
			// considered.
			if (type == AD_TYPE_MANUFACTURER && dataLen == MANUFACTURE_DATA_SIZE) {
				found = true;
				byte[] m = new byte[MANUFACTURE_DATA_SIZE];
				System.arraycopy(scanRecord, pos + 2, m, 0, MANUFACTURE_DATA_SIZE);
				// Bytes 2..5 hold the serial in little-endian order, and the mask makes it
				// unsigned; for example bytes 01 01 35 5F give 0x5F350101.
				long serial = ((long) Sa_Conv4ByteToInt(m[2], m[3], m[4], m[5])) & 0xFFFFFFFFL;
				// The first entry that Stuff.isTR7wb accepts wins. A rejected entry is only
				// remembered through found, and parsing continues.
				if (Stuff.isTR7wb(serial)) {
					// manufOut must be non-null here; a buffer shorter than 20 receives only the
					// first bytes.
					System.arraycopy(m, 0, manufOut, 0, Math.min(MANUFACTURE_DATA_SIZE, manufOut.length));
					// The serial is appended, not replaced, as eight uppercase hex digits, so
					// serialOut should be empty on entry.
					serialOut.append(String.format("%08X", serial));
					return 0;
				}
			}
			// Skips the length byte plus L bytes; for example L = 21 moves pos forward by 22.
			pos += len + 1;
		}
		// -2 means a 20-byte manufacturer entry existed but no serial was accepted; -1 means there
		// was no such entry.
		return found ? -2 : -1;
	}

	/*
	 ********************************************************************
	 * 時刻
	 ********************************************************************
	 */

	/** UNIX時刻（秒）を端末のタイムゾーンで指定書式の文字列にする。 */
	public static String Sa_GetTimeStr(long unixtime, String format) {
		// Uses the device's default locale and time zone. A new formatter is made per call because
		// SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(unixtime * 1000L));
	}

	/**
	 * ファイル名用の日時文字列（yyyyMMddHHmmss の14文字）。
	 * 引数は時差補正済みの秒なので、UTCとして書式化する。
	 */
	public static String Sa_GetFileNameTimeStr(long localUnixtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		// UTC stops the device time zone from adding its offset a second time.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(localUnixtime * 1000L));
	}

	/**
	 * 現在からどれだけ前かの文字列（「○秒前」「○分前」「○時間前」「○日前」）。
	 * 未来の時刻は0秒前とする。
	 *
	 * @param unixtime UNIX時刻（秒）
	 */
	public static String Sa_ConvBeforeTimeStr(long unixtime) {
		long diff = (new Date().getTime() / 1000L) - unixtime;
		// Future times clamp to 0, so the text never shows a negative age.
		if (diff < 0) diff = 0;
		Resources res = (sResources != null) ? sResources : App.getContext().getResources();
		// Example: a diff of 59 gives seconds, 3700 gives 3700 / 3600 = 1 hour, and 90000 gives
		// 90000 / 86400 = 1 day.
		if (diff < 60) {
			return res.getString(R.string.before_time_sec, (int) diff);
		} else if (diff < 60 * 60) {
			return res.getString(R.string.before_time_min, (int) (diff / 60));
		} else if (diff < 24 * 60 * 60) {
			return res.getString(R.string.before_time_hour, (int) (diff / (60 * 60)));
		}
		return res.getString(R.string.before_time_day, (int) (diff / (24 * 60 * 60)));
	}

	/** 指定ミリ秒待つ。 */
	public static void Sa_Sleep(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/*
	 ********************************************************************
	 * SharedPreferences
	 ********************************************************************
	 */

	private static SharedPreferences pref(Context context) {
		// Every accessor opens the same private file, so all keys share one namespace.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 整数値の取得。未設定は 0。 */
	public static int Sa_GetSharedPref_Int(Context context, String key) {
		return pref(context).getInt(key, 0);
	}

	/** 文字列の取得。未設定は空文字（nullは返さない）。 */
	public static String Sa_GetSharedPref_Str(Context context, String key) {
		// The extra check guarantees callers never receive null.
		String s = pref(context).getString(key, "");
		return (s != null) ? s : "";
	}

	public static void Sa_SetSharedPref_Int(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored by the time the method returns; the
		// two setters below do the same.
		pref(context).edit().putInt(key, value).commit();
	}

	public static void Sa_SetSharedPref_Str(Context context, String key, String value) {
		pref(context).edit().putString(key, value).commit();
	}

	public static void Sa_DeleteSharedPref(Context context, String key) {
		pref(context).edit().remove(key).commit();
	}

	/*
	 ********************************************************************
	 * ファイル
	 ********************************************************************
	 */

	/**
	 * テキストファイルを作成（上書き）する。
	 *
	 * @param fileName ファイルのフルパス
	 * @param text     内容
	 * @param charset  文字コード（"UTF-8", "SJIS" など）
	 * @return 0:正常 -1:書き込み失敗
	 */
	public static int Sa_MakeTextFile(String fileName, String text, String charset) {
		OutputStreamWriter osw = null;
		try {
			// FileOutputStream creates the file or truncates an existing one. An unknown charset
			// name raises an IOException, which is reported as -1.
			osw = new OutputStreamWriter(new FileOutputStream(fileName), charset);
			osw.write(text);
			// Flushing inside the try means a failed write is reported as -1; the close below
			// ignores its own errors.
			osw.flush();
			return 0;
		} catch (IOException e) {
			LogUtil.e("Sa_MakeTextFile " + fileName, e);
			return -1;
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					// 閉じられなくても書き込みは終わっている
				}
			}
		}
	}

	/**
	 * テキストファイル（UTF-8）を読み込む。
	 *
	 * @param fileName ファイルのフルパス
	 * @param err      エラー時にメッセージを追記する
	 * @return ファイルの内容。エラー時は空文字
	 */
	public static String Sa_Get_TextFile(String fileName, StringBuffer err) {
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Bytes are collected first and decoded once at the end, so a multibyte UTF-8
			// character split across two reads stays intact.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// err receives the exception text, since the empty return alone cannot tell an error
			// from an empty file.
			err.append(e.toString());
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 読み込みは終わっている
				}
			}
		}
	}

	/**
	 * TRZファイル（XML）から指定チャンネルの記録データ（&lt;ch&gt;内の&lt;data&gt;をBase64デコードしたもの）を取り出す。
	 * チャンネルは &lt;ch&gt; 内の &lt;num&gt;（1始まり）で決まり、&lt;num&gt; がなければ出現順。
	 *
	 * @param trzPath TRZファイルのフルパス
	 * @param ch      チャンネル（0:CH1 1:CH2）
	 * @return データ（1データ2バイト、下位バイトが先）。該当チャンネルがなければ null
	 */
	public static byte[] Sa_RawData_from_LocalFile(String trzPath, int ch) throws XmlPullParserException, IOException {
		// The file is opened outside the try, so if it cannot be opened the exception reaches the
		// caller with nothing to close.
		Reader reader = new InputStreamReader(new FileInputStream(trzPath), "UTF-8");
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(reader);

			boolean inCh = false;
			int chCount = 0;
			int chNo = 0;
			String data = null;

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("ch")) {
						inCh = true;
						// The channel number defaults to the block's order, counted from 0.
						chNo = chCount;
						data = null;
					} else if (inCh && name.equals("num")) {
						try {
							// <num> is 1-based, so <num>2</num> selects ch 1; text that does not
							// parse falls back to the block order.
							chNo = Integer.parseInt(parser.nextText().trim()) - 1;
						} catch (NumberFormatException e) {
							chNo = chCount;
						}
					} else if (inCh && name.equals("data")) {
						// nextText leaves the parser on the end tag, so the next() below moves
						// past it.
						data = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("ch")) {
					// Example: with two <ch> blocks and no <num>, ch 1 returns the second block's
					// data. A matching block without <data> is skipped.
					if (chNo == ch && data != null) {
						return Base64.decode(data, Base64.DEFAULT);
					}
					inCh = false;
					// chCount counts finished blocks, which gives the default number of the next
					// one.
					chCount++;
				}
				event = parser.next();
			}
			// Null when no block matched.
			return null;
		} finally {
			// The reader is closed on every path, including the early return and parser
			// exceptions.
			reader.close();
		}
	}

	/*
	 ********************************************************************
	 * 通知
	 ********************************************************************
	 */

	/** 警告通知のバイブレーション（0.5秒×3回、約2秒）。 */
	public static void Sa_Vibrate_Alarm(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) return;
		// The elements alternate wait and vibrate times in ms: a 0 wait, then three 500 ms pulses
		// with 250 ms pauses between them, 2000 ms in all.
		long[] pattern = {0, 500, 250, 500, 250, 500};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// -1 plays the pattern once. API 26 and above need a VibrationEffect, while older
			// versions take the array directly.
			vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else {
			vibrator.vibrate(pattern, -1);
		}
	}
}
