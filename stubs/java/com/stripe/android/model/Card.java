/*
 * Stand-in for Card of the Stripe Android SDK (com.stripe:stripe-android). The app's Card carries
 * an email (setEmail/getEmail) and travels in an Intent extra, and no Stripe version served by
 * Maven Central has either (4.1.6's Card has no email and is neither Serializable nor Parcelable),
 * so this small replacement takes its place. It holds the entered card data and checks it locally
 * the way Stripe's Card does (Luhn and length of the number, expiry not in the past, CVC length);
 * it charges nothing and creates no token.
 */
package com.stripe.android.model;

import java.io.Serializable;
import java.util.Calendar;

public class Card implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String cvc;
    private Integer expMonth;
    private Integer expYear;
    private String name;
    private String addressZip;
    private String email;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** Number, expiry and, once one is entered, the CVC are all valid. */
    public boolean validateCard() {
        if (cvc == null) {
            return validateNumber() && validateExpiryDate();
        }
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private boolean validateNumber() {
        String digits = normalizedNumber();
        if (digits == null || digits.isEmpty() || !digits.matches("[0-9]+") || !passesLuhn(digits)) {
            return false;
        }
        if (isAmericanExpress(digits)) {
            return digits.length() == 15;
        }
        if (isDinersClub(digits)) {
            return digits.length() == 14;
        }
        return digits.length() == 16;
    }

    private boolean validateExpiryDate() {
        if (!validateExpMonth() || !validateExpYear()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = fullYear(expYear);
        return year > now.get(Calendar.YEAR)
                || (year == now.get(Calendar.YEAR) && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    public boolean validateExpYear() {
        return expYear != null && fullYear(expYear) >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Four digits for American Express, three for other cards, three or four if the brand is unknown. */
    public boolean validateCVC() {
        if (cvc == null) {
            return false;
        }
        String trimmed = cvc.trim();
        if (!trimmed.matches("[0-9]{3,4}")) {
            return false;
        }
        String digits = normalizedNumber();
        if (digits == null || digits.isEmpty()) {
            return true;
        }
        return isAmericanExpress(digits) ? trimmed.length() == 4 : trimmed.length() == 3;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCVC() {
        return cvc;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(Integer expMonth) {
        this.expMonth = expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public void setExpYear(Integer expYear) {
        this.expYear = expYear;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The zip can be set but never read back here, unlike Stripe's Card, which has
     * getAddressZip().
     */
    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String normalizedNumber() {
        return number == null ? null : number.trim().replaceAll("\\s+|-", "");
    }

    /** A two-digit year such as 27 means 2027. */
    private static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }

    private static boolean isAmericanExpress(String digits) {
        return digits.startsWith("34") || digits.startsWith("37");
    }

    private static boolean isDinersClub(String digits) {
        return digits.startsWith("300") || digits.startsWith("301") || digits.startsWith("302")
                || digits.startsWith("303") || digits.startsWith("304") || digits.startsWith("305")
                || digits.startsWith("309") || digits.startsWith("36") || digits.startsWith("38")
                || digits.startsWith("39");
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
