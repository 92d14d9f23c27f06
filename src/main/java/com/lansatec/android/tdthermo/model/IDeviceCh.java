/*
 * Read-only view of one measurement channel: identity, unit mode, calibration slope and intercept,
 * latest raw reading, then its warning state and warning limit settings.
 */
package com.lansatec.android.tdthermo.model;

public interface IDeviceCh {
    TdChType getType();
    String getName();
    boolean isCelsiusMode();
    int getAdjustmentSlope();
    int getAdjustmentIntercept();
    long getSecToLocaltime();
    int getCurrentRawdata();

    int getWarningState();
    SensorType getSensorType();
    boolean getWarnUpperEnable();
    boolean getWarnLowerEnable();
    boolean getWarnSensorEnable();
    int getWarnUpperLimit();
    int getWarnLowerLimit();
    int getWarnJudgeTimeSec();
}
