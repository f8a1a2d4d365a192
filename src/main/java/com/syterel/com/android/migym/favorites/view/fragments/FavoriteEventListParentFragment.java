/*
 * Base fragment for the favourites screens and, used directly, their host. init sets up the shared
 * gymManager, favoriteController and background colour. A broadcast receiver registered between
 * onStart and onStop turns each fetch-completed broadcast into a call to the overridable
 * favoriteScheduleAsyncTaskCompleted hook. startFavoriteScheduleAsyncTask starts the
 * favourite-events fetch only under a global running flag. When shown directly, onCreateView
 * places a FavoriteEventListFragment child in its frame.
 */
package com.syterel.com.android.migym.favorites.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.favorites.Services.FavoriteEventsService;
import com.syterel.com.android.migym.favorites.controller.FavoriteController;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class FavoriteEventListParentFragment extends Fragment{
	/**
	 * Set only by the one-argument constructor and handed to the child list fragment in
	 * proceedToFavoritesListFragment.
	 */
	protected boolean refreshFavoriteEventsfromAPI = false;
	protected GymManager gymManager;
	protected FavoriteController favoriteController;
	protected int backgroundColor = Color.WHITE;


	public FavoriteEventListParentFragment(){

	}

	public FavoriteEventListParentFragment(boolean refreshFavoriteEventsfromAPI){
		this.refreshFavoriteEventsfromAPI = refreshFavoriteEventsfromAPI;
	}
	/**
	 * Each call creates a new FavoriteController, so every fragment instance keeps its own scroll
	 * state. It also records the UI fragment's class name in GymManager.CURRENT_OPEN_ACTIVITY.
	 */
	protected void init(Fragment uiFragment){
		gymManager = GymManager.getInstance(getActivity());
		backgroundColor = Utilities.getBackgroundColor();
		favoriteController = new FavoriteController();
		GymManager.CURRENT_OPEN_ACTIVITY = uiFragment.getClass().getName().toString();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorites_base_activity, container, false);
		init(this);
		rootView.setBackgroundColor(backgroundColor);

        proceedToFavoritesListFragment();		
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The host activity must be a FavoritesEventListActivity, or the cast throws
	 * ClassCastException; the same holds for dismissProgressDialog.
	 */
	protected void showProgressDialog(){
		((FavoritesEventListActivity)getActivity()).showProgressDialog();
	}
	
	protected void dismissProgressDialog(){
		((FavoritesEventListActivity)getActivity()).dismissProgressDialog();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with unregistration in onStop, so a completion broadcast sent
		// while the fragment is stopped does not reach it.
		getActivity().registerReceiver(readFavoriteScheduleAsyncListener,  new IntentFilter(GymConstants.READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED));
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(readFavoriteScheduleAsyncListener);
	}
	
	private final BroadcastReceiver readFavoriteScheduleAsyncListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The hook runs only while the fragment is attached.
			if(getActivity() != null && FavoriteEventListParentFragment.this.isAdded()){
				favoriteScheduleAsyncTaskCompleted();
			}	
		}
	};
	
	/**
	 * Does nothing while IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING is set. A fetch starts only when
	 * saved schedule settings exist and hold at least one id under "location_ids", and the flag is
	 * set just before the request.
	 */
	protected void startFavoriteScheduleAsyncTask() {
			if(!GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING ){
				FavoriteEventsService favoriteEventsService = new FavoriteEventsService(getActivity());
				    if(favoriteEventsService.countObservers()>0){
                       favoriteEventsService.deleteObservers();
                     }
					String[] tempLocationIDs;
					Map<String,String[]> myScheduleSettingsMap = null;
					if(Preferences.doesMyScheduleSettingsExist(getActivity())){
						myScheduleSettingsMap = Preferences.getMyScheduleObjects(getActivity());
						if(myScheduleSettingsMap != null){
							ArrayList<String> gymResultIDs = new ArrayList<>();
							tempLocationIDs = myScheduleSettingsMap.get("location_ids");
							gymResultIDs.addAll(Arrays.asList(tempLocationIDs));
							if(gymResultIDs.size() > 0) {
								GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING = true;
								favoriteEventsService.getFavoriteEventsfromAPI(gymResultIDs);
							}
						}
				 	}
			}
	}
	
	/**
	 * Empty hook; subclasses call super, dismiss their dialog and rebind their list.
	 */
	protected  void favoriteScheduleAsyncTaskCompleted(){
		
	}

	private void proceedToFavoritesListFragment(){
		FavoriteEventListFragment favoriteEventListFragment = FavoriteEventListFragment.newInstance(refreshFavoriteEventsfromAPI);
		// The child is added under its TAG and put on the back stack.
		getChildFragmentManager().beginTransaction().addToBackStack(FavoriteEventListFragment.TAG).replace(R.id.favorites_frame, favoriteEventListFragment, FavoriteEventListFragment.TAG).commit();
	}
}
