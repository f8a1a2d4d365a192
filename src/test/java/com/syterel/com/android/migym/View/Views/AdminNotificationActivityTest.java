package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J39: the Alerts tile opens the gym's notifications from the stand-in and counts them as read. */
@RunWith(RobolectricTestRunner.class)
public class AdminNotificationActivityTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
		FreshAppState.reset();
	}

	@Test
	public void alertsTileListsTheChainAndGymNotificationsAndResetsTheCounters() {
		Activity home = Screens.launchToHome(1); // Riverside, gym 102
		Preferences.incrementNotificationsCount("102", "15", home);
		Preferences.incrementNotificationsCount("all", "16", home);
		Preferences.setNewNotificationExists(home, true);
		assertEquals(2, Preferences.getNotificationsCount(home, "102"));

		assertTrue(Screens.waitFor(() -> tile(home.getWindow().getDecorView(), AbstractTile.TileType.Notification) != null, 20000));
		Screens.tap(tile(home.getWindow().getDecorView(), AbstractTile.TileType.Notification));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AdminNotificationActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Screens.open(next);
		// The chain-wide and Riverside notices of the last 30 days, newest first; Downtown's and the 60-day-old one are left out.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(list).contains("Sauna under maintenance"), 20000));
		List<String> shown = Screens.visibleTexts(list);
		assertTrue(shown.indexOf("Holiday timetable is online") < shown.indexOf("Sauna under maintenance"));
		assertFalse(shown.contains("Pool closes early today"));
		assertFalse(shown.contains("An old notice"));
		// Seen: the unread counters and the new-notification flag are reset.
		assertEquals(0, Preferences.getNotificationsCount(list, "102"));
		assertFalse(Preferences.doesNewNotificationExist(list));
	}

	private static AbstractTile tile(View v, AbstractTile.TileType type) {
		if (v instanceof AbstractTile && ((AbstractTile) v).getType() == type) {
			return (AbstractTile) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbstractTile t = tile(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
