/*
 * Shows one week as seven day and date labels, Sunday to Saturday, built around a seed date.
 * newInstance stores the seed date, its DayRelation, the listener, the event date set and the
 * current-week flag. onCreateView then copies theme colors into static fields, setupViews collects
 * the views, and setDaysForWeek fills each slot outward from the seed. Days with no entry in the
 * event set stop taking clicks and hide their dot, and days before a starting date or after an
 * ending date are dimmed. If a shown day is today it is selected and reported through
 * firstSelectedLabelForDate, and later taps reach didSelectLabelForDate through onClick.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Provide a day selection controller.
 */
public class DaySelectFragment extends Fragment implements View.OnClickListener
{
    /**
     * Tags stored on date labels. setupViews gives every date label the not-today tag,
     * selectedFirstDateForIndex switches today's label to the today tag, and styleDeselectedLabel
     * compares against it to choose a text color.
     */
    private static final String TAG_DATE_IS_NOT_TODAY = "tag_date_is_not_today";
    private static final String TAG_DATE_IS_TODAY = "tag_date_is_today";
    /**
     * Each instance keeps the set passed to its own newInstance call. Entries are
     * yyyyMMdd date strings such as "20240107", so an event marks only its own date.
     */
    private Set<String> eventDateSet ;

    /**
     * Must be non-null before onCreateView, because displayOrHideEventDotsView calls contains on
     * it for every one of the seven days.
     */
    public void setEventDateSet(Set<String> eventDateSet) {
        this.eventDateSet = eventDateSet;
    }

    /**
     * StartingDate disables the days before the seed, EndingDate disables the days after it, and
     * NoStartNoEnd disables none.
     */
    public enum DayRelation
    {
        StartingDate, EndingDate, NoStartNoEnd
    }

    /**
     * These colors are static, so all instances share them and each onCreateView overwrites them;
     * the static styleDeselectedLabel reads them. highlightColor holds -1 until the first
     * onCreateView assigns the brand color.
     */
    private static int appTextColor;
    private static int highLightedTextColor;
    private static int appTertiaryColor;
    private static int highlightColor = -1;

    /**
     * The label that currently has the highlight circle; it is null until the first selection, and
     * styleDeselectedLabel ignores null.
     */
    private TextView selectedDateLabel;

    private Date seedDate;
    private DayRelation seedRelation;
    private DaySelectInterface listener;
    private boolean isCurrentWeek;

    /**
     * Indexed 0 for Sunday through 6 for Saturday, in step with dayLabels, dateLabels and
     * eventDotImages; monthLabels holds a single label.
     */
    private List<Date> dates;
    private List<TextView> monthLabels;
    private List<TextView> dayLabels ;
    private List<TextView> dateLabels ;
    private List<ImageView> eventDotImages;

    public static DaySelectFragment newInstance(Date seedDate, DayRelation seedDateRelation, DaySelectInterface listener, Set<String> eventDateSet, boolean currentWeek)
    {
        DaySelectFragment daySelectFragment = new DaySelectFragment();

        daySelectFragment.setSeedDate(seedDate, seedDateRelation);
        daySelectFragment.setListener(listener);
        daySelectFragment.setEventDateSet(eventDateSet);
        daySelectFragment.isCurrentWeek = currentWeek;

        return daySelectFragment;
    }

    /**
     * A deselected label loses its circle background and returns to the app text color, or to the
     * brand color if it carries the today tag. The label must have a non-null tag, as every date
     * label set up here does.
     */
    public static void styleDeselectedLabel(TextView label)
    {
        if (label != null)
        {
            //a label for the current day keeps the highlight color when deselected
            if(label.getTag().equals(TAG_DATE_IS_TODAY)){
                label.setTextColor(highlightColor);
            }
            else{
                label.setTextColor(appTextColor);
            }
            label.setBackground(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_day_select, container, false);
        GymConfig gymConfig = GymConfig.getInstance();
        // Colors must be read before setupViews, which applies highlightColor to the dots and
        // appTextColor to the labels.
        appTextColor = gymConfig.getTheme_text_color();
        highLightedTextColor = Utilities.getTitleTextColor();
        // The app text color at 60% alpha, used by disableDateIndex to dim dates outside the
        // allowed range.
        appTertiaryColor = Utilities.setAlphaToColor(appTextColor, 0.60f);
        highlightColor = gymConfig.getBrandColor();
        setupViews(rootView);
        // Depends on the lists built by setupViews, so the order of these two calls matters.
        setDaysForWeek();
            return rootView;
    }

    public void setListener(DaySelectInterface listener)
    {
        this.listener = listener;
    }

    public void setSeedDate(Date date, DayRelation relation)
    {
        this.seedDate = date;
        this.seedRelation = relation;
    }

    /**
     * Returns the value passed to newInstance, or true once setDaysForWeek has found today in this
     * week.
     */
    public boolean isCurrentWeek(){
        return isCurrentWeek;
    }

    /**
     * Every list is built in Sunday-to-Saturday order, because setDaysForWeek indexes them with
     * Calendar.DAY_OF_WEEK minus one.
     */
    private void setupViews(ViewGroup root)
    {
        TextView daySunday = (TextView) root.findViewById(R.id.day_select_sunday_day);
        TextView dayMonday = (TextView) root.findViewById(R.id.day_select_monday_day);
        TextView dayTuesday = (TextView) root.findViewById(R.id.day_select_tuesday_day);
        TextView dayWednesday = (TextView) root.findViewById(R.id.day_select_wednesday_day);
        TextView dayThursday = (TextView) root.findViewById(R.id.day_select_thursday_day);
        TextView dayFriday = (TextView) root.findViewById(R.id.day_select_friday_day);
        TextView daySaturday = (TextView) root.findViewById(R.id.day_select_saturday_day);

        ImageView eventDotSunday = (ImageView) root.findViewById(R.id.event_dot_sunday);
        // SRC_ATOP tints only the dot's drawn pixels, so each dot keeps its shape and takes the
        // brand color.
        eventDotSunday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotMonnday = (ImageView) root.findViewById(R.id.event_dot_monday);
        eventDotMonnday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotTuesday = (ImageView) root.findViewById(R.id.event_dot_tuesday);
        eventDotTuesday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotWednesday = (ImageView) root.findViewById(R.id.event_dot_wednesday);
        eventDotWednesday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotThursday = (ImageView) root.findViewById(R.id.event_dot_thursday);
        eventDotThursday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotFriday = (ImageView) root.findViewById(R.id.event_dot_friday);
        eventDotFriday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        ImageView eventDotSaturday = (ImageView) root.findViewById(R.id.event_dot_saturday);
        eventDotSaturday.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

        this.eventDotImages = new ArrayList<>();
        this.eventDotImages.add(eventDotSunday);
        this.eventDotImages.add(eventDotMonnday);
        this.eventDotImages.add(eventDotTuesday);
        this.eventDotImages.add(eventDotWednesday);
        this.eventDotImages.add(eventDotThursday);
        this.eventDotImages.add(eventDotFriday);
        this.eventDotImages.add(eventDotSaturday);

        TextView displayMonth = (TextView) root.findViewById(R.id.display_month);
        displayMonth.setTextColor(appTextColor);
        monthLabels = new ArrayList<>();
        monthLabels.add(displayMonth);

        dayLabels = new ArrayList<>(7);
        dayLabels.add(daySunday);
        dayLabels.add(dayMonday);
        dayLabels.add(dayTuesday);
        dayLabels.add(dayWednesday);
        dayLabels.add(dayThursday);
        dayLabels.add(dayFriday);
        dayLabels.add(daySaturday);

        // Both the day and the date label of a column take clicks here; displayOrHideEventDotsView
        // and disableDateIndex may remove them later.
        for (TextView tv : dayLabels)
        {
            tv.setOnClickListener(this);
            tv.setTextColor(appTextColor);

        }

        TextView dateSunday = (TextView) root.findViewById(R.id.day_select_sunday_date);
        dateSunday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateMonday = (TextView) root.findViewById(R.id.day_select_monday_date);
        dateMonday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateTuesday = (TextView) root.findViewById(R.id.day_select_tuesday_date);
        dateTuesday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateWednesday = (TextView) root.findViewById(R.id.day_select_wednesday_date);
        dateWednesday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateThursday = (TextView) root.findViewById(R.id.day_select_thursday_date);
        dateThursday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateFriday = (TextView) root.findViewById(R.id.day_select_friday_date);
        dateFriday.setTag(TAG_DATE_IS_NOT_TODAY);

        TextView dateSaturday = (TextView) root.findViewById(R.id.day_select_saturday_date);
        dateSaturday.setTag(TAG_DATE_IS_NOT_TODAY);

        dateLabels = new ArrayList<>(7);
        dateLabels.add(dateSunday);
        dateLabels.add(dateMonday);
        dateLabels.add(dateTuesday);
        dateLabels.add(dateWednesday);
        dateLabels.add(dateThursday);
        dateLabels.add(dateFriday);
        dateLabels.add(dateSaturday);

        for (TextView tv : dateLabels)
        {
            tv.setOnClickListener(this);
            tv.setTextColor(appTextColor);
        }
    }

    /**
     * Places the seed in its weekday slot, then walks backward and forward one day at a time,
     * filling labels, dates, dots and selection state.
     */
    private void setDaysForWeek()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(seedDate);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6; a seed on
        // a Wednesday gives index 3.
        int givenDayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        dates = new ArrayList<>(7);

        // The list is filled with nulls first so that set can write any index in any order.
        for (int i = 0; i < 7; i++)
            dates.add(null);

        dates.set(givenDayIndex, seedDate);

        TextView seedDateLabel = dateLabels.get(givenDayIndex);
        seedDateLabel.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        displayOrHideEventDotsView(calendar, givenDayIndex);

        // The seed day is checked for today whatever the relation, so it is never disabled.
        selectLabelIfToday(givenDayIndex, seedDate);

        if (givenDayIndex > -1)
        {
            Date previousDate = seedDate;
            // The calendar is reset to the seed because each loop step moves it.
            calendar.setTime(previousDate);

            // For a Wednesday the 10th (index 3) the loop writes Tuesday 9, Monday 8 and Sunday 7.
            // Calendar.add rolls over months, so a Tuesday the 1st shows the last day of the
            // previous month on Monday.
            for (int i = givenDayIndex - 1; i > -1; i--)
            {
                //adjust the calendar going backward
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                TextView previousDateLabel = dateLabels.get(i);
                previousDateLabel.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                dates.set(i, calendar.getTime());
                displayOrHideEventDotsView(calendar, i);

                // With a starting date, the earlier days are dimmed and made unclickable after
                // their dot was checked, so their dot stays hidden even when an event exists.
                if (seedRelation == DayRelation.StartingDate)
                {
                    disableDateIndex(i);
                }
                else
                {
                    selectLabelIfToday(i, calendar.getTime());
                }
            }
        }

        if (givenDayIndex < 7)
        {
            Date succeedingDate = seedDate;
            // The backward loop moved the calendar, so it returns to the seed before walking
            // forward.
            calendar.setTime(succeedingDate);


            // For a Wednesday the 10th the loop writes Thursday 11, Friday 12 and Saturday 13.
            for (int i = givenDayIndex + 1; i < 7; i++)
            {
                //adjust the calendar moving forward
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                TextView succeedingDateLabel = dateLabels.get(i);
                succeedingDateLabel.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                dates.set(i, calendar.getTime());
                displayOrHideEventDotsView(calendar, i);

                if (seedRelation == DayRelation.EndingDate)
                {
                    disableDateIndex(i);
                }
                else
                {
                    selectLabelIfToday(i, calendar.getTime());
                }
            }
        }
    }

    /**
     * When the day has no event, both labels lose their click listeners and the dot is hidden;
     * when it has one, the dot and listeners stay as set up, so only event days can be tapped.
     */
    private void displayOrHideEventDotsView(Calendar calendar, int i) {
        ImageView eventDotsView = eventDotImages.get(i);
        // The key is built in the default time zone, so a date such as 7 January 2024 becomes
        // "20240107" to match the set's format.
        String dateString = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
        if(!eventDateSet.contains(dateString)){
            TextView dayLabel = dayLabels.get(i);
            TextView dateLabel = dateLabels.get(i);
            dayLabel.setOnClickListener(null);
            dateLabel.setOnClickListener(null);
            eventDotsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the month label to the month of the given date on every call, so it ends up showing the
     * month of the last date passed here. If the date is today, it then selects that slot.
     */
    private void selectLabelIfToday(int labelIndex, Date potentiallyToday)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = new GregorianCalendar();
        cal.setTime(potentiallyToday);


        String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        TextView monthTextView = monthLabels.get(0);
        monthTextView.setText(monthName);
        Date today = new Date();
        // Comparing the yyyyMMdd strings ignores time of day, so any time on the same calendar
        // date counts as today.
        boolean isToday = df.format(potentiallyToday).equals(df.format(today));

        if (isToday)
        {
            // Only ever set to true here; a week without today keeps the value passed to
            // newInstance.
            this.isCurrentWeek = true;
            selectedFirstDateForIndex(labelIndex);
        }
    }

    /**
     * Removes both click listeners, keeps the day name in the normal text color, dims the date to
     * the tertiary color and hides the dot.
     */
    private void disableDateIndex(int labelIndex)
    {
        TextView dayLabel = dayLabels.get(labelIndex);
        TextView dateLabel = dateLabels.get(labelIndex);
        ImageView eventDotsView = eventDotImages.get(labelIndex);

        dayLabel.setOnClickListener(null);
        dateLabel.setOnClickListener(null);
        dayLabel.setTextColor(appTextColor);
        dateLabel.setTextColor(appTertiaryColor);
        eventDotsView.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void styleSelectedLabel(TextView dateLabel)
    {
        // The previous label is restored first, so only one circle shows; selecting the same label
        // again deselects and then reselects it.
        styleDeselectedLabel(selectedDateLabel);
        selectedDateLabel = dateLabel;

        // A new oval in the brand color is drawn behind the selected date.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(highlightColor);

        dateLabel.setTextColor(highLightedTextColor);
        dateLabel.setBackground(circle);
    }

    /**
     * The listener is told before the styling changes and must be non-null.
     */
    private void selectedDate(TextView dateLabel, Date date)
    {
        listener.didSelectLabelForDate(dateLabel, date);
        styleSelectedLabel(dateLabel);
    }

    private void selectedFirstDateForIndex(int labelIndex)
    {
        TextView selectedLabel = dateLabels.get(labelIndex);
        // Tagging before any later deselection lets today's date keep the brand color once another
        // day is picked.
        selectedLabel.setTag(TAG_DATE_IS_TODAY);
        Date selectedDate = dates.get(labelIndex);

        // Runs during onCreateView through setDaysForWeek, so the listener gets this callback
        // before any tap.
        listener.firstSelectedLabelForDate(selectedLabel, selectedDate);
        styleSelectedLabel(selectedLabel);
    }

    @Override
    public void onClick(View v)
    {
        // The day and date labels of a column map to the same slot, and only labels that still
        // have listeners deliver clicks.
        switch (v.getId())
        {
            case R.id.day_select_sunday_date:
            case R.id.day_select_sunday_day:
                selectedDate(dateLabels.get(0), dates.get(0));
                break;
            case R.id.day_select_monday_date:
            case R.id.day_select_monday_day:
                selectedDate(dateLabels.get(1), dates.get(1));
                break;
            case R.id.day_select_tuesday_date:
            case R.id.day_select_tuesday_day:
                selectedDate(dateLabels.get(2), dates.get(2));
                break;
            case R.id.day_select_wednesday_date:
            case R.id.day_select_wednesday_day:
                selectedDate(dateLabels.get(3), dates.get(3));
                break;
            case R.id.day_select_thursday_date:
            case R.id.day_select_thursday_day:
                selectedDate(dateLabels.get(4), dates.get(4));
                break;
            case R.id.day_select_friday_date:
            case R.id.day_select_friday_day:
                selectedDate(dateLabels.get(5), dates.get(5));
                break;
            case R.id.day_select_saturday_date:
            case R.id.day_select_saturday_day:
                selectedDate(dateLabels.get(6), dates.get(6));
                break;
            default:
                break;
        }
    }

    /**
     * didSelectLabelForDate reports taps; firstSelectedLabelForDate reports the automatic
     * selection of today while the week is built.
     */
    public interface DaySelectInterface
    {
        void didSelectLabelForDate(TextView textView, Date date);

        void firstSelectedLabelForDate(TextView textView, Date date);
    }
}
