package com.syterel.com.android.migym.trp.login.info;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Membership sign-in details: what the member entered, and what the membership server answered
 * (status, barcode, favorite gym, remote user id). Kept in preferences as Gson text.
 */
public class MemberShipLogin implements Serializable {

	/**
	 * Fixed, so Java-serialized instances stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field names are the JSON keys, so renaming one loses what was saved under the old name.
	 */
	public String memeberShipNumber;
	public String email;
	public String fName;
	public String lName;
	public String mobileNumber;
	public String street;
	public String postalCode;
	public String favoriteResultId;
	public String remoteUserId;
	public String statusCode;
	public String statusMessage;

	public String serialize() {
		// Every public field goes in; Gson leaves null fields out by default.
		return new Gson().toJson(this);
	}

	/**
	 * Gson returns null for null or empty text, so nothing saved gives null.
	 */
	public static MemberShipLogin create(String serializedData) {
		return new Gson().fromJson(serializedData, MemberShipLogin.class);
	}
}
