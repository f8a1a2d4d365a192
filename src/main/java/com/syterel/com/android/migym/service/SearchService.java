package com.syterel.com.android.migym.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

import java.util.Observable;
import java.util.Observer;

/**
 * Searches the gyms of the app's organization by text near a position (the aggregate app's search
 * screen). The answer is kept as the raw response text ({"result":{"gyms":[...]}}) and the
 * observers are told when it arrives; they read it with getResult(), which is null when the search
 * brought nothing back.
 */
public class SearchService extends Observable {

    private static final String TAG = SearchService.class.getSimpleName();

    private final Context context;
    private final SearchServiceHandler searchServiceHandler = new SearchServiceHandler();
    private String result;

    public SearchService(Context context) {
        this.context = context;
    }

    public String getResult() {
        return result;
    }

    /**
     * Asks for the organization's gyms matching searchText, nearest to latitude/longitude first.
     */
    public void getSearchGym(String searchText, String latitude, String longitude) {
        // Organization and search text are URL-encoded, and the text is trimmed (null searches
        // with empty text). Latitude and longitude go in as given. The values fill the search
        // URL's format in this order: organization, text, latitude, longitude.
        String url = String.format(GymConstants.MIGYM_API_BASE_URL + GymConstants.MIGYM_API_GYM_SEARCH_URL,
                Uri.encode(organizationName()), Uri.encode(searchText == null ? "" : searchText.trim()),
                latitude, longitude);
        // Each search gets a new NetworkService, observed by the same handler.
        NetworkService networkService = new NetworkService(url, context);
        networkService.addObserver(searchServiceHandler);
        try {
            networkService.Execute(NetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Log.d(TAG, "getSearchGym " + e);
        }
    }

    /**
     * The organization named by the chain features; before those are known, the configured chain
     * name stands for it.
     */
    private String organizationName() {
        GymConfig gymConfig = GymConfig.getInstance();
        String name = gymConfig.getOrganizationName();
        // An empty organization name falls back to the chain name. If both are missing, "" is
        // used.
        if (TextUtils.isEmpty(name)) {
            name = gymConfig.getCurrentChainName();
        }
        return name == null ? "" : name;
    }

    class SearchServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // An empty answer (offline) or a failed request counts as no result.
            result = (data == null || data.toString().length() == 0) ? null : data.toString();
            setChanged();
            // Observers receive the same value that getResult() returns.
            notifyObservers(result);
            clearChanged();
        }
    }
}
