/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics). Fabric's repository is gone
 * and Maven Central does not serve it, so this small replacement takes its place. It reports
 * nothing: log() writes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /** The kit handed to Fabric.with(). */
    public Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, msg == null ? "null" : msg);
    }
}
