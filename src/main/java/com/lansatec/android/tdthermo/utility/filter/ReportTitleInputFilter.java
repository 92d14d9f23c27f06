/*
 * Caps a report title at 30 characters, measured on the full text the edit would produce; no other
 * character rules apply.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class ReportTitleInputFilter implements InputFilter {
    /**
     * Fixed at 30 with no setter. String.length counts UTF-16 units, so a character outside the
     * Basic Multilingual Plane, such as an emoji, uses two of them.
     */
    private int maxStringLength = 30;
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source instanceof Spanned) {
            //入力文字をロックする
            SpannableString lockedString = new SpannableString(source.toString());
            TextUtils.copySpansFrom((Spanned) source, start, end, null, lockedString, 0);
            return lockedString;
        } else {		//入力フィルタ可能時
            String destString = dest.toString();
            String input = destString.substring(0, dstart) + source + destString.substring(dend);
            int stringSize = input.length();
            if (stringSize > maxStringLength) {
                return "";
            }
        }
        // Returning source keeps the edit. A Spanned source reaches here only by the earlier
        // return, so it is never length-checked.
        return source;
    }

}
