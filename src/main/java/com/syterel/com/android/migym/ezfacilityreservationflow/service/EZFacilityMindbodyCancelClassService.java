/*
 * Wraps EZFacilityMindbodyCancelClassDAO. The constructor attaches the inner handler to a new DAO,
 * cancelClass forwards the event and gym ids, and the handler republishes each result to this
 * service's observers. Observers are never removed in this class, so they keep receiving results
 * from later cancellations.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyCancelClassDAO;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyCancelClassService extends Observable
{
    private EZFacilityMindbodyCancelClassDAO bookClassDAO;
    private MindbodyCancelClassServiceHandler cancelClassServiceHandler;

    public EZFacilityMindbodyCancelClassService(Context context) {
        cancelClassServiceHandler = new MindbodyCancelClassServiceHandler();

        bookClassDAO = new EZFacilityMindbodyCancelClassDAO(context);

        if( bookClassDAO.countObservers() > 0 )
            bookClassDAO.deleteObservers();

        bookClassDAO.addObserver( cancelClassServiceHandler );
    }

    public void cancelClass( String cmsEventId, String gymResultId ) {
        bookClassDAO.cancelClass( cmsEventId, gymResultId );
    }

    class MindbodyCancelClassServiceHandler implements Observer
    {
        @Override
        public void update(Observable observable, Object response) {
            // Expects the DAO to deliver CancelDetails; another type fails the cast before any
            // notification.
            CancelDetails cancelDetails = (CancelDetails) response;
            setChanged();
            notifyObservers(cancelDetails);
            clearChanged();
        }
    }
}
