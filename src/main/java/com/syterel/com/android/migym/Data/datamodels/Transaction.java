package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;

/**
 * A purchase the app started, kept on the device (TransactionManager) so that its state can be
 * asked from the server again later.
 */
public class Transaction implements Serializable {

	/**
	 * A fixed id keeps stored transactions readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id and type have no setters and are fixed once constructed; only the state changes as
	 * the server reports it.
	 */
	private String transactionId;
	private PurchaseState state;
	private PurchaseType type;
	private String email;

	public Transaction(String transactionId, PurchaseState state, PurchaseType type, String email) {
		this.transactionId = transactionId;
		this.state = state;
		this.type = type;
		this.email = email;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public PurchaseState getState() {
		return state;
	}

	public void setState(PurchaseState state) {
		this.state = state;
	}

	public PurchaseType getType() {
		return type;
	}
}
