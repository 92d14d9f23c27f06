package com.lansatec.android.tdthermo.ble;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Switch;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.BleLink;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.logger.BleLogger;
import standin.logger.Logger;
import standin.logger.Logger7xA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings jobs over Bluetooth LE, each on a 7wb and a 7xA logger, from the start. */
@RunWith(RobolectricTestRunner.class)
public class BleSettingsJobsTest {

    private BleLogger wb;
    private Logger7xA xa;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        BleUi.freshApp();
        BleLogger[] loggers = BleLink.startLoggers();
        wb = loggers[0];
        xa = (Logger7xA) loggers[1];
        BleLink.inRange(wb, xa);
        BleUi.registeredEarlier(wb.getSerial());
        BleUi.registeredEarlier(xa.getSerial());
        main = Screens.next(Screens.launch());
    }

    @After
    public void tearDown() throws Exception {
        BleLink.stop();
        BleUi.freshApp();
    }

    /** Job 8: recording stop, then an immediate start with a new interval. */
    @Test
    public void job8_recordingStopAndStart() throws Exception {
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity rec = BleUi.openSetting(menu, "Recording settings");
            BleUi.select(rec.findViewById(R.id.actionSpinner), "Stop recording");
            BleUi.apply(rec);
            assertFalse(l.isRecording());

            rec = BleUi.openSetting(menu, "Recording settings");
            BleUi.select(rec.findViewById(R.id.actionSpinner), "Start now");
            BleUi.select(rec.findViewById(R.id.intervalSpinner), "1min");
            long now = System.currentTimeMillis() / 1000;
            BleUi.apply(rec);
            assertTrue(l.isRecording());
            assertEquals(60, l.getRecIntervalSec());
            assertTrue(Math.abs(l.getRecStartUnixtime() - (now + 3)) <= 2);
            BleUi.backToList(main, menu);
        }
    }

    /** Job 9: an upper limit on ch1 below the current value: the logger keeps it and warns. */
    @Test
    public void job9_warningLimits() throws Exception {
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity warn = BleUi.openSetting(menu, "Warning settings");
            ((Switch) warn.findViewById(R.id.ch1UpperLimitSwitch)).setChecked(true);
            warn.findViewById(R.id.ch1UpperLimitContainer).performClick();
            BleUi.ok(BleUi.dialog("Upper limit"), "20.0");
            warn.findViewById(R.id.ch1JudgementTimeContainer).performClick();
            BleUi.pick("1min");
            BleUi.apply(warn);
            assertTrue((l.manufacturerData()[9] & (l == wb ? 0x01 : 0x10)) != 0);    // ch1 warns
            BleUi.backToList(main, menu);
        }
        byte[] w = wb.readArea(Logger.EE_WARN);
        assertEquals(0x02, w[0] & 0x0F);                            // ch1 upper only
        assertEquals(1200, u16(w, 2));                              // 20.0 °C
        assertEquals(60, u16(w, 6));
        w = xa.read(Logger7xA.Block.WARN);
        assertEquals(0x0207, u16(w, 0) & 0x1B07);                  // normal mode, ch1 upper only
        assertEquals(60, u16(w, 2));
        assertEquals(1200, u16(w, 8));
    }

    /** Job 10: new names reach the logger, and its advertisement then carries the new logger name. */
    @Test
    public void job10_names() throws Exception {
        for (BleLogger l : new BleLogger[]{wb, xa}) {
            Activity menu = BleUi.openMenu(main, l);
            Activity names = BleUi.openSetting(menu, "Name settings");
            String n = l == wb ? "Freezer 2" : "Cold room north";
            ((EditText) names.findViewById(R.id.deviceNameEditText)).setText(n);
            ((EditText) names.findViewById(R.id.groupNameEditText)).setText("Lab");
            ((EditText) names.findViewById(R.id.ch1NameEditText)).setText("Top");
            ((EditText) names.findViewById(R.id.ch2NameEditText)).setText("Bottom");
            BleUi.apply(names);
            assertEquals(n + "|Lab|Top|Bottom", l.getName(0) + "|" + l.getName(1) + "|" + l.getName(2) + "|" + l.getName(3));
            assertEquals(n, App.diMgr.get(l.getSerial()).getLoggerName());
            BleUi.backToList(main, menu);
        }
    }

    private static int u16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }
}
