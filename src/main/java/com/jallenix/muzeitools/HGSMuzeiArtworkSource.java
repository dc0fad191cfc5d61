/*
 * Acts as a Muzei remote art source. On each update it takes the next image page from the website,
 * downloads the image and publishes it as the current artwork. Progress appears in a notification
 * that always reuses the id from Configuration; it is cancelled after publishing or left behind as
 * an error notice. The constructor stores the instance statically, and PersistenceUtil reads
 * preferences through it, so those helpers only work once a source exists. The Next and Save or
 * Pro commands are set up once per instance, on the first update.
 */
package com.jallenix.muzeitools;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.RemoteMuzeiArtSource;
import com.google.android.apps.muzei.api.UserCommand;
import com.jallenix.muzeitools.network.BaseWebsiteFetcher;
import com.jallenix.muzeitools.network.ImageDownloader;
import com.jallenix.muzeitools.network.ImagePageFetcher;

import java.io.File;
import java.io.IOException;

public abstract class HGSMuzeiArtworkSource extends RemoteMuzeiArtSource {

	/**
	 * Latest instance, set in the constructor. PersistenceUtil uses it as the Context for every
	 * preference read and write.
	 */
	private static HGSMuzeiArtworkSource INST;
	public UserCommand command_save;
	public UserCommand command_pro;
	public UserCommand command_next;

	public static HGSMuzeiArtworkSource get() {
		return INST;
	}

	public static final int ID_COMMAND_SAVE = 15;
	public static final int ID_COMMAND_PRO = 16;
	public static String INTENT_EXTRA_LAST_URL = "intent_extra_last_url";

	public HGSMuzeiArtworkSource(String muzeiId) {
		super(muzeiId);
		INST = this;
	}

	/**
	 * Guards initCommands so the command list is built and sent to Muzei only once per instance.
	 */
	private boolean cmdinit = false;

	/**
	 * Posts an ongoing notification with an indeterminate bar. It returns the builder so later
	 * steps can update that same notification under the same id.
	 */
	private NotificationCompat.Builder buildNotif() {
		NotificationManager man = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder build = new NotificationCompat.Builder(this);
		build.setContentTitle(getString(R.string.muzei_picture_download));
		build.setContentText(getString(R.string.retrieving_image_info));
		build.setSmallIcon(R.drawable.ic_file_download_black_48dp);
		build.setProgress(0, 0, true);
		build.setOngoing(true);
		Notification not = build.build();
		man.notify(Configuration.get().downloadNotificationId, not);

		return build;
	}

	private void initCommands() {
		if (!cmdinit) {
			command_save = new UserCommand(ID_COMMAND_SAVE,
					getString(R.string.save_image));
			command_pro = new UserCommand(ID_COMMAND_PRO,
					getString(R.string.upgrade_pro));
			// The built-in id lets Muzei's own Next action start onTryUpdate with
			// UPDATE_REASON_USER_NEXT.
			command_next = new UserCommand(BUILTIN_COMMAND_ID_NEXT_ARTWORK);
			// Premium builds offer Save, which opens the download screen. Standard builds offer
			// Pro instead, which opens proWebsiteUrl.
			if (Configuration.get().premium)
				super.setUserCommands(new UserCommand[] { command_next,
						command_save });
			else
				super.setUserCommands(new UserCommand[] { command_next,
						command_pro });

			cmdinit = true;
		}
	}

	/**
	 * Turns the same notification into a dismissible error notice by removing the bar and the
	 * ongoing flag.
	 */
	private void errorNotif(NotificationCompat.Builder b) {
		b.setContentText(getString(R.string.error_occured));
		b.setProgress(0, 0, false);
		b.setOngoing(false);
		NotificationManager man = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		man.notify(Configuration.get().downloadNotificationId, b.build());
	}

	private void publish(Uri uri, String url, ImageMeta meta,
			NotificationCompat.Builder notif) {
		NotificationManager man = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notif.setContentText(getString(R.string.loading_image));
		man.notify(Configuration.get().downloadNotificationId, notif.build());

		Artwork.Builder artBuilder = new Artwork.Builder();
		artBuilder.imageUri(uri);
		artBuilder.byline(meta.author);
		artBuilder.title(meta.title);
		// The view intent opens the picture's web page. url is a path appended to urlBasePath.
		Uri viewUri = Uri.parse(new StringBuilder()
				.append(Configuration.get().urlBasePath).append(url)
				.toString());
		artBuilder.viewIntent(new Intent(Intent.ACTION_VIEW, viewUri));
		publishArtwork(artBuilder.build());

		// The preference is in hours and is converted to ms. The default of 24 gives 24 * 60 * 60
		// * 1000 = 86,400,000 ms after now.
		scheduleUpdate(System.currentTimeMillis() + (PersistenceUtil
				.getUpdateInterval() * 60 * 60 * 1000));
		man.cancel(Configuration.get().downloadNotificationId);
	}

	@Override
	protected void onTryUpdate(int reason) throws RetryException {
		initCommands();
		// Wifi-only mode never holds back the first update or a user-requested Next. Any other
		// update without wifi is pushed back by retryInterval and reported to Muzei as a
		// RetryException.
		if (PersistenceUtil.isWifiOnlyEnabled()) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (reason == UPDATE_REASON_INITIAL
					|| reason == UPDATE_REASON_USER_NEXT)
				;// do nothing
			else if (!mWifi.isConnected()) {
				scheduleUpdate(System.currentTimeMillis()
						+ Configuration.get().retryInterval);
				throw new RetryException();
			}
		}

		final NotificationCompat.Builder notif = buildNotif();
		final NotificationManager man = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// The next page path is fetched first, then that page's metadata, which gives the
			// resolution to download.
			String nextpath = new BaseWebsiteFetcher(this).fetchNextUrl();
			final ImageMeta meta = new ImagePageFetcher(nextpath,
					PersistenceUtil.getPreferredResolution(), true)
					.fetchForMaxAvaibleResolution();

			notif.setContentText(getString(R.string.loading_image));
			notif.setProgress(100, 0, false);
			man.notify(Configuration.get().downloadNotificationId, notif.build());

			// A captured local must be final, so the listener reports failure through this mutable
			// holder. err is read after run() returns, so the check depends on the listener having
			// been called during that call.
			final Wrapper<Boolean> err = new Wrapper<Boolean>();
			err.set(false);
			new ImageDownloader(this, meta, meta.fetchedResolution,
					new DownloadProgressListener() {

						@Override
						public void onProgress(int perc) {
							// A perc of 42 sets the bar to 42 of 100 and the text to the first
							// progress string, " 42 ", then the second string.
							notif.setProgress(100, perc, false);
							notif.setContentText(new StringBuilder()
									.append(getString(R.string.download_progress1))
									.append(" ")
									.append(perc)
									.append(" ")
									.append(getString(R.string.download_progress2))
									.toString());
							man.notify(Configuration.get().downloadNotificationId,
									notif.build());
						}

						@Override
						public void onError(int what) {
							err.set(true);
						}

						@Override
						public void onDone(File f) {
							man.notify(Configuration.get().downloadNotificationId,
									notif.build());
							if (PersistenceUtil.isWatermarkRemovalEnabled()) {
								notif.setProgress(1, 1, true);
								notif.setContentText(getString(R.string.removing_watermark));

								try {
									// A failed crop is only printed, and the uncropped file is
									// still published.
									ImageUtil.removeWatermark(f);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							try {
								// The picture counter, update time and last page URL are saved
								// only after publishing succeeds. Any exception in this block
								// marks the whole update as failed.
								publish(Uri.fromFile(f), nextpath, meta, notif);
								PersistenceUtil
										.putLastFetched(PersistenceUtil
												.getCurrentPictureNumber() + 1);
								PersistenceUtil.putLastUpdate(System
										.currentTimeMillis());
								PersistenceUtil.putLastFetched(meta);
							} catch (Exception e) {
								e.printStackTrace();
								err.set(true);
							}
						}
					}, false).run();

			// Only scheduled updates get a new retry time here. For every reason the error notice
			// is shown and a RetryException is thrown, which the catch below passes on.
			if (err.get()) {
				if (reason == UPDATE_REASON_SCHEDULED)
					scheduleUpdate(System.currentTimeMillis()
							+ Configuration.get().retryInterval);
				errorNotif(notif);
				throw new RetryException();
			}
		} catch (Exception e) {
			// The RetryException thrown above is passed on. IOException shows the error notification
			// and schedules a retry after retryInterval; other exceptions only show the error
			// notification and return normally.
			if (e instanceof RetryException)
				throw (RetryException) e;
			if (e instanceof IOException) {
				errorNotif(notif);
				scheduleUpdate(System.currentTimeMillis()
						+ Configuration.get().retryInterval);
				throw new RetryException();
			}
			errorNotif(notif);
		}

	}

	/**
	 * Public wrappers that let other classes reach the protected scheduling methods.
	 */
	public void unscheduleUpdateP() {
		unscheduleUpdate();
	}

	public void scheduleUpdateP(long time) {
		scheduleUpdate(time);
	}

	@Override
	public void onCreate() {
		// With readAgain false, the XML defaults are applied only the first time, so values the
		// user changed later are not overwritten.
		PreferenceManager.setDefaultValues(this,
				Configuration.get().premium ? R.xml.pref_premium
						: R.xml.pref_standard, false);
		super.onCreate();
	}

	@Override
	protected void onCustomCommand(int id) {
		// The new-task flag is needed because a service has no task to start an activity in.
		if (id == ID_COMMAND_PRO) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Configuration.get().proWebsiteUrl));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		if (id == HGSMuzeiArtworkSource.ID_COMMAND_SAVE) {
			// Save opens the download screen only once a successful update has stored a page URL.
			// Before that the command does nothing.
			String last = PersistenceUtil.getLastFetched();
			if (last != null) {
				Intent i = new Intent(this,
						Configuration.get().downloadActivityClass);
				i.putExtra(HGSMuzeiArtworkSource.INTENT_EXTRA_LAST_URL, last);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

}
