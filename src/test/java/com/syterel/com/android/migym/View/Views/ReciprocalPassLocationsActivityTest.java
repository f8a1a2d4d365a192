/*
 * Walks from the home screen's Reciprocal pass tile to the club list, narrows the list with two
 * searches, opens one club and checks the three Intents its buttons start. Every step waits on
 * visible text or on the next started Intent with a timeout, because the lists fill
 * asynchronously.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reciprocal pass at another club, from the Reciprocal pass tile: clubs by position and by search, then letter, mail and call. */
@RunWith(RobolectricTestRunner.class)
public class ReciprocalPassLocationsActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void searchedClubTakesTheLetterRequestMailAndCall() {
		Activity home = Screens.launchToHome(2);
		// The tap sits inside waitFor, so it is retried until the tile's text appears, up to 30000
		// ms; on failure the message lists what was visible.
		assertTrue(String.valueOf(Screens.visibleTexts(home)), Screens.waitFor(() -> Screens.tap(home, "Reciprocal pass", 1), 30000));
		Activity clubs = Screens.open(Screens.waitForNextScreen(home, 10000));
		// The first list needs no search; once Riverside shows, loading has finished, so Downtown
		// can be checked at once.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("MiGym_Riverside"), 20000));
		assertTrue(Screens.visibleTexts(clubs).contains("MiGym_Downtown"));
		// a search by place lists each club's distance from that place
		Screens.type(clubs, R.id.purchase_locations_search_field, "Seattle");
		Screens.tap(clubs.findViewById(R.id.purchase_locations_search_button));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("Peak_Fitness_Capitol_Hill"), 20000));
		// The distance is shown with two decimals and a mi unit, measured from the searched place
		// rather than the device.
		assertTrue(Screens.visibleTexts(clubs).toString(), Screens.visibleTexts(clubs).contains("0.46 mi"));

		((EditText) clubs.findViewById(R.id.purchase_locations_search_field)).setText("River");
		Screens.tap(clubs.findViewById(R.id.purchase_locations_search_button));
		// Waiting for Downtown to vanish shows that the second search replaced the earlier results
		// rather than adding to them.
		assertTrue(Screens.waitFor(() -> !Screens.visibleTexts(clubs).contains("MiGym_Downtown"), 20000));
		assertTrue(Screens.visibleTexts(clubs).contains("MiGym_Riverside"));

		assertTrue(Screens.tap(clubs, "MiGym_Riverside", 1));
		Intent toClub = Screens.waitForNextScreen(clubs, 3000);
		assertEquals(PurchaseSelectReciprocalPassActivity.class.getName(), toClub.getComponent().getClassName());
		Activity club = Screens.open(toClub);
		assertTrue(Screens.visibleTexts(club).toString(), Screens.visibleTexts(club).contains("Purchase MiGym_Riverside"));

		// the letter is asked of the member's own club; the mail and the call go to the receiving club
		Screens.tap(club.findViewById(R.id.purchase_select_reciprocalpass_requestletter_button));
		Intent letter = Screens.waitForNextScreen(club, 2000);
		assertEquals("downtown@migym.test", letter.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Reciprocal pass letter request - MiGym_Downtown", letter.getStringExtra(Intent.EXTRA_SUBJECT));
		Screens.tap(club.findViewById(R.id.purchase_select_reciprocalpass_email_button));
		assertEquals("riverside@migym.test", Screens.waitForNextScreen(club, 2000).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Screens.tap(club.findViewById(R.id.purchase_select_reciprocalpass_phone_button));
		Intent call = Screens.waitForNextScreen(club, 2000);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The number reaches the dialer as a tel: URI holding its digits only.
		assertEquals("tel:5550200", call.getDataString());
		// Starting the dial Intent leaves the club screen open; it is not finished.
		assertFalse(club.isFinishing());
	}
}
