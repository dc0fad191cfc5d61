/*
 * Shows a full-screen splash while it looks up the image page named in the intent. It then lets
 * the user pick one of that page's resolutions and downloads the chosen file. A fetch or download
 * error, or cancelling the picker, closes the screen. A finished download optionally loses its
 * watermark, is handed to the media scanner, and then closes it too. Callback UI work is posted
 * with runOnUiThread so it runs on the main thread whichever thread calls back.
 */
package com.jallenix.muzeitools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenix.muzeitools.network.AsyncImageDownloader;
import com.jallenix.muzeitools.network.AsyncImagePageFetcher;

import java.io.File;

public class DownloadActivity extends Activity implements
		DownloadProgressListener {

	private ImageMeta meta;
	private ProgressBar prog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_download);

		prog = (ProgressBar) findViewById(R.id.download_progress);
		// Stays indeterminate until a resolution is picked, when the click handler makes it a
		// determinate bar that onProgress fills.
		prog.setIndeterminate(true);

		ImageView iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_background
				.setImageResource(Configuration.get().resIdSplashImage);

		TextView tv_title = (TextView) findViewById(R.id.tv_app_name);
		tv_title.setText(Configuration.get().resIdAppTitle);

		// The page URL that the art source's Save command puts in the intent. getStringExtra gives
		// null when the extra is absent.
		String last = getIntent().getStringExtra(
				HGSMuzeiArtworkSource.INTENT_EXTRA_LAST_URL);

		// A failed fetch goes to onError(-1), which shows the failure toast and finishes. On
		// success the metadata is stored on the UI thread before the picker is built from it.
		new AsyncImagePageFetcher(last,
				PersistenceUtil.getPreferredResolution(), false) {

			@Override
			public void onError() {
				DownloadActivity.this.onError(-1);
			}

			@Override
			public void onDone(final ImageMeta m) {
				DownloadActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						meta = m;
						buildDialog();
					}
				});

			}

		}.startFetch();

		Toast.makeText(this, R.string.fetch_start, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Lists each available resolution as width "x" height, so a 1920 by 1080 entry shows as
	 * "1920x1080". The clicked index which points back to the same entry in availableResolutions.
	 */
	private void buildDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_res);
		CharSequence[] items = new CharSequence[meta.availableResolutions.length];

		for (int i = 0; i < items.length; i++) {
			items[i] = new StringBuilder()
					.append(meta.availableResolutions[i].x)
					.append("x")
					.append(meta.availableResolutions[i].y)
					.toString();
		}

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// From here on, progress arrives through onProgress as a percentage on the now
				// determinate bar.
				prog.setIndeterminate(false);
				new AsyncImageDownloader(DownloadActivity.this, meta,
						meta.availableResolutions[which], DownloadActivity.this,
						true);

				Toast.makeText(DownloadActivity.this, R.string.downloading,
						Toast.LENGTH_SHORT).show();
			}
		});

		// Dismissing the picker without a choice leaves nothing to do, so the screen closes.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onDone(final File f) {
		if (PersistenceUtil.isWatermarkRemovalEnabled()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					prog.setIndeterminate(true);
					Toast.makeText(DownloadActivity.this,
							R.string.removing_watermark, Toast.LENGTH_SHORT)
							.show();
				}
			});
			try {
				ImageUtil.removeWatermark(f);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(DownloadActivity.this, R.string.download_done,
						Toast.LENGTH_SHORT).show();
				// Registering the file with the media scanner makes it show up in gallery apps
				// without waiting for a rescan.
				MediaScannerConnection.scanFile(DownloadActivity.this,
						new String[] { f.getPath() }, null, null);
				finish();
			}
		});
	}

	@Override
	public void onError(int what) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(DownloadActivity.this, R.string.download_fail,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public void onProgress(final int perc) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				prog.setProgress(perc);
			}
		});
	}

}
