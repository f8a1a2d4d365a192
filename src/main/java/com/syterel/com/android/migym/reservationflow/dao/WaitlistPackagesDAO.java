/*
 * Fetches waitlist or package options for one event from the gym API and turns the JSON reply into
 * a WaitListDetails that is pushed to this object's observers. Both request methods build a GET
 * URL from the event and gym ids plus credentials read from Preferences. Each then hands the URL
 * to a new MiGymNetworkService and registers the single inner handler on it. When the service
 * notifies, the handler parses the text with parseWaitListResponse and rebroadcasts the result, so
 * callers must add themselves as observers before starting a request. Both requests share that
 * handler, so a delivered result does not say which request produced it.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;
import com.syterel.com.android.migym.reservationflow.info.WaitListItems;
import com.syterel.com.android.migym.reservationflow.info.WaitlistPackages;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitlistPackagesDAO extends Observable {

    private final Context context;
    /**
     * Replaced with a new service on every request, so only the most recent one is referenced
     * here.
     */
    private MiGymNetworkService mindbodyNetworkService;
    /**
     * One handler instance is reused for every request. It is an inner class so that it can call
     * the protected setChanged and notifyObservers of this DAO.
     */
    private final WaitlistPackagesDAOHandler waitlistPackagesDAOHandler;
    /**
     * JSON keys used by parseWaitListResponse. EVENT_ID is read only for waitlist entries and
     * UNLIMITED only for packages.
     */
    private static final String EVENT_ID = "event_id";
    private static final String PACKAGES = "packages";
    private String MESSAGE = "message";
    private String STATUS_CODE = "status_code";
    private String STATUS_MESSAGE = "status_message";
    private String PURCHASE_ITEM = "purchase_items";
    private String PRICE = "price";
    private String ITEM_ID = "item_id";
    private String ITEM_COUNT = "item_count";
    private String ITEM_NAME = "item_name";
    private String UNLIMITED = "unlimited";
    private String WAITLIST_ITEM = "waitlists";


    /**
     * The context is used for every Preferences lookup and is passed on to each network service.
     */
    public WaitlistPackagesDAO(Context context) {

        this.context = context;
        waitlistPackagesDAOHandler = new WaitlistPackagesDAOHandler();
    }
    /**
     * Queries the "waitlists" endpoint. Nothing is returned; the parsed result reaches observers
     * through the handler, and a failure while building or starting the request is only logged, so
     * observers then hear nothing.
     */
    public void getWaitlistPackages(String eventId,
                                                   String gymResultId) {

        // Handed to the service to choose how it reports an error response: the toast flag is set
        // and the dialog flag is not.
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;
        // All credentials are looked up per gym id, so the same user can hold different values at
        // different gyms.
        String apiAuthToken = Preferences.getAuthToken(context, gymResultId);
        String username = Preferences.getEZFacilityUserName(context, gymResultId);
        String password = Preferences.getEZFacilityUserPassword(context, gymResultId);
        String userId = Preferences.getEZFacilityUserId(context,gymResultId);
        try {
            /*
             * Building the URL
             */
            String URL = String
                    .format(GymConstants.MIGYM_API_BASE_URL + "waitlists?event_id=%1s&gym_id=%2s",
                            eventId,gymResultId)
                    .replaceAll("\\s+", "");
            // user_id is appended when a fixed GymConstants setting matches the literal checked
            // here, whatever userId holds. Otherwise it is appended only when userId is non-null,
            // non-empty and not the text "null".
            if(GymConstants.EZFacility.equals("MyVolo") || (userId!=null && !userId.equals("null") && !userId.equals(""))){
                URL = URL + "&user_id="+userId;
            }
            // A usable token wins and the username and password are then not sent. An empty token
            // is a gap: it fails the first test and also fails the second test's null-or-"null"
            // check, so no credentials are appended at all.
            if(apiAuthToken!=null && !apiAuthToken.equals("") && !apiAuthToken.equalsIgnoreCase("null")){
                URL = URL + "&auth_token="+apiAuthToken;
            }else if ((apiAuthToken == null || apiAuthToken.equalsIgnoreCase("null")) && !username.equals("") && !username.equalsIgnoreCase("null")
                    && !password.equals("") && !password.equalsIgnoreCase("null")) {
                // Username and password are URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
                // The token and user id above are appended without encoding.
                URL = URL + "&username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
            }
            /*
             * Calling the service
             */
            mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    showAlertDialogInErrorResponse, showToastInErrorResponse);
            // Clears any observers already on the service, so the shared handler is the only
            // listener and runs once per response.
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(waitlistPackagesDAOHandler);
            mindbodyNetworkService
                    .Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Log.d("WaitlistPackages Exception", ""+e);
        }
    }
    /**
     * Same URL building, credential rules and handler as getWaitlistPackages, but against the
     * "packages" endpoint. The reply goes through the same parser, so it can fill any of the three
     * lists.
     */
    public void getEZFacilityWaitlistPackages(String eventId,
                                    String gymResultId) {

        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;
        String apiAuthToken = Preferences.getAuthToken(context, gymResultId);
        String username = Preferences.getEZFacilityUserName(context, gymResultId);
        String password = Preferences.getEZFacilityUserPassword(context, gymResultId);
        String userId = Preferences.getEZFacilityUserId(context,gymResultId);
        try {
            /*
             * Building the URL
             */
            String URL = String
                    .format(GymConstants.MIGYM_API_BASE_URL + "packages?event_id=%1s&gym_id=%2s",
                            eventId,gymResultId)
                    .replaceAll("\\s+", "");
            if(GymConstants.EZFacility.equals("MyVolo") || (userId!=null && !userId.equals("null") && !userId.equals(""))){
                URL = URL + "&user_id="+userId;
            }
            if(apiAuthToken!=null && !apiAuthToken.equals("") && !apiAuthToken.equalsIgnoreCase("null")){
                URL = URL + "&auth_token="+apiAuthToken;
            }else if ((apiAuthToken == null || apiAuthToken.equalsIgnoreCase("null")) && !username.equals("") && !username.equalsIgnoreCase("null")
                    && !password.equals("") && !password.equalsIgnoreCase("null")) {
                URL = URL + "&username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
            }
            /*
             * Calling the service
             */
            mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    showAlertDialogInErrorResponse, showToastInErrorResponse);
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(waitlistPackagesDAOHandler);
            mindbodyNetworkService
                    .Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Log.d("WaitlistPackages Exception", e+"");
        }
    }
    /**
     * Maps one reply object onto a new WaitListDetails. An error marker fills only the error
     * fields. Otherwise the status fields are copied and up to three arrays are turned into lists,
     * each element becoming a fresh object whose missing string fields are "".
     */
    private WaitListDetails parseWaitListResponse(JSONObject response) {
        WaitListDetails mindbodyReservationList = new WaitListDetails();
        try {
            // The presence of this key alone marks a failed call. Its value is ignored; only
            // error_message and error_title are copied, each defaulting to "".
            if (response.has("API_RESPONSE_FAILED")) {
                mindbodyReservationList.isErrorResponse = true;
                mindbodyReservationList.errorMessage = response
                        .has("error_message") ? response
                        .getString("error_message") : "";
                mindbodyReservationList.errorTitle = response
                        .has("error_title") ? response
                        .getString("error_title") : "";
            } else {
                // A list is attached to the result only if its key exists in the reply. An absent
                // key leaves that field null, while an empty array gives an empty list.
                ArrayList<MindbodyPurchaseItems> mindbodyPurchaseItemsList = new ArrayList<MindbodyPurchaseItems>();
                ArrayList<WaitListItems> mindbodyWaitlistItems = new ArrayList<WaitListItems>();
                ArrayList<WaitlistPackages> mindbodyWaitlistPackages = new ArrayList<WaitlistPackages>();
                MindbodyPurchaseItems mindbodyPurchaseItems = new MindbodyPurchaseItems();
                WaitListItems mindbodyWaitlistItem = new WaitListItems();
                WaitlistPackages mindbodyWaitlistPackage = new WaitlistPackages();

                // Missing top-level message and status fields become "" rather than null.
                mindbodyReservationList.message = response.has(MESSAGE) ? response
                        .getString(MESSAGE) : "";
                mindbodyReservationList.status_code = response.has(STATUS_CODE) ? response.getString(STATUS_CODE) : "";
                mindbodyReservationList.status_message = response.has(STATUS_MESSAGE) ? response.getString(STATUS_MESSAGE) : "";

                if(!GymConstants.MINDBODY_NOT_FOUND.equalsIgnoreCase(mindbodyReservationList.status_code) || !GymConstants.MINDBODY_INTERNAL_SERVER_ERROR.equalsIgnoreCase(STATUS_CODE)){
                    if (response.has(PURCHASE_ITEM)) {
                        JSONArray jsonArray = response.getJSONArray(PURCHASE_ITEM);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A new object per element is required; reusing one instance would
                                // fill the list with repeated references to the last element.
                                mindbodyPurchaseItems = new MindbodyPurchaseItems();
                                JSONObject mindbodyPurchaseItem = jsonArray
                                        .getJSONObject(i);

                                // Every value is read with getString, so numbers in the reply
                                // become strings, for example a price of 9.5 is stored as "9.5".
                                mindbodyPurchaseItems.price = mindbodyPurchaseItem.has(PRICE) ? mindbodyPurchaseItem.getString(PRICE) : "";
                                mindbodyPurchaseItems.itemCount = mindbodyPurchaseItem.has(ITEM_COUNT) ? mindbodyPurchaseItem.getString(ITEM_COUNT) : "";
                                mindbodyPurchaseItems.itemId = mindbodyPurchaseItem.has(ITEM_ID) ? mindbodyPurchaseItem.getString(ITEM_ID) : "";
                                mindbodyPurchaseItems.itemName = mindbodyPurchaseItem.has(ITEM_NAME) ? mindbodyPurchaseItem.getString(ITEM_NAME) : "";

                                mindbodyPurchaseItemsList.add(mindbodyPurchaseItems);
                            }
                        }
                        mindbodyReservationList.mindbodyPurchaseItems = mindbodyPurchaseItemsList;
                    }
                    if (response.has(WAITLIST_ITEM)) {
                        JSONArray mindbodyWaitlistItemJsonArray = response.getJSONArray(WAITLIST_ITEM);
                        if (mindbodyWaitlistItemJsonArray != null) {
                            for (int i = 0; i < mindbodyWaitlistItemJsonArray.length(); i++) {
                                mindbodyWaitlistItem = new WaitListItems();
                                JSONObject mindbodyWaitlistItemObj = mindbodyWaitlistItemJsonArray
                                        .getJSONObject(i);

                                mindbodyWaitlistItem.price = mindbodyWaitlistItemObj.has(PRICE) ? mindbodyWaitlistItemObj.getString(PRICE) : "";
                                mindbodyWaitlistItem.itemCount = mindbodyWaitlistItemObj.has(ITEM_COUNT) ? mindbodyWaitlistItemObj.getString(ITEM_COUNT) : "";
                                mindbodyWaitlistItem.itemId = mindbodyWaitlistItemObj.has(ITEM_ID) ? mindbodyWaitlistItemObj.getString(ITEM_ID) : "";
                                mindbodyWaitlistItem.itemName = mindbodyWaitlistItemObj.has(ITEM_NAME) ? mindbodyWaitlistItemObj.getString(ITEM_NAME) : "";
                                // Only waitlist entries carry the event id; purchase items and
                                // packages do not read it.
                                mindbodyWaitlistItem.eventId = mindbodyWaitlistItemObj.has(EVENT_ID) ? mindbodyWaitlistItemObj.getString(EVENT_ID) : "";


                                mindbodyWaitlistItems.add(mindbodyWaitlistItem);
                            }
                        }
                        mindbodyReservationList.waitlistItems = mindbodyWaitlistItems;
                    }
                    if (response.has(PACKAGES)) {
                        JSONArray mindbodyWaitListPackagesJsonArray = response.getJSONArray(PACKAGES);
                        if (mindbodyWaitListPackagesJsonArray != null) {
                            for (int i = 0; i < mindbodyWaitListPackagesJsonArray.length(); i++) {
                                mindbodyWaitlistPackage = new WaitlistPackages();
                                JSONObject mindbodyWaitlistItemObj = mindbodyWaitListPackagesJsonArray
                                        .getJSONObject(i);

                                mindbodyWaitlistPackage.setPrice(mindbodyWaitlistItemObj.has(PRICE) ? mindbodyWaitlistItemObj.getString(PRICE) : "");
                                mindbodyWaitlistPackage.setItem_count(mindbodyWaitlistItemObj.has(ITEM_COUNT) ? mindbodyWaitlistItemObj.getString(ITEM_COUNT) : "");
                                mindbodyWaitlistPackage.setItem_id(mindbodyWaitlistItemObj.has(ITEM_ID) ? mindbodyWaitlistItemObj.getString(ITEM_ID) : "");
                                mindbodyWaitlistPackage.setItem_name(mindbodyWaitlistItemObj.has(ITEM_NAME) ? mindbodyWaitlistItemObj.getString(ITEM_NAME) : "");
                                // Defaults to false when the key is absent. getBoolean also
                                // accepts the strings "true" and "false" but throws for other
                                // values, which ends the parse.
                                mindbodyWaitlistPackage.setUnlimited(mindbodyWaitlistItemObj.has(UNLIMITED) ? mindbodyWaitlistItemObj.getBoolean(UNLIMITED) : false);

                                mindbodyWaitlistPackages.add(mindbodyWaitlistPackage);
                            }
                        }
                        mindbodyReservationList.waitlistPackages = mindbodyWaitlistPackages;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as an array element that is not an object, stops parsing. The
            // partly filled result is still returned, and the list being built at that moment is
            // never attached.
            e.printStackTrace();
        }
        return mindbodyReservationList;
    }

    /**
     * Receives the raw reply from the network service and forwards the parsed details to this
     * DAO's observers.
     */
    class WaitlistPackagesDAOHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            try {
                // The service's data is parsed via toString. Text that is not a JSON object lands
                // in the catch below and no observer is notified.
                JSONObject response = new JSONObject(data.toString());
                Log.d("WaitlistPackages Response",""+ response);

                WaitListDetails mindbodyReservationListModel = parseWaitListResponse(response);
                // Without setChanged, notifyObservers would skip every observer.
                setChanged();
                // Observers get the WaitListDetails as the data argument, including error results
                // built from the failure marker.
                notifyObservers(mindbodyReservationListModel);
                clearChanged();
            } catch (JSONException e) {
                Log.d("WaitlistPackages Error",""+ e);
            }
        }
    }

}
