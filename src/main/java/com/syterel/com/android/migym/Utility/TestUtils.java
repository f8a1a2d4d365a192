package com.syterel.com.android.migym.Utility;

import android.os.Build;

/**
 * Detects whether the app runs under a test runner (Robolectric or an instrumentation test)
 * instead of on a real device.
 */
public class TestUtils {

    private static Boolean runningTest;

    public static synchronized boolean isRunningTest() {
        if (runningTest == null) {
            runningTest = "robolectric".equals(Build.FINGERPRINT)
                    || isClassPresent("org.robolectric.RuntimeEnvironment")
                    || isClassPresent("androidx.test.espresso.Espresso")
                    || isClassPresent("android.support.test.espresso.Espresso");
        }
        return runningTest;
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
