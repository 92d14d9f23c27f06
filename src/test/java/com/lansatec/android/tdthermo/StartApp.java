package com.lansatec.android.tdthermo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lansatec.android.tdthermo.wifi.PhoneWifi;

import standin.logger.Logger;

/**
 * The start: opens the app as a user does, from the manifest's launcher activity, and shows each
 * screen that follows (its visible texts on the console, a PNG under target/screens).
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneWifi.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Logger logger = new Logger(0x5236ABCDL);        // a TR-72wb in the phone's Wi-Fi range, recording for a day
        logger.setNames("Store 2F", "Office", "Temp", "Humid");
        logger.startRecording(logger.now() - 24 * 3600, 600, true);
        PhoneWifi.up(logger);
        Activity screen = Screens.launch();
        int n = 1;
        while (screen != null) {
            Screens.show(screen, n + "-" + screen.getClass().getSimpleName());
            screen = Screens.next(screen);
            n++;
        }
        PhoneWifi.down();
    }
}
