/*
 * Wraps EZFacilityMindbodyBookClassDAO for callers. The constructor attaches the inner handler to
 * a new DAO, bookClass forwards the event and gym ids, and the handler republishes each DAO result
 * to this service's observers. It never removes observers, so listeners stay attached across
 * bookings.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyBookClassDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyBookClassService extends Observable {
    private EZFacilityMindbodyBookClassDAO bookClassDAO;
    private MindbodyBookClassServiceHandler bookClassServiceHandler;

    public EZFacilityMindbodyBookClassService(Context context) {
        bookClassServiceHandler = new MindbodyBookClassServiceHandler();

        bookClassDAO = new EZFacilityMindbodyBookClassDAO(context);
        if( bookClassDAO.countObservers() > 0 )
            bookClassDAO.deleteObservers();
        bookClassDAO.addObserver(bookClassServiceHandler);
    }

    public void bookClass ( String cmsEventId, String gymResultId ) {
        bookClassDAO.bookClass(cmsEventId, gymResultId);
    }

    class MindbodyBookClassServiceHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {
            // The DAO must deliver a MindbodyBookClass; any other type throws ClassCastException
            // here, before observers are notified.
            MindbodyBookClass mindbodyBookClass = (MindbodyBookClass) response;
            setChanged();
            notifyObservers(mindbodyBookClass);
            clearChanged();
        }
    }
}
