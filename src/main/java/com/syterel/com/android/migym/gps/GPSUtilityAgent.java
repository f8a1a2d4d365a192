package com.syterel.com.android.migym.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Answers questions about the device's location settings.
 */
public class GPSUtilityAgent {

    private final LocationManager locationManager;

    public GPSUtilityAgent(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS provider is switched on in the device settings.
     */
    public boolean checkGpsStatus() {
        // Without a location service there is no GPS to report as switched on.
        if (locationManager == null) {
            return false;
        }
        try {
            // Only the GPS provider counts; network location being on still gives false.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            // A device without a GPS provider
            return false;
        }
    }
}
