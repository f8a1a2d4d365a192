/*
 * Shows a pull-to-refresh, searchable list of instructor names that the user can mark as
 * favorites, starting from a selection passed in the fragment arguments. When the view is created,
 * it checks the inherited refresh flag. If the flag is set, it starts the schedule task and builds
 * the list when the task completes; otherwise it reads the names from gymManager at once. Both
 * paths end in setInstructorsToAdapter, which rebuilds the adapter and reports the selection count
 * to instructorsListener, so setInstructorsListener has to be called before the view is created.
 * Search narrows the list by case-insensitive substring, cancel restores the cached full list, and
 * going back without saving reverts the shared selection to the snapshot taken at creation.
 */
package com.syterel.com.android.migym.favorites.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.favorites.adapter.FavoriteInstructorAdapter;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteInstructorsListener;
import com.syterel.com.android.migym.favorites.view.interfaces.SearchFilterListener;
import com.syterel.com.migym.memberme.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteInstructorsFragment extends FavoritesSetupParentFragment
        implements SearchFilterListener {

    public static final String TAG = "tagFavoriteInstructorsFragment";
    /**
     * Bundle key written by newInstance and read twice in onCreateView, once for the shared
     * selection and once for the snapshot copy.
     */
    private static final String EXTRA_SELECTED_INSTRUCTORS = "selectedInstructorNames";
    private FavoriteInstructorsListener instructorsListener;
    private PullToRefreshListView instructorsListView;
    private FavoriteInstructorAdapter favoriteInstructorAdapter;
    /**
     * Selection as it was when the view was created, restored by onGoBackKeyPressed when the user
     * leaves without saving; it stays an empty list if the passed selection was null or empty.
     */
    private ArrayList<String> temporaryInstructorsList = new ArrayList<String>();
    private TextView placeholderTextView;
    /**
     * Unfiltered names cached for onCancelSearchClicked; only the non-refresh branch of
     * checkIfFavoriteLocationChanged assigns it.
     */
    private List<String> allInstructorsList;

    /**
     * A null or empty list is stored as given; onCreateView then leaves the snapshot empty.
     */
    public static FavoriteInstructorsFragment newInstance(ArrayList<String> selectedInstructors){

        FavoriteInstructorsFragment favoriteInstructorsFragment = new FavoriteInstructorsFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_SELECTED_INSTRUCTORS, selectedInstructors);

        favoriteInstructorsFragment.setArguments(bundle);

        return favoriteInstructorsFragment;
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
        instructorsListView = (PullToRefreshListView) view.findViewById(R.id.favorite_list);
        instructorsListView.setBackgroundColor(backgroundColor);
        placeholderTextView = ((TextView) view.findViewById(R.id.favorite_placeholder_text));
        placeholderTextView.setText(getResources().getString(R.string.myschedule_no_instructors_placeholder));
        placeholderTextView.setTextColor(iconTintColor);

        // The shared selection becomes the argument list itself, and the adapter receives this
        // same object as the previous selection.
        ALL_SELECTED_INSTRUCTORS_LIST = getArguments().getStringArrayList(EXTRA_SELECTED_INSTRUCTORS);

        if (ALL_SELECTED_INSTRUCTORS_LIST != null && ALL_SELECTED_INSTRUCTORS_LIST.size() > 0) {
            // Copying the elements into a new list keeps the snapshot unchanged when the adapter
            // edits the shared selection.
            temporaryInstructorsList = new ArrayList<String>(getArguments().getStringArrayList(EXTRA_SELECTED_INSTRUCTORS));
        }

        // Runs after the list view and placeholder are assigned, because its non-refresh branch
        // fills them straight away.
        checkIfFavoriteLocationChanged();

        setupSearchFilter(view);

        NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview), getActivity(), -1, -1);

        return view;
    }

    private void checkIfFavoriteLocationChanged() {
        // The flag is cleared before the task starts, so the second call from
        // favoriteScheduleAsyncTaskCompleted takes the else branch and shows the list instead of
        // fetching again.
        if (REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API) {
            REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
            showProgressDialog();
            startFavoriteScheduleAsyncTask();
        } else {
            allInstructorsList = readAllInstructorsForLocation("");
            setInstructorsToAdapter(ALL_SELECTED_INSTRUCTORS_LIST, allInstructorsList);
        }
    }

    /**
     * Completion hook for the schedule task; with the flag already false, re-entering the check
     * reads the fresh names from gymManager.
     */
    @Override
    protected void favoriteScheduleAsyncTaskCompleted() {
        super.favoriteScheduleAsyncTaskCompleted();
        dismissProgressDialog();
        checkIfFavoriteLocationChanged();
    }


    /**
     * The argument is cast here, so an object that is not a FavoriteInstructorsListener throws
     * ClassCastException at this call.
     */
    public void setInstructorsListener(Object listener) {
        this.instructorsListener = (FavoriteInstructorsListener) listener;
    }

    /**
     * Example: with names Anna, Bob and Dan, the query "an" keeps Anna and Dan in source order. A
     * whitespace-only query counts as empty through trim(), but any other query is matched
     * untrimmed, so " an" also requires the leading space.
     */
    private List<String> readAllInstructorsForLocation(String filterQuery) {

        List<String> instructors = gymManager.getAllFavoriteInstructorList();
        List<String> allInstructorsList = new ArrayList<String>();
        if (filterQuery.trim().equals("")) {
            allInstructorsList.addAll(instructors);
        } else {
            for (int i = 0; i < instructors.size(); i++) {

                String intructorName = instructors.get(i).toLowerCase();
                if (intructorName.contains(filterQuery.toLowerCase())) {
                    allInstructorsList.add(instructors.get(i));
                }
            }
        }

        return allInstructorsList;
    }

    /**
     * Each call builds a new adapter and replaces the refresh listener, so a search, a cancel or a
     * completed refresh each reset the list view.
     */
    private void setInstructorsToAdapter(ArrayList<String> previousSelection, List<String> instructors) {

        if (instructors == null || instructors.size() == 0) {
            placeholderTextView.setVisibility(View.VISIBLE);
        } else {
            placeholderTextView.setVisibility(View.GONE);
        }

        favoriteInstructorAdapter = new FavoriteInstructorAdapter(getActivity(), R.id.list_item_single_label, instructors, previousSelection, instructorsListener);
        instructorsListView.setAdapter(favoriteInstructorAdapter);
        // A null selection is reported as zero selected.
        instructorsListener.selectedInstructorsCount(previousSelection == null ? 0 : previousSelection.size());

        instructorsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always fetches again, whatever the flag is; when the task completes, the
                // list is rebuilt through favoriteScheduleAsyncTaskCompleted.
                REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
                showProgressDialog();
                startFavoriteScheduleAsyncTask();
                // The pull indicator is hidden after a fixed 1000 ms, while the progress dialog
                // stays until the task-completion hook dismisses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        instructorsListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    public void onGoBackKeyPressed(final boolean saveButtonClicked) {

        dismissProgressDialog();

        // Without saving, the edits made through the shared list are dropped by swapping in the
        // snapshot; after saving, the edited list is kept.
        if(!saveButtonClicked)
            ALL_SELECTED_INSTRUCTORS_LIST = temporaryInstructorsList;

        instructorsListener.onFavoriteInstructorsSelected();
    }

    @Override
    public void onCancelSearchClicked() {
        // Restores the unfiltered names and keeps whatever is currently selected.
        setInstructorsToAdapter(ALL_SELECTED_INSTRUCTORS_LIST, allInstructorsList);
    }

    @Override
    public void onSearchButtonClicked(String searchKeyword) {
        // The filter reads gymManager again on each search instead of filtering the cached
        // allInstructorsList.
        List<String> filtereInstructorsList = readAllInstructorsForLocation(searchKeyword);
        setInstructorsToAdapter(ALL_SELECTED_INSTRUCTORS_LIST, filtereInstructorsList);
    }
}
