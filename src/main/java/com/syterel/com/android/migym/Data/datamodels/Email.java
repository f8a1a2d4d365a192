package com.syterel.com.android.migym.Data.datamodels;

/**
 * An email read from a scanned MATMSG barcode: recipients, subject and body.
 */
public class Email {

	/**
	 * The caller's array itself is kept, not a copy, so later changes to it show here.
	 */
	private String[] to;
	private String subject;
	private String body;

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
