/*
 * Result of a waitlist or package query: error fields, status texts and three lists. The DAO fills
 * a list only when its key appears in the reply, so each list may stay null.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.util.ArrayList;

public class WaitListDetails implements Serializable {


    public boolean isErrorResponse = false;
    public String errorMessage;
    public String errorTitle;
    public String message = "";
    public String status_code = "";
    public String status_message = "";
    /**
     * The waitlist DAO never assigns this field; it stays "".
     */
    public String waitlists = "";
    public ArrayList<MindbodyPurchaseItems> mindbodyPurchaseItems;
    public ArrayList<WaitListItems> waitlistItems;
    public ArrayList<WaitlistPackages> waitlistPackages;


}
