/*
 * Geocodes an address and passes the result on to this class's observers. getGymByAddress creates
 * a GeoCoderService, attaches a new LocationHandler to it and requests a geocode. When the service
 * calls the handler back, the handler stores the GeoLocation in the outer geoLocation field and
 * calls notifyObservers on this SearchManager with it. setSelectedGymFromPreference writes the
 * chosen gym into the shared Singleton.
 */
package com.syterel.com.android.migym.Business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.datamodels.GeoLocation;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.service.GeoCoderService;

import java.util.Observable;
import java.util.Observer;

public class SearchManager extends Observable{

	private SQLiteDatabase db;
	private static SearchManager searchManager;
	private MasterDAO masterDAO;
	private Context myContext;
	private GeoLocation geoLocation;


	public SearchManager(Context mContext) {
		this.myContext = mContext;
		masterDAO = new MasterDAO(myContext);
		
	}
	
	/**
	 * Builds the shared instance on the first call only, so a context passed on later calls is
	 * ignored.
	 */
	public static SearchManager getInstance(Context mContext) {
		if (searchManager == null) {
			searchManager = new SearchManager(mContext);
		}
		return searchManager;
	}


	public void setSelectedGymFromPreference(Gym selectedGym) throws Exception {
		
		Singleton.getInstance().setSelectedGym(selectedGym);
		// Replaces the MasterDAO built in the constructor with the one returned by
		// MasterDAO.getInstance.
		masterDAO = MasterDAO.getInstance(myContext);
	}
	
	
	public void getGymByAddress(Context mContext, String address){
		LocationHandler locationHandler = new LocationHandler();
		
		GeoCoderService geoCoderService = new GeoCoderService(mContext);
		// The service was created just above, so this clears any observers it already holds and
		// leaves the handler as its only observer.
		if (geoCoderService.countObservers()>0) {
			geoCoderService.deleteObservers();
		}
		geoCoderService.addObserver(locationHandler);
		geoCoderService.getGeoCode(address);
	}
	
	
	public class LocationHandler implements Observer{

		@Override
		public void update(Observable observable, Object data) {
			geoLocation = (GeoLocation)data;
			// java.util.Observable delivers nothing from notifyObservers unless setChanged was
			// called first.
			setChanged();
			notifyObservers(geoLocation);
			Log.d("SerchManager RESPONSE", "" + geoLocation.getLatitude());
			
		}

		
	}
	
}
