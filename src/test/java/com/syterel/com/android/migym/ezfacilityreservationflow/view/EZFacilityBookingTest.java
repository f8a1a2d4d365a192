package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.View.Views.FreshApp;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivityTest;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Booking in the generic (EZFacility) flow of chain MiGym at MiGym_Downtown (gym 101), always on
 * classes of tomorrow (the stand-in's schedule is relative to now, so today's may be over): log in, book a paid
 * class with a package, payment required, My Bookings and cancel, the waitlist of a full class.
 */
@RunWith(RobolectricTestRunner.class)
public class EZFacilityBookingTest {
	/**
	 * Upper bound in milliseconds for each wait on a screen or on StandIn; it is the timeout every
	 * Screens.waitFor call gets here.
	 */
	private static final long WAIT = 60000;
	/**
	 * The auth token is stored per gym id, so every login check reads it under this id of
	 * MiGym_Downtown.
	 */
	private static final String GYM = "101";

	@Before
	public void freshApp() throws Exception {
		FreshApp.start();
		// further statics of the app that outlive a test in the same JVM
		setStatic(com.syterel.com.android.migym.View.Views.LocationActivity.class, "gymManager", null);
		// Each reset goes through setStatic, so renaming one of these fields makes every test fail
		// in setup with NoSuchFieldException.
		setStatic(com.syterel.com.android.migym.View.Views.MiGym.class, "instance", null);
		// Left true by an earlier test, this flag would carry a Book It tap over into the next
		// test.
		setStatic(EZFacilityMindBodyClassDetailsFragment.class, "isBookitButtonClicked", false);
		// This list lives across tests in the same JVM, so a booking or cancellation from one test
		// would otherwise show in the next.
		GymConstants.bookedOrCancelledClassList.clear();
	}

	/**
	 * Sets a possibly private static field: the null target is what makes Field.set act on the
	 * static.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** From the launcher: Downtown's Classes, then the row of the class's first session of tomorrow or later. */
	private static Activity openDetails(String className) {
		Activity home = launchToDowntown();
		// The chooser can land straight on the schedule; only a home screen needs its Classes tile
		// tapped.
		if (home instanceof SchedulesActivity) {
			return openDetails(home, className);
		}
		// The tap is retried until the tile is drawn, because tap returns false while nothing
		// shows the text.
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Classes", 1), WAIT));
		return openDetails(Screens.open(Screens.waitForNextScreen(home, WAIT)), className);
	}

	/** From the launcher to Downtown's home: its Go in the location chooser, once the chooser lists it. */
	private static Activity launchToDowntown() {
		// what a fresh app process starts with: no time filter, no saved scrolling of the schedule
		com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().setIsTimeFilterON(false);
		com.syterel.com.android.migym.controller.ScheduleController.resetScheduleListViewScrollingState();
		Activity splash = org.robolectric.Robolectric.buildActivity(com.syterel.com.android.migym.View.Views.MiGym.class).setup().get();
		Activity chooser = Screens.open(Screens.waitForNextScreen(splash, WAIT));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(chooser).contains("MiGym_Downtown"), WAIT));
		// Each row's name comes before its Go, so Downtown's Go is the one after all Go buttons
		// seen before its name. With two such buttons, go is 3.
		int go = 1;
		for (String t : Screens.visibleTexts(chooser)) {
			if (t.equals("MiGym_Downtown")) {
				break;
			}
			// A button's text may be listed as "[Go]", so both forms count.
			if (t.equals("[Go]") || t.equals("Go")) {
				go++;
			}
		}
		assertTrue(Screens.tap(chooser, "Go", go));
		return Screens.open(Screens.waitForNextScreen(chooser, WAIT));
	}

	private static Activity openDetails(Activity schedule, String className) {
		// Local midnight at the start of tomorrow; sessions starting at or after it qualify, so a
		// session of today that is already over is never picked.
		Date tomorrow = Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		// A one-slot array, because the lambda cannot assign a local variable.
		View[] row = new View[1];
		assertTrue("no " + className + " of tomorrow", Screens.waitFor(() -> {
			ListView list = SchedulesActivityTest.tabs(schedule).getExistingFragmentForPosition(0).getView().findViewById(R.id.quick_return_listview);
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Event event = (Event) adapter.getItem(i);
				// Only rows of view type 1 are matched, and the first match in list order is the
				// one tapped.
				if (adapter.getItemViewType(i) == 1 && className.equals(event.getClassName()) && !event.getStartingDate().before(tomorrow)) {
					// A fresh row view is bound to the matched item so it can be tapped even if
					// the list has not laid it out.
					row[0] = adapter.getView(i, null, list);
					return true;
				}
			}
			return false;
		}, WAIT));
		Screens.tap(row[0]);
		Intent next = Screens.waitForNextScreen(schedule, WAIT);
		assertNotNull(next);
		// EZFacility class details open in the same screen as the Mindbody flow.
		assertEquals(MindbodyBaseActivity.class.getName(), next.getComponent().getClassName());
		Activity details = Screens.open(next);
		assertTrue(shows(details, className));
		return details;
	}

	private static boolean shows(Activity a, String text) {
		// Matches a label either plain or in its bracketed button form.
		return Screens.waitFor(() -> Screens.visibleTexts(a).contains(text) || Screens.visibleTexts(a).contains("[" + text + "]"), WAIT);
	}

	private static void logIn(Activity a, String user, String password) {
		((EditText) a.findViewById(R.id.edt_mindbody_login_username)).setText(user);
		((EditText) a.findViewById(R.id.edt_mindbody_login_password)).setText(password);
		a.findViewById(R.id.btn_mindbody_login_login).performClick();
	}

	/** Taps the button (again while the details are still being redrawn) until the login form shows. */
	private static void tapUntilLoginShows(Activity a, String text) {
		// Each tap gets 2 seconds for the form to show; if it doesn't, the outer wait taps again,
		// until WAIT runs out.
		assertTrue(Screens.waitFor(() -> {
			Screens.tap(a, text, 1);
			return Screens.waitFor(() -> a.findViewById(R.id.edt_mindbody_login_username) != null, 2000);
		}, WAIT));
	}

	/** From the details of a class of tomorrow: Log In to Book, then the member logs in. */
	private static Activity openDetailsLoggedIn(String className, String user, String password) {
		Activity details = openDetails(className);
		assertTrue(shows(details, "Log In to Book"));
		tapUntilLoginShows(details, "Log In to Book");
		logIn(details, user, password);
		// A logged-in member is one with a non-empty auth token for the gym.
		assertTrue(Screens.waitFor(() -> !Preferences.getAuthToken(details, GYM).isEmpty(), WAIT));
		return details;
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty string when no dialog is up or it was dismissed, so contains checks fail and
		// waits retry.
		return d == null || !d.isShowing() ? "" : String.join(" | ", Screens.visibleTexts(d));
	}

	private static JSONObject standInState() throws JSONException {
		return new JSONObject(StandIn.admin("GET", "state")).getJSONObject("state");
	}

	/** The stand-in's booking of the member for the class, or null. */
	private static JSONObject booking(String member, String eventId) throws JSONException {
		// State is read from StandIn on every call, so it reflects the latest booking or
		// cancellation.
		JSONArray bookings = standInState().getJSONArray("bookings");
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (member.equals(b.getString("member")) && eventId.equals(b.getString("event_id"))) {
				return b;
			}
		}
		return null;
	}

	private static boolean onWaitlist(String member, String eventId) {
		try {
			JSONArray queue = standInState().getJSONObject("waitlists").optJSONArray(eventId);
			// A plain text match of the quoted member id in the JSON array; a missing queue means
			// no waitlist for that event.
			return queue != null && queue.toString().contains("\"" + member + "\"");
		} catch (JSONException e) {
			// Unchecked, so this can be called inside a waitFor lambda.
			throw new IllegalStateException(e);
		}
	}

	private static String selectedEventId(Activity a) {
		// The event the app selected when the row was tapped; its CMS id is the event id StandIn
		// keys bookings by.
		return com.syterel.com.android.migym.Business.GymManager.getInstance(a).getSelectedEvent().getCmsEventId();
	}

	/** Log In to Book (reset link, empty field and wrong password refused), then a paid class asks for a package and books with it. */
	@Test
	public void logInThenAPaidClassBooksWithTheChosenPackage() throws Exception {
		Activity details = openDetails("HIIT_Blast");
		String eventId = selectedEventId(details);
		assertTrue(shows(details, "Log In to Book"));
		tapUntilLoginShows(details, "Log In to Book");
		// MiGym's reset links come from the stand-in; the password one opens its page in the app
		View forgot = details.findViewById(R.id.text_mindbody_login_change_password);
		assertTrue(Screens.waitFor(() -> forgot.getVisibility() == View.VISIBLE
				&& details.findViewById(R.id.text_mindbody_login_change_UserName).getVisibility() == View.VISIBLE, WAIT));
		forgot.performClick();
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.reset_password_web) != null, WAIT));
		String page = Shadows.shadowOf((WebView) details.findViewById(R.id.reset_password_web)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(StandIn.BASE + "pages/forgot_password?chain=MiGym"));
		details.findViewById(R.id.reset_password_back).performClick();
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.reset_password_web) == null, WAIT));

		logIn(details, "ann.lee", "");
		assertTrue(dialogText(), Screens.waitFor(() -> dialogText().contains(details.getString(R.string.required_fields_message)), WAIT));
		// Dismissed so that the next dialogText reads the dialog of the next attempt.
		ShadowDialog.getLatestDialog().dismiss();
		logIn(details, "ann.lee", "wrong-pass");
		EditText password = details.findViewById(R.id.edt_mindbody_login_password);
		// A refused password is cleared from the field as well as reported.
		assertTrue(Screens.waitFor(() -> password.getText().length() == 0 && dialogText().contains("Invalid username or password."), WAIT));
		assertEquals("", Preferences.getAuthToken(details, GYM));
		ShadowDialog.getLatestDialog().dismiss();

		logIn(details, "ann.lee", "Passw0rd1");
		assertTrue(Screens.waitFor(() -> !Preferences.getAuthToken(details, GYM).isEmpty(), WAIT));
		assertTrue(shows(details, "Reserve"));
		assertTrue(Screens.tap(details, "Reserve", 1));
		// PACKAGE_REQUIRED: the member's usable packages; booking with one takes a place and a credit
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "10-class pack"));
		assertTrue(Screens.tap(details, "10-class pack", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "You have successfully booked HIIT_Blast"));
		assertTrue(Screens.visibleTexts(details).containsAll(java.util.Arrays.asList("[Add to calendar]", "[Share]")));
		// ann.lee's booking is stored under m1 with the package item that was chosen.
		assertEquals("P10", booking("m1", eventId).getString("item_id"));
		// The booking used one credit of P10, leaving 2.
		assertEquals(2, standInState().getJSONObject("credits").getJSONObject("m1").getInt("P10"));
	}

	/** PAYMENT_REQUIRED: a member without a package is told the class needs one, and Go to website opens the web page. */
	@Test
	public void aPaidClassWithoutAPackageShowsThePaymentMessageAndWebPage() throws Exception {
		Activity details = openDetailsLoggedIn("HIIT_Blast", "bob.king", "Secret-22");
		String eventId = selectedEventId(details);
		assertTrue(shows(details, "Reserve"));
		assertTrue(Screens.tap(details, "Reserve", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "You need a class package from MiGym to book this class."));
		assertTrue(Screens.tap(details, "Go to website", 1));
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.webView_reserve_web) != null, WAIT));
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView_reserve_web);
		// the class's own reservation address (reserve_url); the stand-in gives none to classes booked in the app
		assertEquals("http://", Shadows.shadowOf(web).getLastLoadedUrl());
		// bob.king is m2 at StandIn; without a package no booking may exist.
		assertEquals(null, booking("m2", eventId));
	}

	/** My Bookings in the drawer asks a logged-out member to log in, lists her booking; its details cancel it. */
	@Test
	public void myBookingsListsTheBookingAndItsDetailsCancelIt() throws Exception {
		// BASIC_ISO_DATE gives yyyyMMdd, so the id is the gym, "-yoga-am-", tomorrow's date and
		// 0700.
		String eventId = GYM + "-yoga-am-" + LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "0700";
		// The booking is made straight through StandIn's API before the app starts, so the app has
		// to fetch it from there.
		String booked = StandIn.call("POST", "v2.3/booking?gym_id=" + GYM + "&event_id=" + eventId + "&username=ann.lee&password=Passw0rd1");
		assertTrue(booked, booked.contains("SUCCESS"));
		Activity home = launchToDowntown();
		Activity bookings = Screens.open(Screens.tapDrawerRow(home, "My Bookings"));
		assertTrue(Screens.waitFor(() -> bookings.findViewById(R.id.edt_mindbody_login_username) != null, WAIT));
		logIn(bookings, "ann.lee", "Passw0rd1");
		assertTrue(String.valueOf(Screens.visibleTexts(bookings)), shows(bookings, "Bookings (1)"));
		// the list lies over the "no upcoming bookings" text and hides it (a frame with no background would let it show through)
		assertNotNull(bookings.findViewById(R.id.reservation_listview_frame).getBackground());
		assertTrue(shows(bookings, "Morning_Yoga_Flow"));
		assertTrue(Screens.tap(bookings, "Morning_Yoga_Flow", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(bookings)), shows(bookings, "Cancel Booking"));
		// One place taken by the booking above leaves 19 of the 20.
		assertTrue(shows(bookings, "19 of 20 spots left"));
		assertTrue(Screens.tap(bookings, "Cancel Booking", 1));
		assertTrue(Screens.waitFor(() -> dialogText().contains(bookings.getString(R.string.ezfacility_booking_canceled)), WAIT));
		// After the cancellation the details offer to book again.
		assertTrue(Screens.visibleTexts(bookings).contains("[Reserve]") || Screens.visibleTexts(bookings).contains("Reserve"));
		// the place is back at the stand-in
		assertEquals(null, booking("m1", eventId));
	}

	/** A logged-in member on a full class joins its waitlist with the offered package, then leaves it. */
	@Test
	public void aFullClassOffersTheWaitlistToJoinAndLeave() throws Exception {
		Activity details = openDetailsLoggedIn("Spin_Express", "bob.king", "Secret-22");
		String eventId = selectedEventId(details);
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "Add to Waitlist"));
		assertTrue(Screens.tap(details, "Add to Waitlist", 1));
		assertTrue(String.valueOf(Screens.visibleTexts(details)), shows(details, "Free waitlist"));
		assertTrue(Screens.tap(details, "Free waitlist", 1));
		assertTrue(Screens.waitFor(() -> onWaitlist("m2", eventId), WAIT));
		assertTrue(shows(details, "Done"));
		// The toast is set by the time the app shows Done.
		assertEquals("Spin_Express was added to your waitlist.", ShadowToast.getTextOfLatestToast());

		// Done goes back to the schedule; the class's details now offer to leave the waitlist
		assertTrue(Screens.tap(details, "Done", 1));
		Intent back = Screens.waitForNextScreen(details, WAIT);
		assertEquals(SchedulesActivity.class.getName(), back.getComponent().getClassName());
		// The details are opened anew from the schedule, so the button comes from a fresh read of
		// the waitlist state.
		Activity again = openDetails(Screens.open(back), "Spin_Express");
		assertTrue(String.valueOf(Screens.visibleTexts(again)), shows(again, "Remove from Waitlist"));
		assertTrue(Screens.tap(again, "Remove from Waitlist", 1));
		assertTrue(Screens.waitFor(() -> !onWaitlist("m2", eventId), WAIT));
		assertTrue(Screens.waitFor(() -> "Spin_Express was removed from your waitlist.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertFalse(onWaitlist("m2", eventId));
	}
}
