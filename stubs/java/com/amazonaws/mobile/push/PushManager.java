/*
 * Stand-in for PushManager of the AWS Mobile Hub push helpers (com.amazonaws.mobile.push), which
 * Mobile Hub generated into its projects and no registry serves. Push registration of the device and
 * its topic subscriptions, local in place of the Amazon SNS registration: no call goes to AWS. The
 * endpoint "registered" for the device token and the subscribed topic ARNs are kept in
 * PushNotificationPreference and logged.
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.Set;

public class PushManager implements GCMTokenHelper.GCMTokenUpdateObserver {

    private static final String LOG_TAG = PushManager.class.getSimpleName();

    private final Context context;
    private final GCMTokenHelper gcmTokenHelper;
    private final String platformApplicationArn;
    private final String defaultTopicArn;
    private final String[] topicArns;
    private final Regions region;

    public PushManager(final Context context,
                       final GCMTokenHelper gcmTokenHelper,
                       final AWSCredentialsProvider provider,
                       final String platformApplicationArn,
                       final ClientConfiguration clientConfiguration,
                       final String defaultTopicArn,
                       final String[] topicArns,
                       final Regions region) {
        this.context = context.getApplicationContext();
        this.gcmTokenHelper = gcmTokenHelper;
        this.platformApplicationArn = platformApplicationArn;
        this.defaultTopicArn = defaultTopicArn;
        this.topicArns = topicArns == null ? new String[0] : topicArns;
        this.region = region;
        gcmTokenHelper.addTokenUpdateObserver(this);
    }

    /** Registers the endpoint for the token and subscribes the default and configured topics. */
    @Override
    public void onGCMTokenUpdate(String gcmToken, boolean didTokenChange) {
        if (TextUtils.isEmpty(gcmToken)) {
            return;
        }
        String endpointId = PushNotificationPreference.getARNEndpointID(context);
        if (didTokenChange || TextUtils.isEmpty(endpointId)) {
            endpointId = (TextUtils.isEmpty(platformApplicationArn) ? "endpoint" : platformApplicationArn)
                    + "/" + gcmToken;
            PushNotificationPreference.setARNEndpointID(context, endpointId);
            Log.d(LOG_TAG, "registered endpoint " + endpointId + " in " + region);
        }
        if (!TextUtils.isEmpty(defaultTopicArn)) {
            subscribeToTopic(defaultTopicArn);
        }
        for (String topicArn : topicArns) {
            subscribeToTopic(topicArn);
        }
    }

    public synchronized void subscribeToTopic(String topicArn) {
        if (TextUtils.isEmpty(topicArn)) {
            return;
        }
        Set<String> topics = PushNotificationPreference.getSubscribedTopics(context);
        if (topics.add(topicArn)) {
            PushNotificationPreference.setSubscribedTopics(context, topics);
            Log.d(LOG_TAG, "subscribed to " + topicArn);
        }
    }

    public synchronized void unsubscribeFromTopic(String topicArn) {
        if (TextUtils.isEmpty(topicArn)) {
            return;
        }
        Set<String> topics = PushNotificationPreference.getSubscribedTopics(context);
        if (topics.remove(topicArn)) {
            PushNotificationPreference.setSubscribedTopics(context, topics);
            Log.d(LOG_TAG, "unsubscribed from " + topicArn);
        }
    }
}
