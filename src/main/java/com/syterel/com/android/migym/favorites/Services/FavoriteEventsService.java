package com.syterel.com.android.migym.favorites.Services;

import android.content.Context;

import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.favorites.dao.FavoriteEventListDAO;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * This class requests FavoriteEventListDAO to retrieve all the classes for the currently
 * selected gym locations. Its an observable class which would notify all of its registered
 * observers when the data would be ready
 */
public class FavoriteEventsService extends Observable {
    private FavoriteEventListDAO favoriteEventResultListDAO;
    private FavoriteEventServiceHandler favoriteEventServiceHandler = new FavoriteEventServiceHandler();


    // Constructor
    public FavoriteEventsService(Context context) {
        favoriteEventResultListDAO = new FavoriteEventListDAO(context);
        // Dropping any earlier observer first makes this handler the only one the DAO notifies.
        if(favoriteEventResultListDAO.countObservers() > 0) {
            favoriteEventResultListDAO.deleteObservers();
        }
        favoriteEventResultListDAO.addObserver(favoriteEventServiceHandler);
    }

    // Make call to the DAO to get all the classes in the currently selected locations. The data
    // would be available when the DAO notifies all its observers.
    public void getEventListWithoutFilter(ArrayList<Gym> gymLocationsSelected) {
        // Builds the result ids in the same order as the selected gyms; an empty selection passes
        // an empty list through.
        ArrayList<String> gymResultIdList = new ArrayList<>();
        for (int i = 0; i < gymLocationsSelected.size(); i++) {
            gymResultIdList.add(gymLocationsSelected.get(i).getGymResultId());
        }

        favoriteEventResultListDAO.getFavoriteEventsfromAPI(gymResultIdList);
    }

    // Requests the favorite events for the given gym result ids from the DAO
    public void getFavoriteEventsfromAPI(ArrayList<String> gymResultIdList) {
        favoriteEventResultListDAO.getFavoriteEventsfromAPI(gymResultIdList);
    }

    /*
      * Class to handle callbacks from FavoriteEventListDAO
      * On receiving the notification, it passes the data on to its own observers
     */
    class FavoriteEventServiceHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Without setChanged the notification below would be silently skipped.
            setChanged();
            // Unlike ChainGymsService, the DAO's data is forwarded to observers.
            notifyObservers(data);          //notifies the interface
            clearChanged();
            // Observers are removed after one delivery, so each caller must register again before
            // every request.
            deleteObservers();      //removes all the observers
        }
    }

}
