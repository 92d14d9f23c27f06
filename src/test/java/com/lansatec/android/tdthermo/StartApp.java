package com.lansatec.android.tdthermo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        BleLink.inRange(BleLink.startLoggers());
        Activity screen = Screens.launch();
        int n = 1;
        while (screen != null) {
            Screens.show(screen, n + "-" + screen.getClass().getSimpleName());
            screen = Screens.next(screen);
            n++;
        }
        BleLink.stop();
    }
}
