/*
 * Turns single session JSON objects into Event models and picks events from a gym's or user's
 * event list by comparing start times with a cached "now". Times are compared as numbers: a
 * "yyyy-MM-dd HH:mm" string has its space, dashes and colons removed, giving a yyyyMMddHHmm number
 * whose numeric order matches time order. The "now" string lives in the GymConfig singleton, so
 * every method compares against the same moment once it is set. The next-event methods persist
 * what they find in Preferences and fall back to the stored value when nothing qualifies or the
 * scan fails.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.SQLiteDAO.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selection methods work only on event lists already held by the Gym or GymManager passed in.
 */
public class EventsDAO extends AbstractSqlDAO {
    //json root objects
    public static final String JSON_OBJECT_RESULT = "result";
    public static final String JSON_ARRAY_SESSIONS = "sessions";

    //json properties
    public static final String API_SCOPE_ID = "scope_id";
    /**
     * Top-level keys of one session object; several fields below are read through literal strings
     * equal to these constants, so renaming a key means changing both places.
     */
    public static final String API_GYM_RESULT_ID = "gym_id";
    public static final String API_EVENT_ID = "event_id";
    public static final String API_EVENT_DESCRIPTION = "event_description";
    public static final String API_CATEGORY = "category";
    public static final String API_SUBCATEGORY = "subcategory";
    public static final String API_TITLE = "title";
    public static final String API_EVENT_BOOKING_STATUS = "event_booking_status";
    public static final String API_START_DATE = "start_date";
    public static final String API_END_DATE = "end_date";
    public static final String API_BOOKABLE = "bookable";
    public static final String API_BOOKABLE_START_DATE = "bookable_start_date";
    public static final String API_BOOKABLE_END_DATE = "bookable_end_date";
    public static final String API_CANCELLABLE_END_DATE = "cancellable_end_date";
    public static final String API_CLASS_COAST = "class_cost";
    public static final String API_CLASS_DESC_ID = "class_description_id";
    public static final String API_CANCELLABLE = "cancellable";
    public static final String API_HIDE_FULL_SESSIONS = "hide_full_sessions";
    public static final String API_SLOTS_AVAILABLE = "slots_available";
    public static final String API_CHILD_CARE = "childcare";
    public static final String API_TIMEZONE_ID = "timezone_id";
    public static final String API_TIMEZONE_SHORT = "timezone_short";
    public static final String API_LOCATION_FULL_NAME = "location_full_name";
    public static final String API_LOCATION_SHORT_NAME = "location_short_name";
    public static final String API_LOCATION_ADDRESS = "location_address";
    public static final String API_SITE_ALLOWS_SELF_REGISTRATION = "site_allows_self_registration";
    public static final String API_SITE_ID = "site_id";
    public static final String API_SITE_NAME = "site_name";
    public static final String API_RESOURCE_NAME = "resource_name";
    public static final String API_SLOTS_TOTAL = "slots_total";
    public static final String API_INSTRUCTOR_DESC = "instructor_desc";
    public static final String API_MY_BOOKING_ID = "my_booking_id";
    public static final String API_IMAGE_URL = "image_URL";
    public static final String API_IMAGE_INFO_FILE_NAME = "image_info_file_name";
    public static final String API_CLASS_VIDEO_URL = "class_video_url";
    public static final String API_RESERVE_URL = "reserve_url";
    public static final String API_MORE_INFO = "more_info_url";
    public static final String API_BRING_A_FRIEND = "bring_a_friend";
    /**
     * Keys read from the nested instructor object, not from the session object itself.
     */
    private static final String API_INSTRUCTOR_NAME = "name";
    private static final String API_INSTRUCTOR_DESCRIPTION = "description";
    private static final String API_INSTRUCTOR_PHONE = "phone";
    private static final String API_INSTRUCTOR_PICTURE_URL = "picture_url";
    private static final String API_INSTRUCTOR = "instructor";
    private static final String API_EVENT_PRICE = "price";
    /**
     * Passed to Utilities.getTimeString, which turns the formatted start and end strings into
     * display times.
     */
    private Context eventSqlContext;
    /**
     * Default-locale parser for the formatted start date; the Date it yields is used only to get
     * the weekday name.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public EventsDAO(Context context) {
        super(context);
        eventSqlContext = context;
    }

    /**
     * Returns the first event in the gym's list order whose start is at or after now, so the list
     * order decides which one wins. If the gym or its id is missing, nothing qualifies, or the
     * scan throws, the event last stored in Preferences is returned instead, which may be stale.
     */
    public Event readNextEventForGym(Gym gym, Context myContext) {
        Event event = null;
        if (gym != null && gym.getGymResultId() != null) {
            // The first caller to find this null fixes "now" for every later comparison in all
            // three scanning methods.
            String dateTime = GymConfig.getInstance().getDateNow();
            if (dateTime == null) {
                // Locale.ENGLISH keeps the digits ASCII, which Long.parseLong below needs once the
                // separators are stripped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                dateTime = sdf.format(new Date()).toString();
                GymConfig.getInstance().setDateNow(dateTime);
            }
            String currentDateTime = dateTime;
            // Removing space, dashes and colons turns the 16-character stamp into a 12-digit
            // yyyyMMddHHmm number that fits easily in a long.
            currentDateTime = currentDateTime.replace(" ", "");
            currentDateTime = currentDateTime.replace("-", "");
            currentDateTime = currentDateTime.replace(":", "");
            long currentTime = Long.parseLong(currentDateTime);
            try {
                List<Event> scheduleList = gym.getAllEvents();
                if (scheduleList != null && scheduleList.size() > 0) {
                    for (int count = 0; count < scheduleList.size(); count++) {
                        String date = scheduleList.get(count).getStartDateInDb();
                        String dbTime = date;
                        dbTime = dbTime.replace(" ", "");
                        dbTime = dbTime.replace("-", "");
                        dbTime = dbTime.replace(":", "");
                        long eventTime = Long.parseLong(dbTime);
                        if (eventTime >= currentTime) {
                            event = scheduleList.get(count);
                            // Persisted so a later call that finds nothing, or fails, can still
                            // return this event.
                            Preferences.setNextEvent(event, myContext);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A start date that is not all digits once stripped throws NumberFormatException
                // here before any event is chosen, so the stored fallback below is used.
                Crashlytics.log(Log.ERROR, "Exception EventsDAO  readNextEventForGym", e.getMessage());
            } finally {
                Log.d("Completed", "EventsDAO readNextEventForGym");
            }
        }
        if (event == null) {
            event = Preferences.getNextEvent(myContext);
        }
        return event;
    }

    /**
     * Same first-at-or-after-now scan as readNextEventForGym, over the user's favourited events.
     * It requires GymConfig to hold "now" already: unlike readNextEventForGym it never creates it,
     * and the parsing sits outside the try block.
     */
    public Event readNextFavoritedEvent(GymManager gymManager, Context myContext) {
        Event event = null;
        String dateTime = GymConfig.getInstance().getDateNow();
        String currentDateTime = dateTime;
        currentDateTime = currentDateTime.replace(" ", "");
        currentDateTime = currentDateTime.replace("-", "");
        currentDateTime = currentDateTime.replace(":", "");
        long currentTime = Long.parseLong(currentDateTime);
        try {
            List<Event> scheduleList = gymManager.getUserFavoritedEvents();

            if (scheduleList != null && scheduleList.size() > 0) {
                for (int count = 0; count < scheduleList.size(); count++) {
                    String date = scheduleList.get(count).getStartDateInDb();
                    String dbTime = date;
                    dbTime = dbTime.replace(" ", "");
                    dbTime = dbTime.replace("-", "");
                    dbTime = dbTime.replace(":", "");
                    long eventTime = Long.parseLong(dbTime);
                    if (eventTime >= currentTime) {
                        event = scheduleList.get(count);
                        Preferences.setNextFavoritedEvent(event, myContext);
                        break;
                    }
                }
            } else {
                // An empty or null favourites list stores and returns a blank Event, replacing any
                // earlier stored favourite. When favourites exist but all have started, the
                // previously stored one is returned instead.
                event = new Event();
                Preferences.setNextFavoritedEvent(event, myContext);
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception EventsDAO  readNextEventForGym", e.getMessage());
        } finally {
            Log.d("Completed", "EventsDAO readNextEventForGym");
        }
        if (event == null) {
            event = Preferences.getNextFavoritedEvent(myContext);
        }
        return event;
    }

    /**
     * Counts every event the gym holds, past or future; returns 0 when the gym or its result id is
     * null.
     */
    public int eventsCountForSelectedGym(Gym gym) {
        int afterTodayCount = 0;
        if (gym != null && gym.getGymResultId() != null) {
            List<Event> scheduleList = gym.getAllEvents();
            afterTodayCount = scheduleList.size();
        }
        return afterTodayCount;
    }


    /**
     * Builds an Event from one session object. Missing keys become "" or 0 or false. A
     * JSONException or a start date that cannot be parsed gives null, so the session is left out.
     */
    private Event createEventFromJson(JSONObject jsonObject) {
        Event event = new Event();
        try {
            event.setGymResultId(jsonObject.has(API_GYM_RESULT_ID) ? jsonObject.getString(API_GYM_RESULT_ID) : "");
            event.setInstructorDescription(jsonObject.has(API_INSTRUCTOR_DESC) ? jsonObject.getString(API_INSTRUCTOR_DESC) : "");
            // org.json hands JSON null back from getString as the text "null", so that text is
            // treated as absent.
            String resourceName = jsonObject.has(API_RESOURCE_NAME) && !jsonObject.getString(API_RESOURCE_NAME).equals("null") ? jsonObject.getString(API_RESOURCE_NAME) : "";
            event.setResourceName(resourceName);
            // Location falls back in order: location_short_name, then site_name, then
            // location_full_name, each skipped when empty or "null".
            if (jsonObject.has(API_LOCATION_SHORT_NAME) && jsonObject.getString(API_LOCATION_SHORT_NAME) != null &&
                    !jsonObject.getString(API_LOCATION_SHORT_NAME).equalsIgnoreCase("null") &&
                    !jsonObject.getString(API_LOCATION_SHORT_NAME).equalsIgnoreCase("")) {
                event.setLocation(jsonObject.getString(API_LOCATION_SHORT_NAME));
            } else {
                if (jsonObject.has(API_SITE_NAME) && jsonObject.getString(API_SITE_NAME) != null &&
                        !jsonObject.getString(API_SITE_NAME).equalsIgnoreCase("null") &&
                        !jsonObject.getString(API_SITE_NAME).equalsIgnoreCase(""))
                    event.setLocation(jsonObject.getString(API_SITE_NAME));
                else if (jsonObject.has(API_LOCATION_FULL_NAME) && jsonObject.getString(API_LOCATION_FULL_NAME) != null &&
                        !jsonObject.getString(API_LOCATION_FULL_NAME).equalsIgnoreCase("null") &&
                        !jsonObject.getString(API_LOCATION_FULL_NAME).equalsIgnoreCase(""))
                    event.setLocation(jsonObject.getString(API_LOCATION_FULL_NAME));
                else
                    event.setLocation(jsonObject.has(API_SITE_NAME) ? jsonObject.getString(API_SITE_NAME) : "");

            }

            // The instructor value is read as text and parsed again, so it must be a JSON object
            // or its string form; anything else throws and drops the whole session.
            if (jsonObject.has(API_INSTRUCTOR) && !jsonObject.isNull(API_INSTRUCTOR)) {
                JSONObject object = new JSONObject(jsonObject.getString(API_INSTRUCTOR));
                String instructorName = object.has(API_INSTRUCTOR_NAME) ? object.getString(API_INSTRUCTOR_NAME) : "";
                event.setInstructorName(instructorName);
                String instructorDetail = object.has(API_INSTRUCTOR_DESCRIPTION) ? object.getString(API_INSTRUCTOR_DESCRIPTION) : "";
                String instructorPictureURL = object.has(API_INSTRUCTOR_PICTURE_URL) ? object.getString(API_INSTRUCTOR_PICTURE_URL) : "";
                // A bio exists only with a description or picture URL; a name alone leaves the
                // top-level instructor_desc in place and the bio flag unset.
                if (!instructorDetail.equals("") || !instructorPictureURL.equals("")) {
                    event.setInstructorDescription(instructorDetail);
                    if (object.has(API_INSTRUCTOR_PHONE))
                        event.setInstructorPhone(object.getString(API_INSTRUCTOR_PHONE));
                    else
                        event.setInstructorPhone("");
                    event.setInstructorPictureURL(instructorPictureURL);
                    event.setIsInstructorBioExist(true);
                }
            }
            String className = jsonObject.has(API_TITLE) ? jsonObject.getString(API_TITLE) : "";
            event.setClassName(className);
            String reserveClass = jsonObject.has(API_RESERVE_URL) ? jsonObject.getString(API_RESERVE_URL) : "";
            event.setReserve_Class(reserveClass);
            String getMoreInfo = jsonObject.has(API_MORE_INFO) ? jsonObject.getString(API_MORE_INFO) : "";
            event.setMore_Info(getMoreInfo);
            String eventType = jsonObject.has(API_CATEGORY) ? jsonObject.getString(API_CATEGORY) : "";
            if (!TextUtils.isEmpty(eventType)) {
                // Capitalises the first letter and trims only the tail, e.g. "yoga " becomes
                // "Yoga".
                eventType = eventType.substring(0, 1).toUpperCase() + eventType.substring(1).trim();
            }
            event.setCmsEventId(jsonObject.has(API_EVENT_ID) ? jsonObject.getString(API_EVENT_ID) : "");
            String subCategoryName = jsonObject.has(API_SUBCATEGORY) && jsonObject.getString(API_SUBCATEGORY) != null ? jsonObject.getString(API_SUBCATEGORY).trim() : "";
            event.setSubcategoryName(subCategoryName);
            event.setCategoryName(eventType);
            // getBoolean throws on a value that is not a boolean or "true"/"false" text, and that
            // drops the whole session.
            boolean childCareAvailable = jsonObject.has(API_CHILD_CARE) && jsonObject.getBoolean(API_CHILD_CARE);
            event.setChildcareAvailable(childCareAvailable);

            // for bookable
            event.setIsBookable(jsonObject.has("bookable") && jsonObject.getBoolean("bookable") ? true : false);


            //for hide full session
            event.setHideFullSession(jsonObject.has("hide_full_sessions") && jsonObject.getBoolean("hide_full_sessions") ? true : false);

            //for slots available
            event.setSlotsAvailable(jsonObject.has("slots_available") ? jsonObject.getInt("slots_available") : 0);

            //for slots total
            event.setSlotsTotal(jsonObject.has("slots_total") ? jsonObject.getInt("slots_total") : 0);

            //for book status
            event.setEventBookingStatus(jsonObject.has("event_booking_status") ? jsonObject.getString("event_booking_status") : "");

            //for time zone id
            event.setTimezoneID(jsonObject.has("timezone_id") ? jsonObject.getString("timezone_id") : "");

            //for time zone
            event.setTimezoneShort(jsonObject.has("timezone_short") ? jsonObject.getString("timezone_short") : "");


            String dateTime = jsonObject.has(API_START_DATE) ? jsonObject.getString(API_START_DATE) : "";
            try {
                // The offset is taken from the raw API string, before it is reformatted.
                String timeOffset = Utilities.getTimeOffset(dateTime);
                event.setTimeOffset(timeOffset);
                dateTime = Utilities.getFormattedDateStringWithTime(dateTime);
                // This pattern must match the output of getFormattedDateStringWithTime. If parsing
                // fails, the session is left out like one with an unreadable field.
                Date date = dateTimeFormat.parse(dateTime);
                // Weekday name in the device language, e.g. "Monday" in English.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                String dayFomat = sdf.format(date);
                event.setStartDate(dateTime);
                event.setStartTime(Utilities.getTimeString(dateTime, eventSqlContext));
                event.setDayOfWeek(dayFomat);
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "Exception EventsDAO createEventFromMappedRow", e.getMessage());
                return null;
            }
            // This formatted string is what the selection methods strip to digits, so it must keep
            // the yyyy-MM-dd HH:mm shape.
            event.setStartDateInDb(dateTime);
            dateTime = jsonObject.has(API_END_DATE) ? jsonObject.getString(API_END_DATE) : "";
            // End, booking and cancel dates are reformatted but not test-parsed the way the start
            // date is.
            dateTime = Utilities.getFormattedDateStringWithTime(dateTime);
            event.setEndTime(Utilities.getTimeString(dateTime, eventSqlContext));
            event.setEndDateInDb(dateTime);

            dateTime = jsonObject.has(API_BOOKABLE_START_DATE) ? jsonObject.getString(API_BOOKABLE_START_DATE) : "";
            dateTime = Utilities.getFormattedDateStringWithTime(dateTime);
            event.setBookableStartDate(dateTime);


            dateTime = jsonObject.has(API_BOOKABLE_END_DATE) ? jsonObject.getString(API_BOOKABLE_END_DATE) : "";
            dateTime = Utilities.getFormattedDateStringWithTime(dateTime);
            event.setBookableEndDateInDb(dateTime);


            dateTime = jsonObject.has(API_CANCELLABLE_END_DATE) ? jsonObject.getString(API_CANCELLABLE_END_DATE) : "";
            dateTime = Utilities.getFormattedDateStringWithTime(dateTime);
            event.setCancellableEndDate(dateTime);

            event.setCancellable(jsonObject.has(API_CANCELLABLE) && jsonObject.getBoolean(API_CANCELLABLE));

            // event description
            String eventDescription = jsonObject.has(API_EVENT_DESCRIPTION) ? jsonObject.getString(API_EVENT_DESCRIPTION) : "";
            event.setClassDescription(eventDescription);

            //price
            Double price = jsonObject.isNull(API_EVENT_PRICE) ? 0.00 : jsonObject.getDouble(API_EVENT_PRICE);
            event.setPrice(price);

        } catch (JSONException e) {
            // Any unreadable field drops the whole session by returning null, not a partly filled
            // Event.
            e.printStackTrace();
            return null;
        }
        return event;
    }

    /**
     * Collects, in list order, every event of the gym whose start is at or before now, leaving out
     * sessions hidden because they are full. Returns an empty list for a missing gym, id or event
     * list. It sets "now" in GymConfig when absent, just as readNextEventForGym does.
     */
    public List<Event> readPastEventsForGym(Gym gym) {
        List<Event> upcomingScheduleList = new ArrayList<>();
        GymConfig gymConfig = GymConfig.getInstance();
        String dateTime = gymConfig.getDateNow();
        if (gym != null && gym.getGymResultId() != null) {
            if (dateTime == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                dateTime = sdf.format(new Date());
                gymConfig.setDateNow(dateTime);
            }
            String currentDateTime = dateTime;
            currentDateTime = currentDateTime.replace(" ", "");
            currentDateTime = currentDateTime.replace("-", "");
            currentDateTime = currentDateTime.replace(":", "");
            long currentTime = Long.parseLong(currentDateTime);
            String date;
            String dbTime;
            long eventTime;
            List<Event> scheduleList = gym.getAllEvents();
            if (scheduleList != null && scheduleList.size() > 0) {
                for (int count = 0; count < scheduleList.size(); count++) {
                    final Event event = scheduleList.get(count);

                    date = event.getStartDateInDb();
                    dbTime = date;
                    dbTime = dbTime.replace(" ", "");
                    dbTime = dbTime.replace("-", "");
                    dbTime = dbTime.replace(":", "");
                    eventTime = Long.parseLong(dbTime);

                    // The comparison is inclusive, so an event starting exactly now is returned
                    // here and is also picked by readNextEventForGym.
                    if (eventTime <= currentTime) {
                        if (!eventIsUnderHideFullSessionCategory(event)) {
                            upcomingScheduleList.add(scheduleList.get(count));
                        }
                    }
                }
            }
        }
        return upcomingScheduleList;
    }

    private boolean eventIsUnderHideFullSessionCategory(Event event) {
        // True only when hiding is on and no slots remain, e.g. hide_full_sessions true with
        // slots_available 0; with hiding off the event is always kept.
        return event.isHideFullSession() && event.getSlotsAvailable() <= 0;
    }

    /**
     * Public entry for callers parsing one session; a null result means the session should be
     * skipped.
     */
    public Event createEventFromJsonObject(JSONObject jsonObject) {
        return createEventFromJson(jsonObject);
    }
}
