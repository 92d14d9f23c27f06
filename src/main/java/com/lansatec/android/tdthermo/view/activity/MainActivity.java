/*
 * Runs the main device-list screen: it creates a MainView and a MainAction, fills the view from
 * the device infos held by App.diMgr, and relays user events from the view to actions and results
 * from the action back into the view. onResume reconciles the shown list with App.diMgr, restarts
 * Bluetooth scanning and starts two self-rescheduling Handler loops: a 500 ms Bluetooth-state and
 * visible-item refresh, and a 5-minute WSS device-list fetch. onPause stops scanning and ends both
 * loops. When launched from a push notification, onCreate cancels that notification and, for type
 * "1", opens the matching device's warning history or shows an error dialog.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.notification.NotificationChannelManager;

import java.util.ArrayList;

/************************
 * MainActivity
 *************************/
public class MainActivity extends ActivityBase implements MainView.Callback, MainAction.Callback {

    /**
     * List UI for this screen; it is also what viewDelegate returns to the base class.
     */
    private MainView view;

    private MainAction action;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.action = new MainAction(this);
        this.view = new MainView(this);
        // The first fill passes every device info as additions with no removals; the list is then
        // ordered by favorites.
        this.view.update(App.diMgr.getDeviceInfos(), null);
        this.view.sort(MainView.SortType.Favorite);

        // Bluetooth is initialised before its working state is checked; the same check runs again
        // once location permission is granted in onRequestPermissionsResult.
        this.action.initBluetooth();

        this.action.checkBluetoothWorking();

        // 画面消灯を抑制する
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Version 8.0 or later(Android)
            NotificationChannelManager.create(getApplicationContext(),
                    R.string.notification_channel_default_id,
                    R.string.notification_channel_default_title,
                    R.string.notification_channel_default_description);
        }

        //PUSH通知から起動された場合の処理始動
        //notification-idを取得し、NotificationManagerで対象のnotificationを削除
        //DeviceInfoListとシリアルを比較して一致するものがあるかチェック
        // ＜1.ない場合＞エラーダイアログを表示して終了
        // ＜2.ある場合＞Type = 1の場合、DeviceInfoのシリアルをもとにWarningHistoryActivtyへ遷移
        LogUtil.d("PushNotification: MainActivity onCreate!");
        final Intent intent = this.getIntent();
        Boolean PushNotificationFlg = intent.getBooleanExtra("PushNotification", false);
        // Requiring savedInstanceState to be null keeps a recreated activity (for example after
        // rotation) from handling the same push a second time.
        if(PushNotificationFlg && savedInstanceState == null){

            (new Handler(this.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String type = intent.getStringExtra("Type");                        //Type取得
                    String wssId = intent.getStringExtra("wss-id");                     //WssId取得
                    String deviceSerial = intent.getStringExtra("serial");              //デバイスのシリアルを取得
                    String deviceName = intent.getStringExtra("device-name");           //デバイス名を取得
                    // Zero is the default when the extra is absent, and it is treated as "no
                    // notification to cancel".
                    int notificationId = intent.getIntExtra("notification-id", 0);      //NotificationIdを取得

              /*
              notification-idを取得し、NotificationManagerで対象のnotificationを削除
               */
                    if (notificationId != 0) { //NotificationIDが0でなければ
                        NotificationManager notificationManger = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManger.cancel(notificationId);
                    }

                    if("1".equals(type)) {                                              //Type=1の時
                        // The serial arrives as a string and is converted to the Long key that
                        // App.diMgr and WarningHistoryActivity use.
                        Long uint32Serial = Stuff.toUInt32.serial(deviceSerial);
/*
                DeviceInfoを検索
                見つからないかwssがnullなら再読込して再検索
                 */
                        DeviceInfo info = App.diMgr.get(uint32Serial);
                        if (info == null || info.wss == null) {
                            App.diMgr.load();
                            info = App.diMgr.get(uint32Serial);
                        }
                        // The check is repeated after the reload, so the error dialog appears only
                        // when the device or its WSS data is still missing; the message is
                        // formatted with the WSS id and the device name, in that order.
                        if (info == null || info.wss == null) {
                            String msg = String.format(App.getAppString(
                                    R.string.notification_type1_error_message), wssId, deviceName);
                            AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                            b.setTitle(App.getAppString(R.string.notification_type1_error_title))
                                    .setMessage(msg)
                                    .setPositiveButton(R.string.ok, null);
                            b.show();
                        } else {
                            Intent it = new Intent(MainActivity.this, WarningHistoryActivity.class);
                            // The serial is passed as a Long together with DeviceInfoType.Wss and
                            // the push's account ID; WarningHistoryActivity reads all three.
                            it.putExtra("serial", uint32Serial);
                            it.putExtra("DeviceInfoType", DeviceInfoType.Wss);
                            it.putExtra("wss-id", wssId);
                            MainActivity.this.startActivity(it);

                        }
                    }
                }
            }, 500);
        }
            }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume requests support information, WSS device infos and a push-registration
        // refresh.
        this.action.getSupportInformation();
        this.action.getWssDeviceInfos();
        this.action.refreshRegisterPush();

        // BLE connections held by device infos are closed and the keep-connection action is
        // stopped, so the list screen starts without those links.
        this.action.closeAllDeviceInfoBle();
        com.lansatec.android.tdthermo.utility.Action.keepConnection.stop();

        // Scanning restarts through the action with a delay argument of 4; onPause and
        // onSelectDevice stop it.
        this.action.startBluetoohScanAfter(4);

        // Reconciles the view with App.diMgr: device infos whose serial is not yet shown are
        // added, and shown items that are empty or whose serial is no longer in App.diMgr are
        // removed. Example: view shows 1 and 2, manager holds 2 and 3, so 3 is added and 1 is
        // removed.
        ArrayList<Long> orgDiSerails = this.view.getOrgDeviceSerials();
        ArrayList<Long> addSerails = new ArrayList<Long>();
        ArrayList<DeviceInfo> addItems = new ArrayList<DeviceInfo>();
        for (DeviceInfo di : App.diMgr.getDeviceInfos()) {
            addSerails.add(di.getSerial());
            if (orgDiSerails.contains(di.getSerial())) {
                continue;
            }
            addItems.add(di);
        }
        ArrayList<DeviceInfo> remItems = new ArrayList<DeviceInfo>();
        for (DeviceInfo di : this.view.getOrgDeviceInfos()) {
            if (!di.isEmpty() && addSerails.contains(di.getSerial())) {
                continue;
            }
            remItems.add(di);
        }
        this.view.update(addItems, remItems);
        // When the view reports an added item as selected, the sort type is reset to favorites.
        if (this.view.isAddItemSelected()) {
            this.view.setSortTypeFavorite();
        }

        setUpdateViewEvent();
        setUpdateWssDeviceList();
    }

    /**
     * Non-null means a refresh tick is pending. The field is both the Handler and the running
     * flag, so clearing it makes the pending tick return without rescheduling.
     */
    Handler updateViewEvent = null;
    private void setUpdateViewEvent() {
        // Guard against starting a second loop when onResume runs while a tick is still pending.
        if (updateViewEvent != null) {
            return;
        }

        // new Handler() binds to the calling thread's looper, which is the main thread here, so
        // the tick may touch views.
        updateViewEvent = new Handler();
        updateViewEvent.postDelayed(()->{
            if (updateViewEvent == null) {
                return;
            }

            this.action.checkBluetoothState();
            this.view.updateVisibleItem();

            // The field is cleared before the recursive call so that the guard passes and the next
            // tick is posted, giving a steady 500 ms loop.
            updateViewEvent = null;
            setUpdateViewEvent();
        }, 500);
    }

    /**
     * Same flag-and-handler pattern as updateViewEvent, driving a periodic WSS device-list fetch.
     */
    Handler updateWssDeviceListEvent = null;
    private void setUpdateWssDeviceList() {
        if (updateWssDeviceListEvent != null) {
            return;
        }

        updateWssDeviceListEvent = new Handler();
        updateWssDeviceListEvent.postDelayed(()->{
            if (updateWssDeviceListEvent == null) {
                return;
            }

            this.action.getWssDeviceInfos();

            updateWssDeviceListEvent = null;
            setUpdateWssDeviceList();
        }, 1000 * 60 * 5);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both handler fields ends the two polling loops (the pending WSS tick is removed
        // at once); onResume starts them again.
        this.action.stopBluetoohScan(false);
        updateViewEvent = null;
        if (updateWssDeviceListEvent != null) {
            updateWssDeviceListEvent.removeCallbacksAndMessages(null);
        }
        updateWssDeviceListEvent = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1000 is handled; an empty grantResults array, which a cancelled
        // request produces, is ignored.
        switch (requestCode) {
            case 1000:
                if(grantResults.length == 0) {
                    return;
                }
                // Only the first permission in the request is examined.
                switch (permissions[0]) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        // ユーザーが許可 or 拒否した
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // 許可された
                            this.action.checkBluetoothWorking();
                        } else {
                            // 拒否された
                            this.view.showErrorMessage(this.getString(R.string.message_gps_confirmation));
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed straight to MainAction.
        this.action.onActivityResult(requestCode, resultCode, data);
    }

    // ========================== //
    // MainView.Callback
    // ========================== //
    @Override
    public void onAppSettings() {
        Intent i = new Intent(this, AppSettingsActivity.class);
        MainActivity.this.startActivity(i);
    }

    @Override
    public void onWifiConnection() {
        Intent i = new Intent(this, DirectWirelessCommActivity.class);
        MainActivity.this.startActivity(i);
    }

    @Override
    public void onHelp() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.slide_menu_url_help)));
        startActivity(i);
    }

    @Override
    public void onSupportInfo() {
        // The support-info "new" flag is cleared inside App.doc before the view is refreshed, so
        // the indicator is not shown again after the page has been opened.
        if (AppSettingsEntity.get().realmGet$supportInfoShowNewIcon()) {
            App.doc(()-> AppSettingsEntity.get().realmSet$supportInfoShowNewIcon(false));
            this.view.onUpdateSupportInformation();
            this.view.onUpdateSupportInformation();
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.slide_menu_url_support_info)));
        startActivity(i);
    }

    @Override
    public void onInquiry() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.slide_menu_url_inquiry)));
        startActivity(i);
    }

    @Override
    public void onlineShop() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.slide_menu_url_shop)));
        startActivity(i);
    }

    @Override
    public void onAddDevice() {
        Intent i = new Intent(this, DeviceAddActivity.class);
        startActivity(i);
    }

    /**
     * Unix time in seconds of the last WSS fetch made through onRefreshView; zero lets the first
     * refresh through.
     */
    long lastWssRefreshTime = 0;
    final long minAccessIntervalSec = 60;
    @Override
    public void onRefreshView() {
        // Throttles manual refreshes to one per 60 seconds. Example: last fetch at 1000, a pull at
        // 1030 gives 30 < 60 and returns; a pull at 1060 gives 60 and fetches.
        if (Stuff.getCurrentUnixtime() - lastWssRefreshTime < minAccessIntervalSec) {
            return;
        }
        lastWssRefreshTime = Stuff.getCurrentUnixtime();
        this.action.getWssDeviceInfos();
    }

    @Override
    public void onSelectDevice(DeviceInfo d) {
        // Scanning stops before the device screen opens, which receives the device by its serial.
        this.action.stopBluetoohScan(false);

        Intent i = new Intent(this, DeviceTopActivity.class);
        i.putExtra("serial", d.getSerial());
        startActivity(i);
    }

    @Override
    public void onDeleteDevice(DeviceInfo di) {
        // The item leaves the list only after deletion succeeds; on failure the error is shown and
        // the list is unchanged.
        this.action.deleteDevice(di, new Action.CommunicationCallback() {
            @Override
            public void onSuccess() {
                ArrayList<DeviceInfo> delDis = new ArrayList<DeviceInfo>();
                delDis.add(di);
                MainActivity.this.view.update(new ArrayList<DeviceInfo>(), delDis);
            }

            @Override
            public void onError(ActionException ex) {
                MainActivity.this.view.showErrorMessage(ex);
            }

            @Override
            public void onChangeState(ComState comState) { }
        });

    }

    @Override
    public void onReorderDevice(ArrayList<Long> favoriteOrderedList) {
        // Persists the new favorite order that the view reports after reordering.
        App.diMgr.setFavoriteSerials(favoriteOrderedList);
    }

    @Override
    public void onFavoriteDevice(DeviceInfo di) {
        if (this.view.isEditMode()) {
            return; // 編集モード中は無視
        }

        // Toggles the flag on the device info, then appends its serial to or removes it from the
        // stored favorites.
        di.favorite = !di.favorite;
        if (di.favorite) {
            App.diMgr.appendFavorite(di.getSerial());
        } else {
            App.diMgr.removeFavorite(di.getSerial());
        }
    }

    // =================== //
    // MainAction.Callback
    // =================== //
    @Override
    public void onChangeState(ComState state) {
        // Only the end of a WSS call tagged as the device-list request triggers a refresh; all
        // other states and tags are ignored.
        if (state.value == ComState.State.WssEnd && state.tag.equals(MainAction.tagGetDeviceList)) {
            this.onWssGetDeviceInfosSuccess();
        }
    }

    @Override
    public void onError(ActionException e) {
        Stuff.toast_Long(this, e.toString());
    }

    @Override
    public void onFindBluetoothDevice(BleDevice7wb ble) {
        // Advertisements from devices not registered for BLE in the app settings are dropped.
        if (!AppSettingsEntity.get().isBleRegistered(ble.getSerial())) {
            return;
        }

        // The BLE data is merged into App.diMgr; only that one device info is passed to the view,
        // warnings are rechecked, and any BLE info is then saved to the stored device entity.
        DeviceInfo di = App.diMgr.update(ble);
        ArrayList<DeviceInfo> dis = new ArrayList<DeviceInfo>();
        dis.add(di);
        this.view.update(dis, null);

        this.action.checkWarnig();

        if (di.ble != null) {
            Wf7DeviceInfoEntity.upsert(di.ble);
        }
    }

    @Override
    public void onStartScanBluetooth() {
    }

    @Override
    public void onEndScanBluetooth() {
        // The default adapter is null on hardware without Bluetooth; that case counts as disabled,
        // like a switched-off adapter.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        boolean baEnable = ba != null && ba.isEnabled();

        // Returns the serials whose BLE life ran out in this pass; the disabled flag is passed
        // through to the manager.
        ArrayList<Long> bleIsLosts = App.diMgr.decrementBluetoothLife(!baEnable);
        if (bleIsLosts.size() > 0) {
            // BLEは切れたがWSSは取れているシリアルを表示
            this.view.onUpdateLostBluetoothDevice(bleIsLosts);
        }
    }

    @Override
    public void onWssGetDeviceInfosSuccess() {
        // Passes the whole device-info list as additions with no removals, then rechecks warnings
        // on the fresh data.
        this.view.update(App.diMgr.getDeviceInfos(), null);
        this.action.checkWarnig();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onChangeSupportInformation() {
        this.view.onUpdateSupportInformation();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onChangeEditMode(boolean isEditMode) {
    }

}
