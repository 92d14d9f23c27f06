/*
 * Static operations that drive a logger over three channels: a BLE device object, a LAN device
 * object, and web storage request classes. A typical device method polls the cancel flag (BLE
 * only), fills or sends a fixed-size byte buffer through one device command, turns a non-success
 * return code into a BleException or LanException carrying that code, and stores the decoded
 * values on the device-info object it was given. Callers chain these steps inside exec, which runs
 * them on one background scheduler and reports ComState updates, success and errors on the Android
 * main thread. cancel and checkCancelRequest share the static cancelRequest flag, and record
 * downloads write the shared comState. The private Sb_Make_* helpers lay out the byte tables that
 * the set commands send.
 */
package com.lansatec.android.tdthermo.utility;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetCurrentResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetLastUploadInfoResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult7xA;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;
import com.lansatec.android.tdthermo.com_ws.WssWf7CancelPendingSettings;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetDeviceList;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetPending;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetRecord;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetWarningHistory;
import com.lansatec.android.tdthermo.com_ws.WssWf7RecStart;
import com.lansatec.android.tdthermo.com_ws.WssWf7RecStop;
import com.lansatec.android.tdthermo.com_ws.WssWf7RegisterDevice;
import com.lansatec.android.tdthermo.com_ws.WssWf7RegisterPush;
import com.lansatec.android.tdthermo.com_ws.WssWf7SetNames;
import com.lansatec.android.tdthermo.com_ws.WssWf7SetTemperatureUnit;
import com.lansatec.android.tdthermo.com_ws.WssWf7SetTimeInfo;
import com.lansatec.android.tdthermo.com_ws.WssWf7SetUploadInterval;
import com.lansatec.android.tdthermo.com_ws.WssWf7SetWarning;
import com.lansatec.android.tdthermo.com_ws.WssWf7UnregisterDevice;
import com.lansatec.android.tdthermo.com_ws.WssWf7UploadTrz;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.db.WlanSettingsEntity;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.db.WssCurrentEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.exception.LanException;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.ComState.State;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerMode;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerSetting;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerTarget;
import com.lansatec.android.tdthermo.model.SensorType;
import com.lansatec.android.tdthermo.model.TR7xALogData;
import com.lansatec.android.tdthermo.model.TimeSyncMode;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.view.activity.DetailSettingsView;
import com.lansatec.android.tdthermo.view.activity.NameSettingsView;
import com.lansatec.android.tdthermo.view.activity.RecordingSettingsView;
import com.lansatec.android.tdthermo.view.activity.WarningSettingsView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Action {

    /**
     * A callback that ignores every state change, success and error. cancel and registerPush pass
     * it to exec when no caller is waiting for the outcome.
     */
    public static final CommunicationCallback noCallback = new CommunicationCallback() {
        @Override
        public void onChangeState(ComState state) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(ActionException e) {

        }
    };

    /**
     * One shared keep-alive helper. The BLE and LAN open methods start it with the device they
     * just connected, and both close methods stop it.
     */
    public static KeepConnection keepConnection = new KeepConnection();

    /**
     * Shared by every exec chain. Record downloads set it around their blocking download call, and
     * exec puts it back to Idle when a chain completes or fails.
     */
    private static State comState = ComState.State.Idle;
    /**
     * Set by cancel and polled by checkCancelRequest. A task that cancel queues on the same single
     * scheduler clears it again.
     */
    private static boolean cancelRequest = false;

    /**
     * Runs the caller's sequence on Schedulers.single(), so chains passed here run one after
     * another, never in parallel. Each ComState the sequence emits reaches callback.onChangeState
     * on the main thread. The sequence must end with emitter.onComplete, or onSuccess never fires.
     * A thrown exception ends the chain and goes to onError instead.
     */
    public static void exec(CommunicationCallback callback, ObservableOnSubscribe<ComState> onSubscribe) {
        Observable.create(onSubscribe)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onChangeState, def ->{
            def.printStackTrace();
            // ActionException subclasses such as BleException, LanException and WssException reach
            // the callback unchanged. Any other throwable is wrapped by ActionException.unknown
            // using its toString text.
            if (def instanceof ActionException) {
                callback.onError((ActionException)def);
            } else {
                callback.onError(ActionException.unknown(def.toString()));
            }
            // Reset after the callback has run, so the callback still observes the state the
            // failed chain left behind.
            comState = State.Idle;
        }, () -> {
                    callback.onSuccess();
                    comState = State.Idle;
        });
    }

    /**
     * Compares the current thread with the thread that owns the application context's main looper.
     */
    public static boolean isMainThread() {
        return Thread.currentThread().equals(App.getContext().getMainLooper().getThread());
    }

    /**
     * Runs r on the main thread without waiting for it. The emitter only completes, or errors if r
     * throws (Observable.create routes that exception to onError). onEnd is wired to all three
     * outcomes, so it runs on the main thread once r has finished, whether r returned or threw.
     */
    public static void asyncMainThread(Runnable r, Runnable onEnd) {
        Observable.create(emitter -> {
            r.run();
            emitter.onComplete();
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(dummy -> onEnd.run(), def -> onEnd.run(), () -> onEnd.run());
        }

    public static void asyncMainThread(Runnable r) {
        asyncMainThread(r, () -> {});
    }

    /**
     * On the main thread r runs inline; posting it and waiting would block the very thread that
     * has to run it. From any other thread r is posted, and the caller polls every 100 ms until
     * the completion flag flips or Stuff.getCurrentUnixtime() passes its start value plus 3. After
     * that timeout it returns even though r may still be queued or running.
     */
    public static void syncMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            // A one-element array so the onEnd lambda can write the flag that the polling loop
            // reads.
            Integer[] _done = {0};
            asyncMainThread(r, () -> _done[0] = 1);
            final long timeout = Stuff.getCurrentUnixtime() + 3;
            while (_done[0] == 0 && Stuff.getCurrentUnixtime() < timeout) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is raised at once, so the running chain's next checkCancelRequest throws. The task
     * that lowers it again is queued on the same single scheduler. It therefore runs only after
     * the current chain, and any chain queued ahead of it, has finished, and each of those chains
     * keeps seeing the cancel.
     */
    public static void cancel() {
        cancelRequest = true;
        Action.exec(noCallback, emitter -> {
            cancelRequest = false;
            emitter.onComplete();
        });
    }

    /**
     * The same BleException.cancel is thrown wherever this is polled, including the web storage
     * loop in getRecordAll.
     */
    public static void checkCancelRequest() throws ActionException {
        if (cancelRequest) throw BleException.cancel();
    }

    /**
     * Reports progress through the emitter. If already connected, it reports BleCommunicate and
     * sends a break. Otherwise it reports BleConnect, connects (open itself sends the break after
     * connecting), and then reports BleCommunicate.
     */
    static public void open(DeviceInfoBle diBle, ObservableEmitter<ComState> e) throws ActionException {
        if (isOpen(diBle)) {
            e.onNext(new ComState(State.BleCommunicate));
            diBle.getBleDevice().SendBrake();
        } else {
            e.onNext(new ComState(State.BleConnect));
            open(diBle);
            e.onNext(new ComState(State.BleCommunicate));
        }
    }

    /**
     * Same state sequence as the BLE overload, but an existing LAN connection gets no break.
     */
    static public void open(DeviceInfoLan device, ObservableEmitter<ComState> e) throws ActionException {
        if (isOpen(device)) {
            e.onNext(new ComState(State.LanCommunicate));
        } else {
            e.onNext(new ComState(State.LanOpen));
            open(device);
            e.onNext(new ComState(State.LanCommunicate));
        }
    }

    static public void saveSettings(DeviceInfoCom comDev) throws ActionException {
        // Persists the communication device's settings through Wf7DeviceInfoEntity.upsert. Its
        // ActionException propagates to the caller.
        Wf7DeviceInfoEntity.upsert(comDev);
    }

    /**
     * Runs on the main thread through syncMainThread, inside App.doc. The first stored entry with
     * the same SSID is deleted before the new one is inserted, so saving a network again replaces
     * that entry instead of adding a second one.
     */
    static public void saveWlanSettings(WirelessLanSetting setting) {
        syncMainThread(()-> App.doc(()-> {
            WlanSettingsEntity entity = App.realm.where(WlanSettingsEntity.class).equalTo("ssid", setting.getSsid()).findFirst();
            if (entity != null){
                entity.deleteFromRealm();
            }
            App.realm.insert(WlanSettingsEntity.createEntity(setting));
        }));
    }

    //region BLE通信
    static public boolean isOpen(DeviceInfoBle diBle) {
        // Treats a missing device object as not connected, so callers never reach IsConnected on
        // null.
        return diBle.getBleDevice() != null && diBle.getBleDevice().IsConnected();
    }

    /**
     * Returns at once if already connected. Otherwise it makes up to three connect attempts,
     * polling the cancel flag before each one. On the first success it sends a break, starts
     * keepConnection and pauses 100 ms before returning. If all three attempts fail, it throws
     * BleException.open.
     */
    static public void open(DeviceInfoBle diBle) throws ActionException {
        if (isOpen(diBle)) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            checkCancelRequest();
            int ret = diBle.getBleDevice().Open();
            if (ret == diBle.getBleDevice().Sc_Rt_Success) {
                sendBreak(diBle);
                keepConnection.start(diBle);
                AppCommon.Sa_Sleep(100);
                return;
            }
        }

        throw BleException.open(diBle);
    }

    /**
     * Closes the link and stops the keep-alive whether or not the link was open.
     */
    static public void close(DeviceInfoBle diBle) {
        diBle.getBleDevice().Close();
        keepConnection.stop();
    }

    static public void sendBreak(DeviceInfoBle diBle) {
        diBle.getBleDevice().SendBrake();
    }

    // Bluetooth Smartパスワード対応
    static public void authBlePassword(DeviceInfoBle diBle) throws ActionException {
        checkCancelRequest();

        // PINロックの時だけパスコードを送信する。
        if ((diBle.isBluetoothLock() == true) && (diBle.getPasscode() != 0L)) {

            // The stored long passcode is narrowed to int for the device call. A return of -118
            // becomes BleException.authPassword, and any other failure becomes
            // BleException.execute with the raw code.
            int ret = diBle.getBleDevice().ReleasePasscode((int) diBle.getPasscode());
            if (ret != diBle.getBleDevice().Sc_Rt_Success) {
                LogUtil.d(String.format("(BLE)ReleasePasscode failed(%d)", ret));

                if (ret == diBle.getBleDevice().Sc_Rt_Success) {
                    LogUtil.d("(BLE)ReleasePasscode Success");
                } else if (ret == -118) {
                    // パスコード間違い
                    throw BleException.authPassword(diBle);
                } else {
                    throw BleException.execute(diBle, "authBlePassword", ret);
                }
            }
            LogUtil.d("(BLE)ReleasePasscode Success");
        }
    }

    static public void setBlePasscode(DeviceInfoBle diBle, long passcode) throws ActionException {
        checkCancelRequest();
        // The passcode is narrowed to int for SetSecurity. It is copied into diBle only after the
        // device accepts it, so a failed attempt leaves the previous passcode for later
        // authBlePassword calls.
        int ret = diBle.getBleDevice().SetSecurity((int) passcode);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setBlePasscode failed(%d)", ret));
            throw BleException.execute(diBle, "setBlePasscode", ret);
        } else {
            LogUtil.d("(BLE)setBlePasscode Success");
            diBle.setPasscode(passcode);
        }
    }

    /**
     * The device fills result.rawdata in place. The receive time is stamped after the read
     * succeeds, and the finished result replaces the settings held on diBle.
     */
    static public void getSettings(DeviceInfoBle diBle) throws ActionException {
        checkCancelRequest();
        final ScmdWf7GetSettingsResult result = new ScmdWf7GetSettingsResult();
        int ret = diBle.getBleDevice().GetSettings(result.rawdata);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getSettings failed(%d)", ret));
            throw BleException.execute(diBle, "getSettings", ret);
        }
        result.recievedUnixtime = Stuff.getCurrentUnixtime();
        diBle.setSettingsResult(result);
        LogUtil.d("(BLE)getSettings Success");
    }

    static public void getCurrent(DeviceInfoBle diBle) throws ActionException {
        checkCancelRequest();

        final ScmdWf7GetCurrentResult result = new ScmdWf7GetCurrentResult();
        // The BLE current-value read uses a 13-byte buffer; the LAN read below uses 26 bytes.
        final byte[] data = new byte[13];

        int ret = diBle.getBleDevice().GetCurrentRaw(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getCurrent failed(%d)", ret));
            throw BleException.execute(diBle, "getCurrent", ret);
        }
        LogUtil.d("(BLE)getCurrent Success");

        result.recievedUnixtime = Stuff.getCurrentUnixtime();
        // Cloned so the stored result owns its own array rather than the local buffer.
        result.rawdata = data.clone();

        diBle.setCurrentResult(result);
    }

    /**
     * アドバタイズデータからマニュファクチャデータとローカルネームを取得する
     */
    static public void getAdvertiseData(DeviceInfoBle diBle) throws ActionException {

        checkCancelRequest();

        // m receives 20 bytes of manufacturer data, l 26 bytes of local name. The name is decoded
        // from all 26 bytes as UTF-8.
        final byte[] m = new byte[20];
        final byte[] l = new byte[26];

        int ret = diBle.getBleDevice().GetAdvertiseData(m, l);

        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getAdvertiseData failed(%d)", ret));
            throw BleException.execute(diBle, "getAdvertiseData", ret);
        }
        LogUtil.d("(BLE)getAdvertiseData Success");

        DeviceInfoBle.BleCache bleCache = new DeviceInfoBle.BleCache();

        // The cache time is the phone's wall clock in whole seconds at the moment the
        // advertisement was read.
        bleCache.setManufactureUnixtime((new Date().getTime() / 1000));
        bleCache.setManufactureData(m);
        bleCache.localName = AppCommon.Sa_Get_Str_from_Byte(l, 0, 26, "UTF-8");

        diBle.setBleCache(bleCache);
    }

    static public void getMacAddr(DeviceInfoBle diBle) throws ActionException {

        checkCancelRequest();

        final byte[] data = new byte[6];

        int ret = diBle.getBleDevice().GetMacAddress(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getMacAddr failed(%d)", ret));
            throw BleException.execute(diBle, "getMacAddr", ret);
        }
        LogUtil.d("(BLE)getMacAddr Success");

        // Six raw bytes, turned into text by Stuff.toStr.macAddr.
        diBle.macAddr = Stuff.toStr.macAddr(data);
    }

    static public void getWlanResult(DeviceInfoBle diBle) throws ActionException {

        checkCancelRequest();

        final byte[] m = new byte[8];

        int ret = diBle.getBleDevice().GetApConnectResult(m);

        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getWlanResult failed(%d)", ret));
            throw BleException.execute(diBle, "getWlaesult", ret);
        }
        LogUtil.d("(BLE)getWlanResult Success");

        // The 8-byte result replaces lastUploadInfo, which is the baseline that uploadTest
        // compares its next result against.
        diBle.lastUploadInfo = new ScmdWf7GetLastUploadInfoResult();
        diBle.lastUploadInfo.rawdata = m;
    }

    static public void getWlanProxy(DeviceInfoBle diBle, int accessPointNo) throws ActionException {

        checkCancelRequest();

        // Reply layout: bytes 0-125 are the proxy host in SJIS, and bytes 126-127 are the port,
        // combined by Sa_Conv2ByteToInt. accessPointNo 0, 1 and 2 fill proxy slots 1, 2 and 3. Any
        // other number reads from the device but stores nothing.
        final byte[] m = new byte[128];

        int ret = diBle.getBleDevice().GetWLanProxy(m, accessPointNo);

        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getWlanProxy failed(%d)", ret));
            throw BleException.execute(diBle, "getWlanProxy", ret);
        }
        LogUtil.d("(BLE)getWlanProxy Success");

        if (accessPointNo == 0) {
            diBle.proxyName1 = AppCommon.Sa_Get_Str_from_Byte(m, 0, 126, "SJIS");
            diBle.proxyPort1 = AppCommon.Sa_Conv2ByteToInt(m[126], m[127]);
        }
        if (accessPointNo == 1) {
            diBle.proxyName2 = AppCommon.Sa_Get_Str_from_Byte(m, 0, 126, "SJIS");
            diBle.proxyPort2 = AppCommon.Sa_Conv2ByteToInt(m[126], m[127]);
        }
        if (accessPointNo == 2) {
            diBle.proxyName3 = AppCommon.Sa_Get_Str_from_Byte(m, 0, 126, "SJIS");
            diBle.proxyPort3 = AppCommon.Sa_Conv2ByteToInt(m[126], m[127]);
        }
    }

    static public void getUploadSendTo(DeviceInfoBle diBle) throws ActionException {

        checkCancelRequest();

        final byte[] m = new byte[128];

        int ret = diBle.getBleDevice().GetUploadSendTo(m);

        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getUploadSendTo failed(%d)", ret));
            throw BleException.execute(diBle, "getUploadSendTo", ret);
        }
        LogUtil.d("(BLE)getUploadSendTo Success");

        // Same 128-byte layout as the proxy reply: host text in bytes 0-125 (SJIS), port in bytes
        // 126-127.
        diBle.uploadSendTo = AppCommon.Sa_Get_Str_from_Byte(m, 0, 126, "SJIS");
        diBle.uploadSendToPort = AppCommon.Sa_Conv2ByteToInt(m[126], m[127]);

    }

    /**
     * In immediate mode the start time becomes now + 3. Any start earlier than now + 2 is rejected
     * with BleException.recStartDate. Sb_Make_RecStartTable then demands at least 3 seconds to go
     * and returns null otherwise, which becomes code -1000. For example, at now = 1000 a start of
     * 1002 passes the first check, but only 2 seconds remain, so the table is null and the call
     * fails.
     */
    static public void recStart(DeviceInfoBle diBle, final RecordingSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();

        if (arg.isImmediateStartMode) {
            arg.recStartUnixtime = Stuff.getCurrentUnixtime() + 3;
        }

        // 記録開始時刻が過去の場合はエラーとする
        if (arg.recStartUnixtime < Stuff.getCurrentUnixtime() + 2) {
            LogUtil.d(String.format("(BLE)recStart Start Time Invalid"));
            throw BleException.recStartDate(diBle);
        }

        final byte[] data = Sb_Make_RecStartTable(diBle.getSerial(), arg);
        if (data == null) {
            LogUtil.d("(Ble)Make_RecStartTable failed(%d)");
            throw BleException.execute(diBle, "recStart", -1000);
        }

        int ret = diBle.getBleDevice().RecStart_with_Settable(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)recStart failed(%d)", ret));
            throw BleException.execute(diBle, "recStart", ret);
        }
        LogUtil.d("(BLE)recStart Success");
    }

    static public void recStop(DeviceInfoBle diBle) throws ActionException {
        checkCancelRequest();
        int ret = diBle.getBleDevice().RecStop();
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)recStop failed(%d)", ret));
            throw BleException.execute(diBle, "recStop", ret);
        }
        LogUtil.d("(BLE)recStop Success");
    }

    // レコードダウンロードの進捗通知
    public interface GetRecordProgress2 {
        void accept(ScmdWf7GetRecordResult result);
    }

    /**
     * limit goes straight to DownloadData_Number together with the progress callback. A return of
     * zero or less counts as failure, so a download that yields nothing throws instead of storing
     * an empty result. comState marks the download while the blocking call runs.
     */
    static public void getRecord(DeviceInfoBle diBle, int limit, GetRecordProgress2 onProgress) throws ActionException {
        checkCancelRequest();
        final ScmdWf7GetRecordResult result = new ScmdWf7GetRecordResult();

        comState = State.BleGetRecord;
        int ret = diBle.getBleDevice().DownloadData_Number(limit, result, onProgress);
        comState = State.GetRecordComplete;

        if (ret <= 0) {
            LogUtil.d(String.format("(BLE)getRecord failed(%d)", ret));
            throw BleException.execute(diBle, "getRecord", ret);
        }

        LogUtil.d("(BLE)getRecord Success");
        diBle.recordResult = result;
    }

    static public void setNames(DeviceInfoBle diBle, NameSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();
        // All four names go to the device in a single SetName command.
        int ret = diBle.getBleDevice().SetName(arg.loggerName, arg.groupName, arg.ch1Name, arg.ch2Name);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setNames failed(%d)", ret));
            throw BleException.execute(diBle, "setNames", ret);
        }
        LogUtil.d("(BLE)setNames Success");
    }

    static public void setWarning(DeviceInfoBle diBle, WarningSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();
        // The 64-byte table from Sb_Make_WarnData carries the enable flags, limits, judge times
        // and battery flag in one command.
        byte[] data = Sb_Make_WarnData(arg);
        int ret = diBle.getBleDevice().SetWarnLimit(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWarning failed(%d)", ret));
            throw BleException.execute(diBle, "setWarning", ret);
        }
        LogUtil.d("(BLE)setWarning Success");
    }

    /**
     * Two commands in sequence: the 64-byte settings table, then a 64-byte password block built by
     * the setting object. If the second fails, the first has already been applied, and the
     * exception names setWLanPassword.
     */
    static public void setWlanSettings(DeviceInfoBle diBle, WirelessLanSetting arg, int accessPointNo) throws ActionException {
        checkCancelRequest();
        byte[] data = Sb_Make_WLanSettingsData(arg);
        int ret = diBle.getBleDevice().SetWLanSettings(data, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWlanInfo failed(%d)", ret));
            throw BleException.execute(diBle, "setWlanInfo", ret);
        }
        LogUtil.d("(BLE)setWlanInfo Success");

        byte[] m = new byte[64];
        arg.makeWLanPasswordData(m);

        ret = diBle.getBleDevice().SetWLanPassword(m, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWLanPassword failed(%d)", ret));
            throw BleException.execute(diBle, "setWLanPassword", ret);
        }
        LogUtil.d("(BLE)setWLanPassword Success");

    }

    /**
     * Rebuilds the access point's settings from the values cached on diBle, changes only the
     * enable flag, and writes them back. The password block is not sent again.
     */
    static public void setWlanEnable(DeviceInfoBle diBle, int accessPointNo, boolean _isEnable) throws ActionException {
        checkCancelRequest();

        WirelessLanSetting wlSettings = Stuff.toWirelessLanSetting(diBle, accessPointNo);
        wlSettings.setWLanEnable(_isEnable);

        byte[] data = Sb_Make_WLanSettingsData(wlSettings);
        int ret = diBle.getBleDevice().SetWLanSettings(data, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWlanInfo failed(%d)", ret));
            throw BleException.execute(diBle, "setWlanInfo", ret);
        }
        LogUtil.d("(BLE)setWlanInfo Success");
    }

    static public void setWlanProxy(DeviceInfoBle diBle, WirelessLanSetting arg, int accessPointNo) throws ActionException {
        checkCancelRequest();
        // The proxy block is built from arg here, as in the LAN overload.
        byte[] data = Sb_Make_ProxyData(arg.getProxyAddress(), arg.getProxyPortNo());
        if (data == null) {
            LogUtil.d(String.format("(BLE)setWlanProxy UnsupportedEncoding"));
            // A null table from Sb_Make_ProxyData is reported as code -2. Unlike the LAN overload,
            // this one does not range-check accessPointNo before sending.
            throw BleException.execute(diBle, "setWlanProxy", -2);
        }
        int ret = diBle.getBleDevice().SetWLanProxy(data, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWlanProxy failed(%d)", ret));
            throw BleException.execute(diBle, "setWlanProxy", ret);
        }
        LogUtil.d("(BLE)setWlanProxy Success");
    }

    // ロガーに送る時刻情報を作成する
    // timeDiffMinute = タイムゾーンiOS時刻端末ーlogger差分　分単位
    // isDst = true:サマータイムon　　fals:Off
    // dstBiasMinute = サマータイム差分 分単位
    static public void setTimeInfo(DeviceInfoBle diBle, int timeDiffMinute, boolean isDst, int dstBiasMinute) throws ActionException {
        checkCancelRequest();

        // The 64-byte table is laid out by Sb_Make_TimeInfo: the offset in bytes 0-1, the DST flag
        // in byte 2, and the bias in bytes 4-5.
        byte[] data = Sb_Make_TimeInfo(timeDiffMinute, isDst, dstBiasMinute);
        int ret = diBle.getBleDevice().SetTimeInfo(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setTimeInfo failed(%d)", ret));
            throw BleException.execute(diBle, "setTimeInfo", ret);
        }
        LogUtil.d("(BLE)setTimeInfo Success");
    }


    static public void setTemperatureUnit(DeviceInfoBle diBle, boolean isCelsius) throws ActionException {
        checkCancelRequest();
        // The BLE command takes the Celsius flag as a boolean. The LAN overload sends 0 or 1
        // instead.
        int ret = diBle.getBleDevice().SetTempUnit(isCelsius);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setTemperatureUnit failed(%d)", ret));
            throw BleException.execute(diBle, "setTemperatureUnit", ret);
        }
        LogUtil.d("(BLE)setTemperatureUnit Success");
    }

    static public void setTemperatureUnit7xA(DeviceInfoBle diBle, boolean isCelsius) throws ActionException {
        checkCancelRequest();
        // Same as setTemperatureUnit but through the 7xA command. The log and exception text use
        // the same name as the non-7xA version.
        int ret = diBle.getBleDevice().SetTempUnit7xA(isCelsius);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setTemperatureUnit failed(%d)", ret));
            throw BleException.execute(diBle, "setTemperatureUnit", ret);
        }
        LogUtil.d("(BLE)setTemperatureUnit Success");
    }

    static public void setUploadInfo(DeviceInfoBle diBle, String sendTo, int sendToPort) throws ActionException {
        checkCancelRequest();
        // The host and port are packed by Sb_Make_UploadInfo. That helper never returns null: on
        // an encoding failure it sends a table whose port bytes are zero.
        byte[] data = Sb_Make_UploadInfo(sendTo, sendToPort);
        int ret = diBle.getBleDevice().SetUploadSendTo(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setUploadInfo failed(%d)", ret));
            throw BleException.execute(diBle, "setUploadInfo", ret);
        }
        LogUtil.d("(BLE)setsetUploadInfo Success");
    }

    static public void setUploadInterval(DeviceInfoBle diBle, final long intervalSec) throws ActionException {
        checkCancelRequest();

        // A 64-byte parameter block. Byte 0 is 1, byte 1 is 0, and bytes 4-7 hold the interval low
        // byte first. For example, 600 s (0x258) gives 0x58, 0x02, 0, 0. Bits above 32 are
        // dropped.
        final byte[] param = new byte[64];
        param[0] = 0x01;
        param[1] = 0x00; //normal upload

        param[4] = (byte) (intervalSec & 0xFF);
        param[5] = (byte) ((intervalSec >> 8) & 0xFF);
        param[6] = (byte) ((intervalSec >> 16) & 0xFF);
        param[7] = (byte) ((intervalSec >> 24) & 0xFF);

        final int ret = diBle.getBleDevice().SetUploadParam(param);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)SetUploadParamt failed(%d)", ret));
            throw BleException.execute(diBle, "SetUploadParam", ret);
        }
        LogUtil.d("(BLE)SetUploadParam Success");
    }

    static public void uploadTest(DeviceInfoBle diBle, int accessPointNo) throws ActionException {
        checkCancelRequest();

        final byte[] m = new byte[8];
        // A return of -119 becomes uploadSameResult. The 8-byte result is then compared with the
        // previous one, and an identical result raises the same error. The baseline is replaced
        // only when the new result differs, so after a same-result error the old baseline stays in
        // place.
        final int ret = diBle.getBleDevice().StartUpload(accessPointNo, m);

        if (ret == -119) {

            /* 上りテスト時に１回目と２回目の結果が同じ時は、通信エラーとする
            前回のデータと比較して、同じならばエラーとする            */
            throw BleException.uploadSameResult(diBle);
        } else if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)uploadTest failed(%d)", ret));
            throw BleException.execute(diBle, "uploadTest", ret);
        }

        if (diBle.lastUploadInfo.rawdata != null) {
            if (Arrays.equals(diBle.lastUploadInfo.rawdata, m)) {
                throw BleException.uploadSameResult(diBle);
            }
        }

        diBle.lastUploadInfo = new ScmdWf7GetLastUploadInfoResult();
        diBle.lastUploadInfo.rawdata = m;

        LogUtil.d("(BLE)uploadTest Success");
    }

    // TR-7xA系機種向けコマンド

    static public void getSettings7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        // Same flow as getSettings but with the 7xA result type, stored through
        // setSettingsResult7xA.
        final ScmdWf7GetSettings7xAResult result = new ScmdWf7GetSettings7xAResult();
        int ret = diBle.getBleDevice().GetSettings(result.rawdata);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getSettings failed(%d)", ret));
            throw BleException.execute(diBle, "getSettings", ret);
        }
        result.recievedUnixtime = Stuff.getCurrentUnixtime();
        diBle.setSettingsResult7xA(result);
        LogUtil.d("(BLE)getSettings Success");
    }

    static public void getRecord7xA(DeviceInfoBle7xA diBle, int limit, GetRecordProgress2 onProgress) throws ActionException {
        checkCancelRequest();
        // The 7xA result is built with the serial, and the rest matches getRecord: comState is set
        // around the blocking download, and a return of zero or less is a failure.
        final ScmdWf7GetRecordResult7xA result = new ScmdWf7GetRecordResult7xA(diBle.getSerial());

        comState = State.BleGetRecord;
        int ret = diBle.getBleDevice().DownloadData_Number_7xA(limit, result, onProgress);
        comState = State.GetRecordComplete;

        if (ret <= 0) {
            LogUtil.d(String.format("(BLE)getRecord failed(%d)", ret));
            throw BleException.execute(diBle, "getRecord", ret);
        }

        LogUtil.d("(BLE)getRecord Success");
        diBle.recordResult = result;
    }

    static public void setNames7xA(DeviceInfoBle7xA diBle, NameSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();
        // Same four names as setNames, sent through the 7xA command.
        int ret = diBle.getBleDevice().SetName7xA(arg.loggerName, arg.groupName, arg.ch1Name, arg.ch2Name);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setNames failed(%d)", ret));
            throw BleException.execute(diBle, "setNames", ret);
        }
        LogUtil.d("(BLE)setNames Success");
    }

    static public void setWarning7xA(DeviceInfoBle7xA diBle, WarningSettingsView.Arguments arg, Boolean isVaccineMode) throws ActionException {
        checkCancelRequest();
        // Builds the 18-byte 7xA warning table. In vaccine mode the table carries zero judge times
        // and cleared low flag bits.
        byte[] data = Sb_Make_WarnData7xA(arg, isVaccineMode);
        int ret = diBle.getBleDevice().SetWarnLimit7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setWarning failed(%d)", ret));
            throw BleException.execute(diBle, "setWarning", ret);
        }
        LogUtil.d("(BLE)setWarning Success");
    }

    static public void setUploadEnable7xA(DeviceInfoBle7xA diBle, boolean isEnable) throws ActionException {
        checkCancelRequest();
        byte[] data = new byte[1];
        // A one-byte payload: 1 to enable uploads, 0 to disable them.
        data[0] = (byte) (isEnable ? 0x01 : 0x00);
        int ret = diBle.getBleDevice().SetUploadEnable7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)setUploadEnable7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setUploadEnable7xA", ret);
        }
        LogUtil.d("(BLE7xA)setUploadEnable7xA Success");
    }

    static public void setUploadInterval7xA(DeviceInfoBle7xA diBle, final long intervalSec) throws ActionException {
        checkCancelRequest();
        byte[] data = new byte[4];
        // The interval is written as a 32-bit value into a 4-byte buffer by StuffBytes.setUInt32.
        StuffBytes.setUInt32(data, 0, intervalSec);
        int ret = diBle.getBleDevice().SetUploadInterval7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)setUploadInterval7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setUploadInterval7xA", ret);
        }
        LogUtil.d("(BLE7xA)setUploadInterval7xA Success");
    }

    static public void getWlanSettngs7xA(DeviceInfoBle7xA diBle, int accessPointNo) throws ActionException {
        checkCancelRequest();

        // Reads up to 256 raw bytes for one access point and stores them unparsed under that
        // access point number on diBle.
        byte[] data = new byte[256];
        int ret = diBle.getBleDevice().GetWLanSettings7xA(data, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)getWlanSettngs7xA failed(%d)", ret));
            throw BleException.execute(diBle, "getWlanSettngs7xA", ret);
        }
        LogUtil.d("(BLE7xA)getWlanSettngs7xA Success");
        diBle.setWlanRawdata(accessPointNo, data);
    }

    static public void setWlanSettings7xA(DeviceInfoBle7xA diBle, WirelessLanSetting arg, int accessPointNo) throws ActionException {
        // This method does not call checkCancelRequest, so a pending cancel takes effect at the
        // next call that does. The 256-byte table is filled by the setting object.
        byte[] data = Sb_Make_WLanSettingsData7xA(arg);
        int ret = diBle.getBleDevice().SetWLanSettings7xA(data, accessPointNo);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)setWlanSettings7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setWlanSettings7xA", ret);
        }
        LogUtil.d("(BLE7xA)setWlanSettings7xA Success");
    }

    static public void getUploadSendTo7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        final byte[] m = new byte[128];
        int ret = diBle.getBleDevice().GetUploadSendTo7xA(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)getUploadSendTo failed(%d)", ret));
            throw BleException.execute(diBle, "getUploadSendTo", ret);
        }
        LogUtil.d("(BLE7xA)getUploadSendTo Success");
        // The 7xA reply layout differs from the older one. Bytes 0-123 are the host in UTF-8,
        // bytes 124-125 the root certificate number, and bytes 126-127 the port, both read with
        // StuffBytes.toUInt16.
        diBle.uploadSendTo = AppCommon.Sa_Get_Str_from_Byte(m, 0, 124, "UTF-8");
        diBle.uploadRootCerNum = (int) StuffBytes.toUInt16(m, 124);
        diBle.uploadSendToPort = (int) StuffBytes.toUInt16(m, 126);
    }

    static public void setUploadInfo7xA(DeviceInfoBle7xA diBle, String sendTo, int sendToPort, int rootCerNum) throws ActionException {
        checkCancelRequest();
        byte[] data = Sb_Make_UploadInfo7xA(sendTo, sendToPort, rootCerNum);
        int ret = diBle.getBleDevice().SetUploadSendTo7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)setUploadInfo failed(%d)", ret));
            throw BleException.execute(diBle, "setUploadInfo", ret);
        }
        LogUtil.d("(BLE)setsetUploadInfo Success");
    }


    static public void getTimeSyncSetting7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        final byte[] m = new byte[128];
        int ret = diBle.getBleDevice().GetAutoSendAddress7xA(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)getTimeSyncSetting7xA failed(%d)", ret));
            throw BleException.execute(diBle, "getTimeSyncSetting7xA", ret);
        }
        LogUtil.d("(BLE7xA)getTimeSyncSetting7xA Success");
        // A 16-bit value of 0 at offset 0 selects WebStorage, and any other value selects SNTP.
        // The server name is read from offset 2, with 64 as the size argument.
        diBle.timeSyncMode = (StuffBytes.toUInt16(m, 0) == 0) ? TimeSyncMode.WebStorage : TimeSyncMode.SNTP;
        diBle.sntpServer = AppCommon.Sa_Get_Str_from_Byte(m, 2, 64, "UTF-8");
    }

    static public void setTimeSyncSetting7xA(DeviceInfoBle7xA diBle, DetailSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();
        final byte[] m = new byte[64];
        // The mode is 1 for SNTP and 0 otherwise, followed by the server string at offset 2. After
        // the device accepts the block, diBle is decoded from the bytes actually sent rather than
        // copied from arg, so the cached values match what the logger received.
        StuffBytes.setUInt16(m, 0, (arg.timeSyncMode == TimeSyncMode.SNTP) ? 1 : 0);
        StuffBytes.setString(m, 2, 64, arg.sntpServer);
        int ret = diBle.getBleDevice().SetAutoSendAddress7xA(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)setTimeSyncSetting7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setTimeSyncSetting7xA", ret);
        }
        LogUtil.d("(BLE7xA)setTimeSyncSetting7xA Success");
        diBle.timeSyncMode = (StuffBytes.toUInt16(m, 0) == 0) ? TimeSyncMode.WebStorage : TimeSyncMode.SNTP;
        diBle.sntpServer = AppCommon.Sa_Get_Str_from_Byte(m, 2, 64, "UTF-8");
    }

    // 現在時刻(UTC)をロガーに設定する
    static public void SetTime7xA(DeviceInfoBle7xA diBle) throws ActionException {
        // Sb_Make_SetTimeInfo7xA fills six bytes with the current UTC date and time.
        checkCancelRequest();
        final byte[] m = new byte[6];
        Sb_Make_SetTimeInfo7xA(m);
        int ret = diBle.getBleDevice().SetTime(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)SetTime7xA failed(%d)", ret));
            throw BleException.execute(diBle, "SetTime7xA", ret);
        }
        LogUtil.d("(BLE7xA)SetTime7xA Success");
    }

    // ロガーに送る時刻情報を作成して送る。
    // timeDiffMinute = タイムゾーンiOS時刻端末ーlogger差分　分単位
    // isDst = true:サマータイムon　　fals:Off
    // dstBiasMinute = サマータイム差分 分単位
    static public void setTimeInfo7xA(DeviceInfoBle diBle, int timeDiffMinute, boolean isDst, int dstBiasMinute) throws ActionException {
        checkCancelRequest();
        // A 6-byte block: the offset as a 16-bit value at 0, the DST flag at 2, and the bias as a
        // 16-bit value at 4. It takes a plain DeviceInfoBle but sends the 7xA command.
        final byte[] m = new byte[6];
        StuffBytes.setUInt16(m, 0, timeDiffMinute);
        StuffBytes.setUInt8(m, 2, isDst ? (byte) 0x01 : (byte) 0x00);
        // m[3] is not used
        StuffBytes.setUInt16(m, 4, dstBiasMinute);
        int ret = diBle.getBleDevice().SetTimeInfo7xA(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)setTimeInfo7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setTimeInfo7xA", ret);
        }
        LogUtil.d("(BLE7xA)setTimeInfo7xA Success");
    }

    static public void getMinMaxResetTimer7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        // The 12-byte reply holds two 6-byte timer records. Each record is mode, target, second,
        // minute, hour and one extra byte. The time fields are decoded with Stuff.toUInt8BTC. The
        // two settings get index 0 and 1 and replace the list held on diBle.
        byte[] data = new byte[12];
        int ret = diBle.getBleDevice().GetMaxMinClearTimer7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)getMinMaxResetTimer7xA failed(%d)", ret));
            throw BleException.execute(diBle, "getMinMaxResetTimer7xA", ret);
        }
        LogUtil.d(String.format("(BLE)getMinMaxResetTimer7xA Success"));
        MinMaxClearTimerSetting s1 = new MinMaxClearTimerSetting();
        s1.index = 0;
        s1.mode = MinMaxClearTimerMode.from(data[0]);
        s1.target = MinMaxClearTimerTarget.from(data[1]);
        s1.second = Stuff.toUInt8BTC(data[2]);
        s1.minutes = Stuff.toUInt8BTC(data[3]);
        s1.hour = Stuff.toUInt8BTC(data[4]);
        s1.extra = data[5];
        MinMaxClearTimerSetting s2 = new MinMaxClearTimerSetting();
        s2.index = 1;
        s2.mode = MinMaxClearTimerMode.from(data[6]);
        s2.target = MinMaxClearTimerTarget.from(data[7]);
        s2.second = Stuff.toUInt8BTC(data[8]);
        s2.minutes = Stuff.toUInt8BTC(data[9]);
        s2.hour = Stuff.toUInt8BTC(data[10]);
        s2.extra = data[11];
        ArrayList<MinMaxClearTimerSetting> results = new ArrayList<>();
        results.add(s1);
        results.add(s2);
        diBle.setMinMaxClearTimerSettings(results);
    }

    static public void setMinMaxResetTimer7xA(DeviceInfoBle7xA diBle, MinMaxClearTimerSetting arg, int timeDiffSec, Boolean isDst) throws ActionException {
        checkCancelRequest();

        // Byte 5 stays zero, so the extra byte read by the getter is not written back. Seconds are
        // stored as given. Hour and minute are first shifted to UTC by Stuff.toUTC using
        // timeDiffSec and isDst, then encoded with Stuff.toBCDByte.
        final byte[] data = new byte[6];
        data[0] = arg.mode.getValue();
        data[1] = arg.target.getValue();
        data[2] = Stuff.toBCDByte(arg.second);
        Stuff.HourAndMinute hm = Stuff.toUTC(arg.hour, arg.minutes, timeDiffSec, isDst);
        data[3] = Stuff.toBCDByte(hm.minute);
        data[4] = Stuff.toBCDByte(hm.hour);

        // The device numbers its timers from 1, so setting index 0 is timer 1 and index 1 is timer
        // 2.
        int ret = diBle.getBleDevice().SetMaxMinClearTimer7xA(arg.index + 1, data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)getLoggerTime7xA failed(%d)", ret));
            throw BleException.execute(diBle, "setMinMaxResetTimer7xA", ret);
        }

        LogUtil.d("(BLE7xA)setMinMaxResetTimer7xA Success");
    }

    static public void getLoggerTime7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        final byte[] m = new byte[6];
        int ret = diBle.getBleDevice().GetTime(m);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)getLoggerTime7xA failed(%d)", ret));
            throw BleException.execute(diBle, "getLoggerTime7xA", ret);
        }
        LogUtil.d("(BLE7xA)getLoggerTime7xA Success");
        // The six bytes are year minus 2000, month 1-12, day, hour, minute and second, all in UTC.
        // Calendar months are zero-based, hence the minus one. Milliseconds are not set, so they
        // keep the value from getInstance.
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.set(2000 + (int) m[0], (int) m[1] - 1, (int) m[2], (int) m[3], (int) m[4], (int) m[5]);
        long unixtime = t.getTimeInMillis();
        // Phone time minus logger time, in whole seconds. A logger running 10 s behind the phone
        // gives +10.
        diBle.setTimeDifference((new Date().getTime() - unixtime) / 1000);
    }

    static public void clearMinMaxValue(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        // A single command with no payload that clears the stored minimum and maximum values.
        int ret = diBle.getBleDevice().ClearMaxMin7xA();
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)clearWarning failed(%d)", ret));
            throw BleException.execute(diBle, "ClearMaxMin7xA", ret);
        }
        LogUtil.d("(BLE7xA)ClearMaxMin7xA Success");
    }

    static public void clearWarning(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        // A single command with no payload that clears the logger's warning state.
        int ret = diBle.getBleDevice().ClearWaring7xA();
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)clearWarning failed(%d)", ret));
            throw BleException.execute(diBle, "clearWarning", ret);
        }
        LogUtil.d("(BLE7xA)clearWarning Success");
    }

    static public void recStart7xA(DeviceInfoBle diBle, final RecordingSettingsView.Arguments arg) throws ActionException {
        checkCancelRequest();

        if (arg.isImmediateStartMode) {
            arg.recStartUnixtime = Stuff.getCurrentUnixtime() + 3;
        }

        // 記録開始時刻が過去の場合はエラーとする
        if (arg.recStartUnixtime < Stuff.getCurrentUnixtime() + 2) {
            LogUtil.d(String.format("(BLE)recStart Start Time Invalid"));
            throw BleException.recStartDate(diBle);
        }

        // Same timing rules as recStart. The table comes from Sb_Make_RecStartTable7xA and is sent
        // with the same RecStart_with_Settable command.
        final byte[] data = Sb_Make_RecStartTable7xA(diBle.getSerial(), arg);
        if (data == null) {
            LogUtil.d("(Ble)Make_RecStartTable failed(%d)");
            throw BleException.execute(diBle, "recStart", -1000);
        }

        int ret = diBle.getBleDevice().RecStart_with_Settable(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)recStart failed(%d)", ret));
            throw BleException.execute(diBle, "recStart", ret);
        }
        LogUtil.d("(BLE)recStart Success");
    }

    static public void downloadLog(DeviceInfoBle diBle) throws ActionException {
        checkCancelRequest();
        // A 768-byte log buffer, parsed by TR7xALogData.addLogData into a new object that replaces
        // any log held on diBle.
        final byte[] data = new byte[768];
        int ret = diBle.getBleDevice().GetLog(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE)downloadLog failed(%d)", ret));
            throw BleException.execute(diBle, "downloadLog", ret);
        }
        LogUtil.d("(BLE)downloadLog Success");
        TR7xALogData tr7xALogData = new TR7xALogData();
        tr7xALogData.addLogData(data);
        diBle.logData = tr7xALogData;
    }

    static public void downloadLog7xA(DeviceInfoBle7xA diBle) throws ActionException {
        checkCancelRequest();
        // The 7xA log is 2040 bytes and is parsed by addLogData7xA instead.
        final byte[] data = new byte[2040];
        int ret = diBle.getBleDevice().GetLog7xA(data);
        if (ret != diBle.getBleDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(BLE7xA)downloadLog7xA failed(%d)", ret));
            throw BleException.execute(diBle, "downloadLog7xA", ret);
        }
        LogUtil.d("(BLE7xA)downloadLog7xA Success");
        TR7xALogData tr7xALogData = new TR7xALogData();
        tr7xALogData.addLogData7xA(data);
        diBle.logData = tr7xALogData;
    }

    static public void onDelaySuccess(long msec) throws ActionException {
        // Lets a chain run inside exec pause for msec milliseconds between steps.
        AppCommon.Sa_Sleep(msec);
    }
    //endregion

    //region LAN通信
    static public boolean isOpen(DeviceInfoLan diLan) {
        // Treats a missing LAN device object as not connected.
        return diLan.getLanDevice() != null &&
                diLan.getLanDevice().Sc_IsConnect_Lan();
    }

    static public void open(DeviceInfoLan diLan) throws ActionException {
        // There is no isOpen check and no cancel polling here; the emitter overload checks isOpen
        // before calling this. After three failed connect attempts it throws LanException.open.
        for (int i = 0; i < 3; i++) {
            // Connects to the logger's address and port (resources lan_logger_address and
            // lan_logger_port). After a successful connect, a break is sent and there is a 100 ms
            // pause before keepConnection starts.
            int ret = diLan.getLanDevice().Sc_Connect_Lan(App.getAppString(R.string.lan_logger_address), App.getContext().getResources().getInteger(R.integer.lan_logger_port));
            if (ret == diLan.getLanDevice().Sc_Rt_Success) {
                diLan.getLanDevice().Sc_SendBrake();
                AppCommon.Sa_Sleep(100);
                keepConnection.start(diLan);
                return;
            }
        }

        throw LanException.open(diLan);
    }

    static public void close(DeviceInfoLan diLan) {
        // Disconnects and stops the keep-alive, whatever the connection state.
        diLan.getLanDevice().Sc_Disconnect_Lan();
        keepConnection.stop();
    }

    static public void sendBreak(DeviceInfoLan diLan) {
        diLan.getLanDevice().Sc_SendBrake();
    }

    /**
     * LAN commands do not poll the cancel flag. Otherwise the flow matches the BLE getSettings.
     */
    static public void getSettings(DeviceInfoLan diLan) throws ActionException {
        final ScmdWf7GetSettingsResult result = new ScmdWf7GetSettingsResult();
        int ret = diLan.getLanDevice().Sc_GetSettings(result.rawdata);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)getSettings failed(%d)", ret));
            throw LanException.execute(diLan, "getSettings", ret);
        }
        result.recievedUnixtime = Stuff.getCurrentUnixtime();
        diLan.setSettingsResult(result);
        LogUtil.d("(Lan)getSettings Success");
    }

    static public void getCurrent(DeviceInfoLan diLan) throws ActionException {
        final ScmdWf7GetCurrentResult result = new ScmdWf7GetCurrentResult();
        // The LAN current-value buffer is 26 bytes, twice the 13 bytes used over BLE.
        final byte[] data = new byte[26];

        int ret = diLan.getLanDevice().Sc_GetCurrentRaw(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)getCurrent failed(%d)", ret));
            throw LanException.execute(diLan, "getCurrent", ret);
        }
        LogUtil.d("(Lan)getCurrent Success");

        result.recievedUnixtime = Stuff.getCurrentUnixtime();
        result.rawdata = data.clone();

        diLan.setCurrentResult(result);
    }

    static public void getMacAddr(DeviceInfoLan diLan) throws ActionException {
        final byte[] data = new byte[6];
        int ret = diLan.getLanDevice().Sc_GetMacAddress(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)getMacAddr failed(%d)", ret));
            throw LanException.execute(diLan, "getMacAddr", ret);
        }
        LogUtil.d("(Lan)getMacAddr Success");

        diLan.macAddr = Stuff.toStr.macAddr(data);
    }

    static public void getWlanProxy(DeviceInfoLan diLan, int accessPointNo) throws ActionException {

        final byte[] data = new byte[128];

        // Same 128-byte reply layout and access point mapping as the BLE getWlanProxy.
        int ret = diLan.getLanDevice().Sc_GetWLanProxy(data, accessPointNo);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)getWlanProxy failed(%d)", ret));
            throw LanException.execute(diLan, "getWlanProxy", ret);
        }
        LogUtil.d("(Lan)getWlanProxy Success");

        if (accessPointNo == 0) {
            diLan.proxyName1 = AppCommon.Sa_Get_Str_from_Byte(data, 0, 126, "SJIS");
            diLan.proxyPort1 = AppCommon.Sa_Conv2ByteToInt(data[126], data[127]);
        }
        if (accessPointNo == 1) {
            diLan.proxyName2 = AppCommon.Sa_Get_Str_from_Byte(data, 0, 126, "SJIS");
            diLan.proxyPort2 = AppCommon.Sa_Conv2ByteToInt(data[126], data[127]);
        }
        if (accessPointNo == 2) {
            diLan.proxyName3 = AppCommon.Sa_Get_Str_from_Byte(data, 0, 126, "SJIS");
            diLan.proxyPort3 = AppCommon.Sa_Conv2ByteToInt(data[126], data[127]);
        }
    }

    static public void getUploadSendTo(DeviceInfoLan diLan) throws ActionException {
        final byte[] data = new byte[128];
        int ret = diLan.getLanDevice().Sc_GetUploadSendTo(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)getUploadSendTo failed(%d)", ret));
            throw LanException.execute(diLan, "getUploadSendTo", ret);
        }
        LogUtil.d("(Lan)getUploadSendTo Success");

        // Host in bytes 0-125 (SJIS) and port in bytes 126-127, the same layout as the BLE read.
        diLan.uploadSendTo = AppCommon.Sa_Get_Str_from_Byte(data, 0, 126, "SJIS");
        diLan.uploadSendToPort = AppCommon.Sa_Conv2ByteToInt(data[126], data[127]);
    }

    static public void recStart(DeviceInfoLan diLan, final RecordingSettingsView.Arguments arg) throws ActionException {
        // Same start-time rules as the BLE recStart, except that a start less than 2 seconds ahead
        // is reported as execute code -1, not recStartDate.
        if (arg.isImmediateStartMode) {
            arg.recStartUnixtime = Stuff.getCurrentUnixtime() + 3;
        }

        if (arg.recStartUnixtime < Stuff.getCurrentUnixtime() + 2) {
            LogUtil.d(String.format("(Lan)recStart Start Time Invalid"));
            throw LanException.execute(diLan, "recStart", -1);
        }

        final byte[] data = Sb_Make_RecStartTable(diLan.getSerial(), arg);
        if (data == null) {
            LogUtil.d("(Lan)Make_RecStartTable failed(%d)");
            throw LanException.execute(diLan, "recStart", -1000);
        }

        // The LAN device sets the table and starts recording in one command.
        int ret = diLan.getLanDevice().Sc_SetAndRecStart(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)recStart failed(%d)", ret));
            throw LanException.execute(diLan, "recStart", ret);
        }
        LogUtil.d("(Lan)recStart Success");
    }

    static public void recStop(DeviceInfoLan diLan) throws ActionException {
        int ret = diLan.getLanDevice().Sc_StopRec();
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)recStop failed(%d)", ret));
            throw LanException.execute(diLan, "recStop", ret);
        }
        LogUtil.d("(Lan)recStop Success");
    }

    static public void getRecord(DeviceInfoLan diLan, int gaku, GetRecordProgress2 onProgress) throws ActionException {
        final ScmdWf7GetRecordResult result = new ScmdWf7GetRecordResult();

        comState = State.LanGetRecord;
        // The count gaku and diLan itself are handed to the LAN download routine together with the
        // progress callback. A return of zero or less is a failure.
        int ret = diLan.getLanDevice().Sc_DownloadData_Number(gaku, result, onProgress, diLan);
        comState = State.GetRecordComplete;

        if (ret <= 0) {
            LogUtil.d(String.format("(Lan)getRecord failed(%d)", ret));
            throw LanException.execute(diLan, "getRecord", ret);
        }

        LogUtil.d("(Lan)getRecord Success");
        diLan.recordResult = result;
    }

    static public void setNames(DeviceInfoLan diLan, NameSettingsView.Arguments arg) throws ActionException {
        // Unlike the BLE command, the LAN command also receives the device serial.
        int ret = diLan.getLanDevice().Sc_SetDevName(arg.loggerName, arg.groupName, arg.ch1Name, arg.ch2Name, diLan.getSerial());
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setNames failed(%d)", ret));
            throw LanException.execute(diLan, "setNames", ret);
        }
        LogUtil.d("(Lan)setNames Success");
    }

    static public void setWarning(DeviceInfoLan diLan, WarningSettingsView.Arguments arg) throws ActionException {
        // Same 64-byte warning table as the BLE setWarning.
        byte[] data = Sb_Make_WarnData(arg);
        int ret = diLan.getLanDevice().Sc_SetWarning(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setWarning failed(%d)", ret));
            throw LanException.execute(diLan, "setWarning", ret);
        }
        LogUtil.d("(Lan)setWarning Success");
    }

    static public void setWlanSettings(DeviceInfoLan diLan, WirelessLanSetting arg, int accessPointNo) throws ActionException {

        // Same two-step order as the BLE version: the settings table first, then the 64-byte
        // password block.
        byte[] data = Sb_Make_WLanSettingsData(arg);
        int ret = diLan.getLanDevice().Sc_SetWLanSettings(data, accessPointNo);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setWlanInfo failed(%d)", ret));
            throw LanException.execute(diLan, "setWlanInfo", ret);
        }
        LogUtil.d("(Lan)setWlanInfo Success");

        byte[] m = new byte[64];
        arg.makeWLanPasswordData(m);

        ret = diLan.getLanDevice().Sc_SetWLanPassword(m, accessPointNo);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(LAN)setWLanPassword failed(%d)", ret));
            throw LanException.execute(diLan, "setWLanPassword", ret);
        }
        LogUtil.d("(LAN)setWLanPassword Success");
    }

    static public void setWlanEnable(DeviceInfoLan diLan, int accessPointNo, boolean _isEnable) throws ActionException {
        // Rebuilds the settings from the values cached on diLan with only the enable flag changed.
        // No password block is sent.
        WirelessLanSetting wlSettings = Stuff.toWirelessLanSetting(diLan, accessPointNo);
        wlSettings.setWLanEnable(_isEnable);

        byte[] data = Sb_Make_WLanSettingsData(wlSettings);
        int ret = diLan.getLanDevice().Sc_SetWLanSettings(data, accessPointNo);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setWlanInfo failed(%d)", ret));
            throw LanException.execute(diLan, "setWlanInfo", ret);
        }
        LogUtil.d("(Lan)setWlanInfo Success");
    }


    /**
     * The proxy data comes from arg, for access points 0-2. Any other number is rejected with
     * code -1.
     */
    static public void setWlanProxy(DeviceInfoLan diLan, WirelessLanSetting arg, int accessPointNo) throws ActionException {
        String proxyAddress = arg.getProxyAddress();
        int proxyPortNo = arg.getProxyPortNo();

        if (accessPointNo < 0 || accessPointNo > 2) {
            //引数エラー。任意のエラーコードを流す。
            throw LanException.execute(diLan, "setWlanProxy arg", -1);
        }

        // The access point number was range-checked above, so a null table can only mean an
        // encoding failure, reported as code -2.
        byte[] data = Sb_Make_ProxyData(proxyAddress, proxyPortNo);
        if (data == null) {
            LogUtil.d(String.format("(Lan)setWlanProxy UnsupportedEncoding"));
            throw LanException.execute(diLan, "setWlanProxy", -2);
        }
        int ret = diLan.getLanDevice().Sc_SetWLanProxy(data, accessPointNo);

        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setWlanProxy failed(%d)", ret));
            throw LanException.execute(diLan, "setWlanProxy", ret);
        }
        LogUtil.d("(Lan)setWlanProxy Success");
    }

    static public void setTimeInfo(DeviceInfoLan diLan, int timeDiffMinute, boolean isDst, int dstBiasMinute) throws ActionException {
        // Same 64-byte table as the BLE setTimeInfo.
        byte[] data = Sb_Make_TimeInfo(timeDiffMinute, isDst, dstBiasMinute);
        int ret = diLan.getLanDevice().Sc_SetTimeInfo(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)setTimeInfo failed(%d)", ret));
            throw LanException.execute(diLan, "setTimeInfo", ret);
        }
        LogUtil.d("(Lan)setTimeInfo Success");
    }

    static public void setTemperatureUnit(DeviceInfoLan diLan, boolean isCelsius) throws ActionException {
        // 0:摂氏, 1:華氏
        int ret = diLan.getLanDevice().Sc_SetDspUnit(isCelsius ? 0 : 1);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)SetDspUnit failed(%d)", ret));
            throw LanException.execute(diLan, "SetDspUnit", ret);
        }
        LogUtil.d("(Lan)SetDspUnit Success");
    }

    static public void setUploadInfo(DeviceInfoLan diLan, String sendTo, int sendToPort) throws ActionException {
        // Same 128-byte host and port table as the BLE setUploadInfo.
        byte[] data = Sb_Make_UploadInfo(sendTo, sendToPort);
        int ret = diLan.getLanDevice().Sc_SetUploadSendTo(data);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)SetUploadSendTo failed(%d)", ret));
            throw LanException.execute(diLan, "SetUploadSendTo", ret);
        }
        LogUtil.d("(Lan)SetUploadSendTo Success");
    }

    static public void setUploadInterval(DeviceInfoLan diLan, final long intervalSec) throws ActionException {

        // Same parameter block as the BLE setUploadInterval: 1 and 0 in bytes 0-1, and the
        // interval low byte first in bytes 4-7.
        final byte[] param = new byte[64];
        param[0] = 0x01;
        param[1] = 0x00; //normal upload

        param[4] = (byte) (intervalSec & 0xFF);
        param[5] = (byte) ((intervalSec >> 8) & 0xFF);
        param[6] = (byte) ((intervalSec >> 16) & 0xFF);
        param[7] = (byte) ((intervalSec >> 24) & 0xFF);

        final int ret = diLan.getLanDevice().Sc_SetUploadParam(param);
        if (ret != diLan.getLanDevice().Sc_Rt_Success) {
            LogUtil.d(String.format("(Lan)SetUploadParam failed(%d)", ret));
            throw LanException.execute(diLan, "SetUploadParam", ret);
        }
        LogUtil.d("(Lan)SetUploadParam Success");
    }

    //endregion

    //region WebStorage通信
    public interface GetRecordWssProgress {
        void accept(double progress, ArrayList<WssRecordEntity> records);
    }

    public interface GetRecordProgress {
        void run(int progress, int total);
    }

    /**
     * A negative limit fetches the whole history in pages through getRecordAll. Zero or more makes
     * one request through getRecordOnce.
     */
    static public void getRecord(DeviceInfoWss diWss, int limit, GetRecordWssProgress onProgress) throws ActionException {
        if (limit < 0) {
            getRecordAll(diWss, onProgress);
        } else {
            getRecordOnce(diWss, limit, onProgress);
        }
    }

    static public void getRecordOnce(DeviceInfoWss diWss, int limit, GetRecordWssProgress onProgress) throws ActionException {

        // APIを叩く
        WssWf7GetRecord wss = new WssWf7GetRecord(App.getAccount());
        // The limit is passed to the request negated. The time range runs from 0 to
        // Integer.MAX_VALUE, so no date filter applies.
        wss.limit = -limit;
        wss.serial = diWss.getSerial();
        wss.firstDataUnixtime = 0L;
        wss.lastDataUnixtime = Integer.MAX_VALUE;
        wss.timeDiffSec = diWss.getTimeDiffSec();
        wss.run();

        // An empty reply throws noData with code "20".
        if (wss.records.size() == 0) throw WssException.noData(App.getAccount(), "", "20");

        if (!wss.records.isEmpty()) {
            // The percentage is the share of the device's first-to-last span covered from the
            // earliest returned record up to the last time. With first 1000, last 2000 and an
            // earliest record at 1500, this gives 50.0. Equal first and last times make the double
            // division yield infinity or NaN rather than throw.
            double progress = (diWss.getLastDataUnixtime() - wss.records.get(0).realmGet$unixtime()) * 100.0 / (diWss.getLastDataUnixtime() - diWss.getFirstDataUnixtime());

            onProgress.accept(progress, wss.records);
        }

        // セットする
        diWss.records = wss.records;
    }

    /**
     * The first request takes up to 1000 records starting at the device's first data time. An
     * empty reply throws noData with code "30". Fewer than 1000 records means the whole history
     * arrived in one page.
     */
    static public void getRecordAll(DeviceInfoWss diWss, GetRecordWssProgress onProgress) throws ActionException {

        // APIを叩く
        ArrayList<WssRecordEntity> results = new ArrayList<>();
        WssWf7GetRecord wssFirst = new WssWf7GetRecord(App.getAccount());
        wssFirst.limit = 1000;
        wssFirst.serial = diWss.getSerial();
        wssFirst.firstDataUnixtime = diWss.getFirstDataUnixtime();
        wssFirst.lastDataUnixtime = Integer.MAX_VALUE;
        wssFirst.timeDiffSec = diWss.getTimeDiffSec();
        wssFirst.run();

        if (wssFirst.records.size() == 0) throw WssException.noData(App.getAccount(), "", "30");

        results.addAll(0, wssFirst.records);

        if (wssFirst.records.size() < wssFirst.limit) {
            // 全部で1000件未満なのでここで終了
            if (!results.isEmpty()) {
                double progress = (diWss.getLastDataUnixtime() - results.get(0).realmGet$unixtime()) * 100.0 / (diWss.getLastDataUnixtime() - diWss.getFirstDataUnixtime());

                onProgress.accept(progress, results);
            }
            // セットする
            diWss.records = results;
            return;
        }

        // 1000件以上あるのでもっと取ってくる。
        int remainingCount = 80000;
        ArrayList<WssRecordEntity> records = new ArrayList<>();
        WssWf7GetRecord wssContinue = new WssWf7GetRecord(App.getAccount());
        wssContinue.limit = -10000;
        wssContinue.serial = diWss.getSerial();
        // The continuation starts at the time of the last first-page record. That record is
        // removed from results because the continuation range begins at its timestamp.
        wssContinue.firstDataUnixtime = results.get(results.size() - 1).realmGet$unixtime();
        wssContinue.lastDataUnixtime = Integer.MAX_VALUE;
        wssContinue.timeDiffSec = diWss.getTimeDiffSec();
        results.remove(results.size() - 1);

        boolean hasMore = true;
        while (hasMore) {
            checkCancelRequest();

            if (!records.isEmpty()) {
                // After the first continuation batch, the upper bound moves to one second before
                // the oldest record fetched so far. Batches are therefore prepended going back in
                // time. Crossed bounds throw code "40".
                wssContinue.lastDataUnixtime = records.get(0).realmGet$unixtime() - 1;
                if (wssContinue.firstDataUnixtime >= wssContinue.lastDataUnixtime) throw WssException.execute(App.getAccount(), "", "40");
            }
            wssContinue.run();

            if (wssContinue.records.size() == 0) break;
            // A batch whose newest record is not older than the current oldest record means no
            // progress, and throws code "41".
            if ((records.size() > 0) && (wssContinue.records.get(wssContinue.records.size() - 1).realmGet$unixtime() >= records.get(0).realmGet$unixtime()))
                throw WssException.execute(App.getAccount(), "", "41");

            records.addAll(0, wssContinue.records);
            remainingCount -= wssContinue.records.size();

            // Stops once the oldest record reaches the continuation's lower bound or the count cap
            // runs out. An empty batch also ends the loop, through the break above.
            hasMore = ((wssContinue.firstDataUnixtime < records.get(0).realmGet$unixtime()) && (remainingCount > 0));

            double progress = (diWss.getLastDataUnixtime() - records.get(0).realmGet$unixtime()) * 100.0 / (diWss.getLastDataUnixtime() - diWss.getFirstDataUnixtime());

            // Each progress report hands over a copy of the batch, not the accumulating list.
            onProgress.accept(progress, new ArrayList<>(wssContinue.records));
        }
        records.addAll(0, results);
        // The first page, minus its boundary record, goes in front of the continuation records.
        // Only at this point is it reported, marked 100 percent.
        onProgress.accept(100.0, results);

        // セットする
        diWss.records = records;
    }

    /**
     * Fetches every device for the account, upserts the account into the app settings with flag
     * true, hands the results to diMgr.assign, and stamps the receive time.
     */
    static public void getDeviceInfoList(WssAccountEntity account) throws ActionException {

        // サーバからデバイス情報を取得する
        WssWf7GetDeviceList wss = new WssWf7GetDeviceList(account);
        wss.run();

        // DB(テーブル:AppSettings)にアカウント情報を更新する
        AppSettingsEntity.get().upsert(account, true);

        // デバイス情報を更新する
        App.diMgr.assign(wss.results);

        // 取得時間UPDATE
        App.lastRecvWssDeviceList = Stuff.getCurrentUnixtime();

    }

    /**
     * Same request narrowed to one serial, using the current account. Each returned entry updates
     * its device through diMgr.update.
     */
    static public void getDeviceInfo(DeviceInfoWss diWss) throws ActionException {
        WssWf7GetDeviceList wss = new WssWf7GetDeviceList(App.getAccount());
        wss.serial = diWss.getSerial();
        wss.run();

        // DB(テーブル:AppSettings)にアカウント情報を更新する
        AppSettingsEntity.get().upsert(App.getAccount(), true);

        // デバイス情報を更新する
        for (WssCurrentEntity current : wss.results) {
            App.diMgr.update(current);
        }

        // 取得時間UPDATE
        App.lastRecvWssDeviceList = Stuff.getCurrentUnixtime();
    }

    /**
     * Same as the overload above but for an explicit account, which is upserted with flag false
     * instead of true.
     */
    static public void getDeviceInfo(DeviceInfoWss diWss, WssAccountEntity account) throws ActionException {
        WssWf7GetDeviceList wss = new WssWf7GetDeviceList(account);
        wss.serial = diWss.getSerial();
        wss.run();

        // DB(テーブル:AppSettings)にアカウント情報を更新する
        AppSettingsEntity.get().upsert(account, false);

        // デバイス情報を更新する
        for (WssCurrentEntity current : wss.results) {
            App.diMgr.update(current);
        }

        // 取得時間UPDATE
        App.lastRecvWssDeviceList = Stuff.getCurrentUnixtime();
    }

    static public void registerDevice(WssAccountEntity account, long serial, long regCode) throws ActionException {
        // Sends the serial and registration code. Nothing is stored locally; a failure surfaces as
        // the exception thrown by run.
        WssWf7RegisterDevice wss = new WssWf7RegisterDevice(account);
        wss.serial = serial;
        wss.regCode = regCode;

        wss.run();
    }

    /**
     * force carries isDeleteTrzFile. The device leaves diMgr only when run returns, because a
     * failure throws first.
     */
    static public void unregisterDevice(WssAccountEntity account, long serial, boolean isDeleteTrzFile) throws ActionException {
        WssWf7UnregisterDevice wss = new WssWf7UnregisterDevice(account);
        wss.serial = serial;
        wss.force = isDeleteTrzFile;

        wss.run();

        // 登録解除完了したら、デバイスリストからも削除する
        App.diMgr.deleteDiWss(serial);
    }

    static public void getPending(DeviceInfoWss di) throws ActionException {
        WssWf7GetPending wss = new WssWf7GetPending(App.getAccount());
        wss.serial = di.getSerial();
        wss.run();

        // Only the first pending entry is kept. An empty reply leaves the previously stored
        // pending value as it was.
        if (!wss.results.isEmpty()) {
            di.setPending(wss.results.get(0));
        }
    }

    static public void cancelPendingSettings(DeviceInfoWss diWss) throws ActionException {
        WssWf7CancelPendingSettings wss = new WssWf7CancelPendingSettings(App.getAccount());
        wss.serial = diWss.getSerial();
        wss.run();

        // The local pending value is cleared only after the server accepts the cancel.
        diWss.setPending(null);
    }

    static public void getWarningHistory(DeviceInfoWss diWss, WssAccountEntity account) throws ActionException {
        WssWf7GetWarningHistory wss = new WssWf7GetWarningHistory(account);
        wss.serial = diWss.getSerial();
        wss.run();

        // The whole history list returned by the server replaces what diWss held.
        diWss.setWarningHistory(wss.results);
    }

    /**
     * Sends the trz text under the current account and stores nothing.
     */
    static public void wssUploadTrz(final String trz) throws ActionException {
        WssWf7UploadTrz wss = new WssWf7UploadTrz(App.getAccount());
        wss.trzData = trz;

        wss.run();
    }

    /**
     * The condition bits are OR-ed into the request's initial value, and their layout depends on
     * isWarningFlagV2. V2 puts battery at bit 5, ch1 lower/upper/sensor at bits 8-10 and ch2 at
     * bits 11-13, then clears bits 0-2 in vaccine mode or sets them otherwise. For example, ch1
     * lower and upper with no vaccine mode gives 0x307. The older layout uses bits 0-5 (ch1 lower,
     * ch1 upper, ch2 lower, ch2 upper, ch1 sensor, ch2 sensor), so ch1 lower plus ch2 upper gives
     * 9.
     */
    static public void setWarning(DeviceInfoWss diWss, WarningSettingsView.Arguments arg, Boolean isVaccineWarningEnabled) throws ActionException {
        WssWf7SetWarning wss = new WssWf7SetWarning(App.getAccount());
        wss.serial = diWss.getSerial();

        // 警告条件
        if (diWss.isWarningFlagV2()) {
            wss.condition |= (arg.batteryEnable ? 1 : 0) << 5;
            wss.condition |= (arg.ch1LowerEnable ? 1 : 0) << 8;
            wss.condition |= (arg.ch1UpperEnable ? 1 : 0) << 9;
            wss.condition |= (arg.ch1SensorEnable ? 1 : 0) << 10;
            wss.condition |= (arg.ch2LowerEnable ? 1 : 0) << 11;
            wss.condition |= (arg.ch2UpperEnable ? 1 : 0) << 12;
            wss.condition |= (arg.ch2SensorEnable ? 1 : 0) << 13;
            if (isVaccineWarningEnabled)
                wss.condition &= 0xFFF8; // ワクチン警告時はBit0-2を0にする
            else
                wss.condition |= 7;
        } else {
            wss.condition |= (arg.ch1LowerEnable ? 1 : 0) << 0;
            wss.condition |= (arg.ch1UpperEnable ? 1 : 0) << 1;
            wss.condition |= (arg.ch2LowerEnable ? 1 : 0) << 2;
            wss.condition |= (arg.ch2UpperEnable ? 1 : 0) << 3;
            wss.condition |= (arg.ch1SensorEnable ? 1 : 0) << 4;
            wss.condition |= (arg.ch2SensorEnable ? 1 : 0) << 5;
        }

        // Ch1
        wss.ch1Type = diWss.ch1().getType().toValue();
        // Each channel's sensor type comes from the device's cached channel, not from arg.
        wss.ch1Lower = arg.ch1LowerLimit;
        wss.ch1Upper = arg.ch1UpperLimit;
        // The judge time is raised to at least 30 seconds, so 10 becomes 30 while 120 stays 120.
        // Vaccine mode sends 0 instead.
        wss.ch1JudgeSec = isVaccineWarningEnabled ? 0 : Math.max(arg.ch1JudgeSec, 30);

        // Ch2
        wss.ch2Type = diWss.ch2().getType().toValue();
        wss.ch2Lower = arg.ch2LowerLimit;
        wss.ch2Upper = arg.ch2UpperLimit;
        wss.ch2JudgeSec = isVaccineWarningEnabled ? 0 : Math.max(arg.ch2JudgeSec, 30);

        // Battery
        wss.battery = arg.batteryEnable ? 1 : 0;

        wss.run();
    }

    static public void setTimeInfo(DeviceInfoWss diWss, DetailSettingsView.Arguments arg) throws ActionException {
        WssWf7SetTimeInfo wss = new WssWf7SetTimeInfo(App.getAccount());
        wss.serial = diWss.getSerial();

        // Minutes are converted to the seconds the server expects. For example, 540 minutes
        // becomes 32400.
        wss.timeDiff = arg.timeDiffMinute * 60;
        wss.daylight = arg.isDst;
        wss.daylightBias = arg.dstBiasMinute * 60;

        wss.run();
    }

    static public void setTemperatureUnit(DeviceInfoWss diWss, DetailSettingsView.Arguments arg) throws ActionException {
        WssWf7SetTemperatureUnit wss = new WssWf7SetTemperatureUnit(App.getAccount());
        wss.serial = diWss.getSerial();

        // Only the Celsius flag is sent, for this device's serial.
        wss.celsius = arg.isCelsius;

        wss.run();
    }


    static public void recStart(DeviceInfoWss diWss, RecordingSettingsView.Arguments arg) throws ActionException {
        WssWf7RecStart wss = new WssWf7RecStart(App.getAccount());
        wss.serial = diWss.getSerial();

        // Only the interval, the endless flag and the two sensor strings are sent. Unlike the
        // device paths, no start time is included.
        wss.intervalSec = arg.recIntervalSec;
        wss.isEndless = arg.isEndless;
        wss.ch1Sensor = arg.ch1Sensor;
        wss.ch2Sensor = arg.ch2Sensor;

        wss.run();
    }

    static public void recStop(DeviceInfoWss diWss) throws ActionException {
        WssWf7RecStop wss = new WssWf7RecStop(App.getAccount());
        wss.serial = diWss.getSerial();

        wss.run();
    }

    static public void setNames(DeviceInfoWss diWss, NameSettingsView.Arguments arg) throws ActionException {
        // Group, logger and both channel names are sent in one request.
        WssWf7SetNames wss = new WssWf7SetNames(App.getAccount());
        wss.serial = diWss.getSerial();

        wss.groupName = arg.groupName;
        wss.loggerName = arg.loggerName;
        wss.ch1Name = arg.ch1Name;
        wss.ch2Name = arg.ch2Name;

        wss.run();
    }

    static public void setUploadInterval(DeviceInfoWss diWss, int intervalSec) throws ActionException {
        WssWf7SetUploadInterval wss = new WssWf7SetUploadInterval(App.getAccount());
        wss.serial = diWss.getSerial();

        // The interval is sent unchanged for this device's serial.
        wss.intervalSec = intervalSec;

        wss.run();
    }

    /**
     * Reads the token, the empty-send flags and the accounts on the calling thread. Accounts are
     * copied out of Realm into unmanaged objects so the background task can use them. It then
     * stamps the send date and queues the requests through exec.
     */
    static public void registerPush() {
        AppSettingsEntity settings = AppSettingsEntity.get();
        String dt = settings.realmGet$deviceToken();
        Boolean emptyJpn = settings.realmGet$isSendEmptyJpn();
        Boolean emptyAbr = settings.realmGet$isSendEmptyAbr();
        ArrayList<WssAccountEntity> listJPN = new ArrayList<>();
        ArrayList<WssAccountEntity> listABR = new ArrayList<>();
        for (WssAccountEntity account : AppSettingsEntity.get().realmGet$wssAccounts()) {
            // Japanese accounts and all others go to separate request series.
            if (account.isJpnAccount()) {
                listJPN.add(App.realm.copyFromRealm(account));
            } else {
                listABR.add(App.realm.copyFromRealm(account));
            }
        }

        App.doc(() -> {
            AppSettingsEntity.get().realmSet$deviceTokenSendDate(Stuff.getCurrentUnixtime());
        });

        exec(noCallback, emitter ->{

            // Japanese accounts are registered first, then the others, and the matching enable
            // flag is cleared after each series. registerPushProc logs and swallows WssException,
            // so the flags are cleared even after a server error.
            registerPushProc(listJPN, dt, true, emptyJpn);
            AppSettingsEntity.get().setRegisterPushEnableJpn(false);

            registerPushProc(listABR, dt, false, emptyAbr);
            AppSettingsEntity.get().setRegisterPushEnableAbr(false);

            LogUtil.d("registerpush success.");

            emitter.onComplete();
        });
    }

    /**
     * Does nothing when the token is empty, or when there are no accounts and emptySend is false.
     * Accounts are sent in pages of 10, numbered from 1, so 23 accounts become pages 1, 2 and 3
     * holding 10, 10 and 3. With no accounts and emptySend true, one page-1 request with an empty
     * list is sent.
     */
    public static void registerPushProc(List<WssAccountEntity> accounts, String dt, Boolean isJapan, Boolean emptySend) throws ActionException {
        if (!emptySend && accounts.size() == 0) {
            return;
        }
        if (dt.isEmpty()) {
            return;
        }
        int page = 1;
        List<ArrayList<WssAccountEntity>> splitList = splitAccount(accounts, 10);
        for (ArrayList<WssAccountEntity> list : splitList) {
            if (page != 1 && list.size() == 0) {
                continue;
            }
            // Each request gets a fresh empty WssAccountEntity; the real accounts travel in
            // accountList.
            WssWf7RegisterPush wss = new WssWf7RegisterPush(new WssAccountEntity());

            wss.accountList = list;
            wss.deviceToken = dt;
            wss.page = page++;
            wss.isJPN = isJapan;

            // A WssException on one page is logged and the next page is still sent. Any other
            // ActionException stops the loop and propagates.
            try {
                wss.run();
            } catch (WssException e) {
                LogUtil.e("WssWf7RegisterPush error", e);
            }
        }
    }


    /**
     * The result always holds at least one list, which is empty for empty input. A new list starts
     * only when another account arrives, so 20 accounts with cnt 10 give exactly two lists of 10.
     * A cnt of 0 leaves the first list empty and puts every account in the second.
     */
    public static List<ArrayList<WssAccountEntity>> splitAccount(List<WssAccountEntity> accountList, int cnt) {
        ArrayList<ArrayList<WssAccountEntity>> listList = new ArrayList<>();
        listList.add(new ArrayList<WssAccountEntity>());
        if (accountList.size() == 0) {
            return listList;
        }

        int index = 0;
        int idx = 0;

        ArrayList<WssAccountEntity> list = listList.get(idx);
        for (WssAccountEntity account : accountList) {
            if (index == cnt) {
                listList.add(new ArrayList<WssAccountEntity>());
                list = listList.get(++idx);
                index = 0;
            }
            list.add(account);

            index++;
        }

        return listList;
    }
    //endregion

    //region メソッド
    private static byte[] Sb_Make_RecStartTable(long serial, RecordingSettingsView.Arguments arg) {
        // A 64-byte start table. Bytes 0-1 hold the interval narrowed to short, low byte first, so
        // 600 gives 0x58, 0x02. Bytes 19-22 hold the start time, recomputed as now + 3 in
        // immediate mode. Byte 43 is 0x00 for endless recording and 0x80 otherwise. Byte 48 holds
        // lcd.
        byte[] _table = new byte[64];

        // 記録間隔はshortとして下位2バイトを格納する
        short recIntervalSec = (short) arg.recIntervalSec;
        _table[0] = (byte) (recIntervalSec & 0xFF);
        _table[1] = (byte) ((recIntervalSec >> 8) & 0xFF);

        _table[18] = (byte) 0xF0;

        long recStartUnixTime;

        if (arg.isImmediateStartMode == true) {
            // 即時記録開始は3秒後に開始する
            recStartUnixTime = new Date().getTime() / 1000 + 3;
        } else {
            recStartUnixTime = arg.recStartUnixtime;
        }

        _table[19] = (byte) (recStartUnixTime & 0xFF);
        _table[20] = (byte) ((recStartUnixTime >> 8) & 0xFF);
        _table[21] = (byte) ((recStartUnixTime >> 16) & 0xFF);
        _table[22] = (byte) ((recStartUnixTime >> 24) & 0xFF);

        _table[42] = 0x1;

        if (arg.isEndless == true) {
            _table[43] = 0x00;
        } else {
            _table[43] = (byte) 0x80;
        }

        _table[48] = (byte) arg.lcd;

        // Only device types 13, 14 and 28, taken from the serial, get the sensor byte and the
        // fixed bytes at 52 and 53. An unknown sensor letter makes the sensor byte -1.
        int deviceType = AppCommon.Sa_Get_DeviceType(serial);
        if ((deviceType == 13)
                || (deviceType == 14)
                || (deviceType == 28)) {
            // センサー種別
            _table[50] = (byte) (Sb_Make_SensorInfo(arg.ch1Sensor, arg.ch2Sensor));

            _table[52] = (byte) 0x10;

            _table[53] = (byte) 0xEF;
        }

        // 日時指定記録開始までの残り秒数
        long secondsUntilStart = arg.recStartUnixtime - Stuff.getCurrentUnixtime();

        if (secondsUntilStart >= 3) {
            _table[58] = (byte) (secondsUntilStart & 0xFF);
            _table[59] = (byte) ((secondsUntilStart >> 8) & 0xFF);
            _table[60] = (byte) ((secondsUntilStart >> 16) & 0xFF);
            _table[61] = (byte) ((secondsUntilStart >> 24) & 0xFF);
        } else {
            return null;
        }

        return _table;
    }

    private static byte[] Sb_Make_RecStartTable7xA(long serial, RecordingSettingsView.Arguments arg) {
        // The 7xA start table uses StuffBytes helpers and never returns null. It holds the
        // interval at 0, the start time at 18, the seconds until start at 22, and the endless flag
        // at 41 (0x80 when not endless). Sensor bytes 32 and 33 stay 0xFF unless SensorType
        // recognizes the channel's string.
        byte[] _table = new byte[64];

        // param
        int recIntervalSec = arg.recIntervalSec;
        StuffBytes.setUInt16(_table, 0, recIntervalSec);

        _table[3] = (byte) 0xFF;

        StuffBytes.setUInt32(_table, 18, arg.recStartUnixtime);

        // calc dueTime
        long dueTime = arg.recStartUnixtime - Stuff.getCurrentUnixtime();
        StuffBytes.setUInt32(_table, 22, dueTime);

        _table[40] = 0x01;
        _table[41] = !arg.isEndless ? (byte) 0x80 : (byte) 0x00;
        _table[32] = (byte) 0xFF; // Ch1
        _table[33] = (byte) 0xFF; // Ch2

        if (!arg.ch1Sensor.isEmpty()) {
            SensorType st = SensorType.makeFromString(arg.ch1Sensor);
            if (st != null)
                _table[32] = st.getCode();
        }

        if (!arg.ch2Sensor.isEmpty()) {
            SensorType st = SensorType.makeFromString(arg.ch2Sensor);
            if (st != null)
                _table[33] = st.getCode();
        }

        return _table;
    }

    /**
     * Flag byte: ch1 lower 1, ch1 upper 2, ch2 lower 4, ch2 upper 8, ch1 sensor 0x10, ch2 sensor
     * 0x20. Each limit is cast to int and stored as two bytes, low byte first, as 16-bit two's
     * complement, so -5 becomes 0xFB, 0xFF. Per channel the order is upper, lower, judge time;
     * battery is stored at bytes 26-27.
     */
    private static byte[] Sb_Make_WarnData(WarningSettingsView.Arguments arg) {
        byte[] _table = new byte[64];

        // 警告有効フラグを1バイトにまとめる
        byte _byte0 = 0;

        if (arg.ch1LowerEnable == true) _byte0 += 1 * 1;
        if (arg.ch1UpperEnable == true) _byte0 += 1 * 2;
        if (arg.ch2LowerEnable == true) _byte0 += 1 * 4;
        if (arg.ch2UpperEnable == true) _byte0 += 1 * 8;
        if (arg.ch1SensorEnable == true) _byte0 += (byte) 0x10;
        if (arg.ch2SensorEnable == true) _byte0 += (byte) 0x20;

        _table[0] = _byte0;

        //ch1Up
        _table[2] = (byte) (((int) arg.ch1UpperLimit) & 0xFF);
        _table[3] = (byte) ((((int) arg.ch1UpperLimit) >> 8) & 0xFF);

        //ch1 Down
        _table[4] = (byte) (((int) arg.ch1LowerLimit) & 0xFF);
        _table[5] = (byte) ((((int) arg.ch1LowerLimit) >> 8) & 0xFF);

        //CheckTime Ch1
        _table[6] = (byte) ((int) arg.ch1JudgeSec & 0xFF);
        _table[7] = (byte) (((int) arg.ch1JudgeSec >> 8) & 0xFF);


        //ch2Up
        _table[8] = (byte) (((int) arg.ch2UpperLimit) & 0xFF);
        _table[9] = (byte) ((((int) arg.ch2UpperLimit) >> 8) & 0xFF);
        //ch2 Down
        _table[10] = (byte) ((int) arg.ch2LowerLimit & 0xFF);
        _table[11] = (byte) ((((int) arg.ch2LowerLimit) >> 8) & 0xFF);

        //CheckTime Ch2
        _table[12] = (byte) ((int) arg.ch2JudgeSec & 0xFF);
        _table[13] = (byte) ((((int) arg.ch2JudgeSec) >> 8) & 0xFF);

        //BatteryEnable
        int intbatenable = 0;
        if (arg.batteryEnable == true) intbatenable = 1;
        _table[26] = (byte) (intbatenable & 0xFF);
        _table[27] = (byte) ((intbatenable >> 8) & 0xFF);

        return _table;
    }

    /**
     * The 16-bit flags use the same bit layout as the V2 web storage condition. Judge times are
     * 32-bit, floored at 30 seconds or 0 in vaccine mode. Unlike the older table, each channel's
     * lower limit precedes its upper limit.
     */
    private static byte[] Sb_Make_WarnData7xA(WarningSettingsView.Arguments arg, Boolean isVaccineWarningEnabled) {
        byte[] _table = new byte[18];

        int data = 0;
        data |= (arg.ch1LowerEnable ? 1 : 0) << 8;
        data |= (arg.ch1UpperEnable ? 1 : 0) << 9;
        data |= (arg.ch1SensorEnable ? 1 : 0) << 10;
        data |= (arg.ch2LowerEnable ? 1 : 0) << 11;
        data |= (arg.ch2UpperEnable ? 1 : 0) << 12;
        data |= (arg.ch2SensorEnable ? 1 : 0) << 13;
        data |= (arg.batteryEnable ? 1 : 0) << 5;
        if (isVaccineWarningEnabled)
            data &= 0xFFF8; // ワクチン警告時はBit0-2を0にする
        else
            data |= 7;
        StuffBytes.setUInt16(_table, 0, data);

        StuffBytes.setUInt32(_table, 2, isVaccineWarningEnabled ? 0L : Math.max(arg.ch1JudgeSec, 30));
        StuffBytes.setUInt16(_table, 6, arg.ch1LowerLimit);
        StuffBytes.setUInt16(_table, 8, arg.ch1UpperLimit);
        StuffBytes.setUInt32(_table, 10, isVaccineWarningEnabled ? 0L : Math.max(arg.ch2JudgeSec, 30));
        StuffBytes.setUInt16(_table, 14, arg.ch2LowerLimit);
        StuffBytes.setUInt16(_table, 16, arg.ch2UpperLimit);

        return _table;
    }

    private static byte[] Sb_Make_WLanSettingsData(WirelessLanSetting _setting) {
        // A 64-byte table, laid out by the setting object itself.
        byte[] _table = new byte[64];
        _setting.makeWirelessLanData(_table);
        return _table;
    }

    private static byte[] Sb_Make_WLanSettingsData7xA(WirelessLanSetting _setting) {
        // The 7xA table is 256 bytes and is filled by makeWlanSettingData7xA.
        byte[] _table = new byte[256];
        _setting.makeWlanSettingData7xA(_table);
        return _table;
    }

    // プロキシ名とポートからデータを作成する
    private static byte[] Sb_Make_ProxyData(String _ip, int _port) {

        // The address is copied as ASCII up to the first zero byte and must fit in bytes 0-125.
        // The port goes low byte first into 126-127, so 8080 (0x1F90) gives 0x90, 0x1F. An
        // encoding failure returns null.
        byte[] _table = new byte[128];

        try {
            byte[] pBytes = _ip.getBytes("US-ASCII");

            for (int gg = 0; gg < pBytes.length; gg++) {
                if (pBytes[gg] == 0x00) break;
                _table[gg] = pBytes[gg];
            }
            _table[126] = (byte) (_port & 0xFF);
            _table[127] = (byte) ((_port >> 8) & 0xff);

        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return _table;
    }

    // アップロード先とポートからデータを作成する
    private static byte[] Sb_Make_UploadInfo(String _ip, int _port) {

        // Same layout as Sb_Make_ProxyData, but an encoding failure yields a table with zero port
        // bytes instead of null.
        byte[] _table = new byte[128];

        try {
            byte[] pBytes = _ip.getBytes("US-ASCII");

            for (int gg = 0; gg < pBytes.length; gg++) {
                if (pBytes[gg] == 0x00) break;
                _table[gg] = pBytes[gg];
            }
            _table[126] = (byte) (_port & 0xFF);
            _table[127] = (byte) ((_port >> 8) & 0xff);

        } catch (UnsupportedEncodingException e) {
            _table[126] = 0;
            _table[127] = 0;
        }

        return _table;
    }

    private static byte[] Sb_Make_UploadInfo7xA(String sendTo, int sendToPort, int uploadRootCerNum) {
        // The host string is limited to 124 bytes at offset 0, followed by the root certificate
        // number at 124 and the port at 126, each as 16 bits.
        byte[] data = new byte[128];
        StuffBytes.setString(data, 0, 124, sendTo);
        StuffBytes.setUInt16(data, 124, uploadRootCerNum);
        StuffBytes.setUInt16(data, 126, sendToPort);
        return data;
    }

    // 熱電対タイプ(K/J/T/S/R/E)をコードに変換する。不明な場合は-1
    private static byte Sb_Make_SensorInfo(String _ch1, String _ch2) {
        // The codes are k 0, j 2, t 4, s 6, r 8, e 10, matched only as single letters in either
        // case. ch1 goes in the low nibble and ch2 in the high one, so J with T gives 2 + 4 * 16 =
        // 0x42. An unrecognized letter on either channel returns -1 (0xFF).
        int _nCh1 = 0;
        int _nCh2 = 0;
        byte _dSensor = 0;

        if ((_ch1.equals("k")) || (_ch1.equals("K"))) _nCh1 = 0;
        else if ((_ch1.equals("j") || (_ch1.equals("J")))) _nCh1 = 2;
        else if ((_ch1.equals("t") || (_ch1.equals("T")))) _nCh1 = 4;
        else if ((_ch1.equals("s") || (_ch1.equals("S")))) _nCh1 = 6;
        else if ((_ch1.equals("r") || (_ch1.equals("R")))) _nCh1 = 8;
        else if ((_ch1.equals("e") || (_ch1.equals("E")))) _nCh1 = 10;
        else _nCh1 = -1;

        if ((_ch2.equals("k") || (_ch2.equals("K")))) _nCh2 = 0;
        else if ((_ch2.equals("j") || (_ch2.equals("J")))) _nCh2 = 2;
        else if ((_ch2.equals("t") || (_ch2.equals("T")))) _nCh2 = 4;
        else if ((_ch2.equals("s") || (_ch2.equals("S")))) _nCh2 = 6;
        else if ((_ch2.equals("r") || (_ch2.equals("R")))) _nCh2 = 8;
        else if ((_ch2.equals("e") || (_ch2.equals("E")))) _nCh2 = 0x0A;
        else _nCh2 = -1;

        if ((_nCh1 >= 0) && (_nCh2 >= 0)) {

            _dSensor = (byte) (_nCh1 + (_nCh2 * 0x10));

            return _dSensor;

        } else {
            return -1;
        }
    }

    private static void Sb_Make_SetTimeInfo7xA(byte[] data) {
        // Fills six bytes from the current UTC clock: year minus 2000, month made 1-based, day,
        // hour, minute and second. getLoggerTime7xA reads the same layout.
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        data[0] = (byte) (t.get(Calendar.YEAR) - 2000);
        data[1] = (byte) (t.get(Calendar.MONTH) + 1);
        data[2] = (byte) (t.get(Calendar.DATE));
        data[3] = (byte) (t.get(Calendar.HOUR_OF_DAY));
        data[4] = (byte) (t.get(Calendar.MINUTE));
        data[5] = (byte) (t.get(Calendar.SECOND));
    }

    private static byte[] Sb_Make_AutoUploadInfo(DeviceInfoBle diBle) {
        byte[] _table = new byte[128];
        return _table;
    }

    // timeDiffMinute = タイムゾーンiOS時刻端末ーlogger差分　分単位
    // isDst = true:サマータイムon　　fals:Off
    // dstBiasMinute = サマータイム差分 分単位
    private static byte[] Sb_Make_TimeInfo(int timeDiffMinute, boolean isDst, int dstBiasMinute) {

        // Bytes 0-1 hold the offset in minutes, low byte first, so -540 is stored as 0xE4, 0xFD.
        // Byte 2 is the DST flag, byte 3 stays zero, and bytes 4-5 hold the DST bias.
        byte[] _table = new byte[64];

        _table[0] = (byte) (timeDiffMinute & 0xFF);
        _table[1] = (byte) ((timeDiffMinute >> 8) & 0xFF);

        _table[2] = isDst ? (byte) 0x01 : (byte) 0x00;
        _table[4] = (byte) (dstBiasMinute & 0xFF);
        _table[5] = (byte) ((dstBiasMinute >> 8) & 0xFF);

        return _table;
    }

    /**
     * exec calls all three methods on the main thread. Any number of state changes is followed by
     * exactly one of onSuccess or onError.
     */
    public interface CommunicationCallback {
        void onChangeState(ComState s);
        void onSuccess();
        void onError(ActionException e);
    }
    //endregion
}
