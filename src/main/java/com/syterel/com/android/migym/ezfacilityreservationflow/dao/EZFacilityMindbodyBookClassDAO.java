/*
 * Books an event for the signed-in user and reports the result to this object's observers.
 * bookClass builds a booking URL from the gym id, the event id and the credentials stored for that
 * gym, then sends it as a POST through a new MiGymNetworkService. The inner handler is registered
 * on that service; when the service notifies it with the response text, the handler turns it into
 * a MindbodyBookClass through pareseResponse and notifies this DAO's observers. The service is
 * kept in a field, and cancelClass registers the handler on it again and re-executes it, so
 * bookClass has to run before cancelClass.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class connects with the API and parse it response and notifies the
 * observers
 *
 */

public class EZFacilityMindbodyBookClassDAO extends Observable {


    /**
     * JSON keys read by pareseResponse, both at the top level of the response and inside each
     * purchase item.
     */
    private String PURCHASE_ITEM = "purchase_items";
    private String PRICE = "price";
    private String ITEM_ID = "item_id";
    private String ITEM_COUNT = "item_count";
    private String STATUS_MESSAGE = "status_message";
    private String STATUS_CODE = "status_code";
    private String ITEM_NAME = "item_name";
    private String UNLIMITED = "unlimited";
    private Context context;
    /**
     * Replaced by every bookClass call and reused by cancelClass.
     */
    private MiGymNetworkService mindbodyNetworkService;
    /**
     * Created once in the constructor, so every request registers the same handler instance.
     */
    private MindbodyBookClassDAOHandler bookClassDAOHandler;

    public EZFacilityMindbodyBookClassDAO(Context context) {
        this.context = context;
        bookClassDAOHandler = new MindbodyBookClassDAOHandler();
    }

    /**
     * Sends a booking request for the given event at the given gym, using the
     * stored credentials of the user.
     *
     * @param cms_event_id
     *            id of the event to book
     * @param gymid
     *            id of the gym
     **/
    public void bookClass(String cms_event_id, String gymid) {
        // All credentials are read per gym id; a usable auth token takes precedence over user name
        // and password.
        String userAuthToken = Preferences.getAuthToken(context, gymid);
        String ezFacilityUserName = Preferences.getEZFacilityUserName(context, gymid);
        String ezFacilityUserPassword = Preferences.getEZFacilityUserPassword(context, gymid);
        // Both flags are passed to the MiGymNetworkService constructor and are off for booking.
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;
        String ezFacilityUserId =  Preferences.getEZFacilityUserId(context, gymid);

        try {
            // %1s has a minimum width of one, so it inserts the whole value: gym "12" and event
            // "345" give ".../booking?gym_id=12&event_id=345". The ids are not URL-encoded.
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "booking?gym_id=%1s&event_id=%2s",
                    gymid, cms_event_id);

            // A token counts as missing when it is null, empty or the text "null" in any case. The
            // fallback needs both user name and password non-empty and not "null"; otherwise no
            // credentials are appended.
            if (userAuthToken != null && !userAuthToken.equals("") && !userAuthToken.equalsIgnoreCase("null")) {
                URL += "&auth_token=" + userAuthToken;
            } else if ((userAuthToken == null || userAuthToken.equals("") || userAuthToken.equalsIgnoreCase("null")) && !ezFacilityUserName.equals("") && !ezFacilityUserName.equalsIgnoreCase("null")
                    && !ezFacilityUserPassword.equals("") && !ezFacilityUserPassword.equalsIgnoreCase("null")) {
                // Name and password are URL-encoded as UTF-8, while the token and user id are
                // appended as they are.
                URL += "&username=" + URLEncoder.encode(ezFacilityUserName, "UTF-8")
                        + "&password=" + URLEncoder.encode(ezFacilityUserPassword, "UTF-8");
            }

            // When the EZFacility constant equals "MyVolo", user_id is appended whatever the
            // stored id holds; otherwise only a non-empty id that is not "null" is added.
            if(GymConstants.EZFacility.equals("MyVolo") || (ezFacilityUserId != null && !ezFacilityUserId.equals("") && !ezFacilityUserId.equalsIgnoreCase("null"))) {
                URL += "&user_id=" +ezFacilityUserId;
            }

            this.mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    showAlertDialogInErrorResponse, showToastInErrorResponse);

            // Removes any existing observers so the handler is the only observer of this service.
            if (this.mindbodyNetworkService.countObservers() > 0) {
                this.mindbodyNetworkService.deleteObservers();
            }
            this.mindbodyNetworkService.addObserver(bookClassDAOHandler);
            // The response reaches the handler's update through the observer registered just
            // above.
            this.mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);

        } catch (Exception e) {
            // Any failure, including an encoding error, is only logged, and this DAO's observers
            // receive nothing.
            Log.d("BookClass Exception", "" + e);
        }
    }

    /**
     * Executes the network service created by the last bookClass call again;
     * the arguments are not used.
     **/
    public void cancelClass(String userName, String password, String id) {
        try {
            GymConfig.getInstance().getCurrentChainName();

            // Works on the service stored by the last bookClass. If there is none, the resulting
            // exception is caught below and only logged.
            if (this.mindbodyNetworkService.countObservers() > 0) {
                this.mindbodyNetworkService.deleteObservers();
            }
            this.mindbodyNetworkService.addObserver(bookClassDAOHandler);
            this.mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);

        } catch (Exception e) {
            Log.d("BookClass Exception", "" + e);
        }
    }

    /**
     *
     * @param jobject
     *            MindbodyBookClass response json
     */
    private MindbodyBookClass pareseResponse(JSONObject jobject) {
        // Always returns this object; if a JSONException occurs, it comes back with only the
        // fields set before the exception.
        MindbodyBookClass mindbodyBookClass = new MindbodyBookClass();
        ArrayList<MindbodyPurchaseItems> list = new ArrayList<MindbodyPurchaseItems>();
        try {

            // When the failure marker key is present, only the error fields are set, and the
            // status fields and items stay at their defaults.
            if (jobject.has("API_RESPONSE_FAILED")) {
                mindbodyBookClass.isErrorResponse = true;
                mindbodyBookClass.errorMessage = jobject.has("error_message") ? jobject.getString("error_message") : "";
                mindbodyBookClass.errorTitle = jobject.has("error_title") ? jobject.getString("error_title") : "";
            } else {

                // The code is trimmed, and an absent key gives "".
                String statusCode = jobject.has(STATUS_CODE) && jobject.getString(STATUS_CODE) != null ? jobject.getString(STATUS_CODE).toString().trim() : "";
                mindbodyBookClass.statusCode = statusCode;

                mindbodyBookClass.statusMessage = jobject.has(STATUS_MESSAGE) && jobject.getString(STATUS_MESSAGE) != null ? jobject.getString(STATUS_MESSAGE) : "";

                if (!(GymConstants.MINDBODY_NOT_FOUND).equalsIgnoreCase(statusCode) || !(GymConstants.MINDBODY_INTERNAL_SERVER_ERROR).equalsIgnoreCase(STATUS_CODE)) {
                /* If the user does not have a package */
                    JSONArray purchase_items = jobject.getJSONArray(PURCHASE_ITEM);
                    // Each item must carry all five keys. A missing key, or a missing
                    // purchase_items array, throws JSONException and leaves mindbodyPurchaseItems
                    // unassigned.
                    for (int i = 0; i < purchase_items.length(); i++) {
                        MindbodyPurchaseItems mindbodyPurchaseItems = new MindbodyPurchaseItems();
                        JSONObject jObject = purchase_items.getJSONObject(i);
                        mindbodyPurchaseItems.price = jObject.getString(PRICE);
                        mindbodyPurchaseItems.itemCount = jObject.getString(ITEM_COUNT);
                        mindbodyPurchaseItems.itemId = jObject.getString(ITEM_ID);
                        mindbodyPurchaseItems.itemName = jObject.getString(ITEM_NAME);
                        mindbodyPurchaseItems.unlimited = jObject.getBoolean(UNLIMITED);
                        list.add(mindbodyPurchaseItems);
                    }
                    mindbodyBookClass.mindbodyPurchaseItems = list;

                    // With at least one item, the server's status code is replaced by
                    // PACKAGE_REQUIRED. An empty array keeps the server code.
                    if (mindbodyBookClass.mindbodyPurchaseItems.size() > 0) {
                        mindbodyBookClass.statusCode = GymConstants.PACKAGE_REQUIRED;
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("Parse JSONException", "" + e);
        }
        return mindbodyBookClass;
    }

    /**
     * Runs when the network service notifies it and forwards the parsed result to the outer DAO's
     * observers.
     */
    class MindbodyBookClassDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                // data must be the text of a JSON object; anything else is logged and no observer
                // is notified.
                JSONObject jobject = new JSONObject(data.toString());
                Log.d("Book Class Response", "" + jobject.toString());
                MindbodyBookClass mindbodyBookClass = pareseResponse(jobject);
                // setChanged is required or Observable.notifyObservers delivers nothing. Observers
                // stay registered after delivery.
                setChanged();
                notifyObservers(mindbodyBookClass);
                clearChanged();
            } catch (JSONException e) {
                Log.d("Book Class Error", e.toString());
            }
        }

    }
}
