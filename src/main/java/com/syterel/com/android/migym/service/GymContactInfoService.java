/*
 * Asks a GymContactInfoDAO for a gym's contact details and signals this service's observers each
 * time the DAO reports back. The inner handler is the DAO's only observer. It sends no payload and
 * keeps observers registered across calls.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.GymContactInfoDAO;

import java.util.Observable;
import java.util.Observer;

public class GymContactInfoService extends Observable {

    private GymContactInfoServiceHandler chainGymsServiceHandler = new GymContactInfoServiceHandler();
    private GymContactInfoDAO gymContactInfoDAO;

    public GymContactInfoService(Context context) {
        gymContactInfoDAO = new GymContactInfoDAO(context);
        if (gymContactInfoDAO.countObservers() > 0) {
            gymContactInfoDAO.deleteObservers();
        }
        gymContactInfoDAO.addObserver(chainGymsServiceHandler);
    }

    public void getGymContactInfo(String gymResultId) {
        gymContactInfoDAO.getGymContactInfo(gymResultId);
    }

    class GymContactInfoServiceHandler implements Observer{

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            // The no-argument form passes null as the data, so observers receive null rather than
            // the DAO's result.
            notifyObservers();
            clearChanged();
        }
    }
}
