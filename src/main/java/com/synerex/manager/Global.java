/*
 * Holds runtime settings and screen size for each Application in a static map that create fills.
 * The constructor loads the map type and event counter from Preference, so Preference.create must
 * run first for the same application. onCreate records the screen size from an activity, and
 * makeNewEventId hands out rising ids that are saved so they carry on after a restart.
 */
package com.synerex.manager;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Global {
	private static final String TAG = Global.class.getSimpleName();

	/**
	 * Values for settingAccuracyCircleType.
	 */
	public static final int ACCURACY_TYPE_HIDE_ALL = 0, ACCURACY_TYPE_SHOW_CLICK = 1, ACCURACY_TYPE_SHOW_ALL = 2;

	public static final int DEFAULT_GPS_ACCURACY = 5000;
	/**
	 * 30 seconds converts to 30000 milliseconds.
	 */
	public static final long DEFAULT_GPS_INTERVAL = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

	public int screenHeight, screenWidth;
	public boolean enableAds = true;

	private final static Map<Application, Global> map = new HashMap<Application, Global>();

	public static Global getInstance(Application application) {
		return map.get(application);
	}

	public static Global removeInstance(Application application) {
		return map.remove(application);
	}

	public static Global create(Application application) {
		Global global = new Global(application);
		map.put(application, global);
		return global;
	}

	private Application application;

	public Global(Application application) {
		this.application = application;
		// Field initialisers such as settingMapType = 1 and eventCount = 0 run before this body,
		// so they serve as the defaults when nothing is stored.
		settingMapType = Preference.getInstance(application).setup.getInt(Preference.SETTING_MAP_TYPE, settingMapType);
		eventCount = Preference.getInstance(application).setup.getInt(Preference.EVENT_COUNT, eventCount);
	}

	/**
	 * The display reports its size in the current orientation, so a 1920 by 1080 landscape screen
	 * still gives screenWidth 1080 and screenHeight 1920.
	 */
	public void onCreate(FragmentActivity fragmentActivity) {
		Display display = fragmentActivity.getWindowManager().getDefaultDisplay();
		// width holds the shorter side, height the longer one
		screenWidth = (display.getWidth() < display.getHeight()) ? display.getWidth() : display.getHeight();
		screenHeight = (display.getWidth() < display.getHeight()) ? display.getHeight() : display.getWidth();
	}

	public int settingMapType = 1;
	public int settingAccuracyCircleType = ACCURACY_TYPE_SHOW_CLICK;

	/**
	 * Read once when the class loads; a later time zone change does not update it.
	 */
	public static int currentTimeZone = Utils.getTimeZone();

	private int eventCount = 0;

	/**
	 * The first call ever returns 1; after a restart the count goes on from the saved one. Each
	 * call saves the new count synchronously through commit, so Preference.create must have run
	 * for this application.
	 */
	public int makeNewEventId() {
		eventCount++;
		Preference.getInstance(application).editor.putInt(Preference.EVENT_COUNT, eventCount).commit();
		Log.i(TAG, "makeNewEventId: " + eventCount);
		return eventCount;
	}

	public long settingUpdateGpsInterval = DEFAULT_GPS_INTERVAL;
	public int settingUpdateGpsAccuracy = DEFAULT_GPS_ACCURACY;

}
