package com.syterel.com.android.migym.socialmedia.foursquare;

/**
 * A Foursquare venue near the user, as the venue search returns it.
 */
public class FsqVenue {

	public String id;
	public String name;
	/**
	 * May be null or empty; NearbyAdapter then shows only the distance.
	 */
	public String address;
	/** Distance from the searched point in metres. */
	public int distance;
}
