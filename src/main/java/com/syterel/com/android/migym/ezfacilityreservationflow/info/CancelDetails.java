/*
 * Serializable result of a cancellation: status and message text, error details with a flag that
 * starts false, and purchase item strings.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.info;

import java.io.Serializable;
import java.util.ArrayList;

public class CancelDetails implements Serializable {
    public String Message;
    public String errorTitle;
    public String errorMessage;
    public String status_code;
    public String status_message;
    public boolean isErrorResponse = false;
    public ArrayList<String> purchase_items;
}
