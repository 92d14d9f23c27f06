/*
 * Adapts a BLE device record to the IDeviceUpload view, reading its settings result and
 * last-upload record on each call instead of caching them. Enable and interval come from the
 * settings result, destination and port from plain fields, and timestamp, access-point index and
 * result code from the last-upload record. A missing settings result or record yields false or 0.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;

class DeviceUploadCom7xA implements IDeviceUpload {

    private DeviceInfoBle7xA diCom;

    DeviceUploadCom7xA(DeviceInfoBle7xA diCom) {
        this.diCom = diCom;
    }

    @Override
    public boolean getEnable() {
        boolean result = false;
        // Fetched per call, so the answer follows whatever settings result the device holds at
        // that moment.
        ScmdWf7GetSettings7xAResult settings = diCom.getSettingsResult7xA();
        if (settings != null) {
            result = settings.isUploadEnable();
        }
        return result;
    }

    @Override
    public int getIntervalSec() {
        int result = 0;
        ScmdWf7GetSettings7xAResult setting = diCom.getSettingsResult7xA();
        if (setting != null) {
            result = setting.getUploadIntervalSec();
        }
        return result;
    }

    @Override
    public String getSendTo() {
        return diCom.uploadSendTo;
    }

    @Override
    public int getPort() {
        return diCom.uploadSendToPort;
    }

    @Override
    public long getLastUploadUnixtime() {
        long result = 0;
        if (diCom.lastUploadInfo != null) {
            result = diCom.lastUploadInfo.getUploadDateUnixtime();
        }
        return result;
    }

    @Override
    public int getAccessPointIndex() {
        int result = 0;
        if (diCom.lastUploadInfo != null) {
            result = diCom.lastUploadInfo.getNum();
        }
        return result;
    }

    @Override
    public int getResult() {
        int result = 0;
        if (diCom.lastUploadInfo != null) {
            result = diCom.lastUploadInfo.getCode();
        }
        return result;
    }
}
