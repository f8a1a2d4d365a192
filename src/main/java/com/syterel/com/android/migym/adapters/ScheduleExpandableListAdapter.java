/*
 * Shows a schedule as an ExpandableListView, with one header row for each group name and one child
 * row for each Event filed under that name. Each child row is bound by a fixed sequence of setup
 * helpers. They decide the booking button's text, icon and background from the booking status, the
 * slot counts and the configured button style, and they strike through cancelled classes. The
 * helpers pass per-row results through instance fields and through flags written on the Event,
 * which the click handlers read later to add the class to the device calendar, open a reservation
 * URL, or start the class details activity. setInflater must be called before the list draws, and
 * a group view must be bound before any child view, because the group view captures the list whose
 * scroll state every child bind saves.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.View.Views.BaseScheduleFragment;
import com.syterel.com.android.migym.View.Views.WebviewDialogFragment;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Colors and the button style are read once in the constructor, so theme or config changes made
 * later do not reach rows already built by this adapter.
 */
public class ScheduleExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by the entries of headerNames, and each list holds the children of one group in
     * display order; every group lookup goes through this map, so every header name needs a
     * matching key.
     */
    private Map<String, List<Event>> eventCollections;
    /**
     * Both fields are null until setInflater runs, and every view builder and dialog in this
     * adapter uses them.
     */
    public Activity activity;
    public LayoutInflater minflater;
    private BaseScheduleFragment frag;
    private List<String> headerNames;
    /**
     * 0 and any unlisted value use the standard child layout and the calendar-icon button. 1 and 2
     * use the alternate layout, where 1 shows slot counts unless isMemberAssist holds and 2 never
     * shows them.
     */
    private int BUTTON_STYLE = 0;
    private int secondaryColor = -1;
    /**
     * appTextColorWithAlpha is appTextColor at 60% alpha; instructor names and durations use it so
     * they read lighter than the class name.
     */
    private int appTextColor  , appTextColorWithAlpha = -1 ;
    private final int tertiaryColor;
    private final int backgroundColor;
    private final int iconTintColor ;
    private final int updatedTextColor;
    private final int brandColor;
    /**
     * Scratch text for the slot counter, rebuilt on every bind in the slot-showing style.
     */
    private String availableSlotsText = "";
    private String bookingStatus = "";
    /**
     * Bookable window of the row currently being bound, taken from getTime() of the event's
     * bookable dates, or 0 when a date is null; setupBookButtonView writes it and the waitlist
     * check later in the same bind reads it.
     */
    private long bookableStartTime;
    private long bookableEndTime;
    /**
     * Per-row result of EventUtils.isEventBookable, shared by the button helpers during one bind
     * and overwritten by the next row.
     */
    private boolean isEventBookable;
    private String gymName;
    private GymConfig gymConfig;
    /**
     * Last list state captured by saveCurrentListviewState, which also passes it to
     * scheduleController.
     */
    Parcelable state = null ;
    /**
     * Assigned from the parent in getGroupView; child binding reads it to save the scroll state.
     */
    ExpandableListView expandableListView = null ;
    protected ScheduleController scheduleController;
    /**
     * A single span instance is reused for every struck-through text in every row.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    /**
     * One 14dp-square layout params object shared by all calendar icons; showAddToCalenderView
     * sets its gravity to TOP before applying it.
     */
    private final LinearLayout.LayoutParams params;

    /**
     * The fragment must already be attached, since its activity's display metrics are read here.
     */
    public ScheduleExpandableListAdapter(BaseScheduleFragment frag, List<String> group, Map<String, List<Event>> children, String gymName) {
        this.frag = frag;
        this.eventCollections = children;
        this.headerNames = group;
        this.gymName = gymName;
        this.appTextColor = GymConfig.getInstance().getTheme_text_color();
        this.iconTintColor = GymConfig.getInstance().getIconTintColor();
        this.gymConfig = GymConfig.getInstance();

        tertiaryColor = Utilities.getTertiaryColor();
        backgroundColor = Utilities.getBackgroundColor();
        this.secondaryColor = Utilities.getSecondaryColor();
        updatedTextColor = Utilities.getUpdatedTextColor();
        brandColor = Utilities.brandColor();

        appTextColorWithAlpha = Utilities.setAlphaToColor(appTextColor, 0.6f);
        BUTTON_STYLE = Utilities.getButtonStyleFromConfig(gymConfig);
        this.scheduleController = new ScheduleController();
        // Converts 14dp to pixels for the current screen and truncates to int; for example, at a
        // density of 2.0 this gives 28 pixels for both width and height.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, frag.getActivity().getResources().getDisplayMetrics());
        params = new LinearLayout.LayoutParams(dp, dp);
    }

    /**
     * Must be called before the list is shown, because getChildView and getGroupView inflate with
     * minflater and read strings through activity.
     */
    public void setInflater(LayoutInflater mInflater, Activity act) {
        this.minflater = mInflater;
        activity = act;
    }

    /**
     * Resolves the group position to its header name, then indexes that name's event list;
     * getChildrenCount uses the same lookup, so both stay consistent.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return eventCollections.get(headerNames.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list does not track a child
     * across data changes by id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a row only when no recycled view is supplied, then always runs the setup helpers so
     * every visible field is reset for this event. The book button helper runs first because it
     * writes the shared bookability fields and the paid-class visibility. The instructor helper
     * runs before the name-and-time helper so that the instructor text is already spannable when a
     * cancelled class strikes it through.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // Saves the list state on every child bind; this relies on getGroupView having set
        // expandableListView, which happens because group headers are bound before their children
        // are shown.
        saveCurrentListviewState();
        View row = convertView;
        ViewDataHolder holder = null;
        final Event eventdata = (Event) getChild(groupPosition, childPosition);
        Log.d("ByInstructor", "getView");

        // New row: inflate the layout for the button style, look up every child view once, and
        // cache the holder in the row's default tag.
        if (row == null) {
            Log.d("getViewAdapter", "row null");
            holder = new ViewDataHolder();
            // Styles 1 and 2 share the alternate layout, and style 0 and unlisted values share the
            // standard one, matching the split in setupButtonsAsPerButtonStyle.
            switch (BUTTON_STYLE) {
                case 0:
                    row = minflater.inflate(R.layout.schedule_list_item_by_instructor_child, null);
                    break;
                case 1:
                    row = minflater.inflate(R.layout.ezfacility_schedule_list_item_by_instructor_child, null);
                    break;
                case 2:
                    row = minflater.inflate(R.layout.ezfacility_schedule_list_item_by_instructor_child, null);
                    break;
                default:
                    row = minflater.inflate(R.layout.schedule_list_item_by_instructor_child, null);
                    break;
            }
            // Makes the row itself clickable, so the row listener set in setOnclickListeners fires
            // on taps outside the booking area.
            row.setClickable(true);
            holder.topLayout = (LinearLayout) row.findViewById(R.id.row);
            holder.eventDateTextView = (TextView) row.findViewById(R.id.event_date_text_view);
            holder.eventTimeTextView = (TextView) row.findViewById(R.id.event_time_text_view);
            holder.eventNameTextView = (TextView) row.findViewById(R.id.event_name_text_view);
            holder.instructorNameTextView = (TextView) row.findViewById(R.id.instructor_text_view);
            holder.calenderImage = (ImageView) row.findViewById(R.id.event_calendar_image_view);
            holder.exclamationImage = (ImageView) row.findViewById(R.id.event_exclamation_image_view);
            holder.paidClassImage = (ImageView) row.findViewById(R.id.event_price_indicator_image_view);
            holder.updatedEventTextView = (TextView) row.findViewById(R.id.updated_event_text_view);
            holder.reserveTextView = (TextView) row.findViewById(R.id.event_reservation_status_text_view);
            holder.slotTextView = (TextView) row.findViewById(R.id.event_slots_text_view);
            holder.reserveLayout = (LinearLayout) row.findViewById(R.id.reserveLayout);
            holder.seeDetailsLayout = (LinearLayout) row.findViewById(R.id.seeDetailsLayout);
            holder.childcareImage = (ImageView) row.findViewById(R.id.event_childcare_indicator_image_view);
            holder.eventDurationTextView = (TextView) row.findViewById(R.id.event_duration_text_view);
            holder.seeDetailsTextView = (TextView) row.findViewById(R.id.event_see_details_text_view);
            ((ImageView) holder.calenderImage).setColorFilter(appTextColor);
            ((TextView) holder.reserveTextView).setTextColor(appTextColor);
            ((TextView) holder.slotTextView).setTextColor(appTextColor);
            ((TextView) holder.seeDetailsTextView).setTextColor(appTextColor);
            ((TextView) holder.updatedEventTextView).setTextColor(updatedTextColor);
            ((LinearLayout) holder.topLayout).setBackgroundColor(backgroundColor);
            ((ImageView) holder.exclamationImage).setColorFilter(iconTintColor);
            ((ImageView) holder.childcareImage).setColorFilter(iconTintColor);
            ((ImageView) holder.paidClassImage).setColorFilter(iconTintColor);
            // The tints and colors above are applied only at inflation because they come from
            // fields fixed in the constructor and do not change per event; the duration uses the
            // lighter alpha color.
            holder.eventDurationTextView.setTextColor(appTextColorWithAlpha);
            row.setTag(holder);
        } else {
            // Recycled row: reuse the cached holder, as every per-event field is rewritten below.
            Log.d("getViewAdapter", "row null");
            holder = (ViewDataHolder) row.getTag();
        }

        // The booking area's tag carries the event, and its click listener reads it back from the
        // clicked view instead of capturing a variable.
        holder.reserveLayout.setTag(eventdata);
        // A second, keyed tag on the row holds the event for the row click listener without
        // replacing the holder stored in the default tag.
        row.setTag(R.id.event_name_text_view,eventdata);
        // Clears the booking background first, since a recycled row may still carry the reserved,
        // full or waitlist background of an earlier event.
        holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());

        // Must run before the other helpers: it merges cached booking results into the event and
        // sets isEventBookable and the bookable window that the button helpers read.
        setupBookButtonView(holder, eventdata);
        setupClassDurationView(holder, eventdata);
        setupUpdatedClassView(holder, eventdata);
        setupInstructorNameView(holder, eventdata);
        // Runs after setupInstructorNameView, which stored the instructor text as spannable; this
        // helper casts that text to Spannable for cancelled classes.
        setClassNameAndTimeView(holder, eventdata);
        setupChildCareView(holder, eventdata);
        // Listeners are reattached on each bind; they read the event from view tags at click time,
        // so recycling does not leave them pointing at an old event.
        setOnclickListeners(holder, row);

        return row;
    }

    /**
     * When the config enables durations, shows the value from Utilities.getEventDuration with "
     * min" appended; for example, a result of 45 reads "45 min". Otherwise the view is removed
     * from the layout.
     */
    private void setupClassDurationView(ViewDataHolder holder, Event eventdata) {
        if(gymConfig.isClassDurationEnabled()) {
            holder.eventDurationTextView.setVisibility(View.VISIBLE);
            holder.eventDurationTextView.setText(Utilities.getEventDuration(eventdata.getStartDateInDb(), eventdata.getEndDateInDb()) + " min");
        }
        else {
            holder.eventDurationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the instructor name, falls back to the resource name, and hides the view when both
     * are null or empty.
     */
    private void setupInstructorNameView(ViewDataHolder holder, Event eventdata) {
        String instructorName = eventdata.getInstructorName();
        String resourceName = eventdata.getResourceName();

        // SPANNABLE buffers let setClassNameAndTimeView add a strike-through span to this text
        // later.
        if(instructorName != null && instructorName.length() > 0) {
            holder.instructorNameTextView.setText(instructorName, BufferType.SPANNABLE);
            holder.instructorNameTextView.setVisibility(View.VISIBLE);
        }
        else if(resourceName != null && resourceName.length() > 0) {
            holder.instructorNameTextView.setText(resourceName, BufferType.SPANNABLE);
            holder.instructorNameTextView.setVisibility(View.VISIBLE);
        }
        else {
            holder.instructorNameTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills date, time and class name, and for classes whose name contains "Canceled-" strikes
     * through each text, disables the booking area and switches the text to the tertiary color.
     */
    private void setClassNameAndTimeView(ViewDataHolder holder, Event eventdata) {
        String instructorName = eventdata.getInstructorName();
        // The schedule's start time is trimmed and reformatted to the device's time format before
        // display.
        String classTimeText = Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(eventdata.getStartTime().trim(), activity);
        String className = eventdata.getClassName();
        String classStartDate = Utilities.getStartDate(eventdata.getStartDate(),activity);
        holder.eventDateTextView.setText(classStartDate,BufferType.SPANNABLE);

        // Cancellation is detected only from the "Canceled-" marker inside the class name; nothing
        // else on the event is checked.
        if (isCancelledClass(eventdata)) {
            // Removes the marker wherever it occurs; for example, "Canceled-Yoga" becomes "Yoga"
            // before it is shown.
            className = className.replace("Canceled-", "");
            holder.eventNameTextView.setText(className.trim());
            // The second setText replaces the trimmed text with the untrimmed name as spannable
            // text, so the strike-through span below covers exactly className.length() characters
            // of the text on screen.
            holder.eventNameTextView.setText(className,BufferType.SPANNABLE);
            Spannable spannableClassName = (Spannable)holder.eventNameTextView.getText();
            spannableClassName.setSpan(STRIKE_THROUGH_SPAN, 0, className.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.eventTimeTextView.setText(classTimeText, BufferType.SPANNABLE);
            Spannable spannableClassTime = (Spannable)holder.eventTimeTextView.getText();
            spannableClassTime.setSpan(STRIKE_THROUGH_SPAN, 0, classTimeText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only an instructor name is struck through; when setupInstructorNameView showed a
            // resource name instead, that text stays unmarked.
            if(instructorName != null && instructorName.length() > 0) {
                Spannable spannableInstructorName = (Spannable)holder.instructorNameTextView.getText();
                spannableInstructorName.setSpan(STRIKE_THROUGH_SPAN, 0, instructorName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Works because the date was set with a SPANNABLE buffer a few lines above.
            Spannable spannableclassDate = (Spannable)holder.eventDateTextView.getText();
            spannableclassDate.setSpan(STRIKE_THROUGH_SPAN, 0, classStartDate.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The cancelled branch turns off the booking area and the normal branch turns it back
            // on, so recycled rows do not keep the state of a previous event.
            holder.reserveLayout.setEnabled(false);
            setRowTextColorToTertiaryColor(holder);
        } else {
            holder.reserveLayout.setEnabled(true);
            holder.eventNameTextView.setText(className.trim());
            holder.eventTimeTextView.setText(classTimeText);
            setRowTextColorToPrimaryColor(holder);
        }
    }

    /**
     * An asterisk anywhere in the class name marks the class as changed: the exclamation icon and
     * the updated label are shown, and both are hidden otherwise so recycled rows do not keep
     * them.
     */
    private void setupUpdatedClassView(ViewDataHolder holder, Event eventdata) {
        String className = eventdata.getClassName();

        if (className.contains("*")) {
            className = className.replace('*', ' ').trim();
            holder.exclamationImage.setVisibility(View.VISIBLE);
            holder.updatedEventTextView.setVisibility(View.VISIBLE);
            holder.updatedEventTextView.setText(activity.getResources().getString(R.string.schedule_updated_text));
        } else {
            holder.exclamationImage.setVisibility(View.GONE);
            holder.updatedEventTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The booking area and the rest of the row open different flows: the booking area goes through
     * checkAnyLoginFlowExist with the book-it flag set, and the row opens the details screen with
     * the flag cleared.
     */
    private void setOnclickListeners(ViewDataHolder holder, View row){
        holder.reserveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the event from the booking area's default tag, set on each bind in
                // getChildView.
                checkAnyLoginFlowExist((Event)v.getTag(),true);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the event from the row's keyed tag, set on each bind next to the holder
                // tag.
                startMindBodyClassDescView((Event) v.getTag(R.id.event_name_text_view),false);
            }
        });

    }

    /**
     * Shows the childcare icon only when the event reports childcare; the icon is hidden otherwise
     * so recycled rows are reset.
     */
    private void setupChildCareView(ViewDataHolder holder, Event eventdata) {
        if (eventdata.isChildcareAvailable()){
            holder.childcareImage.setVisibility(View.VISIBLE);
        } else {
            holder.childcareImage.setVisibility(View.GONE);
        }
    }

    /**
     * Copies booking status and available slots from GymConstants.bookedOrCancelledClassList when
     * it has an entry for this CMS event id, so bookings made elsewhere in the app appear here. It
     * then computes the shared bookability fields and shows the booking area only for future,
     * non-cancelled classes.
     */
    private void setupBookButtonView(ViewDataHolder holder, Event eventdata) {

        // The cached entry overrides the event's own status and slot count; events without an
        // entry keep their values.
        if(GymConstants.bookedOrCancelledClassList.containsKey(eventdata.getCmsEventId())) {
            eventdata.setEventBookingStatus(GymConstants.bookedOrCancelledClassList.get(eventdata.getCmsEventId()).getEventBookingStatus());
            eventdata.setSlotsAvailable(GymConstants.bookedOrCancelledClassList.get(eventdata.getCmsEventId()).getSlotsAvailable());
        }
        // These three fields are read by the style-specific helpers later in this bind, so they
        // must be set before setupButtonsAsPerButtonStyle runs.
        isEventBookable = EventUtils.isEventBookable(GymConfig.getInstance(), eventdata);
        // A missing bookable date becomes 0 and is passed to the waitlist check in that form.
        bookableStartTime = eventdata.getBookableStartingDate() != null ?  eventdata.getBookableStartingDate().getTime() : 0;
        bookableEndTime = eventdata.getBookableEndingDate() != null ?  eventdata.getBookableEndingDate().getTime() : 0;
        // Past or cancelled classes get an INVISIBLE booking area, which keeps its space so the
        // row layout does not shift, and the paid-class marks are hidden.
        if(Utilities.isFutureDate(eventdata.getStartingDate()) && !isCancelledClass(eventdata)) {

            // Any price above zero marks the class as paid; the same check later decides whether
            // adding to the calendar shows the paid-class alert first.
            if(eventdata.getPrice() > 0){
                showPaidClassView(holder);
            }else {
                hidePaidClassView(holder);
            }

            holder.reserveLayout.setVisibility(View.VISIBLE);
            setupButtonsAsPerButtonStyle(BUTTON_STYLE,holder,eventdata);

        } else{
            holder.reserveLayout.setVisibility(View.INVISIBLE);
            hidePaidClassView(holder);
        }
    }

    /**
     * Also removes the see-details area, which nothing in this adapter shows again;
     * showPaidClassView only restores the price icon.
     */
    private void hidePaidClassView(ViewDataHolder viewHolder) {
        viewHolder.paidClassImage.setVisibility(View.INVISIBLE);
        viewHolder.seeDetailsLayout.setVisibility(View.GONE);
    }
    private void showPaidClassView(ViewDataHolder viewHolder) {
        viewHolder.paidClassImage.setVisibility(View.VISIBLE);
    }
    /**
     * Matches the marker anywhere in the name and is case-sensitive.
     */
    private boolean isCancelledClass(Event data){
        return data.getClassName().contains("Canceled-");
    }

    /**
     * Compares the configured EZFacility constant with a fixed name, ignoring case; when it
     * matches, style 1 behaves like style 2 and the member-assist branch of the button logic is
     * used.
     */
    private boolean isMemberAssist(){
        return GymConstants.EZFacility.equalsIgnoreCase("MyVolo");
    }

    /**
     * Chooses the button renderer from the configured style, using the same grouping of style
     * values as the layout choice in getChildView.
     */
    private void setupButtonsAsPerButtonStyle(int buttonStyle,ViewDataHolder holder,Event eventdata){
        switch (buttonStyle) {
            case 0:
                showBookItButtonWithCalendarIcon(holder,eventdata);
                break;
            case 1:
                if (isMemberAssist()) {
                    showBookItButtonsWithoutSlots(holder,eventdata);
                }else {
                    showBookItButtonsWithSlots(holder,eventdata);
                }
                break;
            case 2:
                showBookItButtonsWithoutSlots(holder,eventdata);
                break;
            default:
                showBookItButtonWithCalendarIcon(holder,eventdata);
                break;
        }
    }

    /**
     * Style 0 only toggles the reserve label. When the event is not bookable, it flags the event
     * so that a tap on the booking area adds the class to the calendar instead of booking it.
     */
    private void showBookItButtonWithCalendarIcon(ViewDataHolder holder,Event eventdata) {
        if (isEventBookable) {
            holder.reserveTextView.setVisibility(View.VISIBLE);
        } else {
            holder.reserveTextView.setVisibility(View.GONE);
            eventdata.setAddToCalendarViewShowing(true);
        }
    }

    /**
     * Resets the button to its default bookable look and then picks one state, checked in this
     * order: booked, waitlist case, unbookable, then the member-assist or slot-count rules. The
     * slot counter stays hidden throughout this style.
     */
    private void showBookItButtonsWithoutSlots(ViewDataHolder holder,Event eventdata) {

        holder.reserveLayout.setVisibility(View.VISIBLE);
        holder.slotTextView.setVisibility(View.GONE);
        holder.reserveTextView.setVisibility(View.VISIBLE);
        holder.reserveLayout.setBackground(Utilities.getBookItButtonBackground(appTextColor));
        holder.calenderImage.setVisibility(View.VISIBLE);
        holder.reserveLayout.setAlpha(1.0f);
        // Captures the status into the shared field that the later branches test; writing it back
        // to the event when non-null leaves the event unchanged.
        bookingStatus = eventdata.getEventBookingStatus();
        int totalSlots = eventdata.getSlotsTotal();
        int avaliableSlots = eventdata.getSlotsAvailable();
        // Stores the booked count as total minus available; for example, 20 total with 5 available
        // records a current capacity of 15 and a max capacity of 20.
        eventdata.setCurrentCapacity(totalSlots - avaliableSlots);
        eventdata.setMaxCapacity(totalSlots);

        if (bookingStatus != null) {
            eventdata.setEventBookingStatus(bookingStatus);
        }
        // "scheduled" and "BOOKED", compared ignoring case, both count as reserved: the event is
        // marked booked and gets the reserved icon and the brand-colored background.
        if ((bookingStatus != null && bookingStatus.equalsIgnoreCase("scheduled") ) || "BOOKED".equalsIgnoreCase(bookingStatus)) {
            eventdata.setBooked(true);
            holder.reserveTextView.setText(activity.getResources().getString(R.string.reserved));
            holder.calenderImage.setImageResource(R.drawable.reserved_icon);
            holder.reserveLayout.setBackground(Utilities.getBookedButtonBackground(brandColor,secondaryColor));
        } else if(ScheduleController.isEventWaitListAvailable(avaliableSlots,bookableStartTime,bookableEndTime,isEventBookable,bookingStatus)){
            if (!gymConfig.isLocationFeatureWaitlistEnabled()) {
                showFullButtonView(holder,false);
            }else if (bookingStatus.equalsIgnoreCase("WAITLIST_AVAILABLE")) {
                holder.reserveTextView.setText(activity.getResources().getString(R.string.fully_booked));
                holder.calenderImage.setVisibility(View.GONE);
                holder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));
            }
            else if (bookingStatus.equalsIgnoreCase("WAITLISTED")) {
                holder.reserveTextView.setText(activity.getResources().getString(R.string.on_wait_list));
                holder.calenderImage.setVisibility(View.GONE);
                holder.reserveLayout.setBackground(Utilities.getWaitListedButtonBackground(brandColor,secondaryColor));
            }
            else{
                showFullButtonView(holder,false);
            }
        } else if("UNBOOKABLE".equalsIgnoreCase(bookingStatus)){
            showAddToCalenderView(holder,eventdata);
            holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
        } else {

            // In member-assist mode slot counts are ignored, and bookability alone picks between
            // the reserve button and the add-to-calendar view.
            if (isMemberAssist()) {
                if (!isEventBookable) {
                    showAddToCalenderView(holder,eventdata);
                    holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                } else {
                    holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                    holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                }
            } else {
                // A positive total means the class tracks slots: an unbookable class gets the
                // calendar view, a bookable class with free slots gets reserve, and a bookable
                // class with none left shows fully booked.
                if (totalSlots > 0) {
                    if (!isEventBookable) {
                        showAddToCalenderView(holder, eventdata);
                        holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                    } else {
                        if (avaliableSlots > 0) {
                            holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                            holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                        } else {
                            showFullButtonView(holder, false);
                        }
                    }
                } else {
                    // With no slot total, a non-empty reservation URL on the event still offers
                    // reserve, and the click handler later opens that URL in a browser; otherwise
                    // the calendar view is shown.
                    if ((!TextUtils.isEmpty(eventdata.getReserve_Class()))) {
                        holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                        holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                    } else {
                        holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                        showAddToCalenderView(holder,eventdata);
                    }
                }
            }
        }
    }

    /**
     * Fully-booked look: the label, a hidden calendar icon and the full background. showSlots can
     * only make the slot counter visible; when it is false, the counter keeps whatever visibility
     * the caller already set.
     */
    private void showFullButtonView(ViewDataHolder holder,boolean showSlots) {
        holder.reserveTextView.setText(activity.getResources().getString(R.string.fully_booked));
        holder.calenderImage.setVisibility(View.GONE);
        holder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));
        if (showSlots) {
            holder.slotTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same decision order as the style without slots, but also builds the "(available of total)"
     * counter and shows it for booked, full, waitlist-available and open-with-slots states.
     */
    private void showBookItButtonsWithSlots(ViewDataHolder holder,Event eventdata) {
        holder.reserveLayout.setVisibility(View.VISIBLE);
        holder.reserveTextView.setVisibility(View.VISIBLE);
        holder.reserveLayout.setBackground(Utilities.getBookItButtonBackground(appTextColor));
        holder.slotTextView.setVisibility(View.GONE);
        holder.calenderImage.setVisibility(View.VISIBLE);
        holder.reserveLayout.setAlpha(1.0f);
        bookingStatus = eventdata.getEventBookingStatus();
        int totalSlots = eventdata.getSlotsTotal();
        int avaliableSlots = eventdata.getSlotsAvailable();
        eventdata.setCurrentCapacity(totalSlots - avaliableSlots);
        eventdata.setMaxCapacity(totalSlots);
        if (bookingStatus != null) {
            eventdata.setEventBookingStatus(bookingStatus);
        }
        // For example, 3 available of 10 total gives "(" + 3 + the localized "of" text + 10 + ")";
        // the counter is drawn at half alpha.
        availableSlotsText = "(" + avaliableSlots + activity.getResources().getString(R.string.mindbody_class_details_of)
                + totalSlots + ")";
        holder.slotTextView.setText(availableSlotsText);
        holder.slotTextView.setAlpha(0.5f);

        // A booked class keeps the slot counter visible beside the reserved label.
        if ((bookingStatus != null && bookingStatus.equalsIgnoreCase("scheduled"))  || "BOOKED".equalsIgnoreCase(bookingStatus)) {
            eventdata.setBooked(true);
            holder.reserveTextView.setText(activity.getResources().getString(R.string.reserved));
            holder.calenderImage.setImageResource(R.drawable.reserved_icon);
            holder.slotTextView.setVisibility(View.VISIBLE);
            holder.reserveLayout.setBackground(Utilities.getBookedButtonBackground(brandColor,secondaryColor));
        } else if(ScheduleController.isEventWaitListAvailable(avaliableSlots,bookableStartTime,bookableEndTime,isEventBookable,bookingStatus)){
            if (!gymConfig.isLocationFeatureWaitlistEnabled()) {
                showFullButtonView(holder,true);
            }else if (bookingStatus.equalsIgnoreCase("WAITLIST_AVAILABLE")) {
                holder.reserveTextView.setText(activity.getResources().getString(R.string.fully_booked));
                holder.calenderImage.setVisibility(View.GONE);
                holder.slotTextView.setVisibility(View.VISIBLE);
                // In this state the counter text is replaced with the waitlist-available string,
                // while the button itself still reads fully booked.
                holder.slotTextView.setText(R.string.wait_list_available);
                holder.reserveLayout.setBackground(Utilities.getFullyBookedButtonBackground(appTextColor));
            }
            else if (bookingStatus.equalsIgnoreCase("WAITLISTED")) {
                holder.reserveTextView.setText(activity.getResources().getString(R.string.on_wait_list));
                holder.slotTextView.setVisibility(View.GONE);
                holder.calenderImage.setVisibility(View.GONE);
                holder.reserveLayout.setBackground(Utilities.getWaitListedButtonBackground(brandColor,secondaryColor));
            }
            else{
                showFullButtonView(holder,true);
            }
        } else if("UNBOOKABLE".equalsIgnoreCase(bookingStatus)){
            showAddToCalenderView(holder,eventdata);
            holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
        }else {
            if (isMemberAssist()) {
                if (!isEventBookable) {
                    showAddToCalenderView(holder,eventdata);
                    holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                } else {
                    holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                    holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                    holder.slotTextView.setVisibility(View.GONE);
                }
            } else {
                if (totalSlots > 0) {
                    if (!isEventBookable) {
                        showAddToCalenderView(holder, eventdata);
                        holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                    } else {
                        if (avaliableSlots > 0) {
                            holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                            holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                            // Open classes with free slots show the counter; the member-assist and
                            // no-total branches leave it hidden or as set earlier in this method.
                            holder.slotTextView.setVisibility(View.VISIBLE);
                        } else {
                            showFullButtonView(holder, true);
                        }
                    }
                } else {
                    if (!(TextUtils.isEmpty(eventdata.getReserve_Class()))) {
                        holder.reserveTextView.setText(activity.getResources().getString(R.string.reserve));
                        holder.calenderImage.setImageResource(R.drawable.schedule_icon);
                    } else {
                        holder.reserveLayout.setBackground(Utilities.setNoBackgroundToBookItButton());
                        showAddToCalenderView(holder, eventdata);
                    }
                }
            }
        }
    }
    /**
     * Requires expandableListView to have been assigned by getGroupView; the saved state is also
     * passed to scheduleController.
     */
    private void saveCurrentListviewState() {
        state = expandableListView.onSaveInstanceState();
        scheduleController.setExpandableListViewScrollState(state);
    }
    /**
     * Switches the booking area to "add to calendar". It sets the event flag that
     * checkAnyLoginFlowExist reads at click time, and this adapter only ever sets that flag to
     * true. The "no bookings" text is written to the slot counter, but the counter stays hidden.
     */
    private void showAddToCalenderView(ViewDataHolder holder,Event event) {

        event.setAddToCalendarViewShowing(true);
        params.gravity = Gravity.TOP ;
        holder.reserveTextView.setText(activity.getResources().getString(R.string.add_to_cal));
        holder.calenderImage.setImageResource(R.drawable.calendar_icon);
        holder.calenderImage.setLayoutParams(params);
        holder.slotTextView.setVisibility(View.GONE);
        holder.slotTextView.setText(activity.getResources().getString(R.string.no_bookings));
        holder.slotTextView.setAlpha(0.5f);
        holder.reserveLayout.setAlpha(1.0f);
    }

    /**
     * Normal rows use the app text color, with the instructor line at the lighter alpha color.
     */
    private void setRowTextColorToPrimaryColor(ViewDataHolder holder) {
        holder.eventDateTextView.setTextColor(appTextColor);
        holder.eventTimeTextView.setTextColor(appTextColor);
        holder.eventNameTextView.setTextColor(appTextColor);
        holder.instructorNameTextView.setTextColor(appTextColorWithAlpha);
    }

    /**
     * Header text and the expand indicator both take the app text color.
     */
    private void setHeaderStyle(ViewDataHolder headerHolder){
        headerHolder.instructorHeaderTextView.setTextColor(appTextColor);
        headerHolder.expandedIndicatorTextView.setColorFilter(appTextColor);
    }

    /**
     * Cancelled rows draw all four texts, including the instructor line, in the tertiary color.
     */
    private void setRowTextColorToTertiaryColor(ViewDataHolder holder) {
        holder.eventDateTextView.setTextColor(tertiaryColor);
        holder.eventTimeTextView.setTextColor(tertiaryColor);
        holder.eventNameTextView.setTextColor(tertiaryColor);
        holder.instructorNameTextView.setTextColor(tertiaryColor);
    }

    /**
     * Click handling for the booking area, in order: an event flagged for the calendar is added to
     * the calendar (after the alert when the class is paid); otherwise a non-empty reservation URL
     * opens in the full browser; otherwise the class details screen opens.
     */
    private void checkAnyLoginFlowExist(final Event event,boolean isBookitButtonClicked) {

        if (event.isAddToCalendarViewShowing()) {
            if (event.getPrice() > 0){
                showPaidClassAlert(event);
            } else {
                addEventToCalendarNow(event);
            }
        } else if(!TextUtils.isEmpty(event.getReserve_Class())) {
            Utilities.openWebsiteInFullBrowser(event.getReserve_Class(),activity);
        }
        else {
            startMindBodyClassDescView(event,isBookitButtonClicked);
        }
    }
    /**
     * Shows a no-title alert that outside touches, cancel, back and search cannot close; only its
     * single button closes it, and that button then adds the class to the calendar.
     */
    private void showPaidClassAlert(final Event event){
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(activity.getResources().getString(R.string.paid_class_alert_title));
        alertDialog.setMessage(activity.getResources().getString(R.string.paid_class_alert_message));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                addEventToCalendarNow(event);
            }
        });
        alertDialog.setCancelable(false);
        DialogUtils.setCustomFontToAlertDialog(alertDialog,activity);
        // The dialog is shown only while the activity is not finishing; otherwise nothing is added
        // to the calendar.
        if (activity != null && !activity.isFinishing()) {
            alertDialog.show();
        }
        // Consumes the search and back keys so they cannot close the alert; every other key is
        // passed on.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Inserts the event through CalenderEvents and then logs an "Add to calendar" analytics event
     * with the class name.
     */
    private void addEventToCalendarNow(final Event event){
        CalenderEvents calenderEvents = new CalenderEvents(activity);
        calenderEvents.addToCalender(event);
        calendarFlurryData(event.getClassName());
    }

    /**
     * Opens the URL with an ACTION_VIEW intent started from the fragment, leaving the choice of
     * app to the system.
     */
    private void openDefaultBrowser(String reserveUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(reserveUrl));
        frag.startActivity(i);
    }

    /**
     * Stores the event in GymManager as the selected event, starts the reservation-flow activity
     * with two boolean extras, finishes the hosting activity and plays the slide-left transition.
     */
    private void startMindBodyClassDescView(Event event,boolean isBookitButtonClicked) {

        // When the stored auth token for the event's gym is an empty string, the book-it flag is
        // forced to false, so the next screen is not told that the book button was pressed.
        if (Preferences.getAuthToken(this.activity, event.getGymResultId()).equals(""))
            isBookitButtonClicked = false;

        // Tells the next screen whether the list is hosted by the favorites event list activity.
        boolean isFromFavoritesListPage = false ;
        if(activity instanceof FavoritesEventListActivity){
            isFromFavoritesListPage = true ;
        }
        GymManager.getInstance(frag.getActivity()).setSelectedEvent(event);
        Intent loginIntent = new Intent(frag.getActivity(), MindbodyBaseActivity.class);
        loginIntent.putExtra("isBookitButtonClicked", isBookitButtonClicked);
        loginIntent.putExtra("isFromFavoriteListPage",isFromFavoritesListPage);
        frag.getActivity().startActivity(loginIntent);
        // The current activity is finished right after the new one starts, so the schedule screen
        // is not left on the back stack.
        frag.getActivity().finish();
        frag.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void goToWebsite(final String url, Event event) {
        if (Utilities.internetOn(activity) && !TextUtils.isEmpty(url)) {
            String updatedUrl = url;
            if (!updatedUrl.startsWith("http://") && !updatedUrl.startsWith("https://")) updatedUrl = "http://" + updatedUrl;
            Matcher matcher = Patterns.WEB_URL.matcher(updatedUrl);
            // A URL that passes the pattern opens in the web dialog, which receives the URL, the
            // gym name and the event, and a reserve analytics event is logged; a URL that fails it
            // only shows an error alert.
            if (matcher.matches()) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                DialogFragment newFragment = WebviewDialogFragment.newInstance(this.activity);
                Bundle args = new Bundle ();
                args.putString("url", updatedUrl);
                args.putString("gymName", gymName);
                args.putSerializable("event", event);
                newFragment.setArguments(args);
                newFragment.show(fm, "dialog");
                reserveFlurryData(event);
            } else {
                DialogUtils alert = new DialogUtils(activity);
                alert.createOkAlert(activity.getResources().getString(R.string.problem_occured_with_reservation_url), "");
            }
        }
    }
    /**
     * Logs a "Reserve class" event with the class name, and adds the location only in the
     * aggregate app and when a gym name is set.
     */
    private void reserveFlurryData(Event event){
        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", event.getClassName());
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Reserve class", params);
    }

    /**
     * Same location rule as reserveFlurryData; "from" is always "Schedule Screen".
     */
    public void calendarFlurryData(String className) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", className);
        params.put("from", "Schedule Screen");
        if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null){
            params.put("location",GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Add to calendar",params);
    }

    /**
     * Looks up the group's list through its header name, so the count always matches what getChild
     * indexes.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return eventCollections.get(headerNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerNames.get(groupPosition);
    }

    /**
     * The group count comes from headerNames alone; map keys not in that list are never shown.
     */
    @Override
    public int getGroupCount() {
        return headerNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds or reuses a header row showing the group name and an expand indicator. It also
     * records the parent list view, which every child bind later uses to save scroll state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View row = convertView;
        ViewDataHolder headerHolder = null;

        String name = headerNames.get(groupPosition);

        // Colors and the background are applied only at inflation; recycled headers already carry
        // them.
        if (row == null) {
            headerHolder = new ViewDataHolder();
            row = minflater.inflate(R.layout.schedule_list_item_by_instructor_parent, null);
            headerHolder.instructorHeaderTextView = (TextView) row.findViewById(R.id.instructor);
            headerHolder.expandedIndicatorTextView = (ImageView) row.findViewById(R.id.indicator);
            headerHolder.expandedIndicatorTextView.setColorFilter(appTextColor);
            setHeaderStyle(headerHolder);
            row.setBackgroundColor(secondaryColor);
            row.setTag(headerHolder);

        } else {
            headerHolder = (ViewDataHolder) row.getTag();
        }

        headerHolder.instructorHeaderTextView.setText(name);
        // The parent passed here is cast to ExpandableListView, so this adapter works only with
        // that list type.
        expandableListView = (ExpandableListView)parent;
        // The caret points down when the group is open and left when it is closed; it is re-tinted
        // in both cases.
        if (isExpanded){
            headerHolder.expandedIndicatorTextView.setImageResource(R.drawable.ic_carret_down);
            headerHolder.expandedIndicatorTextView.setColorFilter(appTextColor);
        }
        else {
            headerHolder.expandedIndicatorTextView.setImageResource(R.drawable.ic_carret_left);
            headerHolder.expandedIndicatorTextView.setColorFilter(appTextColor);
        }

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child counts as selectable, in addition to the click listeners set on each row.
     */
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * One holder type serves both kinds of rows: child rows fill the event views, and header rows
     * fill only the header text and the indicator image.
     */
    static class ViewDataHolder {
        private TextView eventDateTextView;
        private TextView eventTimeTextView;
        private TextView eventNameTextView;
        private TextView instructorNameTextView;
        private ImageView calenderImage;
        private ImageView exclamationImage;
        private ImageView paidClassImage;
        private TextView updatedEventTextView;

        private TextView reserveTextView;

        private TextView slotTextView;
        private LinearLayout reserveLayout;
        private ImageView childcareImage;
        private TextView eventDurationTextView;
        private TextView instructorHeaderTextView;
        private ImageView expandedIndicatorTextView;
        private LinearLayout topLayout;
        private TextView seeDetailsTextView;
        private LinearLayout seeDetailsLayout;
    }


}
