/*
 * Robolectric tests of the launcher screen, started from the package's launch intent. They check
 * the splash layout, the full-screen window and the instructions link. They also check the action
 * button: it offers to download Muzei when the package is missing, and to open Muzei when it is
 * installed with a launcher activity. installMuzei registers the package with the shadow package
 * manager. Resuming the screen afterwards updates the button, and a package with no launch intent
 * makes the button show an error toast.
 */
package com.jallenix.mhdl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenix.muzeitools.Configuration;

import de.drarerio.mhdl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, opened by the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeSplashActivityTest {

	/**
	 * The launcher activity that installMuzei registers, which the open-Muzei button is expected
	 * to start.
	 */
	static final ComponentName MUZEI_MAIN = new ComponentName(Configuration.muzeiPackageName,
			Configuration.muzeiPackageName + ".MainActivity");

	final Application app = RuntimeEnvironment.getApplication();

	ActivityController<LandscapeSplashActivity> launch() {
		// The same intent the home screen sends, taken from the manifest's launcher filter.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LandscapeSplashActivity.class, launcher).setup();
	}

	void installMuzei(boolean launchable) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo muzei = new PackageInfo();
		muzei.packageName = Configuration.muzeiPackageName;
		// The package alone has no activity, so getLaunchIntentForPackage finds nothing for it.
		pm.installPackage(muzei);
		if (launchable) {
			// getLaunchIntentForPackage looks for an activity with MAIN and LAUNCHER.
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addActivityIfNotPresent(MUZEI_MAIN);
			pm.addIntentFilterForActivity(MUZEI_MAIN, launcher);
		}
	}

	@Test
	public void showsTheSplashAndWithoutMuzeiOffersItsDownload() {
		LandscapeSplashActivity a = launch().get();
		assertEquals(R.drawable.splash_landscapes,
				shadowOf(((ImageView) a.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.app_title), ((TextView) a.findViewById(R.id.tv_app_name_splash)).getText());
		assertNull(a.getActionBar());
		// No action bar and a full-screen window are required for the splash.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		a.findViewById(R.id.bn_instructions).performClick();
		Intent instructions = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, instructions.getAction());
		assertEquals(Uri.parse(a.getString(R.string.instructions_link)), instructions.getData());

		Button action = (Button) a.findViewById(R.id.bn_action);
		assertEquals(a.getString(R.string.download_muzei), action.getText());
		// The hint below the button shows only while Muzei is missing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_muzei_hint).getVisibility());
		action.performClick();
		assertEquals(Uri.parse(a.getString(R.string.download_muzei_link)), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void comingBackAfterMuzeiIsInstalledOffersToOpenIt() {
		ActivityController<LandscapeSplashActivity> c = launch();
		installMuzei(true);
		// Pausing and resuming makes the screen check again for Muzei after it was installed.
		c.pause().resume();
		LandscapeSplashActivity a = c.get();
		Button action = (Button) a.findViewById(R.id.bn_action);
		assertEquals(a.getString(R.string.open_muzei), action.getText());
		assertEquals(View.GONE, a.findViewById(R.id.tv_muzei_hint).getVisibility());
		action.performClick();
		assertEquals(MUZEI_MAIN, shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void muzeiWithoutALaunchIntentToastsAnError() {
		installMuzei(false);
		LandscapeSplashActivity a = launch().get();
		a.findViewById(R.id.bn_action).performClick();
		// No activity starts; an error toast appears instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
	}
}
