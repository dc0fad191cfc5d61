/*
 * Stand-in for the Muzei API library, which no registry serves: a small working art source
 * service. Muzei (a host app that can't be installed here) subscribes with ACTION_SUBSCRIBE and
 * EXTRA_SUBSCRIBER_COMPONENT, sends commands with ACTION_HANDLE_COMMAND and EXTRA_COMMAND_ID, and
 * receives ACTION_PUBLISH_STATE intents, started on its component, that carry the artwork
 * (EXTRA_ARTWORK, a Bundle with title, byline, imageUri and viewIntent) or the commands
 * (EXTRA_COMMAND_IDS, EXTRA_COMMAND_TITLES).
 */
package com.google.android.apps.muzei.api;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class RemoteMuzeiArtSource extends IntentService {

	/** The action Muzei finds sources by, in their manifest's intent filter. */
	public static final String ACTION_MUZEI_ART_SOURCE = "com.google.android.apps.muzei.api.MuzeiArtSource";
	public static final String ACTION_SUBSCRIBE = "com.google.android.apps.muzei.api.action.SUBSCRIBE";
	public static final String ACTION_HANDLE_COMMAND = "com.google.android.apps.muzei.api.action.HANDLE_COMMAND";
	public static final String ACTION_PUBLISH_STATE = "com.google.android.apps.muzei.api.action.PUBLISH_STATE";
	private static final String ACTION_SCHEDULED_UPDATE = "com.google.android.apps.muzei.api.action.SCHEDULED_UPDATE";
	public static final String EXTRA_SUBSCRIBER_COMPONENT = "subscriber_component";
	public static final String EXTRA_COMMAND_ID = "command_id";
	public static final String EXTRA_ARTWORK = "artwork";
	public static final String EXTRA_COMMAND_IDS = "command_ids";
	public static final String EXTRA_COMMAND_TITLES = "command_titles";

	public static final int UPDATE_REASON_INITIAL = 1;
	public static final int UPDATE_REASON_USER_NEXT = 2;
	public static final int UPDATE_REASON_SCHEDULED = 3;
	public static final int BUILTIN_COMMAND_ID_NEXT_ARTWORK = 1001;

	/** Thrown by onTryUpdate when the update failed; the source schedules its own retry. */
	public static class RetryException extends Exception {
	}

	private final String name;

	public RemoteMuzeiArtSource(String name) {
		super(name);
		this.name = name;
	}

	protected abstract void onTryUpdate(int reason) throws RetryException;

	protected void onCustomCommand(int id) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		int reason;
		if (ACTION_SUBSCRIBE.equals(action)) {
			ComponentName subscriber = intent.getParcelableExtra(EXTRA_SUBSCRIBER_COMPONENT);
			// This stub keeps one subscriber, replacing any earlier one, and a missing component
			// throws; the library's source keeps a map of subscribers and treats a null component
			// as unsubscribing.
			state().edit().putString("subscriber", subscriber.flattenToString()).commit();
			reason = UPDATE_REASON_INITIAL;
		} else if (ACTION_SCHEDULED_UPDATE.equals(action)) {
			reason = UPDATE_REASON_SCHEDULED;
		} else if (ACTION_HANDLE_COMMAND.equals(action)) {
			int id = intent.getIntExtra(EXTRA_COMMAND_ID, -1);
			if (id != BUILTIN_COMMAND_ID_NEXT_ARTWORK) {
				onCustomCommand(id);
				return;
			}
			reason = UPDATE_REASON_USER_NEXT;
		} else {
			return;
		}
		try {
			// Called straight away here, while the library's remote source first checks for a
			// network connection and waits for one if there is none.
			onTryUpdate(reason);
		} catch (RetryException e) {
			// Only logged here, with no retry; the library's source reschedules the update with
			// growing backoff.
			Log.w(name, "update failed, reason " + reason);
		}
	}

	protected void publishArtwork(Artwork artwork) {
		sendState(new Intent().putExtra(EXTRA_ARTWORK, artwork.toBundle()));
	}

	protected void setUserCommands(UserCommand[] commands) {
		int[] ids = new int[commands.length];
		String[] titles = new String[commands.length];
		for (int i = 0; i < commands.length; i++) {
			ids[i] = commands[i].id;
			titles[i] = commands[i].title;
		}
		sendState(new Intent().putExtra(EXTRA_COMMAND_IDS, ids).putExtra(EXTRA_COMMAND_TITLES, titles));
	}

	protected void scheduleUpdate(long time) {
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, alarm());
	}

	protected void unscheduleUpdate() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarm());
	}

	private PendingIntent alarm() {
		Intent i = new Intent(ACTION_SCHEDULED_UPDATE).setComponent(new ComponentName(this, getClass()));
		return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private SharedPreferences state() {
		return getSharedPreferences("muzei_art_source_" + name, MODE_PRIVATE);
	}

	private void sendState(Intent state) {
		String subscriber = state().getString("subscriber", null);
		if (subscriber != null) {
			startService(state.setAction(ACTION_PUBLISH_STATE)
					.setComponent(ComponentName.unflattenFromString(subscriber)));
		}
	}
}
