/*
 * Shows the signed-in user's booked sessions as a list sorted by start time. When the view is
 * created, a reservation-list service is created, the nested observer is attached to it, and the
 * service is asked for booked events. The observer receives the response, parseResponse and
 * setReservationListDatas turn the JSON into reservation items, and the observer then binds them
 * through a ReservationListAdapter. Error responses instead show a toast or a server-error alert,
 * or clear the stored EZFacility user and push a login fragment when the text reports an invalid
 * login. The steps share the reservationLists field and the view fields set in onViewCreated.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description This Fragment displays the list of events booked by the user
 */
public class EZFacilityMyBookingsFragment extends MindbodyParentFragment {

    //JSON key
    private static final String TITLE = "title";
    /**
     * Copied into the shared GymConstants.key by getBookedEvents before each request.
     */
    private static String RESERVATION_LIST = "reservationlist"; //key to store the response in GymConstants
    private static final String DESCRIPTION = "event_description";
    /**
     * Session keys: gym_result_id is read first, and gym_id is only the fallback when it is
     * absent.
     */
    private static final String GYM_RESULT_ID = "gym_result_id";
    private static final String GYM_ID = "gym_id";
    private static final String EVENT_ID = "event_id";
    /**
     * Site name lookup order is site_name, then location_full_name, then location_short_name.
     */
    private static final String SITE_NAME = "site_name";
    private static final String LOCATION_FULL_NAME = "location_full_name";
    private static final String LOCATION_SHORT_NAME = "location_short_name";
    private static final String START_DATE = "start_date";
    private static final String PRICE = "price";
    private static final String END_DATE = "end_date";
    private static final String EVENT_BOOKING_STATUS = "event_booking_status";
    private static final String CANCELLABLE = "cancellable";
    private static final String RESOURCE_NAME = "resource_name";
    private static final String BOOKABLE = "bookable";

    //Android framework variable
    private ListView reservationListView;
    /**
     * Created in onViewCreated and registered with the service in getBookedEvents, so it must
     * exist before that call.
     */
    private MinbodyDescriptionHandler descriptionHandler;
    private FrameLayout reservationListviewFrame;
    /**
     * Root view kept from onViewCreated so the observer and showPlaceHolderLayout can reach child
     * views later; it is null until onViewCreated runs.
     */
    private View view;
    //Global variable
    private ArrayList<MindbodyReservationList> reservationLists = new ArrayList<MindbodyReservationList>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so these fields outlive the
        // recreated view.
        this.setRetainInstance(true);
        // Records this class's name in the shared GymManager field so other code can tell which
        // screen is open.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        super.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is created, and Android then does not call
        // onViewCreated, so no request is made.
        if (container == null) {
            return null;
        }
        View view=inflater.inflate(R.layout.activity_reservation_list, container, false);
        NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview), (BaseSherlockActivity)getActivity(), -1,-1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this fragment as the current one in shared static state on every resume, not
        // just on creation.
        GymConstants.currentFragment = EZFacilityMyBookingsFragment.this;
        GymConstants.currentFragmentName = "EZFacilityMyBookingsFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view=view;
        reservationListView = (ListView) view.findViewById(R.id.lvReservationList);
        reservationListviewFrame=(FrameLayout)view.findViewById(R.id.reservation_listview_frame);
        view.findViewById(R.id.reservation_list_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        reservationListviewFrame.setBackgroundColor(Utilities.getBackgroundColor());
        // The handler must be created before getBookedEvents, which adds it as the service's
        // observer.
        descriptionHandler=new MinbodyDescriptionHandler();
        getBookedEvents();
        // Plain title for now; parseResponse later replaces it with the title followed by the
        // session count, for example "(3)".
        setCenterAlignedPageTitle(getString(R.string.bookings));
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * @Description get booked events list
     */
    private void getBookedEvents() {
        // The shared key is set before the service is created.
        GymConstants.key = RESERVATION_LIST;
        EZFacilityMindbodyReservationListService reservationListService = new EZFacilityMindbodyReservationListService(
                getActivity());

        // Any observers already on the service are removed so the response reaches only
        // descriptionHandler.
        if (reservationListService.countObservers() > 0)
            reservationListService.deleteObservers();
        reservationListService.addObserver(descriptionHandler);
        // Returns without the data; the result arrives later in MinbodyDescriptionHandler.update.
        reservationListService.getBookedEventsList();
    }

    /**
     *goto homepage
     */
    public void backToHomepage() {
        // HomeActivity is started and the current activity finished, so Back does not come back
        // here; the transition override after finish sets the exit animation.
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                R.anim.slide_out_to_bottom);
    }

    /**
     * user not login then goto login screen
     */
    private void loginPage() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // selectedEvent is inherited from MindbodyParentFragment; its gym result id tells the
        // login screen which gym's account to use.
        EZFacilityMindbodyLoginFragment fragment = new EZFacilityMindbodyLoginFragment(selectedEvent.getGymResultId(), "",true);
        ft.setCustomAnimations(R.anim.slide_in_from_top,
                R.anim.slide_out_to_bottom);
        // Added on top of mindbody_frame rather than replacing it, and put on the back stack so
        // Back removes the login screen and shows the list again.
        ft.add(R.id.mindbody_frame, fragment, "EZFacilityMindbodyLoginFragment");
        ft.addToBackStack("EZFacilityMindbodyLoginFragment").commit();
    }

    /**
     *
     * @param jsonObject Main JSON response
     */
    private void parseResponse(JSONObject jsonObject) {
        // A fresh list on every call keeps a second response from appending to the first. Because
        // error responses also reset it, the observer's size check then sees zero.
        reservationLists = new ArrayList<MindbodyReservationList>();
        try {

            // A response carrying API_RESPONSE_FAILED is ignored: the list stays empty and no
            // message is shown. Otherwise the branches are tried in order: sessions, timeout
            // status_code, Message or message, status_message, then the generic error.
            if (!jsonObject.has("API_RESPONSE_FAILED")) {
                if (jsonObject.has("sessions")) {
                    JSONArray listArray = jsonObject.getJSONArray("sessions");
                    // The count comes from the raw array, not from the parsed list. With four
                    // sessions, one of which fails to parse, the title shows (4) while only three
                    // rows are listed.
                    setCenterAlignedPageTitle(getString(R.string.bookings)+" ("+listArray.length()+")");
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject session = (JSONObject) listArray.getJSONObject(i);

                        MindbodyReservationList mindbodyReservationList = new MindbodyReservationList();
                        // setReservationListDatas adds the item to reservationLists itself, and
                        // only when every field reads without a JSONException.
                        setReservationListDatas(session, mindbodyReservationList);
                    }

                    // Sorts by start date ascending. A session without start_date, or whose start
                    // fails to parse, keeps a null date and is placed after the dated sessions.
                    Collections.sort(reservationLists,
                            new Comparator<MindbodyReservationList>() {

                                @Override
                                public int compare(MindbodyReservationList lhs,
                                                   MindbodyReservationList rhs) {
                                    Date lhsDate = lhs.getDate();
                                    Date rhsDate = rhs.getDate();
                                    if (lhsDate == null) {
                                        // Two undated sessions compare equal, and Collections.sort
                                        // is stable, so they keep their arrival order at the end.
                                        return rhsDate == null ? 0 : 1;
                                    }
                                    if (rhsDate == null) {
                                        return -1;
                                    }
                                    return lhsDate.compareTo(rhsDate);
                                }

                            });
                    // An empty sessions array hides the list frame through showPlaceHolderLayout
                    // instead of showing an empty list.
                    if(reservationLists.size() > 0){
                        reservationListviewFrame.setVisibility(View.VISIBLE);
                    }
                    else{
                        showPlaceHolderLayout();
                    }

                } else if (jsonObject.has("status_code")
                        && jsonObject.get("status_code").toString()
                        .equalsIgnoreCase(GymConstants.CONNECTION_TIMOUT)) {
                    // status_code is compared as a string, case-insensitively, with
                    // GymConstants.CONNECTION_TIMOUT.
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.mindbody_message_connection_timout),
                            Toast.LENGTH_SHORT).show();
                }
                //Invalid login details can arrive either in message or in status_message
                else if(jsonObject.has("Message") || jsonObject.has("message")) {
                    String message="";
                    // The capitalised key wins; when both keys exist, only Message is shown.
                    if(jsonObject.has("Message")){
                        message = jsonObject.get("Message").toString();
                    }else{
                        message = jsonObject.get("message").toString();
                    }
                    // A message matching the invalid-login resource or containing "Login failed"
                    // clears the stored user for this gym and opens the login screen. The toast
                    // below shows the message in every case.
                    if (message.contains(getString(R.string.ezfacility_invalid_login)) || message.toString()
                            .contains("Login failed")) {
                        Preferences.clearEZFacilityUserFromPreference(selectedEvent.getGymResultId(), getActivity());
                        loginPage();

                    }
                    Toast.makeText(
                            getActivity(),
                            message,
                            Toast.LENGTH_SHORT).show();
                }
                else if(jsonObject.has("status_message")){

                    // Only status_message text containing the invalid-login resource leads to
                    // re-login; any other text is treated as a server error.
                    if (jsonObject.get("status_message").toString()
                            .contains(getString(R.string.ezfacility_invalid_login))) {
                        Preferences.clearEZFacilityUserFromPreference(selectedEvent.getGymResultId(), getActivity());
                        loginPage();
                    } else {
                        createAlert("", getActivity().getResources().getString(R.string.server_error));
                        // Fabric is initialised with Crashlytics before logging, so the log call
                        // has a running kit.
                        Fabric.with(getActivity(), new Crashlytics());
                        Crashlytics.log(Log.ERROR,"Exception EZFacilityMyBookingsFragment parseResponse", jsonObject.getString("status_message"));
                        reservationListviewFrame.setVisibility(View.VISIBLE);
                    }

                }else {
                    // Any response shape not matched above falls back to the generic server-error
                    // alert.
                    createAlert("", getActivity().getResources().getString(R.string.server_error));
                    Fabric.with(getActivity(), new Crashlytics());
                    Crashlytics.log(Log.ERROR,"Exception EZFacilityMyBookingsFragment parseResponse", jsonObject.getString("status_message"));
                    reservationListviewFrame.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // JSON errors are only printed; the list keeps whatever items were added before the
            // failure.
            e.printStackTrace();
        }
    }

    private void showPlaceHolderLayout(){
        // Hides both the list frame and the alert_main_layout view; nothing is made visible here.
        reservationListviewFrame.setVisibility(View.GONE);
        // view is null until onViewCreated has run.
        if (view != null) {
            view.findViewById(R.id.alert_main_layout).setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param session Reservation list JSON
     * @param mindbodyReservationList item to fill and add to the reservation list
     */
    private void setReservationListDatas(JSONObject session,MindbodyReservationList mindbodyReservationList){
        // A JSONException from any getter below skips the rest of this method, so the session is
        // dropped from the list rather than added half-filled.
        try {
            // Missing string fields become empty strings. For example, a missing
            // event_booking_status gives "", which the adapter shows as a blank status.
            mindbodyReservationList.setEventId((session.has(EVENT_ID)) ? session.getString(EVENT_ID) : "");
            // If neither gym key exists, the gym result id is left unset.
            if(session.has(GYM_RESULT_ID)){
                mindbodyReservationList.setGymResultId(session.getString(GYM_RESULT_ID));
            }else if(session.has(GYM_ID)){
                mindbodyReservationList.setGymResultId(session.getString(GYM_ID));
            }
            mindbodyReservationList.setTitle((session.has(TITLE)) ? session.getString(TITLE) : "");
            mindbodyReservationList.setDescription((session.has(DESCRIPTION)) ? session.getString(DESCRIPTION) : "");
            // org.json's getString returns the text "null" for a JSON null, so that value in any
            // case is skipped and the next location key is tried, ending with "".
            if(session.has(SITE_NAME) && session.getString(SITE_NAME) != null && !session.getString(SITE_NAME).equalsIgnoreCase("null")) {
                mindbodyReservationList.setSiteName(session.getString(SITE_NAME));
            }else if(session.has(LOCATION_FULL_NAME) && session.getString(LOCATION_FULL_NAME) != null && !session.getString(LOCATION_FULL_NAME).equalsIgnoreCase("null")) {
                mindbodyReservationList.setSiteName(session.getString(LOCATION_FULL_NAME));
            }else if(session.has(LOCATION_SHORT_NAME) && session.getString(LOCATION_SHORT_NAME) != null && !session.getString(LOCATION_SHORT_NAME).equalsIgnoreCase("null")){
                mindbodyReservationList.setSiteName(session.getString(LOCATION_SHORT_NAME));
            }else{
                mindbodyReservationList.setSiteName("");
            }
            if(session.has(START_DATE)){
                // The start time is reformatted first and then parsed back with "yyyy-MM-dd
                // HH:mm", so the formatter must produce that pattern or the date stays null and
                // the session sorts last.
                String startDateTime = Utilities.getFormattedDateStringWithTime(session.getString(START_DATE));
                // The formatted string is stored even when the parse below fails.
                mindbodyReservationList.setStartTimeUTC(startDateTime);
                try {
                    // Locale.ENGLISH keeps parsing independent of the device language.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
                    Date date = simpleDateFormat.parse(startDateTime);
                    mindbodyReservationList.setDate(date);
                } catch (ParseException exp) {
                    exp.printStackTrace();
                }
            }
            // A missing end date is stored as "", and the adapter still passes it to its duration
            // calculation.
            mindbodyReservationList.setEndTimeUTC(session.has(END_DATE)? Utilities
                    .getFormattedDateStringWithTime(session
                            .getString(END_DATE)) : "");
            // A missing bookable key gives false. A value that is neither a boolean nor a "true"
            // or "false" string throws, and the session is dropped.
            mindbodyReservationList.setBookable((session.has(BOOKABLE)) ? session.getBoolean(BOOKABLE) : false);
            mindbodyReservationList.setEventBookingStatus((session.has(EVENT_BOOKING_STATUS)) ? session.getString(EVENT_BOOKING_STATUS) : "");
            mindbodyReservationList.setResourceName((session.has(RESOURCE_NAME)) ? session.getString(RESOURCE_NAME) : "");
            // Cancellable is true only when the key exists and holds true.
            mindbodyReservationList.setCancellable(session.has(CANCELLABLE) && session.getBoolean(CANCELLABLE) ? true : false);
            // isNull is true for a missing key as well as a JSON null, so both give a price of 0.
            // A non-numeric price throws and drops the session.
            mindbodyReservationList.setPrice((session.isNull(PRICE)) ? 0 : session.getDouble(PRICE));
            reservationLists.add(mindbodyReservationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //Observer for handling webservice response
    class MinbodyDescriptionHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            // The response can arrive after the fragment is detached, when getString and the views
            // can no longer be used, so it is dropped.
            if (getActivity() == null || !isAdded())
                return;

            if (data != null) {
                try {
                    // The data is turned to text and parsed; text that is not a JSON object hides
                    // the list through the catch below.
                    JSONObject jsonObject = new JSONObject(data.toString());
                    parseResponse(jsonObject);
                    // Only a sessions response with at least one parsed item binds a new adapter.
                    // Otherwise the list view keeps any adapter it already had.
                    if(reservationLists.size() > 0) {
                        showInfoAlertMessage(view,getString(R.string.my_bookings_alert),"alert_my_bookings");
                        reservationListviewFrame.setVisibility(View.VISIBLE);
                        // selectedGym is inherited from the parent fragment, and the adapter holds
                        // reservationLists itself, not a copy.
                        ReservationListAdapter reservationListAdapter = new ReservationListAdapter(selectedGym,getActivity(), reservationLists, getFragmentManager());
                        reservationListView.setAdapter(reservationListAdapter);
                    }
                } catch (JSONException e) {
                    showPlaceHolderLayout();
                    e.printStackTrace();
                }
            }else{
                // A null response hides the list frame.
                showPlaceHolderLayout();
            }
        }
    }
}
