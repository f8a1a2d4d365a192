/*
 * Serializable bean for one class session's booking details, with a helper that turns a date
 * string into a Date.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MindbodyBookingDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public String statusCode;
    public String statusMessage;
    public String className;
    public String startDate;
    public String description;
    public String instructorPictureURL;
    public String instructorPhone;
    public String instructorDescription;
    public String instructorName;
    public String maxCapacity;
    public String currentCapacity;
    public String currentWaitlist;
    public String instructor;
    /**
     * Separate from waitlistEnabled below; nothing here keeps the two flags in step.
     */
    public boolean waitlist_enabled;
    public String gymResultId;
    public String gymName;
    public String cmsEventId;
    public String endDate;
    public boolean bookable = false;
    public boolean isBooked = false;
    public boolean isErrorResponse = false;
    public String bookable_start_date;
    public String bookable_end_date;
    public String cancellable_end_date;
    public String booking_status;
    /**
     * Starts at zero until a price is assigned.
     */
    public double price = 0.00;
    public String errorTitle;
    public String errorMessage;
    public String client_id;
    public boolean waitlistEnabled;
    public boolean isInstructorBioExist;


    public MindbodyBookingDetails() {
        super();
    }

    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm" in the default locale, ignoring this object's
     * fields. Any failure, including null input or text in another shape, is swallowed and null is
     * returned, so callers must check for null. Text after the minutes is ignored.
     */
    public Date getStartingDate(String dateString) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date convertedCurrentDate = null;
        try {
            convertedCurrentDate = format.parse(dateString);
        } catch (Exception e) {
        }
        return convertedCurrentDate;

    }

}
