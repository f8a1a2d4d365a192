/*
 * Parses a schedule API response in the background, turning each session into an Event and
 * collecting the user's saved favorite classes and instructors. All three lists then go to
 * GymManager.readFavoriteEventsFromAPI. A shared GymConstants flag is set when the task is
 * constructed and cleared in onPostExecute, which also broadcasts a completion intent so listeners
 * know the work has finished.
 */
package com.syterel.com.android.migym.favorites.asyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessFavoriteScheduleAPIResultAsync extends AsyncTask<Integer, Integer, Integer> {
    private final Context mContext;
    private String apiResult = "";
    Gym gym;
    GymManager gymManager;
    List<Event> eventsList = new ArrayList<>();
    ArrayList<String> favoritedInstructors = new ArrayList<>();
    ArrayList<String> favoritedClasses = new ArrayList<>();

    public ProcessFavoriteScheduleAPIResultAsync(Context context, String scheduleAPIResult) {
        // The flag is raised at construction rather than in onPreExecute, so it already reads as
        // running before execute() is called.
        GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING = true;
        mContext = context;
        apiResult = scheduleAPIResult;
        gymManager = GymManager.getInstance(mContext);
        gym = gymManager.getSelectedGym();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    /***
     * Parse favorite schedule sessions and match them against saved favorites
     */
    @Override
    protected Integer doInBackground(Integer... integers) {

        try {

            JSONObject jsonObject = new JSONObject(apiResult);
            // A missing or non-array "sessions" key throws JSONException, which skips everything
            // below, including the GymManager call.
            JSONArray schedulesData = jsonObject.getJSONArray("sessions");

            if (schedulesData != null && schedulesData.length() > 0) {
                for (int i = 0; i < schedulesData.length(); i++) {

                    Event event = gymManager.createEventFromJson(schedulesData.getJSONObject(i));
                    // Sessions for which createEventFromJson returns null are dropped, so
                    // eventsList can be shorter than the array.
                    if (event != null) eventsList.add(event);

                }


                // Get Preference for Myschedule events & instructors
                if (Preferences.doesMyScheduleSettingsExist(mContext)) {

                    // Values under "events" feed favoritedClasses and values under "instructors"
                    // feed favoritedInstructors; an absent key leaves that list empty.
                    Map<String, String[]> prefs = Preferences.getMyScheduleObjects(mContext);

                    if (prefs != null) {
                        if (prefs.containsKey("events")) {
                            favoritedClasses.addAll(new ArrayList(Arrays.asList(prefs.get("events"))));
                        }

                        if (prefs.containsKey("instructors")) {
                            favoritedInstructors.addAll(new ArrayList<String>(Arrays.asList(prefs.get("instructors"))));
                        }
                    }

                }


            }

            // This is reached with empty lists when the sessions array is empty, since only the
            // collection steps are guarded.
            gymManager
                    .readFavoriteEventsFromAPI(
                            gymManager,
                            eventsList,
                            favoritedClasses,
                            favoritedInstructors);



        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is always 0, and onPostExecute does not read it.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer result) {
        // Because doInBackground catches its exceptions, the flag is cleared and the broadcast
        // sent even after a parsing failure.
        GymConstants.IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING = false;
        Intent i = new Intent(GymConstants.READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED);
        mContext.sendBroadcast(i);
    }

}
