/*
 * Stands in for IDeviceCh with public fields that each getter returns unchanged, so a channel's
 * state is set by assigning the fields directly. Fields left unassigned keep Java defaults: null,
 * 0 or false.
 */
package com.lansatec.android.tdthermo.model.mock;

import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.SensorType;
import com.lansatec.android.tdthermo.model.TdChType;

public class DeviceChMock implements IDeviceCh {
    
    public String name;
    public TdChType type;
    /**
     * Returned exactly as stored: this class applies no slope or intercept adjustment, and
     * adjustmentSlope and adjustmentIntercept are only handed out by their own getters.
     */
    public int currentRawdata;
    public boolean warnLowerEnable;
    public boolean warnUpperEnable;
    public boolean warnSensorEnable;
    public int warnUpperLimit;
    public int warnLowerLimit;
    public int warnJudgeTimeSec;
    public int warningState;
    public int adjustmentSlope;
    public int adjustmentIntercept;
    /**
     * Like type, this starts as null, and its getter returns null until a value is assigned.
     */
    public SensorType sensorType;
    public boolean celsiusMode;
    public long secToLocaltime;

    @Override
    public String getName() { return name; }

    @Override
    public TdChType getType() { return type; }

    @Override
    public int getCurrentRawdata() { return currentRawdata; }

    @Override
    public boolean getWarnLowerEnable() { return warnLowerEnable; }

    @Override
    public boolean getWarnUpperEnable() { return warnUpperEnable; }

    @Override
    public boolean getWarnSensorEnable() { return warnSensorEnable; }


    @Override
    public int getWarnUpperLimit() { return warnUpperLimit; }

    @Override
    public int getWarnLowerLimit() { return warnLowerLimit; }

    @Override
    public int getWarnJudgeTimeSec() { return warnJudgeTimeSec; }

    @Override
    public int getWarningState() { return warningState; }

    @Override
    public int getAdjustmentSlope() { return adjustmentSlope; }

    @Override
    public int getAdjustmentIntercept() { return adjustmentIntercept; }


    @Override
    public SensorType getSensorType() { return sensorType; }

    @Override
    public boolean isCelsiusMode() { return celsiusMode; }

    @Override
    public long getSecToLocaltime() { return secToLocaltime; }

}
