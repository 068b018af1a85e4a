/*
 * Gives layout helpers based on the application context. One computes a grid item width from the
 * screen width, and one holds a shared background color read when the class loads.
 */
package com.facebook.internal.app.hd.utils;

import kmobile.library.R;
import kmobile.library.base.MyApplication;
import kmobile.library.utils.ApplicationUtil;

public class ViewUtils {
    public static float getWidthItemView(int maxColumns) {
        int screenWidth = ApplicationUtil.getWidthScreen(MyApplication.mContext);
        float margin = MyApplication.mContext.getResources().getDimension(scottera.media.com.R.dimen.space_04dp); // this is right / left margin
        // Integer division comes first. With a 1080 px screen, 3 columns and a 4 px margin, the
        // result is 360 minus 8, which is 352.
        return (screenWidth / maxColumns) - margin * 2;
    }

    /**
     * This is read during class initialization, so MyApplication.mContext must be set before
     * ViewUtils is first used.
     */
    public static int defaultBackgroundColor = MyApplication.mContext.getResources().getColor(R.color.transparentBlack95);
}
