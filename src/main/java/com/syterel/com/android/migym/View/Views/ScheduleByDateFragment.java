/*
 * Shows a gym's class schedule as a list grouped by date, with a day-picker pager above it and a
 * sticky date header, for three categories: all events, favourites, or the events under a parent
 * category. loadAdapterWithData picks the event source into the events field and installs an empty
 * EventByDateAdapter. catchBlankScheduleEventException then walks events into that adapter, adding
 * a date separator whenever the ten-character date prefix changes, and builds the pager and header
 * from the adapter's list. The filter methods swap in a fresh adapter and rerun that walk with a
 * query. When the list comes to rest, its position is kept in a ScheduleController and reused by
 * smoothScrollToDate, which also runs 800 ms after creation and on each day tap.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymConstants.ScheduleCategory;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.MigymException;
import com.syterel.com.android.migym.Utility.quickreturnutils.StickyListHeaderViewController;
import com.syterel.com.android.migym.adapters.DaySelectViewPagerAdapter;
import com.syterel.com.android.migym.adapters.EventByDateAdapter;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The Fragment used for displaying the Schedules "by Date" category
 */
public class ScheduleByDateFragment extends BaseScheduleFragment implements OnRefreshListener, AbsListView.OnScrollListener {

	private ListView scheduleByDateListView;
	/**
	 * Source list for the current category; every load or filter pass walks it again, so a filter
	 * never changes it.
	 */
	public ArrayList<Event> events = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Activity context, set in onCreateView and onResume and cleared in onPause, so the delayed
	 * scroll task only touches the UI while the fragment is resumed.
	 */
	private Context instance;
	private GymConfig gymConfig;
	private GymManager gymManager;
	/**
	 * Set to true only by loadMyScheduleList when the gym has more than one location, and never
	 * reset; later adapters receive it so rows can show the location.
	 */
	private boolean shouldDisplayLocations = false;
	/**
	 * Keeps the list's last resting position and pixel offset between scroll events and
	 * smoothScrollToDate.
	 */
	private ScheduleController scheduleController;
	
	private ViewPager daySelectPager;
	private DaySelectViewPagerAdapter daySelectPagerAdapter;
	private StickyListHeaderViewController stickyListHeaderViewController;
	/**
	 * Argument key that names the parent category read by loadCategoricalSchedule.
	 */
	public static String KEY_PARENT_CATEGORY = "subcategoryParent";
	/**
	 * Ensures the pager's callback-driven jump to the current week happens at most once per
	 * fragment instance.
	 */
	private boolean didExecuteDaySelectCurrentWeek = false;
	/**
	 * Both colours are placeholders until onCreateView reads them from the theme.
	 */
	private int backgroundColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private TextView noEventsTextView;

	// This single threaded executor will be used to scroll to a particular date after a sufficient delay to allow the listview objects to load
	private static final ScheduledExecutorService worker = 
			Executors.newSingleThreadScheduledExecutor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Brings back gymName and the tab type only when there is saved state; the arguments are
		// read again further down.
		onRestoreInstanceState(savedInstanceState);
		instance = getActivity();
		
		gymManager = GymManager.getInstance(instance);
		gymConfig = GymConfig.getInstance();
		scheduleController = new ScheduleController();

		backgroundColor = Utilities.getBackgroundColor();
		textColor = gymConfig.getTheme_text_color();

		// Inherited flag consulted for each event in loadEventsForQuery through
		// isTimFilterCheckPassed.
		isTimeFilterON = gymConfig.isTimeFilterON();

		View view = inflater.inflate(R.layout.fragment_schedules_by_date, container, false);
		scheduleByDateListView = (ListView) view.findViewById(R.id.quick_return_listview);
		scheduleByDateListView.setBackgroundColor(backgroundColor);
		// setNestedScrollingEnabled exists only from API 21, so older devices skip it.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			scheduleByDateListView.setNestedScrollingEnabled(true);
		}
		scheduleByDateListView.setOnScrollListener(this);

		view.findViewById(R.id.content_frame).setBackgroundColor(backgroundColor);
		view.findViewById(R.id.view_between_header_and_date_jump).setBackgroundColor(backgroundColor);

		gymName = getArguments().getString(getNameOfGym);
		category = (ScheduleCategory)getArguments().getSerializable(getCategory);
		currentScheduleTabType = getArguments().getInt(getScheduleTabType);

		// This local list shadows the events field and only decides whether the coming-soon
		// placeholder is shown.
		List<Event> events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
        textviewComingSoon = (TextView)view.findViewById(R.id.textview_schedule_coming_soon);
        textviewComingSoon.setBackgroundColor(backgroundColor);
        if(events == null || events.size() == 0){
            displayPlaceHolderText(textviewComingSoon);
        }

		daySelectPager = (ViewPager)view.findViewById(R.id.day_select_pager);
		// The pager is tinted with the theme's secondary colour at half opacity.
		daySelectPager.setBackgroundColor(Utilities.setAlphaToColor(GymConfig.getInstance().getTheme_secondary_color(), 0.5f));

		stickyListHeaderViewController = new StickyListHeaderViewController();
		// The controller binds to views in this layout; onScroll and
		// initQuickReturnListViewBehaviourAndSetupDaySelectViewPager rely on this having run.
		stickyListHeaderViewController.initializeStickyHeaderView(view);
		
		//refresh code
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeToRefresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		noEventsTextView = (TextView)view.findViewById(R.id.textview_no_events);
		noEventsTextView.setTextColor(textColor);
		noEventsTextView.setBackgroundColor(backgroundColor);
		
		return view;
	}

	private void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			gymName = savedInstanceState.getString("gymName", gymName);
			currentScheduleTabType = savedInstanceState.getInt("currentScheduleTabType", currentScheduleTabType);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("gymName", gymName);
		outState.putInt("currentScheduleTabType", currentScheduleTabType);
		// After the state is saved, the fragment marks itself visible again.
		this.setUserVisibleHint(true);
	}
	@Override
	public void onStart() {
		super.onStart();
		Map<String, String> params = new HashMap<String, String>();
		// The location parameter is sent only in the aggregate app and only when a gym name is
		// known.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)&&GymConstants.GYM_NAME != null) {
			params.put("location", GymConstants.GYM_NAME);
		}

		FlurryAgent.logEvent("View schedule screen by date", params);
	}

	@Override
	public void onPause() {
		super.onPause();
		// With instance null, a pending delayed scroll task returns without posting to the UI
		// thread.
		instance = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scheduled before any view exists; the 800 ms delay gives onCreateView and the data load
		// time to install an adapter, otherwise smoothScrollToDate finds no EventByDateAdapter and
		// does nothing.
		scrollToCurrentDate();
	}

	@Override
	public void onResume() {
		super.onResume();
		instance = getActivity();
		Log.d("TEST>>>>>>", "TEST>>>>>>>onResume");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void updatePageIndicator(int currentPage, int pageCount) {

	}

	// This method is used to wait for a period of 800 milliseconds before attempting to scrolling to the current date
	// This is necessary in order to be able to properly position the Schedule listview when the page is first loaded
	public void scrollToCurrentDate(){
		// Runs on the worker thread, so it has to hop to the activity's UI thread before touching
		// the list.
		Runnable task = new Runnable() {
			public void run() {
				if(instance!= null){
					((Activity)instance).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							smoothScrollToDate(new Date());
						}
					});
				}
			}
		};
		// The executor is static, so tasks from every instance of this fragment share one thread
		// and run one after another.
		worker.schedule(task, 800, TimeUnit.MILLISECONDS);

	}

	/**
	 * The method that gets called when the fragment is first displayed
	 * It loads the appropriate schedule list based on the type of screen we're on
	 */
	@Override
	protected void loadAdapterWithData(ScheduleCategory category) {
		// Only these three categories install an adapter; the population step below runs whatever
		// the category.
		if (category == ScheduleCategory.BY_DATE)
			loadByDateSchedule();
		else if (category == ScheduleCategory.MY_SCHEDULE) {
			loadMyScheduleList();
		} else if (category == ScheduleCategory.SUBCATEGORY) {
			loadCategoricalSchedule();
		}
		// Fills the adapter just installed; an empty source is logged instead of thrown.
		catchBlankScheduleEventException();
	}

	private void loadByDateSchedule() {
		// The cast requires the gym to return its events as an ArrayList.
		events = (ArrayList<Event>) gymManager.getSelectedGym().getAllEvents();

		// If the list of events is not null
		if (events != null && events.size() > 0) {

			// For this one app name, Open Gym and Open Lap/Swim events are removed from the list
			// in place, and the adapter is installed only when some other event is met; if every
			// event is removed, no adapter is installed.
			if (getResources().getString(R.string.app_name).equalsIgnoreCase("Y of Metro Chi")) {
				for (int i = 0; i<events.size(); i++) {
					if ((events.get(i).getCategoryName().equalsIgnoreCase("Open Gym")) || (events.get(i).getCategoryName().equalsIgnoreCase("Open Lap/Swim"))) {
						events.remove(i);
						// Stepping back keeps the loop on the element that shifted into slot i;
						// removing at i=2 moves the old index 3 to 2, and i-- then i++ checks
						// index 2 again.
						i--;
					} else {
						// Adapters start empty; loadEventsForQuery fills them afterwards.
						eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, false);
						scheduleByDateListView.setAdapter(eventadapter);
					}
				}
			} else {
				eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, false);
				scheduleByDateListView.setAdapter(eventadapter);
			}
		}
	}

	/**
	 * If you want specific behavior upon scrolling to a particular date, use this method
	 * @param date
	 */
	public void smoothScrollToDate(Date date) {

		// Only EventByDateAdapter exposes its rows as Events with view types, so any other adapter
		// leaves the list where it is.
		if(eventadapter instanceof EventByDateAdapter  ) {
			EventByDateAdapter derivedAdapter = (EventByDateAdapter)eventadapter;
			int position = 0;
			// Just get the first event of the day we're looking for
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			// The current time, used when the target date is today.
			long dateInMilliSecond = (new Date().getTime());
			
			for (int i = 0; i < derivedAdapter.getCount(); i++)
			{
				Event event = derivedAdapter.getItem(i);
				// When the target is today, the first row of any type starting after now is
				// chosen; at 10:00 with rows at 9:00 and 11:00 it lands on 11:00, and if nothing
				// starts later, position stays 0.
				if(fmt.format(date).equals(fmt.format((new Date())))){
					if((dateInMilliSecond - event.getStartingDate().getTime()) < 0) {
						position = i;
						break;
					}
				}else if(derivedAdapter.getItemViewType(i) == 0)
				{
					if (fmt.format(date).equals(fmt.format(event.getStartingDate())) || event.getStartingDate().after(date)) {
						position = i;
						break;
					}
				}
			}
			
			if(scheduleByDateListView != null){
				int listViewPosition = scheduleController.getListViewLastScrolledPosition();
				int listViewOffsetPosition = scheduleController.getListViewLastScrolledOffsetPosition();		
				// A remembered position above 0 wins over the computed one; didSelectDate resets
				// it to 0 so a day tap uses the date. A remembered 0 counts as none.
				if (listViewPosition > 0) {
					scheduleByDateListView.setSelectionFromTop(listViewPosition,listViewOffsetPosition);
				} else {
					int offsetFromTop = 0;
					//stickyListHeaderViewController is not null
					if(eventadapter.getItemViewType(position) == 1){
						offsetFromTop += stickyListHeaderViewController.getViewHeight() ;
					}
					// With more than 800 cached events the list jumps straight to the row;
					// otherwise it animates for 200 ms.
					if ( GymManager.getInstance(getActivity()).eventsCountForTheGymFromPreference(gymManager.getSelectedGym())  > 800 ) {
						scheduleByDateListView.setSelectionFromTop(position,offsetFromTop);
					} else {
						scheduleByDateListView.smoothScrollToPositionFromTop(position, offsetFromTop, 200);
					}
				}
			}
		}
	}

	private void loadMyScheduleList() {
		if (gymManager.getAllGymLocations().size() > 1) {
			shouldDisplayLocations = true;
		}
		// The favourites across the gym replace the events field.
		events = (ArrayList<Event>) gymManager.getAllFavoriteEvents();
		if (events != null && events.size() > 0) {
			eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, shouldDisplayLocations);
			scheduleByDateListView.setAdapter(eventadapter);
		}
	}

	private void loadCategoricalSchedule() {

		String categoryName  = getArguments().getString(KEY_PARENT_CATEGORY);
		// Events under the named parent category for this gym and tab type.
		events = gymManager.getMainCategoryEventList(gymManager.getSelectedGym(), categoryName ,currentScheduleTabType);

		if (events != null && events.size() > 0) {
			eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, false);
			scheduleByDateListView.setAdapter(eventadapter);
		}
	}

	/**
	 * Load Events into the adapter, along with handling date separator items
	 * 
	 * @throws MigymException
	 *             Exception thrown if the events are not properly loaded
	 */
	private void loadEvents() throws MigymException {
		// Runs the query walk with an empty query, so the time filter still applies.
		loadEventsForQuery("");
	}

	/**
	 * Unlike loadEventsForQuery, this walk applies no time filter and leaves non-matching events
	 * out instead of removing them from the adapter.
	 */
	private void loadEventsExcludingQuery(String query) throws MigymException {
		if (events != null && events.size() > 0) {

			// This static field is shared across the app; resetting it here makes the first event
			// whose date differs from it start a new group.
			GymConstants.dateDefault = "2007-10-10";

			for (Event event : events) {
				// Add the item only if its class name does not contain the query
				if (!event.getClassName().contains(query)) {
					// If we haven't encountered this date yet
					if (!GymConstants.dateDefault.equalsIgnoreCase(event.getStartDate().substring(0, 10) )){
						// Update the current date to reflect the date we're on
						GymConstants.dateDefault = event.getStartDate().substring(0, 10);
						// Add a date header
						eventadapter.add(event);
						// For a new day the event is added, a separator is built from it, and then
						// it is added again below; EventByDateAdapter decides how these become
						// header and event rows.
						eventadapter.addSeparatorItem(event);
					} 
					// Add the event
					eventadapter.add(event);

				}
			}
			// The adapter's list, headers included, drives both the day pager and the sticky
			// header.
			initQuickReturnListViewBehaviourAndSetupDaySelectViewPager(eventadapter.getEventList());
		} else {
			// An empty source shows the placeholder, hides the list and throws; every caller
			// catches and logs the exception.
			textviewComingSoon.setVisibility(View.VISIBLE);
			textviewComingSoon.setTextColor(GymConfig.getInstance().getTheme_text_color());
			displayPlaceHolderText(textviewComingSoon);
			scheduleByDateListView.setVisibility(View.GONE);
			throw new MigymException("Events are not loaded");
		}
	}

	private void initQuickReturnListViewBehaviourAndSetupDaySelectViewPager(ArrayList<Event> events) {
		// With no rows, the no-events text is shown and the pager and header are left untouched.
		if(events.size() > 0){
			noEventsTextView.setVisibility(View.GONE);
		}else{
			noEventsTextView.setVisibility(View.VISIBLE);
			return;
		}
		setUpDaySelectViewPager(events);

		// The sticky header starts out showing the first row.
		stickyListHeaderViewController.setupHeaderInTopOfListview(events.get(0));

	}

	private void setUpDaySelectViewPager(ArrayList<Event> eventsList) {
		// The pager spans the first row's start date to the last row's, which assumes the rows are
		// in date order.
		Date startDate = eventsList.get(0).getStartingDate();
		Date endDate = eventsList.get(eventsList.size() -1).getStartingDate();
		daySelectPagerAdapter = new DaySelectViewPagerAdapter(getChildFragmentManager(), startDate, endDate , eventsList);
		daySelectPagerAdapter.setDaySelectListener(new DaySelectViewPagerAdapter.DaySelectPagerInterface() {
			@Override
			public void didSelectDate(Date date) {
				// Clears the remembered position so smoothScrollToDate scrolls by the tapped date.
				scheduleController.setListViewLastScrolledPosition(0);
				smoothScrollToDate(date);
			}

			@Override
			public void didLocateCurrentWeekIndex(final int index) {
				if(!didExecuteDaySelectCurrentWeek) {
					Handler handler = new Handler();
					// Posted through a Handler, so the jump runs after the current callback
					// returns; the flag then blocks any repeat.
					handler.post(new Runnable() {
						@Override
						public void run() {
							daySelectPager.setCurrentItem(index, true);
							didExecuteDaySelectCurrentWeek = true;
						}
					});

				}
			}
		});
		daySelectPager.setAdapter(daySelectPagerAdapter);
		// Also moves to the current week directly once the adapter is set, separately from the
		// callback above.
		int currentweekIndex = daySelectPagerAdapter.getIndexForCurrentWeek();
		daySelectPager.setCurrentItem(currentweekIndex,true);

		showDaySelect();

	}

	private void showDaySelect() {
		daySelectPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Load Events into the adapter, along with handling date separator items
	 * 
	 * @param query
	 *            The query that filters the events
	 */
	private void loadEventsForQuery(String query) throws MigymException {
		// In the filter paths the adapter is new and empty at this point, so only matching events
		// end up in it.
		if (events != null && events.size() > 0) {
			// grouping activities by date
			GymConstants.dateDefault = "2007-10-10";
			for (Event event : events) {
				// If the event matches the query and the time filter, add the item to the list
				if (eventContainsSearchQuery(event, query) && isTimFilterCheckPassed(isTimeFilterON, event, getActivity())) {
					// If we haven't encountered this date yet
					if (!GymConstants.dateDefault.equalsIgnoreCase(event.getStartDate().substring(0, 10))) {
						// Update the current date to reflect which date we're on						
						GymConstants.dateDefault = event.getStartDate().substring(0, 10);
						// Add a date header
						eventadapter.add(event);
						eventadapter.addSeparatorItem(event);
					} 
					// Add the event
					eventadapter.add(event);
				} else {
					// Events that fail the query or the time filter are removed from the adapter
					// instead of being added.
					eventadapter.remove(event);
				}

			}// End of each...
			
			initQuickReturnListViewBehaviourAndSetupDaySelectViewPager(eventadapter.getEventList());
		} else {
			textviewComingSoon.setVisibility(View.VISIBLE);
			textviewComingSoon.setTextColor(GymConfig.getInstance().getTheme_text_color());
			displayPlaceHolderText(textviewComingSoon);
			scheduleByDateListView.setVisibility(View.GONE);
			throw new MigymException("Events are not loaded");
		}
	} // End of method

	/**
	 * Loads the events and logs to Crashlytics if none were loaded
	 */
	private void catchBlankScheduleEventException() {
		// Turns a missing schedule into a Crashlytics log entry, so the screen still opens.
		try {
			loadEvents();
        } catch (MigymException e) {
            Crashlytics.log(Log.ERROR, "ByDate", "Events are not loaded.");
		}
	}

	/**
	 * Returns the held context, falling back to the current activity when onPause has cleared it.
	 */
	private Context getInstance() {
		if (instance == null) {
			instance = getActivity();
		}
		return instance;
	}

	/**
	 * Does nothing; a pull-to-refresh goes through onRefresh instead.
	 */
	@SuppressWarnings("unused")
	public void refreshSchedules() {
		
	}

	@Override
	public void filterEventsForQuery(String query) {
		
		// Does nothing until some load has installed an adapter.
		if (eventadapter != null) {
			eventadapter.clear();
			isFiltered = true;
			// The old adapter is emptied and replaced, so the walk starts from a blank list.
			eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, shouldDisplayLocations);
			scheduleByDateListView.setAdapter(eventadapter);
			try {
				 loadEventsForQuery(query);
			} catch (MigymException e) {
				Log.e(ScheduleByDateFragment.class.getName(), e.toString());
			}
			// If nothing matched, the full list is brought back.
			checkForResults(query);
		}
		
	}

	@Override
	public void filterEventsExcludingQuery(String query) {
		
		if (eventadapter != null) {
			eventadapter.clear();
			eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, shouldDisplayLocations);
			scheduleByDateListView.setAdapter(eventadapter);
			try {
				loadEventsExcludingQuery(query);
			} catch (MigymException e) {
				Log.e(ScheduleByDateFragment.class.getName(), e.toString());
			}
		}
		
	}

	@Override
	public void unfilterEvents() {
		
		if (eventadapter != null) {

			eventadapter.clear();
			// Clears the base class's filter text before the unfiltered reload.
			clearFilterText();
			isFiltered = false;
			eventadapter = new EventByDateAdapter(getInstance(), R.layout.schedule_list_item_by_date, new ArrayList<Event>(), null, gymName, shouldDisplayLocations);
			scheduleByDateListView.setAdapter(eventadapter);
			try {
				loadEvents();
			} catch (MigymException e) {
				Log.e(ScheduleByDateFragment.class.getName(), e.toString());
			}
		}
		
	}

	// Check for any results from the query
	private void checkForResults(String query) {
		// With no rows left, shows a dialog built from the query and the none-found message, then
		// reloads the full list through unfilterEvents.
		if (eventadapter != null && eventadapter.getCount() < 1) {
			String message = getString(R.string.schedule_filter_none_message);
			((BaseSherlockActivity) getActivity()).showAlertDialog(query,message, null, null);
			unfilterEvents();
		}
	}

	@Override
    public void onRefresh() {
        // Only a SchedulesActivity can refresh; the static flag asks it to reload the schedule
        // from the API while its progress dialog shows.
        if(Utilities.currentActivity != null && Utilities.currentActivity instanceof SchedulesActivity)
        {
			SchedulesActivity.refreshScheduleListFromAPI = true;
			((SchedulesActivity)Utilities.currentActivity).getEventsListFromAPI(getActivity());
			((SchedulesActivity)Utilities.currentActivity).showProgressDialog();
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The swipe spinner is stopped after 100 ms, leaving the progress dialog as
					// the only indicator.
					mSwipeRefreshLayout.setRefreshing(false);				
				}
			},100);
         }
      }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saves the position only once scrolling stops; the offset is the top of the first visible
		// child, or 0 when the list has no children.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scheduleController.setListViewLastScrolledPosition(scheduleByDateListView.getFirstVisiblePosition());
			View v = scheduleByDateListView.getChildAt(0);
			scheduleController.setListViewLastScrolledOffsetPosition((v == null) ? 0 : v.getTop());
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Errors from updating the header are printed and never stop scrolling, for example a
		// ClassCastException when the adapter is not an EventByDateAdapter.
		try {
			//stickyListHeaderViewController is not null
			if ( stickyListHeaderViewController != null && eventadapter != null) {
				stickyListHeaderViewController.setupStickyHeaderView(firstVisibleItem, (EventByDateAdapter) eventadapter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
