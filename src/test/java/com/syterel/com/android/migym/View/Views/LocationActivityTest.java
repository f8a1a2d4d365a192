/*
 * Follows a launch of the app to the location chooser with the device placed by Screens.deviceAt.
 * It then checks the distance order of the gym list, name and address search, the Directions
 * confirmation with its geo: intent, storing a favourite gym, and Go, which points the app at a
 * gym and opens its home screen. The steps share one test because each relies on state the
 * previous one left: the list order, the stored last position and the stored favourite.
 * AppMode.forgetDevicePosition after the test clears the device position again.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choose or change the gym location (the chain's gyms by distance, address search, Directions, Star, Go). */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	@Before
	public void deviceInBeaverton() {
		StandIn.pointAppAtStandIn();
		Screens.deviceAt(45.4900, -122.8000);
	}

	@After
	public void deviceUnknownAgain() {
		AppMode.forgetDevicePosition();
	}

	/**
	 * Reads the gym name for adapter row i, whichever child views happen to be laid out.
	 */
	private static String row(ListView list, int i) {
		return ((Gym) list.getAdapter().getItem(i)).getName();
	}

	@Test
	public void gymsByDistanceAddressSearchDirectionsStarAndGo() throws Exception {
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		Intent next = Screens.waitForNextScreen(splash, 60000);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		LocationActivity chooser = (LocationActivity) Screens.open(next);
		Context context = chooser.getApplicationContext();
		ListView list = chooser.findViewById(R.id.locations_list);

		// Nearest to the device first, with distances.
		assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));
		assertEquals("MiGym_Beaverton", row(list, 0));
		assertEquals("MiGym_Downtown", row(list, 1));
		assertEquals("MiGym_Riverside", row(list, 2));
		// A distance is shown with two decimals and the unit mi, for example 3.25 mi.
		assertTrue(Screens.visibleTexts(chooser).stream().anyMatch(t -> t.matches("\\d+\\.\\d\\d mi")));

		// A name of the list's own gyms is found without geocoding, and that gym comes first.
		View main = chooser.findViewById(R.id.locations_main);
		EditText filter = main.findViewById(R.id.filter_edittext);
		// A blank search is not sent.
		filter.setText("   ");
		// The list is read right after the blank search, with no wait, because nothing should
		// change.
		filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("MiGym_Beaverton", row(list, 0));
		filter.setText("Riverside");
		filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Screens.waitFor(() -> "MiGym_Riverside".equals(row(list, 0)), 5000));

		// An address: geocoded (the stand-in answers GEOCODE_API), the list re-sorted from there.
		filter.setText("Seattle");
		filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The geocoded latitude is stored as the last known position. The comparison is an exact
		// double equality with 47.6062.
		assertTrue(Screens.waitFor(() -> Preferences.getLastKnownLatitudeFromPreference(context) == 47.6062, 20000));
		// Seen from that position, Riverside is nearest and Beaverton farthest.
		assertTrue(Screens.waitFor(() -> "MiGym_Riverside".equals(row(list, 0)) && "MiGym_Beaverton".equals(row(list, 2)), 5000));

		// An address that can't be found: the invalid-address alert.
		filter.setText("Qqqqzz");
		filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.visibleTexts(ShadowDialog.getLatestDialog()).stream()
						.anyMatch(t -> t.startsWith(chooser.getString(R.string.enter_valid_address).trim())), 20000));
		ShadowDialog.getLatestDialog().dismiss();
		// Cancelling the filter brings back the device-based order, with Beaverton first.
		Screens.tap(main.findViewById(R.id.filter_cancel_text));
		assertTrue(Screens.waitFor(() -> "MiGym_Beaverton".equals(row(list, 0)), 5000));

		// Directions: after the confirmation, a geo: intent for the maps app.
		Gym beaverton = (Gym) list.getAdapter().getItem(0);
		// The expected URI is built from Beaverton's own coordinates and name, as
		// geo:0,0?q=<lat>,<lon> (MiGym_Beaverton).
		Uri geo = Uri.parse("geo:0,0?q=" + beaverton.getLatitude() + "," + beaverton.getLongitude() + " (MiGym_Beaverton)");
		// An activity with a VIEW filter for the geo scheme is registered with the package
		// manager, so a geo: view intent resolves to an activity here.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
		IntentFilter geoFilter = new IntentFilter(Intent.ACTION_VIEW);
		geoFilter.addCategory(Intent.CATEGORY_DEFAULT);
		geoFilter.addDataScheme("geo");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, geoFilter);
		Screens.tap(list.getChildAt(0).findViewById(R.id.directionsButton));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent directions = Screens.waitForNextScreen(chooser, 3000);
		assertNotNull(directions);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals(geo, directions.getData());

		// Star (the listener's favourite call; no control of the row calls it): the favourite gym is stored.
		chooser.onFavoritedLocation((Gym) list.getAdapter().getItem(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> "101".equals(Preferences.getFavoriteGymIDFromPreference(context)), 3000));
		// Confirming the favourite also leads to another screen; the test checks only that one was
		// started.
		Intent afterStar = Screens.waitForNextScreen(chooser, 30000);
		assertNotNull(afterStar);

		// Go on Beaverton: the app is pointed at that gym and its home screen opens.
		LocationActivity again = (LocationActivity) Screens.open(new Intent(context, LocationActivity.class));
		ListView list2 = again.findViewById(R.id.locations_list);
		assertTrue(Screens.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3, 20000));
		assertTrue(Screens.tap(again, "Go", 1));
		Intent home = Screens.waitForNextScreen(again, 60000);
		assertNotNull("Go opened no screen", home);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The chosen gym shows up both in GymConstants' static fields and in the stored
		// preferences, and all of them must agree.
		assertEquals("103", GymConstants.GYM_ID);
		assertEquals("MiGym_Beaverton", GymConstants.GYM_NAME);
		assertEquals("103", Preferences.getSelectedGymIDFromPreference(context));
		assertEquals("103", Preferences.getSelectedGymFromPreference(context).getGymResultId());
	}
}
