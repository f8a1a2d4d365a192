/*
 * Holds every setting that decides how the app looks and which features it shows, as one mutable
 * object that screens read through getters. Values arrive in two layers: first the app settings
 * and the raw string map of chain features, then the typed chain and location features, each set
 * through its own setter. Most string fields start as empty strings and most flags as false, so
 * anything never set reads as empty or off; a few fields start with other values on purpose (theme
 * colors -1, schedules and out-of-market true, default screen Home, calendar_icons button style).
 * Four getters compute their result instead of returning a field unchanged: the current date, the
 * share message and the activity and resource tab flags.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The shared configuration of the app's chain and of the selected gym. One instance lives for the
 * whole process (getInstance). The plist reader fills the app settings (select app, chain name,
 * raw chain features), and StartUpManager copies each chain/location feature into the fields.
 * Setters named like the field (chain_ID(..), barcode_type(..)) are the ones StartUpManager uses.
 * The class is also written and read with Gson by Preferences, so it holds plain values only.
 */
public class GymConfig {

    /**
     * Static, so Gson leaves it out of the JSON that Preferences saves; it is assigned only inside
     * getInstance, so an object that Gson builds from saved JSON is not this shared one unless
     * code hands it around itself.
     */
    private static GymConfig instance;

    /**
     * Synchronized so that two threads calling it first at the same moment cannot each create an
     * object and leave callers holding different configs; after the first call it only returns the
     * existing object, still taking the lock each time.
     */
    public static synchronized GymConfig getInstance() {
        if (instance == null) {
            instance = new GymConfig();
        }
        return instance;
    }

    // App settings (Config.plist)
    private String selectApp = "";
    /**
     * Kept non-null by its setter, which turns null into an empty string, so callers can compare
     * or print it without a null check.
     */
    private String currentChainName = "";
    private String cloud_db_directory = "";
    /**
     * Starts as an empty map so that reading it before any chain features are loaded gives zero
     * entries instead of null.
     */
    private HashMap<String, String> chainFeaturesStringMap = new HashMap<String, String>();

    // Chain identity
    private String chain_ID;
    private String chain_name = "";
    private String brandID = "";
    private String brandName = "";
    private String brandType = "";
    private String organizationID = "";
    private String organizationName = "";

    // Runtime state
    private String dateNow;
    /**
     * Plain runtime flag with no default other than false; nothing in this class derives it from
     * the location features.
     */
    private boolean onlyOneGym;
    /**
     * Separate from timeFilterEnabled below: this one is the runtime on/off state, that one is the
     * location feature, and setting either never changes the other.
     */
    private boolean isTimeFilterON;

    // Colors (-1 means "not configured")
    private int brandColor;
    /**
     * These channel ints default to 0, unlike the theme colors below, so a brand that was never
     * set reads as 0 in each channel rather than as the -1 marker.
     */
    private int brand_color_red;
    private int brand_color_green;
    private int brand_color_blue;
    private boolean text_color_is_white;
    /**
     * The five theme and tint ints start at -1, the "not configured" marker, so a reader tests for
     * -1 before applying one; a color that was never copied in keeps -1.
     */
    private int theme_primary_color = -1;
    private int theme_secondary_color = -1;
    private int theme_tertiary_color = -1;
    private int theme_text_color = -1;
    private int icon_tint_color = -1;
    /**
     * These flags are stored apart from the int colors above; setting theme_primary_color does not
     * turn primaryColor on, and the reverse also holds.
     */
    private boolean primaryColor;
    private boolean secondaryColor;
    private boolean tertiaryColor;
    private boolean lightTheme;
    /**
     * Hex strings are kept separately from the int icon_tint_color; changing one leaves the other
     * as it was, so both must be set to stay in step.
     */
    private String iconTintColorInHexaDecimal = "#000000";
    private String primaryBGColorInHexaDecimal = "#000000";

    // Chain features
    private String tileLogoURL;
    private boolean newsInfoEnabled;
    private boolean tellAFriendEnabled;
    /**
     * Starts empty, but setTellAFriendCopy stores whatever it is given, null included;
     * getShareMessage is the null-safe way to read it.
     */
    private String tellAFriendCopy = "";
    private boolean homeTileEnabled;
    private boolean automaticMembershipCardEnabled;
    private String parse_application_id = "";
    private String parse_client_key = "";
    private boolean privacyPolicyEnabled;
    private String privacyPolicy = "";
    private String pubnub_pub_key = "";
    private String pubnub_sub_key = "";
    private String netpulse_brand_name = "";
    private boolean netpulse_one_enabled;
    private boolean search_by_instructor_enabled;
    private String barcode_type = "";
    private boolean barcode_enabled;
    private boolean admin_notification_enabled;
    private boolean feedback_enabled;
    private boolean feedback_flow_enabled;
    private String promotion_name = "";
    private String weblink_image_url = "";
    private String weblink_label = "";
    private String weblink_target_url = "";
    private String weblinkMenuImageUrl = "";
    private boolean webLinkEnabled;
    private String instagram_url = "";
    private boolean reciprocalPassEnabled;
    private boolean travelPassEnabled;
    private String tileConfigForInMarket = "";
    private String tileConfigForOutOfMarket = "";
    /**
     * Defaults to true, so out-of-market tiles stay on unless a setter turns them off.
     */
    private boolean outOfMarketEnabled = true;
    private boolean login_flow_enabled_on_download;
    private String login_type = "";
    private String booking_type = "";
    private boolean isSubcategoriesEnabled;
    private boolean validate_barcode_enabled;
    private boolean complimentary_class_enabled;
    /**
     * Defaults to "Home", so a chain that never sets a default screen still opens on the home
     * screen value.
     */
    private String default_screen = "Home";
    private boolean toolbar_filter_enabled;
    private boolean toolbar_day_select_enabled;
    private boolean toolbar_schedule_home_enabled;
    private boolean setting_schedule_home_enabled;
    private String logoTileImageURL = "";
    private String logoTileTarget = "";
    private String awsMobilehubARNAndroid = "";
    private String flurry_product_key = "";
    private String firebaseSenderID = "";
    /**
     * Defaults to true, unlike most feature flags, so schedules show until a setter switches them
     * off.
     */
    private boolean schedulesEnabled = true;
    private String member_perks_label = "";
    private String member_perks_url = "";
    private boolean isMemberPerks;
    private boolean corePower;
    private boolean youtube_enabled;

    // Location features
    private boolean showInstructorBio;
    /**
     * Defaults to "calendar_icons", which getClassButtonStyle returns until setClassButtonStyle
     * replaces it.
     */
    private String classButtonStyle = "calendar_icons";
    private boolean toolbar_free_events_enabled;
    private boolean classDurationEnabled;
    private boolean favoritesFreeClassFilterEnabled;
    private boolean myScheduleEnabled;
    private boolean changeLocationEnabled;
    private boolean scheduleTabByDateEnabled;
    /**
     * These three categorization strings are kept non-null by their setters (null becomes ""); the
     * activities and resources ones also decide whether their schedule tabs exist.
     */
    private String scheduleActivitiesCategorization = "";
    private String scheduleResourcesCategorization = "";
    private String scheduleInstructorsCategorization = "";
    private boolean locationFeatureLoginEnabled;
    private boolean locationFeatureBookingEnabled;
    private boolean locationFeatureWaitlistEnabled;
    private boolean locationFeatureCancellationEnabled;
    private boolean locationFeatureShowClassSlots;
    /**
     * Location feature flag read through isTimeFilterEnabled; the runtime switch is the separate
     * isTimeFilterON field.
     */
    private boolean timeFilterEnabled;

    // ---- App settings ----
    public String getSelectApp() { return selectApp; }
    public void setSelectApp(String selectApp) { this.selectApp = selectApp; }

    public String getCurrentChainName() { return currentChainName; }
    /**
     * Only this setter among the app settings guards against null; setSelectApp and
     * setCloud_db_directory store null as given.
     */
    public void currentChainName(String currentChainName) { this.currentChainName = currentChainName == null ? "" : currentChainName; }

    public String getCloud_db_directory() { return cloud_db_directory; }
    public void setCloud_db_directory(String cloud_db_directory) { this.cloud_db_directory = cloud_db_directory; }

    /** The raw chain features as strings (plist values), saved to preferences by StartUpManager. */
    public HashMap<String, String> getChainFeaturesStringMap() { return chainFeaturesStringMap; }
    /**
     * Stores the caller's map itself, not a copy, so later changes the caller makes to that map
     * show up here; null is swapped for a new empty map so the getter keeps returning a map after
     * this call.
     */
    public void setChainFeaturesStringMap(HashMap<String, String> map) { this.chainFeaturesStringMap = map == null ? new HashMap<String, String>() : map; }

    // ---- Chain identity ----
    public String getChain_ID() { return chain_ID; }
    /**
     * chain_ID has no initializer, unlike chain_name, so getChain_ID returns null until this
     * setter runs.
     */
    public void chain_ID(String chain_ID) { this.chain_ID = chain_ID; }

    public String getChain_name() { return chain_name; }
    public void chain_name(String chain_name) { this.chain_name = chain_name; }

    public void setBrandID(String brandID) { this.brandID = brandID; }
    public String getBrandName() { return brandName; }
    public void setBrandName(String brandName) { this.brandName = brandName; }
    public void setBrandType(String brandType) { this.brandType = brandType; }
    public void setOrganizationID(String organizationID) { this.organizationID = organizationID; }
    public String getOrganizationName() { return organizationName; }
    public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }

    // ---- Runtime state ----
    /** The "now" used to compare event dates ("yyyy-MM-dd HH:mm"); the live clock until one is set. */
    public String getDateNow() {
        // With no date set, a new timestamp is formatted on each call, so two calls a minute apart
        // can return different strings; the pattern drops seconds, so values only change per
        // minute.
        if (dateNow == null) {
            // Locale.ENGLISH keeps the digits and separators the same whatever the device
            // language, so the string can be compared with other "yyyy-MM-dd HH:mm" strings.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
        }
        return dateNow;
    }
    /**
     * Passing null puts getDateNow back on the live clock; any other string, even one not in the
     * date pattern, is returned unchanged from then on.
     */
    public void setDateNow(String dateNow) { this.dateNow = dateNow; }

    public boolean isOnlyOneGym() { return onlyOneGym; }
    public void setOnlyOneGym(boolean onlyOneGym) { this.onlyOneGym = onlyOneGym; }

    public boolean isTimeFilterON() { return isTimeFilterON; }
    /**
     * Writes the runtime flag read by isTimeFilterON; the location feature is set through
     * setTimeFilterEnabled instead.
     */
    public void setIsTimeFilterON(boolean isTimeFilterON) { this.isTimeFilterON = isTimeFilterON; }

    // ---- Colors ----
    public int getBrandColor() { return brandColor; }
    public void setBrandColor(int brandColor) { this.brandColor = brandColor; }
    public int getBrand_color_red() { return brand_color_red; }
    public void setBrand_color_red(int red) { this.brand_color_red = red; }
    public int getBrand_color_green() { return brand_color_green; }
    public void setBrand_color_green(int green) { this.brand_color_green = green; }
    public int getBrand_color_blue() { return brand_color_blue; }
    public void setBrand_color_blue(int blue) { this.brand_color_blue = blue; }

    /**
     * The getter and setter names differ from the field: isBrandTextColorWhite reads
     * text_color_is_white, which defaults to false.
     */
    public boolean isBrandTextColorWhite() { return text_color_is_white; }
    public void text_color_is_white(boolean isWhite) { this.text_color_is_white = isWhite; }

    public int getTheme_primary_color() { return theme_primary_color; }
    public void theme_primary_color(int color) { this.theme_primary_color = color; }
    public int getTheme_secondary_color() { return theme_secondary_color; }
    public void theme_secondary_color(int color) { this.theme_secondary_color = color; }
    public int getTheme_tertiary_color() { return theme_tertiary_color; }
    public void theme_tertiary_color(int color) { this.theme_tertiary_color = color; }
    public int getTheme_text_color() { return theme_text_color; }
    public void theme_text_color(int color) { this.theme_text_color = color; }
    /**
     * getIconTintColor reads icon_tint_color and returns -1 until icon_tint_color(int) sets it.
     */
    public int getIconTintColor() { return icon_tint_color; }
    public void icon_tint_color(int color) { this.icon_tint_color = color; }

    public void setPrimaryColor(boolean primaryColor) { this.primaryColor = primaryColor; }
    public void setSecondaryColor(boolean secondaryColor) { this.secondaryColor = secondaryColor; }
    public void setTertiaryColor(boolean tertiaryColor) { this.tertiaryColor = tertiaryColor; }
    public void setLightTheme(boolean lightTheme) { this.lightTheme = lightTheme; }

    /**
     * Both hex getters return "#000000" until a setter replaces them; the setters accept any
     * string, null included, without checking the format.
     */
    public String getIconTintColorInHexaDecimal() { return iconTintColorInHexaDecimal; }
    public void setIconTintColorInHexaDecimal(String hex) { this.iconTintColorInHexaDecimal = hex; }
    public String getPrimaryBGColorInHexaDecimal() { return primaryBGColorInHexaDecimal; }
    public void setPrimaryBGColorInHexaDecimal(String hex) { this.primaryBGColorInHexaDecimal = hex; }

    // ---- Chain features ----
    public void setTileLogoURL(String tileLogoURL) { this.tileLogoURL = tileLogoURL; }
    public boolean isNewsInfoEnabled() { return newsInfoEnabled; }
    public void setNewsInfoEnabled(boolean enabled) { this.newsInfoEnabled = enabled; }
    public boolean isTellAFriendEnabled() { return tellAFriendEnabled; }
    public void setTellAFriendEnabled(boolean enabled) { this.tellAFriendEnabled = enabled; }
    public String getTellAFriendCopy() { return tellAFriendCopy; }
    /**
     * Stores null as given; getShareMessage maps a null copy to "", so a share started before the
     * copy is set sends an empty text rather than failing.
     */
    public void setTellAFriendCopy(String copy) { this.tellAFriendCopy = copy; }
    /** The text shared from the free trial screen: the chain's tell-a-friend copy. */
    public String getShareMessage() { return tellAFriendCopy == null ? "" : tellAFriendCopy; }
    public void setHomeTileEnabled(boolean enabled) { this.homeTileEnabled = enabled; }
    public boolean isAutomaticMembershipCardEnabled() { return automaticMembershipCardEnabled; }
    public void setAutomaticMembershipCardEnabled(boolean enabled) { this.automaticMembershipCardEnabled = enabled; }
    public void setParse_application_id(String id) { this.parse_application_id = id; }
    public void setParse_client_key(String key) { this.parse_client_key = key; }
    public boolean isPrivacyPolicyEnabled() { return privacyPolicyEnabled; }
    public void setPrivacyPolicyEnabled(boolean enabled) { this.privacyPolicyEnabled = enabled; }
    public String getPrivacyPolicy() { return privacyPolicy; }
    public void setPrivacyPolicy(String privacyPolicy) { this.privacyPolicy = privacyPolicy; }
    public void pubnub_pub_key(String key) { this.pubnub_pub_key = key; }
    public void pubnub_sub_key(String key) { this.pubnub_sub_key = key; }
    public void netpulse_brand_name(String name) { this.netpulse_brand_name = name; }
    public void netpulse_one_enabled(boolean enabled) { this.netpulse_one_enabled = enabled; }
    public void search_by_instructor_enabled(boolean enabled) { this.search_by_instructor_enabled = enabled; }
    /**
     * Returns "" until barcode_type(String) runs; the value is kept exactly as given, with no
     * trimming or case change.
     */
    public String getBarcode_type() { return barcode_type; }
    public void barcode_type(String type) { this.barcode_type = type; }
    public boolean isBarcode_enabled() { return barcode_enabled; }
    public void barcode_enabled(boolean enabled) { this.barcode_enabled = enabled; }
    public boolean isAdmin_notification_enabled() { return admin_notification_enabled; }
    public void admin_notification_enabled(boolean enabled) { this.admin_notification_enabled = enabled; }
    public boolean isFeedback_enabled() { return feedback_enabled; }
    public void feedback_enabled(boolean enabled) { this.feedback_enabled = enabled; }
    public boolean isFeedback_flow_enabled() { return feedback_flow_enabled; }
    public void feedback_flow_enabled(boolean enabled) { this.feedback_flow_enabled = enabled; }
    public void promotion_name(String name) { this.promotion_name = name; }
    public String getWeblink_image_url() { return weblink_image_url; }
    public void weblink_image_url(String url) { this.weblink_image_url = url; }
    public String getWeblink_label() { return weblink_label; }
    public void weblink_label(String label) { this.weblink_label = label; }
    public String getWeblink_target_url() { return weblink_target_url; }
    public void weblink_target_url(String url) { this.weblink_target_url = url; }
    public void setWeblinkMenuImageUrl(String url) { this.weblinkMenuImageUrl = url; }
    public void setWebLinkEnabled(boolean enabled) { this.webLinkEnabled = enabled; }
    public void setInstagram_url(String url) { this.instagram_url = url; }
    public void setReciprocalPassEnabled(boolean enabled) { this.reciprocalPassEnabled = enabled; }
    public void setTravelPassEnabled(boolean enabled) { this.travelPassEnabled = enabled; }
    public String getTileConfigForInMarket() { return tileConfigForInMarket; }
    public void setTileConfigForInMarket(String config) { this.tileConfigForInMarket = config; }
    public String getTileConfigForOutOfMarket() { return tileConfigForOutOfMarket; }
    public void setTileConfigForOutOfMarket(String config) { this.tileConfigForOutOfMarket = config; }
    /**
     * Returns true by default because of the field initializer above, so this flag reads as on for
     * a chain that never sets it.
     */
    public boolean isOutOfMarketEnabled() { return outOfMarketEnabled; }
    public void setOutOfMarketEnabled(boolean enabled) { this.outOfMarketEnabled = enabled; }
    public boolean isLogin_flow_enabled_on_download() { return login_flow_enabled_on_download; }
    public void login_flow_enabled_on_download(boolean enabled) { this.login_flow_enabled_on_download = enabled; }
    public String getLogin_type() { return login_type; }
    public void login_type(String type) { this.login_type = type; }
    public String getBooking_type() { return booking_type; }
    public void booking_type(String type) { this.booking_type = type; }
    public void setIsSubcategoriesEnabled(boolean enabled) { this.isSubcategoriesEnabled = enabled; }
    /**
     * Reads the validate_barcode_enabled field; the getter name drops the "_enabled" suffix, which
     * matters when searching for its uses.
     */
    public boolean isValidate_barcode() { return validate_barcode_enabled; }
    public void validate_barcode_enabled(boolean enabled) { this.validate_barcode_enabled = enabled; }
    public void complimentary_class_enabled(boolean enabled) { this.complimentary_class_enabled = enabled; }
    /**
     * Returns "Home" by default; the setter does not guard against null, so default_screen(null)
     * makes this return null.
     */
    public String getDefault_screen() { return default_screen; }
    public void default_screen(String screen) { this.default_screen = screen; }
    public void toolbar_filter_enabled(boolean enabled) { this.toolbar_filter_enabled = enabled; }
    public void toolbar_day_select_enabled(boolean enabled) { this.toolbar_day_select_enabled = enabled; }
    public void toolbar_schedule_home_enabled(boolean enabled) { this.toolbar_schedule_home_enabled = enabled; }
    public void setting_schedule_home_enabled(boolean enabled) { this.setting_schedule_home_enabled = enabled; }
    public String getLogoTileImageURL() { return logoTileImageURL; }
    public void setLogoTileImageURL(String url) { this.logoTileImageURL = url; }
    public String getLogoTileTarget() { return logoTileTarget; }
    public void setLogoTileTarget(String target) { this.logoTileTarget = target; }
    public void setAwsMobilehubARNAndroid(String arn) { this.awsMobilehubARNAndroid = arn; }
    public String getFlurry_product_key() { return flurry_product_key; }
    public void flurry_product_key(String key) { this.flurry_product_key = key; }
    public void setFirebaseSenderID(String id) { this.firebaseSenderID = id; }
    /**
     * Defaults to true; setSchedulesEnabled(false) is the only way in this class to turn schedules
     * off.
     */
    public boolean isSchedulesEnabled() { return schedulesEnabled; }
    public void setSchedulesEnabled(boolean enabled) { this.schedulesEnabled = enabled; }
    public String getMember_perks_label() { return member_perks_label; }
    public void setMember_perks_label(String label) { this.member_perks_label = label; }
    public String getMember_perks_url() { return member_perks_url; }
    public void setMember_perks_url(String url) { this.member_perks_url = url; }
    public boolean isMemberPerks() { return isMemberPerks; }
    public void setIsMemberPerks(boolean isMemberPerks) { this.isMemberPerks = isMemberPerks; }
    public void setCorePower(boolean corePower) { this.corePower = corePower; }
    /** True when YouTube links open inside the app (YoutubeActivity) rather than in the browser. */
    public boolean isYoutube_enabled() { return youtube_enabled; }
    public void youtube_enabled(boolean enabled) { this.youtube_enabled = enabled; }

    // ---- Location features ----
    public boolean isShowInstructorBio() { return showInstructorBio; }
    public void setShowInstructorBio(boolean show) { this.showInstructorBio = show; }
    public String getClassButtonStyle() { return classButtonStyle; }
    public void setClassButtonStyle(String style) { this.classButtonStyle = style; }
    public void toolbar_free_events_enabled(boolean enabled) { this.toolbar_free_events_enabled = enabled; }
    public boolean isClassDurationEnabled() { return classDurationEnabled; }
    public void setClassDurationEnabled(boolean enabled) { this.classDurationEnabled = enabled; }
    public boolean isFavoritesFreeClassFilterEnabled() { return favoritesFreeClassFilterEnabled; }
    public void setFavoritesFreeClassFilterEnabled(boolean enabled) { this.favoritesFreeClassFilterEnabled = enabled; }
    public boolean isMyScheduleEnabled() { return myScheduleEnabled; }
    public void setMyScheduleEnabled(boolean enabled) { this.myScheduleEnabled = enabled; }
    public boolean isChangeLocationEnabled() { return changeLocationEnabled; }
    public void setChangeLocationEnabled(boolean enabled) { this.changeLocationEnabled = enabled; }
    /**
     * Getter name has an extra "Tab" compared with its setter setScheduleTabByDateEnabled; both
     * work on scheduleTabByDateEnabled.
     */
    public boolean isScheduleTabByDateTabEnabled() { return scheduleTabByDateEnabled; }
    public void setScheduleTabByDateEnabled(boolean enabled) { this.scheduleTabByDateEnabled = enabled; }
    /** The activities tab is shown when the chain names an activities organization. */
    public boolean isScheduleTabByActivityEnabled() { return !isBlank(scheduleActivitiesCategorization); }
    /** The resources tab is shown when the chain names a resources organization. */
    public boolean isScheduleTabByResourceEnabled() { return !isBlank(scheduleResourcesCategorization); }
    public String getScheduleActivitiesCategorization() { return scheduleActivitiesCategorization; }
    /**
     * Turning null into "" here keeps isScheduleTabByActivityEnabled off for a missing value; a
     * value of "null" stored as text is also caught, by isBlank.
     */
    public void setScheduleActivitiesCategorization(String value) { this.scheduleActivitiesCategorization = value == null ? "" : value; }
    public String getScheduleResourcesCategorization() { return scheduleResourcesCategorization; }
    public void setScheduleResourcesCategorization(String value) { this.scheduleResourcesCategorization = value == null ? "" : value; }
    public String getScheduleInstructorsCategorization() { return scheduleInstructorsCategorization; }
    /**
     * Unlike activities and resources, the instructors categorization has no tab predicate in this
     * class; it is only stored and returned.
     */
    public void setScheduleInstructorsCategorization(String value) { this.scheduleInstructorsCategorization = value == null ? "" : value; }
    public boolean isLocationFeatureLoginEnabled() { return locationFeatureLoginEnabled; }
    public void setLocationFeatureLoginEnabled(boolean enabled) { this.locationFeatureLoginEnabled = enabled; }
    public boolean isLocationFeatureBookingEnabled() { return locationFeatureBookingEnabled; }
    public void setLocationFeatureBookingEnabled(boolean enabled) { this.locationFeatureBookingEnabled = enabled; }
    public boolean isLocationFeatureWaitlistEnabled() { return locationFeatureWaitlistEnabled; }
    public void setLocationFeatureWaitlistEnabled(boolean enabled) { this.locationFeatureWaitlistEnabled = enabled; }
    public boolean isLocationFeatureCancellationEnabled() { return locationFeatureCancellationEnabled; }
    public void setLocationFeatureCancellationEnabled(boolean enabled) { this.locationFeatureCancellationEnabled = enabled; }
    public boolean isLocationFeatureShowClassSlots() { return locationFeatureShowClassSlots; }
    public void setLocationFeatureShowClassSlots(boolean show) { this.locationFeatureShowClassSlots = show; }
    /**
     * Location feature flag, false by default; isTimeFilterON is the separate runtime state.
     */
    public boolean isTimeFilterEnabled() { return timeFilterEnabled; }
    public void setTimeFilterEnabled(boolean enabled) { this.timeFilterEnabled = enabled; }

    /**
     * Counts a value as absent when it is null, only whitespace, or the text "null" in any letter
     * case; for example "  " trims to length 0 and "NULL" matches, so both hide their tab.
     */
    private static boolean isBlank(String value) {
        // The "null" check runs on the untrimmed value, so " null " trims to length 4, fails
        // equalsIgnoreCase and counts as present, which turns its schedule tab on.
        return value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null");
    }
}
