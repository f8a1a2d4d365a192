/*
 * Builds and runs the home screen, a grid of tiles made from tile configurations stored in the
 * database. It chooses an in-market or out-of-market layout, animates the tiles in one by one,
 * sends each tile click to another screen or the browser, and supplies the changing text that
 * tiles ask for. Everything is rebuilt in onResume through activityOnCreateTasks. That method sets
 * the titles and GymConstants globals, resets state in populateNeededData, and then builds the
 * tiles in createTilesAndAnimate. After that, onResume starts the API fetches, the tile timers and
 * the location check. onPause stops the timers, and the receivers registered in onStart refresh
 * schedule and favorites tiles when background reads finish.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.View.HomeTileLayoutFactory;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.View.tiles.FavoritesTile;
import com.syterel.com.android.migym.View.tiles.HomeScreenImageTile;
import com.syterel.com.android.migym.View.tiles.ScheduleTile;
import com.syterel.com.android.migym.View.tiles.WebLinkTile;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.controller.FavoriteController;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.android.migym.notification.NotificationData;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseSherlockActivity implements View.OnClickListener,
        View.OnLongClickListener, AbstractTile.DataRequestListener {
    // using to know if we should store the ActionBar Height
    private boolean storeActionBarHeight = false;
    /**
     * Chooses which tile configuration createTilesAndAnimate builds. When an out-of-market config
     * exists, that method inverts the flag before choosing, so callers store the opposite of the
     * layout they want. Example: populateNeededData sets true, the inversion makes it false, and
     * the out-of-market layout is built. After each build the flag matches the layout on screen.
     */
    private boolean inMarket = true;
    /**
     * Runs AnimateTilesTask. stopAllTileTimers cancels it, and animateTiles replaces it with a new
     * Timer.
     */
    private Timer animateTimer;

    /**
     * With the 800 ms delay, ten tiles flip in at 800, 875, ... up to 1475 ms, after which the
     * task cancels itself.
     */
    private static final int ANIMATE_IN_PERIOD = 75; // in milliseconds
    private static final int ANIMATE_IN_DELAY = 800; // in milliseconds

    /**
     * Static, so it outlives a single instance. onResume starts timers and the location check only
     * when it is non-null. populateNeededData nulls it before every rebuild.
     */
    private static GridLayout tileLayout; // can use app to create layout off this
    private static ScrollView tileScrollView;
    /**
     * Direct AbstractTile children of tileLayout in child order. This order sets the animation
     * order, and the timer methods and broadcast receivers iterate this list.
     */
    private List<AbstractTile> tiles;
    /**
     * Tile rows read from the database by MasterDAO and handed unchanged to HomeTileLayoutFactory.
     */
    List<Map<String, String>> homeTiles = null;
    private SocializeImplementation socializeAlert;
    /**
     * Compared against the lower-cased class name, so "No Classes" or "NO CLASSES" also match.
     */
    private static final String IDENTIFIER_NO_CLASSES = "no classes";
    private GPSLocationServiceImpl locationProvider;
    private MasterDAO masterDAO;

    /**
     * Builds nothing here. The screen is built in onResume, so it is rebuilt each time the
     * activity returns to the foreground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the whole screen state. populateNeededData must run before createTilesAndAnimate
     * because it resets inMarket and clears tileLayout, so the factory starts from an in-market
     * flag and no old layout. GYM_ID must be settled before initializeAWSService, which builds a
     * topic name from it.
     */
    private void activityOnCreateTasks() {
        super.init(this);
        // Store current opened Activity in GymManager
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
        homeTiles = new ArrayList<Map<String, String>>();
        masterDAO = MasterDAO.getInstance(this);
        // In the aggregate app, the current chain name is saved as the previous one before
        // anything else reads preferences.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            Preferences.savePreviousChainNameToPreference(this, GymConfig.getInstance()
                    .getCurrentChainName());
        }
        // Get Home tile configuration details from DB
        homeTiles = masterDAO.readHomeTileConfigurations(this);

        // Determine title
        if ((selectedGym != null) && (selectedGym.getShortName() != null)) {
            // Used only to compare with secondTitle. It falls back to the app name when the config
            // chain name is null or empty.
            String chainName = null;

            if ((gymConfig.getChain_name() != null) && !(gymConfig.getChain_name().equals(""))) {
                chainName = gymConfig.getChain_name();
            } else {
                chainName = getResources().getText(R.string.app_name).toString();
            }
            // The aggregate app takes the gym name from the GymConstants global. Otherwise the
            // short name is preferred, and the selected gym's id, name and chain are written into
            // the globals for other screens.
            if ((GymConstants.SELECT_APP != null)
                    && (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))) {
                // second line of navigation bar with the gym name
                secondTitle = GymConstants.GYM_NAME;
            } else {
                secondTitle = selectedGym.getShortName() != null
                        && !selectedGym.getShortName().equals("") ? selectedGym.getShortName()
                        : selectedGym.getName();
                // second line of navigation bar with the gym name
                GymConstants.GYM_ID = selectedGym.getGymResultId();
                GymConstants.GYM_NAME = selectedGym.getName();
                GymConstants.chainName = selectedGym.getChainName();
            }

            // if they are the same, change the second line to ""
            if (chainName.equals(secondTitle)) {
                secondTitle = "";
            }
        }
        else {
            secondTitle = "";
        }
        setLeftAlignedSingleTitleForHomePage();
        // Covers the aggregate path, which does not set GYM_ID in the branch above.
        if (GymConstants.GYM_ID == null && selectedGym != null) {
            GymConstants.GYM_ID = selectedGym.getGymResultId();
        }
        gymManager.setRunningActivity(this);
        // Must be assigned before createTilesAndAnimate, which inserts the tile scroll view into
        // this drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        populateNeededData();
        createTilesAndAnimate();
        // A non-empty pageId opens the news screen at once. startActivityForClass also finishes
        // this activity.
        if (!GymConstants.pageId.equals("")) {
            startActivityForClass(NewsActivity.class);
        }
        Utilities.redirectToNotificationsPageIfAny(this);
        // Create the Subscription in AWS Backend using the topic Name-Chain.
        initializeAWSService();
        // To make row selection visible when user comes back from other page.
        ScheduleController.resetScheduleListViewScrollingState();
        FavoriteController.resetFavoriteListViewScrollingState();
    }

    /**
     * Subscribes to two topics built as "<ADMIN_CHANNEL>-<chain name>" and
     * "<ADMIN_CHANNEL>-<GYM_ID>". If GYM_ID is still null, the second topic ends in the text
     * "null".
     */
    private void initializeAWSService() {
        // Create the Subscription in AWS Backend using the topic Name-Chain.
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-"
                + GymConfig.getInstance().getCurrentChainName(), true);
        // Create the Subscription in AWS Backend using the topic Name-GymID.
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-" + GymConstants.GYM_ID,
                true);
        // Remove a location-specific subscription for this chain
        if (Preferences.getCurrentChainName(this).equals(GymConstants.IN_SHAPE)) {
            Utilities.removeInShapeAmericanCanyonSubscription(this);
        }
    }

    /**
     * Runs only when out-of-market is enabled. It asks for one location fix, and the observer
     * receives a Boolean telling whether the location was updated. Listeners are unregistered
     * before the decision and updates are removed afterwards, so each request triggers at most one
     * tile rebuild. Any exception while starting is logged and the current tiles stay as they are.
     */
    private void determineMarketLocation() {
        if (gymConfig.isOutOfMarketEnabled()) {
            try {
                LocationData locationData = new LocationData();
                locationData.setContext(this);
                locationProvider = new GPSLocationServiceImpl(locationData);
                locationProvider.getUserLocation(locationData, new Observer() {
                    @Override
                    public void update(Observable observable, Object results) {
                        Boolean isLocationUpdated = (Boolean) results;
                        locationProvider.unRegisterListeners();
                        if (isLocationUpdated) {
                            presentNewTilesOnMarketChange();
                        }
                        locationProvider.removeLocationUpdates();
                    }
                });
            } catch (Exception exp) {
                Log.e("startLocationServices", exp.toString() + "");
            }
        }
    }

    /**
     * Compares the device position against all gym locations. It rebuilds only when the result
     * differs from the layout now shown, and posts the rebuild with runOnUiThread so view changes
     * happen on the main thread whatever thread delivers the location callback.
     */
    private void presentNewTilesOnMarketChange() {
        boolean inMarketNow = false;
        inMarketNow = !(Utilities.isDeviceOutOfMarket(gymManager.getAllGymLocations(),
                gymManager.getLatitude(), gymManager.getLongitude()));
        if (inMarketNow != inMarket) {
            // Pre-inverts the flag for createTilesAndAnimate. Example with an out-of-market config
            // while the out-of-market layout is shown (inMarket false): the device is found in
            // market, so the flag is set to !true = false. The rebuild flips it to true and builds
            // the in-market layout.
            inMarket = hasOutOfMarketTileConfig() ? !inMarketNow : inMarketNow;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createTilesAndAnimate();
                }
            });
        }
    }

    /**
     * Saves the action bar height once, when createTilesAndAnimate found none stored, and clears
     * the flag. It then stops location updates and all tile and animation timers before the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        // remember when did we store the height and stop the timer
        if (storeActionBarHeight) {
            Preferences.setActionBarHeight(this, getSupportActionBar().getHeight());
            storeActionBarHeight = false;
        }

        if (locationProvider != null)
            locationProvider.removeLocationUpdates();

        stopAllTileTimers();

        super.onPause();
    }

    /**
     * The fetch calls run after the rebuild so they act on the freshly built screen. The
     * notification fetch runs only when preferences mark a new notification. Timers, the location
     * check and the extra animation start only if a layout was actually built.
     */
    @Override
    protected void onResume() {
        // Get data from DB and rebuild activity
        activityOnCreateTasks();
        getUpdatedAppConfigFromAPI();
        getGymContactInfo();
        getEventsListFromAPI(this);
        getPromotionsDataFromAPI();
        getTellAFriendDataFromAPI();
        getHomescreenImagesFromAPI();
        if (Preferences.doesNewNotificationExist(this)) {
            getNotificationFromAPI();
        }
        if (tileLayout != null) {
            startAllTileTimers();
            determineMarketLocation();
            animateTiles();
        }
        super.onResume();
    }

    /**
     * Expects tiles to be non-null. onResume calls this only when tileLayout exists, and
     * createTilesAndAnimate sets tiles in that same case.
     */
    private void startAllTileTimers() {
        for (AbstractTile tile : tiles) {
            tile.startTimer();
        }
    }

    /**
     * Tolerates a null tiles list, since onPause can run before any layout was built. The
     * animation timer is cancelled first so no flip runs on tiles whose timers are stopped.
     */
    private void stopAllTileTimers() {
        if (animateTimer != null) {
            animateTimer.cancel();
        }

        if (tiles == null) {
            return;
        }
        for (AbstractTile tile : tiles) {
            tile.cancelTimer();
        }
    }

    /**
     * Resets inMarket to true and drops the previous layout reference. It then loads promotions,
     * the next event and the next favorited event from preferences so the tile text methods have
     * data when the tiles first ask.
     */
    private void populateNeededData() {
        inMarket = true;
        tileLayout = null;
        socializeAlert = new SocializeImplementation(getCurrentContext(), "");
        gymManager.readPromotionsForGymFromPreference(selectedGym);
        gymManager.readNextEventForGymFromPreference(selectedGym);
        gymManager.readNextFavoritedEventFromPreference(gymManager);
    }

    /**
     * Creates a new Timer on every call and schedules an animate-in task over the current tiles.
     * It does nothing for a null or empty list.
     */
    private void animateTiles() {
        if (tiles != null && tiles.size() > 0) {
            animateTimer = new Timer();
            animateTimer.scheduleAtFixedRate(new AnimateTilesTask(tiles, true), ANIMATE_IN_DELAY,
                    ANIMATE_IN_PERIOD);
        }
    }

    /**
     * Runs when the screen resumes, after a market change, and after a logo long-press. Because
     * populateNeededData clears tileLayout on resume, the teardown branch below runs only for the
     * market-change and long-press rebuilds.
     */
    private void createTilesAndAnimate() {
        if (gymConfig.isOutOfMarketEnabled() && gymConfig.getTileConfigForOutOfMarket() != null
                && !gymConfig.getTileConfigForOutOfMarket().trim().equals("")) {

            inMarket = !inMarket;
        }
        // A stored height below 1 means none was saved yet, so onPause is told to save the real
        // height.
        int actionBarHeight = Preferences.getSupportActionBarHeight(this);
        // this means that it has not yet been stored previously, so we should store it
        if (actionBarHeight < 1) {
            storeActionBarHeight = true;
        }

        // Stops the timers and empties the old grid, then detaches its scroll view from the drawer
        // and the grid from its parent, so the old views are gone before a new scroll view is
        // added.
        if (tileLayout != null) {
            stopAllTileTimers();
            tileLayout.removeAllViews();
            mDrawerLayout.removeView((View) tileLayout.getParent());

            ((ViewGroup) tileLayout.getParent()).removeView(tileLayout);
            tileLayout = null;
        }

        // If the factory throws, the trace is printed and tileLayout stays null. No scroll view is
        // added and tiles keeps its previous contents.
        HomeTileLayoutFactory factory = new HomeTileLayoutFactory(this);
        try {
            if (inMarket) {
                tileLayout = factory.layoutForInMarket(this, gymConfig.getTileConfigForInMarket(),
                        homeTiles);
            }
            else {
                tileLayout = factory.layoutForOutOfMarket(this,
                        gymConfig.getTileConfigForOutOfMarket(), homeTiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get the Schedules from Files Section
        ArrayList<Event> events = (ArrayList<Event>) gymManager.getSelectedGym().getAllEvents();
        if ((events == null) || events.size() == 0) {
            try {
                GymManager gymManager = GymManager.getInstance(this);
                gymManager.updateAllGymsFromPreference();

            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }

        // A fresh scroll view is inflated on every build and put at drawer index 0, the
        // main-content position in a DrawerLayout.
        tileScrollView = (ScrollView) getLayoutInflater().inflate(R.layout.activity_home, null,
                false);
        if (tileLayout != null) {
            tileScrollView.addView(tileLayout);
            mDrawerLayout.addView(tileScrollView, 0);

            tiles = getListOfTiles(tileLayout);
            animateTiles();
        }
    }

    /**
     * Removes the first HomeScreenImageTile from the grid and records that in preferences. It does
     * nothing when there is no layout or no such tile.
     */
    public void setUpViewWithoutHomeImage() {
        // Save Gallery Image to Share Prefernece Setting
        if (null != tileLayout) {
            int tileNumberForLongPress = getGalleryTileNumber();
            if (tileNumberForLongPress != -1) {
                Preferences.setHomeImageTileLongPress(getCurrentContext());
                tileLayout.removeViewAt(tileNumberForLongPress);
            }
        }
    }

    /**
     * Returns the child index of the first HomeScreenImageTile in tileLayout, or -1 when none is
     * found or there is no layout.
     */
    private int getGalleryTileNumber() {
        if (null != tileLayout) {

            int childCount = tileLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = tileLayout.getChildAt(i);
                if (currentView instanceof HomeScreenImageTile) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returning false keeps any options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Routes a tile click by its type and ignores views that are not tiles. Every branch that
     * opens a screen goes through startActivityForClass, which also finishes this activity.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof AbstractTile) {
            Log.i("Clicked Tile", ((AbstractTile) view).getType().toString());
            switch (((AbstractTile) view).getType()) {
            case BookIt: {
                startActivityForClass(BookItActivity.class);
                break;
            }
            case NewsInfoTile: {
                startActivityForClass(NewsActivity.class);
                break;
            }
            case CheckIn: {
                // The full gym name is preferred and the short name is used only when the name is
                // null. The result replaces the "location_full_name" placeholder in the tile's
                // share text.
                String gymName = selectedGym.getName() != null ? selectedGym.getName()
                        : selectedGym.getShortName();
                String shareMessage = "";
                if (((AbstractTile) view).getSocialShareText() != null) {
                    shareMessage = ((AbstractTile) view).getSocialShareText().replace(
                            "location_full_name", gymName);
                }
                // An empty share text, whether missing or empty after replacement, falls back to
                // the share message from the gym config.
                if (shareMessage.equals("")) {
                    shareMessage = gymConfig.getShareMessage();
                }
                socializeAlert.creatingSocializeAlertView(shareMessage);
                break;
            }
            case DayPass: {
                startActivityForClass(TravelPassLocationsActivity.class);
                break;
            }
            case Facebook: {
                Utilities.openWebsiteInFullBrowser(selectedGym.getFaccbookUrl(), getCurrentContext());
                break;
            }
            case InstagramTile: {
                Utilities.openWebsiteInFullBrowser(selectedGym.getInstagramUrl(), getCurrentContext());
                break;

            }
            // Uses the config target when set, otherwise the gym website.
            case Logo: {
                String logoClickThroughUrl = gymConfig.getLogoTileTarget();
                if (logoClickThroughUrl == null || logoClickThroughUrl.equals("")) {
                    logoClickThroughUrl = selectedGym.getWebsiteUrl();
                }
                Utilities.openWebsiteInFullBrowser(logoClickThroughUrl, getCurrentContext());
                break;
            }
            // The login-enabled barcode screen is used only when both flags are on. Either flag
            // alone leads to the plain barcode screen.
            case MemberCard: {
                // Check if location login is enabled, then send to respective page.
                if (gymConfig.isLocationFeatureLoginEnabled()
                        && gymConfig.isAutomaticMembershipCardEnabled()) {
                    startActivityForClass(LoginEnabledBarcodeActivity.class);
                }
                else {
                    startActivityForClass(BarcodeCreateActivity.class);
                }
                break;
            }
            case Notification: {
                startActivityForClass(AdminNotificationActivity.class);
                break;
            }
            case Promo: {
                startActivityForClass(PromotionsActivity.class);
                break;
            }
            case ReciprocalPass: {
                startActivityForClass(ReciprocalPassLocationsActivity.class);
                break;
            }
            case Schedule: {
                startActivityForClass(SchedulesActivity.class);
                break;
            }
            case Twitter: {
                Utilities.openWebsiteInFullBrowser(selectedGym.getTwitterUrl(), getCurrentContext());
                break;
            }
            // URL precedence: the tile's own URL, then the trimmed config target, then the gym
            // website. Example: tile URL null and config target "  " trim to "", so the gym
            // website opens.
            case WebLink: {
                String webLinkUrl = "";
                if (((AbstractTile) view).getWebLinkURL() != null) {
                    webLinkUrl = ((AbstractTile) view).getWebLinkURL();
                }
                if (webLinkUrl == null || TextUtils.isEmpty(webLinkUrl)) {
                    webLinkUrl = gymConfig.getWeblink_target_url().trim();
                }

                if (TextUtils.isEmpty(webLinkUrl)) {
                    Utilities.openWebsiteInFullBrowser(selectedGym.getWebsiteUrl(),
                            getCurrentContext());
                }
                else {
                    Utilities.openWebsiteInFullBrowser(webLinkUrl, getCurrentContext());
                }
                break;
            }

            // No fallback URL here. A null or empty URL shows an "Invalid URL" toast instead.
            case SelfAccount: {
                String selfAccountUrl = "";
                if (((AbstractTile) view).getSelfAccountUrl() != null) {
                    selfAccountUrl = ((AbstractTile) view).getSelfAccountUrl();
                }
                if (selfAccountUrl == null || TextUtils.isEmpty(selfAccountUrl)) {
                    Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
                else {
                    Utilities.openWebsiteInFullBrowser(selfAccountUrl, getCurrentContext());
                }
                break;
            }

            case Youtube: {

                startActivityForClass(YoutubeActivity.class);

                break;
            }
            case ChangeLocation: {
                startActivityForClass(LocationActivity.class);

                break;
            }
            case FreeTrial: {
                startActivityForClass(TryUsActivity.class);
                break;
            }
            case Feedback: {
                startActivityForClass(FeedbackActivity.class);
                break;
            }
            case ContactUs: {
                startActivityForClass(ContactUsActivity.class);
                break;
            }
            // MySchedule and Favorite both open the same favorites list.
            case MySchedule: {
                startActivityForClass(FavoritesEventListActivity.class);
                break;
            }
            case Favorite: {
                startActivityForClass(FavoritesEventListActivity.class);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Only the Logo tile consumes a long-press (returns true) and flips the layout. Other tiles
     * return false so normal handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof AbstractTile) {
            Log.i("Long-Clicked Tile", ((AbstractTile) v).getType().toString());
            switch (((AbstractTile) v).getType()) {
            case Logo: {
                manualFlipTiles();
                return true;
            }
            default:
                break;
            }
        }
        return false;
    }

    /**
     * Answers false to the base class's back-press check, since this screen is home itself.
     */
    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return false;
    }

    /**
     * Flips one tile per timer tick, forward from index 0 when animating in and backward from the
     * last index when animating out, then cancels itself. Example with 3 tiles animating in: ticks
     * flip 0, 1 and 2. Iteration then equals 3, which is the list size, so the task cancels.
     */
    class AnimateTilesTask extends TimerTask {

        List<AbstractTile> tileList = null;
        int iteration = 0;
        boolean animatesIn;

        public AnimateTilesTask(List<AbstractTile> tileList, boolean animateIn) {
            this.tileList = tileList;
            this.animatesIn = animateIn;
            if (!animateIn) {
                // Animating out starts at the last index, for example 2 for three tiles. An empty
                // list would give -1, but animateTiles never schedules this task for an empty
                // list.
                this.iteration = tileList.size() - 1;
            }
        }

        @Override
        public void run() {
            // The timer runs on a background thread, so each flip is posted to the UI thread where
            // views may be changed.
            HomeActivity.this.runOnUiThread(new Runnable() {

                public void run() {
                    if (animatesIn) {
                        tileList.get(iteration).flipInView();
                        iteration++;
                    }
                    else {
                        tileList.get(iteration).flipOutView();
                        iteration--;
                    }

                    // Ends the run after the last tile in either direction: size when counting up,
                    // below 0 when counting down.
                    if (iteration == tileList.size() || iteration < 0) {
                        cancel();
                    }
                }
            });
        }

        /**
         * Resets iteration to 0 before stopping, so the counter ends at 0 whichever direction ran.
         */
        @Override
        public boolean cancel() {
            iteration = 0;
            return super.cancel();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void refreshHomeTilesAfterLoadingConfigFromAPI() {
        super.refreshHomeTilesAfterLoadingConfigFromAPI();
    }

    /**
     * Builds tile text with "|" between the parts the tile shows. The iteration value cycles
     * through notifications and promotions. Types without a case get an empty string.
     */
    @Override
    public String primaryStringForTile(AbstractTile.TileType tileType, int iteration) throws ParseException {
        String returnString = "";

        switch (tileType) {
        case Notification: {
            // Can be null when there are no notifications for the selected gym.
            returnString = currentNotificationText(iteration);
            break;
        }
        case Promo: {
            String currentPromotion = currentPromotionText(iteration);
            // With no promotions, the text is the null-announcement string followed by a bare "|".
            if (currentPromotion == null) {
                returnString = getResources().getString(
                        R.string.dynamic_text_for_announcements_tile_null)
                        + "|";

            }
            else {
                returnString = currentPromotion
                        + "|"
                        + getResources().getString(
                                R.string.dynamic_text_for_announcements_tile_not_null);
            }
            break;
        }
        case Schedule: {
            String todaysCustomText = nextEventStringForDynamicTile();

            // Schedule text is usable only if it is non-empty and is neither the unknown-class
            // string nor the multi-location none string. Otherwise the unknown-class text is
            // paired with the schedule null caption.
            if ((todaysCustomText != null && !todaysCustomText.equals(""))
                    && (!todaysCustomText.equals(getString(R.string.tile_schedule_class_unknown)))
                    && (!todaysCustomText
                            .equals(getString(R.string.tile_myschedule_class_none_for_multilocation_chain)))) {
                returnString = todaysCustomText + "|"
                        + getString(R.string.dynamic_text_for_schedule_tile_not_null);
            }
            else {
                returnString = getString(R.string.tile_schedule_class_unknown) + "|"
                        + getString(R.string.dynamic_text_for_schedule_tile_null);
            }
            break;
        }

        // With a favorited event, the result is "top_not_null|middle_not_null", with the event
        // inserted for {1}. Without one, the top null text is used, and "|middle_null" is appended
        // with the general next-event text only when that text is usable. Otherwise the result is
        // the top text alone.
        case MySchedule: {
            String tileString = "";
            String scheduleString = nextMyFavoriteEventString();
            if (scheduleString == null || scheduleString.equals("")) {
                tileString = getResources().getString(
                        R.string.dynamic_text_for_myschedules_tile_top_null);
                String todaysCustomText = nextEventStringForDynamicTile();
                if (!((todaysCustomText == null) || todaysCustomText.equals("")
                        || (todaysCustomText.equals(getString(R.string.tile_schedule_class_unknown))) || (todaysCustomText
                            .equals(getString(R.string.tile_myschedule_class_none_for_multilocation_chain)))))
                {

                    scheduleString = todaysCustomText;
                }
                else {
                    scheduleString = "";
                }
                if (!scheduleString.equals("")) {
                    tileString += "|" + getResources().getString(
                            R.string.dynamic_text_for_myschedules_tile_middle_null).replace("{1}",
                            scheduleString);
                }
            }
            else {
                tileString = getResources().getString(
                        R.string.dynamic_text_for_myschedules_tile_top_not_null)
                        + "|";
                tileString += getResources().getString(
                        R.string.dynamic_text_for_myschedules_tile_middle_not_null).replace("{1}",
                        scheduleString);
            }
            returnString = tileString;
            break;
        }

        // Without a favorited event, the chain name is inserted, falling back to the app name.
        // With one, the formatted event text goes into {1}.
        case Favorite: {
            String favoritedEventString = nextMyFavoriteEventString();
            if (favoritedEventString == null || favoritedEventString.equals("")) {
                String chainName = gymConfig.getChain_name() != null
                        && !gymConfig.getChain_name().equals("") ? gymConfig.getChain_name()
                        : getResources().getText(R.string.app_name).toString();
                returnString = getResources()
                        .getString(R.string.dynamic_text_for_favorites_tile_null).replace("{1}",
                                chainName);
            }
            else {
                returnString = getResources().getString(
                        R.string.dynamic_text_for_favorites_tile_not_null).replace("{1}",
                        favoritedEventString);
            }
            break;
        }
        default:
            break;
        }
        return returnString;
    }

    /**
     * Only WebLink tiles are answered. Requests from other tile types are ignored.
     */
    @Override
    public void tileRequestsUpdate(AbstractTile tile) {
        switch (tile.getType()) {
        case WebLink: {
            updateWebLinkTile((WebLinkTile) tile);
            break;
        }
        default: {
        }
        }
    }

    /**
     * Uses the same URL precedence as the WebLink click. The tile is marked for image handling
     * when the final URL contains "instagram". A label or image URL that is blank after trimming
     * is passed as null, so the tile can treat it as missing.
     */
    private void updateWebLinkTile(WebLinkTile tile) {
        // get label
        String webLinkLabel = gymConfig.getWeblink_label();
        String webLinkImageUrl = gymConfig.getWeblink_image_url();

        String webLinkUrl = "";
        if (tile.getWebLinkURL() != null) {
            webLinkUrl = tile.getWebLinkURL();
        }
        if (webLinkUrl == null || TextUtils.isEmpty(webLinkUrl)) {
            webLinkUrl = gymConfig.getWeblink_target_url().trim();
        }
        // get URL
        if (TextUtils.isEmpty(webLinkUrl)) {
            webLinkUrl = selectedGym.getWebsiteUrl();
        }

        // test if this is an instagram url
        boolean isImageCheck = false;
        if (webLinkUrl != null) {
            isImageCheck = webLinkUrl.contains("instagram");
        }

        // Treat a blank label as missing
        if ((webLinkLabel != null) && TextUtils.isEmpty(webLinkLabel.trim())) {
            webLinkLabel = null;
        }

        // Treat a blank image URL as missing
        if ((webLinkImageUrl != null) && TextUtils.isEmpty(webLinkImageUrl.trim())) {
            webLinkImageUrl = null;
        }

        // send it to the tile
        tile.update(webLinkLabel, webLinkImageUrl, isImageCheck);
    }

    /**
     * Reloads promotions from preferences if the list is null, then cycles with the iteration.
     * Example: iteration 7 with 3 promotions gives index 1. An empty promotion text becomes the
     * count plus a label, for example "3 " followed by the promotion-count string. Returns null
     * when there are no promotions.
     */
    private String currentPromotionText(int iteration) {
        List<Promotion> promotionList = selectedGym.getPromotions();
        int count = 0;
        if (promotionList == null) {
            gymManager.readPromotionsForGymFromPreference(selectedGym);
            promotionList = selectedGym.getPromotions();
        }

        if (promotionList != null) {
            count = promotionList.size();
        }

        String returnPromotion = null;
        if (count == 0) {
            // No promotions to display.
        }
        else {
            int index = iteration % count;
            Promotion currentPromotion = promotionList.get(index);
            returnPromotion = currentPromotion.getPromoText();
            returnPromotion = TextUtils.isEmpty(returnPromotion) ? String.valueOf(count) + " "
                    + getString(R.string.tile_promotion_count) : returnPromotion;

        }
        return returnPromotion;
    }

    /**
     * Cycles through the stored notifications for the selected gym in the same way as promotions,
     * with index = iteration % count. Returns null when the list is empty.
     */
    private String currentNotificationText(int iteration) {
        List<NotificationData> notificationList = null;
        notificationList = gymManager.readNotificationData(selectedGym.getGymResultId());
        String returnDescription = null;

        int count = notificationList.size();
        if (count == 0) {

        }
        else {
            int index = iteration % count;
            returnDescription = notificationList.get(index).getMessage();
        }
        return returnDescription;
    }

    // get the customized text for any event
    private String nextEventString() throws ParseException {
        String tileString = "";
        // if more than one gym skan for a schedule in multiple locations
        if (!gymConfig.isOnlyOneGym() && gymConfig.isMyScheduleEnabled()
                && !Preferences.doesMyScheduleSettingsExist(this)) {
            tileString = getString(R.string.tile_myschedule_class_none_for_multilocation_chain);
        }
        else {
            gymManager = GymManager.getInstance(getCurrentContext());
            selectedGym = gymManager.getSelectedGym();
            // get the next event
            Event getNextEvent = selectedGym.getNextEvent();
            if (getNextEvent == null
                    || (TextUtils.isEmpty(getNextEvent.getClassName()))
                    || (TextUtils.isEmpty(Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(
                            getNextEvent.getStartTime(), this)))) {
                if (GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING) {
                    tileString = "";
                }
                else {
                    tileString = getString(R.string.tile_schedule_class_unknown);
                }
            }
            else {
                tileString = formatEventStringForTile(getNextEvent);
            }
        }
        return tileString;
    }

    /**
     * The same as nextEventString but without the multi-location check, so it never returns that
     * multi-location string.
     */
    private String nextEventStringForDynamicTile() throws ParseException {
        String tileString = "";
        gymManager = GymManager.getInstance(getCurrentContext());
        selectedGym = gymManager.getSelectedGym();
        // get the next event
        Event getNextEvent = selectedGym.getNextEvent();

        if (getNextEvent == null || (TextUtils.isEmpty(getNextEvent.getClassName()))
                || (TextUtils.isEmpty(Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(

                getNextEvent.getStartTime(), this)))) {
            if (GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING) {
                tileString = "";
            }
            else {
                tileString = getString(R.string.tile_schedule_class_unknown);
            }
        }
        else {
            tileString = formatEventStringForTile(getNextEvent);
        }
        return tileString;
    }

    // get the customized text for any event
    private String nextMyEventString() throws ParseException {
        String tileString = "";
        if (!Preferences.doesMyScheduleSettingsExist(this)) {
            String chainName = gymConfig.getChain_name() != null
                    && !gymConfig.getChain_name().equals("") ? gymConfig.getChain_name()
                    : getResources().getText(R.string.app_name).toString();
            tileString = getResources().getString(R.string.tool_popup_favorite).replace("{1}",
                    chainName);
        }
        else {
            gymManager = GymManager.getInstance(getCurrentContext());
            Event getMyNextEvent = gymManager.getNextFavoritedEvent();
            // if there is no event found, use the next event string
            if (getMyNextEvent == null
                    || (TextUtils.isEmpty(getMyNextEvent.getClassName()))
                    || (TextUtils.isEmpty(getMyNextEvent.getStartTime()))) {
                tileString = nextEventString();
            }
            else {
                tileString = formatEventStringForTile(getMyNextEvent);
            }
        }
        return tileString;
    }

    // get the customized text for the next favorited event
    private String nextMyFavoriteEventString() throws ParseException {
        String tileString = "";
        gymManager = GymManager.getInstance(getCurrentContext());
        Event getMyNextEvent = gymManager.getNextFavoritedEvent();
        // if there is no event found, return an empty string
        if (getMyNextEvent == null
                || (TextUtils.isEmpty(getMyNextEvent.getClassName()))
                || ((TextUtils.isEmpty(getMyNextEvent.getStartTime())))) {
            tileString = "";
        }
        else {
            tileString = formatEventStringForTile(getMyNextEvent);
        }
        return tileString;
    }

    // Common method to format String
    private String formatEventStringForTile(Event getNextEvent) throws ParseException {
        String tileString = "";
        // format the time
        String convertTimeString = Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(
                getNextEvent.getStartTime(), this);

        if (getNextEvent.getClassName().toLowerCase().equals(IDENTIFIER_NO_CLASSES)) {
            tileString = getString(R.string.tile_schedule_class_none);
        }
        else {
            // include the class, the time and the instructor
            tileString = getString(R.string.dynamic_text_for_events);
            tileString = tileString.replace("{1}", getNextEvent.getClassName());
            // drop a leading zero from the time
            if (convertTimeString.startsWith("0")) {
                tileString = tileString.replace("{2}", convertTimeString.replaceFirst("0", ""));
            }
            else {
                tileString = tileString.replace("{2}", convertTimeString);
            }

            // if instructor name is empty, trim string
            if (TextUtils.isEmpty(getNextEvent.getInstructorName())) {
                tileString = tileString.replace(" with {3}", "");
            }
            else {
                tileString = tileString.replace("{3}", getNextEvent.getInstructorName())
                        .replace("..", ".");
            }
        }
        return tileString;
    }

    /**
     * Finishes this activity after starting the target, so the home screen is rebuilt from scratch
     * when it is opened again.
     */
    protected void startActivityForClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing unless out-of-market is enabled. Without an out-of-market config the flag is
     * flipped here. With one, createTilesAndAnimate flips it itself, so it must not be flipped
     * twice.
     */
    private void manualFlipTiles() {
        // flip tiles in:
        if (gymConfig.isOutOfMarketEnabled()) {
            if (!hasOutOfMarketTileConfig()) {
                inMarket = !inMarket;
            }
            createTilesAndAnimate();
        }
    }

    /**
     * Uses the same condition that makes createTilesAndAnimate invert inMarket, so callers can
     * predict that inversion.
     */
    private boolean hasOutOfMarketTileConfig() {
        return gymConfig.isOutOfMarketEnabled() && gymConfig.getTileConfigForOutOfMarket() != null
                && !gymConfig.getTileConfigForOutOfMarket().trim().equals("");
    }

    /**
     * Looks only at direct children and keeps their order, skipping any child that is not an
     * AbstractTile.
     */
    protected List<AbstractTile> getListOfTiles(ViewGroup parentLayout) {
        List<AbstractTile> listOfTiles = new ArrayList<AbstractTile>();
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            if (parentLayout.getChildAt(i) instanceof AbstractTile) {
                listOfTiles.add((AbstractTile) parentLayout.getChildAt(i));
            }
        }
        return listOfTiles;
    }

    /**
     * When the background schedule read broadcasts completion, the next event is reloaded from
     * preferences and pushed to every ScheduleTile. Any exception, including a parse failure or a
     * null tiles list before the first build, is caught and printed.
     */
    private final BroadcastReceiver readSchedulesAsyncListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                gymManager = GymManager.getInstance(getCurrentContext());
                selectedGym = gymManager.getSelectedGym();
                gymManager.readNextEventForGymFromPreference(selectedGym);
                for (AbstractTile tile : tiles) {
                    if (tile instanceof ScheduleTile) {
                        ((ScheduleTile) tile).update(nextEventString());
                    }
                }

            } catch (Exception exp) {

                exp.printStackTrace();
            }
        }
    };

    /**
     * The same pattern for favorites: the next favorited event is reloaded and each FavoritesTile
     * gets nextMyEventString. Exceptions are caught and printed.
     */
    private final BroadcastReceiver readFavoriteScheduleAsyncListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                gymManager = GymManager.getInstance(getCurrentContext());
                gymManager.readNextFavoritedEventFromPreference(gymManager);
                for (AbstractTile tile : tiles) {
                    if (tile instanceof FavoritesTile) {
                        ((FavoritesTile) tile).update(nextMyEventString());
                    }
                }

            } catch (Exception exp) {

                exp.printStackTrace();
            }
        }
    };

    /**
     * Does nothing; the tiles are rebuilt through activityOnCreateTasks on resume instead.
     */
    @Override
    public void refreshScreen() {

    }

    @Override
    public void activityInitialzation() {

    }

    /**
     * Receivers are registered here and unregistered in onStop, so each registration is removed
     * exactly once. Broadcasts sent while the activity is stopped are missed, and the rebuild in
     * onResume loads that data from preferences instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(readSchedulesAsyncListener, new IntentFilter(
                GymConstants.READ_SCHEDULES_ASYNC_COMPLETED));
        registerReceiver(readFavoriteScheduleAsyncListener, new IntentFilter(
                GymConstants.READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED));
    }

    /**
     * Unregisters both receivers registered in onStart, so no callback reaches tiles of a stopped
     * screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(readSchedulesAsyncListener);
        unregisterReceiver(readFavoriteScheduleAsyncListener);
    }

}
