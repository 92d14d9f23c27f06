/*
 * Restricts a host-name field to ASCII letters, digits, hyphens and dots. Any edit that would push
 * the resulting text past the UTF-8 byte limit given at construction is rejected.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.lansatec.android.tdthermo.utility.StringUtil;

public final class HostNameInputFilter implements InputFilter {
	static final String pattern_host = "^[0-9a-zA-Z\\-\\.]+$";

	private int maxByteLength;

	public HostNameInputFilter(int maxByteLength) {
		this.maxByteLength = maxByteLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if(source instanceof Spanned){
			//入力文字をロックする
			SpannableString lockedString = new SpannableString(source.toString());
			TextUtils.copySpansFrom((Spanned) source,start,end,null,lockedString,0);
			return lockedString;
		}else {
			String destString = dest.toString();
			String input = destString.substring(0,dstart) + source + destString.substring(dend);
			// The whole prospective text is tested, not just the new characters. An emptied field
			// fails the one-or-more pattern, but a deletion's source is empty too, so the ""
			// returned still removes the text.
			if (!input.toString().matches(pattern_host)) {
				return "";
			}
			if (StringUtil.getUTF8ByteLength(input) > maxByteLength) {
				return "";
			}
			return null;
		}
	}
}
