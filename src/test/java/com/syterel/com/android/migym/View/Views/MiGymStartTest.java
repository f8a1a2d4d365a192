/*
 * Runs the splash from launch with the device placed by Screens.deviceAt and waits up to 60 s for
 * the screen it opens. With no gym chosen yet, that should be the location chooser. The test then
 * checks what start-up stored in the preferences: three gym names, chain id 1 and a non-empty tile
 * list. Last, it opens the chooser and waits for a gym name to show.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** From the launcher, the splash loads the chain's configuration from the backend and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class MiGymStartTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
		Screens.deviceAt(45.52, -122.68);
	}

	@Test
	public void launchLoadsTheChainAndOpensTheLocationChooser() {
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		Intent next = Screens.waitForNextScreen(splash, 60000);

		// The chain has three gyms and none is chosen yet: the location chooser opens.
		assertNotNull("the splash opened no screen", next);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());

		Context context = splash.getApplicationContext();
		List<String> stored = new ArrayList<>();
		// The gym list is read back from the preferences, not from the screen, so the check shows
		// what start-up stored.
		for (Gym gym : Preferences.getAllgymLocationsFromPreference(context)) {
			stored.add(gym.getName());
		}
		assertEquals(3, stored.size());
		assertTrue(stored.contains("MiGym_Downtown"));
		assertEquals("1", Preferences.getChainFeaturesFromPreference(context).get("chain_id"));
		assertFalse(Preferences.getHomeTilesFromPreference(context).isEmpty());

		Activity chooser = Screens.open(next);
		// The chooser fills its list after it opens, so the name is waited for rather than read at
		// once.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(chooser).contains("MiGym_Riverside"), 20000));
	}
}
