/*
 * Wraps the gyms array from a JSON response; Jackson fills it from the gyms key.
 */
package com.syterel.com.android.migym.Data.datamodels;

import org.codehaus.jackson.annotate.JsonProperty;

public class PurchaseGymLocationArray {
	@JsonProperty("gyms")
	private Gym[] gyms;

	public Gym[] getLocations() {
		return gyms;
	}

	public void setLocations(Gym[] gyms) {
		this.gyms = gyms;
	}
}
