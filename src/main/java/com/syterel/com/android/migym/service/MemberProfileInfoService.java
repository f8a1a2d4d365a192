/*
 * Fetches the member's profile through a MemberProfileInfoDAO, which takes no arguments here, and
 * relays its data to this service's observers. The inner handler is made the DAO's only observer
 * in the constructor.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.MemberProfileInfoDAO;

import java.util.Observable;
import java.util.Observer;

public class MemberProfileInfoService extends Observable {

    private MemberProfileInfoHandler memberProfileInfoHandler = new MemberProfileInfoHandler();

    private MemberProfileInfoDAO getMemberProfileInfoDAO;

    public MemberProfileInfoService(Context context) {

        getMemberProfileInfoDAO = new MemberProfileInfoDAO(context);
        if (getMemberProfileInfoDAO.countObservers() > 0) {
            getMemberProfileInfoDAO.deleteObservers();
        }
        getMemberProfileInfoDAO.addObserver(memberProfileInfoHandler);
    }

    public void getMemberProfileDetails() {
        getMemberProfileInfoDAO.getMemberProfileInfoFromAPI();
    }

    class MemberProfileInfoHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // All observers are removed after the first result, so each getMemberProfileDetails
            // call needs its listeners added again.
            deleteObservers();
        }
    }
}
