/*
 * Collects the card number, expiry, CVC, name, zip and email for a promotion or travel-pass
 * purchase. The values go into one shared Stripe Card, which is passed to the confirmation screen.
 * onCreate reads the purchase object, type and optional account email from the intent, then
 * setText fills the product labels. A field losing focus copies its value into the card and
 * re-validates it, and the review button copies every field at once before a full validation. A
 * card.io camera scan can prefill the number and expiry; when the confirmation screen reports a
 * completed purchase, this screen hands that flag back to its caller and closes.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.View.MiGymBreadcrumbs;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.migym.memberme.R;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Screen used during payment to enter the payment data.
 */
public class PurchasePrepareCheckoutActivity extends BaseSherlockActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {
	/**
	 * Request code for the card scanner; onActivityResult uses it to tell a scan result apart from
	 * the confirmation screen's result.
	 */
	private static final int ACTIVITY_RESULT_ID = 601;
	/**
	 * Request code for the confirmation screen, also reused as the result code this screen hands
	 * back to its own caller in prepareOnResultIntent.
	 */
	private final int FINISH_REQUEST_CODE = 9;

	public static final String EXTRA_ACCOUNT_EMAIL = "emailToUseForPurchase";
	public static final String EXTRA_PURCHASE_OBJECT = "key_purchase_object";
	public static final String EXTRA_PURCHASE_TYPE = "key_purchase_type";

	private MiGymBreadcrumbs crumbs;
	private TextView productName, productCost;
	private TextView disclaimer;
	private MiGymButton reviewButton, scanButton;
	private MiGymButton cancelButton;

	private MiGymEditText cardField, monthField, yearField, cvcField;
	private MiGymEditText nameField, zipField;
	private MiGymEditText emailField;

	/**
	 * Starts true, so card, month and year fields are not re-checked on blur until some validation
	 * has failed; the CVC blur always re-checks and resets it.
	 */
	private boolean cardIsValid = true;
	/**
	 * Overwritten by each full validation run; reviewDetails only moves on when its own run left
	 * it true.
	 */
	private boolean fieldsAllValid = true;

	private String existingAccountEmail;

	private PurchaseType purchaseType;
	/**
	 * A Promotion when purchaseType is Promotion and a Gym when it is TravelPass; setPromoText and
	 * setPassText cast it by that type.
	 */
	private Object purchaseObject;

	/**
	 * One card filled field by field as the user edits; it is created empty in onCreate, before
	 * any focus or click callback can write to it.
	 */
	private Card card;

	public PurchasePrepareCheckoutActivity() {
		super();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void activityInitialzation() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		View v = (View) getLayoutInflater().inflate(R.layout.activity_purchase_prepare_checkout, null, false);
		v.setBackgroundColor(Utilities.getPrimaryColor());
		// Inserted at index 0 so it becomes the drawer layout's first child, the slot a
		// DrawerLayout treats as main content beneath the drawer.
		mDrawerLayout.addView(v, 0);

		crumbs = (MiGymBreadcrumbs) findViewById(R.id.purchase_prepare_checkout_crumbs);
		crumbs.setNumberOfCrumbs(4);
		crumbs.setCurrentCrumb(2);

		productName = (TextView) findViewById(R.id.purchase_prepare_checkout_product);
		productCost = (TextView) findViewById(R.id.purchase_prepare_checkout_cost);
		disclaimer = (TextView) findViewById(R.id.purchase_prepare_checkout_disclaimer);

		productName.setTextColor(appTextColor);
		productCost.setTextColor(appTextColor);
		disclaimer.setTextColor(appTextColor);

		((TextView) findViewById(R.id.purchase_prepare_checkout_disclaimer)).setTextColor(appTextColor);
		((TextView) findViewById(R.id.purchase_prepare_checkout_title)).setTextColor(appTextColor);

		reviewButton = (MiGymButton) findViewById(R.id.purchase_prepare_checkout_review_button);
		reviewButton.setOnClickListener(this);

		cancelButton = ((MiGymButton) findViewById(R.id.purchase_prepare_checkout_cancel_button));
		cancelButton.setOnClickListener(this);
		cancelButton.setBackgroundColor(Utilities.getTertiaryColor());

		scanButton = (MiGymButton) findViewById(R.id.purchase_prepare_checkout_scan_button);
		scanButton.setOnClickListener(this);

		cardField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_card_field);
		cardField.setOnFocusChangeListener(this);

		monthField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_month_field);
		monthField.setOnFocusChangeListener(this);

		yearField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_year_field);
		yearField.setOnFocusChangeListener(this);

		cvcField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_cvc_field);
		cvcField.setOnFocusChangeListener(this);

		nameField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_name_field);
		nameField.setOnFocusChangeListener(this);

		zipField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_zip_field);
		zipField.setOnFocusChangeListener(this);

		emailField = (MiGymEditText) findViewById(R.id.purchase_prepare_checkout_email_field);
		emailField.setOnFocusChangeListener(this);
		// Only the email field reports keyboard actions; a Done action there runs a full
		// validation in onEditorAction.
		emailField.setOnEditorActionListener(this);

		Log.d("CARD%%%%%%", "card.io library version: " + CardIOActivity.sdkVersion() + "\n" + "Built: "
		        + CardIOActivity.sdkBuildDate());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init(this);
		// The gym's short name becomes the second title only when the app covers more than one
		// gym.
		if (selectedGym != null && selectedGym.getShortName() != null
		        && !GymConfig.getInstance().isOnlyOneGym()) {
			secondTitle = selectedGym.getShortName();
		}
		setTitleWithoutClick();

		Bundle extras = getIntent().getExtras();

		// All three values come from the launching screen; the email defaults to an empty string
		// when no account email was passed.
		if (extras != null) {
			purchaseObject = extras.get(EXTRA_PURCHASE_OBJECT);
			purchaseType = (PurchaseType) extras.get(EXTRA_PURCHASE_TYPE);
			existingAccountEmail = extras.getString(EXTRA_ACCOUNT_EMAIL, "");
		}

		// Created before setText so every later focus, editor or click callback has a card to
		// fill.
		card = new Card(null, null, null, null);

		setText();
		addBackButton();
		Utilities.redirectToNotificationsPageIfAny(this);
	}

	@Override
	public void refreshScreen() {

	}

	/**
	 * Validates all fields and, if they pass, moves on to the confirmation screen.
	 */
	private void reviewDetails() {
		// Copy every field first, so validation sees the current text even in a field that still
		// has focus and never blurred.
		setAllFieldsToCard();
		fieldsAllValid = validateAllFields();

		if (fieldsAllValid) {
			Intent i = new Intent(this, PurchaseConfirmCheckoutActivity.class);
			// The cast requires the Promotion or Gym to be Serializable; a non-Serializable object
			// would throw here.
			i.putExtra(EXTRA_PURCHASE_OBJECT, (Serializable) purchaseObject);
			i.putExtra("key_purchase_card", card);
			i.putExtra(EXTRA_PURCHASE_TYPE, purchaseType);

			// A non-empty account email means the user arrived with a known account, which is
			// flagged to the confirmation screen.
			if (!TextUtils.isEmpty(existingAccountEmail)) {
				i.putExtra("key_previously_stored_card", true);
			}

			// Started for a result so onActivityResult can close this screen once the purchase
			// completes.
			startActivityForResult(i, FINISH_REQUEST_CODE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	
	/**
	 * Copies every field into the card; if a field cannot be parsed, all fields are validated instead.
	 */
	private void setAllFieldsToCard() {
		// Setters run in order, so an unparsable month or year skips every later setter; the catch
		// then validates what the card holds so the failing fields are marked.
		try {
			card.setNumber(cardField.getText().toString());
			card.setExpMonth(Integer.parseInt(monthField.getText().toString()));
			card.setExpYear(Integer.parseInt(yearField.getText().toString()));
			card.setCVC(cvcField.getText().toString());
			card.setName(nameField.getText().toString());
			card.setAddressZip(zipField.getText().toString());
			card.setEmail(emailField.getText().toString());
		} catch (Exception e) {
			fieldsAllValid = validateAllFields();
		}
	}

	private void scanCard() {
		// The scanner opens only when the device camera can read cards; otherwise the click has no
		// effect.
		if (CardIOActivity.canReadCardWithCamera()) {
			Intent scanIntent = new Intent(this, CardIOActivity.class);

			// Expiry is required but CVV and postal code are not, matching what onActivityResult
			// copies back: number, month and year.
			scanIntent.putExtra("io.card.payment.requireExpiry", true);
			scanIntent.putExtra("io.card.payment.requireCVV", false);
			scanIntent.putExtra("io.card.payment.requirePostalCode", false);

			scanIntent.putExtra("io.card.payment.capturedCardImage", "YOUR_CARDIO_APP_TOKEN");

			scanIntent.putExtra("io.card.payment.suppressManual", false);

			this.startActivityForResult(scanIntent, ACTIVITY_RESULT_ID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Applied only when the scan returned data carrying a card; any other result leaves the
		// fields untouched.
		if (requestCode == ACTIVITY_RESULT_ID && data != null && data.hasExtra("io.card.payment.scanResult")) {
			CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");

			cardField.setText(scanResult.cardNumber);

			String expiryMonth = "";
			// Months below 10 get a leading zero, so 3 shows as "03" while 12 stays "12"; parseInt
			// later reads either form back as a number.
			if (scanResult.expiryMonth < 10) {
				expiryMonth = "0" + String.valueOf(scanResult.expiryMonth);
			} else {
				expiryMonth = String.valueOf(scanResult.expiryMonth);
			}
			monthField.setText(expiryMonth);
			yearField.setText(String.valueOf(scanResult.expiryYear));

			// Only the number is written to the card here; month and year reach it when their
			// fields blur or when review copies all fields.
			card.setNumber(scanResult.cardNumber);
		}
		if (requestCode == FINISH_REQUEST_CODE && data != null) {
			// A false or missing flag keeps this screen open, so the user can still edit the
			// details.
			boolean shouldFinish = data.getBooleanExtra("didCompletePurchase", false);

			if (shouldFinish) {
				prepareOnResultIntent(shouldFinish);
				finish();
			}
		}
	}

	private void prepareOnResultIntent(boolean shouldFinish) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("didCompletePurchase", shouldFinish);
		// The flag goes back with FINISH_REQUEST_CODE as the result code, for the caller to read
		// in its own onActivityResult.
		setResult(FINISH_REQUEST_CODE, resultIntent);
	}

	/**
	 * If an account email is already known we pre-populate and lock the email field.
	 */
	private void setText() {
		// With a known account email, the email field is filled and disabled, and the zip field's
		// keyboard action becomes Done.
		if (!TextUtils.isEmpty(existingAccountEmail)) {
			emailField.setText(existingAccountEmail);
			emailField.setClickable(false);
			emailField.setEnabled(false);

			zipField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// Only Promotion and TravelPass fill the product labels; any other type leaves the labels
		// as laid out.
		switch (purchaseType) {
			case Promotion:
				setPromoText();
				break;
			case TravelPass:
				setPassText();
				break;
		}
	}

	/**
	 * Shows the promotion, its cost and a disclaimer dated one month from now.
	 */
	private void setPromoText() {
		Promotion purchasePromo = (Promotion) purchaseObject;

		// Fill the disclaimer's date placeholder
		String disclaimerString = getString(R.string.purchase_prepare_checkout_promo_disclaimer);
		Calendar cal = Calendar.getInstance();
		// Calendar.add keeps the date valid when the next month is shorter, clamping the day to
		// that month's last day.
		cal.add(Calendar.MONTH, 1);
		// Formats as weekday, abbreviated month, day and 12-hour time in the device's default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd h:mm a");
		disclaimerString = disclaimerString.replace("{1}", formatter.format(cal.getTime()));

		disclaimer.setText(disclaimerString);
		// The promotion's target text is shown in the cost label unchanged.
		productCost.setText(purchasePromo.getTarget());
		productName.setText(purchasePromo.getPromoText());
	}

	/**
	 * Shows the gym pass, its discounted cost and a disclaimer with the gym name and a time one day from now.
	 */
	private void setPassText() {
		Gym purchaseGym = (Gym) purchaseObject;

		// Fill the disclaimer's gym name and time placeholders
		String disclaimerString = getString(R.string.purchase_prepare_checkout_pass_disclaimer);
		disclaimerString = disclaimerString.replace("{1}", purchaseGym.getName());

		Calendar cal = Calendar.getInstance();
		// Only the hour and minute are formatted, so the shown time normally matches the current
		// clock time one day ahead.
		cal.add(Calendar.DAY_OF_YEAR, 1);

		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
		disclaimerString = disclaimerString.replace("{2}", formatter.format(cal.getTime()));

		disclaimer.setText(disclaimerString);
		// Cost is the standard pass rate times the discount factor; for example, a rate of 10.0
		// with a discount of 0.8 shows the currency string for 8.0.
		productCost.setText(Utilities.currencyStringFromDecimal(purchaseGym.getStandardGymPassRate()
		        * purchaseGym.getMigymDiscount()));
		productName.setText(purchaseGym.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.purchase_prepare_checkout_review_button:
				reviewDetails();
				break;
			case R.id.purchase_prepare_checkout_cancel_button:
				onBackPressed();
				break;
			case R.id.purchase_prepare_checkout_scan_button:
				scanCard();
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus triggers work; gaining focus is ignored.
		if (!hasFocus) {
			onViewLosingFocus(v);
		}
	}

	/**
	 * Copies the value of the field that lost focus into the card and validates it.
	 * 
	 * @param view the view that lost focus
	 */
	private void onViewLosingFocus(View view) {
		// A blank or non-numeric month or year makes parseInt throw, and the empty catch then
		// skips both the card update and validation for that blur.
		try {
			switch (view.getId()) {
				case R.id.purchase_prepare_checkout_card_field:
					card.setNumber(cardField.getText().toString());
					// Card, month and year are re-checked only after an earlier failure, so the
					// first pass through them shows no error marks.
					if (!cardIsValid) {
						cardIsValid = validateCardData();
					}
					break;
				case R.id.purchase_prepare_checkout_month_field:
					card.setExpMonth(Integer.parseInt(monthField.getText().toString()));
					if (!cardIsValid) {
						cardIsValid = validateCardData();
					}
					break;
				case R.id.purchase_prepare_checkout_year_field:
					card.setExpYear(Integer.parseInt(yearField.getText().toString()));
					if (!cardIsValid) {
						cardIsValid = validateCardData();
					}
					break;
				case R.id.purchase_prepare_checkout_cvc_field:
					card.setCVC(cvcField.getText().toString());
					cardIsValid = validateCardData();
					break;
				case R.id.purchase_prepare_checkout_name_field:
					card.setName(nameField.getText().toString());
					// Name, zip and email are validated on every blur, each on its own.
					validateNameField();
					break;
				case R.id.purchase_prepare_checkout_zip_field:
					card.setAddressZip(zipField.getText().toString());
					validateZipField();
					break;
				case R.id.purchase_prepare_checkout_email_field:
					card.setEmail(emailField.getText().toString());
					validateEmailField();
					break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the event unconsumed, so the keyboard's default Done handling
		// still runs.
		boolean propagateListener = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Email is copied here too, because Done can be pressed before the field ever loses
			// focus.
			card.setEmail(emailField.getText().toString());
			fieldsAllValid = validateAllFields();
		}

		return propagateListener;
	}

	/**
	 * Loop through all fields and validate data.
	 * 
	 * @return boolean result of all fields' validation
	 */
	private boolean validateAllFields() {
		boolean areValid = true;

		// Each validator marks its own field, so all four must run; the calls come before the &&
		// so short-circuiting never skips one.
		cardIsValid = validateCardData();
		areValid = cardIsValid;

		areValid = validateNameField() && areValid;
		areValid = validateZipField() && areValid;
		areValid = validateEmailField() && areValid;

		return areValid;
	}

	/**
	 * Goes one by one through card fields for a quick card acceptance check.
	 * 
	 * @return boolean result of fields' validation
	 */
	private boolean validateCardData() {
		boolean isCardValid = true;

		// The flag stays false after the first failure, so a bad number also marks month, year and
		// CVC invalid.
		isCardValid = isCardValid && card.validateCard();
		cardField.setValidity(isCardValid);

		isCardValid = isCardValid && card.validateExpMonth();
		monthField.setValidity(isCardValid);

		isCardValid = isCardValid && card.validateExpYear();
		yearField.setValidity(isCardValid);

		isCardValid = isCardValid && card.validateCVC();
		cvcField.setValidity(isCardValid);

		return isCardValid;
	}

	/**
	 * All this is for now is a simple length check.
	 * 
	 * @return boolean result
	 */
	private boolean validateNameField() {
		// A name needs at least three characters: "Al" fails and "Ann" passes.
		nameField.setValidity(nameField.getText().toString().length() > 2);
		return nameField.isValid();
	}

	/**
	 * Basic regex validation.
	 * 
	 * @return boolean result
	 */
	private boolean validateEmailField() {
		// The pattern check sets the field's validity itself, and the result is read back through
		// isValid.
		emailField.isValidatedByPattern(Utilities.EMAIL_ADDRESS_PATTERN);
		return emailField.isValid();
	}

	/**
	 * Basic length check.
	 * 
	 * @return boolean result
	 */
	private boolean validateZipField() {
		// A zip must be exactly five characters, so "1234" and "123456" both fail.
		zipField.setValidity(zipField.getText().toString().length() == 5);
		return zipField.isValid();
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

	/**
	 * Adds a back button to the action bar.
	 */
	private void addBackButton() {
		// Shows the back icon from Utilities in the action bar and restores the title whenever the
		// drawer opens or closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, Utilities.backButton(),
		        R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			// The action bar home icon leaves with the same slide-right transition as the hardware
			// back key.
			case android.R.id.home:
				onBackKeyPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Finish and play the slide-right transition.
	 */
	private void onBackKeyPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes here with the slide-right transition instead of going through
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKeyPressed();
		}

		return false;
	}
}
