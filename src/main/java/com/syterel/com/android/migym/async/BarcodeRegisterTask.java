/*
 * Registers a scanned barcode with the server by sending one PUT request, then reports the result
 * through BarcodeServerCallback as a status code and a body. The constructor builds the URL from
 * the barcode, the device's Android id and the current chain name. doInBackground only adds the
 * request to a Volley queue, so the response arrives after onPostExecute has run. A blocking
 * progress dialog is shown and hidden only when a callback is supplied. It is dismissed in
 * onPostExecute, that is, once the request has been queued.
 */
package com.syterel.com.android.migym.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.service.MiGymStringRequest;
import com.syterel.com.migym.memberme.R;

/**
 * server side call for barcode registration
 */
public class BarcodeRegisterTask extends AsyncTask<String, Void, Void> {

    private String urlString = "";
    private ProgressDialog progressDialog;
    private BarcodeServerCallback callback;
    private RequestQueue queue;
    private Context myActivity = null;
    private String barcodeId = null;

    public BarcodeRegisterTask(Context pActivity, String barcodeId, BarcodeServerCallback listener) {

        this.barcodeId = barcodeId;

        // Whitespace is stripped from the whole finished URL, so spaces in the barcode or chain
        // name are removed rather than encoded. For example, the chain name "City Gym" becomes
        // "CityGym".
        urlString = String.format(GymConstants.MIGYM_API_BASE_URL + "add-barcode?barcode=%1s&device=%2s&chain_name=%3s",
                barcodeId, Utilities.getAndroidId(pActivity), GymConfig.getInstance().getCurrentChainName()).replaceAll("\\s+", "");

        myActivity = pActivity;
        this.callback = listener;
        // Each task creates its own request queue from the given context.
        queue = Volley.newRequestQueue(pActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only when a callback exists; onPostExecute applies the same test
        // before dismissing it.
        if (callback != null)
            showDialog();
    }

    @Override
    protected Void doInBackground(String... input) {
        putBarcode(barcodeId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (callback != null)
            dismissDialog();
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(myActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the Search and Back keys. Together with
                // setCancelable(false), this keeps the dialog open until dismissDialog runs.
                return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        progressDialog.setMessage(myActivity.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The context must be an Activity, because it is cast here and in the check that follows.
        DialogUtils.setCustomFontToProgressDialog(progressDialog, (Activity) myActivity);
        if (myActivity != null && !((Activity) myActivity).isFinishing())
            progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Cancelling is turned back on before the dialog is dismissed.
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
    }

    /**
     * Call server side to register barcode.
     *
     * @param barcode
     */
    private void putBarcode(String barcode) {

        // The success listener always reports 200, because the string listener receives only the
        // response body.
        MiGymStringRequest sr = new MiGymStringRequest(Request.Method.PUT, urlString, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (null != callback) {
                    callback.onResponse(200, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // Errors with no network response, such as a timeout or no connection, do not invoke
            // the callback at all.
            Log.d("Error putBarcode", "" + error.getMessage());
                // Errors that carry a network response pass its status code and a null body.
                if (null != callback && error != null && error.networkResponse != null) {
                    callback.onResponse(error.networkResponse.statusCode, null);
                }
            }
        }
        );
        // Add the request to the RequestQueue.
        queue.add(sr);
    }

    /**
     * Receives either 200 with the body, or the HTTP status with a null body.
     */
    public interface BarcodeServerCallback {
        /**
         * Callback to be implemented by barcode server request caller.
         *
         * @param response
         */
        void onResponse(int statusCode, String response);
    }
}
