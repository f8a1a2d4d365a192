package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;

import com.syterel.com.android.migym.reservationflow.view.MindbodyResetPasswordFragment;

/**
 * The booking system's (EZFacility) "forgot password" or "recover user name" page, whose address
 * the login screen got from the backend: the same web view over the login screen as Mindbody's.
 */
public class EZFacilityMindbodyResetPasswordFragment extends MindbodyResetPasswordFragment {

    /**
     * The framework needs this empty constructor to recreate the fragment. The address then comes
     * back from the saved arguments.
     */
    public EZFacilityMindbodyResetPasswordFragment() {
    }

    public EZFacilityMindbodyResetPasswordFragment(String url) {
        // in the arguments, so the page survives the fragment being recreated
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
    }
}
