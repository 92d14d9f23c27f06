/*
 * Runs the main screen's background work for a host that implements Callback: Bluetooth
 * permission, adapter and location checks, BLE scan control through a BleScanner built on the same
 * callback, the web-service device list, warning alerts, and daily refreshes of support
 * information and push registration. The activity is read from the callback once in the
 * constructor, so getActivity must already return it then. The Bluetooth setup is a loop:
 * checkBluetoothWorking asks for one missing piece, the enable result comes back through
 * onActivityResult, and that calls checkBluetoothWorking again to reach the next check.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.BleScanner;
import com.lansatec.android.tdthermo.com_ws.SupportInformationApi;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.WarningSoundPlayer;
import com.lansatec.android.tdthermo.view.fragment.widget.DialogFragment_GPS_YesNo;

import java.util.ArrayList;

import okhttp3.Response;

public class MainAction {

    /**
     * Combines the communication and scanner callbacks, so one host object receives both kinds of
     * events.
     */
    public interface Callback  extends Action.CommunicationCallback, BleScanner.Callback {
        // 取得のイベント
        void onWssGetDeviceInfosSuccess();
        void onChangeSupportInformation();
        AppCompatActivity getActivity();
    }

    /**
     * Only REQUEST_ENABLE_BLUETOOTH is acted on in onActivityResult here.
     */
    public static final int REQUEST_PERMISSION = 1000;
    public static final int REQUEST_ENABLE_BLUETOOTH = 1001;

    private Callback callback;
    private AppCompatActivity activity;
    private BleScanner bleScanner;
    /**
     * Unix seconds of the last warning that actually sounded or vibrated; used for a 60-second
     * throttle.
     */
    private long lastNotifyWargningUnixtime = 0;

    MainAction(Callback callback){
        this.callback = callback;
        this.activity = callback.getActivity();
        bleScanner = new BleScanner(callback);
    }



    public void initBluetooth(){
    }

    /**
     * 位置権限確認 ＆ ダイアログ表示
     */
    public boolean hasBluetoothPermission(){
        // Below API 23 location permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < 23){
            return true;
        }
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        // Returns false right after asking, so callers stop and must run the check again once the
        // user answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
        return false;
    }

    /**
     * 位置情報サービス有効確認
     */
    @SuppressWarnings("deprecation")
    public boolean isLocationEnabled(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int locationMode = 0;
            try {
                // If the setting is missing, locationMode stays 0, the value of LOCATION_MODE_OFF,
                // so location counts as disabled.
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }else{
            // On older releases a non-empty list of allowed providers means location is on.
            return !TextUtils.isEmpty(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * Bluetooth 許可＆位置サービス有効化 確認＆表示
     */
    public void checkBluetoothWorking(){
        // Checks run in order (permission, adapter present, adapter enabled, location) and at most
        // one prompt is shown per call.
        if(!hasBluetoothPermission()){
            return;
        }

        if(BluetoothAdapter.getDefaultAdapter() == null){
            // Bletooth未対応
            return;
        }

        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            // Bluetooth OFF
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
        }else if(!isLocationEnabled()){
            DialogFragment_GPS_YesNo dialog = new DialogFragment_GPS_YesNo();
            dialog.onOk = () -> {
                Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 is not handled by onActivityResult here, so returning from
                // location settings triggers no re-check.
                activity.startActivityForResult(onGPS, 1);
            };
            dialog.show(activity.getFragmentManager(), "gps");
        }
    }

    /**
     * Bluetooth のON OFFを受けて scan制御
     */
    void checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null) {
            return;
        }

        if (adapter.isEnabled()) {
            // Turning Bluetooth on restarts scanning after a one-second delay.
            bleScanner.startBluetoothScanAfter(1);
        }else {
            bleScanner.stopBluetoohScan(false);
        }
    }

    /**
     * Bluetooth ON確認 →→→ checkBluetoothWorkingへ
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_ENABLE_BLUETOOTH){
            if(resultCode == AppCompatActivity.RESULT_OK){
                checkBluetoothWorking();
            }
        }
    }

    /**
     * Bluetoothのscan 遅延起動
     */
    public void startBluetoohScanAfter(int delaySec){
        bleScanner.startBluetoothScanAfter(delaySec);
    }

    /**
     * Bluetoothのscan 起動
     */
    public void startBluetoohScan(){
        bleScanner.startBluetoohScan();
    }

    /**
     * Bluetoothのscan 停止
     */
    public void stopBluetoohScan(boolean andRemoveReceiver){
        bleScanner.stopBluetoohScan(andRemoveReceiver);
    }

    /**
     * 計測中のBluetooth APIを全て停止
     */
    public void closeAllDeviceInfoBle(){
        App.diMgr.closeAllDeviceInfoBle();
    }

    /**
     * WebAPIでのデバイスのリスト取得
     */
    public static String tagGetDeviceList = "GetDeviceList";
    public void getWssDeviceInfos(){
        // Without a valid account no request or state events are sent at all.
        if(!App.getAccount().isValidAccount()){
            return;
        }
        Action.exec(callback, (e)->{
            try {
                // The tag on the begin and end states lets the callback tell this request apart
                // from other communication; any exception goes to onError instead.
                e.onNext(ComState.WssBegin(tagGetDeviceList));

                Action.getDeviceInfoList(App.getAccount());

                e.onNext(ComState.WssEnd(tagGetDeviceList));
                e.onComplete();
            }catch (Exception exception){
                e.onError(exception);
            }
        });
    }


    public void checkWarnig(){
        if(!App.diMgr.hasWarning()){
            // 警告が無い
            return;
        }

        // Skips if the last alert was under 60 seconds ago; the time is only recorded when
        // something actually played or vibrated.
        if(Stuff.getCurrentUnixtime() - lastNotifyWargningUnixtime < 60L){
            return;
        }
        Action.syncMainThread(() -> {
            boolean notified = false;
            if(AppSettingsEntity.get().realmGet$warningSoundEnable()){
                WarningSoundPlayer player = WarningSoundPlayer.getInstance();
                if(player != null){
                    // 音の再生
                    ArrayList<WarningSoundPlayer.WarningSound> soundList = player.getSoundList();
                    // The stored sound ID is turned into a list index, and the matching entry is
                    // the sound that gets played.
                    WarningSoundPlayer.WarningSound sound = soundList.get(WarningSoundPlayer.getSoundListIndexByID(soundList, AppSettingsEntity.get().realmGet$warningSoundID()));
                    if(sound != null){
                        // Stored volume is a fraction; 0.75 becomes 75 (rounded: 0.53 gives 53).
                        int volume = Math.round(AppSettingsEntity.get().realmGet$warningSoundVolume() * 100.0f);
                        player.playOnlyOnce(sound.getId(), volume, 2000);
                        notified = true;
                    }
                }
            }
            if(AppSettingsEntity.get().realmGet$warningViblation()){
                // スマホバイブレーション
                AppCommon.Sa_Vibrate_Alarm(activity);
                notified = true;
            }
            if(notified){
                lastNotifyWargningUnixtime = Stuff.getCurrentUnixtime();
            }
        });
    }

    void getSupportInformation(){
        // 86400 seconds is 24 hours since the last successful receipt.
        if(Stuff.getCurrentUnixtime() < (long) AppSettingsEntity.get().realmGet$supportInfoRecieved() + 86400L){
            // 前回受診より24時間以上経過していない
            return;
        }
        SupportInformationApi.post(activity, new SupportInformationApi.Callback() {
            @Override
            public void onSuccess(int supportInfoLastUpdate) {
                // A one-element array lets the lambda hand the flag back out, because lambdas may
                // only capture effectively final locals.
                boolean[] isUppdated = new boolean[1];
                App.doc(() -> {
                    AppSettingsEntity sets = AppSettingsEntity.get();
                    // The receipt time is saved on every success, but the new-info icon is only
                    // set when the server's update stamp is newer than the stored one.
                    sets.realmSet$supportInfoRecieved(Stuff.getCurrentUnixtime());
                    isUppdated[0] = supportInfoLastUpdate > sets.realmGet$supportInfoLastUpdate();
                    if(isUppdated[0]){
                        sets.realmSet$supportInfoLastUpdate(supportInfoLastUpdate);
                        sets.realmSet$supportInfoShowNewIcon(true);
                    }
                });
                if(isUppdated[0]) {
                    callback.onChangeSupportInformation();
                }
            }

            @Override
            public void onFailure(Response response, Throwable ex) {
                LogUtil.w("サポート情報更新エラー");
            }
        });
    }

    void refreshRegisterPush(){
        // Push registration is resent at most once per 24 hours, measured from the stored token
        // send date.
        if(Stuff.getCurrentUnixtime() < (long) AppSettingsEntity.get().realmGet$deviceTokenSendDate() + 86400L){
            // 前回登録より24時間以上経過していない
            return;
        }
        Action.registerPush();
    }

    /**
     * Devices registered with the web service are removed through Action.exec, and read-only
     * accounts delete them only locally. Unregistered devices are removed at once on the calling
     * thread, with Begin, End and onSuccess sent in a row.
     */
    public void deleteDevice(DeviceInfo di, Action.CommunicationCallback callback){
        if(di.isWssRegistered()) {
            Action.exec(callback, (e) -> {
                try {
                    e.onNext(ComState.Begin());
                    if (!App.getAccount().isReadonly()) {
                        // 閲覧者以外なら WssAPIでも削除
                        Action.unregisterDevice(App.getAccount(), di.getSerial(), false);
                    }

                    // Local settings and the device manager are changed on the main thread, even
                    // though this block runs inside Action.exec.
                    Action.syncMainThread(() -> {
                        AppSettingsEntity.get().deleteBleRegistered(di.getSerial());
                        App.diMgr.delete(di);
                    });

                    e.onNext(ComState.End());
                    e.onComplete();
                } catch (Exception exception) {
                    e.onError(exception);
                }
            });
        }
        else{
            callback.onChangeState(ComState.Begin());
            AppSettingsEntity.get().deleteBleRegistered(di.getSerial());
            App.diMgr.delete(di);
            callback.onChangeState(ComState.End());
            callback.onSuccess();
        }
    }

}
