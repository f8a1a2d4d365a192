/*
 * Asks an EventCategorySubcategoryAPIResultListDAO for a gym's event categories and forwards the
 * DAO's data, unchanged, to this service's observers. The constructor clears any observers the DAO
 * already holds, so the inner handler is its only listener.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.EventCategorySubcategoryAPIResultListDAO;

import java.util.Observable;
import java.util.Observer;

public class EventCategorySubcategoryAPIService extends Observable {

    private EventCategoriesServiceHandler eventCategoriesServiceHandler = new EventCategoriesServiceHandler();
    private EventCategorySubcategoryAPIResultListDAO mindbodyBookingDetailsDAO;

    public EventCategorySubcategoryAPIService(Context context) {
        mindbodyBookingDetailsDAO = new EventCategorySubcategoryAPIResultListDAO(context);
        if (mindbodyBookingDetailsDAO.countObservers() > 0) {
            mindbodyBookingDetailsDAO.deleteObservers();
        }
        mindbodyBookingDetailsDAO.addObserver(eventCategoriesServiceHandler);
    }

    public void getEventCategories(String gymResultId) {
        mindbodyBookingDetailsDAO.getEventCategories(gymResultId);
    }

    class EventCategoriesServiceHandler implements Observer{

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // Removing all observers makes delivery one-shot: a later getEventCategories call
            // reaches nobody unless observers are registered again.
            deleteObservers();
        }
    }
}
