package com.syterel.com.android.migym.favorites.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushNotificationPreference;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pickers (search, distance, "free classes only") filled from the stand-in, and the push
 * topics that Done subscribes and, for a gym taken off the favourites, unsubscribes.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPickersTest {

	@Before
	public void freshAppInBeaverton() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
		AWSMobileClient.setDefaultMobileClient(null); // the push registration of this test's app, as after a fresh install
		Screens.deviceAt(45.49, -122.80); // near MiGym_Beaverton
	}

	private static boolean shows(Activity screen, String text) {
		return Screens.visibleTexts(screen).contains(text);
	}

	private static void tap(Activity screen, String text) {
		assertTrue("nothing shows " + text + ": " + Screens.visibleTexts(screen),
				Screens.waitFor(() -> Screens.tap(screen, text, 1), 30000));
		// The condition is never true, so this is a fixed 300 ms pause for the screen to settle
		// after the tap.
		Screens.waitFor(() -> false, 300);
	}

	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.filter_edittext)).setText(text); // each keystroke filters
		// The same fixed 300 ms pause, letting the filtering run.
		Screens.waitFor(() -> false, 300);
	}

	private static Activity next(Activity from, Activity leaving) {
		Intent intent = Screens.waitForNextScreen(from, 30000);
		assertNotNull(Screens.visibleTexts(from).toString(), intent);
		new Instrumentation().callActivityOnPause(leaving); // the system pauses the screen under the new one
		return Screens.open(intent);
	}

	private static Set<String> topics() {
		return PushNotificationPreference.getSubscribedTopics(RuntimeEnvironment.getApplication());
	}

	private static boolean subscribed(String gymId) {
		// Topics are matched on their suffix, which ends in the gym id.
		return topics().stream().anyMatch(t -> t.endsWith(":adminNotificationChannel-" + gymId));
	}

	@Test
	public void pickersSearchShowDistancesAndFreeOnlyThenDoneSubscribesAndAnEditUnsubscribesTheGymTakenOff() {
		Activity home = Screens.launchToHome(1); // Riverside (102)
		tap(home, "My schedule");
		Activity list = next(home, home);
		tap(list, "Set up favorites");
		Activity setup = next(list, list);
		Screens.waitFor(() -> false, 2000); // the set-up screen takes the device's position half a second after it opens

		// locations: nearest first, with the distance from the device; the search filters by name
		tap(setup, "Favorite Locations");
		assertTrue(Screens.waitFor(() -> shows(setup, "Riverside"), 30000));
		List<String> texts = Screens.visibleTexts(setup);
		// The order in the visible texts is the order on screen: nearest first.
		int beaverton = texts.indexOf("Beaverton"), downtown = texts.indexOf("Downtown"), riverside = texts.indexOf("Riverside");
		assertTrue(texts.toString(), beaverton >= 0 && beaverton < downtown && downtown < riverside);
		List<Double> miles = new ArrayList<>();
		for (String t : texts) {
			if (t.endsWith(" mi")) {
				// " mi" is 3 characters, so "0.4 mi" parses as 0.4.
				miles.add(Double.parseDouble(t.substring(0, t.length() - 3)));
			}
		}
		assertEquals(texts.toString(), 3, miles.size());
		// The device is set near Beaverton, so the first distance is under a mile and the
		// distances rise.
		assertTrue(miles.toString(), miles.get(0) < 1 && miles.get(0) < miles.get(1) && miles.get(1) < miles.get(2));
		// Upper case, so the name filter must ignore case.
		search(setup, "BEAV");
		assertTrue(shows(setup, "Beaverton"));
		assertFalse(shows(setup, "Downtown") || shows(setup, "Riverside"));
		search(setup, "nowhere");
		assertFalse(shows(setup, "Beaverton"));
		// Cancel clears the filter and brings back all locations.
		Screens.tap(setup.findViewById(R.id.filter_cancel_text));
		Screens.waitFor(() -> false, 300);
		assertTrue(shows(setup, "Beaverton") && shows(setup, "Downtown") && shows(setup, "Riverside"));
		tap(setup, "Downtown");
		tap(setup, "Beaverton");
		tap(setup, "Save");
		// The saved locations may be joined in either order.
		assertTrue(Screens.waitFor(() -> shows(setup, "MiGym_Downtown, MiGym_Beaverton") || shows(setup, "MiGym_Beaverton, MiGym_Downtown"), 10000));

		// classes of those gyms (the stand-in's events): the search keeps the categories that match
		tap(setup, "Favorite Classes");
		assertTrue(Screens.waitFor(() -> shows(setup, "Climbing"), 30000));
		// "cond" matches the Conditioning category, whose subcategories HIIT and Intro stay.
		search(setup, "cond");
		assertTrue(Screens.visibleTexts(setup).toString(), shows(setup, "HIIT") && shows(setup, "Intro"));
		assertFalse(shows(setup, "Climbing") || shows(setup, "Cycling"));
		tap(setup, "Intro");
		tap(setup, "Save");
		assertTrue(Screens.waitFor(() -> shows(setup, "Conditioning - Intro"), 10000));

		// instructors: a case-blind search on the name
		tap(setup, "Favorite Instructors");
		assertTrue(Screens.waitFor(() -> shows(setup, "Sam Okafor"), 30000));
		search(setup, "ruiz");
		assertTrue(shows(setup, "Tom Ruiz"));
		assertFalse(shows(setup, "Sam Okafor") || shows(setup, "Maya Chen") || shows(setup, "Lena Park"));
		tap(setup, "Tom Ruiz");
		tap(setup, "Save");
		assertTrue(Screens.waitFor(() -> shows(setup, "Tom Ruiz"), 10000));

		// the chain offers "free classes only" (chain feature free_classes_filter_enabled)
		tap(setup, "Show only free classes");
		assertTrue(shows(setup, "[x] Show only free classes"));
		tap(setup, "Done");
		Intent refreshed = Screens.waitForNextScreen(setup, 10000);
		assertNotNull(refreshed);
		assertTrue(Preferences.isOnlyShownFreeClasses(setup));
		Map<String, String[]> stored = Preferences.getMyScheduleObjects(setup);
		// Sorted, because the order the ids are stored in is not fixed.
		assertEquals(Arrays.asList("101", "103"), Arrays.asList(stored.get("location_ids")).stream().sorted().collect(java.util.stream.Collectors.toList()));
		// A class favourite is stored as category, newline, subcategory.
		assertEquals(Arrays.asList("Conditioning\nIntro"), Arrays.asList(stored.get("events")));
		assertEquals(Arrays.asList("Tom Ruiz"), Arrays.asList(stored.get("instructors")));
		// the push classes hold the topics of the favourite gyms and of the open gym
		assertTrue(topics().toString(), subscribed("101") && subscribed("103") && subscribed("102"));

		// Edit on the list, Beaverton taken off: its topic is dropped, the others stay
		new Instrumentation().callActivityOnPause(setup);
		Activity list2 = Screens.open(refreshed);
		tap(list2, "Edit");
		Activity setup2 = next(list2, list2);
		assertTrue(Screens.waitFor(() -> shows(setup2, "[x] Show only free classes"), 30000));
		tap(setup2, "Favorite Locations");
		assertTrue(Screens.waitFor(() -> shows(setup2, "Riverside"), 30000));
		tap(setup2, "Beaverton");
		tap(setup2, "Save");
		assertTrue(Screens.waitFor(() -> shows(setup2, "MiGym_Downtown"), 10000));
		tap(setup2, "Done");
		assertNotNull(Screens.waitForNextScreen(setup2, 10000));
		// Only Downtown is left after Beaverton is tapped off.
		assertEquals(Arrays.asList("101"), Arrays.asList(Preferences.getMyScheduleObjects(setup2).get("location_ids")));
		assertFalse(topics().toString(), subscribed("103"));
		assertTrue(topics().toString(), subscribed("101") && subscribed("102"));
	}
}
