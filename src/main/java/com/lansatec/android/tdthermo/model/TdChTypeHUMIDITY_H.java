/*
 * Uses the Celsius encoding and conversions unchanged; only the unit is "%".
 */
package com.lansatec.android.tdthermo.model;

public class TdChTypeHUMIDITY_H extends TdChTypeCELSIUS {

    /**
     * 湿度（幅広）
     */

   public String getUnit(){ return "%"; }  // 表示目的

}
