/*
 * Requests the notifications for a date range and gym, then republishes the response to this
 * object's own observers. getNotificationDetails builds a GET URL from the current chain name and
 * the arguments and creates a new MiGymNetworkService for it. It then subscribes the inner handler
 * and starts the request. When the service reports back, the handler checks that the payload
 * parses as a JSON object, forwards the raw data and removes every observer. Subscribers therefore
 * receive one response each and must subscribe again before the next request.
 */
package com.syterel.com.android.migym.notification.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListDAO extends Observable {

    private NotificationDetailsDAOHandler notificationDetailsDAOHandler;
    private Context context;
    /**
     * Replaced with a new service on every request.
     */
    private MiGymNetworkService mindbodyNetworkService;

    public NotificationListDAO(Context paramContext) {
	this.context = paramContext;
	this.notificationDetailsDAOHandler = new NotificationDetailsDAOHandler();
    }

    public void getNotificationDetails(String startDate, String endDate,String gymId, boolean showProgressbar) {
	boolean showAlertDialogInErrorResponse = false;
	boolean showToastInErrorResponse = false;
	String chainName = GymConfig.getInstance().getCurrentChainName();

	try {
		// The positional placeholders take chainName, startDate, endDate and gymId in that order,
		// inserted as given.
		mindbodyNetworkService = new MiGymNetworkService(String.format(
				GymConstants.MIGYM_API_BASE_URL + "notifications?chain_name=%1$s&start_date=%2$s&end_date=%3$s&gym_id=%4$s", chainName, startDate, endDate, gymId), 
		    this.context, showProgressbar, showAlertDialogInErrorResponse, showToastInErrorResponse);
	    
	    // Clears any observers the service holds so the handler is its only subscriber.
	    if (this.mindbodyNetworkService.countObservers() > 0)
		this.mindbodyNetworkService.deleteObservers();
	    this.mindbodyNetworkService.addObserver(this.notificationDetailsDAOHandler);
	    this.mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
	} catch (Exception e) {
	    Log.d("MindbodyBookingDetailsDAO getBookingDetails Exception", ""
		    + e);
	}

    }

    class NotificationDetailsDAOHandler implements Observer {

	public void update(Observable observable, Object data) {
	    try {
		// Parsing acts only as a check. A payload that is not a JSON object is logged and
		// observers are not notified.
		JSONObject json = new JSONObject(data.toString());
		Log.d("Booking Details Response", json.toString());

		// Observable notifies only while its changed flag is set, so setChanged must come first.
		setChanged();
		notifyObservers(data);
		clearChanged();
		// Removing all observers makes each subscription good for a single response.
		deleteObservers();
	    } catch (JSONException e) {
		Log.d("Booking Details Error", e.toString());
	    }
	}

    }
}
