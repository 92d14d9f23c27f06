/*
 * Maps a raw channel-type code to a constant and back. from returns UNKNOWN for any code it does
 * not list, including 0x00, and isTemperature is true only for CELSIUS and FAHRENHEIT.
 */
package com.lansatec.android.tdthermo.model;

public enum TdChType {

	/**
	 * 不正型
	 */
	UNKNOWN(0x00),
	/**
	 * 摂氏
	 */
	CELSIUS(0x0D),
	/**
	 * 華氏
	 */
	FAHRENHEIT(0x0E),
	/**
	 * 湿度
	 */
	HUMIDITY(0xD0),
	/**
	 * 湿度（幅広）
	 */
	HUMIDITY_H(0xD1);

	private final int value;

	public static TdChType from(int value) {
		switch (value) {
		case 0x0D:
			return CELSIUS;
		case 0x0E:
			return FAHRENHEIT;
		case 0xD0:
			return HUMIDITY;
		case 0xD1:
			return HUMIDITY_H;
		default:
			return UNKNOWN;
		}
	}

	private TdChType(int value) {
		this.value = value;
	}

	public int toValue() {
		return value;
	}

	public boolean isTemperature(){
		if (this == CELSIUS || this == FAHRENHEIT) {
			return true;
		}else{
			return false;
		}
	}

}
