/*
 * Turns incoming push broadcasts into either an on-screen activity or a system notification.
 * onReceive reads the JSON payload from the com.parse.Data extra. If one of the app's activities
 * is in the foreground, it opens PushActivity with the payload. Otherwise it hands the payload to
 * generateNotification, which builds the notification and picks its tap target from the "page" and
 * "chainId" keys and GymConstants.SELECT_APP. Every tap target opens with MiGym as its parent in
 * the back stack.
 */
package com.syterel.com.android.migym.parse;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.AdminNotification;
import com.syterel.com.android.migym.Utility.Foreground;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Used only when logging a payload that is not valid JSON.
     */
    private static final String TAG = "MyBroadcastReceiver";
    private static GymManager gymManager;
    /**
     * Overwritten with the handling receiver on every broadcast, so it refers to the most recent
     * one.
     */
    private static PushReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        instance = PushReceiver.this;

        // Crashlytics is set up on each broadcast, so the Crashlytics.log call in
        // generateNotification runs against an initialized kit.
        Fabric.with(context, new Crashlytics());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // A bundle with a missing or empty payload is dropped without any notification or
                // activity.
                if (!TextUtils.isEmpty(bundle.getString("com.parse.Data"))) {

                    // Malformed JSON throws here and goes to the catch below, so nothing is shown
                    // for that push.
                    JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

                    if (!isAppForeGround(context)) {

                        generateNotification(context, R.drawable.icon, json);


                    } else {

                        Intent resultIntent = new Intent(context, PushActivity.class);
                        resultIntent.putExtra("push_json", json.toString());
                        // NEW_TASK is needed because a receiver's context is not an activity.
                        // CLEAR_TOP removes anything above an existing PushActivity so that it
                        // comes to the front.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(resultIntent);


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "JSONException: " + e.getMessage());
            }
        }

    }

    /*
    The app is in the foreground while one of its activities is resumed (see Foreground); when
    none is, as when the app is not running, a notification is posted.
     */
    public boolean isAppForeGround(Context context) {
        return Foreground.get(context).isForeground();
    }


    /**
     * Builds and posts one auto-cancelling notification. The title is the app name and the text is
     * the payload's "alert". The tap target is chosen from the payload keys, and the full JSON
     * string is passed along as "push_json" wherever the target is PushNewsInfoActivity.
     */
    public static void generateNotification(Context context, int icon, JSONObject json) {

        Random random = new Random();
        // nextInt(8999) returns 0..8998, so IDs fall in 1000..9998. A repeated ID replaces the
        // notification already showing under it.
        int notifyID = 1000 + random.nextInt(8999);
        String message = "New alert!";
        // Without an "alert" key, or when reading it fails, the text stays "New alert!".
        if (json.has("alert")) {

            try {
                message = json.getString("alert");
            } catch (JSONException e) {

                e.printStackTrace();
                Crashlytics.log(Log.ERROR, " PushReceiver get message from parse", e.getMessage());

            }

        }
        String title = context.getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notifications)
                .setLargeIcon(Utilities.getScaleDownBitmapForNotification(context))
                .setColor(Utilities.brandColor())
                .setContentTitle(title)
                .setContentText(message);

        /*Setting big style of the notification*/
        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
        // When expanded, the inbox style shows the same title and message as a single line.
        inBoxStyle.setBigContentTitle(title);
        inBoxStyle.addLine(message);
        builder.setStyle(inBoxStyle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        // Adds the Intent to the top of the stack
       /* start PushNewInfo Activity if startup from push  */
        if (json.has("page")) {


            Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
            resultIntent.putExtra("push_json", json.toString());
            stackBuilder.addParentStack(MiGym.class);
            stackBuilder.addNextIntent(resultIntent);
        } else {

            // Set for every payload without "page", before the target is chosen.
            Preferences.setNewNotificationExists(context, true);

            // An empty SELECT_APP takes the same chainId test as the aggregate app in the else
            // branch below.
            if (!GymConstants.SELECT_APP.equals("")) {

                if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {

                    // With "chainId" the tap opens the news detail; without it, the tap opens
                    // MiGym itself.
                    if (json.has("chainId")) {

                        Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
                        resultIntent.putExtra("push_json", json.toString());
                        stackBuilder.addParentStack(MiGym.class);
                        stackBuilder.addNextIntent(resultIntent);

                    } else {

                        Intent resultIntent = new Intent(context, MiGym.class);
                        stackBuilder.addParentStack(MiGym.class);
                        stackBuilder.addNextIntent(resultIntent);

                    }

                } else {

                    // Gson maps the payload fields onto AdminNotification. A missing messageDate
                    // is filled with the current time in epoch milliseconds, and the gym ID is
                    // taken from GymConstants.
                    AdminNotification adminNotification = new Gson().fromJson(json.toString(), AdminNotification.class);
                    if (adminNotification.getMessageDate() == null) {
                        adminNotification.setMessageDate(System.currentTimeMillis());

                    }

                    adminNotification.setGymId(GymConstants.GYM_ID);

                    // Stored in the static field shared by all PushReceiver instances.
                    gymManager = GymManager.getInstance(context);

                    Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
                    resultIntent.putExtra("push_json", json.toString());
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);

                }


            } else {

                if (json.has("chainId")) {

                    Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
                    resultIntent.putExtra("push_json", json.toString());
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);

                } else {

                    Intent resultIntent = new Intent(context, MiGym.class);
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);

                }


            }


        }
        // Request code is the notification ID, so each notification has its own PendingIntent
        // slot and opens its own payload. FLAG_ONE_SHOT lets it fire once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notifyID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);


        // Posting with an ID already on screen updates that notification instead of adding a new
        // one.
        mNotificationManager.notify(notifyID, builder.build());

    }


}
