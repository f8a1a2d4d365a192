/*
 * Tells the user that this booking cannot be made with their current account and offers two ways
 * on: open the class's reservation link in a web dialog, or cancel back to the schedule. The class
 * name comes in through the one-argument constructor and is shown above a description whose {1}
 * placeholder is filled with the chain name, or the app name when the chain name is empty.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * If the user in not a member or the package does not have the account of type
 * what is required for this booking, then this screen is shown
 *
 */
public class MindbodyPurchaseMessageFragment extends MindbodyParentFragment {

    private Button btnGoToWebsite;
    private Button btnCancel;
    private TextView textEventName;
    /**
     * Set only by the one-argument constructor; otherwise null, which leaves the class name text
     * empty.
     */
    private String eventName;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps eventName across configuration changes, since it lives only in a field and not in
        // arguments.
        setRetainInstance(true);
        super.init();
    }

    public MindbodyPurchaseMessageFragment() {
        //empty
    }

    public MindbodyPurchaseMessageFragment(String eventName) {
        this.eventName = eventName;
    }

    /*
     * 1.inflates the layout and applies the background color.
     * 2.returns no view when there is no container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With no container, null is returned and the framework skips onViewCreated, so the
        // lookups there never run against a missing view.
        if (container == null) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.activity_mindbody_purchase_message_activity, container,
                    false);

            view.findViewById(R.id.mindbody_purchase_message_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnGoToWebsite = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_website);
        btnCancel = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_cancel);
        textEventName = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_class_name);
        textEventName.setText(eventName);
        TextView textDescOne = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_desc_one);
        textDescOne.setTextColor(appTextColor);
        String chainName = gymConfig.getChain_name();
        // TextUtils.isEmpty covers both null and empty, so either case falls back to the app name.
        if (TextUtils.isEmpty(chainName)) {
            chainName = getResources().getString(R.string.app_name);
        }

        // Replaces every literal {1} in the description; for example Become a member of {1} with
        // chain Gold reads Become a member of Gold.
        String txt = getResources().getString(R.string.mindbody_purchase_message_desc_one).replace("{1}", chainName);
        textDescOne.setText(txt);
        textEventName.setTextColor(appTextColor);


        Utilities.setButtonBackground(btnCancel, getActivity());
        setOnClickListener();
    }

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

    /*
     * 1.open the reservation website in a dialog
     *
     */
    private void goToReservationWebsite() {
        // The class's reserve link goes to the dialog under the dialog's shared key, which it
        // reads back in onCreateDialog.
        String url = selectedEvent.getReserve_Class();

        DialogFragment newFragment = MindbodyReserveDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(MindbodyReserveDialogFragment.reserveUrl, url);
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "dialog");
    }

}
