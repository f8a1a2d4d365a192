package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO Class that uses network service to call the api
 * and respond back using Observer

 */
public class DeleteEventFromCalendarDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private DeleteFromCalendarDAOHandler deleteFromCalendarDAOHandler;

    public DeleteEventFromCalendarDAO(Context context) {
        this.context = context;

        /*Initialize a DeleteFromCalendar handler*/
        deleteFromCalendarDAOHandler = new DeleteFromCalendarDAOHandler();
    }

    /*Public method to call the API using the network service
    * This method has the following parameter
    * @param logID*/
    public void deleteEventFromCalendar(String logID) {
        try {

            //Initialize the Network Service
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "calendar" +
                    "?" + "log_id_id=%1s",
                    logID), context, false, false, false);

            /*Add observer to the DAO class*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            // Replaces any listener so that the delete result goes only to this DAO's handler.
            mindbodyNetworkService.addObserver(deleteFromCalendarDAOHandler);

            /*Call the Network Service Execute method*/
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.DELETE);
        } catch (Exception e) {
            //Set exception
            Log.d("DeleteEventFromCalendarDAO Exception", "" + e);
        }
    }


    /*An Observer class to observe the Data Model class*/
    class DeleteFromCalendarDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                // The parse only checks the response; the parsed object is not used.
                JSONObject result = new JSONObject(data.toString());

            } catch (JSONException e) {
                Log.d("DeleteFromCalendar Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Runs in finally, so observers are notified with the raw response whether or not
                // parsing succeeded.
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }
    }
}
