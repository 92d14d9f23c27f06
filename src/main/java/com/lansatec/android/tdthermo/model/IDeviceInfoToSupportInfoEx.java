/*
 * Extra recording-start time, recording method and warning flag values a device can expose.
 */
package com.lansatec.android.tdthermo.model;

public interface IDeviceInfoToSupportInfoEx {
    long getSupportRecStartUnixtime();
    int getSupportRecordingMethod();
    int getWarningFlag();
}
