/*
 * Stand-in for the ads SDK (not served): takes the app id and does nothing; no ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * Does nothing here, while the SDK starts its ad service.
	 */
	public static void initialize(Context context, String applicationCode) {
	}
}
