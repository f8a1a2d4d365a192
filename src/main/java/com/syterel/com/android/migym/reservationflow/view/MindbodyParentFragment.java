/*
 * Hosts the class-details reservation flow in a retained fragment. On a fresh start it adds one
 * child fragment to R.id.mindbody_frame: a class details screen, the bookings list or a login
 * screen. Which one depends on the booking type, the login token and the page the user came from.
 * Subclasses call init() to load the shared state from the GymManager and GymConfig singletons:
 * selected gym and event, theme colours and booking type. They bind the protected widget fields,
 * then call the setup helpers. setupButtonViews picks the reserve button, info text, calendar
 * button or waitlist label from event dates, booking status, capacity, login state and config
 * flags, and tags the reserve button with a TAG_ value. setupClassDetailsTitle must run before
 * setupButtonViews, because that is where shareButton is assigned.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.Utility.RoundedCornersTransformation;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.WebviewDialogFragment;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMyBookingsFragment;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the class-details fragments. It holds the shared state and widget references, and
 * supplies the navigation and view-setup helpers that subclasses drive from their own views.
 */
public class MindbodyParentFragment extends Fragment{

    /**
     * Assigned only in setupClassDetailsTitle. Several setupButtonViews branches hide it, so that
     * title setup has to come first.
     */
    private TextView shareButton;
    /**
     * Theme text colour read in init; showWaitListView uses it to tint the reserve button icon.
     */
    protected int appTextColor;
    /**
     * Root view of the current page, handed to showInfoAlertMessage when the waitlist alert is
     * shown. This class never assigns it.
     */
    protected View currentPageView;
    protected int buttonTextColor;
    /**
     * Comes from GymManager in init, or from the saved bundle after re-creation. Most helpers read
     * it without a null check, so it must be set before they run.
     */
    protected Event selectedEvent;
    protected Gym selectedGym;
    protected GymConfig gymConfig;
    protected GymManager gymManager;
    /**
     * This class never assigns these widget fields. A subclass must bind them to its inflated
     * layout before calling setupClassHeadingView, setupClassDetailsView,
     * setupFavoritesIconInClassHeadingView, setupMoreInfoButton, setupBookableExplanationTextView
     * or setupButtonViews.
     */
    protected ImageView classNameFavoriteIcon, instructorNameFavoriteIcon;
    protected RelativeLayout topLayout;
    protected TextView textViewClassName, textViewInstructorName, textViewClassDetails, textViewEventDate, textViewResourceName,classDescriptionTitle;
    protected TextView textViewClassFullWaitList, tvTabToCall,textViewSpotsRemaining, textViewInstructorBioName, textViewInstructorBioDescription;
    protected Button moreInfoButton, goBack, addToCalendarButton;
    protected LinearLayout reserveBtnLayout;
    protected TextView reserveBtnText;
    /**
     * Booking type from GymConfig. It is saved to the bundle so a restored instance keeps the
     * value it started with.
     */
    protected String bookingType;
    protected TextView informationTextView, bookingExplanationText;
    protected ImageView imageViewPaidClassIndicator, reserveButtonIcon, imageviewInstructor;
    ActionBar actionBar;
    /**
     * Record which page opened the flow. They are passed on to the child fragments, and saved and
     * restored so they survive re-creation through the no-argument constructor.
     */
    private boolean isFromFavoritesListPage = false, isFromReservationListPage = false, isFromSettingsPage = false;
    private boolean isBookitButtonClicked = false;
    /**
     * Values stored with setTag so click handlers can tell the views apart. TAG_BOOK,
     * TAG_CANCEL_BOOKING, TAG_ADD_TO_WAITLIST, TAG_LOGIN and TAG_REMOVE_FROM_WAITLIST go on
     * reserveBtnText for its action. The two TAG_CURRENT_STATE values mark whether a favourite
     * icon is filled.
     */
    protected static final int TAG_BOOK = 0, TAG_CANCEL_BOOKING = 1, TAG_ADD_TO_WAITLIST = 2,TAG_LOGIN = 3,TAG_NO_CLICKABLE_ACTION = 4,TAG_REMOVE_FROM_WAITLIST = 5,TAG_DONE = 6,TAG_CURRENT_STATE_SELECTED=110,TAG_CURRENT_STATE_UNSELECTED=111;
    /**
     * showCancelledEventView strips the "Canceled-" prefix from eventNameText.
     */
    protected String eventNameText = "", eventTitle = "";
    protected String ADD_TO_WAITLIST = "add_to_waitlist", REMOVE_FROM_WAITLIST = "remove_from_waitlist", GET_WAITLIST_PACKAGES = "get_waitlist_packages";
    /**
     * Stays white until init replaces it with the configured icon tint.
     */
    protected int iconTintColor = Color.WHITE;
    /**
     * Passed through to both login fragments and kept across re-creation.
     */
    private boolean isAutoRecoveryFailed;

    /**
     * Used when the framework re-creates the fragment. All flags start false here and are then
     * filled from the saved bundle in onCreateView.
     */
    public MindbodyParentFragment() {}

    /**
     * Opens the flow with only the reservation-list origin set; every other flag stays false.
     */
    public MindbodyParentFragment(boolean isFromReservationListPage) {
        this.isFromReservationListPage = isFromReservationListPage;
    }

    /**
     * Sets every origin and state flag in one call; checkUserAlreadylogin forwards them to
     * whichever child fragment it adds.
     */
    public MindbodyParentFragment(boolean isFromReservationListPage, boolean isFromSettingsPage, boolean isBookitButtonClicked,boolean isFromFavoritesListPage,boolean isAutoRecoveryFailed) {
        this.isFromReservationListPage = isFromReservationListPage;
        this.isFromSettingsPage = isFromSettingsPage;
        this.isBookitButtonClicked = isBookitButtonClicked;
        this.isFromFavoritesListPage = isFromFavoritesListPage;
        this.isAutoRecoveryFailed = isAutoRecoveryFailed;
    }

    /**
     * Loads the shared state from the singletons. Subclasses must call it before the setup
     * helpers, or gymConfig and the colours are unset. Called after a restore, it replaces the
     * event read from the bundle with GymManager's current selection.
     */
    protected void init() {
        gymManager = GymManager.getInstance(getActivity());
        gymConfig = GymConfig.getInstance();
        selectedGym = gymManager.getSelectedGym();
        selectedEvent=gymManager.getSelectedEvent();
        appTextColor = gymConfig.getTheme_text_color();
        iconTintColor = gymConfig.getIconTintColor();
        buttonTextColor = Utilities.getTitleTextColor();
        bookingType = gymConfig.getBooking_type();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the fields set in init and in the
        // constructors stay in place without being read back.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // State is restored first. A restored instance keeps the child fragments that the
        // fragment manager restored, so a child is chosen only on a fresh start.
        onRestoreInstanceState(savedInstanceState);
        inflater.inflate(R.layout.activity_mindbody_parent_activity, container, false);
        if (savedInstanceState == null) {
            checkUserAlreadylogin();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Copies each saved value back into its field. A missing key falls back to the field's current
     * value, but a missing event leaves selectedEvent null.
     */
    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            // Cast back from the Serializable stored in onSaveInstanceState.
            selectedEvent=((Event)savedInstanceState.getSerializable("selected_event"));
            isBookitButtonClicked=savedInstanceState.getBoolean("isBookitButtonClicked", isBookitButtonClicked);
            isFromReservationListPage=savedInstanceState.getBoolean("isFromReservationListPage", isFromReservationListPage);
            isFromSettingsPage=savedInstanceState.getBoolean("isFromSettingsPage", isFromSettingsPage);
            isFromFavoritesListPage=savedInstanceState.getBoolean("isFromFavoritesListPage", isFromFavoritesListPage);
            isAutoRecoveryFailed=savedInstanceState.getBoolean("isAutoRecoveryFailed", isAutoRecoveryFailed);
            bookingType=savedInstanceState.getString("bookingType", bookingType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onRestoreInstanceState reads; renaming one side without the other
        // loses that value on re-creation.
        outState.putSerializable("selected_event", selectedEvent);
        outState.putBoolean("isBookitButtonClicked", isBookitButtonClicked);
        outState.putBoolean("isFromReservationListPage", isFromReservationListPage);
        outState.putBoolean("isFromSettingsPage", isFromSettingsPage);
        outState.putBoolean("isFromFavoritesListPage", isFromFavoritesListPage);
        outState.putBoolean("isAutoRecoveryFailed",isAutoRecoveryFailed);
        outState.putString("bookingType",bookingType);
    }

    /**
     * This method is used to check if the current user is in session
     */
    private void checkUserAlreadylogin() {
        // Reloads config and manager here because onCreateView can reach this before any subclass
        // has called init.
        gymConfig = GymConfig.getInstance();
        gymManager = GymManager.getInstance(getActivity());
        bookingType=gymConfig.getBooking_type();
        // First branch: the MIND_BODY booking type with an event selected, not opened from
        // settings, goes straight to MindBodyClassDetailsFragment. Any origin from settings skips
        // the first two branches and always ends at the login view.
        if(!isFromSettingsPage&&bookingType!=null && bookingType.equalsIgnoreCase(GymConstants.MIND_BODY) && gymManager.getSelectedEvent()!=null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            MindBodyClassDetailsFragment fragment = new MindBodyClassDetailsFragment(isBookitButtonClicked, isFromReservationListPage,isFromSettingsPage,isFromFavoritesListPage);
            // The transaction tag and the back stack name are the same string, so the child can be
            // found by tag and its entry popped by name.
            ft.add(R.id.mindbody_frame, fragment, "MindBodyClassDetailsFragment");
            ft.addToBackStack("MindBodyClassDetailsFragment").commit();
        }else if(!isFromSettingsPage&&(!Preferences.getAuthToken(getActivity(), GymManager.getInstance(getActivity()).getSelectedGym().getGymResultId()).equals("") || !isFromReservationListPage)) {
            // A reservation-list origin only gets here when a non-empty token exists, so the
            // bookings list always opens with a logged-in user.
            if(isFromReservationListPage){
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                EZFacilityMyBookingsFragment fragment = new EZFacilityMyBookingsFragment();
                ft.add(R.id.mindbody_frame, fragment, "ReservationList");
                ft.addToBackStack("ReservationList").commit();
            }else{
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                EZFacilityMindBodyClassDetailsFragment fragment = new EZFacilityMindBodyClassDetailsFragment(isBookitButtonClicked,isFromReservationListPage,isFromSettingsPage,isFromFavoritesListPage);
                ft.add(R.id.mindbody_frame, fragment, "MindBodyClassDetailsFragment");
                ft.addToBackStack("MindBodyClassDetailsFragment").commit();
            }
        }else{
            // Reached when opened from settings, or from the reservation list with no stored
            // token.
            gotoLoginView();
        }
    }

    /**
     * Adds the login child that matches the booking type. MIND_BODY slides in from the bottom; any
     * other type uses the EZFacility login and slides in from the top. gymConfig must already be
     * loaded; checkUserAlreadylogin does that.
     */
    private void gotoLoginView() {
        if(gymConfig.getBooking_type().equalsIgnoreCase(GymConstants.MIND_BODY)){
            MindbodyLoginFragment fragment = new MindbodyLoginFragment(isFromSettingsPage,isAutoRecoveryFailed);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            transaction.add(R.id.mindbody_frame, fragment, "MindbodyLoginFragment");
            transaction.addToBackStack("MindbodyLoginFragment").commit();
        }else{
            EZFacilityMindbodyLoginFragment fragment = new EZFacilityMindbodyLoginFragment(null, "", isFromReservationListPage, isFromSettingsPage, isBookitButtonClicked, isFromFavoritesListPage,isAutoRecoveryFailed);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            transaction.add(R.id.mindbody_frame, fragment, "MindbodyLoginFragment");
            transaction.addToBackStack("MindbodyLoginFragment").commit();
        }
    }

    /**
     * Returns the map Utilities.getMap builds for the host activity, unchanged.
     */
    private Map<String, String> getHashMapFRomFile() {
        Map<String, String> userDetails = Utilities.getMap(getActivity());
        return userDetails;
    }

    /**
     * This method is used as a callback from child fragments of {@link MindbodyParentFragment}
     * The outgoing view is removed and the back stack is popped
     * @param currentFragment
     */
    public void onCancelButtonPressed(Fragment currentFragment) {
        if (currentFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if(currentFragment instanceof MindbodyLoginFragment) {
                transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            } else {
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            }
            transaction.remove(currentFragment).commit();
            fm.popBackStack();
        }
    }

    /**
     * This method is used to show a pop up alert message
     * @param title
     * @param message
     */
    protected void createAlert(String title, String message) {
        // DialogUtils.createOkAlert takes the message first and the title second, the reverse of
        // this method's parameters.
        DialogUtils dialogUtils = new DialogUtils(getActivity());
        dialogUtils.createOkAlert(message, title);
    }

    /**
     * Pushes the purchase-message child on top of the current screen with the slide_left
     * animations. Back pops it off again.
     */
    protected void goToPurchaseMessageView(String classHeader) {
        MindbodyPurchaseMessageFragment messageFragment = new MindbodyPurchaseMessageFragment(classHeader);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.add(R.id.mindbody_frame, messageFragment, "MindbodyPurchaseMessageFragment");
        transaction.addToBackStack("MindbodyPurchaseMessageFragment").commit();
    }

    /**
     * Pushes the completion screen. It passes the stored reservation-list flag but the caller's
     * favourites flag, so a caller can override where the flow returns to.
     */
    protected void goToSuccessView(String classHeader,String eventStartDate,String eventRemainingPosts,boolean fromFavoritesListPage,boolean isAfterWaitlistCall) {
        MindbodyPurchaseCompleteFragment completeFragment = new MindbodyPurchaseCompleteFragment(classHeader,eventStartDate,eventRemainingPosts,isFromReservationListPage,fromFavoritesListPage,isAfterWaitlistCall);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.add(R.id.mindbody_frame, completeFragment, "MindbodyPurchaseCompleteFragment");
        transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();
    }

    /**
     * Starts the favourites list if the flow came from it, else the schedule. It then finishes the
     * host activity so back does not return into the booking flow.
     */
    protected void toScheduleScreen(){
        if(isFromFavoritesListPage){
            startActivity(new Intent(getActivity(), FavoritesEventListActivity.class));
        }else{
            startActivity(new Intent(getActivity(), SchedulesActivity.class));
        }
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    protected void goToWebsite(String url, Event event, Gym gym) {
        if(Utilities.internetOn(getActivity()) && !TextUtils.isEmpty(url)){
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            boolean isValidURL = Patterns.WEB_URL.matcher(url).matches();
            if(isValidURL) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DialogFragment newFragment = WebviewDialogFragment.newInstance(getActivity());
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("gymName", gym.getName());
                args.putSerializable("event", event);
                newFragment.setArguments(args);
                newFragment.show(fm, "dialog");
            }else{
                DialogUtils dialogUtils = new DialogUtils(getActivity());
                dialogUtils.createOkAlert(getActivity().getResources().getString(R.string.problem_occured_with_reservation_url), "");
            }

        }
    }

    /**
     * A price of 0 adds the event right away. Any positive price first shows the paid-class alert,
     * and the event is only added once the user taps OK.
     */
    protected void addToCalendar(){
        if(selectedEvent.getPrice()>0){
            showPaidClassAlert(selectedEvent);
        }else{
            addEventToCalendarNow(selectedEvent);
        }
    }

    /**
     * A helper method to show the paid class alert dialog
     * @param event
     */
    private void showPaidClassAlert(final Event event) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(getActivity().getResources().getString(R.string.paid_class_alert_title));
        alertDialog.setMessage(getActivity().getResources().getString(R.string.paid_class_alert_message));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getActivity().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        addEventToCalendarNow(event);
                    }
                });
        alertDialog.setCancelable(false);
        DialogUtils.setCustomFontToAlertDialog(alertDialog, getActivity());
        if(getActivity()!=null && !getActivity().isFinishing())
            alertDialog.show();
        // Registered after show; key events are still routed through it while the dialog is open.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search and back keys, so the alert can only be
                // closed with OK.
                return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * A helper method to add class to calendar
     * @param event
     */
    private void addEventToCalendarNow(Event event) {
        CalenderEvents calenderEvents = new CalenderEvents(getActivity());
        calenderEvents.addToCalender(event);
        calendarFlurryData(event.getClassName());
    }

    /**
     * Method to log click of add to calendar to flurry
     * @param className
     */
    protected void calendarFlurryData(String className) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams = new HashMap<String, String>();
        articleParams.put("ClassName", className);
        articleParams.put("from", "Schedule Screen");
        if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
            if(GymConstants.GYM_NAME!=null)
                articleParams.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Add to calendar", articleParams);
    }

    /**
     * Fills the share template's {1} to {5} placeholders with class name, date, time, club name
     * and website URL, then opens the share UI with the text. Both come from the selectedGym
     * field. String.replace swaps every occurrence, so a placeholder used twice in the template is
     * filled twice.
     */
    protected void shareEvent(Gym gym, SocializeImplementation socializeAlert) {
        String url = selectedGym.getWebsiteUrl();
        String clubName = selectedGym.getName();

        String msg = getString(R.string.dialog_class_details_share_format);
        // Reservation-list events format the date and time through Utilities, and each comma in
        // the date gets a following space. Other events use the day of week, a comma and the
        // header date, with the start time left as stored.
        if(selectedEvent.isReservationList()){
            msg = msg.replace("{1}", selectedEvent.getClassName())
                    .replace("{2}", Utilities.getDate(selectedEvent.getStartDate()).replace(",", ", "))
                    .replace("{3}", Utilities.getTime(selectedEvent.getStartTime(), getActivity()))
                    .replace("{4}", clubName)
                    .replace("{5}", url);
        }else{
            String startDate = Utilities.getHederStartDate(selectedEvent.getStartDate(), getActivity());
            msg = msg.replace("{1}", selectedEvent.getClassName())
                    .replace("{2}", selectedEvent.getDayOfWeek() + ", "+ startDate )
                    .replace("{3}", selectedEvent.getStartTime())
                    .replace("{4}", clubName)
                    .replace("{5}", url);
        }
        socializeAlert.creatingSocializeAlertView(msg);
    }

    /**
     * Replaces the action bar with the two-title layout. It clears the toolbar padding and insets
     * so the custom view fills the bar, hides the first title and centres the event location in
     * the second. It then wires the back arrow and the share icon, both tinted with the title text
     * colour. The host must be a BaseSherlockActivity, and the back arrow also needs a
     * MindbodyBaseActivity.
     */
    public void setupClassDetailsTitle() {
        actionBar = ((BaseSherlockActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        View actionbarView = actionBar.getCustomView();
        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleView = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
        titleView.setVisibility(View.GONE);
        TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setText(selectedEvent.getLocation());
        subTitle.setTextColor(Utilities.getTitleTextColor());
        ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
        drawerImage.setImageResource(R.drawable.ic_arrow_back);
        drawerImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        drawerImage.setVisibility(View.VISIBLE);
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MindbodyBaseActivity)(getActivity())).onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        // Keeps the share view in a field so that setupButtonViews can hide it later for past,
        // cancelled, full or unbookable classes.
        shareButton = (TextView) actionbarView.findViewById(R.id.tvAddBarcode);
        shareButton.setBackground(Utilities.getDrawable(getActivity(), R.drawable.share_icon));
        shareButton.getBackground().setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareButtonClicked();
            }
        });
    }

    /**
     * This method is used as a callback when the share button is clicked
     */
    protected void shareButtonClicked() {

    }


    /**
     * Hands the title to the host activity, which must be a BaseSherlockActivity.
     */
    protected void setCenterAlignedPageTitle(String titleString) {
        ((BaseSherlockActivity) getActivity()).setCenterAlignedTitle(titleString);
    }

    protected void showInfoAlertMessage(View view, String alertString, String alertType) {
        // The offline check runs first: online, it hides the alert layout that the info alert shows.
        NetworkUtil.showAlertIfOffline(view, ((BaseSherlockActivity) getActivity()), -1, -1);
        ((BaseSherlockActivity) getActivity()).showInfoAlertMessage(view, alertString, alertType);
    }

    /**
     * Lets the system pick an app for ACTION_VIEW on the parsed URI. Unlike goToWebsite, it adds
     * no scheme and makes no connectivity or pattern check.
     */
    protected void openDefaultBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(i);
    }

    /**
     * This helper method is used to check if the selected event is available for booking or cancellation
     * @param currentTimeInMilliSecond
     * @param bookableTimeInMilliSecond
     * @param bookableTillTimeInMilliSecond
     * @param cancellableTillTimeInMilliSecond
     * @param bookingStatus
     * @return true or false
     */
    protected boolean isEventAvailableForBookingOrCancelling(long currentTimeInMilliSecond, long bookableTimeInMilliSecond, long bookableTillTimeInMilliSecond, long cancellableTillTimeInMilliSecond, String bookingStatus) {
        boolean result = true;
        if((bookableTimeInMilliSecond != 0 && bookableTimeInMilliSecond > currentTimeInMilliSecond && (bookingStatus.equals("BOOKABLE") || bookingStatus.equalsIgnoreCase("AVAILABLE"))) || (bookableTillTimeInMilliSecond != 0 && currentTimeInMilliSecond > bookableTillTimeInMilliSecond && (bookingStatus.equals("BOOKABLE") || bookingStatus.equalsIgnoreCase("AVAILABLE")))
                ||(cancellableTillTimeInMilliSecond != 0 && currentTimeInMilliSecond > cancellableTillTimeInMilliSecond && (bookingStatus.equals("BOOKED") || bookingStatus.equalsIgnoreCase("scheduled")))){
            result = false;
        }
        return result;
    }

    /**
     * This helper method is used to check if the current user is logged into booking system
     * @return true or false
     */
    protected boolean isUserLoggedIn() {
        return !Preferences.getAuthToken(getActivity(),selectedEvent.getGymResultId()).equals("");
    }

    /**
     * Renders the class description as HTML with clickable links. The instructor bio is shown only
     * when the event has one and config enables it; otherwise the name, bio and photo are all
     * hidden. With a bio, an empty picture URL hides just the photo, so instructorPictureURL must
     * not be null then.
     */
    protected void setupClassDetailsView(MindbodyBookingDetails bookingDetails) {
        setupHTMLBasedText(textViewClassDetails, bookingDetails.description);
        if(bookingDetails.isInstructorBioExist && gymConfig.isShowInstructorBio()) {
            textViewInstructorBioName.setText(bookingDetails.instructorName);
            // Lets a long instructor name scroll inside the view's bounds.
            textViewInstructorBioName.setMovementMethod(new ScrollingMovementMethod());
            setupHTMLBasedText(textViewInstructorBioDescription, bookingDetails.instructorDescription);
            if(!bookingDetails.instructorPictureURL.equals("")) {
                loadImageUsingGlide(bookingDetails.instructorPictureURL, imageviewInstructor, bookingDetails.instructorDescription);
            } else {
                imageviewInstructor.setVisibility(View.GONE);
            }
        } else {
            textViewInstructorBioName.setVisibility(View.GONE);
            textViewInstructorBioDescription.setVisibility(View.GONE);
            imageviewInstructor.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the HTML, remembers its anchor URLSpans, copies the text and auto-links URLs, emails,
     * phone numbers and addresses. Linkify.addLinks removes URLSpans already in the text, so the
     * loop puts the original anchors back at their start and end offsets. Offsets match because
     * the buffer holds the same characters. LinkMovementMethod makes the links respond to taps.
     */
    private void setupHTMLBasedText(TextView textView, String description) {
        Spanned text = Html.fromHtml(description);
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);
        SpannableString buffer = new SpannableString(text);
        Linkify.addLinks(buffer, Linkify.ALL);
        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }
        textView.setText(buffer);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the instructor photo scaled to 200 by 200 and fitted inside, with a placeholder while
     * loading. RoundedCornersTransformation gets corner radius 5 and margin 2. Glide.with(this)
     * ties the request to this fragment's lifecycle.
     */
    private void loadImageUsingGlide(String inputImageURL,ImageView baseImageView, String instructorDetails) {
        int sMargin = 2;
        int sCorner = 5;

        Glide.with(this)
                .load(inputImageURL)
                .override(200, 200)
                .fitCenter()
                .placeholder(Utilities.getDrawable(getActivity(),R.drawable.placeholder_image_one_width))
                .bitmapTransform(new RoundedCornersTransformation(getActivity(), sCorner, sMargin))
                .into(baseImageView);
    }

    /**
     * Fills the class heading. The instructor line and its favourite icon are hidden when no
     * instructor is set. The paid icon shows for any price above 0. The resource line shows only
     * when the resource name is non-empty and differs from the instructor name; INVISIBLE keeps
     * its space. Spots remaining shows only when config enables class slots.
     */
    protected void setupClassHeadingView(String eventNameText, String eventDateText, String eventDuration, Event selectedEvent, String spotsRemaining, MindbodyBookingDetails bookingDetails) {
        textViewClassName.setText(eventNameText);
        if(TextUtils.isEmpty(bookingDetails.instructor)) {
            textViewInstructorName.setVisibility(View.GONE);
            instructorNameFavoriteIcon.setVisibility(View.GONE);
        } else {
            textViewInstructorName.setVisibility(View.VISIBLE);
            textViewInstructorName.setText(bookingDetails.instructor);
            instructorNameFavoriteIcon.setVisibility(View.VISIBLE);
        }
        if(selectedEvent.getPrice()>0){
            imageViewPaidClassIndicator.setVisibility(View.VISIBLE);
            imageViewPaidClassIndicator.setColorFilter(iconTintColor);
        }else{
            imageViewPaidClassIndicator.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(selectedEvent.getResourceName()) || selectedEvent.getResourceName().equals(selectedEvent.getInstructorName())) {
            textViewResourceName.setVisibility(View.INVISIBLE);
        } else {
            textViewResourceName.setVisibility(View.VISIBLE);
            textViewResourceName.setText(getActivity().getResources().getString(R.string.class_details_resource_label) + " " + selectedEvent.getResourceName());
        }

        String eventDateAndDuration = eventDateText;
        // A non-empty duration is added in brackets. For example, "Mon 6:00 PM" with "45 min"
        // becomes "Mon 6:00 PM (45 min)"; null or "" leaves the date alone.
        if(eventDuration!=null && !eventDuration.equals("")){
            eventDateAndDuration = eventDateText + " (" + eventDuration + ")";
        }
        textViewEventDate.setText(eventDateAndDuration);
        if(gymConfig.isLocationFeatureShowClassSlots()){
            textViewSpotsRemaining.setVisibility(View.VISIBLE);
            textViewSpotsRemaining.setText(spotsRemaining);
        }else{
            textViewSpotsRemaining.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved favourite classes and instructors, when any are stored, and marks matching
     * icons as filled and selected. Icons that do not match are left as they are, not reset to
     * unfilled. Both icons are tinted afterwards either way.
     */
    protected void setupFavoritesIconInClassHeadingView(Event selectedEvent, MindbodyBookingDetails bookingDetails,int iconTintColor) {
        ArrayList<String> favoriteClassList = new ArrayList<String>();
        ArrayList<String> favoriteInstructorList = new ArrayList<String>();
        if(Preferences.doesMyScheduleSettingsExist(getActivity())){
            Map<String, String[]> prefs = Preferences.getMyScheduleObjects(getActivity());
            if(prefs!=null){
                if (prefs.containsKey("events")) {
                    favoriteClassList = new ArrayList<String>(Arrays.asList(prefs.get("events")));
                }
                if (prefs.containsKey("instructors")) {
                    favoriteInstructorList = new ArrayList<String>(Arrays.asList(prefs.get("instructors")));
                }
            }
        }
        // Favourite classes are keyed by category name, plus a newline and the subcategory when
        // one is set, for example "Yoga\nVinyasa". updateFavoriteListInPreference builds the same
        // key, so the two must stay in step.
        String selectedClass = selectedEvent.getCategoryName();
        if(selectedEvent.getSubcategoryName() != null && !selectedEvent.getSubcategoryName().equals("")){
            selectedClass = selectedClass + "\n" + selectedEvent.getSubcategoryName();
        }
        if(favoriteClassList != null && favoriteClassList.size() > 0 && favoriteClassList.contains(selectedClass)){
            classNameFavoriteIcon.setImageResource(R.drawable.favorite_filled);
            classNameFavoriteIcon.setTag(TAG_CURRENT_STATE_SELECTED);
        }
        if(favoriteInstructorList != null && favoriteInstructorList.size() > 0 && favoriteInstructorList.contains(bookingDetails.instructor)){
            instructorNameFavoriteIcon.setImageResource(R.drawable.favorite_filled);
            instructorNameFavoriteIcon.setTag(TAG_CURRENT_STATE_SELECTED);
        }
        classNameFavoriteIcon.setColorFilter(iconTintColor);
        instructorNameFavoriteIcon.setColorFilter(iconTintColor);
    }

    /**
     * The button shows only when the more-info text has something other than whitespace. Null, ""
     * and "   " all hide it.
     */
    protected void setupMoreInfoButton(Event selectedEvent) {
        String moreInfoText = selectedEvent.getMore_Info();
        if(moreInfoText != null && !(moreInfoText == null || TextUtils.isEmpty(moreInfoText.trim())))
            moreInfoButton.setVisibility(View.VISIBLE);
        else
            moreInfoButton.setVisibility(View.GONE);
    }

    /**
     * Always makes the explanation visible with one message. The first matching check wins, so
     * their order decides which message appears. Booking dates that are missing, empty or
     * unparseable become 0, and any check that needs them is skipped. Example: a bookable event
     * with no external reserve class, status "UNBOOKABLE" and an end date already passed gets the
     * "no longer available" text, even with 0 slots.
     */
    protected void setupBookableExplanationTextView(Event selectedEvent) {
        bookingExplanationText.setVisibility(View.GONE);
        long currentTime = System.currentTimeMillis();
        long bookableTillMilliSecond = 0;
        long bookableFromMilliSecond = 0;
        // Parses the date before the empty check, so getDateFromDateString is called even for "".
        // The result is used only when parsing succeeds and the string is non-empty.
        if (Event.getDateFromDateString(selectedEvent.getBookableEndDate()) != null && !selectedEvent.getBookableEndDate().equals("")) {
            bookableTillMilliSecond = Event.getDateFromDateString(selectedEvent.getBookableEndDate()).getTime();
        }
        if (Event.getDateFromDateString(selectedEvent.getBookableStartDate()) != null && !selectedEvent.getBookableStartDate().equals("")) {
            bookableFromMilliSecond = Event.getDateFromDateString(selectedEvent.getBookableStartDate()).getTime();
        }
        // Whether the event can be booked at all comes from EventUtils with the gym config. When
        // it is false, all the status checks below are skipped and the unavailable text shows.
        boolean isEventBookable = EventUtils.isEventBookable(gymConfig, selectedEvent);
        if(isEventBookable){
            // This is to check if the event is still bookable with external system
            if(!TextUtils.isEmpty(selectedEvent.getReserve_Class())){
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_booking_may_be_available));
                // If the booking status from mindbody is UNBOOKABLE and time has gone past the booking end date
            }else if(selectedEvent.getEventBookingStatus().equals("UNBOOKABLE") && bookableTillMilliSecond != 0 && currentTime > bookableTillMilliSecond){
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_booking_no_longer_available));
                // If the event number of slots available is zero
            }else if(selectedEvent.getEventBookingStatus().equals("UNBOOKABLE") && selectedEvent.getSlotsAvailable() == 0){
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_class_full));
                // If the waitlist for the event is available with zero number of slots
            } else if(selectedEvent.getEventBookingStatus().equals("WAITLIST_AVAILABLE") && selectedEvent.getSlotsAvailable() == 0){
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_waitlist_available));
                // This is to check if the booking start date registered with mindbody has already passed and the booking end date has not yet passed.
            } else if(selectedEvent.getEventBookingStatus().equals("UNBOOKABLE") && bookableFromMilliSecond != 0 && bookableFromMilliSecond < currentTime && bookableTillMilliSecond != 0 && currentTime < bookableTillMilliSecond){
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_booking_unavailable));
            } else{
                bookingExplanationText.setVisibility(View.VISIBLE);
                bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_booking_available));
            }
        }else{
            bookingExplanationText.setVisibility(View.VISIBLE);
            bookingExplanationText.setText(getActivity().getResources().getString(R.string.explanation_booking_unavailable));
        }
    }

    /**
     * Resets the button area, then fills it in for future classes only. Priority runs: cancelled
     * class, waitlist, booking or cancel window closed, already booked, not logged in, UNBOOKABLE,
     * full, bookable. Only the first matching branch runs. Past classes get no buttons at all.
     */
    protected void setupButtonViews(MindbodyBookingDetails bookingDetails) {
        // by default hide the reserve button, add to calendar and waitlist label and show the info view. Update them based on condition
        reserveBtnLayout.setVisibility(View.GONE);
        addToCalendarButton.setVisibility(View.GONE);
        informationTextView.setVisibility(View.VISIBLE);
        textViewClassFullWaitList.setVisibility(View.GONE);
        //check if the event is a future event. If not show no button.
        boolean isFutureEvent = Utilities.isFutureDate(bookingDetails.getStartingDate(bookingDetails.startDate));
        if(isFutureEvent) {
            int currentCapacity = 0;
            if(bookingDetails.currentCapacity!=null && !bookingDetails.currentCapacity.equals("")){
                // getSelectedEventDetails fills this with String.valueOf of an int, so it parses.
                // A null or empty value leaves 0, which the later branches treat as a full class.
                currentCapacity = Integer.parseInt(bookingDetails.currentCapacity);
            }
            boolean isEventBookable = EventUtils.isEventBookable(gymConfig, selectedEvent);
            long currentTime = System.currentTimeMillis();
            long bookableTillMilliSecond = 0;
            long cancellableTillMilliSecond = 0;
            long bookableFromMilliSecond = 0;
            // Same parsing rule as in setupBookableExplanationTextView: a missing, empty or
            // unparseable date stays 0, which the window checks treat as no limit.
            if (Event.getDateFromDateString(bookingDetails.bookable_end_date) != null && !bookingDetails.bookable_end_date.equals("")) {
                bookableTillMilliSecond = Event.getDateFromDateString(bookingDetails.bookable_end_date).getTime();
            }
            if (Event.getDateFromDateString(bookingDetails.cancellable_end_date) != null && !bookingDetails.cancellable_end_date.equals("")) {
                cancellableTillMilliSecond = Event.getDateFromDateString(bookingDetails.cancellable_end_date).getTime();
            }
            if (Event.getDateFromDateString(bookingDetails.bookable_start_date) != null && !bookingDetails.bookable_start_date.equals("")) {
                bookableFromMilliSecond = Event.getDateFromDateString(bookingDetails.bookable_start_date).getTime();
            }
            boolean isUserLoggedIntoBookingSystem = isUserLoggedIn();
            // The waitlist decision is left to ScheduleController, using available slots, the
            // booking window, bookability and the status.
            boolean isWaitListFeatureAvailable = ScheduleController.isEventWaitListAvailable(currentCapacity, bookableFromMilliSecond, bookableTillMilliSecond, isEventBookable, bookingDetails.booking_status);
            String bookingStatus = bookingDetails.booking_status;
            String infoText = "";
            // if the current class is canceled then do not show any waitlist or booking options.
            if(isEventCanceled(bookingDetails)){
                showCancelledEventView();
            }else if(isUserLoggedIntoBookingSystem && isWaitListFeatureAvailable){
                showWaitListView(bookingDetails, reserveBtnLayout, reserveBtnText, addToCalendarButton, informationTextView, currentPageView, reserveButtonIcon);
            }

            // (1) If the current time is before the bookable start time or after the bookable end time and
            // the status is "bookable" or "available", show that bookings are no longer available.
            // (2) If the current time is after the cancellable end time and
            // the status is "booked" or "scheduled", show that cancellation is no longer available.
            else if(isUserLoggedIntoBookingSystem && !isEventAvailableForBookingOrCancelling(currentTime, bookableFromMilliSecond, bookableTillMilliSecond, cancellableTillMilliSecond, bookingStatus)){
                // Picks the message for the failed window. && binds tighter than ||, so either
                // time condition is paired with the status check. If neither case matches, the
                // text becomes "". The calendar button is offered only when the class is booked
                // but can no longer be cancelled.
                if( (bookableFromMilliSecond != 0 && bookableFromMilliSecond > currentTime || bookableTillMilliSecond != 0 && currentTime > bookableTillMilliSecond) && (bookingStatus.equals("BOOKABLE") || bookingStatus.equalsIgnoreCase("AVAILABLE"))){
                    infoText = getActivity().getResources().getString(R.string.bookings_no_longer_available);
                }else if(cancellableTillMilliSecond != 0 && currentTime > cancellableTillMilliSecond && (bookingStatus.equals("BOOKED") || bookingStatus.equalsIgnoreCase("scheduled"))){
                    addToCalendarButton.setVisibility(View.VISIBLE);
                    infoText = getActivity().getResources().getString(R.string.cancellation_no_longer_available);
                }
                informationTextView.setText(infoText);

            }
            //If the BookingStatus = "Booked" or "scheduled" show "Add to Calendar" and "Cancel Booking"
            else if(isUserLoggedIntoBookingSystem && (bookingDetails.booking_status.equals("BOOKED") || bookingDetails.booking_status.equalsIgnoreCase("scheduled"))){
                showCancelBookingButtonOrAlreadyBookedView();
            }
            //If the event is bookable and user is not logged in to booking system. Show "Log In To Book".
            else if(!isUserLoggedIntoBookingSystem && isEventBookable){
                if(!TextUtils.isEmpty(selectedEvent.getReserve_Class())){
                    showBookingButtonView();
                }else{
                    showLoginButtonView();
                }
            } else if(bookingDetails.booking_status.equals("UNBOOKABLE")){
                showUnbookableEventView(isUserLoggedIntoBookingSystem);
                //If no spots are available
            }else if(currentCapacity == 0) {
                //Show Make Reservation button for MemberAssist only whether it is full or not
                if(isMemberAssist()){
                    showBookingButtonView();
                }else{
                    showClassFullView();
                }
                // This is to book a class
            }else{
                showBookingButtonView();
            }
        }else{
            // hide the information view when neither booking nor external reservation is available
            if(!gymConfig.isLocationFeatureBookingEnabled() && TextUtils.isEmpty(selectedEvent.getReserve_Class())) {
                informationTextView.setVisibility(View.GONE);
            }else{
                informationTextView.setVisibility(View.VISIBLE);
            }
            addToCalendarButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the info text with the already-booked message and offers only the calendar button.
     */
    private void showAlreadyBookedView() {
        // If the user has already booked this class do not show "Log In To Book" or any other option except "Add to Calendar"
            informationTextView.setText(getActivity().getResources().getString(R.string.mindbody_already_booked));
            informationTextView.setVisibility(View.VISIBLE);
            addToCalendarButton.setVisibility(View.VISIBLE);
    }

    /**
     * True only when GymConstants.EZFacility equals the fixed string here, ignoring case. It
     * decides whether a full class still gets the reserve button.
     */
    protected boolean isMemberAssist() {
        return GymConstants.EZFacility.equalsIgnoreCase("MyVolo");
    }

    /**
     * Hides reserve and share for everyone. Logged-out users also lose the info text and get the
     * calendar button instead; logged-in users keep the info view left visible by the reset in
     * setupButtonViews.
     */
    private void showUnbookableEventView(boolean isUserLoggedIntoBookingSystem) {
        reserveBtnLayout.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        if(!isUserLoggedIntoBookingSystem){
            addToCalendarButton.setVisibility(View.VISIBLE);
            informationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Strips the prefix from the stored name, so "Canceled-Yoga" becomes "Yoga". It then shows the
     * cancelled message in the info view that setupButtonViews left visible, with calendar and
     * share hidden.
     */
    private void showCancelledEventView() {
        eventNameText = eventNameText.replace("Canceled-","");
        addToCalendarButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        String infoText = getActivity().getResources().getString(R.string.class_has_been_cancelled);
        informationTextView.setText(infoText);
    }

    /**
     * Full-class state: the info text asks the user to get in touch for the waitlist, a "class
     * full" label appears, and share is hidden.
     */
    private void showClassFullView() {
        String infoText = getActivity().getResources().getString(R.string.contact_for_waitlist);
        informationTextView.setText(infoText);
        textViewClassFullWaitList.setVisibility(View.VISIBLE);
        textViewClassFullWaitList.setText(getResources().getString(R.string.class_full));
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Fallback when login or booking is turned off in config. It shows the waitlist string as
     * information, plus the calendar button.
     */
    private void showInfoView() {
        informationTextView.setText(getActivity().getResources().getString(R.string.waitlist));
        informationTextView.setVisibility(View.VISIBLE);
        addToCalendarButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows "log in to book" tagged TAG_LOGIN when config enables login; otherwise falls back to
     * the info view.
     */
    private void showLoginButtonView() {
        if(gymConfig.isLocationFeatureLoginEnabled()){
            informationTextView.setVisibility(View.GONE);
            reserveBtnLayout.setVisibility(View.VISIBLE);
            reserveBtnText.setText(getResources().getString(R.string.log_in_to_book));
            reserveBtnText.setTag(TAG_LOGIN);
        }else{
            showInfoView();
        }
    }

    /**
     * The reserve button, tagged TAG_BOOK, needs either in-app booking enabled or an external
     * reserve class; with neither, the info view shows.
     */
    private void showBookingButtonView() {
            if(!gymConfig.isLocationFeatureBookingEnabled() && TextUtils.isEmpty(selectedEvent.getReserve_Class())){
                showInfoView();
            }else{
                reserveBtnLayout.setVisibility(View.VISIBLE);
                informationTextView.setVisibility(View.GONE);
                reserveBtnText.setText(getResources().getString(R.string.reserve));
                reserveBtnText.setTag(TAG_BOOK);
            }
    }

    /**
     * Offers cancellation only when the event is cancellable and config allows cancelling.
     * Otherwise it falls back to the already-booked message with the calendar button.
     */
    private void showCancelBookingButtonOrAlreadyBookedView() {
        if(selectedEvent.isCancellable() && gymConfig.isLocationFeatureCancellationEnabled()) {
            reserveBtnLayout.setVisibility(View.VISIBLE);
            informationTextView.setVisibility(View.GONE);
            addToCalendarButton.setVisibility(View.VISIBLE);
            reserveBtnText.setText(getResources().getString(R.string.cancel_booking));
            reserveBtnText.setTag(TAG_CANCEL_BOOKING);
        }else{
          showAlreadyBookedView();
        }
    }

    /**
     * True for either waitlist status, compared case-sensitively.
     */
    private boolean isWaitListAvailable(MindbodyBookingDetails bookingDetails) {
        return bookingDetails.booking_status.equals("WAITLIST_AVAILABLE") || bookingDetails.booking_status.equals("WAITLISTED");
    }

    /**
     * A class counts as cancelled when "Canceled-" appears anywhere in its name, case-sensitively.
     */
    private boolean isEventCanceled(MindbodyBookingDetails bookingDetails) {
        return bookingDetails.className.contains("Canceled-");
    }

    /**
     * The parameters carry the same names as the fields and are used in their place. With
     * waitlisting enabled, WAITLISTED offers removal plus a calendar button labelled for
     * waitlisted classes, and WAITLIST_AVAILABLE offers to join. Each shows its own alert banner
     * and label. In both cases the reserve layout and icon appear. With waitlisting disabled, the
     * class-full view shows instead.
     */
    private void showWaitListView(MindbodyBookingDetails bookingDetails, LinearLayout reserveBtnLayout, TextView reserveBtnText, Button addToCalendarButton, TextView informationTextView, View currentPageView, ImageView reserveButtonIcon) {
        if(gymConfig.isLocationFeatureWaitlistEnabled()) {
            if(bookingDetails.booking_status.equals("WAITLISTED")){
                showInfoAlertMessage(currentPageView, getResources().getString(R.string.alert_text_on_waitlist), "alert_on_the_waitlist");
                reserveButtonIcon.setImageResource(R.drawable.ic_remove_from_waitlist);
                reserveBtnText.setText(getResources().getString(R.string.remove_from_waitlist));
                reserveBtnText.setTag(TAG_REMOVE_FROM_WAITLIST);
                addToCalendarButton.setVisibility(View.VISIBLE);
                addToCalendarButton.setText(getResources().getString(R.string.add_waitlist_class_to_calendar));
                textViewClassFullWaitList.setVisibility(View.VISIBLE);
                textViewClassFullWaitList.setText(getResources().getString(R.string.on_wait_list));
            }else if(bookingDetails.booking_status.equals("WAITLIST_AVAILABLE")) {
                showInfoAlertMessage(currentPageView, getResources().getString(R.string.alert_text_add_to_waitlist), "alert_add_to_waitlist");
                reserveButtonIcon.setImageResource(R.drawable.ic_add_to_waitlist);
                reserveBtnText.setText(getResources().getString(R.string.add_to_waitlist));
                reserveBtnText.setTag(TAG_ADD_TO_WAITLIST);
                textViewClassFullWaitList.setVisibility(View.VISIBLE);
                textViewClassFullWaitList.setText(getResources().getString(R.string.class_full));
            }
            informationTextView.setVisibility(View.GONE);
            reserveBtnLayout.setVisibility(View.VISIBLE);
            reserveButtonIcon.setVisibility(View.VISIBLE);
            // Tints whichever drawable the branch above set, using the theme text colour.
            reserveButtonIcon.getDrawable().setColorFilter(appTextColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            showClassFullView();
        }
    }

    /**
     * Stores selectedEvent in the shared static map under GymManager's selected event id, then
     * sets status and slots on the stored object. That object is selectedEvent itself, so the
     * field changes too. A second call for the same id replaces the earlier entry.
     */
    protected void updateEventStatus(String status,int currentCapacity){
        String selectedEventId = gymManager.getSelectedEvent().getCmsEventId();
        GymConstants.bookedOrCancelledClassList.put(selectedEventId,selectedEvent);
        GymConstants.bookedOrCancelledClassList.get(selectedEventId).setEventBookingStatus(status);
        GymConstants.bookedOrCancelledClassList.get(selectedEventId).setSlotsAvailable(currentCapacity);
    }

    /**
     * Helper method to populate the {@link MindbodyBookingDetails} of the selected event
     * @return selectedMindbodyEvent
     */
    protected MindbodyBookingDetails getSelectedEventDetails() {
        MindbodyBookingDetails mindbodyBookingDetails = new MindbodyBookingDetails();
        mindbodyBookingDetails.maxCapacity = String.valueOf(selectedEvent.getSlotsTotal());
        mindbodyBookingDetails.currentCapacity = String.valueOf(selectedEvent.getSlotsAvailable());
        mindbodyBookingDetails.startDate = selectedEvent.getStartDateInDb();
        mindbodyBookingDetails.endDate = selectedEvent.getEndDateInDb();
        mindbodyBookingDetails.bookable = selectedEvent.isBookable();
        mindbodyBookingDetails.isBooked = selectedEvent.isBooked();
        mindbodyBookingDetails.className = selectedEvent.getClassName();
        mindbodyBookingDetails.description = selectedEvent.getClassDescription();
        mindbodyBookingDetails.instructor = selectedEvent.getInstructorName();
        mindbodyBookingDetails.booking_status = selectedEvent.getEventBookingStatus();
        mindbodyBookingDetails.bookable_end_date = selectedEvent.getBookableEndDateInDb();
        mindbodyBookingDetails.cancellable_end_date = selectedEvent.getCancellableEndDate();
        mindbodyBookingDetails.price = selectedEvent.getPrice();

        if(selectedEvent.isInstructorBioExist()) {
            mindbodyBookingDetails.instructorName = selectedEvent.getInstructorName();
            mindbodyBookingDetails.instructorDescription = selectedEvent.getInstructorDescription();
            mindbodyBookingDetails.instructorPhone = selectedEvent.getInstructorPhone();
            mindbodyBookingDetails.instructorPictureURL = selectedEvent.getInstructorPictureURL();
            mindbodyBookingDetails.isInstructorBioExist = true;
        } else {
            mindbodyBookingDetails.isInstructorBioExist = false;
        }

        return mindbodyBookingDetails;
    }

    /**
     * Saves the favourite first, then updates the UI. If both flags are true, both are saved but
     * only the class icon changes and the toast names only the class. For example, the toast reads
     * "Yoga", the class label and "added to Favorites".
     */
    protected void onFavoriteSelectedEvent(Event selectedEvent,boolean isActivitySelected,boolean isInstructorSelected) {
        String toastMessage = "added to Favorites";
        updateFavoriteListInPreference(selectedEvent, isActivitySelected, isInstructorSelected, true);
        if(isActivitySelected){
            classNameFavoriteIcon.setImageResource(R.drawable.favorite_filled);
            classNameFavoriteIcon.setTag(TAG_CURRENT_STATE_SELECTED);
            toastMessage = selectedEvent.getClassName()+" "+getActivity().getResources().getString(R.string.myschedule_class)+" "+toastMessage;
        }else if(isInstructorSelected){
            instructorNameFavoriteIcon.setImageResource(R.drawable.favorite_filled);
            instructorNameFavoriteIcon.setTag(TAG_CURRENT_STATE_SELECTED);
            toastMessage = selectedEvent.getInstructorName()+" "+getActivity().getResources().getString(R.string.myschedule_instructor)+" "+toastMessage;
        }
        classNameFavoriteIcon.setColorFilter(iconTintColor);
        instructorNameFavoriteIcon.setColorFilter(iconTintColor);
        showToastMessage(toastMessage);
    }

    /**
     * Short toast on the host activity; it needs an attached activity.
     */
    private void showToastMessage(String toastMessage) {
        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Mirrors onFavoriteSelectedEvent. It removes from storage, switches the chosen icon to
     * unfilled, tags it unselected and reports the removal.
     */
    protected void onFavoriteUnselectedEvent(Event selectedEvent,boolean isActivityUnselected,boolean isInstructorUnselected) {
        String toastMessage = "removed from Favorites";
        updateFavoriteListInPreference(selectedEvent, isActivityUnselected, isInstructorUnselected, false);
        if(isActivityUnselected){
            classNameFavoriteIcon.setImageResource(R.drawable.favorite_unfilled_depressed);
            classNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);
            toastMessage = selectedEvent.getClassName()+" "+getActivity().getResources().getString(R.string.myschedule_class)+" "+toastMessage;
        }else if(isInstructorUnselected){
            instructorNameFavoriteIcon.setImageResource(R.drawable.favorite_unfilled_depressed);
            instructorNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);
            toastMessage = selectedEvent.getInstructorName()+" "+getActivity().getResources().getString(R.string.myschedule_instructor)+" "+toastMessage;
        }
        classNameFavoriteIcon.setColorFilter(iconTintColor);
        instructorNameFavoriteIcon.setColorFilter(iconTintColor);
        showToastMessage(toastMessage);
    }

    /**
     * Reads the stored gym ids, favourite classes and instructors, applies the change, and writes
     * all three lists back together. Adding also records the event's gym id and skips entries
     * already present, so there are no duplicates. Removing leaves the gym id in place and does
     * nothing for entries that are not there.
     */
    private void updateFavoriteListInPreference(Event selectedEvent,boolean isActivitySelected,boolean isInstructorSelected,boolean isSelected) {
        // get existing list from preference first if any
        ArrayList<String> allFavoritedGymIdList = new ArrayList<String>();
        ArrayList<String> allFavoritedInstructorList = new ArrayList<String>();
        ArrayList<String> allFavoritedActivitiesList = new ArrayList<String>();
        if(Preferences.doesMyScheduleSettingsExist(getActivity())){
            Map<String, String[]> prefs = Preferences.getMyScheduleObjects(getActivity());
            if(prefs!=null){
                // Gym ids are read whenever saved settings exist; unlike events and instructors,
                // there is no containsKey check first.
                allFavoritedGymIdList.addAll(Arrays.asList(prefs.get("location_ids")));
                if (prefs.containsKey("events")) {
                    allFavoritedActivitiesList = new ArrayList<String>(Arrays.asList(prefs.get("events")));
                }
                if (prefs.containsKey("instructors")) {
                    allFavoritedInstructorList = new ArrayList<String>(Arrays.asList(prefs.get("instructors")));
                }
            }
        }
        // Built the same way as in setupFavoritesIconInClassHeadingView, so a stored entry matches
        // the icon check.
        String selectedClass = selectedEvent.getCategoryName();
        if(selectedEvent.getSubcategoryName() != null && !selectedEvent.getSubcategoryName().equals("")){
            selectedClass = selectedClass + "\n" + selectedEvent.getSubcategoryName();
        }
        if(isSelected){
            if(!allFavoritedGymIdList.contains(selectedEvent.getGymResultId())){
                allFavoritedGymIdList.add(selectedEvent.getGymResultId());
            }
            if(isActivitySelected && !allFavoritedActivitiesList.contains(selectedClass)){
                allFavoritedActivitiesList.add(selectedClass);
            }
            if(isInstructorSelected && !allFavoritedInstructorList.contains(selectedEvent.getInstructorName())){
                allFavoritedInstructorList.add(selectedEvent.getInstructorName());
            }
        }else{
            if(isActivitySelected){
                allFavoritedActivitiesList.remove(selectedClass);
            }
            if(isInstructorSelected){
                allFavoritedInstructorList.remove(selectedEvent.getInstructorName());
            }
        }
        // Writes the merged lists back even when nothing changed, for example when a removal finds
        // no match.
        Preferences.setMyScheduleObjects(getActivity(), allFavoritedGymIdList, allFavoritedInstructorList, allFavoritedActivitiesList, false);
    }
}
