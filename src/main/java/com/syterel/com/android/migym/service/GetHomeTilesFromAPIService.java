/*
 * Requests updated home tiles through a GetHomeTilesFromAPIDAO, hands any non-null result to
 * GymManager for saving and relays it to this service's observers. The inner handler is the DAO's
 * only observer after construction. It clears this service's observers after each result, so each
 * registration hears one reply.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.service.dao.GetHomeTilesFromAPIDAO;

import java.util.Observable;
import java.util.Observer;

public class GetHomeTilesFromAPIService extends Observable {

    private GetHomeTilesHandler getHomeTilesHandler;
    private final GymManager gymManager;
    private GetHomeTilesFromAPIDAO getHomeTilesFromAPIDAO;

    public GetHomeTilesFromAPIService(Context context, GymManager gymManager) {
        this.gymManager = gymManager;
        getHomeTilesHandler = new GetHomeTilesHandler();
        getHomeTilesFromAPIDAO = new GetHomeTilesFromAPIDAO(context);
        if (getHomeTilesFromAPIDAO.countObservers() > 0) {
            getHomeTilesFromAPIDAO.deleteObservers();
        }
        getHomeTilesFromAPIDAO.addObserver(getHomeTilesHandler);
    }

    public void getupdatedHomeTilesFromAPI() {
        getHomeTilesFromAPIDAO.getUpdatedHomeTiles();
    }

    class GetHomeTilesHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // A null result skips the save but is still passed to observers. Non-null data is
            // saved as its toString() text.
            if (data != null) {
                gymManager.saveHomeTilesDataAsynchronously(data.toString());
            }
            setChanged();
            notifyObservers(data);
            clearChanged();
            deleteObservers();
        }
    }
}
