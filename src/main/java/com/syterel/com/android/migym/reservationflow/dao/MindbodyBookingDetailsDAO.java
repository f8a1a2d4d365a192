/*
 * Fetches one event's booking details from the server and passes a parsed model to this object's
 * observers. getBookingDetails builds a request URL from the event id and gym id, adds either the
 * stored auth token or the stored username and password, and then starts a POST through a network
 * service that the inner handler observes. When that service notifies the handler, the handler
 * turns the reply text into JSON, runs parseResponse, and notifies this object's observers with
 * the resulting model. It then removes all of those observers, so callers must register again
 * before each request.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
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
 * 
 * Class to get data from server for the MindbodyBookingDetail model, and
 * populate model with the response.
 * 
 */
public class MindbodyBookingDetailsDAO extends Observable {

	/**
	 * Used to read the stored credentials and to build the network service.
	 */
	private Context context;
	/**
	 * Top-level JSON keys read by parseResponse; MAX_CAPACITY and CURRENT_CAPACITY read the keys
	 * "slots_total" and "slots_available".
	 */
	private String GYM_RESULT_ID = "gym_result_id";
	private String CLASS_NAME = "class_name";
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
	private final String gymId;

	/**
	 * One handler is reused for every request, and it is the only observer attached to each new
	 * network service.
	 */
	private MindbodyBookingDetailsDAOHandler bookingDetailsDAOHandler;
	private MiGymNetworkService mindbodyNetworkService;

	private static final String API_INSTRUCTOR = "instructor";
	private static final String API_INSTRUCTOR_NAME = "name";
	private static final String API_INSTRUCTOR_DESCRIPTION = "description";
	private static final String API_INSTRUCTOR_PHONE = "phone";
	private static final String API_INSTRUCTOR_PICTURE_URL = "picture_url";

	/**
	 * LOCATION_SHORT_NAME and GYM_ID are fallbacks, read only when GYM_NAME or GYM_RESULT_ID is
	 * absent.
	 */
	private static final String WAITLIST_ENABLED = "waitlist_enabled";
	private static final String LOCATION_SHORT_NAME = "location_short_name";
	private static final String GYM_ID = "gym_id";
	private static final String RESOURCE_NAME = "resource_name";
	private static final String BOOKABLE = "bookable";
	private static final String BOOKABLE_END_DATE = "bookable_end_date";
	private static final String CANCELABLE_END_DATE = "cancellable_end_date";
	private static final String BOOKING_STATUS = "event_booking_status";
	private static final String BOOKABLE_START_DATE = "bookable_start_date";

	private static final String CLASS_DESCRIPTION = "event_description";

	/**
	 * Constructor - set context
	 * 
	 * @param context
	 */
	public MindbodyBookingDetailsDAO(Context context) {
		this.context = context;
		bookingDetailsDAOHandler = new MindbodyBookingDetailsDAOHandler();
		// Needs GymManager to have a selected gym at construction time, because getGymResultId is
		// called on the result directly.
		gymId = GymManager.getInstance(context).getSelectedGym()
				.getGymResultId();
	}

	public void getBookingDetails(String cmsEventId, String gymId) {
		try {
			// Both flags go to the network service to switch off its error dialog and toast for
			// this request.
			boolean showAlertDialogInErrorResponse = false;
			boolean showToastInErrorResponse = false;

			String authToken = Preferences.getAuthToken(context, gymId);
			String mbUsername = Preferences.getEZFacilityUserName(context,
					gymId);
			String mbPassword = Preferences.getEZFacilityUserPassword(context,
					gymId);
			
			// Whitespace is removed from the whole URL after formatting, so ids are joined rather
			// than encoded; for example, event "12 3" becomes event_id=123.
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL
					+ "event?event_id=%1s&gym_id=%2s", cmsEventId, gymId)
					.replaceAll("\\s+", "");
			
			// The token is used whenever it is present and is not the text "null". Credentials are
			// used only when the token is null or "null"; an empty-string token matches neither
			// branch, so no auth is added.
			if (authToken != null && !authToken.equals("")
					&& !authToken.equalsIgnoreCase("null")) {
				URL += "&auth_token=" + authToken;
			} else if ((authToken == null || authToken.equalsIgnoreCase("null"))
					&& mbUsername != null && !mbUsername.equals("")
					&& !mbUsername.equalsIgnoreCase("null") && mbPassword != null && !mbPassword.equals("")
					&& !mbPassword.equalsIgnoreCase("null")) {
				// The username and password are URL-encoded, while the token is appended as it is.
				URL += "&username=" + URLEncoder.encode(mbUsername, "UTF-8") + "&password=" + URLEncoder.encode(mbPassword, "UTF-8");
			}
			
			mindbodyNetworkService = new MiGymNetworkService(
					URL, context, showAlertDialogInErrorResponse,
					showToastInErrorResponse);
			// Clearing old observers first keeps the handler attached exactly once.
			if (mindbodyNetworkService.countObservers() > 0) {
				mindbodyNetworkService.deleteObservers();
			}
			mindbodyNetworkService.addObserver(this.bookingDetailsDAOHandler);
			mindbodyNetworkService
					.Execute(MiGymNetworkService.RequestMethod.POST);
		} catch (Exception e) {
			Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", ""
					+ e);
		}

	}

	/**
	 * Chooses between three shapes: an API_RESPONSE_FAILED key gives an error model, a class_name
	 * key gives a full event, and anything else is read as a status message and code. A
	 * JSONException stops filling partway and returns whatever fields were already set.
	 */
	private MindbodyBookingDetails parseResponse(JSONObject response) {

		MindbodyBookingDetails bookingDetails = new MindbodyBookingDetails();

		try {
			if (response.has("API_RESPONSE_FAILED")) {
				bookingDetails.isErrorResponse = true;
				bookingDetails.errorMessage = response
						.has("error_message") ? response.getString("error_message") : "";
				bookingDetails.errorTitle = response
						.has("error_title") ? response.getString("error_title") : "";
			} else if (response.has(CLASS_NAME)) {
				// Absent keys default to "" (or false for booleans), and date fields are
				// reformatted through Utilities.getFormattedDateStringWithTime.
				bookingDetails.description = response.has(CLASS_DESCRIPTION) ? response.getString(CLASS_DESCRIPTION) : "";
				bookingDetails.className = response.has(CLASS_NAME) ? response.getString(CLASS_NAME) : "";
				bookingDetails.cmsEventId = response.has(CMS_EVENT_ID) ? response.getString(CMS_EVENT_ID) : "";
				bookingDetails.currentWaitlist = response.has(CURRENT_WAITLIST) ? response.getString(CURRENT_WAITLIST) : "";
				bookingDetails.endDate = response.has(END_DATE) ? Utilities.getFormattedDateStringWithTime(response.getString(END_DATE)) : "";
				// The fallback keys have no has() check, so if both gym_name and
				// location_short_name are missing, getString throws and every later field stays
				// unset.
				bookingDetails.gymName = response.has(GYM_NAME) ? response.getString(GYM_NAME) : response.getString(LOCATION_SHORT_NAME);
				bookingDetails.gymResultId = response.has(GYM_RESULT_ID) ? response.getString(GYM_RESULT_ID) : response.getString(GYM_ID);
				// Starts from resource_name, and the nested instructor object below overwrites
				// this when it has a name.
				bookingDetails.instructor = response.has(RESOURCE_NAME) ? response.getString(RESOURCE_NAME) : "";
				bookingDetails.maxCapacity = response.has(MAX_CAPACITY) ? response.getString(MAX_CAPACITY) : "";
				bookingDetails.startDate = response.has(START_DATE) ? Utilities.getFormattedDateStringWithTime(response.getString(START_DATE)) : "";
				bookingDetails.currentCapacity = response.has(CURRENT_CAPACITY) ? response.getString(CURRENT_CAPACITY) : "";
				bookingDetails.waitlistEnabled = response.has(WAITLIST_ENABLED) ? response.getBoolean(WAITLIST_ENABLED) : false;
				bookingDetails.booking_status = response.has(BOOKING_STATUS) ? response.getString(BOOKING_STATUS) : "";
				bookingDetails.bookable_end_date = response.has(BOOKABLE_END_DATE) ?
						Utilities.getFormattedDateStringWithTime(response.getString(BOOKABLE_END_DATE)) : "";
				bookingDetails.cancellable_end_date = response.has(CANCELABLE_END_DATE) ? 
						Utilities.getFormattedDateStringWithTime(response.getString(CANCELABLE_END_DATE)) : "";
				bookingDetails.bookable_start_date = response.has(BOOKABLE_START_DATE) ?
						Utilities.getFormattedDateStringWithTime(response.getString(BOOKABLE_START_DATE)) : "";
				// True only when the key exists and its value is boolean true.
				bookingDetails.bookable = response.has(BOOKABLE) && response.getBoolean(BOOKABLE) ? true : false;

				if (response.has(API_INSTRUCTOR)) {
					// Re-parsing the getString text accepts an instructor value sent either as an
					// object or as a JSON-encoded string.
					JSONObject instructorObject = new JSONObject(response
							.getString(API_INSTRUCTOR));
					bookingDetails.instructorName = instructorObject.has(API_INSTRUCTOR_NAME)? instructorObject.getString(API_INSTRUCTOR_NAME) : "";
					bookingDetails.instructor = instructorObject.has(API_INSTRUCTOR_NAME)? instructorObject.getString(API_INSTRUCTOR_NAME) : "";
					
					String instructorDescription = instructorObject.has(API_INSTRUCTOR_DESCRIPTION) ? instructorObject.getString(API_INSTRUCTOR_DESCRIPTION) : "";
					String instructorPictureURL = instructorObject.has(API_INSTRUCTOR_PICTURE_URL) ? instructorObject.getString(API_INSTRUCTOR_PICTURE_URL) : "";
					// The bio fields and isInstructorBioExist are set only when the description or
					// the picture URL is non-empty; a phone number alone does not count.
					if (!instructorDescription.equals("") || !instructorPictureURL.equals("")) {
						bookingDetails.instructorDescription = instructorDescription;
						bookingDetails.instructorPhone = instructorObject.has(API_INSTRUCTOR_PHONE) ? instructorObject .getString(API_INSTRUCTOR_PHONE) : "";
						bookingDetails.instructorPictureURL = instructorPictureURL;
						bookingDetails.isInstructorBioExist = true;
					}
				}
			} else {
				// getString throws if status_message is missing, which leaves both status fields
				// unset.
				bookingDetails.statusMessage = response.getString(STATUS_MESSAGE);
				bookingDetails.statusCode = response.getString(STATUS_CODE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookingDetails;
	}

	/**
	 * Bridges the network service to this DAO: it receives the raw reply and re-publishes the
	 * parsed model through the outer Observable.
	 */
	class MindbodyBookingDetailsDAOHandler implements Observer {

		public MindbodyBookingDetailsDAOHandler() {
		}

		@Override
		public void update(Observable observable, Object data) {
			try {
				JSONObject response = new JSONObject(data.toString());

				Log.d("Booking Details Response", response.toString());

				// Observable ignores notifyObservers unless setChanged was called first.
				setChanged();
				MindbodyBookingDetails bookingDetails = parseResponse(response);

				notifyObservers(bookingDetails);
				clearChanged();
				// Removes every observer after one notification, so a listener receives at most
				// one result per registration.
				deleteObservers();
			} catch (JSONException e) {
				// On invalid JSON the error is only logged, and observers stay registered and are
				// not notified.
				Log.d("Booking Details Error", e.toString());
			}
		}
	}
}
