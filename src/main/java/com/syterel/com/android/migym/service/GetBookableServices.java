/*
 * Requests a gym's bookable services through a GetBookableServicesDAO and relays the DAO's data,
 * unchanged, to this service's observers. The inner handler becomes the DAO's only observer in the
 * constructor.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.GetBookableServicesDAO;

import java.util.Observable;
import java.util.Observer;

public class GetBookableServices extends Observable {

    private GetBookableServicesHandler getBookableServicesHandler = new GetBookableServicesHandler();
    private GetBookableServicesDAO getBookableServicesDAO;

    public GetBookableServices(Context context) {
        getBookableServicesDAO = new GetBookableServicesDAO(context);

        if (getBookableServicesDAO.countObservers() > 0) {
            getBookableServicesDAO.deleteObservers();
        }
        getBookableServicesDAO.addObserver(getBookableServicesHandler);
    }

    public void getBookableServices(String gymResultId) {
        getBookableServicesDAO.getBookableServices(gymResultId);
    }

    class GetBookableServicesHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // Observers are cleared after the first result, so each registration hears one reply
            // only.
            deleteObservers();
        }
    }
}
