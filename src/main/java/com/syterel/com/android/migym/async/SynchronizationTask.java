/*
 * Switches the app to a newly chosen gym and then opens the screen to land on, finishing the
 * current activity. onPreExecute shows a blocking dialog and writes the gym's result id to files
 * and preferences. doInBackground asks SearchManager to set the selected gym and logs any failure
 * to Crashlytics. onPostExecute saves the gym to preferences, picks the name of an activity class,
 * closes the dialog and starts that activity.
 */
package com.syterel.com.android.migym.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.SearchManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SynchronizationTask extends AsyncTask<Void, Gym, String> {

    private ProgressDialog dialog;
    private Context instance;
    private Activity activity;
    private GymManager gymManager;
    private Gym gym;


    public SynchronizationTask(Gym gym, Context context) {
        this.gym = gym;
        instance = context;
        // The context must be an Activity; the cast fails for any other context.
        activity = (Activity) instance;
        gymManager = GymManager.getInstance(instance);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(instance);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the Search and Back keys, so the dialog cannot be closed by them.
                return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setMessage(instance.getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.setCustomFontToProgressDialog(dialog, activity);
        if (activity != null && !activity.isFinishing())
            dialog.show();
        // These writes happen on the main thread before the background step, so they persist even
        // if setting the gym fails. Only the last-selected id is trimmed.
        Utilities.saveStringsToFile(gym.getGymResultId(),"resultid", instance);
        Preferences.setLastSelectedGymIDToPreference(instance,gym.getGymResultId().trim());
        Utilities.saveStringsToFile("true","favoriteUpdated", instance);

    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            SearchManager.getInstance(instance).setSelectedGymFromPreference(gym);

        } catch (Exception e) {
            // If Crashlytics.log throws IllegalStateException, Fabric is initialized with
            // Crashlytics and the log is retried once.
            try{
                Crashlytics.log(Log.ERROR, "setSelectedGym SynchronizationTask",e.getMessage());
            }catch (IllegalStateException e1){
                Fabric.with(activity, new Crashlytics());
                Crashlytics.log(Log.ERROR, "setSelectedGym SynchronizationTask",e.getMessage());
            }

        }

        return "";
    }


    @Override
    protected void onPostExecute(String response) {

        GymConfig gymconfig = GymConfig.getInstance();
        Preferences.setSelectedGymIDInPreference(instance, gym.getGymResultId());
        Preferences.setSelectedGymToPreference(instance, gym);
        String classname;
        // Order of choice: the running activity tracked by GymManager wins. Otherwise, in the
        // aggregate app, the stored default screen is used, or home if none is stored. Otherwise
        // the config's default screen picks schedule or home.
        if (gymconfig != null && GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymconfig.getDefault_screen())) {
            classname = GymConstants.SCHEDULE_CLASS_NAME;
        } else {
            classname = GymConstants.HOME_CLASS_NAME;
        }
        Activity runningActivity = gymManager.getRunningActivity();
        if (runningActivity != null) {
            // Uses that activity's own class name, so the same screen is reopened for the new gym.
            classname = gymManager.getRunningActivity().getLocalClassName();
        } else if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            String defScreen = Preferences.getDefaultScreenFromPreference(instance);
            if(!TextUtils.isEmpty(defScreen)) {
                classname = Utilities.getDefaultActivity(defScreen);
            } else {
                classname = GymConstants.HOME_CLASS_NAME;
            }
        }
        try {


            // The dialog is dismissed before the next activity starts and cleared so it is not
            // reused.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // If the name cannot be resolved, ClassNotFoundException is logged and the current
            // activity is not finished; the dialog is already closed by then.
            Intent i = new Intent(instance,Class.forName(classname));
            instance.startActivity(i);
            // The incoming screen holds still while the outgoing one slides out to the left.
            activity.overridePendingTransition(R.anim.hold, R.anim.slide_left_out);
            activity.finish();


        } catch (ClassNotFoundException e) {
            Log.d("ClassNotFoundException SynchronizationTask onPostExecute",""+e);
        } catch (IllegalArgumentException e) {
            Log.d("IllegalArgumentException SynchronizationTask onPostExecute",""+e);
        }


    }


}
