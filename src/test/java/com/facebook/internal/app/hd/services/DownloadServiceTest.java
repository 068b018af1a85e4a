/*
 * Runs DownloadService end to end under Robolectric, against a local HTTP server that serves
 * random video bytes and a small PNG poster. The server stops halfway through the video until a
 * latch opens. This holds each download in its running state long enough for a test to see the
 * notification or tap a button. Helpers poll the main looper until a condition holds, read the
 * ongoing notification, click its buttons and feed the resulting intent back to the service. The
 * last test checks DownloadNotification's progress bar alone, with sizes beyond int range.
 */
package com.facebook.internal.app.hd.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.facebook.ads.model.FilePlayer;
import com.facebook.internal.app.hd.network.model.Movix;
import com.facebook.internal.app.hd.utils.DownloadNotification;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import scottera.media.com.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 256 KB, so the halfway stop falls at byte 131072.
     */
    private static final byte[] VIDEO = new byte[256 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    // The video is served up to its middle, then waits for this gate.
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private String poster;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws IOException {
        // A fixed seed gives the same bytes on every run; they are compared whole with the saved
        // file.
        new Random(7).nextBytes(VIDEO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black 20x30 PNG, enough for the notification to get a large icon.
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", this::serveVideo);
        server.createContext("/poster.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        // One thread per request, so a request blocked at the gate does not hold up the poster or
        // a later range request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        poster = "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.png";
        // The host's part: Android creates manifest providers at start, and the disk has room.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // 100,000 blocks total, free and available, so OkDownload's free-space check passes.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        // OkDownload reports progress at most every 3 s of uptime, counted from 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only created here; each test's start intent comes later through start().
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        // Opens the gate, so a handler still waiting does not hold its thread for up to 20 s after
        // the test.
        gate.countDown();
        server.stop(0);
    }

    /** Serves the video, or the byte range asked for, pausing at the middle until the gate opens. */
    private void serveVideo(HttpExchange exchange) throws IOException {
        // String.valueOf turns a missing Range header into "null", which fails the match, so a
        // first request gets the whole file with status 200.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        int from = 0;
        int to = VIDEO.length - 1;
        if (range.matches()) {
            from = Integer.parseInt(range.group(1));
            // An open range such as bytes=131072- runs to the last byte.
            to = range.group(2).isEmpty() ? to : Integer.parseInt(range.group(2));
            // Together with status 206 below, this marks the answer as partial, so the resumed
            // task can append at its breakpoint.
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + VIDEO.length);
        }
        // Length is the inclusive range size: for bytes=131072- it is 262143 + 1 - 131072 =
        // 131072.
        exchange.sendResponseHeaders(range.matches() ? 206 : 200, to + 1 - from);
        try (OutputStream body = exchange.getResponseBody()) {
            for (int i = from; i <= to; i++) {
                if (i == VIDEO.length / 2) {
                    // Flushing sends the first half, so the client receives it and reports
                    // progress before the handler blocks. A range starting after the middle never
                    // waits, and the wait ends after 20 s at most.
                    body.flush();
                    gate.await(20, TimeUnit.SECONDS);
                }
                body.write(VIDEO[i]);
            }
        } catch (InterruptedException e) {
            // Rethrown as IOException, the only checked exception the handler may throw.
            throw new IOException(e);
        }
    }

    private void start(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        FilePlayer filePlayer = new FilePlayer(new Movix("Title", "2019", poster), "720p", url);
        // startId 1, as the first start; tap uses 2 for the following intent.
        service.withIntent(DownloadService.getIntentStart(app, filePlayer)).startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 s of wall time. Each pass moves the main looper 10 ms of fake time,
        // running posted callbacks, and sleeps 5 ms so OkDownload's own threads can progress.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private Notification downloading() {
        return shadowOf(notificationManager).getNotification(DownloadNotification.NOTIFICATION_DOWNLOADING_ID);
    }

    private boolean downloadingShows(int textId) {
        // False while no ongoing notification exists; otherwise compares the text shown with the
        // string resource.
        return downloading() != null && app.getString(textId).equals(String.valueOf(downloading().extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** Taps a button of the ongoing notification, and hands the intent it sends to the service. */
    private void tap(int buttonId) {
        // Inflates the RemoteViews into real views and clicks the button; its PendingIntent
        // records a started service, which is then delivered with startId 2.
        downloading().contentView.apply(app, null).findViewById(buttonId).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    private byte[] savedVideo() throws IOException {
        File file = new File(app.getFilesDir(), "video.mp4");
        // An empty array when the file is missing, so assertArrayEquals reports a mismatch instead
        // of throwing on the read.
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    @Test
    public void completedDownloadPostsTheDownloadedNotification() throws Exception {
        start("/video.mp4");
        // Waits for the poster to reach the notification before the download may end.
        await(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "downloadNotification"), "posterBitmap") != null);
        // Releases the second half, so the download can now complete.
        gate.countDown();
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        assertArrayEquals(VIDEO, savedVideo());
        // stopForeground(true) removed the ongoing notification, so the downloaded one is the only
        // notification left.
        assertNull(downloading());
        Notification downloaded = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Title (2019)", downloaded.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is the downloaded string followed by the resolution in brackets.
        assertEquals(app.getString(R.string.video_downloaded) + " (720p)", downloaded.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(downloaded.getLargeIcon());
    }

    @Test
    public void pauseAndResumeGoOnFromTheBreakpoint() throws Exception {
        start("/video.mp4");
        // Waits until the task is running; the gate still holds it at the first half, so the pause
        // cancels a live transfer.
        await(() -> downloadingShows(kmobile.library.R.string.downloading));
        tap(R.id.actionPause);
        // The cancel ends the task with CANCELED while canceled is still false, which shows the
        // paused text.
        await(() -> downloadingShows(R.string.download_paused));

        // Opened before resuming, so the resumed range request is not held.
        gate.countDown();
        // Resume enqueues the same task, which asks for the rest with a Range header; the
        // whole-file compare proves the two halves join.
        tap(R.id.actionResume);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertArrayEquals(VIDEO, savedVideo());
    }

    @Test
    public void cancelRemovesTheOngoingNotificationAndStops() throws Exception {
        start("/video.mp4");
        await(() -> downloadingShows(kmobile.library.R.string.downloading));
        tap(R.id.actionCancel);
        // Gives the task's CANCELED end time to arrive, so that it could not post the notification again.
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertNull(downloading());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void missingFileEndsInDownloadFailed() throws Exception {
        // The server has no context for /missing.mp4, so it answers 404 and taskEnd takes the
        // error branch.
        start("/missing.mp4");
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Checked after the stop, since stopForeground(false) leaves the failed notification in
        // place.
        assertTrue(downloadingShows(R.string.download_failed));
    }

    @Test
    public void progressPastTwoGigabytesFitsTheBar() {
        // No FilePlayer and no calculator. 3,000,000,000 of 4,000,000,000 bytes exceeds int range,
        // yet the bar must still read 0.75 of its max, within 0.001.
        new DownloadNotification(app, null).progress(3_000_000_000L, 4_000_000_000L, null);
        ProgressBar bar = downloading().contentView.apply(app, null).findViewById(R.id.progressBar);
        assertEquals(0.75, (double) bar.getProgress() / bar.getMax(), 0.001);
    }
}
