/*
 * Stand-in for Flurry Analytics (com.flurry.android:analytics). The served 12.13.0 has no
 * onPageView() and no onEvent(String, Map), and the versions that had them are not served by
 * Maven Central, so this small replacement takes the place of the library. It sends nothing:
 * sessions and events are written to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static boolean logEnabled = true;
    private static int logLevel = Log.INFO;
    private static boolean reportLocation = true;
    private static int sessionCount;

    private FlurryAgent() {
    }

    /** Configures the agent; build() keeps the settings and the API key. */
    public static class Builder {
        private boolean logEnabled = true;
        private int logLevel = Log.INFO;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder withLogLevel(int level) {
            this.logLevel = level;
            return this;
        }

        /**
         * The context is ignored here and in the session calls, and the key only marks the agent
         * as initialised in the log.
         */
        public void build(Context context, String key) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            FlurryAgent.apiKey = key;
            log("init with key " + key);
        }
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static void onStartSession(Context context) {
        sessionCount++;
        log("session start (" + sessionCount + " open, location " + (reportLocation ? "on" : "off") + ")");
    }

    public static void onEndSession(Context context) {
        if (sessionCount > 0) {
            sessionCount--;
        }
        log("session end (" + sessionCount + " open)");
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventName) {
        log("event " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        log("event " + eventName + " " + parameters);
    }

    public static void onEvent(String eventName, Map<String, String> parameters) {
        logEvent(eventName, parameters);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, apiKey == null ? message + " (not initialised)" : message);
        }
    }
}
