/*
 * Checks ViewUtils' item width for a three-column grid on a 400dp screen at xhdpi, and its default
 * background color.
 */
package com.facebook.internal.app.hd.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    @Test
    @Config(qualifiers = "w400dp-xhdpi")
    public void itemWidthIsAColumnLessBothMargins() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // 800 px / 3 = 266 (integer division), less 2 x 8 px.
        assertEquals(800, resources.getDisplayMetrics().widthPixels);
        assertEquals(250f, ViewUtils.getWidthItemView(3), 0f);
        // defaultBackgroundColor is a static field, compared here with the resolved color
        // resource.
        assertEquals(resources.getColor(kmobile.library.R.color.transparentBlack95), ViewUtils.defaultBackgroundColor);
    }
}
