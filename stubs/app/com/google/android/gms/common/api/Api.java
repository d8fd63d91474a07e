// Stand-in for Play services' Api token (the device's location service is not rebuilt).
package com.google.android.gms.common.api;

public final class Api {
}
