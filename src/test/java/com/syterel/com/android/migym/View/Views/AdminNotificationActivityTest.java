package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drawer's Notifications row opens the gym's notifications from the stand-in and counts them as read. */
@RunWith(RobolectricTestRunner.class)
public class AdminNotificationActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@After
	public void dropAppState() {
		FreshAppState.reset(); // the next test class starts without this test's singletons
	}

	@Test
	public void notificationsRowListsTheChainAndGymNotificationsAndResetsTheCounters() {
		Activity home = Screens.launchToHome(1); // Riverside, gym 102
		// One notice for gym 102 and one for "all". The count for 102 reads 2, so chain-wide
		// notices add to each gym's count.
		Preferences.incrementNotificationsCount("102", "15", home);
		Preferences.incrementNotificationsCount("all", "16", home);
		Preferences.setNewNotificationExists(home, true);
		assertEquals(2, Preferences.getNotificationsCount(home, "102"));

		// The drawer's Notifications row shows the unread count and opens the list (the Alerts tile does the same: HomeDashboardTest).
		View row = Screens.drawerRow(home, "Notifications");
		// The drawer row's badge shows the same unread count as text.
		assertEquals("2", ((android.widget.Button) row.findViewById(com.syterel.com.migym.memberme.R.id.notification_icon)).getText().toString());
		row.findViewById(com.syterel.com.migym.memberme.R.id.drawerLinearLayout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AdminNotificationActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Screens.open(next);
		// The chain-wide and Riverside notices of the last 30 days, newest first; Downtown's and the 60-day-old one are left out.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(list).contains("Sauna under maintenance"), 20000));
		List<String> shown = Screens.visibleTexts(list);
		// A lower index is shown higher, so the holiday notice is the newer one.
		assertTrue(shown.indexOf("Holiday timetable is online") < shown.indexOf("Sauna under maintenance"));
		assertFalse(shown.contains("Pool closes early today"));
		assertFalse(shown.contains("An old notice"));
		// Seen: the unread counters and the new-notification flag are reset.
		assertEquals(0, Preferences.getNotificationsCount(list, "102"));
		assertFalse(Preferences.doesNewNotificationExist(list));
	}
}
