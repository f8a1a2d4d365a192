package com.syterel.com.android.migym;

import android.app.Application;

import com.syterel.com.android.migym.Utility.Foreground;

/**
 * The app's application class: registers the foreground tracker before the first activity starts,
 * so a push received while a screen is open (PushListenerService) is shown in PushActivity and
 * one received in the background is posted as a notification.
 */
public class MiGymApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any activity starts, or Foreground misses the first activity's
        // lifecycle callbacks.
        Foreground.init(this);
    }
}
