package com.syterel.com.android.migym.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * ScheduleController class which performs the various operations for the schedule tab.
 */
public class ScheduleController  {

    /*Defined types of schedules category based on their tab type used in schedule page for accessing their particular
    tab*/
    private static final int SCHEDULE_TYPE_DEFAULT = 0;

    private static final int SCHEDULE_TYPE_CATEGORY_BY_DATE = 1;
    private static final int SCHEDULE_TYPE_CATEGORY_AND_SUBCATEGORY_BY_DATE = 2;
    private static final int SCHEDULE_TYPE_ACTIVITIES_TAB = 3;
    private static final int SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE = 4;

    private static final int SCHEDULE_TYPE_DATE = 7;

    private static final int SCHEDULE_TYPE_INSTRUCTOR_BY_DATE = 14;
    private static final int SCHEDULE_TYPE_INSTRUCTORS_TAB = 15;
    private static final int SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY = 16;

    private static final int SCHEDULE_TYPE_RESOURCE_BY_DATE = 17;
    private static final int SCHEDULE_TYPE_RESOURCES_TAB = 18;
    private static final int SCHEDULE_TYPE_RESOURCE_BY_CATEGORY = 19;

    /*Defined schedule category based on their organization used to fetch their current organization configured on
    server and show its respective list. Possible list are category view, schedule by date, tab.
    e.g. SCHEDULE_BY_CATEGORIES_ORGANIZATION indicates schedule organized by categories on the
    server for the particular gym. so when showing categories list of schedule we fetch categories
    from activities to create tab.*/
    private static final int SCHEDULE_DEFAULT_CATEGORIZATION = 110;

    private static final int SCHEDULE_BY_CATEGORIES_ORGANIZATION = 111;
    private static final int SCHEDULE_BY_ACTIVITY_CATEGORY_AND_SUBCATEGORY_CATEGORIZATION = 115;
    private static final int SCHEDULE_BY_DATE_CATEGORIZATION = 113;

    private static final int SCHEDULE_BY_INSTRUCTORS_ORGANIZATION = 112;

    private static final int SCHEDULE_BY_RESOURCES_ORGANIZATION = 114;

    /*Predefined schedule categorization values configured for the gym, e.g. ACTIVITIES_TAB shows that schedule is
    organized by activity categories in a single tab.
    */
    public static final String ACTIVITIES_TAB = "activities_tab";

    public static final String EACH_CATEGORY_BY_DATE = "each_category_by_date";
    public static final String EACH_CATEGORY_SUBCATEGORY_BY_DATE = "each_category_subcategory_by_date";
    public static final String EACH_CATEGORY_SUBCATEGORY_BY_RESOURCE = "each_category_subcategory_by_resource";

    public static final String INSTRUCTORS_TAB = "instructors_tab";
    public static final String EACH_INSTRUCTOR_BY_DATE = "each_instructor_by_date";
    public static final String EACH_INSTRUCTOR_BY_CATEGORY = "each_instructor_by_category";

    public static final String RESOURCES_TAB = "resources_tab";
    public static final String EACH_RESOURCE_BY_DATE = "each_resource_by_date";
    public static final String EACH_RESOURCE_BY_CATEGORY = "each_resource_by_category";

    /*Variables of scheduleController used to keep track of following scheduler activity view states*/
    private static HashMap<Integer,Integer> SCHEDULES_LISTVIEW_LASTVIEWED_POSITION_MAP=new HashMap<>();
    private static HashMap<Integer,Integer> SCHEDULE_LISTVIEW_TOPOFFSET_MAP=new HashMap<>();
    private static HashMap<Integer, Parcelable> EXPANDABLE_LISTVIEW_STATE_MAP = new HashMap<>();

    /**
     * This must be set before the scroll setters and getters run, since they all read it as the
     * map key.
     */
    private static int SCHEDULES_LIST_CURRENTLY_OPENED_TAB = 0;

    /**
     * Holds the values from setScheduleCategorizationType until getScheduleCategorizationMap reads
     * them.
     */
    private static int SCHEDULE_TAB_TYPE = SCHEDULE_TYPE_DEFAULT;
    private static int SCHEDULE_CATEGORIZATION = SCHEDULE_DEFAULT_CATEGORIZATION;

    public ScheduleController(){

    }


    /**
     * <p>Setter method to set the currently opened listview tab in schedule in the best case after coming from some
     * other activity.
     * @param tabPosition
     *          position of the currently showing tab
     */
    public void setCurrentlyOpenedScheduledTab(int tabPosition) {
        // Later scroll-state calls are stored and read under this index.
        SCHEDULES_LIST_CURRENTLY_OPENED_TAB = tabPosition;
    }

    /**
     * <p>getter method to fetch the currently opened tab in a schedule category organization case, later when resuming
     * the activity.
     *
     * <p>show store the listview's scrolling state like position & offset in their respective maps each tab identified by
     * their position stored as keys in the map.
     * @return
     */
    public int getCurrentlyOpenedScheduledTab() {
        return SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
    }

    /**
     * <p>fetch the main category fetch from the returned autocode response in through server.
     *
     * <p>Possible main categorization can be activity category, instructors, resources based on the configuration
     * setup in tenant gym configuration.
     * @param gymManager
     *  Instance of gymManager to access internal information like categories etc
     * @param selectedGym
     *  Instance of currently selected gym obj which contains standard data related to gym
     * @param scheduleCategorizationType
     *  integer constants representing ccategorization of main categories
     * @return
     */
    public List<String> getMainCategoryNameList(GymManager gymManager, Gym selectedGym, int scheduleCategorizationType){
        List<String> mainCatNamesList;
        // The date categorization returns null, so callers must handle a null list. Unknown values
        // fall back to activity categories.
        switch (scheduleCategorizationType){
            case SCHEDULE_BY_CATEGORIES_ORGANIZATION:
                mainCatNamesList=gymManager.getEventCategoriesByActivity(selectedGym);
                break;
            case SCHEDULE_BY_INSTRUCTORS_ORGANIZATION:
                mainCatNamesList=gymManager.getEventCategoriesByInstructor(selectedGym);
                break;
            case SCHEDULE_BY_RESOURCES_ORGANIZATION:
                mainCatNamesList=gymManager.getEventCategoriesByResource(selectedGym);
                break;
            case SCHEDULE_BY_DATE_CATEGORIZATION:
                mainCatNamesList=null;
                break;
            case SCHEDULE_BY_ACTIVITY_CATEGORY_AND_SUBCATEGORY_CATEGORIZATION:
                mainCatNamesList=gymManager.getEventCategoriesAndSubCategoriesByActivity(selectedGym);
                break;
            default:
                mainCatNamesList=gymManager.getEventCategoriesByActivity(selectedGym);
                break;
        }

        return mainCatNamesList;
    }

    /**
     * <p>fetch the subcategory fetch from the returned autocode response through server. *
     *
     * <p>Possible subcategorization can be activity subcategory, instructors, resources based on the configuration
     * setup in tenant gym configuration.
     * @param eventsHavingMainCategories
     *      List of the events that belong to a particular mAIN category
     * @param subCategoriesNamesList
     *      List of names of the subcategory
     * @param scheduleCategorizationType
     * @return
     */
    public ArrayList<String> getSubCategoryNameList(ArrayList<Event> eventsHavingMainCategories, ArrayList<String> subCategoriesNamesList, int scheduleCategorizationType){
        // Names are appended one per event, in event order, to the caller's list. Duplicates and
        // nulls are kept, so callers must dedupe if they need to.
        switch (scheduleCategorizationType){
            // The activities tab collects category names, while the default branch collects
            // subcategory names.
            case SCHEDULE_TYPE_ACTIVITIES_TAB:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getCategoryName());
                }
                break;
            case SCHEDULE_TYPE_CATEGORY_AND_SUBCATEGORY_BY_DATE:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getSubcategoryName());
                }
                break;

            // The by-resource subcategory layout lists resource names as its subcategories.
            case SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getResourceName());
                }
                break;
            case SCHEDULE_TYPE_INSTRUCTORS_TAB:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getInstructorName());
                }
                break;
            case SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getCategoryName());
                }
                break;
            case SCHEDULE_TYPE_RESOURCES_TAB:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getResourceName());
                }
                break;
            case SCHEDULE_TYPE_RESOURCE_BY_CATEGORY:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getCategoryName());
                }
                break;
            default:
                for (Event event : eventsHavingMainCategories) {
                    subCategoriesNamesList.add(event.getSubcategoryName());
                }
                break;
        }
        return subCategoriesNamesList;
    }

    /**
     * <p>Returns a list of event that belongs to a particular main category of event
     * @param listOfEvents
     *      List of Event objects that belongs to be added as sub item child items of the particular main category of schedule
     * @param mainCategoryName
     *      name of main category of events
     * @param eventsBelongingToCategory
     *      List to be populated and returned back as sorted through category filter
     * @param selectedGym
     *      instance of selected gym object
     * @param scheduleTabType
     *
     * @return
     */
    public ArrayList<Event> getEventListForMainCategory(List<Event> listOfEvents, String mainCategoryName,
                                                        ArrayList<Event> eventsBelongingToCategory, Gym selectedGym,
                                                        int scheduleTabType){

        // One-tab types take the passed list whole. Other types look events up by main category in
        // the gym's maps and ignore listOfEvents.
        switch (scheduleTabType){
            case SCHEDULE_TYPE_CATEGORY_BY_DATE:
            // Both this type and plain category-by-date read the activity map.
            case SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE:
                List<Event> catEventList=getEventsWithActivityName(selectedGym,mainCategoryName);
                // The lookup helpers return the gym's own list, so addAll copies it and the
                // caller's list can be changed safely without touching the gym's maps.
                eventsBelongingToCategory.addAll(catEventList);
                break;
            case SCHEDULE_TYPE_ACTIVITIES_TAB:
            case SCHEDULE_TYPE_INSTRUCTORS_TAB:
            case SCHEDULE_TYPE_RESOURCES_TAB:
                eventsBelongingToCategory.addAll(listOfEvents);
                break;
            case SCHEDULE_TYPE_CATEGORY_AND_SUBCATEGORY_BY_DATE:
                List<Event> eventList=getEventsWithActivityCategoryAndSubcategoryName(selectedGym,mainCategoryName);
                eventsBelongingToCategory.addAll(eventList);
                break;
            case SCHEDULE_TYPE_INSTRUCTOR_BY_DATE:
            case SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY:
                List<Event> catEventListbyInstructor=getEventsWithInstructorName(selectedGym,mainCategoryName);
                eventsBelongingToCategory.addAll(catEventListbyInstructor);
                break;
            case SCHEDULE_TYPE_RESOURCE_BY_DATE:
            case SCHEDULE_TYPE_RESOURCE_BY_CATEGORY:
                List<Event> catEventResource=getEventsWithResourceName(selectedGym,mainCategoryName);
                eventsBelongingToCategory.addAll(catEventResource);
                break;
            // Unknown types, including date and default, fall back to the activity map.
            default:
                List<Event> list=getEventsWithActivityName(selectedGym,mainCategoryName);
                eventsBelongingToCategory.addAll(list);
                break;
        }

        return eventsBelongingToCategory;
    }

    /**
     * <p>fetch the list of event that belongs to sportname or activity name with sportName value passed as
     * method parameter .
     *
     * @param selectedGym
     *      instance of currently gym related to selected gym.
     * @param sportName name of sport based on which event belongs.
     * @return list of events filter on name of sports.
     */
    private List<Event> getEventsWithActivityName(Gym selectedGym, String sportName) {

        List<Event> listOfEventshavingActivityName=new ArrayList<>();

        // A missing key returns a new empty list. A present key returns the map's own list, not a
        // copy.
        if (selectedGym.getEventsByActivityMap().get(sportName)!=null) {
            listOfEventshavingActivityName = selectedGym.getEventsByActivityMap().get(sportName);
        }

        return listOfEventshavingActivityName;
    }

    /**
     * <p>fetch the list of event that belongs to category and sub category name with categoryname value
     * passed as method parameter .
     *
     * @param selectedGym
     *      instance of currently gym related to selected gym.
     * @param categoryName name of category
     * @return list of events filter on name of sports.
     */
    private List<Event> getEventsWithActivityCategoryAndSubcategoryName(Gym selectedGym, String categoryName) {

        List<Event> listOfEventshavingAcivityCatSubCat=new ArrayList<>();

        // A missing key gives an empty list; otherwise the map's own list is returned.
        if (selectedGym.getEventsByActivityCategoryAndSubCategoryMap().get(categoryName)!=null) {
            listOfEventshavingAcivityCatSubCat = selectedGym.getEventsByActivityCategoryAndSubCategoryMap().get(categoryName);
        }

        return listOfEventshavingAcivityCatSubCat;
    }

    /**
     * <p>fetch the list of event that belongs to instructorName passed as
     * method parameter .
     *
     * @param selectedGym
     *      instance of currently gym related to selected gym.
     * @param instructorName name of the instructor.
     * @return list of events filter on name of sports.
     */
    private List<Event> getEventsWithInstructorName(Gym selectedGym, String instructorName) {

        List<Event> listOfEventshavingActivityName=new ArrayList<>();

        // A missing key gives an empty list; otherwise the map's own list is returned.
        if (selectedGym.getEventsByInstructorMap().get(instructorName)!=null) {
            listOfEventshavingActivityName = selectedGym.getEventsByInstructorMap().get(instructorName);
        }

        return listOfEventshavingActivityName;
    }

    /**
     * <p>fetch the list of events that belongs to the resourceName that is passed as a method parameter.
     * @param selectedGym
     *      instance of currently gym related to selected gym.
     * @param resourceName
     *      name of the resource.
     * @return List<Event>
     */
    private List<Event> getEventsWithResourceName(Gym selectedGym, String resourceName) {

        List<Event> listOfEventshavingActivityName=new ArrayList<>();

        // A missing key gives an empty list; otherwise the map's own list is returned.
        if (selectedGym.getEventsByResourceMap().get(resourceName)!=null) {
            listOfEventshavingActivityName = selectedGym.getEventsByResourceMap().get(resourceName);
        }

        return listOfEventshavingActivityName;
    }

    /**
     * <p>fetch the list of event belonging to a sub category of event categorised inside main category of events.
     *
     * @param listOfEvents
     *      call back of events list of a shown in main category listview consisting of events as child of main categories
     * @param mainCategoryLabel
     *      name of main category which holds the current subcategory list.
     * @param subCategoryLabel
     *      name of sub category inside which schedule to filter and populate.
     * @param eventsBelongingToSubCategory
     *      list of events to be order initially and later updated from this list.
     * @param scheduleTabType
     *      the schedule tab type predefined to handle events according accessed by different sub categorizations.
     */
    public ArrayList<Event> getEventListForSubCategory(List<Event> listOfEvents, String mainCategoryLabel,
                                                       String subCategoryLabel,
                                                       ArrayList<Event> eventsBelongingToSubCategory, int scheduleTabType){

        // Null, "Others" and "null" labels become empty, so they match events whose field is
        // empty. A null field on an event still throws in equalsIgnoreCase.
        if(mainCategoryLabel==null||mainCategoryLabel.equalsIgnoreCase("Others")||mainCategoryLabel.equalsIgnoreCase("null")){
            mainCategoryLabel="";
        }
        if(subCategoryLabel==null||subCategoryLabel.equalsIgnoreCase("Others")||subCategoryLabel.equalsIgnoreCase("null")){
            subCategoryLabel="";
        }

        // Results are appended to the caller's list in source order. Nothing is cleared or
        // deduplicated, so calling again with the same list doubles its entries.
        for (Event event : listOfEvents) {


            switch (scheduleTabType){
                case SCHEDULE_TYPE_ACTIVITIES_TAB:
                    // The activities tab matches on category only. Here the sub label is a
                    // category name and the main label is ignored.
                    if(event.getCategoryName().equalsIgnoreCase(subCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            // This writes to the shared Event objects, so later code sees "Other"
                            // rather than an empty subcategory. The name differs from the "Others"
                            // label that is normalized above.
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                case SCHEDULE_TYPE_DEFAULT:
                    // The default type needs both subcategory and category to match.
                    if(event.getSubcategoryName().equalsIgnoreCase(subCategoryLabel)&&event.getCategoryName().equalsIgnoreCase(mainCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                case SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE:
                    if(event.getResourceName().equalsIgnoreCase(subCategoryLabel)&&event.getCategoryName().equalsIgnoreCase(mainCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                case SCHEDULE_TYPE_INSTRUCTORS_TAB:
                    // One-tab types (instructors, resources) match only the sub label against the
                    // event's own field.
                    if(event.getInstructorName().equalsIgnoreCase(subCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                case SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY:
                    // In the by-category types, the main label is the instructor or resource and
                    // the sub label is the category.
                    if(event.getCategoryName().equalsIgnoreCase(subCategoryLabel)&&event.getInstructorName().equalsIgnoreCase(mainCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                case SCHEDULE_TYPE_RESOURCES_TAB:
                    if(event.getResourceName().equalsIgnoreCase(subCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;

                case SCHEDULE_TYPE_RESOURCE_BY_CATEGORY:
                    if(event.getCategoryName().equalsIgnoreCase(subCategoryLabel)&&event.getResourceName().equalsIgnoreCase(mainCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
                default:
                    if(event.getSubcategoryName().equalsIgnoreCase(subCategoryLabel)&&event.getCategoryName().equalsIgnoreCase(mainCategoryLabel)) {
                        if(TextUtils.isEmpty(event.getSubcategoryName())){
                            event.setSubcategoryName("Other");
                        }
                        eventsBelongingToSubCategory.add(event);
                    }
                    break;
            }
        }
        return eventsBelongingToSubCategory;
    }

    /**
     * <p>Setter method to set the schedule tyoe across controllers for organization and schedule list controller in
     * activities.
     * @param scheduleCategorization
     *      categorization used by server like Activity, categorization is passed by the server.
     * @param scheduleTabType
     *      tab type calculated internally by app classifying their page type.
     */
    public void setScheduleCategorizationType(int scheduleCategorization, int scheduleTabType){
        // Shared static state, so a later call from any instance overwrites it.
        SCHEDULE_CATEGORIZATION=scheduleCategorization;
        SCHEDULE_TAB_TYPE=scheduleTabType;
    }

    /**
     * <p>fetch the schedule sub categorization  configured for every categorization based on their type in accordance
     * with their schedule type
     * @return
     */
    public LinkedHashMap<Integer,Integer> getScheduleCategorizationMap(GymConfig gymConfig){
        // Insertion order is the tab order, so the date tab, when enabled, is always first. After
        // it come activities, then instructors, then resources.
        LinkedHashMap<Integer,Integer> orderedScheduleCategorization=new LinkedHashMap<Integer, Integer>();

        // Reads the static state set by setScheduleCategorizationType, which all instances share.
        int scheduleCategorizationIndicator = SCHEDULE_CATEGORIZATION;
        int scheduleCategorizationType = SCHEDULE_TAB_TYPE;

        /*First adding categorization by date, if it's enabled in gym config */
        if(gymConfig.isScheduleTabByDateTabEnabled()){
            // Each key goes in at most once, so the map never holds more than four entries.
            orderedScheduleCategorization.put(SCHEDULE_BY_DATE_CATEGORIZATION, SCHEDULE_TYPE_DATE);
        }

        /*Adding activities categorization based on their customized preference*/
        if(gymConfig.getScheduleActivitiesCategorization().equalsIgnoreCase(ACTIVITIES_TAB)) {
            orderedScheduleCategorization.put(SCHEDULE_BY_CATEGORIES_ORGANIZATION, SCHEDULE_TYPE_ACTIVITIES_TAB);
        } else if(gymConfig.getScheduleActivitiesCategorization().equalsIgnoreCase(EACH_CATEGORY_BY_DATE)){
            orderedScheduleCategorization.put(SCHEDULE_BY_CATEGORIES_ORGANIZATION, SCHEDULE_TYPE_CATEGORY_BY_DATE);
        }else if(gymConfig.getScheduleActivitiesCategorization().equalsIgnoreCase(EACH_CATEGORY_SUBCATEGORY_BY_DATE)){
            // The category-and-subcategory layout uses its own key, unlike the other activity
            // options that share SCHEDULE_BY_CATEGORIES_ORGANIZATION.
            orderedScheduleCategorization.put(SCHEDULE_BY_ACTIVITY_CATEGORY_AND_SUBCATEGORY_CATEGORIZATION, SCHEDULE_TYPE_CATEGORY_AND_SUBCATEGORY_BY_DATE);
        } else if(gymConfig.getScheduleActivitiesCategorization().equalsIgnoreCase(EACH_CATEGORY_SUBCATEGORY_BY_RESOURCE)){
            // The by-resource subcategory layout is stored under the plain categories key, so
            // getMainCategoryNameList returns activity category names for it.
            orderedScheduleCategorization.put(SCHEDULE_BY_CATEGORIES_ORGANIZATION, SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE);

        }

        /*Adding instructor to categorization based on their customized preference*/

        if(gymConfig.getScheduleInstructorsCategorization().equalsIgnoreCase(INSTRUCTORS_TAB)) {

            orderedScheduleCategorization.put(SCHEDULE_BY_INSTRUCTORS_ORGANIZATION, SCHEDULE_TYPE_INSTRUCTORS_TAB);
        } else if(gymConfig.getScheduleInstructorsCategorization().equalsIgnoreCase(EACH_INSTRUCTOR_BY_DATE)){
            orderedScheduleCategorization.put(SCHEDULE_BY_INSTRUCTORS_ORGANIZATION, SCHEDULE_TYPE_INSTRUCTOR_BY_DATE);
        } else if(gymConfig.getScheduleInstructorsCategorization().equalsIgnoreCase(EACH_INSTRUCTOR_BY_CATEGORY)){
            orderedScheduleCategorization.put(SCHEDULE_BY_INSTRUCTORS_ORGANIZATION, SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY);

        }

        /*Adding resources categorization based on their customized preference*/
        if(gymConfig.getScheduleResourcesCategorization().equalsIgnoreCase(RESOURCES_TAB)) {

            orderedScheduleCategorization.put(SCHEDULE_BY_RESOURCES_ORGANIZATION, SCHEDULE_TYPE_RESOURCES_TAB);
        } else if(gymConfig.getScheduleResourcesCategorization().equalsIgnoreCase(EACH_RESOURCE_BY_DATE)){
            orderedScheduleCategorization.put(SCHEDULE_BY_RESOURCES_ORGANIZATION, SCHEDULE_TYPE_RESOURCE_BY_DATE);
        } else if(gymConfig.getScheduleResourcesCategorization().equalsIgnoreCase(EACH_RESOURCE_BY_CATEGORY)){
            orderedScheduleCategorization.put(SCHEDULE_BY_RESOURCES_ORGANIZATION, SCHEDULE_TYPE_RESOURCE_BY_CATEGORY);

        }

        /*to ensure that something is opened for the start of the schedule*/
        if(orderedScheduleCategorization.size()==0){

            // Guarantees at least one tab. If nothing is configured, the schedule falls back to
            // the by-date view.
            orderedScheduleCategorization.put(SCHEDULE_BY_DATE_CATEGORIZATION, SCHEDULE_TYPE_DATE);

        }

        return orderedScheduleCategorization;
    }


    /**
     * <p>fetch the title for the schedule viewpager tab based on the schedule type & based on the scheduling type passed
     * as parameters.
     * @param scheduleTabType
     *  tab type identifying the type of schedule accessed through schedule tab
     * @return
     */
    public String getScheduleTitle(int scheduleTabType, Context mContext) {
        String pageTitle="";

        // Only the one-tab types have a title; every other type returns an empty string.
        switch (scheduleTabType){
            case SCHEDULE_TYPE_ACTIVITIES_TAB:
                pageTitle = mContext.getResources().getString(R.string.schedule_by_activity);
                break;
            case SCHEDULE_TYPE_INSTRUCTORS_TAB:
                pageTitle = mContext.getResources().getString(R.string.schedule_by_instructor);
                break;
            case SCHEDULE_TYPE_RESOURCES_TAB:
                pageTitle = mContext.getResources().getString(R.string.schedule_by_resource);
                break;
        }
        return pageTitle;
    }

    /**
     * <p>Returns a boolean indicating weather to display a schedule tab viewing schedule by date
     * @param scheduleTabType
     *      the schedule tab type identifying the tab type of the
     * @return
     */
    public boolean isDisplayScheduleByDateTab(int scheduleTabType){
        boolean isDisplayScheduleByDateTab=false;
        // The date type and the default type both show the by-date list.
        switch (scheduleTabType){
            case SCHEDULE_TYPE_DATE:
                isDisplayScheduleByDateTab=true;
                break;
            case SCHEDULE_TYPE_DEFAULT:
                isDisplayScheduleByDateTab=true;
                break;
        }
        return isDisplayScheduleByDateTab;
    }


    /**
     * <p>Returns a boolean indicating weather to display a schedule list in subcategorical view, used to identify
     * whether particular schedule tab is based on subcategory as per the needs across the app icon.s
     * @param scheduleTabType
     *      the schedule tab type identifying the tab type of the
     * @return
     */
    public static boolean isDisplayScheduleInSubcategoricalView(int scheduleTabType){
        boolean isDisplayScheduleInSubcategoryView=false;
        // Only the three by-resource and by-category types use the subcategory view.
        switch (scheduleTabType){
            case SCHEDULE_TYPE_CATEGORY_SUBCATEGORY_BY_RESOURCE:
                isDisplayScheduleInSubcategoryView=true;
                break;
            case SCHEDULE_TYPE_INSTRUCTOR_BY_CATEGORY:
                isDisplayScheduleInSubcategoryView=true;
                break;
            case SCHEDULE_TYPE_RESOURCE_BY_CATEGORY:
                isDisplayScheduleInSubcategoryView=true;
                break;

        }
        return isDisplayScheduleInSubcategoryView;
    }

    /**
     *
     * Returns a boolean indicating whether to display full schedule in a single tab or not,
     * @param scheduleTabType
     * @return
     */
    public boolean isDisplayFullScheduleInOneTab(int scheduleTabType){
        boolean isDisplayFullScheduleInOneTab=false;
        // These are the three one-tab types, which also take the whole event list in
        // getEventListForMainCategory.
        switch (scheduleTabType){
            case SCHEDULE_TYPE_RESOURCES_TAB:
                isDisplayFullScheduleInOneTab=true;
                break;
            case SCHEDULE_TYPE_INSTRUCTORS_TAB:
                isDisplayFullScheduleInOneTab=true;
                break;
            case SCHEDULE_TYPE_ACTIVITIES_TAB:
                isDisplayFullScheduleInOneTab=true;
                 break;
        }
        return isDisplayFullScheduleInOneTab;
    }


    /**
     * Reset all the controller values like scroll state position for all the tabs like for listview and the
     * stored expandable listview states.
     */
    public static void resetScheduleListViewScrollingState(){
        //setting views scrolling & opened position state to default
        SCHEDULES_LISTVIEW_LASTVIEWED_POSITION_MAP = new HashMap<>();
        SCHEDULE_LISTVIEW_TOPOFFSET_MAP=new HashMap<>();
        EXPANDABLE_LISTVIEW_STATE_MAP = new HashMap<>();
        // Back to tab 0, matching a fresh schedule screen.
        SCHEDULES_LIST_CURRENTLY_OPENED_TAB=0;
    }

    /**
     * Setter method to updated the currently scrolled position of the currently active listview into the map of
     * hashmap using their currently active tab.
     * @param currentIndex
     *      the currently active listview position
     */
    public void setListViewLastScrolledPosition(int currentIndex) {
        // Stored under whichever tab is current, so switch tabs with
        // setCurrentlyOpenedScheduledTab before saving.
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        SCHEDULES_LISTVIEW_LASTVIEWED_POSITION_MAP.put(tabIndex, currentIndex);
    }

    /**
     * Method to return the currently scrolled position of the listview referred with the currently active tab
     * @return
     */
    public int getListViewLastScrolledPosition() {
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        // 0, the top of the list, is returned for a tab with nothing stored yet.
        int listviewPosition = 0;
        if (SCHEDULES_LISTVIEW_LASTVIEWED_POSITION_MAP.get(tabIndex) != null) {
            listviewPosition = SCHEDULES_LISTVIEW_LASTVIEWED_POSITION_MAP.get(tabIndex);
        }
        return listviewPosition;
    }

    /**
     * Setter method to updated the currently scrolled offset position of the currently active listview into the map of
     * hashmap using their currently active tab.
     *
     * @param currentScrollYPosition
     *      the currently active listview position
     */
    public void setListViewLastScrolledOffsetPosition(int currentScrollYPosition) {
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        SCHEDULE_LISTVIEW_TOPOFFSET_MAP.put(tabIndex, currentScrollYPosition);
    }

    /**
     * Method to return the currently scrolled offset position of the listview referred with the currently active tab
     * @return
     */
    public int getListViewLastScrolledOffsetPosition() {
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        // 0 is returned for a tab with no stored offset.
        int listviewScrollOffsetYPosition = 0;
        if (SCHEDULE_LISTVIEW_TOPOFFSET_MAP.get(tabIndex) != null) {
            listviewScrollOffsetYPosition = SCHEDULE_LISTVIEW_TOPOFFSET_MAP.get(tabIndex);
        }
        return listviewScrollOffsetYPosition;
    }

    /**
     * Setter method to updated the currently scrolled state of the currently active expandable listview into the map of
     * hashmap using their currently active tab withing the schedule controller.
     *
     * @param expandableListViewState
     *      the listview state used for selection
     */
    public void setExpandableListViewScrollState(Parcelable expandableListViewState) {
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        // Stored per tab. getExpandableListViewScrollState does not read this map back.
        EXPANDABLE_LISTVIEW_STATE_MAP.put(tabIndex, expandableListViewState);
    }

    /**
     * Method to return the scroll state of the expandable listview for the currently active tab. The stored state is
     * not restored, so no state is returned.
     * @return
     *       always null
     */
    public Parcelable getExpandableListViewScrollState() {
        int tabIndex = SCHEDULES_LIST_CURRENTLY_OPENED_TAB;
        return null;
    }



    /**
     * <p>This method is used to setup the different page titles as tabs for each of the schedules like by category,
     * sub category it set their color style based on the title count.
     * <p/>
     *
     * <p>If in case the tab titles are more than the screen size to display them as scroll tab mode otherwise fixed
     * in their respective tab width.
     *
     * @param scheduleTitles
     *      list of titles to be displayed as tab title
     * @param tabLayout
     *      instance of TabLayout used to add the given tabs
     * @param viewPager
     *      instance of viewpager whose viewpager and tablayout are linked together.
     * @param currentActivity
     *      the current Activity instance to be used to bind layout as view for creating custom views
     * @param gymConfig
     *      instance of the gymConfig obj, to access gym cofig related details like brandcolor
     */

    public void setupTabsForViewpager(ArrayList<String> scheduleTitles, TabLayout tabLayout, ViewPager viewPager,
                                      Activity currentActivity, GymConfig gymConfig){
        // This must run before getTabAt(i) below. The tabs are created from the pager's adapter,
        // and getTabAt returns null for an index that has no page.
        tabLayout.setupWithViewPager(viewPager);
        boolean addMarginAsTabLimitExceeded=false;
        if(scheduleTitles!=null&&scheduleTitles.size()>0) {
             /*
            If tab title size very huge than normal accommodating tab width then set tablayout tabmode scrollable
             and add custom margin to each tab item
             */

            if (scheduleTitles.size() > 3) {
                // Above three titles the tabs scroll and get extra margins. With three or fewer,
                // the mode set on the layout is left as it is.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                addMarginAsTabLimitExceeded = true;
            }

            for (int i = 0; i < scheduleTitles.size(); i++) {
                // Each tab gets its own inflated view. Inflating with a null parent means the
                // layout root's own layout params are not applied.
                TextView view = (TextView) currentActivity.getLayoutInflater().inflate(R.layout.customtab, null).findViewById(R.id.custom_tabtextView);

            String titleText=scheduleTitles.get(i);

            /*
             if title length greater than 20 and has no line break, the title will be split into 2 lines at its
             middle point or at its last space
            */
            if(titleText.length()>20&&!titleText.contains("\n")) {
                // Example: a 31-character title has splitIndex 15 here. Titles longer than 20
                // characters with no newline are always split into two lines.
                int splitIndex = titleText.length() / 2;
                // indexOfNewSpace is only checked for -1. When a space exists at or after the
                // middle, the else branch keeps the middle index, so the split can fall inside a
                // word.
                int indexOfNewSpace = titleText.indexOf(' ', splitIndex);

               // The last space is used only when no space follows the middle but the title has a
               // space before it. That space then starts the second line, because
               // substring(splitIndex) includes it.
               if(indexOfNewSpace==-1&&titleText.contains(" ")) {
                    splitIndex = titleText.lastIndexOf(' ');
                }else {
                   // A title with no spaces at all is cut at length / 2. Example: 24 characters
                   // become two lines of 12.
                   splitIndex=titleText.length()/2;
               }

                // The cut goes at splitIndex and the text is not trimmed, so every original
                // character is kept.
                titleText=titleText.substring(0, splitIndex)+"\n"+titleText.substring(splitIndex);
            }

                view.setText(titleText);

                /*sets the color style of the tab title*/
                int titleTextColor = Utilities.getTitleTextColor();
                view.setTextColor(titleTextColor);
              /*to set each tab custom layout top title*/
                tabLayout.getTabAt(i).setCustomView(view);

              /*add margins to one tab to another if tab title count exceeds given widths to make them scrollable
                as well as for readability
                */
                if(addMarginAsTabLimitExceeded){
                    // Child 0 of a TabLayout is its tab strip. Its i-th child is the view for tab
                    // i, so this only lines up if every title has a matching tab.
                    View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    // MarginLayoutParams.setMargins takes raw pixels, so the 25 px gap looks
                    // smaller on denser screens.
                    p.setMargins(25, 0, 25, 0);
                    // The new margins take effect only after a layout pass.
                    tab.requestLayout();
                }
          }

            /*
             assigning  first tabs selected with selectedtype color style attributes
             */

            tabLayout.getTabAt(0).getCustomView().setSelected(true);

            // The strip background below is also the brand color, so with a single tab the
            // indicator blends into the background.
            if(scheduleTitles.size()==1){
                tabLayout.setSelectedTabIndicatorColor(gymConfig.getBrandColor());
            }else{
                tabLayout.setSelectedTabIndicatorColor(Utilities.getBackgroundColor());
            }

            // Only set when there is at least one title; an empty or null list leaves the layout's
            // colors unchanged.
            tabLayout.setBackgroundColor(gymConfig.getBrandColor());
        }
    }


    /**
     * Added method which check the event whether wail list has been available of event to display in events of schedule
     *
     * @param booking_open_date  open date of booking
     * @param booking_close_date close date of booking
     * @return waitlist avaialble or not
     */
    public static boolean isEventWaitListAvailable(int currentWaitCount, long booking_open_date, long booking_close_date, boolean allowWaitlistBooking, String booking_capacityStatus) {
        boolean isEventWaitListAvailable = false;

        // Compared against epoch milliseconds, so both booking dates must be epoch milliseconds
        // too.
        long currentTimeInLongFormat = System.currentTimeMillis();

        // The status check is case-insensitive; a null status counts as neither wait-list state.
        if (currentWaitCount == 0 && allowWaitlistBooking && ("WAITLIST_AVAILABLE".equalsIgnoreCase(booking_capacityStatus) || "WAITLISTED".equalsIgnoreCase(booking_capacityStatus))) {
            // A date of 0 means that bound is not set. Both comparisons are strict, so a time
            // exactly at open or close counts as unavailable.
            if (booking_open_date != 0 && booking_close_date != 0) {
                if (booking_open_date < currentTimeInLongFormat && currentTimeInLongFormat < booking_close_date) {
                    isEventWaitListAvailable = true;
                } else {
                    isEventWaitListAvailable = false;
                }
            } else if (booking_open_date != 0) {
                if (booking_open_date < currentTimeInLongFormat) {
                    isEventWaitListAvailable = true;
                } else {
                    isEventWaitListAvailable = false;
                }
            } else if (booking_close_date != 0) {
                if (currentTimeInLongFormat < booking_close_date) {
                    isEventWaitListAvailable = true;
                } else {
                    isEventWaitListAvailable = false;
                }
            } else {
                isEventWaitListAvailable = false;
            }
        } else {
            isEventWaitListAvailable = false;
        }

        return isEventWaitListAvailable;

    }
}
