/*
 * Defines how a channel converts between its raw integer data and its displayed value. It covers
 * the invalid-data marker, the raw range and step, the unit, and conversions in both directions
 * through an intermediate integer form.
 */
package com.lansatec.android.tdthermo.model;

public interface TdChTypeBase {

    public Boolean isType();
    
    public Boolean isInvalid(int data);
    public byte[] getInvalidData();

    public int getBytesOfData();
    public int getMaxData();
    public int getMinData();
    public int incrementData(int data);
    public int decrementData(int data);

    public String getUnit();
    public String dataToValueStr(int data);
    public double dataToRoundedValue(int data);

    public double dataToValue(int data);
    public int valueToData(double value);

    public int dataToInteger(int data);
    public int integerToData(int value);

}
