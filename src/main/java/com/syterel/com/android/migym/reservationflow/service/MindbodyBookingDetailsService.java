/*
 * Wraps MindbodyBookingDetailsDAO as an Observable. getBookingDetails forwards the CMS event id
 * and gym result id to the DAO. The inner handler republishes the MindbodyBookingDetails result to
 * this service's observers.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.MindbodyBookingDetailsDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;

import java.util.Observable;
import java.util.Observer;

public class MindbodyBookingDetailsService extends Observable {
	private MindbodyBookingDetailsDAO mindbodyBookingDetailsDAO;
	private MindbodyBookingDetailsServiceHandler bookingDetailsServiceHandler = new MindbodyBookingDetailsServiceHandler();
	
	public MindbodyBookingDetailsService(Context context) {
		mindbodyBookingDetailsDAO = new MindbodyBookingDetailsDAO(context);
		// Clears existing DAO observers so the handler is its only listener.
		if(mindbodyBookingDetailsDAO.countObservers() > 0) {
			mindbodyBookingDetailsDAO.deleteObservers();
		}
		mindbodyBookingDetailsDAO.addObserver(bookingDetailsServiceHandler);
	}
	
	public void getBookingDetails(String cmsEventId, String gymResultId) {
		mindbodyBookingDetailsDAO.getBookingDetails(cmsEventId, gymResultId);
	}
	
	class MindbodyBookingDetailsServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			MindbodyBookingDetails mindbodyBookingDetails = (MindbodyBookingDetails) data;
			setChanged();
			notifyObservers(mindbodyBookingDetails);
			clearChanged();
			// Detaches all observers after one result, so each new request needs its observer
			// added again before the call.
			deleteObservers();
		}
	}
}
