/*
 * Immutable value that DownloadService receives inside its start intent. It pairs the Movix whose
 * title, year and poster the notifications show with one resolution and the URL that OkDownload
 * fetches.
 */
package com.facebook.ads.model;

import com.facebook.internal.app.hd.network.model.Movix;

import java.io.Serializable;

/**
 * One downloadable file of a Movix: its resolution, such as "720p", and its download URL.
 */
public class FilePlayer implements Serializable {
    /**
     * Movix is Serializable too, so the whole object, including this Movix, can travel as one
     * intent extra.
     */
    private final Movix movix;
    private final String resolution;
    private final String url;

    public FilePlayer(Movix movix, String resolution, String url) {
        this.movix = movix;
        this.resolution = resolution;
        this.url = url;
    }

    public Movix getMovix() {
        return movix;
    }

    public String getResolution() {
        return resolution;
    }

    public String getUrl() {
        return url;
    }
}
