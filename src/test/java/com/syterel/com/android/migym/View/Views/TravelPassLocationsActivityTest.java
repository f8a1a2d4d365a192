/*
 * Follows a day pass at another club, from the second gym's Day pass tile to the receipt, in one
 * test. The club list is searched by place and a club is picked. Its discounted price is checked,
 * the subscription request is mailed, then card details are typed and paid. StandIn.admin calls
 * let the payment through and then read back what was recorded. The home activity stays open
 * throughout, so tapping its tile again shows what the app kept of the purchase.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.syterel.com.android.migym.testsupport.Screens.type;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A day pass at a partner club, from the Day pass tile. */
@RunWith(RobolectricTestRunner.class)
public class TravelPassLocationsActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void partnerClubsListThenThePassIsPricedAndBoughtOnceApproved() {
		Activity home = Screens.launchToHome(2);
		// Tapping inside waitFor retries until the tile exists; on failure, the message lists what
		// home showed.
		assertTrue(String.valueOf(Screens.visibleTexts(home)), Screens.waitFor(() -> Screens.tap(home, "Day pass", 1), 20000));
		Activity clubs = Screens.open(Screens.waitForNextScreen(home, 10000));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("MiGym_Riverside"), 20000));
		assertTrue(Screens.visibleTexts(clubs).contains("MiGym_Downtown"));
		// a search by place lists each club's distance from that place
		type(clubs, R.id.purchase_locations_search_field, "Seattle");
		Screens.tap(clubs.findViewById(R.id.purchase_locations_search_button));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("Peak_Fitness_Capitol_Hill"), 20000));
		// Distances are measured from the searched place, so a club near Seattle shows under half
		// a mile.
		assertTrue(Screens.visibleTexts(clubs).toString(), Screens.visibleTexts(clubs).contains("0.46 mi"));
		// Searching Portland again brings back the club that the test picks next.
		type(clubs, R.id.purchase_locations_search_field, "Portland");
		Screens.tap(clubs.findViewById(R.id.purchase_locations_search_button));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("MiGym_Riverside"), 20000));

		assertTrue(Screens.tap(clubs, "MiGym_Riverside", 1));
		Intent toSelect = Screens.waitForNextScreen(clubs, 3000);
		assertEquals(PurchaseSelectTravelPassActivity.class.getName(), toSelect.getComponent().getClassName());
		Activity select = Screens.open(toSelect);
		List<String> texts = Screens.visibleTexts(select);
		assertTrue(texts.toString(), texts.contains("Purchase MiGym_Riverside"));
		// The pass costs 75% of the regular rate: 0.75 × $12.00 = $9.00. This is the price the buy
		// button and the later screens carry.
		assertTrue(texts.contains("Regular rate $12.00. You pay 75% of it: $9.00."));

		// Subscribe asks first, then mails the subscription request
		Screens.tap(select.findViewById(R.id.purchase_select_travelpass_subscribe_button));
		// The positive button of the confirmation alert sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent subscribe = Screens.waitForNextScreen(select, 2000);
		assertEquals(Intent.ACTION_SENDTO, subscribe.getAction());
		assertEquals("subscriptions@app.example", subscribe.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(Screens.tap(select, "Buy for $9.00", 1));
		Activity prepare = Screens.open(Screens.waitForNextScreen(select, 3000));
		assertTrue(Screens.visibleTexts(prepare).toString(), Screens.visibleTexts(prepare).contains("$9.00"));
		// Every checkout field is filled, each typed into its own view by id, before Review
		// Purchase.
		type(prepare, R.id.purchase_prepare_checkout_card_field, "5555555555554444");
		type(prepare, R.id.purchase_prepare_checkout_month_field, "11");
		type(prepare, R.id.purchase_prepare_checkout_year_field, "2031");
		type(prepare, R.id.purchase_prepare_checkout_cvc_field, "321");
		type(prepare, R.id.purchase_prepare_checkout_name_field, "Bob King");
		type(prepare, R.id.purchase_prepare_checkout_zip_field, "97217");
		type(prepare, R.id.purchase_prepare_checkout_email_field, "bob@mail.test");
		assertTrue(Screens.tap(prepare, "Review Purchase", 1));
		Activity confirm = Screens.open(Screens.waitForNextScreen(prepare, 3000));
		assertTrue(Screens.visibleTexts(confirm).contains("$9.00"));

		// Called before Pay, so the one payment that follows is expected to succeed, as the
		// receipt checks below require.
		StandIn.admin("POST", "approve_payments?count=1");
		assertTrue(Screens.tap(confirm, "Pay", 1));
		Intent paid = Screens.waitForNextScreen(confirm, 20000);
		assertNotNull(paid);
		// The receipt travels as a serializable extra; its redemption code is then checked on the
		// receipt screen.
		MiGymPurchaseReceipt receipt = (MiGymPurchaseReceipt) paid.getSerializableExtra("key_purchase_receipt");
		assertEquals(PurchaseState.Success, receipt.getState());
		assertEquals(PurchaseType.TravelPass, receipt.getType());
		List<String> receiptTexts = Screens.visibleTexts(Screens.open(paid));
		assertTrue(receiptTexts.toString(), receiptTexts.contains("Purchase Complete"));
		assertTrue(receiptTexts.contains("Validation code: " + receipt.getRedemptionCode()));
		String state = StandIn.admin("GET", "state");
		// The state comes back as text, so substring checks confirm the recorded gym id and the
		// 9.0 price.
		assertTrue(state.contains("\"gym_id\": \"102\"") && state.contains("\"price\": 9.0"));
		// Day pass again shows the bought pass
		assertTrue(Screens.tap(home, "Day pass", 1));
		Activity again = Screens.open(Screens.waitForNextScreen(home, 10000));
		// The day pass screen opens and at once moves on to the completed checkout with the
		// receipt of the same transaction.
		Intent bought = Screens.waitForNextScreen(again, 20000);
		assertEquals(PurchaseCompletedCheckoutActivity.class.getName(), bought.getComponent().getClassName());
		assertEquals(receipt.getTransactionId(), ((MiGymPurchaseReceipt) bought.getSerializableExtra("key_purchase_receipt")).getTransactionId());
	}
}
