/*
 * Lists the three purchase kinds with fixed numbers and maps a number back to its kind through a
 * map filled when the enum loads.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.util.HashMap;
import java.util.Map;

public enum PurchaseType {
	 Promotion(0), 
	 TravelPass(1), 
	 ReciprocalPass(2); 
	
	    private final int number;   
	    
	    PurchaseType(int number) {
	        this.number = number;         
	    }
	    
	    private static Map<Integer, PurchaseType> map = new HashMap<Integer, PurchaseType>();
	    static {
	        for (PurchaseType p : PurchaseType.values()) {
	            map.put(p.getInt(), p);
	        }
	    }
	    /**
	     * Overloads the built-in valueOf(String); an unknown number such as 5 returns null rather
	     * than throwing.
	     */
	    public static PurchaseType valueOf(int number) {
	        return (PurchaseType) map.get(number);
	    }

	    /**
	     * Returns the numeric value of this type.
	     */
	    public int getInt() {
	        return number;
	    }
}
