/*
 * Prints each step of the run. It serves the catalogue file with the configured page size and
 * opens whichever activity the launch intent names. Then it subscribes and asks for the next
 * artwork through MuzeiHost. print lists and clears the artworks published so far with their saved
 * image size, then shows the next alarm. The finally block stops the site so that the proxy
 * properties never outlive the run.
 */
package com.jallenix.mhdl;

import static com.google.android.apps.muzei.api.RemoteMuzeiArtSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import de.drarerio.mhdl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import wallpapersite.WallpaperSite;

/**
 * The README's start example: the launcher opens the app, then Muzei subscribes to the source and
 * asks for the next artwork, against the website stand-in serving -Dcatalogue (-DperPage a page).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		// Defaults are stubs/catalogue.txt and two entries per page.
		WallpaperSite site = MuzeiHost.serveSite(new File(System.getProperty("catalogue", "stubs/catalogue.txt")),
				Integer.parseInt(System.getProperty("perPage", "2")));
		try {
			MuzeiHost muzei = new MuzeiHost();
			Intent launch = muzei.app.getPackageManager().getLaunchIntentForPackage(muzei.app.getPackageName());
			@SuppressWarnings("unchecked")
			Activity splash = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
			System.out.println("Launcher opens " + launch.getComponent().getShortClassName() + ": \""
					+ ((TextView) splash.findViewById(R.id.tv_app_name_splash)).getText() + "\", button \""
					+ ((TextView) splash.findViewById(R.id.bn_action)).getText() + "\"");

			System.out.println("Muzei finds the source " + muzei.sourceInfo.name + " (settings: "
					+ muzei.sourceInfo.metaData.getString("settingsActivity") + ") and subscribes");
			muzei.subscribe();
			print(muzei);
			System.out.println("Muzei asks for the next artwork");
			muzei.next();
			print(muzei);
			System.out.println("Muzei shows the commands " + muzei.commandIds + " " + muzei.commands + " (" + BUILTIN_COMMAND_ID_NEXT_ARTWORK + " is its own Next)");
		} finally {
			MuzeiHost.stop(site);
		}
	}

	private static void print(MuzeiHost muzei) throws Exception {
		for (Bundle art : muzei.artworks) {
			File f = new File(Uri.parse(art.getString("imageUri")).getPath());
			BufferedImage img = ImageIO.read(f);
			System.out.println("  published \"" + art.getString("title") + "\", " + art.getString("byline")
					+ ", view " + ((Intent) art.getParcelable("viewIntent")).getData() + "\n  saved " + f + " ("
					+ img.getWidth() + "x" + img.getHeight() + ")");
		}
		// Clearing after each print means each call shows only what the last step published.
		muzei.artworks.clear();
		// With no alarm set, nextUpdate returns -1, which prints as a moment just before the
		// epoch.
		System.out.println("  next update at " + new Date(muzei.nextUpdate()));
	}
}
