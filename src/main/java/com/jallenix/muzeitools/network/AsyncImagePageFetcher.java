package com.jallenix.muzeitools.network;

import com.jallenix.muzeitools.ImageMeta;

import java.io.IOException;

/**
 * Runs the page fetch on its own worker thread; onDone and onError are called on that thread, not
 * the caller's.
 */
public abstract class AsyncImagePageFetcher extends ImagePageFetcher implements Runnable {

    /**
     * The worker thread instance.
     */
    private Thread t = new Thread(this);

    /**
     * Creates a new instance.
     *
     * @param url       This is the part that is being
     *                  appended to the main url (the second part).
     * @param prefres_id   The resolution that is memorized and used for
     *                  downloading (note: this has to be the same entry in the arrays
     *                  {@link ImagePageFetcher#RES_PRESET} and
     *                  {@link ImagePageFetcher#RES_PRESET_PREMIUM}). Define
     *                  exact resolution for the depending on the settings
     * @param appendBaseUrl If this should append the base url (else it takes the
     *                      {@code url} parameter directly)
     */
    public AsyncImagePageFetcher(String url, int prefres_id, boolean appendBaseUrl) {
        super(url, prefres_id, appendBaseUrl);
    }

    @Override
    public final ImageMeta fetchForMaxAvaibleResolution() {
        // The blocking call is refused so it cannot run on the caller's thread; run() reaches the
        // real fetch through super.
        throw new IllegalStateException("Use startFetch() for this async loader");
    }

    /**
     * Starts the fetch by starting the worker thread
     */
    public void startFetch() {
        // A Thread can be started only once; a second call throws IllegalThreadStateException.
        t.start();
    }

    @Override
    public void run() {
        try {
            ImageMeta r = super.fetchForMaxAvaibleResolution();
            onDone(r);
        } catch (IOException e) {
            // Only IOException reaches onError; runtime exceptions such as parse failures end the
            // thread with neither callback.
            onError();
        }

    }


    /**
     * Called when completed.
     *
     * @param meta The resulting {@link ImageMeta} instance (note that a
     *             {@code null} value means that no image data could be found
     */
    public abstract void onDone(ImageMeta meta);

    /**
     * Called, when a {@link IOException} occurred.
     */
    public abstract void onError();
}
