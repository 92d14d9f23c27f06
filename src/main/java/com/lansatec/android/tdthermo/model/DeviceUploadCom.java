/*
 * Reads a DeviceInfoCom's upload settings and last upload record for IDeviceUpload, giving false
 * or 0 when the settings result or the last upload info is missing.
 */
package com.lansatec.android.tdthermo.model;

class DeviceUploadCom implements IDeviceUpload
{
    private DeviceInfoCom diCom;

    DeviceUploadCom( DeviceInfoCom self )
    {
        // The owner is read on every call, so later changes to its fields show at once.
        diCom = self;
    }

    @Override
    public boolean
    getEnable()
    {
        return (null != diCom.getSettingsResult())
            ? diCom.getSettingsResult().isUploadEnable()
            : false;
    }

    @Override
    public int
    getIntervalSec()
    {
        return (null != diCom.getSettingsResult())
            ? diCom.getSettingsResult().getUploadIntervalSec()
            : 0;
    }


    @Override
    public String
    getSendTo()
    { return diCom.uploadSendTo; }

    @Override
    public int
    getPort()
    { return diCom.uploadSendToPort; }


    @Override
    public long
    getLastUploadUnixtime()
    {
        // Time, access point index and result code all come from the same last upload record, and
        // each is 0 when no record is held.
        return ( null != diCom.lastUploadInfo )
            ? diCom.lastUploadInfo.getUploadDateUnixtime ()
            : 0;
    }

    @Override
    public int
    getAccessPointIndex()
    {
        return ( null != diCom.lastUploadInfo )
            ? diCom.lastUploadInfo.getNum ()
            : 0;
    }

    @Override
    public int
    getResult()
    {
        return ( null != diCom.lastUploadInfo )
            ? diCom.lastUploadInfo.getCode ()
            : 0;
    }


} // end to DeviceUploadcom
