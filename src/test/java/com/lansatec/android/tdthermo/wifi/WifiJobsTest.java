/*
 * Runs the app's screens end to end over Wi-Fi against one logger that PhoneWifi's TCP server
 * answers as. Each test goes from the launch screen through Direct Wi-Fi to the device menu,
 * drives one settings screen, and then checks the bytes the Logger holds and the app's
 * DeviceInfoLan. settle queues an action that finishes at once and waits for its success, and
 * several helpers call it. The other helpers open menu entries, choose spinner items, press
 * buttons in dialog fragments found by tag, and pick rows in list dialogs. The dialog helpers
 * handle both the framework's and AppCompat's AlertDialog.
 */
package com.lansatec.android.tdthermo.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.CreateTRZ;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.activity.DeviceMenuActivity;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.logger.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class WifiJobsTest {

    /**
     * The same serial builds the logger and looks the device up in App.diMgr.
     */
    private static final long SERIAL = 0x5236ABCDL;     // a TR-72wb
    private final Logger logger = new Logger(SERIAL);
    /**
     * Kept by deviceMenu, so a test can later answer the result that the Direct Wi-Fi screen asked
     * for.
     */
    private Activity direct;

    @Before
    public void up() throws Exception {
        // The names go into the logger before the phone joins it, so the app reads them while
        // opening the device menu.
        logger.setNames("Store 2F", "Office", "Temp", "Humid");
        PhoneWifi.up(logger);
    }

    @After
    public void down() {
        PhoneWifi.down();
    }

    /** Opens the device menu's entry with that text, once the download has ended. */
    private static Activity open(DeviceMenuActivity menu, int text) throws InterruptedException {
        settle();
        // Entries are matched by comparing each adapter item's toString with the string resource's
        // text; if none matches, an AssertionError is thrown instead of returning null.
        ListView list = menu.findViewById(R.id.menuList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(menu.getString(text))) {
                list.performItemClick(null, i, i);
                return Screens.next(menu);
            }
        }
        throw new AssertionError("no menu entry " + menu.getString(text));
    }

    /** Waits until what the app's actions have started has ended and its results are shown. */
    private static void settle() throws InterruptedException {
        boolean[] done = {false};
        // The action does nothing but call onComplete; its onSuccess is the signal the wait polls.
        Action.exec(new Action.CommunicationCallback() {
            public void onChangeState(ComState state) { }
            public void onSuccess() { done[0] = true; }
            public void onError(ActionException e) { }
        }, e -> e.onComplete());
        // waitFor gives up after 10 s and returns false, which fails the test here.
        assertTrue(PhoneWifi.waitFor(() -> done[0]));
    }

    /** Selects the spinner's item that shows that text. */
    private static void select(Activity a, int spinner, String text) {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Items are compared after trim; when several match, the last one stays selected.
            if (s.getItemAtPosition(i).toString().trim().equals(text)) s.setSelection(i);
        }
        // Idling lets the selection listener run; the assertion then also fails if no item had
        // that text.
        ShadowLooper.idleMainLooper();
        assertEquals(text, s.getSelectedItem().toString().trim());
    }

    /** Presses a button of the dialog fragment with that tag, once it is shown, after typing the text (if any) into its field. */
    private static void press(Activity a, String tag, int which, String... text) throws InterruptedException {
        // The fragment may appear only after work off the main thread, so the code polls for its
        // tag.
        assertTrue(PhoneWifi.waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null));
        Dialog d = ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // The text goes into the first EditText found, searching the dialog's view tree depth
        // first.
        if (text.length > 0) firstEdit(d.getWindow().getDecorView()).setText(text[0]);
        button(d, which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Button button(Dialog d, int which) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    private static ListView list(Dialog d) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((androidx.appcompat.app.AlertDialog) d).getListView();
    }

    /** Picks the row at that position in the list dialog shown last. */
    private static void pick(int position) {
        ListView list = list(ShadowDialog.getLatestDialog());
        // The row's view is built from the adapter and passed with the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the row with that text in the list dialog shown last and presses OK. */
    private static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = list(d);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().trim().equals(text)) list.performItemClick(null, i, i);
        }
        // A non-null tag on the list is taken as the sign that a row was chosen before OK is
        // pressed.
        assertTrue(list.getTag() != null);
        button(d, DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth first through the children of any ViewGroup; returns null if the tree has no
        // EditText.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The screen shown again when the one above it has closed. */
    private static void resume(Activity a) {
        // The screen below is resumed explicitly, and the looper is idled so that whatever it does
        // on resume runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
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
        // Waits for the scan results to fill the list; the SSID check only shows that the logger
        // is somewhere in it, and row 0 is the one clicked.
        assertTrue(PhoneWifi.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertTrue(Screens.texts(direct).contains(PhoneWifi.ssid(logger)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (DeviceMenuActivity) Screens.next(direct);
    }

    /** The logger's access point is listed and joined, its settings read and saved, the device menu opens; back closes the link. */
    @Test
    public void directWifiOpensDeviceMenuAndBackCloses() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        assertTrue(Screens.texts(menu).contains("Store 2F"));
        DeviceInfoLan lan = App.diMgr.get(SERIAL).lan;
        assertTrue(lan.getLanDevice().Sc_IsConnect_Lan());
        // The expected MAC ends in 52:36:ab:cd, the four bytes of SERIAL.
        assertEquals("02:00:52:36:ab:cd", lan.macAddr);
        Wf7DeviceInfoEntity row = App.realm.where(Wf7DeviceInfoEntity.class).equalTo("serial", SERIAL).findFirst();
        // The device row saved in Realm must be marked as a Lan device.
        assertEquals(DeviceInfoType.Lan.getValue(), row.deviceInfoType);

        shadowOf(menu).clickMenuItem(android.R.id.home);
        // Home asks for confirmation under the tag wifi_disconnect; confirming closes the link and
        // finishes the menu.
        press(menu, "wifi_disconnect", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PhoneWifi.waitFor(menu::isFinishing));
        assertFalse(lan.getLanDevice().Sc_IsConnect_Lan());
        Intent forResult = shadowOf(direct).getNextStartedActivityForResult().intent;
        // The Direct Wi-Fi screen receives RESULT_CANCELED for the activity it started for a
        // result, and must then finish itself and leave the phone on its home network.
        shadowOf(direct).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertTrue(direct.isFinishing());
        // Quotes are stripped because the SSID may come back quoted.
        assertEquals("home", wifi().getConnectionInfo().getSSID().replace("\"", ""));
    }

    /** The records are downloaded over TCP (three blocks), graphed, and saved as a TRZ file and a database row. */
    @Test
    public void downloadGraphAndSaveRecords() throws Exception {
        // 300 samples at 60 s, which the download must fetch before the graph can show them.
        logger.startRecording(logger.now() - 299 * 60, 60, true);
        DeviceMenuActivity menu = deviceMenu();
        GraphFragment graph = (GraphFragment) menu.getSupportFragmentManager().findFragmentById(R.id.graphFragment);
        // recordResult is set once the download is over; idling then lets the graph take the data.
        assertTrue(PhoneWifi.waitFor(() -> App.diMgr.get(SERIAL).lan.recordResult != null));
        ShadowLooper.idleMainLooper();
        assertEquals(300, graph.getChDataNum(0));

        shadowOf(menu).clickMenuItem(R.id.deviceMenuSave);
        // The save menu item must have created a Realm row with the sample count, the LAN method
        // and the first sample's time.
        RecordFileEntity file = App.realm.where(RecordFileEntity.class).equalTo("serial", SERIAL).findFirst();
        assertEquals(300, file.dataCount);
        assertEquals(RecordFileEntity.METHOD_LAN, file.method);
        assertEquals(logger.getRecStartUnixtime(), file.firstDataUnixtime);
        // The file lies under TR7wf in the external files directory, named by CreateTRZ; it must
        // be larger than the 1200 bytes of raw samples.
        File trz = new File(menu.getExternalFilesDir(null), "TR7wf/" + new CreateTRZ(file, "").getFileName() + ".trz");
        assertTrue(trz.length() > 1200);
    }

    /** An immediate start at a 1-minute interval, then a stop, each from the recording settings. */
    @Test
    public void recordingStartAndStop() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        Activity rec = open(menu, R.string.setting_menu_record);
        select(rec, R.id.intervalSpinner, Stuff.toStr.recInterval(60));
        rec.findViewById(R.id.applyButton).performClick();
        // The immediate start asks for confirmation under the tag start_recording before anything
        // is sent.
        press(rec, "start_recording", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PhoneWifi.waitFor(rec::isFinishing));
        assertTrue(logger.isRecording());
        assertEquals(60, logger.getRecIntervalSec());
        // The app's own recording state must follow the logger: 1 after the start, 0 after the
        // stop.
        assertEquals(1, App.diMgr.get(SERIAL).lan.getRecState());

        rec = open(menu, R.string.setting_menu_record);
        // Stopping is chosen in the action spinner, and no confirmation dialog is pressed for it.
        select(rec, R.id.actionSpinner, rec.getString(R.string.recording_settings_recording_stop));
        rec.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(rec::isFinishing));
        assertFalse(logger.isRecording());
        assertEquals(0, App.diMgr.get(SERIAL).lan.getRecState());
    }

    /** The ch1 upper limit is switched on and set to 30.5 °C (the judgement time the logger holds kept). */
    @Test
    public void warningLimit() throws Exception {
        // The value at EE_WARN + 6 is set first, so the test can check that applying the limit
        // leaves it unchanged.
        logger.put16(Logger.EE_WARN + 6, 300);
        DeviceMenuActivity menu = deviceMenu();
        Activity warn = open(menu, R.string.setting_menu_warning);
        warn.findViewById(R.id.ch1UpperLimitSwitch).performClick();
        warn.findViewById(R.id.ch1UpperLimitContainer).performClick();
        // The entered 30.5 must reach the logger as 1305 at EE_WARN + 2.
        press(warn, "ch1_upper", DialogInterface.BUTTON_POSITIVE, "30.5");
        warn.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(warn::isFinishing));
        assertEquals(0x12, logger.readArea(Logger.EE_WARN)[0]);     // upper limit and (forced with it) sensor
        assertEquals(1305, logger.u16(Logger.EE_WARN + 2));
        assertEquals(300, logger.u16(Logger.EE_WARN + 6));
        assertTrue(App.diMgr.get(SERIAL).lan.ch1().getWarnUpperEnable());
    }

    /** The four names are written to the logger and read back. */
    @Test
    public void names() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        Activity names = open(menu, R.string.setting_menu_name);
        // The names screen starts out showing the names the logger holds.
        assertTrue(Screens.texts(names).contains("Office"));
        ((EditText) names.findViewById(R.id.deviceNameEditText)).setText("冷蔵庫3");
        ((EditText) names.findViewById(R.id.groupNameEditText)).setText("Lager");
        ((EditText) names.findViewById(R.id.ch1NameEditText)).setText("Luft");
        ((EditText) names.findViewById(R.id.ch2NameEditText)).setText("Feuchte");
        names.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(names::isFinishing));
        // Each name, including the non-ASCII device name, must be written whole and read back at
        // its index.
        assertEquals("冷蔵庫3", logger.getName(0));
        assertEquals("Lager", logger.getName(1));
        assertEquals("Luft", logger.getName(2));
        assertEquals("Feuchte", logger.getName(3));
        assertEquals("冷蔵庫3", App.diMgr.get(SERIAL).lan.getLoggerName());
    }

    /** Time offset UTC+9 with DST, upload to Web Storage (Global), and °F are written to the logger. */
    @Test
    public void detailSettings() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        Activity detail = open(menu, R.string.setting_menu_detail);
        // Each container opens a list dialog; choose picks the row and presses OK before the next
        // setting is changed.
        detail.findViewById(R.id.timeDiffContainer).performClick();
        choose(Stuff.toStr.timeDiff(9 * 3600));
        detail.findViewById(R.id.dstSwitch).performClick();
        detail.findViewById(R.id.sendToContainer).performClick();
        choose(detail.getString(R.string.detail_setting_send_to_wssen));
        detail.findViewById(R.id.tempUnitContainerRow).performClick();
        choose(Stuff.toStr.chUnit(TdChType.FAHRENHEIT));
        detail.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(detail::isFinishing));
        // UTC+9 is 32400 s, which the logger holds as 540 (32400 / 60); the byte at offset 2 is
        // the DST flag.
        assertEquals(540, logger.u16(Logger.EE_TIME));
        assertEquals(1, logger.readArea(Logger.EE_TIME)[2]);
        assertEquals(60, logger.u16(Logger.EE_TIME + 4));
        assertEquals(detail.getString(R.string.api_wss_global_logger_production).replace("http://", ""), logger.text(Logger.EE_SENDTO, 126));
        assertFalse(logger.isCelsius());
        DeviceInfoLan lan = App.diMgr.get(SERIAL).lan;
        // The app's model must show the new offset in seconds and Fahrenheit mode as well.
        assertEquals(9 * 3600, lan.getTimeDiffSec());
        assertFalse(lan.isCelsiusMode());
    }

    /** An access point is added to slot 1 with its proxy, taken from the history into slot 2, then deleted from slot 1. */
    @Test
    public void accessPointSlots() throws Exception {
        DeviceMenuActivity menu = deviceMenu();
        Activity net = open(menu, R.string.setting_menu_network);
        // The connection slots are reachable only after the switch has been turned on.
        net.findViewById(R.id.enableWlanSwitch).performClick();         // shows the slots
        net.findViewById(R.id.connection1Container).performClick();
        // Row 0 of the slot dialog is add new when the slot is empty, and edit when it is filled.
        pick(0);                                                         // add new
        Activity edit = Screens.next(net);
        ((EditText) edit.findViewById(R.id.ssidEditText)).setText("office-ap");
        ((Spinner) edit.findViewById(R.id.securitySpinner)).setSelection(2);
        ((EditText) edit.findViewById(R.id.passwordEditText)).setText("secret-123");
        edit.findViewById(R.id.proxySwitch).performClick();
        ((EditText) edit.findViewById(R.id.proxyAddressEditText)).setText("proxy.example.com");
        ((EditText) edit.findViewById(R.id.proxyPortEditText)).setText("8080");
        edit.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(edit::isFinishing));
        // The slot's first byte becomes 1; the password and the proxy address sit in their own
        // areas, with the proxy port stored as 16 bits right after the 126-byte address.
        assertEquals(1, logger.readArea(Logger.EE_WLAN1)[0]);
        assertEquals("office-ap", logger.text(Logger.EE_WLAN1 + 2, 32));
        assertEquals("secret-123", logger.text(Logger.EE_PASS1, 64));
        assertEquals("proxy.example.com", logger.text(Logger.EE_PROXY1, 126));
        assertEquals(8080, logger.u16(Logger.EE_PROXY1 + 126));
        resume(net);
        settle();
        // Showing the screen again after settle must leave the written slot as it is.
        assertEquals(1, logger.readArea(Logger.EE_WLAN1)[0]);           // showing the slot sends nothing
        assertEquals("office-ap", ((TextView) net.findViewById(R.id.connection1TextView)).getText().toString());

        net.findViewById(R.id.enableWlanSwitch).performClick();
        settle();
        net.findViewById(R.id.connection2Container).performClick();
        // Row 1 opens the history; its first row is the access point saved above, and it fills the
        // editor.
        pick(1);                                                         // history
        Activity history = Screens.next(net);
        ListView rows = history.findViewById(R.id.historyListView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        edit = Screens.next(history);
        assertEquals("office-ap", ((EditText) edit.findViewById(R.id.ssidEditText)).getText().toString());
        edit.findViewById(R.id.applyButton).performClick();
        assertTrue(PhoneWifi.waitFor(edit::isFinishing));
        assertEquals("office-ap", logger.text(Logger.EE_WLAN2 + 2, 32));
        // The password comes along with the history entry and is written into slot 2's area.
        assertEquals("secret-123", logger.text(Logger.EE_PASS2, 64));

        resume(net);
        net.findViewById(R.id.connection1Container).performClick();
        pick(0);                                                         // edit
        edit = Screens.next(net);
        edit.findViewById(R.id.deleteButton).performClick();
        press(edit, "delete_confirmation", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PhoneWifi.waitFor(edit::isFinishing));
        // Deleting clears slot 1's flag and SSID and leaves slot 2 untouched.
        assertEquals(0, logger.readArea(Logger.EE_WLAN1)[0]);
        assertEquals("", logger.text(Logger.EE_WLAN1 + 2, 32));
        assertEquals("office-ap", logger.text(Logger.EE_WLAN2 + 2, 32));
    }

    /** Wi-Fi upload on (with the logger's access point slot), the upload interval, and off. */
    @Test
    public void wifiUploadOnIntervalOff() throws Exception {
        byte[] slot = new byte[64];
        slot[0] = 1;
        // Byte 1 is 7, the length of the SSID copied from byte 2 on; the slot is written before
        // the app reads the logger's settings.
        slot[1] = 7;
        System.arraycopy("home-ap".getBytes(), 0, slot, 2, 7);
        slot[37] = 1;
        logger.writeArea(Logger.EE_WLAN1, slot, 0);
        DeviceMenuActivity menu = deviceMenu();
        Activity net = open(menu, R.string.setting_menu_network);
        // Turning upload on must write upload flag 1 with an interval of 3600 s.
        net.findViewById(R.id.enableWlanSwitch).performClick();
        settle();
        assertEquals(1, logger.readArea(Logger.EE_UPLOAD)[0]);
        assertEquals(3600, logger.u16(Logger.EE_UPLOAD + 4));
        assertTrue(((Switch) net.findViewById(R.id.enableWlanSwitch)).isChecked());

        net.findViewById(R.id.uploadIntervalContainer).performClick();
        // Picking 600 s in the interval dialog is written without an apply button; settle waits
        // for the write to finish.
        choose(Stuff.toStr.uploadInterval(600));
        settle();
        assertEquals(600, logger.u16(Logger.EE_UPLOAD + 4));

        net.findViewById(R.id.enableWlanSwitch).performClick();
        settle();
        // Turning upload off also clears slot 1's flag but keeps its SSID, and the model must show
        // upload as off.
        assertEquals(0, logger.readArea(Logger.EE_WLAN1)[0]);
        assertEquals("home-ap", logger.text(Logger.EE_WLAN1 + 2, 32));
        assertFalse(App.diMgr.get(SERIAL).lan.isUploadEnable());
    }
}
