package com.syterel.com.android.migym;

/**
 * Holds the lock that serialises the DAOs' reads and writes of the shared app database.
 */
public class DatabaseHandler {

    /** Every SQLite DAO synchronizes on this object around its cursor work. */
    public static final Object lockObject = new Object();

    /**
     * Private, so this class is only a holder for the lock.
     */
    private DatabaseHandler() {
    }
}
