/*
 * Stand-in for GCMTokenHelper of the AWS Mobile Hub push helpers (com.amazonaws.mobile.push), which
 * Mobile Hub generated into its projects and no registry serves. Hands out the device token used for
 * push registration. There is no Google Cloud Messaging here: the token is made once on this device
 * (a random id), kept in PushNotificationPreference and passed to the observers (PushManager) on
 * init().
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GCMTokenHelper {

    private static final String LOG_TAG = GCMTokenHelper.class.getSimpleName();

    /** Told about the device token once it is known. */
    public interface GCMTokenUpdateObserver {
        void onGCMTokenUpdate(String gcmToken, boolean didTokenChange);
    }

    private final Context context;
    private final String gcmSenderID;
    private final List<GCMTokenUpdateObserver> updateObservers = new ArrayList<>();
    private String deviceToken;

    public GCMTokenHelper(Context context, String gcmSenderID) {
        this.context = context.getApplicationContext();
        this.gcmSenderID = gcmSenderID;
        this.deviceToken = PushNotificationPreference.getDeviceToken(this.context);
    }

    public synchronized void addTokenUpdateObserver(GCMTokenUpdateObserver observer) {
        updateObservers.add(observer);
    }

    /** Makes the token on first use and tells the observers. */
    public void init(Context context) {
        boolean changed = false;
        synchronized (this) {
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = UUID.randomUUID().toString();
                PushNotificationPreference.setDeviceToken(this.context, deviceToken);
                changed = true;
            }
        }
        Log.d(LOG_TAG, "device token " + deviceToken + " (sender '" + gcmSenderID + "')"
                + (changed ? ", new" : ""));
        List<GCMTokenUpdateObserver> observers;
        synchronized (this) {
            observers = new ArrayList<>(updateObservers);
        }
        for (GCMTokenUpdateObserver observer : observers) {
            observer.onGCMTokenUpdate(deviceToken, changed);
        }
    }
}
