/*
 * Presents one channel of a logger by reading the settings and current-value results held by a
 * DeviceInfoCom, choosing the CH1 or CH2 getter in each accessor. Every settings or current-value
 * accessor falls back to a neutral value, such as an empty name, UNKNOWN, 0, false or null, when
 * the result it needs is absent. Celsius mode and the time offset pass straight through to the
 * device info.
 */
package com.lansatec.android.tdthermo.model;

/**
 * Communication(BLE,WiFi)のDeviceChControl取得データ(詳細インフォメーション 記録取得共通)
 * <p>
 *     {@link DeviceInfoCom} の詳細情報から、温度ロガーの「設定」「CH情報」「計測値」等にアクセスする。
 */
class DeviceChCom implements IDeviceCh {

    private DeviceInfoCom diCom;
    protected boolean isCh1;

    DeviceChCom(DeviceInfoCom diCom, int chNo) {
        this.diCom = diCom;
        // Only chNo 0 selects CH1; 1 and every other value select CH2.
        isCh1 = (chNo == 0);
    }

    @Override
    public String getName() {
        if (diCom.getSettingsResult() == null) return "";
        return isCh1 ? diCom.getSettingsResult().getCh1Name() : diCom.getSettingsResult().getCh2Name();
    }

    @Override
    public TdChType getType() {
        if (diCom.getSettingsResult() == null) return TdChType.UNKNOWN;
        // The settings value is converted through TdChType.from, whereas DeviceChBle's advertised
        // path returns a TdChType directly.
        return TdChType.from(isCh1 ? diCom.getSettingsResult().getCh1Type() : diCom.getSettingsResult().getCh2Type());
    }

    @Override
    public int getCurrentRawdata() {
        // Missing current-value results give 0, indistinguishable from a real raw value of 0.
        if (diCom.getCurrentResult() == null) return 0;
        return isCh1 ? diCom.getCurrentResult().getCh1Value() : diCom.getCurrentResult().getCh2Value();
    }

    @Override
    public boolean getWarnLowerEnable() {
        if (diCom.getSettingsResult() == null) return false;
        return isCh1 ? diCom.getSettingsResult().isWarnCh1LowerEnable() : diCom.getSettingsResult().isWarnCh2LowerEnable();
    }

    @Override
    public boolean getWarnUpperEnable() {
        if (diCom.getSettingsResult() == null) return false;
        return isCh1 ? diCom.getSettingsResult().isWarnCh1UpperEnable() : diCom.getSettingsResult().isWarnCh2UpperEnable();
    }

    @Override
    public boolean getWarnSensorEnable() {
        if (diCom.getSettingsResult() == null) return false;
        return isCh1 ? diCom.getSettingsResult().isWarnCh1SensorEnable() : diCom.getSettingsResult().isWarnCh2SensorEnable();
    }

    @Override
    public int getWarnUpperLimit() {
        if (diCom.getSettingsResult() == null) return 0;
        return isCh1 ? diCom.getSettingsResult().getWarnCh1UpperLimit() : diCom.getSettingsResult().getWarnCh2UpperLimit();
    }

    @Override
    public int getWarnLowerLimit() {
        if (diCom.getSettingsResult() == null) return 0;
        return isCh1 ? diCom.getSettingsResult().getWarnCh1LowerLimit() : diCom.getSettingsResult().getWarnCh2LowerLimit();
    }

    @Override
    public int getWarnJudgeTimeSec() {
        if (diCom.getSettingsResult() == null) return 0;
        return isCh1 ? diCom.getSettingsResult().getWarnCh1JudgeTime() : diCom.getSettingsResult().getWarnCh2JudgeTime();
    }

    @Override
    public int getAdjustmentSlope() {
        if (diCom.getSettingsResult() == null) return 0;
        return isCh1 ? diCom.getSettingsResult().getCh1Slope() : diCom.getSettingsResult().getCh2Slope();
    }

    @Override
    public int getAdjustmentIntercept() {
        if (diCom.getSettingsResult() == null) return 0;
        return isCh1 ? diCom.getSettingsResult().getCh1Intercept() : diCom.getSettingsResult().getCh2Intercept();
    }

    @Override
    public SensorType getSensorType() {
        // Missing settings are mapped to -1, so the negative check below returns null for them as
        // well as for any negative sensor value.
        final int sensor = (diCom.getSettingsResult() != null ? diCom.getSettingsResult().getSensor() : -1);
        if (sensor < 0) return null;
        // 下位4bitがCH1、上位4bitがCH2のセンサ種別
        final int mask = 0xF;
        // For example, sensor 0x42 gives CH1 nibble 2, TypeJ, and CH2 nibble 4, TypeT; CH2 shifts
        // right by 4 before masking.
        int sensorCH1 = (isCh1 ? sensor : sensor >> 4) & mask;
        switch (sensorCH1) {
            case 0: return SensorType.TypeK;
            case 2: return SensorType.TypeJ;
            case 4: return SensorType.TypeT;
            case 6: return SensorType.TypeS;
            case 8: return SensorType.TypeR;
            case 10: return SensorType.TypeE;
            // Odd nibbles and values above 10 have no sensor type and yield null.
            default: return null;
        }
    }

    @Override
    public boolean isCelsiusMode() {
        return diCom.isCelsiusMode();
    }

    @Override
    public long getSecToLocaltime() {
        return diCom.getSecToLocaltime();
    }

    @Override
    public int getWarningState() {
        // The value is 0 for every channel; no warning state is read from the results.
        return 0;
    }
}
