/*
 * Creates the landscape Configuration before the shared splash screen starts, so that screen can
 * read it.
 */
package com.jallenix.mhdl;

import android.os.Bundle;

import com.jallenix.muzeitools.SplashActivity;

public class LandscapeSplashActivity extends SplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LandscapeArtworkSource.getConfig();
		super.onCreate(savedInstanceState);
	}

	
	
}
