/*
 * Hosts a TimeFilterListFragment inside the drawer layout. onCreate picks the second title, and
 * activityInitialzation places the fragment in its frame. The back button, key presses and the
 * home item don't navigate here.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

/**
 * This is base activity to contain TimeFilterListFragment
 *
 */
public class TimeFilterBaseActivity extends BaseSherlockActivity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

		// With several gyms the gym's short name is the second title. With one gym, or with no
		// short name, an aggregate app shows the EZFacility constant and any other app shows the
		// mindbody title string.
		if (selectedGym != null && selectedGym.getShortName() != null) {
			if(!GymConfig.getInstance().isOnlyOneGym()) {
				secondTitle = selectedGym.getShortName();
			}else if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
				secondTitle = GymConstants.EZFacility;
			} else {
				secondTitle = getResources().getString(R.string.title_activity_mindbody_activity);
			}
		} else if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			secondTitle = GymConstants.EZFacility;
		} else {
			secondTitle = getResources().getString(R.string.title_activity_mindbody_activity);
		}

		setTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void activityInitialzation() {
		View v = getLayoutInflater().inflate(R.layout.time_filter_parent_activity, mDrawerLayout, false);
		mDrawerLayout.addView(v, 0);
		// The fragment is added without a back stack entry.
		Fragment mindBodyClassFragment = new TimeFilterListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_frame, mindBodyClassFragment);
		transaction.commit();

	}

	@Override
	public void refreshScreen() {
	}

	public TimeFilterListFragment getActiveFragment() {
		// Returns null when the back stack is empty; otherwise looks up a fragment by the name of
		// the top back stack entry used as its tag and casts it to TimeFilterListFragment.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			return null;
		}
		String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		return (TimeFilterListFragment) getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * back press is ignored
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * key presses are not handled here
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Treats the home button as a back key press
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// onKeyDown in this class returns false without acting, so the home item is
				// reported as handled while nothing else happens.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				return true;
		}
		return false;
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}
}
