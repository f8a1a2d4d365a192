package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.adapters.TabsAdapter;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The class schedule, reached from the Classes tile, with its tabs, week strip, pull to refresh and search. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesActivityTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
	}

	/** Home of the nth gym, then its Classes tile; returns the schedule once its first tab shows classes. */
	public static SchedulesActivity openSchedule(int nthGym) {
		// What a fresh app process starts with (the test runs share the app's static state): no time filter, no saved scrolling.
		com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().setIsTimeFilterON(false);
		com.syterel.com.android.migym.controller.ScheduleController.resetScheduleListViewScrollingState();
		Activity home = Screens.launchToHome(nthGym);
		SchedulesActivity schedule;
		if (home instanceof SchedulesActivity) {
			// The chooser goes back to the schedule when an earlier walk in this run left from it.
			schedule = (SchedulesActivity) home;
		} else {
			assertTrue(Screens.waitFor(() -> Screens.tap(home, "Classes", 1), 20000));
			Intent next = Screens.waitForNextScreen(home, 20000);
			assertNotNull("the Classes tile opened nothing", next);
			schedule = (SchedulesActivity) Screens.open(next);
		}
		assertTrue("the schedule shows no classes",
				Screens.waitFor(() -> !classNames(schedule, 0).isEmpty(), 30000));
		return schedule;
	}

	public static TabsAdapter tabs(Activity schedule) {
		return (TabsAdapter) ((ViewPager) schedule.findViewById(R.id.viewpager)).getAdapter();
	}

	/** The class names in the by-date list of the tab (date headers left out). */
	public static List<String> classNames(Activity schedule, int tab) {
		List<String> names = new ArrayList<>();
		Fragment fragment = tabs(schedule) == null ? null : tabs(schedule).getExistingFragmentForPosition(tab);
		if (fragment == null || fragment.getView() == null) {
			return names;
		}
		ListView list = fragment.getView().findViewById(R.id.quick_return_listview);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) == 1) {
				names.add(((Event) adapter.getItem(i)).getClassName());
			}
		}
		return names;
	}

	static List<String> tabTitles(Activity schedule) {
		TabLayout tabLayout = schedule.findViewById(R.id.tabsLayout);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			titles.add(((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString());
		}
		return titles;
	}

	static EditText searchField(Activity schedule) {
		return ((android.support.v7.app.AppCompatActivity) schedule).getSupportActionBar().getCustomView()
				.findViewById(R.id.filter_edittext);
	}

	static Fragment tab(Activity schedule, int position) {
		return tabs(schedule).getExistingFragmentForPosition(position);
	}

	@Test
	public void theScheduleShowsTheConfiguredTabsRefreshesAndTheSearchFiltersTheTab() {
		SchedulesActivity schedule = openSchedule(2);

		// Downtown's settings: the by-date tab, then the activities and the instructors in one tab each.
		assertEquals("[By Date, By Activity, By Instructor]", tabTitles(schedule).toString());
		List<String> byDate = classNames(schedule, 0);
		assertTrue(byDate.containsAll(java.util.Arrays.asList("Morning_Yoga_Flow", "Spin_Express", "HIIT_Blast", "Mat_Pilates")));
		List<String> texts = Screens.visibleTexts(schedule);
		assertTrue(texts.contains("07:00 AM"));
		assertTrue(texts.contains("Maya Chen"));
		// Online, the favourites tip shows above the tabs.
		assertTrue(texts.toString(), texts.contains("Tap the star next to a class or instructor to add it to your MiGym favorites."));
		// The week strip above the list, and the group names of the other tabs.
		assertTrue(texts.contains("[" + java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) + "]"));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(schedule).containsAll(
				java.util.Arrays.asList("Conditioning", "Cycling", "Pilates", "Yoga", "Tom Ruiz")), 5000));

		// Typing in the action-bar search keeps only the matching classes of the tab.
		EditText search = searchField(schedule);
		search.setText("spin");
		Screens.waitFor(() -> false, 200);
		assertEquals("[Spin_Express]", new java.util.HashSet<>(classNames(schedule, 0)).toString());
		// Clearing the field gives the whole list back; so does going to another tab, which clears it.
		search.setText("");
		assertTrue(Screens.waitFor(() -> classNames(schedule, 0).size() == byDate.size(), 5000));
		search.setText("spin");
		((ViewPager) schedule.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("", search.getText().toString());
		assertTrue(Screens.waitFor(() -> classNames(schedule, 0).size() == byDate.size(), 5000));
		((ViewPager) schedule.findViewById(R.id.viewpager)).setCurrentItem(0);
		// A search that matches nothing says so and gives the whole list back.
		search.setText("zumba");
		Screens.waitFor(() -> false, 200);
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(none).contains("No classes match your search."));
		assertEquals(byDate.size(), classNames(schedule, 0).size());
		none.dismiss();

		// Pull to refresh reads the classes again from the backend behind a progress dialog.
		((ScheduleByDateFragment) tab(schedule, 0)).onRefresh();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(Screens.waitFor(() -> !progress.isShowing(), 30000));
		assertFalse(SchedulesActivity.refreshScheduleListFromAPI);
		assertTrue(Screens.waitFor(() -> classNames(schedule, 0).size() == byDate.size(), 10000));
	}

	@Test
	public void aSessionTheAppCannotReadIsLeftOutAndTheOtherClassesShow() throws Exception {
		FreshApp.start();
		// Downtown's last session comes with a slot count that is not a number, the one before it with a start date that is no date.
		org.json.JSONArray sessions = new org.json.JSONObject(StandIn.call("GET", "v2.3/events?gym_id=101"))
				.getJSONObject("result").getJSONArray("sessions");
		StandIn.admin("POST", "session_field?event_id=" + sessions.getJSONObject(sessions.length() - 1).getString("event_id")
				+ "&name=slots_available&value=abc");
		StandIn.admin("POST", "session_field?event_id=" + sessions.getJSONObject(sessions.length() - 2).getString("event_id")
				+ "&name=start_date&value=abc");
		SchedulesActivity schedule = openSchedule(2);
		assertTrue(classNames(schedule, 0).containsAll(java.util.Arrays.asList("Morning_Yoga_Flow", "Spin_Express", "HIIT_Blast", "Mat_Pilates")));
	}

	@Test
	public void eachCategoryByDateGivesEveryCategoryItsOwnTab() {
		// Beaverton's settings list each activity category in a tab of its own, by date.
		SchedulesActivity schedule = openSchedule(3);
		assertEquals("[By Date, Climbing, Conditioning, Pilates, By Instructor]", tabTitles(schedule).toString());
		assertTrue(Screens.waitFor(() -> !classNames(schedule, 3).isEmpty(), 10000));
		assertEquals("[Mat_Pilates]", new java.util.HashSet<>(classNames(schedule, 3)).toString());
		assertEquals("[Open_Gym_Orientation]", new java.util.HashSet<>(classNames(schedule, 2)).toString());
	}

	@Test
	public void aCategoryAndSubcategoryTabListsOnlyTheClassesOfItsOwnCategory() {
		// Riverside's Aqua_Fit (Aquatics) and Morning_Yoga_Flow (Yoga) share the subcategory Flow; the gym lists each category and subcategory by date.
		FreshApp.start();
		com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().setIsTimeFilterON(false);
		com.syterel.com.android.migym.controller.ScheduleController.resetScheduleListViewScrollingState();
		Activity home = Screens.launchToHome(1);
		com.syterel.com.android.migym.Data.datamodels.GymConfig.getInstance().setScheduleActivitiesCategorization(
				com.syterel.com.android.migym.controller.ScheduleController.EACH_CATEGORY_SUBCATEGORY_BY_DATE);
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Classes", 1), 20000));
		Activity schedule = Screens.open(Screens.waitForNextScreen(home, 20000));
		assertEquals("[By Date, Aquatics\nFlow, Yoga\nFlow, By Instructor]", tabTitles(schedule).toString());
		assertTrue(Screens.waitFor(() -> !classNames(schedule, 1).isEmpty(), 30000));
		assertEquals("[Aqua_Fit]", new java.util.HashSet<>(classNames(schedule, 1)).toString());
	}
}
