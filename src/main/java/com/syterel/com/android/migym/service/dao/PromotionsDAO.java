/*
 * Requests the announcements for a chain from the MiGym API and stores the reply in Preferences
 * under that chain. getPromotionsData remembers the chain id, with spaces turned into underscores,
 * and sends the GET through a new MiGymNetworkService observed by PromotionsDAOHandler. The
 * handler saves the reply, then passes the raw data to this DAO's observers and removes them, so
 * callers must register again before each request.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private PromotionsDAOHandler promotionsDAOHandler;

    /**
     * Holds the id from the latest request and is used as the storage key when the reply is saved;
     * it is overwritten by each call.
     */
    private String chainID = "";


    public PromotionsDAO(Context context) {
        this.context = context;
        promotionsDAOHandler = new PromotionsDAOHandler();
    }

    /**
     * The request runs asynchronously. Its outcome reaches observers only through the handler, and
     * a failure while starting it is only logged.
     */
    public void getPromotionsData(String chainID){
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;
        this.chainID = chainID.replace(" ", "_");

        try {
        mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL+"chain/announcements?chain_id=%1s", chainID) ,context,false,showAlertDialogInErrorResponse,showToastInErrorResponse);
        if (mindbodyNetworkService.countObservers() > 0)
            mindbodyNetworkService.deleteObservers();

        mindbodyNetworkService.addObserver(promotionsDAOHandler);
        mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

    } catch (Exception e) {
        Log.d("getTellAFriendData Error", "" + e);
    }
}

    /**
     * class that implements the callback
     */
    class PromotionsDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            try {
                JSONObject response = new JSONObject(data.toString());
                Log.d("PromotionsDAO Response",""+response);
                 // The reply is written only if it parses as JSON, and it is saved in its
                 // re-serialised form.
                 Preferences.savePromotionsData(context, response.toString(), chainID);

            } catch (JSONException e) {
                    Log.d("PromotionsDAO Error", e.toString());
            }finally{
                // The finally block runs on success and on a JSONException alike, so observers
                // always get the raw data and are then all removed.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }

    }

}
