package com.syterel.com.android.migym.favorites.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.favorites.view.fragments.FavoriteEventListFragment;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The list of favourite classes, from the home screen's "My schedule" tile. What the list must
 * hold is computed from the stand-in's own schedule (built relative to now), so the test does not
 * depend on the time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteEventListTest {

	@Before
	public void freshApp() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
	}

	/** The system pauses a screen when the next one opens (the home screen then stops its tile timers). */
	private static void leave(Activity screen) {
		// Pausing by hand stands in for the system pausing a screen when another opens, which does
		// not happen here on its own.
		new Instrumentation().callActivityOnPause(screen);
	}

	/** The screen's loading overlay (blank_layout, over the list while the classes are read) shows. */
	private static boolean loading(View view) {
		// Depth-first search of the whole view tree; true as soon as any visible blank_layout is
		// found.
		if (view.getId() == R.id.blank_layout && view.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (loading(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static ListView favouritesList(Activity list) {
		return (ListView) list.findViewById(R.id.quick_return_listview);
	}

	private static boolean listed(Activity list) {
		ListView view = favouritesList(list);
		// True only once the list exists, has an adapter and holds at least one row.
		return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 0;
	}

	/** "gym|class|yyyy-MM-dd HH:mm" of the stand-in's free sessions of the gyms that match the favourites and end after the moment. */
	private static Set<String> standInMatches(String endsAfter) throws Exception {
		// The favourite gyms, Downtown (101) and Beaverton (103), asked for in one request.
		URL url = new URL(StandIn.BASE + "v2.3/events?gym_id=101&gym_id=103");
		String body;
		try (InputStream in = url.openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONArray sessions = new JSONObject(body).getJSONObject("result").getJSONArray("sessions");
		Set<String> out = new HashSet<>();
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject s = sessions.getJSONObject(i);
			boolean pilatesMat = "Pilates".equals(s.getString("category")) && "Mat".equals(s.getString("subcategory"));
			boolean tom = "Tom Ruiz".equals(s.getJSONObject("instructor").getString("name"));
			// "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd HH:mm", the shape minutesFromNow gives, so
			// comparing the strings compares the times.
			String end = s.getString("end_date").substring(0, 16).replace('T', ' ');
			// Only free sessions count, since the favourites are saved with free classes only.
			if ((pilatesMat || tom) && s.getDouble("price") == 0 && end.compareTo(endsAfter) >= 0) {
				out.add(s.getString("gym_id") + "|" + s.getString("title") + "|" + s.getString("start_date").substring(0, 16).replace('T', ' '));
			}
		}
		return out;
	}

	private static String minutesFromNow(int minutes) {
		// 60000L keeps the product a long; a negative count gives a moment in the past.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	@Test
	public void favouriteClassesListTheMatchingUpcomingClassesByDayRefreshAndOpenTheirDetails() throws Exception {
		// favourites saved earlier on this device: Pilates (Mat) at Downtown and Beaverton, any class of Tom Ruiz, only free classes
		Preferences.setMyScheduleObjects(RuntimeEnvironment.getApplication(), Arrays.asList("101", "103"),
				Arrays.asList("Tom Ruiz"), Arrays.asList("Pilates\nMat"), true);
		// One minute before the list opens, so a class the app counted as upcoming when it read
		// the schedule still passes the end check.
		String opened = minutesFromNow(-1);
		Activity home = Screens.launchToHome(1);
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "My schedule", 1), 30000));
		Intent open = Screens.waitForNextScreen(home, 30000);
		assertNotNull(Screens.visibleTexts(home).toString(), open);
		assertEquals(FavoritesEventListActivity.class.getName(), open.getComponent().getClassName());
		leave(home);
		Activity list = Screens.open(open);
		assertTrue("the favourites list stays empty: " + Screens.visibleTexts(list), Screens.waitFor(() -> listed(list), 60000));

		// the rows: a day header, then that day's matching classes, day after day
		ListAdapter rows = favouritesList(list).getAdapter();
		Set<String> shown = new HashSet<>();
		String day = "";
		for (int i = 0; i < rows.getCount(); i++) {
			Event e = (Event) rows.getItem(i);
			String date = e.getStartDate().substring(0, 10);
			if (rows.getItemViewType(i) == 0) {
				// Header dates must rise strictly, so a day cannot get two headers or come out of
				// order.
				assertTrue("one header per day, in order: " + date, date.compareTo(day) > 0);
				day = date;
				continue;
			}
			assertEquals("a class under the header of another day", day, date);
			assertTrue("not upcoming: " + e.getClassName() + " " + e.getEndDateInDb(), e.getEndDateInDb().compareTo(opened) >= 0);
			shown.add(e.getGymResultId() + "|" + e.getClassName() + "|" + e.getStartDate());
		}
		// just what the stand-in schedules for the favourites and is still to come (a class that ends while the test runs may be either way)
		Set<String> expected = standInMatches(minutesFromNow(2));
		assertTrue("missing: " + expected + " in " + shown, shown.containsAll(expected));
		assertTrue("not a favourite: " + shown, standInMatches(opened).containsAll(shown));
		assertTrue(shown.stream().anyMatch(s -> s.contains("|Mat_Pilates|")));
		assertTrue(shown.stream().anyMatch(s -> s.startsWith("103|Open_Gym_Orientation|")));
		assertFalse(shown.stream().anyMatch(s -> s.contains("|Morning_Yoga_Flow|") || s.contains("|Climbing_Drop_In|") || s.contains("|HIIT_Blast|")));

		// pull to refresh reads the favourite gyms' classes again and rebuilds the list
		FavoriteEventListFragment fragment = null;
		// The list fragment is a child of a top-level fragment; the last one found under the tag
		// is used.
		for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
			Fragment child = f.getChildFragmentManager().findFragmentByTag(FavoriteEventListFragment.TAG);
			fragment = child != null ? (FavoriteEventListFragment) child : fragment;
		}
		assertNotNull(fragment);
		fragment.onRefresh(); // what a pull past the threshold calls (SwipeRefreshLayout.OnRefreshListener)
		assertTrue("the loading overlay shows", loading(list.getWindow().getDecorView()));
		// Waits for a new adapter object, which is how the rebuilt list is told apart from the old
		// one.
		assertTrue(Screens.waitFor(() -> favouritesList(list).getAdapter() != rows, 60000));
		assertFalse(loading(list.getWindow().getDecorView()));
		// Refreshing within seconds reads the same schedule, so the row count stays the same.
		assertEquals(rows.getCount(), favouritesList(list).getAdapter().getCount());

		// a row opens the class details of its class
		ListAdapter fresh = favouritesList(list).getAdapter();
		int row = 1; // the first class (row 0 is its day's header)
		Event first = (Event) fresh.getItem(row);
		View bound = fresh.getView(row, null, favouritesList(list));
		TextView title = (TextView) bound.findViewById(R.id.event_name_text_view);
		assertEquals(first.getClassName(), title.getText().toString());
		Screens.tap(title);
		Intent details = Screens.waitForNextScreen(list, 10000);
		assertNotNull(details);
		assertEquals(MindbodyBaseActivity.class.getName(), details.getComponent().getClassName());
		// The details are told they were opened from the favourites list.
		assertTrue(details.getBooleanExtra("isFromFavoriteListPage", false));
		assertEquals(first.getClassName(), GymManager.getInstance(list).getSelectedEvent().getClassName());
		assertEquals(first.getStartDate(), GymManager.getInstance(list).getSelectedEvent().getStartDate());
		leave(list);
		Activity detailsScreen = Screens.open(details);
		assertTrue(Screens.visibleTexts(detailsScreen).toString(),
				Screens.waitFor(() -> Screens.visibleTexts(detailsScreen).contains(first.getClassName()), 30000));
	}
}
