/*
 * Registers the landscape art source under its own Muzei id and supplies its settings. The source
 * and each activity below call getConfig before their superclass onCreate, so the shared code
 * finds a Configuration already in place.
 */
package com.jallenix.mhdl;

import com.jallenix.muzeitools.Configuration;
import com.jallenix.muzeitools.HGSMuzeiArtworkSource;

import de.drarerio.mhdl.R;

public class LandscapeArtworkSource extends HGSMuzeiArtworkSource {

	public LandscapeArtworkSource() {
		super("de.drarerio.mhdl.LANDSCAPE_ARTWORK_SOURCE");
	}
	
	@Override
	public void onCreate() {
		// Must come before super.onCreate, which reads Configuration.get().premium to choose the
		// default preference file.
		getConfig();
		super.onCreate();
	
	}
	
	/**
	 * Reuses the existing instance when there is one. Otherwise it builds one, and the
	 * Configuration constructor stores it, so later calls get that same object.
	 */
	public static Configuration getConfig() {
		if (Configuration.get() != null)
			return Configuration.get();
		else {
			Configuration c = new Configuration();
			c.premium = false;
			c.resIdAppTitle = R.string.app_title;
			c.resIdAppSubtitle = R.string.app_pick_desc;
			c.proWebsiteUrl = "https://play.google.com/store/apps/details?id=de.drarerio.mhdlpro";
			c.downloadNotificationId = 116734;
			c.urlCategoryPath = "/landscape-desktop-wallpapers/page/$PAGE_NR$";
			c.admobAppID = "ca-app-pub-0000000000000000~0000000000";
			c.admobSettingsBannerAdId = "ca-app-pub-0000000000000000/0000000000";
			c.resIdSplashImage = R.drawable.splash_landscapes;
			c.downloadActivityClass = LandscapeDownloadActivity.class;
			return c;
		}
	}
	
}
