/*
 * Checks DownloadImageViewUtil's two ways of loading a URL into a SimpleDraweeView. One takes a
 * given width and height; the other takes a poster size from a dimension resource when the view
 * has not been laid out. Both tests read the ImageRequest back out of the controller's private
 * mImageRequest field, so a change in Fresco's controller internals breaks them.
 */
package com.facebook.internal.app.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.internal.app.hd.ui.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import scottera.media.com.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageViewUtilTest {
    private static final String URL = "http://127.0.0.1/poster.png";
    private final Context context = RuntimeEnvironment.getApplication();

    private static ImageRequest requestOf(SimpleDraweeView view) {
        return ReflectionHelpers.getField(view.getController(), "mImageRequest");
    }

    @Test
    public void executeImageViewRequestsTheUrlResized() {
        SimpleDraweeView view = new SimpleDraweeView(context);
        // Width 120 and height 180 must reach the request unchanged as ResizeOptions.
        DownloadImageViewUtil.executeImageView(view, URL, 120, 180);
        assertEquals(Uri.parse(URL), requestOf(view).getSourceUri());
        assertEquals(new ResizeOptions(120, 180), requestOf(view).getResizeOptions());
    }

    /** Attaches the view to a screen, hidden, so that it is never laid out, and runs what it posted. */
    private static void attachAndIdle(SimpleDraweeView view) {
        // The activity supplies a window for the view to attach to; setup takes it through to
        // resumed.
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // GONE keeps the view from being measured, so the utility cannot use a laid-out size.
        view.setVisibility(View.GONE);
        activity.addContentView(view, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void posterOfAViewNotLaidOutIsSizedFromTheDimens() {
        Resources resources = context.getResources();
        SimpleDraweeView view = new SimpleDraweeView(context);
        // The small poster height is expected to pair with movix_width_small, and the request must
        // carry both sizes in pixels.
        DownloadImageViewUtil.executeImageViewPosterImages(view, URL, R.dimen.movix_height_small);
        attachAndIdle(view);
        assertEquals(new ResizeOptions(resources.getDimensionPixelSize(R.dimen.movix_width_small),
                resources.getDimensionPixelSize(R.dimen.movix_height_small)), requestOf(view).getResizeOptions());

        SimpleDraweeView unmapped = new SimpleDraweeView(context);
        // space_04dp pairs with no poster width, so the utility is expected to set no controller
        // at all.
        DownloadImageViewUtil.executeImageViewPosterImages(unmapped, URL, R.dimen.space_04dp);
        attachAndIdle(unmapped);
        assertNull(unmapped.getController());
    }
}
