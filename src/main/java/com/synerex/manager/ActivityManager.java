/*
 * Keeps one list of live AppActivity instances per Application, held in a static map: create
 * registers a manager, getInstance looks it up, and add and remove maintain the list.
 */
package com.synerex.manager;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityManager {
	private static final String TAG = ActivityManager.class.getSimpleName();
	private final static Map<Application, ActivityManager> map = new HashMap<Application, ActivityManager>();

	/**
	 * Replaces any manager already registered for this application, and getInstance returns null
	 * until this has run.
	 */
	public static ActivityManager create(Application application) {
		ActivityManager manager = new ActivityManager();
		map.put(application, manager);
		return manager;
	}

	public static ActivityManager getInstance(Application application) {
		return map.get(application);
	}

	public final ArrayList<AppActivity> activities;

	public ActivityManager() {
		activities = new ArrayList<AppActivity>();
	}

	/**
	 * Skips an activity already in the list, so each activity appears at most once.
	 */
	public void add(AppActivity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void remove(AppActivity activity) {
		if (activities.remove(activity)) {
			Log.i(TAG, "remove success: " + activity);
		} else {
			Log.i(TAG, "remove fail: " + activity);
		}
	}
}
