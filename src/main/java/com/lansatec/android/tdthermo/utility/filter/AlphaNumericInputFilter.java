/*
 * Checks each edit by building the text the field would hold afterwards. The edit is kept only if
 * that text is made of ASCII letters, digits, hyphens and dots and stays within the UTF-8 byte
 * limit set at construction.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.lansatec.android.tdthermo.utility.StringUtil;

public class AlphaNumericInputFilter implements InputFilter {
    static final String pattern_host = "^[0-9a-zA-Z\\-\\.]+$";
    private int maxByteLength;

    public AlphaNumericInputFilter(int maxByteLength) {
        this.maxByteLength = maxByteLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A Spanned source skips both checks. It is replaced by a new SpannableString of the whole
        // source, with the spans from start to end copied to offset 0.
        if(source instanceof Spanned){
            //入力文字をロックする
            SpannableString lockedString = new SpannableString(source.toString());
            TextUtils.copySpansFrom((Spanned) source,start,end,null,lockedString,0);
            return lockedString;
        }else {
            String destString = dest.toString();
            String input = destString.substring(0,dstart) + source + destString.substring(dend);
            // Clearing the field fails this one-or-more pattern, yet the deletion still happens:
            // its source is empty, so returning "" is the same replacement.
            if (!input.toString().matches(pattern_host)) {
                return "";
            }
            if (StringUtil.getUTF8ByteLength(input) > maxByteLength) {
                return "";
            }
            // Null tells the framework to keep the edit exactly as typed.
            return null;
        }
    }

}
