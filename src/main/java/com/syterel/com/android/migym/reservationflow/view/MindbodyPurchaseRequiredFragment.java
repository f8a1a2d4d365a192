/*
 * Lists the purchase options for the class being booked and lets the user pick one. The options
 * come from the book-class object given to the two-argument constructor; initViews hands them to
 * an adapter that also holds this fragment, and gotoPurchaseConfirmView stacks a confirm-purchase
 * fragment carrying the chosen item and the class header. Cancel goes back through the inherited
 * cancel handling.
 */
package com.syterel.com.android.migym.reservationflow.view;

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

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.adapters.MindbodyPurchaseAdapter;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * Screen which shows all the list of available purchases for the current login user.<br>
 * 1.user must first need to select a purchase if she wants to book for the chosed class.<br>
 *
 */
public class MindbodyPurchaseRequiredFragment extends MindbodyParentFragment {

    private Button btnCancel;

    private ListView purchaseClassList;
    /**
     * Must be set through the two-argument constructor before the view is built, since initViews
     * reads its purchase item list directly.
     */
    private MindbodyBookClass mindbodyBookClass;

    /**
     * Shown as the sub header and passed on unchanged to the confirm-purchase fragment.
     */
    private String classHeader;

    public MindbodyPurchaseRequiredFragment() {
        //empty
    }

    public MindbodyPurchaseRequiredFragment(MindbodyBookClass bookClass, String classHeader) {
        this.classHeader = classHeader;
        this.mindbodyBookClass = bookClass;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the booking object and the header across configuration changes, as both live only
        // in fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With no container, null is returned and onViewCreated is not called, so none of the list
        // setup runs.
        if (container == null) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.activity_mindbody_purchase_required_activity, container,
                    false);

            view.findViewById(R.id.mindbody_purchase_required_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnCancel = (Button) view.findViewById(R.id.btn_purchase_required_cancel);
        purchaseClassList = (ListView) view.findViewById(R.id.list_class_list);
        TextView subHeader = (TextView) view.findViewById(R.id.text_purchase_required_sub_header);
        subHeader.setText(classHeader);

        TextView header = (TextView)view.findViewById(R.id.text_purchase_required_header);
        header.setTextColor(appTextColor);
        subHeader.setTextColor(appTextColor);

        Utilities.setButtonBackground(btnCancel, getActivity());
        initViews();
        setOnClickListener();
    }

    private void initViews() {
        ArrayList<MindbodyPurchaseItems> purchaseItems = mindbodyBookClass.mindbodyPurchaseItems;
        // The adapter receives this fragment together with the items, so its rows hold a reference
        // back to this screen.
        MindbodyPurchaseAdapter mindbodyPurchaseAdapter = new MindbodyPurchaseAdapter(purchaseItems, this);
        mindbodyPurchaseAdapter.setInflater(getActivity().getLayoutInflater());
        purchaseClassList.setAdapter(mindbodyPurchaseAdapter);

        purchaseClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Row taps only write a debug log; picking an item is not handled by this listener.
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
                Log.d("OnClick", "Purchase items.");
            }
        });
    }

    /*
     * on selecting an account to purchase, method to call the confirm purchase section
     */
    public void gotoPurchaseConfirmView(MindbodyPurchaseItems mindbodyPurchaseItems) {

        // The confirm screen gets the chosen item and the same class header shown here.
        MindbodyConfirmPurchaseFragment purchaseFragment = new MindbodyConfirmPurchaseFragment(mindbodyPurchaseItems, classHeader);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Animations set before add apply to this transaction's enter and exit.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        // add keeps this list in the frame beneath the confirm screen, and the back stack entry
        // lets Back remove the confirm screen and show this list again.
        transaction.add(R.id.mindbody_frame, purchaseFragment, "MindbodyConfirmPurchaseFragment");
        transaction.addToBackStack("MindbodyConfirmPurchaseFragment").commit();
    }

    /*
     * 1.handles going back via the Cancel button
     */
    private void onGoBackKeyPressed() {
        // Passes this fragment to the inherited cancel handler.
        onCancelButtonPressed(this);
    }

    /*
     * 2.Initialize functionality of Cancel button.
     */
    private void setOnClickListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onGoBackKeyPressed();
            }
        });
    }
}
