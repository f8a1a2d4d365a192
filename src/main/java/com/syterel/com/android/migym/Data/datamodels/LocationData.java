package com.syterel.com.android.migym.Data.datamodels;

import android.content.Context;
import android.location.Location;

/**
 * A location request and its answer in one object: before a request it carries the context and
 * the provider to listen to; once a fix arrives it holds that fix (it is an android Location, so
 * Utilities.isBetterLocation can compare two of them).
 */
public class LocationData extends Location {

	/**
	 * Being transient keeps the context out of Java serialization, and out of Gson, which skips
	 * transient fields by default.
	 */
	private transient Context context;

	public LocationData() {
		super("");
	}

	/**
	 * Copies a fix received from the platform.
	 */
	public LocationData(Location location) {
		// Copies the given location's provider, time, coordinates and accuracy into this object.
		super(location);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
