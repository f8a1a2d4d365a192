/*
 * Sends one request to urlString on a background AsyncTask and passes the processed response to
 * the Observers. Execute picks a task by RequestMethod. Each task shows a blocking progress dialog
 * in onPreExecute and uses APIManager to open, configure and read the connection in
 * doInBackground. In onPostExecute it passes the text through APIManager.processAPIResult, closes
 * the dialog and notifies observers with the resulting string. The constructors only set the flags
 * that all four tasks read. A failure in the background becomes a JSON string whose status_code is
 * GymConstants.API_RESPONSE_FAILED.
 */
package com.syterel.com.android.migym.Utility.apiutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.service.NetworkService;
import com.syterel.com.migym.memberme.R;

import java.net.SocketTimeoutException;
import java.util.Observable;

import javax.net.ssl.HttpsURLConnection;

public class MiGymNetworkService extends Observable {

    private Context context;
    private String urlString;
    private Activity activity;
    /**
     * When true, processAPIResult returns the raw response, including status_code, without
     * unwrapping or error handling.
     */
    private boolean returnStatusCodeInResponse = false;
    private boolean loadFromCache = false;
    /**
     * Defaults to true; only the constructor that takes autoRecoveryEnabled can turn it off.
     */
    private boolean autoRecoveryEnabled = true;
    /**
     * Holds the current progress dialog, so dismissDialog can close what showDialog opened.
     */
    private ProgressDialog dialog;
    private boolean needToShowProgressdialog = true;
    /**
     * Both error-display flags default to false unless a constructor sets them.
     */
    private boolean showAlertDialogInErrorResponse;
    private boolean showToastInErrorResponse;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. This constructor
     * keeps every flag at its default: progress dialog shown, no alert or toast, auto-recovery on.
     */
    public MiGymNetworkService(String url, Context value) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
    }

    /**
     * Same as the two-argument form, but it also sets the error-display flags and whether
     * auto-recovery may run.
     */
    public MiGymNetworkService(boolean autoRecoveryEnabled, String url, Context value, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
        this.showAlertDialogInErrorResponse = showAlertDialogInErrorResponse;
        this.showToastInErrorResponse = showToastInErrorResponse;
        this.autoRecoveryEnabled = autoRecoveryEnabled;
    }

    public MiGymNetworkService(String url, Context value, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
        this.showAlertDialogInErrorResponse = showAlertDialogInErrorResponse;
        this.showToastInErrorResponse = showToastInErrorResponse;
    }

    /**
     * Lets the caller turn off the progress dialog, for example for silent background refreshes.
     */
    public MiGymNetworkService(String url, Context value, boolean displayProgressdialog, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
        this.needToShowProgressdialog = displayProgressdialog;
        this.showAlertDialogInErrorResponse = showAlertDialogInErrorResponse;
        this.showToastInErrorResponse = showToastInErrorResponse;
    }

    /**
     * Adds loadFromCache, which makes setCacheMechanism accept cached data even when the device is
     * connected.
     */
    public MiGymNetworkService(String url, Context value, boolean displayProgressdialog, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse, boolean loadFromCache) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
        this.needToShowProgressdialog = displayProgressdialog;
        this.showAlertDialogInErrorResponse = showAlertDialogInErrorResponse;
        this.showToastInErrorResponse = showToastInErrorResponse;
        this.loadFromCache = loadFromCache;
    }

    /**
     * The only constructor that can set returnStatusCodeInResponse.
     */
    public MiGymNetworkService(String url, Context value, boolean displayProgressdialog, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse, boolean loadFromCache, boolean returnStatusCodeInResponse) {
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) this.context;
        this.needToShowProgressdialog = displayProgressdialog;
        this.showAlertDialogInErrorResponse = showAlertDialogInErrorResponse;
        this.showToastInErrorResponse = showToastInErrorResponse;
        this.loadFromCache = loadFromCache;
        this.returnStatusCodeInResponse = returnStatusCodeInResponse;
    }

    /**
     * A new task is created on each call because an AsyncTask instance can run only once. GET and
     * POST run on the thread pool, so they can overlap. PUT and DELETE use execute(), which queues
     * them on AsyncTask's default executor.
     */
    public void Execute(RequestMethod method) throws Exception {

        new CheckConnectivity();

        switch (method) {
            case GET:
                GetServerAccess getServerAccess = null;
                getServerAccess = new GetServerAccess();
                getServerAccess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case POST:
                PostServerAccess postSubServerAccess = null;
                postSubServerAccess = new PostServerAccess();
                postSubServerAccess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case PUT:
                PutServerAccess putServerAccess = null;
                putServerAccess = new PutServerAccess();
                putServerAccess.execute();
                break;

            case DELETE:
                DeleteServerAccess deleteSubServerAccess = null;
                deleteSubServerAccess = new DeleteServerAccess();
                deleteSubServerAccess.execute();

                break;

            // Unreachable with the four enum values; nothing happens for any other case.
            default:
                break;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs on the main thread from onPreExecute. It builds a spinner that the user cannot cancel.
     */
    private void showDialog() {

        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Back and search keys are consumed so the dialog cannot be closed while the
                // request runs.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.setCustomFontToProgressDialog(dialog, activity);
        // The dialog is created either way but shown only while the activity is alive and not
        // finishing.
        if ((activity != null) && !activity.isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Makes dismissal a no-op when no dialog was created or it is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.setCancelable(true);
            dialog.dismiss();
        }
    }

    /**
     * Performs a PUT through APIManager. The NetworkService params are not read.
     */
    public class PutServerAccess extends AsyncTask<NetworkService, Void, String> {

        @Override
        protected String doInBackground(NetworkService... params) {

            String result;

            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_PUT, context);

                /*Cache mechanism*/
                urlConnection = APIManager.setCacheMechanism(urlConnection, context, urlString, loadFromCache);

                result = APIManager.getInputStreamAndProcess(urlConnection, returnStatusCodeInResponse);
            } catch (SocketTimeoutException ie) {
                // Timeouts and all other exceptions yield the same JSON. processAPIResult finds no
                // "error" or "result" key in it, so the caller gets this string back unchanged.
                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";

            } catch (Exception e) {

                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on the main thread, which lets processAPIResult show an alert, toast or
            // recovery UI.
            String processResult = APIManager.processAPIResult(result, context, showAlertDialogInErrorResponse, showToastInErrorResponse, returnStatusCodeInResponse, autoRecoveryEnabled);

            // The dialog is dismissed only after processing, so it stays up while error handling
            // starts.
            if (needToShowProgressdialog) {
                dismissDialog();
            }

            // Without setChanged, notifyObservers delivers nothing. Observers receive
            // processResult as the update argument.
            setChanged();
            notifyObservers(processResult);
            clearChanged();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown before doInBackground starts, so the user waits on the spinner for the whole
            // request.
            if (needToShowProgressdialog) {
                showDialog();
            }

        }

    }

    /**
     * Same flow as PutServerAccess, but with the GET method.
     */
    public class GetServerAccess extends AsyncTask<NetworkService, Void, String> {

        @Override
        protected String doInBackground(NetworkService... params) {
            String result;
            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_GET, context);

                /*Cache mechanism*/
                urlConnection = APIManager.setCacheMechanism(urlConnection, context, urlString, loadFromCache);

                result = APIManager.getInputStreamAndProcess(urlConnection, returnStatusCodeInResponse);
            } catch (SocketTimeoutException ie) {
                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e) {
                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";
               }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String processResult = APIManager.processAPIResult(result, context, showAlertDialogInErrorResponse, showToastInErrorResponse, returnStatusCodeInResponse, autoRecoveryEnabled);

            if (needToShowProgressdialog) {
                dismissDialog();
            }

            setChanged();
            notifyObservers(processResult);
            clearChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needToShowProgressdialog) {
                showDialog();
            }
        }
    }

    /**
     * Same flow as PutServerAccess, but with the POST method; only the URL is sent and no request
     * body is written.
     */
    public class PostServerAccess extends AsyncTask<NetworkService, Void, String> {


        @Override
        protected String doInBackground(NetworkService... params) {
            String result;

            try {

                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_POST, context);

                /*Cache mechanism*/
                urlConnection = APIManager.setCacheMechanism(urlConnection, context, urlString, loadFromCache);

                result = APIManager.getInputStreamAndProcess(urlConnection, returnStatusCodeInResponse);
            } catch (SocketTimeoutException ie) {
                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e) {
                result = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";
           }
            return result;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (needToShowProgressdialog) {

                showDialog();

            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String processResult = APIManager.processAPIResult(result, context, showAlertDialogInErrorResponse, showToastInErrorResponse, returnStatusCodeInResponse, autoRecoveryEnabled);

            if (needToShowProgressdialog) {
                dismissDialog();
            }

            setChanged();
            notifyObservers(processResult);
            clearChanged();
        }
    }

    /**
     * Same flow as PutServerAccess, but with the DELETE method.
     */
    public class DeleteServerAccess extends AsyncTask<NetworkService, Void, String> {


        @Override
        protected String doInBackground(NetworkService... params) {

            String subObj;
            try {
                HttpsURLConnection urlConnection = APIManager.getURLConnection(urlString, APIManager.Method_DELETE, context);

                /*Cache mechanism*/
                urlConnection = APIManager.setCacheMechanism(urlConnection, context, urlString, loadFromCache);

                subObj = APIManager.getInputStreamAndProcess(urlConnection, returnStatusCodeInResponse);
            } catch (SocketTimeoutException ie) {
                subObj = "{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e) {
                subObj ="{\"status_code\":\"" + GymConstants.API_RESPONSE_FAILED + "\",\"status_message\":\"Your connection time out\"}";

            }
            return subObj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (needToShowProgressdialog) {
                showDialog();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String processResult = APIManager.processAPIResult(result, context, showAlertDialogInErrorResponse, showToastInErrorResponse, returnStatusCodeInResponse, autoRecoveryEnabled);

            if (needToShowProgressdialog) {
                dismissDialog();
            }

            setChanged();
            notifyObservers(processResult);
            clearChanged();

        }

    }

    /**
     * Each value selects one task class in Execute.
     */
    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE;
    }


}
