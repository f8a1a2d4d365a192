/*
 * Opens HTTPS connections to a JSON API, reads each response into a string tagged with its HTTP
 * status, and unpacks that string for callers. getURLConnection sets the timeouts, form and JSON
 * headers, and device headers. setCacheMechanism then chooses between cache and server.
 * getInputStreamAndProcess reads the success or error stream and puts a status_code field in
 * front. processAPIResult parses the string, hands an "error" object to APIErrorManager or unwraps
 * "result". The other helpers expose single steps: the stream, its text, the status code, and
 * form-encoded query strings.
 */
package com.syterel.com.android.migym.Utility.apiutils;

import android.content.Context;

import com.amazonaws.mobile.push.PushNotificationPreference;
import com.syterel.com.android.migym.Utility.CheckConnectivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class APIManager {

    /**
     * Timeouts are in milliseconds: 30 s for reading data and 60 s for connecting.
     */
    private static final int READ_TIMEOUT = 30000;
    public static final String UTF_8 = "UTF-8";
    private static final int CONNECTION_TIMEOUT = 60000;
    public static String Method_POST = "POST";
    public static String Method_GET = "GET";
    public static String Method_PUT = "PUT";
    public static String Method_DELETE = "DELETE";
    private static final String HEADER_KEY_OS = "OS";
    private static final String HEADER_VALUE_ANDROID = "Android";
    private static final String HEADER_KEY_DEVICE_ID = "Device-ID";
    private static final String HEADER_KEY_ARN_ENDPOINT_ID = "ARN-Endpoint-ID";
    /**
     * Top-level JSON keys: a successful payload sits under "result" and a failure under "error".
     */
    private static final String API_RESULT = "result";
    private static final String API_ERROR = "error";

    /**
     * Function will give the result after APi call.
     * what should we do with result depends on the class implement this.
     */

    public static String processAPIResult(String response, Context context, boolean showAlertDialogInErrorResponse, boolean showToastInErrorResponse, boolean returnStatusCodeInResponse, boolean autoRecoveryEnabled) {
        Runtime.getRuntime().gc();
        JSONObject mErrorObj;
        // When the caller asked to keep the status code, the raw string is returned untouched and
        // only the auto-recovery success check runs.
        if (returnStatusCodeInResponse) {
            APIErrorManager.checkAutoRecoverySuccess(context);
        } else {
            try {
                JSONObject responseData = new JSONObject(response);

                // Stays empty when the body has no status_code, so the 402 test below is false and
                // any error object is handled.
                String responseStatusCode = "";

                if (responseData.has("status_code") && responseData.getString("status_code") != null) {
                    responseStatusCode = responseData.getString("status_code");


                }

                // An error body with status 402 skips error handling and drops to the result
                // branch; for example {"status_code":"402","error":{...}} has no "result", so only
                // checkAutoRecoverySuccess runs and the whole body is returned.
                if (responseData.has(API_ERROR) && !responseStatusCode.equalsIgnoreCase("402")) {
                    mErrorObj = responseData.getJSONObject(API_ERROR);

                    // The processed error text replaces the body, so the caller receives it and it
                    // is also used for recovery or the alert below.
                    response = APIErrorManager.processAPIErrorResponse(mErrorObj);

                    // Auto-recovery takes precedence: when it applies, no alert or toast is shown
                    // for this error.
                    if (APIErrorManager.haveToProcessAutoRecovery(context, autoRecoveryEnabled, mErrorObj)) {
                        APIErrorManager.processAutoRecoveryMode(context, response);
                    } else if (showAlertDialogInErrorResponse || showToastInErrorResponse) {
                        APIErrorManager.showAPIErrorMessage(context, response, showAlertDialogInErrorResponse, showToastInErrorResponse);
                    }
                } else {


                    if (responseData.has(API_RESULT)) {
                        // Unwraps the payload, so {"status_code":"200","result":{"id":1}} returns
                        // {"id":1} and the added status_code is dropped.
                        responseData = responseData.getJSONObject(API_RESULT);

                        // A successful result object can still trigger auto-recovery, as decided
                        // by APIErrorManager.
                        if (APIErrorManager.haveToProcessAutoRecovery(context, autoRecoveryEnabled, responseData)) {
                            APIErrorManager.processAutoRecoveryMode(context, response);
                        } else {
                            APIErrorManager.checkAutoRecoverySuccess(context);
                        }

                        response = responseData.toString();
                    } else {
                        APIErrorManager.checkAutoRecoverySuccess(context);
                    }
                }
            } catch (JSONException e) {
                // Bodies that are not JSON, such as "Did not work!", are returned unchanged after
                // the recovery check.
                APIErrorManager.checkAutoRecoverySuccess(context);
                e.printStackTrace();
            }
        }
        return response;
    }

    /* Set connection properties */
    public static HttpsURLConnection getURLConnection(String urlString, String httpRequestMethod, Context mContext) throws IOException {
        // The cast means only https URLs work: an http URL yields a connection that is not
        // HttpsURLConnection, and the cast throws ClassCastException.
        URL urlToRequest = new URL(urlString);
        HttpsURLConnection urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty(HEADER_KEY_OS, HEADER_VALUE_ANDROID);

        // Device headers are added only when a context is given, because both values are read from
        // it.
        if (mContext != null) {
            urlConnection.setRequestProperty(HEADER_KEY_DEVICE_ID, PushNotificationPreference.getDeviceToken(mContext));
            urlConnection.setRequestProperty(HEADER_KEY_ARN_ENDPOINT_ID, PushNotificationPreference.getARNEndpointID(mContext));
        }

        urlConnection.setRequestMethod(httpRequestMethod);
        return urlConnection;
    }

    /**
     * Function used to read the response stream of a connection and convert it into String format
     *
     * @param urlConnection :HttpsURLConnection whose response (or error) stream is read
     * @return :String : the response data with the status code added
     * @throws IOException
     */
    public static String getInputStreamAndProcess(HttpsURLConnection urlConnection, boolean returnStatusCodeInResponse) throws IOException {
        String response = "";
        // getResponseCode sends the request and waits for the status line, so connect and read
        // timeouts surface here as SocketTimeoutException.
        int statusCode = urlConnection.getResponseCode();
        InputStream inputStream;
        // 2xx and 3xx read the normal stream; 4xx and 5xx use getErrorStream, which can be null
        // when the server sent no body.
        if (statusCode >= 200 && statusCode < 400) {
            // Create an InputStream in order to extract the response object
            inputStream = urlConnection.getInputStream();
        } else {
            inputStream = urlConnection.getErrorStream();
        }

        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));

            String line = "";
            // Lines are joined without separators, so any newlines in the body are lost.
            while ((line = bufferedReader.readLine()) != null)
                response += line;
            inputStream.close();
        } else {
            {
                // This text has no "{", so addStatusCodeObject returns it unchanged.
                response = "Did not work!";
            }
        }

        return addStatusCodeObject(statusCode, response);
    }

    /**
     * Adds the status as the first field by replacing the first "{". Empty text, null or the
     * literal "null" is returned as it is.
     */
    private static String addStatusCodeObject(int statusCode, String response) {
        /* Adding status code to response */
        if (response != null && !response.equals("") && !response.equalsIgnoreCase("null")) {
            // Example: status 200 and {"a":1} give {"status_code":"200","a":1}.
            String statusCodeString = "{\"status_code\":\"" + statusCode + "\",";
            if (statusCode == 404) {
                // A 404 discards the server body and substitutes a fixed error object, which
                // processAPIResult then treats as an error.
                response = "{\"error\": {\"code\": \"" + statusCode + "\",\"message\": {\"en\": \"Service Not Implemented\"}}}";
            } else {
                response = response.replaceFirst("\\{", statusCodeString);
            }
        }
        return response;

    }

    /**
     * Inserts ,"status_code":"X" at index pos; for example {"a":1} with pos 6 and "200" gives
     * {"a":1,"status_code":"200"}. pos must lie between 0 and the string length, or substring
     * throws.
     */
    static String includeStatusCodeWithResponse(String str, int pos, String statusCode) {
        String statusCodeString = ",\"status_code\":\"" + statusCode + "\"";
        return str.substring(0, pos) + statusCodeString + str.substring(pos);
    }


    /**
     * Reads the stream the same way as getInputStreamAndProcess but adds no status code.
     */
    public static String convertInputStreamToData(InputStream inputStream) throws IOException {
        String response = "";

        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));

            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                response += line;
            inputStream.close();
        } else {
            {
                response = "Did not work!";

            }
        }

        return response;
    }

    /**
     * Picks the stream by status in the same way as getInputStreamAndProcess; closing it is left
     * to the caller.
     */
    public static InputStream getInputStreamData(HttpsURLConnection urlConnection) throws IOException {


        int statusCode = urlConnection.getResponseCode();
        InputStream inputStream;
        if (statusCode >= 200 && statusCode < 400) {
            // Create an InputStream in order to extract the response object
            inputStream = urlConnection.getInputStream();
        } else {
            inputStream = urlConnection.getErrorStream();
        }
        return inputStream;
    }

    public static int getHttpStatusCode(HttpsURLConnection httpsURLConnection) throws IOException {
        return httpsURLConnection.getResponseCode();
    }

    public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // The pair order follows HashMap iteration, not insertion order, and a null key or value
        // makes URLEncoder.encode throw NullPointerException.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), UTF_8));
            result.append("=");
            // Keys and values are URL-encoded as UTF-8, so {"q":"a b"} becomes q=a+b.
            result.append(URLEncoder.encode(entry.getValue(), UTF_8));
        }

        return result.toString();
    }

    public static HttpsURLConnection setCacheMechanism(HttpsURLConnection urlConnection, Context context, String urlString, boolean loadFromCache) {
        CheckConnectivity checkConnectivity = new CheckConnectivity();

        // The cache is used when the caller asks for it or when CheckConnectivity.checkNow returns
        // false.
        if (loadFromCache || !checkConnectivity.checkNow(context)) { // Load from CACHE
            // 86400 s = 24 × 60 × 60, so cached responses up to one day stale are accepted.
            int maxStale = 86400; // one day in seconds
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStale);
            urlConnection.setUseCaches(true);
        } else { // Load from Server and store in CACHE
            // max-age=0 asks for a fresh response from the server.
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
        }

        return urlConnection;
    }
}
