/*
 * Checks that the manifest's launch intent points to SplashScreenActivity, which then shows the
 * app name as the one child of its content view. It also checks that sending
 * DownloadNotification's app PendingIntent opens the same activity with an extra asking for the
 * downloading page.
 */
package com.facebook.internal.app.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.app.hd.ui.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void launcherAndNotificationTapOpenTheSplashScreen() throws Exception {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The first child of android.R.id.content is the TextView that onCreate set as the whole
        // screen.
        assertEquals(application.getString(com.hzn.lib.R.string.app_name), ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // Robolectric records the activity that send() starts instead of launching it, so it is
        // read back as the next started activity.
        DownloadNotification.getPendingIntentApp(application).send();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PAGE_DOWNLOADING", opened.getStringExtra("EXTRA_GO_TO_PAGE"));
    }
}
