/*
 * Wraps EZFacilityMindbodyForgetPasswordDAO. The constructor attaches the inner handler to a new
 * DAO, getForgetPasswordDetails starts the reset request, and the handler passes the response on
 * unchanged.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyForgetPasswordDAO;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyForgetPasswordService extends Observable {
    private MindbodyForgetPasswordServiceHandler forgetPasswordServiceHandler;
    private EZFacilityMindbodyForgetPasswordDAO mindbodyForgetPasswordDAO;

    public EZFacilityMindbodyForgetPasswordService(Context context) {
        forgetPasswordServiceHandler = new MindbodyForgetPasswordServiceHandler();

        mindbodyForgetPasswordDAO = new EZFacilityMindbodyForgetPasswordDAO(context);
        if( mindbodyForgetPasswordDAO.countObservers() > 0 )
            mindbodyForgetPasswordDAO.deleteObservers();
        mindbodyForgetPasswordDAO.addObserver(forgetPasswordServiceHandler);
    }

    public void getForgetPasswordDetails() {
        mindbodyForgetPasswordDAO.retrieveForgetPasswordAndSignUpURL();
    }

    class MindbodyForgetPasswordServiceHandler implements Observer
    {
        @Override
        public void update( Observable observable, Object response )
        {
            // No parsing here, because the DAO has already checked that the reply is JSON. This
            // handler removes all observers afterward, and the DAO drops this handler after its
            // own notify, so a service instance forwards only one reply and a second call reaches
            // no listener.
            setChanged();
            notifyObservers(response);
            clearChanged();
            deleteObservers();
        }
    }
}
