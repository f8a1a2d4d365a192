/*
 * Holds the details of one free trial pass request as six strings, each with a getter and a setter
 * that do no checks. The requested date is kept as a plain string and never parsed here.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;

public class FreeTrialPass implements Serializable {	

	/**
	 * Model to hold values for free trial pass 
	 */
	private static final long serialVersionUID = 3551323236461980044L;
	/**
	 * All six fields start null, and because they are Strings they serialize with the object under
	 * the fixed serialVersionUID.
	 */
	private String nameOfUser,emailOfUser,locationOfGym,phoneNumberOfUser,gymResultId,freePassRequestedDate;
	
	public String getNameOfUser() {
		return nameOfUser;
	}
	public void setNameOfUser(String nameOfUser) {
		this.nameOfUser = nameOfUser;
	}
	
	public String getGymResultId() {
		return gymResultId;
	}
	public void setGymResultId(String gymResultId) {
		this.gymResultId = gymResultId;
	}

	public String getPhoneNumberOfUser() {
		return phoneNumberOfUser;
	}
	public void setPhoneNumberOfUser(String phoneNumberOfUser) {
		this.phoneNumberOfUser = phoneNumberOfUser;
	}
	
	public String getLocationOfGym() {
		return locationOfGym;
	}
	public void setLocationOfGym(String locationOfGym) {
		this.locationOfGym = locationOfGym;
	}
	
	public String getFreePassRequestedDate() {
		return freePassRequestedDate;
	}
	public void setFreePassRequestedDate(String freePassRequestedDate) {
		this.freePassRequestedDate = freePassRequestedDate;
	}
	public String getEmailOfUser() {
		return emailOfUser;
	}
	public void setEmailOfUser(String emailOfUser) {
		this.emailOfUser = emailOfUser;
	}
}
