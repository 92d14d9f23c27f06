/*
 * Keeps a temperature field within the limits given at construction. It checks the number each
 * edit would produce, converting Fahrenheit entries to Celsius first.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.lansatec.android.tdthermo.model.TdChType;

public class IsDigitTempInputFilter  implements InputFilter {
    TdChType chtype;
    double lowLimit,upperLimit;
    public IsDigitTempInputFilter(double low,double upper, TdChType chtype) {
        this.lowLimit = low;
        this.upperLimit = upper;
        this.chtype = chtype;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destString = dest.toString();
            String input = destString.substring(0, dstart) + source + destString.substring(dend);
            try{
                // 上下限とは摂氏で比較する
                double value = Double.parseDouble(input);
                if(chtype == TdChType.FAHRENHEIT){
                    // Example: 212 °F becomes (212 - 32) * 5 / 9 = 100, so it passes only when
                    // upperLimit is at least 100.
                    value = (value-32)*5/9;
                }
                if((value > upperLimit)||(value < lowLimit)){
                    return "";
                }
            }catch(NumberFormatException e){
                // A lone minus sign does not parse but is let through, so a negative number can be
                // typed one character at a time.
                if(input.equals("-")){
                    return source;
                }
                return "";
            }
            return source;
    }
}
