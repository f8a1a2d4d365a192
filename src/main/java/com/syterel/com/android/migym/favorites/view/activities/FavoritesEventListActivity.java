/*
 * Shows the user's favorited events. onCreate decides whether the events must be fetched again,
 * then inflates the list layout and either adds a FavoriteEventListParentFragment with that
 * decision or shows a placeholder that invites the user to set favorites. The menu button and the
 * placeholder button both open FavoritesBaseActivity. onStart opens a Flurry session when a
 * product key is configured, and onStop ends it. In onCreate, gymConfig and gymManager are
 * assigned before init and initializeViews, which read them.
 */
package com.syterel.com.android.migym.favorites.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.favorites.view.fragments.FavoriteEventListParentFragment;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FavoritesEventListActivity extends BaseSherlockActivity {

	private RelativeLayout blankLayout;
	private ProgressBar loadingProgressBar;
	private LinearLayout noFavoritesLayout;
	/**
	 * White until onCreate reads the configured tint.
	 */
	private int iconTintColor = Color.WHITE; 
	/**
	 * Passed to the list fragment; true when the intent extra asks for it, the stored refresh flag
	 * is set, or no favorites are cached.
	 */
	private boolean refreshFavoriteEventsfromAPI = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
		gymConfig = GymConfig.getInstance();
		gymManager = GymManager.getInstance(this);
		gymManager.setRunningActivity(this);
		selectedGym = gymManager.getSelectedGym();
		super.init(this);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			refreshFavoriteEventsfromAPI = bundle.getBoolean("RefreshFavorites", false);
		}
		
		// For example, with the extra false and the preference true, the preference is reset to
		// false and the refresh flag becomes true, so the stored flag causes one refetch only.
		if(Preferences.isRefreshFavorites(FavoritesEventListActivity.this) || 
				gymManager.getUserFavoritedEvents().size() == 0){
			Preferences.setRefreshFavorites(false, FavoritesEventListActivity.this);
			refreshFavoriteEventsfromAPI = true;
		}
				
		iconTintColor = gymConfig.getIconTintColor();
		
		secondTitle = getResources().getString(R.string.title_activity_favorites_activity);
		setTitleWithMenu(null, getResources().getString(R.string.edit));
		
		initializeViews();
		
		// Checks connectivity right away and shows the offline alert on the main layout.
		NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
	}
	
	@Override
	public void onActionbarMenuButtonClicked(){
		startSetFavoritesPage();
	}
	
	private void startSetFavoritesPage(){
		Intent mSetFavoritesintent = new Intent(FavoritesEventListActivity.this, FavoritesBaseActivity.class);
		startActivity(mSetFavoritesintent);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the action bar's selected navigation index under GymConstants.tab, only on API 11
		// and up and when an action bar exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getSupportActionBar() != null) {
				outState.putInt(GymConstants.tab,
						getSupportActionBar().getSelectedNavigationIndex());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		String nFlurry_product_key = gymConfig
				.getFlurry_product_key();
		// With no product key, no session starts and no events are logged.
		if (nFlurry_product_key != null
				&& !TextUtils.isEmpty(nFlurry_product_key)) {
			new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(4)
					.build(this, nFlurry_product_key);

			FlurryAgent.onStartSession(this);
			FlurryAgent.onPageView();
			flurryForSelectedGym();
		}
	}

	private void flurryForSelectedGym() {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("GymName", gymManager.getSelectedGym()
				.getShortName());
		
		// The location parameter is added only for aggregate app builds that have a gym name.
		if((GymConstants.SELECT_APP).equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null){
			flurryParams.put("location", GymConstants.GYM_NAME);
		}
		
		FlurryAgent.logEvent("Selected gym", flurryParams);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Called on every stop, whether or not onStart opened a session.
		Utilities.endFlurrySession(FavoritesEventListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		
		}
		return super.onOptionsItemSelected(menuItem);

	}

	@Override
	public void activityInitialzation() {

	}
	
	private void initializeViews() {
		// The drawer is looked up here and the inflated content is added at index 0 below.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		View viewGroup = getLayoutInflater().inflate(R.layout.activity_favorites_list, mDrawerLayout, false);
		viewGroup.setBackgroundColor(Utilities.getBackgroundColor());
		
		noFavoritesLayout = (LinearLayout) viewGroup.findViewById(R.id.no_favorites_set_layout);
		// Hidden until showSetFavoritesPlaceHolder decides there is nothing to list.
		noFavoritesLayout.setVisibility(View.GONE);
		
		noFavoritesLayout.setBackgroundColor(Utilities.getBackgroundColor());
		((ImageView)viewGroup.findViewById(R.id.favorite_listview_star)).setColorFilter(iconTintColor);
		((TextView)viewGroup.findViewById(R.id.textview_favorites)).setTextColor(iconTintColor);
		((TextView)viewGroup.findViewById(R.id.textview_favorite_description)).setTextColor(iconTintColor);
		((TextView)viewGroup.findViewById(R.id.textview_setup_favorites)).setTextColor(appTextColor);
		
		blankLayout = (RelativeLayout) viewGroup.findViewById(R.id.blank_layout);
		blankLayout.setVisibility(View.GONE);
		blankLayout.setBackgroundColor(Utilities.getBackgroundColor());
		
		loadingProgressBar = (ProgressBar) viewGroup.findViewById(R.id.loading_progress);
		
		LinearLayout setup_favorites_layout= (LinearLayout) viewGroup.findViewById(R.id.setup_favorites_layout);
		setup_favorites_layout.setBackground(Utilities.getBookItButtonBackground(appTextColor));
		setup_favorites_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSetFavoritesPage();
			}
		});

		mDrawerLayout.addView(viewGroup , 0);
		
		// Runs after the views exist, because the placeholder path shows noFavoritesLayout and
		// blankLayout.
		initializeListViewFragment();

		Utilities.redirectToNotificationsPageIfAny(FavoritesEventListActivity.this);
	}

	@Override
	public void refreshScreen() {
	}
	
	private void initializeListViewFragment() {
		// Without my-schedule settings no fragment is added; the cached favorites are cleared and
		// the refresh flag reset, because nothing will fetch them.
		if (Preferences.doesMyScheduleSettingsExist(FavoritesEventListActivity.this)) {
			Fragment favoritesParentFragment = new FavoriteEventListParentFragment(refreshFavoriteEventsfromAPI);
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.frame, favoritesParentFragment);
			ft.commit();
		} else {
			refreshFavoriteEventsfromAPI = false;
			gymManager.getUserFavoritedEvents().clear();
			showSetFavoritesPlaceHolder();
		}
	}
	
	private void showSetFavoritesPlaceHolder() {
		noFavoritesLayout
				.setVisibility(View.VISIBLE);
		blankLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		// Returns true, unlike FavoritesBaseActivity, which returns false.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * The placeholder is hidden while loading so the two never show together.
	 */
	public void showProgressDialog() {
		blankLayout.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.VISIBLE);
		noFavoritesLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Hides only blankLayout; the progress bar keeps the visibility that showProgressDialog gave
	 * it.
	 */
	public void dismissProgressDialog() {
		blankLayout.setVisibility(View.GONE);
	}

	
}
