/*
 * Shows the events of one parent category, named by the KEY_PARENT_CATEGORY argument, as an
 * expandable list whose groups are the subcategories that GymManager returns for it. Arguments and
 * saved state supply the gym and tab type; onViewCreated stores the schedule category in
 * preferences and loads the list, and updateCategoryAdapter attaches a new adapter 50 ms later.
 * Search filtering keeps subcategories that have matching events and groups untitled ones under
 * "Others". The exclusion filter drops events by class name, and an empty search result raises an
 * alert and reverts to the full list.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.adapters.ScheduleExpandableListAdapter;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleByCategoryFragment extends BaseScheduleFragment implements ExpandableListView.OnGroupExpandListener {

	/**
	 * Group titles, sorted in place when shown; after a build they hold only subcategories that
	 * have events.
	 */
	private List<String> mCategories;
	private GymManager gymManager;
	private ExpandableListView expandableListView;
	private Map<String, List<Event>> mEventMap;
	private ScheduleExpandableListAdapter activityAdapter;
	private Gym selectedGym;
	private LayoutInflater layoutInflater;
	private GymConfig gymConfig;
	TextView textviewComingSoon;
	//Subcategory filter
	public static String KEY_PARENT_CATEGORY = "subcategoryParent";
	/**
	 * Name of the category.
	 */
	private String categoryName;
	/**
	 * Handler
	 */
	static Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedGym = (Gym) getArguments().getSerializable(
				getGym);
		// Cached for the build methods; updateCategoryAdapter fetches its own instance instead.
		gymManager = GymManager.getInstance(getActivity());
		scheduleController = new ScheduleController();
		currentScheduleTabType = getArguments().getInt(getScheduleTabType);
	}

	private void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			selectedGym = (Gym) savedInstanceState.getSerializable("selectedGym");
			currentScheduleTabType = savedInstanceState.getInt("currentScheduleTabType",
					currentScheduleTabType);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selectedGym", selectedGym);
		outState.putInt("currentScheduleTabType",
				currentScheduleTabType);
		this.setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before inflation so that later steps use the restored gym and tab type.
		onRestoreInstanceState(savedInstanceState);
		layoutInflater = inflater; // this has been made a member variable so
		// that a shallow copy is made in setInflater
		// It is used there
		View v = layoutInflater.inflate(
				R.layout.schedule_expandablelistview, container,
				false);
		gymConfig = GymConfig.getInstance();
		expandableListView = (ExpandableListView) v.findViewById(R.id.List);
		expandableListView.setBackgroundColor(Utilities.getBackgroundColor());
		// set the theme colors.
		int mAppTextColor = gymConfig.getTheme_text_color();
		// Cached for buildEventMapForQuery's time filter, which runs from onViewCreated after this
		// method.
		isTimeFilterON = gymConfig.isTimeFilterON();

		textviewComingSoon = (TextView) v
				.findViewById(R.id.textview_schedule_coming_soon);
		textviewComingSoon.setTextColor(mAppTextColor);

		expandableListView.setChildDivider(new ColorDrawable(Color.GRAY));
		expandableListView.setDivider(new ColorDrawable(Utilities.getSecondaryColor()));

		expandableListView.setDividerHeight(1);

		// Parent category passed to every GymManager lookup; it is null if the argument is absent.
		categoryName = getArguments().getString(KEY_PARENT_CATEGORY);
		gymName = getArguments().getString(getNameOfGym);
		category = (GymConstants.ScheduleCategory) getArguments().getSerializable(
				getCategory);
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Preferences.setselectedCategoryInPreference(
				getActivity(), category);
		// Loads only after onCreateView has bound the views that updateCategoryAdapter changes.
		loadAdapterWithData(category);
	}

	@Override
	public void onStart() {
		super.onStart();
		Map<String, String> flurryParams = new HashMap<>();
		//send the location only for the aggregate app
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			flurryParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent(
				"View schedule screen by activity", flurryParams);

	}

	@Override
	public void updatePageIndicator(int page, int currentPosition) {

	}

	@Override
	protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {
		buildEventMap();
		updateCategoryAdapter();
	}

	protected void updateCategoryAdapter() {
		List<Event> schedule_events = GymManager.getInstance(
				getActivity()).getSelectedGym().getAllEvents();
		// If the manager's selected gym has no events, the placeholder text is shown and the list
		// is hidden.
		if (schedule_events == null || schedule_events.size() == 0) {
			displayPlaceHolderText(textviewComingSoon);
			expandableListView.setVisibility(View.GONE);
		} else {
			if (mCategories != null && mCategories.size() > 0) {
				expandableListView.setVisibility(View.VISIBLE);
				// Sorts in place. "Others" sorts by its letters among the other titles.
				Collections.sort(mCategories);
				activityAdapter = new ScheduleExpandableListAdapter(this, mCategories,
						mEventMap, selectedGym.getName());
				final String className = getClass().getName().toString();
				// Attached after 50 ms; the runnable reads the adapter and activity fields when it
				// runs, not when it is posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activityAdapter.setInflater(layoutInflater,
								getActivity());
						expandableListView.setAdapter(activityAdapter);
						// Runs after setAdapter, so any saved list state is applied to the new
						// groups.
						Parcelable state = scheduleController.getExpandableListViewScrollState();
						if (state != null) {
							expandableListView.onRestoreInstanceState(state);
						}
					}
				}, 50);
			} else {
				expandableListView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * For each subcategory, it fetches that subcategory's events within categoryName and keeps
	 * those matching the query and passing the time filter. Example: for subcategories ["",
	 * "Cardio"], matching events under "" form the group "Others", and Cardio appears only if it
	 * keeps at least one event.
	 */
	protected void buildEventMapForQuery(String searchQuery) {
		try {
			mCategories = gymManager.getSubcategoriesForCategory(
					selectedGym, categoryName, currentScheduleTabType);
			mEventMap = new LinkedHashMap<>();
			List<Event> tempList = new ArrayList<Event>();
			List<String> tempListCategories = new ArrayList<String>();

			if (mCategories != null && mCategories.size() > 0) {
				for (String m : mCategories) {
					tempList = gymManager.getEventsBySubcategoryAndCategory(
							selectedGym, m, categoryName,
							currentScheduleTabType);

					List<Event> events = new ArrayList<Event>();
					for (Event event : tempList) {
						if (eventContainsSearchQuery(event, searchQuery)
								&& isTimFilterCheckPassed(isTimeFilterON, event, getActivity()))
							events.add(event);
					}
					if(events.size() > 0){
						// events without a subcategory are grouped under "Others"
						if(m != null && m.equals(""))
							m = "Others";
						mEventMap.put(m, events);
						tempListCategories.add(m);
					}
				}
				mCategories = tempListCategories; }
		} catch (Exception e) {

			// On an exception the fields keep whatever was assigned up to that point, and the
			// error is only logged.
			Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
		}
	}

	/**
	 * Drops each event whose class name contains filterClassName and applies no query or time
	 * filter; subcategory titles are kept exactly as GymManager returns them.
	 */
	public void buildEventMapExcludingClassQuery(String filterClassName) {
		try {
			mCategories = gymManager.getSubcategoriesForCategory(
					selectedGym, categoryName, currentScheduleTabType);
			mEventMap = new LinkedHashMap<>();
			List<Event> tempList = new ArrayList<Event>();
			List<String> tempListCategories = new ArrayList<String>();

			if (mCategories != null && mCategories.size() > 0) {
				for (String m : mCategories) {
					tempList = gymManager.getEventsBySubcategoryAndCategory(
							selectedGym, m, categoryName,
							currentScheduleTabType);

					// keep only the events whose class name doesn't contain the filter
					List<Event> events = new ArrayList<Event>();
					for (Event event : tempList) {
						if (!event.getClassName().contains(filterClassName))
							events.add(event);
					}

					if(events.size() > 0){

						mEventMap.put(m, events);
						tempListCategories.add(m);
					}
				}
				mCategories = tempListCategories; }

		} catch (Exception e) {

			Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
		}
	}

	protected void buildEventMap() {
		// The time filter still applies even with no query.
		buildEventMapForQuery("");
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every other group, so at most one group stays expanded.
		int len = activityAdapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				expandableListView.collapseGroup(i);
			}
		}
	}

	@Override
	public void filterEventsForQuery(String filter) {
		// Set before rebuilding; checkForResults may clear it again through unfilterEvents.
		isFiltered = true;
		buildEventMapForQuery(filter);
		updateCategoryAdapter();
		checkForResults(filter);
	}

	@Override
	public void filterEventsExcludingQuery(String filter) {
		// Leaves isFiltered unchanged and does not check for results.
		buildEventMapExcludingClassQuery(filter);
		updateCategoryAdapter();
	}

	@Override
	public void unfilterEvents() {
		// Clears the filter text, then rebuilds and redraws with an empty query.
		clearFilterText();
		isFiltered = false;
		buildEventMap();
		updateCategoryAdapter();
	}

	/**
	 * If there are no results, alert and return to the previous state
	 */
	private void checkForResults(String filter) {
		// Fires only for an empty non-null list; the cast requires the host activity to be a
		// BaseSherlockActivity.
		if(mCategories != null && mCategories.size() < 1){
			String message = getString(R.string.schedule_filter_none_message);
			((BaseSherlockActivity) getActivity()).showAlertDialog(filter,
					message, null, null);
			unfilterEvents();
		}
	}
}
