/*
 * Placeholder for a registered 7xA serial: it reports that serial, and a last update of 1 until
 * BLE data arrives.
 */
package com.lansatec.android.tdthermo.model;

public class DeviceInfoBle7xAEmpty extends DeviceInfoBle7xA {
	public long registeredSerial = 0;

	@Override
	public long getSerial() {return registeredSerial;}
	@Override
	public long getLastUpdateUnixtime() {return (getBleDevice() != null || getBleCache() != null ? lastUpdateUnixtime : 1);}
}
