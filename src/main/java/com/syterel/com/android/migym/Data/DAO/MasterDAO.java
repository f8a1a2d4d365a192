/*
 * Gathers the data access for gyms behind one object. It holds one delegate each for home tiles,
 * promotions, gyms, events, membership cards and free trial passes, and either forwards calls to
 * them or turns fetched API data into derived views. For a gym, events that have not yet ended are
 * stored on the Gym and then grouped by activity, by activity and subcategory, by instructor and
 * by resource into sorted title lists and name-to-events maps. For favorites, the same time filter
 * feeds a GymManager with the events matching the user's saved classes and instructors, the date
 * separator positions and the option lists shown for picking favorites. Feature maps, home tiles
 * and admin notifications go through Preferences, while membership cards and trial passes go
 * through an SQLiteDatabase the caller passes in.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.SQLiteDAO.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.SQLiteDAO.FreeTrialPassSqlDAO;
import com.syterel.com.android.migym.Data.SQLiteDAO.MembershipCardSqlDAO;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Utility.MigrationUtils;
import com.syterel.com.android.migym.notification.NotificationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDAO extends AbstractSqlDAO {

    /**
     * Delegates are created together in the constructor with the same Context. Most public methods
     * forward to one of them and copy the result onto the Gym or GymManager they were given.
     */
    private HomeTileDAO homeTilesDAO;
    private PromotionsDAO promotionsDAO;
    private GymsDAO gymsDAO;
    private EventsDAO eventsDAO;
    private MembershipCardSqlDAO membershipCardSqlDAO;
    private FreeTrialPassSqlDAO freeTrialPassSqlDAO;

    /**
     * Lazily created shared instance returned by getInstance. The constructor stays public, so
     * other instances can still be built directly.
     */
    private static MasterDAO masterDAO;


    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances. After the first call, the same object is returned and any later Context argument
     * is ignored.
     */
    public static synchronized MasterDAO getInstance(Context context) {
        if (masterDAO == null) {
            masterDAO = new MasterDAO(context);
        }
        return masterDAO;
    }

    public MasterDAO(Context context) {
        super(context);
        homeTilesDAO = new HomeTileDAO(context);
        promotionsDAO = new PromotionsDAO(context);
        gymsDAO = new GymsDAO(context);
        eventsDAO = new EventsDAO(context);
        membershipCardSqlDAO = new MembershipCardSqlDAO(context);
        freeTrialPassSqlDAO = new FreeTrialPassSqlDAO(context);
    }

    //Methods for HomeTilesDAO
    public List<Map<String, String>> readHomeTileConfigurations(Context myContext) {
        return homeTilesDAO.readAllHomeConfig(myContext);
    }


    //Methods for EventsDAO
    public int eventsCountForSelectedGym(Gym gym) throws Exception {
        // Forwards to EventsDAO. Any exception it raises propagates to the caller unchanged.
        int eventCount = eventsDAO.eventsCountForSelectedGym(gym);
        return eventCount;
    }

    public void readEventsForGymFromAPIResult(Gym gym, List<Event> eventsFromAPI, Context mContext) throws Exception {
        // Collects only the events that have not yet ended; allEvents keeps the full API list
        // alongside them.
        List<Event> events = new ArrayList<>();
        //Fetch all the gym events
        List<Event> allEvents = eventsFromAPI;
        //Fetch current time
        long currentTimeInDevice = Long.parseLong(GymConfig.getInstance().getDateNow().replace(" ", "").replace("-", "").replace(":", ""));
        // Select the events which end at or after the current timestamp and set them to the gym
        for (int i = 0; i < allEvents.size(); i++) {
            // Timestamps are compared by stripping spaces, hyphens and colons and parsing the
            // remaining digits as a long. A value laid out as "YYYY-MM-DD HH:MM:SS" becomes
            // YYYYMMDDHHMMSS, so bigger numbers are later times when both strings share that
            // layout. An event ending exactly now is kept because the test is >=.
            if (Long.parseLong(allEvents.get(i).getEndDateInDb().replace(" ", "").replace("-", "").replace(":", "")) >= currentTimeInDevice) {
                events.add(allEvents.get(i));
            }
        }
        // When no event ends at or after now, this throws before touching the gym, so the gym
        // keeps its earlier event lists. The filtered list must be set first because every
        // grouping step below reads gym.getEvents().
        if (events != null && events.size() > 0 && allEvents.size() > 0) {
            gym.setEvents(events);
            gym.setAllEvents(allEvents);
        } else {
            throw new Exception("Events are empty.");
        }
        //Extract activity categories
        setActivityCategories(gym);
        // Each grouping works on the same filtered events and writes its own title list and map
        // onto the gym. Their order does not matter among themselves, only that they run after
        // setEvents.
        setActivityCategoriesAndSubCategories(gym);
        //Extract instructor categories
        setInstructorCategories(gym);
        setResourceCategories(gym);

    }

    /**
     * Groups the gym's current events by trimmed resource name, mapping blank names and the
     * literal text "null" to "Others".
     */
    private void setResourceCategories(Gym gym) {
        ArrayList<String> resourceCategories = new ArrayList<String>();
        HashMap<String, List<Event>> resourceCategoryEventMap = new HashMap<String, List<Event>>();
        //Iterate all events add extracted category to categories array
        ArrayList<Long> listOfDateSeperators = new ArrayList<Long>();
        for (Event event : gym.getEvents()) {
            String val = event.getResourceName().trim();

            if (val == null || TextUtils.isEmpty(val) || val.equals("null")) {
                val = "Others";
            }
            // Each event adds its name here, duplicates included. The LinkedHashSet below reduces
            // these to one entry per name before sorting.
            resourceCategories.add(val);

            if (!resourceCategoryEventMap.containsKey(val)) {
                List<Event> eventList = new ArrayList<Event>();
                eventList.add(event);
                resourceCategoryEventMap.put(val, eventList);
            } else {
                List<Event> eventList = resourceCategoryEventMap.get(val);
                eventList.add(event);
                resourceCategoryEventMap.put(val, eventList);
            }


        }
        //Set the array of categories to the gym object
        Set<String> uniqSet = new LinkedHashSet<String>(resourceCategories);
        ArrayList<String> resourceCategories1 = new ArrayList<String>(uniqSet);
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones,
        // and "Others" lands wherever its letters put it. For example, resources "Studio", "" and
        // "Studio" give titles [Others, Studio] and the map {Studio: [e1, e3], Others: [e2]}.
        Collections.sort(resourceCategories1);
        gym.setEventTitlesByResourceCategory(resourceCategories1);
        //Set a hashmap of events grouped by categories with category name as key and list of events as values
        gym.setEventsByResourceMap(resourceCategoryEventMap);

    }

    /**
     * Applies the same not-yet-ended filter as readEventsForGymFromAPIResult. The unfiltered list
     * is stored as all favorite events, while only the filtered list feeds the favorite matching
     * and option lists.
     */
    public void readFavoriteEventsFromAPIResult(GymManager gymManager, List<Event> eventsFromAPI,
                                                ArrayList<String> favoritedClasses, ArrayList<String> favoritedInstructors) throws Exception {
        List<Event> events = new ArrayList<>();
        //Fetch current time
        long currentTimeInDevice = Long.parseLong(GymConfig.getInstance().getDateNow().replace(" ", "").replace("-", "").replace(":", ""));
        // Select the events which end at or after the current timestamp
        for (int i = 0; i < eventsFromAPI.size(); i++) {
            if (Long.parseLong(eventsFromAPI.get(i).getEndDateInDb().replace(" ", "").replace("-", "").replace(":", "")) >= currentTimeInDevice) {
                events.add(eventsFromAPI.get(i));
            }
        }
        // This throws when no event is current or upcoming; in that case nothing on the GymManager
        // is changed, and neither the matching nor the migration step runs.
        if (events != null && events.size() > 0 && eventsFromAPI.size() > 0) {
            gymManager.setAllFavoriteEvents(eventsFromAPI);
        } else {
            throw new Exception("Events are empty.");
        }

        setUserFavoritedEvents(gymManager, events, favoritedClasses, favoritedInstructors);
        //Extract all favorite category and instructor categories that has to be displayed for user selection in Manage favorites page
        setAllFavoriteCategorySubcategoryAndInstructors(events, gymManager, favoritedClasses, favoritedInstructors);

    }

    /**
     * Builds the user's favorited event list with date separators. Entries in favoritedClasses
     * come in two forms: a bare category such as "Yoga", or "category\nsubcategory" such as
     * "Yoga\nHot".
     */
    private void setUserFavoritedEvents(GymManager gymManager, List<Event> events, ArrayList<String> favoritedClasses, ArrayList<String> favoritedInstructors) {
        //Extract the classes and instructors arrayList to String
        Set<String> favoriteCategorySet = new HashSet<>();
        Set<String> favoriteSubCategorySet = new HashSet<>();
        if (favoritedClasses.size() > 0) {
            for (int i = 0; i < favoritedClasses.size(); i++) {
                String currentString = favoritedClasses.get(i);
                String categoryName;
               // Only the text before the first newline is taken as the category, but it is used
               // only when no newline exists. So a bare entry ends up in the category set and a
               // paired entry only in the subcategory set.
               if (currentString.contains("\n"))
                    categoryName = currentString.substring(0, currentString.indexOf("\n"));
                else
                    categoryName = currentString;
                if (!currentString.contains("\n"))
                    favoriteCategorySet.add(categoryName);

                // Entries with a newline are kept whole, so a subcategory is matched only together
                // with the category of the same entry.
                if (currentString.contains("\n"))
                    favoriteSubCategorySet.add(currentString);
            }
        }
        // With no saved classes and no saved instructors, all three flags stay false. The last
        // clause of the filter below then lets every event through, apart from the free-only
        // check.
        boolean isCategoryAndSubCategoryFilterExist = false;
        boolean isCategoryFilterExist = false;
        // Bare categories and category-and-subcategory pairs are matched independently; a pair
        // matches only when the event's category and subcategory come from the same entry.
        if (favoriteSubCategorySet.size() > 0)
            isCategoryAndSubCategoryFilterExist = true;
        if (favoriteCategorySet.size() > 0)
            isCategoryFilterExist = true;

        boolean isFavoriteInstructorsExist = false;
        if (favoritedInstructors.size() > 0) {
            isFavoriteInstructorsExist = true;
        }
        List<Event> listOfEvents = new ArrayList<>();
        ArrayList<Integer> listOfDateSeperators = new ArrayList<>();
        // The manager briefly holds this empty list. The same list object is filled below and set
        // again once the loop completes.
        gymManager.setUserFavoritedEvents(listOfEvents);
        //Iterate through all favorite events and check if any events filtered with user's favorited instructors and actiivties
        boolean onlyFreeClasses = Preferences.isOnlyShownFreeClasses(myContext);
        for (Event event : events) {
            if (onlyFreeClasses && event.getPrice() > 0)
                continue;
            // The three tests are OR'd, so one matching category, pair or instructor is enough.
            // Category matching uses the untrimmed names from the event, so stray spaces in event
            // data stop a match.
            if ((isCategoryFilterExist && favoriteCategorySet.contains(event.getCategoryName())) ||
                    (isCategoryAndSubCategoryFilterExist && favoriteSubCategorySet.contains(event.getCategoryName() + "\n" + event.getSubcategoryName())) ||
                    (isFavoriteInstructorsExist && favoritedInstructors.contains(event.getInstructorName())) || (!isCategoryAndSubCategoryFilterExist && !isCategoryFilterExist && !isFavoriteInstructorsExist)) {
                // GymConstants.dateDefault is static and shared, and it holds the day of the last
                // event that started a section; it is not reset here. When an event's first ten
                // characters (its day) differ, the event is added once as a header row and its
                // index is recorded, then added again as a normal row. For example, days A, A, B
                // with a different starting dateDefault give [e1, e1, e2, e3, e3] and separators
                // [0, 3].
                if(!GymConstants.dateDefault.equalsIgnoreCase(event.getStartDate().substring(0,10))){
                    GymConstants.dateDefault = event.getStartDate().substring(0,10);
                    listOfEvents.add(event);
                    listOfDateSeperators.add(listOfEvents.size()-1);
                }
                listOfEvents.add(event);
            }
        }
        gymManager.setUserFavoritedEvents(listOfEvents);
        gymManager.setFavoriteDateSeperators(listOfDateSeperators);
    }

    /**
     * Builds the option lists from every current or upcoming event, whether or not it is already a
     * favorite. These are the instructors and "category\nsubcategory" pairs the user can choose
     * from.
     */
    private void setAllFavoriteCategorySubcategoryAndInstructors(List<Event> events, GymManager gymManager, ArrayList<String> favoritedClasses,
                                                                 ArrayList<String> favoritedInstructors) {
        ArrayList<String> instructorListFromEvent = new ArrayList<>();
        ArrayList<String> categorySubcategoryListFromEvent = new ArrayList<>();
        for (Event event : events) {
            //Extract all the instructor names that has to be added to list of favorited instructors array, which user can choose to filter favorited events by instructors
            instructorListFromEvent.add(getInstructorFromEvent(event));
            //extract category and subcategory from event, and add the strings together assigning \n between them and add to an arraylist of category\nsubcategory that has to be added to listOfFavoritedActivities array which user can choose to filter favorited events
            String categoryName = getCategoryNameFromEvent(event);
            String subCategoryName = getSubCategoryNameFromEvent(event);
            // Uses the same newline-joined format that setUserFavoritedEvents expects for paired
            // favorites, so a chosen option can be matched later.
            String categorySubcategoryName = categoryName + "\n" + subCategoryName;
            categorySubcategoryListFromEvent.add(categorySubcategoryName);
        }
        //remove repeated data from instructor names array
        Set<String> uniqSet = new LinkedHashSet<String>(instructorListFromEvent);
        ArrayList<String> instructorListFromEvent1 = new ArrayList<String>(uniqSet);
        // Duplicates are removed first, then the list is sorted in natural case-sensitive String
        // order, as with the gym title lists.
        Collections.sort(instructorListFromEvent1);
        gymManager.setAllFavoriteInstructorList(instructorListFromEvent1);
        //remove repeated data from category\nsubcaegory list
        Set<String> uniqClassNameSet = new LinkedHashSet<String>(categorySubcategoryListFromEvent);
        ArrayList<String> categorySubcategoryListFromEvent1 = new ArrayList<String>(uniqClassNameSet);
        Collections.sort(categorySubcategoryListFromEvent1);
        gymManager.setAllFavoriteCategorySubcategoryList(categorySubcategoryListFromEvent1);

        // Passes the sorted pair list along with the saved favorites to MigrationUtils. This runs
        // only after the event-based favorite matching above has already used the lists as given.
        MigrationUtils.migrateToNewCategorySubcategoryFavorites(myContext, categorySubcategoryListFromEvent1, favoritedClasses, favoritedInstructors);
    }

    private String getSubCategoryNameFromEvent(Event event) {
        // The name is trimmed so that pairs which differ only by surrounding spaces join into the
        // same option.
        String subCategoryName = event.getSubcategoryName().trim();
        return subCategoryName;
    }

    private String getCategoryNameFromEvent(Event event) {
        String categoryName = event.getCategoryName().trim();
        return categoryName;
    }

    private String getInstructorFromEvent(Event event) {
        String instructorName = event.getInstructorName().trim();
        // Blank names and the literal text "null" map to "Others", matching how
        // setInstructorCategories groups the gym's events.
        if (instructorName == null || TextUtils.isEmpty(instructorName) || instructorName.equals("null")) {
            instructorName = "Others";
        }
        return instructorName;
    }


    /**
     * Replaces the gym's next event with whatever EventsDAO returns, including a null result.
     */
    public void readNextEventForGym(Gym gym, Context myContext) {
        Event nextEvent = eventsDAO.readNextEventForGym(gym, myContext);
        gym.setNextEvent(nextEvent);
    }

    /**
     * Same as readNextEventForGym, but stores the result as the manager's next favorited event.
     */
    public void readNextFavoritedEvent(GymManager gymManager, Context myContext) {
        Event nextEvent = eventsDAO.readNextFavoritedEvent(gymManager, myContext);
        gymManager.setNextFavoritedEvent(nextEvent);
    }

    public void readPastEventsForGym(Gym gym) throws Exception {
        List<Event> events = eventsDAO.readPastEventsForGym(gym);
        // Past events are set only when the list is non-empty; otherwise this throws and the gym
        // keeps its previous past events.
        if (events != null && events.size() > 0) {
            gym.setPastEvents(events);
        } else {
            throw new Exception("Empty events.");
        }
    }

    /**
     * Groups current events by trimmed category name and also builds the time filter list.
     * Categories starting with "*" are left out of the titles and the map, but their start times
     * are still collected.
     */
    private void setActivityCategories(Gym gym) {
        ArrayList<String> activityCategories = new ArrayList<String>();
        HashMap<String, List<Event>> activityCategoryEventMap = new HashMap<String, List<Event>>();
        //Iterate all events add extracted category to categories array
        ArrayList<Long> listOfDateSeperators = new ArrayList<Long>();
        Set<String> uniqStartDateTimeSet = new HashSet<>();
        for (Event event : gym.getEvents()) {
            // The raw start timestamp is collected before the "*" check, so hidden categories
            // still add time filter entries.
            uniqStartDateTimeSet.add(event.getStartDateInDb());
            String catName = event.getCategoryName().trim();
            String tabTitleText = catName;
            if (!catName.startsWith("*")) {
                if (catName == null || TextUtils.isEmpty(catName) || catName.equals("null")) {
                    catName = "Others";
                }
                activityCategories.add(tabTitleText);
                if (!activityCategoryEventMap.containsKey(catName)) {
                    List<Event> eventList = new ArrayList<Event>();
                    eventList.add(event);
                    activityCategoryEventMap.put(catName, eventList);
                } else {
                    List<Event> eventList = activityCategoryEventMap.get(catName);
                    eventList.add(event);
                    activityCategoryEventMap.put(catName, eventList);
                }
            }
        }
        Set<String> uniqStartTimeSet = new HashSet<>();
        // Each distinct start time becomes the text "start - one hour later", using the formats
        // from Utilities. Different timestamps that format to the same text collapse into one
        // entry in the set.
        for (String dateTime : uniqStartDateTimeSet) {
            String startTime = Utilities.getFormattedStringForTimeFilterStartTime(dateTime);
            String timeAfterOneHour = Utilities.getFormattedStringForTimeFilterAfterOneHour(dateTime);
            String timeDurationText = startTime + " - " + timeAfterOneHour;
            uniqStartTimeSet.add(timeDurationText);
        }
        ArrayList<String> activityStartTimeList = new ArrayList<>(uniqStartTimeSet);
        // The sort is on the formatted text, not on time values, so the order follows that text
        // character by character.
        Collections.sort(activityStartTimeList);
        gym.setAllTimeFiltersList(activityStartTimeList);
        //Set the array of categories to the gym object
        Set<String> uniqSet = new LinkedHashSet<String>(activityCategories);
        ArrayList<String> activityCategories1 = new ArrayList<String>(uniqSet);
        Collections.sort(activityCategories1);
        gym.setEventTitlesByActivityCategory(activityCategories1);
        //Set a hashmap of events grouped by categories with category name as key and list of events as values
        gym.setEventsByActivityMap(activityCategoryEventMap);


    }

    /**
     * Builds the finer grouping used when subcategories matter. It produces titles of either
     * "category" or "category\nsubcategory", each keyed to its events.
     */
    private void setActivityCategoriesAndSubCategories(Gym gym) {
        ArrayList<String> activityCategories = new ArrayList<String>();
        HashMap<String, List<Event>> activityCategoryEventMap = new HashMap<String, List<Event>>();
        //Iterate all events add extracted category to categories array
        ArrayList<Long> listOfDateSeperators = new ArrayList<Long>();
        for (Event event : gym.getEvents()) {
            String catName = event.getSubcategoryName().trim();
            String tabTitleText;
            if (catName == null || TextUtils.isEmpty(catName) || catName.equals("null")) {
                // When there is no subcategory, the key falls back to the untrimmed category name
                // and the title is that category alone; otherwise the title is
                // "category\nsubcategory" and, below, the map key is that title too, so
                // subcategories with the same name under different categories keep their own entries.
                catName = event.getCategoryName();
                tabTitleText = catName;
            } else {
                tabTitleText = event.getCategoryName() + "\n" + catName;
            }
            // The "*" exclusion here checks the subcategory when one is present, not the category.
            if (!catName.startsWith("*")) {
                // A subcategory is present at this point, so catName takes the full
                // "category\nsubcategory" title as its key. Only an event whose category is blank
                // or the literal "null" and which has no subcategory falls into "Others".
                if (catName == null || TextUtils.isEmpty(catName) || catName.equals("null")) {
                    catName = "Others";
                } else {
                    catName = tabTitleText;
                }
                activityCategories.add(tabTitleText);
                if (!activityCategoryEventMap.containsKey(catName)) {
                    List<Event> eventList = new ArrayList<Event>();
                    eventList.add(event);
                    activityCategoryEventMap.put(catName, eventList);
                } else {
                    List<Event> eventList = activityCategoryEventMap.get(catName);
                    eventList.add(event);
                    activityCategoryEventMap.put(catName, eventList);
                }
            }
        }
        //Set the array of categories to the gym object
        Set<String> uniqSet = new LinkedHashSet<String>(activityCategories);
        ArrayList<String> activityCategories1 = new ArrayList<String>(uniqSet);
        // Titles are deduplicated and sorted, so a bare category and its "category\nsubcategory"
        // pairs end up next to each other.
        Collections.sort(activityCategories1);
        gym.setEventTitlesByActivityCategoryAndSubCategory(activityCategories1);
        //Set a hashmap of events grouped by categories with category name as key and list of events as values
        gym.setEventsByActivityCategoryAndSubCategoryMap(activityCategoryEventMap);
    }

    /**
     * Groups current events by trimmed instructor name, in the same way as setResourceCategories.
     * For example, instructors "X", "" and "X" give titles [Others, X] and the map {X: [e1, e3],
     * Others: [e2]}.
     */
    private void setInstructorCategories(Gym gym) {

        ArrayList<String> instructorCategories = new ArrayList<String>();
        HashMap<String, List<Event>> instructorCategoryEventMap = new HashMap<String, List<Event>>();
        //Iterate all events add extracted category to categories array
        ArrayList<Long> listOfDateSeperators = new ArrayList<Long>();
        for (Event event : gym.getEvents()) {
            String val = event.getInstructorName().trim();

            if (val == null || TextUtils.isEmpty(val) || val.equals("null")) {
                val = "Others";
            }
            instructorCategories.add(val);

            if (!instructorCategoryEventMap.containsKey(val)) {
                List<Event> eventList = new ArrayList<Event>();
                eventList.add(event);
                instructorCategoryEventMap.put(val, eventList);
            } else {
                List<Event> eventList = instructorCategoryEventMap.get(val);
                eventList.add(event);
                instructorCategoryEventMap.put(val, eventList);
            }


        }
        //Set the array of categories to the gym object
        Set<String> uniqSet = new LinkedHashSet<String>(instructorCategories);
        ArrayList<String> instructorCategories1 = new ArrayList<String>(uniqSet);
        Collections.sort(instructorCategories1);
        gym.setEventTitlesByInstructorCategory(instructorCategories1);
        //Set a hashmap of events grouped by categories with category name as key and list of events as values
        gym.setEventsByInstructorMap(instructorCategoryEventMap);

    }

    /**
     * Builds day headings from start dates through Utilities.getCategoryDate. Unlike the other
     * groupings, the list is not sorted, so headings keep the order of first appearance in
     * gym.getEvents().
     */
    private void setDateCategories(Gym gym) {
        ArrayList<String> dateCategories = new ArrayList<String>();
        //Iterate all events add extracted category to categories array
        for (Event event : gym.getEvents()) {
            //Extract date categories
            String val = Utilities.getCategoryDate(event.getStartDate());
            if (val == null || TextUtils.isEmpty(val) || val.equals("null")) {
                val = "Others";
            }
            dateCategories.add(val);

        }
        //Set the array of categories to the gym object
        Set<String> uniqSet = new LinkedHashSet<String>(dateCategories);
        ArrayList<String> dateCategories1 = new ArrayList<String>(uniqSet);
        gym.setEventTitlesByDateCategory(dateCategories1);

    }

    //Methods for MemberShipCardSQLDAO
    public boolean memberShipTableExist(SQLiteDatabase db) {
        // These membership card methods work on a database the caller already opened and owns;
        // this class only forwards the handle.
        return membershipCardSqlDAO.isMembershipTableExist(db);
    }

    public void readMembershipCardsForGym(Gym gym, SQLiteDatabase db) {
        // Overwrites the gym's card list with the DAO result for this gym.
        List<MembershipCard> membershipCards = membershipCardSqlDAO.readMembershipCardForGym(gym, db);
        gym.setMembershipCards(membershipCards);
    }

    public List<Gym> updateAllGyms(Context myContext) {
        // Reads the gym list stored in preferences, not the database, and returns it without
        // changing any Gym object.
        List<Gym> gyms = Preferences.getAllgymLocationsFromPreference(myContext);
        return gyms;
    }

    //Methods for FreeTrialDAO
    public void readTrialPassForGym(Gym gym, SQLiteDatabase db) throws Exception {
        // An empty list from the DAO is accepted and stored. Only a null gym or a null result
        // throws, and in that case no passes are set.
        List<FreeTrialPass> trialPassArray = new ArrayList<>();
        trialPassArray = freeTrialPassSqlDAO.readFreeTrailPassForGym(gym, db);
        if (gym != null && trialPassArray != null) {
            gym.setFreeTrialPasses(trialPassArray);
        } else {
            throw new Exception("Empty Free trial pass array.");
        }
    }

    /**
     * Parses the notification JSON stored for this gym id. Fields missing from an entry stay at
     * the NotificationData defaults.
     */
    public ArrayList<NotificationData> readAllAdminNotification(String gymResultId) {
        ArrayList<NotificationData> adminNotifications = new ArrayList<>();
        try {
            // A JSONException at any point lands in the catch below. Notifications parsed before
            // the failure are still returned, but without the sort.
            JSONObject jsonObject = new JSONObject(Preferences.getNotificationDataFromPreference(myContext, gymResultId));
            if (jsonObject.has("notifications")) {
                JSONArray listArray = jsonObject.getJSONArray("notifications");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject session = listArray.getJSONObject(i);
                    NotificationData notificationData = new NotificationData();
                    if (session.has("notification_id")) {
                        notificationData.setNotificationId(session.getInt("notification_id"));
                    }
                    if (session.has("chain_id")) {
                        notificationData.setChainId(session.getString("chain_id"));
                    }
                    if (session.has("message")) {
                        notificationData.setMessage(session.getString("message"));
                    }
                    if (session.has("send_date")) {
                        notificationData.setSend_date(session.getString("send_date"));
                    }
                    if (session.has("gym_id")) {
                        notificationData.setGym_id(session.getString("gym_id"));
                    }
                    adminNotifications.add(notificationData);
                }
                if (adminNotifications.size() > 1) {
                    // Orders by send_date descending using String comparison. Newest-first holds
                    // only while dates are stored in a layout that sorts lexically, such as year
                    // first.
                    Collections.sort(adminNotifications, new Comparator<NotificationData>() {
                        @Override
                        public int compare(NotificationData objectOne, NotificationData objectTwo) {
                            return objectTwo.getSend_date().compareTo(objectOne.getSend_date());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adminNotifications;
    }

    public int countOfMembershipCards(Gym gym, SQLiteDatabase db) {
        // Forwards to the membership card DAO and returns its count unchanged.
        return membershipCardSqlDAO.countOfMembershipCards(gym, db);
    }

    public void insertMembershipCardDetails(Gym gym, SQLiteDatabase db, String barcode, byte[] image, String name) {
        // Stores the barcode and name for this gym through the membership card DAO.
        membershipCardSqlDAO.insertMembershipCards(gym, db, barcode, name);
    }

    public void insertFreePassDetails(FreeTrialPass freeTrialPass, SQLiteDatabase db) {
        // Forwards the pass to the free trial pass DAO using the caller's open database.
        freeTrialPassSqlDAO.insertFreePassData(freeTrialPass, db);

    }

    public void deleteMembershipCard(Gym gym, SQLiteDatabase db, String memeberShipCard) {
        // Removes the card identified by the given string for this gym through the membership card
        // DAO.
        membershipCardSqlDAO.deleteMembershipCard(gym, db, memeberShipCard);
    }

    public boolean isNameColumnExistInMemberShipTable(SQLiteDatabase db) {
        // This check and createNameColumn below let a caller add the name column to a membership
        // table that does not have it yet.
        return membershipCardSqlDAO.isNameColumnExist(db);
    }

    public void createNameColumn(SQLiteDatabase db) {
        // Forwards to the membership card DAO to add the name column on the given database.
        membershipCardSqlDAO.addNameColumn(db);
    }

    /**
     * Flattens the nested "chain_features" object into a string map. Every value is read with
     * getString, so numbers and booleans are stored as their text.
     */
    public void insertChainFeatureDetails(JSONObject chainFeatureObj, Context myContext) {
        try {
            if (chainFeatureObj.has("chain_features")) {
                JSONObject chainFeatures = chainFeatureObj.getJSONObject("chain_features");
                HashMap<String, String> chainFeatureMap = new HashMap<String, String>();
                Iterator<String> chainFeaturesIterator = chainFeatures.keys();
                while (chainFeaturesIterator.hasNext()) {
                    String key = chainFeaturesIterator.next();
                    String value = chainFeatures.getString(key);
                    chainFeatureMap.put(key, value);
                }
                // This replaces the whole stored feature map. If "chain_features" is absent,
                // nothing is saved and the stored map stays as it was.
                Preferences.saveChainFeaturesToPreference(chainFeatureMap, myContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void insertHomeTileDetails(String homeTilesJSOn, Context myContext) {
        // Stores the home tile JSON text as given, without parsing it.
        Preferences.saveHomeTilesToPreference(homeTilesJSOn, myContext);
    }

    /**
     * Unlike insertChainFeatureDetails, this merges into the stored map. Keys from the location
     * object overwrite chain keys of the same name, so running it after the chain features are
     * saved layers location values on top.
     */
    public void insertLocationFeatureDetails(JSONObject chainFeatureObj, Context myContext) {
        try {
            HashMap<String, String> chainFeatureMap = Preferences.getChainFeaturesFromPreference(myContext);
            Iterator<String> chainFeaturesIterator = chainFeatureObj.keys();
            while (chainFeaturesIterator.hasNext()) {
                String key = chainFeaturesIterator.next();
                String value = chainFeatureObj.getString(key);
                chainFeatureMap.put(key, value);
            }
            // Saving happens only after every key is read. A JSONException partway through leaves
            // the stored map untouched.
            Preferences.saveChainFeaturesToPreference(chainFeatureMap, myContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void readPromotionsForGymFromPreference(Gym gym, String currentChainIDFromPreference) {
        // Promotions are read from preferences for the given chain id, and the result replaces the
        // gym's promotion list.
        List<Promotion> promotions = promotionsDAO.readPromotionForGymFromPreference(gym,currentChainIDFromPreference);
        gym.setPromotions(promotions);
    }

    public Event createEventFromJson(JSONObject jsonObject) {
        // Builds an Event from one JSON object through EventsDAO. This is the same parser that
        // produces the event lists passed to the read methods above.
        return eventsDAO.createEventFromJsonObject(jsonObject);
    }

    public Gym createGymFromJson(JSONObject jsonObject) {
        // Builds a Gym from one JSON object through GymsDAO, without storing it anywhere.
        return gymsDAO.createGymFromJsonObject(jsonObject);
    }
}
