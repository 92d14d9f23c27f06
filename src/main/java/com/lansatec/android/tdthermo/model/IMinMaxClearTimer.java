/*
 * Optional ability exposing min/max clear timer settings; isSupportMinMaxClearTimer detects it
 * purely by instanceof.
 */
package com.lansatec.android.tdthermo.model;

import java.util.List;

public interface IMinMaxClearTimer {
    List<MinMaxClearTimerSetting> getMinMaxClearTimerSettings();

    static boolean isSupportMinMaxClearTimer(IDeviceInfo devInfo) {
        return devInfo instanceof IMinMaxClearTimer;
    }
}
