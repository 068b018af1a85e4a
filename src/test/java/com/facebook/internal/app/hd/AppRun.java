/*
 * Sets up what Android would normally provide: the splash activity, OkDownload's content provider
 * and free disk space. It then sends DownloadService a start intent built from system properties.
 * After that it drives the main looper by hand until the service stops itself, printing each new
 * notification title and text once. At the end it lists the files saved.
 */
package com.facebook.internal.app.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.facebook.ads.model.FilePlayer;
import com.facebook.internal.app.hd.network.model.Movix;
import com.facebook.internal.app.hd.services.DownloadService;
import com.facebook.internal.app.hd.ui.activities.SplashScreenActivity;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: plays Android's part under Robolectric, downloads -Durl with the app and prints what
 * it shows. Run with `mvn test -Dtest=AppRun -Durl=... -Dposter=...`; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Android creates manifest providers at start, but Robolectric does not do so here, and
        // OkDownload takes its context from this provider.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Reports 1,000,000 total, free and available blocks for the files directory, so a
        // free-space check before writing finds room.
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);

        // Missing properties fall back to these defaults. url and poster have none: url must be
        // given, and without poster Movix skips the fetch.
        Movix movix = new Movix(System.getProperty("title", "Video"), System.getProperty("year", "2020"), System.getProperty("poster"));
        FilePlayer filePlayer = new FilePlayer(movix, System.getProperty("resolution", "720p"), System.getProperty("url"));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // startId 1 and flags 0, as for a first plain start.
        service.withIntent(DownloadService.getIntentStart(app, filePlayer)).startCommand(0, 1);

        // One task of the main thread at a time, so that each state of the notification is seen.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> shown = new HashSet<>();
        do {
            // When no task is queued, fake time moves on 10 ms and the thread sleeps 5 ms, so
            // OkDownload's background threads can post their next callbacks.
            if (looper.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                String line = "Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                // Every pass reads all notifications, so the set keeps each distinct title and
                // text pair from printing twice.
                if (shown.add(line)) {
                    System.out.println(line);
                }
            }
        } while (!shadowOf(service.get()).isStoppedBySelf());
        for (File file : app.getFilesDir().listFiles()) {
            System.out.println("Saved: " + file + " (" + file.length() + " bytes)");
        }
    }
}
