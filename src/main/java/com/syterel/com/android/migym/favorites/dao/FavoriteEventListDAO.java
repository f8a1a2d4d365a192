/*
 * Fetches favorite events for several gyms with one GET request and forwards the JSON reply for
 * asynchronous processing. getFavoriteEventsfromAPI builds the query from each gym's stored
 * credentials and starts the request with the inner handler as observer. The handler passes the
 * reply to GymManager.readFavoriteSchedulesAsynchronously, notifies this DAO's observers with the
 * raw reply, and then removes them all.
 */
package com.syterel.com.android.migym.favorites.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteEventListDAO extends Observable {
    private MiGymNetworkService mindbodyNetworkService;
    private Context context;
    private FavoriteEventDetailsDAOHandler favoriteEventDetailsDAOHandler;

    public FavoriteEventListDAO(Context context) {
        this.context = context;
        favoriteEventDetailsDAOHandler = new FavoriteEventDetailsDAOHandler();
    }

    public void getFavoriteEventsfromAPI(ArrayList<String> gymResultIDsSelected) {

        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;

        try {

            String apiURL = GymConstants.MIGYM_API_BASE_URL + "events?";

            // Each gym ID adds one credential form in order. For IDs 5 and 7, where 5 has an empty
            // token and 7 has the token abc, the URL ends events?gym_id=5&auth_token=abc.
            for (int i = 0; i < gymResultIDsSelected.size(); i++) {

                String gymResultId = gymResultIDsSelected.get(i);

                String apiAuthToken = Preferences.getAuthToken(context, gymResultId);
                String username = Preferences.getEZFacilityUserName(context, gymResultId);
                String password = Preferences.getEZFacilityUserPassword(context, gymResultId);

                // A usable token adds only auth_token, without the gym ID. On the first ID this
                // yields events?&auth_token=....
                if (apiAuthToken != null && !apiAuthToken.equals("") && !apiAuthToken.equalsIgnoreCase("null")) {
                    apiURL = apiURL + "&auth_token=" + apiAuthToken;

                } else if (apiAuthToken.equalsIgnoreCase("null")) {
                    // This branch is reached when the token is the text null; the gym is sent with
                    // its encoded username and password only if both are set and not null,
                    // otherwise it is left out. A Java null token throws in the check above, and
                    // the catch only logs it, so no request is sent.
                    if (!username.equals("") && !username.equalsIgnoreCase("null") && !password.equals("") && !password.equalsIgnoreCase("null")) {

                        // Only the first parameter omits the leading &.
                        if (i == 0) {
                            apiURL = apiURL + "gym_id=" + gymResultId + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
                        } else {
                            apiURL = apiURL + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&gym_id=" + gymResultId;
                        }
                    }

                } else {
                    // An empty token ends up here, and the gym is sent by its ID alone.
                    if (i == 0) {
                        apiURL = apiURL + "gym_id=" + gymResultId;
                    } else {
                        apiURL = apiURL + "&gym_id=" + gymResultId;
                    }
                }
            }


            mindbodyNetworkService = new MiGymNetworkService(apiURL, context, false, showAlertDialogInErrorResponse, showToastInErrorResponse);
            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();
            mindbodyNetworkService.addObserver(favoriteEventDetailsDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

        } catch (Exception e) {
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }


    //Observer handler to handle Network service(API) JSON Response
    class FavoriteEventDetailsDAOHandler implements Observer {

        @Override
        public void update(Observable ob, Object data) {

            try {

                // A reply that is not a JSON object is logged and is neither processed nor passed
                // on.
                JSONObject response = new JSONObject(data.toString());
                GymManager gymManager = GymManager
                        .getInstance(context);
                gymManager.readFavoriteSchedulesAsynchronously(
                        context,
                        response.toString());

                Log.d("Booking Details Response", response
                        .toString());

                // Observers receive the raw reply. deleteObservers then removes them, so each one
                // hears at most one reply and must register again before the next request.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();


            } catch (JSONException e) {
                Log.d("Booking Details Error", e
                        .toString());

            }
        }
    }
}
