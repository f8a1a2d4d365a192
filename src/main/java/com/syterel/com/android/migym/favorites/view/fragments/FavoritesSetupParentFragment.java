/*
 * Runs the favorites setup flow inside a host FavoritesBaseActivity. On view creation it reads
 * theme colors, starts a one-shot device location lookup, and then either shows the set-favorites
 * child fragment from cached gyms or first fetches the chain's gyms, carrying on when a broadcast
 * reports the fetch finished. Child fragments for locations, classes and instructors report each
 * toggle back through listener callbacks, which edit static selection lists shared by every
 * instance and subclass. The action bar's done and cancel texts dispatch on
 * FavoritesBaseActivity.CURRENT_FRAGMENT_NAME and CURRENT_FRAGMENT_OBJECT, so those must describe
 * the front screen before a click. Saving writes the selection to Preferences, updates topic
 * subscriptions and opens the event list activity.
 */
package com.syterel.com.android.migym.favorites.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.favorites.Services.ChainGymsService;
import com.syterel.com.android.migym.favorites.Services.FavoriteEventsService;
import com.syterel.com.android.migym.favorites.controller.FavoriteController;
import com.syterel.com.android.migym.favorites.view.SearchFilterView;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesBaseActivity;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteClassesListener;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteInstructorsListener;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteLocationsListener;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.migym.memberme.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base fragment that acts as listener for all three selection screens, so selections from any
 * child fragment land in the same static lists regardless of which subclass instance hosts them.
 */
public class FavoritesSetupParentFragment extends Fragment
        implements FavoriteLocationsListener, FavoriteClassesListener, FavoriteInstructorsListener {

    protected FavoriteController favoriteController;
    /**
     * Static, so a selection survives replacing one subclass instance with another;
     * goToSetFavoritesPage replaces all four lists with new empty ones at the start of each setup
     * pass.
     */
    protected static ArrayList<Gym> ALL_SELECTED_LOCATIONS_LIST = new ArrayList<>();
    /**
     * Gyms deselected during this pass; favoriteLocationSelected keeps it disjoint from the
     * selected list, and setupFavoriteNotificationSubscription unsubscribes each gym in it.
     */
    protected static ArrayList<Gym> ALL_REMOVED_LOCATIONS_LIST = new ArrayList<>();
    /**
     * May be null after a location change or locationsChosen, so every writer in this class
     * recreates it on demand and every reader checks for null.
     */
    protected static ArrayList<String> ALL_SELECTED_INSTRUCTORS_LIST = new ArrayList<>();
    protected static ArrayList<String> ALL_SELECTED_CLASSES_LIST = new ArrayList<>();

    /**
     * Set to true when the setup page opens, when all locations are cleared and when any location
     * is toggled; locationsChosen reads it to decide whether to drop the class and instructor
     * selections.
     */
    protected static boolean REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
    protected Gym selectedGym;

    protected GymManager gymManager;
    protected GymConfig gymConfig;
    Gson gson = new Gson();

    /**
     * Device coordinates filled in by the location observer; 0 for both means no usable fix, and
     * they are passed to FavoriteLocationsFragment as they stand at the moment it opens.
     */
    private double deviceLongitude;
    private double deviceLatitude;
    protected int appTextColor;
    /**
     * The -1 defaults hold only until init overwrites them from GymConfig and Utilities.
     */
    protected int iconTintColor = -1;
    protected int backgroundColor = -1;
    protected int enabledColor = -1;
    protected int disabledColor = -1;
    /**
     * Loaded from Preferences in goToSetFavoritesPage and written back unchanged by
     * setFavoriteSchedule.
     */
    protected boolean isOnlyFreeSelected;

    private ActionBar actionBar;

    private GPSLocationServiceImpl locationProvider;

    /**
     * Runs chainGymsFromAPIAsyncTaskCompleted when the chain gyms broadcast arrives; the attached
     * check keeps it from using the activity or child fragment manager once the fragment is
     * detached.
     */
    private final BroadcastReceiver readChainGymsListAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && isAdded()) {
                chainGymsFromAPIAsyncTaskCompleted();
            }
        }
    };

    /**
     * Same guard as above, forwarding the favorite schedules completion broadcast to the
     * overridable hook.
     */
    private final BroadcastReceiver readFavoriteScheduleAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && isAdded()) {
                favoriteScheduleAsyncTaskCompleted();
            }
        }
    };

    /**
     * Loads theme colors and singletons, then records the given fragment as the current screen;
     * the title is set last because setPageTitleWithDoneCancelText reads the screen name recorded
     * just before it, and a count of 0 adds no suffix.
     */
    protected void init(Fragment thisFragment) {
        gymManager = GymManager.getInstance(getActivity());
        gymConfig = GymConfig.getInstance();
        selectedGym = gymManager.getSelectedGym();
        appTextColor = gymConfig.getTheme_text_color();
        iconTintColor = gymConfig.getIconTintColor();
        backgroundColor = Utilities.getBackgroundColor();
        // Both colors derive from the theme text color with different alpha arguments, so init
        // must read appTextColor first.
        enabledColor = Utilities.setAlphaToColor(appTextColor, 60.0F);
        disabledColor = Utilities.setAlphaToColor(appTextColor, 95.0F);
        favoriteController = new FavoriteController();

        // set current fragment name for side menu actionbar //
        GymManager.CURRENT_OPEN_ACTIVITY = thisFragment.getClass().getName().toString();

        // The simple class name is compared with the FavoritesBaseActivity TAG constants, and the
        // object is cast to the matching fragment type when done or cancel is clicked.
        FavoritesBaseActivity.CURRENT_FRAGMENT_NAME = thisFragment.getClass().getSimpleName();
        FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT = thisFragment;
        setPageTitleWithDoneCancelText(0);

    }//end init()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before the background is set, since backgroundColor stays -1 until init
        // fills it.
        View view = inflater.inflate(R.layout.favorites_base_activity, container, false);

        init((Fragment) this);
        view.setBackgroundColor(backgroundColor);

        // The location lookup starts before the redirect so the coordinates have a chance to
        // arrive before the locations screen is opened.
        startLocationProvider();
        redirectToSetFavoritesFragment();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // locationProvider stays null if startLocationProvider threw before assigning it.
        if (locationProvider != null) {
            locationProvider.removeLocationUpdates();
        }
    }

    /**
     * With a non-empty cached gym list it opens the setup page at once; otherwise it fetches the
     * list, and the completion broadcast calls back into this method through
     * chainGymsFromAPIAsyncTaskCompleted.
     */
    private void redirectToSetFavoritesFragment(){
        List<Gym> gymLocations = gymManager.getAllGymLocations();

        if (gymLocations != null && gymLocations.size() > 0) {
            goToSetFavoritesPage(gymLocations);
        } else {
            getChainGymsFromAPI(getActivity());
        }
    }

    //overridden callback for subclasses
    protected void chainGymsFromAPIAsyncTaskCompleted(){
        // On the locations screen the gym list is left to that screen; on any other screen it
        // retries the redirect and dismisses the dialog shown by getChainGymsFromAPI.
        if(!FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
            // if currently - and only if - on the select fav locations screen,
                // don't redirect the reading of all gyms will be handled in it
            redirectToSetFavoritesFragment();
            dismissProgressDialog();
        }
    }

    /**
     * Guarded by the global GymConstants flag so a second call while a request is pending does
     * nothing; this class sets the flag but never clears it.
     */
    public void getChainGymsFromAPI(Context mContext) {

        //first check if async is already running, don't want to cause race conditions
        if (!GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING) {

            // The dialog is dismissed in chainGymsFromAPIAsyncTaskCompleted, and only when the
            // current screen is not the locations screen.
            showProgressDialog();

            // All four query arguments are passed as empty strings.
            String searchText = "", latitude =  "", longitude = "";
            String unit_of_measure = "";

            GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING = true;

            ChainGymsService chainGymListService = new ChainGymsService(mContext);
            // Existing observers are dropped before the request; this class learns of completion
            // through the broadcast receiver registered in onStart.
            if (chainGymListService.countObservers() > 0)
                chainGymListService.deleteObservers();

            chainGymListService.getGymsListForChain(searchText, latitude, longitude, unit_of_measure);

        }
    }

    /**
     * Casts the host, so this fragment must sit in a FavoritesBaseActivity or a ClassCastException
     * follows.
     */
    protected void showProgressDialog() {
        ((FavoritesBaseActivity) getActivity()).showCircularProgressDialog();
    }

    protected void dismissProgressDialog() {
        ((FavoritesBaseActivity) getActivity()).dismissCircularProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // register broadcast receiver
        getActivity().registerReceiver(readChainGymsListAsyncListener,
                new IntentFilter("read_chain_gyms_async_task_finished"));
        // Receivers are registered in onStart and unregistered in onStop, so broadcasts reach the
        // fragment only while it is started; the two calls must stay paired because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(readFavoriteScheduleAsyncListener,
                new IntentFilter(GymConstants.READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(readChainGymsListAsyncListener);
        getActivity().unregisterReceiver(readFavoriteScheduleAsyncListener);
    }

    /**
     * Follows the same global-flag guard as getChainGymsFromAPI and requests events for the
     * currently selected locations; completion arrives as the
     * READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED broadcast, which calls
     * favoriteScheduleAsyncTaskCompleted.
     */
    protected void startFavoriteScheduleAsyncTask() {

        if (!GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING) {
            GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING = true;

            FavoriteEventsService favoriteEventsService = new FavoriteEventsService(getActivity());
            if (favoriteEventsService.countObservers() > 0) {
                favoriteEventsService.deleteObservers();
            }

            favoriteEventsService.getEventListWithoutFilter(ALL_SELECTED_LOCATIONS_LIST);
        }
    }

    //overridden method for subclasses
    protected void favoriteScheduleAsyncTaskCompleted() {

    }

    /**
     * Starts a fresh setup pass: new empty lists, then the only gym if there is exactly one, then
     * any saved favorites merged in. For example, with three gyms and saved preferences naming two
     * location ids, the selected list holds the gyms resolved for those two ids and the page opens
     * with locationsChosen true.
     */
    private void goToSetFavoritesPage(List<Gym> gymLocations) {

        REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = true;
        ALL_SELECTED_LOCATIONS_LIST = new ArrayList<Gym>();
        ALL_REMOVED_LOCATIONS_LIST = new ArrayList<Gym>();
        ALL_SELECTED_INSTRUCTORS_LIST = new ArrayList<String>();
        ALL_SELECTED_CLASSES_LIST = new ArrayList<String>();

        // A chain with a single gym gets it preselected so the user need not pick it.
        if (gymLocations != null && gymLocations.size() == 1) {
            ALL_SELECTED_LOCATIONS_LIST.addAll(gymLocations);
        }
        //if user has set my schedule favorite on this device
        if (Preferences.doesMyScheduleSettingsExist(getActivity())) {
            Map<String, String[]> prefs = Preferences.getMyScheduleObjects(getActivity());
            if (prefs != null) {
                // Saved locations are stored as gym result ids and resolved back to Gym objects
                // through GymManager.
                ALL_SELECTED_LOCATIONS_LIST.addAll(
                        gymManager.readGymsForResultIds(Arrays.asList(prefs.get("location_ids"))));
                if (prefs.containsKey("events")) {
                    ALL_SELECTED_CLASSES_LIST = new ArrayList<>(Arrays.asList(prefs.get("events")));
                }
                if (prefs.containsKey("instructors")) {
                    ALL_SELECTED_INSTRUCTORS_LIST = new ArrayList<>(Arrays.asList(
                            prefs.get("instructors")));
                }
                isOnlyFreeSelected = Preferences.isOnlyShownFreeClasses(getActivity());
            }
        }

        boolean locationsChosen = false;
        if (ALL_SELECTED_LOCATIONS_LIST != null && ALL_SELECTED_LOCATIONS_LIST.size() > 0){
            locationsChosen = true;
        }

        // The flag tells the setup page whether at least one location is already selected.
        SetFavoritesFragment setFavoritesFragment = SetFavoritesFragment.newInstance(locationsChosen);
        // The back stack entry name is the anchor that popToSetFavoritesMainFragment returns to.
        getChildFragmentManager().beginTransaction()
                .addToBackStack("tagSetFavoritesFragment")
                .replace(R.id.favorites_frame, setFavoritesFragment,
                        "tagSetFavoritesFragment").commit();

    }

    public void goToFavoriteLocationsFragment() {

        // Hands over the shared selected list and the device coordinates as they are now, which
        // are still 0 if no fix has arrived.
        FavoriteLocationsFragment locationsFragment = FavoriteLocationsFragment.newInstance(
                ALL_SELECTED_LOCATIONS_LIST, deviceLongitude, deviceLatitude);

        // Registering this fragment as listener routes every toggle into the static lists.
        locationsFragment.setLocationsListener(this);

        // The unnamed back stack entry lets popToSetFavoritesMainFragment remove this screen by
        // popping to the named setup entry.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null).replace(R.id.favorites_frame, locationsFragment,
                "tagSelectFavoriteLocationsFragment").commit();
    }

    public void goToFavoriteInstructorsFragment() {

        // Receives the shared list itself, which is null after a location change or after
        // locationsChosen with the refresh flag set.
        FavoriteInstructorsFragment instructorsFragment = FavoriteInstructorsFragment
                .newInstance(ALL_SELECTED_INSTRUCTORS_LIST);

        instructorsFragment.setInstructorsListener(this);

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null).replace(R.id.favorites_frame, instructorsFragment,
                "tagFavoriteInstructorsFragment").commit();
    }

    public void goToFavoriteClassesFragment()
    {

        // Same as the instructors screen: the shared classes list may be null here.
        FavoriteClassesFragment classesFragment = FavoriteClassesFragment
                .newInstance(ALL_SELECTED_CLASSES_LIST);

        classesFragment.setClassesListener(this);

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null).replace(R.id.favorites_frame, classesFragment,
                "tagFavoriteClassesFragment").commit();
    }

    /**
     * Passes whether the list screen should refresh its favorites, then finishes the host
     * activity; overridePendingTransition is called right after finish so the exit uses the given
     * animations.
     */
    private void goToFavoritesListActivity(boolean refreshFavorites) {
        Intent favoriteListintent = new Intent(getActivity(), FavoritesEventListActivity.class);
        favoriteListintent.putExtra("RefreshFavorites", refreshFavorites);
        startActivity(favoriteListintent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    }

    /**
     * Requests one location update: the observer unregisters its listeners on the first callback,
     * copies coordinates from GymManager only when the Boolean payload is true, and stops updates.
     * Any exception while starting is logged and swallowed, leaving the coordinates at 0.
     */
    private void startLocationProvider() {
        try {
            // Start GPS location service
            LocationData locationData = new LocationData();
            locationData.setContext(getActivity());

            locationProvider = new GPSLocationServiceImpl(locationData);
            locationProvider.getUserLocation(locationData, new Observer() {
                @Override
                public void update(Observable observable, Object data) {

                    if (getActivity() != null && isAdded()) {
                        Boolean isLocationUpdated = (Boolean) data;
                        // Listeners are dropped on the first callback, so later position changes
                        // are not tracked.
                        locationProvider.unRegisterListeners();

                        if (isLocationUpdated) {
                            GymManager gymManager = GymManager.getInstance(getActivity());
                            deviceLongitude = gymManager.getLongitude();
                            deviceLatitude = gymManager.getLatitude();
                        }

                        // A single zero axis counts as no fix; for example latitude 40.1 with
                        // longitude 0 resets both to 0, as does a false payload.
                        if (deviceLatitude == 0 || deviceLongitude == 0 || !isLocationUpdated) {
                            deviceLatitude = 0;
                            deviceLongitude = 0;
                        }

                        locationProvider.removeLocationUpdates();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("startLocationServices", "" + e.toString());
        }// end catch
    }

    // callback of Listener from fragment to activity.
    @Override
    public void onFavoriteInstructorsSelected() {
        // Returns to the setup page by popping the instructors screen off the child back stack.
        popToSetFavoritesMainFragment();
    }
    /**
     * Recreates the list if a location change nulled it, adds a name only once, and removes by
     * equality on deselection.
     */
    @Override
    public void favoriteInstructorSelected(boolean isInstructorSelected, String instructorName) {

        if (ALL_SELECTED_INSTRUCTORS_LIST == null) {
            ALL_SELECTED_INSTRUCTORS_LIST = new ArrayList<String>();
        }

        if (isInstructorSelected) {
            if (!ALL_SELECTED_INSTRUCTORS_LIST.contains(instructorName)) {
                ALL_SELECTED_INSTRUCTORS_LIST.add(instructorName);
            }
        } else {
            ALL_SELECTED_INSTRUCTORS_LIST.remove(instructorName);
        }

    }
    @Override
    public void selectedInstructorsCount(int selectedInstructorsCount) {
        // The count only updates the title while the instructors screen is current, so late counts
        // from another screen cannot overwrite its title.
        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT)) {
            setPageTitleWithDoneCancelText(selectedInstructorsCount);
        }
    }


    // callback of Listener from fragment to activity.
    @Override
    public void onFavoriteClassesSelected() {
        // Returns to the setup page by popping the classes screen off the child back stack.
        popToSetFavoritesMainFragment();
    }

    @Override
    public void selectedClassesCount(int selectedClassesCount) {
        // Same rule as for instructors, keyed to the classes screen.
        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_CLASSES_FRAGMENT)) {
            setPageTitleWithDoneCancelText(selectedClassesCount);
        }
    }

    @Override
    public void favoriteClassSelected(boolean isClassSelected, String className) {

        // Recreates the list if a location change nulled it; adding checks for duplicates first.
        if (ALL_SELECTED_CLASSES_LIST == null) {
            ALL_SELECTED_CLASSES_LIST = new ArrayList<String>();
        }

        if (isClassSelected) {
            if (!ALL_SELECTED_CLASSES_LIST.contains(className)) {
                ALL_SELECTED_CLASSES_LIST.add(className);
            }
        } else {
            ALL_SELECTED_CLASSES_LIST.remove(className);
        }
    }

    // callback of Listener from fragment to activity.
    @Override
    public void locationsChosen() {

        // With the flag set the class and instructor lists become null rather than empty, so the
        // next classes or instructors screen receives null.
        if (REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API) {
            ALL_SELECTED_CLASSES_LIST = null;
            ALL_SELECTED_INSTRUCTORS_LIST = null;
        }

        popToSetFavoritesMainFragment();
    }

    @Override
    public void allLocationsCleared() {
        // Unlike locationsChosen, this empties the lists in place, so screens opened later receive
        // empty lists rather than null.
        REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = true;
        if (ALL_SELECTED_LOCATIONS_LIST != null)
            ALL_SELECTED_LOCATIONS_LIST.clear();
        if (ALL_SELECTED_INSTRUCTORS_LIST != null)
            ALL_SELECTED_INSTRUCTORS_LIST.clear();
        if (ALL_SELECTED_CLASSES_LIST != null)
            ALL_SELECTED_CLASSES_LIST.clear();

        popToSetFavoritesMainFragment();
    }

    @Override
    public void selectedLocationsCount(int selectedLocationCount) {

        // The count only updates the title while the locations screen is current.
        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
            setPageTitleWithDoneCancelText(selectedLocationCount);
        }

    }

    @Override
    public void favoriteLocationSelected(boolean isLocationSelected, Gym currentGym) {

        // Any location toggle drops the class and instructor selections, since they depend on
        // which locations are chosen.
        REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = true;
        ALL_SELECTED_CLASSES_LIST = null;
        ALL_SELECTED_INSTRUCTORS_LIST = null;

        if (ALL_SELECTED_LOCATIONS_LIST == null) {
            ALL_SELECTED_LOCATIONS_LIST = new ArrayList<Gym>();
        }

        if (ALL_REMOVED_LOCATIONS_LIST == null) {
            ALL_REMOVED_LOCATIONS_LIST = new ArrayList<Gym>();
        }

        // The selected and removed lists stay disjoint: selecting gym A after deselecting it moves
        // A from removed to selected, and deselecting moves it back. Membership uses Gym equality.
        if (isLocationSelected) {
            if (!ALL_SELECTED_LOCATIONS_LIST.contains(currentGym))
                ALL_SELECTED_LOCATIONS_LIST.add(currentGym);
            ALL_REMOVED_LOCATIONS_LIST.remove(currentGym);
        } else {
            if (!ALL_REMOVED_LOCATIONS_LIST.contains(currentGym))
                ALL_REMOVED_LOCATIONS_LIST.add(currentGym);
            ALL_SELECTED_LOCATIONS_LIST.remove(currentGym);
        }
    }

    protected void popToSetFavoritesMainFragment() {
        // Pops every entry above the named setup entry and keeps that entry, because the flags
        // argument 0 leaves out POP_BACK_STACK_INCLUSIVE.
        getChildFragmentManager().popBackStackImmediate("tagSetFavoritesFragment", 0);
    }

    /**
     * True when no location is selected, or when the config has only one gym and neither
     * instructors nor classes are selected. For example, a single-gym config with one location and
     * nothing else selected gives true, so the saved schedule is cleared; two gyms with one
     * location selected gives false.
     */
    private boolean shouldResetCurrentFavoriteList() {

        boolean isOneGym = GymConfig.getInstance().isOnlyOneGym();
        boolean thereExistLocations = false, thereExistInstructors = false, thereExistClasses = false;

        if (ALL_SELECTED_LOCATIONS_LIST != null && ALL_SELECTED_LOCATIONS_LIST.size() > 0) {
            thereExistLocations = true;
        }
        if (ALL_SELECTED_INSTRUCTORS_LIST != null && ALL_SELECTED_INSTRUCTORS_LIST.size() > 0) {
            thereExistInstructors = true;
        }
        if (ALL_SELECTED_CLASSES_LIST != null && ALL_SELECTED_CLASSES_LIST.size() > 0) {
            thereExistClasses = true;
        }

        return (!thereExistLocations || (isOneGym && !thereExistInstructors
                && !thereExistClasses));
    }

    //this method shall set any of two: either the set of favorites selected for my-schedule, or remove the changed
    //set, before going back to the main list of events / instructors activity
    public void setFavoriteSchedule() {
        // Subscriptions and the serialized list are updated first, whether the saved schedule is
        // then cleared or written.
        setupFavoriteNotificationSubscription(ALL_SELECTED_LOCATIONS_LIST, ALL_REMOVED_LOCATIONS_LIST);
        if(shouldResetCurrentFavoriteList()) {
            Preferences.setMyScheduleObjects(getActivity(), null, null, null, false);
        } else {
            // Locations are saved as gym result ids, the same form goToSetFavoritesPage resolves
            // back into gyms.
            List<String> resultIds = new ArrayList<>();
            for(Gym g : ALL_SELECTED_LOCATIONS_LIST) {
                resultIds.add(g.getGymResultId());
            }
            Preferences.setMyScheduleObjects(getActivity(), resultIds,
                    ALL_SELECTED_INSTRUCTORS_LIST, ALL_SELECTED_CLASSES_LIST, isOnlyFreeSelected);
        }
        Preferences.incrementInformationAlertCount(getActivity(),
                "alert_on_the_favorite");
        // Refresh is requested because the saved favorites may have changed.
        goToFavoritesListActivity(true);
    }

    private void setupFavoriteNotificationSubscription(List<Gym> selectedLocations,
                                                          List<Gym> removedLocations) {
        //gyms fav list -set to preferences
        String myScheduleSubscribedList = gson.toJson(selectedLocations);
        Preferences.setMySchedulesList(getActivity(), myScheduleSubscribedList);

        //for all selected, subscribe
        if (selectedLocations != null && selectedLocations.size() > 0) {
            for (Gym selectedGym : selectedLocations) {
                // Topic names join ADMIN_CHANNEL, a dash and the gym result id; the final argument
                // is true for each selected gym.
                Utilities.subscribeToAWSTopic(getActivity(),
                        GymConstants.ADMIN_CHANNEL + "-" + selectedGym.getGymResultId(), true);
            }
        }

        //for the current gym, subscribe
        Utilities.subscribeToAWSTopic(getActivity(),
                GymConstants.ADMIN_CHANNEL + "-" + GymConstants.GYM_ID, true);

        //for removed locations, unsubscribe
        if (removedLocations != null && removedLocations.size() > 0) {
            for (Gym removedGym : removedLocations) {
                // The current gym's topic is skipped here so removing it as a favorite does not
                // undo the subscription made just above.
                if (!TextUtils.equals(removedGym.getGymResultId(), GymConstants.GYM_ID)) {
                    Utilities.subscribeToAWSTopic(getActivity(),
                            GymConstants.ADMIN_CHANNEL + "-" + removedGym.getGymResultId(), false);
                }
            }
        }
    }

    /**
     * Builds the title for the current screen and rebinds the done and cancel texts. On a
     * selection screen a count of 3 appends " (3)" and 0 appends nothing, with a save label; any
     * other screen shows the set-favorites title and a done label and ignores the count.
     */
    protected void setPageTitleWithDoneCancelText(int selectedItemsCount) {

        String doneButtonText = getActivity().getResources().getString(R.string.save);
        String mainTitleText;
        String totalSelection = "";
        if (selectedItemsCount > 0) {
            totalSelection = " (" + selectedItemsCount + ")";
        }


        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_CLASSES_FRAGMENT)) {
            mainTitleText = getActivity().getResources()
                    .getString(R.string.myschedule_select_favorite_classes_title)+totalSelection;


        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT)) {
            mainTitleText = getActivity().getResources()
                    .getString(R.string.myschedule_select_favorite_instructors_title)+totalSelection;

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
            mainTitleText = getActivity().getResources()
                    .getString(R.string.myschedule_select_favorite_locations_title)+totalSelection;

        } else {
            mainTitleText = getActivity().getResources()
                    .getString(R.string.myschedule_set_favorites_title);

            doneButtonText = getActivity().getResources().getString(R.string.done);
        }

        // Stored in a field because setupSearchFilter reuses it, so this method must run first,
        // which init ensures.
        actionBar = ((FavoritesBaseActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // Setting the custom view by layout id inflates a fresh view, so the click listeners below
        // are attached again on each call.
        actionBar.setCustomView(R.layout.actionbar_with_done_cancel_text);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities.getSupportActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));

        //Now remove the gaps for the toolbar. set padding to left alignment and content insets = 0
        View customActionbarView = actionBar.getCustomView();
        // Assumes the custom view's parent is a Toolbar; the zero padding and insets remove the
        // gap before the custom view.
        Toolbar parent = (Toolbar) customActionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        TextView mainTitle = (TextView) customActionbarView.findViewById(R.id.action_bar_main_title);
        mainTitle.setText(mainTitleText);
        mainTitle.setTextColor(Utilities.getTitleTextColor());

        TextView doneText = (TextView) customActionbarView.findViewById(R.id.action_bar_sub_title_2);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText(doneButtonText);
        doneText.setTextColor(Utilities.getTitleTextColor());

        TextView cancelText = (TextView) customActionbarView.findViewById(R.id.action_bar_sub_title_1);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText(getActivity().getResources().getString(R.string.cancel));
        cancelText.setTextColor(Utilities.getTitleTextColor());

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              processDoneTextClickedEvent();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCancelTextClickedEvent();
            }
        });

    }//end setPageTitle()


    /**
     * On a selection screen it forwards false to that screen's back handler; on the setup page it
     * leaves without saving and without a refresh. CURRENT_FRAGMENT_OBJECT must be of the type
     * matching the recorded name, or the cast fails.
     */
    private void processCancelTextClickedEvent() {
        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_CLASSES_FRAGMENT)) {
            ((FavoriteClassesFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(false);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT)) {
            ((FavoriteInstructorsFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(false);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
            ((FavoriteLocationsFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(false);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SET_FAVORITES_FRAGMENT)) {
            goToFavoritesListActivity(false);

        }

    }

    /**
     * Mirrors the cancel path but forwards true; on the setup page the setup fragment's own back
     * handler decides what happens next.
     */
    private void processDoneTextClickedEvent() {
        if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_CLASSES_FRAGMENT)) {
            ((FavoriteClassesFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(true);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_INSTRUCTORS_FRAGMENT)) {
            ((FavoriteInstructorsFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(true);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SELECT_FAVORITE_LOCATIONS_FRAGMENT)) {
            ((FavoriteLocationsFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed(true);

        } else if (FavoritesBaseActivity.CURRENT_FRAGMENT_NAME
                .equals(FavoritesBaseActivity.TAG_SET_FAVORITES_FRAGMENT)) {
            ((SetFavoritesFragment) FavoritesBaseActivity.CURRENT_FRAGMENT_OBJECT)
                    .onGoBackKeyPressed();

        }
    }

    protected void setupSearchFilter(View view) {
            // Uses the actionBar field set by setPageTitleWithDoneCancelText, and registers this
            // fragment as the filter listener.
            SearchFilterView searchFilterView = new SearchFilterView(view, getActivity(), actionBar,
                    true, true, "");
            searchFilterView.setupSearchFilter();
            searchFilterView.setSearchFilterViewListener(this);
        }


}//end class
