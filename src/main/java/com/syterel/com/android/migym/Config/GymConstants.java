/*
 * Holds the app's shared constants and shared state. These include config key names for chain and
 * gym feature settings, JSON field names for home-screen tiles, booking status and error strings,
 * and relative API paths with printf-style placeholders that are appended to a base URL. Fields
 * not marked final are plain public statics, so any class can read or reassign them. They act as
 * app-wide state (current gym, running-task flags, current fragment) that stays alive as long as
 * the class is loaded. Nothing here coordinates access between threads.
 */
package com.syterel.com.android.migym.Config;

import android.support.v4.app.Fragment;

import com.syterel.com.android.migym.Data.datamodels.AdminNotification;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.migym.constants.Constants;

import java.util.HashMap;

/**
 * Every member is static, including the nested enum, so the class is used without creating
 * instances.
 */
public class GymConstants {

    /**
     * Mutable global flag; any screen can set or read it, and its value survives across activities
     * until the class is unloaded.
     */
    public static boolean IS_404_ERROR_ACTIVITY_SHOWING = false;

    /**
     * Starts at 0, so until something assigns it, readers see the first position.
     */
    public static int CURRENT_HOMESCREEN_POSITION = 0;
    public static final String INTENT_REFRESH_FAVORITES = "RefreshFavorites";
    /**
     * A display label; keep it in step with the version segment of the base URL fields further
     * down.
     */
    public static final String CURRENT_MIGYM_API_VERSION = "API 2.3";
    public static String READ_EVENT_CATEGORIES_ASYNC_COMPLETED = "read_event_categories_async_task_finished";
    /**
     * Each IS_*_ASYNC_RUNNING flag pairs by name with a *_COMPLETED string. The flags are
     * non-final and start false, so any caller can set them and later read them to avoid starting
     * duplicate work.
     */
    public static boolean IS_EVENT_CATEGORIES_ASYNC_RUNNING = false;
    public static boolean IS_CHAIN_GYMS_ASYNC_RUNNING = false;
    public static boolean IS_READ_SCHEDULES_ASYNC_RUNNING = false;
    public static boolean IS_READ_FAVORITE_SCHEDULES_ASYNC_RUNNING = false;
    public static boolean IS_READ_CHAINFEATURES_ASYNC_RUNNING = false;
    public static boolean IS_READ_HOMETILES_ASYNC_RUNNING = false;
    public static boolean IS_READ_LOCATION_FEATURES_ASYNC_RUNNING = false;
    public static boolean IS_RESERVATIONS_LIST = false;
    public static String READ_SCHEDULES_ASYNC_COMPLETED = "read_schedules_async_completed";
    public static String READ_FAVORITE_SCHEDULES_ASYNC_COMPLETED = "read_favorite_schedules_async_completed";
    public static final String READ_CHAINFEATURES_ASYNC_COMPLETED = "read_chainfeatures_async_completed";
    public static final String READ_CHAIN_GYMS_ASYNC_COMPLETED = "read_chain_gyms_async_task_finished";
    public static final String READ_HOMETILES_ASYNC_COMPLETED = "read_hometiles_async_completed";
    public static final String READ_LOCATION_FEATURES_ASYNC_COMPLETED = "read_location_features_async_completed";
    /**
     * Despite the field name, this holds a key name, not a URL.
     */
    public static String logoFileUrl = "logo_file_url";

    /**
     * These three start as null, while gymId and chainName below start as empty strings. Callers
     * must check the upper-case fields for null before calling String methods on them.
     */
    public static String GYM_RESULT_ID = null;
    public static String GYM_NAME = null;
    public static String GYM_ID = null;
    public static boolean CHAIN_WITH_SINGLE_GYM = false;
    public static String AggregateApp = "AggregateApp";
    public static boolean isNeedToRefreshSearch = true;
    public static boolean haveToRefreshHomeTiles = false;

    public static String SELECT_APP = "";
    /**
     * Copied from Constants once, when this class initialises. Reassigning either field afterwards
     * doesn't change the other.
     */
    public static String EZFacility = Constants.EZFacility;

    /**
     * Same one-time copy as EZFacility: a later change to Constants.isQA is not seen here unless
     * this field is assigned again.
     */
    public static boolean isQA = Constants.isQA;

    //for default api
    public static String CHAIN_NAME = "chain_name";
    public static String NETPULSE_BRAND_NAME = "netpulse_brand_name";
    public static String PUBNUB_PUB_KEY = "pubnub_pub_key";
    public static String PUBNUB_SUB_KEY = "pubnub_sub_key";

    /**
     * Final key names for booking-related feature switches, unlike the non-final keys further down
     * that any class can reassign.
     */
    public static final String WAITLIST_ENABLED = "waitlist_enabled";
    public static final String BOOKING_ENABLED = "booking_enabled";
    public static final String CANCELLATION_ENABLED = "cancellation_enabled";
    public static final String LOGIN_ENABLED = "login_enabled";
    /**
     * CLASS_BUTTON_STYLE names the setting; the three values below are its possible contents. They
     * pair by name with CALENDAR_ICON = 0, BOOKIT_WITH_SLOTS = 1 and BOOKIT_WITHOUT_SLOTS = 2.
     */
    public static final String CLASS_BUTTON_STYLE = "class_button_style";
    public static final String CLASS_BUTTON_STYLE_CALENDAR_ICON = "calendar_icons";
    public static final String CLASS_BUTTON_STYLE_BOOKIT_WITHOUT_SLOTS = "bookit_without_slots";
    public static final String CLASS_BUTTON_STYLE_BOOKIT_WITH_SLOTS = "bookit_with_slots";
    public static final String FIRE_BASE_SENDER_ID = "firebase_sender_id";
    public static final String AWS_MOBILEHUB_APPLICATION_ARN_ANDROID = "aws_mobilehub_application_arn_android";
    public static final String FLURRY_PRODUCT_KEY_ANDROID = "flurry_product_key_android";
    public static final String ICON_TINT_COLOR = "icon_tint_color";

    /**
     * Float radius and int stroke width for book buttons; units are whatever the drawing code
     * passes them to.
     */
    public static final float BOOK_BUTTON_RADIUS = 5.0f;
    public static final int BOOK_BUTTON_STROKE = 3;
    public static final String STATUS_CODE = "status_code";

    public static final float NEWS_INFO_HEADER_TEXT_SIZE = 18.0f;
    public static final float NEWS_INFO_CHILD_TEXT_SIZE = 16.0f;
    public static final float NEWS_DETAILS_HEADER_TEXT_SIZE = 20.0f;
    public static final float NEWS_DETAILS_CONTENT_TEXT_SIZE = 16.0f;

    /**
     * Booking states arrive as text, so compare them with String.equals. Case matters: BOOKED and
     * Reschedule differ in case style, and scheduled is lower case.
     */
    public final static String STATUS_ADD_TO_WAITLIST = "ADD_TO_WAITLIST";
    public final static String STATUS_BOOKED = "BOOKED";
    /**
     * HTTP-style status codes kept as strings. A response's code must be compared as text, so
     * "200" matches but an int 200 does not.
     */
    public final static String STATUS_CODE_TWO_ZERO_ZERO = "200";
    public final static String STATUS_CODE_TWO_ZERO_ONE = "201";
    public final static String STATUS_CODE_FOUR_ZERO_TWO = "402";
    public final static String STATUS_RESCHEDULED = "Reschedule";
    public static final String STATUS_SCHEDULED = "scheduled";
    public final static String STATUS_CANCELED_PAID = "CANCELED_PAID";
    public final static String STATUS_CANCELED_LATE = "CANCELED_LATE";
    public final static String STATUS_CANCELED_RESCHEDULED = "CANCELED_RESCHEDULED";
    public final static String STATUS_WAITLISTED = "WAITLISTED";
    public final static String STATUS_BOOKABLE = "BOOKABLE";
    public final static String STATUS_UNBOOKABLE = "UNBOOKABLE";
    public final static String STATUS_INVALID = "INVALID";
    public final static String STATUS_BOOKING_CANCELLED = "BOOKING_CANCELLED";
    public final static String STATUS_WAITLIST_AVAILABLE = "WAITLIST_AVAILABLE";
    public final static String FINISH = "FINISH";
    public final static String STATUS_AVAILABLE = "AVAILABLE";


    /**
     * Integer forms of the two slot-based button styles; CALENDAR_ICON = 0 further down completes
     * the set of three.
     */
    public final static int BOOKIT_WITH_SLOTS = 1;
    public final static int BOOKIT_WITHOUT_SLOTS = 2;

    public static String MIND_BODY = "Mindbody";
    public static String LOGIN_TYPE_STRING = "TheRetentionPeople";
    /**
     * Same text as KEY_HOME_TILE_API_CHAIN_ID, so either constant reads the same JSON field.
     */
    public static final String CHAIN_ID = "chain_id";

    public static final String NAME = "name";

    public static String BOOKING_TYPE = "booking_type";

    public static String ADMIN_CHANNEL = "adminNotificationChannel";

    public static String chainName = "";
    public static String gymId = "";
    public static String pageId = "";
    /**
     * Null until assigned; holds a single shared notification object, not a list.
     */
    public static AdminNotification adminNotification = null;
    public static String INSTRUCTOR_ENABLED = "search_by_instructor_enabled";
    public static String PROMOTION_ENABLED = "promotion_enabled";
    public static String BARCODE_ENABLED = "barcode_enabled";
    public static String YOUTUBE_ENABLED = "youtube_enabled";
    public static String BOOKIT_ENABLED = "bookit_enabled";
    public static String NETPULSE_ONE_ENABLED = "netpulse_one_enabled";
    public static String FEEDBACK_ENABLED = "feedback_enabled";
    public static String SHOW_TIME_FILTERS_IN_SCHEDULE = "show_time_filters_in_schedule";
    public static String TRIAL_PASS_ENABLED = "trial_pass_enabled";
    public static String DEFAULT_SCREEN = "default_screen";
    public static String ADMIN_NOTIFICATION_ENABLED = "admin_notification_enabled";
    public static String BARCODE_TYPE = "barcode_type";
    /**
     * Holds the same key string as NETPULSE_ONE_ENABLED, so lookups through either name read the
     * same entry.
     */
    public static String FITNESS_TRACK = "netpulse_one_enabled";
    public static String FEEDBACK_FLOW = "feedback_flow_enabled";
    public static String MEMBER_PERKS = "member_perks";
    public static String WEBLINK_LABEL = "weblink_label";
    public static String WEBLINK_TARGET_URL = "weblink_target_url";
    public static String INSTAGRAM_URL = "instagram_url";
    public static String WEBLINK_IMAGE_URL = "weblink_image_url";
    public static String WEBLINK_MENU_IMAGE_URL = "weblink_menu_image_url";
    public static String PROMOTION_NAME = "promotion_name";
    public static String IS_SUBCATEGORIES_ENABLED = "schedule_subcategories_enabled";
    public static String BRAND_COLOR = "brand_color";
    public static String BRAND_TEXT_COLOR_IS_WHITE = "brand_text_color_is_white";
    public static String THEME_TEXT_COLOR = "theme_text_color";
    public static String THEME_PRIMARY_COLOR = "theme_primary_color";
    public static String THEME_SECONDARY_COLOR = "theme_secondary_color";
    public static String THEME_TERTIARY_COLOR = "theme_tertiary_color";


    public static String RECIPROCAL_PASS_ENABLED_KEY = "reciprocal_pass_enabled";
    /**
     * The field name and the key text differ (day_pass_enabled); lookups use the text.
     */
    public static String TRAVEL_PASS_ENABLED_KEY = "day_pass_enabled";

    public static String OUT_MARKET_CONFIG = "tile_out_market_config";

    public static String IN_MARKET_CONFIG = "tile_in_market_config";
    public static String OUT_MARKET_ENABLED = "tile_out_market_enabled";
    public static String SCHEDULES_ENABLED = "scheduling_enabled";
    public static String MY_SCHEDULE_ENABLED = "my_schedules_enabled";
    public static String NEWS_INFO_ENABLED = "news_info_enabled";
    public static String BRAND_INFO = "brand";
    /**
     * ID, TITLE and TYPE share their text with KEY_HOME_TILE_API_ID, KEY_HOME_TILE_API_TITLE and
     * KEY_HOME_TILE_API_TYPE, so changing one without the other makes them read different fields.
     */
    public static String ID = "id";
    public static String TITLE = "title";
    public static String TYPE = "type";
    public static String TELL_A_FRIEND_ENABLED = "tell_a_friend_enabled";
    public static String TELL_A_FRIEND_COPY = "tell_a_friend_copy";
    public static String HOME_TILE_ENABLED = "home_tile_enabled";

    public static String AUTOMATIC_MEMBERSHIP_CARD_ENABLED = "automatic_membership_cards_enabled";
    public static String PRIVACY_POLICY_ENABLED = "privacy_policy_enabled";
    public static String PRIVACY_POLICY = "privacy_policy";
    public static String SHOW_CLASS_DURATION = "show_class_duration";
    public static String PARSE_APPLICATION_ID = "parse_application_id";
    public static String PARSE_CLIENT_KEY = "parse_client_key";
    public static String LOGIN_FLOW_ENABLED = "login_flow_enabled_on_download";
    public static String VALIDATE_BARCODE_ENABLED = "validate_barcode_enabled";
    public static String COMPLIMENTARY_CLASS = "complimentary_class_enabled";
    public static String FREE_CLASSES_FILTER_ENABLED = "free_classes_filter_enabled";
    public static String TOOLBAR_SCHEDULE_HOME_ENABLED = "toolbar_schedule_home_enabled";
    public static String CHANGE_LOCATION_ENABLED = "change_location_button_shown";
    public static String TOOLBAR_FILTER_ENABLED = "toolbar_filter_enabled";
    public static String TOOLBAR_DAY_SELECT_ENABLED = "toolbar_jump_to_date_enabled";
    public static String TOOLBAR_FREE_EVENTS_ENABLED = "toolbar_free_classes_enabled";
    public static String SETTING_SCHEDULE_HOME_ENABLED = "setting_schedule_home_enabled";

    public static String LOGIN_TYPE = "login_type";

    /**
     * ONE through FIVE and ZERO are non-final, so unlike literals they can be reassigned at run
     * time and would change for every reader.
     */
    public static String ZERO_STRING = "0";
    public static String SINGLE_SPACE = " ";
    public static int ONE = 1;
    public static int TWO = 2;
    public static int THREE = 3;
    public static int FOUR = 4;
    public static int FIVE = 5;
    /**
     * Millisecond values in pairs: 400 with 2000 for notifications and 600 with 2000 for the rate
     * dialog.
     */
    public static long INTERVAL_NOTIFICATION = 400;
    public static long MILLIS_IN_FUTURE_NOTIFICATION = 2000;
    public static long INTERVAL_RATE_DIALOG = 600;
    public static long MILLIS_IN_FUTURE_RATE_DIALOG = 2000;

    /**
     * Setting keys that switch the individual schedule tabs on or off.
     */
    public static final String SCHEDULE_TAB_BY_DATE = "show_schedule_tab_by_date";
    public static final String SCHEDULE_TAB_BY_INSTRUCTOR = "schedule_tab_by_instructor";
    public static final String SCHEDULE_TAB_BY_ACTIVITY = "schedule_tab_by_activity";
    public static final String SCHEDULE_TAB_BY_RESOURCE = "schedule_tab_by_resource";

    /**
     * Setting keys for how each schedule list is grouped; SCHEDULE_ORGANIZATION_NOT_SHOWN is a
     * value one of these settings can hold, not a key.
     */
    public static final String SCHEDULE_ACTIVITIES_CATEGORIZATION = "schedule_categories_organization";
    public static final String SCHEDULE_INSTRUCTORS_CATEGORIZATION = "schedule_instructors_organization";
    public static final String SCHEDULE_RESOURCES_CATEGORIZATION = "schedule_resources_organization";
    public static final String SCHEDULE_ORGANIZATION_NOT_SHOWN = "not_shown";

    /**
     * Fallback date text in yyyy-MM-dd layout; a parser using another pattern would reject it.
     */
    public static String dateDefault = "2007-10-10";

    public static String memberPerksUrl = "http://www.fitnesscenter.example/services/member-perks?MOBILE=true";

    public static String viewPagerCurrentItem = "currentItem";

    public static String tab = "tab";


    /**
     * Six values whose ordinal() runs from BY_DATE = 0 to UNSPECIFIED = 5. Reordering them changes
     * ordinals and the order of values(), which matters to any code that stores or indexes by
     * ordinal.
     */
    public enum ScheduleCategory
    {
        BY_DATE, BY_INSTRUCTOR, BY_ACTIVITY, MY_SCHEDULE, SUBCATEGORY, UNSPECIFIED
    }

    //For HomeScreenViews & Tiles

    public static final String KEY_HOME_TILE_API_ID = "id";
    /**
     * JSON field names of a home-tile record. The nested sections below share one layout: each of
     * footer, middle and title has its own text, font family, background colour, font colour,
     * size, weight, alignment, margin, padding and enabled key, all named with the section as a
     * prefix.
     */
    public static final String KEY_HOME_TILE_API_CHAIN_ID = "chain_id";
    public static final String KEY_HOME_TILE_API_GYM_ID = "gym_id";
    public static final String KEY_HOME_TILE_API_TYPE = "type";
    public static final String KEY_HOME_TILE_API_COLUMN_NUMBER = "col_number";
    public static final String KEY_HOME_TILE_API_ROW_NUMBER = "row_number";
    public static final String KEY_HOME_TILE_API_ON_TAP_URL = "on_tap_url";
    public static final String KEY_HOME_TILE_API_WEBLINK_URL = "weblink_url";
    public static final String KEY_HOME_TILE_API_SELF_ACCOUNT_URL = "self_account_url";
    public static final String KEY_HOME_TILE_API_TILE_ORDER = "tile_order";
    public static final String KEY_HOME_TILE_API_TILE_TYPE = "tile_type";
    public static final String KEY_HOME_TILE_API_SHOW_IN_MENU = "show_in_menu";
    public static final String KEY_HOME_TILE_API_SOCIAL_SHARE_TEXT = "social_share_text";

    public static final String LOGO_TILE_IMAGE_URL = "logo_tile_image_url";
    public static final String LOGO_TILE_TARGET = "logo_tile_target";

    /**
     * Barcode format names as they appear in configuration. Case differs between entries (CODABAR
     * versus Code39), so matching must be exact.
     */
    public static final String CODE_39 = "Code39";
    public static final String CODABAR = "CODABAR";
    public static final String CODE_128 = "Code128";
    public static final String CODE_93 = "Code93";
    public final static int MAX_ALLOWED_COUNT_FOR_SYNC_LOADING = 800;


    // HomeTile Tile Parent API Objects

    public static final String KEY_HOME_TILE_API_TILE_ICON_HEIGHT = "tile_icon_height";

    public static final String KEY_HOME_TILE_API_TILE_ICON = "tile_icon";

    public static final String KEY_HOME_TILE_API_TILE_HEIGHT = "tile_height";
    public static final String KEY_HOME_TILE_API_MAIN_BACKGROUND_COLOR = "main_homescreen_background_color";
    /**
     * See BOOKIT_WITH_SLOTS; 0 is taken by this style, so new style codes need a different number.
     */
    public static final int CALENDAR_ICON = 0;

    // HomeTile Tile Object

    public static final String KEY_HOME_TILE_API_TILE_WIDTH = "tile_width";
    public static final String KEY_HOME_TILE_API_TILE_ICON_WIDTH = "tile_icon_width";
    public static final String KEY_HOME_TILE_API_BACKGROUND_COLOR = "background_color";
    public static final String KEY_HOME_TILE_API_TILE_ICON_LEFT = "tile_icon_left";
    public static final String KEY_HOME_TILE_API_TILE_ICON_TOP = "tile_icon_top";
    public static final String KEY_HOME_TILE_API_TILE_MARGIN = "tiles_margin";
    public static final String KEY_HOME_TILE_API_TILE_ICON_URL = "tile_icon_url";
    public static final String KEY_HOME_TILE_API_TILE_ICON_USE_DEFAULT = "tile_icon_use_default";

    // HomeTile Tile in Tile Object

    public static final String KEY_HOME_TILE_API_TILE_ICON_HEIGHT_IN_TILE = "tile_icon_height_in_tile";

    // HomeTile Tile Background Object

    public static final String KEY_HOME_TILE_API_BACKGROUND_IMAGE_URL = "background_image_url";

    // HomeTile Footer Object

    public static final String KEY_HOME_TILE_API_FOOTER = "footer";
    /**
     * Footer keys; the middle and title groups below repeat this naming so that each caption area
     * can be read with the same steps.
     */
    public static final String KEY_HOME_TILE_API_FOOTER_TEXT = "footer_text";
    public static final String KEY_HOME_TILE_API_FOOTER_FONT_FAMILY = "footer_font_family";

    // HomeTile Footer Styles Object

    public static final String KEY_HOME_TILE_API_FOOTER_BACKGROUND_COLOR = "footer_background_color";

    // Captions Styles Objects for Footer

    public static final String KEY_HOME_TILE_API_FOOTER_FONT_COLOR = "footer_font_color";
    public static final String KEY_HOME_TILE_API_FOOTER_FONT_SIZE = "footer_font_size";
    public static final String KEY_HOME_TILE_API_FOOTER_FONT_WEIGHT = "footer_font_weight";

    public static final String KEY_HOME_TILE_API_FOOTER_TEXT_ALIGN = "footer_text_align";

    // HomeTile Footer Object

    public static final String KEY_HOME_TILE_API_FOOTER_MARGIN = "footer_margin";
    public static final String KEY_HOME_TILE_API_FOOTER_PADDING = "footer_padding";

    public static final String KEY_HOME_TILE_API_FOOTER_ENABLED = "footer_enabled";

    // HomeTile Body Object & Captions
    public static final String KEY_HOME_TILE_API_CAPTIONS = "captions";

    // HomeTile Body Styles Object

    public static final String KEY_HOME_TILE_API_MIDDLE = "middle";
    /**
     * Body ("middle") caption keys, laid out like the footer ones.
     */
    public static final String KEY_HOME_TILE_API_MIDDLE_TEXT = "middle_text";
    public static final String KEY_HOME_TILE_API_MIDDLE_FONT_FAMILY = "middle_font_family";

    public static final String KEY_HOME_TILE_API_MIDDLE_BACKGROUND_COLOR = "middle_background_color";

    // Captions Styles Objects for Body

    public static final String KEY_HOME_TILE_API_MIDDLE_FONT_COLOR = "middle_font_color";
    public static final String KEY_HOME_TILE_API_MIDDLE_FONT_SIZE = "middle_font_size";
    public static final String KEY_HOME_TILE_API_MIDDLE_FONT_WEIGHT = "middle_font_weight";

    public static final String KEY_HOME_TILE_API_MIDDLE_TEXT_ALIGN = "middle_text_align";

    // HomeTile Body Object

    public static final String KEY_HOME_TILE_API_MIDDLE_MARGIN = "middle_margin";
    public static final String KEY_HOME_TILE_API_MIDDLE_PADDING = "middle_padding";

    public static final String KEY_HOME_TILE_API_MIDDLE_ENABLED = "middle_enabled";

    // HomeTile Title Object

    public static final String KEY_HOME_TILE_API_TITLE = "title";
    /**
     * Title caption keys. KEY_HOME_TILE_API_TITLE itself is "title", the same text as TITLE above.
     */
    public static final String KEY_HOME_TILE_API_TITLE_TEXT = "title_text";
    public static final String KEY_HOME_TILE_API_TITLE_FONT_FAMILY = "title_font_family";

    public static final String KEY_HOME_TILE_API_TITLE_BACKGROUND_COLOR = "title_background_color";

    // Captions Styles Objects for Title

    public static final String KEY_HOME_TILE_API_TITLE_FONT_COLOR = "title_font_color";
    public static final String KEY_HOME_TILE_API_TITLE_FONT_SIZE = "title_font_size";
    public static final String KEY_HOME_TILE_API_TITLE_FONT_WEIGHT = "title_font_weight";

    public static final String KEY_HOME_TILE_API_TITLE_TEXT_ALIGN = "title_text_align";

    // HomeTile Title Object

    public static final String KEY_HOME_TILE_API_TITLE_MARGIN = "title_margin";
    public static final String KEY_HOME_TILE_API_TITLE_PADDING = "title_padding";

    public static final String KEY_HOME_TILE_API_TITLE_ENABLED = "title_enabled";

    //Border

    public static final String KEY_HOME_TILE_API_BORDER = "border";
    /**
     * Border settings for a tile; border_enabled decides whether the other three apply.
     */
    public static final String KEY_HOME_TILE_API_BORDER_COLOR = "border_color";
    public static final String KEY_HOME_TILE_API_BORDER_RADIUS = "border_radius";
    public static final String KEY_HOME_TILE_API_BORDER_WIDTH = "border_width";

    public static final String KEY_HOME_TILE_API_BORDER_ENABLED = "border_enabled";

    /**
     * Brand identifier strings, matched by exact, case-sensitive text, so the underscores and
     * capitals must stay as they are.
     */
    public static String WORLD_HEALTH = "World_Health";
    public static String CLUB_WOODSIDE = "Club_Woodside";
    public static String RAC_APP = "Renaissance_Athletic_Club";
    public static String LIVE_WELL = "LiveWell";
    public static String CITY_OF_EDMONTON = "City_Of_Edmonton";

    /**
     * A double constant; multiplying by it scales a value down by a factor of one thousand.
     */
    public static final double kms = 0.001;

    /**
     * Final retry limit of 5 attempts for location lookups.
     */
    public static final int LOCATION_RETRY_COUNT = 5;
    // Get All Home Tiles
    public static final String MIGYM_API_GET_HOME_TILES = "home_screen?gym_id=%1s";
    // Get Home Tiles API for agg app
    public static final String MIGYM_API_CHAIN_HOME_SCREEN_IMAGES = "chain/home_screen_images?chain_id=%1s";
    // Get Events by Event ID and Gym ID
    public static final String MIGYM_API_EVENT_DETAILS = "event?event_id=%1s&gym_id=%2s";
    /**
     * These paths are relative, with no leading slash, and are appended to a base URL that ends in
     * a slash. With String.format, %1s and %2s are width specifiers, not positional indexes.
     * Arguments therefore fill the placeholders strictly in the order given, so here barcode,
     * device and chain name must be passed in that order.
     */
    public static final String MIGYM_API_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
    // Waitlist
    public static final String MIGYM_API_ADD_TO_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";
    /**
     * The same text as MIGYM_API_ADD_TO_WAITLIST, so adding and removing cannot be told apart by
     * the URL alone.
     */
    public static final String MIGYM_API_REMOVE_FROM_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";

    public static final String MIGYM_API_RESET_PASSWORD = "reset?gym_id=%1s";
    /**
     * Identical to MIGYM_API_RESET_PASSWORD; the same holds for the booking and cancellation paths
     * below.
     */
    public static final String MIGYM_API_RETRIEVE_RESET_USERNAME_PASSWORD_LINKS = "reset?gym_id=%1s";
    /**
     * Three values fill this in order: username, then password, then gym id.
     */
    public static final String MIGYM_API_LOGIN_URL = "login?username=%1s&password=%2s&gym_id=%3s";
    /**
     * Five values fill this in order: chain name, search text, latitude, longitude, unit of
     * measure.
     */
    public static final String MIGYM_API_GET_CHAIN_GYMS = "chain_gyms?chain_name=%1s&search=%2s&lat=%3s&lon=%4s&unit_of_measure=%5s";
    public static final String MIGYM_API_GET_BOOKABLE_SERVICES = "gym/bookable_services?gym_id=%1s";
    public static final String MIGYM_API_GET_EZ_FACILITY_WAITLIST_PACKAGES = "packages?event_id=%1s&gym_id=%2s";
    /**
     * Gym id comes before event id here, the reverse of the waitlist and event-detail paths.
     */
    public static final String MIGYM_API_BOOK_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
    public static final String MIGYM_API_CANCEL_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
    /**
     * Uses the positional %1$s, unlike most paths here, so the first argument fills it no matter
     * where the placeholder sits.
     */
    public static final String MIGYM_API_GET_GYM_CONTACT_INFO = "gym/contacts?gym_id=%1$s";
    public static final String MIGYM_API_NEWS_INFO_CATEGORIES = "gym/pages/categories?gym_id=%1s";
    /**
     * Four values in order: gym id, category id, lower start date, upper end date.
     */
    public static final String MIGYM_API_NEWS_INFO_PAGES = "pages_by_gym?gym_id=%1s&category_id=%2s&lower_start_date=%3s&upper_end_date=%4s";
    public static final String MIGYM_API_GET_TELL_A_FRIEND = "referrals?chain_id=%1s";
    /**
     * Ends with a bare '?', so query parameters are appended after it.
     */
    public static final String MIGYM_API_LIST_ALL_FAVORITE_EVENTS = "events?";
    /**
     * The single placeholder is %2s, but as a width specifier it is still filled by the first
     * format argument.
     */
    public static final String MIGYM_API_LIST_ALL_EVENTS = "events?gym_id=%2s";
    public static final String MIGYM_API_LIST_BOOKED_EVENTS = "bookings?chain_name=%1s&gym_id=%2s";
    //Feature chain
    public static final String MIGYM_API_CHAIN_FEATURE_URL = "chain_features?chain_name=%1s";

    public static String EMPTY_STRING = "";

    /**
     * Seven values in order: gym id, device id, class name, category, instructor name, start date,
     * start time.
     */
    public static final String MIGYM_API_ADD_EVENT_TO_CALENDAR = "calendar?gym_id=%1s&device_id=%2s&class_name=%3s&class_category=%4s&class_instructor_name=%5s&class_start_date=%6s&class_start_time=%7s";
    public static final String MIGYM_API_DELETE_EVENT_FROM_CALENDAR = "calendar?log_id_id=%1s";
    public static final String MIGYM_API_GET_EVENTS_FROM_CALENDAR = "calendar?device_id=%1s&start_date=%2s&end_date=%3s";

    public static final String MIGYM_API_GYM_SEARCH_URL = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";

    // Get Event Categories
    public static final String MIGYM_API_GET_EVENT_CATEGORIES = "events/categories?gym_id=%1s";

    public static final String MIGYM_API_GET_LOCATION_FEATURES = "location/schedule?club_id=%1s";

    // Get Announcement
    public static final String MIGYM_API_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";


    //Admin Notify
    public static final String MIGYM_API_GET_ALL_NOTIFICATIONS = "notifications?chain_name=%1$s&start_date=%2$s&end_date=%3$s&gym_id=%4$s";

    public static final String MIGYM_API_GET_MEMBER_PROFILE = "member?auth_token=%1s";

    /**
     * Each API_PARAM_* starts with '&', so it is appended to a URL that already has a query. For
     * example, a formatted path followed by API_PARAM_AUTH_KEY and a token adds an auth_token
     * parameter after the existing ones.
     */
    public static final String API_PARAM_AUTH_KEY = "&auth_token=";
    public static final String API_PARAM_USER_ID = "&user_id=";
    public static final String API_PARAM_PASSWORD = "&password=";
    public static final String API_PARAM_USER_NAME = "&username=";
    public static final String API_PARAM_ITEM_ID = "&item_id=";
    /**
     * HTML hexadecimal character references. They only render as glyphs when the text is parsed as
     * HTML and shown in a font that defines those code points.
     */
    public static final String FONT_AWSOME_DOWN_CARET = "&#xf0d7;";

    public static final String FONT_AWSOME_LEFT_CARET = "&#xf0d9;";
    public static final String FONT_AWSOME_RIGHT_ANGLE = "&#xf105;";

    /**
     * Plural "waitlists" path, distinct from the singular "waitlist" paths above.
     */
    public static final String MIGYM_API_GET_WAITLIST_PACKAGES = "waitlists?event_id=%1s&gym_id=%2s";

    /**
     * MIME type for plain-text content.
     */
    public static final String INTENT_TYPE = "text/plain";

    // Organization Info Key
    public static final String ORGANIZATION_INFO = "organization";

    public static final String MY_CLUBS_INTENT = "My_Clubs";
    // API Alerts
    public static final String ALERT_ADD_TO_WAITLIST = "alert_add_to_waitlist";
    public static final String ALERT_ON_THE_WAITLIST = "alert_on_the_waitlist";
    public static final String ALERT_MY_BOOKINGS = "alert_my_bookings";
    public static final String ALERT_AUTO_RECOVERY = "alert_auto_recovery";
    public static final String ALERT_TO_SET_UP_FAVORITES = "alert_on_the_favorite";
    public static final String COREPOWER_YOGA_REGISTER_URL = "https://www.yogastudio.example/register";
    public static final String COREPOWER_YOGA_WEBSITE_URL = "https://www.yogastudio.example/yoga-studios";
    public static final String COREPOWER_YOGA_DIAL_NUMBER = "5550100123";
    // Home tile key for showing class slots
    public static final String SHOW_CLASS_SLOTS = "show_class_slots";

    // Home tile key for showing the instructor bio
    public static final String SHOW_INSTRUCTOR_BIO = "show_instructor_bio";

    /**
     * Non-final shared strings with no fixed meaning here; whatever a class last assigned is what
     * every reader sees.
     */
    public static String key = "";
    public static String REGISTER_USER = "REGISTER_USER";
    public static String ACTIVITY = "";
    public static String SOCIAL = "SOCIAL";
    public static String FIRST_TIME = "FIRST_TIME";
    /**
     * The address is inserted between GEOCODE_API and SENSOR_GEOCODE, so it must be URL-encoded
     * before concatenation.
     */
    public static String GEOCODE_API = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    public static String SENSOR_GEOCODE = "&sensor=true";
    public static String CONFIGDB_NAME = "MiGymUserConfig.sqlite";
    /**
     * 1000 * 60 * 2 = 120000 milliseconds.
     */
    public static int TWO_MINUTES = 1000 * 60 * 2;
    public static int ZERO = 0;
    /**
     * The only negative count among these; keep the sign if code counts up toward zero from it.
     */
    public static int ASK_ME_LATER_COUNT = -15;
    public static int SEARCHED_LOCATION_COUNT = 24;
    public static int GYM_LIST_SIZE = 25;
    public static int APP_LAUNCH_COUNT = 5;
    public static int UPDATE_APP_LAUNCH_COUNT = 2;
    /**
     * TRYUS_* are distinct step codes 1 to 5; a new step needs an unused number.
     */
    public static int TRYUS_REQUEST_FREETRIAL = 1;
    public static int TRYUS_REGISTRATION = 2;
    public static int TRYUS_REG_TERMS_AND_CONDITIONS = 3;
    public static int TRYUS_GOT_TRIALPASS = 4;
    public static int TRYUS_GOT_TERMS_AND_CONDITIONS = 5;

    /**
     * Multiplying kilometres by this gives miles; for example, 10 km × 0.621 = 6.21 miles.
     */
    public static double MILES_PER_KILOMETER = 0.621;
    public static int EMAIL_REQ_CODE = 10;

    public static String MEM_WITH_ID = "withID";
    public static String MEM_WITHOUT_ID = "withOutID";

    /**
     * A full URL rather than a relative path, with one positional %1$s placeholder filled through
     * String.format.
     */
    public static String MEMSHIP_LOGIN_API = "https://203.0.113.92/MiGymServices/%1$s/login";

    /**
     * Result and error codes compared as text. The Mindbody-prefixed group holds the codes that
     * booking responses may carry.
     */
    public static String SUCCESS = "SUCCESS";
    public static String FAILURE = "FAILURE";

    public static String API_RESPONSE_FAILED = "API_RESPONSE_FAILED";
    public static String SERVER_ERROR = "SERVER_ERROR ";
    public static String SESSION_ERROR = "Session is not able to be booked.";

    public static String PAYMENT_REQUIRED = "PAYMENT_REQUIRED";
    public static String PACKAGE_REQUIRED = "PACKAGE_REQUIRED";

    public static String INVALID_LOGIN = "INVALID_LOGIN";
    public static String USER_NOT_FOUND = "USER_NOT_FOUND";
    public static String MULTIPLE_USERS_FOUND = "MULTIPLE_USERS_FOUND";

    public static String MINDBODY_NOT_FOUND = "NOT_FOUND";
    public static String MINDBODY_INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
    public static String MINDBODY_CLASS_FULL = "CLASS_FULL";
    public static String MINDBODY_WAITLIST_FULL = "WAITLIST_FULL";
    public static String MINDBODY_ALREADY_BOOKED = "ALREADY_BOOKED";
    public static String MINDBODY_OUTSIDE_SCHEDULE_WINDOW = "OUTSIDE_SCHEDULE_WINDOW";
    public static String MINDBODY_SERVER_ERROR = "SERVER_ERROR";
    public static String MINDBODY_ALREADY_ON_WAITLIST = "ALREADY_ON_WAITLIST";
    public static String MINDBODY_PREREQUISITE_NOT_MET = "PREREQUISITE_NOT_MET";

    public static String CONNECTION_TIMOUT = "CONNECTION_TIMOUT";
    public static String MISSING_INFORMATION = "MISSING_INFORMATION";

    public static String JAZZERCISE_APP = "Jazzercise";

    /**
     * A plain HashMap keyed by String. A put with an existing key replaces the earlier Event, and
     * access from several threads needs outside coordination.
     */
    public static HashMap<String, Event> bookedOrCancelledClassList =
            new HashMap<>();

    /**
     * Set together with isTilePadding; a padding of 0 with the flag false is the starting state.
     */
    public static int tilePadding = 0;

    public static boolean isTilePadding = false;

    public static String YMCA_APP = "YMCA_Chicago";

    public static String YOGAWORKS_APP = "Yoga_Works";
    public static String CORE_POWER_YOGA = "Core_Power_Yoga";
    public static String SCHEDULE_SCREEN = "schedules";

    /**
     * Android API level 16, for comparison with Build.VERSION.SDK_INT.
     */
    public static int SDK_VERSION_JELLYBEAN = 16;

    /**
     * Fully qualified class names held as strings, which the compiler does not check. Moving or
     * renaming the target class makes the string stale. SCHEDULES_ACTIVITY and SCHEDULE_CLASS_NAME
     * hold the same name.
     */
    public static String SCHEDULES_ACTIVITY = "com.syterel.com.android.migym.View.Views.SchedulesActivity";

    /**
     * Running maximum height; starts at 0, so the first measured image replaces it.
     */
    public static int tallestHomeScreenImage = 0;
    /**
     * Null until assigned, and shared by every screen that reads it.
     */
    public static Fragment currentFragment = null;
    public static String currentFragmentName = "";

    public static Fragment loginFragment = null;
    /**
     * Starts equal to the production value. Because it is not final it can be reassigned, for
     * example to the QA value; the API path templates above are appended to whichever value it
     * holds.
     */
    public static String MIGYM_API_BASE_URL = "https://api.service.example/v2.3/";
    public static String MIGYM_API_BASE_URL_PRODUCTION = "https://api.service.example/v2.3/";
    public static String MIGYM_API_BASE_URL_QA = "https://api-test.service.example/v2.3/";

    public static String MAPURL = "file:///android_asset/map/map.html";
    public static String LOCATIONS_MAP_URL = "file:///android_asset/map/locationsmap.html";
    public static String CAC = "Chicago_Athletic_Clubs";
    public static String IN_SHAPE = "In_Shape";

    public static String CC_ADDRESS = "feedback@app.example";

    /**
     * 60 × 60 × 1000 = 3600000 milliseconds.
     */
    public static int HOURS = 60 * 60 * 1000;
    public static String FAVORITE_LIST_CLASS_NAME = "com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity";
    public static String MEMBER_CARD_CLASS_NAME = "com.syterel.com.android.migym.View.Views.BarcodeCreateActivity";
    public static String SCHEDULE_CLASS_NAME = "com.syterel.com.android.migym.View.Views.SchedulesActivity";
    public static String HOME_CLASS_NAME = "com.syterel.com.android.migym.View.Views.HomeActivity";
    public static String ADMIN_NOTIFIOCATION_CLASS_NAME = "com.syterel.com.android.migym.View.Views.Notifications";
    /**
     * Non-final shared flag, starting false.
     */
    public static boolean SCHEDULE_LOADED = false;
    public static String ADMIN = "admin";
    /**
     * Boolean values in string form, compared as text, so "True" would not match.
     */
    public static String TRUE = "true";
    public static String FALSE = "false";
    public static String NO_PUSH = "noPush";

    /**
     * A user name goes between YOUTUBE_URL_ONE and YOUTUBE_URL_TWO; the second part begins with
     * '/', so the first ends without one.
     */
    public static String YOUTUBE_URL_ONE = "http://gdata.youtube.com/feeds/api/users/";
    public static String YOUTUBE_URL_TWO = "/uploads?v=2&alt=jsonc&max-results=50";

    /**
     * File and key names for reading configuration.
     */
    public static String CONFIG_PLIST = "Config.plist";
    public static String GYM_CONFIG = "gymConfig";
}
