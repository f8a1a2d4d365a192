/*
 * Requests the details of one event and passes them to this object's observers as a
 * MindbodyBookingDetails. getTheEventDetails builds an "event" URL from the event id, the gym id
 * and the credentials stored for that gym, then POSTs it through a new MiGymNetworkService. The
 * inner handler receives the response text, and parseResponse maps it. The parser accepts either
 * of two key sets, falling back from the first to the second for gym name, gym id, capacities and
 * booking status. After each delivered response the handler removes every observer of this DAO, so
 * a caller must register again before each request.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class connects with the API and parse it response and notifies the observers
 */

public class EZFacilityMindbodyBookingDetailsDAO extends Observable {

    /**
     * Keys read first for each field. Several of them fall back to the second key set when absent.
     */
    private String GYM_RESULT_ID = "gym_result_id";
    private String CLASS_NAME = "class_name";
    private String CLIENT_ID = "client_id";
    private String CMS_EVENT_ID = "event_id";
    private String CURRENT_WAITLIST = "current_waitlist";
    private String END_DATE = "end_date";
    private String GYM_NAME = "gym_name";
    private String INSTRUCTOR = "instructor";
    private String MAX_CAPACITY = "slots_total";
    private String START_DATE = "start_date";
    private String CURRENT_CAPACITY = "slots_available";
    private String STATUS_MESSAGE = "status_message";
    private String STATUS_CODE = "status_code";
    private String WAITLIST_ENABLED = "waitlist_enabled";
    private String BOOKING_STATUS = "booking_status";
    private String BOOK_UNTIL_DATE = "bookable_end_date";
    private String CANCEL_UNTIL_DATE = "cancellable_end_date";
    private String MESSAGE = "Message";
    private String DESCRIPTION = "event_description";

    // These keys are use to parse the response of getTheEvent API
    private static final String SITE_NAME = "site_name", GYM_ID = "gym_id",
            INSTRUCTOR_NAME = "name",
            BOOKABLE = "bookable", SLOTS_TOTAL = "slots_total", SLOTS_AVAILABLE = "slots_available",
            RESOURCE_NAME = "resource_name",
            EVENT_BOOKING_STATUS = "event_booking_status",
            IS_BOOKED = "isBooked";

    /**
     * Keys for the nested instructor object. "instructor" is read twice in parseResponse: once for
     * the plain name and once for the bio fields.
     */
    private static final String API_INSTRUCTOR = "instructor", API_INSTRUCTOR_DESCRIPTION = "description",
            API_INSTRUCTOR_PICTURE_URL = "picture_url",
            API_INSTRUCTOR_PHONE = "phone", API_INSTRUCTOR_NAME = "name";

    private Context context;
    /**
     * Replaced by every getTheEventDetails call.
     */
    private MiGymNetworkService mindbodyNetworkService;
    private MindbodyBookingDetailsDAOHandler bookingDetailsDAOHandler;

    public EZFacilityMindbodyBookingDetailsDAO(Context context) {
        this.context = context;
        bookingDetailsDAOHandler = new MindbodyBookingDetailsDAOHandler();
    }

    /**
     * Requests the details of an event at the given gym.
     *
     * @param sessionIdAndResourceName
     *            id of the event
     * @param gymId
     *            id of the gym
     **/
    public void getTheEventDetails(String sessionIdAndResourceName, String gymId) {
        String userAuthToken = Preferences.getAuthToken(context, gymId);
        String ezFacilityUserName = Preferences.getEZFacilityUserName(context, gymId);
        String ezFacilityUserPassword = Preferences.getEZFacilityUserPassword(context, gymId);
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;
        String ezFacilityUserId =  Preferences.getEZFacilityUserId(context, gymId);
        try {
            // replaceAll strips every whitespace character from the whole URL: event "77 Yoga" and
            // gym "5" give "event?event_id=77Yoga&gym_id=5".
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "event?event_id=%1s&gym_id=%2s",
                    sessionIdAndResourceName, gymId).replaceAll("\\s+", "");

            // The fallback runs only when the token is null or the text "null" in any case. An
            // empty token matches neither branch, so no credentials are sent.
            if (userAuthToken != null && !userAuthToken.equals("") && !userAuthToken.equalsIgnoreCase("null")) {
                URL += "&auth_token=" + userAuthToken;
            } else if ((userAuthToken == null || userAuthToken.equalsIgnoreCase("null")) && !ezFacilityUserName.equals("") && !ezFacilityUserName.equalsIgnoreCase("null")
                    && !ezFacilityUserPassword.equals("") && !ezFacilityUserPassword.equalsIgnoreCase("null")) {
                URL += "&username=" + URLEncoder.encode(ezFacilityUserName, "UTF-8")
                        + "&password=" + URLEncoder.encode(ezFacilityUserPassword, "UTF-8");
            }

            // user_id is added only when it is non-empty and not "null".
            if (ezFacilityUserId != null && !ezFacilityUserId.equals("") && !ezFacilityUserId.equalsIgnoreCase("null")) {
                URL += "&user_id=" + ezFacilityUserId;
            }

            this.mindbodyNetworkService = new MiGymNetworkService(URL, context,
                    showAlertDialogInErrorResponse, showToastInErrorResponse);
            if (this.mindbodyNetworkService.countObservers() > 0) {
                this.mindbodyNetworkService.deleteObservers();
            }
            this.mindbodyNetworkService.addObserver(bookingDetailsDAOHandler);
            // The handler registered above receives the response text.
            this.mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.POST);

        } catch (Exception e) {
            // Failures are only logged, and observers are not notified.
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + e);
        }
    }

    /**
     * Parse a JSON response into a MindbodyBookingDetails object
     * @param json the Jsonobject to parse
     * @return parse data
     */
    private MindbodyBookingDetails parseResponse(JSONObject json) {
        // Always returned; a JSONException ends parsing early and leaves the remaining fields at
        // their defaults.
        MindbodyBookingDetails mindbodyBookingDetails = new MindbodyBookingDetails();

        try {
            // Three response shapes are handled: the failure marker, an event carrying class_name,
            // and a status-only reply.
            if (json.has("API_RESPONSE_FAILED")) {
                mindbodyBookingDetails.isErrorResponse = true;
                mindbodyBookingDetails.errorMessage = json.has("error_message") ? json.getString("error_message") : "";
                mindbodyBookingDetails.errorTitle = json.has("error_title") ? json.getString("error_title") : "";
            } else if(json.has(CLASS_NAME)) {
                mindbodyBookingDetails.className = json.has(CLASS_NAME) ? json.getString(CLASS_NAME) : "";

                mindbodyBookingDetails.client_id = json.has(CLIENT_ID) ? json.getString(CLIENT_ID) : "";
                mindbodyBookingDetails.cmsEventId = json.has(CMS_EVENT_ID) ? json.getString(CMS_EVENT_ID) : "";

                mindbodyBookingDetails.currentWaitlist = json.has(CURRENT_WAITLIST) ? json.getString(CURRENT_WAITLIST) : "";


                // Dates are reformatted through Utilities.getFormattedDateStringWithTime, and an
                // absent key gives "".
                mindbodyBookingDetails.endDate = json.has(END_DATE) ? Utilities.getFormattedDateStringWithTime(json.getString(END_DATE)) : "";
                // getString on the fallback key throws when neither key exists, which ends parsing
                // for all later fields.
                mindbodyBookingDetails.gymName = json.has(GYM_NAME) ? json.getString(GYM_NAME) : json.getString(SITE_NAME);
                mindbodyBookingDetails.gymResultId = json.has(GYM_RESULT_ID) ? json.getString(GYM_RESULT_ID) : json.getString(GYM_ID);

                // This block has its own catch, so an instructor value that is not an object, or
                // that has no name, leaves the remaining fields to be parsed.
                if(json.has(INSTRUCTOR)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json.getString(INSTRUCTOR));
                        mindbodyBookingDetails.instructor = jsonObject.getString(INSTRUCTOR_NAME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Capacity and booking status fall back to the second key set's names in the same
                // way as gym name and gym id.
                mindbodyBookingDetails.maxCapacity = json.has(MAX_CAPACITY) ? json.getString(MAX_CAPACITY) : json.getString(SLOTS_TOTAL);
                mindbodyBookingDetails.startDate = json.has(START_DATE) ? Utilities.getFormattedDateStringWithTime(json.getString(START_DATE)) : "";
                mindbodyBookingDetails.currentCapacity = json.has(CURRENT_CAPACITY) ? json.getString(CURRENT_CAPACITY) : json.getString(SLOTS_AVAILABLE);
                // Boolean flags are false when the key is absent.
                mindbodyBookingDetails.waitlist_enabled = json.has(WAITLIST_ENABLED) && json.getBoolean(WAITLIST_ENABLED);
                mindbodyBookingDetails.booking_status = json.has(BOOKING_STATUS) ? json.getString(BOOKING_STATUS) : json.getString(EVENT_BOOKING_STATUS);
                mindbodyBookingDetails.bookable_end_date = json.has(BOOK_UNTIL_DATE) ? Utilities.getFormattedDateStringWithTime(json.getString(BOOK_UNTIL_DATE)) : "";

                mindbodyBookingDetails.cancellable_end_date = json.has(CANCEL_UNTIL_DATE) ? Utilities.getFormattedDateStringWithTime(json.getString(CANCEL_UNTIL_DATE)) : "";
                mindbodyBookingDetails.description = json.has(DESCRIPTION) ? json.getString(DESCRIPTION) : "";
                mindbodyBookingDetails.bookable = (json.has(BOOKABLE) && json.getBoolean(BOOKABLE));
                mindbodyBookingDetails.isBooked = (json.has(IS_BOOKED) && json.getBoolean(IS_BOOKED));

                // Instructor details
                if (json.has(API_INSTRUCTOR)) {
                    // A parse failure here is caught by the outer handler. This block comes last,
                    // so all event fields are already set.
                    JSONObject instructor = new JSONObject(json.getString(API_INSTRUCTOR));
                    mindbodyBookingDetails.instructorName = instructor.has(API_INSTRUCTOR_NAME) ? instructor.getString(API_INSTRUCTOR_NAME) : "";
                    String description = instructor.has(API_INSTRUCTOR_DESCRIPTION) ? instructor.getString(API_INSTRUCTOR_DESCRIPTION) : "";
                    String picture_url = instructor.has(API_INSTRUCTOR_PICTURE_URL) ? instructor.getString(API_INSTRUCTOR_PICTURE_URL) : "";

                    // The bio is marked present only when a description or picture URL is
                    // non-empty; a phone number alone does not count.
                    if (!description.equals("") || !picture_url.equals("")) {
                        mindbodyBookingDetails.instructorDescription = description;
                        mindbodyBookingDetails.instructorPhone = instructor.has(API_INSTRUCTOR_PHONE) ? instructor.getString(API_INSTRUCTOR_PHONE) : "";
                        mindbodyBookingDetails.instructorPictureURL = picture_url;
                        mindbodyBookingDetails.isInstructorBioExist = true;
                    }
                }
            } else {
                // Message precedence is status_message, then "Message", then "message". The status
                // code is left unset when it is absent.
                if (json.has(STATUS_MESSAGE)) {
                    mindbodyBookingDetails.statusMessage = json.getString(STATUS_MESSAGE);
                } else if (json.has(MESSAGE)) {
                    mindbodyBookingDetails.statusMessage = json.getString(MESSAGE);
                } else if (json.has("message")) {
                    mindbodyBookingDetails.statusMessage = json.getString("message");
                }

                if (json.has(STATUS_CODE)) {
                    mindbodyBookingDetails.statusCode = json.getString(STATUS_CODE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mindbodyBookingDetails;
    }

    /**
     * A class implements Observer to handle the response of th api in the current DAO
     */
    class MindbodyBookingDetailsDAOHandler implements Observer{

        /**
         * Parses the response, notifies observers and then removes them all.
         */
        @Override
        public void update(Observable observable, Object data) {
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                Log.d("Booking Details Response", jsonObject.toString());
                // Called before parsing; parseResponse notifies no one, so the change flag is
                // still set when notifyObservers runs.
                setChanged();
                MindbodyBookingDetails mindbodyBookingDetails = parseResponse(jsonObject);
                notifyObservers(mindbodyBookingDetails);
                clearChanged();
                // Every observer of this DAO is dropped after each delivery, so a caller must call
                // addObserver again before the next request to receive its result.
                deleteObservers();

            } catch (JSONException e) {
                Log.d("Booking Details Error", e.toString());
            }

        }

    }

}
