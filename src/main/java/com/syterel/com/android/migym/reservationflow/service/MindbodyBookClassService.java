/*
 * Wraps MindbodyBookClassDAO as an Observable. bookClass forwards the CMS event id and gym result
 * id to the DAO. The inner handler republishes each MindbodyBookClass result to this service's
 * observers, which stay registered across calls.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.MindbodyBookClassDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;

import java.util.Observable;
import java.util.Observer;

public class MindbodyBookClassService extends Observable {
	private MindbodyBookClassDAO bookClassDAO;
	private MindbodyBookClassServiceHandler bookClassServiceHandler = new MindbodyBookClassServiceHandler();
	public MindbodyBookClassService(Context context) {
		bookClassDAO = new MindbodyBookClassDAO(context);
		// Clears any observers already on the DAO so the handler is its only listener.
		if(bookClassDAO.countObservers() > 0) {
			bookClassDAO.deleteObservers();
		}
		bookClassDAO.addObserver(bookClassServiceHandler);
	}
	
	public void bookClass(String cmsEventId, String gymResultId) {
		bookClassDAO.bookClass(cmsEventId, gymResultId);
	}
	
	class MindbodyBookClassServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			// data must be a MindbodyBookClass or null; any other type throws ClassCastException.
			MindbodyBookClass mindbodyBookClass = (MindbodyBookClass) data;
			setChanged();
			notifyObservers(mindbodyBookClass);
			clearChanged();
		}
	}
}
