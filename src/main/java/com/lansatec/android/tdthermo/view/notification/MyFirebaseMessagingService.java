/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is saved to the app
 * settings and push registration is triggered on the main thread. Each incoming message becomes a
 * notification that opens MainActivity. Title and body come from the notification payload, are
 * replaced by data fields when a type key is present, and for type "1" are built from localized
 * templates, with extras added to the launch intent. Notification ids come from a per-instance
 * counter seeded from the current Unix time.
 */
package com.lansatec.android.tdthermo.view.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final int LARGE_ICON_RESOURCE_ID = R.mipmap.ic_launcher;
    private static final int SMALL_ICON_RESOURCE_ID = R.drawable.ic_push_tdthermo;

    /**
     * Null until the first createID call; after that it holds the next id to hand out.
     */
    Integer notificationID = null;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        App.doc(() -> {
            AppSettingsEntity.get().deviceToken = token;
        });
        Action.syncMainThread(() -> {
            Action.registerPush();
        });

        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("--------------------------------------------\n");
        sb.append(String.format("  registrationId: %s\n", token));
        sb.append("--------------------------------------------");
        LogUtil.d(sb.toString());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears the activities above an existing MainActivity instead of stacking
        // another one, and EXCLUDE_FROM_RECENTS keeps the launched task out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String title = "";
        String body = "";
        String deviceName;

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        // The id is taken before the data is read so the type 1 branch can put it into the intent
        // extras; it also serves as the PendingIntent request code and the notification id.
        int id = createID();

        if (remoteMessage.getData().size() > 0) {
            String type = remoteMessage.getData().get("type");
            // A present type key makes the data title and body replace the notification payload,
            // even when those data fields are absent and come back null.
            if (type != null) {
                title = remoteMessage.getData().get("title");
                body = remoteMessage.getData().get("body");
            }
            if ("1".equals(type)) {
                String wssId = remoteMessage.getData().get("wss-id");
                String serial = remoteMessage.getData().get("serial");
                deviceName = remoteMessage.getData().get("device-name");
                // For type 1 the device name fills the title template and the wss-id fills the
                // message template, overriding the data title and body.
                title = String.format(App.getAppString(R.string.notification_type1_title), deviceName);
                body = String.format(App.getAppString(R.string.notification_type1_message), wssId);

                intent.putExtra("PushNotification",true);
                intent.putExtra("Type", type);
                intent.putExtra("wss-id",wssId);
                intent.putExtra("serial",serial);
                intent.putExtra("device-name",deviceName);
                intent.putExtra("notification-id", id);
            }

        }



        LogUtil.d(String.format("[m]--MyFirebaseMessagingService title=%s body=%s", title, body));
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the id as the request code keeps each notification's PendingIntent distinct, so
        // one message's extras are not overwritten by the next; FLAG_ONE_SHOT lets it be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 8 and later the notification is shown only if a channel with this id has been
        // created.
        String channelId = App.getAppString(R.string.notification_channel_default_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(SMALL_ICON_RESOURCE_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(App.getContext().getResources(), LARGE_ICON_RESOURCE_ID))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setChannelId(channelId)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body)) ;
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    private int createID() {
        if (notificationID == null) {
            // Masking with 0x7fffffff keeps the low 31 bits, so the seed is a non-negative int;
            // for example, a time of 0x100000005 gives 5.
            notificationID = (int)(Stuff.getCurrentUnixtime() & 0x7fffffffL);
        }
        LogUtil.d("notificationID [" + notificationID + "]");
        // Post-increment returns the current value and then advances the counter, so a seed of
        // 1000 yields 1000 and then 1001; past Integer.MAX_VALUE it wraps to negative.
        return notificationID++;
    }

}
