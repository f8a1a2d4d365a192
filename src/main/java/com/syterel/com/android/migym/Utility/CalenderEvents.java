package com.syterel.com.android.migym.Utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syterel.com.android.migym.Data.datamodels.Event;

import java.util.Date;

/**
 * Puts a class into the device calendar. It opens the calendar app's "new event" screen filled
 * with the class (name, start and end, location, instructor and description), so the member
 * confirms it there; no calendar permission is needed.
 */
public class CalenderEvents {

    private static final String TAG = "CalenderEvents";
    /** Used as the length when a class has no end date. */
    private static final long DEFAULT_DURATION_MS = 60 * 60 * 1000L;

    private final Context context;

    public CalenderEvents(Context context) {
        this.context = context;
    }

    public void addToCalender(Event event) {
        // Does nothing, with no message, when there is no context or no class.
        if (context == null || event == null) {
            return;
        }
        // ACTION_INSERT only opens the calendar's editor; nothing is written until the member
        // saves the entry there.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // Every "Canceled-" marker is removed from the name, so the entry shows the plain class
        // name.
        String title = event.getClassName() == null ? "" : event.getClassName().replace("Canceled-", "").trim();
        intent.putExtra(CalendarContract.Events.TITLE, title);

        Date start = event.getStartingDate();
        if (start != null) {
            // The schedule stores a class's end only as getEndDateInDb ("yyyy-MM-dd HH:mm").
            Date end = event.getEndingDate() != null ? event.getEndingDate() : Event.getDateFromDateString(event.getEndDateInDb());
            // An end that is missing, or not after the start, falls back to one hour: a start at
            // 09:00 then ends at 10:00 (start + 3,600,000 ms).
            long endMillis = (end != null && end.after(start)) ? end.getTime() : start.getTime() + DEFAULT_DURATION_MS;
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        }

        // The club name comes first, then the location, then the address; the text "null" counts
        // as empty.
        String location = firstNonEmpty(event.getClubName(), event.getLocation(), event.getAddressLocation());
        if (location != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }

        StringBuilder description = new StringBuilder();
        if (!TextUtils.isEmpty(event.getInstructorName())) {
            description.append(event.getInstructorName());
        }
        if (!TextUtils.isEmpty(event.getClassDescription())) {
            if (description.length() > 0) {
                description.append("\n\n");
            }
            // the description comes as HTML
            description.append(android.text.Html.fromHtml(event.getClassDescription()).toString().trim());
        }
        if (description.length() > 0) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description.toString());
        }
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        // Starting an activity from a context that is not an activity, such as the application
        // context, throws without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no calendar app to add " + title, e);
            Toast.makeText(context, "No calendar app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first value that is not null, empty or the text "null", and null when every
     * value is one of these.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                return value;
            }
        }
        return null;
    }
}
