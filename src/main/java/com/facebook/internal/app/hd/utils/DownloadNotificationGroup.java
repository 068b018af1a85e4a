/*
 * Posts a one-off "video downloaded" notification, built entirely inside the package-private
 * constructor. The title is the movie title with year, or the app name when movix is null. The
 * text is the downloaded label, with the file's resolution in parentheses when a FilePlayer is
 * given. The poster becomes the large icon. On API 26 and later it uses the downloaded channel,
 * and tapping it opens the app's downloading page.
 */
package com.facebook.internal.app.hd.utils;

import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.model.FilePlayer;
import com.facebook.internal.app.hd.helper.NotificationChannelHelper;
import com.facebook.internal.app.hd.network.model.Movix;
import com.hzn.lib.R;

public class DownloadNotificationGroup {
    public static final String NOTIFICATION_DOWNLOADED_GROUP = "Downloaded";

    DownloadNotificationGroup(@NonNull Context context, @NonNull Movix movix, @NonNull FilePlayer filePlayer, @Nullable Bitmap posterBitmap) {
        String channelId = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelHelper.getNotificationChannelDownloaded(context);
            // Below API 26 the builder keeps its null channel id. From API 26 it is rebuilt with
            // the downloaded channel's id.
            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        }

        String title = movix == null ? context.getString(R.string.app_name) : movix.getTitleWithYearInHtml().toString();
        String text = context.getString(scottera.media.com.R.string.video_downloaded) + (filePlayer != null ? (" (" + filePlayer.getResolution() + ")") : "");
        builder.setSmallIcon(kmobile.library.R.drawable.ic_done_black_24dp);
        builder.setAutoCancel(true);
        // Not ongoing, so unlike the downloading notification it can be swiped away. Auto-cancel
        // removes it once tapped.
        builder.setOngoing(false);
        builder.setShowWhen(true);
        builder.setLargeIcon(posterBitmap);
        builder.setColor(ContextCompat.getColor(context, kmobile.library.R.color.red_90));
        builder.setColorized(true);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setColor(ContextCompat.getColor(context, kmobile.library.R.color.red_90));

        builder.setCategory(NOTIFICATION_DOWNLOADED_GROUP);
        // Every completed download joins the same "Downloaded" group, so the system can bundle
        // them together.
        builder.setGroup(NOTIFICATION_DOWNLOADED_GROUP);

        builder.setContentIntent(DownloadNotification.getPendingIntentApp(context));
        if (posterBitmap != null) {
            builder.setLargeIcon(posterBitmap);
        }
        // The current time, truncated to an int, serves as the id. Calls made in different
        // milliseconds therefore usually get different ids and stack up rather than replacing each
        // other.
        int index = (int) System.currentTimeMillis();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(index, builder.build());
    }
}
