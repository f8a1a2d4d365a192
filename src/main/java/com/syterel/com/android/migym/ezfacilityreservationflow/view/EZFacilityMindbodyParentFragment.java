/*
 * Base fragment for the booking flow. init() copies the gym manager, config, selected gym,
 * selected event and theme text color into protected fields that subclasses read, so a subclass
 * must call it before using those fields; the login fragment does this in onCreate. The other
 * helpers add follow-up screens into R.id.mindbody_frame on the back stack, remove a screen, show
 * alerts, return to the schedule activity, and add the selected event to the calendar while
 * logging an analytics event.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EZFacilityMindbodyParentFragment extends Fragment {
    protected GymConfig gymConfig;
    protected GymManager gymManager;
    protected Gym selectedGym;
    protected Event selectedEvent;
    protected int appTextColor;


    /**
     * Needs an attached activity. The values are a snapshot, so a later change of gym or event is
     * not seen until init is called again.
     */
    protected void init() {
        gymManager = GymManager.getInstance(getActivity());
        gymConfig = GymConfig.getInstance();
        selectedGym = gymManager.getSelectedGym();
        selectedEvent = gymManager.getSelectedEvent();
        appTextColor = gymConfig.getTheme_text_color();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Default layout; subclasses such as the login fragment override this method.
        View v = inflater.inflate(R.layout.activity_mindbody_parent_activity,
                container, false);
        return v;
    }

    /**
     * Removes the given fragment and pops the back stack
     */
    public void onCancelButtonPressed(Fragment currentFragment) {
        // A null fragment does nothing; otherwise the fragment is removed and the newest
        // back-stack entry is popped as well.
        if (currentFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            transaction.remove(currentFragment).commit();
            fm.popBackStack();
        }
    }

    /**
     * createOkAlert takes the message first, so actionName goes in the second argument, the slot
     * the login fragment fills with a header string.
     */
    protected void createAlert(String actionName,
                               String message) {

        DialogUtils dialogUtils = new DialogUtils(getActivity());
        dialogUtils.createOkAlert(message, actionName);
    }

    /**
     * @param alertString - message to display
     * @param alertType   - alert type (Auto recovery, info)
     */
    protected void showInfoAlertMessage(View view, String alertString, String alertType) {
        // Runs the offline check on the view before the host shows the info alert; the host must
        // be a BaseSherlockActivity or the cast throws.
        NetworkUtil.showAlertIfOffline(view, (BaseSherlockActivity) getActivity(), -1, -1);
        ((BaseSherlockActivity) getActivity()).showInfoAlertMessage(view,alertString,alertType);
    }

    /**
     * @param responseMessage class header passed to the purchase message screen
     */

    protected void goToPurchaseMessageView(String responseMessage) {
        // Adds the screen over the current one in the same frame with a left slide; the back-stack
        // name matches the tag, so Back returns to the previous screen.
        EZFacilityMindbodyPurchaseMessageFragment purchaseMessageFragment = new EZFacilityMindbodyPurchaseMessageFragment(responseMessage);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.add(R.id.mindbody_frame, purchaseMessageFragment, "MindbodyPurchaseMessageFragment");
        transaction.addToBackStack("MindbodyPurchaseMessageFragment").commit();
    }

    /**
     * @param responseMessage class header passed to the purchase complete screen
     */
    protected void goToSuccessView(String responseMessage) {
        // Same push pattern as the purchase message screen, but for the purchase complete screen.
        EZFacilityMindbodyPurchaseCompleteFragment purchaseCompleteFragment = new EZFacilityMindbodyPurchaseCompleteFragment(responseMessage);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.add(R.id.mindbody_frame, purchaseCompleteFragment, "MindbodyPurchaseCompleteFragment");
        transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();
    }

    /***
     * @desc go to schedule screen
     */

    public void toScheduleScreen() {
        // Finishes the host so the schedule screen replaces it and is not stacked above it.
        startActivity(new Intent(getActivity(), SchedulesActivity.class));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * add to calendar
     */
    protected void addToCalendar() {
        // selectedEvent must already be set by init(); the event's class name is then sent to the
        // analytics log.
        CalenderEvents calenderEvents = new CalenderEvents(getActivity());
        calenderEvents.addToCalender(selectedEvent);
        calendarFlurryData(selectedEvent.getClassName());
    }


    protected void calendarFlurryData(String className) {
        // "from" is always "Schedule Screen"; "location" is added only in the aggregate app when
        // GYM_NAME is not null.
        Map<String, String> params = new HashMap<>();
        params = new HashMap<>();
        params.put("ClassName", className);
        params.put("from", "Schedule Screen");
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        // Logs the fixed event name "Add to calendar" with these parameters through FlurryAgent.
        FlurryAgent.logEvent("Add to calendar", params);
    }

}
