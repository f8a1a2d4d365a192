package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * How the app answers the backend's errors. A session the backend no longer takes (expired
 * token) gets one silent re-login and a "Please try again"; a re-login the backend refuses (the
 * password was changed elsewhere) logs the member out and leads to the login screen; an unknown
 * gym (404) opens the blocking Error404AlertActivity; other errors show their alert; offline shows
 * the offline notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorRecoveryTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
	}

	/** Swipes the drawer open and taps its row; returns the screen it opens. */
	private static Activity fromDrawer(Activity screen, String row) {
		// (The home button's toggle animates the drawer, which never settles without drawing.)
		((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		// The row may not be there yet, so the tap is retried for up to 5 s.
		assertTrue("the drawer shows no " + row, Screens.waitFor(() -> Screens.tap(screen, row, 1), 5000));
		Intent next = Screens.waitForNextScreen(screen, 10000);
		assertNotNull(row + " opened nothing", next);
		return Screens.open(next);
	}

	/**
	 * Waits up to 20 s for the form to show, then only presses Login. The caller waits for the
	 * outcome.
	 */
	private static void logIn(Activity login, String user, String password) {
		assertTrue("no login form: " + Screens.visibleTexts(login),
				Screens.waitFor(() -> login.findViewById(R.id.edt_mindbody_login_username) != null
						&& login.findViewById(R.id.edt_mindbody_login_username).isShown(), 20000));
		((EditText) login.findViewById(R.id.edt_mindbody_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edt_mindbody_login_password)).setText(password);
		login.findViewById(R.id.btn_mindbody_login_login).performClick();
	}

	/**
	 * Only the latest dialog is checked. The text may be part of any of its visible texts.
	 */
	private static Dialog waitForAlert(String text) {
		assertTrue("no alert with " + text, Screens.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && Screens.visibleTexts(d).toString().contains(text);
		}, 30000));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void expiredSessionIsRenewedSilently_refusedReLoginLeadsToTheLoginScreen() {
		Activity home = Screens.launchToHome(1);
		String gym = Preferences.getSelectedGymIDFromPreference(home);
		Activity bookings = fromDrawer(home, "My Bookings");
		logIn(bookings, "ann.lee", "Passw0rd1");
		// A non-empty token for the selected gym marks a finished login.
		assertTrue(Screens.waitFor(() -> !Preferences.getAuthToken(home, gym).isEmpty(), 30000));
		String token = Preferences.getAuthToken(home, gym);

		// The session expires on the backend; the next call is refused (401 mg_invalid_auth_token),
		// the app logs in again with the stored credentials, once, and asks to try again.
		StandIn.admin("POST", "expire_tokens");
		// Clears earlier toasts so the retry message found below comes from this call.
		ShadowToast.reset();
		Activity renewed = fromDrawer(bookings, "My Bookings");
		assertTrue("no retry message", Screens.waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// A successful renewal leaves the retry count at 0.
		assertEquals(0, Preferences.getAutoRecoveryRetryCount(home));
		assertEquals(token, Preferences.getAuthToken(home, gym));
		assertTrue(StandIn.admin("GET", "state").contains(token));

		// Try again: the session works.
		ShadowToast.reset();
		Activity retry = fromDrawer(renewed, "My Bookings");
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(retry).toString().contains("Bookings"), 30000));
		// No toast shows: the call succeeded without another renewal.
		assertEquals(0, ShadowToast.shownToastCount());

		// The password was changed elsewhere and the session expires: the silent re-login is
		// refused, the member is logged out here and sent to the login screen.
		StandIn.admin("POST", "set_password?username=ann.lee&password=Changed-pass7");
		StandIn.admin("POST", "expire_tokens");
		Activity refused = fromDrawer(retry, "My Bookings");
		Dialog alert = waitForAlert(home.getString(R.string.please_login_again));
		assertTrue(Screens.visibleTexts(alert).toString(),
				Screens.visibleTexts(alert).contains("Invalid username or password. " + home.getString(R.string.please_login_again)));
		// The token is cleared while the alert is still up, before OK is tapped.
		assertEquals("", Preferences.getAuthToken(home, gym));
		((AlertDialog) alert).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent toLogin = Screens.waitForNextScreen(refused, 5000);
		assertEquals(MindbodyBaseActivity.class.getName(), toLogin.getComponent().getClassName());
		// These extras tell the login screen it was opened after a failed recovery.
		assertTrue(toLogin.getBooleanExtra("isSettings", false));
		assertTrue(toLogin.getBooleanExtra("autoRecoveryFailedScenario", false));
		Activity login = Screens.open(toLogin);
		logIn(login, "ann.lee", "Changed-pass7");
		assertTrue(Screens.waitFor(() -> !Preferences.getAuthToken(home, gym).isEmpty(), 30000));
	}

	@Test
	public void offlineNotice_wrongPasswordAlert_unknownGymOpensThe404Screen() {
		Activity home = Screens.launchToHome(1);
		String gym = Preferences.getSelectedGymIDFromPreference(home);

		// Offline: the login screen shows the offline notice.
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network is what the app reads as offline. The previous value is kept so it
		// can be restored before logging in.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity login = fromDrawer(home, "My Bookings");
		List<String> texts = Screens.visibleTexts(login);
		// The offline notice is checked without waiting, so it shows as the screen opens.
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.alert_text_offline)));
		shadowOf(connectivity).setActiveNetworkInfo(online);

		// A wrong password: the backend's error shows as an alert, nothing is stored.
		logIn(login, "ann.lee", "not-my-password");
		Dialog alert = waitForAlert("Invalid username or password.");
		assertTrue(Screens.visibleTexts(alert).contains("Invalid Login"));
		((AlertDialog) alert).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(Screens.waitFor(() -> !alert.isShowing(), 5000));
		assertEquals("", Preferences.getAuthToken(home, gym));
		// A wrong password keeps the login screen open for another try.
		assertFalse(login.isFinishing());

		// The club is taken off the backend: the login names an unknown gym (404), and the app
		// opens its blocking error screen, whose OK closes the app.
		StandIn.admin("POST", "close_gym?gym_id=" + gym);
		logIn(login, "ann.lee", "Passw0rd1");
		Intent next = Screens.waitForNextScreen(login, 30000);
		assertEquals(Error404AlertActivity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes once the 404 screen is started.
		assertTrue(login.isFinishing());
		Activity error = Screens.open(next);
		Dialog blocking = waitForAlert("Service Not Implemented");
		((AlertDialog) blocking).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The blocking screen's OK finishes it.
		assertTrue(Screens.waitFor(error::isFinishing, 5000));
		assertEquals("", Preferences.getAuthToken(home, gym));
	}
}
