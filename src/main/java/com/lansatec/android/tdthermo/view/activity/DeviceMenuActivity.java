/*
 * Drives the per-device menu screen: it owns a DeviceMenuView for display and a DeviceMenuAction
 * for communication, and it implements both of their callbacks. onResume starts a record download
 * when the acquisition-count setting has changed or the last download was cancelled. The resulting
 * ComState events come back into onChangeState, which updates the graph and the downloading flag
 * that onPrepareOptionsMenu passes to the view. A menu choice either opens another settings screen
 * with the device serial and type as extras, changes the count and downloads again, or saves or
 * reports the downloaded record. Back cancels any running action before leaving.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.ReportInfoManager;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.model.mock.DeviceInfoMock;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.Stuff;

public class DeviceMenuActivity extends AppActivity implements DeviceMenuView.Callback, DeviceMenuAction.Callback {
    private DeviceMenuAction action;
    private DeviceMenuView view;
    private int downloading = 0;  // 0:NotExecute 1:Exec -1:Error
    /**
     * onResume reads this field and retries only when it holds a cancellation. onResume clears it
     * when it starts a new download.
     */
    private ActionException lastGetRecordError = null;  // 最後に発生したエラー
    /**
     * Count last requested from the device. -999 matches none of the counts the graph menu offers
     * (1000 to 16000, or -1), so the first onResume starts a download.
     */
    private int recordAcquisitionCount = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = new DeviceMenuAction(this);
        view = new DeviceMenuView(this);

        // 画面をスリープさせない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.update(deviceInfo);

        // デバッグ環境の場合は終了
        if (deviceInfo instanceof DeviceInfoMock)
            return;

        // 直前の取得がキャンセルで終わっているか
        boolean error = (lastGetRecordError != null) && lastGetRecordError.isCancel();
        // 表示数の変更が行われているか
        AppSettingsEntity s = AppSettingsEntity.get();

        // Example: last request 2000, setting now 4000 → a download of 4000 starts. Still 2000
        // with no cancelled error → nothing is fetched, so coming back from another screen does
        // not download again.
        if (error || recordAcquisitionCount != s.realmGet$recordAcquisitionCount()) {
            // 表示数をセット
            recordAcquisitionCount = s.realmGet$recordAcquisitionCount();
            // 初期化
            lastGetRecordError = null;
            // データ取得
            action.getPendingAndRecordDataWss(deviceInfo, recordAcquisitionCount);
        }

        // 画面の回転に対応
        Configuration config = getResources().getConfiguration();
        view.changeGraphView(config);
    }

    // 端末の回転をフックするメソッド
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        view.update(deviceInfo);

        view.changeGraphView(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled, and only its first permission is checked. An
        // empty result array, which Android delivers when the request is interrupted, is ignored.
        if ((requestCode == view.REQUEST_EXTERNAL_STORAGE_PERMISSIONS) && (grantResults.length != 0)) {
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionExternalStorage();
            } else {
                String message = getString(R.string.message_storage_write_confirmation);
                view.showErrorMessage(message);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each change to downloading is followed by invalidateOptionsMenu, so this hook runs again
        // and the view receives the current state.
        view.onPrepareOptionsMenu(menu, downloading);
        return true;
    }

    // -------------------------------------------------------------------------
    // DeviceMenuView.Callback
    // -------------------------------------------------------------------------
    @Override
    public int recordAcquisitionCount() {
        AppSettingsEntity s = AppSettingsEntity.get();
        return s.realmGet$recordAcquisitionCount();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onBackButtonClicked() {
        // Cancelling first stops a running download. The exit is then run through Action.exec and
        // moved onto the main thread, because window flags and finish are UI work.
        Action.cancel();
        Action.exec(Action.noCallback, emitter -> {
            Action.asyncMainThread(() -> {
                // A Lan device does not leave here; it shows the Wi-Fi disconnect message instead.
                if (deviceInfo.getType() == DeviceInfoType.Lan) {
                    view.showWiFiDisconnectMessage();
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    finish();
                }
            });
            emitter.onComplete();
        });
    }

    @Override
    public void onCloseWiFiConnect() {
        // finish is called right after the close starts, without waiting for its LanEnd state.
        action.closeCom(deviceInfo);
        finish();
    }

    @Override
    public void onGraphSettingSelected(int count) {
        // The new count is written first and then read back. The graph is reset and a download
        // started only when the count differs from the last request. Example: last 2000, choose
        // 2000 → nothing happens; choose 8000 → the graph is reset and 8000 records are requested.
        App.doc(() -> {
            AppSettingsEntity s = AppSettingsEntity.get();
            s.realmSet$recordAcquisitionCount(count);
        });
        AppSettingsEntity s = AppSettingsEntity.get();
        if (recordAcquisitionCount != s.realmGet$recordAcquisitionCount()) {
            view.resetGraph();
            recordAcquisitionCount = s.realmGet$recordAcquisitionCount();
            action.getPendingAndRecordDataWss(deviceInfo, recordAcquisitionCount);
        }
    }

    @Override
    public void onPendingSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, PendingSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        // The device type is passed along with the serial; every screen opened from this menu
        // receives both extras.
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onReportSelected() {
        // Reports exist only for the DeviceInfoCom types (Ble, Lan, Ble7xA). A Wss device falls to
        // default and nothing opens.
        switch (deviceInfo.getType()) {
            case Ble:
                DeviceInfoCom dicBle = (DeviceInfoCom) this.deviceInfo;
                showReportSettingsView(dicBle);
                break;

            case Lan:
                DeviceInfoCom diCom81 = (DeviceInfoCom) this.deviceInfo;
                showReportSettingsView(diCom81);
                break;

            case Ble7xA:
                DeviceInfoCom diBle7xA = (DeviceInfoCom) this.deviceInfo;
                showReportSettingsView(diBle7xA);
                break;

            default:
                break;
        }
    }

    private void showReportSettingsView(DeviceInfoCom diCom) {
        // Without a downloaded record there is nothing to report, so the menu choice does nothing.
        if (diCom.recordResult == null)
            return;

        RecordFileEntity entity = RecordFileEntity.createEntity(diCom, diCom.recordResult);
        // The report data reaches ReportSettingsActivity through the static App.reportInfoManager
        // rather than the Intent, so it must be set before that activity starts.
        App.reportInfoManager = new ReportInfoManager(entity);

        Intent i = new Intent(this, ReportSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onCommunicationSelected() {
        Intent i = new Intent(this, CommunicationMenuActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onRecordSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, RecordingSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onNameSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, NameSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onWarningSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, WarningSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onNetworkSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, NetworkSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onDetailSettingSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent i = new Intent(this, DetailSettingsActivity.class);
        i.putExtra("serial", deviceInfo.getSerial());
        i.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(i);
    }

    @Override
    public void onSettingTableSelected() {
        // これにより端末のシリアルを渡すようにする
        Intent serialIntent = new Intent(DeviceMenuActivity.this, SettingsListActivity.class);
        serialIntent.putExtra("serial", deviceInfo.getSerial());
        serialIntent.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(serialIntent);
    }

    @Override
    public void onPermissionExternalStorage() {
        String author = Stuff.getAuthor();

        try {
            action.saveRecordData(deviceInfo, author, this);
        } catch (FileListException ex) {
            // -10 is the code DeviceMenuAction throws when writing the .trz file fails. Other
            // FileListException codes end without a message.
            if (ex.code == -10) {
                String msg = String.format(getString(R.string.file_message_file_err), ex.code);
                view.showErrorMessage(msg);
            }
        }
    }

    @Override
    public boolean shouldShowGraphDescr() {
        AppSettingsEntity s = AppSettingsEntity.get();
        return s.realmGet$showChartDescr();
    }

    @Override
    public void onCloseGraphDescr() {
        // The flag is stored as false so the guide stays hidden. The menu is then invalidated so
        // onPrepareOptionsMenu runs again.
        App.doc(() -> {
            AppSettingsEntity s = AppSettingsEntity.get();
            s.realmSet$showChartDescr(false);
        });
        view.showGuideView(false);
        invalidateOptionsMenu();
    }

    // -------------------------------------------------------------------------
    // DeviceMenuAction.Callback
    // -------------------------------------------------------------------------
    @Override
    public void onChangeState(ComState state) {
        // The Wss download makes no Action.open call, so for Wss the connecting message is shown
        // at GetRecordStart instead.
        if (state.value == ComState.State.BleConnect || state.value == ComState.State.LanOpen) {
            view.showConnectingMessage();
        } else if (state.value == ComState.State.GetRecordStart) {
            downloading = 1;
            invalidateOptionsMenu();
            // 通知(Wssの接続通信状況)
            if (deviceInfo.getType() == DeviceInfoType.Wss) {
                view.showConnectingMessage();
            }
        } else if (state.value == ComState.State.GetRecordProgress) {
            // Bluetooth and Lan progress carries one ScmdWf7GetRecordResult in recordData. Wss
            // progress carries a WssRecordEntity list plus a progress value, which the view
            // receives together with the device.
            if (deviceInfo.getType().isBluetoothDevice() == true || deviceInfo.getType() == DeviceInfoType.Lan) {
                view.updateGraph(state.recordData);
            } else if (deviceInfo.getType() == DeviceInfoType.Wss) {
                DeviceInfoWss diWss = (DeviceInfoWss) this.deviceInfo;
                view.updateGraph(diWss, state.recordDataWss, state.progress);
            }
            // 通知(Wssの接続通信状況)
            view.hideConnectingMessage();
        } else if (state.value == ComState.State.GetRecordComplete) {
            view.hideConnectingMessage();
            view.dataDownloadComplete();
            downloading = 0;
            invalidateOptionsMenu();
        } else if (state.value == ComState.State.LanEnd) {
            // DeviceMenuAction.closeLan emits LanEnd after Action.close, so the screen ends once
            // the Lan link has been closed.
            finish();
        }
    }

    @Override
    public void onError(ActionException ex) {
        // Stored for onResume, which retries only after a cancellation.
        lastGetRecordError = ex;

        view.hideConnectingMessage();
        // The graph is cleared and downloading set to -1 before the cancel check, so the menu
        // reflects the stopped download even when the user cancelled.
        view.resetGraph();

        downloading = -1;
        invalidateOptionsMenu();

        if (ex.isCancel()) {
            // キャンセルの場合は何もしない
            return;
        }

        // Codes -124 and -312 are shown through showNormalMessage; all other non-cancel errors use
        // showErrorMessage.
        if ((ex.code != -124) && (ex.code != -312))
        {
            view.showErrorMessage(ex);
        } else {
            view.showNormalMessage(ex);
        }
    }

    @Override
    public void onShowSaveSuccess(RecordFileEntity file) {
        view.showSaveSuccess(file
        );
    }

    @Override
    public void onSuccess() {
        // noop
    }

    // -------------------------------------------------------------------------
    public static DeviceInfoMock createDeviceInfoMock() {
        // Builds a DeviceInfoMock filled with fixed sample values. onResume recognizes this class
        // and skips downloading.
        DeviceInfoMock d = new DeviceInfoMock();

        d.lastUpdateUnixtime = Stuff.getCurrentUnixtime() + (60 * 60 * 24 * 30);
        d.type = DeviceInfoType.Ble;
        d.loggerName = "2F倉庫";
        d.groupName = "Office";
        d.serial = 1060507656;
        d.battery = 2;
        d.recIntervalSec = 600;
        d.recModeEndless = true;

        d.ch1Mock.name = "おんど";
        d.ch1Mock.currentRawdata = 1210;
        d.ch1Mock.type = TdChType.CELSIUS;
        d.ch1Mock.warningState = 0;

        d.ch2Mock.name = "おんど";
        d.ch2Mock.currentRawdata = 1310;
        d.ch2Mock.type = TdChType.HUMIDITY_H;
        d.ch2Mock.warningState = 0;

        d.ch1Mock.warnLowerEnable = true;
        d.ch1Mock.warnLowerLimit = 1210;
        d.ch1Mock.warnUpperEnable = true;
        d.ch1Mock.warnUpperLimit = 1310;
        d.ch1Mock.warnSensorEnable = true;
        d.ch1Mock.warnJudgeTimeSec = 60;

        d.ch2Mock.warnUpperLimit = 1410;
        d.ch2Mock.warnUpperEnable = false;
        d.ch2Mock.warnJudgeTimeSec = 30;

        d.uploadInfoMock.enable = true;
        d.uploadInfoMock.intervalSec = 600;
        d.uploadInfoMock.sendTo = App.getAppString(R.string.api_wss_jp_logger_development);
        // This replaces the earlier value of now plus 60*60*24*30 = 2,592,000 seconds, so the mock
        // ends with the current time.
        d.lastUpdateUnixtime = (int) (System.currentTimeMillis() / 1000L);
        d.uploadInfoMock.result = 1;

        d.wlan1Mock.enable = true;
        d.wlan1Mock.ssid = "ssid-1234";

        d.passcode = 1333136;
        // The later assignment wins, so the mock ends with passcode 0.
        d.passcode = 0;

        // 9 * 3600 = 32400 seconds, a 9-hour offset.
        d.timeDiffSec = (9 * 3600);
        d.dst = true;
        d.celsiusMode = false;

        return d;
    }
}
