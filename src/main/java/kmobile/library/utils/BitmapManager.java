/*
 * Rescales a bitmap so that it just fits a square box of the given size.
 */
package kmobile.library.utils;

import android.graphics.Bitmap;

public class BitmapManager {
    /**
     * Scales so that the longer side becomes maxImageSize, keeping the ratio.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Example: 400x200 with maxImageSize 100 gives ratio min(0.25, 0.5) = 0.25, so 100x50.
        // Images smaller than the box are scaled up.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }
}
