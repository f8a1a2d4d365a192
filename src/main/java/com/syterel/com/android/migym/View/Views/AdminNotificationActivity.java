/*
 * Fills a list with the selected gym's stored admin notifications, then asks the backend for fresh
 * ones through the inherited getNotificationFromAPI, whose observer calls refreshScreen again once
 * data arrives. The adapter reads the shared notifications list, which refreshScreen clears and
 * refills in place. Each refresh and each resume also clears the gym's unread count and the
 * new-notification flag, then rebuilds the drawer rows. Send dates are reformatted for display by
 * trying several input patterns in turn.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.notification.NotificationData;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The admin notifications the chain and the selected gym sent (newest first). The stored list is
 * shown at once and then reloaded from the backend (NotificationListService, through
 * getNotificationFromAPI). Opening the screen counts every notification as read: the unread
 * counters of the gym (and the chain-wide ones) and the "new notification" flag are reset.
 */
public class AdminNotificationActivity extends BaseSherlockActivity {

    /** Forms in which the backend sends send_date; the first that fits is used. */
    private static final String[] SEND_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Backing list of the adapter; it is changed in place, so the adapter sees the change only
     * after notifyDataSetChanged.
     */
    private final List<NotificationData> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs activityInitialzation, which creates the adapter; refreshScreen below uses it,
        // so init must come first.
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        gymManager.setRunningActivity(this);
        setCenterAlignedTitle(getString(R.string.slider_notification_title));
        // a notification opened from a push is shown here, so it is taken
        GymConstants.adminNotification = null;
        refreshScreen();
        // The stored list is already shown; this reload calls refreshScreen again only when the
        // service returns non-null data.
        getNotificationFromAPI();
    }

    @Override
    public void activityInitialzation() {
        View v = getLayoutInflater().inflate(R.layout.activity_admin_notification, mDrawerLayout, false);
        v.setBackgroundColor(Utilities.getBackgroundColor());
        mDrawerLayout.addView(v, 0);
        ListView listView = (ListView) v.findViewById(R.id.admin_notification_list);
        emptyView = (TextView) v.findViewById(R.id.admin_notification_empty);
        emptyView.setTextColor(appTextColor);
        // With zero notifications the list hides and this text view is shown instead.
        listView.setEmptyView(emptyView);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counters are cleared on every return to the screen, not only when the list is reloaded.
        resetCounters();
    }

    /** Shows the stored notifications of the selected gym. */
    @Override
    public void refreshScreen() {
        notifications.clear();
        // Without a selected gym the list stays empty and the empty view shows.
        if (selectedGym != null) {
            notifications.addAll(gymManager.readNotificationData(selectedGym.getGymResultId()));
        }
        adapter.notifyDataSetChanged();
        resetCounters();
    }

    private void resetCounters() {
        if (selectedGym != null) {
            Preferences.clearNotificationsCount(selectedGym.getGymResultId(), this);
        }
        Preferences.setNewNotificationExists(this, false);
        // Rebuilds the drawer rows after the preferences above were changed.
        refreshDrawer();
    }

    /** "2024-05-14T09:00:00-05:00" is shown as "May 14, 2024 9:00 AM" (device time zone). */
    private static String displayDate(String sendDate) {
        if (sendDate == null) {
            return "";
        }
        // Forms are tried in order with strict parsing; e.g. "2024-05-14 09:00" fails the two 'T'
        // forms and "yyyy-MM-dd HH:mm:ss" (no seconds), then matches "yyyy-MM-dd HH:mm".
        for (String format : SEND_DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                Date date = parser.parse(sendDate.trim());
                // Date-only input gets a date-only output, so no made-up midnight time is shown.
                String pattern = format.contains("HH") ? "MMM d, yyyy h:mm a" : "MMM d, yyyy";
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
            } catch (ParseException | IllegalArgumentException e) {
                // try the next form
            }
        }
        // When no form fits, the raw backend text is shown unchanged.
        return sendDate;
    }

    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public NotificationData getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused; only a missing one is inflated.
            if (row == null) {
                row = LayoutInflater.from(AdminNotificationActivity.this)
                        .inflate(R.layout.list_item_admin_notification, parent, false);
            }
            NotificationData notification = getItem(position);
            TextView message = (TextView) row.findViewById(R.id.admin_notification_message);
            TextView date = (TextView) row.findViewById(R.id.admin_notification_date);
            // A null message is shown as blank text.
            message.setText(notification.getMessage() == null ? "" : notification.getMessage());
            message.setTextColor(appTextColor);
            date.setText(displayDate(notification.getSend_date()));
            // The date uses the text colour at 70% alpha, so it reads lighter than the message.
            date.setTextColor(Utilities.setAlphaToColor(appTextColor, 0.7f));
            return row;
        }
    }
}
