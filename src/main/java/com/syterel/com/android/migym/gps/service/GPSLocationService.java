package com.syterel.com.android.migym.gps.service;

import android.content.Context;

import com.syterel.com.android.migym.Data.datamodels.LocationData;

import java.util.Observer;

/**
 *  <p> This interface contains
 *  all the method declarations used for getting the location data of user.
 */
public interface GPSLocationService {

    /**
     * Starts listening for a location and later calls the observer's update with true when a
     * location was stored, or false when none was found.
     */
    public void getUserLocation(LocationData locationData, Observer observer);

    public LocationData getLastKnownLocation(Context context);

    public void unRegisterListeners();
}
