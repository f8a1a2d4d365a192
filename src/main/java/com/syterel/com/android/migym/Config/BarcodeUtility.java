package com.syterel.com.android.migym.Config;

import com.syterel.com.android.migym.Data.datamodels.Email;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Barcode utility class
 * 
 */
public class BarcodeUtility {

	private static final String URL_REGEX = "(http|https)://[\\w-]+[.:/?#]\\S*";
	/**
	 * Has no colon, so any data starting with "MATMSG" is typed as an email.
	 */
	private static final String EMAIL_STARTS = "MATMSG";

	// Idenfiers
	private static final String ID_MATMSG = "MATMSG:";
	private static final String ID_TO = "TO:";
	private static final String ID_SUB = "SUB:";
	private static final String ID_BODY = "BODY:";

	public enum BarcodeType {
		MATMSG, URL, UNKNOWN
	}

	/**
	 * Returns the type of the QRCode that was scanned
	 * 
	 * @param data - String
	 * @return BarcodeType
	 */
	public static BarcodeType typeOfBarcodeForData(String data) {

		// URL is checked first, so it wins over MATMSG. Null data throws NullPointerException.
		Pattern urlp = Pattern.compile(URL_REGEX);

		Matcher urlm = urlp.matcher(data);

		if (urlm.matches()) {
			return BarcodeType.URL;
		} else if (data.startsWith(EMAIL_STARTS)) {
			return BarcodeType.MATMSG;
		}

		return BarcodeType.UNKNOWN;
	}

	/**
	 * Method for creating an email object using the given barcode
	 * 
	 * @param barcode - String
	 * @return Email
	 */
	public static Email emailForScannedData(String barcode) {
		barcode = barcode.substring(ID_MATMSG.length(), barcode.length() - 1);

		// A field value that contains ';' is cut at it.
		String[] data = barcode.split(";");

		Email email = new Email();

		// go through every part
		for (int i = 0; i < data.length; i++) {
			// A repeated key overwrites the earlier value, only one recipient is kept, and parts
			// with other keys are ignored.
			if (data[i].startsWith(ID_BODY)) {
				email.setBody(data[i].substring(ID_BODY.length(), data[i].length()));
			} else if (data[i].startsWith(ID_SUB)) {
				email.setSubject(data[i].substring(ID_SUB.length(), data[i].length()));
			} else if (data[i].startsWith(ID_TO)) {
				email.setTo(new String[] { data[i].substring(ID_TO.length(), data[i].length()) });
			}
		}

		return email;
	}

}
