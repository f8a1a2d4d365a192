/*
 * Logs a user in to a gym by POSTing the user name and password in the query string. On a reply
 * without the failure marker, it saves those credentials and the returned user id in Preferences.
 * The constructor fixes the user name, password and gym id that the handler later saves, while
 * callLoginAPI takes its own values for the request, so callers should pass the same ones to both.
 * The handler parses the reply into a UserDeatils, notifies this DAO's observers, then removes all
 * of them, so a listener gets one login result and must register again for a later call.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.UserDeatils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDAO extends Observable {

    private static final String MESSAGE = "message";
    private static final String USER_ID = "user_id";
    /**
     * Carries the constructor's credentials, which are the ones written to Preferences after a
     * reply.
     */
    private MindbodyLoginDAOHandler mindbodyLoginDAOHandler;
    private String STATUS_CODE = "status_code";
    private String FIRST_NAME = "first_name";
    private String AUTH_TOKEN = "auth_token";
    private String LAST_NAME = "last_name";
    private String FAVORITE_ID = "favorite_result_id";
    private String REMOTE_USER_ID = "remote_user_id";
    private String STATUS_MESSAGE="status_message";
    private MiGymNetworkService mindbodyNetworkService;
    private String PARAM_KEY = "loginInfo";
    private Context context;

    public LoginDAO(Context context,String userName, String password, String gymResultId) {
        this.context = context;
        mindbodyLoginDAOHandler = new MindbodyLoginDAOHandler(userName, password,gymResultId);
    }

    public void callLoginAPI(String userName, String password,String gymResultId) {
        boolean showAlertDialogInErrorResponse = true;
        boolean showToastInErrorResponse = false;
        try {
            // Uri.encode percent-escapes reserved characters, so "a b&c" becomes "a%20b%26c". The
            // later whitespace strip therefore cannot alter these two values.
            String encodedUserName = Uri.encode(userName);
            String encodedPassword = Uri.encode(password);
            // This constructor overload is used with alerts enabled and toasts disabled for error
            // replies.
            mindbodyNetworkService = new MiGymNetworkService(false,String.format(GymConstants.MIGYM_API_BASE_URL + "login?username=%1s&password=%2s&gym_id=%3s", encodedUserName, encodedPassword,gymResultId).replaceAll("\\s+", ""), context, showAlertDialogInErrorResponse,showToastInErrorResponse);
            // Any stale observer is dropped so only the login handler reacts to this request.
            if (mindbodyNetworkService.countObservers() > GymConstants.ZERO)
                mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(mindbodyLoginDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);
        }catch (Exception e){
            // Failures building or sending the request are only logged, and no login result is
            // published.
            Log.d("LoginDAO authenticateUser Exception",""+e);
        }
    }

    class MindbodyLoginDAOHandler implements Observer {

        private final String gymResultId;
        private final String userName;
        private final String password;

        public MindbodyLoginDAOHandler(String userName, String password, String gymResultId) {
            this.userName = userName;
            this.password=password;
            this.gymResultId = gymResultId;
        }

        @Override
        public void update(Observable observable, Object o) {
            try {
                // The login response carries the auth token, so it is not logged
                JSONObject jsonObject = new JSONObject(o.toString());
                // The changed flag is set before parsing, and parseResponse may already write
                // Preferences before observers are told.
                setChanged();
                UserDeatils mindbodyUserDeatils = parseResponse(jsonObject, userName, password,gymResultId);
                notifyObservers(mindbodyUserDeatils);
                clearChanged();
                // Removing every observer after the single notification makes each registration
                // one-shot.
                deleteObservers();
            }catch (JSONException e){
                Log.d("Login Response",""+e.toString());
            }
        }
    }

    private UserDeatils parseResponse(JSONObject jsonObject,String userName,String password,String gymResultId){
        UserDeatils mindbodyUserDeatils = new UserDeatils();
        try {
            // A reply with the failure marker key fills only the error fields, and nothing is
            // saved.
            if (jsonObject.has("API_RESPONSE_FAILED")) {
                mindbodyUserDeatils.isErrorResponse = true;
                mindbodyUserDeatils.errorMessage = jsonObject.has("error_message") ? jsonObject.getString("error_message") : "";
                mindbodyUserDeatils.errorTitle = jsonObject.has("error_title") ? jsonObject.getString("error_title") : "";
            }else{
                mindbodyUserDeatils.firstName = jsonObject.has(FIRST_NAME)?jsonObject.getString(FIRST_NAME):"";
                mindbodyUserDeatils.lastName = jsonObject.has(LAST_NAME)?jsonObject.getString(LAST_NAME):"";
                mindbodyUserDeatils.favoriteResultId = jsonObject.has(FAVORITE_ID)?jsonObject.getString(FAVORITE_ID):"";
                mindbodyUserDeatils.remotUserId = jsonObject.has(REMOTE_USER_ID)?jsonObject.getString(REMOTE_USER_ID):"";
                // JSONObject.getString returns the text "null" for a JSON null. In that case the
                // id falls back to user_id, or to "" if user_id is absent.
                if (mindbodyUserDeatils.remotUserId==null || mindbodyUserDeatils.remotUserId.equalsIgnoreCase("null")){
                    mindbodyUserDeatils.remotUserId = jsonObject.has(USER_ID)?jsonObject.getString(USER_ID):"";
                }
                mindbodyUserDeatils.statusCode = jsonObject.has(STATUS_CODE)?jsonObject.getString(STATUS_CODE):"";
                mindbodyUserDeatils.statusMessage = jsonObject.has(STATUS_MESSAGE)?jsonObject.getString(STATUS_MESSAGE):"";
                mindbodyUserDeatils.user_auth_token = jsonObject.has(AUTH_TOKEN)?jsonObject.getString(AUTH_TOKEN):"";
                // Saved whenever the failure marker is absent, whatever the status_code says. The
                // values are the handler's credentials plus the resolved remote user id.
                Preferences.savEZFacilityUserToPreference(gymResultId, context, userName, password, mindbodyUserDeatils.remotUserId);
            }
        }catch (JSONException e){
            // A JSON error before the save leaves Preferences untouched and returns a partly
            // filled result.
            Log.d("Login Response",""+e.toString());
        }
        return mindbodyUserDeatils;
    }
}
