package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.service.dao.UpdateLocationConfigDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * Updated Location Service Class that Interacts with the UpdateLocationConfigDAO
 */
public class UpdateLocationConfigService extends Observable {

    /*Member variables*/
    private UpdateLocationConfigHandler updateLocationConfigHandler;
    private UpdateLocationConfigDAO updateLocationConfigDAO;

    public UpdateLocationConfigService(Context context, GymManager gymManager) {

        //Initialize handler
        this.updateLocationConfigHandler = new UpdateLocationConfigHandler();

        /*Initialize instance of UpdateLocationConfigDAO to make a call to the API*/
        updateLocationConfigDAO = new UpdateLocationConfigDAO(context, gymManager);

        /*Add observer to DAO class*/
        if (updateLocationConfigDAO.countObservers() > 0) {
            updateLocationConfigDAO.deleteObservers();
        }
        // The DAO reports only to this handler, because earlier observers are deleted just above.
        updateLocationConfigDAO.addObserver(updateLocationConfigHandler);
    }

    /*Public method to make a call to the UpdateLocationConfigDAO */
    public void getupdatedLocationConfigFromAPI(boolean loadFromCache) {
        updateLocationConfigDAO.getupdatedLocationConfigFromAPI(loadFromCache);
    }

    /*An Observer class to observe the Data Model class*/
    class UpdateLocationConfigHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            /*Notify the user class*/
            setChanged();
            // Passes the DAO result through unchanged. All observers are dropped after this call,
            // so each request needs a fresh registration.
            notifyObservers(data);
            clearChanged();
            deleteObservers();
        }
    }
}
