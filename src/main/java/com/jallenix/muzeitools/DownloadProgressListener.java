package com.jallenix.muzeitools;

import java.io.File;

/**
 * Callback contract for a download: percentage updates, then either the finished file or an error
 * code.
 */
public interface DownloadProgressListener {
	public static final int ERROR_URL_INVALID = 0;

	public void onProgress(int perc);

	public void onDone(File f);

	public void onError(int what);
}
