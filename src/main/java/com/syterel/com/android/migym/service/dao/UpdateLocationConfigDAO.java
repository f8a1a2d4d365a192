/*
 * Loads the schedule and feature settings for the selected gym from the MiGym API and passes the
 * raw reply to GymManager for saving. getupdatedLocationConfigFromAPI works out the gym id and
 * sends a GET through a new MiGymNetworkService observed by the inner handler. The handler hands
 * the reply to the GymManager given to the constructor, then forwards the raw data to this DAO's
 * observers and removes them.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

public class UpdateLocationConfigDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private UpdateAppConfigDAOHandler updateAppConfigDAOHandler;


    /**
     * The GymManager passed here is the one that stores replies; the gym id lookup uses
     * GymManager.getInstance(context) instead.
     */
    public UpdateLocationConfigDAO(Context context, GymManager gymManager) {
        this.context = context;
        this.updateAppConfigDAOHandler = new UpdateAppConfigDAOHandler(gymManager);
    }

    public void getupdatedLocationConfigFromAPI(boolean isLoadFromCache){

        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;
        String gymResultID = Preferences.getSelectedGymIDFromPreference(context);
        // A stored id of "0" falls back to the result id of the gym selected in GymManager, if one
        // exists; otherwise "0" is sent as it is.
        if(gymResultID.equals("0") && GymManager.getInstance(context).getSelectedGym() != null){
            gymResultID = GymManager.getInstance(context).getSelectedGym().getGymResultId();
        }

        try {
            // No whitespace is stripped here, so the club id goes into the URL exactly as read,
            // padded to at least one character by %1s.
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL+"location/schedule?club_id=%1s", gymResultID) ,context, false,showAlertDialogInErrorResponse,showToastInErrorResponse,isLoadFromCache);
            if (mindbodyNetworkService.countObservers() > 0)
            mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(updateAppConfigDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

    } catch (Exception e) {
        Log.d("UpdateAppConfigDAO getupdatedLocationConfigFromAPI Exception", ""+e);

    }
}


    class UpdateAppConfigDAOHandler implements Observer {
        private final GymManager gymManager;

        public UpdateAppConfigDAOHandler(GymManager gymManager) {
            this.gymManager = gymManager;
        }

        @Override
        public void update(Observable observable, Object data) {

            try {
                // A null reply is not saved, but observers are still notified with null in the
                // finally block.
                if(data!= null) {
                    gymManager.saveLocationFeaturesDataAsynchronously(data.toString());

                }

            } catch (Exception e) {
                Log.d("UpdateAppConfigDAO Details Error", e.toString());
            }finally{
                // Any exception from saving is logged and swallowed, and the observers are still
                // notified and then removed.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }

    }

}
