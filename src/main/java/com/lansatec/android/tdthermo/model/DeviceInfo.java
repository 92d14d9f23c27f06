/*
 * Combines up to five sources for one device (WSS, BLE, LAN, file and mock) and forwards almost
 * every query to the source chosen as target. updateTarget picks the source with the newest
 * last-update time, falling back to a DeviceInfoCom placeholder, so target is never null. Callers
 * must run updateTarget after changing a source field, because the delegating getters do not
 * re-check timestamps. The WSS-registration, BLE-passcode and favorite queries read their own
 * fields instead of going through target.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.model.mock.DeviceInfoMock;

/**
 * @class DeviceInfo
 * @brief WSS,BLE,LAN,ファイル のうち最も新しく更新された情報を target として参照する、デバイス共通の情報。
 */
public class DeviceInfo implements IDeviceInfo {

  /**
   * Starts as a placeholder so that the delegating getters work before any source is attached.
   */
  public IDeviceInfo target = new DeviceInfoCom(); // 参照先(初期値はダミーデータとする)

  /** WSS情報(nullの場合はなし) */
  public DeviceInfoWss wss = null;

  /** BLE情報(nullの場合はなし) */
  public DeviceInfoBle ble = null;

  /** LAN情報(nullの場合はなし) */
  public DeviceInfoLan lan = null;

  /** ファイル情報(nullの場合はなし) */
  public DeviceInfoFile file = null;

  /** Mock情報(nullの場合はなし) */
  public DeviceInfoMock mock = null;

  /** お気に入りフラグ */
  public boolean favorite = false;

  /**
   * コンストラクタ
   */
  DeviceInfo() {
  }

  /**
   * コンストラクタ
   */
  DeviceInfo(DeviceInfoWss src) {
    // Each single-source constructor points target straight at its source without comparing
    // timestamps.
    wss = src;
    target = wss;
  }

  /**
   * コンストラクタ
   */
  DeviceInfo(DeviceInfoBle src) {
    ble = src;
    target = ble;
  }

  /**
   * コンストラクタ
   */
  DeviceInfo(DeviceInfoLan src) {
    lan = src;
    target = lan;
  }

  /**
   * コンストラクタ
   */
  DeviceInfo(DeviceInfoFile src) {
    file = src;
    target = file;
  }

  /**
   * targetを更新する
   * @return 変更したtargetを返す
   */
  public IDeviceInfo updateTarget() {

    // デバイス情報が無くても targetは動作を保証する
    target = new DeviceInfoCom(); // ダミーデータとする

    // 各々存在する分について更新時間で比較
    if (wss!=null && wss.getLastUpdateUnixtime() > target.getLastUpdateUnixtime()) target = wss;
    // The comparison is strictly greater-than, applied in the order wss, ble, lan, file, mock, so
    // on a tie the earlier source is kept. For example, wss=100, ble=100 and lan=200 selects lan,
    // while wss=100 and ble=100 alone selects wss. A source whose time is not above the
    // placeholder's is never chosen.
    if (ble!=null && ble.getLastUpdateUnixtime() > target.getLastUpdateUnixtime()) target = ble;
    if (lan!=null && lan.getLastUpdateUnixtime() > target.getLastUpdateUnixtime()) target = lan;
    if (file!=null && file.getLastUpdateUnixtime() > target.getLastUpdateUnixtime()) target = file;
    if (mock!=null && mock.getLastUpdateUnixtime() > target.getLastUpdateUnixtime()) target = mock;

    return target;
  }

  /**
   * WSS,BLE,LAN,ファイルのいずれの情報も持たない場合 true
   */
  public boolean isEmpty() {
    // Mock is not checked, so a holder that has only mock data still counts as empty.
    return (wss==null && ble==null && lan==null && file==null);
  }

  /**
   * 全リソースをクリアし、targetをダミーデータに戻す
   */
  public void clear() {
    wss = null;
    ble = null;
    lan = null;
    file = null;
    mock = null;
    favorite = false;
    // With every source null, updateTarget leaves target on a fresh placeholder.
    updateTarget();
  }

  @Override
  public long getLastUpdateUnixtime() {
    // Each delegating getter answers from the target fixed by the last constructor or updateTarget
    // call.
    return this.target.getLastUpdateUnixtime();
  }

  @Override
  public DeviceInfoType getType() {
    return this.target.getType();
  }

  @Override
  public long getSerial() {
    return this.target.getSerial();
  }

  @Override
  public String getModel() {
    return this.target.getModel();
  }

  @Override
  public int getFirmVer() {
    return this.target.getFirmVer();
  }

  @Override
  public int getBleVer() {
    return this.target.getBleVer();
  }

  @Override
  public String getLoggerName() {
    return this.target.getLoggerName();
  }

  @Override
  public String getGroupName() {
    return this.target.getGroupName();
  }

  @Override
  public boolean isRecModeEndless() {
    return this.target.isRecModeEndless();
  }

  @Override
  public int getRecIntervalSec() {
    return this.target.getRecIntervalSec();
  }

  @Override
  public int getRecState() {
    return this.target.getRecState();
  }

  @Override
  public IDeviceCh ch1() {
    return this.target.ch1();
  }

  @Override
  public IDeviceCh ch2() {
    return this.target.ch2();
  }

  @Override
  public String getMacAddr() {
    return this.target.getMacAddr();
  }

  @Override
  public boolean hasThermocoupleSensor() {
    return this.target.hasThermocoupleSensor();
  }

  @Override
  public boolean isCelsiusMode() {
    return this.target.isCelsiusMode();
  }

  @Override
  public int getLcd() {
    return this.target.getLcd();
  }

  @Override
  public IDeviceUpload uploadInfo() {
    return this.target.uploadInfo();
  }

  @Override
  public IDeviceWlan wlan1() {
    return this.target.wlan1();
  }

  @Override
  public IDeviceWlan wlan2() {
    return this.target.wlan2();
  }

  @Override
  public IDeviceWlan wlan3() {
    return this.target.wlan3();
  }

  @Override
  public int getTimeDiffSec() {
    return this.target.getTimeDiffSec();
  }

  @Override
  public boolean isDst() {
    return this.target.isDst();
  }

  @Override
  public int getDstBiasSec() {
    return this.target.getDstBiasSec();
  }

  @Override
  public long getSecToLocaltime() {
    return this.target.getSecToLocaltime();
  }

  @Override
  public long getLastDataUnixtime() {
    return this.target.getLastDataUnixtime();
  }

  @Override
  public long getPasscode() {
    return this.target.getPasscode();
  }

  @Override
  public int getBattery() {
    return this.target.getBattery();
  }

  @Override
  public boolean isWarnBatteryEnable() {
    return this.target.isWarnBatteryEnable();
  }

  @Override
  public boolean isWithinBluetoothRange() {
    return this.target.isWithinBluetoothRange();
  }

  @Override
  public boolean isBluetoothLock() {
    return this.target.isBluetoothLock();
  }

  @Override
  public boolean isWssRegistered() {
    // Reads wss directly rather than target, so the answer stays correct when another source is
    // newer; it returns false when there is no WSS info.
    return wss!=null ? wss.isWssRegistered() : false;
  }

  @Override
  public boolean hasWssSettings() {
    return wss!=null ? wss.hasWssSettings() : false;
  }

  @Override
  public boolean hasWssPending() {
    return wss!=null ? wss.hasWssPending() : false;
  }

  @Override
  public boolean isFavorite() {
    // Held on this object, not delegated, so it survives updateTarget but is reset by clear.
    return favorite;
  }

  @Override
  public boolean hasWarning() {
    return this.target.hasWarning();
  }

  @Override
  public boolean isBlePasscodeUnlocked() {
    // Uses the BLE source directly, whatever target is, and returns false when there is no BLE
    // info.
    return ble!=null ? ble.isBlePasscodeUnlocked() : false;
  }

  @Override
  public boolean isUploadEnable() {
    return this.target.isUploadEnable();
  }
}
