/*
 * Stand-in for the ads SDK (not served): banner sizes, of which the code asks for one.
 */
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no width or height here, unlike the SDK's banner, which is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
