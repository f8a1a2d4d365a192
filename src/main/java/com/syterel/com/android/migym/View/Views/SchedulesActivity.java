/*
 * Shows a gym's class schedules as swipeable tabs, with a search field and time-filter and
 * location buttons in the action bar. onCreate asks for the event list and, if events are absent
 * or an async read is still running, shows a blocking spinner and sets refreshScheduleListFromAPI.
 * initializeOnCreateEvents then sets up the title bar and builds the pager at once, defers one
 * retry, or leaves the build to readSchedulesAsyncListener when the read-completed broadcast
 * arrives. The pager build creates a TabsAdapter and adds one tab per schedule category. Search
 * text, page changes and the cancel button all end in mTabsAdapter.search, and the static flag is
 * shared between onCreate, the deferred retry and the receiver.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.ToolbarUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.adapters.TabsAdapter;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is its own pager, touch, editor, text-change and click listener; the touch and
 * click callbacks tell the action bar views apart by id.
 */
public class SchedulesActivity extends BaseSherlockActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener,
														TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {
	/**
	 * Set during setup and in onResume, and cleared in onPause, so it holds this activity only
	 * while it is set up or resumed.
	 */
	private static Activity context;
	private ScheduleController scheduleController;
	private static String gymName;
	/**
	 * Tab titles rebuilt on each initializeCategoricalSchedules call; entry i is the title of the
	 * i-th tab added to mTabsAdapter, and the list size sets the pager's offscreen limit.
	 */
	private static ArrayList<String> title;
	public static boolean isPopUpShown = false;
	private static final Handler handler = new Handler();
	private Bundle savedInstanceState;
	/**
	 * Set in onCreate when the spinner is shown. The receiver acts only while it is true and
	 * clears it, and the deferred retry does not build while it is true.
	 */
	public static boolean refreshScheduleListFromAPI = false;
	private ProgressDialog dialog;
	/**
	 * True only for the first initializeOnCreateEvents pass, which may defer the pager build once
	 * when there are no events yet.
	 */
	private boolean isFromOnCreate = false;
	TabLayout tabLayout;
	private static ViewPager mViewPager;
	private static TabsAdapter mTabsAdapter;
	private View alertUserTip;
	/**
	 * Page last selected, starting at 0; used to find the fragment to unfilter on page change and
	 * to scroll after cancel.
	 */
	private int currentSelectedTabPosition = 0;
	private FrameLayout timeFilterLayout;
	private EditText actionbarSearchField;
	private ImageView actionbarLocationButton, actionbarTimeFilterImage;
	private TextView actionbarSearchCancelButton;
	/**
	 * Set by cancel just before it clears the field, so the resulting onTextChanged does not
	 * search; cleared when the field is touched or a query is submitted.
	 */
	private boolean isCancelButtonClicked = false;
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		scheduleController = new ScheduleController();
		// Records this class name as the open activity on the shared GymManager.
		GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
		isFromOnCreate = true;
		gymConfig = GymConfig.getInstance();
		gymManager = GymManager.getInstance(this);
		gymManager.setRunningActivity(this);
		selectedGym = gymManager.getSelectedGym();
		getEventsListFromAPI(this);
		// Spinner case: events are null, or the list is empty while an async read runs. With 0
		// events and no read running there is no spinner, and initializeOnCreateEvents builds
		// after its one deferred retry.
		if ((selectedGym.getAllEvents() == null) || ((selectedGym.getAllEvents().size() == 0) && GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING)) {
			refreshScheduleListFromAPI =true;
			showProgressDialog();
		}
		initializeOnCreateEvents();
		// The receiver stays registered until onDestroy, so a completion that arrives while the
		// activity is stopped still rebuilds the screen and drops the spinner.
		registerReceiver(readSchedulesAsyncListener, new IntentFilter(GymConstants.READ_SCHEDULES_ASYNC_COMPLETED));
	}//End OnCreate

	/**
	 * Sets the title bar and extras on every call, and builds the pager only when events exist or
	 * on a pass after the first. It is called from onCreate, the deferred retry and the receiver.
	 */
	private void initializeOnCreateEvents() {
		super.init(this);
		secondTitle = getTitleName();
		isPopUpShown = false;
		setTitle();
		getExtras();
		context = this;
		// Since && binds tighter than ||, this reads as (events non-null and non-empty) or not the
		// first pass.
		if ((selectedGym.getAllEvents() != null) && (selectedGym.getAllEvents().size() != 0) || (!isFromOnCreate)) {
			initializeViews();
		}else if(isFromOnCreate) {
			// The retry runs 10 ms later on the main thread. isFromOnCreate is cleared first, so
			// the second pass calls initializeViews and never schedules itself again. While a
			// refresh is pending, the retry leaves building to readSchedulesAsyncListener.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isFromOnCreate = false;
					if (!SchedulesActivity.refreshScheduleListFromAPI) {
						initializeOnCreateEvents();
					}
				}
			}, 10);
		}
	}

	@Override
	protected void setTitle() {
		if (gymConfig == null) {
			gymConfig = GymConfig.getInstance();
		}
		ToolbarUtils mToolbarUtils = new ToolbarUtils(this, getSupportActionBar());
		// The lookups below need getCustomView to return the layout holding the search field and
		// icons, so they come after the toolbar title is set up.
		mToolbarUtils.setSchedulesTitle(gymConfig, secondTitle, mDrawerLayout);
		
		ActionBar actionBar = getSupportActionBar();
		View actionbarView = actionBar.getCustomView();
		
		actionbarSearchField = (EditText) actionbarView.findViewById(R.id.filter_edittext);
		// All search-field callbacks go to this activity: touch enters search mode, editor actions
		// submit, and text changes search as the user types.
		actionbarSearchField.setOnTouchListener(this);
		actionbarSearchField.setOnEditorActionListener(this);
		actionbarSearchField.addTextChangedListener(this);
		
		actionbarSearchCancelButton = (TextView) actionbarView.findViewById(R.id.filter_cancel_text);
		actionbarSearchCancelButton.setOnClickListener(this);
		
		actionbarLocationButton = (ImageView) actionbarView.findViewById(R.id.actionbar_location);
		actionbarLocationButton.setOnClickListener(this);
		
		actionbarTimeFilterImage = (ImageView) actionbarView.findViewById(R.id.actionbar_time_filter);
		actionbarTimeFilterImage.setOnClickListener(this);
		
		timeFilterLayout = (FrameLayout) actionbarView.findViewById(R.id.actionbar_time_filter_layout);
		
		TextView actionbarTimeFilterCount = (TextView) actionbarView.findViewById(R.id.time_filter_count_text);
		actionbarTimeFilterCount.setTextColor(Utilities.getTitleTextColor());
		// With the time filter on, the count shows the number of selected filters. With 3 filters
		// the text "3" gets GymConstants.SINGLE_SPACE appended, while "12" is left as is.
		if(gymConfig.isTimeFilterON()) {
			actionbarTimeFilterImage.setImageResource(R.drawable.timefilter_on);
			actionbarTimeFilterCount.setVisibility(View.VISIBLE);
			String countText = gymManager.getSelectedGym().getSelectedTimeFiltersList().size()+"";
			if(countText.length()==1) {
				countText = countText+GymConstants.SINGLE_SPACE;
			}
			actionbarTimeFilterCount.setText(countText);
		}else {
			actionbarTimeFilterImage.setImageResource(R.drawable.timefilter_off);
			actionbarTimeFilterCount.setVisibility(View.GONE);
		}
		actionbarTimeFilterImage.setColorFilter(Utilities.getTitleTextColor());
		// Visibility is read from config each time the title is set up, overriding any earlier
		// hiding.
		setTimeFilterIconVisibility();
		setLocationIconVisibility();
	}
	
	/**
	 * timeFilterLayout wraps both the icon and its count, so hiding it hides both.
	 */
	private void setTimeFilterIconVisibility() {
		if(gymConfig.isTimeFilterEnabled()) {
			timeFilterLayout.setVisibility(View.VISIBLE);
		}else {
			timeFilterLayout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (getSupportActionBar() != null) {
				// Stores the action bar's selected navigation index under GymConstants.tab, and
				// only on API 11 and above with an action bar present.
				outState.putInt(GymConstants.tab, getSupportActionBar().getSelectedNavigationIndex());
			}
		}
	}
	
	/**
	 * The tab index from the launching intent becomes the controller's opened tab. This runs
	 * before initializeViews, so setupPagerDetails moves the pager to that index.
	 */
	private void getExtras() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			scheduleController.setCurrentlyOpenedScheduledTab(bundle.getInt(GymConstants.viewPagerCurrentItem));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		String flurryKey = gymConfig.getFlurry_product_key(); 
		// A Flurry session starts only when a non-empty product key is configured; onStop ends it
		// through Utilities.
		if ((flurryKey != null)
				&& !TextUtils.isEmpty(flurryKey)) {
			new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO).build(this, flurryKey);
			FlurryAgent.onStartSession(this);
			FlurryAgent.onPageView();
			flurryForSelectedGym();
		}
	}
	
	private void flurryForSelectedGym() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("GymName", gymManager.getSelectedGym().getShortName());
		// The location parameter is added only for the aggregate app when GYM_NAME is set.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			params.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Selected gym", params);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		Utilities.endFlurrySession(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(readSchedulesAsyncListener);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		context = null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public void activityInitialzation() {
		if(selectedGym != null) {
			// Captures the gym name passed to by-date tabs; if selectedGym is null, the static
			// gymName keeps its previous value.
			gymName = selectedGym.getName();
		}
	}
	
	private void initializeViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The schedule layout is inflated into the drawer and added at index 0, so it sits beneath
		// the drawer's other children.
		View view = getLayoutInflater().inflate(R.layout.activity_schedule, mDrawerLayout, false);
		view.setBackgroundColor(Utilities.getBackgroundColor());
		mDrawerLayout.addView(view, 0);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout)findViewById(R.id.tabsLayout);
		alertUserTip = findViewById(R.id.alert_toolbar);
		// Tapping the alert banner opens the favorites list.
		alertUserTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SchedulesActivity.this, FavoritesEventListActivity.class));
			}
			
		});
		
		NetworkUtil.showAlertIfOffline(alertUserTip, this, -1, -1);
		if(gymConfig.isMyScheduleEnabled()) {
			// Uses the chain name, or the app name when it is null or empty. With chain
			// "Northside", each "{1}" in the favorite tip becomes "Northside".
			String s = gymConfig.getChain_name()!= null && !gymConfig.getChain_name().equals("")? gymConfig.getChain_name():getResources().getText(R.string.app_name).toString();
			String favoriteToolMessage = getResources().getString(R.string.tool_popup_favorite);
			favoriteToolMessage = favoriteToolMessage.replace("{1}", s);
			showInfoAlertMessage(alertUserTip, favoriteToolMessage, "alert_on_the_favorite");
		}
		setupPagerDetails();
		// Redirect to the notifications page, if there is one to show
		Utilities.redirectToNotificationsPageIfAny(this);
	}

	/**
	 * The adapter must exist before initializeCategoricalSchedules adds tabs to it. The title list
	 * that call fills is then used for the offscreen limit and the TabLayout setup.
	 */
	private void setupPagerDetails() {
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		mTabsAdapter.setPageChangeListener(this);
		initializeCategoricalSchedules();
		mTabsAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(scheduleController.getCurrentlyOpenedScheduledTab());
		// A limit of title.size()+1, for example 5 with 4 tabs, keeps every page alive while
		// switching, so fragments and their filter state persist.
		mViewPager.setOffscreenPageLimit(title.size()+1);
		scheduleController.setupTabsForViewpager(title,tabLayout,mViewPager,this,gymConfig);
		// Checks connectivity when the message flag is not yet set or the gym has no events. Being
		// offline sets Utilities.messageShown, and being connected changes nothing.
		if (!Utilities.messageShown || (selectedGym != null && selectedGym.getEvents() != null && selectedGym.getEvents().size() == 0) ) {
			CheckConnectivity check = new CheckConnectivity();
			Boolean connected = check.checkNow(this);
			if (connected) {
			} else {
				Utilities.messageShown = true;
			}
		}
	}
	
	private void scrollToCurrentDateSchedules() {
		// Only a by-date fragment scrolls. The stored list position is reset to 0 before the list
		// is scrolled to today.
		Fragment currentSchedule = mTabsAdapter.getExistingFragmentForPosition(currentSelectedTabPosition);
		if(currentSchedule instanceof ScheduleByDateFragment) {
			scheduleController.setListViewLastScrolledPosition(0);
			((ScheduleByDateFragment)(currentSchedule)).smoothScrollToDate(new Date());
		}
	}
	
	/**
	 * Clears the text entered in the search field.
	 */
	public void clearFilterText() {
		actionbarSearchField.setText("");
	}

	/**
	 * Runs on the main thread. A broadcast with no refresh pending is ignored. Otherwise the flag
	 * is cleared first, so the deferred retry will not build a second time, then the screen is
	 * built and the spinner dismissed.
	 */
	private final BroadcastReceiver readSchedulesAsyncListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SchedulesActivity.refreshScheduleListFromAPI) {
				SchedulesActivity.refreshScheduleListFromAPI = false;
				SchedulesActivity.this.initializeOnCreateEvents();
				SchedulesActivity.this.dismissProgressDialog();
			}

		}
	};

	private void startChangeLocationScreen() {
		Intent intent = new Intent(this, LocationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		// Finishes this activity after starting the location screen, with a bottom-to-top slide.
		finish();
	}

	/**
	 * Show Progressbar while downloading data from server first time
	 */
	protected void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		DialogUtils.setCustomFontToProgressDialog(dialog, this);
		// Swallows search and back keys. Together with setCancelable(false), the spinner can be
		// dismissed only by dismissProgressDialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return true; // Pretend like we handled
				}
				return false;
			}
		});
		dialog.setMessage(getResources().getString(R.string.please_wait));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Does not show the dialog on an activity that is already finishing.
		if(this != null && !this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Dismiss Progressbar while downloading data from server first time
	 */
	private void dismissProgressDialog() {
		// Handles the case where the spinner was never created or is already gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}

	/**
	 * Returns the schedule title, prefixed with the gym's short name when it exists and there is
	 * more than one gym. For an aggregate app with a single-gym chain, GYM_NAME is the prefix
	 * instead, for example "Downtown" plus a space plus the schedule title. This also assigns
	 * secondTitle.
	 */
	private String getTitleName() {
		if (selectedGym != null && selectedGym.getShortName() != null
				&& !GymConfig.getInstance().isOnlyOneGym()) {
			if(	(GymConstants.SELECT_APP != null) && GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
				secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.title_activity_schedule);
			}else {
				secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.title_activity_schedule);
			}
		} else {
			secondTitle = getResources().getString(R.string.title_activity_schedule);
		}
		return secondTitle;
	}

	/** {@inheritDoc} */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/** {@inheritDoc} */
	@Override
	public void refreshScreen() {
		
	}

	
	/**
	 * Adds a schedule tab to the pager for each configured schedule categorization.
	 */
	private void initializeCategoricalSchedules() {
		// Rebuilt on each call so titles stay index-aligned with the tabs added below.
		title = new ArrayList<String>();
		Bundle b = new Bundle();
		LinkedHashMap<Integer, Integer> scheduleCategorizationMap;
		if(gymConfig == null) {
			gymConfig = GymConfig.getInstance();
		}
		scheduleCategorizationMap = scheduleController.getScheduleCategorizationMap(gymConfig);
		// The map is a LinkedHashMap, so its iteration order becomes the tab order.
		for(Map.Entry<Integer, Integer> entry : scheduleCategorizationMap.entrySet()) {
			int scheduleCategorization = entry.getKey();
			int scheduleTabType = entry.getValue();
			scheduleController.setScheduleCategorizationType(scheduleCategorization, scheduleTabType);
			List<String> categories = scheduleController.getMainCategoryNameList(gymManager, selectedGym, scheduleCategorization);
			String scheduleTitle = scheduleController.getScheduleTitle(scheduleTabType, this);
			// A by-date tab is added when the controller reports one for this tab type, or with an
			// empty title when there are no categories. Categories that are present still add
			// their tabs after it.
			if(scheduleController.isDisplayScheduleByDateTab(scheduleTabType)) {
				b = new Bundle();
				// By-date tabs get the gym name, while category tabs below get the whole
				// selectedGym.
				b.putString(BaseScheduleFragment.getNameOfGym, gymName);
				b.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_DATE);
				b.putInt(BaseScheduleFragment.getScheduleCategorization, scheduleCategorization);
				b.putInt(BaseScheduleFragment.getScheduleTabType, scheduleTabType);
				mTabsAdapter.addTab(ScheduleByDateFragment.class, b);
				title.add(getString(R.string.schedule_by_date));
			}else if(categories == null) {
				b = new Bundle();
				b.putString(BaseScheduleFragment.getNameOfGym, gymName);
				b.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_DATE);
				b.putInt(BaseScheduleFragment.getScheduleCategorization, scheduleCategorization);
				b.putInt(BaseScheduleFragment.getScheduleTabType, scheduleTabType);
				mTabsAdapter.addTab(ScheduleByDateFragment.class, b);
				title.add("");
			}
			// Null or empty categories add no category tabs.
			if(categories == null || categories.size() <= 0) {
				continue;
			}
			// Full-schedule mode adds one category tab titled with scheduleTitle instead of one
			// tab per category.
			if(scheduleController.isDisplayFullScheduleInOneTab(scheduleTabType)) {
				b = new Bundle();
				b.putSerializable(BaseScheduleFragment.getGym, selectedGym);
				b.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.SUBCATEGORY);
				b.putInt(BaseScheduleFragment.getScheduleCategorization, scheduleCategorization);
				b.putInt(BaseScheduleFragment.getScheduleTabType, scheduleTabType);
				b.putString(ScheduleByCategoryFragment.KEY_PARENT_CATEGORY, scheduleTitle);
				mTabsAdapter.addTab(ScheduleByCategoryFragment.class, b);
				title.add(scheduleTitle);
			}else {
				// Example for categories ["Yoga\nHot", "Spin"]: the subcategory view gets tabs for
				// "Hot" and "Spin", and otherwise by-date tabs keyed "Yoga\nHot" and "Spin". Both
				// are titled "Yoga\nHot" and "Spin".
				for(String category: categories) {
					String titleText = category;
					// A multi-line category keeps its full text as the tab title. The by-date list
					// below is passed that full text, as the category-and-subcategory map is keyed
					// by it ("Yoga\nHot"); the subcategory view is passed only the last line.
					if(category.contains("\n")) {
						category = category.substring(category.lastIndexOf("\n")+1);
					}
					b = new Bundle();
					if(ScheduleController.isDisplayScheduleInSubcategoricalView(scheduleTabType)) {
						b.putSerializable(BaseScheduleFragment.getGym, selectedGym);
						b.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.SUBCATEGORY);
						b.putInt(BaseScheduleFragment.getScheduleCategorization, scheduleCategorization);
						b.putInt(BaseScheduleFragment.getScheduleTabType, scheduleTabType);
						b.putString(ScheduleByCategoryFragment.KEY_PARENT_CATEGORY, category);
						mTabsAdapter.addTab(ScheduleByCategoryFragment.class, b);
						title.add(titleText);
					}else {
						b = new Bundle();
						b.putSerializable(BaseScheduleFragment.getGym, selectedGym);
						b.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.SUBCATEGORY);
						b.putInt(BaseScheduleFragment.getScheduleCategorization, scheduleCategorization);
						b.putInt(BaseScheduleFragment.getScheduleTabType, scheduleTabType);
						b.putString(ScheduleByDateFragment.KEY_PARENT_CATEGORY, titleText);
						mTabsAdapter.addTab(ScheduleByDateFragment.class, b);
						title.add(titleText);
					}
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Changing pages unfilters the tab left, records the new one and clears the search text, so
		// a query never carries over to another tab.
		Fragment left = mTabsAdapter.getExistingFragmentForPosition(currentSelectedTabPosition);
		// The old position may have no fragment yet; instanceof is false for null, so nothing is
		// unfiltered then.
		if (left instanceof BaseScheduleFragment && ((BaseScheduleFragment) left).isFiltered()) {
			((BaseScheduleFragment) left).unfilterEvents();
		}
		currentSelectedTabPosition = position;
		// Storing the new position in the controller keeps the opened tab current.
		scheduleController.setCurrentlyOpenedScheduledTab(position);
		clearFilterText();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting a finger on the search field enters search mode, hiding the location and time
		// icons and showing cancel. It returns false so the field still takes focus and places the
		// cursor.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			switch(v.getId()) {
				case R.id.filter_edittext :
					isCancelButtonClicked = false;
					actionbarLocationButton.setVisibility(View.GONE);
					timeFilterLayout.setVisibility(View.GONE);
					actionbarSearchCancelButton.setVisibility(View.VISIBLE);
					actionbarSearchField.setHint(getResources().getString(R.string.search));
					break;
			}
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH) ||
				(event != null && event.getAction() ==  KeyEvent.ACTION_DOWN)) {
			String query = actionbarSearchField.getText().toString().trim();
			if(!query.equals("")) {
				isCancelButtonClicked = false;
				mTabsAdapter.search(query);
			}
			return false;
	    }
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence currentText, int start, int before, int count) {
		// Typing searches the text (blank text unfilters), only when the change was not caused by
		// cancel. Cancel's setText("") would otherwise fire a search of its own.
		if(!isCancelButtonClicked) {
			mTabsAdapter.search(currentText.toString().trim());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.actionbar_location :
				// Opens the location screen, which finishes this activity.
				startChangeLocationScreen();
				break;
			case R.id.actionbar_time_filter :
				startActivity(new Intent(this, TimeFilterBaseActivity.class));
				overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
				// Like the location button, this finishes this activity after opening the time
				// filter screen.
				finish();
				break;
			case R.id.filter_cancel_text :
				// Must be set before setText("") below so the text-change callback skips its
				// search.
				isCancelButtonClicked = true;
				actionbarSearchCancelButton.setVisibility(View.GONE);
				setTimeFilterIconVisibility();
				setLocationIconVisibility();
				actionbarSearchField.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(actionbarSearchCancelButton.getWindowToken(), 0);
				// Restores the idle hint. With chain "Northside" and secondTitle "Downtown
				// Schedule" it becomes "Northside Downtown Schedule"; an empty secondTitle gives
				// "Northside" with no trailing space.
				String s = gymConfig.getChain_name()!= null && !gymConfig.getChain_name().equals("")? gymConfig.getChain_name():getResources().getText(R.string.app_name).toString();
				String secondTitleText = secondTitle;
				if(!secondTitleText.equals("")) { 
					secondTitleText = " "+secondTitle;
				}
				actionbarSearchField.setHint(s+secondTitleText);
				// onTextChanged skipped the clear, so this explicit empty search is what unfilters
				// the tabs.
				mTabsAdapter.search("");
				// After cancel, a by-date tab returns to today's schedules.
				scrollToCurrentDateSchedules();
				break;
		}
	}
	
	/**
	 * Called after title setup and on cancel, restoring the icon that onTouch hid, subject to
	 * config.
	 */
	private void setLocationIconVisibility() {
		if(gymConfig.isChangeLocationEnabled()) {
			actionbarLocationButton.setVisibility(View.VISIBLE);
		}else {
			actionbarLocationButton.setVisibility(View.GONE);
		}
	}
}
