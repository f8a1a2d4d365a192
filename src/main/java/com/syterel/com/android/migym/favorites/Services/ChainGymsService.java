package com.syterel.com.android.migym.favorites.Services;

import android.content.Context;

import com.syterel.com.android.migym.favorites.dao.ChainGymsDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * This class requests ChainGymsDAO to retrieve all the locations for a given chain. Its
 * an observable class which would notify all of its registered observers when the data would be ready
 */
public class ChainGymsService extends Observable {

    private ChainGymsDAO chainGymsDAO;
    private ChainGymsServiceHandler chainGymsServiceHandler = new ChainGymsServiceHandler();

    // Constructor
    public ChainGymsService(Context context) {
        chainGymsDAO = new ChainGymsDAO(context);
        // A new DAO has no observers yet; clearing first means this handler is the only observer
        // notified.
        if (chainGymsDAO.countObservers() > 0)
            chainGymsDAO.deleteObservers();
        chainGymsDAO.addObserver(chainGymsServiceHandler);
    }

    // Make call to DAO to retrieve all the available gyms for a given chain. The data would be
    // available when DAO notifies all its observers.
    public void getGymsListForChain(String searchText, String latitude, String longitude, String unit_of_measure) {
       chainGymsDAO.getGymsListForChain(searchText, latitude, longitude, unit_of_measure);
    }

    /*
    * Class to handle callbacks from ChainGymsDAO
    * On receiving the notification, it notifies all its own observers (if any)
     */
    class ChainGymsServiceHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // java.util.Observable ignores notifyObservers unless setChanged was called first.
            setChanged();
            // The DAO's data argument is dropped, so observers of this service receive null and
            // must read the result elsewhere.
            notifyObservers();
            clearChanged();
        }
    }
}
