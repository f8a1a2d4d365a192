package com.syterel.com.android.migym.service;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley string request to the MiGym backend. It sends the headers the app's other backend calls
 * send (see APIManager), the given form parameters as its body (none when they are null), and
 * waits as long as those calls do.
 */
public class MiGymStringRequest extends StringRequest {

    private static final int TIMEOUT_MS = 30000;

    private final Map<String, String> params;

    public MiGymStringRequest(int method, String url, Map<String, String> params,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        // Zero retries: each request is sent once and fails after 30 seconds, so a POST such as a
        // purchase or an account creation is never sent again by Volley.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new map so the superclass headers are kept and extended rather than
        // changed in place.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("Accept", "application/json");
        headers.put("OS", "Android");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null means the request has no form body.
        return params;
    }
}
