/*
 * Asks a HomescreenImagesDAO for a gym's home screen images and signals this service's observers
 * when the DAO reports. The inner handler is the DAO's only observer. Observers stay registered,
 * so they are told about every later result too.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.HomescreenImagesDAO;

import java.util.Observable;
import java.util.Observer;

public class HomescreenImagesService extends Observable {

    private HomescreenImageServiceHandler homescreenImageServiceHandler = new HomescreenImageServiceHandler();
    private HomescreenImagesDAO homescreenImagesDAO;

    public HomescreenImagesService(Context context) {
        homescreenImagesDAO = new HomescreenImagesDAO(context);
        if (homescreenImagesDAO.countObservers() > 0) {
            homescreenImagesDAO.deleteObservers();
        }
        homescreenImagesDAO.addObserver(homescreenImageServiceHandler);
    }

    public void getHomescreenImages(String gymResultId) {
        homescreenImagesDAO.getHomescreenImages(gymResultId);
    }

    class HomescreenImageServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            // The no-argument form delivers null as the data; the DAO's payload is not passed on.
            notifyObservers();
            clearChanged();
        }
    }
}
