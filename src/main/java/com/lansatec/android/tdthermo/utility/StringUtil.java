package com.lansatec.android.tdthermo.utility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;



/**
 *
 * 文字列処理に関するユーティリティクラス。
 *
 *
 */
public class StringUtil {

	/*
	 ********************************************************************
	 * 文字列
	 ********************************************************************
	 */


	/**
	 * バイト配列から文字列を取得
	 *
	 * @param byte[] byte配列
	 * @param int 変換開始offset
	 * @param int 変換するデータサイズ
	 * @param String 変換する文字コード
	 * @return String 文字列
	 */
	public static String Sa_Get_Str_from_Byte(final byte[] pbyte, int offset, int l_size, String enc) {
		// Reads at most l_size bytes from offset and stops at the first 0x00, so a zero-terminated
		// field shorter than l_size yields only the bytes before the terminator.
		int pos = offset;
		int l_buff_size = 0;
		byte[] buff = new byte[l_size];

		// 終端(0x00)の手前までを取り出す
		for(pos = offset; pos < offset+l_size; pos++) {
			if(pbyte[pos] == 0x00) break;	// 終了
			buff[l_buff_size++] = pbyte[pos];
		}

		try {
			// Copies just the bytes before the terminator so no trailing zeros reach the decoder;
			// a leading 0x00 gives a zero-length array and an empty string.
			byte[] buff2 = new byte[l_buff_size];
			for(int i=0; i<l_buff_size; i++){ buff2[i] = buff[i]; }

			return new String(buff2, enc);
		} catch(UnsupportedEncodingException e) {
			// An unknown encoding name returns an empty string, the same result as an empty field.
			return "";
		}
	}

	/**
	* 10進数→指定の桁数の指定の文字列
	*
	* 10進数を指定の桁数にし、不足している桁数を0などで埋める
	* @param value 変換する値
	* @param length 表示したい文字数
	* @param padChar パディングする文字データ
	* @return 指定桁数にした値
	*/
	public static String dec2PaddedStr(int value, int length, char padChar) {
		StringBuffer str;
		String valStr = value + "";
		int valLen = valStr.length();

		// A value whose digits already fill or exceed length is returned unpadded and never
		// truncated.
		if(length - valLen <= 0) return valStr;

		// The pad string starts with one padChar and the loop adds the rest, e.g. value 7, length
		// 3, '0' gives "007"; a minus sign counts toward the length, so -5 with length 3 gives
		// "0-5".
		str = (new StringBuffer(length - valLen)).append(padChar);
		for(int i = 1; i < (length - valLen); i++)
			str.append(padChar);

		valStr = str + valStr;

		return valStr;
	}

	/**
	 * 文字列の長さが指定より短い場合、半角スペースを先頭に追加する
	 * @param str 文字列
	 * @param len 指定の長さ
	 * @return 半角スペースで埋めた文字列
	 */
	public static String alignRight(String str, int len) {
		// Width is measured in bytes of the platform default charset, not in chars, so a multibyte
		// character takes more than one column.
		int l_size = str.getBytes().length;
		StringBuffer str_buf = new StringBuffer(len);

		if (str == null || len < 0)
			return "";

		// When the byte length exceeds len, the cut is made by char count, so the result can still
		// be longer than len bytes.
		if (l_size > len)
			return str_buf.append(str.substring(0, Math.min(len, str.length()))).toString();

		for (int i = 0; i < len - l_size; i++) {
			str_buf.append(' ');
		}
		str_buf.append(str);

		return str_buf.toString();
	}

	/**
	 * 文字列配列内でバイト長が最大の要素のインデックスを返す
	 *
	 * @param strs 文字列の配列
	 * @return 最大長さの要素のインデックス
	 */
	public static int getMaxLengthIndex(String[] strs) {
		int max_offset = 0;
		int max_length = 0;

		for (int i = 0; i < strs.length; i++) {
			// Compares default-charset byte lengths; on a tie the first index is kept, and an
			// empty array returns 0.
			if (strs[i].getBytes().length > max_length) {
				max_length = strs[i].getBytes().length;
				max_offset = i;
			}
		}

		return max_offset;
	}

	/**
	 * 半角文字のみで構成されているか判定する
	 *
	 * @param str 判定する文字列
	 * @return true: 半角のみ, false: それ以外
	 */
	public static boolean isHankaku(String str) {
		byte[] buf = str.getBytes();
		// Counts chars against encoded bytes; when they are equal, every char took one byte.
		int ct = str.length();

		StringBuffer tmpStr = new StringBuffer(str);

		for (int i = 0; i < str.length(); i++) {
			if ('\n' == tmpStr.charAt(i)) {
				// Each newline lowers the char count by two, so a string with a newline never
				// equals its byte length and is reported as not single-byte.
				ct -= 2;
			}
		}

		if (ct == buf.length)
			return true;
		else
			return false;
	}

	/**
	 * 数字文字列か判断する。
	 *
	 * @param sSource
	 *            指定文字列
	 * @return true: 数字文字列, false: それ以外
	 */
	public static boolean isDigits(String sSource) {
		try {
			// Accepts only values in int range; a sign such as "-12" passes, and a longer digit
			// run fails with overflow.
			Integer.parseInt(sSource);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumeric(String sSource) {
		try {
			// Also accepts forms that Double.parseDouble takes, such as "1e3", "NaN" and
			// surrounding whitespace.
			Double.parseDouble(sSource);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Eメール Validチェック
	 * @return true: 使用可能な文字のみ, false: それ以外
	 */
	public static boolean isValidEmail(String sSource) {
		// 半角チェック
		if (!StringUtil.isHankaku(sSource)) {
			// Any string that the single-byte check rejects fails here, before any character is
			// checked.
			return false;
		}

		// 全文字列について
		for (int i = 0; i < sSource.length(); i++) {
			// １文字ずつコピーして
			char c = sSource.charAt(i);

			// 半角英数字、許可記号以外のときリターン
			if ( (c < '0' || c > '9') && (c < 'a' || c > 'z') &&
					(c < 'A' || c > 'Z') && ("@!#$%&`+-*/\u2019^{}_.").indexOf(c) < 0 )
				return false;
		}

		// 全部OKのときリターン
		return true;
	}

	/**
	 * An empty string returns true because the loop never runs.
	 */
	public static boolean isNumberAlphabet(String sSource) {
		for (int i = 0; i < sSource.length(); i++) {
			char c = sSource.charAt(i);
			if( (c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') ){
				return false;
			}
		}
		return true;
	}

	/**
	 * 出力文字コードのByte数を取得する。<br/>
	 * @param 		string 出力文字列
	 * @param 		charset 出力文字コード
	 * @return		byte数を返す
	 */
	public static int getByteLength(String string, Charset charset) {
		return string.getBytes(charset).length;
	}

	/**
	 * UTF-8でエンコードした場合のByte数を取得する。<br/>
	 * @param 		string 出力文字列
	 * @return		byte数を返す
	 */
	public static int getUTF8ByteLength(String string) {
		return getByteLength(string, Charset.forName("UTF-8"));
	}

	/**
	 * SJISでエンコードした場合のByte数を取得する。<br/>
	 * @param 		string 出力文字列
	 * @return		byte数を返す
	 */
	public static int getSJISByteLength(String string) {
		// The result depends on whether the runtime provides a charset named "SJIS"; if not,
		// Charset.forName throws.
		return getByteLength(string, Charset.forName("SJIS"));
	}

}
