package com.syterel.com.android.migym.gps.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.syterel.com.android.migym.Data.datamodels.LocationData;

import java.util.Observable;
import java.util.Observer;

/**
 * Listens to one location provider. Every fix the provider reports is handed to the registered
 * observer as a LocationData, until the listener is unregistered.
 */
public class GPSLocationManager extends Observable {

    private static final String TAG = GPSLocationManager.class.getSimpleName();

    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Starts listening to the provider named by locData, with the context locData carries. A
     * listener registered earlier by this manager is removed first.
     */
    public void registerLocationManager(final LocationData locData, final Observer observer) {
        // Removing the old listener first keeps one manager from feeding the observer from two
        // registrations at once.
        unRegisterListener();
        final Context context = locData.getContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Every fix carries the same context that locData brought with the request.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                LocationData fix = new LocationData(location);
                fix.setContext(context);
                // The observer is called directly, not through notifyObservers. Only this observer
                // is told, and setChanged is not needed.
                observer.update(GPSLocationManager.this, fix);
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
        };
        try {
            // Zero interval and zero distance mean every fix is delivered. Callbacks run on the
            // main thread whatever thread registers.
            locationManager.requestLocationUpdates(locData.getProvider(), 0L, 0f, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission.
            Log.d(TAG, "registerLocationManager " + e.getMessage());
            // Cleared so that no listener counts as running after a failed request.
            locationListener = null;
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
            Log.d(TAG, "registerLocationManager " + e.getMessage());
            locationListener = null;
        }
    }

    /**
     * Stops the updates started by registerLocationManager; nothing happens when none runs.
     */
    public void unRegisterListener() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Cleared even when there is no manager, so a second call does nothing.
        locationListener = null;
    }

    /**
     * The provider's last known fix, or null when it has none or may not be asked.
     */
    public LocationData getLastKnownLocation(String provider, Context context) {
        // Uses a manager of its own from the given context, apart from any running registration.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(provider);
            if (location == null) {
                return null;
            }
            LocationData locationData = new LocationData(location);
            locationData.setContext(context);
            return locationData;
        } catch (SecurityException e) {
            Log.d(TAG, "getLastKnownLocation " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getLastKnownLocation " + e.getMessage());
        }
        // A missing permission or an unknown provider ends here as null, the same as a provider
        // without a fix.
        return null;
    }
}
