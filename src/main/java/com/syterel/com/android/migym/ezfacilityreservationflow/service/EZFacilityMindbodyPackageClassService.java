/*
 * Wraps EZFacilityMindbodyPackageClassDAO. The constructor attaches the inner handler to a new
 * DAO, bookClassWithSelectedPackage forwards the event id, package name and gym id, and the
 * handler republishes each reply as a JSONObject to this service's observers. Neither this service
 * nor the package DAO removes observers, so listeners stay attached across bookings.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyPackageClassDAO;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyPackageClassService extends Observable {
    private MindbodyBookClassPackageServiceHandler bookClassServiceHandler;
    private EZFacilityMindbodyPackageClassDAO bookClassDAO;

    public EZFacilityMindbodyPackageClassService(Context context){
        bookClassServiceHandler = new MindbodyBookClassPackageServiceHandler();

        bookClassDAO = new EZFacilityMindbodyPackageClassDAO(context);

        if( bookClassDAO.countObservers() > 0 )
            bookClassDAO.deleteObservers();

        bookClassDAO.addObserver(bookClassServiceHandler);
    }

    public void bookClassWithSelectedPackage( String cmsEventId, String packageName, String gymResultId ) {
        bookClassDAO.bookClassWithSelectedPackage( cmsEventId, packageName, gymResultId );
    }

    class MindbodyBookClassPackageServiceHandler implements Observer
    {
        @Override
        public void update(Observable observable, Object response)
        {
            try {
                // The DAO already sends a JSONObject, and rebuilding it from toString yields a
                // separate object. Text that fails to parse is only logged, so observers get
                // nothing for that reply.
                final JSONObject jsonObject = new JSONObject(response.toString());

                Log.d("Book Class Response", jsonObject.toString());

                setChanged();
                notifyObservers(jsonObject);
                clearChanged();
            }
            catch(JSONException e)
            {
                Log.d("Book Class Error", e.toString());
            }
        }
    }
}
