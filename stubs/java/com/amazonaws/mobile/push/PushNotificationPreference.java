/*
 * Stand-in for PushNotificationPreference of the AWS Mobile Hub push helpers
 * (com.amazonaws.mobile.push), which Mobile Hub generated into its projects and no registry serves.
 * Local store of the push registration: the device token handed out by GCMTokenHelper, the endpoint
 * id that PushManager registered for it and the topics the device is subscribed to.
 * The values are sent with every API call (APIManager) and shown in the settings.
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class PushNotificationPreference {

    private static final String PREFS_NAME = "com.amazonaws.mobile.push";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_ARN_ENDPOINT_ID = "arnEndpointId";
    private static final String KEY_TOPICS = "subscribedTopics";

    private PushNotificationPreference() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The device token, or "" before the first registration. */
    public static String getDeviceToken(Context context) {
        return prefs(context).getString(KEY_DEVICE_TOKEN, "");
    }

    public static void setDeviceToken(Context context, String token) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    /** The endpoint id registered for the device token, or "" before the registration. */
    public static String getARNEndpointID(Context context) {
        return prefs(context).getString(KEY_ARN_ENDPOINT_ID, "");
    }

    public static void setARNEndpointID(Context context, String endpointId) {
        prefs(context).edit().putString(KEY_ARN_ENDPOINT_ID, endpointId).apply();
    }

    /** A copy of the topic ARNs the device is subscribed to. */
    public static Set<String> getSubscribedTopics(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    public static void setSubscribedTopics(Context context, Set<String> topicArns) {
        prefs(context).edit().putStringSet(KEY_TOPICS, new HashSet<>(topicArns)).apply();
    }
}
