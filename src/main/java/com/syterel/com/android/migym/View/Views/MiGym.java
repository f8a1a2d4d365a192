/*
 * Runs the splash screen: it picks the app variant, copies the config database, chooses the QA or
 * production API, and then either waits a fixed time (aggregate app) or runs a chain of requests
 * before opening the first real screen. In the chain, each step's completion starts the next one,
 * either through a broadcast receiver registered in onCreate or through an Observer added to a
 * freshly built service: app config, chain features, chain gyms, location features, home tiles,
 * promotions, home screen images, then the notification or rate check, gym selection, event
 * categories, contact info, and finally the default home page. Each step checks that
 * Utilities.currentActivity is still this instance, so a splash that has been replaced stops
 * advancing. Shared state lives mostly in static GymConstants fields and in Preferences.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.SearchManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.AdminNotification;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.Utility.TestUtils;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.favorites.Services.ChainGymsService;
import com.syterel.com.android.migym.service.EventCategorySubcategoryAPIService;
import com.syterel.com.android.migym.service.GetHomeTilesFromAPIService;
import com.syterel.com.android.migym.service.GymContactInfoService;
import com.syterel.com.android.migym.service.HomescreenImagesService;
import com.syterel.com.android.migym.service.PromotionsService;
import com.syterel.com.android.migym.service.UpdateAppConfigService;
import com.syterel.com.android.migym.service.UpdateLocationConfigService;
import com.syterel.com.android.migym.trp.login.service.TRPLoginService;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MiGym extends AppCompatActivity {
    /* Set Text and App package name in your project*/
    private String APPPNAME = "YOUR-PACKAGE-NAME";
    /**
     * Placeholder; showRateAlertDialog overwrites it with the chain name, as APPPNAME is
     * overwritten with the real package name, before the dialog text and the store link use them.
     */
    private String APPTITLE = "YOUR-APP-NAME";

    /**
     * Delay in milliseconds before startNextScreen runs, used only for the aggregate app.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Static reference to the latest splash, used as the Context for calls and as the identity
     * that every completion handler compares with Utilities.currentActivity.
     */
    private static MiGym instance = null;
    private GymConfig gymConfig;
    private GymManager gymManager;
    private ArrayList<AdminNotification> adminNotificationArray;
    AsyncTask<Void, Void, Void> mRegisterTask;
    private String TAG = "Migym";
    /**
     * Request code for the store launch; onActivityResult matches it to resume the startup flow.
     */
    private int REQ_CODE = 1;
    private ProgressBar progressBar;
    private CheckConnectivity connectivity;
    private String favoriteGymID;
    private String lastSelectedGymID;
    /**
     * Gym ID resolved in initActivity: the favorite when it is non-empty, otherwise the last
     * selected one, otherwise null. checkforFavorite reads it to decide whether a gym can be
     * chosen without the location screen.
     */
    private String lastSelectedGymId;
    /**
     * Stored version code, filled by checkForUpdate and read by checkVersionCodeDiffrence, so
     * checkForUpdate must run first.
     */
    private int versionCodePreference = 0;
    /**
     * Values written to the launch-count preferences after the user taps contact us or rate, in
     * place of the ask-me-later values.
     */
    private int UPGRADE_LAUNCH_NUMBER = 3;
    private int TOTAL_APP_LAUNCH = 6;
    private int messageCount = 0;

    private Button contactUsButton, appStoreRateButton, askMeLaterButton;
    private TextView feedBackContent;
    /**
     * Set only by getEventsListFromAPI; until then readSchedulesAsyncListener ignores schedule
     * broadcasts.
     */
    private boolean isEventListAPICallInitiated = false;

    /**
     * Sets up the variant, database and receivers, then starts loading, either at once or after a
     * 2 second delay when running under test.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initActivity and initialServices, because both branch on the
        // GymConstants.SELECT_APP value set here.
        selectApp();
        getSupportActionBar().hide();
        // Clears page and admin notification state left over from an earlier session, so later
        // screens start without it.
        GymConstants.pageId = "";
        GymConstants.adminNotification = null;
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        // The completion handlers proceed only while Utilities.currentActivity still holds this
        // instance.
        instance = this;
        Utilities.currentActivity = instance;
        // Registered until onDestroy, so a stop in the middle of the load chain does not stall it.
        registerReceiver(readSchedulesAsyncListener, new IntentFilter(
                GymConstants.READ_SCHEDULES_ASYNC_COMPLETED));
        registerReceiver(readChainFeaturesAsyncListener, new IntentFilter(
                "read_chainfeatures_async_completed"));
        registerReceiver(readChainGymsListAsyncListener, new IntentFilter(
                "read_chain_gyms_async_task_finished"));
        registerReceiver(readLocationFeaturesAsyncListener, new IntentFilter(
                "read_location_features_async_completed"));
        registerReceiver(readHomeTilesAsyncListener, new IntentFilter(
                "read_hometiles_async_completed"));

        // Under test, loading is deferred by 2000 ms through the main-thread Handler instead of
        // running inside onCreate.
        if (TestUtils.isRunningTest()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeActivityInitialisationTask();
                }
            }, 2000);
        } else {
            resumeActivityInitialisationTask();
        }
    }

    /**
     * Order matters: initActivity sets gymManager, gymConfig and the API base URL that the service
     * calls in initialServices rely on.
     */
    private void resumeActivityInitialisationTask() {
        initActivity();
        initialServices();
        initializeAWSService();
        // Flags the search results to be rebuilt the next time they are shown.
        GymConstants.isNeedToRefreshSearch = true;
        //Timer for Aggregate App
        if (GymConstants.SELECT_APP != null && GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // SELECT_APP is static and checked again after the 3000 ms wait, so the
                    // aggregate screen opens only if the variant is unchanged.
                    if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                        startNextScreen();
                    }
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * Subscribes to two topics, each made by joining ADMIN_CHANNEL with a hyphen to either the
     * current chain name or GymConstants.GYM_ID.
     */
    private void initializeAWSService() {
        Utilities.subscribeToAWSTopic(instance, GymConstants.ADMIN_CHANNEL + "-" + GymConfig.getInstance().getCurrentChainName(), true);
        Utilities.subscribeToAWSTopic(instance, GymConstants.ADMIN_CHANNEL + "-" + GymConstants.GYM_ID, true);

    }

    /**
     * Aggregate-app routing: a one-shot search-screen flag wins; otherwise the screen depends on
     * whether any saved club exists. The splash is finished in every branch.
     */
    private void startNextScreen() {
        // An empty preference splits into one empty string, so the club count alone cannot tell
        // that there are no clubs; the first element is checked as well.
        String[] favGymListJson = Preferences.getMyClubsFromPreference(this).split("///");
        // The flag is cleared before leaving, so only the next launch after it was set goes
        // straight to search.
        if (Preferences.getSearchScreen(instance)) {
            Preferences.setSearchScreen(false, instance);
            Intent myIntent = new Intent(instance, SearchScreenActivity.class);
            startActivity(myIntent);
            finish();
        } else {
            // For example, a preference of "a///b" gives two entries and opens My Clubs, while ""
            // gives [""] and opens search.
            if (favGymListJson.length >= 1 && !"".equals(favGymListJson[0])) {
                Intent myIntent = new Intent(instance, MyClubsActivity.class);
                myIntent.putExtra("My_Clubs", "My_Clubs");
                startActivity(myIntent);
                finish();
            } else {
                Intent myIntent = new Intent(instance, SearchScreenActivity.class);
                startActivity(myIntent);
                finish();
            }
        }

    }

    /**
     * Sets GymConstants.SELECT_APP from the StartUpManager settings and creates the config
     * database at the app database path.
     */
    private void selectApp() {
        StartUpManager startUpManager = new StartUpManager(this);
        GymConstants.SELECT_APP = startUpManager.selectAppSettingsFromPlist(this);
        String destination = Utilities.getDataBasePath(this);
        MasterDAO masterDAO = MasterDAO.getInstance(this);
        try {
            // An IOException is only printed; startup continues whether or not the database was
            // created.
            masterDAO.createDataBase(destination, GymConstants.CONFIGDB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the singletons, resolves the gym ID to use and picks the API base URL; it has to run
     * before any request is built.
     */
    private void initActivity() {
        GymManager.packageName = instance.getApplicationInfo().packageName;
        gymManager = GymManager.getInstance(instance);
        gymConfig = GymConfig.getInstance();
        // Marks this startup as a first-time load for code that reads GymConstants.key.
        GymConstants.key = GymConstants.FIRST_TIME;
        favoriteGymID = Preferences.getFavoriteGymIDFromPreference(
                instance);
        lastSelectedGymID = Preferences.getLastSelectedGymIDFromPreference(instance);
        Utilities.setLanguageToFiles(instance);
        // TextUtils.isEmpty treats null and "" alike, so a blank favorite falls through to the
        // last selected ID.
        if (!TextUtils.isEmpty(favoriteGymID)) {
            lastSelectedGymId = favoriteGymID;
        } else {
            if (!TextUtils.isEmpty(lastSelectedGymID)) {
                lastSelectedGymId = lastSelectedGymID;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.splashProgress);
        progressBar.setVisibility(View.VISIBLE);

        // The base URL is static, so every request made after this line goes to the chosen server;
        // the flag is written back so the stored setting matches it.
        if (Preferences.isCurrentDevelopmentSettingsInQA(this)) {
            GymConstants.MIGYM_API_BASE_URL = GymConstants.MIGYM_API_BASE_URL_QA;
            GymConstants.isQA = true;
            Preferences.setCurrentDevelopmentSettingInQA(this, true);

        } else {
            GymConstants.MIGYM_API_BASE_URL = GymConstants.MIGYM_API_BASE_URL_PRODUCTION;
            GymConstants.isQA = false;
            Preferences.setCurrentDevelopmentSettingInQA(this, false);

        }
    }

    //API service calls Start point.
    private void initialServices() {
        // Only the non-aggregate app starts the request chain; an exception from this step is
        // logged to Crashlytics and the splash stays open.
        try {
            if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                getUpdatedAppConfigFromAPI();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "MiGym onCreate ", e.getMessage());
        }

    }

    /**
     * Once the schedules have been read asynchronously, reads the next event
     * of the selected gym and redirects to the default home page.
     */
    private final BroadcastReceiver readSchedulesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Acts only if this instance began the schedule read and is still the current
                // activity; any exception is printed and the redirect is skipped.
                if (isEventListAPICallInitiated && Utilities.currentActivity == instance) {
                    gymManager = GymManager.getInstance(MiGym.this);
                    Gym gym = gymManager.getSelectedGym();
                    gymManager.readNextEventForGymFromPreference(gym);
                    redirectToDefaultHomePage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Once the chain features have been read, retrieves the gyms of the chain.
     */
    private final BroadcastReceiver readChainFeaturesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The config singleton is read again so that later steps see the features just loaded.
            gymConfig = GymConfig.getInstance();
            proceedToRetrieveChainGymsAPI();
        }
    };

    /**
     * Once the chain gyms have been read, retrieves the location features.
     */
    private final BroadcastReceiver readChainGymsListAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after another screen has taken over are ignored, which stops
            // the chain for an old splash.
            if (Utilities.currentActivity == instance) {
                getLocationFeaturesFromAPI();
            }
        }
    };

    /**
     * Once the location features have been read, retrieves the home tiles.
     */
    private final BroadcastReceiver readLocationFeaturesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utilities.currentActivity == instance) {
                getHomeTilesFromAPI();
            }
        }
    };

    /**
     * Once the home tiles have been read, retrieves the promotions.
     */
    private final BroadcastReceiver readHomeTilesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utilities.currentActivity == instance) {
                getPromotionsDataFromAPI();
            }
        }
    };

    /**
     * Called by the system and also from inside this class: with a synthetic intent carrying an
     * empty "notification" extra, or with getIntent() to continue past the rate check. A
     * "notification" key goes to the timer; anything else goes to gym selection.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The key's presence decides the branch even when its value is empty; an empty value later
        // leads to the feedback check instead of a notification screen.
        if (bundle != null && bundle.containsKey("notification")) {
            String value = bundle.getString("notification");
            startTimer(GymConstants.MILLIS_IN_FUTURE_NOTIFICATION, GymConstants.INTERVAL_NOTIFICATION, false, value);
        } else {
            // Gym selection needs at least one stored gym location; with none, nothing further
            // happens here.
            if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                List<Gym> gyms = gymManager.getAllGymLocations();
                if (gyms != null && gyms.size() > GymConstants.ZERO) {
                    checkforFavorite(gyms);
                }
            }

        }

    }

    /**
     * Chooses where startup goes next: the TRP login on a first launch when the config requires
     * login on download, otherwise a selected gym and the event-category request, or the location
     * picker when no gym can be chosen yet.
     */
    private void checkforFavorite(List<Gym> gyms) {
        SearchManager searchManager = SearchManager.getInstance(instance);
        try {
            // All three must hold: login on download is enabled, the login type matches
            // LOGIN_TYPE_STRING ignoring case and outer spaces, and this is the first run. The
            // first gym is then preselected for the login service.
            if (gymConfig.isLogin_flow_enabled_on_download() && GymConstants.LOGIN_TYPE_STRING.equalsIgnoreCase(gymConfig.getLogin_type().toString().trim())
                    && Preferences.isFirstTime(instance)) {
                dismissProgressBar();
                searchManager.setSelectedGymFromPreference(gyms.get(GymConstants.ZERO));
                new TRPLoginService(instance);
            } else {
                // Takes this branch with a single-gym config or whenever a favorite or last
                // selected ID is known; otherwise the user picks a location.
                if (gymConfig.isOnlyOneGym() || (!gymConfig.isOnlyOneGym() && lastSelectedGymId != null)) {
                    Preferences.setCurrentChainName(this, gymConfig.getCurrentChainName());
                    Gym gym = gyms.get(0);
                    // The match uses the last selected ID only. For example, gyms with IDs "10"
                    // and "20" and a last selected ID of "20" select the second gym; with no
                    // match, or with one gym, the first gym is kept.
                    if (lastSelectedGymID != null && gyms.size() > 1) {
                        for (int i = 0; i < gyms.size(); i++) {
                            if (gyms.get(i).getGymResultId().equals(lastSelectedGymID)) {
                                gym = gyms.get(i);
                                break;
                            }
                        }
                    }
                    Preferences.setSelectedGymToPreference(this, gym);
                    Preferences.setSelectedGymIDInPreference(instance, gym.getGymResultId());
                    getEventCategoriesListFromAPI();

                } else {
                    // With no way to choose a gym, the splash hands off to LocationActivity and
                    // finishes.
                    dismissProgressBar();
                    Intent myIntent = new Intent(instance, LocationActivity.class);
                    startActivity(myIntent);
                    finish();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "checkforFavorite MiGym setSelectedGym", e.getMessage());
        }
    }

    /**
     * Opens the saved default screen if there is one; otherwise it saves and opens Schedules or
     * Home according to gymConfig.
     */
    private void redirectToDefaultHomePage() {
        try {
            Intent intent;
            String defScreen = Preferences.getDefaultScreenFromPreference(instance);
            // The stored screen name is mapped to a class name that is loaded by reflection; a
            // ClassNotFoundException is printed and the splash stays open.
            if (!TextUtils.isEmpty(defScreen)) {
                String defaultScreen = Utilities.getDefaultActivity(defScreen);
                intent = new Intent(instance, Class.forName(defaultScreen));
                startActivity(intent);
            } else {

                // The comparison ignores case; any other value, including null, falls to the Home
                // screen.
                if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())) {
                    Preferences.saveDefaultScreenToPreference(
                            instance,
                            getResources().getString(
                                    R.string.slider_schedule_title));
                    intent = new Intent(instance, SchedulesActivity.class);
                    startActivity(intent);

                } else {
                    Preferences.saveDefaultScreenToPreference(
                            instance,
                            getResources().getString(
                                    R.string.slider_home_title));
                    intent = new Intent(instance, HomeActivity.class);
                    startActivity(intent);
                }
            }

            // Reached only when the target activity started, so the splash closes just after a
            // successful hand-off.
            dismissProgressBar();
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /*This method call getEventCategories method from EventCategorySubcategoryAPIService*/
    private void getEventCategoriesListFromAPI() {
        EventCategorySubcategoryAPIService eventCategorySubcategoryAPIService = new EventCategorySubcategoryAPIService(
                this);
        // Removes any observers the new service already carries, so only the handler added below
        // receives the result.
        if (eventCategorySubcategoryAPIService.countObservers() > 0) {
            eventCategorySubcategoryAPIService.deleteObservers();
        }
        eventCategoryListHandler eventCategoryListHandler = new eventCategoryListHandler();
        eventCategorySubcategoryAPIService
                .addObserver(eventCategoryListHandler);
        eventCategorySubcategoryAPIService
                .getEventCategories(Preferences
                        .getSelectedGymFromPreference(this).getGymResultId());
    }

    /*This method call getGymContactInfo method from GymContactInfoService*/
    private void getGymContactInfoFromAPI() {
        GymContactInfoService gymContactInfoListService = new GymContactInfoService(
                this);
        if (gymContactInfoListService.countObservers() > 0) {
            gymContactInfoListService.deleteObservers();
        }
        GymContactInfoDataHandler handler = new GymContactInfoDataHandler();
        gymContactInfoListService.addObserver(handler);
        gymContactInfoListService.getGymContactInfo(Preferences
                .getSelectedGymFromPreference(this).getGymResultId());
    }

    /**
     * Runs after the event-category request reports, and continues with the gym contact info
     * request.
     */
    private class eventCategoryListHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {
            if (Utilities.currentActivity == instance) {
                getGymContactInfoFromAPI();
            }
        }
    }

    /**
     * Runs after the home screen images report; with stored gyms, the chain moves on to the rate
     * and feedback check.
     */
    private class HomescreenImagesDataHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {
            if (Utilities.currentActivity == instance) {
                List<Gym> gyms = gymManager.getAllGymLocations();
                if (gyms != null && gyms.size() > GymConstants.ZERO) {
                    // An empty "notification" extra runs the rate/feedback check first; its exits
                    // continue through onNewIntent(getIntent()) to checkforFavorite.
                    onNewIntent(new Intent().putExtra("notification", ""));
                }
            }
        }
    }

    /**
     * Last step of the non-aggregate chain: it reads the selected gym's next event from
     * preferences and then redirects.
     */
    private class GymContactInfoDataHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {
            if (Utilities.currentActivity == instance) {
                if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                    gymManager = GymManager.getInstance(MiGym.this);
                    Gym gym = gymManager.getSelectedGym();
                    gymManager.readNextEventForGymFromPreference(gym);
                    redirectToDefaultHomePage();
                }
            }
        }
    }

    /**
     * Receives the app config result but takes no action; the chain continues through the
     * chain-features broadcast instead.
     */
    protected class UpdateAppConfigHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {

        }
    }

    /**
     * Runs after the promotions report, and continues with the home screen images request.
     */
    private class UpdatePromotionsDataHandler implements Observer {
        @Override
        public void update(Observable observable, Object response) {
            if (Utilities.currentActivity == instance) {
                getHomescreenImagesFromAPI();
            }
        }
    }

    /**
     * Starts a Flurry session only when the config supplies a non-empty key; location reporting
     * stays off.
     */
    @Override
    public void onStart() {
        super.onStart();
        Fabric.with(this, new Crashlytics());
        String flurryApiKey = GymConfig.getInstance().getFlurry_product_key();
        if (flurryApiKey != null && !TextUtils.isEmpty(flurryApiKey)) {
            new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO).build(this, flurryApiKey);
            FlurryAgent.setReportLocation(false);
            FlurryAgent.onStartSession(this);
            FlurryAgent.onPageView();
        }
    }

    /**
     * Ends the Flurry session that onStart may have opened.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Utilities.endFlurrySession(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver unregistered here must match one registered in onCreate.
        unregisterReceiver(readSchedulesAsyncListener);
        unregisterReceiver(readChainFeaturesAsyncListener);
        unregisterReceiver(readChainGymsListAsyncListener);
        unregisterReceiver(readLocationFeaturesAsyncListener);
        unregisterReceiver(readHomeTilesAsyncListener);
    }

    /**
     * First request of the chain; it saves the chain ID first, because later requests read it back
     * from preferences.
     */
    protected void getUpdatedAppConfigFromAPI() {
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
        }
        UpdateAppConfigService updateAppConfigService = new UpdateAppConfigService(this, gymManager);
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        UpdateAppConfigHandler updateAppConfigHandler = new UpdateAppConfigHandler();
        updateAppConfigService.addObserver(updateAppConfigHandler);
        updateAppConfigService.getupdatedAppConfigFromAPI(false);
    }

    /**
     * Requests every gym of the chain with empty search text and no position or unit. No observer
     * is added, so the next step is taken by readChainGymsListAsyncListener.
     */
    private void proceedToRetrieveChainGymsAPI() {
        String latitude = "", longitude = "", unit_of_measure = "";
        final String searchText = "";
        // Static flag that code elsewhere can read to see that the chain-gyms load is running.
        GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING = true;
        ChainGymsService chainGymListService = new ChainGymsService(this);
        if (chainGymListService.countObservers() > 0) {
            chainGymListService.deleteObservers();
        }
        chainGymListService.getGymsListForChain(searchText, latitude, longitude, unit_of_measure);

    }

    /**
     * With exactly one gym, that gym is selected in both preferences and gymManager before the
     * location config request starts.
     */
    protected void getLocationFeaturesFromAPI() {
        List<Gym> gym = gymManager.getAllGymLocations();
        if (gym != null && gym.size() == 1) {
            Gym gym2 = gym.get(0);
            Preferences.setSelectedGymToPreference(MiGym.this, gym2);
            gymManager.setSelectedGym(gym2);

        }
        UpdateLocationConfigService updateAppConfigService = new UpdateLocationConfigService(this, gymManager);
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        // No observer is added here; readLocationFeaturesAsyncListener continues the chain.
        updateAppConfigService.getupdatedLocationConfigFromAPI(false);
    }

    /*This method call getupdatedHomeTilesFromAPI method from GetHomeTilesFromAPIService*/
    protected void getHomeTilesFromAPI() {
        GetHomeTilesFromAPIService updateAppConfigService = new GetHomeTilesFromAPIService(
                this, GymManager.getInstance(this));
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        updateAppConfigService.getupdatedHomeTilesFromAPI();
    }

    /*This method call getPromotionsDataFromAPI method from PromotionsService*/
    protected void getPromotionsDataFromAPI() {
        // The chain ID is saved again before the request, because the request reads it from
        // preferences on the next line.
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
        }
        PromotionsService updateAppConfigService = new PromotionsService(this, gymManager);
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        UpdatePromotionsDataHandler updatePromotionsDataHandler = new UpdatePromotionsDataHandler();
        updateAppConfigService.addObserver(updatePromotionsDataHandler);
        updateAppConfigService.getPromotionsDataFromAPI(Preferences.getCurrentChainIDFromPreference(this));
    }

    /*This method call getHomescreenImages method from HomescreenImagesService*/
    protected void getHomescreenImagesFromAPI() {
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
        }
        HomescreenImagesService updateAppConfigService = new HomescreenImagesService(this);
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        HomescreenImagesDataHandler updateHomescreenImagesDataHandler = new HomescreenImagesDataHandler();
        updateAppConfigService.addObserver(updateHomescreenImagesDataHandler);
        updateAppConfigService.getHomescreenImages(Preferences.getCurrentChainIDFromPreference(this));
    }

    /**
     * This method will read the schedules asynchronously, once we get the
     * schedules data read completed it will notify us through broadcast receiver
     */
    public void getEventsListFromAPI(Context mContext) {
        // Sets the flag that allows readSchedulesAsyncListener to act, then starts the unfiltered
        // event list read with the given context.
        isEventListAPICallInitiated = true;
        GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING = true;
        // Read schedule from WS
        EZFacilityMindbodyReservationListService eZFacilityMindbodyReservationListService = new EZFacilityMindbodyReservationListService(
                mContext);
        if (eZFacilityMindbodyReservationListService.countObservers() > 0) {
            eZFacilityMindbodyReservationListService.deleteObservers();
        }
        eZFacilityMindbodyReservationListService.getEventListWithoutFilter(false);
    }

    /**
     * Goes to the rate dialog check when the feedback flow is enabled; otherwise it continues with
     * the intent the activity was started with.
     */
    private void checkFeedbackFlowExist() {
        if (GymConfig.getInstance().isFeedback_flow_enabled()) {
            checkForUpdate();
        } else {
            onNewIntent(getIntent());
        }
    }

    /**
     * Runs the chosen action once when the countdown ends: an empty value shows the rate dialog
     * (rateDialog true) or goes to the feedback check (false), and any other value opens
     * notification views.
     */
    private void startTimer(long millisInFuture, long interval, final boolean rateDialog, final String value) {
        new CountDownTimer(millisInFuture, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // CountDownTimer callbacks are not assumed to be on the UI thread, so dialog and
                // activity work is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure in showRateAlertDialog, such as the null-context exception it
                        // throws, is logged, and startup does not continue from this path.
                        if ("".equalsIgnoreCase(value)) {
                            if (rateDialog) {
                                dismissProgressBar();
                                try {
                                    showRateAlertDialog(instance);
                                } catch (Exception e) {
                                    Crashlytics.log(Log.ERROR, "Show Dialog", "Context returns null");
                                }
                            } else {
                                checkFeedbackFlowExist();
                            }
                        } else {
                            // A non-empty value means the activity was opened from a notification.
                            startNotificationViews(value);
                        }


                    }
                });
            }
        }.start();

    }

    /**
     * Resets both notification counters to zero; only the value "NotificationMessage" (any case)
     * goes on to AdminNotificationActivity. Other values leave the splash open.
     */
    private void startNotificationViews(String value) {
        Utilities.saveStringsToFile(
                String.valueOf(GymConstants.ZERO),
                "notificationnumber", instance);
        Utilities.saveStringsToFile(
                String.valueOf(GymConstants.ZERO),
                "adminNotificationNumber", instance);
        if ("NotificationMessage".equalsIgnoreCase(value)) {
            Intent myIntent = new Intent(instance, AdminNotificationActivity.class);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Hides the spinner only when it exists and is shown, so repeated calls do nothing.
     */
    private void dismissProgressBar() {
        if (progressBar != null&& progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A stored version code of zero means no version has been saved yet (showRateAlertDialog saves
     * one), so the first-install threshold applies; otherwise the versions are compared.
     */
    private void checkForUpdate() {

        versionCodePreference = Preferences.getVersionCodeFromPreference(instance);

        if (versionCodePreference == GymConstants.ZERO) {

            app_launched(instance, GymConstants.APP_LAUNCH_COUNT, Preferences.getLaunchCount(instance));

        } else {
            checkVersionCodeDiffrence();
        }
    }

    /**
     * Opens the feedback screen from the dialog's context.
     */
    private void startFeedBackActivity(Context feedBackContext) {
        Intent sendMail = new Intent(feedBackContext, FeedbackActivity.class);
        feedBackContext.startActivity(sendMail);
    }

    /**
     * Opens the store page for APPPNAME, which showRateAlertDialog has set to the installed
     * package name; the result returns through onActivityResult.
     */
    private void startPlayRater(Context playContext) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APPPNAME)), REQ_CODE);
    }

    /**
     * Any result for REQ_CODE, whatever its resultCode, continues startup with the launching
     * intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE) {
            onNewIntent(getIntent());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the update launch count and threshold when the installed version is newer than the
     * stored one, and the normal count otherwise.
     */
    private void checkVersionCodeDiffrence() {
        int currentAppVersionCode = Utilities.getAppVersionCode(instance);

        if (currentAppVersionCode > versionCodePreference) {
            long launch_count = Preferences.getUpdatedLaunch(instance);
            // A count already past the update threshold is reset to zero and read again, so the
            // dialog can be reached exactly when the count later equals the threshold.
            if (launch_count > GymConstants.UPDATE_APP_LAUNCH_COUNT) {
                Preferences.setUpgradeLaunchNumber(instance, GymConstants.ZERO);
                launch_count = Preferences.getUpdatedLaunch(instance);
            }
            app_launched(instance, GymConstants.UPDATE_APP_LAUNCH_COUNT, launch_count);
        } else {
            long launch_count = Preferences.getLaunchCount(instance);
            app_launched(instance, GymConstants.APP_LAUNCH_COUNT, launch_count);
        }
    }

    /**
     * Shows the rate dialog only when the count equals the threshold exactly. For example, with a
     * threshold of 5, a count of 5 shows it, while 4 or 6 continue startup. mContext is not used.
     */
    public void app_launched(Context mContext, int launchCount,
                             long launch_count) {
        if (launch_count == launchCount) {
            startTimer(GymConstants.MILLIS_IN_FUTURE_RATE_DIALOG, GymConstants.INTERVAL_RATE_DIALOG, true, "");
        } else {
            onNewIntent(getIntent());
        }

    }

    /**
     * Method that shows the rate alert dialog
     */
    private void showRateAlertDialog(final Context mContext) throws Exception {
        // The thrown exception is caught by the caller in startTimer.
        if (mContext == null) {
            throw new Exception("Window bad token exception in Splash rate dialog");
        }
        AlertDialog.Builder builder = null;
        try {
            // Saving the current version code makes later launches take the version comparison in
            // checkForUpdate.
            final int versionCode = Utilities.getAppVersionCode(mContext);
            Preferences.saveVersion(versionCode, mContext);
            // An empty chain name falls back to the current chain name with underscores turned
            // into spaces, so "Big_Club" becomes "Big Club".
            String chain_name = gymConfig.getChain_name();
            if (TextUtils.isEmpty(chain_name)) {
                APPTITLE = gymConfig.getCurrentChainName().replace("_", " ");
            } else {
                APPTITLE = chain_name;
            }
            // Replaces the placeholder so the store link points at this installed package.
            APPPNAME = getPackageManager().getPackageInfo(getPackageName(), GymConstants.ZERO).packageName;
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            View alertLayout = layoutInflater.inflate(R.layout.feedback_flow_view, null);
            builder = new AlertDialog.Builder(mContext);
            builder.setView(alertLayout);

            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            // The dialog is shown only while the activity is not finishing; the listeners below
            // are attached whatever the result.
            if( !isFinishing()) {
                DialogUtils.setCustomFontToAlertDialog(alert, this);
                alert.show();
            }
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Block the search and back keys while the dialog is shown
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                            || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                        return true;
                    }
                    return false;
                }
            });

            feedBackContent = (TextView) alertLayout.findViewById(R.id.text_feedback_content);
            contactUsButton = (Button) alertLayout.findViewById(R.id.btn_contact_us);
            appStoreRateButton = (Button) alertLayout.findViewById(R.id.btn_app_rater);
            askMeLaterButton = (Button) alertLayout.findViewById(R.id.btn_ask_later);

            feedBackContent.setText(APPTITLE + " " + getResources().getString(R.string.feedback_flow_content));
            contactUsButton.setText(getResources().getString(R.string.feedback_flow_contact_us));
            appStoreRateButton.setText(getResources().getString(R.string.feedback_flow_play));
            askMeLaterButton.setText(getResources().getString(R.string.feedback_flow_ask_me_later));

            // Contact us finishes the splash before opening feedback, so startup does not resume
            // from this dialog.
            contactUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                    startFeedBackActivity(mContext);
                    dismissDialog(alert);
                    // The TOTAL_APP_LAUNCH and UPGRADE_LAUNCH_NUMBER values are written to the
                    // launch counts after contact us; the rate button writes the same values.
                    setLaunchCountInPreference(TOTAL_APP_LAUNCH, UPGRADE_LAUNCH_NUMBER, mContext);
                }
            });

            appStoreRateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Rating keeps the splash alive; startup resumes in onActivityResult once the
                    // store returns.
                    startPlayRater(mContext);
                    dismissDialog(alert);
                    setLaunchCountInPreference(TOTAL_APP_LAUNCH, UPGRADE_LAUNCH_NUMBER, mContext);
                }
            });

            // Ask me later resumes startup at once and writes ASK_ME_LATER_COUNT and zero as the
            // launch counts.
            askMeLaterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dismissDialog(alert);
                    onNewIntent(getIntent());
                    setLaunchCountInPreference(GymConstants.ASK_ME_LATER_COUNT, GymConstants.ZERO, mContext);

                    Utilities.getAppVersionCode(mContext);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "MiGym showRateAlertDialog NameNotFoundException ", e.getMessage());
        }
    }

    /**
     * Writes the total launch number and the upgrade launch number that the rate checks compare
     * against their thresholds.
     */
    private void setLaunchCountInPreference(int total_app_Launch, int upgradeNum, Context mContext) {
        Preferences.setLaunchNumber(mContext, total_app_Launch);
        Preferences.setUpgradeLaunchNumber(mContext, upgradeNum);
    }

    /**
     * Dismisses only a dialog that is present and showing, so extra taps do nothing.
     */
    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
