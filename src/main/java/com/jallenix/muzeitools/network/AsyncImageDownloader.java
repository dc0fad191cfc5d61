package com.jallenix.muzeitools.network;

import android.content.Context;

import com.jallenix.muzeitools.Dimension;
import com.jallenix.muzeitools.DownloadProgressListener;
import com.jallenix.muzeitools.ImageMeta;

/**
 * Same download as ImageDownloader, but run() executes on the "image_downloader" thread, so
 * listener callbacks arrive there, not on the UI thread.
 */
public class AsyncImageDownloader extends ImageDownloader {
    /**
     * The worker thread instance.
     */
    private Thread t = new Thread(this,"image_downloader");

    /**
     * Creates a new downloader and starts downloading in a
     * worker thread.
     *
     * @param con               Application context
     * @param result            The {@link ImageMeta} instance to download
     * @param res               Resolution to download
     * @param list              A callback
     * @param useCustomFilename Use a filename that is different to the formerly
     *                          used ones.
     */
    public AsyncImageDownloader(Context con, ImageMeta result, Dimension res,
                                DownloadProgressListener list, boolean useCustomFilename) {
        super(con, result, res, list, useCustomFilename);

        // Started once per instance, after the superclass constructor has set url and filenames
        // for run() to use.
        t.start();
    }

}
