package com.syterel.com.android.migym.reservationflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.View.Views.FreshApp;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.View.Views.SchedulesActivityTest;
import com.syterel.com.android.migym.View.Views.SettingsActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Log in to the club's Mindbody booking system and book a class in the Mindbody flow.
 * A Mindbody chain is reached in two ways from the launcher: the aggregate app (search, pick a
 * Peak_Fitness gym), whose class details always hand booking to the generic login, so there the
 * Mindbody login is the one of Settings; and a single-chain app whose chain books through Mindbody
 * (the chain's booking_type from the backend), where "Log In to Book" and Reserve run the Mindbody
 * login and MindbodyBookClassService; there My Bookings opens a booking in the Mindbody
 * details, whose Cancel Booking gives the place back.
 */
@RunWith(RobolectricTestRunner.class)
public class MindbodyBookingTest {

	@Before
	public void freshApp() {
		FreshApp.start();
		GymConstants.bookedOrCancelledClassList.clear(); // the app process's memory of bookings made in an earlier test
	}

	@After
	public void singleChainAgain() {
		// These static fields outlive a test; without resetting them, later tests would launch the
		// aggregate app.
		GymConstants.CONFIG_PLIST = "Config.plist";
		GymConstants.SELECT_APP = "";
	}

	// ---- the aggregate app, Peak_Fitness, Settings -> Login ----

	@Test
	public void peakFitnessMemberLogsInFromSettingsWrongPasswordRefusedForgotPasswordPageOpens() throws Exception {
		Activity home = aggregateAppHomeOf("Peak_Fitness_Capitol_Hill");
		// Tapping the drawer row yields the intent of the screen it opens.
		Activity settings = Screens.open(Screens.tapDrawerRow(home, "Settings"));
		assertEquals(SettingsActivity.class, settings.getClass());
		assertTrue(Screens.tap(settings, "Login", 1));
		Intent toLogin = Screens.waitForNextScreen(settings, 10000);
		assertEquals(MindbodyBaseActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity login = Screens.open(toLogin);
		assertTrue(Screens.waitFor(() -> fragment(login, "MindbodyLoginFragment") instanceof MindbodyLoginFragment, 10000));
		// The chain gives a forgot-password page but no username page: only that link shows.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(login).contains("[Forgot password?]"), 30000));
		assertFalse(Screens.visibleTexts(login).contains("[Forgot username?]"));
		assertTrue(Screens.visibleTexts(login).contains("Log in to Peak_Fitness_Capitol_Hill"));

		// An empty field: refused before any request.
		Screens.tap(login, "Log in", 1);
		// This dialog comes from the local check, before any request.
		assertTrue(dialogShows("Please fill in all required fields.", 5000));
		ShadowDialog.getLatestDialog().dismiss();

		// A wrong password: the backend refuses it, the password is cleared and nothing is stored.
		typeLogin(login, "pat.moss", "not-my-pass");
		assertTrue(dialogShows("Invalid username or password.", 30000));
		ShadowDialog.getLatestDialog().dismiss();
		// A refused login clears only the password field.
		assertEquals("", ((EditText) login.findViewById(R.id.edt_mindbody_login_password)).getText().toString());
		// No token reads as an empty string, not null.
		assertEquals("", Preferences.getAuthToken(login, "201"));

		// Forgot password: the chain's reset page in a web view over the login; its back returns.
		Screens.tap(login, "Forgot password?", 1);
		assertTrue(Screens.waitFor(() -> fragment(login, "MindbodyResetPasswordFragment") != null, 10000));
		WebView page = fragment(login, "MindbodyResetPasswordFragment").getView().findViewById(R.id.reset_password_web);
		assertEquals(StandIn.BASE + "pages/forgot_password?chain=Peak_Fitness", shadowOf(page).getLastLoadedUrl());
		Screens.tap(fragment(login, "MindbodyResetPasswordFragment").getView().findViewById(R.id.reset_password_back));
		assertTrue(Screens.waitFor(() -> fragment(login, "MindbodyResetPasswordFragment") == null, 10000));

		// The right password: token, user and home gym stored for this gym only; back to Settings.
		typeLogin(login, "pat.moss", "Peak-pass1");
		Intent back = Screens.waitForNextScreen(login, 30000);
		assertNotNull("the login did not return to Settings", back);
		assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("You are logged in to Peak Fitness Capitol Hill booking system.", ShadowToast.getTextOfLatestToast());
		String token = Preferences.getAuthToken(login, "201");
		// The backend's tokens start with "tk".
		assertTrue(token, token.startsWith("tk"));
		// The token is stored under the gym id, so gym 202 of the same chain gets none.
		assertEquals("", Preferences.getAuthToken(login, "202"));
		assertEquals("pat.moss", Preferences.getEZFacilityUserName(login, "201"));
		assertEquals("201", Preferences.getFavoriteGymIDFromPreference(login));
		// The stored token must be one the backend issued.
		assertTrue(state().getJSONObject("tokens").has(token));
	}

	// ---- a chain that books through Mindbody (single-chain app) ----

	@Test
	public void logInToBookThenReserveTakesAPlaceShowsTheSuccessScreenAndMyBookingsCancelsIt() throws Exception {
		Activity schedule = mindbodyChainSchedule();
		// A class from tomorrow on, so the time of day never makes it closed for booking.
		Event yoga = laterDayClass(schedule, "Morning_Yoga_Flow");
		Activity details = openDetails(schedule, yoga);
		assertTrue(fragment(details, "MindBodyClassDetailsFragment") instanceof MindBodyClassDetailsFragment);

		// Not logged in: "Log In to Book" opens the Mindbody login; the member logs in.
		Screens.tap(details, "Log In to Book", 1);
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyLoginFragment") instanceof MindbodyLoginFragment, 10000));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).containsAll(
				java.util.Arrays.asList("[Forgot password?]", "[Forgot username?]")), 30000));
		// This chain gives both reset pages: "Forgot username?" opens the username page.
		Screens.tap(details, "Forgot username?", 1);
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyResetPasswordFragment") != null, 10000));
		View reset = fragment(details, "MindbodyResetPasswordFragment").getView();
		assertEquals(StandIn.BASE + "pages/recover_username?chain=MiGym",
				shadowOf((WebView) reset.findViewById(R.id.reset_password_web)).getLastLoadedUrl());
		Screens.tap(reset.findViewById(R.id.reset_password_back));
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyResetPasswordFragment") == null, 10000));
		typeLogin(details, "ann.lee", "Passw0rd1");
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).contains("Reserve"), 30000));
		// The token is stored under the id of the class's gym.
		assertFalse(Preferences.getAuthToken(details, yoga.getGymResultId()).isEmpty());

		// Reserve: the backend takes a place and the success screen shows.
		Screens.tap(details, "Reserve", 1);
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyPurchaseCompleteFragment") != null, 30000));
		List<String> texts = Screens.visibleTexts(details);
		assertTrue(texts.toString(), texts.contains("You have successfully booked Morning_Yoga_Flow"));
		assertTrue(texts.containsAll(java.util.Arrays.asList("[Add to calendar]", "[Share]", "[Done]")));
		assertTrue(booked("m1", yoga.getCmsEventId()));
		// the app's memory of the booking, for the schedule's row: pending, or already applied to the listed class
		assertEquals("scheduled", GymConstants.bookedOrCancelledClassList.getOrDefault(yoga.getCmsEventId(), yoga).getEventBookingStatus());

		// Add to calendar hands the class to the calendar app; Share offers the networks.
		Screens.tap(details, "Add to calendar", 1);
		Intent calendar = Screens.waitForNextScreen(details, 5000);
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Morning_Yoga_Flow", calendar.getStringExtra(CalendarContract.Events.TITLE));
		// The calendar entry starts exactly at the class start, in milliseconds.
		assertEquals(yoga.getStartingDate().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		Screens.tap(details, "Share", 1);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.visibleTexts(ShadowDialog.getLatestDialog())
				.containsAll(java.util.Arrays.asList("Facebook", "Twitter", "Email", "More")), 5000));
		ShadowDialog.getLatestDialog().dismiss();

		// Done: back to the schedule. My Bookings lists the class; in a Mindbody chain its row opens
		// the Mindbody details, whose Cancel Booking gives the place back.
		Screens.tap(details, "Done", 1);
		Activity scheduleAgain = Screens.open(Screens.waitForNextScreen(details, 10000));
		Activity bookings = Screens.open(Screens.tapDrawerRow(scheduleAgain, "My Bookings"));
		// The count text shows the single booking made above.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(bookings).contains("Bookings (1)"), 30000));
		assertTrue(Screens.tap(bookings, "Morning_Yoga_Flow", 1));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(bookings).contains("Cancel Booking"), 30000));
		// On the bookings screen the Mindbody details sit under the tag "ReservationList".
		assertTrue(fragment(bookings, "ReservationList") instanceof MindBodyClassDetailsFragment);
		// One place is taken by this booking; after cancelling, all 20 are free again.
		assertTrue(Screens.visibleTexts(bookings).contains("19 of 20 spots left"));
		Screens.tap(bookings, "Cancel Booking", 1);
		assertTrue(dialogShows("Your booking has been cancelled.", 30000));
		assertFalse(booked("m1", yoga.getCmsEventId()));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(bookings).contains("20 of 20 spots left"), 30000));
	}

	@Test
	public void aPaidClassIsBookedFromTheMembersClassPack() throws Exception {
		Activity details = reserveHiitAs("ann.lee", "Passw0rd1");
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyPurchaseCompleteFragment") != null, 30000));
		// The selected event is the class whose details were opened.
		assertTrue(booked("m1", GymManager.getInstance(details).getSelectedEvent().getCmsEventId()));
	}

	@Test
	public void aPaidClassWithoutAPackageShowsThePaymentMessageAndItsWebPage() throws Exception {
		Activity details = reserveHiitAs("bob.king", "Secret-22");
		Event hiit = GymManager.getInstance(details).getSelectedEvent();
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyPurchaseMessageFragment") != null, 30000));
		assertTrue(Screens.visibleTexts(details).contains("You need a class package from MiGym to book this class."));
		// The second member has no package, so the backend records no booking.
		assertFalse(booked("m2", hiit.getCmsEventId()));

		// "Go to website" opens the class's reservation link (reserve_class) in a web dialog; a class the
		// app books itself has none, so the dialog loads just "http://". Done closes it.
		Screens.tap(details, "Go to website", 1);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.webView_reserve_web) != null, 5000));
		Dialog web = ShadowDialog.getLatestDialog();
		WebView page = web.findViewById(R.id.webView_reserve_web);
		assertEquals("http://" + hiit.getReserve_Class(), shadowOf(page).getLastLoadedUrl());
		Screens.tap(web.findViewById(R.id.btn_reserve_web_done));
		// Done dismisses the web dialog at once.
		assertFalse(web.isShowing());
	}

	/** In the Mindbody flow: online, a full class shows its tip, and once joined, the tip of being on its waitlist. */
	@Test
	public void aFullClassShowsTheWaitlistTipsOnline() throws Exception {
		// Spin_Express is full, so after login its details offer "Add to Waitlist" instead of
		// Reserve.
		Activity details = loggedInDetails("Spin_Express", "eve.dale", "Eve-pass5", "Add to Waitlist");
		assertTrue(Screens.visibleTexts(details).contains(details.getString(R.string.alert_text_add_to_waitlist)));
		Screens.tap(details, "Add to Waitlist", 1);
		assertTrue(Screens.visibleTexts(details).toString(), Screens.waitFor(() -> Screens.visibleTexts(details).contains("On Waitlist")
				&& Screens.visibleTexts(details).contains(details.getString(R.string.alert_text_on_waitlist)), 30000));
	}

	// ---- the ways in ----

	/** The aggregate app's first launch (search near Seattle), a pick of the gym, its Go, its home screen. */
	private static Activity aggregateAppHomeOf(String gymName) {
		// Switches the launch to the aggregate app; @After switches it back.
		GymConstants.CONFIG_PLIST = "AggregateApp.plist";
		// Places the device so the first-launch search lists the Peak_Fitness gyms.
		Screens.deviceAt(47.6100, -122.3400);
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		Activity search = Screens.open(Screens.waitForNextScreen(splash, 60000));
		ListView gyms = search.findViewById(R.id.locations_list);
		assertTrue(Screens.waitFor(() -> Screens.tap(search, gymName, 1), 30000));
		Activity loading = Screens.open(Screens.waitForNextScreen(search, 20000));
		Activity chooser = Screens.open(Screens.waitForNextScreen(loading, 60000));
		assertEquals("Mindbody", com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().getBooking_type());
		// Go may be listed in brackets, as the texts of other buttons here are, or plain, so both
		// forms are accepted.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(chooser).stream().anyMatch(t -> t.equals("[Go]") || t.equals("Go")), 60000));
		// Short pause so the chooser settles before Go is tapped.
		Screens.waitFor(() -> false, 500);
		assertTrue(Screens.tap(chooser, "Go", 1));
		Activity home = Screens.open(Screens.waitForNextScreen(chooser, 30000));
		assertTrue(Screens.visibleTexts(home).toString(), Screens.waitFor(() -> Screens.visibleTexts(home).contains("[Classes]"), 30000));
		return home;
	}

	/** The MiGym app once its chain books through Mindbody (the chain's booking_type), at its Classes tile. */
	private static Activity mindbodyChainSchedule() {
		// The booking type is set on the backend before the schedule opens, so the configuration
		// read below already carries Mindbody.
		StandIn.admin("POST", "chain_feature?chain_id=1&name=booking_type&value=Mindbody");
		Activity schedule = SchedulesActivityTest.openSchedule(2); // MiGym_Downtown (101)
		assertEquals("Mindbody", com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().getBooking_type());
		return schedule;
	}

	/** The member logs in from the details of the Mindbody chain's HIIT_Blast (a paid class) and taps Reserve. */
	private static Activity reserveHiitAs(String username, String password) {
		Activity details = loggedInDetails("HIIT_Blast", username, password, "Reserve");
		Screens.tap(details, "Reserve", 1);
		return details;
	}

	/** The member logs in from the details of the Mindbody chain's class from tomorrow on; returns them once they offer the action. */
	private static Activity loggedInDetails(String className, String username, String password, String action) {
		Activity schedule = mindbodyChainSchedule();
		Activity details = openDetails(schedule, laterDayClass(schedule, className));
		Screens.tap(details, "Log In to Book", 1);
		assertTrue(Screens.waitFor(() -> fragment(details, "MindbodyLoginFragment") != null, 10000));
		typeLogin(details, username, password);
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).contains(action), 30000));
		return details;
	}

	/** The first class of that name from tomorrow on, as the schedule's first tab lists it. */
	private static Event laterDayClass(Activity schedule, String className) {
		// The cut-off is tomorrow at 00:00 with the current seconds: at 14:37:25 now, that is
		// tomorrow 00:00:25. A class starting exactly at midnight is excluded.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		ListAdapter adapter = scheduleList(schedule).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) == 1) {
				Event event = (Event) adapter.getItem(i);
				if (className.equals(event.getClassName()) && event.getStartingDate().after(tomorrow.getTime())) {
					return event;
				}
			}
		}
		// A missing class fails the test here, not later with a null.
		throw new AssertionError("no " + className + " from tomorrow on");
	}

	/** Taps the class's row and returns the details screen once it shows the class. */
	private static Activity openDetails(Activity schedule, Event event) {
		ListView list = scheduleList(schedule);
		ListAdapter adapter = list.getAdapter();
		View row = null;
		for (int i = 0; i < adapter.getCount() && row == null; i++) {
			// Matched by the CMS event id, not by name, so exactly the chosen occurrence opens.
			if (adapter.getItemViewType(i) == 1 && event.getCmsEventId().equals(((Event) adapter.getItem(i)).getCmsEventId())) {
				row = adapter.getView(i, null, list);
			}
		}
		assertNotNull("no row of " + event.getCmsEventId(), row);
		Screens.tap(row);
		Intent next = Screens.waitForNextScreen(schedule, 20000);
		assertNotNull("the row opened nothing", next);
		assertEquals(MindbodyBaseActivity.class.getName(), next.getComponent().getClassName());
		Activity details = Screens.open(next);
		// Waits for "Log In to Book", so this helper expects the member to be logged out.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).contains("Log In to Book"), 30000));
		return details;
	}

	private static ListView scheduleList(Activity schedule) {
		return SchedulesActivityTest.tabs(schedule).getExistingFragmentForPosition(0).getView().findViewById(R.id.quick_return_listview);
	}

	// ---- acting and reading ----

	private static void typeLogin(Activity screen, String username, String password) {
		((EditText) screen.findViewById(R.id.edt_mindbody_login_username)).setText(username);
		((EditText) screen.findViewById(R.id.edt_mindbody_login_password)).setText(password);
		// Fails unless a "Log in" view was found and tapped.
		assertTrue(Screens.tap(screen, "Log in", 1));
	}

	private static Fragment fragment(Activity activity, String tag) {
		return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static boolean dialogShows(String text, long millis) {
		// The dialog must still be showing, so an earlier dismissed dialog with the same text does
		// not count.
		return Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.visibleTexts(ShadowDialog.getLatestDialog()).contains(text), millis);
	}

	private static JSONObject state() {
		try {
			// The backend's state sits under the "state" key; the checked exception is wrapped so
			// callers need not declare it.
			return new JSONObject(StandIn.admin("GET", "state")).getJSONObject("state");
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A booking counts only when both the member and the event id match.
	 */
	private static boolean booked(String member, String eventId) throws org.json.JSONException {
		JSONArray bookings = state().getJSONArray("bookings");
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (member.equals(b.getString("member")) && eventId.equals(b.getString("event_id"))) {
				return true;
			}
		}
		return false;
	}
}
