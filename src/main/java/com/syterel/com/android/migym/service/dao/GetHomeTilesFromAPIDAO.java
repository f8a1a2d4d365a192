package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO class to uses network service to call the api
 * and respond back using Observer
 */
public class GetHomeTilesFromAPIDAO extends Observable {

    /*Member variables*/
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private GetHomeTilesHandler getHomeTilesHandler;

    public GetHomeTilesFromAPIDAO(Context context) {
        this.context = context;

        /*Initialize a GetHomeTiles handler*/
        getHomeTilesHandler = new GetHomeTilesHandler();

    }

    /*Public method to call the home screen API using the network service
    * for the selected gym*/
    public void getUpdatedHomeTiles() {

        // The preference value "0" means no gym id is stored, so the code falls back to the
        // selected gym, if one exists.
        String gymResultID = Preferences.getSelectedGymIDFromPreference(context);

        // If the preference value is "0" and no gym is selected, the request is still sent with
        // gym_id=0.
        if (gymResultID.equals("0")
                && GymManager.getInstance(context).getSelectedGym() != null) {
            gymResultID = GymManager.getInstance(context).getSelectedGym().getGymResultId();
        }

        try {

            //Initialize network service
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL + "home_screen" +
                            "?" + "gym_id=%1s",
                    gymResultID), context, false, false, false);
            /*Add observer to the dao class*/
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            // Any previous listener is removed so that only this handler receives the response.
            mindbodyNetworkService.addObserver(getHomeTilesHandler);

            /*Call network service execute method*/
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            //set exception
            Log.d("UpdateAppConfigDAO getupdatedLocationConfigFromAPI Exception", "" + e);
        }
    }


    /*An Observer class to observe the Data Model class*/
    class GetHomeTilesHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                // The response is parsed only for logging, and observers receive the unparsed
                // data.
                JSONObject result = new JSONObject(data.toString());
                Log.d("UpdateAppConfigDAO Details Response", result.toString());
            } catch (JSONException e) {
                Log.d("UpdateAppConfigDAO Details Error", e.toString());
            } finally {
                /*Notify the observers class*/
                setChanged();
                // Observers are notified whether or not the response is valid JSON, and they are
                // cleared afterwards, so callers must re-subscribe before each refresh.
                notifyObservers(data);
                clearChanged();
                deleteObservers();

            }
        }
    }
}
