/*
 * Creates the landscape Configuration before the shared download screen, whose onCreate reads it,
 * builds its views.
 */
package com.jallenix.mhdl;

import android.os.Bundle;

import com.jallenix.muzeitools.DownloadActivity;

public class LandscapeDownloadActivity extends DownloadActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LandscapeArtworkSource.getConfig();
		super.onCreate(savedInstanceState);
	}
	
	
}
