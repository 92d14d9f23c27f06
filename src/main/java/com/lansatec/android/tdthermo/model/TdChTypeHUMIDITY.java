/*
 * Uses the Celsius encoding with whole-percent steps of 10 raw units. It formats by integer
 * division, so decoded 555 shows as "55".
 */
package com.lansatec.android.tdthermo.model;

public class TdChTypeHUMIDITY extends TdChTypeCELSIUS {

    /**
     * 湿度
     */
   public int incrementData(int data){
        return (dataToInteger(data) < dataToInteger(32767)) ? data + 10 : data;
    }
   public int decrementData(int data){
        return (dataToInteger(data) > dataToInteger(32768)) ? data - 10 : data;
    }

   public String dataToValueStr(int data){
        return String.format("%d", dataToInteger(data)/10);
    }

   public String getUnit(){ return "%"; }
}
