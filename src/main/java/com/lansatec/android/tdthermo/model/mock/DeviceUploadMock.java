/*
 * Stands in for IDeviceUpload with public fields that each getter returns unchanged.
 */
package com.lansatec.android.tdthermo.model.mock;

import com.lansatec.android.tdthermo.model.IDeviceUpload;

public class DeviceUploadMock implements IDeviceUpload {
    
    public boolean enable;
    public int intervalSec;
    public String sendTo;
    /**
     * The only field given a starting value: port is 80, while the others begin at false, 0 or
     * null.
     */
    public int port = 80;
    public long lastUploadUnixtime;
    public int accessPointIndex;
    public int result;

    @Override
    public boolean getEnable() { return enable; }

    @Override
    public int getIntervalSec() { return intervalSec; }

    @Override
    public String getSendTo() { return sendTo; }

    @Override
    public int getPort() { return port; }

    @Override
    public long getLastUploadUnixtime() { return lastUploadUnixtime; }

    @Override
    public int getAccessPointIndex() { return accessPointIndex; }

    @Override
    public int getResult() { return result; }

 }
