package com.syterel.com.android.migym.trp.login.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.View.Views.TryUsActivity;
import com.syterel.com.android.migym.View.Views.FreshApp;
import com.syterel.com.android.migym.View.Views.FreshAppState;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** First launch with the membership sign-in flow: Member / Non-Member, the sign-in forms, the account and its card. */
@RunWith(RobolectricTestRunner.class)
public class MemberShipSignInTest {

	@Before
	public void chainAsksForSignInOnDownload() {
		FreshApp.start();
		StandIn.admin("POST", "chain_feature?chain_id=1&name=login_flow_enabled_on_download&value=true");
		StandIn.admin("POST", "chain_feature?chain_id=1&name=login_type&value=TheRetentionPeople");
	}

	@After
	public void dropAppState() {
		FreshAppState.reset(); // the next test class starts without this test's singletons
	}

	private static AlertDialog firstLaunchChoice(Activity splash) {
		// Polls for up to 60000 ms until some dialog is showing, then requires it to be the member
		// question; the passed activity is not read.
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(choice).contains("Are you a MiGym member?"));
		return choice;
	}

	@Test
	public void memberSignsInWithNumberAndDetailsAndTheCardIsRegisteredUntilLogout() {
		// setup() takes the splash activity through create, start and resume, which is what brings
		// up the first-launch dialog.
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		firstLaunchChoice(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Member"
		Activity signIn = Screens.open(Screens.waitForNextScreen(splash, 5000));
		// Answering the dialog must already have cleared the first-launch flag, otherwise the
		// question would come back on the next start.
		assertFalse(Preferences.isFirstTime(splash));
		assertTrue(signIn instanceof MemberShipSignInActivity);

		// An empty membership number is refused on the spot.
		signIn.findViewById(R.id.btn_mem_sign_in_next).performClick();
		// Both checks together prove that validation stayed on this screen: an error dialog is
		// shown and no further activity was started.
		assertTrue(lastDialogTexts().contains("Please enter your membership number."));
		assertNull(shadowOf(signIn).getNextStartedActivity());

		((EditText) signIn.findViewById(R.id.editText_member_number)).setText("MG1002");
		signIn.findViewById(R.id.btn_mem_sign_in_next).performClick();
		Activity details = Screens.open(Screens.waitForNextScreen(signIn, 5000));
		assertTrue(Screens.visibleTexts(details).contains("MG1002"));

		// With a number, at least one more field is required.
		details.findViewById(R.id.btn_complete_sign_in).performClick();
		assertTrue(lastDialogTexts().contains("Please fill in at least one more field to sign in."));
		// A first name without a last name is refused, and so is a malformed e-mail.
		((EditText) details.findViewById(R.id.editText_mem_details_name)).setText("Bob");
		details.findViewById(R.id.btn_complete_sign_in).performClick();
		// The dialog texts are the failure message, so a wrong or missing error shows what was
		// displayed instead.
		assertTrue(String.valueOf(lastDialogTexts()), lastDialogTexts().contains("Please enter your last name."));
		((EditText) details.findViewById(R.id.editText_mem_details_name)).setText("");
		((EditText) details.findViewById(R.id.editText_mem_details_email)).setText("bob.king@");
		details.findViewById(R.id.btn_complete_sign_in).performClick();
		assertTrue(String.valueOf(lastDialogTexts()), lastDialogTexts().contains("Please enter a valid email address."));
		assertNull(shadowOf(details).getNextStartedActivity());

		// Details that do not match the membership: the stand-in refuses them.
		((EditText) details.findViewById(R.id.editText_mem_details_email)).setText("");
		((EditText) details.findViewById(R.id.editText_mem_details_name)).setText("Bob Stone");
		details.findViewById(R.id.btn_complete_sign_in).performClick();
		assertTrue(Screens.waitFor(() -> lastDialogTexts().contains("The details you entered do not match our records."), 20000));
		assertNull(shadowOf(details).getNextStartedActivity());

		((EditText) details.findViewById(R.id.editText_mem_details_name)).setText("Bob King");
		details.findViewById(R.id.btn_complete_sign_in).performClick();
		Intent next = Screens.waitForNextScreen(details, 20000);
		assertNotNull(next);
		Activity account = Screens.open(next);
		List<String> shown = Screens.visibleTexts(account);
		assertTrue(shown.toString(), shown.containsAll(List.of("Bob King", "bob.king@mail.test", "MG1002", "Riverside")));
		assertEquals("m2", Preferences.getMemberShipUserIdFromPreference(account));
		assertEquals("102", Preferences.getFavoriteGymIDFromPreference(account));
		// The card is registered with the stand-in.
		assertTrue(Screens.waitFor(() -> StandIn.admin("GET", "state").contains("\"barcode\": \"MG1002\""), 20000));

		// Logout forgets the member and removes the card again.
		account.findViewById(R.id.btn_logout).performClick();
		assertEquals(MemberShipSignInActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Polls until the barcode entry has disappeared from the state, because the card removal
		// happens after the next screen is started.
		assertTrue(Screens.waitFor(() -> !StandIn.admin("GET", "state").contains("\"barcode\": \"MG1002\""), 20000));
		// A logged-out member is stored as an empty string, not removed or null.
		assertEquals("", Preferences.getMemberShipUserIdFromPreference(account));
	}

	@Test
	public void nonMemberGoesToTryUs() {
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		firstLaunchChoice(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Non-Member"
		assertEquals(TryUsActivity.class.getName(), Screens.waitForNextScreen(splash, 5000).getComponent().getClassName());
		assertFalse(Preferences.isFirstTime(splash));
	}

	private static List<String> lastDialogTexts() {
		// The condition is never true, so this call only waits out its 200 ms timeout, giving a
		// dialog opened by the last click time to appear.
		Screens.waitFor(() -> false, 200);
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog yet, an empty list is returned, so the callers' contains() checks fail
		// instead of throwing.
		return d == null ? List.of() : Screens.visibleTexts(d);
	}
}
