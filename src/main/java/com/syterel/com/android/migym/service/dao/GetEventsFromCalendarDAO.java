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
 * DAO Class that uses the network service to
 * call the api and respond back using Observer

 */
public class GetEventsFromCalendarDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private GetEventsFromCalendarDAOHandler getEventsFromCalendarDAOHandler;

    public GetEventsFromCalendarDAO(Context context) {
        this.context = context;

        /*Initialize a GetEventsFromCalendar Handler*/
        getEventsFromCalendarDAOHandler = new GetEventsFromCalendarDAOHandler();
    }

    /*Public method to call the API using the network service method
    * This method has the following parameter
    * @param @device_id
    * @param @start_date
    * @param @end_date*/
    public void getEventsFromCalendar(String device_id, String start_date, String end_date) {
        try {

            /*Initialize a mindbody Network Service*/
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "calendar" +
                            "?" + "device_id=%1s" + "&" + "start_date=%2s" + "&" + "end_date=%3s", device_id, start_date, end_date)
                    .replaceAll("\\s+", ""), context, false, false, false);

            /*Set the observer*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }

            // Only this DAO's handler observes the new network service instance.
            mindbodyNetworkService.addObserver(getEventsFromCalendarDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }


    /*An Observer class to observe the Data Model class*/
    class GetEventsFromCalendarDAOHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            try {
                // Parsing here only validates the response; the parsed object is not used.
                JSONObject result = new JSONObject(data.toString());

            } catch (JSONException e) {
                //Set exception
                Log.d("Booking Details Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Raw data is forwarded even if parsing failed, and observers are then removed
                // after this single result.
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }
    }
}
