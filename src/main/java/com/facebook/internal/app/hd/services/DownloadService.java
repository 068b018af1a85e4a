/*
 * Drives a single download from intents. A start intent builds the notification and the OkDownload
 * task, and pause, resume and stop intents then act on that same task, so a start must come first.
 * OkDownload reports back through downloadListener, whose callbacks update the notification and,
 * at the end, decide whether the service stops. Pause and stop both cancel the task, and the
 * canceled flag tells their CANCELED ends apart. Completion and failure stop the service; a pause
 * leaves it running in the foreground until resume or stop.
 */
package com.facebook.internal.app.hd.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.model.FilePlayer;
import com.facebook.internal.app.hd.utils.DownloadNotification;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * Runs one download with OkDownload and shows it in a DownloadNotification. The notification's
 * buttons come back here as intents; each has its own action, so that their PendingIntents stay
 * apart.
 */
public class DownloadService extends Service {
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_STOP = "ACTION_STOP";
    private static final String ACTION_PAUSE = "ACTION_PAUSE";
    private static final String ACTION_RESUME = "ACTION_RESUME";
    private static final String EXTRA_FILE_PLAYER = "EXTRA_FILE_PLAYER";

    /**
     * Both fields are null until an ACTION_START intent arrives; the other actions use whatever
     * the last start left here.
     */
    private DownloadNotification downloadNotification = null;
    private DownloadTask downloadTask = null;
    /**
     * One calculator for the service's whole life; taskStart resets it, so after a resume the
     * speed counts only new bytes.
     */
    private final SpeedCalculator speedCalculator = new SpeedCalculator();
    // Set by a cancel, so that the task's CANCELED end is not taken for a pause.
    private boolean canceled = false;

    /**
     * For startService, or from API 26 startForegroundService.
     */
    public static Intent getIntentStart(Context context, FilePlayer filePlayer) {
        return getIntent(context, ACTION_START).putExtra(EXTRA_FILE_PLAYER, filePlayer);
    }

    public static Intent getIntentStop(Context context) {
        return getIntent(context, ACTION_STOP);
    }

    public static Intent getIntentPause(Context context) {
        return getIntent(context, ACTION_PAUSE);
    }

    public static Intent getIntentResume(Context context) {
        return getIntent(context, ACTION_RESUME);
    }

    private static Intent getIntent(Context context, String action) {
        return new Intent(context, DownloadService.class).setAction(action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_START.equals(intent.getAction())) {
            FilePlayer filePlayer = (FilePlayer) intent.getSerializableExtra(EXTRA_FILE_PLAYER);
            // Built before the switch, because the startForeground call below needs its builder.
            downloadNotification = new DownloadNotification(this, filePlayer);
            // No file name is set, so OkDownload chooses one; for a URL ending in /video.mp4 the
            // tests find filesDir/video.mp4.
            downloadTask = new DownloadTask.Builder(filePlayer.getUrl(), getFilesDir()).build();
        }
        // Every action may arrive as a foreground-service start, so each one enters the foreground.
        startForeground(DownloadNotification.NOTIFICATION_DOWNLOADING_ID, downloadNotification.getBuilder().build());
        switch (intent.getAction()) {
            case ACTION_START:
            case ACTION_RESUME:
                // A resumed task goes on from the breakpoint that OkDownload kept.
                downloadTask.enqueue(downloadListener);
                break;
            case ACTION_PAUSE:
                // A pause is only a cancel. taskEnd then sees CANCELED with canceled still false
                // and shows the paused state, and the service stays alive for a later resume.
                downloadTask.cancel();
                break;
            case ACTION_STOP:
                // Set before cancel(), so the task's CANCELED end, which arrives later through the
                // listener, shows canceled rather than paused.
                canceled = true;
                downloadTask.cancel();
                downloadNotification.canceled();
                // true removes the ongoing notification along with the foreground state.
                stopForeground(true);
                stopSelf();
                break;
        }
        // The service is not recreated after its process is killed; only a new start intent brings
        // it back.
        return START_NOT_STICKY;
    }

    /**
     * Callbacks of the running task. Each one only updates the notification, except taskEnd, which
     * also decides whether the service stops.
     */
    private final DownloadListener1 downloadListener = new DownloadListener1() {
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            // Runs on every enqueue, the first start and each resume alike.
            speedCalculator.reset();
            downloadNotification.started();
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            downloadNotification.retry();
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            downloadNotification.connected();
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            speedCalculator.downloading(increaseBytes);
            // super keeps DownloadListener1's running count of the offset, from which it calls
            // progress(); without it the bar would not move.
            super.fetchProgress(task, blockIndex, increaseBytes);
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            downloadNotification.progress(currentOffset, totalLength, speedCalculator);
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            switch (cause) {
                case COMPLETED:
                    downloadNotification.completed();
                    // Drops the ongoing notification; the tests find the downloaded one posted as
                    // a separate notification.
                    stopForeground(true);
                    stopSelf();
                    break;
                case CANCELED:
                    if (canceled) {
                        downloadNotification.canceled();
                    } else {
                        downloadNotification.pause();
                    }
                    break;
                default:
                    downloadNotification.error(realCause);
                    // false leaves the ongoing notification up, so its failure text stays visible
                    // after the service has stopped.
                    stopForeground(false);
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service works only through started intents.
        return null;
    }
}
