/*
 * Shows the packages a member can use to book a class or join its waitlist, and sends the chosen
 * package to the matching service. onViewCreated reads a MindbodyBookClass or WaitListDetails from
 * the fragment arguments and copies its items into bookClassList, which feeds the list adapter. A
 * row tap books through EZFacilityMindbodyPackageClassService or joins through
 * AddToWaitListService, depending on isAddToWaitList. An Observer inner class takes each reply
 * and, on success, calls the inherited goToSuccessView with the event name, start date and
 * remaining spots kept from the arguments. The back button picks its destination from the
 * constructor flags.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.adapters.EZFacilityMindBodyPackageDetailsAdapter;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyPackageClassService;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;
import com.syterel.com.android.migym.reservationflow.service.AddToWaitListService;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses selectedEvent, gymConfig, appTextColor, isMemberAssist, ADD_TO_WAITLIST and goToSuccessView
 * from MindbodyParentFragment.
 */
public class EZFacilityMindBodyPackageDetails extends MindbodyParentFragment {

    /**
     * Argument keys that callers use when building the Bundle; onViewCreated reads the event name,
     * start date and remaining-spots text under them.
     */
    public static String BUNDLE_EVENT_NAME="eventName";
    public static String BUNDLE_EVENT_START_DATE="eventStartDate";
    public static String BUNDLE_EVENT_REMAINING_SPOTS="remainingSpots";
    private TextView classDetailsHeaderTop;
    private TextView eventNameTextView;
    private LinearLayout totalLayout;
    private ListView locationListView;
    private MinbodyDescriptionPackageHandler descriptionHandler;
    private WaitListHandler waitListHandler;
    private Button goBack;
    /**
     * Argument key for the MindbodyBookClass payload, also written into GymConstants.key before a
     * booking request.
     */
    private static String BOOK_CLASS = "bookClass";
    private boolean isFromFavoritesListPage = false;
    private boolean isBookitButtonClicked=false;
    /**
     * The same list object is passed to the adapter, so its contents are what the list shows.
     */
    private List<MindbodyPurchaseItems> bookClassList=new ArrayList<MindbodyPurchaseItems>();
    private EZFacilityMindBodyPackageDetailsAdapter detailsAdapter;
    private String STATUS_CODE = "status_code";
    private String STATUS_MESSAGE ="status_message";
    /**
     * Event id used for booking only; the waitlist call uses selectedEvent.getCmsEventId()
     * instead. Stays empty when the no-argument constructor is used.
     */
    private String eventId="";
    private boolean isReservationList;
    private String eventRemainingPosts="";
    private String eventName="";
    private String eventStartDate="";
    /**
     * Set to true only when the arguments carry a WaitListDetails and no MindbodyBookClass; it
     * sends row taps to the waitlist call instead of booking.
     */
    private boolean isAddToWaitList=false;

    TextView packageCount;

   public EZFacilityMindBodyPackageDetails(){

   }

    /**
     * These values live only in fields, not in the arguments Bundle. A fragment rebuilt by the
     * framework goes through the no-argument constructor, so eventId is empty and every flag is
     * false.
     */
    public EZFacilityMindBodyPackageDetails(String eventId, boolean isReservationList,boolean isBookitButtonClicked,boolean isFromFavoritesListPage) {
        this.eventId = eventId;
        this.isReservationList=isReservationList;
        this.isBookitButtonClicked=isBookitButtonClicked;
        this.isFromFavoritesListPage=isFromFavoritesListPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its constructor-set fields and bookClassList, across
        // configuration changes.
        setRetainInstance(true);
        super.init();
        GymManager.CURRENT_OPEN_ACTIVITY
                = this.getClass().getName().toString();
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
        view = inflater.inflate(
                R.layout.fragment_ezfacility_minbody_packagedetails, container,
                false);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so code reading GymConstants.currentFragment reaches this instance
        // while it is in front.
        GymConstants.currentFragment = this;
        GymConstants.currentFragmentName = "EZFacilityMindBodyPackageDetails";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupClassDetailsTitle();
        Bundle bundle = this.getArguments();
        classDetailsHeaderTop = (TextView) view.findViewById(R.id.text_class_deatils_top);
        classDetailsHeaderTop.setTextColor(appTextColor);
        eventNameTextView = (TextView) view.findViewById(R.id.text_event_duration_and_time);
        totalLayout = (LinearLayout) view.findViewById(R.id.main_layoutview);
        totalLayout.setBackgroundColor(Utilities.getBackgroundColor());
        eventNameTextView.setTextColor(appTextColor);
        TextView classDetailsHeaderTextView = (TextView) view.findViewById(R.id.text_class_deatils_header);
        classDetailsHeaderTextView.setTextColor(appTextColor);
        TextView eventStartDateTextView = (TextView) view.findViewById(R.id.text_event_duration_and_time);
        eventStartDateTextView.setTextColor(appTextColor);
        TextView eventRemainingTextView = (TextView) view.findViewById(R.id.text_spots_remain);
        eventRemainingTextView.setTextColor(appTextColor);

        // Remaining spots are shown only when slots display is enabled and not in member assist mode
        if (!isMemberAssist() && (gymConfig.getClassButtonStyle().equalsIgnoreCase("bookit_with_slots") || gymConfig.isLocationFeatureShowClassSlots())) {
            eventRemainingTextView.setVisibility(View.VISIBLE);
        } else {
            eventRemainingTextView.setVisibility(View.GONE);
        }
        TextView sessionsHeaderTextView = (TextView) view.findViewById(R.id.text_class_deatils_class_header);
        sessionsHeaderTextView.setTextColor(appTextColor);
        if (bundle != null) {
            // Cleared first so a retained instance that rebuilds its view does not list the same
            // items twice.
            bookClassList.clear();

            // A book-class payload takes precedence; the waitlist payload is used only when it is
            // absent.
            MindbodyBookClass mindbodyBookClass = (MindbodyBookClass) bundle.getSerializable(BOOK_CLASS);
            WaitListDetails mindbodyBookWaitlClass = (WaitListDetails) bundle.getSerializable("bookWaitListClass");


            if(mindbodyBookClass != null) {
                // Each item is copied field by field into a new MindbodyPurchaseItems, so the list
                // holds only name, count, ID and the unlimited flag.
                for(int i=0;i<mindbodyBookClass.mindbodyPurchaseItems.size();i++){
                    MindbodyPurchaseItems purchaseItems=new MindbodyPurchaseItems();
                    purchaseItems.setName(mindbodyBookClass.mindbodyPurchaseItems.get(i).getName());
                    purchaseItems.setCount(mindbodyBookClass.mindbodyPurchaseItems.get(i).getCount());
                    purchaseItems.setID(mindbodyBookClass.mindbodyPurchaseItems.get(i).getID());
                    purchaseItems.setUnlimited(mindbodyBookClass.mindbodyPurchaseItems.get(i).isUnlimited());
                    bookClassList.add(purchaseItems);
                }


            }else if(mindbodyBookWaitlClass != null){
                isAddToWaitList=true;
                // Plain purchase items are preferred. waitlistPackages are used only when that
                // list is null or empty, with item_name, item_count and item_id mapped onto the
                // same four fields.
                if(mindbodyBookWaitlClass.mindbodyPurchaseItems != null && mindbodyBookWaitlClass.mindbodyPurchaseItems.size() > 0){
                    for(int i=0;i<mindbodyBookWaitlClass.mindbodyPurchaseItems.size();i++){
                        MindbodyPurchaseItems purchaseItems=new MindbodyPurchaseItems();
                        purchaseItems.setName(mindbodyBookWaitlClass.mindbodyPurchaseItems.get(i).getName());
                        purchaseItems.setCount(mindbodyBookWaitlClass.mindbodyPurchaseItems.get(i).getCount());
                        purchaseItems.setID(mindbodyBookWaitlClass.mindbodyPurchaseItems.get(i).getID());
                        purchaseItems.setUnlimited(mindbodyBookWaitlClass.mindbodyPurchaseItems.get(i).isUnlimited());
                        bookClassList.add(purchaseItems);
                    }

                }else if(mindbodyBookWaitlClass.waitlistPackages != null && mindbodyBookWaitlClass.waitlistPackages.size() > 0) {
                    for (int i = 0; i < mindbodyBookWaitlClass.waitlistPackages.size(); i++) {
                        MindbodyPurchaseItems purchaseItems = new MindbodyPurchaseItems();
                        purchaseItems.setName(mindbodyBookWaitlClass.waitlistPackages.get(i).getItem_name());
                        purchaseItems.setCount(mindbodyBookWaitlClass.waitlistPackages.get(i).getItem_count());
                        purchaseItems.setID(mindbodyBookWaitlClass.waitlistPackages.get(i).getItem_id());
                        purchaseItems.setUnlimited(mindbodyBookWaitlClass.waitlistPackages.get(i).isUnlimited());
                        bookClassList.add(purchaseItems);
                    }

                }
            }





            eventNameTextView.setText(bundle.getString(BUNDLE_EVENT_NAME));

            eventName=bundle.getString(BUNDLE_EVENT_NAME);
            eventStartDate=bundle.getString(BUNDLE_EVENT_START_DATE);
            // Kept for the success view; Bundle.getString gives null for any key the caller did
            // not set.
            eventRemainingPosts=bundle.getString(BUNDLE_EVENT_REMAINING_SPOTS);

            classDetailsHeaderTextView.setText(eventName);
            eventStartDateTextView.setText(eventStartDate);
            eventRemainingTextView.setText(eventRemainingPosts);
        }
        setupClassDetailsTitle();

        goBack = (Button) view.findViewById(R.id.btn_mindbody_class_desc_goback);
        locationListView = (ListView) view.findViewById(R.id.locations_list);
        // Shows empty_list_view when bookClassList has no items, for example a waitlist with
        // neither purchase items nor packages.
        locationListView.setEmptyView(view.findViewById(R.id.empty_list_view));
        locationListView.setDivider(new ColorDrawable(Utilities.getBackgroundColor()));
        locationListView.setDividerHeight(2);
        detailsAdapter = new EZFacilityMindBodyPackageDetailsAdapter(getActivity(), bookClassList);
        locationListView.setAdapter(detailsAdapter);
        // Created once per view and reused for every booking request.
        descriptionHandler = new MinbodyDescriptionPackageHandler();

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps made while offline are ignored without any message.
                if (Utilities.internetOn(getActivity())) {
                    packageCount = (TextView) view.findViewById(R.id.count);
                    TextView packageName = (TextView) view.findViewById(R.id.package_name);
                    // The package id comes from the tag on the row's package_name view, so the
                    // adapter has to set that tag for every row.
                    String packageId=packageName.getTag().toString();
                    if(isAddToWaitList){
                        addToWaitListAPI(packageId);
                    }else{
                        bookClassWithSelectedPackage(packageId);
                    }
                }
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSchedulepage();
            }
        });
        NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview),getActivity(),-1,-1);
    }

    /**
     * isReservationList is checked first and reopens MindbodyBaseActivity with
     * isReservationList=true. Otherwise, when the Book it button led here, the user returns to
     * FavoritesEventListActivity if they came from favorites, or to SchedulesActivity, with a
     * slide-right transition. In any other case MindbodyBaseActivity opens with no extras. Every
     * branch finishes the host activity.
     */
    public void backToSchedulepage(){
        if(isReservationList){
            Intent intent = new Intent(getActivity(),MindbodyBaseActivity.class);
            intent.putExtra("isReservationList",true);
            getActivity().startActivity(intent);
            getActivity().finish();
        }else if (isBookitButtonClicked) {

            if(isFromFavoritesListPage) {
                Intent moveToFavoritesEventList =new Intent(getActivity(), FavoritesEventListActivity.class);
                startActivity(moveToFavoritesEventList);
            }
            else {

                Intent moveToSubscribeScheduleEvent =new Intent(getActivity(), SchedulesActivity.class);
                startActivity(moveToSubscribeScheduleEvent);
            }
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }else{
            Intent intent = new Intent(getActivity(),MindbodyBaseActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }

    }


    /**
     * Sets GymConstants.key to bookClass before the call and leaves descriptionHandler as the only
     * observer, so the reply is handled once. The event id comes from the constructor and the gym
     * result id from selectedEvent.
     */
    private void bookClassWithSelectedPackage(String packageId) {

        GymConstants.key = BOOK_CLASS;
        EZFacilityMindbodyPackageClassService bookClassService = new EZFacilityMindbodyPackageClassService(getActivity());

        if (bookClassService.countObservers() > 0)
            bookClassService.deleteObservers();
        bookClassService.addObserver(descriptionHandler);
        bookClassService.bookClassWithSelectedPackage(eventId, packageId,selectedEvent.getGymResultId());
    }


    /**
     * Follows the same pattern as booking, but keyed ADD_TO_WAITLIST and with a fresh
     * WaitListHandler for each call. The local eventId is the CMS id from selectedEvent and hides
     * the field of the same name.
     */
    private void addToWaitListAPI(String packageId){
        GymConstants.key = ADD_TO_WAITLIST;
        AddToWaitListService addToWaitListService=new AddToWaitListService(getActivity());
        if (addToWaitListService.countObservers() > 0)
            addToWaitListService.deleteObservers();
        waitListHandler=new WaitListHandler();
        addToWaitListService.addObserver(waitListHandler);
        String eventId=selectedEvent.getCmsEventId();
        addToWaitListService.addToWaitList(eventId,packageId,selectedEvent.getGymResultId());
    }


    /**
     * Parses the reply's text as JSON. Success needs no API_RESPONSE_FAILED key and a status_code
     * that, once its surrounding spaces are trimmed, equals GymConstants.SUCCESS ignoring case. A
     * missing status_code leaves the code empty. Any other reply does nothing, and parse errors
     * are only logged.
     */
    class MinbodyDescriptionPackageHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                try {

                    JSONObject bookClassJSONObject = new JSONObject(data
                            .toString());
                    Log.d("Book Class Response", bookClassJSONObject.toString());
                    String statusCode = "";
                    if (bookClassJSONObject.has(STATUS_CODE)) {
                        statusCode = bookClassJSONObject.getString(STATUS_CODE).toString().trim();
                    }

                    boolean isErrorObjectAvailable = bookClassJSONObject
                            .has("API_RESPONSE_FAILED");
                    if (!isErrorObjectAvailable && GymConstants.SUCCESS.equalsIgnoreCase(statusCode)) {
                        // The last argument is false for a booking; the waitlist path passes true.
                        goToSuccessView(eventName, eventStartDate, eventRemainingPosts,isFromFavoritesListPage,false);
                    }

                } catch (JSONException e) {
                    Log.d("Book Class Error", e.toString());
                }
            }
        }
    }

    /**
     * On success, shows a toast whose {1} placeholder is replaced by the event name, then opens
     * the success view with the waitlist flag set. An error or non-success status shows nothing.
     */
    private void processAddToWaitlistAPIResponse(WaitListDetails waitListDetails) {
        if (!waitListDetails.isErrorResponse && GymConstants.SUCCESS.equalsIgnoreCase(waitListDetails.status_code)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.succesfully_added_to_waitlist).replace("{1}",
                    eventName), Toast.LENGTH_SHORT).show();
            goToSuccessView(eventName, eventStartDate, eventRemainingPosts, isFromFavoritesListPage,true);
        }
    }

    class WaitListHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Drops replies that arrive after the fragment has left its activity, and any data
            // that is not a WaitListDetails.
            if (getActivity() != null && isAdded()) {
                if (data != null && data instanceof WaitListDetails) {
                    WaitListDetails mWaitListDetails = (WaitListDetails) data;
                    processAddToWaitlistAPIResponse(mWaitListDetails);
                }
            }
        }
    }
}
