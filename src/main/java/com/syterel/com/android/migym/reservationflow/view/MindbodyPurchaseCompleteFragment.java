/*
 * Shows the confirmation screen after a class is booked: it fills in the class name, start time
 * and remaining spots, themes the buttons, and wires them to more info, share, add to calendar and
 * done. When the view is built it also stores the event in the shared booked-or-cancelled map as
 * scheduled with one slot fewer, and logs a Booked session event to Flurry. The class details come
 * from the six-argument constructor and the event itself from the inherited selectedEvent. Done
 * starts either the schedule or the favorites list activity and then finishes the host activity.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the MindbodyPurchaseCompleteFragment<br>
 * 1.this is shown after a successful class session booking. <br>
 * 2.Here user will get the details of booked class. user will be given the options either to add
 * the event to calendar or share it in social network.<br>
 * 3.user has the option to gotoSchedule screen<br>
 *
 */
public class MindbodyPurchaseCompleteFragment extends MindbodyParentFragment {

    private Button done, shareEventButton, moreInfoButton, addToCalendar;
    private Gym gym;
    private TextView textClassBooked;
    /**
     * Chooses where Done goes: the favorites list activity when true, otherwise the schedule
     * activity.
     */
    private boolean isFromFavoritesListPage = false;
    /**
     * Shown as given; both stay empty text when the no-argument constructor is used.
     */
    private String classStartDate = "",
            classRemainingPosts = "";
    private boolean isReservationList = false;
    private String className;

    private SocializeImplementation socializeAlert;
    private boolean isAfterWaitlistCall;
    /**
     * Guards the slot decrement so it happens once per fragment instance; because the instance is
     * retained, onViewCreated can run again after a configuration change and would otherwise take
     * another slot.
     */
    private boolean isSlotTaken = false;

    public MindbodyPurchaseCompleteFragment() {
    }

    /**
     * Booking details are kept in fields rather than in arguments; setRetainInstance in onCreate
     * is what keeps them across configuration changes.
     */
    public MindbodyPurchaseCompleteFragment(String className, String eventStartDate,
            String eventRemainingPosts, boolean isReservationList,
            boolean isFromFavoritesListPage, boolean isAfterWaitlistCall) {
        this.className = className;
        this.classStartDate = eventStartDate;
        this.classRemainingPosts = eventRemainingPosts;
        this.isReservationList = isReservationList;
        this.isFromFavoritesListPage = isFromFavoritesListPage;
        this.isAfterWaitlistCall = isAfterWaitlistCall;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once with an empty second argument and handed to shareEvent when the share button
        // is tapped.
        socializeAlert = new SocializeImplementation(getActivity(), "");
        setRetainInstance(true);
        super.init();
        // Records this class's full name in a static field on GymManager as the currently open
        // screen.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_mindbody_purchase_complete_activity, container, false);
        v.findViewById(R.id.mindbody_purchase_complete_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        done = (Button) view.findViewById(R.id.btn_purchase_complete_done);
        textClassBooked = (TextView) view.findViewById(R.id.mindbody_book_success_class_name);
        // The class name is appended straight onto the localized success text; no separator is
        // added here.
        textClassBooked.setText(getResources().getString(R.string.mindbody_book_successfully_booked) + className);
        textClassBooked.setTextColor(appTextColor);
        setupClassDetailsTitle();
        TextView classHeader = (TextView) view.findViewById(R.id.text_class_deatils_header);
        TextView classDateTime = (TextView) view.findViewById(R.id.text_class_deatils_datetime);
        TextView classRemaining = (TextView) view.findViewById(R.id.text_spots_remain);
        TextView bookingConfirmed = (TextView) view.findViewById(R.id.text_class_booking_confirmed);

        // Spots remaining shows only outside member assist, and only when the button style is
        // bookit_with_slots in any letter case or the location shows class slots; for example
        // style BOOKIT_WITH_SLOTS outside member assist gives VISIBLE.
        if (!isMemberAssist() && (gymConfig.getClassButtonStyle().equalsIgnoreCase(
                "bookit_with_slots") || gymConfig.isLocationFeatureShowClassSlots())) {
            classRemaining.setVisibility(View.VISIBLE);
        } else {
            classRemaining.setVisibility(View.GONE);
        }

        classHeader.setText(className);
        classDateTime.setText(classStartDate);
        classRemaining.setText(classRemainingPosts);

        classHeader.setTextColor(appTextColor);
        classDateTime.setTextColor(appTextColor);
        classRemaining.setTextColor(appTextColor);
        bookingConfirmed.setTextColor(appTextColor);

        addToCalendar = (Button) view.findViewById(R.id.btn_purchase_complete_add_calendar);
        Utilities.setButtonBackground(addToCalendar, getActivity());


        Utilities.setButtonBackground(done, getActivity());
        moreInfoButton = (Button) view.findViewById(R.id.btn_purchase_complete_more_info);
        Utilities.setButtonBackground(moreInfoButton, getActivity());
        shareEventButton = (Button) view.findViewById(R.id.btn_purchase_complete_share);
        Utilities.setButtonBackground(shareEventButton, getActivity());

        // Hides More info when the link is blank after trimming; together with the null check
        // below, any null, empty or whitespace-only link hides the button.
        if (selectedEvent.getMore_Info() != null && (TextUtils.isEmpty(selectedEvent.getMore_Info().trim()))) {
            moreInfoButton.setVisibility(View.GONE);
        }

        if (selectedEvent.getMore_Info() == null) {
            moreInfoButton.setVisibility(View.GONE);
        }


        // The gym is read by the event's gym result id and is used by share; the Flurry log
        // instead reads the selected gym from gymManager.
        gym = GymManager.getInstance(getActivity()).readSelectedGym(selectedEvent.getGymResultId());
        String selectedEventId = gymManager.getSelectedEvent().getCmsEventId();
        // Puts the event in the static shared map under its CMS event id and marks it scheduled,
        // so other screens reading that map see this booking.
        GymConstants.bookedOrCancelledClassList.put(selectedEventId, selectedEvent);
        GymConstants.bookedOrCancelledClassList.get(selectedEventId).setEventBookingStatus("scheduled");
        if (!isSlotTaken) {
            // Takes one slot from the event's count, for example 5 available becomes 4.
            GymConstants.bookedOrCancelledClassList.get(selectedEventId).setSlotsAvailable(selectedEvent.getSlotsAvailable() - 1);
            isSlotTaken = true;
        }

        setOnClickListener();
        sendFlurryLogToTrackBookedSession();
    }

    private void sendFlurryLogToTrackBookedSession() {


        String locationName = gymManager.getSelectedGym().getName();
        String chainName = gymConfig.getCurrentChainName();
        // Three string attributes go with the Booked session event: chain name, location and class
        // title.
        Map<String, String> event_bookCionfirmationPage = new HashMap<String, String>();
        event_bookCionfirmationPage.put("chain name", chainName);
        event_bookCionfirmationPage.put("location", locationName);
        event_bookCionfirmationPage.put("Class title", selectedEvent.getClassName());
        FlurryAgent.logEvent("Booked session", event_bookCionfirmationPage);
    }

    private void setOnClickListener() {
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.openWebsiteInFullBrowser(selectedEvent.getMore_Info(), getActivity());
            }
        });

        shareEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEvent(gym, socializeAlert);
            }
        });

        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backScheduleScreen();
            }
        });
    }

    /*
     * 1.goes back to the schedule screen, or to the favorites list when opened from there,
     * and finishes the current activity
     */
    private void backScheduleScreen() {
        if (!isFromFavoritesListPage) {
            startActivity(new Intent(getActivity(), SchedulesActivity.class));
        } else {
            startActivity(new Intent(getActivity(), FavoritesEventListActivity.class));
        }
        // Finishing the host activity drops this confirmation from the back stack, and the
        // transition override has to follow startActivity and finish to apply the slide animation.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
