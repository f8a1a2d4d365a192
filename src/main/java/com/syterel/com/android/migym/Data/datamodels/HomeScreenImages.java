package com.syterel.com.android.migym.Data.datamodels;

/**
 * One home screen gallery image of a chain (optionally for one gym), with its caption and validity
 * window. The list is kept in preferences through Gson.
 */
public class HomeScreenImages {

	/**
	 * Gson maps these fields by name, so renaming one stops the image list already stored in
	 * preferences from being read back into that field.
	 */
	private int id;
	private String chainID;
	private String gymResultID;
	private String homeScreenImageUrls;
	private String caption;
	private String validFrom;
	private String validTo;

	public void setId(int id) {
		this.id = id;
	}

	public void setChainID(String chainID) {
		this.chainID = chainID;
	}

	public void setGymResultID(String gymResultID) {
		this.gymResultID = gymResultID;
	}

	public String getHomeScreenImageUrls() {
		return homeScreenImageUrls;
	}

	public void setHomeScreenImageUrls(String homeScreenImageUrls) {
		this.homeScreenImageUrls = homeScreenImageUrls;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}
}
