/*
 * Lists the user's favourited events in date order, with a day-select pager and a sticky date
 * header above the list. On view creation it either starts the favourite-schedule fetch and waits
 * for the broadcast-driven completion callback to rerun the check, or binds the events held by
 * gymManager. When the list comes to rest, its position and pixel offset are stored in
 * favoriteController and restored in onResume. Picking a day in the pager scrolls to that day's
 * first event, and a swipe refresh starts the fetch again.
 */
package com.syterel.com.android.migym.favorites.view.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.quickreturnutils.StickyListHeaderViewController;
import com.syterel.com.android.migym.adapters.DaySelectViewPagerAdapter;
import com.syterel.com.android.migym.adapters.EventByDateAdapter;
import com.syterel.com.migym.memberme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FavoriteEventListFragment extends FavoriteEventListParentFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	public static final String TAG = "tagFavoriteEventListFragment";
	private EventByDateAdapter favoriteEventAdapter;
	private View stickyHeaderView;
	private AppBarLayout appbarLayout;
	private ListView favoriteEventListView;
	private ViewPager daySelectPager;
	private DaySelectViewPagerAdapter daySelectPagerAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Lets the pager jump to the current week only on the first callback, so later callbacks do
	 * not undo the user's own paging.
	 */
	private boolean didExecuteDaySelectCurrentWeek = false;
    /**
     * Read from the arguments and cleared on first use, so the rerun after the fetch completes
     * binds the list instead of fetching again.
     */
    private boolean isFavoriteEventsChanged = false;
	private static final String EXTRA_IS_REFRESH_FAVORITES_API = "refresh_favorites_api";
     private StickyListHeaderViewController stickyListHeaderViewController;
	 public static FavoriteEventListFragment newInstance(boolean refreshFavoriteEventsfromAPI){
			FavoriteEventListFragment favoriteEventListFragment = new FavoriteEventListFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean(EXTRA_IS_REFRESH_FAVORITES_API, refreshFavoriteEventsfromAPI);
			favoriteEventListFragment.setArguments(bundle);
			return favoriteEventListFragment;
		}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.init(this);
		View view = inflater.inflate(R.layout.fragment_favorite_event_list, container, false);
		view.setBackgroundColor(backgroundColor);
		favoriteEventListView = (ListView) view.findViewById(R.id.quick_return_listview);
		favoriteEventListView.setBackgroundColor(backgroundColor);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			favoriteEventListView.setNestedScrollingEnabled(true);
		}
		favoriteEventListView.setOnScrollListener(this);
		View listHeaderViewOfStickyView = view.findViewById(R.id.view_between_header_and_date_jump);
		listHeaderViewOfStickyView.setBackgroundColor(Utilities.getBackgroundColor());


		appbarLayout = (AppBarLayout)view.findViewById(R.id.app_bar_layout);
		stickyHeaderView = view.findViewById(R.id.sticky_header_view);
		daySelectPager = (ViewPager) view.findViewById(R.id.day_select_pager);
		daySelectPager.setBackgroundColor(Utilities.setAlphaToColor(GymConfig.getInstance().getTheme_secondary_color(), (float)0.5));
		isFavoriteEventsChanged = getArguments().getBoolean(EXTRA_IS_REFRESH_FAVORITES_API);
		stickyListHeaderViewController =
				new StickyListHeaderViewController();
		stickyListHeaderViewController.initializeStickyHeaderView(view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		checkIfFavoriteLocationChanged();
			
		return view;
	}
	private void checkIfFavoriteLocationChanged() {

        ArrayList<Event> allFavoritedEvents = (ArrayList<Event>) gymManager.getUserFavoritedEvents();

	    // While a fetch is already running, startFavoriteScheduleAsyncTask does nothing. The
	    // dialog stays up until that fetch's completion broadcast reruns this check.
	    if(isFavoriteEventsChanged || GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING) {
			isFavoriteEventsChanged = false;
			showProgressDialog();
			startFavoriteScheduleAsyncTask();
        } else {
			setClassesToAdapter(allFavoritedEvents);
		}
	}

	@Override
	protected void favoriteScheduleAsyncTaskCompleted() {
		super.favoriteScheduleAsyncTaskCompleted();
		dismissProgressDialog();
		checkIfFavoriteLocationChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing a null list means the 800-item jump is never chosen here. With no saved
		// position, this smooth-scrolls to row 0.
		smoothScrollToPosition(null,favoriteController.getListViewLastScrolledPosition());
	}

	private void setClassesToAdapter(ArrayList<Event> allFavoritedEvents) {
		boolean displayLocation =  false;
		if(gymManager == null){
			gymManager = GymManager.getInstance(getActivity());
			
		}
		
		// The location is shown on each row only when the gym has more than one location.
		if(gymManager.getAllGymLocations().size() > 1){
			displayLocation = true;
		}
		
		// A null or empty list hides the pager and sticky header, so setUpDaySelectViewPager never
		// gets an empty list.
		if(allFavoritedEvents != null && allFavoritedEvents.size() > 0) {
            favoriteEventAdapter = new EventByDateAdapter(getActivity(), R.layout.schedule_list_item_by_date, allFavoritedEvents, gymManager.getFavoriteDateSeperators(), gymManager.getSelectedGym().getName(), displayLocation);
            favoriteEventListView.setAdapter(favoriteEventAdapter);
            appbarLayout.setVisibility(View.VISIBLE);
            stickyHeaderView.setVisibility(View.VISIBLE);
            setUpDaySelectViewPager(allFavoritedEvents);
        }else{
        	// With no favourites the day pager and the sticky header are hidden, and the list adapter
        	// is cleared.
        	favoriteEventAdapter = null;
        	favoriteEventListView.setAdapter(null);
        	appbarLayout.setVisibility(View.GONE);
        	stickyHeaderView.setVisibility(View.GONE);
        }
	}

	private void setUpDaySelectViewPager(final ArrayList<Event> events){
        // Takes the first and last events as the pager's date range, so the list must be non-empty
        // and ordered by starting date.
        Date startingDate = events.get(0).getStartingDate();
		Date endingDate = events.get(events.size() - 1).getStartingDate();
		daySelectPagerAdapter = new DaySelectViewPagerAdapter(getActivity().getSupportFragmentManager(), startingDate, endingDate, events);
		daySelectPagerAdapter.setDaySelectListener(new DaySelectViewPagerAdapter.DaySelectPagerInterface() {
			@Override
			public void didSelectDate(Date date) {
				// Clearing the saved position makes smoothScrollToPosition scroll to the chosen
				// day instead of restoring the old row.
				favoriteController.setListViewLastScrolledPosition(0);
				smoothScrollToDate(date,events);
			}

			@Override
			public void didLocateCurrentWeekIndex(int index) {
				if(!didExecuteDaySelectCurrentWeek) {
					daySelectPager.setCurrentItem(index,true);
					didExecuteDaySelectCurrentWeek = true;
				}
			}
		});
		daySelectPager.setAdapter(daySelectPagerAdapter);
		showDaySelect();
	}

	 /**
	  * If the chosen date is today, the target is the first row whose start is later than now.
	  * Otherwise it is the first event row, view type 0, on that day or after it. For example,
	  * picking Tuesday when the rows are Monday and Wednesday lands on Wednesday's row. With no
	  * match, the index stays 0.
	  */
	 public void smoothScrollToDate(Date date,ArrayList<Event>favoriteEvents){
			int index = 0;
			int itemCount = favoriteEventAdapter.getCount();
			Event event	;
			
			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
			long timeInmillSecond = new Date().getTime();
			for(int i =0; i < itemCount; i++){
				event = favoriteEventAdapter.getItem(i);
				if(date_format.format(date).equals(date_format.format(new Date()))){
						if((timeInmillSecond - event.getStartingDate().getTime())<0){
						index = i;
						break;
					}
				}
				// view type 0 is an event row, not a date separator
				else if((favoriteEventAdapter.getItemViewType(i) == 0) && (date_format.format(date).equals(date_format.format(event.getStartingDate())) || event.getStartingDate().after(date))){
					index = i;
					break;
				}
			}	
			smoothScrollToPosition(favoriteEvents, index);
	
		}

	/**
	 * A saved position above 0 takes priority and is restored with its exact pixel offset, so a
	 * saved row 0 counts as none. Otherwise lists of more than 800 events jump straight to the
	 * row, and shorter ones animate over 200 ms to the row with the top aligned.
	 */
	private void smoothScrollToPosition(ArrayList<Event> favoriteEvents, int position) {
		if (favoriteEventListView == null){
			 return;
		 }
		 int lastPosition = favoriteController.getListViewLastScrolledPosition();
		 int lastScrolledOffsetPosition = favoriteController.getListViewLastScrolledOffsetPosition();
		 if(lastPosition > 0 ){
			 favoriteEventListView.setSelectionFromTop(lastPosition, lastScrolledOffsetPosition);
		 }
		 else if(favoriteEvents != null && favoriteEvents.size() > 800){
			 favoriteEventListView.setSelection(position); //selection without smooth scroll is useful for long lists
		 }
		 else{
			 favoriteEventListView.smoothScrollToPositionFromTop(position,0,200);
		 }
	}
	
	private void showDaySelect(){
		daySelectPager.setVisibility(View.VISIBLE);
	}

	public void onGoBackKeyPressed() {
		
	}

	@Override
	public void onRefresh() {
		// The fetch's completion callback rebinds the list, while the spinner is stopped after a
		// fixed second.
		showProgressDialog();
		startFavoriteScheduleAsyncTask();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		  // Only the resting position is stored, meaning the first visible row plus the top offset
		  // of the first child, or 0 with no child, which matches what setSelectionFromTop needs
		  // on restore.
		  if(scrollState == SCROLL_STATE_IDLE){
              favoriteController.setListViewLastScrolledPosition(favoriteEventListView.getFirstVisiblePosition());
              View v = favoriteEventListView.getChildAt(0);
              favoriteController.setListViewLastScrolledOffsetPosition((v == null) ? 0 : v.getTop());
          }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// The header is recomputed from the first visible row on every scroll callback. The
			// adapter is null when there are no favourites.
			stickyListHeaderViewController.setupStickyHeaderView(firstVisibleItem, favoriteEventAdapter);
		}catch (Exception e){
			// sticky header errors are logged and otherwise ignored
			e.printStackTrace();
		}

       
	}
}
