/*
 * Styles an Activity's support ActionBar and fills it with one of several custom title layouts.
 * The constructor applies the common look: up indicator, brand-colored bar and status bar color. A
 * screen then calls one title method, which inflates its own layout with setCustomView and then
 * finds and fills that layout's views, so each call replaces the previous layout. Colors come from
 * Utilities and the chain name from GymConfig. Most click handlers toggle the start-side
 * DrawerLayout and then run Utilities.checkkeyBoardVisible; the member card buttons instead start
 * another Activity and finish the owning one.
 */
package com.syterel.com.android.migym.Utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.Views.BarcodeCreateActivity;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.MultipleBarcodeActivity;
import com.syterel.com.migym.memberme.R;

public class ToolbarUtils {
    /**
     * Static, so every instance shares the last Activity passed to a constructor; the static
     * setStatusbarcolorToBrandcolor and most click listeners act on whichever Activity built the
     * most recent ToolbarUtils, not necessarily the one that owns this toolbar.
     */
    private static Activity mRunningActivity;
    /**
     * The Activity passed to this instance's constructor. Later instances do not overwrite it as
     * they do the static field, so the barcode buttons in setMemberCardTitle always start and
     * finish the Activity that owns this toolbar.
     */
    private final Activity mOwnerActivity;
    private final ActionBar actionBar;

    /**
     * The ActionBar must be non-null, because it is styled here without a check. The static
     * running Activity is assigned first, so setStatusbarcolorToBrandcolor at the end acts on this
     * Activity's window.
     */
    public ToolbarUtils(Activity runningActivity, ActionBar mActionbar) {
        this.mRunningActivity = runningActivity;
        mOwnerActivity = runningActivity;
        actionBar = mActionbar;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(Utilities.getToolbarIcon(mRunningActivity));
        // The split bar and the main bar get separate colors: the support background color for the
        // split bar and the brand color for the main bar.
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities.getSupportActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));
        setStatusbarcolorToBrandcolor(actionBar);
    }

    /**
     * Runs only on API 23 and above, where the light status bar flag exists; older versions leave
     * the status bar unchanged. It reads the window from the static running Activity, so a
     * ToolbarUtils must have been constructed before any direct static call.
     */
    public static void setStatusbarcolorToBrandcolor(ActionBar actionBar) {
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = mRunningActivity.getWindow();
            // System bar backgrounds must be drawn and translucent status cleared, otherwise
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(GymConfig.getInstance().getBrandColor());

            // The int -1 is the ARGB value 0xFFFFFFFF, opaque white. On a white status bar the
            // light-status-bar flag switches the icons to dark so they stay visible. Any other
            // brand color resets the decor view's visibility flags to 0, which keeps light icons
            // and also clears any other system UI flags set there.
            if ((GymConfig.getInstance()).getBrandColor() == -1) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Shows the two-title layout with the chain name and an optional suffix in the first title;
     * the add button is hidden. secondTitle must be non-null, and an empty string means no suffix.
     * Example: chain name "Chain" with secondTitle "News" gives "Chain - News", while an empty
     * secondTitle gives just "Chain".
     */
    public void setTitle(GymConfig mGymconfig, final DrawerLayout mDrawerLayout, String secondTitle) {
        if (actionBar != null) {

            actionBar.setCustomView(R.layout.actionbar_two_titles);
            View actionbarView = actionBar.getCustomView();
            String chainName;
            // A null config falls back to the shared GymConfig instance. A null or empty chain
            // name then falls back to the app_name string resource.
            if (mGymconfig == null)
                mGymconfig = GymConfig.getInstance();
            if ((mGymconfig.getChain_name() != null) && (!(mGymconfig.getChain_name()).equals(""))) {
                chainName = (mGymconfig.getChain_name());
            } else {
                chainName = (mRunningActivity.getResources().getText(R.string.app_name)).toString();

            }
            if (!secondTitle.equals(""))
                secondTitle = " - " + secondTitle;


            final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
            mainTitle.setText(chainName + secondTitle);
            mainTitle.setTextColor(Utilities.getTitleTextColor());
            // Tapping the title toggles the start drawer, closing it when visible and opening it
            // otherwise. With no DrawerLayout only the keyboard check runs.
            mainTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    Utilities.checkkeyBoardVisible(mRunningActivity, mainTitle);
                }
            });
            final TextView tvAddBarcode = (TextView) actionbarView.findViewById(R.id.tvAddBarcode);
            tvAddBarcode.setTextColor(Utilities.getTitleTextColor());
            // GONE rather than INVISIBLE, so the hidden button takes no space in the two-title
            // layout it shares with setMemberCardTitle.
            tvAddBarcode.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setTitle but uses the one-title layout and shows a drawer icon instead of the up
     * arrow. It also puts an offline marker in front of the chain name when there is no
     * connection.
     */
    public void setLeftAlignedSingleTitle(GymConfig mGymconfig, final DrawerLayout mDrawerLayout, String secondTitle) {
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_one_title);
            View actionbarView = actionBar.getCustomView();
            // The custom view's parent is cast to Toolbar, so the ActionBar must be backed by one.
            // Zeroing the Toolbar's padding and content insets lets the custom layout reach its
            // edges.
            Toolbar parent = (Toolbar) actionbarView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);

            // The home/up button is turned off because the layout's drawer icon takes its place.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            String chain_name;
            if (mGymconfig == null)
                mGymconfig = GymConfig.getInstance();
            if ((mGymconfig.getChain_name() != null) && (!(mGymconfig.getChain_name()).equals(""))) {
                chain_name = (mGymconfig.getChain_name());
            } else {
                chain_name = (mRunningActivity.getResources().getText(R.string.app_name)).toString();
            }
            if (!secondTitle.equals(""))
                secondTitle = " - " + secondTitle;

            // Connectivity is checked once, while the title is built, so the text stays as set if
            // the network state changes later. Offline example: the offline alert text, a space,
            // then "Chain - News".
            CheckConnectivity chkconnectivity = new CheckConnectivity();
            if (!chkconnectivity.checkNow(mRunningActivity)) {
                chain_name = mRunningActivity.getResources().getText(R.string.alert_text_network_offline).toString() + " " + chain_name;
            }

            final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
            mainTitle.setText(chain_name + secondTitle);
            mainTitle.setTextColor(Utilities.getTitleTextColor());
            mainTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    Utilities.checkkeyBoardVisible(mRunningActivity, mainTitle);

                }
            });
            // The icon is tinted with the title color; SRC_ATOP keeps the icon's shape. A tap
            // gives the same drawer toggle as tapping the title text.
            final ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
            drawerImage.setColorFilter(Utilities.getTitleTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            drawerImage.setVisibility(View.VISIBLE);
            drawerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    Utilities.checkkeyBoardVisible(mRunningActivity, mainTitle);

                }
            });
        }
    }

    /**
     * Takes the main title text from the caller instead of GymConfig and also fills the second
     * title. It keeps the up button the constructor enabled.
     */
    public void setTitleOfNewsDetailActivity(final DrawerLayout mDrawerLayout, String mTitle, String secondTitle) {
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        View actionbarView = actionBar.getCustomView();

        final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
        mainTitle.setText(mTitle);
        mainTitle.setTextColor(Utilities.getTitleTextColor());
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                Utilities.checkkeyBoardVisible(mRunningActivity, mainTitle);

            }
        });

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        // Centered only vertically here, while setMemberCardTitle centers the same view both ways.
        subTitle.setGravity(Gravity.CENTER_VERTICAL);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities.getTitleTextColor());

        final TextView tvAddBarcode = (TextView) actionbarView.findViewById(R.id.tvAddBarcode);
        tvAddBarcode.setTextColor(Utilities.getTitleTextColor());
        tvAddBarcode.setVisibility(View.GONE);

    }


    /**
     * Turns the two-title layout into a centered member card heading whose right-hand button
     * depends on isNoBarcode and size. With isNoBarcode false the button reads "Add" and opens
     * BarcodeCreateActivity. With isNoBarcode true the button shows "Cancel" or is made INVISIBLE,
     * which keeps its space.
     */
    public void setMemberCardTitle(boolean isNoBarcode, final String tag, int size, final DrawerLayout mDrawerLayout, String secondTitle) {
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        View actionbarView = actionBar.getCustomView();

        // Zero padding and zero insets on the parent Toolbar let the centered heading span the
        // full bar width.
        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
        // The main title is hidden, so the second title alone serves as the heading.
        mainTitle.setVisibility(View.GONE);

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities.getTitleTextColor());

        final TextView tvAddBarcode = (TextView) actionbarView.findViewById(R.id.tvAddBarcode);
        tvAddBarcode.setTextColor(Utilities.getTitleTextColor());
        if (isNoBarcode) {
            // Example: size 3 passes both tests and shows Cancel, and so does a negative size.
            // Size 0 or 9 falls to the else branch. In the Cancel case the up button is removed
            // and the drawer is locked closed.
            if ((size != 0) && (size < 9)) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                actionBar.setHomeButtonEnabled(false);

                if (mDrawerLayout != null) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // close drawer and disable it
                }
                tvAddBarcode.setVisibility(View.VISIBLE);
                tvAddBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The next screen is started before the owner is finished.
                        // overridePendingTransition then sets the slide animation, and it must
                        // follow startActivity and finish to apply to this switch.
                        mOwnerActivity.startActivity(new Intent(mOwnerActivity, MultipleBarcodeActivity.class));
                        mOwnerActivity.finish();
                        mOwnerActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                });
                tvAddBarcode.setText("Cancel");
            } else {
                tvAddBarcode.setVisibility(View.INVISIBLE);
            }

        } else {

            tvAddBarcode.setText("Add");
            tvAddBarcode.setVisibility(View.VISIBLE);
            tvAddBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mOwnerActivity, BarcodeCreateActivity.class);
                    // The caller's tag goes along as the "from" extra. The slide-left animation
                    // mirrors the slide-right one used by Cancel.
                    intent.putExtra("from", tag);
                    mOwnerActivity.startActivity(intent);
                    mOwnerActivity.finish();
                    mOwnerActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                }
            });
        }


    }

    /**
     * Fills both titles and attaches no click handling. The main title is always the app_name
     * resource, whatever the chain name; the second title gets secondTitle as given.
     */
    public void setTitleWithoutClick(String secondTitle) {
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        View actionbarView = actionBar.getCustomView();

        final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
        mainTitle.setText(mRunningActivity.getResources().getText(R.string.app_name));
        mainTitle.setTextColor(Utilities.getTitleTextColor());

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities.getTitleTextColor());
    }

    /**
     * Builds the menu layout: a drawer icon on the left, a second title, and an optional
     * right-hand button driven by menuIcon and menuTitleText.
     */
    public void setTitleWithMenu(Drawable menuIcon, String menuTitleText, String secondTitle, final DrawerLayout mDrawerLayout) {
        actionBar.setCustomView(R.layout.actionbar_with_menu);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        View actionbarView = actionBar.getCustomView();

        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities.getTitleTextColor());

        final ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
        drawerImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        drawerImage.setVisibility(View.VISIBLE);
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                // The subtitle, not the clicked icon, is the view passed to the keyboard check.
                Utilities.checkkeyBoardVisible(mRunningActivity, subTitle);

            }
        });

        final TextView tvActionbarMenuBtn = (TextView) actionbarView.findViewById(R.id.tvAddBarcode);
        tvActionbarMenuBtn.setTextColor(Utilities.getTitleTextColor());

        // A non-null icon becomes the button's background, tinted with the title color. Non-empty
        // text becomes its label, and both can apply together.
        if (menuIcon != null) {
            tvActionbarMenuBtn.setBackground(menuIcon);
            tvActionbarMenuBtn.getBackground().setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (menuTitleText != null && !menuTitleText.equals("")) {
            tvActionbarMenuBtn.setText(menuTitleText);
        }
        // The button is hidden only when there is neither an icon nor non-empty text. For example,
        // a null icon with "" hides it, but a null icon with "Edit" shows it.
        if ((menuIcon == null) && (menuTitleText == null || menuTitleText.equals(""))) {
            tvActionbarMenuBtn.setVisibility(View.GONE);
        } else {
            tvActionbarMenuBtn.setVisibility(View.VISIBLE);
            // The tap is forwarded to the running Activity, which must be a BaseSherlockActivity,
            // or the cast throws ClassCastException.
            tvActionbarMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseSherlockActivity) mRunningActivity).onActionbarMenuButtonClicked();
                }
            });
        }


    }

    /**
     * Shows the ActionBar in case it was hidden, then sets the centered-title layout. The drawer
     * icon is only tinted here, so its visibility stays as the layout defines it.
     */
    public void setCenterAlignedTitle(String titleText, final DrawerLayout mDrawerLayout) {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_with_title_center);
        View actionbarView = actionBar.getCustomView();

        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        final ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
        drawerImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);

        final TextView titleTextView = (TextView) actionbarView.findViewById(R.id.actionbar_title1);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(Utilities.getTitleTextColor());
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                Utilities.checkkeyBoardVisible(mRunningActivity, titleTextView);
            }
        });

    }

    /**
     * Sets no layout and edits whatever custom view is already on the ActionBar. A layout
     * containing action_bar_title1 and action_bar_title2, such as the two-title layout, must be
     * set earlier, or findViewById returns null. The message is appended to the notification title
     * string with no separator.
     */
    public void setNotificationsPageTitle(String titleMessage) {
        actionBar.show();

        View actionbarView = actionBar.getCustomView();
        final TextView mainTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title1);
        mainTitle.setVisibility(View.GONE);

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.action_bar_title2);
        subTitle.setTextColor(Utilities.getTitleTextColor());
        subTitle.setText(mRunningActivity.getResources().getString(R.string.slider_notification_title)+ titleMessage);//Notification

    }

    /**
     * Fills the search-field layout. The chain name plus suffix becomes the EditText hint, and the
     * cancel text, time filter, location and drawer icons all get the title color. Here the suffix
     * is joined with a single space instead of " - ", so "Chain" and "Classes" give the hint
     * "Chain Classes".
     */
    public void setSchedulesTitle(GymConfig gymConfig, String secondTitle, final DrawerLayout mDrawerLayout) {

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        actionBar.setCustomView(R.layout.actionbar_with_search_field);
        View actionbarView = actionBar.getCustomView();

        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        String chain_name;
        if (gymConfig == null)
            gymConfig = GymConfig.getInstance();
        if ((gymConfig.getChain_name() != null) && (!(gymConfig.getChain_name()).equals(""))) {
            chain_name = (gymConfig.getChain_name());
        } else {
            chain_name = (mRunningActivity.getResources().getText(R.string.app_name)).toString();

        }
        if (!secondTitle.equals(""))
            secondTitle = " " + secondTitle;

        final EditText editText = (EditText) actionbarView.findViewById(R.id.filter_edittext);
        editText.setHint(chain_name + secondTitle);
        final TextView textView = (TextView) actionbarView.findViewById(R.id.filter_cancel_text);
        textView.setTextColor(Utilities.getTitleTextColor());

        final ImageView imageView = (ImageView) actionbarView.findViewById(R.id.actionbar_time_filter);
        imageView.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);

        ImageView locationTextImage = (ImageView) actionbarView.findViewById(R.id.actionbar_location);
        locationTextImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);

        final ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
        drawerImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                // The search field is the view passed to the keyboard check after the drawer
                // toggles.
                Utilities.checkkeyBoardVisible(mRunningActivity, editText);

            }
        });

    }

    /**
     * Reuses the centered-title layout for the location screen. The title comes from
     * title_activity_location_screen, and a back-arrow image replaces the drawer icon.
     */
    public void setLocationPageTitle() {
        actionBar.setCustomView(R.layout.actionbar_with_title_center);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        View actionbarView = actionBar.getCustomView();

        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        final TextView subTitle = (TextView) actionbarView.findViewById(R.id.actionbar_title1);
        subTitle.setText(mRunningActivity.getResources().getText(R.string.title_activity_location_screen));
        subTitle.setTextColor(Utilities.getTitleTextColor());

        final ImageView drawerImage = (ImageView) actionbarView.findViewById(R.id.actionbar_drawer_image);
        // The image is swapped and shown, but this method attaches no click listener to it.
        drawerImage.setImageResource(R.drawable.ic_arrow_back);
        drawerImage.setColorFilter(Utilities.getTitleTextColor(), PorterDuff.Mode.SRC_ATOP);
        drawerImage.setVisibility(View.VISIBLE);
    }

}
