/*
 * Books a class with a chosen package by POSTing to the booking endpoint, then passes the adjusted
 * server reply to this object's observers. bookClassWithSelectedPackage reads the stored token,
 * credentials and user id for the gym and builds the query with URL-encoded values. It hands that
 * URL to a new MiGymNetworkService observed by the inner handler. The handler parses the reply,
 * rewrites a 201 status through parseResponseData and notifies with the JSONObject. It keeps its
 * observers, so one registration serves repeated bookings.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyPackageClassDAO extends Observable
{
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private MindbodyBookClassDAOPackageHandler bookClassDAOHandler;

    public EZFacilityMindbodyPackageClassDAO(Context context){
        this.context = context;

        bookClassDAOHandler = new MindbodyBookClassDAOPackageHandler();
    }

    /**
     * Using this method we can Book the Gym Event
     */
    public void bookClassWithSelectedPackage( String cmsEventId, String packageName, String gymResultId ){
        String authToken = Preferences.getAuthToken(context, gymResultId);

        String username = com.syterel.com.android.migym.Data.PreferenceService.Preferences.getEZFacilityUserName(context, gymResultId);

        String password = com.syterel.com.android.migym.Data.PreferenceService.Preferences.getEZFacilityUserPassword(context, gymResultId);

        boolean showAlertDialogInErrorResponse = true;
        boolean showToastInErrorResponse = false;

        String userId = Preferences.getEZFacilityUserId( context, gymResultId );

        try{
            // The package enters through the second placeholder: cmsEventId "42" and packageName
            // "Gold Pack" give "event_id=42&item_id=Gold+Pack", because URLEncoder turns spaces
            // into plus signs; the event id itself is not encoded.
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "booking?gym_id=%1s&event_id=%2s", gymResultId, cmsEventId + "&item_id=" + encodeQueryValue(packageName));

            // A usable token is sent on its own. The username and password are sent only when the
            // stored token is the literal text "null" and both credentials are non-empty and not
            // "null"; otherwise neither is appended.
            if(authToken != null && !authToken.equals("") && !authToken.equalsIgnoreCase("null"))
            {
                URL = URL + "&auth_token=" + encodeQueryValue(authToken);
            }
            else if(authToken.equalsIgnoreCase("null") && (!username.equals("") && !username.equalsIgnoreCase("null")) && (!password.equals("") && !password.equalsIgnoreCase("null")))
            {
                URL = URL + "&username=" + encodeQueryValue(username) + "&password=" + encodeQueryValue(password);
            }

            if( !userId.equalsIgnoreCase("null") && !userId.equals("") ) {
                URL = URL + "&user_id=" + encodeQueryValue(userId);
            }

            mindbodyNetworkService = new MiGymNetworkService(URL, context, true, showAlertDialogInErrorResponse, showToastInErrorResponse, false, true);

            if(mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();
            mindbodyNetworkService.addObserver( bookClassDAOHandler );

            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        } catch( Exception e ) {
            Log.d("BookClass Exception", "" + e);
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rewrapped
     * as unchecked rather than handled.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mutates and returns the same object. A status_code of "201" is replaced with
     * GymConstants.SUCCESS, while any other code or a missing key leaves the object unchanged.
     */
    private JSONObject parseResponseData(JSONObject jsonObject) throws JSONException {

        if(jsonObject.has("status_code") && jsonObject.getString("status_code") != null){
            if(jsonObject.getString("status_code").equalsIgnoreCase("201")) {
                jsonObject.put("status_code", GymConstants.SUCCESS);
            }
        }

        return jsonObject;
    }

    class MindbodyBookClassDAOPackageHandler implements Observer
    {
        @Override
        public void update(Observable observable, Object response)
        {
            try {
                JSONObject callbackJsonobject = new JSONObject(response.toString());
                callbackJsonobject = parseResponseData(callbackJsonobject);

                Log.d("Book Class Response", callbackJsonobject.toString());

                setChanged();
                notifyObservers(callbackJsonobject);
                clearChanged();
            } catch( JSONException e ) {
                Log.d("Book Class Error", e.toString());
            }
        }
    }
}
