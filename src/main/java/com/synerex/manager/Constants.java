/*
 * Fixed app-wide settings: a local broadcast action name, a delay before requests, marker drawing
 * options, accuracy-circle options and a switch for the favourite feature.
 */
package com.synerex.manager;

public class Constants {
	public static final String LOCAL_RECEIVER_FILTER = "com.brarolia.livemap.local_receiver";
	public final static long DELAY_BEFORE_REQUEST = 3000;
	public final static boolean MARKER_NEED_FILTER_BITMAP = true;
	public final static float MARKER_ANCHOR = 0.5f;
	public final static int ACCURACY_CIRCLE_ZOOM = 1;
	public final static float ACCURACY_CIRCLE_Z_INDEX = 2;

	public final static boolean NEED_FAVOURITE = false;
}
