/*
 * Requests news and info pages for a gym through a NewsAndInfoPagesDAO, with a flag for loading
 * from cache, and passes the DAO's data, unchanged, to this service's observers. The constructor
 * leaves the inner handler as the DAO's only observer.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.NewsAndInfoPagesDAO;

import java.util.Observable;
import java.util.Observer;

public class NewsAndinfoPagesService extends Observable {

    private NewsAndInfoPagesServiceHandler newsAndInfoPagesServiceHandler = new NewsAndInfoPagesServiceHandler();
    private NewsAndInfoPagesDAO newsAndInfoPagesDAO;

    public NewsAndinfoPagesService(Context context) {
        newsAndInfoPagesDAO = new NewsAndInfoPagesDAO(context);
        if (newsAndInfoPagesDAO.countObservers() > 0) {
            newsAndInfoPagesDAO.deleteObservers();
        }
        newsAndInfoPagesDAO.addObserver(newsAndInfoPagesServiceHandler);
    }

    public void getNewsInfoPages(String gymResultID, boolean isLoadFromCache) {
        newsAndInfoPagesDAO.getNewsInfoPages(gymResultID,isLoadFromCache);
    }

    class NewsAndInfoPagesServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            // Observers stay registered after each result, so repeated getNewsInfoPages calls keep
            // reaching the same listeners.
            clearChanged();
        }
    }
}
