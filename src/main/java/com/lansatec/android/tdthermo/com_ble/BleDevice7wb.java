/*
 * Represents one logger found by a BLE scan: it keeps the advertised manufacture data and, once
 * Open has connected, runs framed commands over GATT. Each public command builds its data and
 * calls Sb_Exec, which retries Sb_Command. Sb_Command frames the bytes, clears the receive buffer,
 * writes the frame in 20-byte pieces through Sb_Write and waits in Sb_RecvFrame for a whole reply
 * frame. GATT callbacks run on another thread and share state with callers through volatile
 * fields, the written semaphore and the rx monitor. The command methods are synchronized, so only
 * one exchange runs at a time.
 */
package com.lansatec.android.tdthermo.com_ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*
    スキャンで見つかった TR-7wb / TR-7A 系ロガー 1台（BLE版の ComTcpCommon）

    アドバタイズで受け取った値（BleManufactureDataTR7wb）を保持し、GATT でコマンドを送る。
        接続: connectGatt → サービス探索 → 通知キャラクタリスティックの通知を有効化（CCCD 書き込み）
        送信: コマンドフレームを 20Byte ずつ書き込みキャラクタリスティックに書く（1回ごとに書き込み完了を待つ）
        受信: 通知で届いたバイトを集め、1フレーム揃ったら応答とする
    フレームは ComTcpCommon と同じ（SOH 0x01, コマンド, コード, データ長 2Byte, データ, チェックサム 2Byte
    = それより前の全バイトの和）。応答コード 0x06 正常, 0x09 コマンド・条件エラー, 0x0F パスコードロック中,
    0x15 記録中のため拒否, 0x16 無線LAN通信中。ダウンロードのブロック応答はコードにブロック番号 (1から) が入る。
    TR-7wb と共通のコマンドは ComTcpCommon と同じコード・同じEEPROMアドレス。BLE のみのコマンドと TR-7A 系の
    コマンドは下の CMD_* 。

    戻り値は 0 (Sc_Rt_Success) が成功、負がエラー（Sc_Rt_* ）
        -118 パスコード間違い（ロック中）, -119 アップロードテストが行われず結果が前回のまま, -120 ビジー,
        -121 コマンド・条件エラー, -122 記録中, -123 応答異常, -124 データなし, -200 タイムアウト, -202 接続失敗
 */
public class BleDevice7wb {

    /**
     * Zero is the only success value and every error code is negative, which lets Sb_Command
     * return either a positive frame size or an error through the same int.
     */
    public final int Sc_Rt_Success = 0;
    public static final int Sc_Rt_Passcode = -118;
    public static final int Sc_Rt_SameResult = -119;
    public static final int Sc_Rt_Busy = -120;
    public static final int Sc_Rt_Refused = -121;
    public static final int Sc_Rt_Recording = -122;
    public static final int Sc_Rt_BadReply = -123;
    public static final int Sc_Rt_NoData = -124;
    public static final int Sc_Rt_Timeout = -200;
    public static final int Sc_Rt_ConnectFailure = -202;

    // GATT
    public static final UUID SERVICE_UUID = UUID.fromString("30b65812-8b30-48f1-9f70-75639ded4c44");
    public static final UUID WRITE_UUID = UUID.fromString("30b65813-8b30-48f1-9f70-75639ded4c44");    // コマンド（Write）
    public static final UUID NOTIFY_UUID = UUID.fromString("30b65814-8b30-48f1-9f70-75639ded4c44");   // 応答（Notify）
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int CHUNK_SIZE = 20;        // 1回の書き込み・通知のバイト数（ATT_MTU 23 - 3）

    // 応答コード
    public static final int ACK = 0x06, NAK = 0x09, NAK_LOCKED = 0x0F, NAK_RECORDING = 0x15, NAK_BUSY = 0x16, RESEND = 0x1F;

    // TR-7wb と共通（ComTcpCommon と同じ）
    public static final int CMD_REC_STOP = 0x32, CMD_CURRENT = 0x33, CMD_TEMP_UNIT = 0x37, CMD_REC_START = 0x3D,
            CMD_DL_BLOCK = 0x41, CMD_DL_HEADER = 0x48, CMD_NAME = 0x56, CMD_SETTINGS = 0x69,
            CMD_EEPROM_WRITE = 0x6C, CMD_EEPROM_READ = 0x6D, CMD_MAC = 0x6E;
    // BLE のみ
    public static final int CMD_RELEASE_PASSCODE = 0x90;    // パスコード 4Byte → 一致で解除（この接続の間）
    public static final int CMD_SET_SECURITY = 0x91;        // パスコード 4Byte（0 でロックなし）
    public static final int CMD_ADVERTISE_DATA = 0x92;      // → マニュファクチャデータ 20Byte + ローカルネーム 26Byte
    public static final int CMD_AP_RESULT = 0x93;           // → 最後のアップロード結果 8Byte
    public static final int CMD_START_UPLOAD = 0x94;        // アクセスポイント番号 1Byte → アップロード結果 8Byte
    public static final int CMD_LOG = 0x95;                 // → ログ（6Byte ずつ）
    // TR-7A 系のみ
    public static final int CMD_7XA_TEMP_UNIT = 0xA0, CMD_7XA_NAME = 0xA1, CMD_7XA_WARN = 0xA2,
            CMD_7XA_UPLOAD_ENABLE = 0xA3, CMD_7XA_UPLOAD_INTERVAL = 0xA4, CMD_7XA_GET_WLAN = 0xA5,
            CMD_7XA_SET_WLAN = 0xA6, CMD_7XA_GET_SENDTO = 0xA7, CMD_7XA_SET_SENDTO = 0xA8,
            CMD_7XA_GET_AUTOSEND = 0xA9, CMD_7XA_SET_AUTOSEND = 0xAA, CMD_SET_TIME = 0xAB, CMD_GET_TIME = 0xAC,
            CMD_7XA_TIME_INFO = 0xAD, CMD_7XA_GET_MINMAX_TIMER = 0xAE, CMD_7XA_SET_MINMAX_TIMER = 0xAF,
            CMD_7XA_CLEAR_MINMAX = 0xB0, CMD_7XA_CLEAR_WARNING = 0xB1,
            CMD_7XA_DL_HEADER = 0xB2,   // データ数 4Byte → ヘッダ 128Byte
            CMD_7XA_DL_BLOCK = 0xB3;    // CMD_DL_BLOCK と同じ

    // EEPROM アドレス（ComTcpCommon と同じ）
    private static final int EE_TIME = 0x080, EE_UPLOAD = 0x0C0, EE_SENDTO = 0x300, EE_WARN = 0x380;
    /**
     * Index 0 to 2 selects one of three slots; the methods that use these arrays reject any other
     * index first.
     */
    private static final int[] EE_WLAN = {0x180, 0x200, 0x280}, EE_PASS = {0x1C0, 0x240, 0x2C0},
            EE_PROXY = {0x3C0, 0x440, 0x4C0};

    /**
     * SOH, command, code and a 2-byte data length; reply data starts at this offset, and a 2-byte
     * checksum follows the data.
     */
    private static final int HEADER_LENGTH = 5;
    /**
     * Also bounds the download receive buffer, so Sb_RecvFrame rejects a block reply that declares
     * more than 512 data bytes as a bad reply.
     */
    private static final int BLOCK_SIZE = 512;              // ダウンロード1ブロックのバイト数
    /**
     * Attempts per command, counting the first, so a command is sent at most three times.
     */
    private static final int RETRY = 3;
    /**
     * Covers connecting, service discovery and the notification descriptor write together.
     */
    private static final long OPEN_TIMEOUT_MS = 5000;
    /**
     * Applies to each 20-byte piece, not to the whole frame.
     */
    private static final long WRITE_TIMEOUT_MS = 1000;
    /**
     * Applies to one reply frame and is counted from when Sb_RecvFrame starts waiting.
     */
    private static final long REPLY_TIMEOUT_MS = 3000;
    private static final long UPLOAD_TIMEOUT_MS = 60000;    // アップロードテストはロガーが通信を終えてから応答する

    private final BluetoothDevice device;
    private final String serialNo;
    private final String localName;
    private final int rssi;
    /**
     * Filled once by the constructor; the advertising getters below only read it.
     */
    private final BleManufactureDataTR7wb manufactureData = new BleManufactureDataTR7wb();

    /**
     * Volatile because the GATT callbacks, Close and the command thread read and replace these
     * fields without a shared lock.
     */
    private volatile BluetoothGatt gatt = null;
    private volatile BluetoothGattCharacteristic writeChar = null;
    private volatile boolean connected = false;
    /**
     * Set by Open before connecting; openDone counts it down on either outcome.
     */
    private volatile CountDownLatch openLatch = null;
    /**
     * Gets one permit from each characteristic write callback and one from each failure or Close,
     * and either wakes a blocked Sb_Write.
     */
    private final Semaphore written = new Semaphore(0);
    private volatile int writeStatus = BluetoothGatt.GATT_SUCCESS;
    /**
     * Its monitor is also the wait and notify channel between the notification callback and
     * Sb_RecvFrame.
     */
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();   // 通知で届いたバイト（rx で同期）

    /**
     * @param device    スキャンで見つかったデバイス
     * @param serialNo  シリアル番号（16進8桁）
     * @param manufData マニュファクチャデータ 20Byte
     * @param rssi      受信強度
     */
    public BleDevice7wb(BluetoothDevice device, String serialNo, byte[] manufData, int rssi) {
        this.device = device;
        this.serialNo = serialNo;
        // Falls back to an empty string, so getLocalName never returns null.
        this.localName = (device != null && device.getName() != null) ? device.getName() : "";
        this.rssi = rssi;
        manufactureData.setManufactureData(manufData);
        // Stamped in seconds with the time this object is built, which stands as the time the
        // advertisement was received.
        manufactureData.setManufactureUnixtime(new Date().getTime() / 1000);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // アドバタイズデータ

    public long getSerial() {
        try {
            // Parses the scanned serial as hexadecimal, so "000000FF" gives 255; a null or
            // unparsable serial falls back to the value in the manufacture data.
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

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            LogUtil.d(String.format("(BLE)onConnectionStateChange status=%d state=%d", status, newState));
            // Only a successful connect moves on to service discovery; any other status or state,
            // including a later disconnect, ends the open attempt or marks the link down.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // A false return means discovery did not start and no onServicesDiscovered will
                // follow, so the wait is ended here.
                if (!g.discoverServices()) {
                    openDone(false);
                }
            } else {
                openDone(false);    // 切断・接続失敗
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The link counts as usable only when the write characteristic, the notify
            // characteristic and its client configuration descriptor all exist.
            BluetoothGattService s = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic n = (s != null) ? s.getCharacteristic(NOTIFY_UUID) : null;
            BluetoothGattDescriptor d = (n != null) ? n.getDescriptor(CCCD_UUID) : null;
            writeChar = (s != null) ? s.getCharacteristic(WRITE_UUID) : null;
            if (status != BluetoothGatt.GATT_SUCCESS || writeChar == null || d == null
                    || !g.setCharacteristicNotification(n, true)) {
                openDone(false);
                return;
            }
            // setCharacteristicNotification only turns on local delivery; the logger starts
            // sending notifications after this value is written to the descriptor.
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(d)) {
                openDone(false);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // This descriptor write is the last step of opening, so its status decides the whole
            // open.
            openDone(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Stored before the release so the waiting Sb_Write sees the status of the write it
            // was waiting for.
            writeStatus = status;
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            // Only notifications from the reply characteristic feed the receive buffer.
            if (!NOTIFY_UUID.equals(c.getUuid()) || v == null) {
                return;
            }
            synchronized (rx) {
                // Pieces are appended as they arrive; framing is left to Sb_RecvFrame, because a
                // frame may be split over several notifications.
                rx.write(v, 0, v.length);
                // Wakes Sb_RecvFrame so it scans the buffer again.
                rx.notifyAll();
            }
        }
    };

    /** 接続手順の終わり（成功・失敗）と切断。待っている送受信も起こす */
    private void openDone(boolean ok) {
        connected = ok;
        CountDownLatch l = openLatch;
        // The latch stays set after Open, so later calls only count down a latch already at zero,
        // which has no effect.
        if (l != null) {
            l.countDown();
        }
        // On failure the waiters are released, so a write or receive in progress returns at once
        // instead of waiting out its timeout; both then see connected as false.
        if (!ok) {
            written.release();
            synchronized (rx) {
                rx.notifyAll();
            }
        }
    }

    public boolean IsConnected() {
        return connected && gatt != null;
    }

    public synchronized int Open() {
        // An existing link is reused, so callers can call Open before every operation.
        if (IsConnected()) {
            return Sc_Rt_Success;
        }
        // Clears any GATT object left by an earlier failed attempt before connecting again.
        Close();
        if (device == null) {
            return Sc_Rt_ConnectFailure;
        }
        LogUtil.d("(BLE)Open Start");
        CountDownLatch latch = new CountDownLatch(1);
        // Published before connectGatt so that a callback arriving at once still finds the latch.
        openLatch = latch;
        try {
            // autoConnect is false, so this makes a direct connection attempt.
            gatt = device.connectGatt(App.getContext(), false, gattCallback);
            // The latch is also counted down on failure, so connected is checked after the wait; a
            // timeout or a failure falls through to Close.
            if (gatt != null && latch.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS) && connected) {
                LogUtil.d("(BLE)Open Success");
                return Sc_Rt_Success;
            }
        } catch (InterruptedException | SecurityException e) {
            // A missing Bluetooth permission surfaces as SecurityException and is treated like a
            // failed connection.
            LogUtil.e("(BLE)Open", e);
        }
        Close();
        LogUtil.d("(BLE)Open Failure");
        return Sc_Rt_ConnectFailure;
    }

    public int Close() {
        // Takes and clears the fields first so other threads stop using the GATT object, then
        // wakes any waiters before disconnecting.
        BluetoothGatt g = gatt;
        gatt = null;
        writeChar = null;
        openDone(false);
        if (g != null) {
            g.disconnect();
            g.close();
        }
        return Sc_Rt_Success;
    }

    // ブレーキ信号を送信する（応答なし）
    public synchronized int SendBrake() {
        LogUtil.d("(BLE)SendBrake()");
        // A single zero byte is written raw, with no SOH, no checksum and no wait for a reply.
        return Sb_Write(new byte[]{0});
    }

    public synchronized int ReleasePasscode(int passcode) {
        byte[] d = new byte[4];
        // Masked to an unsigned 32-bit value and stored in the 4-byte data field.
        StuffBytes.setUInt32(d, 0, passcode & 0xFFFFFFFFL);
        return Sb_Exec(CMD_RELEASE_PASSCODE, d, null);
    }

    public synchronized int SetSecurity(int passcode) {
        byte[] d = new byte[4];
        StuffBytes.setUInt32(d, 0, passcode & 0xFFFFFFFFL);
        return Sb_Exec(CMD_SET_SECURITY, d, null);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // TR-7wb コマンド（ComTcpCommon の Sc_* と同じ）

    public synchronized int GetSettings(byte[] settings) {
        // Sends four zero data bytes; the reply data is copied into settings up to its length.
        return Sb_Exec(CMD_SETTINGS, new byte[4], settings);
    }

    public synchronized int GetCurrentRaw(byte[] data) {
        return Sb_Exec(CMD_CURRENT, new byte[4], data);
    }

    public synchronized int GetAdvertiseData(byte[] manufData, byte[] localName) {
        // The reply data is 20 bytes of manufacture data followed by 26 bytes of local name; each
        // part is copied only up to the caller's buffer length.
        byte[] r = new byte[20 + 26];
        int ret = Sb_Exec(CMD_ADVERTISE_DATA, null, r);
        if (ret == Sc_Rt_Success) {
            System.arraycopy(r, 0, manufData, 0, Math.min(20, manufData.length));
            System.arraycopy(r, 20, localName, 0, Math.min(26, localName.length));
        }
        return ret;
    }

    public synchronized int GetMacAddress(byte[] macAddr) {
        return Sb_Exec(CMD_MAC, new byte[4], macAddr);
    }

    public synchronized int GetApConnectResult(byte[] result) {
        return Sb_Exec(CMD_AP_RESULT, null, result);
    }

    public synchronized int GetWLanProxy(byte[] proxy, int index) {
        // An index outside the three slots is reported as a refused command, and nothing is sent.
        if (index < 0 || index > 2) return Sc_Rt_Refused;
        return Sb_GetEEPROM128(EE_PROXY[index], proxy);
    }

    public synchronized int SetWLanProxy(byte[] proxy, int index) {
        if (index < 0 || index > 2) return Sc_Rt_Refused;
        return Sb_SetEEPROM128(EE_PROXY[index], proxy);
    }

    public synchronized int GetUploadSendTo(byte[] sendTo) {
        return Sb_GetEEPROM128(EE_SENDTO, sendTo);
    }

    public synchronized int SetUploadSendTo(byte[] sendTo) {
        return Sb_SetEEPROM128(EE_SENDTO, sendTo);
    }

    public synchronized int RecStart_with_Settable(byte[] setTable) {
        // The settings table is padded with zeros or cut to exactly 64 bytes.
        return Sb_Exec(CMD_REC_START, Arrays.copyOf(setTable, 64), null);
    }

    public synchronized int RecStop() {
        return Sb_Exec(CMD_REC_STOP, new byte[4], null);
    }

    public synchronized int SetTempUnit(boolean isCelsius) {
        byte[] d = new byte[4];
        // The first data byte is 0 for Celsius and 1 otherwise; the other three bytes stay zero.
        d[0] = (byte) (isCelsius ? 0 : 1);
        return Sb_Exec(CMD_TEMP_UNIT, d, null);
    }

    /** @return 取得したデータのバイト数（負はエラー） */
    public synchronized int DownloadData_Number(int dNum, ScmdWf7GetRecordResult dData, Action.GetRecordProgress2 callback) {
        byte[] d = new byte[2];
        // The request carries dNum times 4 as a 16-bit value, so dNum 100 sends 400.
        StuffBytes.setUInt16(d, 0, dNum * 4);
        byte[] h = new byte[64];
        int ret = Sb_Exec(CMD_DL_HEADER, d, h);
        if (ret != Sc_Rt_Success) return ret;
        dData.header = h;
        // The total byte count of the record is the 16-bit value at offset 30 of the 64-byte
        // header.
        return Sb_DownloadBlocks(CMD_DL_BLOCK, StuffBytes.toUInt16(h, 30), dData, callback);
    }

    public synchronized int SetName(String devName, String groupName, String ch1Name, String ch2Name) {
        // 文字コードは ComTcpCommon.Sc_SetDevName と同じ
        int t = AppCommon.Sa_Get_DeviceType(getSerial());
        // The charset follows the device type derived from the serial.
        String charset = (t == 26 || t == 27 || t == 28) ? "UTF-8" : "SJIS";
        // Four 16-byte fields make a 64-byte data block.
        byte[] d = Sb_Names(charset, new int[]{16, 16, 16, 16}, devName, groupName, ch1Name, ch2Name);
        return (d == null) ? Sc_Rt_Refused : Sb_Exec(CMD_NAME, d, null);
    }

    public synchronized int SetWarnLimit(byte[] warnData) {
        // Written as one 64-byte EEPROM block, so warnData must hold at least 64 bytes.
        return Sb_SetEEPROM64(EE_WARN, warnData, 0);
    }

    public synchronized int SetUploadParam(byte[] upParam) {
        return Sb_SetEEPROM64(EE_UPLOAD, upParam, 0);
    }

    public synchronized int SetWLanSettings(byte[] wLanData, int index) {
        if (index < 0 || index > 2) return Sc_Rt_Refused;
        return Sb_SetEEPROM64(EE_WLAN[index], wLanData, 0);
    }

    public synchronized int SetWLanPassword(byte[] password, int index) {
        if (index < 0 || index > 2) return Sc_Rt_Refused;
        return Sb_SetEEPROM64(EE_PASS[index], password, 0);
    }

    public synchronized int SetTimeInfo(byte[] timeInfo) {
        return Sb_SetEEPROM64(EE_TIME, timeInfo, 0);
    }

    /** ロガーがアクセスポイントにつないでアップロードを行い、その結果を返す。行われなかった場合は -119 */
    public synchronized int StartUpload(int index, byte[] result) {
        // Uses the 60-second timeout because the logger replies only after its own upload attempt.
        int ret = Sb_Exec(CMD_START_UPLOAD, new byte[]{(byte) index}, result, UPLOAD_TIMEOUT_MS);
        // A plain refusal, meaning any code other than the locked, recording and busy codes, is
        // reported as the result-unchanged error.
        return (ret == Sc_Rt_Refused) ? Sc_Rt_SameResult : ret;
    }

    public synchronized int GetLog(byte[] data) {
        return Sb_Exec(CMD_LOG, null, data);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // TR-7A 系コマンド

    public synchronized int SetTempUnit7xA(boolean isCelsius) {
        return Sb_Exec(CMD_7XA_TEMP_UNIT, new byte[]{(byte) (isCelsius ? 0 : 1)}, null);
    }

    /** @return 取得したデータのバイト数（負はエラー） */
    public synchronized int DownloadData_Number_7xA(int dNum, ScmdWf7GetRecordResult7xA dData, Action.GetRecordProgress2 callback) {
        byte[] d = new byte[4];
        // The record count goes as a full 32-bit value, unlike the TR-7wb request, which sends
        // dNum times 4 in 16 bits.
        StuffBytes.setUInt32(d, 0, dNum);
        byte[] h = new byte[128];
        int ret = Sb_Exec(CMD_7XA_DL_HEADER, d, h);
        if (ret != Sc_Rt_Success) return ret;
        dData.header = h;
        // The 128-byte header holds the total byte count as a 32-bit value at offset 22, narrowed
        // here to int.
        return Sb_DownloadBlocks(CMD_7XA_DL_BLOCK, (int) StuffBytes.toUInt32(h, 22), dData, callback);
    }

    public synchronized int SetName7xA(String devName, String groupName, String ch1Name, String ch2Name) {
        // Field sizes 26 + 16 + 16 + 16 give a 74-byte block.
        byte[] d = Sb_Names("UTF-8", new int[]{26, 16, 16, 16}, devName, groupName, ch1Name, ch2Name);
        return (d == null) ? Sc_Rt_Refused : Sb_Exec(CMD_7XA_NAME, d, null);
    }

    public synchronized int SetWarnLimit7xA(byte[] warnData) {
        // Padded with zeros or cut to the 18 bytes the command takes.
        return Sb_Exec(CMD_7XA_WARN, Arrays.copyOf(warnData, 18), null);
    }

    public synchronized int SetUploadEnable7xA(byte[] data) {
        return Sb_Exec(CMD_7XA_UPLOAD_ENABLE, Arrays.copyOf(data, 1), null);
    }

    public synchronized int SetUploadInterval7xA(byte[] data) {
        return Sb_Exec(CMD_7XA_UPLOAD_INTERVAL, Arrays.copyOf(data, 4), null);
    }

    public synchronized int GetWLanSettings7xA(byte[] wLanData, int index) {
        return Sb_Exec(CMD_7XA_GET_WLAN, new byte[]{(byte) index}, wLanData);
    }

    public synchronized int SetWLanSettings7xA(byte[] wLanData, int index) {
        // One index byte, then a 256-byte settings block; a shorter wLanData leaves the rest as
        // zeros.
        byte[] d = new byte[1 + 256];
        d[0] = (byte) index;
        System.arraycopy(wLanData, 0, d, 1, Math.min(256, wLanData.length));
        return Sb_Exec(CMD_7XA_SET_WLAN, d, null);
    }

    public synchronized int GetUploadSendTo7xA(byte[] sendTo) {
        return Sb_Exec(CMD_7XA_GET_SENDTO, null, sendTo);
    }

    public synchronized int SetUploadSendTo7xA(byte[] sendTo) {
        return Sb_Exec(CMD_7XA_SET_SENDTO, Arrays.copyOf(sendTo, 128), null);
    }

    public synchronized int GetAutoSendAddress7xA(byte[] data) {
        return Sb_Exec(CMD_7XA_GET_AUTOSEND, null, data);
    }

    public synchronized int SetAutoSendAddress7xA(byte[] data) {
        return Sb_Exec(CMD_7XA_SET_AUTOSEND, Arrays.copyOf(data, 64), null);
    }

    /** 時刻（UTC: 年-2000, 月, 日, 時, 分, 秒） */
    public synchronized int SetTime(byte[] time) {
        return Sb_Exec(CMD_SET_TIME, Arrays.copyOf(time, 6), null);
    }

    public synchronized int GetTime(byte[] time) {
        return Sb_Exec(CMD_GET_TIME, null, time);
    }

    public synchronized int SetTimeInfo7xA(byte[] timeInfo) {
        return Sb_Exec(CMD_7XA_TIME_INFO, Arrays.copyOf(timeInfo, 6), null);
    }

    public synchronized int GetMaxMinClearTimer7xA(byte[] data) {
        return Sb_Exec(CMD_7XA_GET_MINMAX_TIMER, null, data);
    }

    /** @param timerNo タイマー番号（1から） */
    public synchronized int SetMaxMinClearTimer7xA(int timerNo, byte[] data) {
        // The timer number byte comes first, then 6 data bytes, zero-filled if data is shorter.
        byte[] d = new byte[1 + 6];
        d[0] = (byte) timerNo;
        System.arraycopy(data, 0, d, 1, Math.min(6, data.length));
        return Sb_Exec(CMD_7XA_SET_MINMAX_TIMER, d, null);
    }

    public synchronized int ClearMaxMin7xA() {
        // With no data, Sb_Command sends a frame whose length field is 0.
        return Sb_Exec(CMD_7XA_CLEAR_MINMAX, null, null);
    }

    public synchronized int ClearWaring7xA() {
        return Sb_Exec(CMD_7XA_CLEAR_WARNING, null, null);
    }

    public synchronized int GetLog7xA(byte[] data) {
        return Sb_Exec(CMD_LOG, null, data);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // 共通処理

    /** 名前 4つを各欄の長さ（Byte）で区切った 0 埋めのデータにする */
    private static byte[] Sb_Names(String charset, int[] sizes, String... names) {
        // The data length is the sum of the field sizes.
        int total = 0;
        for (int s : sizes) total += s;
        byte[] d = new byte[total];
        int o = 0;
        try {
            for (int i = 0; i < names.length; i++) {
                byte[] b = names[i].getBytes(charset);
                // Each name is copied into its own field and cut at the field size; unused bytes
                // stay zero, and the offset always moves by the full field size.
                System.arraycopy(b, 0, d, o, Math.min(b.length, sizes[i]));
                o += sizes[i];
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset makes the whole block null, which the callers return as a refused
            // command.
            return null;
        }
        return d;
    }

    private int Sb_GetEEPROM128(int addr, byte[] buf) {
        int ret = Sb_GetEEPROM64(addr, buf, 0);
        // The second read covers the next 64 bytes, for example 0x300 and then 0x340 for
        // EE_SENDTO, so buf needs 128 bytes; if the first read fails, the second is not sent.
        return (ret != Sc_Rt_Success) ? ret : Sb_GetEEPROM64(addr + 64, buf, 64);
    }

    private int Sb_SetEEPROM128(int addr, byte[] buf) {
        int ret = Sb_SetEEPROM64(addr, buf, 0);
        // If the second write fails, the first 64 bytes have already been written to the device.
        return (ret != Sc_Rt_Success) ? ret : Sb_SetEEPROM64(addr + 64, buf, 64);
    }

    /** EEPROM 64Byte 読み出し（アドレス 2Byte → アドレス 2Byte + 64Byte） */
    private int Sb_GetEEPROM64(int addr, byte[] buf, int off) {
        byte[] d = new byte[2];
        StuffBytes.setUInt16(d, 0, addr);
        byte[] r = new byte[2 + 64];
        int ret = Sb_Exec(CMD_EEPROM_READ, d, r);
        if (ret != Sc_Rt_Success) return ret;
        // The reply echoes the address; a different address means the reply belongs to another
        // read.
        if (StuffBytes.toUInt16(r, 0) != addr) return Sc_Rt_BadReply;
        // buf must have room for 64 bytes starting at off.
        System.arraycopy(r, 2, buf, off, 64);
        return Sc_Rt_Success;
    }

    /** EEPROM 64Byte 書き込み（アドレス 2Byte + 64Byte） */
    private int Sb_SetEEPROM64(int addr, byte[] buf, int off) {
        byte[] d = new byte[2 + 64];
        StuffBytes.setUInt16(d, 0, addr);
        System.arraycopy(buf, off, d, 2, 64);
        return Sb_Exec(CMD_EEPROM_WRITE, d, null);
    }

    /**
     * 記録データのダウンロード（ヘッダ取得後のブロック繰り返し）。ブロックごとに callback を呼ぶ。
     * @return 受信したバイト数（負はエラー）
     */
    private int Sb_DownloadBlocks(int cmd, int eNum, ScmdWf7GetRecordResult dData, Action.GetRecordProgress2 callback) {
        // A zero total means the logger has no records, and no blocks are requested.
        if (eNum == 0) return Sc_Rt_NoData;
        dData.recievedUnixtime = new Date().getTime() / 1000L;
        dData.record = new byte[eNum];
        // Bytes that are never received keep this fill value.
        Arrays.fill(dData.record, (byte) 0xEE);

        byte[] d = new byte[2];
        // Each block request asks for up to 512 bytes.
        StuffBytes.setUInt16(d, 0, BLOCK_SIZE);
        // 5 + 512 + 2 = 519 bytes, enough for one full block frame.
        byte[] rBuf = new byte[HEADER_LENGTH + BLOCK_SIZE + 2];
        int pt = 0;
        // Blocks are numbered from 1 and requested until pt reaches the total from the header.
        for (int bNum = 1; pt < eNum; bNum++) {
            int ret = Sc_Rt_Timeout;
            for (int i = 0; i < RETRY && ret != Sc_Rt_ConnectFailure; i++) {
                // The first attempt sends ACK as the code; retries send RESEND instead.
                ret = Sb_Command(cmd, (i == 0) ? ACK : RESEND, d, rBuf, REPLY_TIMEOUT_MS);
                // The reply's code byte carries the block number, and only its low 8 bits are
                // compared, so block 257 must echo 1.
                if (ret >= 0 && (rBuf[2] & 0xFF) != (bNum & 0xFF)) {
                    ret = Sc_Rt_BadReply;   // ブロック番号違い
                }
                if (ret >= 0) break;
            }
            if (ret < 0) return ret;
            // The declared length is capped at what is still missing; a total of 1100 gives blocks
            // of 512, 512 and then 76 bytes.
            int dSize = Math.min(StuffBytes.toUInt16(rBuf, 3), eNum - pt);
            // A zero-length block would never advance pt, so it ends the download as a bad reply.
            if (dSize == 0) return Sc_Rt_BadReply;
            System.arraycopy(rBuf, HEADER_LENGTH, dData.record, pt, dSize);
            pt += dSize;
            dData.receiveSize = pt;
            // Progress is reported after every block, with receiveSize already updated.
            if (callback != null) callback.accept(dData);
        }
        LogUtil.d(String.format("(BLE)Download end pt=%d", pt));
        // Returns the number of bytes received, which equals the header total on success.
        return pt;
    }

    private int Sb_Exec(int cmd, byte[] data, byte[] out) {
        return Sb_Exec(cmd, data, out, REPLY_TIMEOUT_MS);
    }

    /**
     * コマンドを送り応答を受ける。送受信の失敗はリトライする。
     * 正常応答ならデータ部を out（の長さまで）にコピーして 0、そうでなければ応答コードに応じたエラー。
     */
    private int Sb_Exec(int cmd, byte[] data, byte[] out, long timeoutMs) {
        // 5 + 4096 + 2 bytes, so Sb_RecvFrame rejects a reply that declares more than 4096 data
        // bytes.
        byte[] rBuf = new byte[HEADER_LENGTH + 4096 + 2];
        int ret = Sc_Rt_Timeout;
        // Timeouts and bad replies are retried up to RETRY times; a connection failure stops at
        // once, because Sb_Write would fail again immediately.
        for (int i = 0; i < RETRY && ret != Sc_Rt_ConnectFailure; i++) {
            // Commands always go out with code 0.
            ret = Sb_Command(cmd, 0, data, rBuf, timeoutMs);
            if (ret >= 0) break;
        }
        if (ret < 0) {
            LogUtil.d(String.format("(BLE)cmd %02X failed(%d)", cmd, ret));
            return ret;
        }
        // The reply code decides the result: ACK goes on to copy the data, the locked, recording
        // and busy codes map to their own errors, and anything else, NAK included, is a refusal.
        switch (rBuf[2]) {
            case ACK:
                break;
            case NAK_LOCKED:
                return Sc_Rt_Passcode;
            case NAK_RECORDING:
                return Sc_Rt_Recording;
            case NAK_BUSY:
                return Sc_Rt_Busy;
            default:
                return Sc_Rt_Refused;
        }
        if (out != null) {
            // Copies the smaller of the caller's buffer and the declared data length, so a short
            // reply leaves the rest of out unchanged.
            System.arraycopy(rBuf, HEADER_LENGTH, out, 0, Math.min(out.length, StuffBytes.toUInt16(rBuf, 3)));
        }
        return Sc_Rt_Success;
    }

    /**
     * 1フレーム送信して応答フレームを rBuf に受ける。
     * @return 応答フレームのバイト数（負はエラー）
     */
    private int Sb_Command(int cmd, int code, byte[] data, byte[] rBuf, long timeoutMs) {
        int n = (data != null) ? data.length : 0;
        // Frame length is header plus data plus checksum, so 4 data bytes give an 11-byte frame.
        byte[] s = new byte[HEADER_LENGTH + n + 2];
        s[0] = 0x01;
        s[1] = (byte) cmd;
        s[2] = (byte) code;
        StuffBytes.setUInt16(s, 3, n);
        if (n > 0) System.arraycopy(data, 0, s, HEADER_LENGTH, n);
        // The checksum covers every byte before it; for CMD_CURRENT with four zero data bytes the
        // sum is 0x01 + 0x33 + 0x04 = 0x38.
        StuffBytes.setUInt16(s, HEADER_LENGTH + n, Sb_MakeCheckSum(s, HEADER_LENGTH + n));
        LogUtil.d("(BLE)コマンド送信 " + AppCommon.Sa_BinData_to_String(s, 16));

        synchronized (rx) {
            // Leftover bytes from an earlier exchange are dropped before sending, so they cannot
            // be taken for this reply.
            rx.reset();
        }
        int ret = Sb_Write(s);
        if (ret != Sc_Rt_Success) return ret;

        int rSize = Sb_RecvFrame(rBuf, timeoutMs);
        if (rSize < 0) return rSize;
        // A reply must echo the command and carry a checksum equal to the sum of all bytes before
        // it; anything else is a bad reply, which Sb_Exec retries.
        if ((rBuf[1] & 0xFF) != cmd
                || Sb_MakeCheckSum(rBuf, rSize - 2) != StuffBytes.toUInt16(rBuf, rSize - 2)) {
            LogUtil.d("(BLE)受信データ チェックエラー");
            return Sc_Rt_BadReply;
        }
        return rSize;
    }

    /** CHUNK_SIZE ずつ書き込む（前の書き込みの完了を待ってから次を書く） */
    private int Sb_Write(byte[] s) {
        // A 73-byte EEPROM write frame goes out as pieces of 20, 20, 20 and 13 bytes.
        for (int p = 0; p < s.length; p += CHUNK_SIZE) {
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic c = writeChar;
            // Read again for each piece, so a disconnect between pieces stops the frame.
            if (!connected || g == null || c == null) return Sc_Rt_ConnectFailure;
            // Discards permits left by an earlier callback or failure, so the wait below matches
            // only this write.
            written.drainPermits();
            c.setValue(Arrays.copyOfRange(s, p, Math.min(s.length, p + CHUNK_SIZE)));
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            try {
                // A false return means the write did not start and no callback will come.
                if (!g.writeCharacteristic(c)) return Sc_Rt_ConnectFailure;
                if (!written.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return Sc_Rt_Timeout;
            } catch (InterruptedException | SecurityException e) {
                return Sc_Rt_ConnectFailure;
            }
            // openDone(false) also releases the semaphore, so connected is checked again to tell a
            // wake-up on disconnect from a finished write.
            if (!connected || writeStatus != BluetoothGatt.GATT_SUCCESS) return Sc_Rt_ConnectFailure;
        }
        return Sc_Rt_Success;
    }

    /** 通知で届いたバイトから 1フレーム（SOH からチェックサムまで）を取り出す */
    private int Sb_RecvFrame(byte[] rBuf, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (rx) {
            while (true) {
                byte[] b = rx.toByteArray();
                // Bytes before the first SOH are skipped; they are dropped only when a frame is
                // taken out.
                int p = 0;
                while (p < b.length && b[p] != 0x01) p++;
                if (b.length - p >= HEADER_LENGTH) {
                    // Total frame size comes from the length field; a length of 64 gives 5 + 64 +
                    // 2 = 71.
                    int size = HEADER_LENGTH + StuffBytes.toUInt16(b, p + 3) + 2;
                    // A frame too big for the caller's buffer fails at once instead of being
                    // waited for.
                    if (size > rBuf.length) return Sc_Rt_BadReply;
                    if (b.length - p >= size) {
                        System.arraycopy(b, p, rBuf, 0, size);
                        rx.reset();
                        // Bytes after the frame are kept for the next receive.
                        rx.write(b, p + size, b.length - p - size);
                        return size;
                    }
                }
                // Checked only after the buffer is tried, so a frame that arrived before a
                // disconnect is still returned.
                if (!connected) return Sc_Rt_ConnectFailure;
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) return Sc_Rt_Timeout;
                try {
                    // Wakes on a new notification, on openDone(false), or when the remaining time
                    // runs out, then scans the buffer again from the start.
                    rx.wait(wait);
                } catch (InterruptedException e) {
                    return Sc_Rt_Timeout;
                }
            }
        }
    }

    private static int Sb_MakeCheckSum(byte[] b, int len) {
        int sum = 0;
        // A plain byte sum kept to 16 bits, so a sum of 65541 is stored as 5.
        for (int i = 0; i < len; i++) sum += b[i] & 0xFF;
        return sum & 0xFFFF;
    }
}
