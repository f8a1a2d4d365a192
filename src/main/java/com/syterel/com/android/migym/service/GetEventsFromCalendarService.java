/*
 * Forwards a device id and a start and end date to a GetEventsFromCalendarDAO and relays its data
 * to this service's observers. The constructor makes the inner handler the DAO's sole observer.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.GetEventsFromCalendarDAO;

import java.util.Observable;
import java.util.Observer;

public class GetEventsFromCalendarService extends Observable {

    private GetEventsFromCalendarHandler updateLocationConfigHandler = new GetEventsFromCalendarHandler();
    private GetEventsFromCalendarDAO getEventsFromCalendarDAO;
    public GetEventsFromCalendarService(Context context) {
        getEventsFromCalendarDAO = new GetEventsFromCalendarDAO(context);
        if (getEventsFromCalendarDAO.countObservers() > 0) {
            getEventsFromCalendarDAO.deleteObservers();
        }
        getEventsFromCalendarDAO.addObserver(updateLocationConfigHandler);
    }

    public void getEventsFromCalendarAPI(String device_id,String start_date,String end_date) {
        getEventsFromCalendarDAO.getEventsFromCalendar(device_id,start_date,end_date);
    }

    class GetEventsFromCalendarHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // Each result is delivered once and all observers are then removed, so they must
            // register again before the next getEventsFromCalendarAPI call.
            deleteObservers();
        }
    }
}
