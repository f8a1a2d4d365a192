package com.syterel.com.android.migym.Business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.HomeScreenImages;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.Data.datamodels.NewsData;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.async.ProcessEventcategoriesAPIResultAsync;
import com.syterel.com.android.migym.async.ProcessScheduleAPIResultTask;
import com.syterel.com.android.migym.controller.ScheduleController;
import com.syterel.com.android.migym.favorites.asyncTasks.ProcessChainGymsAPIResultAsync;
import com.syterel.com.android.migym.favorites.asyncTasks.ProcessFavoriteScheduleAPIResultAsync;
import com.syterel.com.android.migym.notification.NotificationData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Business layer the screens talk to. It keeps the in-memory state shared between screens (the
 * selected gym, the gyms of the chain, the selected event, favourites, the device location) and
 * forwards reads and writes to MasterDAO, the async tasks and Preferences.
 */
public class GymManager {

    /** Class name of the screen last shown, set by each screen when it opens. */
    public static String CURRENT_OPEN_ACTIVITY = "";
    /** The application's package name, set at launch. */
    public static String packageName = "";

    private static final String TAG = "GymManager";
    /**
     * Held for the whole process and replaced only by getInstance. State kept in this object's own
     * fields (favourites, device location, open database) is lost on replacement. The selected gym
     * and chain gyms live in Singleton and survive it.
     */
    private static GymManager instance;

    /**
     * Always the application context, so the shared manager never keeps a finished Activity alive.
     */
    private final Context appContext;
    private final MasterDAO masterDAO;
    private SQLiteDatabase database;

    /**
     * Weak, so a closed screen can be collected. getRunningActivity can return null even after a
     * set.
     */
    private WeakReference<Activity> runningActivity = new WeakReference<Activity>(null);
    /**
     * The gym last passed to loadMembershipCardForGym. countOfMembershipCards counts for it before
     * falling back to the selected gym.
     */
    private Gym lastMembershipCardGym;

    /**
     * Null means not read yet. The getters then fall back to the last position stored in
     * preferences.
     */
    private Double latitude;
    private Double longitude;

    // Favourites (my schedule), filled by MasterDAO.readFavoriteEventsFromAPIResult
    private ArrayList<Event> allFavoriteEvents = new ArrayList<Event>();
    private ArrayList<Event> userFavoritedEvents = new ArrayList<Event>();
    private ArrayList<Integer> favoriteDateSeperators = new ArrayList<Integer>();
    private ArrayList<String> allFavoriteInstructorList = new ArrayList<String>();
    private ArrayList<String> allFavoriteCategorySubcategoryList = new ArrayList<String>();
    private Event nextFavoritedEvent;

    /**
     * The first call builds the shared instance on the application context; later calls return
     * the same object whatever context they pass.
     */
    public static synchronized GymManager getInstance(Context context) {
        // a new application (on a device: never; under tests: each test's) gets its own manager
        if (instance == null || (context != null && context.getApplicationContext() != null
                && instance.appContext != context.getApplicationContext())) {
            // The replaced instance is simply dropped. Anything still holding it keeps the old
            // state.
            instance = new GymManager(context);
        }
        return instance;
    }

    private GymManager(Context context) {
        // The first call needs a non-null context. Some contexts (in tests) return no application
        // context, hence the fallback to the given one.
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
        masterDAO = MasterDAO.getInstance(appContext);
    }

    public Context getApplicationContext() {
        return appContext;
    }

    // ---- Screens ----

    public void setRunningActivity(Activity activity) {
        // Passing null clears the running screen.
        runningActivity = new WeakReference<Activity>(activity);
    }

    public Activity getRunningActivity() {
        return runningActivity.get();
    }

    // ---- Selected gym and the gyms of the chain ----

    /** The selected gym held in memory, restored from preferences when memory is empty. */
    public Gym getSelectedGym() {
        Singleton singleton = Singleton.getInstance();
        Gym gym = singleton.getSelectedGym();
        // Only a non-null gym is cached. While preferences hold none, every call reads them again.
        if (gym == null) {
            gym = Preferences.getSelectedGymFromPreference(appContext);
            if (gym != null) {
                singleton.setSelectedGym(gym);
            }
        }
        return gym;
    }

    public void setSelectedGym(Gym gym) {
        Singleton.getInstance().setSelectedGym(gym);
    }

    /** All gyms of the chain; restored from preferences when memory is empty, never null. */
    public List<Gym> getAllGymLocations() {
        Singleton singleton = Singleton.getInstance();
        ArrayList<Gym> gyms = singleton.getAllGyms();
        // Null in Singleton means "not loaded". An empty list does not trigger a reload.
        if (gyms == null) {
            List<Gym> stored = Preferences.getAllgymLocationsFromPreference(appContext);
            // The empty list is not cached, so the next call tries preferences again.
            if (stored == null) {
                return new ArrayList<Gym>();
            }
            // Copied into an ArrayList because Singleton holds that type. The list handed to
            // Singleton is the one returned.
            gyms = new ArrayList<Gym>(stored);
            singleton.setAllGyms(gyms);
        }
        return gyms;
    }

    public void setAllGymLocationsFromAPI(List<Gym> gyms) {
        // Null is kept as null on purpose, so the next getAllGymLocations reloads from
        // preferences.
        Singleton.getInstance().setAllGyms(gyms == null ? null : new ArrayList<Gym>(gyms));
    }

    /** Reloads the gyms of the chain from preferences into memory. */
    public void updateAllGymsFromPreference() {
        List<Gym> gyms = masterDAO.updateAllGyms(appContext);
        Singleton.getInstance().setAllGyms(gyms == null ? null : new ArrayList<Gym>(gyms));
    }

    /**
     * The gym with this result id: the selected gym when it matches (it carries the loaded
     * schedule), otherwise the chain gym with that id, or null.
     */
    public Gym readSelectedGym(String gymResultId) {
        if (gymResultId == null) {
            return null;
        }
        // Ids are compared trimmed and ignoring case on both sides, so " ab12" finds the gym
        // "AB12".
        String id = gymResultId.trim();
        Gym selected = getSelectedGym();
        if (selected != null && selected.getGymResultId() != null
                && selected.getGymResultId().trim().equalsIgnoreCase(id)) {
            return selected;
        }
        for (Gym gym : getAllGymLocations()) {
            if (gym != null && gym.getGymResultId() != null && gym.getGymResultId().trim().equalsIgnoreCase(id)) {
                return gym;
            }
        }
        return null;
    }

    /** The chain gyms for the given result ids, in the order of the ids; unknown ids are skipped. */
    public List<Gym> readGymsForResultIds(List<String> gymResultIds) {
        List<Gym> gyms = new ArrayList<Gym>();
        if (gymResultIds == null) {
            return gyms;
        }
        for (String id : gymResultIds) {
            Gym gym = readSelectedGym(id);
            // Ids that differ only in case or outer spaces resolve to the same gym. It is added
            // once, at the place of its first id.
            if (gym != null && !gyms.contains(gym)) {
                gyms.add(gym);
            }
        }
        return gyms;
    }

    public Gym createGymFromJson(JSONObject jsonObject) {
        return masterDAO.createGymFromJson(jsonObject);
    }

    // ---- Device location ----

    public Double getLatitude() {
        if (latitude == null) {
            // May still be null when nothing is stored. The preference is then read again on the
            // next call.
            latitude = Preferences.getLastKnownLatitudeFromPreference(appContext);
        }
        return latitude;
    }

    public void setLatitude(double latitude) {
        // Kept in memory only; nothing is written to preferences here. The primitive parameter
        // means the value cannot be reset to null.
        this.latitude = latitude;
    }

    public Double getLongitude() {
        if (longitude == null) {
            longitude = Preferences.getLastKnownLongitudeFromPreference(appContext);
        }
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // ---- Selected event and news page ----

    public Event getSelectedEvent() {
        return Singleton.getInstance().selectedEvent;
    }

    /** Holds the event a details screen shows; null clears it. */
    public void setSelectedEvent(Event event) {
        Singleton.getInstance().selectedEvent = event;
        // Null clears only the in-memory event. The preference keeps the last event shown.
        if (event != null) {
            Preferences.setSelectedEventToPreference(event, appContext);
        }
    }

    public NewsData getSelectedNewsPageData() {
        return Singleton.getInstance().selectedNewsData;
    }

    public void setSelectedNewsPageData(NewsData newsData) {
        Singleton.getInstance().selectedNewsData = newsData;
    }

    // ---- Schedules ----

    public Event createEventFromJson(JSONObject jsonObject) {
        return masterDAO.createEventFromJson(jsonObject);
    }

    /**
     * Stores the API events on the gym and builds its category, instructor and resource groups.
     * Throws when the gym is missing or none of the events is still to come.
     */
    public void readEventsForGymFromAPI(Gym gym, List<Event> events, Context context) throws Exception {
        if (gym == null) {
            throw new Exception("No gym to hold the events.");
        }
        masterDAO.readEventsForGymFromAPIResult(gym, events, context);
    }

    /** Parses the schedule on a background task, which then sends read_schedules_async_completed. */
    public void readSchedulesForGymAsynchronously(Context context, JSONObject scheduleAPIResult) {
        // execute() runs AsyncTasks one at a time in call order on the shared serial executor.
        // This task waits behind any other running AsyncTask.
        new ProcessScheduleAPIResultTask(context, scheduleAPIResult).execute();
    }

    /** Reads the gym's next event from its loaded schedule, or the one last stored. */
    public void readNextEventForGymFromPreference(Gym gym) {
        if (gym == null) {
            return;
        }
        masterDAO.readNextEventForGym(gym, appContext);
    }

    /** Number of events loaded for the gym; 0 when none are loaded. */
    public int eventsCountForTheGymFromPreference(Gym gym) {
        // No loaded schedule counts as 0 without asking the DAO.
        if (gym == null || gym.getAllEvents() == null) {
            return 0;
        }
        try {
            return masterDAO.eventsCountForSelectedGym(gym);
        } catch (Exception e) {
            Log.d(TAG, "eventsCountForTheGymFromPreference " + e);
            return 0;
        }
    }

    public List<String> getEventCategoriesByActivity(Gym gym) {
        // The gym's own list is returned, not a copy. Changing it changes the gym's groups.
        return gym == null || gym.getEventTitlesByActivityCategory() == null
                ? new ArrayList<String>() : gym.getEventTitlesByActivityCategory();
    }

    public List<String> getEventCategoriesAndSubCategoriesByActivity(Gym gym) {
        return gym == null || gym.getEventTitlesByActivityCategoryAndSubCategory() == null
                ? new ArrayList<String>() : gym.getEventTitlesByActivityCategoryAndSubCategory();
    }

    public List<String> getEventCategoriesByInstructor(Gym gym) {
        return gym == null || gym.getEventTitlesByInstructorCategory() == null
                ? new ArrayList<String>() : gym.getEventTitlesByInstructorCategory();
    }

    public List<String> getEventCategoriesByResource(Gym gym) {
        return gym == null || gym.getEventTitlesByResourceCategory() == null
                ? new ArrayList<String>() : gym.getEventTitlesByResourceCategory();
    }

    /** The gym's events taught by the instructor (the instructor groups built with the schedule). */
    public List<Event> getEventsByInstructor(Gym gym, String instructorName) {
        if (gym == null || gym.getEventsByInstructorMap() == null) {
            return new ArrayList<Event>();
        }
        List<Event> events = gym.getEventsByInstructorMap().get(instructorName);
        // A name with no group gives a new empty list. A known name gives the gym's own list.
        return events == null ? new ArrayList<Event>() : events;
    }

    /** The events under one main category (activity, instructor or resource) for the tab type. */
    public ArrayList<Event> getMainCategoryEventList(Gym gym, String mainCategoryName, int scheduleTabType) {
        ArrayList<Event> events = new ArrayList<Event>();
        if (gym == null) {
            return events;
        }
        // Events come from gym.getEvents(), not getAllEvents(). The controller fills the empty
        // list passed to it.
        List<Event> upcoming = gym.getEvents() == null ? new ArrayList<Event>() : gym.getEvents();
        return new ScheduleController().getEventListForMainCategory(upcoming, mainCategoryName, events, gym,
                scheduleTabType);
    }

    /** Distinct, sorted subcategory names of the events under a main category; a missing name is "". */
    public List<String> getSubcategoriesForCategory(Gym gym, String mainCategoryName, int scheduleTabType) {
        ArrayList<String> names = new ScheduleController().getSubCategoryNameList(
                getMainCategoryEventList(gym, mainCategoryName, scheduleTabType), new ArrayList<String>(),
                scheduleTabType);
        // Trimmed and de-duplicated before sorting, e.g. ["Yoga ", null, "Spin", "Yoga"] gives
        // ["", "Spin", "Yoga"]. The sort is case-sensitive, so "Zumba" sorts before "aqua".
        Set<String> unique = new LinkedHashSet<String>();
        for (String name : names) {
            unique.add(name == null ? "" : name.trim());
        }
        List<String> subcategories = new ArrayList<String>(unique);
        Collections.sort(subcategories);
        return subcategories;
    }

    /** The events of a main category that fall under one of its subcategories. */
    public List<Event> getEventsBySubcategoryAndCategory(Gym gym, String subCategoryName, String mainCategoryName,
                                                         int scheduleTabType) {
        return new ScheduleController().getEventListForSubCategory(
                getMainCategoryEventList(gym, mainCategoryName, scheduleTabType), mainCategoryName, subCategoryName,
                new ArrayList<Event>(), scheduleTabType);
    }

    // ---- Categories ----

    /** Parses and saves the category map on a background task, which then sends its broadcast. */
    public void saveCategoriesAsynchronously(Context context, String eventCategoriesAPIResult) {
        new ProcessEventcategoriesAPIResultAsync(context, eventCategoriesAPIResult).execute();
    }

    // ---- Chain gyms, chain features, location features, home tiles ----

    /** Parses the chain gyms on a background task, which then sends read_chain_gyms_async_task_finished. */
    public void readChainGymsAsynchronously(Context context, String chainGymsAPIResult) {
        new ProcessChainGymsAPIResultAsync(context, chainGymsAPIResult).execute();
    }

    /**
     * Saves the chain features, applies them to GymConfig, then sends
     * read_chainfeatures_async_completed.
     */
    public void saveChainFeaturesDataAsynchronously(String chainFeaturesData) {
        // The flag is raised before the task starts, so a screen checking it right away sees the
        // read as running. onPostExecute lowers it on the main thread.
        GymConstants.IS_READ_CHAINFEATURES_ASYNC_RUNNING = true;
        // Started in call order on the serial executor. A location-features save requested after a
        // chain-features save runs after it, which the merge over the chain features relies on.
        new SaveConfigTask(SaveConfigTask.CHAIN_FEATURES, chainFeaturesData).execute();
    }

    /**
     * Merges the location features over the chain features, applies them to GymConfig, then sends
     * read_location_features_async_completed.
     */
    public void saveLocationFeaturesDataAsynchronously(String locationFeaturesData) {
        GymConstants.IS_READ_LOCATION_FEATURES_ASYNC_RUNNING = true;
        new SaveConfigTask(SaveConfigTask.LOCATION_FEATURES, locationFeaturesData).execute();
    }

    /** Saves the home screen layout, then sends read_hometiles_async_completed. */
    public void saveHomeTilesDataAsynchronously(String homeTilesData) {
        GymConstants.IS_READ_HOMETILES_ASYNC_RUNNING = true;
        new SaveConfigTask(SaveConfigTask.HOME_TILES, homeTilesData).execute();
    }

    /**
     * Inner class: it uses the manager's masterDAO and appContext. kind is one of the three values
     * below; any other value is handled as HOME_TILES.
     */
    private class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {
        static final int CHAIN_FEATURES = 1;
        static final int LOCATION_FEATURES = 2;
        static final int HOME_TILES = 3;

        private final int kind;
        private final String data;

        SaveConfigTask(int kind, String data) {
            this.kind = kind;
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                switch (kind) {
                    case CHAIN_FEATURES:
                        // A null or malformed text throws here and is caught below as a failed
                        // save.
                        masterDAO.insertChainFeatureDetails(new JSONObject(data), appContext);
                        break;
                    case LOCATION_FEATURES:
                        masterDAO.insertLocationFeatureDetails(new JSONObject(data), appContext);
                        break;
                    default:
                        // Home tiles are handed over as raw text, unparsed.
                        masterDAO.insertHomeTileDetails(data, appContext);
                        break;
                }
                return true;
            } catch (Exception e) {
                Log.d(TAG, "SaveConfigTask " + kind + " " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            String action;
            // Runs on the main thread. GymConfig is updated first, then the flag is lowered, then
            // the broadcast is sent, so receivers already see the new configuration.
            switch (kind) {
                case CHAIN_FEATURES:
                    applyConfig(saved, false);
                    GymConstants.IS_READ_CHAINFEATURES_ASYNC_RUNNING = false;
                    action = GymConstants.READ_CHAINFEATURES_ASYNC_COMPLETED;
                    break;
                case LOCATION_FEATURES:
                    applyConfig(saved, true);
                    GymConstants.IS_READ_LOCATION_FEATURES_ASYNC_RUNNING = false;
                    action = GymConstants.READ_LOCATION_FEATURES_ASYNC_COMPLETED;
                    break;
                default:
                    GymConstants.IS_READ_HOMETILES_ASYNC_RUNNING = false;
                    action = GymConstants.READ_HOMETILES_ASYNC_COMPLETED;
                    break;
            }
            // Sent whether or not saving worked, so the waiting screen moves on either way.
            appContext.sendBroadcast(new Intent(action));
        }

        private void applyConfig(boolean saved, boolean isFromLocationFeature) {
            // When saving failed, GymConfig keeps its previous values.
            if (!saved) {
                return;
            }
            try {
                // true makes StartUpManager read the configuration as location features; false
                // reads chain features.
                new StartUpManager(appContext).readGymConfigFromPreference(isFromLocationFeature);
            } catch (Exception e) {
                Log.d(TAG, "readGymConfigFromPreference " + e);
            }
        }
    }

    /** The home screen gallery images saved by the homescreen images call; never null. */
    public List<HomeScreenImages> readHomeScreenImages() {
        List<HomeScreenImages> images = Preferences.getHomeScreenImagesFromPreference(appContext);
        return images == null ? new ArrayList<HomeScreenImages>() : images;
    }

    // ---- Promotions and notifications ----

    /** Sets on the gym its current promotions from the saved announcements; none when nothing is saved. */
    public void readPromotionsForGymFromPreference(Gym gym) {
        if (gym == null) {
            return;
        }
        try {
            // The promotions are read for the chain currently stored in preferences.
            masterDAO.readPromotionsForGymFromPreference(gym, Preferences.getCurrentChainIDFromPreference(appContext));
        } catch (Exception e) {
            Log.d(TAG, "readPromotionsForGymFromPreference " + e);
            // Emptied on failure, so the gym never keeps promotions from an earlier read.
            gym.setPromotions(new ArrayList<Promotion>());
        }
    }

    /** The gym's saved admin notifications, newest first; empty when nothing is saved. */
    public List<NotificationData> readNotificationData(String gymResultId) {
        try {
            return masterDAO.readAllAdminNotification(gymResultId);
        } catch (Exception e) {
            Log.d(TAG, "readNotificationData " + e);
            return new ArrayList<NotificationData>();
        }
    }

    // ---- Favourites ----

    /** Fetches favourite schedules on a background task, which then sends its broadcast. */
    public void readFavoriteSchedulesAsynchronously(Context context, String scheduleAPIResult) {
        new ProcessFavoriteScheduleAPIResultAsync(context, scheduleAPIResult).execute();
    }

    /**
     * Keeps the API events and filters them by the user's favourite classes and instructors. When
     * none of the events is still to come, the favourites are emptied and the DAO's error is passed
     * on.
     */
    public void readFavoriteEventsFromAPI(GymManager gymManager, List<Event> eventsFromAPI,
                                          ArrayList<String> favoritedClasses, ArrayList<String> favoritedInstructors)
            throws Exception {
        try {
            // The DAO fills this manager's favourite lists through the setters below.
            masterDAO.readFavoriteEventsFromAPIResult(gymManager, eventsFromAPI, favoritedClasses, favoritedInstructors);
        } catch (Exception e) {
            // Cleared before the error is re-thrown, so no screen shows the previous favourites.
            // The instructor and category lists are left as they were.
            gymManager.setAllFavoriteEvents(new ArrayList<Event>());
            gymManager.setUserFavoritedEvents(new ArrayList<Event>());
            gymManager.setFavoriteDateSeperators(new ArrayList<Integer>());
            throw e;
        }
    }

    /** Finds the next favourite event to come, falling back to the one last stored. */
    public void readNextFavoritedEventFromPreference(GymManager gymManager) {
        masterDAO.readNextFavoritedEvent(gymManager, appContext);
    }

    public Event getNextFavoritedEvent() {
        return nextFavoritedEvent;
    }

    public void setNextFavoritedEvent(Event event) {
        nextFavoritedEvent = event;
    }

    public List<Event> getAllFavoriteEvents() {
        return allFavoriteEvents;
    }

    public void setAllFavoriteEvents(List<Event> events) {
        // An ArrayList is kept by reference, so later changes by the caller show here. Other lists
        // are copied; null becomes an empty list.
        allFavoriteEvents = toArrayList(events);
    }

    public List<Event> getUserFavoritedEvents() {
        return userFavoritedEvents;
    }

    public void setUserFavoritedEvents(List<Event> events) {
        userFavoritedEvents = toArrayList(events);
    }

    public ArrayList<Integer> getFavoriteDateSeperators() {
        return favoriteDateSeperators;
    }

    public void setFavoriteDateSeperators(ArrayList<Integer> dateSeperators) {
        // Kept by reference as given; null becomes an empty list.
        favoriteDateSeperators = dateSeperators == null ? new ArrayList<Integer>() : dateSeperators;
    }

    public List<String> getAllFavoriteInstructorList() {
        return allFavoriteInstructorList;
    }

    public void setAllFavoriteInstructorList(ArrayList<String> instructors) {
        allFavoriteInstructorList = instructors == null ? new ArrayList<String>() : instructors;
    }

    public List<String> getAllFavoriteCategorySubcategoryList() {
        return allFavoriteCategorySubcategoryList;
    }

    public void setAllFavoriteCategorySubcategoryList(ArrayList<String> categorySubcategories) {
        allFavoriteCategorySubcategoryList = categorySubcategories == null ? new ArrayList<String>() : categorySubcategories;
    }

    private static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null) {
            return new ArrayList<T>();
        }
        // Only an ArrayList is kept as is. An unmodifiableList, for example, is copied into a new
        // ArrayList.
        return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
    }

    // ---- Membership cards (MembershipCard table) ----

    /** The app database created at start-up, opened once and reopened when closed. */
    private synchronized SQLiteDatabase getDatabase() {
        // Synchronized so the main thread and the background tasks never open the database twice.
        // A closed handle is reopened.
        if (database == null || !database.isOpen()) {
            // The config database in the app's database folder (Utilities.getDataBasePath). When
            // it cannot be opened, the DAO's own writable database is used instead.
            database = masterDAO.openDataBase(Utilities.getDataBasePath(appContext), GymConstants.CONFIGDB_NAME);
            if (database == null || !database.isOpen()) {
                database = masterDAO.getWritableDatabase();
            }
        }
        return database;
    }

    public boolean isMemberShipTableExist() {
        return masterDAO.memberShipTableExist(getDatabase());
    }

    public boolean isNameColumnExistInMemberShipTable() {
        return masterDAO.isNameColumnExistInMemberShipTable(getDatabase());
    }

    public void createNameColumn() {
        masterDAO.createNameColumn(getDatabase());
    }

    /** Loads the saved cards onto the gym (gym.getMembershipCards()). */
    public void loadMembershipCardForGym(Gym gym) {
        if (gym == null) {
            return;
        }
        // Remembered so countOfMembershipCards counts for the gym shown, not only the selected
        // one.
        lastMembershipCardGym = gym;
        masterDAO.readMembershipCardsForGym(gym, getDatabase());
    }

    /** Number of saved membership cards. */
    public int countOfMembershipCards() {
        Gym gym = lastMembershipCardGym != null ? lastMembershipCardGym : getSelectedGym();
        return masterDAO.countOfMembershipCards(gym, getDatabase());
    }

    public void insertMembershipCard(Gym gym, String barcode, byte[] image, String name) {
        masterDAO.insertMembershipCardDetails(gym, getDatabase(), barcode, image, name);
    }

    public void deleteMembershipCard(Gym gym, String barcode) {
        masterDAO.deleteMembershipCard(gym, getDatabase(), barcode);
    }

    /** Whether a card with this number (ignoring case and outer spaces) is already saved for the gym. */
    public boolean isBarcodeAlreadyExist(String barcode, Gym gym) {
        // No card table means nothing has been saved yet, so the table is not queried.
        if (barcode == null || gym == null || !isMemberShipTableExist()) {
            return false;
        }
        // Reloaded from the database on every call, so cards inserted since the last load are
        // seen.
        loadMembershipCardForGym(gym);
        List<MembershipCard> cards = gym.getMembershipCards();
        if (cards != null) {
            for (MembershipCard card : cards) {
                if (card.getMembershipNumber() != null
                        && card.getMembershipNumber().trim().equalsIgnoreCase(barcode.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- Free trial passes (FreeTrialPass table) ----

    /** Loads the gym's saved trial passes onto it (gym.getFreeTrialPasses()). */
    public void readtFreeTrialPasses(Gym gym) throws Exception {
        masterDAO.readTrialPassForGym(gym, getDatabase());
    }

    public void insertFreePassData(FreeTrialPass freeTrialPass) {
        masterDAO.insertFreePassDetails(freeTrialPass, getDatabase());
    }
}
