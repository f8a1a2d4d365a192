/*
 * Shows a purchase summary for one MindbodyPurchaseItems under a header string: item name, price,
 * subtotal, a fixed $0.00 tax and the total. Both values come only through the two-argument
 * constructor and are kept across configuration changes by setRetainInstance(true); the
 * no-argument constructor leaves them null. The back and complete-purchase buttons both call
 * onBack, which passes this fragment to the inherited onCancelButtonPressed.
 * gotoPurchaseCompletedView, reached through serverResponse from the BoookClassHandler observer,
 * stacks MindbodyPurchaseCompleteFragment over this one.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.android.migym.reservationflow.view.MindbodyPurchaseCompleteFragment;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyConfirmPurchaseFragment extends MindbodyParentFragment {



    private Button goBack;
    private Button completePurchaseBtn;
    private TextView className;
    private TextView classNameHeader;
    private TextView price;
    private TextView subtotal;
    private TextView tax;
    private TextView total;
    private String classHeader;
    private MindbodyPurchaseItems mindbodyPurchaseItems;


    public EZFacilityMindbodyConfirmPurchaseFragment() {
    }





    public EZFacilityMindbodyConfirmPurchaseFragment(MindbodyPurchaseItems mindbodyPurchaseItems, String classHeader) {
        this.mindbodyPurchaseItems=mindbodyPurchaseItems;
        this.classHeader = classHeader;
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        // Without a parent container no view is built, and the framework then does not call
        // onViewCreated.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(R.layout.activity_purchase_confirm_activity,
                container, false);


        view.findViewById(R.id.mindbody_purchase_confirm_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
        GymConstants.currentFragment = this;
        GymConstants.currentFragmentName = "EZFacilityMindbodyConfirmPurchaseFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are looked up here before initViews reads them, so initViews has to stay after
        // these lookups.
        goBack = (Button) view.findViewById(R.id.btn_purchase_confirm_back);
        completePurchaseBtn = (Button) view.findViewById(R.id.btn_purchase_confirm_compltet_puchase);
        className = (TextView) view.findViewById(R.id.text_purchase_confirm_class_name);
        price = (TextView) view.findViewById(R.id.text_purchase_confirm_price);
        subtotal = (TextView) view.findViewById(R.id.text_purchase_sub_total);
        tax = (TextView) view.findViewById(R.id.text_text_purchase_tax);
        total = (TextView) view.findViewById(R.id.text_text_purchase_grant_total);

        classNameHeader = (TextView) view.findViewById(R.id.text_purchase_confirm_sub_header);

        classNameHeader.setText(classHeader);
        classNameHeader.setTextColor(appTextColor);

        ((TextView) view.findViewById(R.id.text_purchase_confirm_header)).setTextColor(appTextColor);
        Utilities.setButtonBackground(goBack, getActivity());
        setOnClickListener();

        initViews();

    }

    /**
     * Price and subtotal show the raw price string after a dollar sign. The total is the parsed
     * price plus 0.0 turned back into text, so a price of "20" shows "$20" but a total of "$20.0",
     * and "15.5" gives "$15.5" for both.
     */
    private void initViews() {

        className.setTextColor(appTextColor);
        price.setTextColor(appTextColor);
        subtotal.setTextColor(appTextColor);
        tax.setTextColor(appTextColor);
        total.setTextColor(appTextColor);

        className.setText(mindbodyPurchaseItems.itemName);
        price.setText("$" + mindbodyPurchaseItems.price);
        subtotal.setText("$" + mindbodyPurchaseItems.price);
        tax.setText("$0.00");
        // The price string has to parse as a double, or Double.parseDouble throws
        // NumberFormatException.
        Double priceOfClass = Double.parseDouble(mindbodyPurchaseItems.price);
        Double taxValue = Double.parseDouble("0.00");
        total.setText("$" + String.valueOf(priceOfClass + taxValue));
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

    /**
     * Passes this fragment to the parent's cancel handling.
     */
    public void onBack() {
        onCancelButtonPressed(this);
    }


    /**
     * Uses add, not replace, so this fragment stays underneath, and the back-stack entry lets Back
     * pop the completion screen with the slide-left animations.
     */
    private void gotoPurchaseCompletedView() {
        MindbodyPurchaseCompleteFragment mindbodyPurchaseCompleteFragment = new MindbodyPurchaseCompleteFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm
                .beginTransaction();

        transaction
                .setCustomAnimations(R.anim.slide_left_in,
                        R.anim.slide_left_out);

        transaction.add(R.id.mindbody_frame,
                mindbodyPurchaseCompleteFragment,
                "MindbodyPurchaseCompleteFragment")
                .addToBackStack(
                        "MindbodyPurchaseCompleteFragment").commit();
    }

    /**
     * The bookClass argument is not read; any reply leads to the completion view.
     */
    private void serverResponse(MindbodyBookClass bookClass) {
        gotoPurchaseCompletedView();
    }


    class BoookClassHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Replies that arrive after the fragment has left its activity are ignored.
            if (getActivity() != null && isAdded()) {

                MindbodyBookClass bookClass = (MindbodyBookClass) data;
                serverResponse(bookClass);
            }
        }

    }





}
