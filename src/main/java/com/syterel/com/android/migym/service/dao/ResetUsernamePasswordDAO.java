/*
 * Asks the MiGym API, with a POST, for the reset links of the currently selected gym and hands the
 * raw reply to this DAO's observers. getResetUsernamePasswordLinks reads the gym id from
 * Preferences and sends the request through a new MiGymNetworkService observed by
 * ResetUsernamePasswordDAOHandler. The handler only parses the reply to log it, forwards the
 * unparsed data and then removes every observer, so callers must register again before each
 * request.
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

public class ResetUsernamePasswordDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private ResetUsernamePasswordDAOHandler resetUsernamePasswordDAOHandler;


    public ResetUsernamePasswordDAO(Context context) {
        this.context = context;
        resetUsernamePasswordDAOHandler = new ResetUsernamePasswordDAOHandler();
    }

    
    /**
     * The gym id is read from Preferences at call time, so the gym selected at that moment decides
     * the request. Errors while starting the request are only logged, and observers then get no
     * callback.
     */
    public void getResetUsernamePasswordLinks(){
        String gymResultID = Preferences.getSelectedGymIDFromPreference(context);
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;

        try {
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL+"reset?gym_id=%1s", gymResultID) ,context,true,showAlertDialogInErrorResponse,showToastInErrorResponse);
        if (mindbodyNetworkService.countObservers() > 0)
            mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(resetUsernamePasswordDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);

    } catch (Exception e) {
        Log.d("getResetUsernamePasswordLinks Error", "" + e);
    }
}

    /**
     * class that implements the callback
     */
    class ResetUsernamePasswordDAOHandler implements Observer {

        /**
         * Parsing here serves only the log line. A reply that is not valid JSON is logged as an
         * error and still forwarded unchanged.
         */
        @Override
        public void update(Observable observable, Object data) {

            try {
                JSONObject response = new JSONObject(data.toString());
                Log.d("PromotionsDAO Response",""+response);


            } catch (JSONException e) {
                    Log.d("PromotionsDAO Error", e.toString());
            }finally{
                setChanged();
                notifyObservers(data);
                clearChanged();
                // Removing the observers after notifying makes each registration good for a single
                // response.
                deleteObservers();
            }
        }

    }

}
