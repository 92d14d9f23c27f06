/*
 * Runs a Bluetooth LE scan from a delayed trigger. startBluetoothScanAfter arms a one-shot Timer
 * that calls startBluetoohScan. startBluetoohScan starts scanning on the default adapter and arms
 * a second Timer that calls stopBluetoohScan after 10 seconds. Both steps share the blutoothState
 * field and the single bluetoothScanTimer field, so a new trigger is ignored while a trigger or
 * scan is in progress. onLeScan filters advertisements and turns them into BleDevice7wb objects
 * through parseScanRecord. Start, end and found events reach the Callback on the main thread
 * through Action.asyncMainThread.
 */
package com.lansatec.android.tdthermo.com_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;

import java.util.Timer;
import java.util.TimerTask;

/*
    Description

    トリガー制御できるBLEのScannerです。

    使い方

    BLE Scanを開始したいときは、startBluetoothScanAfter()を呼んでください。
    スキャンは開始から10秒後に自動で停止します。
    途中でScan Stopしたい場合は、onFindBluetoothDevice (BLE機器発見時の処理)からstopBluetoohScan()を呼んでください。

 */

public class BleScanner implements BluetoothAdapter.LeScanCallback {

    /**
     * Scan is set from the moment of the trigger, including the delay, until the end callback has
     * run; Idle holds only between those periods.
     */
    public enum BluetoothState {
        Idle,
        Scan
    }

    /**
     * Each method is posted through Action.asyncMainThread, so implementations run on the main
     * thread, not on the scan or timer thread.
     */
    public interface Callback {
        void onStartScanBluetooth();

        void onEndScanBluetooth();

        void onFindBluetoothDevice(BleDevice7wb device);
    }

    /**
     * Returns null for an unnamed device or when AppCommon.Sa_Quarry_ScanRecord returns a negative
     * result. Otherwise it builds a device from the trimmed text output as the serial, the 20-byte
     * output buffer and the rssi. It is static, so it can parse a record without a scanner
     * instance.
     */
    public static BleDevice7wb parseScanRecord(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device.getName() == null) {
            return null;
        }

        byte[] pOut = new byte[20];
        StringBuffer pOutStr = new StringBuffer();

        int nResult = AppCommon.Sa_Quarry_ScanRecord(scanRecord, 0, pOutStr, pOut);
        if (nResult < 0) {
            return null;
        }
        String serialNo = pOutStr.toString().trim();
        BleDevice7wb bleDevice = new BleDevice7wb(device, serialNo, pOut, rssi);
        return bleDevice;
    }

    private Callback callback = null;
    private BluetoothState blutoothState = BluetoothState.Idle;
    private Boolean lastBluetoothEnabled = null;
    /**
     * Holds either the pending delay timer or the 10-second stop timer; non-null means one of them
     * is armed.
     */
    private Timer bluetoothScanTimer = null;


    public BleScanner(Callback callback) {
        this.callback = callback;
    }

    // Bluetooth Scan Trigger
    public void startBluetoothScanAfter(int delaySec /* delay sec */) {
        // Setting the state to Scan before the delay makes either check enough to reject a second
        // trigger during the delay.
        if (blutoothState == BluetoothState.Scan || bluetoothScanTimer != null) {
            return;
        }
        // remember the Bluetooth enabled state at the first trigger
        if (null == this.lastBluetoothEnabled) {
            BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null != m_bluetoothAdapter) {
                this.lastBluetoothEnabled = m_bluetoothAdapter.isEnabled();
            }
        }
        // Because the state is already Scan, stopBluetoohScan works during the delay: it cancels
        // the pending timer and posts the end callback without a scan ever starting.
        blutoothState = BluetoothState.Scan;
        bluetoothScanTimer = new Timer();
        // delaySec is in seconds; for example, 3 gives a 3000 ms delay before the scan starts.
        bluetoothScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cleared first so startBluetoohScan does not treat this firing timer as pending
                // and can store its own stop timer in the field.
                bluetoothScanTimer = null;
                startBluetoohScan();

            }
        }, delaySec * 1000);
    }

    /**
     * Bluetooth Scan Trigger
     */
    public void startBluetoohScan() {
        // 失敗することもある　ので戻り値無視するり
        BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter it returns before changing state or arming the stop timer.
        if (m_bluetoothAdapter == null) {
            return;
        }
        blutoothState = BluetoothState.Scan;
        m_bluetoothAdapter.startLeScan(this);
        // Cancels any timer still held when this is called directly, so the field only ever holds
        // the stop timer armed below.
        if (bluetoothScanTimer != null) {
            bluetoothScanTimer.cancel();
            bluetoothScanTimer = null;
        }

        bluetoothScanTimer = new Timer();
        // The stop runs on the Timer thread 10000 ms after the scan starts, unless an earlier stop
        // cancels it.
        bluetoothScanTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                stopBluetoohScan(true);
            }
        }, 10000);

        Action.asyncMainThread(() -> callback.onStartScanBluetooth());
    }

    /**
     * Does nothing unless the state is Scan. If the adapter is missing, it returns after
     * cancelling the timer and leaves the state as Scan. Idle is set on the main thread only after
     * onEndScanBluetooth, so triggers keep being refused until that callback has run.
     */
    public void stopBluetoohScan(boolean loop) {
        if (blutoothState != BluetoothState.Scan) {
            return;
        }
        if (bluetoothScanTimer != null) {
            bluetoothScanTimer.cancel();
            bluetoothScanTimer = null;
        }
        BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_bluetoothAdapter == null) {
            return;
        }
        m_bluetoothAdapter.stopLeScan(this);

        Action.asyncMainThread(() -> {
            callback.onEndScanBluetooth();
            this.blutoothState = BluetoothState.Idle;
        });
    }

    // BLE機器が見つかったときに受信アドバタイズを取得します
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Drops results that arrive while no scan is in progress.
        if (blutoothState != BluetoothState.Scan) {
            return;
        }
        // bluetoothのペアリングは除外する
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                return;
            default:
                break;
        }
        // 名前のない機器は除外する
        if (device.getName() == null) {
            return;
        }
        // parseScanRecord returns null when the record cannot be parsed; such devices are not
        // reported.
        BleDevice7wb bleDevice7wb = parseScanRecord(device, rssi, scanRecord);
        if (bleDevice7wb == null) {
            return;
        }

        // Posting to the main thread lets onFindBluetoothDevice call stopBluetoohScan, as the
        // usage note describes.
        Action.asyncMainThread(() -> callback.onFindBluetoothDevice(bleDevice7wb));
    }

}
