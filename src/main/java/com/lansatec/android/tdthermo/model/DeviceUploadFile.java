/*
 * Upload view that reports no upload: disabled, an empty destination, and zero for interval, port,
 * timestamp, access-point index and result code, whatever state exists.
 */
package com.lansatec.android.tdthermo.model;

class DeviceUploadFile implements IDeviceUpload {
    @Override
    public boolean getEnable() {
        return false;
    }

    @Override
    public int getIntervalSec() {
        return 0;
    }

    @Override
    public String getSendTo() {
        return "";
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public long getLastUploadUnixtime() {
        return 0;
    }

    @Override
    public int getAccessPointIndex() {
        return 0;
    }

    @Override
    public int getResult() {
        return 0;
    }
}
