/*
 * Places the stored user on an event's wait list with a POST request and passes the parsed reply
 * on to this DAO's own observers. addToWaitList reads the gym's saved token, credentials and user
 * id from Preferences, builds a query-string URL and hands it to a new MiGymNetworkService whose
 * only observer is the inner handler. When the service notifies, the handler turns the raw reply
 * into a WaitListDetails and republishes it, so callers must register on this DAO before the reply
 * arrives. A reply that is not JSON object text is logged and never reaches observers.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToWaitListDAO extends Observable {

    private final Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private String MESSAGE = "message";
    private String STATUS_CODE = "status_code";
    private String STATUS_MESSAGE = "status_message";
    /**
     * One handler instance is created in the constructor and attached to the network service of
     * every call.
     */
    private final AddToWaitListDAOPackageHandler addToWaitListDAOHandler ;

    public AddToWaitListDAO(Context context) {
        this.context = context;
        addToWaitListDAOHandler = new AddToWaitListDAOPackageHandler();
    }

    public void addToWaitList(String cmsEventId,String cmsItemId,String gymResultId){
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;
        String apiAuthToken = Preferences.getAuthToken(context, gymResultId);
        String username = Preferences.getEZFacilityUserName(context, gymResultId);
        String password = Preferences.getEZFacilityUserPassword(context, gymResultId);
        String userId  = Preferences.getEZFacilityUserId(context, gymResultId);
        try {
            // The %1s specifiers only set a minimum width of one, so the ids appear unchanged. The
            // whitespace strip then applies to the whole URL, so an event id "12 3" is sent as
            // "123".
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL+"waitlist?event_id=%1s&gym_id=%2s", cmsEventId,gymResultId).replaceAll("\\s+","");

            // Under that GymConstants setting, user_id is always added. Otherwise it is added only
            // when the stored id is non-null, non-empty and not the literal text "null".
            if(GymConstants.EZFacility.equals("MyVolo") ||
                    (userId != null && !userId.equals("null") && !userId.equals(""))) {
                URL += "&user_id=" + userId;
            }

            // A usable auth token is preferred. Username and password are sent only when the
            // stored token is the text "null" and both credentials hold real values.
            if (apiAuthToken != null && !apiAuthToken.equals("") && !apiAuthToken.equalsIgnoreCase("null")) {
                URL += "&auth_token=" + apiAuthToken;
            } else if(apiAuthToken.equalsIgnoreCase("null") && !username.equals("") && !username.equalsIgnoreCase("null") &&
                    !password.equals("") && !password.equalsIgnoreCase("null")) {
                // URLEncoder escapes characters such as '&' and spaces so they cannot split the
                // query. The checked encoding exception is caught by the outer catch.
                URL += "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            }

            if (cmsItemId!=null && !cmsItemId.equals("")){
                URL+="&item_id="+cmsItemId;
            }
            // With these flags, an error reply shows a toast instead of an alert dialog.
            mindbodyNetworkService = new MiGymNetworkService(URL, context, true, showAlertDialogInErrorResponse,showToastInErrorResponse,false,true);
            // Clearing observers first keeps the handler as the only listener, so a reply is
            // parsed and republished once.
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(addToWaitListDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        }catch (Exception e){
            // Any exception here is only logged, and observers of this DAO receive nothing for
            // this call.
            Log.d("AddToWaitlist Exception",""+e);
        }
    }

    /**
     * An inner, non-static class, so it can call the enclosing DAO's protected setChanged and
     * notifyObservers.
     */
    class AddToWaitListDAOPackageHandler implements Observer {

        @Override
        public void update(Observable observable, Object o) {
            try{
                JSONObject jsonObject = new JSONObject(o.toString());
                Log.d("AddToWaitlist Response",jsonObject.toString());

                WaitListDetails mindbodyWaitListDetails = parseWaitListResponse(jsonObject);
                // Observable.notifyObservers does nothing unless the changed flag is set first.
                setChanged();
                notifyObservers(mindbodyWaitListDetails);
                clearChanged();
            }catch(JSONException e){
                Log.d("AddToWaitlist Error",e.toString());
            }
        }
    }

    private WaitListDetails parseWaitListResponse(JSONObject jsonObject) {
        WaitListDetails mindbodyWaitListDetails = new WaitListDetails();
        try {
                // The failure marker key takes precedence, and none of the success fields are read
                // in that case.
                if (jsonObject.has("API_RESPONSE_FAILED")) {
                    mindbodyWaitListDetails.isErrorResponse = true;
                    mindbodyWaitListDetails.errorMessage = jsonObject.has("error_message") ? jsonObject.getString("error_message"):"";
                    mindbodyWaitListDetails.errorTitle = jsonObject.has("error_title") ? jsonObject.getString("error_title"):"";
                } else {
                    mindbodyWaitListDetails.message = jsonObject.has(MESSAGE) ? jsonObject.getString(MESSAGE):"";
                    mindbodyWaitListDetails.status_code = jsonObject.has(STATUS_CODE) ? jsonObject.getString(STATUS_CODE) : "";
                    // A "201" reply is mapped to GymConstants.SUCCESS so callers can check one
                    // constant. Any other code, such as "404", is kept as sent.
                    if (mindbodyWaitListDetails.status_code.equalsIgnoreCase("201")){
                        mindbodyWaitListDetails.status_code = GymConstants.SUCCESS;
                    }
                    mindbodyWaitListDetails.status_message = jsonObject.has(STATUS_MESSAGE) ? jsonObject.getString(STATUS_MESSAGE) : "";
                }


        } catch (JSONException e) {
            // A JSON error partway through returns whatever fields were already filled.
            e.printStackTrace();
        }
        return mindbodyWaitListDetails;
    }

}
