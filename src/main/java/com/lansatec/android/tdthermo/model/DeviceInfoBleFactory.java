/*
 * Chooses the model class by the device type decoded from the serial: types 29, 30 and 31 get the
 * 7xA variants, and all others get the base class. The empty variants keep the given serial as
 * their reported serial.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.utility.AppCommon;

public class DeviceInfoBleFactory {
	public static DeviceInfoBle createDeviceInfoBle(long serial){
		switch(AppCommon.Sa_Get_DeviceType(serial)){
		case 29: case 30: case 31:
			return new DeviceInfoBle7xA();
		}
		return new DeviceInfoBle();
	}
	
	public static DeviceInfoBle createDeviceInfoBleEmpty(long serial){
		switch(AppCommon.Sa_Get_DeviceType(serial)){
		case 29: case 30: case 31:
			{
				DeviceInfoBle7xAEmpty withSerial7xA = new DeviceInfoBle7xAEmpty();
				withSerial7xA.registeredSerial = serial;
				return withSerial7xA;
			}
		}
		DeviceInfoBleEmpty withSerial = new DeviceInfoBleEmpty();
		withSerial.registeredSerial = serial;
		return withSerial;
	}
}
