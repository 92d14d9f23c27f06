/*
 * Keeps a humidity field within 0 to 100 by parsing the text each edit would produce. For
 * HUMIDITY_H it is parsed as a decimal; for any other channel type, as a whole number.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.lansatec.android.tdthermo.model.TdChType;

public class IsDigitHHumInputFilter  implements InputFilter {
    TdChType chtype;

    public IsDigitHHumInputFilter(TdChType chtype) {
        this.chtype = chtype;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destString = dest.toString();
        String input = destString.substring(0, dstart) + source + destString.substring(dend);
        try{
            // Example: "55.5" passes for HUMIDITY_H, but for other types it fails Integer.parseInt
            // and is rejected.
            if(chtype == TdChType.HUMIDITY_H ){
                double thumd = Double.parseDouble(input);
                if((thumd > 100)||(thumd < 0)) {
                    return "";
                }
            }else {
                int hum = Integer.parseInt(input);
                if (hum > 100 || hum < 0) {
                    return "";
                }
            }
        }catch(NumberFormatException e){
            // Empty or partial text such as "" or "-" fails to parse. A deletion still goes
            // through, because its source is empty and "" is the same replacement.
            return "";
        }

        return source;
    }
}
