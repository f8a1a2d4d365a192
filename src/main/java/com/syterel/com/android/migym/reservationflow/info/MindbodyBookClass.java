/*
 * Serializable holder for a class-booking reply: error flags and texts, status fields and the
 * purchase items offered.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.util.ArrayList;

public class MindbodyBookClass implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isErrorResponse = false;
    public String errorMessage;
    public String errorTitle;
    public String statusCode;
    public String Message;
    public String statusMessage;
    /**
     * Left null until something assigns it.
     */
    public ArrayList<MindbodyPurchaseItems> mindbodyPurchaseItems;

}
