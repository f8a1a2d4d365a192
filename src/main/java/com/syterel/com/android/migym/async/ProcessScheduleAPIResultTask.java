/*
 * Turns a schedule JSON response into Event objects off the main thread and hands them to
 * GymManager to store against a gym. The target is the selected gym, unless the first parsed event
 * names a different gym result id; that gym is then read instead. The constructor raises
 * IS_READ_SCHEDULES_ASYNC_RUNNING. On completion the flag is cleared and
 * READ_SCHEDULES_ASYNC_COMPLETED is broadcast, even after a parse failure.
 */
package com.syterel.com.android.migym.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessScheduleAPIResultTask extends AsyncTask<Integer,Integer,Integer> {

    private final Context mContext;
    private JSONObject apiResult;
    List<Event> eventsList = new ArrayList<Event>();
    GymManager gymManager;
    Gym gym;

    public ProcessScheduleAPIResultTask(Context context, JSONObject scheduleAPIResult) {
        GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING = true;
        mContext = context;
        this.apiResult = scheduleAPIResult;
        gymManager = GymManager.getInstance(mContext);
        gym = gymManager.getSelectedGym();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            // A missing "sessions" key throws a JSONException, so no events are stored.
            JSONArray schedulesData = apiResult.getJSONArray("sessions");

            if(schedulesData != null && schedulesData.length() > 0) {
                for(int index = 0; index < schedulesData.length(); index++) {
                    // Sessions for which createEventFromJson returns null are skipped.
                    Event event = gymManager.createEventFromJson(schedulesData.getJSONObject(index));
                    if(event != null) eventsList.add(event);
                }
            }

            // The selected gym is read again here rather than taken from the constructor's field,
            // so a selection change made in between is seen.
            Gym eventsGym = GymManager.getInstance(mContext).getSelectedGym();
            if(eventsList != null && eventsList.size() > 0) {
                // Only the first event is checked, and the switch happens only when all three ids
                // are non-null and differ. For example, with selected gym "12" and first event
                // "15", gym 15 is read and every event is stored with it.
                if (eventsList.get(0).getGymResultId()!=null && eventsGym!=null && eventsGym.getGymResultId()!=null && !eventsGym.getGymResultId().equals(eventsList.get(0).getGymResultId())) {
                    eventsGym = gymManager.readSelectedGym(eventsList.get(0).getGymResultId());
                }
            }
            // Also called when the list is empty, so an empty "sessions" array still passes an
            // empty list.
            gymManager.readEventsForGymFromAPI(eventsGym, eventsList, mContext);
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
        GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING = false;
        Intent i = new Intent(GymConstants.READ_SCHEDULES_ASYNC_COMPLETED);
        mContext.sendBroadcast(i);
    }
}
