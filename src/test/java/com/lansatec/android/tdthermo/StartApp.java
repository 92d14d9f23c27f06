package com.lansatec.android.tdthermo;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.lansatec.android.tdthermo.warning.StartWarnings;

import standin.wss.WebStorageServer;

/**
 * The start: opens the app as a user does, from the manifest's launcher activity, and shows each
 * screen that follows (its visible texts on the console, a PNG under target/screens).
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private WebStorageServer webStorage;

    @Before
    public void startHosts() throws Exception {
        webStorage = WebStorageServer.startWithSeed();   // web storage on 127.0.0.1:18080, seed.txt
    }

    @After
    public void stopHosts() {
        webStorage.stop();
    }

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        Activity last = null;
        int n = 1;
        while (screen != null) {
            Screens.show(screen, n + "-" + screen.getClass().getSimpleName());
            last = screen;
            screen = Screens.next(screen);
            n++;
        }
        n = addWebStorageAccount(last, n);
    }

    /**
     * From the device list the user adds the seed's web-storage account (menu, App settings, Web
     * Storage account) and comes back to the list, which then shows that account's loggers.
     */
    private int addWebStorageAccount(Activity main, int n) throws Exception {
        main.findViewById(R.id.appSettingsContainer).performClick();
        Activity settings = Screens.next(main);
        settings.findViewById(R.id.accountContainer).performClick();
        Activity add = Screens.next(settings);
        ((EditText) add.findViewById(R.id.userIdEditText)).setText("demo0001");
        ((EditText) add.findViewById(R.id.passwordEditText)).setText("demopass1");
        Screens.show(add, n++ + "-" + add.getClass().getSimpleName());
        add.findViewById(R.id.addAccountButton).performClick();
        Screens.waitFor(add::isFinishing);
        Screens.back(add, settings);
        Screens.show(settings, n++ + "-" + settings.getClass().getSimpleName());
        Screens.back(settings, main);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Screens.show(main, n++ + "-" + main.getClass().getSimpleName());
        return n;
    }

    /** Warning notification settings, the warning alarm and push messages (jobs 21, 4, 20). */
    @Test
        public void warnings() throws Exception {
        StartWarnings.run(webStorage);
    }
}
