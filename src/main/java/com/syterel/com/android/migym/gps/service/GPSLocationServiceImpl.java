/*
 * Turns two GPSLocationManager instances, one for the GPS provider and one for the network
 * provider, into a single location result per request. getUserLocation registers listeners whose
 * callbacks store each provider's latest fix in shared fields, then starts a thread that waits
 * half a second and picks the best fix, judged against the last known location captured when the
 * object was built. The chosen coordinates are written into the GymManager singleton, and the
 * caller's Observer gets only true or false. Listeners stay registered until unRegisterListeners
 * or removeLocationUpdates is called.
 */
package com.syterel.com.android.migym.gps.service;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.crashlytics.android.Crashlytics;

import java.util.Observable;
import java.util.Observer;

/**
 * Notifies callers by calling the passed Observer directly, passing this instance as the
 * Observable argument.
 */
public class GPSLocationServiceImpl extends Observable implements GPSLocationService {

    private GPSLocationManager gpsLocationManager;
    private GPSLocationManager networkLocationManager;
    /**
     * Written by the GPS listener callback and read by the location thread, which resets it to
     * null once it has used it.
     */
    private LocationData gpsLocation;
    /**
     * Written by the network listener callback, read by the location thread, and reset to null
     * after use.
     */
    private LocationData ntwrkLocation;
    private Thread locationThread;
    private GPSUtilityAgent gpsUtilityAgent;
    private Context context;
    /**
     * Assigned only in the constructor, so every request is compared against the same baseline.
     */
    private LocationData lastKnownLocation;

    /**
     * The managers must be created before getLastKnownLocation runs, because that method queries
     * both of them.
     */
    public GPSLocationServiceImpl(LocationData locationData) {
        context = locationData.getContext();
        gpsLocationManager = new GPSLocationManager();
        networkLocationManager = new GPSLocationManager();
        lastKnownLocation = getLastKnownLocation(context);
    }

    @Override
    public void getUserLocation(LocationData locationData, Observer observer) {
        try {
            // A new agent is made for each request, and the location thread reads it again after
            // the wait. If GPS is switched off during that half second, a GPS fix is ignored.
            gpsUtilityAgent = new GPSUtilityAgent(context);
            if (gpsUtilityAgent.checkGpsStatus()) {
                // gps enabled, listen to both providers
                gpsLocation = null;
                ntwrkLocation = null;
                LocationData locDataGPS = new LocationData();
                locDataGPS.setContext(locationData.getContext());
                locDataGPS.setProvider(LocationManager.GPS_PROVIDER);
                LocationData locDataNetwork = new LocationData();
                locDataNetwork.setContext(locationData.getContext());
                locDataNetwork.setProvider(LocationManager.NETWORK_PROVIDER);
                // Both listeners are registered before the thread starts, so fixes that arrive
                // during the wait can fill the fields.
                registerManagerGPS(gpsLocationManager, locDataGPS);
                registerManagerNtwrk(networkLocationManager, locDataNetwork);
                createAndRunLocationThread(observer);
            } else {
                // gps disabled, only network listener needed
                LocationData locDataNetwork = new LocationData();
                locDataNetwork.setContext(locationData.getContext());
                locDataNetwork.setProvider(LocationManager.NETWORK_PROVIDER);
                registerManagerNtwrk(networkLocationManager, locDataNetwork);
                // create thread and return data
                createAndRunLocationThread(observer);
            }
        } catch (Exception e) {
            // Any failure is logged and the observer is told no location was found for this
            // request.
            Crashlytics.log(Log.ERROR," GPSLocationServiceImpl getUserLocation", e.getMessage());
            observer.update(GPSLocationServiceImpl.this, false);
        }
    }

    /**
     * Unregisters only the GPS manager and leaves the network listener active.
     */
    public void removeLocationUpdates() {
        if (gpsLocationManager != null) {
            gpsLocationManager.unRegisterListener();
        }
    }

    /**
     * This method registers GPS provider to the listener.
     *
     * @param gpsLocationManager manager to register
     * @param locData location request data for the GPS provider
     */
    private void registerManagerGPS(GPSLocationManager gpsLocationManager, LocationData locData) {
        // Each callback overwrites gpsLocation, so the thread sees whichever fix arrived last. The
        // cast expects LocationData.
        gpsLocationManager.registerLocationManager(locData, new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                gpsLocation = (LocationData) data;
            }
        });
    }

    /**
     * This method registers network provider to the listener.
     *
     * @param networkLocationManager manager to register
     * @param locData location request data for the network provider
     */
    private void registerManagerNtwrk(GPSLocationManager networkLocationManager, LocationData locData) {
        // Like the GPS callback, each update replaces ntwrkLocation with the newest network fix.
        networkLocationManager.registerLocationManager(locData,
                new Observer() {

                    @Override
                    public void update(Observable observable, Object data) {
                        ntwrkLocation = (LocationData) data;

                    }
                });
    }

    /**
     * Runs once per request. The field is replaced on each call, so it keeps only the most recent
     * thread.
     */
    private void createAndRunLocationThread(final Observer observer) {
        locationThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // The fixed 500 ms wait is the only time listeners get before the decision
                        // is made.
                        Thread.sleep(500L);
                    }
                } catch (InterruptedException e) {
                    // An interruption is only logged. The decision in finally still runs, so the
                    // observer is still notified.
                    Crashlytics.log(Log.ERROR," GPSLocationServiceImpl createAndRunLocationThread", e.getMessage());
                } finally {
                    // Order of preference: a fresh GPS fix better than the last known one, then a
                    // better network fix, then the last known location. With no last known
                    // location, any fresh fix is used as is.
                    if (gpsLocation != null && gpsUtilityAgent.checkGpsStatus() && (lastKnownLocation == null || Utilities.isBetterLocation(gpsLocation, lastKnownLocation))) {
                        Log.d("gpsLocation", "returning gpsLocation");
                        setLocationGymManager(gpsLocation);
                        observer.update(GPSLocationServiceImpl.this, true);
                        gpsLocation = null;
                    } else if (ntwrkLocation != null && (lastKnownLocation == null || Utilities.isBetterLocation(ntwrkLocation, lastKnownLocation))) {
                        Log.d("ntwrkLocation", "returning ntwrkLocation");
                        setLocationGymManager(ntwrkLocation);
                        observer.update(GPSLocationServiceImpl.this, true);
                        ntwrkLocation = null;
                    } else if (lastKnownLocation != null) {
                        Log.d("last known location", "returning last location");
                        setLocationGymManager(lastKnownLocation);
                        observer.update(GPSLocationServiceImpl.this, true);
                    } else {
                        // Reached when no fresh fix qualifies and nothing was known at
                        // construction.
                        observer.update(GPSLocationServiceImpl.this, false);
                    }

                }
            }

        };
        // start the thread
        locationThread.start();
    }

    /**
     * The observer receives only a boolean, so consumers read the coordinates back from
     * GymManager.
     */
    private void setLocationGymManager(LocationData locationData) {
        GymManager gymManager = GymManager.getInstance(context);
        gymManager.setLatitude(locationData.getLatitude());
        gymManager.setLongitude(locationData.getLongitude());
    }

    /**
     * Both providers are always queried, and a GPS result wins over a network one whatever its
     * age. Returns null when neither has a location.
     */
    @Override
    public LocationData getLastKnownLocation(Context context) {
        LocationData lastKnownLocationFromGps = gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER, context);
        LocationData lastKnownLocationFromNetwork = networkLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER, context);
        if (lastKnownLocationFromGps != null) {
            return lastKnownLocationFromGps;
        } else if (lastKnownLocationFromNetwork != null) {
            return lastKnownLocationFromNetwork;
        }
        return null;
    }

    @Override
    public void unRegisterListeners() {
        // Both calls share one try, so if the GPS manager throws, the network listener is not
        // unregistered and only the error is logged.
        try {
            gpsLocationManager.unRegisterListener();
            networkLocationManager.unRegisterListener();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR," GPSLocationServiceImpl unRegisterListeners", e.getMessage());
        }

    }
}
