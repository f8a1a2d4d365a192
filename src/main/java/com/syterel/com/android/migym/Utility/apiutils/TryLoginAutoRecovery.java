/*
 * Logs the member in again on a background thread, using the username and password stored for the
 * currently selected gym. The JSON reply is then handed to APIManager.processAPIResult with auto
 * recovery switched on. onPreExecute shows a spinner the user cannot dismiss and sets the auto
 * recovery retry count to 1 before the request starts. doInBackground builds the login URL and
 * sends it as a POST through APIManager. onPostExecute closes the spinner and passes the result
 * on. The context must be an Activity, because showDialog casts it to one.
 */
package com.syterel.com.android.migym.Utility.apiutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

public class TryLoginAutoRecovery extends AsyncTask<String, Void, String> {

    /**
     * Used for the preferences, the gym lookup, the API calls and the progress dialog, so it has
     * to stay valid until onPostExecute runs.
     */
    private final Context context;
    private String urlString;
    private boolean loadFromCache = false; // default is false , set to false when we don't need to cache , set to true when we need to cache
    private boolean returnStatusCodeInResponse = false; // default is false , set to false when we don't need status code , set to true when we need it
    /**
     * Both error flags stay false, so processAPIResult is told to show neither an alert nor a
     * toast when the login reply is an error.
     */
    private boolean showAlertDialogInErrorResponse = false;
    private boolean showToastInErrorResponse = false;
    private ProgressDialog dialog;
    /**
     * Always true here and passed straight to processAPIResult.
     */
    private boolean autoRecoveryEnabled = true;

    public TryLoginAutoRecovery(Context activityContext) {
        context = activityContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(context);

        // Runs on the UI thread before doInBackground starts, so the retry count is already 1 when
        // the result is processed.
        Preferences.setAutoRecoveryRetryCount(1, context);
    }

    @Override
    protected String doInBackground(String... params) {

        // Credentials are stored per gym id, so a different selected gym reads a different stored
        // pair.
        String gymResultId = GymManager.getInstance(context).getSelectedGym().getGymResultId();
        String encodedUserName = Preferences.getEZFacilityUserName(context, gymResultId);
        String encodedPassword = Preferences.getEZFacilityUserPassword(context, gymResultId);


        ///encode the username and password
        encodedUserName = Uri.encode(encodedUserName);
        // Uri.encode percent-encodes reserved characters and spaces, so an '&' or '=' in the
        // password cannot break the query into extra parameters.
        encodedPassword = Uri.encode(encodedPassword);

        //modify the url according to need
        urlString = String.format(GymConstants.MIGYM_API_BASE_URL + "login?username=%1s&password=%2s&gym_id=%3s", encodedUserName, encodedPassword,gymResultId).replaceAll("\\s+","");


        String resultJSON = null;
        // Both catch branches build the same failed-status JSON with a time-out message, so a
        // connection error of any kind reaches onPostExecute as a parseable string rather than an
        // exception.
        try {
            HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_POST, context);
            // loadFromCache is false for this task, so the login reply is requested without
            // caching.
            urlConnection = APIManager.setCacheMechanism(urlConnection, context, urlString, loadFromCache);
            resultJSON = APIManager.getInputStreamAndProcess(urlConnection, returnStatusCodeInResponse);
        } catch (SocketTimeoutException e) {
            //Socket Timeout occur
            resultJSON = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"" + "Your connection time out" + "\"}";

        } catch (Exception e) {
            //General exception occur
            resultJSON = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"" + "Your connection time out" + "\"}";

        }
        return resultJSON;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissDialog();

        // The dialog is dismissed first, so any alert that processAPIResult shows does not appear
        // under the spinner.
        APIManager.processAPIResult(result, context, showAlertDialogInErrorResponse, showToastInErrorResponse, returnStatusCodeInResponse , autoRecoveryEnabled);

    }


    /**
     * Back and search key presses are consumed and cancelling is turned off, so the user cannot
     * close the spinner while the login is running.
     */
    private void showDialog(final Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setMessage(context.getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.setCustomFontToProgressDialog(dialog, (Activity) context);

        // The dialog is only shown while the activity is not finishing, because showing a window
        // for a finishing activity can throw.
        if ((context != null) && (!((Activity) context).isFinishing())) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setCancelable(true); //set it true it may be cancelable when dismiss called
            dialog.dismiss();
        }
    }
}
