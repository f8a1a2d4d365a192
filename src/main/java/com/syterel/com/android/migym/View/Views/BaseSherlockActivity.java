package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.DrawerRow;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.ToolbarUtils;
import com.syterel.com.android.migym.adapters.DrawerAdapter;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.notification.service.NotificationListService;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.service.GymContactInfoService;
import com.syterel.com.android.migym.service.HomescreenImagesService;
import com.syterel.com.android.migym.service.UpdateAppConfigService;
import com.syterel.com.android.migym.service.dao.PromotionsDAO;
import com.syterel.com.android.migym.service.dao.TellAFriendDAO;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the app's screens: a toolbar over a navigation drawer (R.id.drawer_layout) whose list
 * opens the screens named by the R.string.slider_* labels. A screen calls init(this) from onCreate
 * (HomeActivity from onResume); init builds the frame and calls activityInitialzation(), where the
 * screen adds its own content to mDrawerLayout at index 0. The screen then sets secondTitle and
 * calls one of the title methods.
 */
public abstract class BaseSherlockActivity extends AppCompatActivity implements DrawerAdapter.ClickListenerInterface {

    /** The last screen of this kind that was initialised; LocationActivity returns to its class. */
    public static Activity runningActivity;

    protected GymConfig gymConfig;
    protected GymManager gymManager;
    protected Gym selectedGym;
    protected int appTextColor;
    protected ProgressDialog progressDialog;
    /** Set by screens that hand over to another app (browser, dialer) before it opens. */
    protected boolean isLoadingExternalApplication = false;

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerAdapter drawerAdapter;
    protected CharSequence mTitle;
    protected CharSequence mDrawerTitle;
    /** The part of the title after the chain name, e.g. the gym's short name. */
    protected String secondTitle = "";

    /** Builds the screen's content; called by init once the drawer frame exists. */
    public abstract void activityInitialzation();

    /** Redraws the screen after its data changed. */
    public abstract void refreshScreen();

    /**
     * True when the back key should lead to the home screen instead of the previous one. Screens
     * that return false get the default back handling.
     */
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared fields are loaded here and again in init(). HomeActivity runs init() from
        // onResume, possibly after a different gym was selected.
        loadSharedFields();
        // The dialog is built in onCreate so that showProgress and hideProgress work even before
        // init() has run.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        DialogUtils.setCustomFontToProgressDialog(progressDialog, this);
    }

    private void loadSharedFields() {
        gymConfig = GymConfig.getInstance();
        gymManager = GymManager.getInstance(this);
        selectedGym = gymManager.getSelectedGym();
        appTextColor = gymConfig.getTheme_text_color();
    }

    /**
     * Sets up the toolbar and the drawer for the given screen (always this activity) and lets the
     * screen add its content through activityInitialzation().
     */
    protected void init(Activity activity) {
        // Both statics name the last initialised screen. onResume sets them again so that they
        // follow the screen in front.
        runningActivity = activity;
        Utilities.currentActivity = activity;
        loadSharedFields();
        mTitle = mDrawerTitle = getTitle();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        TypedValue actionBarSize = new TypedValue();
        int toolbarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // If the theme has no actionBarSize, the toolbar falls back to wrapping its content.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());
        }
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));

        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.setId(R.id.drawer_layout);
        // A height of 0 with weight 1 gives the drawer layout all the height left below the
        // toolbar.
        root.addView(mDrawerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mDrawerList = new ListView(this);
        mDrawerList.setBackgroundColor(Utilities.getBackgroundColor());
        mDrawerList.setDividerHeight(1);
        // The drawer is 280 dp wide, for example 840 px at density 3.
        int drawerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        mDrawerLayout.addView(mDrawerList, new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        setContentView(root);
        setSupportActionBar(toolbar);
        // setTitleWithoutClick called before init() found no action bar and only set the pending
        // flag. It is applied now that the toolbar is the support action bar.
        if (titleWithoutClickPending) {
            setTitleWithoutClick();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The default title text is hidden; the visible titles are set through ToolbarUtils.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The screen's content must go in at index 0, ahead of the drawer list, because
        // DrawerLayout treats its first child as the content and the START-gravity child as the
        // drawer.
        activityInitialzation();

        // refreshDrawer does nothing until this adapter exists, so drawer refreshes made before
        // this point are dropped.
        drawerAdapter = new DrawerAdapter(getDrawerRows(), this, mDrawerLayout);
        mDrawerList.setAdapter(drawerAdapter);
    }

    /**
     * The drawer rows, each opening the screen its label names; rows for features the chain has
     * switched off are left out. The last row shows the app version.
     */
    protected ArrayList<DrawerRow> getDrawerRows() {
        ArrayList<DrawerRow> rows = new ArrayList<DrawerRow>();
        rows.add(new DrawerRow(getString(R.string.slider_home_title), R.drawable.tile_icon, HomeActivity.class));
        if (gymConfig.isSchedulesEnabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_schedule_title), R.drawable.tile_icon_schedule, SchedulesActivity.class));
        }
        if (!gymConfig.isOnlyOneGym()) {
            rows.add(new DrawerRow(getString(R.string.slider_location_title), R.drawable.tile_icon_location, LocationActivity.class));
        }
        if (gymConfig.isLocationFeatureLoginEnabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_my_bookings_title), R.drawable.calendar_icon, MindbodyBaseActivity.class));
        }
        if (gymConfig.isAdmin_notification_enabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_notification_title), R.drawable.tile_icon_notification, AdminNotificationActivity.class));
        }
        // Promotions are read from Preferences only when the gym holds none yet. An empty list
        // gives no promotions row.
        if (selectedGym != null && selectedGym.getPromotions() == null) {
            gymManager.readPromotionsForGymFromPreference(selectedGym);
        }
        if (selectedGym != null && selectedGym.getPromotions() != null && selectedGym.getPromotions().size() > 0) {
            rows.add(new DrawerRow(getString(R.string.slider_promotion_title), R.drawable.tile_icon_promotion, PromotionsActivity.class));
        }
        if (gymConfig.isNewsInfoEnabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_news_title), R.drawable.tile_icon_news_info, NewsActivity.class));
        }
        if (gymConfig.isYoutube_enabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_youtube_title), R.drawable.tile_icon_youtube, YoutubeActivity.class));
        }
        if (selectedGym != null && selectedGym.getFreeTrialPasses() != null && selectedGym.getFreeTrialPasses().size() > 0) {
            rows.add(new DrawerRow(getString(R.string.slider_tryus_title), R.drawable.tile_icon_freetrial, TryUsActivity.class));
        }
        if (gymConfig.isMemberPerks()) {
            rows.add(new DrawerRow(getString(R.string.slider_memberperks_title), R.drawable.tile_icon_weblink, MemberPerksActivity.class));
        }
        if (gymConfig.isFeedback_enabled()) {
            rows.add(new DrawerRow(getString(R.string.slider_feedback_title), R.drawable.tile_icon_feedback, FeedbackActivity.class));
        }
        if (gymConfig.isTellAFriendEnabled()) {
            // Handled by DrawerAdapter itself (a share intent), so the row names no screen.
            rows.add(new DrawerRow(getString(R.string.slider_tell_friend_title), R.drawable.share_icon, null));
        }
        // Settings and the version row always come last.
        rows.add(new DrawerRow(getString(R.string.slider_settings_title), -1, SettingsActivity.class));
        // The version row has no screen and a label starting with "Version".
        // onDrawerItemLongClickListener depends on both, so renaming this label disables the long
        // press.
        rows.add(new DrawerRow("Version " + getVersionName(), -1, null));
        return rows;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the row reads "Version " with nothing after it.
            return "";
        }
    }

    /** Rebuilds the drawer rows, e.g. after the chain features were reloaded. */
    protected void refreshDrawer() {
        if (drawerAdapter != null) {
            drawerAdapter.addRows(getDrawerRows());
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /** A long press on the version row opens the development settings (production or QA). */
    @Override
    public void onDrawerItemLongClickListener(DrawerRow row) {
        // Only the version row matches: it has no class and its label begins with "Version". The
        // tell-a-friend row also has no class, but its label does not begin with "Version".
        if (row != null && row.clss == null && row.name != null && row.name.startsWith("Version")) {
            startActivity(new Intent(this, DevelopmentSetting.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null && mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runningActivity = this;
        Utilities.currentActivity = this;
        // the toolbar's listeners act on the screen of the latest ToolbarUtils (a static): this
        // one again, with the title's display options kept
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int options = actionBar.getDisplayOptions();
            toolbarUtils();
            actionBar.setDisplayOptions(options);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A progress dialog left open is closed when the screen pauses. After a return,
        // showProgress has to be called again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Back closes an open drawer first. Otherwise a screen whose shouldGoHomeOnBackPress() is true
     * goes to the home screen; the others keep the default back handling. Also called with a null
     * event by screens that act as if back was pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters here. An open drawer is closed first, then screens that go home do so, and
        // only then is the default handling used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            if (shouldGoHomeOnBackPress()) {
                goHome();
                return true;
            }
            // A null event must not reach super.onKeyDown, because the platform's back handling
            // there uses the event. onBackPressed is called directly instead.
            if (event == null) {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the home screen; for a chain whose only home is the schedule (see DrawerAdapter) that
     * is the schedule. A screen that is already the home screen just closes.
     */
    private void goHome() {
        Class<?> homeClass = HomeActivity.class;
        // The schedule replaces the home screen only when both the default screen and the chain
        // name match, ignoring case. A null value from gymConfig simply fails to match.
        if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())
                && GymConstants.JAZZERCISE_APP.equalsIgnoreCase(gymConfig.getChain_name())) {
            homeClass = SchedulesActivity.class;
        }
        // A home screen does not start another copy of itself. It finishes in either case.
        if (homeClass != getClass()) {
            startActivity(new Intent(this, homeClass));
        }
        finish();
    }

    /**
     * Unlike goHome, this always starts HomeActivity and finishes, even when called from
     * HomeActivity itself.
     */
    protected void startHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    protected void startScheduleActivity() {
        startActivity(new Intent(this, SchedulesActivity.class));
        finish();
    }

    /** Called by ToolbarUtils when the toolbar's right-hand button (setTitleWithMenu) is tapped. */
    public void onActionbarMenuButtonClicked() {
    }

    public Activity getCurrentContext() {
        return this;
    }

    public Activity getCurrentActivity() {
        return this;
    }

    /* ---------------------------------------------------------------------------------------
     * Titles (see ToolbarUtils)
     * --------------------------------------------------------------------------------------- */

    private ToolbarUtils toolbarUtils() {
        return new ToolbarUtils(this, getSupportActionBar());
    }

    /** Chain name, then " - " and secondTitle; tapping it opens the drawer. */
    protected void setTitle() {
        // A null secondTitle is passed on as "" so that the title shows the chain name alone.
        toolbarUtils().setTitle(gymConfig, mDrawerLayout, secondTitle == null ? "" : secondTitle);
    }

    protected void setLeftAlignedSingleTitleForHomePage() {
        toolbarUtils().setLeftAlignedSingleTitle(gymConfig, mDrawerLayout, secondTitle == null ? "" : secondTitle);
    }

    private boolean titleWithoutClickPending;

    /** Called before init(), as the purchase receipt screen does, the title is set once the toolbar exists. */
    protected void setTitleWithoutClick() {
        // If there is no action bar yet, the title is left pending for init() to apply.
        titleWithoutClickPending = getSupportActionBar() == null;
        if (!titleWithoutClickPending) {
            toolbarUtils().setTitleWithoutClick(secondTitle);
        }
    }

    protected void setTitleOfNewsDetailActivity() {
        toolbarUtils().setTitleOfNewsDetailActivity(mDrawerLayout, mTitle == null ? "" : mTitle.toString(), secondTitle);
    }

    protected void setMemberCardTitle(boolean isNoBarcode, String tag, int size) {
        toolbarUtils().setMemberCardTitle(isNoBarcode, tag, size, mDrawerLayout, secondTitle);
    }

    protected void setTitleWithMenu(Drawable menuIcon, String menuTitleText) {
        toolbarUtils().setTitleWithMenu(menuIcon, menuTitleText, secondTitle, mDrawerLayout);
    }

    public void setCenterAlignedTitle(String titleText) {
        toolbarUtils().setCenterAlignedTitle(titleText, mDrawerLayout);
    }

    /* ---------------------------------------------------------------------------------------
     * Progress and alerts
     * --------------------------------------------------------------------------------------- */

    public void showProgress() {
        // Nothing is shown on a screen that is already finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void showProgressForMessage(String message) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Only the message changes; a dialog that is not showing stays hidden.
     */
    protected void setProgressDialogMessage(int messageId) {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(messageId));
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertDialog(int titleId, int messageId, DialogInterface.OnClickListener okayListener,
                                DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(getString(titleId), getString(messageId), okayListener, cancelListener);
    }

    public void showAlertDialog(int titleId, String message, DialogInterface.OnClickListener okayListener,
                                DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(getString(titleId), message, okayListener, cancelListener);
    }

    /**
     * An alert with an OK button; a Cancel button is added when either listener is given.
     */
    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener okayListener,
                                DialogInterface.OnClickListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        // Without an OK listener, OK just closes the alert.
        builder.setPositiveButton(R.string.ok, okayListener != null ? okayListener : dismiss);
        // The alert has one OK button when no listener is given. With either listener it gets
        // Cancel too, and a missing cancel listener only closes the alert.
        if (cancelListener != null || okayListener != null) {
            builder.setNegativeButton(R.string.cancel, cancelListener != null ? cancelListener : dismiss);
        }
        AlertDialog alert = builder.create();
        alert.show();
        // The font is applied after show(), once the dialog's views exist.
        DialogUtils.setCustomFontToAlertDialog(alert, this);
    }

    /**
     * Shows a tip in the alert bar of the given view (alert_main_layout) until the user closes it
     * once; the closing is counted per alertType (Preferences "AlertCounts"), so each tip is shown
     * until it has been dismissed.
     */
    public void showInfoAlertMessage(View view, String alertString, final String alertType) {
        if (view == null) {
            return;
        }
        final View alertLayout = view.findViewById(R.id.alert_main_layout);
        if (alertLayout == null) {
            return;
        }
        // One close is enough: a count above 0 hides this alertType's bar for good.
        if (Preferences.getInformationAlertCount(this, alertType) > 0) {
            alertLayout.setVisibility(View.GONE);
            return;
        }
        TextView alertText = (TextView) view.findViewById(R.id.alert_text);
        alertText.setText(alertString);
        alertText.setTextColor(appTextColor);
        TextView gotIt = (TextView) view.findViewById(R.id.alert_got_it_text);
        gotIt.setTextColor(appTextColor);
        ((ImageView) view.findViewById(R.id.alert_close_imageview)).setColorFilter(appTextColor);
        View closeLayout = view.findViewById(R.id.alert_close_layout);
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is raised before the bar hides, so the tip stays away on later screens
                // as well.
                Preferences.incrementInformationAlertCount(BaseSherlockActivity.this, alertType);
                alertLayout.setVisibility(View.GONE);
            }
        });
        // The bar uses the brand colour at 50% alpha.
        alertLayout.setBackgroundColor(Utilities.setAlphaToColor(gymConfig.getBrandColor(), 0.5f));
        alertLayout.setVisibility(View.VISIBLE);
    }

    /* ---------------------------------------------------------------------------------------
     * Data refresh (HomeActivity on every resume, SchedulesActivity on create)
     * --------------------------------------------------------------------------------------- */

    /** Reads the selected gym's events; READ_SCHEDULES_ASYNC_COMPLETED is broadcast when stored. */
    public void getEventsListFromAPI(Context context) {
        // The flag is set before the request is sent; this method never clears it.
        GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING = true;
        EZFacilityMindbodyReservationListService reservationListService = new EZFacilityMindbodyReservationListService(context);
        if (reservationListService.countObservers() > 0) {
            reservationListService.deleteObservers();
        }
        reservationListService.getEventListWithoutFilter(false);
    }

    /** Reloads the chain features; the screen is refreshed once the answer is in. */
    protected void getUpdatedAppConfigFromAPI() {
        UpdateAppConfigService updateAppConfigService = new UpdateAppConfigService(this, gymManager);
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        // The observer can fire after the screen has finished. The refresh is skipped then.
        updateAppConfigService.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (!isFinishing()) {
                    refreshHomeTilesAfterLoadingConfigFromAPI();
                }
            }
        });
        updateAppConfigService.getupdatedAppConfigFromAPI(false);
    }

    /** Called when the chain features have been reloaded. */
    protected void refreshHomeTilesAfterLoadingConfigFromAPI() {
        // The singleton is read again, and the text colour with it, because the reload may have
        // changed both.
        gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();
        refreshDrawer();
        refreshScreen();
    }

    protected void getGymContactInfo() {
        if (selectedGym == null) {
            return;
        }
        GymContactInfoService gymContactInfoService = new GymContactInfoService(this);
        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        gymContactInfoService.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only the selectedGym field is renewed here; nothing is redrawn.
                selectedGym = gymManager.getSelectedGym();
            }
        });
        gymContactInfoService.getGymContactInfo(selectedGym.getGymResultId());
    }

    /** Reloads the chain's promotions (announcements) into Preferences, then the gym's list. */
    protected void getPromotionsDataFromAPI() {
        PromotionsDAO promotionsDAO = new PromotionsDAO(this);
        promotionsDAO.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The promotions drawer row appears or goes away here, after the gym's list is
                // read again.
                if (selectedGym != null) {
                    gymManager.readPromotionsForGymFromPreference(selectedGym);
                    refreshDrawer();
                }
            }
        });
        // getCurrentChainID may write the chain ID to Preferences before the request.
        promotionsDAO.getPromotionsData(getCurrentChainID());
    }

    /** Reloads the chain's tell-a-friend text into Preferences. */
    protected void getTellAFriendDataFromAPI() {
        new TellAFriendDAO(this).getTellAFriendData(getCurrentChainID());
    }

    protected void getHomescreenImagesFromAPI() {
        HomescreenImagesService homescreenImagesService = new HomescreenImagesService(this);
        if (homescreenImagesService.countObservers() > 0) {
            homescreenImagesService.deleteObservers();
        }
        // No observer is added, so this screen is not told when the images arrive.
        homescreenImagesService.getHomescreenImages(getCurrentChainID());
    }

    /**
     * Loads the gym's admin notifications of the last 30 days and stores them for
     * MasterDAO.readAllAdminNotification; the "new notification" flag is then cleared.
     */
    protected void getNotificationFromAPI() {
        if (selectedGym == null) {
            return;
        }
        // The gym ID is taken now, so the answer is stored under the gym that was asked for even
        // if the selection changes before it arrives.
        final String gymResultId = selectedGym.getGymResultId();
        Calendar calendar = Calendar.getInstance();
        // The end date is tomorrow. The start moves back 31 days from there, which is 30 days
        // before today, so the range holds today and the 30 days before it.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String endDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        calendar.add(Calendar.DAY_OF_MONTH, -31);
        String startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();

        NotificationListService notificationListService = new NotificationListService(this);
        notificationListService.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // An answer with no data leaves the stored list and the flag as they were.
                if (data != null) {
                    // The answer is stored as its toString() text, under the gym ID taken before
                    // the request.
                    Preferences.saveNotificationDataToPreference(BaseSherlockActivity.this, gymResultId, data.toString());
                    Preferences.setNewNotificationExists(BaseSherlockActivity.this, false);
                    if (!isFinishing()) {
                        refreshScreen();
                    }
                }
            }
        });
        notificationListService.getNotificationDetails(startDate, endDate, gymResultId, false);
    }

    private String getCurrentChainID() {
        // Unless SELECT_APP equals AggregateApp, the config's chain ID is saved first. Otherwise
        // the ID already stored in Preferences is returned unchanged.
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
        }
        return Preferences.getCurrentChainIDFromPreference(this);
    }
}
