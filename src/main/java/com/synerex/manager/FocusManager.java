/*
 * Gives each AppActivity its own ordered list of back-press handlers, kept in a static map keyed
 * by activity. create adds an entry, getInstance reads it and removeInstance drops it. A handler
 * that is added or moved goes to the end of the list, so the last element is the one added or
 * moved most recently.
 */
package com.synerex.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FocusManager {
	private static final String TAG = FocusManager.class.getSimpleName();

	public interface FragmentInterface {
		// return true if the layer handle press
		public boolean onBackPressed();
	}

	private final static Map<AppActivity, FocusManager> map = new HashMap<AppActivity, FocusManager>();

	public static FocusManager create(AppActivity activity) {
		FocusManager focus = new FocusManager();
		map.put(activity, focus);
		return focus;
	}

	public static FocusManager getInstance(AppActivity activity) {
		FocusManager ret = map.get(activity);
		Log.i(TAG, "getInstance: " + ret);
		return ret;
	}

	public static FocusManager removeInstance(AppActivity activity) {
		return map.remove(activity);
	}

	public final ArrayList<FragmentInterface> focusList = new ArrayList<FocusManager.FragmentInterface>();

	/**
	 * A delegate already in the list is moved to the end rather than added twice, so each delegate
	 * appears at most once.
	 */
	public void addToFocusList(FragmentInterface delegate) {
		if (focusList.contains(delegate)) {
			Log.i(TAG, "addToFocusList: already contain");
			focusList.remove(delegate);
		} else {
			Log.i(TAG, "not contain, bring to end of list: " + delegate);
		}
		focusList.add(delegate);
	}

	/**
	 * Unlike addToFocusList, a delegate that is not in the list is not added; only an error is
	 * logged.
	 */
	public void changeFocusListToBottom(FragmentInterface delegate) {
		if (focusList.remove(delegate)) {
			focusList.add(delegate);
		} else {
			Log.e(TAG, "changeFocusListToBottom: not in focus list");
		}
	}

	/**
	 * Returns false and logs an error when the delegate was not in the list.
	 */
	public boolean removeFromFocusList(FragmentInterface delegate) {
		boolean ret = focusList.remove(delegate);
		if (!ret) {
			Log.e(TAG, "not contain fragment interface");
		}
		return ret;
	}
}
