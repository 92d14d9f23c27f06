/*
 * Drives the alarm settings screen and the device list's warning alarm under Robolectric, and
 * checks both what is saved and what is played. AlarmSounds.install runs before each test, and the
 * tests then read AlarmSounds.players, where assertPlaying always inspects the last entry. The
 * settings test clicks through the app's own screens and reads the values back from
 * AppSettingsEntity. The alarm tests start a WebStorageServer with its seed data, sign in with its
 * account and open MainActivity. They then change the alarm fields between pause and resume, so
 * the resumed device list works with the new values. tearDown stops that server whenever one was
 * started.
 */
package com.lansatec.android.tdthermo.warning;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.view.activity.MainActivity;
import com.lansatec.android.tdthermo.view.activity.WarningNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import standin.phone.AlarmSounds;
import standin.wss.WebStorageServer;

import static com.lansatec.android.tdthermo.warning.PushTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warning alarm of the device list and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class WarningAlarmTest {

    /**
     * Set only by startWithAccount, so it stays null in warningNotificationSettings; that is why
     * tearDown checks for null.
     */
    private WebStorageServer wss;
    /**
     * Taken once from the application; shadowOf(vibrator).isVibrating() is how the tests see
     * whether the alarm vibrated.
     */
    private final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

    @Before
    public void setUp() {
        // Runs before every test; startWithAccount relies on AlarmSounds.players still being empty
        // after the first device list has arrived.
        AlarmSounds.install();
    }

    @After
    public void tearDown() {
        // Only tests that went through startWithAccount have a server to stop.
        if (wss != null) {
            wss.stop();
        }
    }

    /** Sound on, a sound chosen with a test play, volume (test play), vibration: saved and shown again. */
    @Test
    public void warningNotificationSettings() throws Exception {
        // Launch screen, then the screen that follows it, then the app settings opened from its
        // drawer entry.
        Activity settings = openSettings(Screens.next(Screens.launch()));
        ActivityController<WarningNotificationActivity> screen = openNotificationSettings(settings);
        Activity a = screen.get();
        // The starting state under test: sound off, with "Beacon" shown as the sound.
        assertFalse(((Switch) a.findViewById(R.id.enableSoundSwitch)).isChecked());
        assertEquals("Beacon", ((TextView) a.findViewById(R.id.soundTextView)).getText().toString());

        a.findViewById(R.id.enableSoundSwitch).performClick();
        a.findViewById(R.id.soundTypeContainer).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 2 already starts a test play, here sound id 4 at volume 0f; the label
        // only changes after OK is pressed and the main looper has run.
        choice.getListView().performItemClick(null, 2, 2);
        assertPlaying(4, 0f);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Oxygen", ((TextView) a.findViewById(R.id.soundTextView)).getText().toString());
        SeekBar volume = a.findViewById(R.id.soundVolumeSeekBar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called through
        // the shadow; progress 53 must give a test play at 0.53f.
        volume.setProgress(53);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertPlaying(4, 0.53f);
        a.findViewById(R.id.enableVibrationSwitch).performClick();
        // The screen is taken through pause, stop and destroy before the stored settings are read.
        screen.pause().stop().destroy();

        AppSettingsEntity s = AppSettingsEntity.get();
        // Both switches, sound id 4 and volume 0.53f (compared with a delta of 0) must come out of
        // the database.
        assertTrue(s.realmGet$warningSoundEnable() && s.realmGet$warningViblation());
        assertEquals(4, s.realmGet$warningSoundID());
        assertEquals(0.53f, s.realmGet$warningSoundVolume(), 0f);
        // A fresh screen opened from the same settings activity must show the saved values again,
        // with the volume as progress 53.
        a = openNotificationSettings(settings).get();
        assertTrue(((Switch) a.findViewById(R.id.enableSoundSwitch)).isChecked());
        assertEquals("Oxygen", ((TextView) a.findViewById(R.id.soundTextView)).getText().toString());
        assertEquals(53, ((SeekBar) a.findViewById(R.id.soundVolumeSeekBar)).getProgress());
        assertTrue(((Switch) a.findViewById(R.id.enableVibrationSwitch)).isChecked());
    }

    /** A device in warning in the device list plays the chosen alarm sound for two seconds and vibrates. */
    @Test
    public void alarmForDeviceInWarning() throws Exception {
        ActivityController<MainActivity> main = startWithAccount();
        main.pause();
        // The fields are written while MainActivity is paused, so resume is the first point at
        // which it can see them.
        setAlarm(true, 3, 0.53f, true); // as the settings screen leaves them
        main.resume();
        // waitFor comes from PushTest; it keeps polling until the first player appears.
        waitFor(() -> !AlarmSounds.players.isEmpty());
        MediaPlayer player = assertPlaying(3, 0.53f);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Moving the main looper clock on by 2000 ms must bring the player to END, the state
        // ShadowMediaPlayer gives a released player.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Settings off start no wait; after an alarm (here vibration only), none for 60 s. */
    @Test
    public void alarmAtMostOncePerMinute() throws Exception {
        ActivityController<MainActivity> main = startWithAccount();
        // With every alarm setting off, the device in warning causes no vibration at startup.
        assertFalse(shadowOf(vibrator).isVibrating());

        main.pause();
        // Vibration only (sound off) sets off the first alarm.
        setAlarm(false, 0, 0f, true);
        main.resume();
        waitFor(() -> shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(vibrator).isVibrating());

        main.pause();
        setAlarm(true, 1, 0.5f, true);
        // Resetting this to 0 lets the test tell when the next device list has been received after
        // resume.
        App.lastRecvWssDeviceList = 0;
        main.resume();
        waitFor(() -> App.lastRecvWssDeviceList != 0);
        // A new device list plus 100 ms of looper time, still within the minute, must create no
        // player even though sound is now on.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(AlarmSounds.players.isEmpty());
    }

    /** The first start with the stand-in's account: its device list (one device in warning), alarm settings off. */
    private ActivityController<MainActivity> startWithAccount() throws Exception {
        wss = WebStorageServer.startWithSeed(WebStorageServer.DEFAULT_PORT);
        // Stores the account in AppSettingsEntity and then hands the stored account to App.
        AppSettingsEntity.get().upsert("demo0001", "demopass1", true);
        App.setAccount(AppSettingsEntity.get().getWssAccount());
        // The launch screen's next intent leads to MainActivity, and setup() takes it through
        // create, start and resume.
        Intent toMain = shadowOf(Screens.launch()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        // The seed data gives two list items; the test waits for both before checking the warning
        // state.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(App.diMgr.hasWarning());
        // The device is in warning, yet nothing plays, because the alarm settings are still off at
        // this point.
        assertTrue(AlarmSounds.players.isEmpty());
        return main;
    }

    private static void setAlarm(boolean sound, int soundId, float volume, boolean vibration) {
        // All four Realm setters are called inside one App.doc block.
        App.doc(() -> {
            AppSettingsEntity s = AppSettingsEntity.get();
            s.realmSet$warningSoundEnable(sound);
            s.realmSet$warningSoundID(soundId);
            s.realmSet$warningSoundVolume(volume);
            s.realmSet$warningViblation(vibration);
        });
    }

    private static Activity openSettings(Activity main) throws InterruptedException {
        main.findViewById(R.id.appSettingsContainer).performClick();
        return Screens.next(main);
    }

    /**
     * The activity is built from the started intent instead of using Screens.next, so the caller
     * holds the controller and can pause, stop and destroy it.
     */
    private static ActivityController<WarningNotificationActivity> openNotificationSettings(Activity settings) {
        settings.findViewById(R.id.warningContainer).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(WarningNotificationActivity.class, intent).setup();
    }

    /** The newest player plays the sound with that media-store id at that volume. */
    private static MediaPlayer assertPlaying(long soundId, float volume) {
        // The newest player is the last one in AlarmSounds.players; the list must not be empty.
        MediaPlayer player = AlarmSounds.players.get(AlarmSounds.players.size() - 1);
        ShadowMediaPlayer shadow = shadowOf(player);
        // The data source must be the one built from AlarmSounds.uri for that sound id.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), AlarmSounds.uri(soundId)), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Only the left channel's volume is compared.
        assertEquals(volume, shadow.getLeftVolume(), 0f);
        return player;
    }
}
