/*
 * Reads raw data as a signed 16-bit word offset by 1000, giving tenths of a degree: raw 1250 gives
 * 250, shown as "25.0". Subclasses reuse the rest of the logic by overriding dataToInteger and
 * integerToData.
 */
package com.lansatec.android.tdthermo.model;

public class TdChTypeCELSIUS implements TdChTypeBase {

    /**
     * 有効な型かを返す
     *
     * @return 有効な型ならtrue
     */
    public Boolean isType() {
        return true;
    }

    public Boolean isInvalid(int data){
        return data == 0xEEEE;
    }

    public byte[] getInvalidData(){
        return new byte[]{(byte)0xEE, (byte)0xEE};
    }

    public int getBytesOfData(){
        return 2; // 2byte = 16bit
    }
    public int getMaxData(){
        return 31000;
    }
    /**
     * Raw 63806 decodes as -1730 minus 1000, which is -2730 or -273.0, so this minimum sits above
     * the maximum in raw terms.
     */
    public int getMinData(){
        return 63806;
    }
    public int incrementData(int data){
        // Compares decoded values: increment stops at raw 32767 and decrement stops at raw 32768.
        return (dataToInteger(data) < dataToInteger(32767)) ? data + 1 : data;
    }
    public int decrementData(int data){
        return (dataToInteger(data) > dataToInteger(32768)) ? data - 1 : data;
    }

    public String getUnit(){ return "\u00b0C"; }
    public String dataToValueStr(int data){
        return String.format("%.1f", (double)dataToInteger(data) / 10.0);
    }
    public double dataToRoundedValue(int data){
        return dataToValue(data);
    }

    public double dataToValue(int data){
        return (double) dataToInteger(data) / 10.0;
    }
    public int valueToData(double value){
        // Adds 0.1 before rounding, so 25.0 becomes 250.1, rounds to 250, and encodes as 1250.
        return integerToData((int) Math.round(value * 10.0 + 0.1));
    }

    // プログラム値 = 符号付き16bit値 - 1000
    public int dataToInteger(int data){
        return (short)(data & 0xFFFF) - 1000;
    }
    public int integerToData(int val){
        return (val + 1000) & 0xFFFF;
    }


}
