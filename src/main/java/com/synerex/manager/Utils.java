/*
 * Stateless static helpers over Android system services and intents. They cover the time-zone
 * offset, network state, a running-service check, composing an email, and toggling the window's
 * full-screen flag. Each one needs a Context or Activity from the caller.
 */
package com.synerex.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {

	/**
	 * The local offset from UTC in whole hours, daylight saving included.
	 */
	public static int getTimeZone() {
		TimeZone timeZone = TimeZone.getDefault();
		// convert truncates toward zero, so a +5:30 zone gives 5 and a -3:30 zone gives -3.
		return (int) TimeUnit.HOURS.convert(timeZone.getOffset(System.currentTimeMillis()), TimeUnit.MILLISECONDS);
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which is read as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Services are matched by class name alone, across every running service the manager
		// reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void sendEmail(String[] addresses, String subject, String body, Activity activity) {
		// ACTION_SENDTO with a bare mailto: URI targets email apps. Recipients, subject and body
		// go in as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	public static void setFullScreen(Activity activity, boolean fullScreen) {
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
