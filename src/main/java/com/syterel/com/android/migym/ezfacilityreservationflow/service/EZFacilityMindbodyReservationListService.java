/*
 * Wraps EZFacilityMindbodyResultListDAO: getBookedEventsList and getEventListWithoutFilter forward
 * to the DAO's bookings and schedule requests, and the inner handler passes either reply on
 * unchanged to this service's observers. This handler and the DAO's handler both remove all
 * observers after one reply. As a result, the service delivers only the first response it
 * receives, and later calls reach no listener unless a new service is created.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyResultListDAO;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyReservationListService extends Observable {
    private MindbodyBookingDetailsServiceHandler bookingDetailsServiceHandler;
    private EZFacilityMindbodyResultListDAO mindbodyBookingDetailsDAO;

    public EZFacilityMindbodyReservationListService(Context context) {
        bookingDetailsServiceHandler = new MindbodyBookingDetailsServiceHandler();

        mindbodyBookingDetailsDAO = new EZFacilityMindbodyResultListDAO(context);
        if( mindbodyBookingDetailsDAO.countObservers() > 0 )
            mindbodyBookingDetailsDAO.deleteObservers();
        mindbodyBookingDetailsDAO.addObserver(bookingDetailsServiceHandler);
    }

    public void getBookedEventsList() {
        mindbodyBookingDetailsDAO.getBookedEventsList();
    }

    /**
     * showProgressDialog passes through to the network service; the bookings request has no such
     * option.
     */
    public void getEventListWithoutFilter( boolean showProgressDialog ) {
        mindbodyBookingDetailsDAO.listEventsWithoutFilter( showProgressDialog );
    }

    class MindbodyBookingDetailsServiceHandler implements Observer
    {
        @Override
        public void update(Observable observable, Object response)
        {
            setChanged();
            notifyObservers(response);
            clearChanged();
            deleteObservers();
        }
    }
}
