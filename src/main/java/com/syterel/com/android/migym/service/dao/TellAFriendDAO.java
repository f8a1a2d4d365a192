/*
 * Fetches the referral texts for a chain from the MiGym API and stores one format template per
 * referral in Preferences. getTellAFriendData sends a GET through a new MiGymNetworkService
 * observed by the inner handler. The handler runs processAPIResult on the reply, then passes the
 * raw data to this DAO's observers and removes them. A saved template carries two positional
 * format arguments: %1$s replaces the [app name] placeholder, and %2$s is appended after a blank
 * line.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellAFriendDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private PromotionsDAOHandler promotionsDAOHandler;

    private String chainID = "";


    private static final String API_REFERRALS = "referrals";
    private static final String API_DESCRIPTION = "description";
    private static final String API_CHAIN_ID = "chain_id";


    public TellAFriendDAO(Context context) {
        this.context = context;
        promotionsDAOHandler = new PromotionsDAOHandler();
    }

    public void getTellAFriendData(String chainID){
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;
        // Keeps the requested chain id with spaces turned into underscores; each call overwrites
        // it.
        this.chainID = chainID.replace(" ", "_");

        try {
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL+"referrals?chain_id=%1s", chainID) ,context,false,showAlertDialogInErrorResponse,showToastInErrorResponse);
            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(promotionsDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

    } catch (Exception e) {
        Log.d("getTellAFriendData Error", "" + e);
    }
}


    /**
     * Parses the reply and saves a template for every element of the referrals array. A reply
     * without that array saves nothing, and invalid JSON throws a JSONException to the handler.
     */
    private void processAPIResult(String result) throws JSONException {
        JSONObject response = new JSONObject(result);

        if(response.has(API_REFERRALS)) {
            JSONArray referralArray = response.getJSONArray(API_REFERRALS);
            if(referralArray != null && referralArray.length()>0){
                for(int i=0;i<referralArray.length();i++){
                    JSONObject referralObject = referralArray.getJSONObject(i);
                    // Each referral is saved under the chain_id given in its own object. This
                    // local hides the field, and a missing chain_id gives an empty key.
                    String chainID = "";
                    String description = "";
                    if(referralObject.has(API_CHAIN_ID))
                        chainID = referralObject.getString(API_CHAIN_ID);
                    if(referralObject.has(API_DESCRIPTION))
                        description = referralObject.getString(API_DESCRIPTION);

                    // The %2$s slot is added only to a non-empty description. For example, "Try
                    // [app name]!" becomes "Try %1$s!\n\n%2$s", while a missing description is
                    // saved as an empty string.
                    if(description != null && !description.equals(""))
                        description = description + "\n\n" + "%2$s";

                    description = description.replace("[app name]", "%1$s");

                    // When two referrals share a chain_id, the later one is written last.
                    Preferences.saveTellAFriendData(context, description, chainID);
                }

            }

        }
    }

    /**
     * class that implements the callback
     */
    class PromotionsDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            try {
                processAPIResult(data.toString());

            } catch (JSONException e) {
                    Log.d("PromotionsDAO Error", e.toString());
            }finally{
                // The finally block notifies observers with the raw data whether or not processing
                // succeeded, then removes them all.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }

    }

}
