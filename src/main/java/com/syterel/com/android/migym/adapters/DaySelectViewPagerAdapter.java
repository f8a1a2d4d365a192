package com.syterel.com.android.migym.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.View.Views.DaySelectFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  This view pager adapter holds one DaySelectFragment per week of a date range.
 */
public class DaySelectViewPagerAdapter extends FragmentStatePagerAdapter
        implements DaySelectFragment.DaySelectInterface {

    /**
     * Day-level key used to compare dates while ignoring time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Day length assumes no DST shift, so a range crossing one can be off by an hour before the
     * rounding down.
     */
    private static final int SECONDS_PER_DAY = 86400;
    private static final int DAYS_PER_WEEK = 7;
    /**
     * Built once in the constructor; getCount and getItem index straight into this list.
     */
    private List<DaySelectFragment> fragments;   //  caches the fragments for all pages
    private DaySelectPagerInterface listener;
    private TextView selectedLabel;

    public DaySelectViewPagerAdapter(FragmentManager supportFragmentManager, Date startingDate,
                                     Date endingDate, List<Event> events) {
        super(supportFragmentManager);

        Set<String> eventDateSet = new HashSet<>();
        // Keys are whole dates (yyyyMMdd), so an event marks only its own day.
        // Null or empty events give an empty set and no markers.
        if(events!=null && events.size() > 0) {
            for(int j=0; j<events.size(); j++) {
                eventDateSet.add(dateFormat.format(
                        events.get(j).getStartingDate()));
            }
        }

        generateDaySelectFragmentsForDateRange(startingDate, endingDate, eventDateSet);
    }

    /**
     * Get the fragment for a given page
     * @return Fragment
     * @param position of the desired page
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     *  Get the number of pages in the view pager
     * @return Number of pages in DaySelectViewPager
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * @return index of current week in the cache of DaySelectFragments
     */
    public int getIndexForCurrentWeek() {
        // Returns the first page whose fragment reported itself as the current week.
        for(int i=0; i < fragments.size(); i++) {
            DaySelectFragment f = fragments.get(i);
            if(f.isCurrentWeek()) {
                return i;
            }
        }
        return 0;          // If no week is current week, directly return to the first page
    }

    public void setDaySelectListener(DaySelectPagerInterface listener) {
        this.listener = listener;
    }

    /**
     * Creates one DaySelectFragment for each week between the given dates.
     * @param startingDate first date of the range
     * @param endingDate last date of the range
     * @param eventDateSet dates (yyyyMMdd) that have events
     */
    private void generateDaySelectFragmentsForDateRange(Date startingDate, Date endingDate,
                                                        Set<String> eventDateSet) {
        // Default time zone and locale, so the first day of the week follows the device locale.
        Calendar calendar = Calendar.getInstance();

        // Get the difference of dates, from the start of the starting day
        calendar.setTime(startingDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dateDiff = endingDate.getTime() - calendar.getTimeInMillis();

        // Whole days plus the ending day itself, whatever the times of day, eg. Saturday 10:00 to
        // Sunday 09:00 returns 2 days and 2 weeks and 2 hours returns 15 days
        double daysBetweenDates = Math.floor(dateDiff / 1000 / (double)SECONDS_PER_DAY) + 1;

        // Count days from starting day to the end of this week.
        // DAY_OF_WEEK is 1 based, Sunday being 1 in the US locale.
        int getDayOfTheWeek =  calendar.get(Calendar.DAY_OF_WEEK);    //  Starts from 1
        // Counts the start day itself; a Sunday start leaves 7, a Saturday start leaves 1.
        int numberOfDaysLeftInTheStartingWeek = DAYS_PER_WEEK - (getDayOfTheWeek - 1);

        // Calculate number of weeks in the given date range
        int numberOfViews = (int)Math.ceil(
                ((daysBetweenDates - numberOfDaysLeftInTheStartingWeek)
                        / DAYS_PER_WEEK)) + 1;

        // Example: Wednesday start (4) leaves 4 days; a 15-day range gives ceil(11 / 7) + 1 = 3
        // pages.
        this.fragments = new ArrayList<>(numberOfViews);
        // Zero based weekday of the start date, passed on to isTodayIncludedInCurrentWeek.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        for(int i=0; i < numberOfViews; i++) {
            boolean isEnding = (i == numberOfViews - 1);
            Date dateToSeedView;
            DaySelectFragment.DayRelation dayRelation;

            // Three cases
            if(i == 0) {
                dateToSeedView = startingDate;
                dayRelation = DaySelectFragment.DayRelation.StartingDate;
            } else if (isEnding) {
                dateToSeedView = endingDate;
                dayRelation = DaySelectFragment.DayRelation.EndingDate;
            } else {
                // Middle pages are seeded exactly i weeks after the start, keeping its weekday.
                calendar.setTime(startingDate);
                calendar.add(Calendar.WEEK_OF_YEAR, i);
                dateToSeedView = calendar.getTime();
                dayRelation = DaySelectFragment.DayRelation.NoStartNoEnd;
            }

            // Process CurrentWeek
            boolean isCurrentWeek = isTodayIncludedInCurrentWeek(dateToSeedView, calendar, weekday);
            DaySelectFragment daySelectFragment = DaySelectFragment.newInstance(dateToSeedView,
                    dayRelation, this, eventDateSet, isCurrentWeek);

            fragments.add(daySelectFragment);

        }
    }

    /**
     *
     * @param startDate
     * @param calendar
     * @param weekday
     * @return true if today is included in the week indicated by the startDate
     */
    private boolean isTodayIncludedInCurrentWeek(Date startDate, Calendar calendar, int weekday) {
        boolean isCurrentWeek = false;
        Date dayToCheck = startDate;
        calendar.setTime(dayToCheck);
        // Checks every day of the week holding the seed date, from its first day to its last.
        calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        for(int i=0; i< DAYS_PER_WEEK; i++, calendar.add(Calendar.DATE, 1)) {
            // Today is reread each loop, so a check spanning midnight compares against the new
            // day.
            Date today = new Date();
            if(dateFormat.format(calendar.getTime()).equals(dateFormat.format(today))) {
                isCurrentWeek = true;
                break;
            }
        }
        return isCurrentWeek;
    }

    /**
     * Save the last label that is selected to show the appropriate selected/deselected date.
     * @param newSelectedLabel Date label in UI that is selected
     */
    @Override
    public void didSelectLabelForDate(TextView newSelectedLabel, Date date) {
        // Deselect the previous selected label and style UI accordingly
        DaySelectFragment.styleDeselectedLabel(selectedLabel);

        // Update the reference for the newly selected label
        this.selectedLabel = newSelectedLabel;

        // Send date info to host activity
        listener.didSelectDate(date);
    }

    /**
     * Save the first label that is selected to show the appropriate selected/deselected date.
     * @param newSelectedLabel Date label in UI that is selected
     */
    @Override
    public void firstSelectedLabelForDate(TextView newSelectedLabel, Date date) {
        // Initial selection skips deselection because no previous label exists yet.
        this.selectedLabel = newSelectedLabel;

        // Autoscroll to the week including the day in the list
        int currentWeekIndex = getIndexForCurrentWeek();
        listener.didLocateCurrentWeekIndex(currentWeekIndex);
    }


    /**
     * Callbacks to the host for the located current week and the selected date.
     */
    public interface DaySelectPagerInterface {
        public void didLocateCurrentWeekIndex(int index);
        public void didSelectDate(Date date);
    }
}
