/*
 * Tells the user that a class must be purchased on the gym's website. It shows the event name
 * passed to the constructor and a description built from a string template, and offers two
 * buttons. Go to website opens MindbodyReserveDialogFragment with the selected event's reservation
 * URL as an argument, and Cancel calls the inherited toScheduleScreen(). Like the other screens in
 * this flow, onResume writes the fragment into GymConstants.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.view.MindbodyReserveDialogFragment;
import com.syterel.com.migym.memberme.R;

public class EZFacilityMindbodyPurchaseMessageFragment extends EZFacilityMindbodyParentFragment{

	private Button btnGoToWebsite;
	private Button btnCancel;
	private TextView textEventName;
	private String eventName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps eventName, which arrives through the constructor, across configuration changes.
		setRetainInstance(true);
		super.init();
	}

	public EZFacilityMindbodyPurchaseMessageFragment(){
	}

	public EZFacilityMindbodyPurchaseMessageFragment(String eventName){
		this.eventName = eventName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// With no parent container the fragment returns no view, and Android then skips
		// onViewCreated, so no widgets or listeners are set up.
		if(container == null){
			view = null;
		}else{
			view = inflater.inflate(R.layout.activity_mindbody_purchase_message_activity, container, false);
			view.findViewById(R.id.mindbody_purchase_message_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseMessageFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnGoToWebsite = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_website);
		btnCancel = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_cancel);
		textEventName = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_class_name);
		textEventName.setText(eventName);

		TextView textDescOne =(TextView)view.findViewById(R.id.text_mindbody_purchase_message_desc_one);
		textDescOne.setTextColor(appTextColor);
		String  chainName = gymConfig.getChain_name();
		// TextUtils.isEmpty treats null and an empty string alike, so a chain with no name falls
		// back to the app name.
		if(TextUtils.isEmpty(chainName)){
			chainName = getResources().getString(R.string.app_name);
		}

		// Every "{1}" in the template is replaced with the chain name, and a template without that
		// placeholder is shown unchanged.
		String descOne = getResources().getString(R.string.mindbody_purchase_message_desc_one).replace("{1}",chainName);
		textDescOne.setText(descOne);


		textEventName.setTextColor(appTextColor);
		Utilities.setButtonBackground(btnCancel,getActivity());
		setOnClickListener();
	}

	/**
	 * Assigns click listeners for the buttons.
	 */
	private void setOnClickListener() {
		btnGoToWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToReservationWebsite();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toScheduleScreen();
			}
		});
	}

	/**
	 * Opens the reservation website in a dialog.
	 */
	private void goToReservationWebsite(){

		// The URL comes from selectedEvent, held by the parent fragment, and is passed as a dialog
		// argument under the key "reserveUrl".
		String url = selectedEvent.getReserve_Class();
		DialogFragment newFragment = MindbodyReserveDialogFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("reserveUrl", url);
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dialog");
	}
}
