/*
 * Base activity that, on create, registers with the application's ActivityManager and gets its own
 * FocusManager, drops both on destroy, and tracks whether it is paused.
 */
package com.synerex.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brarolia.livemap.ApplicationContextProvider;

public class AppActivity extends FragmentActivity {
	private static final String TAG = AppActivity.class.getSimpleName();

	protected ApplicationContextProvider application = null;
	/**
	 * True from onPause until the next onResume.
	 */
	public boolean isPausing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getApplication must return an ApplicationContextProvider, and ActivityManager.create
		// must already have run for it, or the cast or the add call throws.
		application = ((ApplicationContextProvider) getApplication());
		ActivityManager.getInstance(application).add(this);
		Log.i(TAG, "onCreate: already init");
		application.initApplication();
		FocusManager.create(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance(application).remove(this);
		// Dropped after super.onDestroy, where this activity's fragments leave the focus list.
		FocusManager.removeInstance(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isPausing = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPausing = false;
	}

}
