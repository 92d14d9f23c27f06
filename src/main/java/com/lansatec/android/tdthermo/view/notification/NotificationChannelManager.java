/*
 * Registers a notification channel whose id, name and description come from string resources, with
 * default importance, vibration on and private lock-screen visibility.
 */
package com.lansatec.android.tdthermo.view.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * @brief   プッシュ通知のチャンネル情報を生成するクラス
 */
public class NotificationChannelManager {
    public static void create(
        Context context,
        int idResId,
        int titleResId,
        int descriptionResId
    ) {
        String id = context.getString(idResId);
        String title = context.getString(titleResId);
        String description = context.getString(descriptionResId);

        // NotificationChannel requires API level 26; calling create again with the same id leaves
        // user-changed settings such as importance in place, while the name and description may be
        // updated.
        NotificationChannel channel = new NotificationChannel(
            id,
            title,
            NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(description);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
