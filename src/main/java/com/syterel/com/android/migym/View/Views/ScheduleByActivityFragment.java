/*
 * Shows a gym's schedule as an expandable list in which each group is an activity category title
 * and its children are that category's events. Arguments supply the gym, tab type, gym name and
 * schedule category. onCreateView binds the views, and onViewCreated then stores the category in
 * preferences and calls loadAdapterWithData, which fills mEventMap and mCategories before
 * updateCategoryAdapter attaches a new adapter 50 ms later. Search and exclusion filters rebuild
 * the same two fields and refresh the list, and a search that leaves an empty category list shows
 * an alert and reverts to the unfiltered list.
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
import android.widget.FrameLayout;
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

public class ScheduleByActivityFragment extends BaseScheduleFragment implements
        ExpandableListView.OnGroupExpandListener {
    private ExpandableListView elistview;
    /**
     * Maps each category title to the events kept for it. It is rebuilt by every build method and
     * given to the adapter, with mCategories as the group keys.
     */
    private Map<String, List<Event>> mEventMap;

    /**
     * List of Activity categories belonging to a gym
     */
    private List<String> mCategories;
    /**
     * Replaced on each refresh that has categories to show; onGroupExpand reads its group count.
     */
    private ScheduleExpandableListAdapter activityAdapter;
    private Gym selectedGym;
    private LayoutInflater minflater;
    private GymConfig gymConfig;
    private TextView textviewComingSoon;
    /**
     * Coming soon background. Since we want the change the color of the
     * entire area on displaying coming soon message, It is extracted out to
     * a variable here.
     */
    FrameLayout comingSoonLayout;
    /**
     * Handler Initialisation
     */
    static Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mEventMap and
        // selectedGym outlive the views rebuilt in onCreateView.
        this.setRetainInstance(true);
        // The arguments must hold the gym and the tab type under the base class keys;
        // onRestoreInstanceState may later replace both.
        selectedGym = (Gym) getArguments().getSerializable(
                getGym);
        currentScheduleTabType = getArguments().getInt(getScheduleTabType);
        scheduleController = new ScheduleController();

    }

    /**
     * When a saved state exists, its gym replaces the one from the arguments, and the tab type
     * falls back to the current value if its key is missing.
     */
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
        outState.putInt("currentScheduleTabType", currentScheduleTabType);
        // Marks the fragment as visible to the user every time its state is saved.
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation so that every later step sees the restored gym and tab type.
        onRestoreInstanceState(savedInstanceState);
        minflater = inflater; // this has been made a member variable so that
        // a shallow copy is made in setInflater
        // It is used there
        View v = minflater.inflate(
                R.layout.schedule_expandablelistview, container,
                false);
        gymConfig = GymConfig.getInstance();

        elistview = (ExpandableListView) v.findViewById(R.id.List);
        elistview.setBackgroundColor(Utilities.getBackgroundColor());
        int mAppTextColor = gymConfig.getTheme_text_color();
        comingSoonLayout = (FrameLayout) v
                .findViewById(R.id.coming_soon_layout_frame);
        comingSoonLayout.setBackgroundColor(Utilities.getBackgroundColor());
        textviewComingSoon = (TextView) v
                .findViewById(R.id.textview_schedule_coming_soon);
        // Cached here and read by buildEventMapForQuery through isTimFilterCheckPassed;
        // onViewCreated loads data only after this method has set it.
        isTimeFilterON = gymConfig.isTimeFilterON();

        elistview.setChildDivider(new ColorDrawable(Color.GRAY));
        elistview.setDivider(new ColorDrawable(Utilities.getSecondaryColor()));

        elistview.setDividerHeight(1);
        v.findViewById(R.id.content_frame).setBackgroundColor(
                Utilities.getBackgroundColor());


        gymName = getArguments().getString(getNameOfGym);//get the gym name
        gymName = getArguments().getString(getNameOfGym);
        category = (GymConstants.ScheduleCategory) getArguments().getSerializable(
                getCategory);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // category was read in onCreateView, which runs before this method, so the stored value
        // and the loaded data match.
        Preferences.setselectedCategoryInPreference(
                getActivity(), category);
        loadAdapterWithData(category);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The location parameter is added only in the aggregate app build and only when a gym name
        // is set; otherwise the event is logged with an empty map.
        Map<String, String> flurryParams = new HashMap<String, String>();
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

    /**
     * Ignores its category argument and always rebuilds from selectedGym's activity titles with an
     * empty query.
     */
    @Override
    protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {
        buildEventMap();
        updateCategoryAdapter();
    }

    /**
     * Picks one of three states. If the manager's selected gym has no events, the coming-soon area
     * is shown; if it has events but no category survived filtering, the list is hidden; otherwise
     * an adapter is built and attached.
     */
    protected void updateCategoryAdapter() {

        List<Event> schedule_events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
        if (schedule_events == null || schedule_events.size() == 0) {
            comingSoonLayout.setBackgroundColor(Utilities.getBackgroundColor());
            comingSoonLayout.setVisibility(View.VISIBLE);
            textviewComingSoon.setVisibility(View.VISIBLE);
            textviewComingSoon.setTextColor(GymConfig.getInstance()
                    .getTheme_text_color());
            elistview.setVisibility(View.GONE);
        } else {
            if (mCategories != null && mCategories.size() > 0) {
                elistview.setVisibility(View.VISIBLE);
                // Sorts in place; the adapter takes group order from this list and looks up each
                // group's events in mEventMap by title.
                Collections.sort(mCategories);
                activityAdapter = new ScheduleExpandableListAdapter(this, mCategories,
                        mEventMap,
                        selectedGym.getName());
                final String className = getClass().getName().toString();
                // The adapter is attached 50 ms later. The runnable reads activityAdapter and
                // getActivity() when it runs, so if two refreshes happen within the delay, both
                // runnables attach the newest adapter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityAdapter.setInflater(minflater,
                                getActivity());
                        elistview.setAdapter(activityAdapter);

                        // Runs after setAdapter, so any state saved in the controller is applied
                        // to the new groups.
                        Parcelable state = scheduleController.getExpandableListViewScrollState();
                        if (state != null) {
                            elistview.onRestoreInstanceState(state);
                        }
                    }
                }, 50);
            } else {
                elistview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts from the activity category titles, or from the instructor titles if there are none.
     * For each title it fetches that tab's events and keeps those matching the query and passing
     * the time filter. Only titles with at least one kept event remain. Example: if Yoga yields
     * only "Hot Yoga" for the query and Spin yields nothing, the result is mEventMap {Yoga:[Hot
     * Yoga]} and mCategories [Yoga].
     */
    protected void buildEventMapForQuery(String searchQuery) {
        try {

            mCategories = new ArrayList<String>();
            mCategories = selectedGym.getEventTitlesByActivityCategory();
            mEventMap = new LinkedHashMap<>();
            if (mCategories == null)
                mCategories = selectedGym
                        .getEventTitlesByInstructorCategory();

            List<Event> tempList = new ArrayList<Event>();
            List<String> tempListCategories = new ArrayList<String>();
            if (mCategories != null && mCategories.size() > 0) {

                for (String m : mCategories) {

                    tempList = GymManager.getInstance(getActivity()).getMainCategoryEventList(
                            selectedGym, m,
                            currentScheduleTabType);

                    List<Event> events = new ArrayList<Event>();
                    for (Event event : tempList) {
                        if (eventContainsSearchQuery(event, searchQuery)
                                && isTimFilterCheckPassed(isTimeFilterON, event, getActivity()))
                            events.add(event);
                    }

                    if (events.size() > 0) {
                        mEventMap
                                .put(
                                        m,
                                        events);
                        tempListCategories.add(m);
                    }
                }
                // Keeps mCategories in step with the keys of mEventMap, so every group has at
                // least one child.
                mCategories = tempListCategories;
            }
        } catch (Exception e) {
            // On an exception the fields keep whatever was assigned up to that point, and the
            // error is only logged.
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
        }
    }

    /**
     * Same grouping as buildEventMapForQuery, but it drops each event whose class name contains
     * filterClassName and applies no query or time filter; e.g. the filter "Kids" removes "Kids
     * Swim".
     */
    protected void buildEventMapExcludingClassQuery(String filterClassName) {
        try {

            mCategories = new ArrayList<String>();
            mCategories = selectedGym.getEventTitlesByActivityCategory();
            mEventMap = new LinkedHashMap<>();
            if (mCategories == null)
                mCategories = selectedGym
                        .getEventTitlesByInstructorCategory();

            List<Event> tempList = new ArrayList<Event>();
            List<String> tempListCategories = new ArrayList<String>();
            if (mCategories != null && mCategories.size() > 0) {

                for (String m : mCategories) {

                    tempList = GymManager.getInstance(getActivity()).getMainCategoryEventList(
                            selectedGym, m,
                            currentScheduleTabType);

                    // keep only the events whose class name doesn't contain the filter
                    List<Event> events = new ArrayList<Event>();
                    for (Event event : tempList) {
                        if (!event.getClassName().contains(filterClassName))
                            events.add(event);
                    }

                    if (events.size() > 0) {
                        mEventMap
                                .put(
                                        m,
                                        events);
                        tempListCategories.add(m);
                    }
                }
                mCategories = tempListCategories;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
        }
    }

    // Build map without any search query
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
                elistview.collapseGroup(i);
            }
        }
    }

    @Override
    public void filterEventsForQuery(String filter) {

        // Set before rebuilding; checkForResults may clear it again through unfilterEvents.
        isFiltered = true;
        buildEventMapForQuery(filter);
        updateCategoryAdapter();
        // Runs after the refresh, so an empty result is first shown as a hidden list and then
        // replaced by the full list.
        checkForResults(filter);
    }

    @Override
    public void filterEventsExcludingQuery(String filter) {
        // Leaves isFiltered unchanged and does not check for results, so an empty result just
        // leaves the list hidden.
        buildEventMapExcludingClassQuery(filter);
        updateCategoryAdapter();
    }

    @Override
    public void unfilterEvents() {
        // Clears the filter text and rebuilds with an empty query, which restores every category
        // that has events passing the time filter.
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
        if (mCategories != null && mCategories.size() < 1) {
            String message = getString(R.string.schedule_filter_none_message);
            ((BaseSherlockActivity) getActivity()).showAlertDialog(filter,
                    message, null, null);
            unfilterEvents();
        }
    }

}
