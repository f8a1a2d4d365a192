/*
 * Shows a pull-to-refresh, searchable list of gym locations that the user can mark as favorites,
 * starting from a serialized selection and device coordinates passed in the arguments. Unlike the
 * instructor screen, it reads the locations from gymManager synchronously in onCreateView. A pull
 * fetches the chain gyms again, and chainGymsFromAPIAsyncTaskCompleted rebuilds the list.
 * setLocationsToAdapter annotates each Gym with a distance, sorting by it when coordinates are
 * known, before rebuilding the adapter. Going back without saving reverts the shared selection to
 * the creation-time snapshot, and the listener is told whether any location remains selected.
 */
package com.syterel.com.android.migym.favorites.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.favorites.adapter.FavoriteLocationsAdapter;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteLocationsListener;
import com.syterel.com.android.migym.favorites.view.interfaces.SearchFilterListener;
import com.syterel.com.migym.memberme.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLocationsFragment extends FavoritesSetupParentFragment
        implements SearchFilterListener {

    public static final String TAG = "tagSelectFavoriteLocationsFragment";
    /**
     * Bundle key for the selection, stored as a Serializable ArrayList of Gym.
     */
    private static final String EXTRA_GYM_LIST = "selectedGyms";
    private static final String EXTRA_DEVICE_LONGITUDE = "extraDeviceLongitude";
    private static final String EXTRA_DEVICE_LATITUDE = "extraDeviceLatitude";
    private PullToRefreshListView locationsView;
    private FavoriteLocationsAdapter adapter;
    private boolean isLoadLocationsFromAPI = false;
    private FavoriteLocationsListener locationsListener;
    /**
     * Creation-time copy of the selection, restored by onGoBackKeyPressed when leaving unsaved; it
     * stays empty if the passed selection was null or empty.
     */
    private ArrayList<Gym> temporaryLocationsList = new ArrayList<Gym>();
    private TextView placeholderTextView;
    /**
     * Unfiltered locations cached for onCancelSearchClicked, refreshed on creation and after each
     * chain-gym fetch.
     */
    private List<Gym> allLocations;
    /**
     * Both coordinates are read back from the arguments on every setLocationsToAdapter call rather
     * than being set once.
     */
    private double deviceLongitude;
    private double deviceLatitude;


    /**
     * The signature takes longitude before latitude; each value goes under its own key, so only
     * the caller's argument order matters.
     */
    public static FavoriteLocationsFragment newInstance(ArrayList<Gym> selectedResultIds, double longitude, double latitude) {
        FavoriteLocationsFragment fragment = new FavoriteLocationsFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_GYM_LIST, selectedResultIds);
        args.putDouble(EXTRA_DEVICE_LATITUDE, latitude);
        args.putDouble(EXTRA_DEVICE_LONGITUDE, longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.init(this);
        View view = inflater.inflate(R.layout.favorite_selcection_layout, container, false);
        view.setBackgroundColor(backgroundColor);

        ALL_SELECTED_LOCATIONS_LIST = (ArrayList<Gym>) getArguments().getSerializable(EXTRA_GYM_LIST);
        if (ALL_SELECTED_LOCATIONS_LIST != null && ALL_SELECTED_LOCATIONS_LIST.size() > 0) {
            // The elements are copied into a new list, so the snapshot is unaffected when the
            // adapter edits the shared selection.
            temporaryLocationsList = new ArrayList<Gym>((ArrayList<Gym>) getArguments().getSerializable(EXTRA_GYM_LIST));
        }

        // Clears the inherited flag that FavoriteInstructorsFragment checks to decide whether to
        // fetch schedule data.
        REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
        // Loading needs no views, so it can run before the list view is looked up.
        allLocations = readFilteredLocationsForGym("");

        locationsView = (PullToRefreshListView) view.findViewById(R.id.favorite_list);
        locationsView.setBackgroundColor(backgroundColor);
        placeholderTextView = ((TextView) view.findViewById(R.id.favorite_placeholder_text));
        placeholderTextView.setText(getResources().getString(R.string.myschedule_no_locations_placeholder));
        placeholderTextView.setTextColor(iconTintColor);

        setLocationsToAdapter(ALL_SELECTED_LOCATIONS_LIST, allLocations);

        setupSearchFilter(view);

        NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview), getActivity(), -1, -1);

        return view;
    }

    @Override
    protected void chainGymsFromAPIAsyncTaskCompleted() {
        // Rebuilds from the freshly fetched gyms and updates the cached allLocations used by
        // cancel-search.
        allLocations = readFilteredLocationsForGym("");
        setLocationsToAdapter(ALL_SELECTED_LOCATIONS_LIST, allLocations);
        dismissProgressDialog();
    }

    /**
     * Example: for the query "fit", gyms named "FitHub" and "Core" yield only FitHub. This filter
     * does not trim, so a whitespace-only query goes through substring matching instead of
     * returning everything.
     */
    private List<Gym> readFilteredLocationsForGym(String filterQuery) {

        List<Gym> locations = gymManager.getAllGymLocations();

        List<Gym> filteredLocationList = new ArrayList<Gym>();
        if (filterQuery.equals("")) {
            filteredLocationList.addAll(locations);
        } else {
            for (int i = 0; i < locations.size(); i++) {

                String gymName = locations.get(i).getName().toLowerCase();
                if (gymName.contains(filterQuery.toLowerCase())) {
                    filteredLocationList.add(locations.get(i));
                }
            }
        }
        return filteredLocationList;
    }

    private void setLocationsToAdapter(ArrayList<Gym> previousSelection, List<Gym> locations) {

        if (locations == null || locations.size() == 0) {
            placeholderTextView.setVisibility(View.VISIBLE);
        } else {
            placeholderTextView.setVisibility(View.GONE);
        }

        // A missing coordinate defaults to 0, and if either coordinate equals 0 the distance
        // branch is skipped.
        deviceLatitude = getArguments().getDouble(EXTRA_DEVICE_LATITUDE, 0);
        deviceLongitude = getArguments().getDouble(EXTRA_DEVICE_LONGITUDE, 0);
        if (locations != null) {
            if (deviceLatitude != 0 && deviceLongitude != 0) {
                for (Gym gym : locations) {
                    // Each Gym is passed the device coordinates and the country of the current
                    // locale.
                    Utilities.setGymDistance(gym, deviceLatitude, deviceLongitude, getResources().getConfiguration().locale.getCountry());
                }
                // The sort works in place on the given list, so when it is allLocations, the
                // cached order itself changes.
                Utilities.sortListByDistance(locations);
            } else {
                for (Gym gym : locations) {
                    // Zeroing the distance keeps no value from an earlier computation on these
                    // shared Gym objects.
                    gym.setDistance(0.0);
                }
            }

            // For null locations no new adapter is built, so the previous adapter, or null on
            // first use, is set again below.
            this.adapter = new FavoriteLocationsAdapter(getActivity(), R.id.favorite_locations_item_name, locations, previousSelection, locationsListener);

        }

        locationsView.setAdapter(adapter);
        // Unlike in the instructor screen, a missing listener is tolerated here and just skips the
        // count.
        if (locationsListener != null)
            locationsListener.selectedLocationsCount(previousSelection == null ? 0 : previousSelection.size());


        locationsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The fetch result arrives in chainGymsFromAPIAsyncTaskCompleted, which rebuilds
                // the list and dismisses the dialog.
                getChainGymsFromAPI(getActivity());
                // The pull indicator hides after a fixed 1000 ms, whether or not the fetch has
                // completed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locationsView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    public void setLocationsListener(Object listener) {
        // Casting throws ClassCastException if the object is not a FavoriteLocationsListener.
        this.locationsListener = (FavoriteLocationsListener) listener;
    }


    public void onGoBackKeyPressed(final boolean saveButtonClicked) {

        dismissProgressDialog();

        if (!saveButtonClicked)
            ALL_SELECTED_LOCATIONS_LIST = temporaryLocationsList;

        // The listener is told whether any location is still selected: a non-empty list calls
        // locationsChosen and an empty one calls allLocationsCleared.
        if (ALL_SELECTED_LOCATIONS_LIST.size() > 0) {
            locationsListener.locationsChosen();
        } else {
            locationsListener.allLocationsCleared();
        }
    }

    @Override
    public void onCancelSearchClicked() {
        // Restores the unfiltered cached locations while keeping the current selection.
        setLocationsToAdapter(ALL_SELECTED_LOCATIONS_LIST, allLocations);
    }

    @Override
    public void onSearchButtonClicked(String searchKeyword) {
        List<Gym> filteredLocationList = readFilteredLocationsForGym(searchKeyword);
        setLocationsToAdapter(ALL_SELECTED_LOCATIONS_LIST, filteredLocationList);
    }

}
