/*
 * Lists the purchase options offered when a booking requires buying first. The two-argument
 * constructor supplies a MindbodyBookClass and a header. onViewCreated shows the header and fills
 * the ListView from the book class's purchase items through EZFacilityMindbodyPurchaseAdapter,
 * which is also given this fragment. gotoPurchaseConfirmView pushes a confirmation fragment on top
 * of the list. Cancel goes through onGoBackKeyPressed, which hands this fragment to the inherited
 * onCancelButtonPressed.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.adapters.EZFacilityMindbodyPurchaseAdapter;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

public class EZFacilityMindbodyPurchaseRequiredFragment extends EZFacilityMindbodyParentFragment{

	private Button btnCancel;
	/**
	 * Provided only by the two-argument constructor. initViews reads its purchase items, so the
	 * fragment must be built with that constructor before its view is created.
	 */
	private MindbodyBookClass mindbodyBookClass;
	private String classHeader;
	private ListView purchaseClassList; 

	public EZFacilityMindbodyPurchaseRequiredFragment(){
	}

	public EZFacilityMindbodyPurchaseRequiredFragment(MindbodyBookClass mindbodyBookClass,String classHeader){
		this.classHeader = classHeader;
		this.mindbodyBookClass = mindbodyBookClass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance preserves the fields set by the constructor across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// No container means no view, so onViewCreated, and with it initViews, never runs.
		if(container == null){
			view = null;
		}else{
			view = inflater.inflate(R.layout.activity_mindbody_purchase_required_activity, container, false);
			view.findViewById(R.id.mindbody_purchase_required_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseRequiredFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnCancel = (Button) view.findViewById(R.id.btn_purchase_required_cancel);
		purchaseClassList = (ListView) view.findViewById(R.id.list_class_list);
		TextView subHeader = (TextView) view.findViewById(R.id.text_purchase_required_sub_header);
		// classHeader is shown here as the sub-header and is also passed on to the confirmation
		// screen.
		subHeader.setText(classHeader);
		TextView header = (TextView) view.findViewById(R.id.text_purchase_required_header); 
		header.setTextColor(appTextColor);
		subHeader.setTextColor(appTextColor);
		Utilities.setButtonBackground(btnCancel,getActivity());
		initViews();
		setOnClickListener();
	}

	/**
	 * Sets the adapter for purchase class list
	 */
	private void initViews(){
		ArrayList<MindbodyPurchaseItems> purchaseItems = mindbodyBookClass.mindbodyPurchaseItems;
		// The adapter receives this fragment along with the items, which gives it a reference to
		// the screen that owns the list.
		EZFacilityMindbodyPurchaseAdapter mindbodyPurchaseAdapter = new EZFacilityMindbodyPurchaseAdapter(purchaseItems,this);
		mindbodyPurchaseAdapter.setInflater(getActivity().getLayoutInflater());
		purchaseClassList.setAdapter(mindbodyPurchaseAdapter);
		// Row taps only write a debug log; tapping a list row does not open the confirmation
		// screen.
		purchaseClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
				Log.d("OnClick","Purchase items.");
			}
		});
	}

	/**
	 * Redirects to the purchase confirmation screen.
	 * @param mindbodyPurchaseItems Selected to purchase of mindbodyPurchaseItem object. 
	 */
	public void gotoPurchaseConfirmView(MindbodyPurchaseItems mindbodyPurchaseItems) {

		EZFacilityMindbodyConfirmPurchaseFragment purchaseFragment= 
				new EZFacilityMindbodyConfirmPurchaseFragment(mindbodyPurchaseItems,classHeader);
		FragmentManager fm = getFragmentManager();  
		FragmentTransaction transaction = fm.beginTransaction();								 
		// The animations are set before add so they apply to this transaction.
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		// Using add instead of replace keeps the list underneath, and the back-stack entry lets a
		// back press pop the confirmation screen and show the list again.
		transaction.add(R.id.mindbody_frame,purchaseFragment, "MindbodyConfirmPurchaseFragment");
		transaction.addToBackStack("MindbodyConfirmPurchaseFragment").commit();
	}

	/**
	 * Default action perform when Cancel button, device back button is pressed.
	 */
	public void onGoBackKeyPressed() {
		// The Cancel button also routes through here, so the back key and Cancel take the same
		// path into the parent's cancel handling.
		onCancelButtonPressed(this);
	}

	/**
	 * Assigns click listener for the cancel button.
	 */

	private void setOnClickListener(){
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGoBackKeyPressed();
			}
		});
	}
}
