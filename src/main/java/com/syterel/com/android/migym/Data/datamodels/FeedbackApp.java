/*
 * Holds a single feedback_url string, which starts null until set.
 */
package com.syterel.com.android.migym.Data.datamodels;

public class FeedbackApp {

	private String feedback_url;

	public String getFeedback_url() {
		return feedback_url;
	}

	public void setFeedback_url(String feedback_url) {
		this.feedback_url = feedback_url;
	}
}
