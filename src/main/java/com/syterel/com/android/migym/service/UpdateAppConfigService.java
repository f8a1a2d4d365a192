package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.service.dao.UpdateAppConfigDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * Service Class that Interacts with UpdateAppConfigDAO
 */
public class UpdateAppConfigService extends Observable {

    /*Member variables*/
    private UpdateAppConfigHandler updateAppConfigHandler;
    private UpdateAppConfigDAO updateAppConfigDAO;
    private final GymManager gymManager;

    public UpdateAppConfigService(Context context, GymManager gymManager) {

        //Initialize GymManager
        this.gymManager = gymManager;

        //Initialize handler
        this.updateAppConfigHandler = new UpdateAppConfigHandler();


        /*Initialize instance of UpdateAppConfigDAO to make a call to the API*/
        updateAppConfigDAO = new UpdateAppConfigDAO(context);

        /*Add observer to dao*/
        if (updateAppConfigDAO.countObservers() > 0) {
            // Clears any listeners on the DAO so that only this service's handler receives the API
            // result.
            updateAppConfigDAO.deleteObservers();
        }
        updateAppConfigDAO.addObserver(updateAppConfigHandler);
    }

    /*Public method to make a call to the UpdateAppConfigDAO*/
    public void getupdatedAppConfigFromAPI(boolean loadFromCache) {
        updateAppConfigDAO.getupdatedAppConfigFromAPI(loadFromCache);
    }

    /*An Observer class to observe the Data Model class*/
    class UpdateAppConfigHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            if (data != null) {
                // The raw response is persisted only when present; observers are still notified
                // with null data.
                gymManager.saveChainFeaturesDataAsynchronously(data.toString());
            }

            // setChanged must come first, or notifyObservers does nothing. Observers are removed
            // after one delivery, so callers must re-register for each request.
            setChanged();
            notifyObservers(data);
            clearChanged();
            deleteObservers();
        }
    }
}
