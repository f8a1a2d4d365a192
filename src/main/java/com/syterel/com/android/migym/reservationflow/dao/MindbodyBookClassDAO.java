/*
 * Books an event for the stored user at a gym with a POST request. The outcome, including any
 * purchase items the reply lists, goes to this DAO's observers as a MindbodyBookClass. bookClass
 * builds the URL from the gym id, event id and the credentials and user id saved in Preferences,
 * then attaches its single handler to a fresh MiGymNetworkService. Neither an alert nor a toast is
 * shown for error replies, so observers must present isErrorResponse and statusCode themselves.
 * Failures while building the request, or a reply that is not a JSON object, are logged and
 * produce no notification.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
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

public class MindbodyBookClassDAO extends Observable {

    private Context context;
    private MindbodyBookClassDAOHandler bookClassDAOHandler;
    private MiGymNetworkService mindbodyNetworkService;
    private String STATUS_CODE = "status_code";
    private String PURCHASE_ITEM = "purchase_items";
    private String PRICE = "price";
    private String ITEM_ID = "item_id";
    private String ITEM_COUNT = "item_count";
    private String STATUS_MESSAGE="status_message";
    private String ITEM_NAME = "item_name";
    private String PARAM_KEY = "cms_user_id";


    public MindbodyBookClassDAO(Context context) {
        this.context = context;
        bookClassDAOHandler = new MindbodyBookClassDAOHandler();
    }

    /**
     * Reads the stored token, credentials and user id, builds the query, then sends it. The result
     * arrives later through the handler.
     */
    public void bookClass(String cmsEventId,String gymResultId){
        String apiAuthToken = Preferences.getAuthToken(context, gymResultId);
        String username = Preferences.getEZFacilityUserName(context, gymResultId);
        String password = Preferences.getEZFacilityUserPassword(context,gymResultId);
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;
        String userId = Preferences.getEZFacilityUserId(context,gymResultId);
        try {

            // Unlike the wait-list and login URLs, no whitespace is stripped here, so the ids are
            // used exactly as given.
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL+"booking?gym_id=%1s&event_id=%2s",gymResultId, cmsEventId);

            // The token is preferred. Encoded username and password are sent only when the stored
            // token is the text "null" and both credentials are set.
            if (apiAuthToken != null && !apiAuthToken.equals("") && !apiAuthToken.equalsIgnoreCase("null")) {
                URL += "&auth_token=" + apiAuthToken;
            } else if(apiAuthToken.equalsIgnoreCase("null") && !username.equals("") && !username.equalsIgnoreCase("null") &&
                    !password.equals("") && !password.equalsIgnoreCase("null")) {
                URL += "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            }
            // Only an empty id is skipped here. Any other stored value, including the text "null",
            // is appended.
            if (!userId.equals("")){
                URL+="&user_id="+userId;
            }
            // This four-argument constructor is given false for both the alert and toast flags.
            mindbodyNetworkService = new MiGymNetworkService(URL, context, showAlertDialogInErrorResponse,showToastInErrorResponse);
            // Ensures the book-class handler is the only observer of this request.
            if (mindbodyNetworkService.countObservers()>0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(bookClassDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        }catch (Exception e){
            Log.d("MindbodyBookClassDAO bookClass Exception",""+e);
        }
    }

    class MindbodyBookClassDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object o) {

            try {
                JSONObject jsonObject = new JSONObject(o.toString());
                Log.d("Book Class Response",jsonObject.toString());

                // The reply is parsed fully before the changed flag is set and observers are
                // notified.
                MindbodyBookClass mindbodyBookClass = pareseResponse(jsonObject);

                setChanged();
                notifyObservers(mindbodyBookClass);
                clearChanged();
            }catch (JSONException e){
                Log.d("Book Class Error",e.toString());
            }
        }
    }

    private MindbodyBookClass pareseResponse(JSONObject jsonObject) {
        MindbodyBookClass mindbodyBookClass = new MindbodyBookClass();
        ArrayList<MindbodyPurchaseItems> mindbodyPurchaseItemsList = new ArrayList<>();
        String statusCode;
        try {
            if (jsonObject.has("API_RESPONSE_FAILED")){
                mindbodyBookClass.isErrorResponse = true;
                mindbodyBookClass.errorMessage = jsonObject.has("error_message") ? jsonObject.getString("error_message") : "";
                mindbodyBookClass.errorTitle = jsonObject.has("error_title") ? jsonObject.getString("error_title") : "";
            }else {
                // A reply with no status_code is treated as GymConstants.SUCCESS. A present code
                // is trimmed, so " 200 " is stored as "200".
                if (jsonObject.has(STATUS_CODE)) {
                    statusCode = jsonObject.getString(STATUS_CODE).toString().trim();
                }else{
                    statusCode = GymConstants.SUCCESS;
                }
                mindbodyBookClass.statusCode = statusCode;
                mindbodyBookClass.statusMessage = jsonObject.has(STATUS_MESSAGE)?jsonObject.getString(STATUS_MESSAGE):"";
                if (!GymConstants.MINDBODY_NOT_FOUND.equalsIgnoreCase(statusCode) || !GymConstants.MINDBODY_INTERNAL_SERVER_ERROR.equalsIgnoreCase(STATUS_CODE)) {
                    // getJSONArray throws when purchase_items is absent. The exception is caught
                    // below, leaving the status fields set and the item list unassigned.
                    JSONArray purchaseItemsArray = jsonObject.getJSONArray(PURCHASE_ITEM);
                    for (int i = 0; i < purchaseItemsArray.length(); i++) {
                        MindbodyPurchaseItems mindbodyPurchaseItems = new MindbodyPurchaseItems();

                        JSONObject jsonObjectNew = purchaseItemsArray.getJSONObject(i);
                        // All four item fields are required. One missing field aborts the loop,
                        // and because the list is assigned only after the loop, none of the parsed
                        // items are kept.
                        mindbodyPurchaseItems.price = jsonObjectNew.getString(PRICE);
                        mindbodyPurchaseItems.itemCount = jsonObjectNew.getString(ITEM_COUNT);
                        mindbodyPurchaseItems.itemId = jsonObjectNew.getString(ITEM_ID);
                        mindbodyPurchaseItems.itemName = jsonObjectNew.getString(ITEM_NAME);
                        mindbodyPurchaseItemsList.add(mindbodyPurchaseItems);
                    }
                    mindbodyBookClass.mindbodyPurchaseItems = mindbodyPurchaseItemsList;
                }
            }
        }catch (JSONException e){
            Log.d("MindbodyBookClassDAO pareseResponse JSONException",""+e);
        }
        // Returned even after a JSON error, holding whatever fields were filled before it.
        return mindbodyBookClass;
    }
}
