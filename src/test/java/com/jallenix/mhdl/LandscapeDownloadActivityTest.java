/*
 * Robolectric tests of the download screen, opened with the same page URL extra the Save command
 * passes. The screen fetches the page on worker threads, offers the page's sizes in a dialog,
 * saves the chosen one in the album folder under its title, and finishes. await lets those threads
 * run while the main looper is drained. setUp serves CATALOGUE two per page and creates the art
 * source service before each test.
 */
package com.jallenix.mhdl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallenix.muzeitools.HGSMuzeiArtworkSource;
import de.drarerio.mhdl.R;
import com.jallenix.muzeitools.network.ImageDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import wallpapersite.WallpaperSite;

/** The download screen, opened as the Save command opens it. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeDownloadActivityTest {

	WallpaperSite site;

	@Before
	public void setUp() throws Exception {
		site = MuzeiHost.serveSite(MuzeiHost.CATALOGUE, 2);
		Robolectric.buildIntentService(LandscapeArtworkSource.class).create();
	}

	@After
	public void tearDown() {
		MuzeiHost.stop(site);
	}

	/**
	 * Builds the screen with the last-URL extra and runs it through the full setup to a resumed,
	 * visible state.
	 */
	static LandscapeDownloadActivity open(String page) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LandscapeDownloadActivity.class)
				.putExtra(HGSMuzeiArtworkSource.INTENT_EXTRA_LAST_URL, "http://wallpaperswide.com" + page);
		return Robolectric.buildActivity(LandscapeDownloadActivity.class, i).setup().get();
	}

	/** Waits for the worker threads while running what they post to the UI thread. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 500 tries, about ten seconds, idling the main looper each
		// time so that work posted to it runs; the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void downloadsTheChosenSizeUnderTheTitleAndCloses() throws Exception {
		LandscapeDownloadActivity a = open("/blue_sky-wallpapers.html");
		assertEquals(R.drawable.splash_landscapes,
				shadowOf(((ImageView) a.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.app_title), ((TextView) a.findViewById(R.id.tv_app_name)).getText());
		ProgressBar progress = (ProgressBar) a.findViewById(R.id.download_progress);
		// Indeterminate while the page's sizes are fetched, and determinate once a size is chosen.
		assertTrue(progress.isIndeterminate());

		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.select_res), shadowOf(dialog).getTitle());
		// The catalogue's 1024x768 is not offered.
		assertEquals(Arrays.asList("2560x1440", "1920x1080", "1280x800"), Arrays.asList(shadowOf(dialog).getItems()));
		// Item 1 is 1920x1080.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(progress.isIndeterminate());
		await(a::isFinishing);

		// The title with spaces turned into underscores, plus .jpg.
		File saved = new File(ImageDownloader.albumPath, "Blue_Sky.jpg");
		BufferedImage img = ImageIO.read(saved);
		// 1920x1050: by default the watermark removal trims 30 px from the height.
		assertEquals("1920x1050", img.getWidth() + "x" + img.getHeight());
		// The saved file is passed to the media scanner, and a done toast follows.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertEquals(a.getString(R.string.download_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheChoiceClosesWithoutAFile() throws Exception {
		// Removes any file left by an earlier test so that the check at the end means something.
		new File(ImageDownloader.albumPath, "Blue_Sky.jpg").delete();
		LandscapeDownloadActivity a = open("/blue_sky-wallpapers.html");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Cancelling the dialog instead of choosing an item must still finish the screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		await(a::isFinishing);
		assertFalse(new File(ImageDownloader.albumPath, "Blue_Sky.jpg").exists());
	}

	@Test
	public void aPageThatCannotBeFetchedToastsTheFailureAndCloses() throws Exception {
		// The site does not list this page, so fetching it fails and the screen toasts
		// download_fail before finishing.
		LandscapeDownloadActivity a = open("/missing-wallpapers.html");
		await(a::isFinishing);
		assertEquals(a.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
	}
}
