/*
 * Requests the feature settings for the current chain from the MiGym API and hands the raw reply
 * to this DAO's observers. getupdatedAppConfigFromAPI takes the chain name from the GymConfig
 * singleton, builds the URL and sends a GET through a new MiGymNetworkService, possibly served
 * from cache. The handler parses the reply only to log it, forwards the unparsed data and then
 * removes every observer, so each registration covers one response.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppConfigDAO extends Observable {

    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    private UpdateAppConfigDAOHandler updateAppConfigDAOHandler;


    public UpdateAppConfigDAO(Context context) {
        this.context = context;
        updateAppConfigDAOHandler = new UpdateAppConfigDAOHandler();
    }

    /**
     * isLoadFromCache is passed straight to the network service. Unlike the other requests here,
     * errors are set to show an alert dialog instead of a toast.
     */
    public void getupdatedAppConfigFromAPI(boolean isLoadFromCache){

        boolean showAlertDialogInErrorResponse = true;
        boolean showToastInErrorResponse = false;
        // The chain name comes from shared GymConfig state when the call is made, so that state
        // must already hold the current chain.
        String chainName = GymConfig.getInstance().getCurrentChainName();

        try {
            mindbodyNetworkService = new MiGymNetworkService(String.format(GymConstants.MIGYM_API_BASE_URL+"chain_features?chain_name=%1s", chainName) ,context, false,showAlertDialogInErrorResponse,showToastInErrorResponse,isLoadFromCache);
            if (mindbodyNetworkService.countObservers() > 0)
            mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(updateAppConfigDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

        } catch (Exception e) {
                Log.d("UpdateAppConfigDAO getupdatedLocationConfigFromAPI Exception", ""+e);

        }
    }


    class UpdateAppConfigDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            try {
                // String.valueOf turns a null data into the text "null", which fails to parse as a
                // JSONObject; the failure is logged and the null is still forwarded.
                JSONObject response = new JSONObject(String.valueOf(data));
                Log.d("UpdateAppConfigDAO Details Response",""+response);


            } catch (JSONException e) {
                    Log.d("UpdateAppConfigDAO Details Error", e.toString());
            }finally{
                // Observers get the data exactly as the service delivered it, and are then all
                // removed.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }

    }

}
