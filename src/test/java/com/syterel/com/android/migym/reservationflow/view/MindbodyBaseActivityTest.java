/*
 * Exercises the class details screen reached from a schedule row. A helper opens the schedule,
 * scans its list adapter for a Morning_Yoga_Flow class that is either upcoming or past, taps that
 * row and waits for MindbodyBaseActivity to show the description. The tests then check which
 * details fragment is used for the chain's booking type, the class and instructor stars as read
 * back from Preferences, Share's dialog and chooser intent, Back from the login form, and that
 * Share is hidden for a past class. StandIn.admin changes the chain's booking type before the
 * schedule opens.
 */
package com.syterel.com.android.migym.reservationflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.View.Views.SchedulesActivityTest;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Class details from a schedule row, the favourite stars and Share. */
@RunWith(RobolectricTestRunner.class)
public class MindbodyBaseActivityTest {

	@Before
	public void pointAtStandIn() {
		// Runs before each test so the app reads its schedule, gyms and instructors from what
		// StandIn provides.
		StandIn.pointAppAtStandIn();
	}

	/** Taps the first Morning_Yoga_Flow row from tomorrow on (or a past one) of the gym's schedule and returns the details screen once it shows them. */
	private static Activity openYogaDetails(Activity schedule, boolean upcoming) {
		// A fixed one-second pause, on a predicate that never holds, gives the first tab time to
		// bind its list before the adapter is read.
		Screens.waitFor(() -> false, 1000);
		// The row of the next Morning_Yoga_Flow, as the list binds it.
		android.widget.ListView list = SchedulesActivityTest.tabs(schedule).getExistingFragmentForPosition(0).getView()
				.findViewById(R.id.quick_return_listview);
		android.widget.ListAdapter adapter = list.getAdapter();
		// upcoming: from tomorrow on, so the time of day never makes the class closed for booking
		java.util.Calendar from = java.util.Calendar.getInstance();
		if (upcoming) {
			// Example: run at 15:30 on the 10th, from becomes the 11th at 00:30, since minutes and
			// seconds are kept. A class at 00:10 on the 11th would therefore not count as
			// upcoming.
			from.add(java.util.Calendar.DAY_OF_MONTH, 1);
			from.set(java.util.Calendar.HOUR_OF_DAY, 0);
		}
		View row = null;
		// The loop stops at the first match. Every item is cast to Event, but only those of view
		// type 1 are compared. A class is taken when whether it starts after from equals upcoming,
		// so false selects a class starting no later than now.
		for (int i = 0; i < adapter.getCount() && row == null; i++) {
			com.syterel.com.android.migym.Data.datamodels.Event event = (com.syterel.com.android.migym.Data.datamodels.Event) adapter.getItem(i);
			if (adapter.getItemViewType(i) == 1 && "Morning_Yoga_Flow".equals(event.getClassName())
					&& event.getStartingDate().after(from.getTime()) == upcoming) {
				// The adapter builds the row view itself, so a matching class is found even when
				// its row is not on screen.
				row = adapter.getView(i, null, list);
			}
		}
		assertNotNull("no Morning_Yoga_Flow row", row);
		Screens.tap(row);
		Intent next = Screens.waitForNextScreen(schedule, 10000);
		assertNotNull(next);
		// The details open as MindbodyBaseActivity whatever the booking type; only the fragment
		// inside differs.
		assertEquals(MindbodyBaseActivity.class.getName(), next.getComponent().getClassName());
		Activity details = Screens.open(next);
		// Waits for the description heading, because the details fill in after the activity has
		// been opened.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(details).contains("Class description"), 20000));
		return details;
	}

	private static List<String> stored(Activity activity, String key) {
		Map<String, String[]> prefs = Preferences.getMyScheduleObjects(activity);
		// Returns an empty list when nothing is stored or the key is absent, so size and emptiness
		// checks work before the first favourite is saved.
		return prefs == null || !prefs.containsKey(key) ? Arrays.asList() : Arrays.asList(prefs.get(key));
	}

	@Test
	public void detailsShowTheClassTheStarsKeepFavouritesAndShareOpensTheChooser() {
		Activity details = openYogaDetails(SchedulesActivityTest.openSchedule(2), true);

		// MiGym books through EZFacility: the generic details fragment, with what the backend returns for the class.
		Fragment shown = ((AppCompatActivity) details).getSupportFragmentManager().findFragmentByTag("MindBodyClassDetailsFragment");
		assertTrue(shown instanceof EZFacilityMindBodyClassDetailsFragment);
		List<String> texts = Screens.visibleTexts(details);
		assertTrue(texts.contains("Morning_Yoga_Flow"));
		assertTrue(texts.contains("Resource: Studio A"));
		assertTrue(texts.contains("20 of 20 spots left"));
		assertTrue(texts.contains("[A gentle flow to start the day.]"));
		assertTrue(texts.contains("[Yoga teacher for ten years.]"));
		assertTrue(texts.contains("Log In to Book"));

		// The class star adds the class (category and subcategory) to Favorites, a second tap removes it.
		View classStar = details.findViewById(R.id.imageview_classname_favorite);
		Screens.tap(classStar);
		assertEquals("Morning_Yoga_Flow class added to Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored(details, "events").size());
		// A stored class is its category and subcategory joined by a newline, ending here in Flow;
		// adding it also stores the class's gym, 101.
		assertTrue(stored(details, "events").get(0).endsWith("\nFlow"));
		assertEquals(Arrays.asList("101"), stored(details, "location_ids"));
		Screens.tap(details.findViewById(R.id.imageview_instructorname_favorite));
		assertEquals("Maya Chen instructor added to Favorites", ShadowToast.getTextOfLatestToast());
		// A second tap on the same star removes only the class; the instructor added in between is
		// kept.
		Screens.tap(classStar);
		assertEquals("Morning_Yoga_Flow class removed from Favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(stored(details, "events").isEmpty());
		assertEquals(Arrays.asList("Maya Chen"), stored(details, "instructors"));

		// Share offers the networks; "More" hands the class text to the system chooser.
		View share = ((AppCompatActivity) details).getSupportActionBar().getCustomView().findViewById(R.id.tvAddBarcode);
		// Share is the view with id tvAddBarcode inside the action bar's custom view.
		Screens.tap(share);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.visibleTexts(ShadowDialog.getLatestDialog()).containsAll(Arrays.asList("Facebook", "Twitter", "Email", "More")), 5000));
		// More is searched for inside the dialog's decor view, because the dialog's views are not
		// part of the activity's layout.
		assertTrue(Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "More", 1));
		Intent sent = Screens.waitForNextScreen(details, 5000);
		assertNotNull(sent);
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		// The share text is the EXTRA_TEXT of the intent wrapped in the chooser's EXTRA_INTENT and
		// must name the class and its gym.
		String text = ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Join me at Morning_Yoga_Flow on "));
		assertTrue(text, text.contains("MiGym_Downtown"));
	}

	@Test
	public void backOnTheLoginOverTheDetailsClosesTheLogin() {
		Activity details = openYogaDetails(SchedulesActivityTest.openSchedule(2), true);
		Screens.tap(details, "Log In to Book", 1);
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.edt_mindbody_login_username) != null, 10000));
		// Back while the login form covers the details must remove only the form; the details stay
		// and Log In to Book shows again.
		details.onBackPressed();
		assertTrue(Screens.waitFor(() -> details.findViewById(R.id.edt_mindbody_login_username) == null, 5000));
		assertTrue(Screens.visibleTexts(details).contains("Log In to Book"));
	}

	@Test
	public void aPastClassHasNoShare() {
		// yesterday's class, still in the schedule's list
		Activity details = openYogaDetails(SchedulesActivityTest.openSchedule(2), false);
		// For a class that has already started, Share stays in the action bar but is set to GONE.
		assertEquals(View.GONE, ((AppCompatActivity) details).getSupportActionBar().getCustomView().findViewById(R.id.tvAddBarcode).getVisibility());
	}

	@Test
	public void aPastClassHasNoShareInAChainThatBooksThroughMindbody() {
		// Sets chain 1's booking_type to Mindbody before the schedule opens, so the details use
		// MindBodyClassDetailsFragment rather than the EZFacility one.
		StandIn.admin("POST", "chain_feature?chain_id=1&name=booking_type&value=Mindbody");
		Activity details = openYogaDetails(SchedulesActivityTest.openSchedule(2), false);
		assertTrue(((AppCompatActivity) details).getSupportFragmentManager().findFragmentByTag("MindBodyClassDetailsFragment") instanceof MindBodyClassDetailsFragment);
		assertEquals(View.GONE, ((AppCompatActivity) details).getSupportActionBar().getCustomView().findViewById(R.id.tvAddBarcode).getVisibility());
	}
}
