package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that retrieves the event categories of a gym
 * using the DAO and the network service

 */
public class EventCategorySubcategoryAPIResultListDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private EventCategoryDetailsDAOHandler eventCategoryDetailsDAOHandler;

    public EventCategorySubcategoryAPIResultListDAO(Context context) {
        this.context = context;
        this.eventCategoryDetailsDAOHandler = new EventCategoryDetailsDAOHandler();
    }

    /*Public method to call the RESTAPI using the network service
    * @param gymResultId -- the gym whose event categories are requested*/
    public void getEventCategories(String gymResultId) {
        try {

            /*Initialize the network service*/
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "events/categories" +
                    "?" + "gym_id=%1s",
                    gymResultId), context, false, false, false);

            /*Set the observer*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }

            mindbodyNetworkService.addObserver(eventCategoryDetailsDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            // Exceptions are only logged, so observers get no callback when the request fails to
            // start.
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }

    /*An Observer class to observe the Data Model class*/
    class EventCategoryDetailsDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                JSONObject result = new JSONObject(data.toString());
                // Categories are saved only when the response parses as a JSON object; otherwise
                // only the error is logged.
                GymManager.getInstance(context).saveCategoriesAsynchronously(context, result.toString());

            } catch (JSONException e) {
                //Set Exception
                Log.d("Booking Details Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Observers always receive the raw response rather than the parsed object, and
                // they are cleared after this single notification.
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }
    }
}
