/*
 * Runs the screen for registering a thermometer by serial and registration code, acting as the
 * callback for both DeviceAddView (the form) and DeviceAddAction (Bluetooth scanning and server
 * registration). Scan events are passed to the view, and the view's add request comes back through
 * onAddDevice. A request that is neither forced nor sent to the web storage server is recorded
 * locally at once; any other request goes through action.regster, whose result picks success, a
 * re-register prompt or an error. A nonzero "serial" extra fixes the target device, and the
 * activity then finishes with result 1 after one successful registration.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoBleEmpty;
import com.lansatec.android.tdthermo.utility.Action;

public class DeviceAddActivity extends ActivityBase implements DeviceAddView.Callback, DeviceAddAction.Callback {

    private DeviceAddView view;
    private DeviceAddAction action;
    private long targetSerial = 0;
    private static final int ADD_ACCOUNT = 9999;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 対象デバイスの serial を受け取る (指定なしは 0).
        Intent intent = getIntent();
        // Zero means no target; getTargetSerial turns it into null, so a serial of 0 can never be
        // a target.
        targetSerial = intent.getLongExtra("serial", 0x00);

        // The view is built after the action and before the scan starts, so that the scan
        // callbacks, which all call into view, find it set.
        action = new DeviceAddAction(this);
        view = new DeviceAddView(this);

        // bluetooth device scan.
        action.startBluetoothScanAfter(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts as an account having been added, and the
        // add-button flow runs again from validation with the new account.
        if ( requestCode == ADD_ACCOUNT && resultCode != RESULT_CANCELED ) {
            Action.asyncMainThread(() -> view.onAddButtonClickedAction());
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Callback from DeviceAddView implementation.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public Long getTargetSerial() {
        // Null tells the view that no serial is fixed, which keeps the scan list shown and the
        // serial field editable.
        return (targetSerial != 0) ? targetSerial : null;
    }

    @Override
    public WssAccountEntity getWssUserId() {
        return App.getAccount();
    }

    @Override
    public void onAddAccount() {
        Intent intent = new Intent(this, WssAccountAddActivity.class);
        intent.putExtra("allowReadonlyAccount", false);
        startActivityForResult(intent, ADD_ACCOUNT);
    }

    @Override
    public void onAddDevice(long serial, long code, boolean force, boolean add2ble, boolean add2wss) {
        // Example: add2wss=false, force=false, add2ble=true records the BLE registration and shows
        // the toast with no server call. If add2ble is also false, nothing happens; the view keeps
        // its add button disabled in that case.
        if (! add2wss && !force) {
            if (add2ble) {
                onRegsterSuccess(serial, add2ble);
                view.showSuccessMessage(serial);
            }
        } else {
            action.regster(serial, code, force,
                    new Action.CommunicationCallback() {
                        @Override
                        public void onChangeState(ComState state) {
                            // Only the start of communication shows the progress message;
                            // onSuccess and onError each hide it before showing their result.
                            if (state.isBegin()) {
                                view.showWssCommunicationMessage();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            onRegsterSuccess(serial, add2ble);
                            view.hideMessageDialog();
                            view.showSuccessMessage(serial);
                        }

                        @Override
                        public void onError(ActionException ex) {
                            view.hideMessageDialog();
                            // A 5007 reply asks the user to confirm. Accepting calls onAddDevice
                            // again with force=true, which always goes through the server.
                            if (isNeedConfirmUnregister(ex)) {
                                view.comfirmReregister();
                            } else if (isAlreadyRegistered(ex)) {// 既に登録されている.
                                // A 5005 reply is treated as success. When add2ble is false, only
                                // the toast is shown, and the form is not reset because
                                // onRegsterSuccess is not called.
                                if (add2ble) {
                                    AppSettingsEntity.get().upsertBleRegistered(serial);
                                    onRegsterSuccess(serial, add2ble);
                                }
                                view.showSuccessMessage(serial);
                            } else {
                                // show error.
                                view.showWssErrorMessage(ex);
                            }
                        }
                    } // end of implementation CommunicationCallback
            ); // end of regster
        } // end of else block
    }

    /**
     * 登録出来た場合の処理. wss,ble を区別.
     */
    public void onRegsterSuccess(long serial, boolean bleCheck) {
        // When the device manager has no entry or no BLE part for this serial, a
        // DeviceInfoBleEmpty placeholder with that serial is stored both in the database and in
        // App.diMgr.
        if (bleCheck) {
            AppSettingsEntity.get().upsertBleRegistered(serial);
            DeviceInfo info = App.diMgr.get(serial);
            if (info == null || info.ble == null) {
                DeviceInfoBleEmpty deviceInfoBleEmpty = new DeviceInfoBleEmpty();
                deviceInfoBleEmpty.registeredSerial = serial;
                Wf7DeviceInfoEntity.upsert(deviceInfoBleEmpty);
                App.diMgr.update( deviceInfoBleEmpty );
            }
        }
        // The form is reset before a possible finish, and the result code 1 tells the launching
        // screen that the target serial was registered.
        view.addDeviceSuccess(serial); // 端末追加通知

        // 対象シリアル指定で起動された場合は結果を返して終了.
        if (getTargetSerial() != null) {
            this.setResult( 1 );
            finish();
        }
    }

    /**
     * 再登録の確認が必要な場合.
     * @return wss通信エラー && レスポンスコードが5007
     */
    public boolean isNeedConfirmUnregister(ActionException ex) {
        // Example: a WssException tagged WssIllegalResponseCode with cmd "wf7rgdev" and code 5007
        // gives true; the same reply with code 5005 gives false here and true in
        // isAlreadyRegistered.
        if (!(ex instanceof WssException)) return false;
        if (ex.tag != ActionException.Tag.WssIllegalResponseCode) return false;
        if (ex.cmd.equals("wf7rgdev") && ex.code == 5007) return true;
        return false;
    }

    /**
     * 既に登録されているか (レスポンスコードが5005).
     */
    public boolean isAlreadyRegistered(ActionException ex) {
        if (!(ex instanceof WssException)) return false;
        if (ex.tag != ActionException.Tag.WssIllegalResponseCode) return false;
        if (ex.cmd.equals("wf7rgdev") && ex.code == 5005) return true;
        return false;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Callback from DeviceAddAction implementation.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStartScanBluetooth() {
        view.startProgressBar();
    }

    @Override
    public void onFindBluetoothDevice(BleDevice7wb device) {
        // Only the serial reaches the view; the list entry is built from it.
        view.addBluetoothDevice(device.getSerial());
    }

    @Override
    public void onEndScanBluetooth() {
        view.finishProgressBar();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Callback both from DeviceAddView and Action implementation.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onReScan() {
        // Called from the view's swipe-to-refresh, after the view has already cleared its list.
        action.startBluetoothScan();
    }

    @Override
    public void onRegistrationCodeHelpSelected() {
        Intent intent;
        // The help link comes from a string resource and opens through an ACTION_VIEW intent in
        // whatever app handles the URL.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url_registration_code)));
        startActivity(intent);
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public AppCompatActivity getActivity() {
        // DeviceAddView's constructor passes this activity to ViewBase, so the whole view works on
        // this activity's layout.
        return this;
    }

}
