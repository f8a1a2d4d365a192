/*
 * Hosts the favorites setup screens: it inflates its layout into the drawer, adds a
 * FavoritesSetupParentFragment, and routes up and back navigation. Up navigation depends on the
 * static CURRENT_FRAGMENT_NAME and CURRENT_FRAGMENT_OBJECT, which must name and hold the visible
 * fragment; this class never assigns them. Back navigation reads the fragment back stack instead.
 * The loading overlay fields exist only after activityInitialzation has run.
 */
package com.syterel.com.android.migym.favorites.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.favorites.view.fragments.FavoriteClassesFragment;
import com.syterel.com.android.migym.favorites.view.fragments.FavoriteInstructorsFragment;
import com.syterel.com.android.migym.favorites.view.fragments.FavoriteLocationsFragment;
import com.syterel.com.android.migym.favorites.view.fragments.FavoritesSetupParentFragment;
import com.syterel.com.android.migym.favorites.view.fragments.SetFavoritesFragment;
import com.syterel.com.migym.memberme.R;

public class FavoritesBaseActivity extends BaseSherlockActivity{

	public static String TAG_SET_FAVORITES_FRAGMENT = "SetFavoritesFragment";
	public static String TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT = "FavoriteLocationsFragment";
	public static String TAG_SELECT_FAVORITE_CLASSES_FRAGMENT = "FavoriteClassesFragment";
	public static String TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT = "FavoriteInstructorsFragment";
	/**
	 * Static, so it outlives this activity and keeps the last stored fragment until replaced; name
	 * and object must agree for the casts in onOptionsItemSelected to succeed.
	 */
	public static Object CURRENT_FRAGMENT_OBJECT = null;
	public static String CURRENT_FRAGMENT_NAME = "";

	private ProgressBar loadingProgressBar;
	private RelativeLayout blankLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
	}

	@Override
	public void refreshScreen() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = false;
		switch (item.getItemId()) {
		// Up is sent to the current fragment by name; a name with no match does nothing but the
		// item is still consumed, and a mismatched object throws ClassCastException.
		case android.R.id.home:
			if (CURRENT_FRAGMENT_NAME
					.equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_CLASSES_FRAGMENT)) {
				((FavoriteClassesFragment) CURRENT_FRAGMENT_OBJECT)
						.onGoBackKeyPressed(true);
			} else if (CURRENT_FRAGMENT_NAME
					.equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT)) {
				((FavoriteInstructorsFragment) CURRENT_FRAGMENT_OBJECT)
						.onGoBackKeyPressed(true);
			} else if (CURRENT_FRAGMENT_NAME
					.equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
				((FavoriteLocationsFragment) CURRENT_FRAGMENT_OBJECT)
						.onGoBackKeyPressed(true);
			} else if (CURRENT_FRAGMENT_NAME
					.equals(FavoritesBaseActivity.TAG_SET_FAVORITES_FRAGMENT)) {
				((SetFavoritesFragment) CURRENT_FRAGMENT_OBJECT)
						.onGoBackKeyPressed();
			}

			bReturn = true;
			break;
		}
		// Items other than home return false without calling the superclass.
		return bReturn;
	}



	@Override
	public void activityInitialzation() {
		// Inflated with the drawer as parent for layout parameters but not attached, then inserted
		// at index 0 so it sits under the drawer's other children.
		View viewGroup = getLayoutInflater().inflate(R.layout.favorites_base_activity, mDrawerLayout, false);
		
		loadingProgressBar = (ProgressBar) viewGroup.findViewById(R.id.loading_progress);
		blankLayout = (RelativeLayout) viewGroup.findViewById(R.id.blank_layout);
		blankLayout.setBackgroundColor(Utilities.getBackgroundColor());
		// The overlay starts hidden.
		dismissCircularProgressDialog();
		
		mDrawerLayout.addView(viewGroup , 0);
		Fragment favoritesParentFragment = new FavoritesSetupParentFragment();
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		// Added with no tag and no addToBackStack, so getActiveFragment returns null for it until
		// another transaction pushes an entry.
		ft.add(R.id.favorites_frame, favoritesParentFragment);
		ft.commit();
		
	}
	
	/**
	 * Uses the top back stack entry's name as a fragment tag, so entries must be pushed with the
	 * same string as name and tag; with 2 entries it reads entry 1. The result is cast to
	 * FavoritesSetupParentFragment.
	 */
	public FavoritesSetupParentFragment getActiveFragment() {
	    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
	        return null;
	    }

	    String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName(); 
	    return (FavoritesSetupParentFragment) getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

	
	@Override
	public void onBackPressed() {
		Toast.makeText(FavoritesBaseActivity.this, "onBackPressed()", Toast.LENGTH_SHORT).show();
		Fragment fragment = getActiveFragment();
		// With an empty back stack nothing happens and the superclass is not called, so back does
		// not close the activity.
		if(fragment != null){
			// The tag match ignores case and surrounding spaces; the set-favorites screen leaves
			// through startScheduleActivity instead of popping.
			if( TAG_SET_FAVORITES_FRAGMENT.equalsIgnoreCase(fragment.getTag().toString().trim())){
				startScheduleActivity();
			}else{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
				// The fragment is removed with a slide-right animation, then the top back stack
				// entry is popped asynchronously.
				ft.remove(fragment).commit();
				fm.popBackStack();
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling, including back, is left to the base class and the framework.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requires activityInitialzation to have run, which looks up both views.
	 */
	public void showCircularProgressDialog() {
		blankLayout.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void dismissCircularProgressDialog() {
		blankLayout.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
	}


}
