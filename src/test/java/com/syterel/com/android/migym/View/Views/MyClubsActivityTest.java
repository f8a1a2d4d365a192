/*
 * Drives the My Clubs screen end to end under Robolectric. Setup stores two clubs as JSON entries
 * and marks the search screen as already seen, so the splash that the test launches hands over to
 * MyClubsActivity. The test then removes one club through Edit and a confirm dialog, checking both
 * the list and the stored string. It then picks the other club and follows
 * GymConfigLoadingActivity on to LocationActivity. Each screen is opened from the Intent the
 * previous one started, so the steps must run in this order.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The aggregate app reopens a club saved by an earlier pick (My Clubs). */
@RunWith(RobolectricTestRunner.class)
public class MyClubsActivityTest {

	@Before
	public void aggregateAppWithTwoSavedClubs() {
		// Order matters here: the app is pointed at StandIn and switched by AppMode.aggregate
		// before any preference is written or any screen is built.
		StandIn.pointAppAtStandIn();
		AppMode.aggregate();
		Screens.deviceAt(45.5200, -122.6800);
		// a later launch (the first one opened the search screen), after two earlier picks
		Preferences.setSearchScreen(false, RuntimeEnvironment.getApplication());
		// as two earlier picks on the search screen stored them (newest first)
		Preferences.saveMyClubsToPreference(RuntimeEnvironment.getApplication(),
				"{\"address\":\"900 Broadway\",\"city\":\"Tacoma\",\"state\":\"WA\",\"result_id\":\"202\",\"name\":\"Peak_Fitness_Tacoma\",\"chain_name\":\"Peak_Fitness\",\"isQA\":false,\"chain_id\":\"2\"}///"
						+ "{\"address\":\"100 Main Street\",\"city\":\"Portland\",\"state\":\"OR\",\"result_id\":\"101\",\"name\":\"MiGym_Downtown\",\"chain_name\":\"MiGym\",\"isQA\":false,\"chain_id\":\"1\"}///");
	}

	/**
	 * JUnit runs this after each test, pass or fail, pairing the AppMode.aggregate call made in
	 * setup.
	 */
	@After
	public void singleChainAgain() {
		AppMode.restore();
	}

	@Test
	public void savedClubsShowCanBeRemovedAndAPickLoadsItsChain() {
		ActivityController<MiGym> controller = Robolectric.buildActivity(MiGym.class).setup();
		// Returns the Intent the splash starts, or null if none comes within 60000 ms; the assert
		// below turns a timeout into a failure.
		Intent next = Screens.waitForNextScreen(controller.get(), 60000);
		assertNotNull(next);
		// the splash has finished: it stops and is destroyed, as on a device (its receivers go)
		controller.pause().stop().destroy();
		assertEquals(MyClubsActivity.class.getName(), next.getComponent().getClassName());
		Activity clubs = Screens.open(next);
		Context context = clubs.getApplicationContext();
		assertTrue(Screens.visibleTexts(clubs).contains("Peak_Fitness_Tacoma"));
		// Each row joins address, city and state from the saved entry: "100 Main Street",
		// "Portland" and "OR" give "100 Main Street, Portland, OR".
		assertTrue(Screens.visibleTexts(clubs).contains("100 Main Street, Portland, OR"));

		// Edit shows a remove control on each club; removing one asks first, then forgets it.
		Screens.tap(clubs, "Edit", 1);
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("[Done]"), 3000));
		ListView list = clubs.findViewById(R.id.my_clubs_list);
		// Rows follow the saved order, newest first, so child 1 is MiGym_Downtown, the club the
		// dialog below names.
		View remove = list.getChildAt(1).findViewById(R.id.editLayout);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(confirm).contains("Remove MiGym_Downtown from My Clubs?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is never true, so this only lets 300 ms pass for the list and the stored
		// string to update.
		Screens.waitFor(() -> false, 300);
		assertFalse(Screens.visibleTexts(clubs).contains("MiGym_Downtown"));
		// 101 is MiGym_Downtown's result_id; with its quotes it matches only that JSON value.
		assertFalse(Preferences.getMyClubsFromPreference(context).contains("\"101\""));
		Screens.tap(clubs, "Done", 1);
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(clubs).contains("[Edit]"), 3000));

		// A pick selects the club and loads its chain: two gyms, so its location chooser follows.
		assertTrue(Screens.tap(clubs, "Peak_Fitness_Tacoma", 1));
		Intent loading = Screens.waitForNextScreen(clubs, 10000);
		assertNotNull(loading);
		assertEquals(GymConfigLoadingActivity.class.getName(), loading.getComponent().getClassName());
		// 202 is the result_id saved for Peak_Fitness_Tacoma, already stored as the selected gym
		// before the loading screen is opened.
		assertEquals("202", Preferences.getSelectedGymIDFromPreference(context));
		Activity loader = Screens.open(loading);
		Intent after = Screens.waitForNextScreen(loader, 60000);
		assertNotNull("the chain's configuration did not load", after);
		assertEquals(LocationActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("Peak_Fitness", Preferences.getCurrentChainName(context));
		List<String> gyms = new ArrayList<>();
		for (Gym gym : Preferences.getAllgymLocationsFromPreference(context)) {
			gyms.add(gym.getName());
		}
		// Both gyms of the loaded chain, in the order the preference returns them, including the
		// one just picked.
		assertEquals(Arrays.asList("Peak_Fitness_Capitol_Hill", "Peak_Fitness_Tacoma"), gyms);
	}
}
