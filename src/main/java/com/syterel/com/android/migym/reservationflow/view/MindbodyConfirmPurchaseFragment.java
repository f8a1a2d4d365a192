/*
 * Shows the confirm-purchase screen for one MindbodyPurchaseItems entry inside the reservation
 * flow. onCreateView inflates the layout and tints its background. onViewCreated binds the views,
 * colours the headers with the inherited appTextColor and wires the buttons, and initViews fills
 * in name, price, subtotal, a fixed zero tax and a total. Both buttons leave through onBack, which
 * hands this fragment to the inherited onCancelButtonPressed.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

public class MindbodyConfirmPurchaseFragment extends MindbodyParentFragment {

	private Button goBack;
	private Button completePurchaseBtn;
	private TextView className;
	private TextView price;
	private TextView subtotal;
	private TextView tax;
	private TextView total;
	private TextView classNameHeader;
	private MindbodyPurchaseItems mindbodyPurchaseItems;
	private String classHeader;

	/**
	 * The item and header are held only in fields; setRetainInstance in onCreate is what keeps
	 * them across activity recreation.
	 */
	public MindbodyConfirmPurchaseFragment(MindbodyPurchaseItems mindbodyPurchaseItems, String classHeader ) {
		this.mindbodyPurchaseItems = mindbodyPurchaseItems;
		this.classHeader = classHeader;
	}
	
	/**
	 * Leaves both fields null, while initViews dereferences mindbodyPurchaseItems whenever the
	 * view is created.
	 */
	public MindbodyConfirmPurchaseFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the constructor-supplied item and header, which are not
		// saved to a bundle, when the activity is recreated.
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no UI, and onViewCreated is not called.
		if(container == null)
		    return null;
		
		View parent = inflater.inflate(
			R.layout.activity_purchase_confirm_activity, container, false);
		parent.findViewById(R.id.mindbody_purchase_confirm_top_layout).setBackgroundColor(
				Utilities.getBackgroundColor());
		return parent;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		goBack=(Button)view.findViewById(R.id.btn_purchase_confirm_back);
		completePurchaseBtn = (Button)view.findViewById(R.id.btn_purchase_confirm_compltet_puchase);
		className = (TextView)view.findViewById(R.id.text_purchase_confirm_class_name);
		price = (TextView)view.findViewById(R.id.text_purchase_confirm_price);
		subtotal = (TextView)view.findViewById(R.id.text_purchase_sub_total);
		tax = (TextView)view.findViewById(R.id.text_text_purchase_tax);
		total = (TextView)view.findViewById(R.id.text_text_purchase_grant_total);
		classNameHeader = (TextView)view.findViewById(R.id.text_purchase_confirm_sub_header);
		classNameHeader.setText(classHeader);
		classNameHeader.setTextColor(appTextColor);
		TextView confirmPurchaseHeader = (TextView)view.findViewById(R.id.text_purchase_confirm_header);
		confirmPurchaseHeader.setTextColor(appTextColor);
		
		// Only the back button gets the shared button background; the complete purchase button
		// keeps its layout styling.
		Utilities.setButtonBackground(goBack, getActivity());
		// The views must be bound above before listeners are set and initViews runs, since both
		// read these fields.
		setOnClickListener();
		initViews();
	}
	// Setting the text and text color of the views
	private void initViews() {
		className.setTextColor(appTextColor);
		price.setTextColor(appTextColor);
		subtotal.setTextColor(appTextColor);
		tax.setTextColor(appTextColor);
		total.setTextColor(appTextColor);
		className.setText(mindbodyPurchaseItems.itemName);
		// Price and subtotal echo the raw price string with a dollar sign, while the total is
		// reformatted through Double: price "15" shows "$15" but a total of "$15.0", and "12.50"
		// gives a total of "$12.5".
		price.setText("$" + mindbodyPurchaseItems.price);
		subtotal.setText("$" + mindbodyPurchaseItems.price);
		tax.setText("$0.00");
		// price must parse as a number; a non-numeric value throws NumberFormatException and null
		// throws NullPointerException, aborting view setup.
		Double priceOfClass = Double.parseDouble(mindbodyPurchaseItems.price);
		Double taxValue = Double.parseDouble("0.00");
		Double totalValue = priceOfClass + taxValue;
		
		total.setText("$" + String.valueOf(totalValue));
	}
	
	private void setOnClickListener() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		completePurchaseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	private void onBack() {
		onCancelButtonPressed(MindbodyConfirmPurchaseFragment.this);
	}
	
	private void gotoPurchaseCompletedView() {
		MindbodyPurchaseCompleteFragment mindbodyPurchaseCompleteFragment = new MindbodyPurchaseCompleteFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        ft.add(R.id.mindbody_frame, mindbodyPurchaseCompleteFragment,"MindbodyPurchaseCompleteFragment");
        ft.addToBackStack("MindbodyPurchaseCompleteFragment").commit();
	}
	
	private void serverResponse(MindbodyBookClass mindbodyBookClass) {
		gotoPurchaseCompletedView();
	}
	class BoookClassHandler implements Observer {
    @Override
    public void update(Observable observable, Object data) {
    	if(getActivity() == null || !isAdded()) {
			return;
		}
        MindbodyBookClass mindbodyBookClass = (MindbodyBookClass) data;
        serverResponse(mindbodyBookClass);
    }
}
}
