package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO class to uses network service to call the api
 * and respond back using Observer

 */
public class AddEventToCalendarDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private AddEventToCalendarDAOHandler addEventToCalendarDAOHandler;

    public AddEventToCalendarDAO(Context context) {
        this.context = context;

        /*Initialize an AddEventToCalendar handler*/
        addEventToCalendarDAOHandler = new AddEventToCalendarDAOHandler();

    }

    /*Public method to call the API using the network service
    * This method has following parameters
    * @param gym_id
    * @param device_id
    * @param class_name
    * @param class_category
    * @param class_instructor_name
    * @param class_start_date
    * @param class_start_time*/
    public void addEventToCalendar(String gym_id, String device_id, String class_name, String class_category, String class_instructor_name, String class_start_date, String class_start_time) {
        try {

            //Initialize network service
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "calendar" +
                    "?" + "gym_id=%1s" + "&" + "device_id=%2s" + "&" + "class_name=%3s" + "&" + "class_category=%4s" + "&" + "class_instructor_name=%5s" + "&" + "class_start_date=%6s" + "&" + "class_start_time=%7s",
                    gym_id, device_id, encodeParam(class_name), encodeParam(class_category), encodeParam(class_instructor_name), class_start_date, class_start_time)
                    .replaceAll("\\s+", ""), context, false, false, false);
            /*Add observer to the dao class*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            // A new network service is built for each call, so only this DAO's handler listens to
            // it.
            mindbodyNetworkService.addObserver(addEventToCalendarDAOHandler);

            /*Call network service execute method*/
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        } catch (Exception e) {
            //set exception
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }

    /*URL-encodes a query value so that spaces and reserved characters are kept*/
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }


    /*An Observer class to observe the Data Model class*/
    class AddEventToCalendarDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                // The parse only checks that the response is JSON; the parsed object is not used.
                JSONObject result = new JSONObject(data.toString());

            } catch (JSONException e) {
                Log.d("Booking Details Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Runs in finally, so observers receive the raw data even when it is not valid
                // JSON. If data is null, toString throws a NullPointerException, which this catch
                // does not handle, but finally still notifies observers before the exception
                // propagates.
                notifyObservers(data);
                clearChanged();
                // Observers are one-shot and are cleared after each result.
                deleteObservers();
            }
        }
    }
}
