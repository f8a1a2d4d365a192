/*
 * Wraps AddToWaitListDAO as an Observable. addToWaitList passes the event, item and gym result ids
 * to the DAO. An inner handler registered on the DAO republishes each WaitListDetails result to
 * this service's own observers.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.AddToWaitListDAO;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;

import java.util.Observable;
import java.util.Observer;

public class AddToWaitListService extends Observable {
	private AddToWaitListDAO addToWaitListDAO;
	private AddToWaitListServiceHandler addToWaitListServiceHandler = new AddToWaitListServiceHandler();
	
	public AddToWaitListService(Context context) {
		addToWaitListDAO = new AddToWaitListDAO(context);
		// Drops any observers already on the DAO, so the handler below is its only listener.
		if(addToWaitListDAO.countObservers()>0) {
			addToWaitListDAO.deleteObservers();
		}
		addToWaitListDAO.addObserver(addToWaitListServiceHandler);
	}
	
	public void addToWaitList(String eventId, String itemId, String gymResultId) {
		addToWaitListDAO.addToWaitList(eventId, itemId, gymResultId);
	}
	
	class AddToWaitListServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			WaitListDetails waitListDetails = (WaitListDetails) data;
			// Without setChanged, notifyObservers would skip every observer.
			setChanged();
			notifyObservers(waitListDetails);
			clearChanged();
		}
	}
}
