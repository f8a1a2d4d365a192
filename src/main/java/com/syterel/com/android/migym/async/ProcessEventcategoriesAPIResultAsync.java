/*
 * Parses an event-categories JSON response off the main thread into a map from each category name
 * to its set of subcategory names, and saves that map to preferences. The constructor raises the
 * global IS_EVENT_CATEGORIES_ASYNC_RUNNING flag. onPostExecute clears the flag and broadcasts
 * READ_EVENT_CATEGORIES_ASYNC_COMPLETED. Parse errors are caught and printed, so the broadcast is
 * sent even when nothing was saved.
 */
package com.syterel.com.android.migym.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessEventcategoriesAPIResultAsync extends AsyncTask<Integer,Integer,Integer> {

    private final Context mContext;
    private String apiResult = "";
    List<Gym> gymList = new ArrayList<Gym>();
    GymManager gymManager;
    Gym gym;


    private static final String CATEGORIES = "categories";
    private static final String CATEGORY = "category";
    private static final String SUB_CATEGORIES = "subcategories";

    public ProcessEventcategoriesAPIResultAsync(Context context, String eventCategoriesAPIResult) {
        // The flag is raised when the task object is constructed, not when it executes.
        GymConstants.IS_EVENT_CATEGORIES_ASYNC_RUNNING = true;
        mContext = context;
        this.apiResult = eventCategoriesAPIResult;
        this.gymManager = GymManager.getInstance(mContext);
        gym = gymManager.getSelectedGym();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            JSONObject events = new JSONObject(this.apiResult);

            // getJSONArray throws if "categories" is absent; the catch then skips the save, and
            // the previously stored map stays.
            JSONArray categoriesData = events.getJSONArray(CATEGORIES);

            ArrayList<String> categoryList = new ArrayList<>();
            ArrayList<String> subCategoryList = new ArrayList<>();

            GymManager.getInstance(mContext).getSelectedGym().getGymResultId();

            if(categoriesData != null && categoriesData.length() > 0) {
                JSONArray subCategoryArray;
                String categoryName;
                HashMap<String, Set<String>> categorySubcategoryMap = new HashMap<>();
                Set<String> subList = new HashSet<>();
                for(int index = 0; index < categoriesData.length(); index++) {
                    JSONObject categoryObj = categoriesData.getJSONObject(index);

                    // An entry without a "category" key gets the empty name. It is not added to
                    // categoryList, but it still gets a map entry under "", so its subcategories
                    // are saved under that key.
                    if(categoryObj.has(CATEGORY)) {
                        categoryName = categoryObj.getString(CATEGORY);
                    } else {
                        categoryName = "";
                    }

                    if(categoryName != null && !categoryName.equals("")) {
                        categoryList.add(categoryName);
                    }

                    // A repeated category name reuses its existing set, so the subcategories of
                    // duplicate entries merge. For example, "Yoga" with ["Flow"] followed by
                    // "Yoga" with ["Flow","Hot"] gives Yoga -> {Flow, Hot}.
                    if (!categorySubcategoryMap.containsKey(categoryName)) {
                        subList = new HashSet<>();
                        categorySubcategoryMap.put(categoryName, subList);
                    }

                    if(categoryObj.has(SUB_CATEGORIES)) {
                        subCategoryArray = categoryObj.getJSONArray(SUB_CATEGORIES);
                    } else {
                        subCategoryArray = null;
                    }

                    if(subCategoryArray != null && subCategoryArray.length() > 0) {
                        // The set is fetched from the map, so additions go to this category's set
                        // and not to one left over from an earlier category.
                        subList = categorySubcategoryMap.get(categoryName);
                        for(int innerIndex = 0; innerIndex < subCategoryArray.length(); innerIndex++) {

                            // The list keeps every subcategory, repeats included, while the
                            // per-category set drops repeats.
                            subCategoryList.add(subCategoryArray.getString(innerIndex).toString());
                            subList.add(subCategoryArray.getString(innerIndex).toString());
                            categorySubcategoryMap.put(categoryName, subList);
                        }
                    }
                }

                // The save happens only when the array is non-empty; an empty array leaves the
                // stored map untouched.
                Preferences.saveCategorySubcategoryMapToPref(mContext, categorySubcategoryMap);


            }

        }catch (JSONException je) {
            je.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread after doInBackground, whether parsing succeeded or threw.
        GymConstants.IS_EVENT_CATEGORIES_ASYNC_RUNNING = false;
        Intent i = new Intent(GymConstants.READ_EVENT_CATEGORIES_ASYNC_COMPLETED);
        mContext.sendBroadcast(i);
    }
}
