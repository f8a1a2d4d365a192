/*
 * Forwards a calendar add request to an AddEventToCalendarDAO and passes the DAO's result on,
 * unchanged, to this service's own observers. The constructor makes the inner handler the DAO's
 * only observer. Callers must register their observers before the DAO reports back, because the
 * handler removes them all after the first notification.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.AddEventToCalendarDAO;

import java.util.Observable;
import java.util.Observer;

public class AddEventToCalendarService extends Observable {

    private AddEventToCalendarHandler addEventToCalendarHandler = new AddEventToCalendarHandler();
    private AddEventToCalendarDAO updateLocationConfigDAO;
    public AddEventToCalendarService(Context context) {
        updateLocationConfigDAO = new AddEventToCalendarDAO(context);
        if (updateLocationConfigDAO.countObservers() > 0) {
            updateLocationConfigDAO.deleteObservers();
        }
        updateLocationConfigDAO.addObserver(addEventToCalendarHandler);
    }

    public void addEventToCalendar(String gym_id,String device_id,String class_name,String class_category,String class_instructor_name,String class_start_date,String class_start_time) {
        updateLocationConfigDAO.addEventToCalendar(gym_id,device_id,class_name,class_category,class_instructor_name,class_start_date,class_start_time);
    }

    class AddEventToCalendarHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
            // Every observer is dropped after one result, so a second addEventToCalendar call
            // reaches nobody unless observers are added again.
            deleteObservers();
        }
    }
}
