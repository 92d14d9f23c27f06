/*
 * Keeps the Celsius raw encoding and converts in tenths. Raw 1250 is 250 tenths Celsius, and
 * floor(250*1.8+320) = 770, shown as 77.0 °F. integerToData reverses this: (770-320)*5/9.0 = 250.
 * The inherited stepping and formatting methods call these overrides.
 */
package com.lansatec.android.tdthermo.model;

public class TdChTypeFAHRENHEIT extends TdChTypeCELSIUS {

    /**
     * 華氏
     */

    public int dataToInteger(int data){
         return (int)Math.floor(super.dataToInteger(data) * 1.8 + 32.0*10);
    }
    public int integerToData(int value){
        int celsius = (int)Math.round((value - 32 * 10)*5/9.0);
        return super.integerToData(celsius);
    }
    public double dataToValue(int data){
        return (double) dataToInteger(data) / 10.0;
    }
    public int valueToData(double value){
        return integerToData((int)Math.round(value * 10.0 + 0.1));
    }

    public String getUnit(){ return "\u00b0F"; }

}
