/*
 * Serializable purchase option holding name, id, price and count as strings.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;

public class PurchaseItems implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name, count and id accessors map onto itemName, itemCount and itemId. price has no
     * accessor and is reached only through its public field.
     */
    public String itemName;
    public String itemId;
    public String price;
    public String itemCount;

    public void setName(String name) {
        this.itemName = name;
    }

    public String getName() {
        return itemName;
    }

    public void setCount(String count) {
        this.itemCount = count;
    }

    public String getCount() {
        return itemCount;
    }

    public void setID(String id) {
        this.itemId = id;
    }

    public String getID() {
        return itemId;
    }
}
