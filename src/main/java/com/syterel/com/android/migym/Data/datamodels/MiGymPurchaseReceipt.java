/*
 * Records the outcome of one purchase: its kind, the purchased object, codes, transaction id,
 * expiry time and a PurchaseState. The state can be set directly or derived by setState(String,
 * long), which maps a status word to a state and then forces Expired once the expiry time has
 * passed.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;
import java.util.Calendar;

public class MiGymPurchaseReceipt implements Serializable {
	private static final long serialVersionUID = 4382775243482965000L;

	private PurchaseType type;
	/**
	 * Held as Object; Java serialization of a receipt succeeds only if whatever is stored here is
	 * itself Serializable.
	 */
	private Object purchaseObject;
	private String message;
	private String redemptionCode;
	private String cardToken;
	private String transactionId;
	private Calendar validUntil;
	private PurchaseState state;
	private String optionalText;

	public PurchaseType getType() {
		return type;
	}

	public void setType(PurchaseType type) {
		this.type = type;
	}

	public Object getPurchaseObject() {
		return purchaseObject;
	}

	public void setPurchaseObject(Object purchaseObject) {
		this.purchaseObject = purchaseObject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRedemptionCode() {
		return redemptionCode;
	}

	public void setRedemptionCode(String redemptionCode) {
		this.redemptionCode = redemptionCode;
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Calendar getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * Takes epoch milliseconds and wraps them in a Calendar in the default time zone and locale; a
	 * null Long throws NullPointerException when it is unboxed.
	 */
	public void setValidUntil(Long validUntil) {
		Calendar validDate = Calendar.getInstance();
		validDate.setTimeInMillis(validUntil);
		this.validUntil = validDate;
	}

	public PurchaseState getState() {
		return state;
	}

	public void setState(PurchaseState state) {
		this.state = state;
	}

	/**
	 * Never returns null: unset text reads as an empty string.
	 */
	public String getOptionalText() {
		if (optionalText == null) {
			return "";
		} else {
			return optionalText;
		}
	}

	public void setOptionalText(String optionalText) {
		this.optionalText = optionalText;
	}

	/**
	 * The status word is compared after upper-casing, so success and Success both give Success,
	 * and a word not listed, such as PENDING, gives Failed. The time check runs last and overrides
	 * the word: with validUntil before now, SUCCESS still ends as Expired. The validUntil argument
	 * is only compared and is not stored in the validUntil field.
	 */
	public void setState(String state, long validUntil) {
		String uppercaseState = state.toUpperCase();

		if (uppercaseState.equals("FAILURE")) {
		} else if (uppercaseState.equals("SUCCESS")) {
			this.state = PurchaseState.Success;
		} else if (uppercaseState.equals("REDEEMED")) {
			this.state = PurchaseState.Redeemed;
		} else if (uppercaseState.equals("PROCESSING")) {
			this.state = PurchaseState.Processing;
		} else if (uppercaseState.equals("EXPIRED")) {
			this.state = PurchaseState.Expired;
		} else {
			this.state = PurchaseState.Failed;
		}

		// The comparison is strict, so a validUntil equal to the current millisecond does not
		// count as expired.
		Calendar calendar = Calendar.getInstance();
		if (calendar.getTimeInMillis() > validUntil) {
			this.state = PurchaseState.Expired;
		}
	}
}
