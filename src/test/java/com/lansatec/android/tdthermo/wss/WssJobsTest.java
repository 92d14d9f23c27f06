package com.lansatec.android.tdthermo.wss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.view.activity.WssAccountTopActivity;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;
import com.lansatec.android.tdthermo.view.notification.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.wss.WebStorageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-storage jobs, each run from the app's start
 * through its real screens against the web-storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WssJobsTest {

    /**
     * The one account that is seeded and signed in.
     */
    static final String ID = "user0001", PW = "pass0001";
    static final long WB = 0x30360001L, A = 0x303A0002L;   // TR-72wb (temperature, humidity), TR71A

    private WebStorageServer server;

    @Before
    public void startServer() throws Exception {
        // Seed lines are '|'-separated records. Each set line gives key=value settings for one
        // serial, and each warning line adds one warning to A's history.
        server = new WebStorageServer();
        server.loadSeed(new StringReader(String.join("\n",
                "support|20250101",
                "account|" + ID + "|" + PW,
                "device|30360001|" + ID,
                "set|30360001|name=Cold store|group=Site B|interval=600|battery=4|lastupdate=1700000600|ch1.value=4.0|ch2.type=209|ch2.value=55.0",
                "device|303A0002|" + ID,
                "set|303A0002|name=Freezer|group=Site A|interval=300|timediff=540|condition=519|battery=2|lastupdate=1700000300|ch1.value=-12.0|ch1.upper=-15.0|ch1.judge=60|ch2.value=20.0",
                "warning|303A0002|1700000000|10|1|-14.5|C",
                "warning|303A0002|1700000600|10|1|-16.0|C")));
        // Twelve records for A, 300 s apart, from 1699996700 to 1700000000, with dataIDs 100–111
        // and ch1 from -20.0 to -9.0.
        for (int i = 0; i < 12; i++) {
            server.addRecord(A, 1699996700L + 300 * i, 100 + i, -20.0 + i, 20.0);
        }
        server.start();
    }

    @After
    public void stopServer() {
        // A fresh server per test keeps one test's pending settings, favourites or deletions from
        // reaching the next.
        server.stop();
    }

    /** A wrong password shows the server's error; the right one is kept and shown. */
    @Test
    public void addAccount() throws Exception {
        // Launch lands on a first screen, and the next one is the main screen.
        Activity main = Screens.next(Screens.launch());
        main.findViewById(R.id.appSettingsContainer).performClick();
        Activity settings = Screens.next(main);
        settings.findViewById(R.id.accountContainer).performClick();
        Activity add = Screens.next(settings);

        // The wrong password must show the server's error in a dialog and store no account.
        enterAccount(add, ID, "wrong");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(App.getAppString(R.string.wss_error4000), dialogMessage());
        assertTrue(AppSettingsEntity.get().realmGet$wssAccounts().isEmpty());

        enterAccount(add, ID, PW);
        // With the right password the add screen finishes by itself, and the test waits for it.
        assertTrue(Screens.waitFor(add::isFinishing));
        Screens.back(add, settings);
        assertTrue(Screens.texts(settings).contains(ID));
        // Now that an account exists, the same row opens the account list instead of the add
        // screen.
        settings.findViewById(R.id.accountContainer).performClick();
        Activity top = Screens.next(settings);
        assertTrue(top instanceof WssAccountTopActivity);
        assertEquals(ID, ((ListView) top.findViewById(R.id.accountListView)).getItemAtPosition(0));
    }

    /** The list from the server, sort tabs, search, favourites, refresh and delete. */
    @Test
    public void deviceList() throws Exception {
        signIn();
        Activity main = Screens.next(Screens.launch());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Both seeded loggers must arrive from the server before sorting and searching make sense.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 2));
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationMain);

        // On the warnings tab Freezer comes first; its row is checked for the warning background,
        // the battery=2 icon and its ch1 value.
        tabs.setSelectedItemId(R.id.navWarnings);
        settle();
        assertEquals("Freezer", name(list, 0));
        View freezer = list.getChildAt(0);
        assertEquals(App.getAppColor(R.color.dev_item_background_warning), ((ColorDrawable) freezer.getBackground()).getColor());
        assertEquals(R.mipmap.ic_main_battery2_on, shadowOf(((android.widget.ImageView) freezer.findViewById(R.id.image_battery)).getDrawable()).getCreatedFromResId());
        assertEquals("-12.0", ((TextView) freezer.findViewById(R.id.ch1_text)).getText().toString());
        // On the updated tab Cold store comes first, and it has the later lastupdate (1700000600
        // against 1700000300).
        tabs.setSelectedItemId(R.id.navUpdated);
        settle();
        assertEquals("Cold store", name(list, 0));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_menu).getActionView();
        // "site a" finds only the Freezer's group "Site A", so the search ignores case and covers
        // the group.
        search.setQuery("site a", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);

        // Rows are still in updated order (Cold store, Freezer), so favourites are stored in click
        // order as [WB, A].
        list.getChildAt(0).findViewById(R.id.chk_favorite).performClick();
        list.getChildAt(1).findViewById(R.id.chk_favorite).performClick();
        assertEquals(Arrays.asList(WB, A), AppSettingsEntity.get().realmGet$favoriteDeviceSerials());
        tabs.setSelectedItemId(R.id.navFavorite);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        settle();
        // With edit mode on, the test drives the drag callback directly: movement flags, a move of
        // row 0 onto row 1, then clearView. The saved order must become [A, WB].
        ItemTouchHelper.Callback drag = touchCallback(list);
        RecyclerView.ViewHolder first = list.getChildViewHolder(list.getChildAt(0));
        drag.getMovementFlags(list, first);
        assertTrue(drag.onMove(list, first, list.getChildViewHolder(list.getChildAt(1))));
        drag.clearView(list, first);
        assertEquals(Arrays.asList(A, WB), AppSettingsEntity.get().realmGet$favoriteDeviceSerials());
        // The edit item toggles, so this click leaves edit mode before the refresh.
        shadowOf(main).clickMenuItem(R.id.action_edit);

        // The listener is read by reflection and called, because Robolectric has no pull gesture.
        // The new value set on the server must appear on screen.
        server.set(WB, "ch1.value", "6.5");
        ((SwipeRefreshLayout.OnRefreshListener) field(main.findViewById(R.id.mainSwipeRefresh), SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("6.5")));

        shadowOf(main).clickMenuItem(R.id.action_edit);
        settle();
        // After the reorder A is row 0; swiping it right asks for confirmation, and OK removes it
        // from the server, leaving only WB.
        drag.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.RIGHT);
        clickOk();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList(WB), server.getDeviceSerials(ID));
    }

    /**
     * Adding a logger to web storage with no account yet leads to adding one (a read-only
     * ID refused there); a wrong registration code is refused before anything is sent.
     */
    @Test
    public void registerDevice() throws Exception {
        // A read-only account that the app must refuse to use for registering.
        server.addAccount("rview01", "viewpass");
        Activity main = Screens.next(Screens.launch());
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationMain)).setSelectedItemId(R.id.navAddDevice);
        // The web storage switch is on and no account is stored, so adding the logger first opens
        // the account screen.
        Activity add = Screens.next(main);
        ((EditText) add.findViewById(R.id.serialEditText)).setText("303A0003");
        ((EditText) add.findViewById(R.id.codeEditText)).setText(WebStorageServer.regCode(0x303A0003L));
        ((Switch) add.findViewById(R.id.webStorageSwitch)).setChecked(true);
        add.findViewById(R.id.addDeviceButton).performClick();
        Activity account = Screens.next(add);

        enterAccount(account, "rview01", "viewpass");
        // The read-only ID is turned away with a toast that names it, and the screen stays open.
        assertEquals(String.format(App.getAppString(R.string.wssacccount_message_read_only_id), "rview01"), ShadowToast.getTextOfLatestToast());
        enterAccount(account, ID, PW);
        assertTrue(Screens.waitFor(account::isFinishing));
        // Robolectric does not pass a finished activity's result back on its own, so the account
        // screen's result code is handed to the add screen by hand.
        shadowOf(add).receiveResult(new Intent(add, account.getClass()), shadowOf(account).getResultCode(), null);
        clickOk();
        // After OK, registration reaches the server, and the success toast names the new serial.
        assertTrue(Screens.waitFor(() -> server.getDeviceSerials(ID).contains(0x303A0003L)));
        assertTrue(Screens.waitFor(() -> String.format(App.getAppString(R.string.adddevice_message_success), "303A0003")
                .equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) add.findViewById(R.id.serialEditText)).setText("303A0004");
        ((EditText) add.findViewById(R.id.codeEditText)).setText("12345678");
        add.findViewById(R.id.addDeviceButton).performClick();
        settle();
        assertEquals(App.getAppString(R.string.adddevice_message_invalid_registration_code), dialogMessage());
        // The server still holds just WB, A and 303A0003, so the refused code sent nothing.
        assertEquals(3, server.getDeviceSerials(ID).size());
    }

    /** The device menu downloads the records, graphs them and saves them as a record file. */
    @Test
    public void recordsFromWebStorage() throws Exception {
        signIn();
        Activity menu = deviceMenu(A);
        GraphFragment graph = (GraphFragment) ((androidx.fragment.app.FragmentActivity) menu).getSupportFragmentManager().findFragmentById(R.id.graphFragment);
        // Opening the device menu downloads the records, and the graph's first channel must show
        // all twelve.
        assertTrue(Screens.waitFor(() -> graph.getChDataNum(0) == 12));

        shadowOf(menu).clickMenuItem(R.id.deviceMenuSave);
        settle();
        // Saving writes a record file marked as from web storage, with the seeded count and first
        // time.
        RecordFileEntity file = App.realm.where(RecordFileEntity.class).findFirst();
        assertEquals(RecordFileEntity.METHOD_WSS, file.realmGet$method());
        assertEquals(12, file.realmGet$dataCount());
        assertEquals(1699996700L, file.realmGet$firstDataUnixtime());
        assertTrue(dialogMessage().startsWith(App.getAppString(R.string.device_menu_save_success)));
    }

    /** The recording, warning, name, detail and upload-interval settings: each screen's change reaches the server as pending. */
    @Test
    public void settingsBecomePending() throws Exception {
        signIn();
        Activity menu = deviceMenu(A);
        // menu rows: recording, names, warnings, network, other settings
        Activity names = menuItem(menu, 1);
        ((EditText) names.findViewById(R.id.deviceNameEditText)).setText("Deep freezer");
        names.findViewById(R.id.applyButton).performClick();
        assertTrue(Screens.waitFor(() -> server.getPending(A) != null));
        assertEquals("Deep freezer", server.getPending(A).loggerName);

        Activity recording = menuItem(menu, 0);
        recording.findViewById(R.id.applyButton).performClick();
        // Recording settings ask for confirmation; after OK, the pending flags must include a
        // recording start at A's seeded 300 s interval.
        clickOk();
        assertTrue(Screens.waitFor(() -> (server.getPending(A).flags & WebStorageServer.P_REC_START) != 0));
        assertEquals(300, server.getPending(A).recIntervalSec);

        int[] flags = {WebStorageServer.P_WARNING, WebStorageServer.P_NETWORK, WebStorageServer.P_TIME | WebStorageServer.P_UNIT};
        for (int i = 0; i < 3; i++) {
            // Each flag is cleared on the server first, so seeing it set again proves that this
            // screen's apply sent it.
            server.getPending(A).flags &= ~flags[i];
            menuItem(menu, 2 + i).findViewById(R.id.applyButton).performClick();
            int flag = flags[i];
            assertTrue(Screens.waitFor(() -> (server.getPending(A).flags & flag) == flag));
        }
        WebStorageServer.Pending p = server.getPending(A);
        // The seeded upper limit of -15.0 for ch1 is expected here as 1000 - 150.
        assertEquals(1000 - 150, p.ch1Upper);
        assertEquals(600, p.uploadIntervalSec);
        // Matches A's seeded timediff of 540.
        assertEquals(540, p.timeDiffMin);
    }

    /** The pending settings are shown from the server and cancelled there. */
    @Test
    public void pendingShownAndCancelled() throws Exception {
        signIn();
        Activity menu = deviceMenu(A);
        Activity names = menuItem(menu, 1);
        ((EditText) names.findViewById(R.id.ch1NameEditText)).setText("Shelf 1");
        names.findViewById(R.id.applyButton).performClick();
        // Waiting for the names screen to finish makes sure the change is pending before the
        // pending screen loads.
        assertTrue(Screens.waitFor(names::isFinishing));

        shadowOf(menu).clickMenuItem(R.id.deviceMenuPending);
        Activity pending = Screens.next(menu);
        ListView rows = pending.findViewById(R.id.pendingListView);
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null));
        assertTrue(Screens.texts(pending).contains(App.getAppString(R.string.setting_menu_name)));
        assertTrue(Screens.texts(pending).contains("Shelf 1"));

        // Applying on the pending screen and confirming cancels on the server and also clears the
        // app's pending flag.
        pending.findViewById(R.id.applyButton).performClick();
        clickOk();
        assertTrue(Screens.waitFor(pending::isFinishing));
        assertNull(server.getPending(A));
        assertFalse(App.diMgr.get(A).wss.hasWssPending());
    }

    /** A saved Wi-Fi record file is uploaded from the file list and becomes server records. */
    @Test
    public void uploadSavedFile() throws Exception {
        signIn();
        RecordFileEntity f = new RecordFileEntity();
        // A LAN-method file for WB, which the file list can upload to web storage.
        f.method = RecordFileEntity.METHOD_LAN;
        f.id = 1;
        f.saveDate = new Date();
        f.serial = WB;
        f.loggerName = "Cold store";
        f.recIntervalSec = 600;
        f.dataCount = 2;
        // Two records 600 s apart, matching recIntervalSec, with the last dataID at header offset
        // 34.
        f.firstDataUnixtime = 1700001200L;
        f.lastDataUnixtime = 1700001800L;
        f.ch1Type = 13;
        f.ch2Type = 209;
        f.isCelsius = true;
        f.cmdHeader = new byte[64];
        f.cmdHeader[34] = 50;    // last data ID
        f.cmdRecord = new byte[]{0x4A, 0x04, 0x3A, 0x06, 0x4B, 0x04, 0x3B, 0x06};   // 9.8 °C 59.4 %, 9.9 °C 59.5 %
        // The file is inserted straight into Realm, so the file list finds it without any
        // download.
        App.doc(() -> App.realm.insert(f));

        Activity top = deviceTop(Screens.next(Screens.launch()), WB);
        ((BottomNavigationView) top.findViewById(R.id.bottomNavigationDevice)).setSelectedItemId(R.id.view_file);
        Activity files = Screens.next(top);
        ((BottomNavigationView) files.findViewById(R.id.bottomNavigationFile)).setSelectedItemId(R.id.wss);
        clickOk();
        assertTrue(Screens.waitFor(() -> server.getRecords(WB).size() == 2));
        // The second uploaded record carries the file's last time, last dataID and channel values.
        WebStorageServer.Record last = server.getRecords(WB).get(1);
        assertEquals(1700001800L, last.unixtime);
        assertEquals(50, last.dataID);
        assertEquals(9.9, last.ch1, 1e-9);
        assertEquals(59.5, last.ch2, 1e-9);
        assertEquals(App.getAppString(R.string.file_message_send_success), ShadowToast.getTextOfLatestToast());
    }

    /** The warning history comes from the server, the newest warning at the top. */
    @Test
    public void warningHistory() throws Exception {
        signIn();
        Activity top = deviceTop(Screens.next(Screens.launch()), A);
        ((BottomNavigationView) top.findViewById(R.id.bottomNavigationDevice)).setSelectedItemId(R.id.warning_history);
        Activity history = Screens.next(top);
        ListView rows = history.findViewById(R.id.warningsListView);
        // The warnings must be listed newest first: -16.0 (1700000600) above -14.5 (1700000000).
        // The seeded upper limit is shown as well.
        assertTrue(Screens.waitFor(() -> rows.getCount() == 2));
        assertTrue(Screens.textsOf(rows.getChildAt(0)).contains("-16.0 °C"));
        assertTrue(Screens.textsOf(rows.getChildAt(1)).contains("-14.5 °C"));
        assertEquals("-15.0 °C", ((TextView) history.findViewById(R.id.ch1UpperTextView)).getText().toString());
    }

    /** A new push token is registered with web storage for the app's accounts. */
    @Test
    public void pushTokenRegistered() throws Exception {
        signIn();
        // A new token from the messaging service must be registered on the server under the
        // signed-in account.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertTrue(Screens.waitFor(() -> server.getPushAccounts(false, "token-1").contains(ID)));
    }

    /** The daily support-information check sets the "new" badge, which a tap clears. */
    @Test
    public void supportInformationBadge() throws Exception {
        Activity main = Screens.next(Screens.launch());
        View badge = main.findViewById(R.id.hasNewInfoImageView);
        // The seeded support date 20250101 is newer than anything stored, so the check shows the
        // badge and stores that date.
        assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals(20250101L, AppSettingsEntity.get().realmGet$supportInfoLastUpdate());

        // Tapping the support row hides the badge and clears the stored show-new flag.
        main.findViewById(R.id.supportInfoContainer).performClick();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertFalse(AppSettingsEntity.get().realmGet$supportInfoShowNewIcon());
    }

    // ---- helpers ----

    /** The account as the app keeps it once it has been added. */
    private static void signIn() {
        // Writes the account straight into settings and makes it current, skipping the add-account
        // screens.
        AppSettingsEntity.get().upsert(ID, PW, true);
        App.setAccount(AppSettingsEntity.get().getWssAccount());
    }

    private static void enterAccount(Activity add, String id, String password) {
        ((EditText) add.findViewById(R.id.userIdEditText)).setText(id);
        ((EditText) add.findViewById(R.id.passwordEditText)).setText(password);
        // Tapping the button starts the account check; any result arrives later as a dialog, a
        // toast or the screen finishing.
        add.findViewById(R.id.addAccountButton).performClick();
    }

    /** The device list's row of the serial, tapped: the device top screen. */
    private static Activity deviceTop(Activity main, long serial) throws Exception {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Rows show the serial as eight upper-case hex digits, the same format used here to find
        // the row.
        String text = String.format("%08X", serial);
        // The wait result is not asserted; if the row never appears, no row is clicked and
        // Screens.next fails instead.
        Screens.waitFor(() -> Screens.texts(main).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.serial_text)).getText().toString().equals(text)) {
                list.getChildAt(i).findViewById(R.id.centerContainer).performClick();
            }
        }
        return Screens.next(main);
    }

    /** Device top, then its Web Storage tab: the device menu, with its records downloaded. */
    private static Activity deviceMenu(long serial) throws Exception {
        Activity top = deviceTop(Screens.next(Screens.launch()), serial);
        ((BottomNavigationView) top.findViewById(R.id.bottomNavigationDevice)).setSelectedItemId(R.id.connect_wss);
        Activity menu = Screens.next(top);
        // The wait ends once the downloaded records are set on the device's web-storage info, and
        // settle then lets the menu draw.
        Screens.waitFor(() -> ((DeviceInfoWss) App.diMgr.get(serial).wss).records != null);
        settle();
        return menu;
    }

    /** Lets posted work and a layout pass run. */
    private static void settle() {
        // Five idles of 20 ms each let chained posts and a layout pass run on the main looper.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static Activity menuItem(Activity menu, int position) throws Exception {
        ((ListView) menu.findViewById(R.id.menuList)).performItemClick(null, position, position);
        return Screens.next(menu);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.devname_text)).getText().toString();
    }

    private static void clickOk() throws Exception {
        // Waits until an AlertDialog is showing before pressing its positive button, because many
        // dialogs appear after background work.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static String dialogMessage() {
        // Reads the standard message view of the most recent dialog, whatever kind it is.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches to the list as an item decoration, so it is found among the
        // decorations and its private callback is read.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field(list.getItemDecorationAt(i), ItemTouchHelper.class, "mCallback");
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField looks only at the class passed in, so callers pass the class that
        // declares the field, not the object's runtime class.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
