/*
 * Supplies NotificationCompat builders bound to a channel id. On Android O and later it first
 * registers a default-importance channel with the given id and name. Earlier versions have no
 * channels and just get a builder carrying the id.
 */
package com.norlanex.lfs.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class NotificationUtility {
    /**
     * android O用のNotificationChannelを作成します.
     * @param context コンテキスト
     * @param channalId チャンネルID
     * @param title チャンネル名
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createDefaultNotificationChannel(Context context, String channalId, String title) {
        // Registering an id that already exists does not create a second channel, so this can run
        // before every notification.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel defaultchannel = new NotificationChannel(channalId,
                title,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(defaultchannel);
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, String title) {
        // The version check keeps the O-only channel API from running on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationChannel(context, channelId, title);
        }

        return new NotificationCompat.Builder(context, channelId);
    }
}
