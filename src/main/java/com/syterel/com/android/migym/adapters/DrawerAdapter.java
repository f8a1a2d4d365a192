/*
 * Fills a navigation drawer list with rows, each showing a name, an optional icon and an optional
 * notification badge. getView binds each row and attaches click handlers. The rows whose names
 * match specific resource titles get special behaviour: the tell-a-friend row opens a share
 * chooser, and the bookings row sets a global flag before navigating. Every other row finishes the
 * current activity and starts its row's class. Badge display depends on an admin flag read from a
 * file and on a per-gym notification count from preferences. The constructor requires the context
 * to be an Activity that also implements ClickListenerInterface.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.DrawerRow;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.controller.FavoriteController;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    /**
     * The list is replaced wholesale by the constructor and addRows, and getItem and getCount read
     * it directly.
     */
    private ArrayList<DrawerRow> rows = new ArrayList<DrawerRow>();
    private Context context;
    private DrawerLayout mDrawerLayout;
    private Activity activity;
    private String fileText;
    private ClickListenerInterface clickListener;
    /**
     * Used as a file name with Utilities.getStringFromFile and saveStringsToFile, not as a view
     * tag.
     */
    private String tagPushEnable = "push";
    private GymConfig gymConfig;
    private final GymManager gymManager;
    private final Gym selectedGym;

    public interface ClickListenerInterface {
        void onDrawerItemLongClickListener(DrawerRow row);
    }

    /**
     * Both casts of context throw ClassCastException unless it is an Activity implementing
     * ClickListenerInterface.
     */
    public DrawerAdapter(ArrayList<DrawerRow> r, Context context, DrawerLayout mDrawerLayout) {
        this.rows = r;
        this.context =context;
        this.mDrawerLayout=mDrawerLayout ;
        activity=(Activity)context;

        fileText =  Utilities.getStringFromFile(context, tagPushEnable);
        clickListener = (ClickListenerInterface) context;
        gymConfig= GymConfig.getInstance();
        gymManager=GymManager.getInstance(context);
        // The selected gym is captured once here, so a gym chosen after construction does not
        // change the badge count.
        selectedGym = gymManager.getSelectedGym();
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String rowName = "";
        View v = convertView;
        final DrawerRow row = (DrawerRow) getItem(position);
        if(v == null){
            // Recycled views are reused, so every branch below must reset visibility, text size
            // and listeners, or a recycled row keeps stale state.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        // The row stored here is read back in onClick to find the activity class to open.
        v.setTag(getItem(position));

        LinearLayout ll =(LinearLayout) v.findViewById(R.id.drawerLinearLayout);
        ll.setBackgroundColor(Utilities.getBackgroundColor());

        ll.setClickable(true);

        final Button notificationIcon =(Button) v.findViewById(R.id.notification_icon);

        // A null name gives "Home" only at position 0, and an empty string elsewhere, so that row
        // matches none of the title checks below.
        if (row.name != null){
            rowName = row.name.toString().trim();
        } else if(position == 0) {
            rowName = "Home";
        }

        // Returning false leaves the long press unconsumed, so releasing afterwards can also fire
        // the click handler.
        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onDrawerItemLongClickListener((DrawerRow) getItem(position));
                return false;
            }
        });

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The schedule and favourites scroll states are reset on any drawer tap, including
                // the share row.
                ScheduleController.resetScheduleListViewScrollingState();
                FavoriteController.resetFavoriteListViewScrollingState();
                try {
                    // A null row name matches no title here and falls through to the
                    // navigation branch.
                    if(context.getResources().getString(R.string.slider_tell_friend_title).equals(((DrawerRow) getItem(position)).name)){
                        String tellAFriendString = gymConfig.getTellAFriendCopy();
                        String shareBody;
                        if(tellAFriendString == null  || tellAFriendString.equals("")) {
                            shareBody = context.getResources().getString(R.string.tell_friend_text);
                        }else {
                            shareBody = tellAFriendString;
                        }
						// The app name placeholder comes from a separate resource for one cloud
						// directory. In both branches, {link} becomes the store URL string
						// followed by the package name.
						if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
							shareBody = shareBody.replace("{app}", context.getResources().getString(R.string.tell_a_friend_share_name_corepower));
							shareBody = shareBody.replace("{link}", context.getResources().getString(R.string.playStoreUrl)+context.getPackageName());
						}else {
							shareBody = shareBody.replace("{app}", context.getResources().getString(R.string.app_name));
							shareBody = shareBody.replace("{link}", context.getResources().getString(R.string.playStoreUrl)+context.getPackageName());
						}
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // The share branch neither closes the drawer nor finishes the activity.
                        activity.startActivity(Intent.createChooser(sharingIntent,"Share using"));
                    }
                    else
                    {
                        // The flag and the cleared event are set before navigation so that the
                        // next screen sees them.
                        if(context.getResources().getString(R.string.slider_my_bookings_title).equals(((DrawerRow) getItem(position)).name)) {
                            GymConstants.IS_RESERVATIONS_LIST= true;
                            GymManager.getInstance(context).setSelectedEvent(null);
                        }

                        Class<?> newActivityClass =((DrawerRow) v.getTag()).clss;
                        String activityClass = newActivityClass.getName();
                        // The comparison uses != on String references, so navigation is skipped
                        // only when both refer to the same String object.
                        if(activityClass != GymManager.CURRENT_OPEN_ACTIVITY) {
                            // isHomeScreen returns false only for the home class when the default
                            // screen is the schedule and the chain is the Jazzercise app, so that
                            // row starts nothing.
                            if(isHomeScreen(activityClass)){
                                hideNotificationIcons(notificationIcon, activityClass);


                                Log.d("newActivityClass", "" + newActivityClass.getName());
                                Intent intent=new Intent(context,newActivityClass);

                                if (intent!=null){
                                    // The current activity is finished before the new one starts,
                                    // so drawer navigation does not stack screens.
                                    activity.finish();
                                    activity.startActivity(intent);
                                    if(context.getResources().getString(R.string.slider_location_title).equals(((DrawerRow) getItem(position)).name)) {

                                        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                                    }
                                }

                            }
                        }

                        // The drawer closes even when navigation was skipped.
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });
        // For admins, the notification row shows an empty sized badge. For others, it shows the
        // stored count, and every other row hides the badge.
        if(rowName.equalsIgnoreCase(context.getResources().getString(R.string.slider_notification_title)) && Utilities.getStringFromFile(context, GymConstants.ADMIN).toString().trim().equalsIgnoreCase(GymConstants.TRUE)) {
            setNotificationIcon(notificationIcon);

        }else if(rowName.equalsIgnoreCase(context.getResources().getString(R.string.slider_notification_title))) {
            displayNotificationCount(notificationIcon);
        } else {

            notificationIcon.setVisibility(View.GONE);
        }

        TextView name = (TextView)v.findViewById(R.id.text);
        name.setText(row.name);
        name.setTextColor(GymConfig.getInstance().getTheme_text_color());
        // Rows whose trimmed name starts with "Version" use 12sp, and all other rows use 14sp.
        if(rowName.startsWith("Version")){
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        } else {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        }

        ImageView icon = (ImageView)v.findViewById(R.id.icon);
        // An icon of -1 means no icon. INVISIBLE keeps the icon's space so that names stay aligned
        // across rows.
        if (row.icon!=-1)
        {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(row.icon);
            icon.setColorFilter(gymConfig.getIconTintColor());
		}else{
			   icon.setVisibility(View.INVISIBLE);
		}
        return v;
    }

    /**
     * The count is 0 when no gym was selected, and a count of 0 or less hides the badge. For
     * example, a count of 3 shows a rounded brand-coloured badge with "3".
     */
    private void displayNotificationCount(Button notificationIcon) {
        int notificationCount = 0;
        if (selectedGym!=null) {
            notificationCount = Preferences.getNotificationsCount(context, selectedGym.getGymResultId());
        }
        if (notificationCount>0) {
            int newWidth= (int) Utilities.convertDpToPixel(0, context);
            int newHeight= (int) Utilities.convertDpToPixel(20, context);
            notificationIcon.getLayoutParams().height = newHeight;
            notificationIcon.getLayoutParams().width = newWidth;
            notificationIcon.setVisibility(View.VISIBLE);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(gymConfig.getBrandColor()); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(20);
            notificationIcon.setBackground(gd);
            notificationIcon.setText("" + notificationCount);
            notificationIcon.setTextColor(gymConfig.getTheme_text_color());
        } else {
            notificationIcon.setVisibility(View.GONE);
        }
    }

    private boolean isHomeScreen(String activity) {
        return !(GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(GymConfig.getInstance().getDefault_screen()) && GymConstants.JAZZERCISE_APP
                .equalsIgnoreCase(GymConfig.getInstance().getChain_name()) && activity.toString().trim()
                .equalsIgnoreCase(GymConstants.HOME_CLASS_NAME));
    }

    /**
     * Sizes and shows the badge only. It sets no text or background, so those come from the layout
     * or from recycled state.
     */
    private void setNotificationIcon(Button notificationIcon) {
        int newWidth= (int) Utilities.convertDpToPixel(0, context);
        int newHeight= (int) Utilities.convertDpToPixel(20, context);
        notificationIcon.getLayoutParams().height = newHeight;
        notificationIcon.getLayoutParams().width = newWidth;
        notificationIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Opening the admin notification screen hides the badge and writes the zero string into the
     * push file.
     */
    private void hideNotificationIcons(Button notificationIcon, String activity) {
        if(activity.trim().equalsIgnoreCase(GymConstants.ADMIN_NOTIFIOCATION_CLASS_NAME)) {
            notificationIcon.setVisibility(View.GONE);
            Utilities.saveStringsToFile(GymConstants.ZERO_STRING, tagPushEnable, context);
        }
    }

    /**
     * Only the list reference is swapped. This method does not notify the list view of the change.
     */
    public void addRows(ArrayList<DrawerRow> rows)
    {
        this.rows = rows;
    }

}
