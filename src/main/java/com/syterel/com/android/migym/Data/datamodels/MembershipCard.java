/*
 * Stores one membership card's ids, number and barcode name, plus optional card image bytes and a
 * stream. The id and text fields survive Java serialization, while the image fields are transient.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

public class MembershipCard implements Serializable {

	private static final long serialVersionUID = -7926998833044687440L;

	private int membershipCardId;
	private String gymResultId;
	private String membershipNumber;
	private String barcodeName;
	/**
	 * Both transient fields are left out of Java serialization and Gson output, so the image must
	 * be loaded again after an object is restored; the getters return the stored stream and array
	 * themselves, not copies.
	 */
	private transient ByteArrayInputStream byteArrayInputStream;
	private transient byte[] cardImage;
	
	public int getMembershipCardId() {
		return membershipCardId;
	}
	public void setMembershipCardId(int membershipCardId) {
		this.membershipCardId = membershipCardId;
	}
	public String getMembershipNumber() {
		return membershipNumber;
	}
	public void setMembershipNumber(String membershipNumber) {
		this.membershipNumber = membershipNumber;
	}
	public ByteArrayInputStream getByteArrayInputStream() {
		return byteArrayInputStream;
	}
	public void setByteArrayInputStream(ByteArrayInputStream byteArrayInputStream) {
		this.byteArrayInputStream = byteArrayInputStream;
	}
	public byte[] getCardImage() {
		return cardImage;
	}
	public void setCardImage(byte[] cardImage) {
		this.cardImage = cardImage;
	}
	public String getGymResultId() {
		return gymResultId;
	}
	public void setGymResultId(String gymResultId) {
		this.gymResultId = gymResultId;
	}
	public String getBarcodeName() {
		return barcodeName;
	}
	public void setBarcodeName(String barcodeName) {
		this.barcodeName = barcodeName;
	}
}
