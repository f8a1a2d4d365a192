/*
 * Downloads the home screen images for a gym chain and caches them in Preferences.
 * getHomescreenImages sends a GET request whose response reaches the inner handler. The handler
 * parses the image array into HomeScreenImages objects and stores the list together with the
 * largest width and largest height it saw. Listeners on this DAO are then notified without a
 * payload, whether or not parsing succeeded, and must read the cached values from Preferences.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.HomeScreenImages;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomescreenImagesDAO extends Observable {
	private static final String API_ID = "id";
	private static final String API_CHAIN_ID = "chain_id";
	private static final String API_GYM_ID = "gym_id";
	private static final String API_URL = "url";
	private static final String API_CAPTION = "caption";
	private static final String API_VALID_FROM = "valid_from";
	private static final String API_VALID_TO = "valid_to";
	private static final String API_HEIGHT = "height";
	private static final String API_WIDTH = "width";
	private static final String API_HOME_SCREEN_IMAGES = "home_screen_images";
	private final Context context;
	private MiGymNetworkService mindbodyNetworkService;
	private final HomescreenImagesDAOHandler homescreenImagesDAOHandler;

	public HomescreenImagesDAO(Context context) {
		this.context = context;
		homescreenImagesDAOHandler = new HomescreenImagesDAOHandler();
	}

	public void getHomescreenImages(String chainID) {
		boolean showAlertDialogInErrorResponse = false, showToastInErrorResponse = false;
		try {
			// The chain ID is inserted with %1s, so chain 7 yields
			// .../chain/home_screen_images?chain_id=7.
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL
					+ "chain/home_screen_images?chain_id=%1s",
					chainID);
			mindbodyNetworkService = new MiGymNetworkService(URL, context,
					false, showAlertDialogInErrorResponse,
					showToastInErrorResponse);
			// Leaves this DAO's handler as the only receiver of the response.
			if (mindbodyNetworkService.countObservers() > 0)
				mindbodyNetworkService.deleteObservers();

			mindbodyNetworkService.addObserver(homescreenImagesDAOHandler);
			mindbodyNetworkService
					.Execute(MiGymNetworkService.RequestMethod.GET);

		} catch (Exception e) {
			Log.d("chainGymsAPI Exception", "" + e);
		}

	}

	private void parseHomescreenImagesFromAPI(JSONObject apiResultObj)
			throws JSONException {
		// Nothing is stored when the response is marked failed or has no home_screen_images key,
		// so earlier cached images stay in place.
		if (!apiResultObj.has("API_RESPONSE_FAILED")&& apiResultObj.has(API_HOME_SCREEN_IMAGES)) {
			JSONArray homescreenImageJsonArray;
			// list of homescreen images
			List<HomeScreenImages> homeScreenImagesList = new ArrayList<HomeScreenImages>();

			// The largest width and the largest height are tracked separately and may come from
			// different images. For images of 400x300 and 200x500 (width x height), the stored
			// values are width 400 and height 500.
			int tallestImageHeight = 0;
			int tallestImageWidth = 0;

			homescreenImageJsonArray = apiResultObj
					.getJSONArray(API_HOME_SCREEN_IMAGES);
			// An empty array still reaches the saves below, replacing the cache with an empty list
			// and 0 for both dimensions.
			if (homescreenImageJsonArray != null && homescreenImageJsonArray
					.length() > 0) {

				for (int i = 0; i < homescreenImageJsonArray.length(); i++) {

					HomeScreenImages homeScreenImagesObj = new HomeScreenImages();

					JSONObject jsonObject = homescreenImageJsonArray
							.getJSONObject(i);
					// A missing key, or a value whose text is null in any letter case (as
					// getString returns for JSON null), becomes an empty string; the same rule
					// applies to the five string fields below.
					homeScreenImagesObj.setHomeScreenImageUrls(jsonObject
							.has(API_URL)
							&& jsonObject.getString(API_URL) != null
							&& !jsonObject.getString(API_URL)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_URL) : "");


					homeScreenImagesObj.setCaption(jsonObject
							.has(API_CAPTION)
							&& jsonObject.getString(API_CAPTION) != null
							&& !jsonObject.getString(API_CAPTION)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_CAPTION) : "");

					homeScreenImagesObj.setValidFrom(jsonObject
							.has(API_VALID_FROM)
							&& jsonObject.getString(API_VALID_FROM) != null
							&& !jsonObject.getString(API_VALID_FROM)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_VALID_FROM) : "");

					homeScreenImagesObj.setValidTo(jsonObject
							.has(API_VALID_TO)
							&& jsonObject.getString(API_VALID_TO) != null
							&& !jsonObject.getString(API_VALID_TO)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_VALID_TO) : "");

					homeScreenImagesObj.setGymResultID(jsonObject
							.has(API_GYM_ID)
							&& jsonObject.getString(API_GYM_ID) != null
							&& !jsonObject.getString(API_GYM_ID)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_GYM_ID) : "");

					homeScreenImagesObj.setChainID(jsonObject
							.has(API_CHAIN_ID)
							&& jsonObject.getString(API_CHAIN_ID) != null
							&& !jsonObject.getString(API_CHAIN_ID)
							.equalsIgnoreCase("null") ? jsonObject
							.getString(API_CHAIN_ID) : "");

					// id, height and width default to 0 when absent. A non-numeric value makes
					// getInt throw, which ends the parse and skips all three saves.
					homeScreenImagesObj.setId(jsonObject
							.has(API_ID)?jsonObject
							.getInt(API_ID):0);


					int currentImageHeight = jsonObject
							.has(API_HEIGHT)?jsonObject
							.getInt(API_HEIGHT):0;

					int currentImageWidth = jsonObject
							.has(API_WIDTH)?jsonObject
							.getInt(API_WIDTH):0;

					//set tallest image height and width based on image height and width
					if(tallestImageWidth < currentImageWidth)
						tallestImageWidth = currentImageWidth;

					if(tallestImageHeight < currentImageHeight)
						tallestImageHeight = currentImageHeight;


					homeScreenImagesList.add(homeScreenImagesObj);


				}
			}
			//save homescreen images to Preferences
			Preferences.setHomeScreenImagesToPreference(context, homeScreenImagesList);
			//store tallest Homescreen image height and width in preferences
			Preferences.setTallestHomeScreenImageHeight(tallestImageHeight, context);
			Preferences.setTallestHomeScreenImageWidth(tallestImageWidth, context);
		}
	}

	class HomescreenImagesDAOHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			try {

				JSONObject response = new JSONObject(data.toString());
				parseHomescreenImagesFromAPI(response);
			} catch (JSONException e) {
				Log.d("HomescreenimagesAPI Error", e.toString());
			} finally {
				// Runs on success and on JSONException alike, so listeners hear back once per
				// response; setChanged must precede notifyObservers or the call is ignored.
				setChanged();
				notifyObservers();
				clearChanged();
			}
		}

	}
}
