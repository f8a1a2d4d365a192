/*
 * Runs one HTTPS request for a fixed URL and reports the response string to observers. Execute
 * checks connectivity and starts a GET, POST or PUT AsyncTask on the shared thread pool. Each task
 * shows a progress dialog before it starts, calls APIManager in the background, and then dismisses
 * the dialog and notifies observers on the main thread. Parameters from AddParam and the dialog
 * field are shared state of the instance.
 */
package com.syterel.com.android.migym.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.apiutils.APIManager;
import com.syterel.com.migym.memberme.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

public class NetworkService extends Observable {

    private Context context;
    private Activity activity;
    private String urlString;
    private HashMap<String, String> paramsData = new HashMap<>();
    private ProgressDialog dialog;
    private Observer observer;

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here. The
     * activity is used for the dialog font and for the isFinishing check before showing the
     * dialog.
     */
    public NetworkService(String urlString, Context value) {
        this.urlString = urlString;
        this.context = value;
        activity = (Activity) context;
    }

    /**
     * When online, starts the task for the chosen method and returns at once; the result arrives
     * later. When offline, observers are notified synchronously with an empty string and an alert
     * is shown, so "" reaches observers for the no-network case.
     */
    public void Execute(RequestMethod method) throws Exception {
        CheckConnectivity checkConnectivity = new CheckConnectivity();
        boolean isOnline = checkConnectivity.checkNow(context);

        if (isOnline) {
            switch (method) {
                case GET:

                    new GetServerAccess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;

                case PUT:
                    new PutServerAccess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case POST:

                    new PostServerAccess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
            }
        } else {

            setChanged();
            notifyObservers("");

            // Display Message
            DialogUtils dialogUtils = new DialogUtils(context);

            dialogUtils.createOkAlert(context.getResources().getString(R.string.alert_text_unavailable_while_offline), "");
        }

    }

    public class GetServerAccess extends AsyncTask<NetworkService, Void, String> {

        /**
         * Starts as null, so a failed GET notifies observers with null, while the POST and PUT
         * tasks start from an empty string.
         */
        String response = null;

        @Override
        protected String doInBackground(NetworkService... arg) {

            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_GET, context);

                boolean dialog = false;

                response = APIManager.getInputStreamAndProcess(urlConnection, dialog);
                Log.d("NetworkService responseSOCIAL", "" + response);

            } catch (Exception e) {
                Log.d("NetworkService Exception", "" + e);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dismissDialog();

            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    public enum RequestMethod {
        GET, POST, PUT
    }

    public class PostServerAccess extends AsyncTask<NetworkService, Void, String> {

        String response = "";

        @Override
        protected String doInBackground(NetworkService... arg) {

            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_POST, context);


                // Only this task sends the AddParam values, form-encoded by APIManager.getQuery;
                // the GET and PUT tasks do not write them.
                writeStream(paramsData, urlConnection);

                boolean dialog = false;

                response = APIManager.getInputStreamAndProcess(urlConnection, dialog);

            } catch (IOException e) {

                Log.d("NetworkService IOException", "" + e);
            } catch (Exception e) {
                Log.d("NetworkService Exception", "" + e);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dismissDialog();

            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    public class PutServerAccess extends AsyncTask<NetworkService, Void, String> {

        String response = "";

        @Override
        protected String doInBackground(NetworkService... arg) {

            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_PUT, context);
                boolean dialog = false;
                response = APIManager.getInputStreamAndProcess(urlConnection, dialog);
                Log.d("NetworkService Rresponse", "" + response);

            } catch (Exception e) {
                Log.d("NetworkService Exception", "" + e);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A PUT made while GymConstants.ACTIVITY equals SOCIAL (ignoring case) runs without
            // the progress dialog.
            if (!GymConstants.ACTIVITY.equalsIgnoreCase(GymConstants.SOCIAL)) {
                showDialog();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!GymConstants.ACTIVITY.equalsIgnoreCase(GymConstants.SOCIAL)) {
                dismissDialog();
            }
            setChanged();
            notifyObservers(result);
            clearChanged();
            // Resets the shared flag after each PUT, so a SOCIAL setting covers one request and
            // must be set again before the next one.
            GymConstants.ACTIVITY = "";
        }
    }

    /**
     * Parameters accumulate in one map for the life of this instance; a repeated key overwrites
     * the earlier value.
     */
    public void AddParam(String key, String value) {
        paramsData.put(key, value);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds a new spinner for each request and stores it in the shared field, so dismissDialog
     * reaches only the most recent one. It is shown only while the activity exists and is not
     * finishing.
     */
    private void showDialog() {
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        DialogUtils.setCustomFontToProgressDialog(dialog, activity);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back and Search, so the user cannot close the dialog
                // while the request runs.
                return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);

            }
        });

        dialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Does nothing if no dialog was created or if it was never shown, for example because the
        // activity was finishing.
        if (dialog != null) {
            if (dialog.isShowing() == true) {
                dialog.setCancelable(true);
                dialog.dismiss();

            }
        }
    }

    /**
     * Writes the query string as UTF-8 to the request body and closes the stream before connect().
     * Any IO failure goes up to PostServerAccess, which logs it and returns its empty response.
     */
    private void writeStream(HashMap<String, String> input, HttpsURLConnection urlConnection) throws Exception {
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(APIManager.getQuery(input));
        writer.flush();
        writer.close();
        os.close();

        urlConnection.connect();
    }
}
