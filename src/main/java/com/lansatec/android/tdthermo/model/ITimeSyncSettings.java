/*
 * Optional time-sync settings ability (mode, time difference, SNTP server), detected by
 * isSupportTimeSettings purely through instanceof.
 */
package com.lansatec.android.tdthermo.model;

public interface ITimeSyncSettings {
    TimeSyncMode getTimeSyncMode();
    long getTimeDifference();
    String getSntpServer();

    static boolean isSupportTimeSettings(IDeviceInfo devInfo) {
        return (devInfo instanceof ITimeSyncSettings);
    }
}
