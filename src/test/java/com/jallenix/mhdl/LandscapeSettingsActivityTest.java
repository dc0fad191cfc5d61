/*
 * Robolectric tests of the preference screen. They tap rows as a user does and check what
 * PersistenceUtil reads afterwards. They count ad banners in the view tree and check the alarm the
 * screen reschedules when it stops. open can create the art source service first, because leaving
 * the screen reschedules through it and logs an error when it is missing. tearDown resets premium
 * because one test turns it on.
 */
package com.jallenix.mhdl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdView;
import com.jallenix.muzeitools.HGSMuzeiArtworkSource;
import com.jallenix.muzeitools.PersistenceUtil;
import de.drarerio.mhdl.R;
import com.jallenix.muzeitools.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, opened from Muzei's settings link while the source runs. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeSettingsActivityTest {

	static final long HOUR = 60 * 60 * 1000;

	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		LandscapeArtworkSource.getConfig().premium = false;
	}

	ActivityController<LandscapeSettingsActivity> open(boolean withSource) {
		if (withSource)
			Robolectric.buildIntentService(LandscapeArtworkSource.class).create();
		return Robolectric.buildActivity(LandscapeSettingsActivity.class,
				new Intent(app, LandscapeSettingsActivity.class)).setup();
	}

	/** Taps the preference's row as the user does, and returns its dialog if it opens one. */
	static Dialog tap(PreferenceActivity a, String key) {
		ListView list = a.getListView();
		// Finds the row whose adapter item is the preference and clicks it, then idles the main
		// looper so that any dialog appears.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == a.findPreference(key))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		// Preferences without a dialog, such as checkboxes, toggle on the click and return null.
		return a.findPreference(key) instanceof DialogPreference
				? ((DialogPreference) a.findPreference(key)).getDialog() : null;
	}

	/**
	 * Counts AdView instances in the whole view tree, depth first.
	 */
	static int adViews(View v) {
		int n = v instanceof AdView ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += adViews(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/**
	 * Trigger time of the earliest alarm; this throws NullPointerException when no alarm is set.
	 */
	long nextUpdate() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		return alarm.triggerAtTime;
	}

	@Test
	public void storesTheChoicesAndReschedulesFromTheLastUpdateOnLeaving() {
		// A stored last update of 1,000,000 ms lets the rescheduled time be checked exactly.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_key_last_update", 1000000).commit();
		ActivityController<LandscapeSettingsActivity> c = open(true);
		LandscapeSettingsActivity a = c.get();
		ListPreference res = (ListPreference) a.findPreference("pref_res_list");
		// The free build lists six presets, with 1280x800 as the default.
		assertEquals("1280x800", res.getSummary());
		assertEquals(6, res.getEntries().length);

		// Item 3 is 1920x1080; the preference stores its index, which PersistenceUtil reads back
		// as 3.
		shadowOf((AlertDialog) tap(a, "pref_res_list")).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, PersistenceUtil.getPreferredResolution());
		assertEquals("1920x1080", res.getSummary());

		// Both checkboxes default to on, so one tap on each turns it off.
		tap(a, "pref_key_checkbox_wifionly");
		tap(a, "pref_key_checkbox_remove_watermark");
		assertFalse(PersistenceUtil.isWifiOnlyEnabled());
		assertFalse(PersistenceUtil.isWatermarkRemovalEnabled());

		// The value is set on the picker directly and confirmed with the positive button, so
		// onDialogClosed stores 6.
		AlertDialog picker = (AlertDialog) tap(a, "pref_key_numberpicker_update");
		((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, PersistenceUtil.getUpdateInterval());

		// The free build adds exactly one settings banner.
		assertEquals(1, adViews(a.getWindow().getDecorView()));
		assertTrue(a.getActionBar() != null);
		// The action bar's home item finishes the screen.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
		// Stopping reschedules from the last update: 1,000,000 + 6 × 3,600,000 = 22,600,000.
		c.pause().stop();
		assertEquals(1000000 + 6 * HOUR, nextUpdate());
	}

	@Test
	public void defaultsDoNotOverwriteWhatTheUserSet() {
		// A value the user set before the source starts must survive the defaults applied when the
		// source is created, while missing keys such as wifi-only still get written.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_numberpicker_update", 5).commit();
		Robolectric.buildIntentService(LandscapeArtworkSource.class).create();
		assertEquals(5, PersistenceUtil.getUpdateInterval());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_key_checkbox_wifionly"));
	}

	@Test
	public void thePremiumBuildListsItsPresetsAndShowsNoBanner() {
		LandscapeArtworkSource.getConfig().premium = true;
		LandscapeSettingsActivity a = open(true).get();
		ListPreference res = (ListPreference) a.findPreference("pref_res_list");
		// Premium lists ten presets, with 1280x720 as the default, and adds no banner.
		assertEquals(10, res.getEntries().length);
		assertEquals("1280x720", res.getSummary());
		assertEquals(0, adViews(a.getWindow().getDecorView()));
	}

	@Test
	public void withNoLastUpdateTheNextIsAnIntervalFromNow() {
		long before = System.currentTimeMillis();
		// With no last update stored, rescheduling counts the 24-hour default from now.
		open(true).pause().stop();
		assertTrue(nextUpdate() >= before + 24 * HOUR && nextUpdate() <= System.currentTimeMillis() + 24 * HOUR);
	}

	@Test
	public void withNoSourceRunningLeavingLogsTheError() {
		// Clears the static INST field of HGSMuzeiArtworkSource, so leaving the screen takes the
		// error path and logs under Util.TAG.
		ReflectionHelpers.setStaticField(HGSMuzeiArtworkSource.class, "INST", null);
		open(false).pause().stop();
		assertEquals("Unable to re-schedule: context lost", ShadowLog.getLogsForTag(Util.TAG).get(0).msg);
	}
}
