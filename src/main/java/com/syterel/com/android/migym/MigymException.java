package com.syterel.com.android.migym;

/**
 * Checked exception for app-level failures, such as events that could not be loaded.
 */
public class MigymException extends Exception {

    /**
     * Exception is Serializable, so the id is fixed to keep the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public MigymException(String message) {
        super(message);
    }
}
