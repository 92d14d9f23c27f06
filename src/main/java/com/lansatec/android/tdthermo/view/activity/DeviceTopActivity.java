/*
 * Screen for one registered logger, found in App.diMgr by the "serial" intent extra; it builds a
 * DeviceTopView and a DeviceTopAction that both call back into this activity. Footer choices from
 * the view either open another screen with the same serial or start Bluetooth work. The Bluetooth
 * path runs as follows: a scan if no device is known yet, then onFindBluetoothDevice updates the
 * manager and stops the scan, then onEndScanBluetooth reruns the view's Bluetooth selection, then
 * onBleItemSelected reads the settings, and finally onSuccess opens DeviceMenuActivity.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.utility.Action;

public class DeviceTopActivity
        extends ActivityBase
        implements DeviceTopAction.Callback, DeviceTopView.Callback
{
    private DeviceTopView view;
    private DeviceTopAction action;
    private DeviceInfo deviceInfo;
    /**
     * Request code for the add-device screen, matched again in onActivityResult.
     */
    private int DEVICE_ADD = 100;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intentからデータを受け取る
        Intent intent = getIntent();
        // A missing extra yields 0, which is passed to diMgr.get unchanged.
        long serial = intent.getLongExtra("serial", 0);
        deviceInfo = App.diMgr.get(serial);

        //Viewを作成
        view = new DeviceTopView(this);
        action = new DeviceTopAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_CANCELED counts as done; the Bluetooth selection is rerun
        // on the main thread so the view checks registration again and continues to the scan or
        // the read.
        if (requestCode == DEVICE_ADD && resultCode != RESULT_CANCELED) {
            Action.asyncMainThread(() -> {
                view.onBluetoothSelected();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reselects the device footer item and redraws from the cached snapshot without rebuilding
        // it.
        view.setMenuItemDevice();
        view.update(false);
    }

    public void onBluetoothSuccess(){
        Intent intent = new Intent(this, DeviceMenuActivity.class);
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", DeviceInfoType.Ble);
        startActivity(intent);
    }

    //---------- ----------
    //---------- Public method
    //---------- ----------
    @Override
    public AppCompatActivity activity() { return this; }

    @Override
    public DeviceInfo deviceInfo() { return deviceInfo; }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onDeviceItemSelected() {

    }

    @Override
    public void onWssItemSelected() {
        if( this.deviceInfo.wss == null) { return; }
        Intent intent = new Intent(this, DeviceMenuActivity.class);
        intent.putExtra("serial", this.deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", DeviceInfoType.Wss);
        startActivity(intent);
    }

    @Override
    public void onBleItemSelected(Long passcode) {
        // With no BLE info there is nothing to read, so the tap is ignored.
        if( this.deviceInfo.ble == null ) {
            return;
        }
        if( passcode != null ) {
            // A passcode entered in the dialog is stored on the device info before the read and
            // authentication start; null keeps the stored value.
            deviceInfo.ble.setPasscode(passcode);
        }
        view.showConnectingMessage();
        // The BLE type picks the read sequence; the cast in the Ble7xA branch relies on that type
        // tag matching the object's class.
        switch (deviceInfo.ble.getType()){
            case Ble:
                action.getSettings(deviceInfo.ble);
                break;
            case Ble7xA:
                action.getSettings7xA((DeviceInfoBle7xA) deviceInfo.ble);
                break;
        }
    }

    @Override
    public void onAddDevice() {
        Intent intent = new Intent(this, DeviceAddActivity.class);
        intent.putExtra("serial", this.deviceInfo.getSerial());
        startActivityForResult(intent, DEVICE_ADD);
    }

    @Override
    public void onScanDevice() {
        action.startBluetoohScan();
    }

    @Override
    public void onFileItemSelected() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("serial", this.deviceInfo.getSerial());
        startActivity(intent);
    }

    @Override
    public void onWarningItemSelected() {
        if( this.deviceInfo.wss == null) { return; }
        Intent intent = new Intent(this, WarningHistoryActivity.class);
        intent.putExtra("serial", this.deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", DeviceInfoType.Wss);
        startActivity(intent);
    }

    //---------- ----------
    //---------- Implements Action.CommunicationCallback
    //---------- ----------
    @Override
    public void onChangeState(ComState comState) {
        // Only the BleCommunicate state changes the screen, replacing the connecting dialog with
        // the receive-settings dialog.
        if (comState.value == ComState.State.BleCommunicate) {
            view.showReceiveSettingsMessage();
        }
    }

    @Override
    public void onSuccess(){
        // The progress dialog is closed before the menu screen for the BLE device is opened.
        view.hideConnectingMessage();
        onBluetoothSuccess();
    }

    @Override
    public void onError(ActionException ex){
        view.hideConnectingMessage();
        view.showErrorMessage(ex);
    }

    //---------- ----------
    //---------- Implements BleScanner.Callback
    //---------- ----------
    @Override
    public void onFindBluetoothDevice(BleDevice7wb bluetoothLeDevice){
        // シリアル番号が一致したらデバイス情報を更新してスキャンを停止
        if( bluetoothLeDevice.getSerial() == deviceInfo.getSerial() ) {
            // Only the device whose serial matches this screen's serial is recorded; other devices
            // found by the scan are ignored.
            App.diMgr.update(bluetoothLeDevice);
            action.stopBluetoohScan();
        }
    }

    @Override
    public void onStartScanBluetooth(){
        view.showConnectingMessage();
    }

    @Override
    public void onEndScanBluetooth(){
        view.hideConnectingMessage();

        // Posted to the main thread; if the scan attached a BLE device, the snapshot is rebuilt
        // and the selection is rerun, which now passes the scan branch and goes on to the passcode
        // check or the read.
        Action.asyncMainThread(()->{
            // SerialNoが一致して,bleDeviceにBluetoothデバイスがセットされている
            if( deviceInfo.ble.getBleDevice() != null ){
                view.update(true);
                view.onBluetoothSelected();
            }else{
                view.showErrorMessage(App.getAppString(R.string.message_connection_failure_ble));
            }
        });
    }
}
