package com.lansatec.android.tdthermo.ble;

import android.app.Activity;
import android.widget.Spinner;

import com.lansatec.android.tdthermo.BleLink;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.logger.BleLogger;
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
}
