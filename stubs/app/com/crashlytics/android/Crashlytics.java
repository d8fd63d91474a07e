// Stand-in for Crashlytics (a crash-report service, not rebuilt): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
