/*
 * Wraps WaitlistPackagesDAO as an Observable with two request paths, getWaitlistPackages and
 * getEZFacilityWaitlistPackages, each taking an event id and a gym result id. Whichever DAO call
 * answers, the single inner handler republishes its WaitListDetails to this service's observers,
 * so the payload type does not reveal which path produced it.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.WaitlistPackagesDAO;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;

import java.util.Observable;
import java.util.Observer;

public class WaitListPackagesService extends Observable {
	private WaitlistPackagesDAO waitlistPackagesDAO;
	private WaitlistPackagesServiceHandler waitlistPackagesServiceHandler = new WaitlistPackagesServiceHandler();
	
	public WaitListPackagesService(Context context) {
		waitlistPackagesDAO = new WaitlistPackagesDAO(context);
		// Clears existing DAO observers so the handler is its only listener.
		if(waitlistPackagesDAO.countObservers()>0) {
			waitlistPackagesDAO.deleteObservers();
		}
		waitlistPackagesDAO.addObserver(waitlistPackagesServiceHandler);
	}
	
	public void getWaitlistPackages(String eventId, String gymResultId) {
		waitlistPackagesDAO.getWaitlistPackages(eventId, gymResultId);
	}
	
	public void getEZFacilityWaitlistPackages(String eventId, String gymResultId) {
		waitlistPackagesDAO.getEZFacilityWaitlistPackages(eventId, gymResultId);
	}
	
	class WaitlistPackagesServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			WaitListDetails waitListDetails = (WaitListDetails) data;
			setChanged();
			notifyObservers(waitListDetails);
			clearChanged();
		}
	}
}
