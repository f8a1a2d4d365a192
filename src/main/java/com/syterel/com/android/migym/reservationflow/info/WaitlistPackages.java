/*
 * Serializable holder for one waitlist package's id, name, count, price and unlimited flag, each
 * filled through its setter.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;

/**
 * A package of the member that can pay for a place on a class waitlist.
 */
public class WaitlistPackages implements Serializable {

    /**
     * A fixed version id keeps saved instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String item_id;
    private String item_name;
    /**
     * The count is kept as text, so callers must parse it, and it is null until set.
     */
    private String item_count;
    private String price;
    /**
     * False until setUnlimited is called.
     */
    private boolean unlimited;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_count() {
        return item_count;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
