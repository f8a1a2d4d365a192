/*
 * Shows the reservations screen. It builds its title from the gym configuration, puts a list into
 * the drawer, and sends Back to the schedules screen.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

public class ReservationsList extends BaseSherlockActivity {
	
	ListView mainList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.init(this);
		
		if(selectedGym!= null &&  null!=selectedGym.getShortName()  &&  !GymConfig.getInstance().isOnlyOneGym() ){
			
			// An aggregate app for a chain with one gym titles the screen with GYM_NAME; otherwise
			// the selected gym's short name is used.
			if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM)
				secondTitle = GymConstants.GYM_NAME+" "+getResources().getString(R.string.slider_Reservations_title);
			else
				  secondTitle = selectedGym.getShortName()+" "+getResources().getString(R.string.slider_Reservations_title);
		}else
			secondTitle = getResources().getString(R.string.slider_Reservations_title);

		setTitle();
		startActivity();
		Utilities.redirectToNotificationsPageIfAny(this);
	}
	
	private void startActivity(){
	}

	@Override
	public void activityInitialzation() {
		
		gymManager.setRunningActivity(this);
		// Inflating with the drawer as parent but without attaching gives the view proper layout
		// params; addView then puts it first.
		View v = getLayoutInflater().inflate(R.layout.activity_news, mDrawerLayout, false);
		mainList = (ListView) v.findViewById(R.id.currentpending_list);
		mainList.setDividerHeight(1);
		mDrawerLayout.addView(v, 0);

	}
	 
	@Override
	public void refreshScreen() {
	
	}
	@Override
	protected boolean shouldGoHomeOnBackPress() {
		// Back opens SchedulesActivity and finishes this screen, and returning false stops any
		// further handling by the base class.
		backScheduleScreen();
		return false;
	}
	
	private void backScheduleScreen(){
		
		Intent i = new Intent(this,SchedulesActivity.class);
		startActivity(i);
		finish();
		// Slides in from the top and out to the bottom, unlike the sideways transitions used
		// elsewhere.
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	

	}
}
