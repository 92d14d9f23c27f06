/*
 * Exposes one channel of a TR-7xA device by reading from the shared DeviceInfoBle7xA it is built
 * with. Settings-based values such as name, warning settings, adjustment and sensor type come from
 * the latest settings result, with 0, false, empty string or null while that result is absent.
 * Type and current raw value come from the settings or current result when advertise data is off.
 * When advertise data is on, they come from the BLE cache first and then the BLE device. Two
 * instances can share one device object, one per channel, so each read reflects that object's
 * state at call time.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;

/**
 * @class DeviceChCom7xA
 * @brief TR-7xAデバイスの1チャンネル分の情報。
 */
class DeviceChCom7xA implements IDeviceCh {

  /**
   * Shared device state; no data is copied, so every getter reads whatever the device object holds
   * at call time.
   */
  private DeviceInfoBle7xA diCom;
  protected boolean isCh1;

  /**
   * @brief コンストラクタ
   * @param di TR-7xAデバイスの情報
   * @param index [0=ch1,1=ch2]
   */
  DeviceChCom7xA(DeviceInfoBle7xA di, int index) {
    diCom = di;
    // Only index 0 selects ch1; any other value, for example 1 or 5, selects ch2.
    isCh1 = (index == 0);
  }

  /**
   * チャンネル名を返す。設定が未取得の場合は空文字。
   * @return チャンネル名
   */
  @Override
  public String getName() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return "";
    return isCh1 ? r.getCh1Name() : r.getCh2Name();
  }

  /**
   * 入力されている端子種別を返す。TdChType.UNKNOWN はデータなし。
   * @return 端子種別
   */
  @Override
  public TdChType getType() {
    // With advertise data off, the type comes from the settings result. With it on, the BLE cache
    // wins over the BLE device, and UNKNOWN is returned only when both are null.
    if (!diCom.useAdvertiseData) {
      ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
      if (r==null) return TdChType.UNKNOWN;
      return TdChType.from(isCh1 ? r.getCh1Type() : r.getCh2Type());
    }
    // アドバタイスデータを読み出す
    else if (diCom.getBleCache()!=null) return isCh1 ? diCom.getBleCache().getCh1Type() : diCom.getBleCache().getCh2Type();
    else if (diCom.getBleDevice()!=null) return isCh1 ? diCom.getBleDevice().getCh1Type() : diCom.getBleDevice().getCh2Type();
    else return TdChType.UNKNOWN;
  }

  /**
   * 最新値の生データを返す。 ZERO=データなし。
   * @return 最新値の生データ
   */
  @Override
  public int getCurrentRawdata() {
    if (!diCom.useAdvertiseData) {
      // Same source order as getType, but the non-advertise path reads the current result rather
      // than the settings result, and every missing source yields 0.
      if (diCom.getCurrentResult()==null) return 0;
      return isCh1 ? diCom.getCurrentResult().getCh1Value() : diCom.getCurrentResult().getCh2Value();
    }
    // アドバタイスデータから最新値の生データを返す
    else if (diCom.getBleCache()!=null) return isCh1 ? diCom.getBleCache().getCh1Rawdata() :  diCom.getBleCache().getCh2Rawdata();
    else if (diCom.getBleDevice()!=null) return isCh1 ? diCom.getBleDevice().getCh1Rawdata() :  diCom.getBleDevice().getCh2Rawdata();
    else return 0;
  }

  @Override
  public boolean getWarnLowerEnable() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return false;
    return (isCh1 ? r.isWarnCh1LowerEnable() : r.isWarnCh2LowerEnable());
  }

  @Override
  public boolean getWarnUpperEnable() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return false;
    return (isCh1 ? r.isWarnCh1UpperEnable() : r.isWarnCh2UpperEnable());
  }

  @Override
  public boolean getWarnSensorEnable() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return false;
    return (isCh1 ? r.isWarnCh1SensorEnable() : r.isWarnCh2SensorEnable());
  }

  @Override
  public int getWarnUpperLimit() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return 0;
    return isCh1 ? r.getWarnCh1UpperLimit() : r.getWarnCh2UpperLimit();
  }

  @Override
  public int getWarnLowerLimit() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return 0;
    return isCh1 ? r.getWarnCh1LowerLimit() : r.getWarnCh2LowerLimit();
  }

  @Override
  public int getWarnJudgeTimeSec() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return 0;
    // The cast makes the judge time fit the interface's int return type.
    return (int) (isCh1 ? r.getWarnCh1JudgeTime() : r.getWarnCh2JudgeTime());
  }

  @Override
  public int getWarningState() {
    // This channel type never reports a warning state; it always returns 0.
    return 0;
  }

  @Override
  public int getAdjustmentSlope() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return 0;
    return isCh1 ? r.getCh1Slope() : r.getCh2Slope();
  }

  @Override
  public int getAdjustmentIntercept() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return 0;
    return isCh1 ? r.getCh1Intercept() : r.getCh2Intercept();
  }

  @Override
  public SensorType getSensorType() {
    ScmdWf7GetSettings7xAResult r = diCom.getSettingsResult7xA();
    if (r==null) return null;
    // Returns null until settings arrive; after that, makeFromTR7xAVal converts the channel's raw
    // sensor value.
    return SensorType.makeFromTR7xAVal(isCh1 ? r.getCh1Sensor() : r.getCh2Sensor());
  }

  @Override
  public boolean isCelsiusMode() {
    return diCom.isCelsiusMode();
  }

  @Override
  public long getSecToLocaltime() {
    return diCom.getSecToLocaltime();
  }
}
