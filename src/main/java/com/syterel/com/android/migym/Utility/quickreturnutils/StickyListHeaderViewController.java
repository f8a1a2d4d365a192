/*
 * Keeps a fixed date header above an event list, showing the date and weekday of the event at a
 * given list position. Colors are read once in the constructor and applied in
 * initializeStickyHeaderView, which must run before any other method, since they all use the views
 * it finds. The header text changes only when the date part of the start date differs from the
 * last one shown.
 */
package com.syterel.com.android.migym.Utility.quickreturnutils;

import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.adapters.EventAdapter;
import com.syterel.com.migym.memberme.R;

public class StickyListHeaderViewController {

    private View stickyHeaderView;
    private TextView stickyHeaderDateTextView;
    private TextView stickyHeaderDayOfWeekTextView;
    private String previousDateString;
    private String previousDateStringOfViewAttachedToTop;

    /**
     * -1 is only a placeholder; the constructor overwrites both values.
     */
    private int textColor = -1;
    private int secondaryColor = -1;

    public StickyListHeaderViewController() {
        secondaryColor = Utilities.getSecondaryColor();
        textColor = GymConfig.getInstance().getTheme_text_color();
    }

    public void initializeStickyHeaderView(View parentView) {
        stickyHeaderView = parentView.findViewById(R.id.sticky_header_view);
        stickyHeaderDateTextView = (TextView) parentView.findViewById(R.id.event_date_header_text_view);
        stickyHeaderDayOfWeekTextView = (TextView) parentView.findViewById(R.id.event_day_of_week_header_text_view);

        stickyHeaderView.setBackgroundColor(secondaryColor);
        stickyHeaderDateTextView.setTextColor(textColor);
        stickyHeaderDayOfWeekTextView.setTextColor(textColor);
        stickyHeaderView.setVisibility(View.VISIBLE);
        // Made not clickable and disabled, so taps on the header do nothing.
        stickyHeaderView.setClickable(false);
        stickyHeaderView.setEnabled(false);
    }

    public void setupStickyHeaderView(int firstVisibleItem, EventAdapter eventByDateAdapter ){
        Event data = eventByDateAdapter.getItem(firstVisibleItem);
        setupHeaderInTopOfListview(data);
    }

    public void setupHeaderInTopOfListview(Event data) {
        // The first ten characters of the start date are the comparison key. Events sharing them
        // skip the text update. A start date shorter than ten characters makes substring throw.
        String currentDate = data.getStartDate().substring(0, 10);
        if (!currentDate.equals(previousDateString)) {
            previousDateString = data.getStartDate().substring(0, 10);
            stickyHeaderDateTextView.setText(Utilities.getMonthDateFormat(data.getStartDate()));
            stickyHeaderDayOfWeekTextView.setText(data.getDayOfWeek());
        }
    }

    public void hideHeaderView(){
        // INVISIBLE keeps the header's layout space, unlike GONE, so the views around it do not
        // shift.
        stickyHeaderView.setVisibility(View.INVISIBLE);
    }

    public int getViewHeight(){
       // Returns 0 until the header has been laid out.
       int  viewHeight =  stickyHeaderView.getHeight();
       return viewHeight ;
    }
}
