/*
 * Maps one channel of a WSS device onto the channel interface by reading the DeviceInfoWss record
 * returned by getCurrent() on each call. Nullable boxed values are turned into defaults: 0, or
 * 0xEEEE for the raw value. Warning enable flags are decoded from a single warningCondition
 * bitmask whose bit layout depends on isWarningFlagV2(). The channel object holds no copy of the
 * data, so results follow the device's current record.
 */
package com.lansatec.android.tdthermo.model;

/**
 * @class DeviceChWss
 * @brief WSSデバイスの1チャンネル分の情報。
 */
class DeviceChWss implements IDeviceCh {

  private DeviceInfoWss diWss;
  private boolean isCh1;

  /**
   * @brief コンストラクタ
   * @param di WSSデバイスの情報
   * @param index [0=ch1,1=ch2]
   */
  DeviceChWss(DeviceInfoWss di, int index) {
    diWss = di;
    // Index 0 selects ch1 and any other index selects ch2.
    isCh1 = (index == 0);
  }

  /**
   * チャンネル名を返す。
   * @return チャンネル名
   */
  @Override
  public String getName() {
    return isCh1 ? diWss.getCurrent().ch1Name : diWss.getCurrent().ch2Name;
  }

  /**
   * 入力されている端子種別を返す。
   * @return 端子種別
   */
  @Override
  public TdChType getType() {
    return isCh1 ? diWss.getCurrent().ch1Type : diWss.getCurrent().ch2Type;
  }

  /**
   * 最新値の生データを返す。データなしの場合は 0xEEEE。
   * @return 最新値の生データ
   */
  @Override
  public int getCurrentRawdata() {
    Integer rawdata = isCh1 ? diWss.getCurrent().ch1CurrentRawdata : diWss.getCurrent().ch2CurrentRawdata;
    return rawdata != null ? rawdata.intValue() : 0xEEEE;
  }

  /**
   * Warning下限の有効状態。warningConditionのビットで判定する(V2フラグ時はビット位置が異なる)。
   * @return 有効状態
   */
  @Override
  public boolean getWarnLowerEnable() {
    // Bit positions: the legacy layout uses 1 for ch1 and 4 for ch2, while V2 uses 256 for ch1 and
    // 2048 for ch2. For example, a warningCondition of 5 enables lower-limit warnings on both
    // channels under the legacy layout, but on neither under V2.
    int enableBit = isCh1 ? 1 : 4;
    if (diWss.isWarningFlagV2()) {
      enableBit = isCh1 ? 256 : 2048;
    }
    return (diWss.getCurrent().warningCondition & enableBit) != 0;
  }

  /**
   * Warning上限の有効状態。
   * @return 有効状態
   */
  @Override
  public boolean getWarnUpperEnable() {
    // Upper-limit bits are 2 for ch1 and 8 for ch2 in the legacy layout, and 512 and 4096 in V2.
    // For example, a warningCondition of 10 enables the upper limit on both channels only when V2
    // is off.
    int enableBit = isCh1 ? 2 : 8;
    if (diWss.isWarningFlagV2()) {
      enableBit = isCh1 ? 512 : 4096;
    }
    return (diWss.getCurrent().warningCondition & enableBit) != 0;
  }

  /**
   * Warningセンサ異常の有効状態。
   * @return 有効状態
   */
  @Override
  public boolean getWarnSensorEnable() {
    // Sensor-error bits are 16 for ch1 and 32 for ch2 in the legacy layout, and 1024 and 8192 in
    // V2. Each channel tests only its own single bit.
    int enableBit = isCh1 ? 16 : 32;
    if (diWss.isWarningFlagV2()) {
      enableBit = isCh1 ? 1024 : 8192;
    }
    return (diWss.getCurrent().warningCondition & enableBit) != 0;
  }

  /**
   * Warning上限値。値がない場合は0。
   * @return 上限値
   */
  @Override
  public int getWarnUpperLimit() {
    // Despite the ch1 name, this local holds whichever channel isCh1 selects.
    Integer ch1WarnUpperLimit = isCh1 ? diWss.getCurrent().ch1WarnUpperLimit : diWss.getCurrent().ch2WarnUpperLimit;
    return ch1WarnUpperLimit != null ? ch1WarnUpperLimit.intValue() : 0;
  }

  /**
   * Warning下限値。値がない場合は0。
   * @return 下限値
   */
  @Override
  public int getWarnLowerLimit() {
    Integer ch1WarnLowerLimit = isCh1 ? diWss.getCurrent().ch1WarnLowerLimit : diWss.getCurrent().ch2WarnLowerLimit;
    return ch1WarnLowerLimit != null ? ch1WarnLowerLimit.intValue() : 0;
  }

  /**
   * Warning判定時間(秒)。値がない場合は0。
   * @return 判定時間(秒)
   */
  @Override
  public int getWarnJudgeTimeSec() {
    Integer warnJudgeTimeSec = isCh1 ? diWss.getCurrent().ch1WarnJudgeTimeSec : diWss.getCurrent().ch2WarnJudgeTimeSec;
    return warnJudgeTimeSec != null ? warnJudgeTimeSec.intValue() : 0;
  }

  /**
   * Warning判定状態。値がない場合は0。
   * @return Warning判定状態
   */
  @Override
  public int getWarningState() {
    Integer ch1WarningState = isCh1 ? diWss.getCurrent().ch1WarningState : diWss.getCurrent().ch2WarningState;
    return ch1WarningState != null ? ch1WarningState.intValue() : 0;
  }

  @Override
  public int getAdjustmentSlope() {
    // The slope and intercept fields are returned as they are, with no null default.
    return isCh1 ? diWss.getCurrent().ch1AdjustmentSlope : diWss.getCurrent().ch2AdjustmentSlope;
  };

  @Override
  public int getAdjustmentIntercept() {
    return isCh1 ? diWss.getCurrent().ch1AdjustmentIntercept : diWss.getCurrent().ch2AdjustmentIntercept;
  };

  /**
   * センサタイプ
   * @return SensorType センサタイプ
   *         未設定なら null を返す
   */
  @Override
  public SensorType getSensorType() {
    SensorType sensorType = isCh1 ? diWss.getCurrent().ch1SensorType : diWss.getCurrent().ch2SensorType;
    if (sensorType == null) {
      return null;
    }
    return sensorType;
  };

  @Override
  public boolean isCelsiusMode() {
    return diWss.isCelsiusMode();
  }

  @Override
  public long getSecToLocaltime() {
    return diWss.getSecToLocaltime();
  }
}
