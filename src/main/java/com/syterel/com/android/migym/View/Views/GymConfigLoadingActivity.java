/*
 * Runs a start-up screen that loads configuration as a fixed chain of steps: app config, location
 * features, home tiles, chain gyms, promotions, event categories, gym contact info. The first four
 * steps are started by broadcasts that arrive at registered receivers. The later steps are started
 * by java.util.Observer handlers attached to the service objects. After promotions,
 * startLocationsActivity either sends the user to LocationActivity or stores a selected gym and
 * carries on. The chain ends on a default home screen (single-chain app) or in startNextScreen
 * (aggregate app). gymConfig and gymManager are filled in by startLocationsActivity and read by
 * the later handlers.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.favorites.Services.ChainGymsService;
import com.syterel.com.android.migym.service.EventCategorySubcategoryAPIService;
import com.syterel.com.android.migym.service.GetHomeTilesFromAPIService;
import com.syterel.com.android.migym.service.GymContactInfoService;
import com.syterel.com.android.migym.service.PromotionsService;
import com.syterel.com.android.migym.service.UpdateAppConfigService;
import com.syterel.com.android.migym.service.UpdateLocationConfigService;
import com.syterel.com.migym.memberme.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GymConfigLoadingActivity extends AppCompatActivity {
    /**
     * Set in startLocationsActivity; startNextScreen and redirectToDefaultHomePage read it later
     * without reloading it.
     */
    GymConfig gymConfig;
    GymManager gymManager;
    private String lastSelectedGymID;
    private List<Gym> gymLocations;
    private UpdatePromotionsDataHandler updatePromotionsDataHandler;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer handlers compare Utilities.currentActivity against this instance and
        // continue only while it still holds this screen.
        Utilities.currentActivity = this;
        setContentView(R.layout.gymconfig_loading_activity);
        actionBar = getSupportActionBar();
        // The loading screen hides its action bar, so only the loading layout is visible.
        actionBar.hide();

        // Saves the singleton config's current chain name to preferences before any request
        // starts.
        Preferences.setCurrentChainName(GymConfigLoadingActivity.this, GymConfig.getInstance().getCurrentChainName());
        // Receivers drive the load chain: chain features, location features, home tiles, chain
        // gyms, then promotions. They stay registered until destroy so a stop mid-chain does not
        // stall it.
        registerReceiver(readChainFeaturesAsyncListener, new IntentFilter(
                "read_chainfeatures_async_completed"));
        registerReceiver(readHomeTilesAsyncListener, new IntentFilter(
                "read_hometiles_async_completed"));
        registerReceiver(readLocationFeaturesAsyncListener, new IntentFilter(
                "read_location_features_async_completed"));
        registerReceiver(readChainGymsListAsyncListener, new IntentFilter(
                "read_chain_gyms_async_task_finished"));
        // Starts the first request. Nothing is attached as an observer here, so the next step can
        // begin only through a broadcast.
        getUpdatedAppConfigFromAPI();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the four receivers registered in onCreate is unregistered here exactly once.
        unregisterReceiver(readChainFeaturesAsyncListener);
        unregisterReceiver(readLocationFeaturesAsyncListener);
        unregisterReceiver(readChainGymsListAsyncListener);
        unregisterReceiver(readHomeTilesAsyncListener);
    }

    private void getUpdatedAppConfigFromAPI() {
        final UpdateAppConfigService updateAppConfigService = new UpdateAppConfigService(this, (GymManager
                .getInstance(this)));
        // On a newly built service this removes any observers already registered. Because no
        // observer is added afterwards, this step reports back only through the registered
        // receivers.
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        updateAppConfigService.getupdatedAppConfigFromAPI(false);
    }

    protected void getLocationFeaturesFromAPI() {
        final UpdateLocationConfigService updateAppConfigService = new UpdateLocationConfigService(this, (GymManager
                .getInstance(this)));
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        updateAppConfigService.getupdatedLocationConfigFromAPI(false);
    }

    protected void getHomeTilesFromAPI() {
        final GetHomeTilesFromAPIService updateAppConfigService = new GetHomeTilesFromAPIService(this, (GymManager
                .getInstance(this)));
        if (updateAppConfigService.countObservers() > 0) {
            updateAppConfigService.deleteObservers();
        }
        updateAppConfigService.getupdatedHomeTilesFromAPI();
    }

    protected void getPromotionsDataFromAPI() {
        // In the single-chain app the singleton's chain ID is saved first, so the read below
        // returns it. In the aggregate app, whatever ID was stored earlier is used.
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
            Preferences.saveCurrentChainIDToPreference(this, GymConfig.getInstance().getChain_ID());
        final PromotionsService promotionsService = new PromotionsService(this, (GymManager
                .getInstance(this)));
        if (promotionsService.countObservers() > 0) {
            promotionsService.deleteObservers();
        }
        // The handler is kept in a field and is the only observer left on the service after
        // deleteObservers.
        updatePromotionsDataHandler = new UpdatePromotionsDataHandler();
        promotionsService.addObserver(updatePromotionsDataHandler);
        promotionsService.getPromotionsDataFromAPI(Preferences.getCurrentChainIDFromPreference(this));
    }

    private void proceedToRetrieveChainGymsAPI() {
        String searchText, latitude, longitude, unit_of_measure;
        // Empty strings are sent for the search text, latitude, longitude and unit of measure.
        searchText = "";
        latitude = "";
        longitude = "";
        unit_of_measure = "";
        // Sets the shared GymConstants flag before the chain-gyms request begins.
        GymConstants.IS_CHAIN_GYMS_ASYNC_RUNNING = true;
        final ChainGymsService chainGymListService = new ChainGymsService(
                GymConfigLoadingActivity.this);
        if (chainGymListService.countObservers() > 0) {
            chainGymListService.deleteObservers();
        }
        chainGymListService.getGymsListForChain(searchText, latitude,
                longitude, unit_of_measure);

    }

    private void startLocationsActivity() {
        gymConfig = GymConfig.getInstance();
        // A null favorite ID means no gym has been saved as a favorite.
        lastSelectedGymID = Preferences
                .getFavoriteGymIDFromPreference(GymConfigLoadingActivity.this);
        gymManager = GymManager.getInstance(this);
        gymLocations = gymManager.getAllGymLocations();
        // Single-chain app branch. With several gyms and no favorite, the user must pick a
        // location; otherwise a gym is chosen here.
        if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {

            if (!gymConfig.isOnlyOneGym() && (lastSelectedGymID == null)) {
                Intent myIntent = new Intent(GymConfigLoadingActivity.this,
                        LocationActivity.class);
                startActivity(myIntent);
                finish();
            } else {
                Preferences.setCurrentChainName(GymConfigLoadingActivity.this, gymConfig.getCurrentChainName());
                Gym currentGym;
                // Defaults to the first gym; gymLocations must be non-empty here or get(0) throws.
                // A favorite ID that matches no gym also leaves the first gym chosen.
                // A push for another chain names its gym (PushNewsInfoActivity sets
                // GymConstants.GYM_ID before it opens this screen); that gym comes first.
                for (Gym gym : gymLocations) {
                    if (gym.getGymResultId().equals(GymConstants.GYM_ID)) {
                        lastSelectedGymID = GymConstants.GYM_ID;
                    }
                }
                // For example, gyms [A, B, C] with favorite B: the loop starts from A and stops on
                // B. With one gym the loop is skipped and that gym is used.
                currentGym = gymLocations.get(0);
                if (lastSelectedGymID != null && gymLocations.size() > 1) {
                    for (int i = 0; i < gymLocations.size(); i++) {
                        if (gymLocations.get(i).getGymResultId().equals(lastSelectedGymID)) {
                            currentGym = gymLocations.get(i);
                            break;
                        }
                    }
                }

                // Both the gym and its ID are stored, because the event-category and contact-info
                // requests read the selected ID back from preferences.
                Preferences.setSelectedGymToPreference(this,currentGym);
                Preferences.setSelectedGymIDInPreference(GymConfigLoadingActivity.this, currentGym.getGymResultId());
                getEventCategoriesListFromAPI();

            }
        } else {
            // In the aggregate app only a single-gym config skips location selection. No gym is
            // stored at this point, so the later requests use whatever selected ID is already in
            // preferences.
            if (gymConfig.isOnlyOneGym()) {
                getEventCategoriesListFromAPI();
            } else {
                Intent myIntent = new Intent(GymConfigLoadingActivity.this,
                        LocationActivity.class);
                startActivity(myIntent);
                finish();
            }
        }
    }

    private class UpdatePromotionsDataHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // If the screen is already finishing, a late promotions result does not start
            // navigation again.
            if(!isFinishing())
            {
                startLocationsActivity();

            }
        }
    }

    private class eventCategoryListHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Continues only while this screen is still the current activity; otherwise the chain
            // stops at this step.
            if (Utilities.currentActivity == GymConfigLoadingActivity.this) {
                getGymContactInfoFromAPI();
            }

        }
    }


    private class GymContactInfoDataHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (Utilities.currentActivity == GymConfigLoadingActivity.this) {
                // The single-chain app loads the selected gym's next event and then opens the
                // default screen. The aggregate app goes through startNextScreen.
                if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                    gymManager = GymManager.getInstance(GymConfigLoadingActivity.this);
                    Gym selectedGym = gymManager.getSelectedGym();
                    gymManager.readNextEventForGymFromPreference(selectedGym);
                    redirectToDefaultHomePage();
                } else {
                    startNextScreen();
                }
            }
        }
    }

    private void getEventCategoriesListFromAPI() {
        final EventCategorySubcategoryAPIService gymContactInfoService = new EventCategorySubcategoryAPIService(
                GymConfigLoadingActivity.this);
        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        // This handler goes on to the contact-info request once the event categories are returned.
        final eventCategoryListHandler gymContactInfoDataHandler = new eventCategoryListHandler();
        gymContactInfoService.addObserver(gymContactInfoDataHandler);
        gymContactInfoService.getEventCategories(Preferences
                .getSelectedGymIDFromPreference(GymConfigLoadingActivity.this));
    }

    private void getGymContactInfoFromAPI() {
        final GymContactInfoService gymContactInfoService = new GymContactInfoService(
                GymConfigLoadingActivity.this);
        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        final GymContactInfoDataHandler gymContactInfoDataHandler = new GymContactInfoDataHandler();
        gymContactInfoService.addObserver(gymContactInfoDataHandler);
        gymContactInfoService.getGymContactInfo(Preferences
                .getSelectedGymIDFromPreference(GymConfigLoadingActivity.this));
    }

    private void startNextScreen() {
        lastSelectedGymID = Preferences
                .getFavoriteGymIDFromPreference(GymConfigLoadingActivity.this);
        gymManager = GymManager.getInstance(this);
        gymLocations = gymManager.getAllGymLocations();
        // Same rule as startLocationsActivity: several gyms and no favorite leads to
        // LocationActivity. It relies on gymConfig having been set there.
        if (!gymConfig.isOnlyOneGym() && (lastSelectedGymID == null)) {
            Intent myIntent = new Intent(GymConfigLoadingActivity.this,
                    LocationActivity.class);
            startActivity(myIntent);
            finish();
        } else {
            Preferences.setCurrentChainName(GymConfigLoadingActivity.this, gymConfig.getCurrentChainName());
            Gym currentGym;
            // Starts from the first gym, so gymLocations must be non-empty. A favorite is searched
            // for only when there is more than one gym.
            currentGym = gymLocations.get(0);
            if (lastSelectedGymID != null && gymLocations.size() > 1) {
                for (int i = 0; i < gymLocations.size(); i++) {
                    if (gymLocations.get(i).getGymResultId().equals(lastSelectedGymID)) {
                        currentGym = gymLocations.get(i);
                        break;
                    }
                }
            }

            // Only the gym object is saved here, not its ID, and then HomeActivity opens.
            Preferences.setSelectedGymToPreference(this, currentGym);
            Intent myIntent = new Intent(GymConfigLoadingActivity.this,
                    HomeActivity.class);
            startActivity(myIntent);
            finish();
        }
    }

    /*****
     * The config is loaded step by step; each broadcast below starts the next request.
     ****/
    private final BroadcastReceiver readChainFeaturesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receivers stay registered until onDestroy, so this check keeps a broadcast that
            // arrives after finish() from starting another request.
            if(!isFinishing())
            {
                getLocationFeaturesFromAPI();
            }
        }
    };

    private final BroadcastReceiver readLocationFeaturesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing())
            {
                getHomeTilesFromAPI();
            }
        }
    };

    private final BroadcastReceiver readHomeTilesAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing())
            {
                proceedToRetrieveChainGymsAPI();
            }
        }
    };

    private final BroadcastReceiver readChainGymsListAsyncListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing())
            {
                getPromotionsDataFromAPI();
            }
        }
    };

    private void redirectToDefaultHomePage() {
        try {

            // A stored default screen has priority. Utilities.getDefaultActivity maps it to a
            // class name, which is loaded by reflection.
            String defScreen = Preferences.getDefaultScreenFromPreference(GymConfigLoadingActivity.this);
            if(!TextUtils.isEmpty(defScreen)){
                String defaultScreen = Utilities.getDefaultActivity(defScreen);
                startActivity(new Intent(this, Class.forName(defaultScreen)));
            }
            else if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig
                    .getDefault_screen())) {
                Preferences
                        .saveDefaultScreenToPreference(
                                GymConfigLoadingActivity.this,
                                getResources().getString(
                                        R.string.slider_schedule_title));
                startActivity(new Intent(GymConfigLoadingActivity.this, SchedulesActivity.class));
            } else {
                Preferences
                        .saveDefaultScreenToPreference(
                                GymConfigLoadingActivity.this,
                                getResources()
                                        .getString(
                                                R.string.slider_home_title));
                startActivity(new Intent(GymConfigLoadingActivity.this, HomeActivity.class));
            }
            // Reached only after a screen has been started. If the class lookup throws, the
            // exception goes to the catch below and this screen stays open.
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


}
