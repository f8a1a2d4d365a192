/*
 * Drives the aggregate app under Robolectric from its splash to the gym search screen, then tests
 * the nearby search, the text search, picking a gym, and the hidden switch of API environment.
 * Before each test the app is put into aggregate mode at a fixed device position; after each test
 * the mode is restored, since later tests in the run share this static state. Both tests start
 * from launchToSearch, which waits for the splash's next screen, tears the splash down and opens
 * the search screen from the captured intent. The second test sets GymConstants fields directly
 * and then checks that a stored QA choice is applied again on a later launch.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.syterel.com.android.migym.Config.GymConstants;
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

/** The aggregate app's search screen: search gyms and pick one, and switch the API environment. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenActivityTest {

	/**
	 * The fixed position gives the nearby search a known origin, and so a known nearest-first
	 * order.
	 */
	@Before
	public void aggregateAppInPortland() {
		StandIn.pointAppAtStandIn();
		AppMode.aggregate();
		Screens.deviceAt(45.5200, -122.6800); // downtown Portland
	}

	@After
	public void singleChainAgain() {
		// Runs even when a test fails, so aggregate mode cannot leak into the tests that follow.
		AppMode.restore();
	}

	private static SearchScreenActivity launchToSearch() {
		ActivityController<MiGym> controller = Robolectric.buildActivity(MiGym.class).setup();
		// A null intent after the 60 s wait means the splash started no screen.
		Intent next = Screens.waitForNextScreen(controller.get(), 60000);
		assertNotNull("the splash opened no screen", next);
		// the splash has finished: it stops and is destroyed, as on a device (its receivers go)
		controller.pause().stop().destroy();
		// The splash must lead to the search screen, and the test drives the activity opened from
		// that same intent.
		assertEquals(SearchScreenActivity.class.getName(), next.getComponent().getClassName());
		return (SearchScreenActivity) Screens.open(next);
	}

	private static String firstRow(ListView list) {
		// Returns an empty string for an empty list, so polling lambdas can check the first row
		// while results are still loading.
		return list.getAdapter().getCount() == 0 ? "" : ((Gym) list.getAdapter().getItem(0)).getName();
	}

	@Test
	public void searchNearbyAndByTextThenPickAGymLoadsItsChain() {
		SearchScreenActivity search = launchToSearch();
		ListView list = search.findViewById(R.id.locations_list);

		// The device's position: the organization's gyms of both chains, nearest first, with distances.
		assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0, 30000));
		assertEquals("MiGym_Downtown", firstRow(list));
		// The flag is OR-ed over every row, so one gym of the other chain anywhere in the list is
		// enough.
		boolean otherChain = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			otherChain |= "Peak_Fitness".equals(((Gym) list.getAdapter().getItem(i)).getChainName());
		}
		assertTrue("no gym of the other chain", otherChain);
		// A distance under a mile is shown as 0, a dot, two digits, then a line break before the
		// unit.
		assertTrue(Screens.visibleTexts(search).stream().anyMatch(t -> t.matches("0\\.\\d\\d \\n mi")));

		// A character the search refuses: the field says so and the list empties.
		EditText field = search.findViewById(R.id.locations_searchZip);
		// The # character is refused. The error and the empty list are checked at once, with no
		// wait.
		field.setText("Gym#1");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNotNull(field.getError());
		assertEquals(0, list.getAdapter().getCount());

		// By text: only the matching gym of the other chain.
		field.setText("Tacoma");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Screens.waitFor(() -> "Peak_Fitness_Tacoma".equals(firstRow(list)), 20000));
		// Exactly one row means the text search kept only that gym.
		assertEquals(1, list.getAdapter().getCount());

		// Pick it: saved to My Clubs, the chain and gym selected, and the chain is loaded.
		assertTrue(Screens.tap(search, "Peak_Fitness_Tacoma", 1));
		Intent loading = Screens.waitForNextScreen(search, 20000);
		assertNotNull(loading);
		assertEquals(GymConfigLoadingActivity.class.getName(), loading.getComponent().getClassName());
		Context context = search.getApplicationContext();
		String clubs = Preferences.getMyClubsFromPreference(context);
		// My Clubs is stored as JSON text, so substring checks confirm that the picked gym's id
		// and its chain were saved.
		assertTrue(clubs, clubs.contains("\"result_id\":\"202\"") && clubs.contains("\"chain_name\":\"Peak_Fitness\""));
		assertEquals("Peak_Fitness", Preferences.getMyChainName(context));
		assertEquals("202", Preferences.getSelectedGymIDFromPreference(context));

		// The chain has two gyms and none is the favourite: its location chooser comes next.
		Activity loader = Screens.open(loading);
		Intent after = Screens.waitForNextScreen(loader, 60000);
		assertNotNull("the chain's configuration did not load", after);
		assertEquals(LocationActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("Peak_Fitness", Preferences.getCurrentChainName(context));
		List<String> gyms = new ArrayList<>();
		for (Gym gym : Preferences.getAllgymLocationsFromPreference(context)) {
			gyms.add(gym.getName());
		}
		assertEquals(Arrays.asList("Peak_Fitness_Capitol_Hill", "Peak_Fitness_Tacoma"), gyms);
	}

	@Test
	public void longPressOnTheLocationIconSwitchesToQaAndTheAppKeepsIt() {
		// Kept so that the Cancel step and the relaunch can be compared with production.
		String production = GymConstants.MIGYM_API_BASE_URL_PRODUCTION;
		// The QA URL points at the same loopback server, with its host written by name, so
		// searches made after switching to QA are still answered.
		GymConstants.MIGYM_API_BASE_URL_QA = StandIn.BASE.replace("127.0.0.1", "localhost") + "v2.3/";
		SearchScreenActivity search = launchToSearch();

		// A long press on the refresh icon is what opens the development setting screen.
		search.findViewById(R.id.img_search_refresh).performLongClick();
		Intent settingIntent = Screens.waitForNextScreen(search, 5000);
		assertEquals(DevelopmentSetting.class.getName(), settingIntent.getComponent().getClassName());
		Activity setting = Screens.open(settingIntent);
		Spinner environment = setting.findViewById(R.id.spinner_environment);
		assertEquals("Production", environment.getSelectedItem());

		// Cancel keeps production.
		Screens.tap(setting, "Cancel", 1);
		assertTrue(setting.isFinishing());
		assertEquals(production, GymConstants.MIGYM_API_BASE_URL);

		Activity again = Screens.open(settingIntent);
		Spinner env = again.findViewById(R.id.spinner_environment);
		// Index 1 is used as QA. The pause lets the spinner's selection callback run before OK is
		// tapped.
		env.setSelection(1);
		Screens.waitFor(() -> false, 300);
		Screens.tap(again, "OK", 1);
		assertTrue(again.isFinishing());
		assertEquals(GymConstants.MIGYM_API_BASE_URL_QA, GymConstants.MIGYM_API_BASE_URL);
		assertTrue(GymConstants.isQA);
		assertTrue(Preferences.isCurrentDevelopmentSettingsInQA(search));

		// The next launch applies the stored choice again, and the search answers from QA.
		GymConstants.MIGYM_API_BASE_URL = production;
		SearchScreenActivity relaunched = launchToSearch();
		assertEquals(GymConstants.MIGYM_API_BASE_URL_QA, GymConstants.MIGYM_API_BASE_URL);
		ListView list = relaunched.findViewById(R.id.locations_list);
		assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0, 30000));
		assertFalse(relaunched.isFinishing());
	}
}
