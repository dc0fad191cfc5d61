/*
 * Static helpers for the app: a check for whether the Muzei package is installed, error logging
 * under one tag, and setup of the AdMob banner on the settings screen. The package name and ad ids
 * come from Configuration.
 */
package com.jallenix.muzeitools.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jallenix.muzeitools.Configuration;

public class Util {

	/**
	 * The settings test looks up logs by this tag.
	 */
	public static final String TAG = "muzeitools";

	public static boolean isMuzeiAppInstalled(Context con) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			con.getPackageManager().getPackageInfo(Configuration.muzeiPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Adds the settings banner at the bottom of the activity and returns the activity.
	 */
	public static Activity displaySettingsAd(Activity a) {
		// The ads SDK is initialized with the app id before any ad loads; size and unit id must be
		// set before the view loads.
		MobileAds.initialize(a, Configuration.get().admobAppID);
		AdView adView = new AdView(a);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Configuration.get().admobSettingsBannerAdId);
		// addContentView lays the banner over the existing content instead of replacing it: full
		// width, its own height, anchored to the bottom.
		a.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		adView.loadAd(new AdRequest.Builder().build());
		return a;
	}
}
