/*
 * Reads and writes the app's default shared preferences, using the current HGSMuzeiArtworkSource
 * instance as the Context. Every method therefore needs a source to have been created first.
 * Defaults: watermark removal and wifi-only on, update interval 24 hours, preferred resolution "0"
 * parsed as an int, last update -1, picture number 0, and last page URL null.
 */
package com.jallenix.muzeitools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistenceUtil {

	public static boolean isWatermarkRemovalEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getBoolean(
				"pref_key_checkbox_remove_watermark", true);
	}

	public static int getPreferredResolution() {
		// The list preference stores its value as a string, so it is parsed here. A non-numeric
		// value throws NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getString(
				"pref_res_list", "0"));
	}

	public static boolean isWifiOnlyEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getBoolean(
				"pref_key_checkbox_wifionly", true);
	}

	public static long getLastUpdate() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getLong("pref_key_last_update", -1);
	}

	public static int getCurrentPictureNumber() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getInt(
				"pref_key_picture_number", 0);
	}

	/**
	 * The int overload stores the picture counter and the ImageMeta overload stores the page URL.
	 * commit writes before returning, so the value is saved by the time the caller continues.
	 */
	public static void putLastFetched(int nr) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(HGSMuzeiArtworkSource.get()).edit();
		e.putInt("pref_key_picture_number", nr);
		e.commit();
	}

	public static void putLastUpdate(long timestamp) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(HGSMuzeiArtworkSource.get()).edit();
		e.putLong("pref_key_last_update", timestamp);
		e.commit();
	}

	public static int getUpdateInterval() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getInt(
				"pref_key_numberpicker_update", 24);
	}

	public static String getLastFetched() {
		return PreferenceManager.getDefaultSharedPreferences(
				HGSMuzeiArtworkSource.get()).getString(
				"pref_key_last_fetched_url",
				null);
	}

	public static void putLastFetched(ImageMeta meta) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(HGSMuzeiArtworkSource.get()).edit();
		// baseUrl is what the Save command later sends to the download screen as the last-URL
		// extra.
		e.putString("pref_key_last_fetched_url", meta.baseUrl);
		e.commit();
	}

}
