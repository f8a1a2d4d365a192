/*
 * Requests the current chain's gym list from the MiGym API and forwards the JSON reply for
 * asynchronous processing. getGymsListForChain builds the URL and starts a POST through a new
 * MiGymNetworkService, with the inner handler as its observer. When the reply arrives, the handler
 * passes it to GymManager.readChainGymsAsynchronously and then notifies this DAO's own observers
 * without data.
 */
package com.syterel.com.android.migym.favorites.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorite screen API JSON Response Observable/Observer handle using Observer
 * MiGymNetworkService - API network initiation calls(Call getGymsListForChain method)
 */

public class ChainGymsDAO extends Observable {

    private final Context context;

    //Api initial location info Observer
    private final ChainGymsDAOPackageHandler chainGymsDAOHandler;
    private MiGymNetworkService mindbodyNetworkService;

    public ChainGymsDAO(Context context) {
        this.context = context;
        chainGymsDAOHandler = new ChainGymsDAOPackageHandler();

    }

    //API call Chain Gym list Search/All Gyms List
    public void getGymsListForChain(String searchText, String latitude, String longitude,String unit_of_measure) {

        boolean showAlertDialogInErrorResponse = true;
        boolean showToastInErrorResponse = false;
        try {
            String chain_name = GymConfig.getInstance().getCurrentChainName();
            // All whitespace in the finished URL is stripped, including in the chain name. The
            // search text is trimmed and encoded first, so " Main St " becomes Main+St and keeps
            // its word break. A null search is formatted as the text null.
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL
                            + "chain_gyms?chain_name=%1s&search=%2s&lat=%3s&lon=%4s&unit_of_measure=%5s",
                    chain_name, searchText == null ? null : URLEncoder.encode(searchText.trim(), "UTF-8"),
                    latitude, longitude,unit_of_measure)
                    .replaceAll("\\s+", "");

            //Network service API call initiate
            mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    false, showAlertDialogInErrorResponse, showToastInErrorResponse);

            // Observers already on the service are dropped so that only the inner handler receives
            // this reply.
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(chainGymsDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);

        } catch (Exception e) {
            // Setup or encoding failures are only logged, and this DAO's observers are not
            // notified.
            Log.d("chainGymsAPI Exception", "" + e);

        }

    }

    //Observer handler to handle Network service(API) JSON Response
    class ChainGymsDAOPackageHandler implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            try {
                // A reply that is not a JSON object is logged, and observers are not told.
                JSONObject response = new JSONObject(arg.toString());

                Log.d("chainGymsAPI Response", response.toString());

                GymManager gymManager = GymManager.getInstance(context);
                //Async method call to process response
                gymManager.readChainGymsAsynchronously(context, response.toString());

                // notifyObservers does nothing unless the changed flag is set. Observers get no
                // argument, so they must read the results elsewhere.
                setChanged();
                notifyObservers();
                clearChanged();

            } catch (JSONException e) {
                Log.d("chainGymsAPI Error", e.toString());
            }

        }
    }
}
