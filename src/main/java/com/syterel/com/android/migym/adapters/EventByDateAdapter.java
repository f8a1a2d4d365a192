/*
 * Renders a schedule list of class events grouped under date headers, picking a header or event
 * row for each position and caching the looked-up child views in holder objects so recycled rows
 * skip findViewById. Binding an event row runs setRowViews, which calls a fixed sequence of
 * helpers for text, visibility, colours and the booking button. setupBookButtonView first stores
 * the row's booking status, slot counts and bookable window in adapter fields, and the
 * button-style helpers it calls read those fields during the same bind. Those helpers can also
 * mark the event as showing the add-to-calendar state, and that mark later decides what a button
 * tap does. A tap adds the event through CalenderEvents (after a blocking alert for paid classes),
 * opens the event's reservation URL, or stores the event in GymManager and starts the class
 * details activity, finishing the current one.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The inflater and separatorsSet used below are inherited from EventAdapter; positions contained
 * in separatorsSet render as date headers and all other positions as event rows.
 */
public class EventByDateAdapter extends EventAdapter
{

    /**
     * A single span instance is reused for every struck-through text in every row.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    /**
     * Static, so each adapter constructed overwrites it for all instances; 0 and unknown values
     * select the calendar-icon layout and button, 1 and 2 the slot-style layout and buttons.
     */
    private static int BUTTON_STYLE = 0;
    private final int iconTintColor;
    /**
     * Square 14dp params built once and applied to every calendar icon by showAddToCalenderView,
     * which also sets their gravity, so all rows share this one object.
     */
    private final LinearLayout.LayoutParams params;
    public String gymName;
    protected GymManager gymManager;
    /**
     * Starts at -1, but the constructor always replaces it with the configured secondary colour
     * before any row is built.
     */
    private int secondaryColor = -1;
    private Context context;
    private GymConfig gymConfig;
    private final int appTextColor;
    /**
     * The app text colour passed through setAlphaToColor with 0.6, used for secondary text such as
     * instructor, location and duration.
     */
    private int appTextColorWithAlpha = -1;
    private final int tertiaryColor;
    private final int backgroundColor;
    /**
     * When false, location text is hidden on every row and is never struck through for cancelled
     * classes.
     */
    private boolean shouldDisplayLocations;
    private final int updatedTextColor;
    /**
     * Per-bind working state: bookingStatus through bookableEndTime are written by
     * setupBookButtonView for the row being bound and read by the button helpers it calls, so
     * their values only mean something during that one bind.
     */
    private String bookingStatus;
    private boolean isEventBookable;
    private final int brandColor;
    private int totalSlots = 0;
    private int slotsAvailable = 0;
    private long bookableStartTime;
    private long bookableEndTime;


    /**
     * All colours are read once here into fields, so theme values that change after construction
     * do not reach rows of an existing adapter.
     */
    public EventByDateAdapter(Context con, int textViewResourceId, ArrayList<Event> objects, ArrayList<Integer> favoriteDateSeperators,
                              String gymName, boolean displayLocations)
    {
        super(con, textViewResourceId, objects,favoriteDateSeperators);
        this.context = con;
        this.gymName = gymName;
        this.shouldDisplayLocations = displayLocations;

        gymConfig = GymConfig.getInstance();
        iconTintColor = gymConfig.getIconTintColor();
        appTextColor = gymConfig.getTheme_text_color();
        tertiaryColor = Utilities.getTertiaryColor();
        backgroundColor = Utilities.getBackgroundColor();
        secondaryColor = Utilities.getSecondaryColor();
        updatedTextColor = Utilities.getUpdatedTextColor();
        brandColor = Utilities.brandColor();

        appTextColorWithAlpha = Utilities.setAlphaToColor(appTextColor, 0.6f);
        BUTTON_STYLE = Utilities.getButtonStyleFromConfig(gymConfig);


        // configure image size that will fit in textview
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        // applyDimension converts 14dp to pixels with the screen density, e.g. 14 × 2.0 = 28 px,
        // and 14 × 1.5 = 21 px; the int cast truncates any fraction.
        params = new LinearLayout.LayoutParams(pixels, pixels);
    }


    @Override
    public int getItemViewType(int position)
    {

        // Type 0 is a date header and type 1 an event row; both values must stay below
        // getViewTypeCount so the list hands back a convertView of the matching kind.
        return separatorsSet.contains(position) ? 0 : 1;

    }

    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values getItemViewType returns, so header and event
        // views are recycled in separate pools.
        return 2;
    }

    public int positionForDateSeparator(Date date)
    {
        // The date argument is ignored; the result is always position 0.
        return 0;

    }


    /**
     * Creates or reuses a row for the position's type, stores its holder as the row's tag, then
     * binds the event at that position; a recycled row brings its holder back through getTag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        HeaderHolder headerHolder;
        RowHolder rowHolder;
        Event eventdata = getItem(position);
        int type = getItemViewType(position);

        switch (type)
        {

            case 0:

                if (row == null)
                {
                    // Inflated without a parent, so the layout params of the XML root are not
                    // applied to header rows.
                    row = inflater.inflate(R.layout.schedule_header_item_by_date, null);

                    headerHolder = new HeaderHolder();

                    headerHolder.eventHeaderDateTextView = (TextView) row.findViewById(R.id.event_date_header_text_view);
                    headerHolder.eventHeaderDayOfWeekTextView = (TextView) row.findViewById(R.id.event_day_of_week_header_text_view);
                    headerHolder.parentView = row;
                    // Background and text colours are set once per created header; later binds
                    // only change the two texts.
                    headerHolder.parentView.setBackgroundColor(secondaryColor);
                    setHeaderStyle(headerHolder);
                    row.setTag(headerHolder);

                }
                else
                {

                    headerHolder = (HeaderHolder) row.getTag();
                }

                setHeaderViews(headerHolder, eventdata);
                break;

            case 1:

                // Event rows are created and bound only when context is non-null; otherwise the
                // given convertView is returned as it came in.
                if (context != null)
                {

                    if (row == null)
                    {
                        // Styles 1 and 2 share one layout, 0 and any other value share another;
                        // each layout must contain every id looked up below, because the results
                        // are used without null checks.
                        switch (BUTTON_STYLE) {
                            case 0:
                                row = inflater.inflate(R.layout.schedule_list_item_by_date, parent, false);
                                break;
                            case 1:
                                row = inflater.inflate(R.layout.ezfacility_schedule_list_item_by_instructor_child, parent, false);
                                break;
                            case 2:
                                row = inflater.inflate(R.layout.ezfacility_schedule_list_item_by_instructor_child, parent, false);
                                break;
                            default:
                                row = inflater.inflate(R.layout.schedule_list_item_by_date, parent, false);
                                break;
                        }

                        rowHolder = new RowHolder();
                        rowHolder.parentView = row;
                        rowHolder.eventTimeTextView = (TextView) row.findViewById(R.id.event_time_text_view);
                        rowHolder.eventNameTextView = (TextView) row.findViewById(R.id.event_name_text_view);
                        rowHolder.instructorNameTextView = (TextView) row.findViewById(R.id.instructor_text_view);
                        rowHolder.eventLocationTextView = (TextView) row.findViewById(R.id.event_location_text_view);
                        rowHolder.calenderImage = (ImageView) row.findViewById(R.id.event_calendar_image_view);
                        rowHolder.exclamationIconImage = (ImageView) row.findViewById(R.id.event_exclamation_image_view);
                        rowHolder.updatedEventTextView = (TextView) row.findViewById(R.id.updated_event_text_view);

                        rowHolder.reserveTextView = (TextView) row.findViewById(R.id.event_reservation_status_text_view);
                        rowHolder.seeDetailsTextView = (TextView) row.findViewById(R.id.event_see_details_text_view);
                        rowHolder.slotTextView = (TextView) row.findViewById(R.id.event_slots_text_view);
                        rowHolder.reserveLayout = (LinearLayout) row.findViewById(R.id.reserveLayout);
                        rowHolder.seeDetailsLayout = (LinearLayout) row.findViewById(R.id.seeDetailsLayout);
                        rowHolder.childcareImage = (ImageView) row.findViewById(R.id.event_childcare_indicator_image_view);
                        rowHolder.paidClassImage = (ImageView) row.findViewById(R.id.event_price_indicator_image_view);
                        rowHolder.eventDurationTextView = (TextView)row.findViewById(R.id.event_duration_text_view);
                        rowHolder.eventDateTextView = (TextView) row.findViewById(R.id.event_date_text_view);

                        // Fixed colours are applied once at creation; the colours that depend on
                        // cancel state are reapplied on every bind by setClassNameAndTimeView.
                        rowHolder.calenderImage.setColorFilter(appTextColor);
                        rowHolder.reserveTextView.setTextColor(appTextColor);
                        rowHolder.seeDetailsTextView.setTextColor(appTextColor);
                        rowHolder.slotTextView.setTextColor(appTextColor);
                        rowHolder.updatedEventTextView.setTextColor(updatedTextColor);
                        rowHolder.exclamationIconImage.setColorFilter(iconTintColor);
                        rowHolder.childcareImage.setColorFilter(iconTintColor);
                        rowHolder.paidClassImage.setColorFilter(iconTintColor);
                        rowHolder.eventDurationTextView.setTextColor(appTextColorWithAlpha);

                        rowHolder.parentView.setBackgroundColor(backgroundColor);

                        // The per-row date is always hidden in this adapter; the date appears only
                        // in header rows.
                        rowHolder.eventDateTextView.setVisibility(View.GONE);

                        setRowTextColorToPrimaryColor(rowHolder);

                        row.setTag(rowHolder);
                    }
                    else
                    {

                        rowHolder = (RowHolder) row.getTag();
                    }

                    // Runs for new and recycled rows alike, so each helper it calls must reset
                    // whatever a previous event may have left on these views.
                    setRowViews(rowHolder, eventdata);
                }
                break;

        }
        return row;
    }

    /**
     * Restores the normal colours; setClassNameAndTimeView calls it for non-cancelled events so a
     * recycled row that last showed a cancelled class drops its tertiary colours.
     */
    private void setRowTextColorToPrimaryColor(RowHolder rowHolder)
    {
        rowHolder.instructorNameTextView.setTextColor(appTextColorWithAlpha);
        rowHolder.eventNameTextView.setTextColor(appTextColor);
        rowHolder.eventLocationTextView.setTextColor(appTextColorWithAlpha);
        rowHolder.eventTimeTextView.setTextColor(appTextColor);
    }

    private void setHeaderStyle(HeaderHolder headerHolder){

        headerHolder.eventHeaderDateTextView.setTextColor(appTextColor);
        headerHolder.eventHeaderDayOfWeekTextView.setTextColor(appTextColor);
    }

    private void setHeaderViews(HeaderHolder h, Event data)
    {
        // Headers are made unclickable and disabled so taps on them do nothing.
        h.parentView.setClickable(false);
        h.parentView.setEnabled(false);
        // The header date is formatted by Utilities.getMonthDateFormat from the event's start
        // date, and the weekday text comes straight from the event.
        h.eventHeaderDateTextView.setText(Utilities.getMonthDateFormat(data.getStartDate()));
        h.eventHeaderDayOfWeekTextView.setText(data.getDayOfWeek());
    }

    /**
     * Order matters: setupBookButtonView fills the per-bind fields before its helpers read them,
     * and setInstructorName and setLocationName must set their texts before
     * setClassNameAndTimeView casts those texts to Spannable for the strikethrough.
     */
    private void setRowViews(final RowHolder viewHolder, final Event data)
    {
        // Cleared first so a background from a previous bind does not persist; the button helpers
        // set the style-specific background afterwards.
        viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
        viewHolder.parentView.setClickable(true);




        viewHolder.reserveLayout.setTag(data);
        // Read back by the row click listener through the row's tag, so the listener always sees
        // the event currently bound to the row.
        viewHolder.data = data;


        setupBookButtonView(viewHolder, data);
        setInstructorName(viewHolder, data);
        setLocationName(viewHolder,data);
        setClassNameAndTimeView(viewHolder, data);
        setupClassDurationView(viewHolder, data);
        setupUpdatedClassView(viewHolder, data);
        setupChildCareView(viewHolder,data);
        setClickListeners(viewHolder, data);
    }


    private void setLocationName(RowHolder viewHolder, Event data)
    {
        String location_name = data.getLocation();
        // A null location or disabled location display hides the view; otherwise the text is set
        // as SPANNABLE so the cancelled-class branch can add a strikethrough to it.
        if(location_name != null && shouldDisplayLocations){

            viewHolder.eventLocationTextView.setVisibility(View.VISIBLE);
            viewHolder.eventLocationTextView.setText(location_name, TextView.BufferType.SPANNABLE);
        }else {
            viewHolder.eventLocationTextView.setVisibility(View.GONE);
        }
    }

    private void setInstructorName(final RowHolder viewHolder, final Event data)
    {
        String instructor_name = data.getInstructorName();
        String resource_name = data.getResourceName();
        // The instructor name wins over the resource name, and empty strings count as absent;
        // either name is set as SPANNABLE for the cancelled-class strikethrough.
        if (instructor_name != null && instructor_name.length() > 0)
        {
            viewHolder.instructorNameTextView.setText(instructor_name, TextView.BufferType.SPANNABLE);
            viewHolder.instructorNameTextView.setVisibility(View.VISIBLE);

        }
        else if (resource_name != null && resource_name.length() > 0)
        {

            viewHolder.instructorNameTextView.setText(resource_name, TextView.BufferType.SPANNABLE);
            viewHolder.instructorNameTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hide the view if neither an instructor nor a resource name is found
            viewHolder.instructorNameTextView.setVisibility(View.GONE);
        }
    }

    private void setupUpdatedClassView(RowHolder viewHolder, Event data)
    {
        String class_name = data.getClassName();
        // An asterisk anywhere in the class name marks the event as updated, e.g. a name of Yoga*
        // shows the exclamation icon and the updated-schedule text; names without one hide both,
        // which also clears a recycled row.
        if (class_name.contains("*"))
        {
            class_name = class_name.replace('*', ' ').trim();
            viewHolder.exclamationIconImage.setVisibility(View.VISIBLE);
            viewHolder.updatedEventTextView.setVisibility(View.VISIBLE);
            viewHolder.updatedEventTextView.setText(context.getResources().getString(R.string.schedule_updated_text));
        }
        else
        {
            viewHolder.exclamationIconImage.setVisibility(View.GONE);
            viewHolder.updatedEventTextView.setVisibility(View.GONE);
        }
    }

    private void setupClassDurationView(RowHolder viewHolder, Event data)
    {
        // The config flag decides for every row; the text is the value from
        // Utilities.getEventDuration on the stored start and end dates with " min" appended.
        if (gymConfig.isClassDurationEnabled()){

            viewHolder.eventDurationTextView.setVisibility(View.VISIBLE);
            viewHolder.eventDurationTextView.setText(Utilities.getEventDuration(data.getStartDateInDb(), data.getEndDateInDb()) + " min");
        }else {

            viewHolder.eventDurationTextView.setVisibility(View.GONE);
        }
    }

    private void setupChildCareView(RowHolder viewHolder, Event data)
    {
        if (data.isChildcareAvailable())
        {
            viewHolder.childcareImage.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.childcareImage.setVisibility(View.GONE);
        }
    }

    private void setClassNameAndTimeView(final RowHolder viewHolder, final Event data)
    {
        String instructor_name = data.getInstructorName();
        String location_name = data.getLocation();
        String class_name = data.getClassName();
        // The start time is trimmed and converted by Utilities to the device's time format before
        // display.
        String time = Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(data.getStartTime().trim(), context);

        // A cancelled class named Canceled-Spin shows as Spin, with the strikethrough covering the
        // whole name, the whole time, and the instructor and location texts when present.
        if (isCancelledClass(data))
        {
            class_name = class_name.replace("Canceled-", "");
            viewHolder.eventNameTextView.setText(class_name.trim());
            viewHolder.eventNameTextView.setText(class_name, TextView.BufferType.SPANNABLE);
            // The cast works because the text was just set with BufferType.SPANNABLE.
            Spannable spannable = (Spannable) viewHolder.eventNameTextView.getText();
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, class_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.eventTimeTextView.setText(time, TextView.BufferType.SPANNABLE);
            Spannable timeSpannable = (Spannable) viewHolder.eventTimeTextView.getText();
            timeSpannable.setSpan(STRIKE_THROUGH_SPAN, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (instructor_name != null && instructor_name.length() > 0)
            {
                // This cast relies on setInstructorName having set the text as SPANNABLE earlier
                // in this bind.
                Spannable instructorSpannable = (Spannable) viewHolder.instructorNameTextView.getText();
                instructorSpannable.setSpan(STRIKE_THROUGH_SPAN, 0, instructor_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            // Mirrors the condition setLocationName used to show the location, plus a non-empty
            // check, so only visible location text is struck through.
            if (location_name != null && location_name.length() > 0 && shouldDisplayLocations)
            {
                Spannable locationSpannable = (Spannable) viewHolder.eventLocationTextView.getText();
                locationSpannable.setSpan(STRIKE_THROUGH_SPAN, 0, location_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Disabling the reserve area stops taps on it for cancelled classes; the else branch
            // re-enables it because rows are recycled.
            viewHolder.reserveLayout.setEnabled(false);


            setRowTextColorToTertiaryColor(viewHolder);
        }
        else
        {
            viewHolder.reserveLayout.setEnabled(true);
            viewHolder.calenderImage.setEnabled(true);
            // A plain setText replaces any span left on these views by a previous cancelled bind.
            viewHolder.eventNameTextView.setText(class_name.trim());
            viewHolder.eventTimeTextView.setText(time);

            setRowTextColorToPrimaryColor(viewHolder);
        }
    }

    private void setRowTextColorToTertiaryColor(RowHolder rowHolder)
    {
        rowHolder.instructorNameTextView.setTextColor(tertiaryColor);
        rowHolder.eventNameTextView.setTextColor(tertiaryColor);
        rowHolder.eventLocationTextView.setTextColor(tertiaryColor);
        rowHolder.eventTimeTextView.setTextColor(tertiaryColor);

    }

    /**
     * Both buttons route through checkAnyLoginFlowExist with the book flag true, while a tap
     * elsewhere on the row goes straight to the class details with the flag false.
     */
    private void setClickListeners(final RowHolder viewHolder, final Event data)
    {
        viewHolder.reserveLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (EventByDateAdapter.this.context != null)
                {
                    checkAnyLoginFlowExist(data, true);
                }
            }
        });

        viewHolder.seeDetailsLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (EventByDateAdapter.this.context != null)
                {
                    checkAnyLoginFlowExist(data, true);
                }
            }
        });

        viewHolder.parentView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (EventByDateAdapter.this.context != null)
                {
                    // The event comes from the holder on the row's tag rather than the captured
                    // data, so the listener opens the event the row currently shows.
                    RowHolder rh = (RowHolder) v.getTag();
                    Event event = rh.data;
                    startMindBodyClassDescView(event, false);
                }
            }
        });
    }


    /**
     * Decision order: if the bind marked the event as add-to-calendar, a price above 0 first shows
     * a blocking alert and a free event is added at once; otherwise a non-empty reservation URL
     * opens in the browser through Utilities; otherwise the details screen opens with the flag,
     * which startMindBodyClassDescView may still clear.
     */
    private void checkAnyLoginFlowExist (final Event event , boolean isBookitButtonClicked)
    {
        if (event.isAddToCalendarViewShowing())
        {
            if (event.getPrice() > 0)
            {
                showPaidClassAlert(event);
            }
            else
            {
                addEventToCalendarNow(event);
            }
        }
        else if (!TextUtils.isEmpty(event.getReserve_Class()))
        {
            Utilities.openWebsiteInFullBrowser(event.getReserve_Class(), context);
        }
        else
        {
            startMindBodyClassDescView(event, isBookitButtonClicked);

        }
    }

    /**
     * The context must be an Activity here, because of the casts when styling and showing the
     * dialog.
     */
    private void showPaidClassAlert (final Event event){

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(context.getResources().getString(R.string.paid_class_alert_title));
        alertDialog.setMessage(context.getResources().getString(R.string.paid_class_alert_message));
        // Outside taps, cancel and the back and search keys are all blocked, so the OK button is
        // the only way to close the dialog, and pressing it always adds the event.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.ok) ,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is dismissed before the calendar insert starts.
                alertDialog.dismiss();

                addEventToCalendarNow(event);
            }
        });
        alertDialog.setCancelable(false);

        DialogUtils.setCustomFontToAlertDialog(alertDialog,(Activity) context);
        // The dialog is shown only while the activity is not finishing; otherwise it is built but
        // never displayed and the event is not added.
        if(context != null && !((Activity) context).isFinishing()){
            alertDialog.show();
        }

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes these keys so the dialog stays open; every other key
                // returns false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;

                }else
                {
                    return false; //Pass on to the system for handling
                }
            }
        });

    }
    private void addEventToCalendarNow(Event event)
    {
        // Adds the event through CalenderEvents, then logs the class name via calendarFlurryData.
        CalenderEvents calenderEvents = new CalenderEvents(context);
        calenderEvents.addToCalender(event);
        calendarFlurryData(event.getClassName());
    }


    private void startMindBodyClassDescView(final Event event, boolean isBookitButtonClicked)
    {
        // An empty auth token for the event's gym forces the book flag to false, so the next
        // screen receives false even when a book button was tapped.
        if(Preferences.getAuthToken(context, event.getGymResultId()).equals("")){
            isBookitButtonClicked = false;
        }

        boolean isFromFavoritesListPage = false;

        // Opened from the Favorites list page
        if (context instanceof FavoritesEventListActivity) {
            isFromFavoritesListPage = true;
        }

        // The event itself is not put in the intent; it is stored as GymManager's selected event
        // before the activity starts, and the intent carries only the two flags.
        GymManager.getInstance(context).setSelectedEvent(event);
        Intent loginIntent = new Intent(context, MindbodyBaseActivity.class);
        loginIntent.putExtra("isBookitButtonClicked", isBookitButtonClicked);
        loginIntent.putExtra("isFromFavoriteListPage", isFromFavoritesListPage);
        // The current activity is then finished and the slide-left transition applied, so the
        // context must be an Activity here.
        context.startActivity(loginIntent);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
    }


    private void openDefaultBrowser(String url){
        // Opens the URL with an ACTION_VIEW intent; the cast below requires the context to be a
        // FragmentActivity.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ((FragmentActivity)context).startActivity(i);
    }

    /**
     * Logs an "Add to calendar" event through FlurryAgent with the class name and a fixed source
     * screen; the location parameter is added only when the selected app equals the aggregate app
     * constant and a gym name is set.
     */
    public void calendarFlurryData(String className) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", className);
        params.put("from", "Schedule Screen");
        if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Add to calendar", params);


    }

    /**
     * Computes this row's booking state into the per-bind fields, then shows the reserve area only
     * for future, non-cancelled events and lets the configured button style decide its look.
     */
    void setupBookButtonView(final RowHolder viewHolder, final Event data)
    {

        // A pending entry under this event's CMS id overrides the event's status and available
        // slots and is removed afterwards, so it applies once; later binds use the values copied
        // into the event.
        if (GymConstants.bookedOrCancelledClassList.containsKey(data.getCmsEventId()))
        {
            data.setEventBookingStatus(GymConstants.bookedOrCancelledClassList.get(data.getCmsEventId()).getEventBookingStatus());
            data.setSlotsAvailable(GymConstants.bookedOrCancelledClassList.get(data.getCmsEventId()).getSlotsAvailable());
            GymConstants.bookedOrCancelledClassList.remove(data.getCmsEventId());
        }

        bookingStatus = data.getEventBookingStatus();

        totalSlots = data.getSlotsTotal();
        slotsAvailable = data.getSlotsAvailable();

        // Capacity is derived from the slot counts, e.g. 20 total and 5 available gives current
        // capacity 15 and max capacity 20.
        data.setCurrentCapacity(totalSlots - slotsAvailable);
        data.setMaxCapacity(totalSlots);
        isEventBookable = EventUtils.isEventBookable( GymConfig.getInstance(), data);
        // A missing bookable date becomes 0 rather than null before being passed to
        // ScheduleController.isEventWaitListAvailable.
        bookableStartTime = data.getBookableStartingDate()!= null ? data.getBookableStartingDate().getTime() : 0;
        bookableEndTime = data.getBookableEndingDate() != null ? data.getBookableEndingDate().getTime() : 0;

        if (Utilities.isFutureDate(data.getStartingDate()) && !isCancelledClass(data))
        {
            // A price above 0 shows the paid icon; free events hide it and the see-details area.
            if (data.getPrice() > 0) {
                showPaidClassView(viewHolder);
            } else {
                hidePaidClassView(viewHolder);
            }
            viewHolder.reserveLayout.setVisibility(View.VISIBLE);
            setupButtonsAsPerButtonStyle(BUTTON_STYLE, viewHolder, data);

        }
        else
        {
            hidePaidClassView(viewHolder);
            // INVISIBLE rather than GONE keeps the row's layout the same size for past and
            // cancelled events.
            viewHolder.reserveLayout.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * The paid icon goes INVISIBLE so it keeps its space, while the see-details area is removed
     * from layout.
     */
    private void hidePaidClassView(RowHolder viewHolder) {

            viewHolder.paidClassImage.setVisibility(View.INVISIBLE);
            viewHolder.seeDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Only reveals the paid icon; seeDetailsLayout keeps whatever visibility it already had.
     */
    private void showPaidClassView(final RowHolder viewHolder) {

        viewHolder.paidClassImage.setVisibility(View.VISIBLE);
    }

    private boolean isCancelledClass(final Event data){
        // The prefix may appear anywhere in the class name and is matched case-sensitively.
        return data.getClassName().contains("Canceled-");
    }

    private void setupButtonsAsPerButtonStyle(int buttonStyle, final RowHolder viewHolder, final Event data)
    {
        // 0 and unknown styles show the plain button that falls back to add-to-calendar; 1 shows
        // slot counts unless isMemberAssist is true; 2 never shows slot counts.
        switch (buttonStyle) {
            case 0:
                showBookItButtonWithCalendarIcon(viewHolder, data);
                break;

            case 1:
                if (isMemberAssist()) {
                    showBookItButtonsWithoutSlots(viewHolder, data);
                } else {
                    showBookItButtonsWithSlots(viewHolder, data);
                }
                break;

            case 2:
                showBookItButtonsWithoutSlots(viewHolder, data);
                break;

            default:
                showBookItButtonWithCalendarIcon(viewHolder, data);
                break;
        }
    }

    /**
     * Shows the reserve text only when the event is bookable; otherwise hides it and marks the
     * event so a tap on the reserve area adds it to the calendar.
     */
    private void showBookItButtonWithCalendarIcon(final RowHolder viewHolder, final Event data) {

        if(isEventBookable) {

            viewHolder.reserveTextView.setVisibility(View.VISIBLE);

        }else {


            viewHolder.reserveTextView.setVisibility(View.GONE);
            data.setAddToCalendarViewShowing(true);

        }

    }

    /**
     * Resets the button to a visible bookable look first, since recycled rows keep whatever the
     * last bind set, then walks a fixed priority: booked, wait list, unbookable, member assist,
     * slot counts, reservation link, and finally add-to-calendar.
     */
    private void showBookItButtonsWithSlots(RowHolder viewHolder, Event data)
    {
        viewHolder.reserveTextView.setVisibility(View.VISIBLE);
        viewHolder.calenderImage.setVisibility(View.VISIBLE);
        viewHolder.slotTextView.setVisibility(View.GONE);
        viewHolder.reserveLayout.setBackground(Utilities.getBookItButtonBackground(appTextColor));
        viewHolder.reserveLayout.setAlpha(1.0f);

        // Example: 5 available of 20 builds ( then 5, the localized "of" string, 20 and ); the
        // text is set here but stays hidden unless a branch below shows it.
        String availableSlotsText = "(" + slotsAvailable + context.getResources().getString(R.string.mindbody_class_details_of) + totalSlots + ")";

        viewHolder.slotTextView.setText(availableSlotsText);
        viewHolder.slotTextView.setAlpha((float) 0.5);

        // A null status skips only this check. The wait-list branches call equalsIgnoreCase on
        // bookingStatus directly, so they expect a non-null value.
        if (bookingStatus != null && (bookingStatus.equalsIgnoreCase("scheduled") || bookingStatus.equalsIgnoreCase("BOOKED")))
        {
            // A status of scheduled or BOOKED in any letter case marks the event booked and shows
            // the reserved icon with the slot count.
            data.setBooked(true);
            viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserved));
            viewHolder.calenderImage.setImageResource(R.drawable.reserved_icon);
            viewHolder.slotTextView.setVisibility(View.VISIBLE);

            viewHolder.reserveLayout.setBackground(Utilities.getBookedButtonBackground(brandColor, secondaryColor));

        }
        else if (ScheduleController.isEventWaitListAvailable(slotsAvailable, bookableStartTime, bookableEndTime,
                isEventBookable, bookingStatus))
        {

            // With the wait-list feature off, an event eligible for the wait list is shown simply
            // as fully booked.
            if (!gymConfig.isLocationFeatureWaitlistEnabled())
            {
                showFullButtonView(viewHolder, true);

            }
            else {
                // Full events open for joining show the wait-list text, an event already
                // waitlisted shows the on-wait-list label, and any other status shows as full.
                if (bookingStatus.equalsIgnoreCase("WAITLIST_AVAILABLE")) {

                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.fully_booked));
                    viewHolder.calenderImage.setVisibility(View.GONE);
                    viewHolder.slotTextView.setText(R.string.wait_list_available);
                    viewHolder.slotTextView.setVisibility(View.VISIBLE);
                    viewHolder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));

                } else if (bookingStatus.equalsIgnoreCase("WAITLISTED")) {

                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.on_wait_list));
                    viewHolder.slotTextView.setVisibility(View.GONE);
                    viewHolder.calenderImage.setVisibility(View.GONE);
                    viewHolder.reserveLayout.setBackground(Utilities.getWaitListedButtonBackground(brandColor, secondaryColor));

                } else {
                    showFullButtonView(viewHolder, true);
                }
            }
        }

        else if ("UNBOOKABLE".equalsIgnoreCase(bookingStatus))
        {
            // The literal is compared first so a null status simply fails this test.
            showAddToCalenderView(viewHolder, data);
            viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
        }
        else if (isMemberAssist())
        {
            // Under member assist the slot counts are not consulted: bookable events offer Reserve
            // with the count hidden, others offer add-to-calendar.
            if (!isEventBookable) {

                showAddToCalenderView(viewHolder, data);
                viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            }
            else
            {
                viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
                viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);
                viewHolder.slotTextView.setVisibility(View.GONE);
            }
        }
        else if (totalSlots > 0)
        {
            if (!isEventBookable){

                showAddToCalenderView(viewHolder, data);
                viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            }
            else
            {
                // With slots left the row offers Reserve and shows the count; 0 left of, say, 10
                // shows fully booked with the (0 of 10) text visible.
                if (slotsAvailable > 0)
                {
                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
                    viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);
                    viewHolder.slotTextView.setVisibility(View.VISIBLE);

                }
                else
                {
                    showFullButtonView(viewHolder, true);
                }
            }
        }
        else if (!TextUtils.isEmpty(data.getReserve_Class()))
        {
            // Events without slot totals but with a reservation URL still offer Reserve; the tap
            // then opens that URL in checkAnyLoginFlowExist.
            viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
            viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);

        }
        else
        {
            // Every remaining case offers add-to-calendar with no button background.
            viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            showAddToCalenderView(viewHolder, data);
        }
    }

    private void showFullButtonView(final RowHolder viewHolder,  boolean showSlots)
    {

        // showSlots only ever turns the slot text on; when false, the text keeps the GONE set at
        // the start of the calling helper.
        viewHolder.reserveTextView.setText(context.getResources().getString(R.string.fully_booked));
        viewHolder.calenderImage.setVisibility(View.GONE);
        viewHolder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));
        if (showSlots) {
            viewHolder.slotTextView.setVisibility(View.VISIBLE);
        }


    }

    private boolean isMemberAssist() {
        // Compares a static constant with a fixed name, ignoring case, so the result is the same
        // for every row.
        return GymConstants.EZFacility.equalsIgnoreCase("MyVolo");
    }

    /**
     * Follows the same decision order as showBookItButtonsWithSlots, but the slot text is hidden
     * at the start and never shown again, and full events call showFullButtonView with false.
     */
    private void showBookItButtonsWithoutSlots(RowHolder viewHolder, Event data)
    {
        viewHolder.reserveTextView.setVisibility(View.VISIBLE);
        viewHolder.calenderImage.setVisibility(View.VISIBLE);
        viewHolder.slotTextView.setVisibility(View.GONE);
        viewHolder.reserveLayout.setBackground(Utilities.getBookItButtonBackground(appTextColor));

        viewHolder.reserveLayout.setAlpha(1.0f);

        if (bookingStatus != null && (bookingStatus.equalsIgnoreCase("scheduled") || bookingStatus.equalsIgnoreCase("BOOKED")))
        {
            data.setBooked(true);
            viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserved));
            viewHolder.calenderImage.setImageResource(R.drawable.reserved_icon);
            viewHolder.reserveLayout.setBackground(Utilities.getBookedButtonBackground(brandColor, secondaryColor));

        }
        else if (ScheduleController.isEventWaitListAvailable(slotsAvailable, bookableStartTime, bookableEndTime,
                isEventBookable, bookingStatus))
        {
            if (!gymConfig.isLocationFeatureWaitlistEnabled())
            {
                showFullButtonView(viewHolder, false);

            }
            else
            {
                if (bookingStatus.equalsIgnoreCase("WAITLIST_AVAILABLE"))
                {
                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.fully_booked));
                    viewHolder.calenderImage.setVisibility(View.GONE);
                    viewHolder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));

                }
                else if (bookingStatus.equalsIgnoreCase("WAITLISTED"))
                {
                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.on_wait_list));
                    viewHolder.calenderImage.setVisibility(View.GONE);
                    viewHolder.reserveLayout.setBackground(Utilities.getWaitListedButtonBackground(brandColor, secondaryColor));
                }
                else
                {
                    showFullButtonView(viewHolder, false);
                }
            }

        }

        else if ("UNBOOKABLE".equalsIgnoreCase(bookingStatus))
        {
            showAddToCalenderView(viewHolder, data);
            viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
        }
        else if (isMemberAssist())
        {
            if (!isEventBookable) {

                showAddToCalenderView(viewHolder, data);
                viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            }
            else
            {
                viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
                viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);
            }
        }
        else if (totalSlots > 0)
        {
            if (!isEventBookable){

                showAddToCalenderView(viewHolder, data);
                viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            }
            else
            {
                if (slotsAvailable > 0)
                {
                    viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
                    viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);
                }
                else
                {
                    showFullButtonView(viewHolder, false);
                }
            }
        }
        else if (!TextUtils.isEmpty(data.getReserve_Class()))
        {
            viewHolder.reserveTextView.setText(context.getResources().getString(R.string.reserve));
            viewHolder.calenderImage.setImageResource(R.drawable.schedule_icon);

        }
        else
        {
            viewHolder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
            showAddToCalenderView(viewHolder, data);
        }
    }

    private void showAddToCalenderView(RowHolder h, Event data)
    {
        // Marks the event so checkAnyLoginFlowExist adds it to the calendar on tap, and switches
        // the icon to the calendar image sized by the shared 14dp params.
        data.setAddToCalendarViewShowing(true);
        params.gravity = Gravity.TOP;
        h.reserveTextView.setText(context.getResources().getString(R.string.add_to_cal));
        h.calenderImage.setImageResource(R.drawable.calendar_icon);
        h.calenderImage.setLayoutParams(params);
        h.slotTextView.setVisibility(View.GONE);
        // The no-bookings text is set while the view stays GONE, so it shows only if another
        // helper later makes the slot text visible.
        h.slotTextView.setText(context.getResources().getString(R.string.no_bookings));
        h.slotTextView.setAlpha((float) 0.5);
        h.reserveLayout.setAlpha(1.0f);
    }


    /**
     * Holds every child view of an event row plus the event last bound to it; all view fields are
     * filled in getView when the row is first created.
     */
    class RowHolder
    {

        private View parentView;
        private TextView eventTimeTextView;
        private TextView eventNameTextView;
        private TextView instructorNameTextView;
        private TextView eventLocationTextView;
        private ImageView calenderImage;
        private ImageView exclamationIconImage;
        private TextView updatedEventTextView;
        private TextView reserveTextView;
        private TextView seeDetailsTextView;
        private TextView slotTextView;
        private LinearLayout reserveLayout;
        private LinearLayout seeDetailsLayout;
        private ImageView childcareImage;
        private Event data;
        private ImageView paidClassImage;
        private TextView eventDurationTextView;
        private TextView eventDateTextView;

    }

    /**
     * Holds the header's date and weekday texts and its root view, filled once when the header row
     * is created.
     */
    class HeaderHolder
    {

        private View parentView;
        private TextView eventHeaderDateTextView;
        private TextView eventHeaderDayOfWeekTextView;
        private RelativeLayout scheduleviewHeaderLayout;
    }
}
