/*
 * Creates the two notification channels that download notifications are posted on, and returns
 * each to its caller. Both getters go through createChannel, which registers the channel with
 * NotificationManager before returning it. Calling a getter again does no harm, since Android
 * treats a second create with the same id as an update.
 */
package com.facebook.internal.app.hd.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import kmobile.library.R;

/**
 * Channels exist only from API 26, so callers must check the version before using this class.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannelHelper {
    public static NotificationChannel getNotificationChannelDownloading(Context context) {
        // Low importance: the ongoing notification is updated often and should make no sound.
        return createChannel(context, "Downloading", context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getNotificationChannelDownloaded(Context context) {
        // Default importance, unlike the downloading channel, so the finished alert may make a
        // sound and show more prominently.
        return createChannel(context, "Downloaded", context.getString(scottera.media.com.R.string.video_downloaded), NotificationManager.IMPORTANCE_DEFAULT);
    }

    private static NotificationChannel createChannel(Context context, String id, String name, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        return notificationChannel;
    }
}
