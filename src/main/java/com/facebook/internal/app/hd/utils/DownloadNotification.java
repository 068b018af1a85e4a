/*
 * Builds and reposts one ongoing download notification for a FilePlayer through download states:
 * prepare, connected, running progress, paused, retry, failed and completed. The constructor
 * creates a single NotificationCompat.Builder, and every state method mutates it. Each state
 * method puts freshly built RemoteViews on the builder and reposts under the fixed id
 * NOTIFICATION_DOWNLOADING_ID, so each update replaces the one before it. A poster bitmap loads
 * asynchronously into posterBitmap and only appears in views built after it arrives. completed
 * also posts a separate "downloaded" notification, while canceled removes the ongoing one.
 */
package com.facebook.internal.app.hd.utils;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.model.FilePlayer;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.internal.app.hd.helper.NotificationChannelHelper;
import com.facebook.internal.app.hd.network.model.Movix;
import com.facebook.internal.app.hd.services.DownloadService;
import com.facebook.internal.app.hd.ui.activities.SplashScreenActivity;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.DownloadCause;

import kmobile.library.R;
import kmobile.library.utils.BitmapManager;
import kmobile.library.utils.ConvertValueUtil;
import kmobile.library.utils.Log;

import org.joda.time.DateTime;

public class DownloadNotification {
    /**
     * This single fixed id is why every state update overwrites the same notification instead of
     * adding a new one.
     */
    public static final int NOTIFICATION_DOWNLOADING_ID = -2;

    private Context context = null;
    private Movix movix = null;
    private FilePlayer filePlayer = null;
    private NotificationCompat.Builder builder = null;
    /**
     * Filled in later by the poster subscription, so it stays null until that load succeeds. Views
     * built before then hide the image.
     */
    private Bitmap posterBitmap = null;

    public DownloadNotification(@NonNull Context context, @Nullable FilePlayer filePlayer) {
        this.context = context;

        // With a null filePlayer, movix stays null too, and the views fall back to the app name as
        // title.
        if (filePlayer != null) {
            this.filePlayer = filePlayer;
            this.movix = filePlayer.getMovix();
        }
        // The builder must exist before loadPosterBitmap and every state method, since all of them
        // read or change it.
        builder = createBuilder();
        loadPosterBitmap();
    }

    private NotificationCompat.Builder createBuilder() {
        String channelId = null;
        // Below API 26 the builder is made with a null channel id. From API 26 it is rebuilt with
        // the downloading channel's id, because notifications need a channel there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelHelper.getNotificationChannelDownloading(context);
            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        }
        builder.setSmallIcon(R.drawable.ic_cloud_download_black_24dp);
        builder.setAutoCancel(true);
        // Ongoing keeps the user from swiping it away while a download is active.
        builder.setOngoing(true);
        builder.setShowWhen(true);
        builder.setContentTitle(context.getString(com.hzn.lib.R.string.app_name));
        builder.setContentText(context.getString(scottera.media.com.R.string.prepare_download));
        builder.setGroup("Downloading");
        builder.setColor(ContextCompat.getColor(context, scottera.media.com.R.color.colorPrimaryDark));
        // Tapping the notification opens SplashScreenActivity via getPendingIntentApp.
        builder.setContentIntent(getPendingIntentApp(context));

        return builder;
    }

    private PendingIntent createStopIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a foreground-service PendingIntent is used, so the service can be
            // started from the notification as a foreground service. Older versions use a plain
            // service PendingIntent.
            return PendingIntent.getForegroundService(context, 0, DownloadService.getIntentStop(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context, 0, DownloadService.getIntentStop(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private PendingIntent createPauseIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, DownloadService.getIntentPause(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context, 0, DownloadService.getIntentPause(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private PendingIntent createResumeIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, DownloadService.getIntentResume(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context, 0, DownloadService.getIntentResume(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private RemoteViews createSimpleRemoteViews(@LayoutRes int layoutRemoteViewId, DownloadCause downloadCause) {
        // Sizes of 0 and no speed calculator, because only the RUNNING case reads them.
        return createRemoteViews(layoutRemoteViewId, downloadCause, 0, 0, null);
    }

    public static PendingIntent getPendingIntentApp(Context context) {
        Intent intentApp = new Intent(context, SplashScreenActivity.class);
        intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra tells the launched activity which page to open.
        intentApp.putExtra("EXTRA_GO_TO_PAGE", "PAGE_DOWNLOADING");
        return PendingIntent.getActivity(context, 0, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private RemoteViews createRemoteViews(@LayoutRes int layoutRemoteViewId, DownloadCause downloadCause, long so_far, long total, @Nullable SpeedCalculator speedCalculator) {
        // The subtitle is built as separators plus the clock time, the resolution and the speed.
        // For example, in 24-hour mode at 14:05 with no file player or speed it is " | 14:05", and
        // in 12-hour mode it is " | 02:05 PM".
        String subTitle;
        if (DateFormat.is24HourFormat(context)) {
            subTitle = new DateTime().toString("HH:mm");
        } else {
            subTitle = new DateTime().toString("hh:mm a");
        }

        subTitle = " | " + subTitle;

        if (filePlayer != null)
            subTitle += " | " + filePlayer.getResolution();

        if (speedCalculator != null) {
            subTitle += " | " + speedCalculator.speed();
        }

        builder.setContentTitle(context.getString(com.hzn.lib.R.string.app_name));

        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutRemoteViewId);
        contentView.setImageViewResource(scottera.media.com.R.id.smallIcon, R.drawable.ic_cloud_download_blue_dark_24dp);
        contentView.setTextViewText(com.facebook.R.id.time, subTitle);

        contentView.setTextViewText(com.facebook.R.id.title, movix == null ? context.getString(com.hzn.lib.R.string.app_name) : movix.getTitleWithYearInHtml());

        // Every optional widget is hidden first, and then the switch shows only what the given
        // cause needs. Views are rebuilt on every update, so this keeps state from one update out
        // of the next.
        contentView.setInt(com.facebook.R.id.image, "setVisibility", View.GONE);
        if (posterBitmap != null) {
            contentView.setImageViewBitmap(com.facebook.R.id.image, posterBitmap);
            contentView.setInt(com.facebook.R.id.image, "setVisibility", View.VISIBLE);
        }

        contentView.setInt(com.facebook.R.id.message, "setVisibility", View.GONE);
        contentView.setInt(scottera.media.com.R.id.progressBar, "setVisibility", View.GONE);
        contentView.setInt(scottera.media.com.R.id.downloadProgressStatus, "setVisibility", View.GONE);
        contentView.setInt(scottera.media.com.R.id.actionPause, "setVisibility", View.GONE);
        contentView.setInt(scottera.media.com.R.id.actionCancel, "setVisibility", View.GONE);
        contentView.setInt(scottera.media.com.R.id.actionResume, "setVisibility", View.GONE);
        switch (downloadCause) {
            case PREPARE:
            case CONNECTED:
                contentView.setInt(com.facebook.R.id.message, "setVisibility", View.VISIBLE);
                contentView.setTextViewText(com.facebook.R.id.message, context.getString(scottera.media.com.R.string.prepare_download));
                builder.setContentText(context.getString(scottera.media.com.R.string.prepare_download));
                break;
            case RUNNING:
                contentView.setTextViewText(scottera.media.com.R.id.downloadProgressStatus, ConvertValueUtil.getProgressDisplayLine(so_far, total));
                // The bar counts kilobytes, so sizes past 2 GB still fit its int max and progress.
                contentView.setProgressBar(scottera.media.com.R.id.progressBar, (int) (total >> 10), (int) (so_far >> 10), false);
                builder.setContentText(context.getString(R.string.downloading));
                contentView.setInt(scottera.media.com.R.id.progressBar, "setVisibility", View.VISIBLE);
                contentView.setInt(scottera.media.com.R.id.downloadProgressStatus, "setVisibility", View.VISIBLE);
                contentView.setInt(scottera.media.com.R.id.actionCancel, "setVisibility", View.VISIBLE);
                contentView.setInt(scottera.media.com.R.id.actionPause, "setVisibility", View.VISIBLE);
                break;
            case PAUSED:
                contentView.setInt(scottera.media.com.R.id.actionCancel, "setVisibility", View.VISIBLE);
                contentView.setInt(scottera.media.com.R.id.actionResume, "setVisibility", View.VISIBLE);
                contentView.setInt(com.facebook.R.id.message, "setVisibility", View.VISIBLE);
                contentView.setTextViewText(com.facebook.R.id.message, context.getString(scottera.media.com.R.string.download_paused));
                builder.setContentText(context.getString(scottera.media.com.R.string.download_paused));
                break;
            case FAILED:
                contentView.setInt(com.facebook.R.id.message, "setVisibility", View.VISIBLE);
                contentView.setTextViewText(com.facebook.R.id.message, context.getString(scottera.media.com.R.string.download_failed));
                builder.setContentText(context.getString(scottera.media.com.R.string.download_failed));
                break;
            // COMPLETED and RETRY land here, so they show only title, time and poster, with no
            // message or buttons.
            default:
                break;
        }

        // Click intents are attached to all three buttons whatever their visibility. Hidden
        // buttons just can't be tapped.
        contentView.setOnClickPendingIntent(scottera.media.com.R.id.actionPause, createPauseIntent(context));
        contentView.setOnClickPendingIntent(scottera.media.com.R.id.actionCancel, createStopIntent(context));
        contentView.setOnClickPendingIntent(scottera.media.com.R.id.actionResume, createResumeIntent(context));

        return contentView;
    }

    private void loadPosterBitmap() {
        if (movix != null) {
            DataSource<CloseableReference<CloseableImage>> dataSource = movix.getPosterImageDataSource();
            if (dataSource != null)
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        Log.i(dataSource);
                    }

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        // The decoded bitmap is scaled down with BitmapManager.scaleDown, passing
                        // 200, before it is kept for the RemoteViews.
                        posterBitmap = BitmapManager.scaleDown(bitmap, 200, false);
                        Log.i("Bitmap original size : " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        Log.i("Bitmap resize : " + posterBitmap.getWidth() + "x" + posterBitmap.getHeight());
                    }
                }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    private void showNotification() {
        // Any Throwable from building or posting is logged and swallowed, so a failed notify never
        // reaches the download callbacks that call these methods.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(NOTIFICATION_DOWNLOADING_ID, builder.build());
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
    }

    public void completed() {
        // The big view is cleared so the completed state shows only the small layout.
        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.COMPLETED));
        builder.setCustomBigContentView(null);
        showNotification();
        // Posts a separate "downloaded" notification under its own id, carrying the poster if it
        // has loaded. movix and filePlayer may be null here when the constructor got no
        // FilePlayer.
        new DownloadNotificationGroup(context, movix, filePlayer, posterBitmap);
    }

    public void connected() {
        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.CONNECTED));
        builder.setCustomBigContentView(null);
        showNotification();
    }

    public void error(Exception ex) {
        Log.e(ex);

        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.FAILED));
        builder.setCustomBigContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_big, DownloadCause.FAILED));
        showNotification();
    }

    public NotificationCompat.Builder getBuilder() {
        // Returns the shared builder itself, so any change a caller makes shows up in every later
        // repost.
        return builder;
    }

    public void pause() {
        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.PAUSED));
        builder.setCustomBigContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_big, DownloadCause.PAUSED));
        showNotification();
    }

    public void canceled() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_DOWNLOADING_ID);
    }

    public void progress(long current, long total, SpeedCalculator calculator) {
        // The small and big layouts each get their own RemoteViews, built from the same progress
        // values.
        builder.setCustomContentView(createRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.RUNNING, current, total, calculator));
        builder.setCustomBigContentView(createRemoteViews(scottera.media.com.R.layout.notification_downloading_big, DownloadCause.RUNNING, current, total, calculator));
        showNotification();
    }

    public void retry() {
        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.RETRY));
        builder.setCustomBigContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_big, DownloadCause.RETRY));
        showNotification();
    }

    public void started() {
        // Only the small view is set. Any big view already on the builder stays in place.
        builder.setCustomContentView(createSimpleRemoteViews(scottera.media.com.R.layout.notification_downloading_small, DownloadCause.PREPARE));
        showNotification();
    }
}
