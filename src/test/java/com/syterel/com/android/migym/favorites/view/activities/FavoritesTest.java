/*
 * Drives the favourites set-up end to end: from the home screen it taps through My schedule, the
 * set-up placeholder and the three pickers, then checks the intent that Done starts and what was
 * stored. Each screen change waits for the intent the current screen started, then opens it, so
 * each activity is used only after its wait has succeeded. The last assertions read the chosen
 * gyms, classes and instructors back from Preferences and the push topics from
 * PushNotificationPreference, tying the choices made on screen to the stored state.
 */
package com.syterel.com.android.migym.favorites.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobile.push.PushNotificationPreference;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Set up favourites, the list of favourite classes, from the home screen's "My schedule" tile. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Runs before the test so it begins from what FreshApp.start sets up rather than from whatever
	 * an earlier test left behind.
	 */
	@Before
	public void pointAtStandIn() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
	}

	/**
	 * Searches the string form of the whole visible-text collection, so a text inside a longer one
	 * also counts: "Favorite Locations (2)" satisfies a check for "Favorite Locations".
	 */
	private static boolean shows(Activity screen, String text) {
		return Screens.visibleTexts(screen).toString().contains(text);
	}

	/**
	 * Fails with the texts currently shown if no view showing the text can be tapped within 20 s;
	 * the 300 ms wait on a predicate that never holds is a fixed pause so the tap's effects run
	 * before the next step.
	 */
	private static void tap(Activity screen, String text) {
		assertTrue("nothing shows " + text + ": " + Screens.visibleTexts(screen),
				Screens.waitFor(() -> Screens.tap(screen, text, 1), 20000));
		Screens.waitFor(() -> false, 300);
	}

	@Test
	public void setUpFavouritesStoresTheChoiceSubscribesTheGymsAndOpensTheList() {
		Activity home = Screens.launchToHome(1);
		// The application context is kept because Preferences and the push topics are read from it
		// once the screens are done.
		Context context = home.getApplicationContext();
		tap(home, "My schedule");
		// Every screen change follows this pattern: wait up to 20 s for the intent the current
		// screen starts, then open it as a live activity.
		Activity list = Screens.open(Screens.waitForNextScreen(home, 20000));
		// no favourites yet: the set-up placeholder
		assertTrue(Screens.waitFor(() -> shows(list, "Set up favorites"), 10000));
		tap(list, "Set up favorites");
		Activity setup = Screens.open(Screens.waitForNextScreen(list, 20000));
		assertTrue(Screens.waitFor(() -> shows(setup, "Favorite Locations"), 20000));

		// the locations picker, filled from the stand-in's chain gyms
		tap(setup, "Favorite Locations");
		// Beaverton only signals that the list has loaded; just Downtown and Riverside are picked,
		// so the title must count 2.
		assertTrue(Screens.waitFor(() -> shows(setup, "Beaverton"), 20000));
		tap(setup, "Downtown");
		tap(setup, "Riverside");
		assertTrue(shows(setup, "Favorite Locations (2)"));
		tap(setup, "Save");
		// After Save the row summary lists the chosen gyms' names joined by ", ".
		assertTrue(Screens.waitFor(() -> shows(setup, "MiGym_Downtown, MiGym_Riverside"), 10000));

		// the classes picker lists the categories of those gyms' classes (from the stand-in's events)
		tap(setup, "Favorite Classes");
		assertTrue(Screens.waitFor(() -> shows(setup, "Aquatics"), 20000));
		// The class list is limited to the two chosen gyms, so a class held only at Beaverton must
		// not be offered.
		assertFalse("a class only at Beaverton", shows(setup, "Intro"));
		tap(setup, "Pilates");
		tap(setup, "Save");
		// The picked category is shown with its subcategory as "Pilates - Mat", the same choice
		// that is stored below as "Pilates\nMat".
		assertTrue(Screens.waitFor(() -> shows(setup, "Pilates - Mat"), 10000));

		tap(setup, "Favorite Instructors");
		assertTrue(Screens.waitFor(() -> shows(setup, "Maya Chen"), 20000));
		tap(setup, "Maya Chen");
		tap(setup, "Save");
		assertTrue(Screens.waitFor(() -> shows(setup, "Maya Chen"), 10000));

		tap(setup, "Done");
		Intent next = Screens.waitForNextScreen(setup, 10000);
		assertNotNull(next);
		// Done must start FavoritesEventListActivity with RefreshFavorites set; a missing extra
		// reads as false and fails.
		assertEquals(FavoritesEventListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("RefreshFavorites", false));

		Map<String, String[]> stored = Preferences.getMyScheduleObjects(context);
		List<String> gyms = Arrays.asList(stored.get("location_ids"));
		// Exactly two gym ids, 101 and 102, in any order.
		assertTrue(gyms.contains("101") && gyms.contains("102") && gyms.size() == 2);
		assertEquals(Arrays.asList("Pilates\nMat"), Arrays.asList(stored.get("events")));
		assertEquals(Arrays.asList("Maya Chen"), Arrays.asList(stored.get("instructors")));
		// Each chosen gym must have a subscribed topic ending in its admin notification channel;
		// matching on the suffix ignores whatever precedes it, and no topic for 103 may exist.
		Set<String> topics = PushNotificationPreference.getSubscribedTopics(context);
		assertTrue(topics.toString(), topics.stream().anyMatch(t -> t.endsWith("adminNotificationChannel-101")));
		assertTrue(topics.toString(), topics.stream().anyMatch(t -> t.endsWith("adminNotificationChannel-102")));
		assertFalse(topics.toString(), topics.stream().anyMatch(t -> t.endsWith("adminNotificationChannel-103")));
	}
}
