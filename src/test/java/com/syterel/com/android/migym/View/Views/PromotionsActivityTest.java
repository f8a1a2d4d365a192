package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syterel.com.android.migym.testsupport.Screens.type;

import android.app.Activity;
import android.content.Intent;

import com.syterel.com.android.migym.Data.PreferenceService.TransactionManager;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.Transaction;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Browse promotions and buy a promotion, from the Offers tile of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {

	@Before
	public void pointAtStandIn() {
		// FreshApp.start() runs before each test, so no purchase or account is left over from an
		// earlier one.
		FreshApp.start();
	}

	private static Activity openOffers() {
		Activity home = Screens.launchToHome(2);
		// the drawer row (the Offers tile's text turns with the promotions' texts)
		Intent next = Screens.tapDrawerRow(home, "Promotions");
		assertEquals(PromotionsActivity.class.getName(), next.getComponent().getClassName());
		Activity promos = Screens.open(next);
		// The condition never holds, so this is a fixed 500 ms wait for the pager to fill.
		Screens.waitFor(() -> false, 500);
		return promos;
	}

	/** The pager shows each live promotion of the gym; its target button dials, mails, opens the site or starts the purchase. */
	@Test
	public void targetButtonActsOnEachPromotionsTarget() {
		Activity promos = openOffers();
		Map<String, Intent> acted = new HashMap<>();
		Map<String, String> labels = new HashMap<>();
		// Page 0 is shown on opening, so only later pages are reached with the after button.
		for (int page = 0; page < 4; page++) {
			if (page > 0) {
				Screens.tap(promos.findViewById(R.id.navigation_after));
				Screens.waitFor(() -> false, 200);
			}
			String text = ((android.widget.TextView) promos.findViewById(R.id.promotion_text)).getText().toString();
			android.widget.TextView button = promos.findViewById(R.id.promotion_target_button);
			labels.put(text, button.getText().toString());
			Screens.tap(button);
			// Each page's target intent is kept under its promotion text. The checks below then do
			// not depend on the page order.
			acted.put(text, Screens.waitForNextScreen(promos, 3000));
		}
		// the expired offer of the stand-in is not among them; the last page stays the last
		Screens.tap(promos.findViewById(R.id.navigation_after));
		// One dot per live promotion: 4, matching the pages walked, even after tapping past the
		// last page.
		assertEquals(4, ((android.widget.LinearLayout) promos.findViewById(R.id.dots)).getChildCount());
		assertFalse(labels.containsKey("Last week's offer"));

		assertEquals("Redeem", labels.get("Bring a friend free all month"));
		Intent buy = acted.get("Bring a friend free all month");
		assertEquals(PurchaseSelectPromoActivity.class.getName(), buy.getComponent().getClassName());

		assertEquals("Call", labels.get("Call us to book a free tour"));
		Intent call = acted.get("Call us to book a free tour");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Built from the scheme and the decoded scheme-specific part, so the check does not depend
		// on how the number is escaped in the URI.
		assertEquals("tel:(503) 555-0100", call.getData().getScheme() + ":" + call.getData().getSchemeSpecificPart());

		assertEquals("Email", labels.get("Corporate rates: write to us"));
		Intent mail = acted.get("Corporate rates: write to us");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("sales@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertEquals("Website", labels.get("20% off personal training"));
		Intent site = acted.get("20% off personal training");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// Only the prefix is fixed, so anything appended after the id does not matter.
		assertTrue(site.getDataString(), site.getDataString().startsWith(StandIn.BASE + "pages/promo?id=2"));
	}

	/**
	 * Redeem -> Buy -> card entry (a card failing its checksum is refused there) -> Pay: the
	 * stand-in's billing declines; once the test approves a payment, Pay gives the receipt with its
	 * validation code, and the transaction is stored.
	 */
	@Test
	public void buyingAPromotionIsDeclinedUntilThePaymentIsApproved() {
		Activity promos = openOffers();
		Screens.tap(promos.findViewById(R.id.promotion_target_button));
		Activity select = Screens.open(Screens.waitForNextScreen(promos, 3000));
		List<String> selectTexts = Screens.visibleTexts(select);
		assertTrue(selectTexts.toString(), selectTexts.contains("Purchase Bring a friend free all month"));
		assertTrue(selectTexts.contains("$30.00"));

		// no purchase account stored on the device: Buy goes straight to card entry
		assertTrue(Screens.tap(select, "Buy", 1));
		Activity prepare = Screens.open(Screens.waitForNextScreen(select, 3000));
		// Differs from the valid number used later only in its last digit, which is enough to fail
		// the checksum.
		type(prepare, R.id.purchase_prepare_checkout_card_field, "4242424242424241");
		type(prepare, R.id.purchase_prepare_checkout_month_field, "12");
		type(prepare, R.id.purchase_prepare_checkout_year_field, "2030");
		type(prepare, R.id.purchase_prepare_checkout_cvc_field, "123");
		type(prepare, R.id.purchase_prepare_checkout_name_field, "Al");
		type(prepare, R.id.purchase_prepare_checkout_zip_field, "9720");
		type(prepare, R.id.purchase_prepare_checkout_email_field, "ann@mail");
		assertTrue(Screens.tap(prepare, "Review Purchase", 1));
		// No screen started within 500 ms means the form held the purchase back.
		assertNull("a form with mistakes went on", Screens.waitForNextScreen(prepare, 500));
		// each mistake is marked: a card failing its checksum, a name of two letters, a four-digit zip, an address without domain
		for (int id : new int[]{R.id.purchase_prepare_checkout_card_field, R.id.purchase_prepare_checkout_name_field,
				R.id.purchase_prepare_checkout_zip_field, R.id.purchase_prepare_checkout_email_field}) {
			// The month, year and CVC were acceptable, so only these four fields must be marked
			// invalid.
			assertFalse(((com.syterel.com.android.migym.View.MiGymEditText) prepare.findViewById(id)).isValid());
		}

		type(prepare, R.id.purchase_prepare_checkout_card_field, "4242424242424242");
		type(prepare, R.id.purchase_prepare_checkout_name_field, "Ann Lee");
		type(prepare, R.id.purchase_prepare_checkout_zip_field, "97204");
		type(prepare, R.id.purchase_prepare_checkout_email_field, "ann@mail.test");
		assertTrue(Screens.tap(prepare, "Review Purchase", 1));
		Intent toConfirm = Screens.waitForNextScreen(prepare, 3000);
		assertEquals(PurchaseConfirmCheckoutActivity.class.getName(), toConfirm.getComponent().getClassName());
		Activity confirm = Screens.open(toConfirm);
		List<String> confirmTexts = Screens.visibleTexts(confirm);
		// The card line shows the last four digits and the expiry as month/two-digit year: 2030
		// becomes 30.
		assertTrue(confirmTexts.toString(), confirmTexts.contains("Card ending in 4242 (expires 12/30)\nAnn Lee"));
		assertTrue(confirmTexts.contains("ann@mail.test"));

		// the stand-in's billing answers unpaid: the receipt shows the failure, nothing is stored
		assertTrue(Screens.tap(confirm, "Pay", 1));
		// Pay waits for a billing round trip, hence 20 s.
		Intent declined = Screens.waitForNextScreen(confirm, 20000);
		assertNotNull(declined);
		MiGymPurchaseReceipt declinedReceipt = (MiGymPurchaseReceipt) declined.getSerializableExtra("key_purchase_receipt");
		assertEquals(PurchaseState.Failed, declinedReceipt.getState());
		Activity failedPage = Screens.open(declined);
		assertTrue(Screens.visibleTexts(failedPage).contains("Purchase Failed"));
		// A declined payment leaves no Promotion transaction on the device.
		assertNull(TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(confirm, PurchaseType.Promotion));

		// the test approves one payment: the same Pay now buys
		StandIn.admin("POST", "approve_payments?count=1");
		// The same confirm screen stays open after the decline, and Pay is tapped again on it.
		assertTrue(Screens.tap(confirm, "Pay", 1));
		Intent paid = Screens.waitForNextScreen(confirm, 20000);
		assertNotNull(paid);
		MiGymPurchaseReceipt receipt = (MiGymPurchaseReceipt) paid.getSerializableExtra("key_purchase_receipt");
		assertEquals(PurchaseState.Success, receipt.getState());
		Activity receiptPage = Screens.open(paid);
		List<String> receiptTexts = Screens.visibleTexts(receiptPage);
		assertTrue(receiptTexts.toString(), receiptTexts.contains("Purchase Complete"));
		assertTrue(receiptTexts.contains("Payment accepted"));
		assertTrue(receiptTexts.contains("Validation code: " + receipt.getRedemptionCode()));
		// Without this, an empty code would still pass the text check above as "Validation code:
		// ".
		assertFalse(receipt.getRedemptionCode().isEmpty());
		Transaction stored = TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(confirm, PurchaseType.Promotion);
		assertNotNull(stored);
		assertEquals(receipt.getTransactionId(), stored.getTransactionId());
		// The id is matched with its quotes, so a longer id that merely contains it does not
		// count.
		assertTrue(StandIn.admin("GET", "state").contains("\"" + receipt.getTransactionId() + "\""));
	}
}
