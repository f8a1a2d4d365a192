/*
 * Renders each booked session as a list row and opens a class-details fragment when the row or its
 * status button is tapped. The constructor reads the theme colours once. getView and
 * getDropDownView both delegate to getCustomView, which inflates a row and caches its child views
 * in a ViewDataHolder the first time, then rebinds the status, texts and click handlers on every
 * call. The status label and button background depend on GymConstants.EZFacility and the item's
 * booking status. callNextFragment chooses the details fragment from the gym config's booking type
 * and adds it to mindbody_frame on the back stack.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindBodyClassDetailsFragment;
import com.syterel.com.migym.memberme.R;

import java.util.List;

/**
 * @Description list booked events of user
 */

public class ReservationListAdapter extends BaseAdapter {
    /**
     * Held as the caller passed it; getCount and getItem read this list directly.
     */
    private List<MindbodyReservationList> reservationLists;
    private Context context;
    private LayoutInflater mInflater;
    private GymConfig gymConfig;
    private int secondaryColor = -1;
    private int backgroundColor = -1;
    private int brandColor = -1;
    /**
     * Theme text colour at 0.6 alpha, used for the secondary texts: instructor, date, duration and
     * location.
     */
    private int appTextColorWithAlpha = 0;
    private int appTextColor = 0;
    /**
     * Used by callNextFragment for each details-fragment transaction.
     */
    private FragmentManager fm;
    /**
     * @param selectedGym         selected gym details
     * @param context             from pages
     * @param reservationLists    reservation set
     * @param fm                  fragment manager for next fragment calls
     */
    public ReservationListAdapter(Gym selectedGym, Context context,
                                  List<MindbodyReservationList> reservationLists, FragmentManager fm) {
        // All colours are read once here, so a theme change after construction does not reach
        // existing rows.
        this.context = context;
        this.reservationLists = reservationLists;
        this.fm = fm;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same GymConfig instance is read again in callNextFragment for the booking type.
        gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();
        brandColor= Utilities.brandColor();
        backgroundColor = Utilities.getBackgroundColor();
        secondaryColor = Utilities.getSecondaryColor();
        appTextColorWithAlpha = Utilities.setAlphaToColor(appTextColor,0.6f);
    }

    /**
     * @return ListView element
     */
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Dropdown rows use the same layout and binding as list rows.
        return getCustomView(position, convertView, parent);
    }

    /**
     * @return ListView element
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);


    }

    /**
     * @return ListView element
     */
    public View getCustomView(int position, View convertView,
                              ViewGroup parent) {
        // A row is inflated only when no recycled view is passed; a recycled row brings its holder
        // back from its tag.
        ViewDataHolder viewDataHolder = null;
        View listItem = convertView;
        if (listItem == null) {
            viewDataHolder = new ViewDataHolder();
            listItem = mInflater.inflate(
                    R.layout.ezfacility_schedule_list_item_by_instructor_child,
                    parent, false);
            viewDataHolder.tvReservationTime = (TextView) listItem
                    .findViewById(R.id.event_time_text_view);
            viewDataHolder.tvBookingStatus = (TextView) listItem
                    .findViewById(R.id.event_reservation_status_text_view);
            viewDataHolder.tvClassName = (TextView) listItem
                    .findViewById(R.id.event_name_text_view);
            viewDataHolder.tvInstructor = (TextView) listItem
                    .findViewById(R.id.instructor_text_view);
            viewDataHolder.lvStatus = (LinearLayout) listItem
                    .findViewById(R.id.reserveLayout);
            viewDataHolder.tvReservationDate = (TextView) listItem
                    .findViewById(R.id.event_date_text_view);
            viewDataHolder.tvTimeDuration = (TextView) listItem
                    .findViewById(R.id.event_duration_text_view);
            viewDataHolder.tvLocation = (TextView) listItem
                    .findViewById(R.id.event_location);
            viewDataHolder.bookIcon = ((ImageView) listItem
                    .findViewById(R.id.event_calendar_image_view));
            // Colours, icon image and location visibility are set only at inflation because they
            // do not vary between items.
            viewDataHolder.tvInstructor.setTextColor(appTextColorWithAlpha);
            viewDataHolder.tvReservationDate.setTextColor(appTextColorWithAlpha);
            viewDataHolder.tvTimeDuration.setTextColor(appTextColorWithAlpha);
            viewDataHolder.tvLocation.setTextColor(appTextColorWithAlpha);
            viewDataHolder.bookIcon.setColorFilter(appTextColor);
            viewDataHolder.tvBookingStatus.setTextColor(appTextColor);
            viewDataHolder.tvReservationTime.setTextColor(appTextColor);
            viewDataHolder.tvClassName.setTextColor(appTextColor);
            viewDataHolder.bookIcon.setImageResource(R.drawable.reserved_icon);
            viewDataHolder.tvLocation.setVisibility(View.VISIBLE);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            listItem.setTag(viewDataHolder);
        } else {
            viewDataHolder = (ViewDataHolder) listItem.getTag();
        }
        // position must be below getCount, that is the list size.
        final MindbodyReservationList reservationList = reservationLists.get(position);
        // Items built by the fragment hold "" for a missing status, so the value is non-null and
        // an empty status falls to the last branch below.
        String myBookingStatus = reservationList.getEventBookingStatus();
        // Default button background, set on every call. The scheduled, cancelled and waitlist
        // branches override it; the MyVolo branch and the last branch keep it.
        viewDataHolder.lvStatus.setBackground(Utilities.getBookItButtonBackground(appTextColor));
        // Compared case-insensitively. In this mode every row reads "reserved" whatever its
        // status.
        if(GymConstants.EZFacility.equalsIgnoreCase("MyVolo")){
            viewDataHolder.tvBookingStatus.setText(context.getResources().getString(R.string.reserved));
            viewDataHolder.lvStatus
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callNextFragment(reservationList.getEventId(),reservationList);
                        }
                    });
            // The whole row and its status button open the same details screen.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNextFragment(reservationList.getEventId(),reservationList);
                }
            });
        }else {
            // Each branch sets the icon's visibility because rows are recycled. Here it is shown
            // only for "scheduled" or "BOOKED", in any letter case.
            viewDataHolder.bookIcon.setVisibility(View.VISIBLE);
            if (myBookingStatus.equalsIgnoreCase("scheduled") || myBookingStatus.equalsIgnoreCase("BOOKED")) {
                viewDataHolder.lvStatus.setBackground(Utilities.getBookedButtonBackground(brandColor,secondaryColor));
                viewDataHolder.tvBookingStatus.setText(context
                        .getResources().getString(R.string.reserved));
                viewDataHolder.lvStatus
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNextFragment(reservationList.getEventId(), reservationList);
                            }
                        });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNextFragment(reservationList.getEventId(), reservationList);
                    }
                });
            } else if (myBookingStatus.equalsIgnoreCase("Reschedule") || myBookingStatus.equalsIgnoreCase("BOOKING_CANCELLED")) {
                // Both "Reschedule" and "BOOKING_CANCELLED" are shown as cancelled.
                viewDataHolder.bookIcon.setVisibility(View.GONE);
                viewDataHolder.tvBookingStatus.setText(context
                        .getResources().getString(R.string.reservation_cancelled));
                viewDataHolder.lvStatus.setBackground(Utilities.getCancelledButtonBackground(appTextColor));
                viewDataHolder.lvStatus
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNextFragment(reservationList.getEventId(), reservationList);
                            }
                        });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNextFragment(reservationList.getEventId(), reservationList);
                    }
                });
            }else if(myBookingStatus.equalsIgnoreCase("WAITLISTED")) {
                // Waitlisted rows get the waitlisted background and label.
                viewDataHolder.bookIcon.setVisibility(View.GONE);
                viewDataHolder.tvBookingStatus.setText(context.getResources().getString(R.string.reservation_waitlisted));
                viewDataHolder.lvStatus.setBackground(Utilities.getWaitListedButtonBackground(brandColor,secondaryColor));
                viewDataHolder.lvStatus
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNextFragment(reservationList.getEventId(), reservationList);
                            }
                        });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNextFragment(reservationList.getEventId(), reservationList);
                    }
                });
            }else if(myBookingStatus.equalsIgnoreCase("WAITLIST_AVAILABLE")){
                // Shares the waitlisted background but uses its own label.
                viewDataHolder.bookIcon.setVisibility(View.GONE);
                viewDataHolder.tvBookingStatus
                        .setText(context.getResources().getString(R.string.wait_list_available));
                viewDataHolder.lvStatus.setBackground(Utilities.getWaitListedButtonBackground(brandColor,secondaryColor));
                viewDataHolder.lvStatus
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNextFragment(reservationList.getEventId(),reservationList);
                            }
                        });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNextFragment(reservationList.getEventId(),reservationList);
                    }
                });
            }
            else {
                // Any other status, including "", gets a blank label, a hidden icon and the
                // default background, but stays clickable.
                viewDataHolder.bookIcon.setVisibility(View.GONE);
                viewDataHolder.tvBookingStatus.setText("");
                viewDataHolder.lvStatus
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNextFragment(reservationList.getEventId(), reservationList);
                            }
                        });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNextFragment(reservationList.getEventId(), reservationList);
                    }
                });
            }
        }

            // The text fields are filled for every row after the status branch, whichever branch
            // ran.
            viewDataHolder.tvClassName.setText(reservationList.getTitle());//Class name
            viewDataHolder.tvInstructor.setText(reservationList.getResourceName());//Class instructor
            viewDataHolder.tvLocation.setText(reservationList.getSiteName());//Class location
            viewDataHolder.tvReservationTime.setText(Utilities.getTimeFromDateTimeString(
                    reservationList.getStartTimeUTC(), context));//Class starting time
            // The duration is worked out from the stored start and end strings, and " min" is
            // appended.
            viewDataHolder.tvTimeDuration.setText(Utilities.getEventDuration(
                    reservationList.getStartTimeUTC(),
                    reservationList.getEndTimeUTC()) + " min");// Duration of class
            viewDataHolder.tvReservationDate.setText(Utilities
                    .getBookingDate(reservationList.getStartTimeUTC(), context));//Class start date

        return listItem;
    }

    /**
     * @param eventId             event id
     * @param mindbodyReservationList Current reserved list
     */
    private void callNextFragment(String eventId,MindbodyReservationList mindbodyReservationList){
        // A booking type of MIND_BODY, in any case, opens the Mindbody details fragment; a null or
        // any other type opens the EZFacility one, which also receives eventId.
        FragmentTransaction ft = fm.beginTransaction();
        if (gymConfig.getBooking_type() != null
                && gymConfig.getBooking_type().equalsIgnoreCase(GymConstants.MIND_BODY)) {
            MindBodyClassDetailsFragment fragment = new MindBodyClassDetailsFragment(mindbodyReservationList,true);
            ft.add(R.id.mindbody_frame, fragment, "ReservationList");
        } else {
            EZFacilityMindBodyClassDetailsFragment fragment =
                    new EZFacilityMindBodyClassDetailsFragment(eventId,mindbodyReservationList,true);
            ft.add(R.id.mindbody_frame, fragment, "ReservationList");
        }
        // Both fragments are added on top of mindbody_frame with a back-stack entry, so Back
        // returns to this list.
        ft.addToBackStack("ReservationList").commit();
    }
    @Override
    public int getCount() {
        return reservationLists.size();
    }

    @Override
    public MindbodyReservationList getItem(int position) {
        return reservationLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids are not stable when the list changes.
        return position;
    }

    /**
     *  nested class caching the views of a list item
     */
    public static class ViewDataHolder {
        /**
         * Filled once when a row is inflated, then reused whenever that row is recycled.
         */
        private TextView tvReservationTime;
        private TextView tvBookingStatus;
        private TextView tvClassName;
        private TextView tvInstructor;
        private LinearLayout lvStatus;
        private TextView tvReservationDate;
        private TextView tvTimeDuration;
        private TextView tvLocation;
        private ImageView bookIcon;
    }

}
