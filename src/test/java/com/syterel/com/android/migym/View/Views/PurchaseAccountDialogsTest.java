package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syterel.com.android.migym.testsupport.Screens.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.stripe.android.model.Card;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The purchase account: the receipt of a paid promotion offers to create an account
 * (AccountCreateDialog), and the next Buy on PurchaseSelectPromoActivity logs in to it
 * (AccountLoginDialog) and pays with its stored card, through PurchaseService and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAccountDialogsTest {

	@Before
	public void pointAtStandIn() {
		// FreshApp.start() runs before each test, so no purchase account is on the device unless a
		// test stores one.
		FreshApp.start();
	}

	/** Promotions (drawer row) -> "Redeem" of the $30 offer -> the select screen. */
	private static Activity openPromoSelect() {
		Activity home = Screens.launchToHome(2);
		Intent next = Screens.tapDrawerRow(home, "Promotions");
		Activity promos = Screens.open(next);
		Screens.waitFor(() -> false, 500);
		Screens.tap(promos.findViewById(R.id.promotion_target_button));
		Intent select = Screens.waitForNextScreen(promos, 30000);
		assertEquals(PurchaseSelectPromoActivity.class.getName(), select.getComponent().getClassName());
		return Screens.open(select);
	}

	/** Buy without a stored account: a new card on the form, one payment approved, Pay: the receipt. */
	private static Activity buyWithNewCard(Activity select, String email) {
		assertTrue(Screens.tap(select, "Buy", 1));
		Activity prepare = Screens.open(Screens.waitForNextScreen(select, 30000));
		type(prepare, R.id.purchase_prepare_checkout_card_field, "4242424242424242");
		type(prepare, R.id.purchase_prepare_checkout_month_field, "12");
		type(prepare, R.id.purchase_prepare_checkout_year_field, "2030");
		type(prepare, R.id.purchase_prepare_checkout_cvc_field, "123");
		type(prepare, R.id.purchase_prepare_checkout_name_field, "Ann Lee");
		type(prepare, R.id.purchase_prepare_checkout_zip_field, "97204");
		type(prepare, R.id.purchase_prepare_checkout_email_field, email);
		assertTrue(Screens.tap(prepare, "Review Purchase", 1));
		Activity confirm = Screens.open(Screens.waitForNextScreen(prepare, 30000));
		return pay(confirm);
	}

	private static Activity pay(Activity confirm) {
		StandIn.admin("POST", "approve_payments?count=1");
		assertTrue(Screens.tap(confirm, "Pay", 1));
		Intent paid = Screens.waitForNextScreen(confirm, 60000);
		assertNotNull(paid);
		assertEquals(PurchaseState.Success,
				((MiGymPurchaseReceipt) paid.getSerializableExtra("key_purchase_receipt")).getState());
		return Screens.open(paid);
	}

	/** The showing dialog of the fragment with the tag (a new one after an earlier was dismissed). */
	private static Dialog dialogOf(Activity screen, String tag) {
		FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
		// The fragment is looked up again on each poll. After a dismissal, a new fragment under
		// the same tag is found, and its dialog must exist and be showing.
		assertTrue(tag, Screens.waitFor(() -> fm.findFragmentByTag(tag) != null
				&& ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null
				&& ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().isShowing(), 30000));
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	/** Taps the dialog's button and waits until its error line shows (or the dialog closes). */
	private static String tapForError(Dialog dialog, int button, int error) {
		TextView errorView = dialog.findViewById(error);
		// The error line is hidden first, so a message left from an earlier tap is not mistaken
		// for this tap's result.
		errorView.setVisibility(View.GONE);
		Screens.tap(dialog.findViewById(button));
		Screens.waitFor(() -> errorView.getVisibility() == View.VISIBLE || !dialog.isShowing(), 30000);
		// An empty string means the dialog closed without showing an error.
		return errorView.getVisibility() == View.VISIBLE ? errorView.getText().toString() : "";
	}

	/**
	 * After a paid purchase the receipt's "Create an account" makes the purchase account of the
	 * purchaser's email (the stand-in gives it the card just paid with); the next Buy logs in to it
	 * and pays with the account's stored card.
	 */
	@Test
	public void accountCreatedOnTheReceiptLogsInAndPaysWithItsCard() {
		Activity select = openPromoSelect();
		Activity receipt = buyWithNewCard(select, "ann@mail.test");
		assertTrue(Screens.tap(receipt, "Create an account", 1));
		Dialog create = dialogOf(receipt, AccountCreateDialog.TAG);
		assertTrue(Screens.visibleTexts(create).toString(), Screens.visibleTexts(create).contains("Email: ann@mail.test"));
		type(create, R.id.account_create_password, "Ann-pass9");
		type(create, R.id.account_create_password_confirm, "Ann-pass9");
		Screens.tap(create.findViewById(R.id.account_create_submit_button));
		// Completion is detected by the account stored on the device, not by the alert.
		assertTrue(Screens.waitFor(() -> Preferences.doesPurchaseAccountExist(receipt), 30000));
		assertEquals("[Account Created, Your account has been created., [OK]]",
				Screens.visibleTexts(ShadowAlertDialog.getLatestDialog()).toString());
		PurchaseAccount stored = Preferences.getPurchaseAccount(receipt);
		assertEquals("ann@mail.test", stored.getEmail());
		assertTrue(StandIn.admin("GET", "state").contains("\"email\": \"ann@mail.test\", \"password\": \"Ann-pass9\""));

		// the next purchase: Buy offers the login to the stored account, whose card then pays
		assertTrue(Screens.tap(select, "Buy", 1));
		Dialog login = dialogOf(select, AccountLoginDialog.TAG);
		assertTrue(Screens.visibleTexts(login).contains("ann@mail.test"));
		type(login, R.id.account_login_password, "Ann-pass9");
		Screens.tap(login.findViewById(R.id.account_login_button));
		Intent toConfirm = Screens.waitForNextScreen(select, 30000);
		assertEquals(PurchaseConfirmCheckoutActivity.class.getName(), toConfirm.getComponent().getClassName());
		// This extra tells the confirm screen the card came from the logged-in account, not from
		// card entry.
		assertTrue(toConfirm.getBooleanExtra("key_previously_stored_card", false));
		Activity confirm = Screens.open(toConfirm);
		List<String> confirmTexts = Screens.visibleTexts(confirm);
		// Unlike after card entry, this card line has no name line.
		assertTrue(confirmTexts.toString(), confirmTexts.contains("Card ending in 4242 (expires 12/30)"));
		assertTrue(confirmTexts.contains("ann@mail.test"));
		Activity second = pay(confirm);
		// paid with the account's card token; no second account is offered
		assertFalse(Screens.visibleTexts(second).contains("[Create an account]"));
		String token = Preferences.getPurchaseAccount(second).getToken();
		assertTrue(StandIn.admin("GET", "state").contains("\"card_token\": \"" + token + "\", \"email\": \"ann@mail.test\""));
	}

	/**
	 * The dialogs' checks: creation refuses blank, differing and invalid passwords on the device, and
	 * an email that already has an account at the stand-in; the login to an existing account (here
	 * the stand-in's buyer@mail.test, stored on the device) refuses a wrong password (HTTP 401), a
	 * password with a URL character (on the device) and an empty one (the stand-in), can be skipped
	 * for card entry, and with the right password hands the account's card to the confirm screen.
	 */
	@Test
	public void accountDialogsRefuseWhatTheirChecksRefuse() {
		Activity select = openPromoSelect();
		Activity receipt = buyWithNewCard(select, "buyer@mail.test");
		assertTrue(Screens.tap(receipt, "Create an account", 1));
		Dialog create = dialogOf(receipt, AccountCreateDialog.TAG);
		int submit = R.id.account_create_submit_button, createError = R.id.account_create_error;
		assertEquals("Please fill in both password fields.", tapForError(create, submit, createError));
		// The blank password field is marked invalid, not just given the error line.
		assertFalse(((MiGymEditText) create.findViewById(R.id.account_create_password)).isValid());
		type(create, R.id.account_create_password, "New-pass1");
		assertEquals("Please fill in both password fields.", tapForError(create, submit, createError));
		type(create, R.id.account_create_password_confirm, "New-pass2");
		assertEquals("The passwords do not match.", tapForError(create, submit, createError));
		// The two entries match, but the password rule refuses them on the device.
		type(create, R.id.account_create_password, "new pass1");
		type(create, R.id.account_create_password_confirm, "new pass1");
		assertEquals("The password is not valid.", tapForError(create, submit, createError));
		// checks passed: the stand-in refuses a second account for the email (409)
		type(create, R.id.account_create_password, "New-pass1");
		type(create, R.id.account_create_password_confirm, "New-pass1");
		assertEquals("The account could not be created. Please try again.", tapForError(create, submit, createError));
		// The refused creation stores nothing on the device.
		assertFalse(Preferences.doesPurchaseAccountExist(receipt));
		assertTrue(StandIn.admin("GET", "state").contains("\"email\": \"buyer@mail.test\", \"password\": \"Buyer-pass1\""));

		// the device holds the buyer's account from an earlier login: Buy offers its login
		Preferences.setPurchaseAccount(select, "buyer@mail.test", "card_buyer_0001");
		assertTrue(Screens.tap(select, "Buy", 1));
		Dialog login = dialogOf(select, AccountLoginDialog.TAG);
		int logIn = R.id.account_login_button, loginError = R.id.account_login_error;
		type(login, R.id.account_login_password, "Wrong-pass1");
		assertEquals("Incorrect email or password.", tapForError(login, logIn, loginError));
		// Refused on the device before any request, with the same message as a blank field.
		type(login, R.id.account_login_password, "Buyer&pass1");
		assertEquals("Please enter your password.", tapForError(login, logIn, loginError));
		type(login, R.id.account_login_password, "");
		assertEquals("Could not log in. Please try again.", tapForError(login, logIn, loginError));
		// None of the refused logins started a screen.
		assertNull(shadowOf(select).getNextStartedActivity());
		// skipping the login goes to card entry
		Screens.tap(login.findViewById(R.id.account_login_skip_button));
		Intent skipped = Screens.waitForNextScreen(select, 30000);
		assertEquals(PurchasePrepareCheckoutActivity.class.getName(), skipped.getComponent().getClassName());

		assertTrue(Screens.tap(select, "Buy", 1));
		// The skip dismissed the earlier dialog. Buy shows a new one under the same tag.
		login = dialogOf(select, AccountLoginDialog.TAG);
		type(login, R.id.account_login_password, "Buyer-pass1");
		Screens.tap(login.findViewById(logIn));
		Intent toConfirm = Screens.waitForNextScreen(select, 30000);
		Card card = (Card) toConfirm.getSerializableExtra("key_purchase_card");
		// The account's card carries only its last four digits.
		assertEquals("4242", card.getNumber());
		assertEquals("Ann Lee", card.getName());
		assertEquals(Integer.valueOf(2030), card.getExpYear());
		// Logging in with the stored account keeps its token unchanged.
		assertEquals("card_buyer_0001", Preferences.getPurchaseAccount(select).getToken());
	}
}
