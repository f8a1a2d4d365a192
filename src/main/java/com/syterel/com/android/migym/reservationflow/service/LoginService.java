/*
 * Wraps LoginDAO as an Observable for sign-in. authenticateUser forwards the credentials and gym
 * result id to the DAO. The inner handler republishes the resulting UserDeatils to this service's
 * observers and then detaches them all.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.reservationflow.dao.LoginDAO;
import com.syterel.com.android.migym.reservationflow.info.UserDeatils;

import java.util.Observable;
import java.util.Observer;

public class LoginService extends Observable {
	private LoginDAO mindbodyLoginDAO;
	private MindbodyLoginServiceHandler mindbodyLoginServiceHandler;

	public LoginService(Context context, String userName, String password,
			String gymResultId) {
		mindbodyLoginDAO = new LoginDAO(context, userName, password, gymResultId);
		mindbodyLoginServiceHandler = new MindbodyLoginServiceHandler();
		if (mindbodyLoginDAO.countObservers() > 0) {
			mindbodyLoginDAO.deleteObservers();
		}
		mindbodyLoginDAO.addObserver(mindbodyLoginServiceHandler);
	}
	
	public void authenticateUser(String userName, String password, String resultId){
		mindbodyLoginDAO.callLoginAPI(userName,password, resultId);
	}

	class MindbodyLoginServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			setChanged();
			UserDeatils mindbodyUserDeatils = (UserDeatils) data;
			notifyObservers(mindbodyUserDeatils);
			clearChanged();
			// Removes every observer after the first result, so a later authenticateUser call
			// reaches no listener unless observers are added again.
			deleteObservers();
		}
	}
}
