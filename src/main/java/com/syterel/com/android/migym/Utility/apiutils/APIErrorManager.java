/*
 * Turns raw API error JSON into a flat processed error string, shows that string to the user as an
 * alert, a toast or a dedicated 404 screen, and runs the login auto-recovery path.
 * processAPIErrorResponse reads the server's code and localized message, looks up a title in
 * APIErrorUtil.API_ERROR_TITLE_MAP, and emits a JSON string whose error_title and error_message
 * keys are what showAPIErrorMessage and showLoginAutoRecoveryFailedDialog read back. For login
 * errors, haveToProcessAutoRecovery decides whether recovery applies, and processAutoRecoveryMode
 * uses a retry count stored in Preferences to pick between one silent re-login attempt and a
 * dialog that logs the user out. Every dialog path casts the Context to Activity, so callers must
 * pass an Activity.
 */
package com.syterel.com.android.migym.Utility.apiutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.Error404AlertActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is introduced to handle response detailed error handling from API
 */
public class APIErrorManager {

    /**
     * Error response variables from the api
     * API_ERROR_CODE (code) - Error code returned by the server API.
     * API_MESSAGE (message) - Localized error messages returned by the server API.
     */

    private static final String API_ERROR_CODE = "code";
    /**
     * Language key used for the message when the device language has no entry or an empty one.
     */
    private static final String API_LOCALE_EN = "en";
    private static final String API_MESSAGE = "message";

    /**
     * Marker key set in the processed error response
     */
    public static final String API_RESPONSE_ERROR = "API_RESPONSE_FAILED";

    /**
     * These keys and the failure value are written into every processed response; status_code is
     * also checked for "USER_NOT_FOUND" during auto recovery.
     */
    private final static String STATUS_CODE = "status_code";
    private final static String STATUS_CODE_FAILURE = "FAILURE";
    private final static String STATUS_MESSAGE = "status_message";
    /**
     * Processed Error response variables
     * ERROR_MESSAGE (error_message) - Error message taken from the api response.
     * ERROR_TITLE (error_title) - Error title mapped from the error code.
     */
    private final static String ERROR_CODE = "error_code";
    /**
     * Public so that code reading a processed response can fetch the message and title by the same
     * keys.
     */
    public final static String ERROR_MESSAGE = "error_message";
    public final static String ERROR_TITLE = "error_title";

    /**
     * Holds the most recent dialog built by createOkAlert; its OK handler dismisses the dialog
     * through this field.
     */
    private static AlertDialog alertDialog;

    /**
     * Never throws on bad input: a JSONException stops parsing early and the response is still
     * built from whatever values were reached, so a missing "message" key gives an empty message
     * and an empty title.
     */
    public static String processAPIErrorResponse(JSONObject mErrorObj) {
        String errorMessage = "";
        String errorTitle = "";
        String errorCode = "";
        boolean isAPIResponseError = true;

        // Yields a lower-case ISO language code such as "en" or "fr", which is used directly as a
        // key into the localized message object.
        String currentDeviceLanguage = Locale.getDefault().getLanguage().toString();
        try {

            if(mErrorObj.has(API_ERROR_CODE)) {
                errorCode = mErrorObj.getString(API_ERROR_CODE);
            }else {
                errorCode = "";
            }

            // e.g. {"message":{"en":"There was an unexpected server error."},"code":"mg_server_error"}

            JSONObject mErrorMessage = new JSONObject(mErrorObj.getString(API_MESSAGE));

            if(mErrorMessage.has(currentDeviceLanguage)) {
                errorMessage = mErrorMessage.getString(currentDeviceLanguage);
            }else{
                errorMessage = "";
            }

            // Example: device language "fr" with {"message":{"en":"There was an unexpected server
            // error."},"code":"mg_server_error"} finds no "fr" key, so the message is empty and
            // falls back to the "en" text.
            if(errorMessage == null || errorMessage.equals("")) {
                if (mErrorMessage.has(API_LOCALE_EN)) {
                    errorMessage = mErrorMessage.getString(API_LOCALE_EN);
                } else {
                    // Fall back to the default message
                    errorMessage = DEFAULT_ERROR_MESSAGE;
                }
            }

            // Unknown codes give null here; an absent code was set to "" above, which the map
            // lists as "Server Error".
            errorTitle = APIErrorUtil.API_ERROR_TITLE_MAP.get(errorCode);

            if(errorTitle == null) {
                // Any code not in the map takes the title stored for "mg_forbidden_request".
                errorTitle = APIErrorUtil.API_ERROR_TITLE_MAP.get("mg_forbidden_request");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Values from the server are quoted so that quotes or backslashes in them keep the JSON valid
        StringBuilder errorResponse = new StringBuilder();
        // API_RESPONSE_FAILED is always written as the string "true", marking the string as a
        // processed failure.
        errorResponse.append("{\"").append(API_RESPONSE_ERROR).append("\":\"").append(isAPIResponseError).append("\",");
        errorResponse.append("\"").append(STATUS_CODE).append("\":\"").append(STATUS_CODE_FAILURE).append("\",");
        // JSONObject.quote adds the surrounding quotes and escapes the value; the same message
        // fills both status_message and error_message.
        errorResponse.append("\"").append(ERROR_CODE).append("\":").append(JSONObject.quote(errorCode)).append(",");
        errorResponse.append("\"").append(STATUS_MESSAGE).append("\":").append(JSONObject.quote(errorMessage)).append(",");
        errorResponse.append("\"").append(ERROR_MESSAGE).append("\":").append(JSONObject.quote(errorMessage)).append(",");
        errorResponse.append("\"").append(ERROR_TITLE).append("\":").append(JSONObject.quote(errorTitle)).append("}");
        return errorResponse.toString();
    }



    /**
     * Falls back to "Whoops" and "Error" when the string is not valid JSON or lacks a key;
     * mErrorObj stays null if parsing fails. The alert takes precedence over the toast, and
     * nothing is shown if both flags are false.
     */
    public static void showAPIErrorMessage(Context context, String erroreResponse, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse) {
        String errorTitle = DEFAULT_ERROR_TITLE;
        String errorMessage = DEFAULT_ERROR_MESSAGE;
        JSONObject mErrorObj = null;
        try {
            mErrorObj  = new JSONObject(erroreResponse);
            if (mErrorObj.has(APIErrorManager.ERROR_TITLE)) {
                errorTitle = mErrorObj.getString(APIErrorManager.ERROR_TITLE);
            } else {
                errorTitle = DEFAULT_ERROR_TITLE;
            }
            if (mErrorObj.has(APIErrorManager.ERROR_MESSAGE)) {
                errorMessage = mErrorObj.getString(APIErrorManager.ERROR_MESSAGE);
            } else {
                errorMessage = DEFAULT_ERROR_MESSAGE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(showAlertDialogInErrorResponse){
            createOkAlert(mErrorObj, errorMessage, errorTitle, context);
        }else if(showToastInErrorResponse){
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Defaults used whenever a processed response has no usable title or message.
     */
    private static final String DEFAULT_ERROR_MESSAGE = "Error";

    private static final String DEFAULT_ERROR_TITLE = "Whoops";

    /**
     * Only an error_code exactly equal to this string opens the 404 screen instead of a dialog.
     */
    private static final String ERROR_CODE_404 = "404";

    private static void createOkAlert(JSONObject mErrorObj, String message, String title, Context currentContext) {
        // A default of "0" keeps the equals check below valid when there is no object or no code,
        // and it never matches "404".
        String errorCode = "0";
        if(mErrorObj != null) {
            try {
                if(mErrorObj.has(ERROR_CODE)) {
                    errorCode = mErrorObj.getString(ERROR_CODE);
                }else{
                    // to make sure that a random string wont create a false alarm
                    errorCode = "0";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(errorCode.equals(ERROR_CODE_404)) {
            // The shared flag is set before the screen starts, so repeated 404 errors do not start
            // another screen while it stays true.
            if(! GymConstants.IS_404_ERROR_ACTIVITY_SHOWING) {
                GymConstants.IS_404_ERROR_ACTIVITY_SHOWING = true;
                // Show Activity to acknowledge the error
                Intent error404Intent = new Intent(currentContext, Error404AlertActivity.class);
                error404Intent.putExtra("message", message);
                error404Intent.putExtra("title", title);
                // Clears any activities above an existing Error404AlertActivity in the task rather
                // than stacking another copy on top.
                error404Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentContext.startActivity(error404Intent);
                ((Activity)currentContext).finish();
            }
        }else{
            final String errorCodeFinal = errorCode;
            // The OK button text comes from app resources, while the title and message come from
            // the processed response.
            String ok = currentContext.getResources().getString(R.string.ok);
            alertDialog = new AlertDialog.Builder(currentContext).create();
            alertDialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alertDialog.dismiss();
                            if(errorCodeFinal.equals(ERROR_CODE_404)) {
                                ((Activity)currentContext).finishAffinity();
                            }
                        }
                    });
            alertDialog.setCancelable(false);
            DialogUtils.setCustomFontToAlertDialog(alertDialog, (Activity)currentContext);
            // Showing a dialog for an activity that is already finishing would fail, so the dialog
            // is built but only shown while the activity is alive.
            if (currentContext != null && !(((Activity) currentContext).isFinishing())) {

                alertDialog.show();
            }
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    // Returning true consumes the Search and Back keys, so together with
                    // setCancelable(false) only the OK button closes the dialog.
                    return ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK));
                }
            });
        }
    }

    /**
     * Auto recovery for login mindbody
     */
    private static final int AUTO_RECOVERY_HIT_FIRST_TIME = 0;

    /**
     * Returns true only when a gym is selected, a non-empty auth token is stored for it, recovery
     * is enabled, and the raw API error is an auth or login code or a USER_NOT_FOUND status. Any
     * other case, or a JSONException, returns false.
     */
    protected static boolean haveToProcessAutoRecovery(Context context, boolean autoRecoveryEnabled, JSONObject mErrorObj) {
        try {
            String currentGymResultID = Preferences.getSelectedGymIDFromPreference(context);
            // A null ID and "0" are both treated as no selected gym.
            if(currentGymResultID != null && !currentGymResultID.equals("0")) {
                String userBookingToken = Preferences.getAuthToken(context, currentGymResultID);
                if (!userBookingToken.equals("")) {
                    if (autoRecoveryEnabled) {
                        // Reads the raw server key "code", so this expects the unprocessed API
                        // error rather than the output of processAPIErrorResponse.
                        if (mErrorObj.has(API_ERROR_CODE) && (mErrorObj.getString(API_ERROR_CODE) != null) && (mErrorObj.getString(API_ERROR_CODE).equals("mg_invalid_login") || mErrorObj.getString(API_ERROR_CODE).equals("mg_empty_credentials") || mErrorObj.getString(API_ERROR_CODE).equals("mg_invalid_auth_token") || mErrorObj.getString(API_ERROR_CODE).equals("mg_empty_auth_token") || mErrorObj.getString(API_ERROR_CODE).equals("mg_forbidden_request") || mErrorObj.getString(API_ERROR_CODE).equals("mg_not_found_user"))) {
                            return true;
                        } else {
                            // Checked only when the code is not one of the six listed, for example
                            // when the code is absent.
                            if (mErrorObj.has(STATUS_CODE) && (mErrorObj.getString(STATUS_CODE) != null) && (mErrorObj.getString(STATUS_CODE).equals("USER_NOT_FOUND"))) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Popup to redirect to login screen when auto recovery failed
     */
    private static void showLoginAutoRecoveryFailedDialog(final Context context, String errorResponse) {
        // The user is logged out before the dialog appears, so the stored login state is already
        // cleared even if the dialog is never shown.
        clearUserDetailsFromPreference(context);
        String errorTitle = DEFAULT_ERROR_TITLE;
        String errorMessage = DEFAULT_ERROR_MESSAGE;
        try {
            JSONObject mErrorObj  = new JSONObject(errorResponse);
            if (mErrorObj.has(APIErrorManager.ERROR_TITLE)) {
                errorTitle = mErrorObj.getString(APIErrorManager.ERROR_TITLE);
            } else {
                errorTitle = DEFAULT_ERROR_TITLE;
            }
            if (mErrorObj.has(APIErrorManager.ERROR_MESSAGE)) {
                errorMessage = mErrorObj.getString(APIErrorManager.ERROR_MESSAGE);
            } else {
                errorMessage = DEFAULT_ERROR_MESSAGE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: "Invalid Login" becomes "Invalid Login. " plus the login-again text, while
        // "Invalid Login." only gains a space before it.
        if(errorMessage != null && !errorMessage.equals("")) {
            if(!errorMessage.endsWith(".")) {
                errorMessage = errorMessage + ". " + context.getResources().getString(R.string.please_login_again);
            }else {
                errorMessage = errorMessage + " " + context.getResources().getString(R.string.please_login_again);
            }
        }else{
            errorMessage = context.getResources().getString(R.string.please_login_again);
        }
        // A local dialog, separate from the static field, so this path does not replace the dialog
        // created by createOkAlert.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(errorTitle);
        alertDialog.setMessage(errorMessage);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                        // The two extras tell MindbodyBaseActivity that it was opened from the
                        // failed auto-recovery path.
                        Intent goToLoginIntent = new Intent(context, MindbodyBaseActivity.class);
                        goToLoginIntent.putExtra("isSettings", true);
                        goToLoginIntent.putExtra("autoRecoveryFailedScenario", true);
                        context.startActivity(goToLoginIntent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                });
        alertDialog.setCancelable(false);
        DialogUtils.setCustomFontToAlertDialog(alertDialog, (Activity)context);
        if (!(((Activity) context).isFinishing())) {

            alertDialog.show();
        }
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                return ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK));
            }
        });
    }

    private static void clearUserDetailsFromPreference(Context context) {
        // Auto recovery failed - hence log out the user so that they can login again
        Preferences.setAutoRecoveryRetryCount(0, context);
        // Also resets the retry count to 0, so after this logout the next qualifying error tries
        // auto recovery again.
        Gym selectedGym = GymManager.getInstance(context).getSelectedGym();
        if(selectedGym.getGymResultId() != null) {
            String selectedGymResultID = selectedGym.getGymResultId();
            Preferences.clearEZFacilityUserFromPreference(selectedGymResultID, context);
            Preferences.saveAuthToken(context, selectedGymResultID, "");
            GymConfig currentGymConfig = GymConfig.getInstance();
            // Only the Mindbody booking type keeps a per-gym entry in the saved user map, and it
            // is blanked only if the key already exists.
            if(currentGymConfig.getBooking_type() != null && currentGymConfig.getBooking_type().equals(GymConstants.MIND_BODY)) {
                Map<String, String> userMap = Utilities.getMap(context);
                if (userMap != null && userMap.containsKey(selectedGymResultID)) {
                    userMap.put(selectedGymResultID, "");
                    Utilities.saveHashmap(context, userMap);
                }
            }
        }
    }

    /**
     * Reset the autorecover count to '0' if the api is successfull
     */
    static void checkAutoRecoverySuccess(Context context) {
        // A positive count means an auto recovery attempt came before this successful call, so the
        // count is reset and the user is asked to repeat the action.
        if(Preferences.getAutoRecoveryRetryCount(context) > 0) {
            // Reset recovery count here as login is success
            Preferences.setAutoRecoveryRetryCount(0, context);
            Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Process auto recovery in case of login user error
     */
    public static void processAutoRecoveryMode(Context context, String response) {
        // A count of 0 allows one background re-login through TryLoginAutoRecovery; any other
        // value means recovery is already in progress or has failed, so the logout dialog is shown
        // instead.
        int autoRecoveryCount = Preferences.getAutoRecoveryRetryCount(context);
        if(autoRecoveryCount == AUTO_RECOVERY_HIT_FIRST_TIME) {
            // login using auto recovery
            TryLoginAutoRecovery tryLoginAutoRecovery = new TryLoginAutoRecovery(context);
            tryLoginAutoRecovery.execute();
        }else {
            showLoginAutoRecoveryFailedDialog(context, response);
        }
    }
}
