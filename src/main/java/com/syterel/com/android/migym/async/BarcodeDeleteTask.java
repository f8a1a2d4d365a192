package com.syterel.com.android.migym.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.service.MiGymStringRequest;

/**
 * Server side call that removes a barcode this device registered for the chain (the counterpart
 * of BarcodeRegisterTask). It runs without UI: the caller has already removed the card locally
 * and may be gone by the time the answer comes, so the answer is only logged.
 */
public class BarcodeDeleteTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = BarcodeDeleteTask.class.getSimpleName();

    private final String urlString;
    private final RequestQueue queue;

    /**
     * The address is built once, on the caller's thread. Removing whitespace turns a chain name
     * "My Gym" into "MyGym" in the URL.
     */
    public BarcodeDeleteTask(Context context, String barcodeId) {
        // Same address as the registration, with all whitespace removed as there.
        urlString = String.format(GymConstants.MIGYM_API_BASE_URL + GymConstants.MIGYM_API_ADD_BARCODE,
                barcodeId, Utilities.getAndroidId(context), GymConfig.getInstance().getCurrentChainName()).replaceAll("\\s+", "");
        // The application context keeps the queue from holding on to an activity that may close
        // before the answer comes.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(String... input) {
        // Volley sends the request on its own threads. This step only queues it, so the task ends
        // before any answer arrives.
        MiGymStringRequest request = new MiGymStringRequest(Request.Method.DELETE, urlString, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "barcode deleted " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When no connection is made or the request times out, there is no network
                        // response and no status code, so the message is logged instead.
                        Log.d(TAG, "barcode not deleted " + (error.networkResponse != null
                                ? error.networkResponse.statusCode : error.getMessage()));
                    }
                });
        queue.add(request);
        return null;
    }
}
