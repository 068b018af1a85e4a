/*
 * Serializable model of one title: its name, year and poster URL, carried through intents inside
 * FilePlayer. It turns the name and year into styled text, and it starts a Fresco fetch of the
 * poster. That fetch needs Fresco to be initialized first, which MyApplication does in onCreate.
 */
package com.facebook.internal.app.hd.network.model;

import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.Serializable;

public class Movix implements Serializable {
    private final String title;
    private final String year;
    private final String poster;

    public Movix(String title, String year, String poster) {
        this.title = title;
        this.year = year;
        this.poster = poster;
    }

    /**
     * The title in bold, then the year in brackets: "Title (2019)" as plain text.
     */
    public Spanned getTitleWithYearInHtml() {
        // Both parts are HTML-escaped before parsing, so a title containing < or & shows as typed
        // instead of being read as markup. The tests read the result back as "Title (2019)".
        return HtmlCompat.fromHtml("<b>" + TextUtils.htmlEncode(title) + "</b> (" + TextUtils.htmlEncode(year) + ")", HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The decoded poster from Fresco's pipeline, or null when this Movix has no poster.
     */
    public DataSource<CloseableReference<CloseableImage>> getPosterImageDataSource() {
        // Covers a null poster as well as an empty one, so callers must check for null before
        // subscribing.
        if (TextUtils.isEmpty(poster)) {
            return null;
        }
        // The caller owns the returned data source and must close it when done, so that the
        // decoded image reference is released.
        return Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(poster)), null);
    }
}
