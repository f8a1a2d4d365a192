/*
 * Fetches contact details for one gym from the MiGym API and merges them into the currently
 * selected gym. getGymContactInfo sends a GET request with the inner handler as the network
 * service's observer. When the response arrives, the handler parses it, copies each contact field
 * and the phone list onto the gym read from Preferences, and writes that gym back to Preferences
 * and to GymManager. Listeners on this DAO are then notified with no payload, whether parsing
 * succeeded or threw a JSONException, so they must read the refreshed gym from those stores.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.Phone;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GymContactInfoDAO extends Observable {
	/**
	 * JSON keys of the contacts response; for every string field, a missing key is stored as an
	 * empty string rather than left unchanged.
	 */
	private static final String API_ADDRESS = "address";
	private static final String API_SHORT_NAME = "short_name";
	private static final String API_COUNTRY = "country";
	private static final String API_CITY = "city";
	private static final String API_STATE = "state";
	private static final String API_ZIP = "zip";
	private static final String API_EMAIL = "email";
	private static final String API_FACEBOOK_URL = "facebook_url";
	private static final String API_TWITTER_URL = "twitter_url";
	private static final String API_INSTAGRAM_URL = "instagram_url";
	private static final String API_YOUTUBE_URL = "youtube_url";
	private static final String API_WEBSITE_URL = "website_url";
	private static final String API_HOURS = "hours";
	private static final String API_FULL_NAME = "full_name";
	private static final String API_LOCATION_IMAGE_URL = "location_image_url";
	private static final String API_PHONES = "phones";
	private static final String API_DEPARTMENT_NAME = "department_name";
	private static final String API_PHONE = "phone";
	private static final String API_EXTENSION = "extension";
	
	private static final String API_RESULT = "result";

	private final Context context;
	private MiGymNetworkService mindbodyNetworkService;
	/**
	 * Created once per DAO and reused as the observer for every request, so all responses flow
	 * back to this instance.
	 */
	private final GymContactInfoDAOHandler gymContactInfoDAOHandler;

	public GymContactInfoDAO(Context context) {
		this.context = context;
		gymContactInfoDAOHandler = new GymContactInfoDAOHandler();
	}

	/**
	 * Starts the request and returns at once; results arrive later through the handler. The
	 * positional %1$s specifier places the gym ID in the query string, so an ID of 42 produces
	 * .../gym/contacts?gym_id=42. Both the error alert dialog and the toast are switched off for
	 * this request.
	 */
	public void getGymContactInfo(String gymResultID) {
		boolean showAlertDialogInErrorResponse = false, showToastInErrorResponse = false;
		try {
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL
					+ "gym/contacts?gym_id=%1$s", gymResultID);
			mindbodyNetworkService = new MiGymNetworkService(URL, context, false,
					showAlertDialogInErrorResponse, showToastInErrorResponse);
			// Clears any existing observers so the handler below is the only receiver of this
			// response.
			if (mindbodyNetworkService.countObservers() > 0)
				mindbodyNetworkService.deleteObservers();

			mindbodyNetworkService.addObserver(gymContactInfoDAOHandler);
			mindbodyNetworkService
			.Execute(MiGymNetworkService.RequestMethod.GET);

		} catch (Exception e) {
			// An exception while building or starting the request is only logged, and no listener
			// of this DAO is notified in that case.
			Log.d("chainGymsAPI Exception", "" + e);
		}

	}

	/**
	 * Runs only when the response lacks the API_RESPONSE_FAILED key; otherwise the selected gym is
	 * left untouched, but the handler still notifies listeners.
	 */
	private void parseGymContactInfoFromAPI(JSONObject apiResultObj)
			throws JSONException {
		if (!apiResultObj.has("API_RESPONSE_FAILED")) {
			// get currently selected Gym from preferences
			Gym currentSelectedGym = Preferences.getSelectedGymFromPreference(context);
			
			currentSelectedGym.setShortName(apiResultObj
					.has(API_SHORT_NAME) ? apiResultObj
							.getString(API_SHORT_NAME) : "");
							
			currentSelectedGym.setAddress(apiResultObj
					.has(API_ADDRESS) ? apiResultObj
							.getString(API_ADDRESS) : "");
							
			currentSelectedGym.setCountry(apiResultObj
					.has(API_COUNTRY) ? apiResultObj
							.getString(API_COUNTRY) : "");
							
			currentSelectedGym.setCity(apiResultObj
					.has(API_CITY) ? apiResultObj
							.getString(API_CITY) : "");
							
			currentSelectedGym.setState(apiResultObj
					.has(API_STATE) ? apiResultObj
							.getString(API_STATE) : "");
							
			currentSelectedGym.setZip(apiResultObj
					.has(API_ZIP) ? apiResultObj
							.getString(API_ZIP) : "");
			
			currentSelectedGym.setEmail(apiResultObj
					.has(API_EMAIL) ? apiResultObj
							.getString(API_EMAIL) : "");
							
			currentSelectedGym.setFaccbookUrl(apiResultObj
					.has(API_FACEBOOK_URL) ? apiResultObj
							.getString(API_FACEBOOK_URL) : "");
							
			currentSelectedGym.setTwitterUrl(apiResultObj
					.has(API_TWITTER_URL) ? apiResultObj
							.getString(API_TWITTER_URL) : "");
							
			currentSelectedGym.setInstagramUrl(apiResultObj
					.has(API_INSTAGRAM_URL) ? apiResultObj
							.getString(API_INSTAGRAM_URL) : "");
							
			currentSelectedGym.setYoutubeUrl(apiResultObj
					.has(API_YOUTUBE_URL) ? apiResultObj
							.getString(API_YOUTUBE_URL) : "");
							
			currentSelectedGym.setWebsiteUrl(apiResultObj
					.has(API_WEBSITE_URL) ? apiResultObj
							.getString(API_WEBSITE_URL) : "");
							
			currentSelectedGym.setHours(apiResultObj
					.has(API_HOURS) ? apiResultObj
							.getString(API_HOURS) : "");
							
			currentSelectedGym.setFullName(apiResultObj
					.has(API_FULL_NAME) ? apiResultObj
							.getString(API_FULL_NAME) : "");
							
			currentSelectedGym.setLocationImageURL(apiResultObj
					.has(API_LOCATION_IMAGE_URL) ? apiResultObj
							.getString(API_LOCATION_IMAGE_URL) : "");
							
			
			// Built fresh each time, so the gym's phone list is replaced rather than appended to.
			// A response with no phones key or an empty array leaves the gym with an empty list.
			List<Phone> contactPhoneList = new ArrayList<Phone>();
			
			if (apiResultObj.has(API_PHONES)){
				
				JSONArray phonesArray = apiResultObj
						.getJSONArray(API_PHONES);
				
				if (phonesArray != null && phonesArray.length() > 0) {
										
					for (int i = 0; i < phonesArray.length(); i++) {
						
						// getJSONObject throws JSONException if an entry is not an object, which
						// ends the parse before either save below runs.
						JSONObject jsonObject = phonesArray.getJSONObject(i);
						
						Phone phoneObj = new Phone();
						
						phoneObj.setDepartmentName(jsonObject
								.has(API_DEPARTMENT_NAME) ? jsonObject
										.getString(API_DEPARTMENT_NAME) : "");
										
						phoneObj.setPhoneNumber(jsonObject
								.has(API_PHONE) ? jsonObject
										.getString(API_PHONE) : "");
										
						phoneObj.setExtension(jsonObject
								.has(API_EXTENSION) ? jsonObject
										.getString(API_EXTENSION) : "");
										
						
						contactPhoneList.add(phoneObj);
						
						
					}//end of for loop
				}//end of IF block
			}//end of IF block for phones array
			
			currentSelectedGym.setPhones(contactPhoneList);			
			
		
			
		//save updated gym to Preferences	
		Preferences.setSelectedGymToPreference(context, currentSelectedGym);
		// Both Preferences and the in-memory GymManager are updated, so readers of either see the
		// same contact data.
		GymManager.getInstance(context).setSelectedGym(currentSelectedGym);
		}

	}

	class GymContactInfoDAOHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			try {

				// The payload is converted with toString and parsed as a JSON object; malformed
				// text raises JSONException, which is caught below.
				JSONObject response = new JSONObject(data.toString());
				parseGymContactInfoFromAPI(response);
			} catch (JSONException e) {
				Log.d("GymContactinfoAPI Error", e.toString());
			} finally {
				// In finally, so listeners are notified after success and after a JSONException
				// alike. setChanged is required or notifyObservers does nothing, and clearChanged
				// resets the flag for the next response.
				setChanged();
				notifyObservers();
				clearChanged();
			}
		}

	}
}
