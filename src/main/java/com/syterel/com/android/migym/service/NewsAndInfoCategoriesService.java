/*
 * Requests news and info categories for a gym through a NewsAndInfoCategoriesDAO, passing a flag
 * that selects loading from cache, and relays the DAO's data to this service's observers. The
 * inner handler is the DAO's only observer after construction.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.NewsAndInfoCategoriesDAO;

import java.util.Observable;
import java.util.Observer;

public class NewsAndInfoCategoriesService extends Observable {

    private NewsAndInfoCategoriesServiceHandler newsAndInfoCategoriesServiceHandler = new NewsAndInfoCategoriesServiceHandler();
    private NewsAndInfoCategoriesDAO gymContactInfoDAO;

    public NewsAndInfoCategoriesService(Context context) {
        gymContactInfoDAO = new NewsAndInfoCategoriesDAO(context);
        if (gymContactInfoDAO.countObservers() > 0) {
            gymContactInfoDAO.deleteObservers();
        }
        gymContactInfoDAO.addObserver(newsAndInfoCategoriesServiceHandler);
    }

    public void getNewsAndInfoCategories(String gymResultId, boolean isLoadFromCache) {
        gymContactInfoDAO.getNewsAndInfoCategories(gymResultId, isLoadFromCache);
    }

    class NewsAndInfoCategoriesServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            // Observers are not removed here, so one registration hears every report the DAO makes
            // over this service's life, for each later call too.
            clearChanged();
        }
    }
}
