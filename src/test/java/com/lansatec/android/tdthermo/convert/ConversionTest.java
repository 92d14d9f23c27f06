/*
 * Checks the first-start conversion of a previous version's data: shared preferences become
 * accounts and alarm settings, and .trz record files in the TR7wf folder become record rows. A
 * helper writes record files in the old XML form, with Base64 data, and the tests either launch
 * the app or call the converter directly. After a launch, the test advances the main looper and
 * real time until the finished dialog shows, then confirms it to reach the device list. Other
 * tests cover which file names and authors are converted, a store held busy during conversion, and
 * a refused storage permission.
 */
package com.lansatec.android.tdthermo.convert;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.ConvertPreVersionData;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.phone.AlarmSounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A previous version's preferences and TR7wf/*.trz files converted on the first start. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    /**
     * The author string the old files carry; files written with it are converted, while the other
     * authors in one test are skipped.
     */
    private static final String OLD = "LansaTec Thermo ver=1.10 model=SH-M07 os=8.0.0";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder inside the app's external files directory where the old files are written and
     * looked for.
     */
    private final File dir = new File(app.getExternalFilesDir(null), "TR7wf");

    /** A record file as the previous version kept it (what ConvertPreVersionData's reader reads). */
    private void oldFile(String name, String author) throws Exception {
        // Creates the folder on first use; later calls leave it as it is.
        dir.mkdirs();
        byte[] data = {(byte) 0xE8, 0x03, (byte) 0xF2, 0x04};  // 1000, 1266
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        x.append("<file format=\"recorded_data\" version=\"1.23\" name=\"").append(name).append("\" author=\"").append(author).append("\">\r\n");
        // The serial is the name's second underscore-separated part, so "TR-71wf_5F350101_…" gives
        // 5F350101.
        x.append("<base>\r\n<serial>").append(name.split("_")[1]).append("</serial>\r\n<model>TR-71wf</model>\r\n<name>Cold room</name>\r\n</base>\r\n");
        x.append("<group>\r\n<name>Kitchen</name>\r\n</group>\r\n");
        for (int ch = 1; ch <= 2; ch++) {
            x.append("<ch>\r\n<name tag=\"Probe").append(ch).append("\">Cold room</name>\r\n<num>").append(ch).append("</num>\r\n");
            // Two samples 600 s apart from 1546268400 put the last sample at 1546269000, the value
            // the first test expects.
            x.append("<time_diff>540</time_diff>\r\n<dst_bias>0</dst_bias>\r\n<type>13</type>\r\n<unix_time>1546268400</unix_time>\r\n");
            x.append("<data_id>26</data_id>\r\n<interval>600</interval>\r\n<count>2</count>\r\n<data>")
                    .append(Base64.encodeToString(data, Base64.DEFAULT)).append("</data>\r\n");
            // An empty lower limit is expected to convert to null, while the upper limit 1080 is
            // kept.
            x.append("<upper_limit>1080</upper_limit>\r\n<lower_limit></lower_limit>\r\n</ch>\r\n");
        }
        x.append("</file>\r\n");
        // try-with-resources closes the stream even if the write fails.
        try (FileOutputStream os = new FileOutputStream(new File(dir, name))) {
            os.write(x.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Serials of every stored record, as 8-digit upper-case hex and sorted, so comparisons don't
     * depend on store order.
     */
    private static List<String> converted() {
        List<String> out = new ArrayList<>();
        for (RecordFileEntity r : App.realm.where(RecordFileEntity.class).findAll()) {
            out.add(String.format("%08X", r.realmGet$serial()));
        }
        out.sort(null);
        return out;
    }

    /** Runs the main looper (and the worker's real time) until the finished (or error) message shows. */
    private static AlertDialog message() throws InterruptedException {
        // At most 250 rounds of 20 ms sleep and 100 ms of looper time; null is returned if no
        // dialog shows.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Item count first, then the screen's texts, so one string can be checked for both.
     */
    private static String list(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount() + " " + Screens.texts(main);
    }

    @Test
    public void oldDataBecomesAccountsAlarmSettingsAndFiles() throws Exception {
        // Installs alarm sounds on the phone, so the old sound number can be mapped; the test
        // without them keeps the old settings.
        AlarmSounds.install();
        // Two accounts, each user/password and comma-ended; the second password itself holds a
        // slash and must survive whole.
        AppCommon.Sa_SetSharedPref_Str(app, "id_history", "olduser1/pass1,olduser2/pa/ss2,");
        AppCommon.Sa_SetSharedPref_Str(app, "webstorage_id", "olduser2");
        AppCommon.Sa_SetSharedPref_Str(app, "webstorage_passwd", "pa/ss2");
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_s", 1);
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_v", 0);
        // A volume of 20 is expected as 0.2 after conversion.
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_vol", 20);
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_sound", 2);
        oldFile("TR-71wf_5F350101_20190101103000.trz", OLD);
        oldFile("TR-71wf_5F350102_20190102103000.trz", OLD);

        Activity entry = Screens.launch();
        AlertDialog finished = message();
        // Both files are counted in the progress text, 2 of 2.
        assertTrue(Screens.texts(entry).contains("100% (2 / 2)"));
        assertEquals("The data of the previous version has been converted.",
                ((android.widget.TextView) finished.findViewById(android.R.id.message)).getText().toString());
        // Confirming the finished dialog moves the launch screen on to the device list.
        finished.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Activity main = Screens.next(entry);
        assertTrue(main instanceof MainActivity);

        // the accounts, the selected one in use; the alarm settings (sound 2 is the second alarm sound)
        AppSettingsEntity settings = AppSettingsEntity.get();
        // The two history entries give two accounts, and the account in use is the one named in
        // webstorage_id.
        assertEquals(2, settings.wssAccounts.size());
        assertEquals("olduser2 pa/ss2", App.getAccount().realmGet$userID() + " " + App.getAccount().realmGet$userPassword());
        assertEquals("true 0.2 3 false", settings.realmGet$warningSoundEnable() + " " + settings.realmGet$warningSoundVolume()
                + " " + settings.realmGet$warningSoundID() + " " + settings.realmGet$warningViblation());
        // the record files, and their loggers in the device list
        assertEquals("[5F350101, 5F350102]", converted().toString());
        // Any one stored record; both files carry the same names, limits and samples, so either
        // passes.
        RecordFileEntity file = App.realm.where(RecordFileEntity.class).findFirst();
        assertEquals("Cold room Kitchen Probe1 Probe2 2 1546269000 1080 null", file.realmGet$loggerName() + " " + file.realmGet$groupName()
                + " " + file.realmGet$ch1Name() + " " + file.realmGet$ch2Name() + " " + file.realmGet$dataCount() + " "
                + file.realmGet$lastDataUnixtime() + " " + file.realmGet$ch1UpperLimit() + " " + file.realmGet$ch1LowerLimit());
        String shown = list(main);
        // The count 2 must come first, and both serials and the logger name must show.
        assertTrue(shown, shown.startsWith("2 ") && shown.contains("5F350101") && shown.contains("5F350102") && shown.contains("Cold room"));
        // done once: the next start goes straight on
        assertFalse(new ConvertPreVersionData(app).isNeedToConvert());
    }

    @Test
    public void whichFilesAreConvertedAndTheirDates() throws Exception {
        // Files are kept or skipped by name, extension and author; the directory, csv, short name
        // and newer authors must all be left out.
        oldFile("TR-71wf_5F350101_20190101103000.trz", OLD);
        oldFile("TR-72wf_5F350102_20190102103000.trz", OLD);
        // A directory with a record file's name can't be read, and the files around it must still
        // be converted.
        assertTrue(new File(dir, "TR-71wf_5F3501FF_20190101103000.trz").mkdir());  // can't be read; old files on both sides
        oldFile("TR-75wf_5F350103_20190103103000.trz", OLD);
        oldFile("TR-71wf_5F350104_20190104103000.trz", OLD);
        oldFile("TR-71wb_5F350105_20200101103000.trz", "LansaTecThermo/2.0 (Android;14;Pixel)");  // saved by this version
        oldFile("TR-71wf_5F350106_20190106103000.trz", "LansaTec Thermo ver=2.00 model=SH-M07");
        oldFile("TR-71wf_5F350107_20190107103000.csv", OLD);  // not a record file
        oldFile("T-1_2_3.trz", OLD);                           // too short a name to hold a date

        // Called directly, without a launch, so no screens or dialogs take part.
        new ConvertPreVersionData(app).DoConvert();

        // 5F350102 and 5F350103 come from TR-72wf and TR-75wf names, so the model in the name
        // doesn't decide.
        assertEquals("[5F350101, 5F350102, 5F350103, 5F350104]", converted().toString());
        RecordFileEntity file = App.realm.where(RecordFileEntity.class).equalTo("serial", 0x5F350103L).findFirst();
        // The save date comes from the name's 20190103103000, that is 2019-01-03 10:30:00 in local
        // time (month 0 is January).
        assertEquals(new GregorianCalendar(2019, 0, 3, 10, 30, 0).getTime(), file.realmGet$saveDate());
        // The stored path points to the old file itself.
        assertEquals(new File(dir, "TR-75wf_5F350103_20190103103000.trz").getPath(), file.realmGet$trzPath());
    }

    /** The finished message waits until the last file's record is stored (the device list reads the records). */
    @Test
    public void finishedOnlyOnceTheLastFileIsStored() throws Exception {
        // a phone with no alarm sounds: the old alarm settings can't be mapped and stay as they were
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_s", 1);
        // Sound 2 with no sounds installed can't be mapped, so the warning sound stays off.
        AppCommon.Sa_SetSharedPref_Int(app, "ws_alarm_sound", 2);
        oldFile("TR-71wf_5F350101_20190101103000.trz", OLD);
        // The open transaction keeps the converter from writing its record, so it can't finish
        // yet.
        App.realm.beginTransaction();  // the store is busy: the file's record can't be written yet
        Activity entry = Screens.launch();
        // About 2 s of looper time while the store is busy; no dialog may show in that time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Committing frees the store, so the record is written and the finished message can
        // follow.
        App.realm.commitTransaction();

        message().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(list(Screens.next(entry)).contains("5F350101"));
        assertFalse(AppSettingsEntity.get().realmGet$warningSoundEnable());
    }

    /** The user refuses storage access: told why, then the device list; nothing converted, asked again next start. */
    @Test
    public void refusedStoragePermission() throws Exception {
        oldFile("TR-71wf_5F350101_20190101103000.trz", OLD);
        // Opened from the launcher intent, as a user starts the app, so the storage permission is
        // asked for.
        Activity entry = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(entry).getLastRequestedPermission().requestedPermissions[0]);

        // The request is answered with a denial under the same request code the screen used.
        entry.onRequestPermissionsResult(shadowOf(entry).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = message();
        assertEquals(app.getString(R.string.message_storage_read_confirmation),
                ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(entry) instanceof MainActivity);
        // Nothing was converted, and the converter still reports work to do at the next start.
        assertEquals("[]", converted().toString());
        assertTrue(new ConvertPreVersionData(app).isNeedToConvert());
    }
}
