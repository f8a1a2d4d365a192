package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a usable network connection right now.
 */
public class CheckConnectivity {

    /**
     * @return true when the active network is connected (or connecting), false when there is no
     * network or the context is null
     */
    public boolean checkNow(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Some devices or contexts may give no connectivity service; that case counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The result is null with no network, for example in airplane mode. A connecting network
        // also counts, so a request can still fail right after this returns true.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
