/*
 * Upload settings and last-upload outcome of a device; DeviceUploadCom7xA, DeviceUploadWss and
 * DeviceUploadFile implement it.
 */
package com.lansatec.android.tdthermo.model;

public interface IDeviceUpload {
    boolean getEnable();
    int getIntervalSec();
    String getSendTo();
    int getPort();
    long getLastUploadUnixtime();
    int getAccessPointIndex();
    int getResult();
}
