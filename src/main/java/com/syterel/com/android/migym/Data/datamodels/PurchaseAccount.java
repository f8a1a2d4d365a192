package com.syterel.com.android.migym.Data.datamodels;

/**
 * The purchase account stored on the device: the account email and the card token the server
 * gave for it.
 */
public class PurchaseAccount {

	/**
	 * Only the server-issued token is held here; this class has no field for the card number.
	 */
	private String token;
	private String email;

	public PurchaseAccount() {
	}

	public PurchaseAccount(String token, String email) {
		this.token = token;
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
