/*
 * Drives the app's Bluetooth screens under Robolectric against simulated loggers: setUp takes both
 * loggers from BleLink.startLoggers() and puts them in range, each test launches the app through
 * Screens and steps the UI with BleUi, and the assertions read both the app's state
 * (AppSettingsEntity, App.diMgr, the Realm store, saved files) and the simulated loggers' own
 * state. The main field is shared with tearDown, which pauses that activity and then stops the
 * link.
 */
package com.lansatec.android.tdthermo.ble;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.BleLink;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.activity.DeviceMenuActivity;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.logger.BleLogger;
import standin.logger.Logger7xA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth LE jobs of finding, connecting and reading loggers, from the start, with a 7wb and a 7xA logger in range. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {

    private BleLogger wb;
    /**
     * Index 1 of startLoggers(), cast so tests can edit its WARN block and read its min/max.
     */
    private Logger7xA xa;
    /**
     * The device list a test reaches; it stays null if a test fails before assigning it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        BleLogger[] loggers = BleLink.startLoggers();
        wb = loggers[0];
        xa = (Logger7xA) loggers[1];
        BleLink.inRange(wb, xa);
    }

    @After
    public void tearDown() throws Exception {
        BleUi.pause(main);
        BleLink.stop();
    }

    /** The scan list shows the loggers in range; one is registered for Bluetooth only. */
    @Test
    public void scanListAndRegisterForBluetooth() throws Exception {
        main = Screens.next(Screens.launch());
        BleUi.nav(main, R.id.bottomNavigationMain, R.id.navAddDevice);
        Activity add = Screens.next(main);
        ListView list = add.findViewById(R.id.bleListView);
        // The scan fills the list over time, so the test waits for both rows before reading them.
        BleUi.waitFor("both loggers listed", () -> list.getCount() == 2);
        String xaSerial = Stuff.toStr.serial(xa.getSerial());
        // The 7xA row is found by matching each row's text to its serial as Stuff.toStr.serial
        // formats it; row stays 0 when no row matches.
        int row = 0;
        for (int i = 0; i < 2; i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list);
            if (t.getText().toString().equals(xaSerial)) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ((EditText) add.findViewById(R.id.codeEditText)).setText(AppCommon.Sa_Get_RegiCode(xa.getSerial()));
        // The code typed above is the one AppCommon.Sa_Get_RegiCode derives from the serial; the
        // dialog titled with the serial is then accepted with no input.
        add.findViewById(R.id.addDeviceButton).performClick();
        BleUi.ok(BleUi.dialog(xaSerial), null);

        // Only the chosen logger is registered, the device manager holds 7xA-specific Bluetooth
        // info for it, and the serial field is emptied after the add.
        assertTrue(AppSettingsEntity.get().isBleRegistered(xa.getSerial()));
        assertFalse(AppSettingsEntity.get().isBleRegistered(wb.getSerial()));
        assertTrue(App.diMgr.get(xa.getSerial()).ble instanceof DeviceInfoBle7xA);
        assertEquals("", ((EditText) add.findViewById(R.id.serialEditText)).getText().toString());
    }

    /**
     * The device list and the device top show what the loggers advertise; connecting to the
     * locked logger asks its passcode, refuses a wrong one, then reads its settings and opens the menu.
     */
    @Test
    public void deviceTopConnectsWithPasscode() throws Exception {
        wb.setPasscode(0x1A2B);
        wb.setLocked(true);
        // Raw 1234 shows as 23.4 and raw 1250 as 25.0 in the list row checked below, just as 1150
        // means 15.0 °C further down.
        xa.setCurrent(1234, 1250);
        BleUi.registeredEarlier(wb.getSerial());
        BleUi.registeredEarlier(xa.getSerial());
        main = Screens.next(Screens.launch());
        BleUi.waitFor("advertised values listed", () -> BleUi.texts(main).contains("Cold room"));
        // Each lone dot matches the seconds count, which depends on scan timing; the locked 7wb
        // shows Locked where the values would be.
        assertTrue(BleUi.texts(main), BleUi.texts(main).matches(".*Freezer \\| 50340101 \\| . sec ago \\| Locked .*"));
        assertTrue(BleUi.texts(main), BleUi.texts(main).matches(".*Cold room \\| 503A0102 \\| . sec ago \\| 23.4 \\| °C \\| 25.0 .*"));

        Activity top = BleUi.openDeviceTop(main, wb.getSerial());
        assertTrue(BleUi.texts(top).startsWith("Freezer | Serial number | 50340101"));
        assertEquals(View.VISIBLE, top.findViewById(R.id.imageViewLock).getVisibility());
        BleUi.nav(top, R.id.bottomNavigationDevice, R.id.connect_direct);
        // The passcode is typed in hex, as "1A2B" giving 0x1A2B shows, so "1234" is refused and
        // the connect is started again.
        BleUi.ok(BleUi.dialog("Enter its passcode"), "1234");
        BleUi.ok(BleUi.dialog("The passcode is incorrect."), null);
        BleUi.nav(top, R.id.bottomNavigationDevice, R.id.connect_direct);
        BleUi.ok(BleUi.dialog("Enter its passcode"), "1A2B");

        Activity menu = Screens.next(top);
        assertTrue(menu instanceof DeviceMenuActivity);
        // Once the passcode is released, the device info holds it, the MAC the link reports for
        // this logger and the settings read over the link.
        DeviceInfoBle di = App.diMgr.get(wb.getSerial()).ble;
        assertEquals(0x1A2B, di.getPasscode());
        assertEquals("02:00:50:34:01:01", di.macAddr);
        assertEquals(wb.getSerial(), di.getSettingsResult().getSerial());
        assertTrue(di.isBlePasscodeUnlocked());
    }

    /** The device menu downloads the records of a 7wb and of a 7xA logger, draws and saves them. */
    @Test
    public void downloadGraphSave() throws Exception {
        BleUi.registeredEarlier(wb.getSerial());
        BleUi.registeredEarlier(xa.getSerial());
        main = Screens.next(Screens.launch());
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity top = BleUi.openDeviceTop(main, l.getSerial());
            BleUi.nav(top, R.id.bottomNavigationDevice, R.id.connect_direct);
            AppCompatActivity menu = (AppCompatActivity) Screens.next(top);
            DeviceInfoBle di = App.diMgr.get(l.getSerial()).ble;
            // Opening the device menu starts the download, and the test waits until its result is
            // stored.
            BleUi.waitFor("download", () -> di.recordResult != null);
            // The count and first timestamp must match what the simulated logger recorded, and the
            // graph's channel 0 must hold every sample.
            int n = l.getSampleCount();
            assertEquals(n, di.recordResult.getDataCount());
            assertEquals(l.getRecStartUnixtime(), di.recordResult.getFirstDataUnixtime());
            GraphFragment graph = (GraphFragment) menu.getSupportFragmentManager().findFragmentById(R.id.graphFragment);
            assertEquals(n, graph.getChDataNum(0));
            shadowOf(menu).clickMenuItem(R.id.deviceMenuSave);
            ShadowLooper.idleMainLooper();
            RecordFileEntity file = App.realm.where(RecordFileEntity.class).equalTo("serial", l.getSerial()).findFirst();
            assertEquals(n, file.realmGet$dataCount());
            BleUi.backToList(main, menu, top);
        }
        assertEquals(2, new File(main.getExternalFilesDir(null), "TR7wf").list().length);
    }

    /** The settings list of a 7wb and of a 7xA logger (in °F), and the support log, downloaded and shared. */
    @Test
    public void settingsListAndSupportLog() throws Exception {
        // The unit is switched before launch, so the list must show °F for the 7xA and °C for the
        // 7wb.
        xa.setCelsius(false);
        BleUi.registeredEarlier(wb.getSerial());
        BleUi.registeredEarlier(xa.getSerial());
        main = Screens.next(Screens.launch());
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity list = BleUi.openSetting(menu, "Settings list");
            String texts = BleUi.texts(list);
            assertTrue(texts, texts.contains("| Logger name | " + l.getName(0) + " | Group name | " + l.getName(1) + " |"));
            assertTrue(texts, texts.contains("| Temperature unit | " + (l == wb ? "°C" : "°F") + " |"));
            // The support-info item asks for a confirm; the share then starts asynchronously, so
            // the test peeks until it appears before taking it.
            shadowOf(list).clickMenuItem(R.id.supportInfo);
            BleUi.ok(BleUi.dialog(""), null);
            BleUi.waitFor("shared", () -> shadowOf(list).peekNextStartedActivity() != null);
            Intent share = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared stream's last path segment names a file in the activity's external files
            // dir, which is read here as UTF-8.
            String name = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
            String log = new String(Files.readAllBytes(new File(list.getExternalFilesDir(null), name).toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("\t06-SYSTEM\t00-RESET\t"));
            BleUi.backToList(main, list, menu);
        }
    }

    /**
     * A 7xA logger whose ch1 went past its upper limit and came back keeps warning, and its
     * max stays; clearing the warnings and resetting min/max from the app ends both.
     */
    @Test
    public void clearWarningsAndResetMinMax() throws Exception {
        // The WARN block is edited in place: ch1's upper limit is set to 1200, stored low byte
        // first at indexes 8 and 9, and written back at offset 0.
        byte[] warn = xa.read(Logger7xA.Block.WARN);
        warn[1] = 0x02;                                 // ch1 upper limit on: 20.0 °C
        warn[8] = (byte) 0xB0;
        warn[9] = 0x04;
        xa.write(Logger7xA.Block.WARN, warn, 0);
        xa.manufacturerData();                          // 25.0 °C now: it warns
        xa.setCurrent(1150, 1250);                      // back to 15.0 °C
        // The warning stays latched once the value is back under the limit, so the app still lists
        // it at launch.
        BleUi.registeredEarlier(xa.getSerial());
        main = Screens.next(Screens.launch());
        BleUi.waitFor("warning listed", () -> App.diMgr.get(xa.getSerial()).hasWarning());

        Activity menu = BleUi.openMenu(main, xa);
        Activity com = BleUi.openSetting(menu, "Clear warnings / Reset min-max");
        // After the confirm, the wait ends when the high nibble of advertised byte 9, where the
        // 7xA warning bits sit, reads zero.
        com.findViewById(R.id.cancelWarning).performClick();
        BleUi.ok(BleUi.dialog(""), null);
        BleUi.waitFor("cleared", () -> (xa.manufacturerData()[9] & 0xF0) == 0);
        // Clearing the warnings leaves the max at index 1 untouched at 1250, the earlier 25.0 °C.
        assertEquals(1250, xa.getMinMax(0)[1]);
        com.findViewById(R.id.resetMinMaxValue).performClick();
        BleUi.ok(BleUi.dialog(""), null);
        BleUi.waitFor("reset", () -> xa.getMinMax(0)[1] == 1150);
        assertEquals(1150, xa.getMinMax(0)[0]);
    }
}
