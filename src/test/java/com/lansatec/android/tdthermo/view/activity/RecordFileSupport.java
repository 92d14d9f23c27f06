package com.lansatec.android.tdthermo.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;
import com.lansatec.android.tdthermo.com_wifi.LanDevice7;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;

import org.achartengine.model.XYSeries;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.logger.Logger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sources of record files for the file tests: the logger stand-in with twelve samples, the
 * web-storage stand-in, and files saved from their records by the device menu's own save.
 */
final class RecordFileSupport {

    static final long TR72WF = 0x30140001L;     // a Wi-Fi logger (model code 10)
    static final long TR72WB = 0x30360001L;     // the seed's Bluetooth logger on web storage
    static final int COUNT = 12;
    static final int INTERVAL = 600;

    private RecordFileSupport() {
    }

    /**
     * A logger that has recorded twelve samples 600 s apart up to now: ch1 5.0, 5.1 ... 6.1 °C,
     * ch2 50 ... 61 %; ch1 upper limit 8.0 °C; time offset +9 h.
     */
    static Logger logger(long serial) {
        // The twelfth sample (i = 11) falls 5 s before now: 11 intervals of 600 s = 6600 s, so
        // start = now - 6605. All twelve samples are recorded by the time a test reads them.
        long start = System.currentTimeMillis() / 1000 - INTERVAL * (COUNT - 1) - 5;
        Logger logger = new Logger(serial) {
            @Override
            protected int[] measure(long unixtime) {
                // This is the sample index from its time. Sample i gives ch1 1050 + i and ch2 1500
                // + 10 i. A raw 1050 reads as 5.0 °C, so ch2 1500 + 10 i is 50 + i %.
                int i = (int) ((unixtime - start) / INTERVAL);
                return new int[]{1050 + i, 1500 + 10 * i};
            }
        };
        logger.setNames("Cold room", "Site B", "Temp", "Hum");
        // 540 min = 9 h = 32400 s. The report's timeDiff expects exactly this.
        logger.put16(Logger.EE_TIME, 540);
        byte[] warn = logger.readArea(Logger.EE_WARN);
        warn[0] = 0x02;                             // ch1 upper limit on
        // Little-endian 1080 reads as 8.0 °C, the ch1 upper limit the report checks.
        warn[2] = (byte) (1080 & 0xFF);
        warn[3] = (byte) (1080 >> 8);
        // The edited bytes are written back so the logger's settings block carries the limit.
        logger.writeArea(Logger.EE_WARN, warn, 0);
        logger.startRecording(start, INTERVAL, true);
        return logger;
    }

    /** The seed's account as the account screen leaves it. */
    static void signIn() {
        // The account is stored first and App takes it from the store, so both hold the same
        // account.
        com.lansatec.android.tdthermo.db.AppSettingsEntity.get().upsert("demo0001", "demopass1", true);
        App.setAccount(com.lansatec.android.tdthermo.db.AppSettingsEntity.get().getWssAccount());
    }

    /**
     * A Wi-Fi link to the logger stand-in on this machine, its settings read and the device listed, as
     * direct Wi-Fi leaves them before it opens the device menu. The phone's Wi-Fi is on in the
     * logger's network (ComTcpCommon checks that before it connects).
     */
    static DeviceInfoLan connectLan(int port) throws ActionException {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Connection info with an address makes the phone count as joined to a network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.2"));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);

        DeviceInfoLan diLan = new DeviceInfoLan();
        diLan.setLanDevice(new LanDevice7(app));
        diLan.getLanDevice().Sc_Connect_Lan("127.0.0.1", port);
        // Settings are read before the device is listed, so its list entry carries them.
        Action.getSettings(diLan);
        App.diMgr.update(diLan);
        return diLan;
    }

    /** Saves the logger's records through the device menu's save, as a download would hand them over. */
    static RecordFileEntity save(DeviceInfoCom di, Logger logger) throws Exception {
        // The save reads the settings from the device info, which may be a fresh one with nothing
        // read yet.
        ScmdWf7GetSettingsResult settings = new ScmdWf7GetSettingsResult();
        settings.rawdata = logger.settingsBlock();
        di.setSettingsResult(settings);
        ScmdWf7GetRecordResult result = new ScmdWf7GetRecordResult();
        // 12 samples × 4 bytes (two 16-bit channels) = 48 bytes.
        result.header = logger.recordHeader(COUNT * 4);
        result.record = logger.records(COUNT * 4);
        // The whole block counts as received.
        result.receiveSize = result.record.length;
        result.recievedUnixtime = System.currentTimeMillis() / 1000;
        di.recordResult = result;
        // The callback is an anonymous class, so the result goes through a one-element array. The
        // method returns null if the save reported no success before returning.
        RecordFileEntity[] saved = new RecordFileEntity[1];
        new DeviceMenuAction(new DeviceMenuAction.Callback() {
            @Override public void onShowSaveSuccess(RecordFileEntity file) { saved[0] = file; }
            @Override public void onChangeState(ComState state) { }
            @Override public void onSuccess() { }
            @Override public void onError(ActionException ex) { }
        }).saveRecordData(di, "test", RuntimeEnvironment.getApplication());
        return saved[0];
    }

    /** Saves web storage's records (fetched for the device) through the device menu's save. */
    static RecordFileEntity saveWss(com.lansatec.android.tdthermo.model.DeviceInfoWss diWss) throws Exception {
        // The records are fetched into the device info first; the save takes them from there.
        // Progress is ignored.
        Action.getRecord(diWss, 100, (progress, records) -> { });
        RecordFileEntity[] saved = new RecordFileEntity[1];
        new DeviceMenuAction(new DeviceMenuAction.Callback() {
            @Override public void onShowSaveSuccess(RecordFileEntity file) { saved[0] = file; }
            @Override public void onChangeState(ComState state) { }
            @Override public void onSuccess() { }
            @Override public void onError(ActionException ex) { }
        }).saveRecordData(diWss);
        return saved[0];
    }

    /** Opens the device top screen of a logger in the device list, as a tap on its row does. */
    static Activity openDevice(Activity main, String serial) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.lansatec.android.tdthermo.R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() > 0);
        // Rows exist as child views only after a layout pass, and only those within 1600 px.
        layout(list, 1080, 1600);
        // Every row whose serial matches is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(com.lansatec.android.tdthermo.R.id.serial_text)).getText().toString().equals(serial))
                row.findViewById(com.lansatec.android.tdthermo.R.id.centerContainer).performClick();
        }
        return Screens.next(main);
    }

    /** Measures and lays out a view (a window's decor view: the whole screen) at the given size. */
    static void layout(android.view.View v, int width, int height) {
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, at most 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The sleep gives worker threads real time. Each idle advances the main looper's clock 100
        // ms.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The check runs once more after the last round, so a condition met on the final idle
        // still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The series the graph holds for a channel (0 or 1): x in ms of the shown local time, y the value. */
    static XYSeries series(Activity activity, int ch) {
        GraphFragment graph = (GraphFragment) ((androidx.appcompat.app.AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentById(com.lansatec.android.tdthermo.R.id.graphFragment);
        try {
            // This is a private field read by reflection. A rename fails at run time as
            // IllegalStateException.
            Field f = GraphFragment.class.getDeclaredField("m_xyOrg");
            f.setAccessible(true);
            return ((XYSeries[]) f.get(graph))[ch];
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the dialog shown last. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown, the result is an empty list.
        return dialog == null ? java.util.Collections.emptyList() : Screens.textsOf(dialog.getWindow().getDecorView());
    }
}
