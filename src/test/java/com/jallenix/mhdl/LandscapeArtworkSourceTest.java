/*
 * Robolectric tests of the art source, driven as Muzei drives it through MuzeiHost intents,
 * against a local site serving the three-entry CATALOGUE two per page. Each test subscribes, sends
 * Next or fires the scheduled alarm, then checks the published artwork bundles, the album files,
 * the persisted state, the next alarm time and the download notification. setUp starts a fresh
 * site and host for every test. tearDown stops the site, which also clears the proxy properties
 * and resets premium, so tests that stop the site or turn premium on don't affect others.
 */
package com.jallenix.mhdl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.jallenix.muzeitools.HGSMuzeiArtworkSource;
import com.jallenix.muzeitools.PersistenceUtil;
import de.drarerio.mhdl.R;
import com.jallenix.muzeitools.network.ImageDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import wallpapersite.WallpaperSite;

/** Muzei reaches the source through the service's intents. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeArtworkSourceTest {

	/**
	 * The expected page URLs start with this host; the local site answers for it through the proxy
	 * that MuzeiHost sets.
	 */
	static final String BASE = "http://wallpaperswide.com";
	/**
	 * One hour in milliseconds, 3,600,000, used to check alarm times against update intervals.
	 */
	static final long HOUR = 60 * 60 * 1000;

	WallpaperSite site;
	MuzeiHost muzei;

	@Before
	public void setUp() throws Exception {
		site = MuzeiHost.serveSite(MuzeiHost.CATALOGUE, 2);
		muzei = new MuzeiHost();
	}

	@After
	public void tearDown() {
		MuzeiHost.stop(site);
	}

	/**
	 * Reads the published image from the file path in imageUri and returns its size as
	 * WIDTHxHEIGHT, for example 1280x770.
	 */
	static String size(Bundle art) throws Exception {
		BufferedImage img = ImageIO.read(new File(Uri.parse(art.getString("imageUri")).getPath()));
		return img.getWidth() + "x" + img.getHeight();
	}

	/**
	 * The notification posted under the source's download id, or null if there is none.
	 */
	Notification notification() {
		NotificationManager nm = (NotificationManager) muzei.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(LandscapeArtworkSource.getConfig().downloadNotificationId);
	}

	/**
	 * Sets what ConnectivityManager reports for wifi; without this call, the scheduled-update
	 * tests behave as if wifi were off.
	 */
	void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) muzei.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED
						: NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void publishesTheCatalogueInListingOrderAcrossPagesAndWraps() throws Exception {
		// Brackets the subscribe call so that the stored last-update time and the 24-hour alarm
		// can be checked within a time window.
		long before = System.currentTimeMillis();
		muzei.subscribe();
		long after = System.currentTimeMillis();
		Bundle first = muzei.artworks.get(0);
		assertEquals("Blue Sky", first.getString("title"));
		assertEquals("By Jane Doe", first.getString("byline"));
		assertEquals(Uri.parse(BASE + "/blue_sky-wallpapers.html"), ((Intent) first.getParcelable("viewIntent")).getData());
		// The image is saved as last<n> in the album folder, where n is the picture counter (1
		// after the first publish).
		assertEquals(new File(ImageDownloader.albumPath, "last1").getPath(), Uri.parse(first.getString("imageUri")).getPath());
		// Largest free preset that fits 1280x800, less the 30 px watermark.
		assertEquals("1280x770", size(first));
		// The counter and the last fetched page are what Next continues from.
		assertEquals(1, PersistenceUtil.getCurrentPictureNumber());
		assertEquals(BASE + "/blue_sky-wallpapers.html", PersistenceUtil.getLastFetched());
		long last = PersistenceUtil.getLastUpdate();
		assertTrue(last >= before && last <= after);
		// The default interval puts the next update 24 hours after this one.
		assertTrue(muzei.nextUpdate() >= before + 24 * HOUR && muzei.nextUpdate() <= after + 24 * HOUR);
		assertNull(notification());

		// Three Nexts with two entries per page: Green Hills on page one, Red Rock alone on page
		// two, then the listing wraps back to Blue Sky.
		muzei.next();
		muzei.next();
		muzei.next();
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++)
			titles[i] = muzei.artworks.get(i).getString("title");
		assertArrayEquals(new String[] { "Blue Sky", "Green Hills", "Red Rock", "Blue Sky" }, titles);
		// An author of "unknown" on the site is published as "Unknown author", not "By unknown".
		assertEquals("Unknown author", muzei.artworks.get(1).getString("byline"));
		// Only the newest image is kept: after picture 4, earlier files such as last1 and last3
		// are gone.
		assertTrue(new File(ImageDownloader.albumPath, "last4").exists());
		assertFalse(new File(ImageDownloader.albumPath, "last3").exists());
		assertFalse(new File(ImageDownloader.albumPath, "last1").exists());
	}

	@Test
	public void choosesTheLargestPresetThatFitsAndKeepsTheWatermarkWhenAsked() throws Exception {
		// Preset index 3 with the watermark kept, so the image keeps its full height instead of
		// losing 30 px as in the default case.
		PreferenceManager.getDefaultSharedPreferences(muzei.app).edit().putString("pref_res_list", "3")
				.putBoolean("pref_key_checkbox_remove_watermark", false).commit();
		muzei.subscribe();
		// 2560x1440 is skipped, 1920x1080 fits the preferred 1920x1080.
		assertEquals("1920x1080", size(muzei.artworks.get(0)));
	}

	@Test
	public void aLastPageThatIsNoLongerListedStartsAgainAtTheFirst() throws Exception {
		muzei.subscribe();
		// Makes the last fetched page one the listing no longer has, so Next cannot find its
		// place.
		PreferenceManager.getDefaultSharedPreferences(muzei.app).edit()
				.putString("pref_key_last_fetched_url", BASE + "/gone-wallpapers.html").commit();
		muzei.next();
		assertEquals("Blue Sky", muzei.artworks.get(1).getString("title"));
	}

	@Test
	public void wifiOnlyPostponesScheduledUpdatesWithoutWifi() throws Exception {
		muzei.subscribe();
		// Clears the first artwork so that only what the alarm publishes is counted.
		muzei.artworks.clear();
		long before = System.currentTimeMillis();
		// A scheduled update with wifi-only on by default and no wifi publishes nothing and sets a
		// retry retryInterval from now.
		muzei.fireAlarm();
		assertTrue(muzei.artworks.isEmpty());
		long retry = LandscapeArtworkSource.getConfig().retryInterval;
		assertTrue(muzei.nextUpdate() >= before + retry && muzei.nextUpdate() <= System.currentTimeMillis() + retry);

		// With wifi, the retried alarm continues the listing from Blue Sky to Green Hills.
		wifi(true);
		muzei.fireAlarm();
		assertEquals("Green Hills", muzei.artworks.get(0).getString("title"));
	}

	@Test
	public void anUnreachableSiteShowsADismissibleErrorAndSchedulesARetry() throws Exception {
		// The site is stopped before subscribe so that the page fetch fails.
		site.stop();
		long before = System.currentTimeMillis();
		muzei.subscribe();
		assertTrue(muzei.artworks.isEmpty());
		assertEquals(muzei.app.getString(R.string.error_occured), shadowOf(notification()).getContentText());
		// Not ongoing means the user can swipe the error away.
		assertFalse(shadowOf(notification()).isOngoing());
		long retry = LandscapeArtworkSource.getConfig().retryInterval;
		assertTrue(muzei.nextUpdate() >= before + retry && muzei.nextUpdate() <= System.currentTimeMillis() + retry);
		site.start();
	}

	@Test
	public void aFailedDownloadShowsADismissibleErrorAndRetriesOnlyScheduledUpdates() throws Exception {
		muzei.subscribe();
		// The 24-hour alarm set by the successful subscribe.
		long daily = muzei.nextUpdate();
		// The album folder can't be created: a file stands in its place.
		File album = new File(ImageDownloader.albumPath);
		for (File f : album.listFiles())
			f.delete();
		// Replacing the album folder with a plain file makes saving the image fail.
		assertTrue(album.delete() && album.createNewFile());
		try {
			muzei.next();
			assertEquals(muzei.app.getString(R.string.error_occured), shadowOf(notification()).getContentText());
			assertFalse(shadowOf(notification()).isOngoing());
			// A failed Next, started by the user, leaves the daily alarm as it was.
			assertEquals(daily, muzei.nextUpdate());

			wifi(true);
			long before = System.currentTimeMillis();
			// A failed scheduled update publishes nothing, since artworks holds only the
			// subscribe's artwork, and moves the alarm to a retry earlier than the daily one.
			muzei.fireAlarm();
			assertEquals(1, muzei.artworks.size());
			assertFalse(shadowOf(notification()).isOngoing());
			assertTrue(muzei.nextUpdate() >= before + LandscapeArtworkSource.getConfig().retryInterval
					&& muzei.nextUpdate() < daily);
		} finally {
			// Removes the plain file so later tests can create the album folder again.
			album.delete();
		}
	}

	@Test
	public void aPageWithNoFittingSizeShowsTheErrorWithoutRetry() throws Exception {
		MuzeiHost.stop(site);
		// The only entry has a single size, larger than any preset.
		site = MuzeiHost.serveSite("Huge | unknown | 5120x3200\n", 2);
		muzei.subscribe();
		assertTrue(muzei.artworks.isEmpty());
		assertEquals(muzei.app.getString(R.string.error_occured), shadowOf(notification()).getContentText());
		// -1 means no alarm at all, so a page with no fitting size is not retried.
		assertEquals(-1, muzei.nextUpdate());
	}

	@Test
	public void theFreeBuildOffersNextAndUpgradeToPro() throws Exception {
		muzei.subscribe();
		// Free build: Muzei's own Next plus an upgrade command titled upgrade_pro.
		assertEquals(Arrays.asList(LandscapeArtworkSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK,
				HGSMuzeiArtworkSource.ID_COMMAND_PRO), muzei.commandIds);
		assertEquals(muzei.app.getString(R.string.upgrade_pro), muzei.commands.get(1));
		// The upgrade command opens the pro website with ACTION_VIEW.
		muzei.command(HGSMuzeiArtworkSource.ID_COMMAND_PRO);
		Intent store = shadowOf(muzei.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(LandscapeArtworkSource.getConfig().proWebsiteUrl), store.getData());
	}

	@Test
	public void thePremiumBuildOffersNextAndSaveWhichOpensTheDownloadScreen() throws Exception {
		// Premium stays on only for this test, because tearDown's MuzeiHost.stop turns it off.
		LandscapeArtworkSource.getConfig().premium = true;
		// Premium's first preset, 1280x720, fits none of Blue Sky's sizes; 1920x1080 does.
		PreferenceManager.getDefaultSharedPreferences(muzei.app).edit().putString("pref_res_list", "3").commit();
		// Save before any artwork is published opens nothing.
		muzei.command(HGSMuzeiArtworkSource.ID_COMMAND_SAVE);
		assertNull(shadowOf(muzei.app).getNextStartedActivity());

		muzei.subscribe();
		assertEquals(Arrays.asList(LandscapeArtworkSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK,
				HGSMuzeiArtworkSource.ID_COMMAND_SAVE), muzei.commandIds);
		assertEquals(muzei.app.getString(R.string.save_image), muzei.commands.get(1));
		muzei.command(HGSMuzeiArtworkSource.ID_COMMAND_SAVE);
		Intent save = shadowOf(muzei.app).getNextStartedActivity();
		assertEquals(LandscapeDownloadActivity.class.getName(), save.getComponent().getClassName());
		// The download screen gets the current artwork's page through the last-URL extra.
		assertEquals(BASE + "/blue_sky-wallpapers.html", save.getStringExtra(HGSMuzeiArtworkSource.INTENT_EXTRA_LAST_URL));
	}
}
