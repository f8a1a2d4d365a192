/*
 * Sits between callers and NotificationListDAO. The constructor creates the DAO and makes the
 * inner handler its only observer. getNotificationDetails simply delegates the request. When the
 * DAO reports, the handler relays the same data to this service's observers and then removes them
 * all, so each caller subscription serves one response.
 */
package com.syterel.com.android.migym.notification.service;

import android.content.Context;

import com.syterel.com.android.migym.notification.dao.NotificationListDAO;

import java.util.Observable;
import java.util.Observer;

public class NotificationListService extends Observable {

    private NotificationDetailsServiceHandler notificationDetailsServiceHandler;
    private NotificationListDAO notificationListDAO;

    public NotificationListService(Context context) {
	this.notificationDetailsServiceHandler = new NotificationDetailsServiceHandler();
	this.notificationListDAO = new NotificationListDAO(context);
	if (this.notificationListDAO.countObservers() > 0)
	    this.notificationListDAO.deleteObservers();
	this.notificationListDAO.addObserver(this.notificationDetailsServiceHandler);
    }

    public void getNotificationDetails(String startDate, String endDate, String gymId, boolean showProgressbar) {
	this.notificationListDAO.getNotificationDetails(startDate, endDate, gymId,showProgressbar);

    }

    class NotificationDetailsServiceHandler implements Observer {

	public void update(Observable observable, Object data) {

	    // The changed flag must be set for notifyObservers to reach anyone. Observers are then
	    // dropped, so callers subscribe again per request.
	    setChanged();
	    notifyObservers(data);
	    clearChanged();
	    deleteObservers();

	}
    }

}
