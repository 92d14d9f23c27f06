package com.lansatec.android.tdthermo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lansatec.android.tdthermo.warning.StartWarnings;
import com.lansatec.android.tdthermo.wifi.PhoneWifi;

import standin.logger.Logger;
import standin.wss.WebStorageServer;

/**
 * The start: opens the app as a user does, from the manifest's launcher activity, and shows each
 * screen that follows (its visible texts on the console, a PNG under target/screens).
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneWifi.class)
public class StartApp {

    /**
     * The web storage host the app talks to; a new one for each test.
     */
    private WebStorageServer webStorage;

    @Before
    public void startHosts() throws Exception {
        webStorage = WebStorageServer.startWithSeed();   // web storage on 127.0.0.1:18080, seed.txt
    }

    @After
    public void stopHosts() {
        // Stopped after each test, failed or not, so the next test can start its own on the same
        // port.
        webStorage.stop();
    }

    @Test
    public void start() throws Exception {
        Logger logger = new Logger(0x5236ABCDL);        // a TR-72wb in the phone's Wi-Fi range, recording for a day
        logger.setNames("Store 2F", "Office", "Temp", "Humid");
        // Recording began 24 * 3600 = 86400 seconds before the logger's clock, so a day of records
        // is there.
        logger.startRecording(logger.now() - 24 * 3600, 600, true);
        // Both the Wi-Fi logger and the Bluetooth loggers are in place before launch, so the first
        // screens already find them.
        PhoneWifi.up(logger);
        BleLink.inRange(BleLink.startLoggers());        // a 7wb and a 7xA logger in Bluetooth range
        Activity screen = Screens.launch();
        Activity last = null;
        int n = 1;
        // Follows each screen's own next activity until one starts nothing; last is then the
        // device list the flows below begin from.
        while (screen != null) {
            Screens.show(screen, n + "-" + screen.getClass().getSimpleName());
            last = screen;
            screen = Screens.next(screen);
            n++;
        }
        // Each flow returns the next screen number, so the PNG names keep the order of the whole
        // run.
        n = addWebStorageAccount(last, n);
        n = directWifi(last, n);
        n = bluetoothScan(last, n);
        // Taken down so later tests find neither the Wi-Fi logger nor the Bluetooth loggers.
        PhoneWifi.down();
        BleLink.stop();
    }

    /** The device list's Add tab: the Bluetooth loggers in range are listed for registration. */
    private int bluetoothScan(Activity main, int n) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationMain)).setSelectedItemId(R.id.navAddDevice);
        // Selecting the Add tab starts a new activity rather than switching a fragment.
        Activity add = Screens.next(main);
        ListView list = add.findViewById(R.id.bleListView);
        // Scan results arrive asynchronously; the two loggers from startLoggers are expected, and
        // the screen is shown even after a timeout.
        Screens.waitFor(() -> list.getCount() == 2);
        Screens.show(add, n++ + "-" + add.getClass().getSimpleName());
        return n;
    }

    /** From the device list's menu, Direct Wi-Fi: the logger's access point is joined and its device menu opens. */
    private int directWifi(Activity main, int n) throws Exception {
        main.findViewById(R.id.dcommContainer).performClick();
        Activity direct = Screens.next(main);
        ListView list = direct.findViewById(R.id.apListView);
        // The access point list fills only after a Wi-Fi scan; until then the adapter may still be
        // null.
        PhoneWifi.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Screens.show(direct, n++ + "-" + direct.getClass().getSimpleName());
        // A row view is built from the adapter, since the list may not have laid out its rows yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity menu = Screens.next(direct);
        Screens.show(menu, n++ + "-" + menu.getClass().getSimpleName());
        return n;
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
        // The add screen finishes itself once the account is accepted; back() then destroys it and
        // resumes the settings screen.
        Screens.waitFor(add::isFinishing);
        Screens.back(add, settings);
        Screens.show(settings, n++ + "-" + settings.getClass().getSimpleName());
        Screens.back(settings, main);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The device list fills only after it is resumed and has asked the web storage for the
        // account's loggers.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Screens.show(main, n++ + "-" + main.getClass().getSimpleName());
        return n;
    }

    /** Warning notification settings, the warning alarm and push messages. */
    @Test
    public void warnings() throws Exception {
        // Kept in this class so it uses the web storage host that startHosts starts.
        StartWarnings.run(webStorage);
    }
}
