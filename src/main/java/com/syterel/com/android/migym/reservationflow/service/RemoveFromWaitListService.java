/*
 * Wraps RemoveFromWaitListDAO as an Observable. removeFromWaitList forwards the event id and gym
 * result id to the DAO. The inner handler republishes each WaitListDetails result to this
 * service's observers.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.RemoveFromWaitListDAO;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;

import java.util.Observable;
import java.util.Observer;

public class RemoveFromWaitListService extends Observable {
	private RemoveFromWaitListDAO removeFromWaitListDAO;
	private RemoveFromWaitListServiceHandler removeFromWaitListServiceHandler = new RemoveFromWaitListServiceHandler();
	
	public RemoveFromWaitListService(Context context) {
		removeFromWaitListDAO = new RemoveFromWaitListDAO(context);
		// Clears existing DAO observers so the handler is its only listener.
		if(removeFromWaitListDAO.countObservers()>0) {
			removeFromWaitListDAO.deleteObservers();
		}
		removeFromWaitListDAO.addObserver(removeFromWaitListServiceHandler);
	}
	
	public void removeFromWaitList(String eventId, String gymResultId) {
		removeFromWaitListDAO.removeFromWaitList(eventId, gymResultId);
	}
	
	class RemoveFromWaitListServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			WaitListDetails waitListDetails = (WaitListDetails) data;
			// notifyObservers only fires while the changed flag is set, so setChanged must come
			// first.
			setChanged();
			notifyObservers(waitListDetails);
			clearChanged();
		}
	}
}
