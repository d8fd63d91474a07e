/*
 * Wraps one private SharedPreferences file per Application, along with a single editor, in a
 * static map. create opens both and registers them, and getInstance returns null before that. The
 * string constants are the keys stored in that file.
 */
package com.synerex.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Preference {
	private final static Map<Application, Preference> map = new HashMap<Application, Preference>();

	public static Preference getInstance(Application application) {
		return map.get(application);
	}

	public static Preference removeInstance(Application application) {
		return map.remove(application);
	}

	/**
	 * One editor is created and shared by all callers.
	 */
	public static Preference create(Application application) {
		Preference preference = new Preference();
		// Private mode keeps the file readable only by this app.
		preference.setup = application.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
		preference.editor = preference.setup.edit();
		map.put(application, preference);
		return preference;
	}

	// config
	private static final String ShareName = "FriendLocatorConfig";
	public static final String EVENT_COUNT = "EVENT_COUNT";
	public static final String OPEN_COUNT = "OPEN_COUNT";
	public static final String APPLICATION_COMPLETE_CLOSE = "APPLICATION_COMPLETE_CLOSE";
	public static final String SETTING_MAP_TYPE = "SETTING_MAP_TYPE";

	// remote config message
	public static final String REMOTE_CONFIG_MESSAGE = "REMOTE_CONFIG_MESSAGE";
	public static final String REMOTE_CONFIG_MESSAGE_SHOW_COUNT = "REMOTE_CONFIG_MESSAGE_SHOW_COUNT";

	public SharedPreferences setup;
	/**
	 * Values put through the editor reach the file only after commit or apply; makeNewEventId uses
	 * commit. Because every caller shares this one editor, uncommitted puts from one caller are
	 * saved by another caller's commit.
	 */
	public SharedPreferences.Editor editor;

}
