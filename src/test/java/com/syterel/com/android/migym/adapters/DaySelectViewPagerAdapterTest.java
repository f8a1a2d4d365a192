/*
 * Builds DaySelectViewPagerAdapter straight from two Event objects, each holding only a start
 * date, with no server involved. The adapter spans the first and the last class date and makes one
 * page per Sunday-starting week. The first test attaches the adapter to a ViewPager in a live
 * FragmentActivity so the last week's fragment gets a view; it then checks that a day is clickable
 * only when a class falls on that exact date. The second test checks the week count when a Sunday
 * class starts earlier in the day than the Saturday class before it.
 */
package com.syterel.com.android.migym.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.migym.memberme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The week strip above a schedule: only the days that have classes can be picked. */
@RunWith(RobolectricTestRunner.class)
public class DaySelectViewPagerAdapterTest {

	@Test
	public void aDayOfTheNextMonthWithTheSameNumberAsAClassDayCannotBePicked() {
		// Classes on Friday 5 January and Saturday 10 February 2024 only.
		List<Event> events = classesAt("2024-01-05 10:00", "2024-02-10 10:00");
		// The pager gets an id and sits in a running activity before the adapter is set, so the
		// adapter's fragments have a container to be added to.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setId(R.id.day_select_pager);
		activity.setContentView(pager);
		DaySelectViewPagerAdapter adapter = new DaySelectViewPagerAdapter(activity.getSupportFragmentManager(),
				events.get(0).getStartingDate(), events.get(1).getStartingDate(), events);
		pager.setAdapter(adapter);
		// The last week, 4 to 10 February.
		pager.setCurrentItem(adapter.getCount() - 1);
		// Idling the main looper runs pending fragment work, so the selected page has a view to
		// inspect.
		shadowOf(Looper.getMainLooper()).idle();
		View lastWeek = adapter.getItem(adapter.getCount() - 1).getView();

		TextView monday = lastWeek.findViewById(R.id.day_select_monday_date);
		// Monday of the last week is 5 February. Its number matches the 5 January class day, yet
		// it has no click listener because no class falls on that date.
		assertEquals("5", monday.getText().toString());
		assertFalse(monday.hasOnClickListeners());
		// Saturday 10 February has a class, so it can be picked.
		assertTrue(((TextView) lastWeek.findViewById(R.id.day_select_saturday_date)).hasOnClickListeners());
	}

	@Test
	public void aSundayClassEarlierInTheDayThanTheSaturdayOneGetsItsOwnWeek() {
		// Saturday 10 February 10:00 and Sunday 11 February 09:00: two weeks (weeks start on Sunday here).
		List<Event> events = classesAt("2024-02-10 10:00", "2024-02-11 09:00");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// With Sunday-starting weeks, 10 February ends the week of 4–10 February and 11 February
		// opens 11–17 February. That gives 2 pages, even though 09:00 on Sunday is earlier in the
		// day than 10:00 on Saturday.
		assertEquals(2, new DaySelectViewPagerAdapter(activity.getSupportFragmentManager(),
				events.get(0).getStartingDate(), events.get(1).getStartingDate(), events).getCount());
	}

	/** One class starting at each of the given times ("yyyy-MM-dd HH:mm"). */
	private static List<Event> classesAt(String... starts) {
		// Each Event gets only its start date, which is all the adapter reads in these tests.
		List<Event> events = new ArrayList<>();
		for (String start : starts) {
			Event event = new Event();
			event.setStartDate(start);
			events.add(event);
		}
		return events;
	}
}
