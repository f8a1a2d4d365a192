package com.syterel.com.android.migym.Data.datamodels;

/**
 * A purchase account as the server returns it after a successful login: the owner, the card on
 * file (redacted number, expiry, billing zip) and the card token.
 */
public class ValidatedAccount {

	private String email;
	private String name;
	/**
	 * Only the last four digits arrive; the full card number is not part of this object.
	 */
	private String last4Digits;
	private String token;
	private String zip;
	/**
	 * These are Integer rather than int, so a missing expiry stays null instead of 0; callers must
	 * check for null before unboxing.
	 */
	private Integer expirationMonth;
	private Integer expirationYear;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLast4Digits() {
		return last4Digits;
	}

	public void setLast4Digits(String last4Digits) {
		this.last4Digits = last4Digits;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public Integer getExpirationMonth() {
		return expirationMonth;
	}

	public void setExpirationMonth(Integer expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public Integer getExpirationYear() {
		return expirationYear;
	}

	public void setExpirationYear(Integer expirationYear) {
		this.expirationYear = expirationYear;
	}
}
