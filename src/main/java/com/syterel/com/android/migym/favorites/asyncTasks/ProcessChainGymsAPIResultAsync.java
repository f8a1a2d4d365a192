/*
 * Parses a chain-gyms API response off the main thread and publishes the resulting gyms to
 * GymManager, the preferences and GymConfig. The constructor raises the shared
 * GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING flag. doInBackground does the parsing and storing.
 * onPostExecute then lowers the flag and broadcasts read_chain_gyms_async_task_finished so that
 * listeners can reload.
 */
package com.syterel.com.android.migym.favorites.asyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessChainGymsAPIResultAsync extends AsyncTask<Integer, Integer, Integer> {
    private final Context mContext;
    private String apiResult = "";
    Gym gym;
    GymManager gymManager;
    List<Gym> gymList = new ArrayList<>();

    public ProcessChainGymsAPIResultAsync(Context context, String chainGymsAPIResult) {
        // The flag is set in the constructor, so it is already true before execute is called.
        GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING = true;
        mContext = context;
        apiResult = chainGymsAPIResult;
        gymManager = GymManager.getInstance(mContext);
        gym = gymManager.getSelectedGym();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /***
     * Parse the chain gyms list and store it
     */
    @Override
    protected Integer doInBackground(Integer... integers) {

        try {

            JSONObject jsonObject = new JSONObject(apiResult);
            JSONArray chainGymsData = jsonObject.getJSONArray("gyms");

            // An empty array skips the block and leaves the manager's list, the saved preference
            // and the one-gym flag as they were; a missing "gyms" key throws at getJSONArray
            // instead.
            if (chainGymsData != null && chainGymsData.length() > 0) {
                for (int i = 0; i < chainGymsData.length(); i++) {

                    gymList.add(gymManager.createGymFromJson(chainGymsData.getJSONObject(i)));

                }

                gymManager.setAllGymLocationsFromAPI(gymList);
                //Save all Gyms to preference
                Preferences.saveAllgymLocationsToPreference(mContext, gymList);

                // Exactly GymConstants.ONE parsed gyms sets the single-gym flag; any other count,
                // such as 3, clears it.
                if (gymList != null && gymList.size() == GymConstants.ONE){
                    GymConfig.getInstance().setOnlyOneGym(true);
                }
                else {
                    GymConfig.getInstance().setOnlyOneGym(false);
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is always 0 and onPostExecute ignores it, so parse failures show only in the
        // printed stack trace.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer result) {
        GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING = false;
        // The broadcast is sent even when parsing failed, so receivers cannot tell success from
        // failure by this intent alone.
        Intent i = new Intent("read_chain_gyms_async_task_finished");
        mContext.sendBroadcast(i);
    }


}
