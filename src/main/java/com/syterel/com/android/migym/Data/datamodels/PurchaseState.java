/*
 * Lists the purchase states, each with a fixed number, and finds a state by its number through a
 * map that is built once when the enum loads.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.util.HashMap;
import java.util.Map;

public enum PurchaseState {
	 Failed(0), 
	 Processing(1), 
	 Success(2), 
	 Redeemed(3), 
	 Expired(4); 
	
	    private final int number;   
	    
	    PurchaseState(int number) {
	        this.number = number;         
	    }
	    
	    private static Map<Integer, PurchaseState> map = new HashMap<Integer, PurchaseState>();
	    static {
	        for (PurchaseState p : PurchaseState.values()) {
	            map.put(p.getInt(), p);
	        }
	    }
	    /**
	     * Returns null for a number with no state: valueOf(7) gives null, while valueOf(2) gives
	     * Success.
	     */
	    public static PurchaseState valueOf(int number) {
	        return (PurchaseState) map.get(number);
	    }

	    /**
	     * Returns the numeric value of this state.
	     */
	    public int getInt() {
	        return number;
	    }
}
