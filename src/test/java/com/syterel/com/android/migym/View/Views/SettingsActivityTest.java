/*
 * Walks a signed-in member of the second gym from home, through the drawer, into Settings, and
 * checks what the screen does in one long test. The steps depend on each other. The start screen
 * chosen early is what the new splash opens at the end. The logout in the middle is what turns the
 * row into a Login link on the settings screen opened after it.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Settings from the drawer: the default start screen, logout/login, the privacy policy, the data request. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void settingsStoreTheStartScreenLogOutShowThePolicyAndMailTheDataRequest() {
		Activity home = Screens.launchToHome(2);
		// a member who signed in to the gym's booking earlier
		Preferences.saveAuthToken(home, "101", "token-of-ann");
		Intent toSettings = Screens.tapDrawerRow(home, "Settings");
		assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
		Activity settings = Screens.open(toSettings);
		List<String> texts = Screens.visibleTexts(settings);
		assertTrue(texts.toString(), texts.contains("Log out of MiGym Downtown"));

		// the default start screen is stored
		Screens.tap(settings.findViewById(R.id.text_screen_schedule));
		// Tapping the schedule row stores its name at once; no save step follows.
		assertEquals("Schedule", Preferences.getDefaultScreenFromPreference(settings));

		// the personal-data request mail leaves the session token out
		Screens.tap(settings.findViewById(R.id.text_submit_personal_info));
		Intent mail = Screens.waitForNextScreen(settings, 2000);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Personal Information Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).contains("token-of-ann"));

		// logout clears the token and goes home with a toast; the row then offers the login
		TextView logout = settings.findViewById(R.id.tvLogout);
		assertTrue(logout.getText().toString().startsWith("Logout"));
		Screens.tap(logout);
		// After logout, the token of gym 101 reads back as an empty string.
		assertEquals("", Preferences.getAuthToken(settings, "101"));
		assertEquals("You are logged out of MiGym Downtown", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), Screens.waitForNextScreen(settings, 2000).getComponent().getClassName());
		// The first settings screen left for home, so a new one is opened from home to see the
		// row's changed label.
		Activity settingsAgain = Screens.open(new Intent(home, SettingsActivity.class));
		assertEquals("Login", ((TextView) settingsAgain.findViewById(R.id.tvLogout)).getText().toString());
		Screens.tap(settingsAgain.findViewById(R.id.tvLogout));
		Intent login = Screens.waitForNextScreen(settingsAgain, 2000);
		assertEquals(MindbodyBaseActivity.class.getName(), login.getComponent().getClassName());
		// The isSettings extra tells the login screen that it was opened from Settings.
		assertTrue(login.getBooleanExtra("isSettings", false));

		// the "Privacy Policy" words open the policy page; Done returns to the settings
		TextView description = settingsAgain.findViewById(R.id.text_settings_privacy_description);
		// spans[0] is the first clickable span of the text, which the test uses as the Privacy
		// Policy words.
		ClickableSpan[] spans = ((Spanned) description.getText()).getSpans(0, description.getText().length(), ClickableSpan.class);
		// Calling the span's onClick directly does what a tap on those words would do.
		spans[0].onClick(description);
		Intent toPolicy = Screens.waitForNextScreen(settingsAgain, 2000);
		Activity policy = Screens.open(toPolicy);
		// The texts are joined with |, so a failed check prints every visible line.
		String shown = String.join("|", Screens.visibleTexts(policy));
		assertTrue(shown, shown.contains("MiGym keeps your name, e-mail and bookings only to run your membership."));
		assertTrue(Screens.tap(policy, "Done", 1));
		assertEquals(SettingsActivity.class.getName(), Screens.waitForNextScreen(policy, 2000).getComponent().getClassName());

		// the next launch opens the stored start screen
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		Intent next = Screens.waitForNextScreen(splash, 60000);
		assertNotNull(next);
		assertEquals(SchedulesActivity.class.getName(), next.getComponent().getClassName());
	}
}
