/*
 * Cancels a booking by sending a DELETE to the same booking endpoint used for booking, using the
 * event id, the gym id and the credentials stored for that gym. The request goes through a new
 * MiGymNetworkService whose observer is the inner handler. The handler turns the JSON reply into a
 * CancelDetails and notifies this DAO's observers. Unlike booking, it asks the service to show an
 * alert dialog on an error response.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the CANCEL class api calls
 */

public class EZFacilityMindbodyCancelClassDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    /**
     * Created once in the constructor and registered on each new service.
     */
    private MindbodyBookClassDAOPackageHandler bookClassDAOHandler;

    public EZFacilityMindbodyCancelClassDAO(Context context) {
        this.context = context;
        bookClassDAOHandler = new MindbodyBookClassDAOPackageHandler();
    }

    /**
     * Reads the stored credentials for gymid, builds the booking URL and executes it with DELETE.
     * Results arrive only through this DAO's observers.
     */
    public void cancelClass(String cms_event_id, String gymid) {
        // The first flag is on here, unlike the booking and details requests.
        boolean showAlertDialogInErrorResponse = true;
        boolean showToastInErrorResponse = false;
        String userAuthToken = Preferences.getAuthToken(context, gymid);
        String ezFacilityUserName = Preferences.getEZFacilityUserName(context, gymid);
        String ezFacilityUserPassword = Preferences.getEZFacilityUserPassword(context, gymid);
        String ezFacilityUserId =  Preferences.getEZFacilityUserId(context, gymid);

        try {
            // Whitespace is removed from the whole URL: gym "5" and event "9 A" give
            // "booking?gym_id=5&event_id=9A".
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "booking?gym_id=%1s&event_id=%2s",
                    gymid, cms_event_id).replaceAll("\\s+", "");

            // The fallback runs only when the stored token is the text "null" in any case. An
            // empty token sends no credentials.
            if (userAuthToken != null && !userAuthToken.equals("") && !userAuthToken.equalsIgnoreCase("null")) {
                URL += "&auth_token=" + userAuthToken;
            } else if (userAuthToken.equalsIgnoreCase("null") && !ezFacilityUserName.equals("") && !ezFacilityUserName.equalsIgnoreCase("null")
                    && !ezFacilityUserPassword.equals("") && !ezFacilityUserPassword.equalsIgnoreCase("null")) {
                URL += "&username=" + URLEncoder.encode(ezFacilityUserName, "UTF-8")
                        + "&password=" + URLEncoder.encode(ezFacilityUserPassword, "UTF-8");
            }

            // "MyVolo" forces user_id into the URL; otherwise only a non-empty id that is not
            // "null" is added.
            if(GymConstants.EZFacility.equals("MyVolo") || (ezFacilityUserId != null && !ezFacilityUserId.equals("null") && !ezFacilityUserId.equals("")) ) {
                URL += "&user_id=" + ezFacilityUserId;
            }

            this.mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    showAlertDialogInErrorResponse, showToastInErrorResponse);

            if (this.mindbodyNetworkService.countObservers() > 0) {
                this.mindbodyNetworkService.deleteObservers();
            }
            this.mindbodyNetworkService.addObserver(bookClassDAOHandler);
            // DELETE on the booking URL is what separates cancelling from booking.
            this.mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.DELETE);

        } catch (Exception e) {
            Log.d("BookClass Exception", "" + e);
        }
    }

    /**
     * parse the response of the CANCEL api
     * @param json the response object
     * @return parsed output
     */
    private CancelDetails parseResponse(JSONObject json) {
        // An absent status_code defaults to GymConstants.SUCCESS, so a reply without one counts as
        // a success. A failure marker sets only the error fields.
        CancelDetails cancelDetails = new CancelDetails();

        try {
            if (json.has("API_RESPONSE_FAILED")) {
                cancelDetails.isErrorResponse = true;
                cancelDetails.errorMessage = json.has("error_message") ? json.getString("error_message") : "";
                cancelDetails.errorTitle = json.has("error_title") ? json.getString("error_title") : "";
            } else {
                cancelDetails.status_code = json.has("status_code") ? json.getString("status_code") : GymConstants.SUCCESS;
                cancelDetails.status_message = json.has("status_message") ? json.getString("status_message") : "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cancelDetails;
    }

    /**
     * A class implements Observer to handle the response of th api in the current DAO
     */
    class MindbodyBookClassDAOPackageHandler implements Observer {

        /**
         * Parses the reply and notifies this DAO's observers; they stay registered afterwards.
         */
        @Override
        public void update(Observable observable, Object data) {
            try {
                JSONObject jobject = new JSONObject(data.toString());
                Log.d("Book Class Response", "" + jobject.toString());
                // Must precede notifyObservers or nothing is delivered. Invalid JSON is logged and
                // nobody is notified.
                setChanged();
                CancelDetails cancelDetails = parseResponse(jobject);
                notifyObservers(cancelDetails);
                clearChanged();
            } catch (JSONException e) {
                Log.d("Book Class Error", e.toString());
            }
        }

    }
}
