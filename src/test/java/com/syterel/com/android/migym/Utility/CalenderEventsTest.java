package com.syterel.com.android.migym.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.View.Views.SchedulesActivityTest;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "Add to Calendar" on a schedule row of a class that cannot be booked in the app. */
@RunWith(RobolectricTestRunner.class)
public class CalenderEventsTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
	}

	/** The first "Add to Calendar" of the schedule tab's list. */
	private static View addToCalendarOnTab(Activity schedule, int tab) {
		ListView list = SchedulesActivityTest.tabs(schedule).getExistingFragmentForPosition(tab).getView()
				.findViewById(R.id.quick_return_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = list.getChildAt(i).findViewById(R.id.event_reservation_status_text_view);
			// Rows without the status label give null. A hidden label or one with other text is
			// not the calendar action.
			if (label != null && label.getVisibility() == View.VISIBLE && "Add to Calendar".contentEquals(label.getText())) {
				return label;
			}
		}
		throw new AssertionError("no Add to Calendar on tab " + tab);
	}

	@Test
	public void addToCalendarOpensTheCalendarWithTheClassAfterThePaidClassNotice() {
		// Beaverton: the walk-in Open_Gym_Orientation (free, 17:00, 30 min) and Climbing_Drop_In ($5, 20:00) are not bookable.
		Activity schedule = SchedulesActivityTest.openSchedule(3);
		// The condition never holds, so this only lets a second pass before the tab lists are
		// read.
		Screens.waitFor(() -> false, 1000);

		// A free class (on the Conditioning tab) goes straight to the calendar's new event, filled with the class.
		Screens.tap(addToCalendarOnTab(schedule, 2));
		Intent insert = shadowOf(schedule).getNextStartedActivity();
		assertNotNull(insert);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Open_Gym_Orientation", insert.getStringExtra(CalendarContract.Events.TITLE));
		long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		// The event spans the class length: 30 min × 60 s × 1000 ms = 1,800,000 ms between begin
		// and end.
		assertEquals(30 * 60 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin);
		assertTrue(insert.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("Walk-in; no booking needed."));

		// A paid class (on the Climbing tab) first shows the notice; its OK then adds it.
		Screens.tap(addToCalendarOnTab(schedule, 1));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(Screens.visibleTexts(notice).contains("Paid Class"));
		// Nothing starts while the paid-class notice is up; the calendar opens only after OK.
		assertNull(shadowOf(schedule).getNextStartedActivity());
		((AlertDialog) notice).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// After OK the insert can arrive later, so wait up to 5 s for it.
		insert = Screens.waitForNextScreen(schedule, 5000);
		assertNotNull(insert);
		assertEquals("Climbing_Drop_In", insert.getStringExtra(CalendarContract.Events.TITLE));
	}
}
