package com.lansatec.android.tdthermo.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettingsResult;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.view.activity.NetworkSettingsActivity;
import com.lansatec.android.tdthermo.view.activity.WssAccountAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import standin.logger.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web pages (account pages, WPS help) and the drawer's browser links. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Activity page;

    /** Opens the page the click leads to: its title, the URL its WebView loaded, whether "open in browser" shows. */
    private String open(Activity from, Runnable click) throws Exception {
        click.run();
        // Kept in a field so the test can act on the last page opened (its "open" menu item).
        page = Screens.next(from);
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // Returns "title | loaded URL | open-item visible" so each page is checked with one
        // string.
        return page.getTitle() + " | " + shadowOf((WebView) page.findViewById(R.id.containerWebView)).getLastLoadedUrl()
                + " | " + toolbar.getMenu().findItem(R.id.open).isVisible();
    }

    /** The URL of the browser the activity asked for after the click. */
    private static String browser(Activity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        // Consumes the started intent, so each call sees only the activity its own click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void webPagesOpenWithTheirUrlAndTitle() throws Exception {
        // the account screen's two links, each in the app's web page screen, which can hand the page to the browser
        Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WssAccountAddActivity.class));
        assertEquals("Forgot your password? | http://127.0.0.1:18080/account/password-reset | true",
                open(add, () -> add.findViewById(R.id.forgotPasswordTextView).performClick()));
        assertEquals("Create an account | http://127.0.0.1:18080/account/create | true",
                open(add, () -> add.findViewById(R.id.createAccountTextView).performClick()));
        // The page here is "Create an account"; its "open" item hands the same URL to the browser
        // with ACTION_VIEW.
        shadowOf(page).clickMenuItem(R.id.open);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/account/create", intent.getAction() + " " + intent.getDataString());

        // the WPS help of a Bluetooth logger's Wi-Fi slot: the app's own page, not offered to the browser.
        // The logger's settings are put on it as Action.getSettings leaves them after a Bluetooth read.
        long serial = 0x5F350101L;
        byte[] adv = {0x19, 0x03, 0x01, 0x01, 0x35, 0x5F, 0x0D, (byte) 0xD0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Registers the logger in App.diMgr under this serial, which NetworkSettingsActivity looks
        // up from its "serial" extra.
        App.diMgr.update(new BleDevice7wb(null, "5F350101", adv, -50));
        ScmdWf7GetSettingsResult settings = new ScmdWf7GetSettingsResult();
        System.arraycopy(new Logger(serial).settingsBlock(), 0, settings.rawdata, 0, settings.rawdata.length);
        App.diMgr.get(serial).ble.setSettingsResult(settings);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingsActivity.class);
        i.putExtra("serial", serial);
        i.putExtra("DeviceInfoType", DeviceInfoType.Ble);
        Activity net = Screens.open(i);
        assertEquals("Connect with WPS | file:///android_asset/wps/index.html | false", open(net, () -> {
            net.findViewById(R.id.connection1Container).performClick();
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            ListAdapter menu = list.getAdapter();
            // The item is found by its label, not its position, so the menu's order does not
            // matter.
            for (int k = 0; k < menu.getCount(); k++) {
                TextView label = menu.getView(k, null, list).findViewById(android.R.id.text1);
                if (label.getText().toString().equals("Connect with WPS")) list.performItemClick(null, k, k);
            }
        }));
        try (InputStream in = page.getAssets().open("wps/index.html")) {
            // "\\A" makes the whole stream a single token, so the full page is searched.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Connecting with WPS</h1>"));
        }

        // the drawer's links open the browser
        Activity main = Screens.next(Screens.launch());
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/tdthermo/help", browser(main, R.id.helpContainer));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/tdthermo/support", browser(main, R.id.supportInfoContainer));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/tdthermo/inquiry", browser(main, R.id.inquiryContainer));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/shop", browser(main, R.id.shopContainer));
    }
}
