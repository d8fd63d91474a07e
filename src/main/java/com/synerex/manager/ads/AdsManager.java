/*
 * Manages one interstitial per activity. A static map keyed by activity lets other code find the
 * manager created for it. An ad loads once the remote config has loaded: either at onCreate, if
 * loading already succeeded, or on the later onFinishLoadRemoteConfig call. It loads only while
 * both the config and the app's global flag allow ads. A held ad blocks further preparing, so
 * clearOldPrepare must run before prepareInterestial can load another.
 */
package com.synerex.manager.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.synerex.manager.AppActivity;
import com.synerex.manager.Global;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.log.Log;
import com.brarolia.livemap.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial ads of one activity, following RemoteConfig: the config's current interstitial
 * name and id are prepared, shown when asked, and the next ones are taken after a show.
 */
public class AdsManager {
	private static final String TAG = AdsManager.class.getSimpleName();
	/**
	 * The only interstitial network this manager serves.
	 */
	public static final String ADMOB = "admob";

	/**
	 * One manager per activity; getInstance returns null for an activity without one.
	 */
	private final static Map<AppActivity, AdsManager> map = new HashMap<AppActivity, AdsManager>();

	/**
	 * Replaces any earlier manager for the same activity. Nothing here ever removes an entry, so
	 * the map keeps every activity it is given.
	 */
	public static AdsManager create(MainActivity activity) {
		AdsManager adsManager = new AdsManager(activity);
		map.put(activity, adsManager);
		return adsManager;
	}

	public static AdsManager getInstance(AppActivity activity) {
		return map.get(activity);
	}

	private final MainActivity activity;
	private InterstitialAd interstitialAd = null;

	private AdsManager(MainActivity activity) {
		this.activity = activity;
	}

	private RemoteConfig getRemoteConfig() {
		return RemoteConfig.getInstance(activity.getApplication());
	}

	private boolean isAdsEnabled() {
		// Both the remote switch and the global switch must be on.
		return getRemoteConfig().bAds && Global.getInstance(activity.getApplication()).enableAds;
	}

	/**
	 * A config that loaded before this activity was created is not announced again, so it is
	 * followed here.
	 */
	public void onCreate() {
		if (getRemoteConfig().loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS) {
			prepareInterestial();
		}
	}

	public void onStart() {
		Log.get().i(TAG, "onStart");
	}

	public void onStop() {
		Log.get().i(TAG, "onStop");
	}

	public void onPause() {
		Log.get().i(TAG, "onPause");
	}

	public void onBackPressed() {
		Log.get().i(TAG, "onBackPressed");
	}

	public void onFinishLoadRemoteConfig() {
		prepareInterestial();
	}

	/**
	 * Loads the config's current interstitial, unless ads are off, one is already prepared, or the
	 * current name is not one this manager serves.
	 */
	public void prepareInterestial() {
		if (!isAdsEnabled()) {
			Log.get().i(TAG, "prepareInterestial: ads off");
			return;
		}
		// An ad that is held, whether loaded or still loading, blocks a second request until
		// clearOldPrepare.
		if (interstitialAd != null) {
			Log.get().i(TAG, "prepareInterestial: already prepared");
			return;
		}
		String name = getRemoteConfig().getInterestialName();
		// The config must want this name, and it must equal ADMOB ignoring case, so "AdMob"
		// passes.
		if (!getRemoteConfig().checkNeedInterestial(name) || !ADMOB.equalsIgnoreCase(name)) {
			Log.get().e(TAG, "prepareInterestial: cannot serve: " + name);
			return;
		}
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(getRemoteConfig().getInterestialIds());
		// Loading runs asynchronously, and showPreparedInterestial checks isLoaded, so a show
		// asked for too early is skipped.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the prepared interstitial if it has loaded; the config then moves on to its next name
	 * and id.
	 */
	public void showPreparedInterestial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			// The shown ad stays held, so nothing new loads until clearOldPrepare is called.
			getRemoteConfig().interestial_count++;
		} else {
			Log.get().e(TAG, "showPreparedInterestial: nothing loaded");
		}
	}

	/**
	 * Drops the prepared interstitial, so that prepareInterestial loads a new one.
	 */
	public void clearOldPrepare() {
		interstitialAd = null;
	}
}
