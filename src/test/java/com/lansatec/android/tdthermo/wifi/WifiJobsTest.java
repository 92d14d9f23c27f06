package com.lansatec.android.tdthermo.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.view.activity.DeviceMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.logger.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class WifiJobsTest {

    private static final long SERIAL = 0x5236ABCDL;     // a TR-72wb
    private final Logger logger = new Logger(SERIAL);
    private Activity direct;

    @Before
    public void up() throws Exception {
        logger.setNames("Store 2F", "Office", "Temp", "Humid");
        PhoneWifi.up(logger);
    }

    @After
    public void down() {
        PhoneWifi.down();
    }

    /** Presses a button of the dialog fragment with that tag, once it is shown. */
    private static void press(Activity a, String tag, int which) throws InterruptedException {
        assertTrue(PhoneWifi.waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null));
        Dialog d = ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static WifiManager wifi() {
        return (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** From the start: the device list's menu, Direct Wi-Fi, the logger's access point picked; the device menu. */
    private DeviceMenuActivity deviceMenu() throws Exception {
        Activity main = Screens.next(Screens.launch());
        main.findViewById(R.id.dcommContainer).performClick();
        direct = Screens.next(main);
        ListView list = direct.findViewById(R.id.apListView);
        assertTrue(PhoneWifi.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertTrue(Screens.texts(direct).contains(PhoneWifi.ssid(logger)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (DeviceMenuActivity) Screens.next(direct);
    }

    /** Job 16: the logger's access point is listed and joined, its settings read and saved, the device menu opens; back closes the link. */
    @Test
    public void directWifiOpensDeviceMenuAndBackCloses() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        assertTrue(Screens.texts(menu).contains("Store 2F"));
        DeviceInfoLan lan = App.diMgr.get(SERIAL).lan;
        assertTrue(lan.getLanDevice().Sc_IsConnect_Lan());
        assertEquals("02:00:52:36:ab:cd", lan.macAddr);
        Wf7DeviceInfoEntity row = App.realm.where(Wf7DeviceInfoEntity.class).equalTo("serial", SERIAL).findFirst();
        assertEquals(DeviceInfoType.Lan.getValue(), row.deviceInfoType);

        shadowOf(menu).clickMenuItem(android.R.id.home);
        press(menu, "wifi_disconnect", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PhoneWifi.waitFor(menu::isFinishing));
        assertFalse(lan.getLanDevice().Sc_IsConnect_Lan());
        Intent forResult = shadowOf(direct).getNextStartedActivityForResult().intent;
        shadowOf(direct).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertTrue(direct.isFinishing());
        assertEquals("home", wifi().getConnectionInfo().getSSID().replace("\"", ""));
    }
}
