package com.syterel.com.android.migym.Config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.GymConfigLoadingActivity;
import com.syterel.com.android.migym.View.Views.NewsActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.parse.PushNewsInfoActivity;
import com.syterel.com.migym.memberme.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: theme colours and drawables, date and time formats,
 * input validation, distances, small internal files, intents and push topics.
 *
 * Dates: the backend sends ISO-8601 wall-clock date-times ("2024-05-14T18:30:00-05:00"). They are
 * kept as "yyyy-MM-dd HH:mm" (DATE_TIME_PATTERN) in the models and the database, without any time
 * zone conversion, and formatted for display from that form.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    /** Name of the app, used in mail subjects. */
    public static final String APPLICATIONNAME = "MiGym";

    /** The app database: the config database copied from the assets (same file name). */
    public static final String DATABASE_NAME = GymConstants.CONFIGDB_NAME;
    public static final int DATABASE_VERSION = 1;

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /** The activity that registered itself last as the running one (splash, push routing). */
    public static Activity currentActivity;
    /** The step the free trial (Try Us) screen is on; one of the GymConstants.TRYUS_* values. */
    public static int currentFreeTrailScreen;
    /** Set once the offline message has been shown, so that it is shown only once. */
    public static boolean messageShown = false;

    /** Form of every date-time kept in the models and the database. */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    /** Stored form of a schedule start or end time (Event.startTime / endTime). */
    private static final String SCHEDULE_TIME_PATTERN = "hh:mm a";
    /** Form of the time filter labels ("HH:mm - HH:mm"); sorts as text in clock order. */
    private static final String TIME_FILTER_PATTERN = "HH:mm";
    /**
     * Also passed to String.split as a regex. It contains no regex metacharacters.
     */
    private static final String TIME_FILTER_SEPARATOR = " - ";

    /**
     * A date is required and the time is optional. With lookingAt, seconds and any offset after
     * the minutes are ignored, e.g. "2024-05-14T18:30:00-05:00" gives 2024, 05, 14, 18, 30.
     */
    private static final Pattern DATE_TIME_REGEX = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2}))?");
    /**
     * find() takes the first h:mm anywhere in the text. A date with dashes has no colon, so the
     * time after it is found. Seconds and fractions are skipped, and an optional A/P marks 12-hour
     * times.
     */
    private static final Pattern TIME_REGEX = Pattern.compile(
            "(\\d{1,2}):(\\d{2})(?::\\d{2}(?:\\.\\d+)?)?\\s*([AaPp])?");
    /**
     * Anchored at the end and needs a "T" before the time. A space-separated date-time never
     * yields an offset.
     */
    private static final Pattern OFFSET_REGEX = Pattern.compile(
            "T\\d{1,2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})$");

    private static final String USER_MAP_FILE = "userMap";
    private static final String LANGUAGE_FILE = "language";

    /** Countries that measure distances in miles. */
    private static final List<String> MILE_COUNTRIES = Arrays.asList("US", "GB", "LR", "MM", "PR", "GU", "VI", "AS", "MP");
    /**
     * Exact length of an international mile in metres.
     */
    private static final double METERS_PER_MILE = 1609.344;
    /** A device farther than this from every gym of the chain is out of the market. */
    private static final double OUT_OF_MARKET_METERS = 50 * METERS_PER_MILE;
    /**
     * Milliseconds: 120000.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    // ---------------------------------------------------------------------------------------
    // Theme colours (GymConfig)

    public static int brandColor() {
        return GymConfig.getInstance().getBrandColor();
    }

    /** Background of the screens and their top layouts: the theme's primary colour. */
    public static int getBackgroundColor() {
        return GymConfig.getInstance().getTheme_primary_color();
    }

    public static int getPrimaryColor() {
        return GymConfig.getInstance().getTheme_primary_color();
    }

    public static int getSecondaryColor() {
        return GymConfig.getInstance().getTheme_secondary_color();
    }

    public static int getTertiaryColor() {
        return GymConfig.getInstance().getTheme_tertiary_color();
    }

    /** Colour of text and icons drawn on the brand colour (toolbars, selected rows). */
    public static int getTitleTextColor() {
        return GymConfig.getInstance().isBrandTextColorWhite() ? Color.WHITE : Color.BLACK;
    }

    /** Colour of the "updated" mark on changed classes: the icon tint, else the text colour. */
    public static int getUpdatedTextColor() {
        GymConfig gymConfig = GymConfig.getInstance();
        int iconTint = gymConfig.getIconTintColor();
        return iconTint != -1 ? iconTint : gymConfig.getTheme_text_color();
    }

    public static int getSupportActionBarBackground() {
        return brandColor();
    }

    /**
     * @param alpha opacity, 0..1 (values above 1 are read as a percentage)
     * @return the colour with that opacity
     */
    public static int setAlphaToColor(int color, float alpha) {
        // Exactly 1 means fully opaque, not 1%. Example: 40 becomes 0.4, giving alpha round(0.4 ×
        // 255) = 102, the same as passing 0.4; 1.5 becomes 0.015, giving alpha 4.
        float fraction = alpha > 1f ? alpha / 100f : alpha;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(Math.round(fraction * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /** Tints the compound drawables (icons beside the text) of a text view. */
    public static void setColorToDrawables(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                // mutate() so the tint does not spread to other users of the same drawable
                // resource.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /** Gives the view a background of the colour that darkens while the view is pressed. */
    public static void setLowLightEffectToView(View view, int color) {
        if (view == null) {
            return;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Darkens by lowering the HSV value by 20%, e.g. value 1.0 becomes 0.8. The colour's alpha
        // is kept.
        hsv[2] = hsv[2] * 0.8f;
        int pressedColor = Color.HSVToColor(Color.alpha(color), hsv);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the pressed state must come
        // before the catch-all empty state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[]{}, new ColorDrawable(color));
        view.setBackground(background);
    }

    /** Rounded button filled with the tertiary colour, the style of secondary (cancel, back) buttons. */
    public static void setButtonBackground(View button, Context context) {
        if (button == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(getTertiaryColor());
        background.setCornerRadius(convertDpToPixel(GymConstants.BOOK_BUTTON_RADIUS, context));
        button.setBackground(background);
        // Only a TextView (and so a Button) gets white text; other views only get the background.
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
    }

    /** Gives an input field a white, rounded background with a thin grey border. */
    public static void setCustomBorder(EditText editText) {
        if (editText == null) {
            return;
        }
        Context context = editText.getContext();
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke((int) convertDpToPixel(1, context), Color.LTGRAY);
        border.setCornerRadius(convertDpToPixel(4, context));
        editText.setBackground(border);
        // Padding is set after the background, because setting a background can replace the view's
        // padding.
        int padding = (int) convertDpToPixel(8, context);
        editText.setPadding(padding, padding, padding, padding);
    }

    /** Outlined "Book it" button in the given colour. */
    public static Drawable getBookItButtonBackground(int color) {
        return buttonShape(Color.TRANSPARENT, color);
    }

    /** Booked: filled with the brand colour, outlined in the secondary colour. */
    public static Drawable getBookedButtonBackground(int brandColor, int secondaryColor) {
        return buttonShape(brandColor, secondaryColor);
    }

    /** Wait-listed: filled with the secondary colour, outlined in the brand colour. */
    public static Drawable getWaitListedButtonBackground(int brandColor, int secondaryColor) {
        return buttonShape(secondaryColor, brandColor);
    }

    /** Fully booked: faded outline in the given colour. */
    public static Drawable getFullyBookedButtonBackground(int color) {
        return buttonShape(Color.TRANSPARENT, setAlphaToColor(color, 0.4f));
    }

    /** Cancelled: faded fill and outline in the given colour. */
    public static Drawable getCancelledButtonBackground(int color) {
        return buttonShape(setAlphaToColor(color, 0.2f), setAlphaToColor(color, 0.4f));
    }

    /** No button look at all (plain text or an icon only). */
    public static Drawable setNoBackgroundToBookItButton() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    private static GradientDrawable buttonShape(int fillColor, int strokeColor) {
        // Uses the system display metrics, so no Context is needed.
        float density = Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        // Stroke of at least 1 px, e.g. density 2.625 gives a 3 px stroke.
        shape.setStroke(Math.max(1, Math.round(density)), strokeColor);
        shape.setCornerRadius(GymConstants.BOOK_BUTTON_RADIUS * density);
        return shape;
    }

    /**
     * @return the class button style of the gym: 0 calendar icons, 1 "book it" with the free
     * slots, 2 "book it" without them
     */
    public static int getButtonStyleFromConfig(GymConfig gymConfig) {
        String style = gymConfig == null ? null : gymConfig.getClassButtonStyle();
        // A null or unknown style gives 0; equalsIgnoreCase on the constant accepts null.
        if (GymConstants.CLASS_BUTTON_STYLE_BOOKIT_WITH_SLOTS.equalsIgnoreCase(style)) {
            return 1;
        } else if (GymConstants.CLASS_BUTTON_STYLE_BOOKIT_WITHOUT_SLOTS.equalsIgnoreCase(style)) {
            return 2;
        }
        return 0;
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** The "up" arrow for the navigation drawer toggle. */
    public static int backButton() {
        return android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material;
    }

    /** The "up" arrow of the toolbar, tinted to show on the brand colour. */
    public static Drawable getToolbarIcon(Context context) {
        Drawable icon = ContextCompat.getDrawable(context, backButton());
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        return icon;
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** Roboto Light, the system's light sans-serif face. */
    public static Typeface getCustomFontsRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /** The FontAwesome icon font from the assets, or the default face when it is not bundled. */
    public static Typeface getCustomFontAwsome(Context context) {
        try {
            // createFromAsset throws a RuntimeException when the font file is missing.
            return Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    /** The app icon, scaled to the size of a notification's large icon. */
    public static Bitmap getScaleDownBitmapForNotification(Context context) {
        // 0 when the app declares no icon.
        int iconId = context.getApplicationInfo().icon;
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(context, iconId != 0 ? iconId : R.drawable.ic_notifications);
        } catch (Resources.NotFoundException e) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_notifications);
        }
        if (drawable == null) {
            return null;
        }
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
        }
        // Drawables without a bitmap (vector, adaptive) are drawn onto a bitmap of the large-icon
        // size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------------------------------
    // Dates and times

    /**
     * Turns a backend date-time ("2024-05-14T18:30:00-05:00", "2024-05-14 18:30:00", or a date
     * alone) into "yyyy-MM-dd HH:mm", keeping the wall-clock time. A value that is not a date is
     * returned unchanged ("" for null).
     */
    public static String getFormattedDateStringWithTime(String dateTime) {
        Date date = parseDateTime(dateTime);
        if (date == null) {
            // Unparseable text is passed through, e.g. "TBA" stays "TBA".
            return dateTime == null ? "" : dateTime;
        }
        // English locale so the stored digits stay ASCII and can be parsed back on any device
        // locale.
        return format(date, DATE_TIME_PATTERN, Locale.ENGLISH);
    }

    /** The backend date-time as a Date (wall-clock time on the device), or null. */
    public static Date getFormattedDateWithTime(String dateTime) {
        return parseDateTime(dateTime);
    }

    /**
     * The UTC offset carried by a backend date-time, for display after the time: "GMT-05:00",
     * "GMT" for a "Z" time, "" when there is none.
     */
    public static String getTimeOffset(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        Matcher matcher = OFFSET_REGEX.matcher(dateTime.trim());
        if (!matcher.find()) {
            return "";
        }
        String offset = matcher.group(1);
        if ("Z".equals(offset)) {
            return "GMT";
        }
        // "-0500" becomes "-05:00", so "…T18:30:00+0530" gives "GMT+05:30".
        if (offset.length() == 5) {
            offset = offset.substring(0, 3) + ":" + offset.substring(3);
        }
        return "GMT" + offset;
    }

    /** The stored schedule time ("06:30 PM") of a "yyyy-MM-dd HH:mm" date-time. */
    public static String getTimeString(String dateTime, Context context) {
        Date time = parseTime(dateTime);
        // Stored with English AM/PM markers so TIME_REGEX can read them back; "2024-05-14 18:30"
        // gives "06:30 PM".
        return time == null ? "" : format(time, SCHEDULE_TIME_PATTERN, Locale.ENGLISH);
    }

    /**
     * A schedule time (stored form "06:30 PM", or any "HH:mm" / "yyyy-MM-dd HH:mm") in the
     * device's 12 or 24 hour format; "" when there is no time.
     */
    public static String convertScheduleTimeToCurrentDeviceTimeFormat(String time, Context context) {
        return toDeviceTime(parseTime(time), context);
    }

    public static String convertToCurrentDeviceTimeFormat(String time, Context context) {
        return toDeviceTime(parseTime(time), context);
    }

    /** The time of a date-time ("yyyy-MM-dd HH:mm") in the device's format. */
    public static String getTime(String dateTime, Context context) {
        return toDeviceTime(parseTime(dateTime), context);
    }

    /** The time of a date-time split at the space ({"yyyy-MM-dd", "HH:mm"}) in the device's format. */
    public static String getTime(String[] dateAndTime, Context context) {
        if (dateAndTime == null || dateAndTime.length == 0) {
            return "";
        }
        // Only the last part is used. An unsplit "yyyy-MM-dd HH:mm" works as well, since parseTime
        // finds the time anywhere.
        return toDeviceTime(parseTime(dateAndTime[dateAndTime.length - 1]), context);
    }

    public static String getTimeFromDateTimeString(String dateTime, Context context) {
        return toDeviceTime(parseTime(dateTime), context);
    }

    /** Minutes from start to end (both "yyyy-MM-dd HH:mm"); "0" when either is missing. */
    public static String getEventDuration(String startDateTime, String endDateTime) {
        Date start = parseDateTime(startDateTime);
        Date end = parseDateTime(endDateTime);
        if (start == null || end == null) {
            return "0";
        }
        // 18:30 to 19:15 gives 45. An end before the start gives "0", not a negative count.
        long minutes = (end.getTime() - start.getTime()) / (60 * 1000);
        return String.valueOf(Math.max(0, minutes));
    }

    /** Date line of a class: "Mon, May 14". */
    public static String getStartDate(String dateTime, Context context) {
        // Day and month names follow the device language.
        return formatDateTime(dateTime, "EEE, MMM d");
    }

    /** Date of a booked class: "Mon, May 14". */
    public static String getBookingDate(String dateTime, Context context) {
        return formatDateTime(dateTime, "EEE, MMM d");
    }

    /** Short date with no space after the comma ("Mon,May 14"); callers add the space. */
    public static String getDate(String dateTime) {
        // Callers rely on the missing space after the comma.
        return formatDateTime(dateTime, "EEE,MMM d");
    }

    /** Date shown after the day of the week in a class header: "May 14, 2024". */
    public static String getHederStartDate(String dateTime, Context context) {
        return formatDateTime(dateTime, "MMMM d, yyyy");
    }

    /** Month and day for the date headers of the schedule list: "May 14". */
    public static String getMonthDateFormat(String dateTime) {
        return formatDateTime(dateTime, "MMMM d");
    }

    /** Title of a schedule date group: "Monday, May 14"; null when there is no date. */
    public static String getCategoryDate(String dateTime) {
        Date date = parseDateTime(dateTime);
        // Unlike the other date formatters, this returns null instead of "" when there is no date.
        return date == null ? null : format(date, "EEEE, MMMM d", Locale.getDefault());
    }

    /** Publication date of a news page: "May 14, 2024". */
    public static String formattedDateForNewsDetailPage(String dateTime) {
        return formatDateTime(dateTime, "MMMM d, yyyy");
    }

    public static boolean isFutureDate(Date date) {
        // Strictly after the current moment; a start of exactly now is not future.
        return date != null && date.after(new Date());
    }

    public static boolean isFutureDate(Event event) {
        return event != null && isFutureDate(event.getStartingDate());
    }

    /**
     * The time filter key of a start ("yyyy-MM-dd HH:mm"): its hour, "18" for 18:30. It is what
     * TimeFilterAdapter stores for a chosen label ("18:30 - 19:30": its first two characters).
     */
    public static String getFormattedStringForTimeFilter(String dateTime) {
        String start = getFormattedStringForTimeFilterStartTime(dateTime);
        // HH:mm always has two hour digits, so start is "" or 5 characters: "18:30" gives "18".
        return start.length() < 2 ? start : start.substring(0, 2);
    }

    public static String getFormattedStringForTimeFilterStartTime(String dateTime) {
        Date time = parseTime(dateTime);
        return time == null ? "" : format(time, TIME_FILTER_PATTERN, Locale.ENGLISH);
    }

    public static String getFormattedStringForTimeFilterAfterOneHour(String dateTime) {
        Date time = parseTime(dateTime);
        if (time == null) {
            return "";
        }
        // Adds 3 600 000 ms. Only the time is kept, so 23:30 gives "00:30".
        return format(new Date(time.getTime() + 60 * 60 * 1000), TIME_FILTER_PATTERN, Locale.ENGLISH);
    }

    /** A time filter label ("18:30 - 19:30") with both times in the device's format. */
    public static String getConvertedDisplayTimeForTimeFilter(String label, Context context) {
        if (label == null) {
            return "";
        }
        String[] parts = label.split(TIME_FILTER_SEPARATOR);
        if (parts.length != 2) {
            // A label without exactly one " - " is shown unchanged.
            return label;
        }
        return toDeviceTime(parseTime(parts[0]), context) + TIME_FILTER_SEPARATOR
                + toDeviceTime(parseTime(parts[1]), context);
    }

    /** Date (and time, when present) of an ISO-like date-time, as wall-clock time on the device. */
    private static Date parseDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        Matcher matcher = DATE_TIME_REGEX.matcher(dateTime.trim());
        if (!matcher.lookingAt()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds. Without it, the current seconds would leak in
        // and equal date-times would compare unequal.
        calendar.clear();
        // Calendar months start at 0. The calendar is lenient, so an out-of-range part rolls over,
        // e.g. month 13 becomes January of the next year.
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)));
        if (matcher.group(4) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
        }
        return calendar.getTime();
    }

    /** The clock time found in a text ("18:30", "06:30 PM", "2024-05-14 18:30"), on 1 Jan 1970. */
    private static Date parseTime(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = TIME_REGEX.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        String amPm = matcher.group(3);
        if (amPm != null) {
            // 12 AM becomes 0, 12 PM stays 12, 6 PM becomes 18.
            hour = hour % 12;
            if (amPm.equalsIgnoreCase("p")) {
                hour += 12;
            }
        }
        // Rejects times such as "25:00" or "18:75" instead of rolling them over.
        if (hour > 23 || minute > 59) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Leaves the date at 1 Jan 1970 in the device's time zone; only the clock time is
        // meaningful.
        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    private static String toDeviceTime(Date time, Context context) {
        if (time == null) {
            return "";
        }
        // Without a context, the 12-hour format is used.
        boolean is24Hour = context != null && android.text.format.DateFormat.is24HourFormat(context);
        return format(time, is24Hour ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    private static String formatDateTime(String dateTime, String pattern) {
        Date date = parseDateTime(dateTime);
        return date == null ? "" : format(date, pattern, Locale.getDefault());
    }

    private static String format(Date date, String pattern, Locale locale) {
        // A new SimpleDateFormat per call, because the class is not thread-safe.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    // ---------------------------------------------------------------------------------------
    // Validation and number formats

    public static boolean isEmailAddress(String text) {
        return text != null && EMAIL_ADDRESS_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmailAddress(email);
    }

    /** A phone number: digits with optional +, spaces, dots, dashes and brackets; 7 to 15 digits. */
    public static boolean isPhoneNumber(String text) {
        // "+1 (555) 123-4567" has 11 digits and passes; "123-45" has 5 digits and fails.
        if (text == null || !text.trim().matches("\\+?[0-9 ().\\-]+")) {
            return false;
        }
        int digits = text.replaceAll("[^0-9]", "").length();
        return digits >= 7 && digits <= 15;
    }

    public static boolean isGlobalPhoneNumber(String phone) {
        // Separators are stripped before the platform check.
        return phone != null && PhoneNumberUtils.isGlobalPhoneNumber(phone.replaceAll("[ ().\\-]", ""));
    }

    /** An amount of money: "25", "$25", "25.50" or "$ 25.50". */
    public static boolean isMonetaryValue(String text) {
        // "25.5" and "$ 25.50" pass; "25.505", "-5" and "25,00" fail.
        return text != null && text.trim().matches("\\$?\\s*[0-9]+(\\.[0-9]{1,2})?");
    }

    /** Letters and digits only (membership numbers, barcodes). */
    public static boolean isAlpha(String text) {
        // Not trimmed, so a leading or trailing space fails.
        return text != null && text.matches("[a-zA-Z0-9]+");
    }

    /** Letters and digits, also with dashes and spaces between them (CAC membership cards). */
    public static boolean isAlphaCAC(String text) {
        // Single spaces or dashes only between groups: "AB-12 34" passes, "AB--12" fails. Outer
        // spaces are trimmed first.
        return text != null && text.trim().matches("[a-zA-Z0-9]+([ \\-][a-zA-Z0-9]+)*");
    }

    /** "$12.50" in the device's currency format. */
    public static String currencyStringFromDecimal(float value) {
        // Only formatted in the device's currency, not converted.
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(value);
    }

    /** 0.2 gives "20%". */
    public static String percentageStringFromDecimal(float value) {
        // 1.5 gives "150%".
        return NumberFormat.getPercentInstance(Locale.getDefault()).format(value);
    }

    // ---------------------------------------------------------------------------------------
    // Chain features (values kept as strings in the preferences)

    /** The stored text of a chain feature (null when absent). */
    public static String getString(String value, String key, GymConfig gymConfig) {
        if (value == null) {
            Log.d(TAG, "no value for chain feature " + key);
            return null;
        }
        // Null stays null; otherwise the value is trimmed.
        return value.trim();
    }

    /** A chain feature flag: "true", "1" or "yes" are true; anything else, or nothing, is false. */
    public static boolean getBoolean(String value, String key, GymConfig gymConfig) {
        String text = getString(value, key, gymConfig);
        // " TRUE " and "Yes" are true; "2" is false.
        return text != null && (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes"));
    }

    /** Class name of the screen saved as the default one in the settings. */
    public static String getDefaultActivity(String defaultScreen) {
        // Lowercased with an English locale so the matching does not depend on the device
        // language. The checks run in order, so "schedule card" picks the schedule.
        String screen = defaultScreen == null ? "" : defaultScreen.toLowerCase(Locale.ENGLISH);
        if (screen.contains("schedule")) {
            return GymConstants.SCHEDULE_CLASS_NAME;
        } else if (screen.contains("card") || screen.contains("barcode")) {
            return GymConstants.MEMBER_CARD_CLASS_NAME;
        } else if (screen.contains("favorite") || screen.contains("favourite")) {
            return GymConstants.FAVORITE_LIST_CLASS_NAME;
        }
        return GymConstants.HOME_CLASS_NAME;
    }

    /** Title (index 0) and message (index 1) for a failed booking or login status code. */
    public static String[] getMindBodyErrorTitle(String statusCode, Context context) {
        Resources resources = context.getResources();
        // A null or unknown code falls through to the generic booking error.
        if (GymConstants.INVALID_LOGIN.equalsIgnoreCase(statusCode)) {
            return new String[]{resources.getString(R.string.mem_login_error_invalid_login_header),
                    resources.getString(R.string.mem_login_error_invalid_login_message)};
        } else if (GymConstants.USER_NOT_FOUND.equalsIgnoreCase(statusCode)) {
            return new String[]{resources.getString(R.string.mem_login_error_user_not_found_header),
                    resources.getString(R.string.mem_login_error_user_not_found_message)};
        } else if (GymConstants.MULTIPLE_USERS_FOUND.equalsIgnoreCase(statusCode)) {
            return new String[]{resources.getString(R.string.mem_login_error_multiple_user_header),
                    resources.getString(R.string.mem_login_error_multiple_user_message)};
        }
        return new String[]{resources.getString(R.string.booking_error_title),
                resources.getString(R.string.server_error)};
    }

    // ---------------------------------------------------------------------------------------
    // Barcodes

    /** The ZXing format of a configured barcode type ("Code39", "CODABAR", "Code128", ...). */
    public static BarcodeFormat getBarcodeFormat(String barcodeType) {
        // Uppercased and stripped of everything but letters and digits, so "Code 39" and "code-39"
        // both give "CODE39". Null and unknown types fall back to CODE_128.
        String type = barcodeType == null ? "" : barcodeType.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z0-9]", "");
        switch (type) {
            case "CODE39":
                return BarcodeFormat.CODE_39;
            case "CODE93":
                return BarcodeFormat.CODE_93;
            case "CODABAR":
                return BarcodeFormat.CODABAR;
            case "EAN13":
                return BarcodeFormat.EAN_13;
            case "EAN8":
                return BarcodeFormat.EAN_8;
            case "UPCA":
                return BarcodeFormat.UPC_A;
            case "UPCE":
                return BarcodeFormat.UPC_E;
            case "ITF":
                return BarcodeFormat.ITF;
            case "PDF417":
                return BarcodeFormat.PDF_417;
            case "QR":
            case "QRCODE":
                return BarcodeFormat.QR_CODE;
            case "DATAMATRIX":
                return BarcodeFormat.DATA_MATRIX;
            case "AZTEC":
                return BarcodeFormat.AZTEC;
            default:
                return BarcodeFormat.CODE_128;
        }
    }

    /** Draws the contents as a black on white barcode of the given size; null for no contents. */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            // contents the format cannot hold
            return null;
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            // Row-major: pixel (x, y) is at y × width + x.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /** Screen brightness of the activity's window: 0..1, or -1 for the system setting. */
    public static void setScreenBrightnessTo(float brightness, Activity activity) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Any negative value hands brightness back to the system setting.
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness;
        activity.getWindow().setAttributes(params);
    }

    // ---------------------------------------------------------------------------------------
    // Locations and distances

    /** Countries whose distances are shown in miles. */
    public static List<String> getLocalCodeArray() {
        return MILE_COUNTRIES;
    }

    /**
     * Sets the gym's distance from the device, in miles for the countries of getLocalCodeArray()
     * and in kilometres elsewhere; null when the gym has no usable position. Without a device
     * position the gym keeps the distance it came with (the purchase locations' server distance).
     */
    public static void setGymDistance(Gym gym, Double latitude, Double longitude, String countryCode) {
        if (gym == null || latitude == null || longitude == null) {
            return;
        }
        // Coordinates are stored as text and may be missing or unparseable.
        Double gymLatitude = parseCoordinate(gym.getLatitude());
        Double gymLongitude = parseCoordinate(gym.getLongitude());
        if (gymLatitude == null || gymLongitude == null || latitude == null || longitude == null) {
            gym.setDistance(null);
            return;
        }
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, gymLatitude, gymLongitude, results);
        // The country code is compared case-sensitively, so "us" counts as kilometres. Chains
        // named GymConstants.CITY_OF_EDMONTON always use kilometres. Example: 8046.72 m gives 5.0
        // miles or 8.05 km.
        boolean inMiles = MILE_COUNTRIES.contains(countryCode)
                && !GymConstants.CITY_OF_EDMONTON.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName());
        gym.setDistance(inMiles ? results[0] / METERS_PER_MILE : results[0] / 1000d);
    }

    /** Sorts the gyms in place, nearest first; gyms without a distance go last. */
    public static void sortListByDistance(List<Gym> gyms) {
        if (gyms == null) {
            return;
        }
        // [no distance, 3.2, 1.0] sorts to [1.0, 3.2, no distance]. A null gym counts as having no
        // distance.
        Collections.sort(gyms, new Comparator<Gym>() {
            @Override
            public int compare(Gym first, Gym second) {
                Double a = first == null ? null : first.getDistance();
                Double b = second == null ? null : second.getDistance();
                if (a == null) {
                    return b == null ? 0 : 1;
                }
                return b == null ? -1 : Double.compare(a, b);
            }
        });
    }

    /**
     * True when the device position is known and no gym of the list lies within 50 miles of it.
     */
    public static boolean isDeviceOutOfMarket(List<Gym> gyms, Double latitude, Double longitude) {
        // An empty list or a (0, 0) position counts as "in market".
        if (gyms == null || gyms.isEmpty() || latitude == null || longitude == null
                || (latitude == 0 && longitude == 0)) {
            return false;
        }
        float[] results = new float[1];
        for (Gym gym : gyms) {
            Double gymLatitude = parseCoordinate(gym.getLatitude());
            Double gymLongitude = parseCoordinate(gym.getLongitude());
            // Gyms without coordinates are skipped. When no gym has any, the device counts as out
            // of market.
            if (gymLatitude == null || gymLongitude == null) {
                continue;
            }
            Location.distanceBetween(latitude, longitude, gymLatitude, gymLongitude, results);
            if (results[0] <= OUT_OF_MARKET_METERS) {
                return false;
            }
        }
        return true;
    }

    private static Double parseCoordinate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whether a new location fix is better than the current one: newer by more than two minutes,
     * or not much older and more accurate (the rules of the Android location guide).
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        if (location == null) {
            return false;
        }
        // In milliseconds; two minutes is 120000.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is in metres and the difference is truncated to whole metres. "Significantly
        // less accurate" means more than 200 m worse.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Internal files

    /** Writes the text to the app's private file of that name, replacing what was there. */
    public static void saveStringsToFile(String text, String fileName, Context context) {
        OutputStream output = null;
        try {
            // MODE_PRIVATE replaces the whole file.
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Null is written as an empty file, which reads back as "".
            output.write((text == null ? "" : text).getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "cannot write file " + fileName, e);
        } finally {
            closeQuietly(output);
        }
    }

    /** The text of the app's private file of that name; "" when there is none. */
    public static String getStringFromFile(Context context, String fileName) {
        InputStream input = null;
        try {
            input = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, length);
            }
            return bytes.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            Log.e(TAG, "cannot read file " + fileName, e);
            return "";
        } finally {
            closeQuietly(input);
        }
    }

    /** Saves the user details map (user name to user id and the like) in a private file. */
    public static void saveHashmap(Context context, Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    // With org.json, a null value removes the key, so it is absent after getMap
                    // rather than mapped to null.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Log.e(TAG, "cannot store " + entry.getKey(), e);
                }
            }
        }
        saveStringsToFile(json.toString(), USER_MAP_FILE, context);
    }

    /** The user details map saved by saveHashmap; empty when nothing was saved. */
    public static Map<String, String> getMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        String text = getStringFromFile(context, USER_MAP_FILE);
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // isNull guards against getString turning a JSON null into the text "null".
                map.put(key, json.isNull(key) ? null : json.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot read the user map", e);
        }
        return map;
    }

    /**
     * Records the device language in a private file; when it differs from the one recorded
     * before, the language-dependent cached texts (the default screen name) are reset.
     */
    public static void setLanguageToFiles(Context context) {
        String language = Locale.getDefault().getLanguage();
        String previous = getStringFromFile(context, LANGUAGE_FILE);
        // On the first run there is nothing recorded, so nothing is reset; only a real change
        // clears the default screen.
        if (!TextUtils.isEmpty(previous) && !previous.equals(language)) {
            Preferences.saveDefaultScreenToPreference(context, "");
        }
        saveStringsToFile(language, LANGUAGE_FILE, context);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** Folder of the app's databases, ending with "/"; created when missing. */
    public static String getDataBasePath(Context context) {
        File folder = context.getDatabasePath(DATABASE_NAME).getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // Ends with "/" so callers can append a file name directly.
        return folder.getAbsolutePath() + "/";
    }

    // ---------------------------------------------------------------------------------------
    // Device and app

    public static boolean internetOn(Context context) {
        return new CheckConnectivity().checkNow(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // 0 when the package cannot be found.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Device, system, app and gym details added below a feedback message. */
    public static String getDeviceDetails(Context context, Gym gym) {
        String newLine = System.getProperty("line.separator");
        StringBuilder details = new StringBuilder();
        details.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(newLine);
        details.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")").append(newLine);
        details.append("App version: ").append(getAppVersionName(context)).append(" (")
                .append(getAppVersionCode(context)).append(")").append(newLine);
        details.append("Language: ").append(Locale.getDefault().toString());
        if (gym != null) {
            details.append(newLine).append("Location: ").append(gym.getName())
                    .append(" (").append(gym.getGymResultId()).append(")");
        }
        return details.toString();
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void checkkeyBoardVisible(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the view's window token, so the keyboard is hidden whichever view has focus.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void endFlurrySession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    // ---------------------------------------------------------------------------------------
    // Intents

    /** Opens the dialler with the number filled in. */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // Encoded so characters such as "#" stay part of the number instead of ending the URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
        startActivitySafely(context, intent);
    }

    /**
     * Opens a mail app with the message filled in. The answer comes back to the activity's
     * onActivityResult with the request code.
     */
    public static void sendMail(Context context, String subject, String to, String message, String cc, int requestCode) {
        // SENDTO with "mailto:" offers only mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, splitAddresses(to));
        }
        if (!TextUtils.isEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, splitAddresses(cc));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, message == null ? "" : message);
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // Starting an activity from a non-Activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no mail app", e);
        }
    }

    private static String[] splitAddresses(String addresses) {
        List<String> list = new ArrayList<String>();
        for (String address : addresses.split("[,;]")) {
            if (!address.trim().isEmpty()) {
                list.add(address.trim());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /** Opens the address in the device's browser. */
    public static void openWebsiteInFullBrowser(String url, Context context) {
        // The literal text "null" counts as no address.
        if (TextUtils.isEmpty(url) || url.trim().equalsIgnoreCase("null")) {
            return;
        }
        startIntent(context, sanitizeUrl(url), Intent.ACTION_VIEW);
    }

    /** The address trimmed, with "http://" when it has no scheme and with its spaces encoded. */
    public static String sanitizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String clean = url.trim().replace(" ", "%20");
        if (!clean.isEmpty() && !clean.matches("^([a-zA-Z][a-zA-Z0-9+.\\-]*://|(mailto|tel|geo|sms|market):).*")) {
            clean = "http://" + clean;
        }
        return clean;
    }

    public static void startIntent(Context context, String uri, String action) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        startActivitySafely(context, new Intent(action, Uri.parse(uri)));
    }

    private static void startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + intent, e);
        }
    }

    /** Leaves the sign-in screens for the class schedule. */
    public static void startScheduleScreen(Context context) {
        Intent intent = new Intent(context, SchedulesActivity.class);
        // CLEAR_TOP reuses a schedule screen already in the task and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(context, intent);
        // Finished so Back does not return to the sign-in screens.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Loads the configuration of the chain chosen last (saved by the caller). */
    public static void startLoadingConfigActivity(Context context) {
        Intent intent = new Intent(context, GymConfigLoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens the notifications page when a push notification is waiting to be shown
     * (GymConstants.adminNotification, set by the push routing), or else the news for a pushed
     * page (GymConstants.pageId, which NewsActivity opens and clears). The notification is taken,
     * so the page opens once.
     */
    public static void redirectToNotificationsPageIfAny(Activity activity) {
        // A waiting admin notification wins over a pushed page.
        Class<?> page = GymConstants.adminNotification != null ? AdminNotificationActivity.class
                : GymConstants.pageId.equals("") ? null : NewsActivity.class;
        // Nothing opens when the activity already is that page. The notification then stays
        // waiting for the next call.
        if (activity == null || page == null || page.isInstance(activity) || activity.isFinishing()) {
            return;
        }
        // Only the notification is taken here; pageId is left for NewsActivity.
        GymConstants.adminNotification = null;
        activity.startActivity(new Intent(activity, page));
        if (activity instanceof PushNewsInfoActivity) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Push topics

    /**
     * Subscribes the device to (or unsubscribes it from) an SNS topic of the app, named
     * "adminNotificationChannel-<chain or gym>".
     */
    public static void subscribeToAWSTopic(Context context, String topicName, boolean subscribe) {
        if (context == null || TextUtils.isEmpty(topicName)) {
            return;
        }
        try {
            AWSMobileClient.initializeMobileClientIfNecessary(context.getApplicationContext());
            PushManager pushManager = AWSMobileClient.defaultMobileClient().getPushManager();
            // The topic ARN is the configured prefix plus the trimmed topic name.
            String topicArn = AWSConfiguration.AMAZON_SNS_TOPIC_ARN + topicName.trim();
            if (subscribe) {
                pushManager.subscribeToTopic(topicArn);
            } else {
                pushManager.unsubscribeFromTopic(topicArn);
            }
        } catch (Exception e) {
            Log.e(TAG, "topic " + topicName + (subscribe ? " subscribe" : " unsubscribe") + " failed", e);
        } catch (LinkageError e) {
            // AWSConfiguration could not be initialised (no chain name yet)
            Log.e(TAG, "push is not configured", e);
        }
    }

    /** Subscribes to the notifications of the gym just selected (GymConstants.GYM_ID). */
    public static void addSelectedLocationToParse(Context context) {
        if (!TextUtils.isEmpty(GymConstants.GYM_ID)) {
            // Topic name is "<ADMIN_CHANNEL>-<gym id>", the form the unsubscribe calls below
            // rebuild.
            subscribeToAWSTopic(context, GymConstants.ADMIN_CHANNEL + "-" + GymConstants.GYM_ID, true);
        }
    }

    /**
     * Before another gym is selected: unsubscribes from the notifications of the gym selected so
     * far (the one still stored as selected) unless it is one of the gyms of "My schedule" (saved as JSON).
     */
    public static void removePreviousLocationFromParseIfNotSubscribedMySchedule(Context context, Gson gson) {
        // Reads the gym still stored as selected, so this must run before the new selection is
        // saved.
        String previousGymId = Preferences.getSelectedGymIDFromPreference(context);
        if (TextUtils.isEmpty(previousGymId)) {
            return;
        }
        String mySchedules = Preferences.getMySchedulesList(context);
        if (!TextUtils.isEmpty(mySchedules)) {
            try {
                Type listType = new TypeToken<List<Gym>>() {
                }.getType();
                List<Gym> subscribedGyms = (gson == null ? new Gson() : gson).fromJson(mySchedules, listType);
                if (subscribedGyms != null) {
                    for (Gym gym : subscribedGyms) {
                        // Exact, case-sensitive comparison of the ids.
                        if (gym != null && previousGymId.equals(gym.getGymResultId())) {
                            return;
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot read my schedule gyms", e);
            }
        }
        subscribeToAWSTopic(context, GymConstants.ADMIN_CHANNEL + "-" + previousGymId, false);
    }

    /**
     * The In Shape chain dropped its American Canyon club: unsubscribe from that club's topic
     * unless it is the selected gym.
     */
    public static void removeInShapeAmericanCanyonSubscription(Context context) {
        List<Gym> gyms = GymManager.getInstance(context).getAllGymLocations();
        if (gyms == null) {
            return;
        }
        for (Gym gym : gyms) {
            // Matched on the gym's name ignoring case. The selected gym keeps its subscription.
            if (gym != null && gym.getName() != null
                    && gym.getName().toLowerCase(Locale.ENGLISH).contains("american canyon")
                    && !TextUtils.equals(gym.getGymResultId(), GymConstants.GYM_ID)) {
                subscribeToAWSTopic(context, GymConstants.ADMIN_CHANNEL + "-" + gym.getGymResultId(), false);
            }
        }
    }
}
