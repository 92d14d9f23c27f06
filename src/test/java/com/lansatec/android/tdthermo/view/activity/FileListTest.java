/*
 * Drives the saved-file screen end to end. A seeded web-storage server and a Logger produce three
 * files of one device, one per download way. The list must show them newest first with matching
 * icons. The test then graphs two files, reads values by pressing the landscape chart, and opens
 * file information through the context menu. It shares the CSV and TRZ and deletes one file. List
 * positions and Realm row ids are used side by side: position 1 is the Bluetooth file, row id 2.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoBleFactory;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.logger.Logger;
import standin.wss.WebStorageServer;

import static com.lansatec.android.tdthermo.view.activity.RecordFileSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's saved files: list, graph, file info, share CSV and TRZ, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileListTest {

    /**
     * Kept so stop can shut the server after a failure too.
     */
    private WebStorageServer wss;

    @After
    public void stop() throws Exception {
        if (wss != null) wss.stop();
        RuntimeEnvironment.setQualifiers("port");
    }

    @Test
    public void filesAreListedGraphedSharedAndDeleted() throws Exception {
        // The device list is ready once it shows two devices.
        wss = WebStorageServer.startWithSeed(WebStorageServer.DEFAULT_PORT);
        signIn();
        Activity main = Screens.next(Screens.launch());
        RecyclerView devices = main.findViewById(R.id.recycler_view);
        until(() -> devices.getAdapter().getItemCount() == 2);

        // three files of the seed's TR-72wb, one per way of download: web storage, Bluetooth, Wi-Fi
        saveWss(App.diMgr.get(TR72WB).wss);
        // After the web-storage save above, the Bluetooth and Wi-Fi saves read this one logger in
        // that order, which makes the Wi-Fi file the newest.
        Logger logger = logger(TR72WB);
        save(DeviceInfoBleFactory.createDeviceInfoBle(TR72WB), logger);
        save(new DeviceInfoLan(), logger);

        // Choosing the file tab starts FileListActivity. Its intent is taken from the shadow and
        // rebuilt through a controller so the screen can be rotated in place.
        Activity top = openDevice(main, "30360001");
        ((BottomNavigationView) top.findViewById(R.id.bottomNavigationDevice)).setSelectedItemId(R.id.view_file);
        ShadowLooper.idleMainLooper();
        ActivityController<FileListActivity> rotating =
                Robolectric.buildActivity(FileListActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        Activity files = rotating.get();
        // The screen is ready once the chart holds COUNT points.
        until(() -> series(files, 0).getItemCount() == COUNT);
        Screens.show(files, "17-file-list");

        // newest first, each with the icon of its way
        ListView list = files.findViewById(R.id.filelist);
        assertEquals(3, list.getAdapter().getCount());
        // Expected icons by position: the Wi-Fi file first, the web-storage file last.
        int[] icons = {R.mipmap.ic_file_via_wifi, R.mipmap.ic_file_via_ble, R.mipmap.ic_file_via_wss};
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.iconImage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        String wssPeriod = Screens.textsOf(list.getAdapter().getView(2, null, list)).get(0);
        // The period is shown at the file's +9 h offset: 00:10 UTC becomes 09:10.
        assertTrue(wssPeriod, wssPeriod.startsWith("2024/04/01 09:10"));   // 1711930200 at +9 h

        // the chosen file is graphed
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The web-storage file has 12 records; its second point is a double, so it is checked
        // within a range.
        until(() -> series(files, 0).getItemCount() == 12 && series(files, 0).getY(1) > 5.39 && series(files, 0).getY(1) < 5.41);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Position 1 is the Bluetooth file; its last point is expected to be 6.1.
        until(() -> series(files, 0).getY(COUNT - 1) == 6.1);

        // landscape: a long press shows the values at that time, the bar on the right moves a guide line
        RuntimeEnvironment.setQualifiers("land");
        rotating.configurationChange();
        assertSame(files, rotating.get());          // turned in place, the graph kept
        // Lays the window out at a fixed landscape size so the chart has a width and height for
        // the touch coordinates.
        layout(files.getWindow().getDecorView(), 1920, 1080);
        ViewGroup graph = files.findViewById(R.id.graph1);
        View chart = graph.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A press two pixels from the right edge aims at the last sample; idling one second lets
        // the held press count as a long press.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() - 2, chart.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long last = logger.getRecStartUnixtime() + (COUNT - 1) * INTERVAL;
        SimpleDateFormat at9 = new SimpleDateFormat(files.getString(R.string.ot_time_format2));
        at9.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        // The time is shown at the logger's +9 h, as in the list.
        assertEquals(at9.format(new Date(last * 1000)), text(files, R.id.dataTime));
        assertEquals("6.1" + files.getString(R.string.ot_unit_c8), text(files, R.id.ch1value));
        assertEquals("61" + files.getString(R.string.humidity_unit), text(files, R.id.ch2value));
        TextView ch1Name = files.findViewById(R.id.ch1name);
        // Only the first laid-out line of the name view is compared, cut at its layout's line end.
        assertEquals("Temp", ch1Name.getText().subSequence(0, ch1Name.getLayout().getLineEnd(0)).toString());
        View bar = files.findViewById(R.id.vscroll_view);
        // A touch at y 0, the top of the scrollbar, moves the guide to the axis maximum.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(71.0, guideValue(bar), 1e-9);      // the top of the axis: 61 % + 10
        Screens.png(files, "17-file-list-landscape");
        RuntimeEnvironment.setQualifiers("port");
        // Back to portrait before the portrait-only steps.
        rotating.configurationChange();

        // file information of the Bluetooth file
        RecordFileEntity ble = RecordFileEntity.loadFile(2);
        // No long press opens the context menu here, so the item carries menu info for list
        // position 1 and row id 2, the same Bluetooth file.
        files.onContextItemSelected(new RoboMenuItem(R.id.file_information) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(1), 1, 2);
            }
        });
        Activity info = Screens.next(files);
        Screens.show(info, "17-file-info");
        // The info screen must list names, group, model, serial and the sample count of 12 among
        // its texts.
        List<String> texts = Screens.texts(info);
        for (String s : new String[]{"Cold room", "Site B", "TR-72wb", "30360001", "12", "8.0 °C", "Temp", "Hum"})
            assertTrue(s + " in " + texts, texts.contains(s));
        // Closed so the file list is in front again for sharing.
        info.finish();

        // share: the CSV and the TRZ of the chosen file through the file provider
        BottomNavigationView nav = files.findViewById(R.id.bottomNavigationFile);
        nav.setSelectedItemId(R.id.share);
        Intent[] share = new Intent[1];
        // Polls the started activities until one with request code 1000 appears and keeps its
        // intent.
        until(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(files).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 1000) share[0] = started.intent;
            return share[0] != null;
        });
        ArrayList<Uri> uris = share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String name = ble.createFileName("");
        // CSV first, then TRZ, both in TR7wf under the external files root, addressed through the
        // app's provider authority.
        assertEquals("content://com.lansatec.android.tdthermo.provider/external_files/TR7wf/" + name + ".csv", uris.get(0).toString());
        assertEquals("content://com.lansatec.android.tdthermo.provider/external_files/TR7wf/" + name + ".trz", uris.get(1).toString());
        File dir = new File(files.getExternalFilesDir(null), "TR7wf");
        // The CSV is written in Shift_JIS, so it is read back with SJIS.
        String csv = new String(Files.readAllBytes(new File(dir, name + ".csv").toPath()), Charset.forName("SJIS"));
        // "Site B" has no comma, so it stays unquoted, unlike "Site, B" in the CSV unit test.
        assertTrue(csv, csv.startsWith("Model,Serial,Group Name,Device Name\r\nTR-72wb,30360001,Site B,Cold room\r\n"));
        SimpleDateFormat csvTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        csvTime.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        // The last row is the last sample at +9 h, with no line break after it.
        assertTrue(csv, csv.endsWith("\r\n" + csvTime.format(new Date(last * 1000)) + ",6.1,61"));
        assertTrue(new File(dir, name + ".trz").length() > 0);

        // delete the chosen file after the confirmation
        nav.setSelectedItemId(R.id.delete);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles 200 ms so the delete posted by the dialog's button runs before the checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2, App.realm.where(RecordFileEntity.class).findAll().size());
        assertEquals(null, RecordFileEntity.loadFile(2));
        // Two rows are left, row 2 is gone, and the list shows two entries.
        assertEquals(2, list.getAdapter().getCount());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private Y_Val field by reflection, so renaming that field in GraphVirtScrollbar
     * breaks this test.
     */
    private static double guideValue(View bar) throws Exception {
        Field f = GraphVirtScrollbar.class.getDeclaredField("Y_Val");
        f.setAccessible(true);
        return f.getDouble(bar);
    }
}
