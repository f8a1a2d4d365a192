package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;

/**
 * One contact phone of a gym: the department it reaches, the number and an optional extension.
 */
public class Phone implements Serializable {

	/**
	 * A fixed id keeps phones serialized earlier readable after compatible changes, such as an
	 * added field.
	 */
	private static final long serialVersionUID = 1L;

	private String departmentName;
	private String phoneNumber;
	/**
	 * Null when the number has no extension.
	 */
	private String extension;

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
