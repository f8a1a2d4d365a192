package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;

/**
 * One bookable service of a gym (massage, personal training, ...), reached by web site, email or
 * phone.
 */
public class BookIt implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null and no setter checks its input, so any contact channel may be
	 * missing.
	 */
	private String name;
	private String emailId;
	private String phoneNumber;
	private String webId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * The web address of the service.
	 */
	public String getWebId() {
		return webId;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}
}
