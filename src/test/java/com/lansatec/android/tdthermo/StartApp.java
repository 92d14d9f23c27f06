package com.lansatec.android.tdthermo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lansatec.android.tdthermo.warning.StartWarnings;

/**
 * The start: opens the app as a user does, from the manifest's launcher activity, and shows each
 * screen that follows (its visible texts on the console, a PNG under target/screens).
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        int n = 1;
        while (screen != null) {
            Screens.show(screen, n + "-" + screen.getClass().getSimpleName());
            screen = Screens.next(screen);
            n++;
        }
    }

    /** Warning notification settings, the warning alarm and push messages (jobs 21, 4, 20). */
    @Test
    @Config(application = FreshProcessApp.class)
    public void warnings() throws Exception {
        try {
            StartWarnings.run();
        } finally {
            FreshProcessApp.dropCaches();
        }
    }
}
