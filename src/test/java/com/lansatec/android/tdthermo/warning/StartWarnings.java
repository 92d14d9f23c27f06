package com.lansatec.android.tdthermo.warning;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.view.notification.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.phone.AlarmSounds;
import standin.wss.WebStorageServer;

import static com.lansatec.android.tdthermo.warning.PushTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's part for the warning notification settings, the warning alarm and
 * push messages: the user signs in to the stand-in's account, sets the alarm, goes back to
 * the device list; then the push service gets a new token and two messages, and the warning
 * notification is tapped. Screens are shown as StartApp shows them (prefix "w").
 */
public final class StartWarnings {

    private StartWarnings() {
    }

    /** Runs with the start's web-storage stand-in (the seed's account and loggers). */
    public static void run(WebStorageServer wss) throws Exception {
        // Installed before any screen runs, so every media player the app creates is recorded in
        // AlarmSounds.players.
        AlarmSounds.install();
        AppSettingsEntity.get().upsert("demo0001", "demopass1", true); // as the account screen leaves it
        App.setAccount(AppSettingsEntity.get().getWssAccount());
        // The screen that launch started, opened but not shown.
        ActivityController<?> main = open(Screens.launch(), null);
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        // The seed's account has two loggers; the list is complete once both rows exist.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Screens.show(main.get(), "w1-MainActivity");

        main.get().findViewById(R.id.appSettingsContainer).performClick();
        // Main is paused and stopped as when another screen covers it; it is resumed after
        // settings close.
        main.pause().stop();
        ActivityController<?> settings = open(main.get(), "w2");
        settings.get().findViewById(R.id.warningContainer).performClick();
        ActivityController<?> screen = open(settings.get(), "w3");
        Activity a = screen.get();
        a.findViewById(R.id.enableSoundSwitch).performClick();
        a.findViewById(R.id.soundTypeContainer).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list item at position 2, the third sound; choosing it plays it as a test,
        // printed next.
        choice.getListView().performItemClick(null, 2, 2);
        printSound("test play after choosing the sound");
        // The positive button keeps the choice.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SeekBar volume = a.findViewById(R.id.soundVolumeSeekBar);
        volume.setProgress(53);
        // setProgress does not call onStopTrackingTouch, so the listener's stop callback is called
        // here as a finished drag would call it.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        printSound("test play after setting the volume");
        a.findViewById(R.id.enableVibrationSwitch).performClick();
        // Lets delayed main-thread work from the switches and the test sound run before the screen
        // is shown.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Screens.show(a, "w4-WarningNotificationActivity-set");
        // Finishes the screen before reading the settings entity below.
        screen.pause().stop().destroy();
        AppSettingsEntity s = AppSettingsEntity.get();
        System.out.println("   saved: sound " + s.realmGet$warningSoundEnable() + ", sound id " + s.realmGet$warningSoundID()
                + ", volume " + s.realmGet$warningSoundVolume() + ", vibration " + s.realmGet$warningViblation());
        settings.get().findViewById(R.id.warningContainer).performClick();
        // Reopened to print the slider as loaded from the saved settings, expected at 53.
        ActivityController<?> again = open(settings.get(), "w5");
        System.out.println("   volume slider: " + ((SeekBar) again.get().findViewById(R.id.soundVolumeSeekBar)).getProgress());
        again.pause().stop().destroy();

        settings.pause().stop().destroy();
        // Counts the players before returning, so the wait below sees the alarm's new player.
        int played = AlarmSounds.players.size();
        main.restart().resume();
        System.out.println("== back on the device list: one device in warning = " + App.diMgr.hasWarning());
        // A player created after the return shows that the device list started the warning alarm.
        waitFor(() -> AlarmSounds.players.size() > played);
        printSound("warning alarm");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("   vibrating: " + shadowOf(vibrator).isVibrating());

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("start-token");
        waitFor(() -> !wss.getPushAccounts(false, "start-token").isEmpty());
        System.out.println("== push: new token \"start-token\"; the web storage's push registrations for it: "
                + wss.getPushAccounts(false, "start-token"));
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "1").addData("wss-id", "demo0001")
                .addData("serial", "303A0002").addData("device-name", "Freezer room").build());
        Bundle plain = new Bundle();
        plain.putString("gcm.n.e", "1");
        plain.putString("gcm.n.title", "Web Storage maintenance");
        plain.putString("gcm.n.body", "Web Storage stops from 2:00 to 3:00.");
        // A plain notification message without a type, shown with its own title and body.
        service.onMessageReceived(new RemoteMessage(plain));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification warning = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("   notification on channel \"" + n.getChannelId() + "\": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            // Keeps the notification whose title starts with "Warning", the one from the type 1
            // message.
            warning = n.extras.getString(Notification.EXTRA_TITLE).startsWith("Warning") ? n : warning;
        }
        // The device list stops as if the app went to the background before the tap.
        main.pause().stop();
        System.out.println("== tap on the warning notification");
        Activity fromPush = Screens.open(shadowOf(warning.contentIntent).getSavedIntent());
        // The screen opened from the notification starts the warning history, the one shown here.
        Activity history = Screens.next(fromPush);
        waitFor(() -> ((ListView) history.findViewById(R.id.warningsListView)).getAdapter().getCount() > 0);
        Screens.show(history, "w6-" + history.getClass().getSimpleName());
        System.out.println("   notifications left: " + shadowOf(nm).size());
    }

    /** The activity that `from` started, created, resumed and shown under that name (none when null). */
    private static ActivityController<?> open(Activity from, String n) throws Exception {
        Intent intent = null;
        // Polls up to 250 times, 20 ms apart, for the intent that `from` started, idling the main
        // looper so that the start can happen.
        for (int i = 0; i < 250 && (intent = shadowOf(from).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity from the started intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        if (n != null) {
            Screens.show(c.get(), n + "-" + cls.getSimpleName());
        }
        return c;
    }

    private static void printSound(String what) {
        // The newest player, the one made by the latest sound, printed with its title, state and
        // left volume.
        MediaPlayer p = AlarmSounds.players.get(AlarmSounds.players.size() - 1);
        System.out.println("   " + what + ": " + AlarmSounds.titleOf(p) + " " + shadowOf(p).getState() + " at volume " + shadowOf(p).getLeftVolume());
    }
}
