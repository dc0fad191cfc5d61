/*
 * Holds app-wide settings in one static instance. Each constructed Configuration replaces the
 * previous one, and get returns null until one has been built. Edition code fills the public
 * fields, and shared code reads them through get.
 */
package com.jallenix.muzeitools;

public class Configuration {

	public static final String muzeiPackageName = "net.nurik.roman.muzei";
	public static final String fileNameCurrent = "last";
	public static final String localAlbumName = "Muzei HD Wallpapers";

	
	private static Configuration INST;
    public int resIdAppTitle;
    public int resIdAppSubtitle;
    public String proWebsiteUrl;
    public boolean premium = false;
    public String urlCategoryPath;
    public final String urlBasePath = "http://wallpaperswide.com";
    public int downloadNotificationId = -1;
    /**
     * Delay before a failed or wifi-blocked update is retried: 60 * 1000 ms, one minute.
     */
    public final long retryInterval = 60 * 1000;
	public Class<? extends DownloadActivity> downloadActivityClass;
    public String admobAppID;
    public String admobSettingsBannerAdId;
    public int resIdSplashImage;
    public final String userAgent = "muzei_hd_landscapes_app";


	public Configuration() {
		INST = this;
	}

	public static Configuration get() {
		return INST;
	}

}
