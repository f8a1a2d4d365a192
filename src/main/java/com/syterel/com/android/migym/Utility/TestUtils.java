package com.syterel.com.android.migym.Utility;

/**
 * Detects whether the app runs under a test (an instrumentation test, or a test run that sets
 * "migym.testRun") instead of on a real device; Robolectric alone (the app's host here) runs it as a device.
 */
public class TestUtils {

    private static Boolean runningTest;

    public static synchronized boolean isRunningTest() {
        if (runningTest == null) {
            runningTest = Boolean.getBoolean("migym.testRun")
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
