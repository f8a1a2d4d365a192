package com.syterel.com.android.migym.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Wakes the device's location providers: on creation it asks every enabled provider (GPS and
 * network) for one fresh fix, so that the last known location read by the location service
 * afterwards is a recent one. Each request ends by itself after the first fix.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = GPSTracker.class.getSimpleName();

    /**
     * Requests start in the constructor. Without permission or an enabled provider nothing is
     * asked, and no error reaches the caller.
     */
    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // The two providers are tried separately, so one being off or failing does not stop the
        // other.
        requestFix(locationManager, LocationManager.GPS_PROVIDER);
        requestFix(locationManager, LocationManager.NETWORK_PROVIDER);
    }

    private void requestFix(LocationManager locationManager, String provider) {
        try {
            // Only enabled providers are asked for a fix.
            if (locationManager.isProviderEnabled(provider)) {
                // The main looper delivers the fix even when the constructor runs on a thread
                // without a looper.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission yet.
            Log.d(TAG, provider + " " + e.getMessage());
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
            Log.d(TAG, provider + " " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // The platform keeps the fix as the provider's last known location.
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
