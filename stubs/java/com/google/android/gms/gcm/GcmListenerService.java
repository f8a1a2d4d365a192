/*
 * Stand-in for GcmListenerService of Google Play services GCM (play-services-gcm). Google's GCM
 * artifacts are served only from Google's Maven repository, not from Maven Central, so this small
 * replacement takes their place. A message arrives as the extras of the intent that starts the
 * service; the sender is under "from" and every other extra is the message data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called once per message with the sender and the message data (never null). */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, whereas GCM calls onMessageReceived on a background
        // thread.
        try {
            if (intent != null) {
                Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
