/*
 * Fills in the second gym's Try us form one mistake at a time, then sends it and checks the free
 * trial pass it leaves behind. submit taps the button and reads the latest alert, so each refused
 * attempt takes one call, and no activity may start until the form is complete. The mail intent is
 * then answered with RESULT_OK. After that, the screen shows the pass, and GymManager reads the
 * stored copy back from the selected gym.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syterel.com.android.migym.testsupport.Screens.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/** The free trial pass request from the "Try us" tile. */
@RunWith(RobolectricTestRunner.class)
public class TryUsActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void formRefusesEachMistakeThenMailsTheRequestAndShowsTheStoredPass() {
		Activity home = Screens.launchToHome(2);
		assertTrue(String.valueOf(Screens.visibleTexts(home)), Screens.waitFor(() -> Screens.tap(home, "Try us", 1), 20000));
		Activity tryUs = Screens.open(Screens.waitForNextScreen(home, 10000));
		assertTrue(Screens.visibleTexts(tryUs).contains("Free Trial Pass"));

		// each mistake the form checks is refused with its alert, and no mail opens
		assertEquals("Please fill in all required fields.", submit(tryUs));
		type(tryUs, R.id.f_name, "Ann");
		type(tryUs, R.id.l_name, "Lee");
		type(tryUs, R.id.email, "ann.lee@");
		type(tryUs, R.id.phoneNumber, "503-555-0199");
		assertEquals("Please enter a valid email address for your referral.", submit(tryUs));
		type(tryUs, R.id.email, "ann.lee@mail.test");
		type(tryUs, R.id.phoneNumber, "call me");
		assertEquals("Please enter a valid phone number.", submit(tryUs));
		type(tryUs, R.id.phoneNumber, "503-555-0199");
		// All fields are now valid; only the consent box is still unchecked.
		assertEquals("Please agree to share your details to continue.", submit(tryUs));
		// None of the four refused submits started an activity.
		assertNull(shadowOf(tryUs).getNextStartedActivity());

		// the member picks the Downtown club and agrees: the mail to the club's trial address opens
		Spinner location = tryUs.findViewById(R.id.dropdown);
		// There is no break, so the last matching row wins; if no row matches, the selection stays
		// as it was.
		for (int i = 0; i < location.getCount(); i++) {
			if ("MiGym_Downtown".equals(((Gym) location.getItemAtPosition(i)).getName())) {
				location.setSelection(i);
			}
		}
		// Gives the spinner's selection time to take effect before the consent tap and the submit.
		Screens.waitFor(() -> false, 300);
		Screens.tap(tryUs.findViewById(R.id.checkbox_consent));
		assertTrue(((CheckBox) tryUs.findViewById(R.id.checkbox_consent)).isChecked());
		Screens.tap(tryUs.findViewById(R.id.submitButton));
		Intent mail = shadowOf(tryUs).getNextStartedActivity();
		assertNotNull(mail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("trial@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("MiGym_Downtown"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Name, phone and email must be on consecutive lines, in this order.
		assertTrue(body, body.contains("Name: Ann Lee\nPhone Number: 503-555-0199\nEmail: ann.lee@mail.test"));
		assertTrue(body, body.contains("Consent provided: Yes"));
		assertTrue(body, body.contains("Members must carry their card."));

		// back from the mail app: the pass is stored and shown, with the club's terms
		shadowOf(tryUs).receiveResult(mail, Activity.RESULT_OK, null);
		Screens.waitFor(() -> false, 300);
		// The pass shows today's date in MM-dd-yyyy form.
		String today = DateFormat.format("MM-dd-yyyy", new Date()).toString();
		List<String> pass = Screens.visibleTexts(tryUs);
		assertTrue(pass.toString(), pass.contains("Ann Lee"));
		assertTrue(pass.contains("MiGym_Downtown"));
		assertTrue(pass.contains("503-555-0199"));
		assertTrue(pass.contains("Valid from " + today));

		Gym gym = Preferences.getSelectedGymFromPreference(tryUs);
		// readtFreeTrialPasses throws a checked exception that the test method does not declare,
		// so it is rethrown as an AssertionError that fails the test.
		try {
			GymManager.getInstance(tryUs).readtFreeTrialPasses(gym);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		FreeTrialPass stored = gym.getFreeTrialPasses().get(0);
		assertEquals("ann.lee@mail.test", stored.getEmailOfUser());
		assertEquals("MiGym_Downtown", stored.getLocationOfGym());

		Screens.tap(tryUs.findViewById(R.id.terms_button_freetrial_pass));
		// The terms view shows the same club terms that went into the mail body.
		assertTrue(Screens.visibleTexts(tryUs).contains("Members must carry their card."));
	}

	/** Taps Submit and returns the alert's message (null when none shows). */
	private static String submit(Activity tryUs) {
		Screens.tap(tryUs.findViewById(R.id.submitButton));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed alert from an earlier call can still be the latest one, so only a showing
		// alert counts; otherwise the result is null.
		if (alert == null || !alert.isShowing()) {
			return null;
		}
		String message = shadowOf(alert).getMessage().toString();
		// Dismissing the alert here stops the next call from reading this message again.
		alert.dismiss();
		return message;
	}
}
