package com.syterel.com.android.migym;

/**
 * Implemented by screens that can reload what they show, for example after the network comes
 * back or the selected gym changes.
 */
public interface RefreshInterface {

    /**
     * Takes no arguments, so each screen reloads from its own current state.
     */
    void refreshScreen();
}
