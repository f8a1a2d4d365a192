/*
 * Base for the schedule list tabs: it inflates a pull-to-refresh list, reads the gym name and
 * category from the fragment arguments, and leaves filling the list and all filtering to
 * subclasses. onCreateView shows a placeholder when the selected gym has no events, and
 * onViewCreated saves the category to preferences before calling loadAdapterWithData. The helpers
 * for search-text matching, hiding full sessions and the time filter are for subclasses to build
 * filters from. AsynEventLoad adds events to eventadapter one at a time, inserting a date
 * separator whenever the start date changes, and tracks that date in the shared static
 * GymConstants.dateDefault.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.adapters.EventAdapter;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.migym.memberme.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScheduleFragment extends Fragment{
	
	/**
	 * Static, so every instance shares the value most recently set in onCreateView.
	 */
	public static String gymName="";
	/**
	 * Argument keys for the bundle passed to this fragment.
	 */
	public static String getNameOfGym="getNameOfGym";
	public static String getGym="getGym";
	public static String getCategory="getCategory";
	public static String getScheduleCategorization="getScheduleCategorization";
	public static String getScheduleTabType="getScheduleTabType";
	public int currentScheduleCategorization;
	public int currentScheduleTabType;
	/**
	 * Static and shared by all instances; onViewCreated reads the value set by the last
	 * onCreateView.
	 */
	protected static GymConstants.ScheduleCategory category;
	protected ScheduleController scheduleController;
	public EventAdapter eventadapter;
	protected PullToRefreshListView customList;
	protected FrameLayout comingSoonLayout;
	protected TextView textviewComingSoon;
	protected boolean isFiltered = false;
	protected boolean isTimeFilterON = false;
	protected ImageButton myScheduleButton;
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user whenever its state is saved.
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scheduleController = new ScheduleController();
		View v = inflater.inflate(R.layout.schedule_listview, container, false);
		customList = (PullToRefreshListView) v.findViewById(R.id.List);
		customList.setBackgroundColor(Utilities.getBackgroundColor());
		v.findViewById(R.id.content_frame).setBackgroundColor(Utilities.getBackgroundColor());
		// getArguments() must be set; a fragment created without arguments fails here.
		gymName=getArguments().getString(getNameOfGym);
		category = (GymConstants.ScheduleCategory) getArguments().getSerializable(getCategory);
        List<Event> events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
	    comingSoonLayout = (FrameLayout) v.findViewById(R.id.coming_soon_layout_frame);
	    textviewComingSoon = (TextView) v.findViewById(R.id.textview_schedule_coming_soon);
        // The placeholder shows only when the selected gym has no events at all.
        if(events == null || events.size()==0) {
            displayPlaceHolderText(textviewComingSoon);
        }

		return v;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			Preferences.setselectedCategoryInPreference(getActivity(), BaseScheduleFragment.category);
			loadAdapterWithData(BaseScheduleFragment.category);
	}

	protected abstract void loadAdapterWithData(GymConstants.ScheduleCategory category);

    protected void displayPlaceHolderText(TextView placeHolderTextView) {
	    CheckConnectivity checkConnectivity = new CheckConnectivity();
	    Boolean connected = checkConnectivity.checkNow(getActivity());
	    if(connected) {
		    // Online, the text says "loading" while the schedule read flag is set and "coming
		    // soon" otherwise; offline, the text is only cleared and its visibility is left
		    // unchanged.
		    if(GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING) {
			    placeHolderTextView.setText(R.string.placeholder_loading_text);
		    } else {
			    placeHolderTextView.setText(R.string.placeholder_text_coming_soon);
		    }
		    placeHolderTextView.setVisibility(View.VISIBLE);
	    } else {
		    placeHolderTextView.setText("");
	    }
    }
	class AsynEventLoad extends AsyncTask<Void, Event, String> {
		private ArrayList<Event> scheduleDatas = null;

		public AsynEventLoad(ArrayList<Event> scheduleDatas) {
			this.scheduleDatas = scheduleDatas;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Each event is passed to onProgressUpdate in list order, so separators depend on the
			// list being sorted by date.
			for (final Event item : scheduleDatas) {
				publishProgress(item);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Event... item) {
			// onProgressUpdate already runs on the UI thread. Nothing is added once the fragment
			// has detached, because getActivity() is then null.
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Compares the first 10 characters of the start date with the last date seen.
					// On a change, the event is added, then a separator built from it, then the
					// event again.
					if (!GymConstants.dateDefault.equalsIgnoreCase(item[0]
							.getStartDate().substring(0, 10))) {
						GymConstants.dateDefault = item[0].getStartDate()
								.substring(0, 10);
						eventadapter.add(item[0]);
						eventadapter.addSeparatorItem(item[0]);
					}
					eventadapter.add(item[0]);
				}
			});
		}
	}

	protected String getPageIndicatorString(int currentPage, int totalPages) {
		String pageIndicatorString;
		pageIndicatorString = getResources().getString(R.string.schedule_page_indicator_label);
		if(TextUtils.isEmpty(pageIndicatorString)) {
			pageIndicatorString = "";
		} else {
			// The label resource only decides whether any text appears; the shown text is fixed
			// English. Pages are zero-based, so currentPage 0 of 3 gives "Schedule 1 of 3".
			pageIndicatorString = String.format("Schedule %s of %s", String.valueOf(currentPage+1), String.valueOf(totalPages));
		}
		return pageIndicatorString;
	}

	public void clearFilterText() {

	}
	public boolean isFiltered() {
		return isFiltered;
	}

	protected boolean eventContainsSearchQuery(Event event, String query) {
		boolean contains = true;
		// An event is kept when the query is empty and the event is not a full session that should
		// be hidden. Otherwise it is dropped if it is such a full session, or if none of
		// description, instructor and class name contains the query, ignoring case (for example
		// "Yoga" matches the class "Hot yoga").
		if (!TextUtils.isEmpty(query) || isEventUnderHideFullSessionsCategory(event)) {
			String lowerCaseQuery = query.toLowerCase();
			String lowerCaseDescription = event.getClassDescription().toLowerCase();
			String lowerCaseInstructor = event.getInstructorName().toLowerCase();
			String lowerCaseClassName = event.getClassName().toLowerCase();
			if ((!lowerCaseDescription.contains(lowerCaseQuery) &&
					!lowerCaseInstructor.contains(lowerCaseQuery) &&
					!lowerCaseClassName.contains(lowerCaseQuery))
					|| isEventUnderHideFullSessionsCategory(event)) {
				contains = false;
			}
		}
		return contains;
	}
	
	private boolean isEventUnderHideFullSessionsCategory(Event event) {
		// A full session is one flagged to hide when full that has zero or fewer slots left.
		return event.isHideFullSession() && event.getSlotsAvailable() <= 0;
	}

	public void filterEvents(String query) {
		filterEventsForQuery(query);
	}
	public void unfilterEvent() {
		unfilterEvents();
	}

	public abstract void filterEventsForQuery(String query);
	public abstract void filterEventsExcludingQuery(String query);
	public abstract void unfilterEvents();
	public abstract void updatePageIndicator(int currentPage, int totalPages);

	protected boolean isTimFilterCheckPassed(
			boolean isTimeFilterON, Event event, Context context) {
		boolean isTimeFilterCheckPassed = true;
		// With the time filter on, an event passes only if its formatted start time is among the
		// selected gym's chosen time filters; with it off, every event passes.
		if (isTimeFilterON) {
			String eventStartTime = Utilities.getFormattedStringForTimeFilter(event
					.getStartDateInDb());
			if (!GymManager.getInstance(context).getSelectedGym()
					.getSelectedTimeFiltersList().contains(eventStartTime)) {
				isTimeFilterCheckPassed = false;
			}
		}
		return isTimeFilterCheckPassed;
	}
	
}
