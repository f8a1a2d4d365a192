package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Booking in the generic (EZFacility) flow of chain MiGym: login, book with a package, cancel. */
@RunWith(RobolectricTestRunner.class)
public class EZFacilityBookingTest {

	@Before
	public void pointAtStandIn() throws Exception {
		StandIn.pointAppAtStandIn();
		freshAppStatics();
	}

	/** Each test is a fresh start of the app: its singletons of an earlier test (holding that test's context) are dropped. */
	public static void freshAppStatics() throws Exception {
		Object[][] fields = {{com.syterel.com.android.migym.Business.GymManager.class, "instance"},
				{com.syterel.com.android.migym.View.Views.LocationActivity.class, "gymManager"},
				{com.syterel.com.android.migym.View.Views.MiGym.class, "instance"}};
		java.lang.reflect.Field bookIt = EZFacilityMindBodyClassDetailsFragment.class.getDeclaredField("isBookitButtonClicked");
		bookIt.setAccessible(true);
		bookIt.set(null, false);
		com.syterel.com.android.migym.Config.GymConstants.bookedOrCancelledClassList.clear();
		for (Object[] f : fields) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Taps the drawer row showing the text (the drawer's list builds its rows only when opened). */
	static boolean tapDrawerRow(Activity a, String text) {
		android.widget.ListView list = find(a.getWindow().getDecorView(), android.widget.ListView.class);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			java.util.List<View> hits = new java.util.ArrayList<>();
			if (viewsWithText(row, text, hits)) {
				Screens.tap(hits.get(0));
				return true;
			}
		}
		return false;
	}

	private static boolean viewsWithText(View v, String text, java.util.List<View> hits) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
			hits.add(v);
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (viewsWithText(((android.view.ViewGroup) v).getChildAt(i), text, hits)) {
					return true;
				}
			}
		}
		return false;
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}


	/** From the launcher to the home screen of the named gym (tapping its Go in the location chooser). */
	static Activity launchToHome(String gymName) {
		Activity splash = org.robolectric.Robolectric.buildActivity(com.syterel.com.android.migym.View.Views.MiGym.class).setup().get();
		Activity chooser = Screens.open(Screens.waitForNextScreen(splash, 60000));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(chooser).contains(gymName), 20000));
		int go = 1;
		for (String t : Screens.visibleTexts(chooser)) {
			if (t.equals(gymName)) {
				break;
			}
			if (t.equals("Go") || t.equals("[Go]")) {
				go++;
			}
		}
		assertTrue(Screens.tap(chooser, "Go", go));
		return Screens.open(Screens.waitForNextScreen(chooser, 30000));
	}

	/** Books a class for a member straight at the stand-in (the test's own set-up, as another device would). */
	static String bookAtStandIn(String gymId, String eventId, String user, String password) throws Exception {
		return postToStandIn("booking?gym_id=" + gymId + "&event_id=" + eventId + "&username=" + user + "&password=" + password);
	}

	static String postToStandIn(String pathAndQuery) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandIn.BASE + "v2.3/" + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The stand-in's id of a class on a day from today (its time zone is this machine's). */
	static String eventId(String gymId, String template, int days, String hhmm) {
		return gymId + "-" + template + "-" + java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + hhmm;
	}

	/** From the launcher: nth gym, Classes, the class row; returns the class details screen. */
	static Activity openClass(String gymName, String className) {
		Activity home = launchToHome(gymName);
		assertTrue(home.getClass() + " " + Screens.visibleTexts(home), Screens.waitFor(() -> Screens.tap(home, "Classes", 1), 20000));
		Activity schedule = Screens.open(Screens.waitForNextScreen(home, 30000));
		assertTrue("no row " + className + " " + Screens.visibleTexts(schedule), Screens.waitFor(() -> Screens.tap(schedule, className, 1), 30000));
		Activity details = Screens.open(Screens.waitForNextScreen(schedule, 30000));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).contains(className), 30000));
		return details;
	}

	static boolean shows(Activity a, String text) {
		return Screens.waitFor(() -> Screens.visibleTexts(a).contains(text) || Screens.visibleTexts(a).contains("[" + text + "]"), 30000);
	}

	static void logIn(Activity a, String user, String password) {
		((EditText) a.findViewById(R.id.edt_mindbody_login_username)).setText(user);
		((EditText) a.findViewById(R.id.edt_mindbody_login_password)).setText(password);
		a.findViewById(R.id.btn_mindbody_login_login).performClick();
	}

	/** The stand-in's waitlists, as JSON text. */
	static String waitlists() {
		try {
			return new org.json.JSONObject(StandIn.admin("GET", "state")).getJSONObject("state").getJSONObject("waitlists").toString();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the text (again while the screen is still drawing its answer) until the login form shows. */
	static boolean tapUntilLoginShows(Activity a, String text) {
		return Screens.waitFor(() -> {
			Screens.tap(a, text, 1);
			return Screens.waitFor(() -> a.findViewById(R.id.edt_mindbody_login_username) != null, 1500);
		}, 30000);
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : String.join(" | ", Screens.visibleTexts(d));
	}

	/** J15 + J17: log in from "Log In to Book" (a wrong password refused), then a paid class asks for a package and books with it. */
	@Test
	public void logInThenBookAPaidClassWithAPackage() {
		Activity details = openClass("MiGym_Riverside", "Aqua_Fit");
		assertTrue(shows(details, "Log In to Book"));
		assertTrue(tapUntilLoginShows(details, "Log In to Book"));
		// the stand-in returns both reset URLs for MiGym: both links show
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.text_mindbody_login_change_password).getVisibility() == View.VISIBLE
				&& details.findViewById(R.id.text_mindbody_login_change_UserName).getVisibility() == View.VISIBLE, 20000));

		logIn(details, "ann.lee", "");
		assertTrue(dialogText(), dialogText().contains(details.getString(R.string.required_fields_message)));
		ShadowDialog.getLatestDialog().dismiss();

		logIn(details, "ann.lee", "wrong-pass");
		EditText password = details.findViewById(R.id.edt_mindbody_login_password);
		assertTrue(Screens.waitFor(() -> password.getText().length() == 0, 20000));
		assertEquals("", Preferences.getAuthToken(details, "102"));

		logIn(details, "ann.lee", "Passw0rd1");
		assertTrue(Screens.waitFor(() -> !Preferences.getAuthToken(details, "102").isEmpty(), 20000));
		assertEquals("", Preferences.getAuthToken(details, "101"));
		assertTrue(shows(details, "Reserve"));
		assertTrue(Screens.tap(details, "Reserve", 1));

		// PACKAGE_REQUIRED: the member's packages are listed; booking with one succeeds
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "10-class pack"));
		assertTrue(Screens.tap(details, "10-class pack", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "Booking confirmed"));
		List<String> success = Screens.visibleTexts(details);
		assertTrue(success.toString(), success.contains("[Add to calendar]") && success.contains("[Share]"));
		String state = StandIn.admin("GET", "state");
		assertTrue(state, state.matches("(?s).*\"member\": ?\"m1\", ?\"event_id\": ?\"102-aqua-.*"));
	}

	/** J20 + J18: the drawer's My Bookings asks a logged-out member to log in, lists her booking; the row's details cancel it. */
	@Test
	public void myBookingsListsTheBookingAndItsDetailsCancelIt() throws Exception {
		String event = eventId("102", "yoga-am", 1, "0700");
		assertTrue(bookAtStandIn("102", event, "ann.lee", "Passw0rd1").contains("SUCCESS"));
		Activity home = launchToHome("MiGym_Riverside");
		assertTrue(home.getClass() + " " + Screens.visibleTexts(home), Screens.waitFor(() -> tapDrawerRow(home, "My Bookings"), 20000));
		Activity bookings = Screens.open(Screens.waitForNextScreen(home, 30000));
		assertTrue(Screens.waitFor(() -> bookings.findViewById(R.id.edt_mindbody_login_username) != null, 20000));
		logIn(bookings, "ann.lee", "Passw0rd1");
		assertTrue(String.valueOf(Screens.visibleTexts(bookings)), shows(bookings, "Morning_Yoga_Flow"));
		assertTrue(Screens.tap(bookings, "Morning_Yoga_Flow", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(bookings)), shows(bookings, "Cancel Booking"));
		assertTrue(shows(bookings, "19 of 20 spots left"));
		assertTrue(Screens.tap(bookings, "Cancel Booking", 1));
		assertTrue(Screens.waitFor(() -> dialogText().contains(bookings.getString(R.string.ezfacility_booking_canceled)), 20000));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(String.valueOf(Screens.visibleTexts(bookings)), shows(bookings, "Reserve"));
		// the place is back at the stand-in
		assertTrue(!StandIn.admin("GET", "state").contains(event));
		String places = postToStandIn("event?event_id=" + event + "&gym_id=102");
		assertTrue(places, places.matches("(?s).*\"slots_available\": ?20\\b.*"));
	}

	/** J19 + J15 reset: on a full class, the forgot-password page opens; then the member joins the waitlist with its package. */
	@Test
	public void joinTheWaitlistOfAFullClass() {
		Activity details = openClass("MiGym_Downtown", "Spin_Express");
		assertTrue(shows(details, "Log In to Book"));
		assertTrue(tapUntilLoginShows(details, "Log In to Book"));
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.text_mindbody_login_change_password) != null
				&& details.findViewById(R.id.text_mindbody_login_change_password).getVisibility() == View.VISIBLE, 20000));
		details.findViewById(R.id.text_mindbody_login_change_password).performClick();
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.reset_password_web) != null, 10000));
		String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) details.findViewById(R.id.reset_password_web)).getLastLoadedUrl();
		assertTrue(page, page.contains("/pages/forgot_password?chain=MiGym"));
		details.findViewById(R.id.reset_password_back).performClick();
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.reset_password_web) == null, 10000));

		logIn(details, "bob.king", "Secret-22");
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "Add to Waitlist"));
		assertTrue(Screens.tap(details, "Add to Waitlist", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "Free waitlist"));
		assertTrue(Screens.tap(details, "Free waitlist", 1));
		assertTrue(Screens.waitFor(() -> waitlists().contains("\"m2\""), 20000));
		// the package choice ends on the success screen
		assertTrue(shows(details, "Booking confirmed"));
	}

	/** J17 payment: a member without a package is told the class needs a payment, and its web page opens. */
	@Test
	public void aPaidClassWithoutAPackageShowsThePaymentPage() {
		Activity details = openClass("MiGym_Riverside", "Aqua_Fit");
		assertTrue(shows(details, "Log In to Book"));
		assertTrue(tapUntilLoginShows(details, "Log In to Book"));
		logIn(details, "bob.king", "Secret-22");
		assertTrue(shows(details, "Reserve"));
		assertTrue(Screens.tap(details, "Reserve", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), Screens.waitFor(() -> String.valueOf(Screens.visibleTexts(details)).contains("website"), 20000));
		assertTrue(Screens.tap(details, "Go to website", 1));
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.webView_reserve_web) != null, 10000));
		String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView_reserve_web)).getLastLoadedUrl();
		// the class has no reservation page of its own (the stand-in serves no reserve_class): the dialog's web view opens the bare scheme
		assertEquals("http://", page);
	}
}
