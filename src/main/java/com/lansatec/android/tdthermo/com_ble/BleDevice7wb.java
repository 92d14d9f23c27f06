package com.lansatec.android.tdthermo.com_ble;

import android.bluetooth.BluetoothDevice;

import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Action;

import java.util.Date;

/*
    スキャンで見つかった TR-7wb / TR-7A 系ロガー 1台（BLE版の ComTcpCommon）

    アドバタイズで受け取った値（BleManufactureDataTR7wb）を保持し、コマンドを送る。
    戻り値は 0 (Sc_Rt_Success) が成功、負がエラー
        -118 パスコード間違い, -119 アップロードテスト結果が前回と同じ, -120 ビジー,
        -124 データなし, -200 タイムアウト, -202 接続失敗

    GATT による通信はまだ書かれていない。今は接続できないものとして、
    どのコマンドも -202（接続失敗）を返し、IsConnected() は false を返す。
 */
public class BleDevice7wb {

    public final int Sc_Rt_Success = 0;
    private static final int Sc_Rt_ConnectFailure = -202;

    private final BluetoothDevice device;
    private final String serialNo;
    private final String localName;
    private final int rssi;
    private final BleManufactureDataTR7wb manufactureData = new BleManufactureDataTR7wb();

    /**
     * @param device    スキャンで見つかったデバイス
     * @param serialNo  シリアル番号（16進8桁）
     * @param manufData マニュファクチャデータ 20Byte
     * @param rssi      受信強度
     */
    public BleDevice7wb(BluetoothDevice device, String serialNo, byte[] manufData, int rssi) {
        this.device = device;
        this.serialNo = serialNo;
        this.localName = (device != null && device.getName() != null) ? device.getName() : "";
        this.rssi = rssi;
        manufactureData.setManufactureData(manufData);
        manufactureData.setManufactureUnixtime(new Date().getTime() / 1000);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // アドバタイズデータ

    public long getSerial() {
        try {
            return Long.parseLong(serialNo, 16);
        } catch (NumberFormatException | NullPointerException e) {
            return manufactureData.getSerial();
        }
    }

    public BleManufactureDataTR7wb getManufactureData() {
        return manufactureData;
    }

    /** アドバタイズを受信した時刻（UNIX時刻 秒） */
    public long getRecievedUnixtime() {
        return manufactureData.getManufactureUnixtime();
    }

    public String getLocalName() {
        return localName;
    }

    public byte[] getRawdata() {
        return manufactureData.getRawdata();
    }

    public boolean isCelsiusMode() {
        return manufactureData.isCelsiusMode();
    }

    public int getBattery() {
        return manufactureData.getBattery();
    }

    public boolean isLock() {
        return manufactureData.isLock();
    }

    public boolean isCh1Warning() {
        return manufactureData.isCh1Warning();
    }

    public boolean isCh2Warning() {
        return manufactureData.isCh2Warning();
    }

    public TdChType getCh1Type() {
        return manufactureData.getCh1Type();
    }

    public TdChType getCh2Type() {
        return manufactureData.getCh2Type();
    }

    public int getCh1Rawdata() {
        return manufactureData.getCh1Rawdata();
    }

    public int getCh2Rawdata() {
        return manufactureData.getCh2Rawdata();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // 接続

    public boolean IsConnected() {
        return false;
    }

    public int Open() {
        return Sc_Rt_ConnectFailure;
    }

    public int Close() {
        return Sc_Rt_Success;
    }

    public int SendBrake() {
        return Sc_Rt_ConnectFailure;
    }

    public int ReleasePasscode(int passcode) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetSecurity(int passcode) {
        return Sc_Rt_ConnectFailure;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // TR-7wb コマンド

    public int GetSettings(byte[] settings) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetCurrentRaw(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetAdvertiseData(byte[] manufData, byte[] localName) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetMacAddress(byte[] macAddr) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetApConnectResult(byte[] result) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetWLanProxy(byte[] proxy, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWLanProxy(byte[] proxy, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetUploadSendTo(byte[] sendTo) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetUploadSendTo(byte[] sendTo) {
        return Sc_Rt_ConnectFailure;
    }

    public int RecStart_with_Settable(byte[] setTable) {
        return Sc_Rt_ConnectFailure;
    }

    public int RecStop() {
        return Sc_Rt_ConnectFailure;
    }

    public int SetTempUnit(boolean isCelsius) {
        return Sc_Rt_ConnectFailure;
    }

    /** @return 取得したデータ数（負はエラー） */
    public int DownloadData_Number(int dNum, ScmdWf7GetRecordResult dData, Action.GetRecordProgress2 callback) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetName(String devName, String groupName, String ch1Name, String ch2Name) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWarnLimit(byte[] warnData) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetUploadParam(byte[] upParam) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWLanSettings(byte[] wLanData, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWLanPassword(byte[] password, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetTimeInfo(byte[] timeInfo) {
        return Sc_Rt_ConnectFailure;
    }

    public int StartUpload(int index, byte[] result) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetLog(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // TR-7A 系コマンド

    public int SetTempUnit7xA(boolean isCelsius) {
        return Sc_Rt_ConnectFailure;
    }

    /** @return 取得したデータ数（負はエラー） */
    public int DownloadData_Number_7xA(int dNum, ScmdWf7GetRecordResult7xA dData, Action.GetRecordProgress2 callback) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetName7xA(String devName, String groupName, String ch1Name, String ch2Name) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWarnLimit7xA(byte[] warnData) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetUploadEnable7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetUploadInterval7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetWLanSettings7xA(byte[] wLanData, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetWLanSettings7xA(byte[] wLanData, int index) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetUploadSendTo7xA(byte[] sendTo) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetUploadSendTo7xA(byte[] sendTo) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetAutoSendAddress7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetAutoSendAddress7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetTime(byte[] time) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetTime(byte[] time) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetTimeInfo7xA(byte[] timeInfo) {
        return Sc_Rt_ConnectFailure;
    }

    public int GetMaxMinClearTimer7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int SetMaxMinClearTimer7xA(int timerNo, byte[] data) {
        return Sc_Rt_ConnectFailure;
    }

    public int ClearMaxMin7xA() {
        return Sc_Rt_ConnectFailure;
    }

    public int ClearWaring7xA() {
        return Sc_Rt_ConnectFailure;
    }

    public int GetLog7xA(byte[] data) {
        return Sc_Rt_ConnectFailure;
    }
}
