/*
 * Shows a gym's schedule grouped by instructor in an expandable list. onCreateView inflates and
 * themes the list and reads the gym, gym name and category from the fragment arguments.
 * onViewCreated saves the category to preferences and loads the data. Each load first rebuilds
 * mEventMap and mInstructors, then updateCategoryAdapter creates a new adapter from those two
 * fields. The filter methods rebuild both fields with a search query, either keeping or excluding
 * matches, and then refresh the list. An inclusive filter that leaves no instructors shows a
 * dialog and falls back to the unfiltered schedule.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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

/**
 * Class responsible for view control over the schedule by instructor fragment
 */
public class ScheduleByInstructorFragment extends BaseScheduleFragment {

    TextView textviewComingSoon;
    /**
     * Maps each instructor to their events. After a build, it holds only instructors with at least
     * one event left after filtering, in the order they were visited.
     */
    private Map<String, List<Event>> mEventMap;
    /**
     * After a build, this is replaced by the filtered instructor list. updateCategoryAdapter then
     * sorts it in place and uses it as the adapter's group list.
     */
    private List<String> mInstructors;
    private ScheduleExpandableListAdapter instructorAdapter;
    private LayoutInflater minflater;
    private GymConfig gymConfig;
    private ExpandableListView elistview;
    private Gym selectedGym;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Sets the visible hint to true each time state is saved.
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fresh controller is made for each view. updateCategoryAdapter later reads the saved
        // list scroll state from it.
        scheduleController = new ScheduleController();
        minflater = inflater;

        View v = minflater.inflate(R.layout.schedule_expandablelistview,
                container, false);
        gymConfig = GymConfig.getInstance();
        int apptextcolor = gymConfig.getTheme_text_color();
        // Cached here so that buildEventMapForQuery can apply the time filter to each event.
        isTimeFilterON = gymConfig.isTimeFilterON();
        textviewComingSoon = (TextView) v
                .findViewById(R.id.textview_schedule_coming_soon);
        textviewComingSoon.setTextColor(apptextcolor);

        elistview = (ExpandableListView) v.findViewById(R.id.List);
        elistview.setBackgroundColor(Utilities.getBackgroundColor());
        elistview.setChildDivider(new ColorDrawable(Color.GRAY));
        elistview.setDivider(new ColorDrawable(Utilities.getSecondaryColor()));
        elistview.setDividerHeight(1);
        v.findViewById(R.id.content_frame).setBackgroundColor(Utilities.getBackgroundColor());

        // The arguments must be present and hold these keys. The build methods and the adapter
        // both use selectedGym, so it has to be set before onViewCreated triggers the first load.
        selectedGym = (Gym) getArguments().getSerializable(getGym);
        gymName = getArguments().getString(getNameOfGym);
        gymName = getArguments().getString(getNameOfGym);

        category = (GymConstants.ScheduleCategory) getArguments().getSerializable(getCategory);

        return v;
    }


    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local variable hides the inherited category field and is read again from the
        // arguments.
        GymConstants.ScheduleCategory category = (GymConstants.ScheduleCategory) getArguments().getSerializable(getCategory);
        Preferences.setselectedCategoryInPreference(getActivity(), category);
        this.loadAdapterWithData(category);

        Log.d("TEST>>>>>>", "TEST>>>>>>>ONVIEWCR SCHDATEFRGMNT");
    }


    @Override
    public void onStart() {

        super.onStart();
        Map<String, String> flurryMap = new HashMap<String, String>();
        // The location parameter is added only for the aggregate app, and only when a gym name is
        // set. Otherwise the event is logged with an empty map.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            flurryMap.put("location", GymConstants.GYM_NAME);
        }


        FlurryAgent.logEvent("View schedule screen by instructor", flurryMap);
    }


    /**
     * This view has no page indicator, so the callback does nothing.
     */
    @Override
    public void updatePageIndicator(int index, int total) {

    }

    @Override
    protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {

        // The map must be built before the adapter is updated, because the adapter reads
        // mInstructors and mEventMap.
        buildEventMap();
        updateCategoryAdapter();
    }

    protected void updateCategoryAdapter() {

        // Emptiness is checked against the GymManager's selected gym, not the selectedGym field.
        // If that list is null or empty, a placeholder is shown and the list is hidden.
        List<Event> scheduleDatas = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
        if (scheduleDatas == null || scheduleDatas.size() == 0) {

            displayPlaceHolderText(textviewComingSoon);

            elistview.setVisibility(View.GONE);

        } else {
            // When the gym has events but no instructor survived filtering, the list is hidden and
            // no placeholder text is shown.
            if (mInstructors != null && mInstructors.size() > 0) {
                elistview.setVisibility(View.VISIBLE);
                // The sort is alphabetical and in place, so group order follows the sort rather
                // than the order of mEventMap.
                Collections.sort(mInstructors);
                instructorAdapter = new ScheduleExpandableListAdapter(this,
                        mInstructors, mEventMap, selectedGym.getName());

                instructorAdapter.setInflater(minflater, getActivity());
                elistview.setAdapter(instructorAdapter);

                // If the adapter has new data, make sure we scroll to the
                // correct position.
                Parcelable listState = scheduleController
                        .getExpandableListViewScrollState();
                // Restores the saved scroll position so that replacing the adapter keeps the
                // user's place in the list.
                if (listState != null) {
                    elistview.onRestoreInstanceState(listState);

                }

            } else {
                elistview.setVisibility(View.GONE);
            }


        }


    }


    protected void buildEventMapForQuery(String query) {

        try {


            mInstructors = new ArrayList<String>();
            mInstructors = selectedGym.getEventTitlesByInstructorCategory();
            mEventMap = new LinkedHashMap<String, List<Event>>();
            if (mInstructors == null)
                mInstructors = selectedGym.getEventTitlesByInstructorCategory();
            List<Event> events;
            List<String> filteredInstructors = new ArrayList<String>();
            // If the gym returns a null or empty list, mInstructors stays as returned and
            // mEventMap stays empty.
            if (mInstructors != null && mInstructors.size() > 0) {
                for (String instructor : mInstructors) {
                    events = GymManager.getInstance(getActivity()).getEventsByInstructor(selectedGym, instructor);
                    List<Event> filteredEvents = new ArrayList<Event>();
                    for (Event e : events) {
                        // An event is kept only if it matches the query and also passes the time
                        // filter. For example, with instructors A and B, where only A has two
                        // matching events, the map becomes {A: [two events]} and mInstructors
                        // becomes [A].
                        if (eventContainsSearchQuery(e, query)) {
                            if (isTimFilterCheckPassed(isTimeFilterON, e, getActivity()))
                                filteredEvents.add(e);

                        }

                    }
                    if (filteredEvents.size() > 0) {

                        mEventMap.put(instructor, filteredEvents);
                        filteredInstructors.add(instructor);

                    }
                }

                // Swapping in the filtered list keeps mInstructors aligned with the keys of
                // mEventMap.
                mInstructors = filteredInstructors;
            }


        } catch (Exception e) {
            // Any exception is only logged. mEventMap may be partly filled and mInstructors may
            // still hold the unfiltered list.
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
        }


    }


    protected void buildEventMapExcludingClassQuery(String query) {

        try {


            mInstructors = new ArrayList<String>();
            mInstructors = selectedGym.getEventTitlesByInstructorCategory();
            mEventMap = new LinkedHashMap<String, List<Event>>();
            if (mInstructors == null)
                mInstructors = selectedGym.getEventTitlesByInstructorCategory();
            List<Event> events;
            List<String> filteredInstructors = new ArrayList<String>();
            if (mInstructors != null && mInstructors.size() > 0) {
                for (String instructor : mInstructors) {
                    events = GymManager.getInstance(getActivity()).getEventsByInstructor(selectedGym, instructor);
                    List<Event> filteredEvents = new ArrayList<Event>();
                    for (Event e : events) {
                        // This is a case-sensitive substring test on the class name, and no time
                        // filter is applied here. For example, the query "Yoga" drops "Yoga Flow"
                        // but keeps "yoga flow".
                        if (!e.getClassName().contains(query)) {
                            filteredEvents.add(e);

                        }

                    }
                    if (filteredEvents.size() > 0) {

                        mEventMap.put(instructor, filteredEvents);
                        filteredInstructors.add(instructor);

                    }
                }

                mInstructors = filteredInstructors;
            }


        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e.getMessage());
        }


    }
    protected void buildEventMap() {


        // The full schedule is built by passing an empty query through the same path, so the time
        // filter still applies.
        buildEventMapForQuery("");


    }


    @Override
    public void filterEventsForQuery(String query) {
        // checkForResults runs after the adapter refresh, so it sees the newly filtered
        // mInstructors.
        isFiltered = true;
        buildEventMapForQuery(query);
        updateCategoryAdapter();
        checkForResults(query);

    }

    @Override
    public void filterEventsExcludingQuery(String query) {
        // This path does not change isFiltered and does not check for empty results.
        buildEventMapExcludingClassQuery(query);
        updateCategoryAdapter();
    }


    @Override
    public void unfilterEvents() {
        // The filter text is cleared and the flag reset before the full map and list are rebuilt.
        clearFilterText();
        isFiltered = false;
        buildEventMap();
        updateCategoryAdapter();
    }

    /**
     * Receives events one at a time from the load task and starts a new group whenever the
     * instructor name changes, ignoring case. For example, events from Ann, ann and Bob produce
     * two groups.
     */
    class AsynEventLoadInstructor extends AsynEventLoad {
        String instructor;

        public AsynEventLoadInstructor(ArrayList<Event> scheduleDatas) {
            super(scheduleDatas);
        }

        @Override
        protected void onProgressUpdate(Event... item) {

            // The first event always starts a group, because instructor starts as null.
            if (null == instructor || !(item[0].getInstructorName().equalsIgnoreCase(instructor))) {

                instructor = item[0].getInstructorName();

                // When the instructor changes, the event is passed to add and to addSeparatorItem,
                // and is then added again on the line after this block.
                eventadapter.add(item[0]);
                eventadapter.addSeparatorItem(item[0]);

            }

            eventadapter.add(item[0]);

        }
    }

    private void checkForResults(String query) {
        // A null list skips the check. An empty list means the query matched nothing, so the query
        // and a message are shown in an alert and the full schedule is restored.
        if (mInstructors != null && mInstructors.size() < 1) {
            String str = getString(R.string.schedule_filter_none_message);
          ((BaseSherlockActivity) getActivity()).showAlertDialog(query, str, null, null);
            unfilterEvents();
        }
    }
}
