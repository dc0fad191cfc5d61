/*
 * Stand-in for the Muzei API library's Artwork: what a source publishes, handed to Muzei as a
 * Bundle (see RemoteMuzeiArtSource).
 */
package com.google.android.apps.muzei.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Artwork {

	private final Bundle values = new Bundle();

	/**
	 * Package-private here and returns the live bundle, while the library's public toBundle builds
	 * a fresh Bundle on each call.
	 */
	Bundle toBundle() {
		return values;
	}

	public static class Builder {

		private final Artwork artwork = new Artwork();

		public Builder imageUri(Uri imageUri) {
			artwork.values.putString("imageUri", imageUri.toString());
			return this;
		}

		public Builder title(String title) {
			artwork.values.putString("title", title);
			return this;
		}

		public Builder byline(String byline) {
			artwork.values.putString("byline", byline);
			return this;
		}

		public Builder viewIntent(Intent viewIntent) {
			artwork.values.putParcelable("viewIntent", viewIntent);
			return this;
		}

		public Artwork build() {
			return artwork;
		}
	}
}
