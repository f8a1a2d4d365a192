package com.syterel.com.android.migym.Data.datamodels;

/**
 * Result of a geocoding request: the status text of the response ("OK" when an address was found)
 * and the coordinates of the first match.
 */
public class GeoLocation {

	private String status;
	/**
	 * Both start at 0.0 until set. Since 0,0 is a real point, check status before using them.
	 */
	private double latitude;
	private double longitude;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
