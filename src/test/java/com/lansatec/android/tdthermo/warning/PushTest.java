package com.lansatec.android.tdthermo.warning;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.view.activity.MainActivity;
import com.lansatec.android.tdthermo.view.activity.WarningHistoryActivity;
import com.lansatec.android.tdthermo.view.notification.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.wss.WebStorageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: token registration, the message kinds and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The same logger as the "303A0002" serial string in the messages, as hex digits.
     */
    private static final long SERIAL = 0x303A0002L;
    private WebStorageServer wss;
    private final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @After
    public void tearDown() {
        if (wss != null) {
            wss.stop();
        }
    }

    /** A new token is registered with web storage; a type 1 message's notification opens that device's warning history, once. */
    @Test
    public void pushOpensWarningHistory() throws Exception {
        wss = WebStorageServer.startWithSeed(WebStorageServer.DEFAULT_PORT);
        AppSettingsEntity.get().upsert("demo0001", "demopass1", true);
        App.setAccount(AppSettingsEntity.get().getWssAccount());
        // Signs in first so that the device list loads from web storage; the wait below holds
        // until this logger has its web-storage data.
        Screens.next(Screens.launch());
        waitFor(() -> App.diMgr.get(SERIAL) != null && App.diMgr.get(SERIAL).wss != null);

        service.onNewToken("token-1");
        assertEquals("token-1", AppSettingsEntity.get().realmGet$deviceToken());
        waitFor(() -> !wss.getPushAccounts(false, "token-1").isEmpty());
        assertEquals(Collections.singletonList("demo0001"), wss.getPushAccounts(false, "token-1"));

        // The notification is posted within this call, so it can be read at once as the only one
        // present.
        service.onMessageReceived(type1("303A0002", "Freezer room"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("warning", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("warning"));
        assertEquals("Warning: Freezer room", n.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent stands for tapping the notification: it opens the device list, which
        // then starts the history, and the notification is gone by then.
        Activity main = Screens.open(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(main instanceof MainActivity);
        Activity history = Screens.next(main);
        assertEquals(0, shadowOf(nm).size());
        assertTrue(history instanceof WarningHistoryActivity);
        assertEquals("demo0001", history.getIntent().getStringExtra("wss-id"));
        ListView list = history.findViewById(R.id.warningsListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Freezer room", history.getTitle().toString());

        // the list made again from its saved state (a turn of the phone) opens no second history
        Activity turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(new Bundle()).get();
        // The rebuilt screen gets the same intent again; no started activity shows that the push
        // extras lead to a history only once.
        assertNull(Screens.next(turned));
    }

    /** Without a type the notification payload is shown; any other type shows the data's title and body. */
    @Test
    public void messageKinds() {
        // The first two messages carry the same notification payload; the second also has data
        // title and body, which are not shown because it has no type.
        Bundle plain = notification("Maintenance", "Web Storage stops at 2:00.");
        service.onMessageReceived(new RemoteMessage(plain));
        Bundle dataNoType = notification("Maintenance", "Web Storage stops at 2:00.");
        dataNoType.putString("title", "ignored");
        dataNoType.putString("body", "ignored");
        service.onMessageReceived(new RemoteMessage(dataNoType));
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "2")
                .addData("title", "News").addData("body", "A new version is out.").build());

        // Three messages give three notifications with consecutive ids, read below as firstId()
        // plus 0, 1 and 2.
        assertEquals(3, shadowOf(nm).size());
        int id = firstId();
        for (int i = 0; i < 2; i++) {
            Notification n = shadowOf(nm).getNotification(id + i);
            assertEquals("Maintenance", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Web Storage stops at 2:00.", n.extras.getString(Notification.EXTRA_TEXT));
            // Only type 1 messages lead to the warning history, so these intents carry no push
            // extra.
            assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("PushNotification"));
        }
        Notification news = shadowOf(nm).getNotification(id + 2);
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new version is out.", news.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Each message gets its own notification id and intent; opening one removes only that one. */
    @Test
    public void notificationIds() throws Exception {
        service.onMessageReceived(type1("303A0002", "Freezer room"));
        service.onMessageReceived(type1("30360001", "Warehouse A"));
        assertEquals(2, shadowOf(nm).size());
        Intent first = null;
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            PendingIntent pi = sbn.getNotification().contentIntent;
            // Request code and intent extra both equal the notification id, so each notification's
            // pending intent stays separate.
            assertEquals(sbn.getId(), shadowOf(pi).getRequestCode());
            assertEquals(sbn.getId(), shadowOf(pi).getSavedIntent().getIntExtra("notification-id", 0));
            if ("303A0002".equals(shadowOf(pi).getSavedIntent().getStringExtra("serial"))) {
                first = shadowOf(pi).getSavedIntent();
            }
        }
        int firstId = first.getIntExtra("notification-id", 0);
        // The second message received the next id after the first one.
        assertNotNull(shadowOf(nm).getNotification(firstId + 1));

        // The device is on no list here: the notification goes and an error names the logger.
        Activity main = Screens.open(first);
        // Lets delayed work on the main thread run, such as removing the notification and showing
        // the error.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(nm).getNotification(firstId));
        assertNotNull(shadowOf(nm).getNotification(firstId + 1));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The logger \"Freezer room\" of Web Storage ID demo0001 is not on this phone's device list.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            // No started intent names a component, so no screen was opened for the unknown logger.
            assertNull(next.getComponent());
        }
    }

    private int firstId() {
        // The smallest id among the active notifications; Integer.MAX_VALUE when none are shown.
        int id = Integer.MAX_VALUE;
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            id = Math.min(id, sbn.getId());
        }
        return id;
    }

    private static RemoteMessage type1(String serial, String name) {
        return new RemoteMessage.Builder("app").addData("type", "1").addData("wss-id", "demo0001")
                .addData("serial", serial).addData("device-name", name).build();
    }

    private static Bundle notification(String title, String body) {
        Bundle b = new Bundle();
        // A message bundle with a notification payload (title and body) and no data type.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        return b;
    }

    /** Runs the main looper until the condition holds (worker threads and the stand-in answer meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms sleep plus a main-looper idle, about 5 s; it returns without
        // error if the condition never holds, so the caller's next assertion reports that.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
