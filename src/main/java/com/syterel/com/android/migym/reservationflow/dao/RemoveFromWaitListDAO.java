/*
 * Removes a user from an event's waitlist and reports the outcome to this object's observers.
 * removeFromWaitList builds a waitlist URL from the event and gym ids, an optional user id, and
 * either a token or encoded credentials, then sends a DELETE through a network service that the
 * inner handler watches. The handler parses the reply into a WaitListDetails model and notifies
 * observers, and it leaves them registered afterwards.
 */
package com.syterel.com.android.migym.reservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFromWaitListDAO extends Observable {

	private final Context context;
	private final RemoveFromWaitListDAOPackageHandler removeFromWaitListDAOHandler;
	private MiGymNetworkService mindbodyNetworkService;

	private String MESSAGE = "message";
	private String STATUS_CODE = "status_code";
	private String STATUS_MESSAGE = "status_message";

	public RemoveFromWaitListDAO(Context context) {
		this.context = context;
		removeFromWaitListDAOHandler = new RemoveFromWaitListDAOPackageHandler();
	}

	public void removeFromWaitList(String eventId, String gymId) {
		boolean showAlertDialogInErrorResponse = false;
		// For this request the toast on error is enabled and the dialog is disabled.
		boolean showToastInErrorResponse = true;

		String authToken = Preferences.getAuthToken(context, gymId);
		String mbUsername = Preferences.getEZFacilityUserName(context, gymId);
		String mbPassword = Preferences
				.getEZFacilityUserPassword(context, gymId);

		String mbUserId = Preferences.getEZFacilityUserId(context, gymId);

		try {
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL
					+ "waitlist?event_id=%1s&gym_id=%2s", eventId, gymId)
					.replaceAll("\\s+", "");

			// When GymConstants.EZFacility equals "MyVolo", user_id is sent even if the stored id
			// is null or "null", and that text then goes into the URL as it is.
			if (GymConstants.EZFacility.equals("MyVolo")
					|| (mbUserId != null && !mbUserId.equals("null") && !mbUserId
							.equals(""))) {
				URL += "&user_id=" + mbUserId;
			}

			// The credential branch calls equals on mbUsername and mbPassword without null checks,
			// so with no token a null stored value throws into the catch below and no request is
			// sent.
			if (authToken != null && !authToken.equals("")
					&& !authToken.equalsIgnoreCase("null")) {
				URL += "&auth_token=" + authToken;
			} else if ((authToken == null || authToken.equalsIgnoreCase("null"))
					&& !mbUsername.equals("")
					&& !mbUsername.equalsIgnoreCase("null")
					&& !mbPassword.equals("")
					&& !mbPassword.equalsIgnoreCase("null")) {
				URL += "&username=" + URLEncoder.encode(mbUsername, "UTF-8")
						+ "&password=" + URLEncoder.encode(mbPassword, "UTF-8");
			}

			mindbodyNetworkService = new MiGymNetworkService(URL, context,
					true, showAlertDialogInErrorResponse,
					showToastInErrorResponse, false, true);

			if (mindbodyNetworkService.countObservers() > 0) {
				mindbodyNetworkService.deleteObservers();
			}
			mindbodyNetworkService.addObserver(this.removeFromWaitListDAOHandler);
			mindbodyNetworkService
					.Execute(MiGymNetworkService.RequestMethod.DELETE);
		} catch (Exception e) {
			Log.d("RemoveFromWaitlist Exception", "" + e);
		}
	}

	/**
	 * An API_RESPONSE_FAILED key yields an error model; otherwise message, status code and status
	 * message are read, each defaulting to "".
	 */
	private WaitListDetails parseWaitListResponse(JSONObject response) {
		WaitListDetails waitListDetails = new WaitListDetails();
		try {

			if (response.has("API_RESPONSE_FAILED")) {
				waitListDetails.isErrorResponse = true;
				waitListDetails.errorMessage = response
						.has("error_message") ? response.getString("error_message") : "";
				waitListDetails.errorTitle = response
						.has("error_title") ? response.getString("error_title") : "";

			} else {
				waitListDetails.message = response.has(MESSAGE) ? response
						.getString(MESSAGE) : "";
				waitListDetails.status_code = response.has(STATUS_CODE) ? response
						.getString(STATUS_CODE) : "";
				// "200" is normalised to GymConstants.SUCCESS, so callers compare against that
				// constant; any other code stays as raw text.
				if (waitListDetails.status_code.equalsIgnoreCase("200")) {
					waitListDetails.status_code = GymConstants.SUCCESS;
				}
				waitListDetails.status_message = response
						.has(STATUS_MESSAGE) ? response
						.getString(STATUS_MESSAGE) : "";

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return waitListDetails;
	}

	class RemoveFromWaitListDAOPackageHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			try {
				JSONObject response = new JSONObject(data.toString());
				Log.d("RemoveFromWaitlist Response", response
						.toString());
				WaitListDetails waitListDetails = parseWaitListResponse(response);

				// Observers are not removed here, so a listener keeps receiving the results of
				// later calls.
				setChanged();
				notifyObservers(waitListDetails);
				clearChanged();
			} catch (JSONException e) {
				// On invalid JSON the error is only logged, and observers are not notified.
				Log.d("RemoveFromWaitlist Error", e.toString());
			}
		}
	}
}
