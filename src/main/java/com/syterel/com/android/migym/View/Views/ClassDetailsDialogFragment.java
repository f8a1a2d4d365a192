/*
 * Shows one class's details in a centred modal and routes its buttons to sharing, adding to the
 * calendar, opening a more-info page or reserving. The Event and Gym travel through the arguments
 * bundle. onCreate reads them and works out the modal size, onCreateView fills the views through
 * setupDataForDialog, and onResume applies the size to the window. Events flagged
 * isReservationList use their own date and time formatters and reserve by adding a fragment to the
 * FragmentManager given in setReservationListData. Other events reserve through
 * checkAnyLoginFlowExist, which picks between a calendar fallback, a native booking activity and a
 * browser from GymConfig settings.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick serves every button by switching on the view
 * id.
 */
public class ClassDetailsDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String EXTRA_EVENT = "extraEvent";
    private static final String EXTRA_WINDOW_HEIGHT = "extraWindowHeight";
    private static final String EXTRA_WINDOW_WIDTH = "extraWindowWidth";
    private static final String EXTRA_GYM = "extraGym";
    /**
     * Deserialized from the arguments in onCreate; every view setter and click action reads it, so
     * it must be set before onCreateView runs.
     */
    private Event event;
    private Gym gym;
    /**
     * Theme text colour read in setupDataForDialog; setDescription also uses it as the link
     * colour, so it must be assigned before setDescription runs.
     */
    private int appTextColor;
    private SocializeImplementation socializeAlert;
    /**
     * Looked up in setupDataForDialog before hideButtonsIfNecessary runs, because that method may
     * make it visible.
     */
    TextView bookingNoLongerAvailable;
    // Modal will occupy 90% of parent's width and 80% of parent's height
    private static final float PERCENT_OF_WINDOW_WIDTH = 0.9f;
    private static final float PERCENT_OF_WINDOW_HEIGHT = 0.8f;

    /**
     * Parent window size in pixels as passed to newInstance; modalWidth and modalHeight are
     * derived from it once in onCreate.
     */
    private int screenWidth;
    private int screenHeight;
    private int modalWidth;
    private int modalHeight;

    /**
     * These three are set only through setReservationListData and are not stored in the arguments
     * bundle, so they stay null after the system recreates the fragment.
     */
    private FragmentManager fm;
    private String eventId;
    private MindbodyReservationList mindbodyReservationList;

    public ClassDetailsDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Puts every input into the arguments Bundle instead of fields so the values survive the
     * fragment being recreated; Event and Gym must therefore be Serializable.
     */
    public static ClassDetailsDialogFragment newInstance(Event event, Gym gym, int windowWidth, int windowHeight) {
        ClassDetailsDialogFragment f = new ClassDetailsDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_EVENT, event);
        b.putSerializable(EXTRA_GYM, gym);
        b.putInt(EXTRA_WINDOW_HEIGHT, windowHeight);
        b.putInt(EXTRA_WINDOW_WIDTH, windowWidth);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socializeAlert = new SocializeImplementation(getActivity(), "");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Assumes the instance came from newInstance; a fragment built with the bare constructor
        // has no arguments, and the reads below would throw.
        Bundle args = getArguments();
        event = (Event) args.getSerializable(EXTRA_EVENT);
        gym = (Gym) args.getSerializable(EXTRA_GYM);

        // Get options passed from parent
        screenWidth = args.getInt(EXTRA_WINDOW_WIDTH);
        screenHeight = args.getInt(EXTRA_WINDOW_HEIGHT);

        // The cast truncates toward zero, for example a 1080 by 1920 window gives 972 by 1536, and
        // a width of 1079 gives 971.1, stored as 971.
        modalWidth = (int) (screenWidth * PERCENT_OF_WINDOW_WIDTH);
        modalHeight = (int) (screenHeight * PERCENT_OF_WINDOW_HEIGHT);
    }

    /**
     * Must be called by the host before the user taps reserve on a reservation-list event;
     * otherwise callNextFragment returns without doing anything.
     */
    public void setReservationListData(FragmentManager fm, String eventId, MindbodyReservationList mindbodyReservationList) {
        this.fm = fm;
        this.eventId = eventId;
        this.mindbodyReservationList = mindbodyReservationList;
    }

    /**
     * Needs setReservationListData to have been called first; does nothing otherwise, for example
     * after the dialog has been recreated by the system.
     */
    private void callNextFragment() {
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Adds into the mindbody_frame container of the host's FragmentManager, not this dialog's,
        // and puts it on the back stack so pressing back removes it again.
        EZFacilityMindBodyClassDetailsFragment fragment = new EZFacilityMindBodyClassDetailsFragment(eventId, mindbodyReservationList, true);
        ft.add(R.id.mindbody_frame, fragment, "ReservationList");
        ft.addToBackStack("ReservationList").commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_class_details, container, false);
        setupDataForDialog(v);

        // Lets a tap outside the modal or the back key close it, in addition to the close button.
        setCancelable(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The layout size is applied here rather than in onCreateView because the dialog window is
        // only available once the dialog exists; it is re-applied on every resume.
        Window window = getDialog().getWindow();
        window.setLayout(modalWidth, modalHeight);
        window.setGravity(Gravity.CENTER);
    }

    private void setupDataForDialog(View v) {
        // Colours come from the GymConfig singleton and Utilities, so the dialog follows the
        // current gym's theme.
        GymConfig config = GymConfig.getInstance();
        appTextColor = config.getTheme_text_color();

        v.setBackgroundColor(Utilities.getSecondaryColor());

        TextView title = (TextView) v.findViewById(R.id.dialog_class_details_title);
        title.setTextColor(appTextColor);

        TextView className = (TextView) v.findViewById(R.id.dialog_class_details_classname);
        className.setTextColor(appTextColor);
        setClassName(className);

        TextView instructorName = (TextView) v.findViewById(R.id.dialog_class_details_instructorname);
        instructorName.setTextColor(appTextColor);
        setInstructorName(instructorName);

        TextView date = (TextView) v.findViewById(R.id.dialog_class_details_classdate);
        date.setTextColor(appTextColor);
        // Reservation-list events carry dates and times in a different form, so they use the
        // getDate and getTime formatters instead of the header and device-format ones.
        if (event.isReservationList())
            setReservationClassDate(date);
        else
            setClassDate(date);

        TextView time = (TextView) v.findViewById(R.id.dialog_class_details_classtime);
        time.setTextColor(appTextColor);
        if (event.isReservationList())
            setReservationClassTime(time);
        else
            setClassTime(time);

        TextView location = (TextView) v.findViewById(R.id.dialog_class_details_classlocation);
        location.setTextColor(appTextColor);
        setClassLocation(location);

        TextView instructorBioTitle = (TextView) v.findViewById(R.id.dialog_class_details_biotitle);
        instructorBioTitle.setTextColor(appTextColor);

        TextView instructorBiography = (TextView) v.findViewById(R.id.dialog_class_details_bio);
        instructorBiography.setTextColor(appTextColor);
        setBiography(instructorBioTitle, instructorBiography);

        TextView classDescriptionTitle = (TextView) v.findViewById(R.id.dialog_class_details_desctitle);
        classDescriptionTitle.setTextColor(appTextColor);

        TextView classDescription = (TextView) v.findViewById(R.id.dialog_class_details_desc);
        classDescription.setTextColor(appTextColor);

        setDescription(classDescriptionTitle, classDescription);

        MiGymButton shareButton = (MiGymButton) v.findViewById(R.id.dialog_class_details_share_button);
        shareButton.setOnClickListener(this);
        shareButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);

        MiGymButton calendarButton = (MiGymButton) v.findViewById(R.id.dialog_class_details_calendar_button);
        calendarButton.setOnClickListener(this);
        calendarButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);

        MiGymButton moreInfoButton = (MiGymButton) v.findViewById(R.id.dialog_class_details_moreinfo_button);
        moreInfoButton.setOnClickListener(this);
        moreInfoButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);

        MiGymButton reserveButton = (MiGymButton) v.findViewById(R.id.dialog_class_details_reserve_button);
        reserveButton.setOnClickListener(this);
        reserveButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);
        bookingNoLongerAvailable = (TextView) v.findViewById(R.id.booking_no_longer_available_textview);
        // Decides reserve and more-info visibility and the booking-closed notice; it needs
        // bookingNoLongerAvailable to be assigned just above.
        hideButtonsIfNecessary(moreInfoButton, reserveButton);

        MiGymButton close = (MiGymButton) v.findViewById(R.id.dialog_class_details_close_button);
        close.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);
        close.setOnClickListener(this);
        ImageView childcareImage = (ImageView) v.findViewById(R.id.childcare_indicator_details);
        childcareImage.setColorFilter(config.getIconTintColor());

        TextView childcareIndicatorText = (TextView) v.findViewById(R.id.childcare_indicator_text);
        childcareIndicatorText.setTextColor(appTextColor);
        // The icon and its label are shown or hidden together so the label never appears without
        // the icon.
        if (event.isChildcareAvailable()) {
            childcareImage.setVisibility(View.VISIBLE);
            childcareIndicatorText.setVisibility(View.VISIBLE);
        } else {
            childcareImage.setVisibility(View.GONE);
            childcareIndicatorText.setVisibility(View.GONE);
        }

    }

    /**
     * Builds text like day-of-week, a comma, then the formatted start date; any parse or format
     * exception is logged to Crashlytics and the view keeps its layout text.
     */
    private void setClassDate(TextView date) {
        try {
            String startDate = Utilities.getHederStartDate(event.getStartDate(), getActivity());
            date.setText(event.getDayOfWeek() + ", " + startDate);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception ClassDetailsDialogFragment setClassDate", e.getMessage());
        }

    }

    private void setReservationClassDate(TextView date) {
        try {
            // Puts a space after every comma in the formatted date, so "Mon,Jan 5" would read
            // "Mon, Jan 5".
            date.setText(Utilities.getDate(event.getStartDate()).replace(",", ", "));
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception ClassDetailsDialogFragment setClassDate", e.getMessage());
        }

    }

    private void setClassTime(TextView time) {
        try {
            // Joins the start time, the localized schedule_to separator and the end time, each
            // converted to the device's 12 or 24 hour format; any exception only logs and leaves
            // the view unchanged.
            time.setText(Utilities.convertToCurrentDeviceTimeFormat(event.getStartTime(), getActivity()) + getActivity().getResources().getString(R.string.schedule_to) + Utilities.convertToCurrentDeviceTimeFormat(event.getEndTime(), getActivity()));
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception ClassDetailsDialogFragment setClassTime", e.getMessage());
        }

    }

    private void setReservationClassTime(TextView time) {
        try {
            time.setText(Utilities.getTime(event.getStartTime(), getActivity()) + getActivity().getResources().getString(R.string.schedule_to) + Utilities.getTime(event.getEndTime(), getActivity()));
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception ClassDetailsDialogFragment setClassTime", e.getMessage());
        }

    }

    private void setClassLocation(TextView location) {
        // An empty or null location leaves the layout's default text in place and the view
        // visible, unlike the instructor fields, which are hidden.
        if (!TextUtils.isEmpty(event.getLocation())) {
            location.setText(event.getLocation());
        }

    }

    private void setInstructorName(TextView instructorName) {
        // A missing instructor name hides the row entirely so no blank line remains.
        if (TextUtils.isEmpty(event.getInstructorName())) {
            instructorName.setVisibility(View.GONE);
        } else {
            instructorName.setText(event.getInstructorName());
        }

    }

    private void setClassName(TextView className) {
        if (!TextUtils.isEmpty(event.getClassName())) {
            className.setText(event.getClassName());
        }

    }

    private void setBiography(TextView instructorBioTitle, TextView instructorBiography) {
        // The bio title and body are hidden together so a heading never appears over an empty
        // section.
        if (TextUtils.isEmpty(event.getInstructorDescription())) {
            instructorBiography.setVisibility(View.GONE);
            instructorBioTitle.setVisibility(View.GONE);
        } else {
            instructorBiography.setText(event.getInstructorDescription());
        }

    }

    private void setDescription(TextView classDescriptionTitle, TextView classDescription) {
        if (TextUtils.isEmpty(event.getClassDescription())) {
            classDescription.setVisibility(View.GONE);
            classDescriptionTitle.setVisibility(View.GONE);
        } else {
            classDescription.setText(event.getClassDescription());

            classDescription.setLinkTextColor(appTextColor);
            // Turns web addresses, emails, phone numbers and the other patterns Linkify.ALL covers
            // into tappable links, coloured like the text.
            Linkify.addLinks(classDescription, Linkify.ALL);
        }
    }

    private void hideButtonsIfNecessary(MiGymButton moreInfoButton, MiGymButton reserveButton) {
        // Reserve is shown only for bookable future events; a booked event keeps the button but
        // relabels it as reserved.
        if (EventUtils.isEventBookable(GymConfig.getInstance(), event)) {
            if (Utilities.isFutureDate(event)) {
                if (event.isBooked()) {
                    reserveButton.setText(getActivity().getResources().getString(R.string.reserved));
                }
                reserveButton.setVisibility(View.VISIBLE);
            } else {
                reserveButton.setVisibility(View.GONE);

                long currentTime = System.currentTimeMillis();
                // The notice appears only when the class has not started yet but the bookable
                // window has already closed, for example a class starting in an hour with booking
                // closed two hours before start.
                if (event.getStartingDate().getTime() > currentTime && currentTime > event.getBookableEndingDate().getTime()) {
                    bookingNoLongerAvailable.setVisibility(View.VISIBLE);
                }
            }

        } else {
            reserveButton.setVisibility(View.GONE);
        }

        // Taken together with the null check below, the more-info button stays visible only when
        // the link is non-null and not blank after trimming.
        if (event.getMore_Info() != null && TextUtils.isEmpty(event.getMore_Info().trim())) {
            moreInfoButton.setVisibility(View.GONE);
        }

        if (event.getMore_Info() == null) {
            moreInfoButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_class_details_share_button:
                shareEvent();
                break;
            case R.id.dialog_class_details_calendar_button:
                // Adds the event to the calendar and logs the action before closing the dialog.
                btnAddEventClicked(event);
                dismissDialog();
                break;
            case R.id.dialog_class_details_moreinfo_button:
                Utilities.openWebsiteInFullBrowser(event.getMore_Info(), getActivity());
                dismissDialog();
                break;
            case R.id.dialog_class_details_reserve_button:
                // Reservation-list events depend on setReservationListData having been called;
                // other events go through the config-driven routing in checkAnyLoginFlowExist.
                if (event.isReservationList())
                    callNextFragment();
                else
                    checkAnyLoginFlowExist(event);
                dismissDialog();
                break;
            case R.id.dialog_class_details_close_button:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    private void dismissDialog() {
        // Dismisses only while the dialog is showing and the fragment is resumed, so taps that
        // arrive during teardown or after state saving do nothing instead of throwing.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("Test", "Error dismissing");
            }
        }
    }

    private void checkAnyLoginFlowExist(Event event) {
        try {
            GymConfig gymConfig = GymConfig.getInstance();

            // A null reserve value throws here; that exception, like any other in this method, is
            // only logged to Crashlytics and the tap then does nothing.
            String reserVurl = event.getReserve_Class().toString().trim();
            // With no reserve link and a booking type other than EZFacility, reserving falls back
            // to adding the class to the calendar.
            if (reserVurl.length() <= 0 && (gymConfig.getBooking_type() == null || !gymConfig.getBooking_type().equals(GymConstants.EZFacility))) {
                btnAddEventClicked(event);
            } else {
                // The two chain names checked here always open the link in the system browser
                // through an intent; every other chain uses the booking-type rules below.
                if (!gymConfig.getCurrentChainName().equals("Harbor_Fitness") && !gymConfig.getCurrentChainName().equals("UFC")) {
                    // Because && binds tighter than ||, this is true when both the login and
                    // booking types equal MIND_BODY ignoring case, or when the booking type is
                    // exactly EZFacility.
                    if (GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getLogin_type()) && GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getBooking_type()) || (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility)))
                        startMindBodyClassDescView(event);
                    else
                        Utilities.openWebsiteInFullBrowser(reserVurl, getActivity());
                } else {
                    openDefaultBrowser(reserVurl);
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception ScheduleDetailsDialogFragment checkAnyLoginFlowExist", e.getMessage());
        }
    }

    private void goToWebsite(String url, Event event) {
        if (Utilities.internetOn(getActivity())) {

            if (!TextUtils.isEmpty(url)) {
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://" + url;
                }
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // The in-app web view gets the url, the gym name and the event through its
                    // arguments, and the reserve action is logged to Flurry only after it has been
                    // shown.
                    DialogFragment newFragment = WebviewDialogFragment.newInstance(getActivity());
                    Bundle args = new Bundle();
                    args.putString("url", url);
                    args.putString("gymName", gym.getName());
                    args.putSerializable("event", event);
                    newFragment.setArguments(args);
                    newFragment.show(fm, "dialog");

                    reserveFlurryData(event);
                } else {
                    DialogUtils dialogUtils = new DialogUtils(getActivity());
                    // A url that fails the pattern check shows an OK alert instead of loading
                    // anything.
                    dialogUtils.createOkAlert(getActivity().getResources().getString(R.string.problem_occured_with_reservation_url), "");
                }
            }

        }
    }

    private void openDefaultBrowser(String url) {
        // ACTION_VIEW hands the parsed url to whichever app the system resolves for it, usually a
        // browser.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(i);
    }

    /**
     * Public so callers outside this dialog can reuse it; it always writes the calendar entry
     * before logging the analytics event.
     */
    public void btnAddEventClicked(Event event) {
        CalenderEvents calenderEvents = new CalenderEvents(getActivity());
        calenderEvents.addToCalender(event);

        calendarFlurryData(event);
    }

    private void startMindBodyClassDescView(Event event) {
        // Stores the event on the GymManager instance, then starts MindbodyBaseActivity and
        // finishes the hosting activity, so pressing back does not return to this screen.
        GymManager.getInstance(getActivity()).setSelectedEvent(event);
        Intent loginIntent = new Intent(getActivity(), MindbodyBaseActivity.class);
        getActivity().startActivity(loginIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void shareEvent() {
        // Looks the gym up again by the event's gym result id instead of using the gym field, so
        // the shared website and club name belong to the event's own gym.
        Gym gym = GymManager.getInstance(getActivity()).readSelectedGym(event.getGymResultId());
        String url = gym.getWebsiteUrl();
        String clubName = gym.getName();
        // The format string holds placeholders {1} to {5}, filled in order with class name, date,
        // start time, club name and website url.
        String msg = getString(R.string.dialog_class_details_share_format);
        if (event.isReservationList())
            msg = msg.replace("{1}", event.getClassName()).replace("{2}", Utilities.getDate(event.getStartDate()).replace(",", ", ")).replace("{3}", Utilities.getTime(event.getStartTime(), getActivity())).replace("{4}", clubName).replace("{5}", url);
        else {
            String startDate = Utilities.getHederStartDate(event.getStartDate(), getActivity());
            // Unlike the reservation branch, the start time is inserted as stored, without device
            // time formatting.
            msg = msg.replace("{1}", event.getClassName()).replace("{2}", event.getDayOfWeek() + ", " + startDate).replace("{3}", event.getStartTime()).replace("{4}", clubName).replace("{5}", url);
        }
        socializeAlert.creatingSocializeAlertView(msg);
    }

    private void reserveFlurryData(Event event) {
        Map<String, String> classBooking = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        // The location parameter is added only in the aggregate app and only when a gym name is
        // set, so single-gym builds log the class name alone.
        params.put("ClassName", event.getClassName());
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null)
            params.put("location", GymConstants.GYM_NAME);
        FlurryAgent.logEvent("Reserve class", params);

    }

    private void calendarFlurryData(Event event) {
        Map<String, String> classBooking = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", event.getClassName());
        // Tags the calendar event with its source screen so it can be told apart from calendar
        // additions made elsewhere.
        params.put("from", "Class Details");
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null)
            params.put("location", GymConstants.GYM_NAME);
        FlurryAgent.logEvent("Add to calendar", params);
    }

}
