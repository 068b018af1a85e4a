/*
 * Loads an image URL into a Fresco SimpleDraweeView, asking the pipeline to resize the decoded
 * image to a target width and height. The poster variant waits until the view has been laid out
 * and uses its measured size. If the view still has no size, it reads pixel sizes from dimension
 * resources: the given height resource plus a width resource looked up from it. Both paths end in
 * executeImageView, which builds the request and swaps in a new controller.
 */
package com.facebook.internal.app.hd.utils;

import android.net.Uri;

import androidx.annotation.DimenRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import kmobile.library.utils.Log;

import scottera.media.com.R;

public class DownloadImageViewUtil {
    /**
     * ResizeOptions makes the pipeline decode the image at about width by height pixels instead of
     * full size, so small views don't hold large bitmaps in memory.
     */
    public static void executeImageView(SimpleDraweeView imageView, String imageUrl, int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        // Passing the view's current controller lets Fresco reuse it for the new request rather
        // than leaving the old one attached.
        pipelineDraweeControllerBuilder.setOldController(imageView.getController());
        pipelineDraweeControllerBuilder.setImageRequest(imageRequest);
        imageView.setController(pipelineDraweeControllerBuilder.build());
    }

    public static void executeImageViewPosterImages(SimpleDraweeView imageView, String imageUrl, @DimenRes int heightDimenId) {
        // post queues the work on the view's message queue, so it runs after pending layout and
        // getWidth/getHeight have usually been set.
        imageView.post(() -> {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            // The view is not laid out yet: fall back to the dimension resources
            if (width == 0 || height == 0) {
                @DimenRes int widthDimenId = mapHeightToWidthDimen(heightDimenId);
                // A height resource with no known width pair gives -1, and then no image is loaded
                // at all.
                if (widthDimenId == -1) {
                    return;
                }
                width = imageView.getResources().getDimensionPixelSize(widthDimenId);
                height = imageView.getResources().getDimensionPixelSize(heightDimenId);
            }
            Log.i("Width : " + width + "   Height : " + height);
            executeImageView(imageView, imageUrl, width, height);
        });
    }

    @DimenRes
    private static int mapHeightToWidthDimen(@DimenRes int heightDimenId) {
        // -1 is the "no mapping" result that the caller checks for.
        @DimenRes int widthDimenId = -1;
        switch (heightDimenId) {
            case R.dimen.movix_downloaded_height:
                // This case maps to the same resource, so the fallback yields a square, with width
                // equal to height.
                widthDimenId = R.dimen.movix_downloaded_height;
                break;
            case R.dimen.movix_height_small:
                widthDimenId = R.dimen.movix_width_small;
                break;
            case R.dimen.movix_height_big:
                widthDimenId = R.dimen.movix_width_big;
                break;
            case R.dimen.media_height_poster:
                widthDimenId = R.dimen.media_width_poster;
                break;
        }
        return widthDimenId;
    }
}
