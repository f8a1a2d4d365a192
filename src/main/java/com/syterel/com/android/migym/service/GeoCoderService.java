/*
 * Fetches a geocoding response over GET and turns it into a GeoLocation for observers. Each
 * getGeoCode call builds a fresh NetworkService for the URL, with the shared handler as its only
 * observer. When the response string arrives, the handler parses it, hands the GeoLocation to this
 * service's observers and then drops them all, so each registration receives one location.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Data.datamodels.GeoLocation;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCoderService extends Observable {

    private Context context;
    private NetworkService networkService;

    private GeoCoderServiceHanler coderServiceHanler;
    private GeoLocation geoLocation;

    public GeoCoderService(Context context) {

        this.context = context;
        coderServiceHanler = new GeoCoderServiceHanler();
    }

    public void getGeoCode(final String url) {

        networkService = new NetworkService(url, context);
        if (networkService.countObservers() > 0) {
            networkService.deleteObservers();
        }
        networkService.addObserver(coderServiceHanler);
        try {
            // Failures to start the request are only logged, and observers are not notified in
            // that case.
            networkService.Execute(NetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Log.d("GeoCoderService Exception", "" + e.getMessage());
        }

    }

    /**
     * Fills a new GeoLocation step by step: status first, then lat and lng from
     * results[0].geometry.location. Any failure is logged and leaves the later fields unset. For
     * example, an empty results array makes getJSONObject(0) throw, so observers still get a
     * location with only its status set. The empty string sent when offline fails at the
     * JSONObject constructor, so nothing is set.
     */
    private void parseResponseData(final Object object) {

        geoLocation = new GeoLocation();

        String jsonData = (String) object;

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            String statusMsg = jsonObject.getString("status");
            geoLocation.setStatus(statusMsg);

            JSONArray resultsJSONArray = jsonObject.getJSONArray("results");

            JSONObject firstCompleteAddressObject = resultsJSONArray.getJSONObject(0);
            JSONObject geometryJSONObject = firstCompleteAddressObject.getJSONObject("geometry");
            JSONObject locationJSONObject = geometryJSONObject.getJSONObject("location");

            String latitude = "" + locationJSONObject.getString("lat");
            String longitude = "" + locationJSONObject.getString("lng");

            geoLocation.setLatitude(Double.parseDouble(latitude));
            geoLocation.setLongitude(Double.parseDouble(longitude));

        } catch (Exception e) {
            Log.d("GeoCoderService ParseException", "" + e.getMessage());
        }
    }

    class GeoCoderServiceHanler implements Observer {

        @Override
        public void update(final Observable observable, final Object data) {

            // The changed flag is set before parsing, so observers are notified even when parsing
            // failed.
            setChanged();
            parseResponseData(data);
            notifyObservers(geoLocation);
            clearChanged();
            deleteObservers();
        }
    }
}
