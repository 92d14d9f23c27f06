/*
 * Drives the app's Bluetooth LE settings screens through Robolectric against two simulated
 * loggers, a 7wb and a 7xA, and checks what each logger then holds. Set-up starts both loggers,
 * puts them in range, registers them as known and opens the device list. Each test repeats the
 * same screen steps on both loggers, returning to the list between them, and then reads the raw
 * memory areas or blocks of each model. The two models keep the same setting at different offsets,
 * so the byte checks are written once per model. Tear-down pauses the list and stops the link so
 * no scan runs into the next test.
 */
package com.lansatec.android.tdthermo.ble;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.BleLink;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.Wf7CurrentEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.db.Wf7SettingsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.logger.BleLogger;
import standin.logger.Logger;
import standin.logger.Logger7xA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs over Bluetooth LE, each on a 7wb and a 7xA logger, from the start. */
@RunWith(RobolectricTestRunner.class)
public class BleSettingsJobsTest {

    /**
     * The 7wb logger, the first of the two that the link starts; it is compared by identity in the
     * loops to choose model-specific values.
     */
    private BleLogger wb;
    /**
     * The 7xA logger, the second one started, cast so its block reads, clock and writes are
     * reachable.
     */
    private Logger7xA xa;
    /**
     * The device list screen, reached as the screen opened after the launch screen; every test
     * opens its menus from it and returns to it.
     */
    private Activity main;

    /**
     * The property must be set before any spinner is created, so it is set first, before the
     * loggers and screens start.
     */
    @Before
    public void setUp() throws Exception {
        // spinners select as Android's do (Robolectric's stand-in calls the listener again on
        // every setSelection, which the detail screen's listener itself makes)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Index 0 is taken as the 7wb and index 1 as the 7xA; the cast fails if the second logger
        // is of another type.
        BleLogger[] loggers = BleLink.startLoggers();
        wb = loggers[0];
        xa = (Logger7xA) loggers[1];
        // Both loggers advertise from here on, so the list can show their rows.
        BleLink.inRange(wb, xa);
        // Registering both serials before the launch lets the device list show both loggers
        // without an add step.
        BleUi.registeredEarlier(wb.getSerial());
        BleUi.registeredEarlier(xa.getSerial());
        // The launch screen moves on by itself, and the next screen it opens is the device list.
        main = Screens.next(Screens.launch());
    }

    /**
     * Runs even when a test fails, so the property and the running link never leak into the next
     * test.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Pausing before the link stops keeps the list from scanning for loggers that are about to
        // disappear.
        BleUi.pause(main);
        BleLink.stop();
    }

    /** Recording stop, then an immediate start with a new interval. */
    @Test
    public void recordingStopAndStart() throws Exception {
        // The same steps run first on the 7wb, then on the 7xA, reusing the single list screen.
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            // Each apply closes the screen, so the recording settings are opened a second time for
            // the start step.
            Activity rec = BleUi.openSetting(menu, "Recording settings");
            BleUi.select(rec.findViewById(R.id.actionSpinner), "Stop recording");
            BleUi.apply(rec);
            assertFalse(l.isRecording());

            rec = BleUi.openSetting(menu, "Recording settings");
            BleUi.select(rec.findViewById(R.id.actionSpinner), "Start now");
            BleUi.select(rec.findViewById(R.id.intervalSpinner), "1min");
            // Taken just before apply, so the logger's start time can be compared with the moment
            // the user pressed it.
            long now = System.currentTimeMillis() / 1000;
            BleUi.apply(rec);
            assertTrue(l.isRecording());
            assertEquals(60, l.getRecIntervalSec());
            // The start time must lie within 2 s of now + 3, that is between now + 1 and now + 5,
            // which absorbs the test's own delay.
            assertTrue(Math.abs(l.getRecStartUnixtime() - (now + 3)) <= 2);
            BleUi.backToList(main, menu);
        }
    }

    /** An upper limit on ch1 below the current value: the logger keeps it and warns. */
    @Test
    public void warningLimits() throws Exception {
        // Both loggers get an upper limit and a judgement time; their stored bytes are compared
        // after the loop.
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity warn = BleUi.openSetting(menu, "Warning settings");
            ((Switch) warn.findViewById(R.id.ch1UpperLimitSwitch)).setChecked(true);
            // The switch is turned on first; the limit row is then tapped, and its dialog takes
            // the typed value.
            warn.findViewById(R.id.ch1UpperLimitContainer).performClick();
            BleUi.ok(BleUi.dialog("Upper limit"), "20.0");
            warn.findViewById(R.id.ch1JudgementTimeContainer).performClick();
            BleUi.pick("1min");
            BleUi.apply(warn);
            // The warning bit for ch1 sits in advertisement byte 9 on both models, but as 0x01 on
            // the 7wb and 0x10 on the 7xA.
            assertTrue((l.manufacturerData()[9] & (l == wb ? 0x01 : 0x10)) != 0);    // ch1 warns
            BleUi.backToList(main, menu);
        }
        byte[] w = wb.readArea(Logger.EE_WARN);
        // Only the low four bits of the first byte are compared.
        assertEquals(0x02, w[0] & 0x0F);                            // ch1 upper only
        assertEquals(1200, u16(w, 2));                              // 20.0 °C
        // The judgement time of 1min is stored as 60 seconds in the two bytes at offset 6.
        assertEquals(60, u16(w, 6));
        // The 7xA keeps the same settings in a block with another layout: flags at offset 0, time
        // at 2, limit at 8.
        w = xa.read(Logger7xA.Block.WARN);
        // The mask leaves out the other bits of the word, so only the masked bits have to match.
        assertEquals(0x0207, u16(w, 0) & 0x1B07);                  // normal mode, ch1 upper only
        assertEquals(60, u16(w, 2));
        assertEquals(1200, u16(w, 8));
    }

    /** New names reach the logger, and its advertisement then carries the new logger name; a name with a reserved symbol is refused. */
    @Test
    public void names() throws Exception {
        // Each logger gets its own name, so the later check can tell that it was written to the
        // right one.
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity names = BleUi.openSetting(menu, "Name settings");
            String n = l == wb ? "Freezer 2" : "Cold room north";
            EditText name = names.findViewById(R.id.deviceNameEditText);
            // The edit box must drop the slash as the text is set, so the text it holds afterwards
            // has no slash.
            name.setText("Freezer/2");                                  // a reserved symbol inside a pasted name
            assertFalse(name.getText().toString().contains("/"));
            // The cleaned text is replaced by the real name before apply, so only the valid name
            // reaches the logger.
            name.setText(n);
            ((EditText) names.findViewById(R.id.groupNameEditText)).setText("Lab");
            ((EditText) names.findViewById(R.id.ch1NameEditText)).setText("Top");
            ((EditText) names.findViewById(R.id.ch2NameEditText)).setText("Bottom");
            BleUi.apply(names);
            // Names 0 to 3 are the logger, group, ch1 and ch2 names, joined with bars so one
            // comparison checks all four.
            assertEquals(n + "|Lab|Top|Bottom", l.getName(0) + "|" + l.getName(1) + "|" + l.getName(2) + "|" + l.getName(3));
            // The app's own record for the serial must carry the new logger name too.
            assertEquals(n, App.diMgr.get(l.getSerial()).getLoggerName());
            BleUi.backToList(main, menu);
        }
    }

    /**
     * Passcode lock, time offset and DST, upload destination and unit; on the 7xA also the
     * clock set from the phone and a min/max reset timer.
     */
    @Test
    public void detailSettings() throws Exception {
        // Whole seconds, taken before the 7xA's clock is moved.
        long now = System.currentTimeMillis() / 1000;
        // The 7xA's clock is set an hour behind, so after "With this phone" it must be back within
        // a minute of now.
        xa.setClock(now - 3600);
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity detail = BleUi.openSetting(menu, "Other settings");
            ((Switch) detail.findViewById(R.id.bleLockSwitch)).setChecked(true);
            detail.findViewById(R.id.blePasscodeContainer).performClick();
            // The typed text BEEF is read as hex, so the logger holds 0xBEEF.
            BleUi.ok(BleUi.dialog("Passcode"), "BEEF");
            detail.findViewById(R.id.timeDiffContainer).performClick();
            BleUi.pick("UTC +09:00");
            ((Switch) detail.findViewById(R.id.dstSwitch)).setChecked(true);
            detail.findViewById(R.id.sendToContainer).performClick();
            BleUi.pick("Web Storage (Global)");
            detail.findViewById(R.id.tempUnitContainerRow).performClick();
            BleUi.pick("°F");
            // Clock sync and the reset timer are offered only on the 7xA's screen, so they are set
            // only there.
            if (l == xa) {
                BleUi.select(detail.findViewById(R.id.timeSyncModeSpinner), "With this phone");
                ((Switch) detail.findViewById(R.id.resetTimeSetting1Switch)).setChecked(true);
            }
            BleUi.apply(detail);
            assertTrue(l.isLocked());
            assertEquals(0xBEEF, l.getPasscode());
            assertFalse(l.isCelsius());
            // Both the logger and the app's copy of its settings must show Fahrenheit.
            assertFalse(App.diMgr.get(l.getSerial()).ble.isCelsiusMode());
            assertTrue(App.diMgr.get(l.getSerial()).ble.isBlePasscodeUnlocked());
            BleUi.backToList(main, menu);
        }
        byte[] t = wb.readArea(Logger.EE_TIME);
        // UTC +09:00 is stored as 540 minutes (9 × 60) in two bytes, and byte 2 holds 1 for the
        // DST switch.
        assertEquals("540 1", u16(t, 0) + " " + t[2]);
        // The destination text of up to 126 bytes only has to be non-empty.
        assertTrue(wb.text(Logger.EE_SENDTO, 126).length() > 0);
        t = xa.read(Logger7xA.Block.TIME_INFO);
        assertEquals("540 1", u16(t, 0) + " " + t[2]);
        // Fails if the clock still lags the hour set before the loop.
        assertTrue(Math.abs(xa.now() - now) < 60);
        // The first timer byte is 1 after the reset timer switch is turned on.
        assertEquals(1, xa.read(Logger7xA.Block.TIMERS)[0]);
        assertTrue(xa.read(Logger7xA.Block.SEND_TO)[0] != 0);
    }

    /** On the 7xA: a typed SNTP host outlasts a later change, and a weekly reset timer stays weekly. */
    @Test
    public void typedHostAndWeeklyTimerKept() throws Exception {
        // The timers block is written directly with its first byte 2 before the screen opens, so
        // the screen loads that value.
        xa.write(Logger7xA.Block.TIMERS, new byte[]{2, 0, 0, 0x30, 0x12, 1, 0, 0, 0, 0, 0, 0}, 0);
        Activity menu = BleUi.openMenu(main, xa);
        Activity detail = BleUi.openSetting(menu, "Other settings");
        BleUi.select(detail.findViewById(R.id.timeSyncModeSpinner), "With an SNTP server");
        ((EditText) detail.findViewById(R.id.sntpServerEditText)).setText("ntp.example.org");
        ((Switch) detail.findViewById(R.id.dstSwitch)).setChecked(true);
        BleUi.apply(detail);
        // The host is read from offset 2, as 15 bytes, the length of "ntp.example.org".
        assertEquals("ntp.example.org", new String(xa.read(Logger7xA.Block.TIME_SYNC), 2, 15, "UTF-8"));
        // The first timer byte must still be 2 after apply, although the timer was never touched
        // on screen.
        assertEquals(2, xa.read(Logger7xA.Block.TIMERS)[0]);
    }

    /**
     * An access point in slot 1, Wi-Fi upload on, the upload interval, an upload test through
     * that slot (its result shown), and the WPS page, after which the settings are read again.
     */
    @Test
    public void networkSettings() throws Exception {
        // Both loggers get the same slot 1 entry, upload interval and test; the stored bytes are
        // compared after the loop.
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity net = BleUi.openSetting(menu, "Network settings");
            net.findViewById(R.id.connection1Container).performClick();
            BleUi.pick("Add an access point");
            // Picking "Add an access point" opens the edit screen over the network screen.
            Activity edit = Screens.next(net);
            ((EditText) edit.findViewById(R.id.ssidEditText)).setText("Office");
            ((Spinner) edit.findViewById(R.id.securitySpinner)).setSelection(2);     // WPA/WPA2
            // Runs the spinner's selection on the main looper before the password is typed.
            ShadowLooper.idleMainLooper();
            ((EditText) edit.findViewById(R.id.passwordEditText)).setText("secret123");
            BleUi.apply(edit);
            // The network screen is resumed by hand, as after returning from the edit screen, so
            // it shows the saved slot.
            new Instrumentation().callActivityOnResume(net);

            ((Switch) net.findViewById(R.id.enableWlanSwitch)).setChecked(true);
            // Each change is written to the logger while a message shows, so the next tap waits
            // until it hides.
            BleUi.waitFor("upload on", () -> net.findViewById(R.id.messageContainer).getVisibility() != View.VISIBLE);
            net.findViewById(R.id.uploadIntervalContainer).performClick();
            BleUi.pick("30min");
            BleUi.waitFor("interval set", () -> net.findViewById(R.id.messageContainer).getVisibility() != View.VISIBLE);

            net.findViewById(R.id.connection1Container).performClick();
            BleUi.pick("Test the connection");
            // Both must hold: byte 7 of the logger's last upload is set and the testing message
            // has gone.
            BleUi.waitFor("tested", () -> l.getLastUpload()[7] != 0 && net.findViewById(R.id.testingMessageContainer).getVisibility() != View.VISIBLE);
            assertTrue(BleUi.texts(net), BleUi.texts(net).contains("| Connected successfully. |"));

            net.findViewById(R.id.connection1Container).performClick();
            BleUi.pick("Connect with WPS");
            // Choosing WPS opens its own screen, whose title is checked; then all three screens
            // close back to the list.
            Activity wps = Screens.next(net);
            assertEquals("Connect with WPS", wps.getTitle().toString());
            BleUi.backToList(main, wps, net, menu);
        }
        byte[] slot = wb.readArea(Logger.EE_WLAN1);
        // The SSID is read as 6 bytes from offset 2, the length of "Office".
        assertEquals("1 6 Office", slot[0] + " " + slot[1] + " " + new String(slot, 2, 6, "UTF-8"));
        assertEquals("secret123", new String(wb.readArea(Logger.EE_PASS1), 0, 9, "UTF-8"));
        byte[] up = wb.readArea(Logger.EE_UPLOAD);
        // The 30min interval is stored as 1800 seconds (30 × 60) in the two bytes at offset 4.
        assertEquals("1 1800", up[0] + " " + u16(up, 4));
        slot = xa.read(Logger7xA.Block.WLAN1);
        // The 7xA's slot also holds the byte at offset 0x22, which must be 2.
        assertEquals("1 6 Office 2", slot[0] + " " + slot[1] + " " + new String(slot, 2, 6, "UTF-8") + " " + slot[0x22]);
        up = xa.read(Logger7xA.Block.UPLOAD);
        assertEquals("1 1800", up[0] + " " + u16(up, 4));
        assertEquals(BleLogger.UP_SUCCESS, xa.getLastUpload()[7]);
        // saved after each change, yet each logger's row keeps one settings and one current-values row
        assertEquals(2, App.realm.where(Wf7DeviceInfoEntity.class).findAll().size());
        assertEquals(2, App.realm.where(Wf7SettingsEntity.class).findAll().size());
        assertEquals(2, App.realm.where(Wf7CurrentEntity.class).findAll().size());
    }

    /** An access point the phone's scan found is picked, its password typed, and slot 2 then holds it. */
    @Test
    public void searchAccessPoint() throws Exception {
        // The phone's Wi-Fi scan is faked with one access point, so the search list has exactly
        // one row.
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Warehouse", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity net = BleUi.openSetting(menu, "Network settings");
            net.findViewById(R.id.connection2Container).performClick();
            BleUi.pick("Search for access points");
            Activity search = Screens.next(net);
            ListView aps = search.findViewById(R.id.apListView);
            // The scan's results reach the list asynchronously, so the test waits until its one
            // row shows.
            BleUi.waitFor("scan", () -> aps.getCount() == 1);
            assertTrue(BleUi.texts(search), BleUi.texts(search).endsWith("| Warehouse"));
            // Tapping row 0 chooses "Warehouse" and asks for its password.
            aps.performItemClick(aps.getAdapter().getView(0, null, aps), 0, 0);
            BleUi.ok(BleUi.dialog("Enter the password of Warehouse."), "stock4567");
            // The test upload question is confirmed with no input; the search screen must then
            // finish.
            BleUi.ok(BleUi.dialog("test upload"), null);
            assertTrue(search.isFinishing());
            BleUi.backToList(main, net, menu);
        }
        byte[] slot = wb.readArea(Logger.EE_WLAN2);
        assertEquals("Warehouse", new String(slot, 2, 9, "UTF-8"));
        assertEquals("stock4567", new String(wb.readArea(Logger.EE_PASS2), 0, 9, "UTF-8"));
        slot = xa.read(Logger7xA.Block.WLAN2);
        // On the 7xA the SSID is at offset 2 and the password at offset 64 of the same slot block.
        assertEquals("Warehouse stock4567", new String(slot, 2, 9, "UTF-8") + " " + new String(slot, 64, 9, "UTF-8"));
    }

    /**
     * Reads two bytes little-endian: bytes 0xB0, 0x04 give 0x04B0 = 1200.
     */
    private static int u16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }
}
