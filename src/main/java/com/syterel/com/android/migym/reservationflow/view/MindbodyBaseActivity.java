/*
 * Hosts the reservation flow screens in a drawer-based activity. onCreate picks the second title,
 * and activityInitialzation inflates the parent layout and adds one MindbodyParentFragment root to
 * mindbody_frame, configured from a global flag and intent extras. getActiveFragment and
 * onBackPressed find the top screen by matching the top back stack entry name to a fragment tag.
 * The hardware back key and the action bar home item instead dispatch on the global
 * GymConstants.currentFragmentName, calling a back method on GymConstants.currentFragment cast to
 * the matching fragment type.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyPackageDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyConfirmPurchaseFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseCompleteFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseMessageFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseRequiredFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyResetPasswordFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMyBookingsFragment;
import com.syterel.com.migym.memberme.R;

public class MindbodyBaseActivity extends BaseSherlockActivity {

    /**
     * Boolean intent extra keys read in activityInitialzation; an absent key leaves the matching
     * field at its current value.
     */
    public static final String INTENT_IS_FROM_RESERVATION_LIST_PAGE = "isReservationList";
    public static final String INTENT_IS_FROM_SETTINGS_PAGE = "isSettings";
    public static final String INTENT_IS_BOOKIT_BUTTON_CLICKED = "isBookitButtonClicked";
    public static final String INTENT_IS_FROM_FAVORITES_LIST_PAGE = "isFromFavoriteListPage";
    public static final String INTENT_IS_AUTO_RECOVERY_FAILED = "autoRecoveryFailedScenario";
    private boolean isFromReservationPage = false;
    private boolean isFromSettingsPage = false;
    private boolean isBookitButtonClicked= false;
    private boolean isFromFavoritesListPage = false;
    /**
     * Unlike the other four flags, this one alone never selects the flagged MindbodyParentFragment
     * constructor; it is only passed along when another flag is true.
     */
    private boolean isAutoRecoveryFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this activity's fully qualified class name in a global field.
        GymManager.CURRENT_OPEN_ACTIVITY = MindbodyBaseActivity.this.getClass().getName().toString();
        // Title precedence: the selected gym's short name when there is one and the app holds more
        // than one gym, else the EZFacility label in the aggregate app, else the mindbody activity
        // title string. For example, a single-gym app falls through to the second or third branch
        // even with a named gym selected.
        if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            secondTitle= selectedGym.getShortName();
        } else if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            secondTitle = GymConstants.EZFacility;
        } else {
            secondTitle=getResources().getString(R.string.title_activity_mindbody_activity);
        }

        setTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void activityInitialzation() {
        // Passing mDrawerLayout as parent gives the view its layout params without attaching it;
        // addView at index 0 then places it before the drawer layout's existing children, so it is
        // drawn beneath them.
        View v = getLayoutInflater().inflate(R.layout.activity_mindbody_parent_activity, mDrawerLayout, false);
        mDrawerLayout.addView(v, 0);

        Fragment mindBodyClassFragment;
        Bundle bundle = getIntent().getExtras();

        // The global reservations-list flag is read once and then reset
        isFromReservationPage = GymConstants.IS_RESERVATIONS_LIST;
        GymConstants.IS_RESERVATIONS_LIST = false;
        // Extras override the values above only for keys that are present; with no bundle, the
        // global reservation value stands and the other flags stay false.
        if (null != bundle) {
            if (bundle.containsKey(INTENT_IS_FROM_RESERVATION_LIST_PAGE)) {
                isFromReservationPage = bundle.getBoolean(INTENT_IS_FROM_RESERVATION_LIST_PAGE);
            }
            if (bundle.containsKey(INTENT_IS_FROM_SETTINGS_PAGE)) {
                isFromSettingsPage = bundle.getBoolean(INTENT_IS_FROM_SETTINGS_PAGE);
            }
            if (bundle.containsKey(INTENT_IS_BOOKIT_BUTTON_CLICKED)) {
                isBookitButtonClicked = bundle.getBoolean(INTENT_IS_BOOKIT_BUTTON_CLICKED);
            }
            if (bundle.containsKey(INTENT_IS_FROM_FAVORITES_LIST_PAGE)) {
                isFromFavoritesListPage = bundle.getBoolean(INTENT_IS_FROM_FAVORITES_LIST_PAGE);
            }
            if (bundle.containsKey(INTENT_IS_AUTO_RECOVERY_FAILED)) {
                isAutoRecoveryFailed = bundle.getBoolean(INTENT_IS_AUTO_RECOVERY_FAILED);
            }
        }


        // Worked case: extras with only isSettings true take the flagged constructor as (false,
        // true, false, false, autoRecovery); extras with only autoRecoveryFailed true take the
        // no-argument constructor, unless the global reservation flag was set.
        if (!(isFromReservationPage || isFromSettingsPage || isFromFavoritesListPage ||
                isBookitButtonClicked))
            mindBodyClassFragment = new MindbodyParentFragment();
        else
            mindBodyClassFragment = new MindbodyParentFragment(
                    isFromReservationPage, isFromSettingsPage, isBookitButtonClicked, isFromFavoritesListPage, isAutoRecoveryFailed);

        // Added without a tag or back stack entry, so getActiveFragment returns null for this root
        // fragment. A root restored with the activity already holds its child screens.
        FragmentManager classesFragMgr = getSupportFragmentManager();
        // Skipping the add when the frame already holds a fragment keeps one root per frame; the
        // fragment built above is then simply discarded.
        if (classesFragMgr.findFragmentById(R.id.mindbody_frame) == null) {
            FragmentTransaction localFragmentTransaction = classesFragMgr.beginTransaction();
            localFragmentTransaction.add(R.id.mindbody_frame, mindBodyClassFragment);
            localFragmentTransaction.commit();
        }
    }

    @Override
    public void refreshScreen() {

    }


    /**
     * Returns the fragment whose tag matches the top back stack entry's name, or null on an empty
     * stack.
     */
    public Fragment getActiveFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        // Relies on each back stack entry being named with its fragment's tag. For example, an
        // entry pushed with addToBackStack("MindbodyPurchaseCompleteFragment") after add(...,
        // "MindbodyPurchaseCompleteFragment") resolves to that fragment; an entry with any other
        // name yields null.
        String tag = getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        // get the active fragment
        Fragment activeFragment = getActiveFragment();
        // With nothing on the back stack this does nothing, and super.onBackPressed is never
        // called, so back at the root screen neither pops nor finishes the activity here.
        if (activeFragment != null) {
            // Matching ignores case and surrounding whitespace; the class details screen leaves
            // through the inherited startScheduleActivity rather than a pop.
            if ("MindBodyClassDetailsFragment".equalsIgnoreCase(activeFragment.getTag().toString().trim())) {
                startScheduleActivity();
            }
            else if ("MindbodyPurchaseCompleteFragment".equalsIgnoreCase(activeFragment.getTag().toString().trim())
                    || "MindbodyPurchaseMessageFragment".equalsIgnoreCase(activeFragment.getTag().toString().trim())) {
                // The purchase complete and message screens block back: only a debug log is
                // written and the stack is unchanged.
                Log.d("OnBack pressed", "MindbodyPurchaseCompleteFragment or MindbodyPurchaseMessageFragment ");
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // remove this fragment
                FragmentTransaction ft = fm.beginTransaction();
                // Animations must be set before remove so the exit uses the slide-right pair;
                // popBackStack then drops the top entry asynchronously.
                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                ft.remove(activeFragment).commit();
                fm.popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dispatch keys on GymConstants.currentFragmentName, which must be non-null, and casts
        // GymConstants.currentFragment to the matching type, so both globals must be set together
        // by the visible screen; an unlisted name does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyLoginFragment")) {
                ((EZFacilityMindbodyLoginFragment)GymConstants.currentFragment).onGoBackKeyPressed();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindBodyClassDetailsFragment") ) {
                ((EZFacilityMindBodyClassDetailsFragment)GymConstants.currentFragment).backToSchedulepage();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindbodyConfirmPurchaseFragment")) {
                ((EZFacilityMindbodyConfirmPurchaseFragment)GymConstants.currentFragment).onBack();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindBodyPackageDetails")) {
                ((EZFacilityMindBodyPackageDetails)GymConstants.currentFragment).backToSchedulepage();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseCompleteFragment")) {
                ((EZFacilityMindbodyPurchaseCompleteFragment)GymConstants.currentFragment).backScheduleScreen();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseMessageFragment")) {
                ((EZFacilityMindbodyPurchaseMessageFragment)GymConstants.currentFragment).toScheduleScreen();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseRequiredFragment")) {
                ((EZFacilityMindbodyPurchaseRequiredFragment)GymConstants.currentFragment).onGoBackKeyPressed();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMindbodyResetPasswordFragment")) {
                ((EZFacilityMindbodyResetPasswordFragment)GymConstants.currentFragment).onGoBackKeyPressed();
            } else if(GymConstants.currentFragmentName.equals("EZFacilityMyBookingsFragment")) {
                ((EZFacilityMyBookingsFragment)GymConstants.currentFragment).backToHomepage();
            } else if(GymConstants.currentFragmentName.equals("MindBodyClassDetailsFragment")) {
                ((MindBodyClassDetailsFragment)GymConstants.currentFragment).backScheduleScreen();
            } else if(GymConstants.currentFragmentName.equals("MindbodyLoginFragment")) {
                ((MindbodyLoginFragment)GymConstants.currentFragment).onGoBackKeyPressed();
            }
        }
        // Returns false for every key, including back after dispatch, so the key is reported as
        // unhandled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isHandled = false;
        // The home item runs the same dispatch as the hardware back key; onKeyDown never reads the
        // event, so passing null is harmless. Other items return false without calling super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return false;
    }

}
