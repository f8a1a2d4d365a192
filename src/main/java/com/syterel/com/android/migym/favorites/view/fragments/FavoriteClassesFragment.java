/*
 * Shows every class that can be favourited, with the user's current picks marked and a keyword
 * search over the class names. On view creation it reads the picks from the fragment arguments
 * into the shared ALL_SELECTED_CLASSES_LIST and keeps a separate copy. It then either binds the
 * class list from gymManager or, when REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API is set, starts the
 * favourite-schedule fetch and binds once the completion callback reruns the same check. The
 * search callbacks rebuild the adapter from a filtered or the unfiltered list, and the back key
 * can put the copy back before notifying the listener.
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
import com.syterel.com.android.migym.favorites.adapter.FavoriteClassesAdapter;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteClassesListener;
import com.syterel.com.android.migym.favorites.view.interfaces.SearchFilterListener;
import com.syterel.com.migym.memberme.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteClassesFragment extends FavoritesSetupParentFragment implements SearchFilterListener{

	private FavoriteClassesAdapter favoriteClassesAdapter;
	public static final String TAG = "tagFavoriteClassesFragment";
	private PullToRefreshListView classesListView;
	private static final String EXTRA_SELECTED_CLASSES = "selectedClassNames";
	private FavoriteClassesListener favoriteClassesListener;
	private TextView placeholderTextView;
	/**
	 * Snapshot of the picks the screen opened with, restored by onGoBackKeyPressed when the user
	 * leaves without saving; stays the empty field value when the arguments hold no picks.
	 */
	private ArrayList<String> temporaryClassesList = new ArrayList<>();
    /**
     * Unfiltered class list used by onCancelSearchClicked; it stays null until the non-refresh
     * branch of checkIfFavoriteLocationChanged has run.
     */
    private List<String> allClassesList;
	
	/**
	 * Picks travel in the arguments Bundle, which onCreateView reads back under
	 * EXTRA_SELECTED_CLASSES.
	 */
	public static FavoriteClassesFragment newInstance(ArrayList<String> selectedClasses){
		FavoriteClassesFragment favoriteClassesFragment = new FavoriteClassesFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_SELECTED_CLASSES, selectedClasses);
		favoriteClassesFragment.setArguments(bundle);
		return favoriteClassesFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.init(this);
		View view = inflater.inflate(R.layout.favorite_selcection_layout, container, false);
		view.setBackgroundColor(backgroundColor);
		classesListView = (PullToRefreshListView) view.findViewById(R.id.favorite_list);
		classesListView.setBackgroundColor(backgroundColor);
		placeholderTextView = (TextView)view.findViewById(R.id.favorite_placeholder_text);
		placeholderTextView.setText(getResources().getString(R.string.myschedule_no_classes_placeholder));
		placeholderTextView.setTextColor(iconTintColor);
		
		// A new ArrayList is built for the snapshot so it is never the same object as
		// ALL_SELECTED_CLASSES_LIST.
		ALL_SELECTED_CLASSES_LIST = getArguments().getStringArrayList(EXTRA_SELECTED_CLASSES);
		if(ALL_SELECTED_CLASSES_LIST != null && ALL_SELECTED_CLASSES_LIST.size() > 0) {
			temporaryClassesList = new ArrayList<>(getArguments().getStringArrayList(EXTRA_SELECTED_CLASSES));
		}

		checkIfFavoriteLocationChanged();
		setupSearchFilter(view);

		NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview),getActivity(),-1,-1);
		return view;
	}

	/**
	 * The flag is cleared before the fetch starts, so the rerun from
	 * favoriteScheduleAsyncTaskCompleted takes the else branch and binds the list. An empty
	 * keyword makes readAllClassesForLocation return the full list.
	 */
	private void checkIfFavoriteLocationChanged() {
		if(REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API) {
			REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
			showProgressDialog();
			startFavoriteScheduleAsyncTask();
		} else {
			allClassesList = readAllClassesForLocation("");
			setClassesToAdapter(ALL_SELECTED_CLASSES_LIST, allClassesList);
		}
	}

	/**
	 * Dismisses the dialog opened before the fetch, then rebinds through
	 * checkIfFavoriteLocationChanged.
	 */
	@Override
	protected void favoriteScheduleAsyncTaskCompleted() {
		super.favoriteScheduleAsyncTaskCompleted();
		dismissProgressDialog();
		checkIfFavoriteLocationChanged();
	}

	/**
	 * The cast throws ClassCastException for an object that does not implement
	 * FavoriteClassesListener. setClassesToAdapter calls the listener every time, so it must be
	 * set before the view is created.
	 */
	public void setClassesListener(Object listener){
		favoriteClassesListener = (FavoriteClassesListener)listener;
	}

	/**
	 * An empty keyword returns gymManager's list itself, which may be null. Any other keyword
	 * gives a new list of case-insensitive substring matches, for example "yo" keeps "Yoga" and
	 * "Power Yoga", and a null or empty source gives an empty list. The keyword itself must not be
	 * null.
	 */
	private List<String> readAllClassesForLocation(String searchKeyword) {
        List<String> allClasses = gymManager.getAllFavoriteCategorySubcategoryList();
        List<String> classList = new ArrayList<>();

        if (searchKeyword.equals("")) {
            classList =  allClasses;
        }
        else if (allClasses != null && allClasses.size() > 0) {
            for (int i = 0; i < allClasses.size(); i++) {
                if (allClasses.get(i).toLowerCase().contains(searchKeyword.toLowerCase())) {
                    classList.add(allClasses.get(i));
                }
            }
        }
        return classList;
	}

	private void setClassesToAdapter(ArrayList<String> previousSelected,List<String> classes) {
        // A null or empty list shows the placeholder text and still binds an adapter with that
        // list.
        if(classes == null || classes.size() == 0){
        	placeholderTextView.setVisibility(View.VISIBLE);
        }else{
        	placeholderTextView.setVisibility(View.GONE);
        }
        favoriteClassesAdapter = new FavoriteClassesAdapter(getActivity(), R.id.list_item_single_label,classes, previousSelected, favoriteClassesListener);
        classesListView.setAdapter(favoriteClassesAdapter);
        // A null selection is reported as a count of 0.
        favoriteClassesListener.selectedClassesCount(previousSelected == null? 0 : previousSelected.size());
        
	    // The refresh listener is replaced on every bind.
	    classesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the flag keeps the completion rerun on the binding branch.
                REFRESH_CLASSES_AND_INSTRUCTORS_FROM_API = false;
                showProgressDialog();
                startFavoriteScheduleAsyncTask();
				
				// The pull indicator is closed after a fixed second, whether or not the fetch has
				// finished.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						classesListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	    
	}
	
	/**
	 * Without save, the shared list is replaced by the opening snapshot. Opening with [A], ticking
	 * B and going back leaves [A]. The listener is told in both cases.
	 */
	public void onGoBackKeyPressed(boolean clickedSaveButton) {
		dismissProgressDialog();
		if(!clickedSaveButton) {
			ALL_SELECTED_CLASSES_LIST = temporaryClassesList;
		}
		favoriteClassesListener.onFavoriteClassesSelected();
	}

	@Override
	public void onCancelSearchClicked() {
        this.setClassesToAdapter(ALL_SELECTED_CLASSES_LIST, allClassesList);
	}

	@Override
	public void onSearchButtonClicked(String keyword) {
		List<String> allClasses = readAllClassesForLocation(keyword);
		this.setClassesToAdapter(ALL_SELECTED_CLASSES_LIST, allClasses);
	}
}
