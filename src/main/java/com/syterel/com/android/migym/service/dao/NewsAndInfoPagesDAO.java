/*
 * Fetches the pages of news and info content for one gym from the MiGym API and turns them into
 * NewsData items for whoever observes this DAO. getNewsInfoPages builds the request URL, makes a
 * fresh MiGymNetworkService and attaches the one shared handler to it before running the GET. When
 * the service notifies the handler, the handler parses the JSON reply with
 * parseGymContactInfoFromAPI and passes the result on to this DAO's own observers. Unlike the
 * other DAOs, the handler never removes those observers, so they stay registered for later
 * requests.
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

/**
 * class to perform the request operation for news & info content: pages_by_gym
 *
 */
public class NewsAndInfoPagesDAO extends Observable {

    private static final String API_CATEGORY_ID = "category_id";
    private final Context context;

    private MiGymNetworkService mindbodyNetworkService;
    private final NewsAndInfoPagesDAOHandler newsAndInfoPagesDAOHandler;

    private static final String API_ID = "id";
    private static final String API_NAME = "name";
    private static final String API_PARENT_ID = "parent_id";
    private static final String API_TITLE = "title";
    private static final String API_CONTENT = "content";
    private static final String API_START_DATE = "start_date";
    private static final String API_END_DATE = "end_date";
    private static final String API_IS_PUSH_ON_PUBLISH = "is_push_on_publish";
    private static final String API_GYM_ID = "gym_id";
    private static final String API_GYM_TIMEZON = "gym_timezone";
    private static final String API_PAGES = "pages";
    private static final String API_RESULT = "result";


    public NewsAndInfoPagesDAO(Context context) {
        this.context = context;
        newsAndInfoPagesDAOHandler = new NewsAndInfoPagesDAOHandler();
    }

    /**
     * Starts an asynchronous GET for the gym's pages; the result comes back through the observer
     * callback, not as a return value. Any exception while building or starting the request is
     * only logged, so the DAO's observers get no callback in that case.
     */
    public void getNewsInfoPages(String gymResultID,boolean isLoadFromCache) {
        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;
        String lower_start_date = "";
        String upper_end_date = "";
        String categoryID = "";

        try {
            // Each %Ns specifier sets a minimum width of N, so a short argument is padded with
            // spaces. The final replaceAll removes every run of whitespace from the whole URL, and
            // that covers both the padding and any spaces inside gymResultID.
            String URL = String.format(GymConstants.MIGYM_API_BASE_URL+"pages_by_gym?gym_id=%1s&category_id=%2s&lower_start_date=%3s&upper_end_date=%4s", gymResultID, categoryID, lower_start_date, upper_end_date).replaceAll("\\s+", "");
            mindbodyNetworkService = new MiGymNetworkService(URL, context, false, showAlertDialogInErrorResponse, showToastInErrorResponse, isLoadFromCache);
            // Clears any observers already attached to the service so that only this DAO's handler
            // receives its response.
            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(newsAndInfoPagesDAOHandler);
            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

        } catch (Exception e) {
            Log.d("NewsAndInfoCategories Exception", ""+e);
        }
    }


    /**
     * Returns the reply object unchanged when it has an API_RESPONSE_FAILED key or no pages array.
     * Otherwise it returns a List of NewsData, so observers must check which type they received.
     * An empty pages array gives an empty list.
     */
    private Object parseGymContactInfoFromAPI(JSONObject result) throws JSONException {
        if(result.has("API_RESPONSE_FAILED"))
            return result;
        if(!result.has(API_PAGES))
            return result;
        List<NewsData> newsInfoPagesData = new ArrayList<>();

        JSONArray categoryArray = result.getJSONArray(API_PAGES);
        if(categoryArray != null && categoryArray.length()>0){
            for(int i=0;i<categoryArray.length();i++){
                JSONObject newsPageObj = categoryArray.getJSONObject(i);
                NewsData newsDataObj = new NewsData();
                // Missing keys default to an empty string. For example, {"id":"7","title":"Hours"}
                // becomes a NewsData with id "7" and name "Hours", and its category id, content
                // and start date are all empty.
                newsDataObj.setId(newsPageObj.has(API_ID) ? newsPageObj.getString(API_ID) : "");
                newsDataObj.setName(newsPageObj.has(API_TITLE) ? newsPageObj.getString(API_TITLE) : "");
                newsDataObj.setCatagoryId(newsPageObj.has(API_CATEGORY_ID) ? newsPageObj.getString(API_CATEGORY_ID) : "");
                newsDataObj.setIsCategory(false);
                newsDataObj.setIsOpened(false);
                newsDataObj.setPageContent(newsPageObj.has(API_CONTENT) ? newsPageObj.getString(API_CONTENT) : "");
                newsDataObj.setPagePublishStartDate(newsPageObj.has(API_START_DATE) ? newsPageObj.getString(API_START_DATE) : "");
                newsInfoPagesData.add(newsDataObj);
            }

        }

        return newsInfoPagesData;



    }


    /**
     * Bridges the network service's callback to this DAO's observers. It always notifies them
     * exactly once per update: with the parsed result on success, or with the raw data when
     * parsing fails.
     */
    class NewsAndInfoPagesDAOHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {

            Object newsInfoPagesData;
            try {
                JSONObject response = new JSONObject(data.toString());
                newsInfoPagesData = parseGymContactInfoFromAPI(response);

            } catch (JSONException e) {
                Log.d("NewsAndInfoCategories Error", e.toString());

                // java.util.Observable only delivers notifyObservers after setChanged, so each
                // notify here is preceded by it.
                setChanged();
                notifyObservers(data);
                clearChanged();
                return;

            } catch (Throwable e) {
                // observers still get the raw response before the failure propagates
                setChanged();
                notifyObservers(data);
                clearChanged();
                // Errors other than JSONException, such as a NullPointerException when data is
                // null, are rethrown to the network service once observers have been notified.
                throw e;
            }

            // Observers receive either the List of NewsData or the original JSONObject, as
            // returned by parseGymContactInfoFromAPI.
            setChanged();
            notifyObservers(newsInfoPagesData);
            clearChanged();
        }
    }

}
