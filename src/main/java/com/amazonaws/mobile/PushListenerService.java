/*
 * Receives GCM push messages, copies selected keys of the incoming Bundle into a JSONObject,
 * records a per-gym notification count in Preferences and starts Crashlytics. When the app is in
 * the foreground the JSON goes straight to PushActivity; otherwise generateNotification posts a
 * system notification whose tap opens PushNewsInfoActivity with the JSON or MiGym without it, both
 * over a back stack taken from MiGym. The NotificationManager is cached in a static field shared
 * by all calls, and the service stores itself in a static field on each message to serve as the
 * Context.
 */
package com.amazonaws.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.Foreground;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.parse.PushActivity;
import com.syterel.com.android.migym.parse.PushNewsInfoActivity;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;

import io.fabric.sdk.android.Fabric;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushListenerService extends GcmListenerService {

    private static NotificationManager notifManager;
    private static PushListenerService instance;


    @Override
    public void onMessageReceived(String from, final Bundle data) {
        final JSONObject json = createJSONObjectFromBundle(data);
        instance = this;
        // Counting runs before the foreground check, so a message is counted whether it ends up as
        // a notification or an opened activity.
        incrementPushCountInPrefs(json, instance);
        Fabric.with(instance, new Crashlytics());
        if(data != null && json != null && !json.toString().isEmpty()) {
            // A failed Foreground lookup reports false, so the message then falls through to a
            // system notification.
            if(!isAppForeGround(instance))
            {
                generateNotification(instance, R.drawable.icon, json);
            }
            else
            {
                Intent resultIntent = new Intent(instance, PushActivity.class);
                resultIntent.putExtra("push_json", json.toString());
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK;
                // CLEAR_TOP removes any activities above an existing PushActivity in its task.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                instance.startActivity(resultIntent);
            }

        }
    }

    /**
     * An absent notificationId is counted under the empty string. With targetGyms
     * [{"gymId":"a"},{"gymId":"b"}] the count goes up once for "a" and once for "b"; an empty
     * array counts nothing, and only a message with no targetGyms key counts under "all".
     */
    private void incrementPushCountInPrefs(JSONObject jsonObject, Context instance) {
        String notificationID = "";
        try{
            if(jsonObject.has("notificationId")) { notificationID =  jsonObject.getString("notificationId");}
            if(jsonObject.has("targetGyms")) {
                JSONArray targetGymsArray = jsonObject.getJSONArray("targetGyms");
                if(targetGymsArray != null && targetGymsArray.length() > 0) {
                    for (int i=0; i < targetGymsArray.length(); i++) {
                        JSONObject targetGym = targetGymsArray.getJSONObject(i);
                        // An entry without gymId throws here and ends the loop, leaving the
                        // increments already made for earlier entries.
                        Preferences.incrementNotificationsCount(targetGym.getString("gymId"), notificationID, instance);
                    }
                }
            } else {
                Preferences.incrementNotificationsCount("all", notificationID, instance);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The alert text comes from "default" when present, otherwise "message", otherwise the empty
     * string; the other keys are copied only when present. targetGyms arrives as a JSON array in
     * string form and is parsed last, so if parsing fails every earlier key is kept and only
     * targetGyms is missing.
     */
    private JSONObject createJSONObjectFromBundle(Bundle data) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("alert", data.containsKey("default") ? data.getString("default") : data.getString("message", ""));
            if(data.containsKey("chainId")) { jsonObj.put("chainId", data.getString("chainId")); }
            if(data.containsKey("gymName")) { jsonObj.put("gymName", data.getString("gymName")); }
            if(data.containsKey("gymId")) { jsonObj.put("gymId", data.getString("gymId")); }
            if(data.containsKey("page")){ jsonObj.put("page",data.getString("page"));}
            if(data.containsKey("notificationId")){ jsonObj.put("notificationId",data.getString("notificationId"));}
            if(data.containsKey("isAggregatedChain")){ jsonObj.put("isAggregatedChain",data.getString("isAggregatedChain"));}
            if(data.containsKey("targetGyms")) {
                String targetGymsString = data.getString("targetGyms");
                JSONArray targetGymsArray = new JSONArray(targetGymsString);
                jsonObj.put("targetGyms", targetGymsArray);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return jsonObj;
    }

    public boolean isAppForeGround(Context context) {
        boolean isForeground = false;
        try {
            Foreground mForeground = Foreground.get(context);
            isForeground = mForeground.isForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isForeground;
    }

    /**
     * One random ID serves as channel ID, notification ID and PendingIntent request code.
     */
    public static void generateNotification(Context context, int icon, JSONObject json) {
        int icon1 = (Build.VERSION.SDK_INT >= 21) ? R.drawable.ic_push_notification : R.drawable.ic_push_notification;
        // nextInt(8999) yields 0 to 8998, so adding 1000 gives IDs from 1000 to 9998.
        int notifyID = new Random().nextInt(9999-1000) + 1000;

        // Used when the JSON has no alert or reading it fails.
        String message = "New alert!";
        if(json.has("alert")) {
            try {
                message = json.getString("alert");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                Crashlytics.log(Log.ERROR, " PushReceiver get message from parse", jsonException.getMessage());
            }
        }
        String title = context.getString(R.string.app_name);
        // Fetched once and reused across calls through the static field.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;//Set the importance level
            // An existing channel is reused as is, because a channel's importance and vibration
            // cannot be changed after it has been created.
            NotificationChannel mChannel = notifManager.getNotificationChannel("" + notifyID);
            if (mChannel == null) {
                mChannel = new NotificationChannel("" + notifyID, title, importance);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                // Durations in milliseconds, alternating wait and vibrate, starting with a wait.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(context, "" + notifyID);

            // On Android O and later the message becomes the title and a fixed prompt the text,
            // while importance and vibration come from the channel just set up.
            builder.setContentTitle(message)
                    .setSmallIcon(icon1)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setColor(Utilities.brandColor())
                    .setContentText("Tap to open notification")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        } else {
            // Below Android O the channel ID is ignored; the app name is the title, the message
            // the text, and priority and vibration are set on the notification itself.
            builder = new NotificationCompat.Builder(context, "" + notifyID)
                    .setColor(Utilities.brandColor())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon1)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
                builder.setCategory(Notification.CATEGORY_PROMO);
            }
            // Inbox style shows the message as one line under the app name when the notification
            // is expanded.
            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            inBoxStyle.setBigContentTitle(title);
            inBoxStyle.addLine(message);
            builder.setStyle(inBoxStyle);
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setAutoCancel(true);
        }
        // A "page" key always routes to PushNewsInfoActivity with the full JSON, whatever the app
        // type.
        if(json.has("page")) {
            resultIntent.putExtra("push_json", json.toString());
            stackBuilder.addParentStack(MiGym.class);
            stackBuilder.addNextIntent(resultIntent);
        }  else {

            if(!GymConstants.SELECT_APP.equals(""))
            {
                // The new-notification flag is set only on this branch, not when SELECT_APP is
                // empty or a page is given.
                Preferences.setNewNotificationExists(context, true);
                // In the aggregate app only a message with a chainId opens PushNewsInfoActivity;
                // without one the tap opens MiGym with no JSON.
                if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                    if(json.has("chainId")) {
                        resultIntent.putExtra("push_json", json.toString());
                        stackBuilder.addParentStack(MiGym.class);
                        stackBuilder.addNextIntent(resultIntent);
                    } else {
                        resultIntent = new Intent(context, MiGym.class);
                        stackBuilder.addParentStack(MiGym.class);
                        stackBuilder.addNextIntent(resultIntent);
                    }
                } else {
                    resultIntent.putExtra("push_json", json.toString());
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);
                }
            } else {

                // With SELECT_APP empty, the chainId decides between PushNewsInfoActivity with the
                // JSON and plain MiGym.
                if(json.has("chainId")) {
                    resultIntent.putExtra("push_json", json.toString());
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);
                } else {
                    resultIntent = new Intent(context, MiGym.class);
                    stackBuilder.addParentStack(MiGym.class);
                    stackBuilder.addNextIntent(resultIntent);
                }
            }
        }

        // The content intent is taken once the extras and the parent stack are in place.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notifyID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_ONE_SHOT lets the tap fire once, and FLAG_UPDATE_CURRENT replaces the extras of any
        // pending intent already holding this request code.
        builder.setContentIntent(resultPendingIntent);
        // Posting under the same random ID means a later push that draws the same number replaces
        // this notification.
        notifManager.notify(notifyID, builder.build());
    }


}
