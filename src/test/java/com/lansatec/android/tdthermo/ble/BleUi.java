package com.lansatec.android.tdthermo.ble;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBleFactory;
import com.lansatec.android.tdthermo.utility.Stuff;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.logger.BleLogger;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Steps of the BLE jobs as a user takes them. */
final class BleUi {

    private BleUi() {
    }

    /** The logger was registered for Bluetooth in an earlier session (as DeviceAddActivity stores it). */
    static void registeredEarlier(long serial) {
        AppSettingsEntity.get().upsertBleRegistered(serial);
        Wf7DeviceInfoEntity.upsert(DeviceInfoBleFactory.createDeviceInfoBleEmpty(serial));
        App.diMgr.load();       // as the app's start loads it
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, up to 20 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper by 50 ms, so 400 rounds give 20 s of looper time.
        // The 20 ms real sleeps (8 s in all) let worker threads and real timers move.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more so that a timeout fails with the name of what was awaited.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** Lays the activity's window out on a phone-sized screen (so lists have their rows). */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Robolectric does not lay windows out on its own. Without a measure and a layout, a
        // RecyclerView or ListView has no child rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** From the device list: taps the logger's row once it shows, and opens the device top. */
    static Activity openDeviceTop(Activity main, long serial) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        String s = Stuff.toStr.serial(serial);
        // A one-element array, because the lambda can't assign a local variable.
        View[] row = new View[1];
        waitFor("row " + s, () -> {
            // Laid out again on each round, since rows appear only as the adapter fills.
            layout(main);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.serial_text);
                if (t != null && t.getText().toString().contains(s)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.centerContainer).performClick();
        // The list is paused while the device top covers it, which stops its scan.
        pause(main);                                    // the list goes to the background
        return Screens.next(main);
    }

    /** Back to the device list: the screens opened over it close, and the list comes back. */
    static void backToList(Activity main, Activity... screens) {
        for (Activity a : screens) a.finish();
        // Dropping the list from the paused set lets a later openDeviceTop pause it again.
        paused.remove(main);
        new Instrumentation().callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
    }

    private static final Set<Activity> paused = new HashSet<>();

    /**
     * The list pauses (its Bluetooth scan stops). Also at a test's end: the scanner's timers are
     * real ones, and a list left scanning would take the next test's advertisements.
     */
    static void pause(Activity main) {
        // The set keeps onPause from running twice on the same activity. A null main, as left by a
        // setUp that failed early, is skipped.
        if (main != null && paused.add(main)) new Instrumentation().callActivityOnPause(main);
    }

    /** From the device list: opens the logger's device top, connects over Bluetooth and waits for the menu's download. */
    static Activity openMenu(Activity main, BleLogger logger) throws InterruptedException {
        Activity top = openDeviceTop(main, logger.getSerial());
        nav(top, R.id.bottomNavigationDevice, R.id.connect_direct);
        Activity menu = Screens.next(top);
        DeviceInfoBle di = App.diMgr.get(logger.getSerial()).ble;
        // recordResult is set once the menu's download finishes.
        waitFor("download", () -> di.recordResult != null);
        // The device top is closed so that only the menu stays over the list, which backToList
        // later resumes.
        top.finish();
        return menu;
    }

    /** From the device menu: opens the settings screen of the label. */
    static Activity openSetting(Activity menu, String label) throws InterruptedException {
        ListView list = menu.findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Screens.next(menu);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Picks the spinner's item of that text. */
    static void select(Spinner spinner, String item) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            all.append('[').append(spinner.getItemAtPosition(i)).append(']');
            // Items are trimmed since labels may carry padding. The failure message lists every
            // item as seen.
            if (spinner.getItemAtPosition(i).toString().trim().equals(item)) {
                layout((Activity) spinner.getContext());
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + all);
    }

    /**
     * Presses the screen's apply button, confirms when asked, and waits until the screen closes
     * (as it does on success); an error dialog fails with its text.
     */
    static void apply(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.applyButton).performClick();
        ShadowLooper.idleMainLooper();
        // A showing dialog with a negative button is a confirmation, so its positive button is
        // pressed.
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null && first.isShowing() && visible(first.findViewById(android.R.id.button2))) {
            ok(first, null);
        }
        // The screen closing means success. An error dialog ends the wait early, and its text
        // becomes the failure message.
        waitFor("applied", () -> screen.isFinishing() || error() != null);
        assertTrue(error() == null ? "" : text(error()), screen.isFinishing());
    }

    /** A message shown with OK only (an error), if one shows now. */
    static Dialog error() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || !visible(d.findViewById(android.R.id.button1))) return null;
        // A visible negative button makes the dialog a question, not an error.
        return visible(d.findViewById(android.R.id.button2)) ? null : d;
    }

    private static boolean visible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Picks the row of that text in the shown dialog's list, then presses OK if it has one. */
    static void pick(String row) throws InterruptedException {
        // A list dialog may open only after a Bluetooth reply, so the wait comes before the
        // lookup.
        waitFor("a list dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), ListView.class) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = find(v, TextView.class);
            // A row's first TextView gives its label. Rows without one fall back to the item's
            // toString.
            String label = (t != null ? t.getText() : list.getItemAtPosition(i)).toString().trim();
            all.append('[').append(label).append(']');
            if (label.equals(row)) {
                list.performItemClick(v, i, i);
                ShadowLooper.idleMainLooper();
                // Dialogs that close on the tap are left alone; single-choice dialogs with an OK
                // button need it pressed.
                if (d.isShowing() && visible(d.findViewById(android.R.id.button1))) ok(d, null);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + all);
    }

    static void nav(Activity a, int navId, int itemId) {
        BottomNavigationView nav = a.findViewById(navId);
        nav.setSelectedItemId(itemId);
        ShadowLooper.idleMainLooper();
    }

    /** The dialog shown last, once one showing has the text. */
    static Dialog dialog(String contains) throws InterruptedException {
        waitFor("a dialog with " + contains, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text(d).contains(contains);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The shown dialog's message (or first texts). */
    static String text(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        View m = d.findViewById(android.R.id.message);
        if (m instanceof TextView) sb.append(((TextView) m).getText());
        return sb.toString();
    }

    /** Types into the dialog's edit box (if any) and presses its positive button. */
    static void ok(Dialog d, String input) {
        // A null input presses the button only. A non-null input needs an EditText in the dialog.
        if (input != null) find(d.getWindow().getDecorView(), EditText.class).setText(input);
        d.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden subtrees are skipped, so only what the user sees is collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        // Searches depth first in child order, and the view itself counts. Returns null when
        // nothing matches.
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    static String texts(Activity a) {
        // Laid out first so that lists have rows to read.
        layout(a);
        List<String> t = Screens.texts(a);
        return String.join(" | ", t);
    }
}
