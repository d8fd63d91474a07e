/*
 * Broadcast receiver that checks connectivity through Utils for each intent it receives and passes
 * the result to the application's EventBroadcast delegate.
 */
package com.synerex.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synerex.manager.log.Log;
import com.brarolia.livemap.utils.EventBroadcast;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

	private Application application;

	public NetworkChangeReceiver(Application application) {
		Log.get().i(TAG, "constructor");
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every delivery runs a fresh check, and the intent's contents are not read.
		// EventBroadcast must already exist for the application, or the delegate lookup fails.
		boolean connect = Utils.checkInternetConnection(context);
		if (connect) {
			Log.get().i(TAG, "onNetworkChange: true");
			EventBroadcast.getInstance(application).delegate.onNetworkConnectChange(true);
		} else {
			Log.get().i(TAG, "onNetworkChange: false");
			EventBroadcast.getInstance(application).delegate.onNetworkConnectChange(false);
		}
	}
}
