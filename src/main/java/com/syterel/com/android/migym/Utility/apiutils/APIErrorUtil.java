/*
 * Holds one shared, mutable table from server error codes to the titles that APIErrorManager
 * places in processed error responses.
 */
package com.syterel.com.android.migym.Utility.apiutils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the utils required to process API error.
 */
public class APIErrorUtil {

    /**
     * Filled once in the static block below; a lookup returns null for any code not listed here.
     */
    public static Map<String, String> API_ERROR_TITLE_MAP = new HashMap<>();


    static {
        // The empty key gives a title when the error response has no "code" field.
        API_ERROR_TITLE_MAP.put("", "Server Error");
        API_ERROR_TITLE_MAP.put("mg_server_error", "Server Error");
        API_ERROR_TITLE_MAP.put("mg_service_not_implemented", "Service Not Implemented");
        API_ERROR_TITLE_MAP.put("mg_invalid_login_service", "Invalid Login Service");
        API_ERROR_TITLE_MAP.put("mg_invalid_booking_service", "Invalid Booking Service");
        API_ERROR_TITLE_MAP.put("mg_empty_credentials", "Empty Credentials");
        API_ERROR_TITLE_MAP.put("mg_invalid_login", "Invalid Login");
        API_ERROR_TITLE_MAP.put("mg_invalid_auth_token", "Invalid Auth Token");
        API_ERROR_TITLE_MAP.put("mg_empty_gym_id", "Empty Gym ID");
        API_ERROR_TITLE_MAP.put("mg_empty_chain_name", "Empty Chain Name");
        API_ERROR_TITLE_MAP.put("mg_empty_event_id", "Empty Event ID");
        API_ERROR_TITLE_MAP.put("mg_not_found_gym", "Gym Not Found");
        API_ERROR_TITLE_MAP.put("mg_not_found_chain", "Chain Not Found");
        API_ERROR_TITLE_MAP.put("mg_not_found_event", "Event Not Found");
        API_ERROR_TITLE_MAP.put("mg_empty_auth_token", "Empty Auth Token");
        // Also serves as the fallback title for unknown codes in APIErrorManager.
        API_ERROR_TITLE_MAP.put("mg_forbidden_request", "Whoops");
    }

}
