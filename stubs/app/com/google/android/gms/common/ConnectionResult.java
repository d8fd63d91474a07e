// Stand-in for Play services' ConnectionResult (the device's location service is not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
}
