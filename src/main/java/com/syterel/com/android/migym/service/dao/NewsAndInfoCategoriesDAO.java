/*
 * Fetches the news and info categories of a gym and hands them to this DAO's listeners as NewsData
 * items. The request goes through MiGymNetworkService with an optional cache flag, and the inner
 * handler passes its result in the notification. Listeners receive one of three things: a List of
 * NewsData on success, or the parsed JSONObject when the response is marked failed or has no
 * categories key. When the response is not valid JSON, they receive the raw response data.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.NewsData;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAndInfoCategoriesDAO extends Observable {
	private static final String API_RESULT = "result";
	private static final String API_CATEGORIES = "categories";
	private static final String API_ID = "id";
	private static final String API_NAME = "name";
	private static final String API_PARENT_ID = "parent_id";
	
	private final Context context;
	private MiGymNetworkService mindbodyNetworkService;
	private final NewsAndInfoCategoriesDAOHandler newsAndInfoCategoriesDAOHandler;

	public NewsAndInfoCategoriesDAO(Context context) {
		this.context = context;
		newsAndInfoCategoriesDAOHandler = new NewsAndInfoCategoriesDAOHandler();
	}

	/**
	 * isLoadFromCache is passed straight to the network service as its cache flag.
	 */
	public void getNewsAndInfoCategories(String gymResultID, boolean isLoadFromCache) {
		boolean showAlertDialogInErrorResponse = false, showToastInErrorResponse = false;
		try {
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL+
					"gym/pages/categories?gym_id=%1s",
					gymResultID);
			mindbodyNetworkService = new MiGymNetworkService(URL, context, false,
					showAlertDialogInErrorResponse, showToastInErrorResponse, isLoadFromCache);
			if (mindbodyNetworkService.countObservers() > 0)
				mindbodyNetworkService.deleteObservers();

			mindbodyNetworkService.addObserver(newsAndInfoCategoriesDAOHandler);
			mindbodyNetworkService
			.Execute(MiGymNetworkService.RequestMethod.GET);

		} catch (Exception e) {
			Log.d("NewsAndInfoCategories Exception", "" + e);
		}

	}

	private Object parseGymContactInfoFromAPI(JSONObject apiResultObj)
			throws JSONException {

		
		// Each category becomes a NewsData marked as a closed parent category, with parent_id
		// stored through setCatagoryId and absent keys stored as empty strings; an empty array
		// yields an empty list.
		if (!apiResultObj.has("API_RESPONSE_FAILED") && apiResultObj.has(API_CATEGORIES)){
			List<NewsData> categoryNewsData = new ArrayList<NewsData>();
			
			JSONArray categoryArray = apiResultObj.getJSONArray(API_CATEGORIES);
			
			if (categoryArray != null && categoryArray.length() > 0) {
				
				
				for(int i=0; i<categoryArray.length(); i++){
					JSONObject categoryObj = categoryArray.getJSONObject(i);
					
					NewsData newsDataObj = new NewsData();
					
					newsDataObj.setId(categoryObj.has(API_ID)?categoryObj.getString(API_ID):"");
					newsDataObj.setName(categoryObj.has(API_NAME)?categoryObj.getString(API_NAME):"");
					newsDataObj.setCatagoryId(categoryObj.has(API_PARENT_ID)?categoryObj.getString(API_PARENT_ID):"");
					newsDataObj.setIsCategory(true);
					newsDataObj.setIsOpened(false);
					newsDataObj.setIsParent(true);
					
					
					categoryNewsData.add(newsDataObj);
					
				}
			}
			return categoryNewsData;

	}
		
		// The parsed response object is returned unchanged here and becomes the notification
		// payload.
		return apiResultObj;
	}

	class NewsAndInfoCategoriesDAOHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// observers get the raw response unless parsing succeeds
			Object result = data;
			try {
				JSONObject response = new JSONObject(data.toString());
				result = parseGymContactInfoFromAPI(response);
			} catch (JSONException e) {
				Log.d("NewsAndInfoCategories Error", e.toString());
			} finally {
				// Calling setChanged in finally gives one notification per response, after success
				// or JSONException.
				setChanged();
				notifyObservers(result);
				clearChanged();
			}
		}

	}
}
