/*
 * Every action goes through send, which runs a fresh source service on one intent and then drains
 * the services it started. send keeps only state published to the MUZEI component. artworks grows
 * with each published artwork, while commands and commandIds are replaced whenever a publish
 * carries a command list. serveSite points the JVM's HTTP proxy at the local site, and stop
 * removes it again.
 */
package com.jallenix.mhdl;

import static com.google.android.apps.muzei.api.RemoteMuzeiArtSource.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.jallenix.muzeitools.Configuration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import wallpapersite.WallpaperSite;

/**
 * Plays Muzei's part: finds the art source through the manifest's intent filter, subscribes, sends
 * commands, fires the alarm the source set and collects what the source hands back. Also serves
 * the website stand-in through the JVM's proxy properties.
 */
class MuzeiHost {

	/**
	 * The subscriber component sent on subscribe; publishes addressed to any other component are
	 * ignored.
	 */
	static final ComponentName MUZEI = new ComponentName(Configuration.muzeiPackageName, "Muzei");

	final Application app = RuntimeEnvironment.getApplication();
	final ServiceInfo sourceInfo;
	final Class<? extends IntentService> source;
	final List<Bundle> artworks = new ArrayList<>();
	final List<String> commands = new ArrayList<>();
	final List<Integer> commandIds = new ArrayList<>();

	@SuppressWarnings("unchecked")
	MuzeiHost() throws Exception {
		// Takes the first service that answers the art source action, so the manifest must declare
		// one; the requested meta-data carries its settings activity name.
		sourceInfo = app.getPackageManager().queryIntentServices(new Intent(ACTION_MUZEI_ART_SOURCE),
				PackageManager.GET_META_DATA).get(0).serviceInfo;
		source = (Class<? extends IntentService>) Class.forName(sourceInfo.name);
	}

	/**
	 * One entry per line as title | author | sizes; with two per page, Red Rock is alone on page
	 * two.
	 */
	static final String CATALOGUE = "Blue Sky | Jane Doe | 2560x1440 1920x1080 1280x800 1024x768\n"
			+ "Green Hills | unknown | 1366x768 1280x800\n" + "Red Rock | John Roe | 1920x1200 1680x1050 1280x800\n";

	static WallpaperSite serveSite(String catalogue, int perPage) throws Exception {
		// Written to a temp file because WallpaperSite takes its catalogue as a File.
		File f = File.createTempFile("catalogue", ".txt");
		Files.write(f.toPath(), catalogue.getBytes("UTF-8"));
		return serveSite(f, perPage);
	}

	static WallpaperSite serveSite(File catalogue, int perPage) throws Exception {
		WallpaperSite site = new WallpaperSite(catalogue, perPage);
		// These JVM properties send java.net HTTP requests to the site's local port, whatever host
		// they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.start()));
		return site;
	}

	/** Stops the site, drops the proxy and goes back to the free build. */
	static void stop(WallpaperSite site) {
		site.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		LandscapeArtworkSource.getConfig().premium = false;
	}

	void subscribe() {
		send(new Intent(ACTION_SUBSCRIBE).putExtra(EXTRA_SUBSCRIBER_COMPONENT, MUZEI));
	}

	void command(int id) {
		send(new Intent(ACTION_HANDLE_COMMAND).putExtra(EXTRA_COMMAND_ID, id));
	}

	void next() {
		command(BUILTIN_COMMAND_ID_NEXT_ARTWORK);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	/** When the source's alarm goes off next, or -1 with none set. */
	long nextUpdate() {
		ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
		return a == null ? -1 : a.triggerAtTime;
	}

	/** Delivers what the pending alarm would start: a scheduled update. */
	void fireAlarm() {
		// Sends the intent saved in the earliest alarm's PendingIntent; getNextScheduledAlarm also
		// removes that alarm from the schedule.
		send(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
	}

	private void send(Intent intent) {
		// Like Android, a new instance for each intent, which stops itself when it is done.
		Robolectric.buildIntentService(source, intent).create().handleIntent().destroy();
		Intent state;
		// Drains every started service intent, so none carries over to the next send.
		while ((state = shadowOf(app).getNextStartedService()) != null) {
			if (!ACTION_PUBLISH_STATE.equals(state.getAction()) || !MUZEI.equals(state.getComponent()))
				continue;
			if (state.hasExtra(EXTRA_ARTWORK))
				artworks.add(state.getBundleExtra(EXTRA_ARTWORK));
			// A command list replaces the stored one, and a publish without a list keeps the last
			// one.
			if (state.hasExtra(EXTRA_COMMAND_IDS)) {
				commands.clear();
				commandIds.clear();
				for (int id : state.getIntArrayExtra(EXTRA_COMMAND_IDS))
					commandIds.add(id);
				for (String title : state.getStringArrayExtra(EXTRA_COMMAND_TITLES))
					commands.add(title);
			}
		}
	}
}
