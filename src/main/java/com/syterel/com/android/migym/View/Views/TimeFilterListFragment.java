/*
 * Lets the user choose time filters for the selected gym from a list, then commit or discard the
 * choice from buttons in a custom action bar. When the view is created, the fragment reads the
 * selected gym's full filter list and its current selection, keeps a copy of the selection, and
 * binds both to a TimeFilterAdapter. Done writes the adapter's selection back to the gym and sets
 * the global time-filter flag. Cancel restores the saved copy. Both then open SchedulesActivity
 * and finish the host activity.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.TimeFilterListener;
import com.syterel.com.android.migym.adapters.TimeFilterAdapter;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class TimeFilterListFragment extends Fragment implements TimeFilterListener {
	private ListView reservationListView;
	private FrameLayout reservationListviewFrame;
	private TimeFilterAdapter reservationListAdapter;
	private GymManager gymManager;
	private View view;
	private ActionBar actionBar;
    /**
     * Snapshot of the gym's selection, taken in initializeListView and put back on Cancel; it
     * stays empty until the view has been created.
     */
    List<String> previouslySelectedTimeFiltersList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment instance, with its fields, survives re-creation of the host activity.
		setRetainInstance(true);
	    // Records this class's name in a static on GymManager as the currently open screen.
	    GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString() ;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container nothing is inflated, so onViewCreated does not run and the list is
		// never built.
		if (container == null) {
			return null;
		}
		GymConstants.currentFragment =this;
		GymConstants.currentFragmentName="TimeFilterListFragment";
		
		View view = inflater.inflate(R.layout.time_filter_list_fragment,
				container, false);
		// The action bar is set up during inflation. setPageTitleWithDoneCancelText casts the host
		// to TimeFilterBaseActivity, so any other host fails with a ClassCastException.
		setPageTitleWithDoneCancelText();

		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.view = view;
		reservationListView = (ListView) view.findViewById(R.id.lvTimeFilterList);
		reservationListviewFrame = (FrameLayout) view.findViewById(R.id.timefilter_listview_frame);
		reservationListviewFrame.setBackgroundColor(Utilities.getBackgroundColor());
		// gymManager must be assigned before initializeListView, which reads the selected gym
		// through it.
		gymManager = GymManager.getInstance(getActivity());
		initializeListView();
		super.onViewCreated(view, savedInstanceState);
	}
		
	private void initializeListView() {

		List<String> allTimeFiltersList = gymManager.getSelectedGym().getAllTimeFiltersList();
	    List<String> selectedTimeFilterslist = gymManager.getSelectedGym().getSelectedTimeFiltersList();
        // A copy: the adapter changes the gym's own list as rows are tapped.
        previouslySelectedTimeFiltersList=  new ArrayList<String>(gymManager.getSelectedGym().getSelectedTimeFiltersList());
	     reservationListAdapter =
			new TimeFilterAdapter(getActivity(), R.id.list_item_single_label, allTimeFiltersList,selectedTimeFilterslist,this);
	    reservationListView.setAdapter(reservationListAdapter);
	}
	
	/** Go back to Home page **/
	public void backToHomepage() {
		Intent intent = new Intent(getActivity(), HomeActivity.class);

		startActivity(intent);

		getActivity().finish();
		 getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
	}
	
	 
    
    /**
     * In the custom action bar, sub_title_1 becomes Cancel and sub_title_2 becomes Done. Done only
     * has its visibility and colour set, so its text comes from the layout.
     */
    protected void setPageTitleWithDoneCancelText() {
	
		
		actionBar = ((TimeFilterBaseActivity) getActivity()).getSupportActionBar();
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_with_done_cancel_text);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities
				.getSupportActionBarBackground()));
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));
		View customActionbarView = actionBar.getCustomView();
		// Remove the toolbar's padding and insets so the custom view fills it.
		Toolbar parent =(Toolbar) customActionbarView.getParent();
		parent.setPadding(0, 0, 0, 0);
		parent.setContentInsetsAbsolute(0,0);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		
		
		TextView mainTitle = (TextView) customActionbarView
				.findViewById(R.id.action_bar_main_title);
		mainTitle.setText(getActivity().getResources().getString(R.string.timefilters_title));
		mainTitle.setTextColor(Utilities.getTitleTextColor());


		final TextView doneText = (TextView) customActionbarView
				.findViewById(R.id.action_bar_sub_title_2);
		doneText.setVisibility(View.VISIBLE);
		doneText.setTextColor(Utilities.getTitleTextColor());
		
		TextView cancelText = (TextView) customActionbarView
				.findViewById(R.id.action_bar_sub_title_1);
		cancelText.setVisibility(View.VISIBLE);
		cancelText.setText(getActivity().getResources().getString(R.string.cancel));
		cancelText.setTextColor(Utilities.getTitleTextColor());

		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processDoneTextClickedEvent();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				goToSchedulesActivity(true);
			}
		});
	}
    
    /** handle done text click event**/
	private void processDoneTextClickedEvent() {
		
		// The selection is read from the adapter only here. For example, two ticked filters give
		// size 2, so the flag is set true; an empty selection sets it false.
		gymManager.getSelectedGym().setSelectedTimeFiltersList(reservationListAdapter.getSelectedTimeFilterList());
		if(gymManager.getSelectedGym().getSelectedTimeFiltersList().size()>0){
			GymConfig.getInstance().setIsTimeFilterON(true);
		}
		else {
			GymConfig.getInstance().setIsTimeFilterON(false);
		}
		goToSchedulesActivity(false);
	}
	
	 
	 /**
	  * One flag drives two things: on Cancel (true) the snapshot replaces the gym's selection, and
	  * the same value is sent as the "RefreshFavorites" extra (false on Done).
	  */
	 private void goToSchedulesActivity(boolean isCancelButtonClicked){
		 
		 if(isCancelButtonClicked){
			 gymManager.getSelectedGym().setSelectedTimeFiltersList(previouslySelectedTimeFiltersList);
			 
		 }
		 
		 Intent schedulesListintent = new Intent(getActivity(),SchedulesActivity.class);
		 schedulesListintent.putExtra("RefreshFavorites", isCancelButtonClicked);
		  startActivity(schedulesListintent);
		  // Finishing the host means Back from the schedules screen does not return to this list.
		  getActivity().finish();
		  getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
		 
	 }


	 @Override
	public void timeFilterSelected(List<String> totalSelectedTimeFilters) {
		
	}
	
}
