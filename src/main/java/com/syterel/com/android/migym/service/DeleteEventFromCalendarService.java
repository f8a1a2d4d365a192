/*
 * Passes an event id to a DeleteEventFromCalendarDAO and relays whatever the DAO reports to this
 * service's observers. After construction the inner handler is the DAO's sole observer. It
 * re-broadcasts the data unchanged and then removes every observer of this service, so each
 * listener gets one result.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.DeleteEventFromCalendarDAO;

import java.util.Observable;
import java.util.Observer;

public class DeleteEventFromCalendarService extends Observable {

    private DeleteEventFromCalendarHandler deleteEventFromCalendarHandler = new DeleteEventFromCalendarHandler();
    private DeleteEventFromCalendarDAO deleteEventFromCalendarDAO;
    public DeleteEventFromCalendarService(Context context) {
        deleteEventFromCalendarDAO = new DeleteEventFromCalendarDAO(context);
        if (deleteEventFromCalendarDAO.countObservers() > 0) {
            deleteEventFromCalendarDAO.deleteObservers();
        }
        deleteEventFromCalendarDAO.addObserver(deleteEventFromCalendarHandler);
    }

    public void deleteEventFromCalendarAPI(String selectedEventID) {
        deleteEventFromCalendarDAO.deleteEventFromCalendar(selectedEventID);
    }

    class DeleteEventFromCalendarHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // Because of this, listeners must be registered again before each
            // deleteEventFromCalendarAPI call to hear its outcome.
            deleteObservers();
        }
    }
}
