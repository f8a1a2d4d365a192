/*
 * Holds string constants that other classes refer to by name. Some values read as actions, such as
 * viewing a screen, booking or reserving. Others are short keys like "from", "count" and "Gym".
 * Each value is the literal text other code uses, so changing one changes the string everywhere it
 * is referenced.
 */
package com.syterel.com.android.migym.Utility.flurryutils;

/**
 * Has only static final String fields, so nothing needs an instance.
 */
public class FlurryConstants {
    /**
     * These labels describe screen views and GPS on/off state, and are used as whole names.
     */
    public static final String CHAIN_NAME = "chain name";
    public static final String GPS_ON = "GPS on";
    public static final String GPS_OFF = "GPS off";
    public static final String VIEW_SCHEDULE_SCREEN_BY_ACTIVITY = "View schedule screen by activity";
    public static final String VIEW_SCHEDULE_SCREEN_BY_DATE = "View schedule screen by date";
    public static final String VIEW_SCHEDULE_SCREEN_BY_INSTRUCTOR = "View schedule screen by instructor";
    public static final String VIEW_LOCATIONS_SCREEN = "View locations screen";
    public static final String VIEW_FEEDBACK_SCREEN = "View feedback screen";
    public static final String VIEW_PROMOTIONS_SCREEN = "View promotions screen";
    
    /**
     * These two describe user actions, contacting the gym and reserving a class.
     */
    public static final String CONTACT_VIA = "Contact via";
    public static final String RESERVE_CLASS = "Reserve class";
    
    /**
     * Short key-style names; several use no spaces, unlike the phrase-style labels around them.
     */
    public static final String CLASS_NAME = "ClassName";
    public static final String GYM = "Gym";
    public static final String FROM = "from";
    public static final String COUNT = "count";
    public static final String FAVORITE_GYM = "FavoriteGym";
    public static final String ENTER_FEEDBACK = "Enter feedback";
    public static final String VIEW_MAP = "View map";
    public static final String REQUEST_TRIAL_PASS = "Request trial pass";
    public static final String PROMO_VIEWED = "promo viewed";
    public static final String PROMOTIONS = "promotions";
    public static final String SELECTED_GYM = "Selected gym";
    public static final String LOCATION = "location";
    public static final String CLASS_TITLE = "Class title";
    public static final String BOOK_EVENT = "Book event";
    public static final String ADD_TO_CALENDAR = "Add to calendar";
    public static final String PASS_EXISTS = "Pass Exists";
    public static final String CARD_EXISTS = "Card Exists";
    

    /**
     * A second group of action and screen labels follows.
     */
    public static final String FAVORITE_A_GYM = "Favorite a gym";
    public static final String VIEW_CONTACT_US_SCREEN = "View contact us screen";
    public static final String VIEW_YOUTUBE_SCREEN = "View YouTube screen";
    public static final String VIEW_TRYUS_SCREEN = "View try us screen";
    /**
     * VIEWMAP ("ViewMap") and VIEW_MAP ("View map") are different strings and cannot be swapped
     * without changing the emitted text.
     */
    public static final String VIEWMAP = "ViewMap";
    public static final String VIEW_BOOKIT_SCREEN = "View bookIt screen";
    public static final String BOOKED_SESSION = "Booked session";
    public static final String VIEW_MEMBERSHIP_CARD_SCREEN = "View membership card screen";
    public static final String ACT_ON_PROMOTION = "Act on promotion";
    public static final String VIEW_OTHER_PROMOTIONS = "View other promotions";
    /**
     * The value is kept exactly as written, because the constant is matched by its literal text.
     */
    public static final String TOTAL_TIME_SPENT = "Totle time spent";
    public static final String GYM_ADDED_TO_MY_CLUBS = "Gym added to My Clubs";
    public static final String VIEWED_NOTIFICATION_VIEW = "Viewed notification view.";
    public static final String GYM_NAME = "GymName";
    public static final String EVENT = "Event";
    
    

}
