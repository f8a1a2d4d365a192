/*
 * Stand-in for Fabric (io.fabric.sdk.android). Fabric's repository is gone and Maven Central does
 * not serve it, so this small replacement takes its place. with() only records that the kits were
 * started and writes a log line.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        if (!initialized) {
            initialized = true;
            Log.i("Fabric", "initialised with " + kits.length + " kit(s)");
        }
    }
}
