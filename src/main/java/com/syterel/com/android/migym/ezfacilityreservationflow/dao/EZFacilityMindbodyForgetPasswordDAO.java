/*
 * Requests the reset endpoint for the configured gym and passes the reply on to this object's
 * observers. retrieveForgetPasswordAndSignUpURL builds the URL from the API base and
 * GymConstants.GYM_ID, creates a fresh MiGymNetworkService, attaches the inner handler and sends a
 * POST. The handler parses the reply as JSON only to check and log it. It then forwards the raw
 * response and removes every observer, so callers must register again before each request.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyForgetPasswordDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    /**
     * Created once in the constructor and reused for every request; it is the only observer
     * attached to each new network service.
     */
    private MindbodyForgetPasswordDAOHandler forgetPasswordDAOHandler;

    public EZFacilityMindbodyForgetPasswordDAO(Context context) {
        this.context = context;

        forgetPasswordDAOHandler = new MindbodyForgetPasswordDAOHandler();
    }

    public void retrieveForgetPasswordAndSignUpURL() {
        try {

            String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "reset?gym_id=%1s", GymConstants.GYM_ID);

            mindbodyNetworkService = new MiGymNetworkService(URL, context);

            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();
            mindbodyNetworkService.addObserver(forgetPasswordDAOHandler);

            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        } catch (Exception exception) {
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + exception);
        }
    }

    class MindbodyForgetPasswordDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object response) {

            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                Log.d("Booking Details Response", jsonObject.toString());



                // Reached only when the reply parses as JSON; a malformed reply is logged, and
                // observers are neither notified nor removed.
                setChanged();
                notifyObservers(response);
                clearChanged();

                deleteObservers();
            }  catch (JSONException e) {
                Log.d("Booking Details Error", e.toString());
            }
        }
    }
}
