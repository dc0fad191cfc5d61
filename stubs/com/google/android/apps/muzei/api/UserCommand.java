/*
 * Stand-in for the Muzei API library's UserCommand: an id and the title Muzei shows for it.
 */
package com.google.android.apps.muzei.api;

public class UserCommand {

	/**
	 * No getters here, unlike the library's class, which exposes id and title through methods.
	 */
	final int id;
	final String title;

	public UserCommand(int id) {
		this(id, null);
	}

	public UserCommand(int id, String title) {
		this.id = id;
		this.title = title;
	}
}
