/*
 * Serializable record of a signed-in user's ids, names, auth token and status or error fields,
 * which can be turned into a JSON string and back with Gson.
 */
package com.syterel.com.android.migym.reservationflow.info;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserDeatils implements Serializable {

    private static final long serialVersionUID = 1L;


    public boolean isErrorResponse = false;
    public String errorMessage;
    public String errorTitle;

    public String remotUserId;
    public String firstName;
    public String lastName;
    public String favoriteResultId;
    public String statusCode;
    public String statusMessage;
    public String user_auth_token;

    public UserDeatils() {
        super();
    }



    /**
     * Gson uses the Java field names as the JSON keys. Renaming a field therefore stops create
     * from restoring that value out of strings written earlier.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Rebuilds an instance from serialize's output. Keys with no matching field are ignored,
     * missing keys leave fields at their defaults, and malformed JSON makes Gson throw.
     */
    public static UserDeatils create(String serializedMindbodyClient) {
        Gson gson = new Gson();
        return gson.fromJson(serializedMindbodyClient, UserDeatils.class);
    }

}
