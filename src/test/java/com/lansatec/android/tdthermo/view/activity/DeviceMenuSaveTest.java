/*
 * Runs the device menu against a logger served over TCP on a local port. It waits for the download
 * and compares the chart series with the logger's samples. Then it rotates the screen, saves
 * through the menu, and checks the stored Realm row and the written TRZ. The Logger object gives
 * every expected value, so its start time and records are compared with what the app stored.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.CreateTRZ;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import io.realm.RealmResults;
import standin.logger.Logger;
import standin.logger.LoggerTcpServer;

import static com.lansatec.android.tdthermo.view.activity.RecordFileSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device menu graphs the downloaded records and saves them as a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMenuSaveTest {

    /**
     * Kept in a field so stop can shut the server even after a failed assertion.
     */
    private LoggerTcpServer loggerServer;

    @After
    public void stop() throws Exception {
        // Portrait is restored after each test, since a failure mid-test can leave the landscape
        // qualifier set.
        RuntimeEnvironment.setQualifiers("port");
        if (loggerServer != null) loggerServer.stop();
    }

    /** Over Wi-Fi: the graph shows the logger's samples at its local time; saving writes the row and the TRZ file. */
    @Test
    public void wifiRecordsAreGraphedAndSavedAsTrz() throws Exception {
        Logger logger = logger(TR72WF);
        // Port 0 lets the system pick a free port; connectLan is given the port the server
        // reports.
        loggerServer = new LoggerTcpServer(0, logger).start();
        Activity main = Screens.next(Screens.launch());
        connectLan(loggerServer.getPort());

        // Built through an ActivityController, not started, so the test can drive configuration
        // changes on this same instance.
        ActivityController<DeviceMenuActivity> rotating = Robolectric.buildActivity(DeviceMenuActivity.class,
                new Intent(main, DeviceMenuActivity.class).putExtra("serial", TR72WF).putExtra("DeviceInfoType", DeviceInfoType.Lan)).setup();
        Activity menu = rotating.get();
        DeviceInfoLan diLan = App.diMgr.get(TR72WF).lan;
        View progress = menu.findViewById(R.id.progressbar);
        // The download counts as finished only when recordResult is set and the progress bar is
        // gone.
        until(() -> diLan.recordResult != null && progress.getVisibility() == View.GONE);

        XYSeries ch1 = series(menu, 0), ch2 = series(menu, 1);
        assertEquals(COUNT, ch1.getItemCount());
        for (int i = 0; i < COUNT; i++) {
            // Sample i is expected at 5.0 + i/10 on ch1 and 50 + i on ch2, within 1e-9 for double
            // rounding.
            assertEquals(5.0 + i / 10.0, ch1.getY(i), 1e-9);
            assertEquals(50.0 + i, ch2.getY(i), 1e-9);
        }
        // the time axis shows the logger's local time (+9 h) on the phone's clock
        long last = logger.getRecStartUnixtime() + (COUNT - 1) * INTERVAL;
        SimpleDateFormat logger9 = new SimpleDateFormat("MM/dd HH:mm");
        logger9.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        assertEquals(logger9.format(new Date(last * 1000)),
                new SimpleDateFormat("MM/dd HH:mm").format(new Date((long) ch1.getX(COUNT - 1))));

        // turned sideways the graph stays, full screen, with no new download
        RuntimeEnvironment.setQualifiers("land");
        rotating.configurationChange();
        // The same instance survives the change, so the activity handles the rotation itself and
        // keeps its series without a new download.
        assertSame(menu, rotating.get());
        assertEquals(View.GONE, menu.findViewById(R.id.menuContainer).getVisibility());
        assertEquals(COUNT, series(menu, 0).getItemCount());
        RuntimeEnvironment.setQualifiers("port");
        // Returned to portrait before the save steps.
        rotating.configurationChange();

        menu.findViewById(R.id.guideCloseButton).performClick();
        shadowOf(menu).clickMenuItem(R.id.deviceMenuSave);
        // Runs the work the menu click posted to the main thread before the row and file are
        // checked.
        ShadowLooper.idleMainLooper();
        Screens.png(menu, "7-device-menu-wifi");

        RealmResults<RecordFileEntity> rows = App.realm.where(RecordFileEntity.class).findAll();
        // One save leaves exactly one row.
        assertEquals(1, rows.size());
        RecordFileEntity row = rows.last();
        assertEquals(RecordFileEntity.METHOD_LAN, row.method);
        assertEquals("Cold room", row.loggerName);
        assertEquals(COUNT, row.dataCount);
        assertEquals(logger.getRecStartUnixtime(), row.firstDataUnixtime);
        assertEquals(last, row.lastDataUnixtime);
        // 32400 s is the +9 h offset also seen on the graph's time axis.
        assertEquals(32400, row.timeDiffSec);
        assertEquals(Integer.valueOf(1080), row.ch1UpperLimit);
        assertNull(row.ch2UpperLimit);

        // The path is rebuilt from the stored row with the same name CreateTRZ makes, under the
        // TR7wf folder.
        File trz = new File(menu.getExternalFilesDir(null), "TR7wf/" + new CreateTRZ(row, "").getFileName() + ".trz");
        assertTrue(trz.getName(), trz.getName().startsWith("TR-72wf_30140001_"));
        // Each logger record is four bytes, two per channel; copying the first two of each gives
        // the ch1 stream the TRZ holds for channel 0.
        byte[] records = logger.records(COUNT * 4), ch1Bytes = new byte[COUNT * 2];
        for (int i = 0; i < COUNT; i++) System.arraycopy(records, 4 * i, ch1Bytes, 2 * i, 2);
        assertArrayEquals(ch1Bytes, AppCommon.Sa_RawData_from_LocalFile(trz.getPath(), 0));
        // The dialog shown after saving mentions that the file was saved.
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("saved"));
    }
}

