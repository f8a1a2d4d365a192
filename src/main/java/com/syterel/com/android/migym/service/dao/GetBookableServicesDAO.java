package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.BookIt;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO Class that retrieves the bookable services
 * of a gym using the DAO and the network service
 */
public class GetBookableServicesDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private GetBookableServicesDAOHandler getBookableServicesDAOHandler;
    private static final String API_BOOKABLE_SERVICES = "bookable_services";
    private static final String API_NAME = "name";
    private static final String API_EMAIL = "email";
    private static final String API_PHONE = "phone";
    private static final String API_URL = "url";

    public GetBookableServicesDAO(Context context) {
        this.context = context;
        this.getBookableServicesDAOHandler = new GetBookableServicesDAOHandler();
    }

    /*Public method to call the RESTAPI using the network service
    * @param gymResultId -- the gym whose bookable services are requested*/
    public void getBookableServices(String gymResultId) {
        try {

            /*Initialize the network service*/
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "gym/bookable_services" +
                    "?" + "gym_id=%1s",
                    gymResultId), context, true, false, false);

            /*Set the observer*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }

            mindbodyNetworkService.addObserver(getBookableServicesDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            // Request setup failures are only logged, so observers are never notified.
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }

    /*An Observer class to observe the Data Model class*/
    class GetBookableServicesDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            /*Falls back to the raw response when it cannot be processed*/
            Object model = data;
            try {
                // On success, observers receive a List of BookIt; on a JSON error they receive the
                // raw response instead. Observers must handle both types.
                model = processResultData(data.toString());
            } catch (JSONException e) {
                Log.d("Booking Details Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Sends either the parsed list or the raw data, then clears all observers once
                // notified.
                notifyObservers(model);
                clearChanged();
                deleteObservers();
            }
        }
    }

    /*Private method to Process API result String.
    * It has 1 parameter
    * @param resultString -- Represents Result string
    * returns instance of Object*/
    private Object processResultData(String resultString) throws JSONException {

        /*Initialize variable for BookIt*/
        List<BookIt> bookItServicesList = new ArrayList<>();
        // Throws JSONException if the response is not a JSON object. That is caught in update,
        // which then falls back to the raw data.
        JSONObject resultJSON = new JSONObject(resultString);

        /*Get the services depending if they exist or not*/
        if (resultJSON.has(API_BOOKABLE_SERVICES)) {
            // getJSONArray throws if the key holds something other than an array, which also
            // triggers the raw-data fallback.
            JSONArray bookableSrvicesArray = resultJSON.getJSONArray(API_BOOKABLE_SERVICES);
            if (bookableSrvicesArray != null && bookableSrvicesArray.length() > 0) {
                for (int i = 0; i < bookableSrvicesArray.length(); i++) {
                    BookIt bookItObj = new BookIt();
                    // Reuses resultJSON for each array element; the top-level object is not needed
                    // after the array has been read.
                    resultJSON = bookableSrvicesArray.getJSONObject(i);
                    // Missing fields become empty strings, so every BookIt has non-null values for
                    // the fields read from the element.
                    bookItObj.setName(resultJSON.has(API_NAME) ? resultJSON.getString(API_NAME) : "");
                    bookItObj.setEmailId(resultJSON.has(API_EMAIL) ? resultJSON.getString(API_EMAIL) : "");
                    bookItObj.setPhoneNumber(resultJSON.has(API_PHONE) ? resultJSON.getString(API_PHONE) : "");
                    bookItObj.setWebId(resultJSON.has(API_URL) ? resultJSON.getString(API_URL) : "");
                    bookItServicesList.add(bookItObj);
                }
            }
        }
        // Returns an empty list when the key is missing or the array is empty, never null.
        return bookItServicesList;
    }
}
