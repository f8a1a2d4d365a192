/*
 * Wraps EZFacilityMindbodyBookingDetailsDAO. The constructor wires the inner handler to a new DAO,
 * getTheEventDetails forwards the event and gym ids, and the handler republishes the result to
 * this service's observers. After notifying, the handler removes every observer of this service,
 * so each caller must register again before the next request.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyBookingDetailsDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyBookingDetailsService extends Observable {
    private MindbodyBookingDetailsServiceHandler bookingDetailsServiceHandler;
    private EZFacilityMindbodyBookingDetailsDAO mindbodyBookingDetailsDAO;

    public EZFacilityMindbodyBookingDetailsService(Context context) {
        bookingDetailsServiceHandler = new MindbodyBookingDetailsServiceHandler();

        mindbodyBookingDetailsDAO = new EZFacilityMindbodyBookingDetailsDAO(context);
        if( mindbodyBookingDetailsDAO.countObservers() > 0 )
            mindbodyBookingDetailsDAO.deleteObservers();
        mindbodyBookingDetailsDAO.addObserver(bookingDetailsServiceHandler);
    }

    public void getTheEventDetails( String cmsEventId, String gymResultId ) {
        mindbodyBookingDetailsDAO.getTheEventDetails( cmsEventId, gymResultId );
    }

    class MindbodyBookingDetailsServiceHandler implements Observer
    {
        @Override
        public void update(Observable observable, Object response)
        {
            // The DAO's result must be a MindbodyBookingDetails; any other type throws
            // ClassCastException and nothing is forwarded.
            MindbodyBookingDetails mindbodyBookingDetails = (MindbodyBookingDetails) response;
            setChanged();
            notifyObservers(mindbodyBookingDetails);
            clearChanged();
            deleteObservers();
        }
    }
}
