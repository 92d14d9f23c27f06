/*
 * Accepts an edit only if the text it would produce is made of hex digits, hyphens and dots and
 * its UTF-8 byte length stays within the limit from the constructor. A rejected edit is replaced
 * by an empty string.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.lansatec.android.tdthermo.utility.StringUtil;

public class HexNumericInputFilter implements InputFilter {
    static final String pattern_host = "^[0-9a-fA-F\\-\\.]+$";
    private int maxByteLength;

    public HexNumericInputFilter(int maxByteLength) {
        this.maxByteLength = maxByteLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(source instanceof Spanned){
            //入力文字をロックする
            SpannableString lockedString = new SpannableString(source.toString());
            TextUtils.copySpansFrom((Spanned) source,start,end,null,lockedString,0);
            return lockedString;
        }else{		//入力フィルタ可能時
            String destString = dest.toString();
            String input = destString.substring(0, dstart) + source + destString.substring(dend);
            // Example: "0A-1f" matches, while "0G" fails on the G and the edit is dropped. The
            // pattern allows only ASCII, so each accepted character is one UTF-8 byte.
            if(!input.toString().matches(pattern_host)){
                return "";
            } else if( StringUtil.getUTF8ByteLength(input) > maxByteLength) {
                return "";
            }
        }
        // Null lets the framework keep the edit unchanged; the Spanned branch has already returned
        // its copy.
        return null;		//全文字OK
    }
}
