package com.syterel.com.android.migym.notification;

/**
 * One admin notification sent to a chain or gym: its id, the message and when it was sent.
 */
public class NotificationData {

	/**
	 * The ids can only be set. Only the message and the send date have getters.
	 */
	private int notificationId;
	private String chainId;
	private String gym_id;
	private String message;
	private String send_date;

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public void setGym_id(String gym_id) {
		this.gym_id = gym_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}
}
