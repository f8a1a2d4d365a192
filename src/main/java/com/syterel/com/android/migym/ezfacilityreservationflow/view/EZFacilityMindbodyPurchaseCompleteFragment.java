/*
 * Shows the booking-success screen at the end of the reservation flow. The constructor stores the
 * class name, and onViewCreated puts a localized success message in front of it. One button calls
 * the inherited addToCalendar() and the other returns to SchedulesActivity. onResume records the
 * fragment in the static GymConstants fields so other code can find the screen that is showing.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;

public class EZFacilityMindbodyPurchaseCompleteFragment extends EZFacilityMindbodyParentFragment{

	private TextView textClassBooked;
	private Button addToCalendar;
	private Button done;
	/**
	 * Set only by the one-argument constructor and read in onViewCreated.
	 */
	private String className;

	public EZFacilityMindbodyPurchaseCompleteFragment(){

	}

	public EZFacilityMindbodyPurchaseCompleteFragment(String className) {
		this.className = className;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps className across configuration changes, because it comes
		// from the constructor and not from fragment arguments.
		setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v =  inflater.inflate(R.layout.activity_mindbody_purchase_complete_activity, container, false);
		v.findViewById(R.id.mindbody_purchase_complete_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is updated on every resume, not on create, so the static record points at whichever
		// fragment most recently came to the front.
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseCompleteFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		done= (Button) view.findViewById(R.id.btn_purchase_complete_done);
		textClassBooked = (TextView) view.findViewById(R.id.mindbody_book_success_class_name);
		// The success string and the class name are joined with no separator, so any spacing must
		// be inside the resource string.
		textClassBooked.setText(getResources().getString(R.string.mindbody_book_successfully_booked)+className);
		textClassBooked.setTextColor(appTextColor);
		addToCalendar = (Button) view.findViewById(R.id.btn_purchase_complete_add_calendar);

		Utilities.setButtonBackground(done,getActivity());
		setOnClickListener();
	}

	/**
	 * Assigns click listeners for the buttons.
	 */
	private void setOnClickListener() {
		addToCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addToCalendar();
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backScheduleScreen();

			}
		});
	}



	/**
	 * Redirect to schedule screen
	 */

	public void backScheduleScreen(){
		// SchedulesActivity is started before the host activity finishes, and the transition
		// override follows both calls so it applies to this switch.
		Intent intent = new Intent(getActivity(),SchedulesActivity.class);		
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
