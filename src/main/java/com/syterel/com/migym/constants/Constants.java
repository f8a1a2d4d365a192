package com.syterel.com.migym.constants;

/**
 * Build-time constants of this app build, read by GymConstants.
 */
public class Constants {

    /** Prefix of the chain's EZFacility-style booking type; "MyVolo" builds take the MyVolo flow. */
    public static final String EZFacility = "EZFacility";

    /** A production build talks to the production backend. */
    public static final boolean isQA = false;
}
