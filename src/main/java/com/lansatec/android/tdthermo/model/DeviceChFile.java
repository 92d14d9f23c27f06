/*
 * Presents one channel of data loaded from a file through the same channel interface used by live
 * devices. Type and last value are read from the DeviceInfoFile, and unit mode and time offset are
 * delegated to it. Name, warning, adjustment and sensor-type values are fixed constants.
 */
package com.lansatec.android.tdthermo.model;

class DeviceChFile implements IDeviceCh {

  private DeviceInfoFile diFile;
  private boolean isCh1;

  DeviceChFile(DeviceInfoFile di, int index) {
    diFile = di;
    // Index 0 selects ch1 and any other index selects ch2.
    isCh1 = (index == 0);
  }

  /**
   * チャンネル名を返す。ファイルでは常に空文字。
   * @return チャンネル名
   */
  @Override
  public String getName() {
    return "";
  }

  /**
   * 入力されている端子種別を返す。
   * @return 端子種別
   */
  @Override
  public TdChType getType() {
    return isCh1 ? diFile.getFileCh1Type() : diFile.getFileCh2Type();
  }

  /**
   * ファイル内の最終データの生データを返す。
   * @return 最新値の生データ
   */
  @Override
  public int getCurrentRawdata() {
    // The current value is the last data point stored in the file, not a live reading.
    return isCh1 ? diFile.getFileCh1LastData() : diFile.getFileCh2LastData();
  }

  /**
   * Each warning getter and warning state returns a fixed false or 0, because the file holds no
   * warning settings.
   */
  @Override
  public boolean getWarnLowerEnable() {
    return false;
  }

  @Override
  public boolean getWarnUpperEnable() {
    return false;
  }

  @Override
  public boolean getWarnSensorEnable() {
    return false;
  }

  @Override
  public int getWarnUpperLimit() {
    return 0;
  }

  @Override
  public int getWarnLowerLimit() {
    return 0;
  }

  @Override
  public int getWarnJudgeTimeSec() {
    return 0;
  }

  @Override
  public int getWarningState() {
    return 0;
  }

  @Override
  public int getAdjustmentSlope() {
    return 0;
  }

  @Override
  public int getAdjustmentIntercept() {
    return 0;
  }

  @Override
  public SensorType getSensorType() {
    // Files carry no sensor type, so callers must handle null here.
    return null;
  }

  @Override
  public boolean isCelsiusMode() {
    return diFile.isCelsiusMode();
  }

  @Override
  public long getSecToLocaltime() {
    return diFile.getSecToLocaltime();
  }
}
