/*
 * Upload view over a DeviceInfoWss that always reports upload as enabled and reads interval and
 * last-update time from diWss.getCurrent() on each call; destination, port, index and result are
 * fixed empty or zero.
 */
package com.lansatec.android.tdthermo.model;

class DeviceUploadWss implements IDeviceUpload {

    private DeviceInfoWss diWss;

    DeviceUploadWss(DeviceInfoWss diWss) {
        this.diWss = diWss;
    }

    @Override
    public boolean getEnable() {
        return true;
    }

    @Override
    public int getIntervalSec() {
        // getCurrent() is dereferenced without a check, so it must be non-null here.
        return diWss.getCurrent().uploadIntervalSec;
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
        return diWss.getCurrent().lastUpdateUnixtime;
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
