/*
 * Opens the second gym's schedule, picks an hour in the time filter screen, and checks that Done
 * applies the choice while Cancel drops a later change. Each hop opens a new activity from the
 * intent captured by Screens.waitForNextScreen. The schedule helpers of SchedulesActivityTest are
 * reused, and openSchedule switches the filter off first, which is why the count starts empty.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

/** The schedule's time filter, from its action-bar icon. */
@RunWith(RobolectricTestRunner.class)
public class TimeFilterBaseActivityTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
	}

	private static View actionBarView(Activity activity, int id) {
		// The filter icon, the count badge and the Done and Cancel buttons sit in the support
		// action bar's custom view.
		return ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Taps the schedule's time filter icon and returns the time filter screen it opens. */
	private static Activity openTimeFilter(Activity schedule) {
		Screens.tap(actionBarView(schedule, R.id.actionbar_time_filter));
		Intent next = Screens.waitForNextScreen(schedule, 10000);
		assertNotNull(next);
		assertEquals(TimeFilterBaseActivity.class.getName(), next.getComponent().getClassName());
		Activity filter = Screens.open(next);
		// Waiting for the first hour row ensures the list is filled before any row is tapped.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(filter).contains("07:00 AM - 08:00 AM"), 10000));
		return filter;
	}

	/** Taps Done or Cancel and returns the schedule it goes back to, once it shows classes. */
	private static SchedulesActivity close(Activity filter, int button) {
		// button is a view id: action_bar_sub_title_2 is passed for Done and
		// action_bar_sub_title_1 for Cancel.
		Screens.tap(actionBarView(filter, button));
		Intent next = Screens.waitForNextScreen(filter, 10000);
		assertNotNull(next);
		SchedulesActivity schedule = (SchedulesActivity) Screens.open(next);
		assertTrue(Screens.waitFor(() -> !SchedulesActivityTest.classNames(schedule, 0).isEmpty(), 20000));
		return schedule;
	}

	private static String count(Activity schedule) {
		TextView count = (TextView) actionBarView(schedule, R.id.time_filter_count_text);
		// A hidden badge counts as no filter. The visible text keeps a trailing space, as in "1 ".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void doneKeepsOnlyTheChosenHoursAndCancelRestoresTheChoice() {
		Activity schedule = SchedulesActivityTest.openSchedule(2);
		assertEquals("", count(schedule));
		Activity filter = openTimeFilter(schedule);
		// Prints the filter's visible texts to the test output.
		System.out.println("FILTER " + Screens.visibleTexts(filter));
		assertTrue(Screens.tap(filter, "07:00 AM - 08:00 AM", 1));
		schedule = close(filter, R.id.action_bar_sub_title_2);

		// The choice is stored on the selected gym; the schedule lists only the 07:00 classes and the icon counts 1.
		assertEquals("[07]", GymManager.getInstance(schedule).getSelectedGym().getSelectedTimeFiltersList().toString());
		assertEquals("1 ", count(schedule));
		// The set drops repeats of a class across the listed days, leaving only the class of the
		// 07 hour.
		assertEquals("[Morning_Yoga_Flow]", new HashSet<>(SchedulesActivityTest.classNames(schedule, 0)).toString());

		// Adding 12:00 and then cancelling leaves the earlier choice.
		filter = openTimeFilter(schedule);
		assertTrue(Screens.tap(filter, "12:00 PM - 01:00 PM", 1));
		schedule = close(filter, R.id.action_bar_sub_title_1);
		assertEquals("[07]", GymManager.getInstance(schedule).getSelectedGym().getSelectedTimeFiltersList().toString());
		assertEquals("1 ", count(schedule));
		List<String> names = SchedulesActivityTest.classNames(schedule, 0);
		// The check above shows Spin_Express is not in the 07 hour, so its absence means the
		// cancelled 12:00 choice was not applied.
		assertFalse(names.contains("Spin_Express"));
	}
}
