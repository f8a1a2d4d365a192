/*
 * Loads a gym chain's feature settings into the shared GymConfig singleton at start-up.
 * readreadGymConfigrationsFromPlist parses the bundled plist only when the app is not the
 * aggregate app and Preferences holds no cached feature map. It then caches that map and calls
 * setupConfigDB, which prepares the config database through MasterDAO and calls
 * readGymConfigFromPreference. That reader copies every feature from the cached map, using a fixed
 * default for each missing key, turns stored decimal color values into opaque Android colors, and
 * finally derives composite flags such as web link, member perks, barcode and out-of-market.
 * selectAppSettingsFromPlist is a separate path that re-parses the plist only to return the
 * selected app and store the current chain name.
 */
package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpManager {
    /**
     * Static, so every StartUpManager shares one reference. Each constructor call replaces it with
     * the MasterDAO instance built from the application context that GymManager supplies.
     */
    private static MasterDAO masterDAO = null;
    /**
     * Holds the GymConfig singleton. Every reader below writes into it, so the loaded values live
     * in the singleton and not in this object.
     */
    private GymConfig miGymConfig;
    /**
     * Feature key to raw string value map loaded from Preferences. readGymConfigFromPreference
     * fills it, and setOutOfMarketEnabled reads it again, so that method needs a prior read on the
     * same instance.
     */
    private HashMap<String, String> chainFeatureMap;
    /**
     * Copies of the config's member perks label and URL, held while setMemberPerks decides the
     * flag.
     */
    private String memberPerksLabel = "";
    private String memberPerksrUrl = "";
    /**
     * Fallback primary color as 24-bit RGB (48, 48, 48) with no alpha. setPrimaryColor always uses
     * it when no THEME_PRIMARY_COLOR value is given.
     */
    private int default_primary_color = 0x303030;
    /**
     * Fallback tertiary color as 24-bit RGB (108, 108, 108). setTertiaryColor uses it when the
     * config holds the -1 sentinel.
     */
    private int default_tertiary_color =  0x6c6c6c;

    /**
     * Last member perks decision. setMemberPerks also pushes it into GymConfig.
     */
    private boolean isMemberPerksEnabled;
    private Context context;

    /**
     * Keeps the caller's context for the Preferences and Utilities calls. It also resolves the DAO
     * and the config singleton up front, so the readers below can assume miGymConfig is set.
     */
    public StartUpManager(Context con) {
        this.context = con;
        // The DAO gets the application context from GymManager rather than the passed context.
        masterDAO = MasterDAO.getInstance(GymManager.getInstance(con).getApplicationContext());
        // getInstance is static, so calling it through the still-null field just resolves the
        // singleton by the field's type.
        miGymConfig = miGymConfig.getInstance();
    }

    /**
     * Entry point for normal start-up. When a cached feature map already exists, the plist is not
     * read again, so a later plist change only takes effect once that cache is gone. Any
     * exception, including runtime ones raised while applying features, is caught here and logged
     * by message, which can leave GymConfig partly filled.
     */
    public void readreadGymConfigrationsFromPlist() {
        try {
            // The plist is parsed only when two things hold: SELECT_APP differs from AggregateApp,
            // and Preferences returns null for the feature map. The aggregate app therefore relies
            // entirely on a map that is already cached.
            if(!(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) &&Preferences.getChainFeaturesFromPreference(context)==null){
                // readPlist fills the GymConfig singleton. The next line then saves that
                // singleton's string feature map to Preferences, so the two calls must stay in
                // this order.
                XMLPropertyListConfiguration.readPlist(context);
                Preferences.saveChainFeaturesToPreference(GymConfig.getInstance().getChainFeaturesStringMap(),context);
            }
            // Re-fetched after the plist step, so the field and the singleton agree before the
            // database setup reads it.
            miGymConfig = miGymConfig.getInstance();
            // setupConfigDB, and through it the whole feature read, is skipped when no singleton
            // is available.
            if (miGymConfig != null) {
                setupConfigDB();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception StartUpManager setupConfigDB readreadGymConfigrationsFromPlist", e.getMessage());
        }
    }



    /**
     * Always parses the plist, regardless of the cache check used above, and returns the config's
     * select-app value. It returns null when parsing throws or the singleton is null; when parsing
     * throws, the chain name is not saved either. The parameter shadows the context field, so the
     * context passed in here is the one used.
     */
    public String selectAppSettingsFromPlist(Context context) {
        String selectApp = null;
        try {
            XMLPropertyListConfiguration.readPlist(context);
            miGymConfig = GymConfig.getInstance();
            if (miGymConfig != null) {
                selectApp = miGymConfig.getSelectApp();
                // Stores the chain name in Preferences. setTheAppIsCorePower later compares the
                // config's current chain name.
                Preferences.setCurrentChainName(context,miGymConfig.getCurrentChainName());
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception StartUpManager setupConfigDB readreadGymConfigrationsFromPlist", e.getMessage());
        }
        return selectApp;
    }


    /**
     * Prepares the config database, then applies the cached features with the location-only keys
     * skipped. Only IOException is caught here. Runtime exceptions from the reader, such as a
     * NumberFormatException from a color value or a null feature map, pass up to the catch in
     * readreadGymConfigrationsFromPlist.
     */
    private void setupConfigDB() {
        try {
            String configDbName = GymConstants.CONFIGDB_NAME;
            // Called with the database name and the literal "sqlite" before the DAO is asked to
            // create the database.
            Utilities.saveStringsToFile(configDbName, "sqlite", context);

            String databasePath = Utilities.getDataBasePath(context);
            // The directory comes from Utilities, and the name is the same constant written in the
            // step above.
            masterDAO.createDataBase(databasePath, configDbName);
            // false means the location-feature block at the end of the reader is skipped, so those
            // fields keep whatever values they already held.
            readGymConfigFromPreference(false);

        } catch (IOException e1) {
            Crashlytics.log(Log.ERROR, "Exception StartUpManager setupConfigDB", e1.getMessage());
        }
    }


    /**
     * Copies each feature from the cached map into GymConfig. Most keys follow one rule: when the
     * key is present, its raw string goes through Utilities.getString or getBoolean together with
     * the key and the config. When it is absent, a fixed default is written: false for flags and
     * "" for text, except null for the tile logo, "Home" for the default screen and true for
     * schedules. A rerun therefore clears values left by an earlier map. chain_id and the two keys
     * checked for non-empty values near the end have no else branch.
     */
    public void readGymConfigFromPreference(boolean isFromLocationFeature) {
        chainFeatureMap = new HashMap<String, String>();
        // A null map from Preferences makes the next containsKey throw, so a feature map must have
        // been saved first, as readreadGymConfigrationsFromPlist does.
        chainFeatureMap = Preferences.getChainFeaturesFromPreference(context);
        if (chainFeatureMap.containsKey(GymConstants.logoFileUrl)) {
            miGymConfig
                    .setTileLogoURL(Utilities.getString((chainFeatureMap.get(GymConstants.logoFileUrl)), GymConstants.logoFileUrl, miGymConfig));
        } else {
            // A missing tile logo URL is stored as null, not "", so code reading it must expect
            // null.
            miGymConfig.setTileLogoURL(null);
        }
        if (chainFeatureMap.containsKey(GymConstants.NEWS_INFO_ENABLED)) {
            miGymConfig
                    .setNewsInfoEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.NEWS_INFO_ENABLED)), GymConstants.NEWS_INFO_ENABLED, miGymConfig));
        } else {
            miGymConfig.setNewsInfoEnabled(false);
        }
        // Brand data is a JSON object string whose ID, TITLE and TYPE fields are copied out. The
        // literal text "null", in any letter case, counts as no brand.
        String brandInfo = Utilities.getString((chainFeatureMap.get(GymConstants.BRAND_INFO)), GymConstants.BRAND_INFO, miGymConfig);
        if (chainFeatureMap.containsKey("organization")&&(brandInfo!=null && !brandInfo.equalsIgnoreCase("null"))) {
            String brandID = "";
            String brandName = "";
            String brandType = "";
            try {
                // JSONObject.getString throws when a field is missing. A failure keeps the fields
                // parsed before it and leaves the rest "": with ID and TITLE present and TYPE
                // missing, the ID and name are set and the type is "".
                JSONObject mJsonObject = new JSONObject(brandInfo);
                brandID = mJsonObject.getString(GymConstants.ID);
                brandName = mJsonObject.getString(GymConstants.TITLE);
                brandType = mJsonObject.getString(GymConstants.TYPE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Written even after a parse failure, so GymConfig gets "" instead of keeping the
            // previous brand values.
            miGymConfig.setBrandID(brandID);
            miGymConfig.setBrandName(brandName);
            miGymConfig.setBrandType(brandType);
        } else {
            miGymConfig.setBrandID("");
            miGymConfig.setBrandName("");
            miGymConfig.setBrandType("");
        }


        // Same pattern as the brand object. Here the fields copied are ID and the literal "name",
        // and the text "null" again means absent.
        String organizationInfo = Utilities.getString((chainFeatureMap.get("organization")), "organization", miGymConfig);
        if (chainFeatureMap.containsKey("organization")&&(organizationInfo!=null && !organizationInfo.equalsIgnoreCase("null"))) {
            String organizationID = "";
            String organizationName = "";
            try {
                // A missing name throws, which leaves organizationName "" while the ID, parsed
                // first, is kept.
                JSONObject mJsonObject = new JSONObject(organizationInfo);
                organizationID = mJsonObject.getString(GymConstants.ID);
                organizationName = mJsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            miGymConfig.setOrganizationID(organizationID);
            miGymConfig.setOrganizationName(organizationName);
        } else {
            miGymConfig.setOrganizationID("");
            miGymConfig.setOrganizationName("");
        }

        // From here on, each key follows the present-or-default rule described for this method.
        if (chainFeatureMap.containsKey(GymConstants.TELL_A_FRIEND_ENABLED)) {
            miGymConfig
                    .setTellAFriendEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.TELL_A_FRIEND_ENABLED)), GymConstants.TELL_A_FRIEND_ENABLED, miGymConfig));
        } else {
            miGymConfig.setTellAFriendEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.TELL_A_FRIEND_COPY)) {
            miGymConfig
                    .setTellAFriendCopy(Utilities.getString((chainFeatureMap.get(GymConstants.TELL_A_FRIEND_COPY)), GymConstants.TELL_A_FRIEND_COPY, miGymConfig).replace("\\n", "\n"));
        } else {
            miGymConfig.setTellAFriendCopy("");
        }
        if (chainFeatureMap.containsKey(GymConstants.HOME_TILE_ENABLED)) {
            miGymConfig
                    .setHomeTileEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.HOME_TILE_ENABLED)), GymConstants.HOME_TILE_ENABLED, miGymConfig));
        } else {
            miGymConfig.setHomeTileEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.AUTOMATIC_MEMBERSHIP_CARD_ENABLED)) {
            miGymConfig.setAutomaticMembershipCardEnabled(Utilities.getBoolean((chainFeatureMap
                    .get(GymConstants.AUTOMATIC_MEMBERSHIP_CARD_ENABLED)), GymConstants.AUTOMATIC_MEMBERSHIP_CARD_ENABLED, miGymConfig));
        } else {
            miGymConfig.setAutomaticMembershipCardEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.PARSE_APPLICATION_ID)) {
            miGymConfig.setParse_application_id(Utilities.getString(chainFeatureMap.get(GymConstants.PARSE_APPLICATION_ID), GymConstants.PARSE_APPLICATION_ID, miGymConfig));
        } else {
            miGymConfig.setParse_application_id("");
        }

        if (chainFeatureMap.containsKey(GymConstants.PRIVACY_POLICY_ENABLED)) {
            miGymConfig
                    .setPrivacyPolicyEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.PRIVACY_POLICY_ENABLED)), GymConstants.PRIVACY_POLICY_ENABLED, miGymConfig));
        } else {
            miGymConfig.setPrivacyPolicyEnabled(false);
        }
        // Unlike most text keys, the fallback also applies when getString returns null for a
        // present key. In both cases the policy becomes "".
        if (chainFeatureMap.containsKey(GymConstants.PRIVACY_POLICY) && Utilities.getString(chainFeatureMap
                .get(GymConstants.PRIVACY_POLICY), GymConstants.PRIVACY_POLICY, miGymConfig) != null) {
            miGymConfig.setPrivacyPolicy(
                    Utilities.getString(chainFeatureMap.get(GymConstants.PRIVACY_POLICY), GymConstants.PRIVACY_POLICY,
                            miGymConfig));
        } else {
            miGymConfig.setPrivacyPolicy("");
        }
        if (chainFeatureMap.containsKey(GymConstants.PARSE_CLIENT_KEY)) {
            miGymConfig.setParse_client_key(Utilities.getString(chainFeatureMap.get(GymConstants.PARSE_CLIENT_KEY), GymConstants.PARSE_CLIENT_KEY, miGymConfig));
        } else {
            miGymConfig.setParse_client_key("");
        }
        if (chainFeatureMap.containsKey(GymConstants.PUBNUB_PUB_KEY)) {
            miGymConfig.pubnub_pub_key(Utilities.getString((chainFeatureMap.get(GymConstants.PUBNUB_PUB_KEY)), GymConstants.PUBNUB_PUB_KEY, miGymConfig));
        } else {
            miGymConfig.pubnub_pub_key("");
        }
        if (chainFeatureMap.containsKey(GymConstants.PUBNUB_SUB_KEY)) {
            miGymConfig.pubnub_sub_key(Utilities.getString((chainFeatureMap.get(GymConstants.PUBNUB_SUB_KEY)), GymConstants.PUBNUB_SUB_KEY, miGymConfig));
        } else {
            miGymConfig.pubnub_sub_key("");
        }
        if (chainFeatureMap.containsKey(GymConstants.NETPULSE_BRAND_NAME)) {
            miGymConfig.netpulse_brand_name(
                    Utilities.getString((chainFeatureMap.get(GymConstants.NETPULSE_BRAND_NAME)), GymConstants.NETPULSE_BRAND_NAME, miGymConfig));
        } else {
            miGymConfig.netpulse_brand_name("");
        }
        if (chainFeatureMap.containsKey(GymConstants.NETPULSE_ONE_ENABLED)) {
            miGymConfig
                    .netpulse_one_enabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.NETPULSE_ONE_ENABLED)), GymConstants.NETPULSE_ONE_ENABLED, miGymConfig));
        } else {
            miGymConfig.netpulse_one_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.INSTRUCTOR_ENABLED)) {
            miGymConfig.search_by_instructor_enabled(
                    Utilities.getBoolean((chainFeatureMap.get(GymConstants.INSTRUCTOR_ENABLED)), GymConstants.INSTRUCTOR_ENABLED, miGymConfig));
        } else {
            miGymConfig.search_by_instructor_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.BARCODE_TYPE)) {
            // barcode_type set here also drives setBarcodeEnabled at the end: an absent key stores
            // "", which leads to barcodes being disabled.
            miGymConfig.barcode_type(Utilities.getString((chainFeatureMap.get(GymConstants.BARCODE_TYPE)), GymConstants.BARCODE_TYPE, miGymConfig));
        } else {
            miGymConfig.barcode_type("");
        }
        if (chainFeatureMap.containsKey(GymConstants.ADMIN_NOTIFICATION_ENABLED)) {
            miGymConfig.admin_notification_enabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.ADMIN_NOTIFICATION_ENABLED)), GymConstants.ADMIN_NOTIFICATION_ENABLED, miGymConfig));
        } else {
            miGymConfig.admin_notification_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.FEEDBACK_ENABLED)) {
            miGymConfig.feedback_enabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.FEEDBACK_ENABLED)), GymConstants.FEEDBACK_ENABLED, miGymConfig));
        } else {
            miGymConfig.feedback_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.FEEDBACK_FLOW)) {
            miGymConfig.feedback_flow_enabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.FEEDBACK_FLOW)), GymConstants.FEEDBACK_FLOW, miGymConfig));
        } else {
            miGymConfig.feedback_flow_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.PROMOTION_NAME)) {
            miGymConfig.promotion_name(Utilities.getString((chainFeatureMap.get(GymConstants.PROMOTION_NAME)), GymConstants.PROMOTION_NAME, miGymConfig));
        } else {
            miGymConfig.promotion_name("");
        }

        // The weblink image URL, label and target URL read here are checked together by
        // isWeblinkEnabled at the end.
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_IMAGE_URL)) {
            miGymConfig.weblink_image_url(Utilities.getString((chainFeatureMap.get(GymConstants.WEBLINK_IMAGE_URL)), GymConstants.WEBLINK_IMAGE_URL, miGymConfig));
        } else {
            miGymConfig.weblink_image_url("");
        }

        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)) {
            miGymConfig.weblink_label(Utilities.getString((chainFeatureMap.get(GymConstants.WEBLINK_LABEL)), GymConstants.WEBLINK_LABEL, miGymConfig));
        } else {
            miGymConfig.weblink_label("");
        }

        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_MENU_IMAGE_URL)) {
        miGymConfig.setWeblinkMenuImageUrl(Utilities.getString((chainFeatureMap.get(GymConstants.WEBLINK_MENU_IMAGE_URL)), GymConstants.WEBLINK_MENU_IMAGE_URL, miGymConfig));
        } else {
            miGymConfig.setWeblinkMenuImageUrl("");
        }

        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_TARGET_URL)) {
            miGymConfig.weblink_target_url(Utilities.getString((chainFeatureMap.get(GymConstants.WEBLINK_TARGET_URL)), GymConstants.WEBLINK_TARGET_URL, miGymConfig));
        } else {
            miGymConfig.weblink_target_url("");
        }

        if (chainFeatureMap.containsKey(GymConstants.INSTAGRAM_URL)) {
            miGymConfig.setInstagram_url(Utilities.getString((chainFeatureMap.get(GymConstants.INSTAGRAM_URL)), GymConstants.INSTAGRAM_URL, miGymConfig));
        } else {
            miGymConfig.setInstagram_url("");
        }

        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)) {
            miGymConfig.weblink_label(Utilities.getString((chainFeatureMap.get(GymConstants.WEBLINK_LABEL)), GymConstants.WEBLINK_LABEL, miGymConfig));
        } else {
            miGymConfig.weblink_label("");
        }
        if (chainFeatureMap.containsKey(GymConstants.RECIPROCAL_PASS_ENABLED_KEY)) {
            miGymConfig.setReciprocalPassEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.RECIPROCAL_PASS_ENABLED_KEY)), GymConstants.RECIPROCAL_PASS_ENABLED_KEY, miGymConfig));
        } else {
            miGymConfig.setReciprocalPassEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.TRAVEL_PASS_ENABLED_KEY)) {
            miGymConfig.setTravelPassEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.TRAVEL_PASS_ENABLED_KEY)), GymConstants.TRAVEL_PASS_ENABLED_KEY, miGymConfig));
        } else {
            miGymConfig.setTravelPassEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.IN_MARKET_CONFIG)) {
            // The in-market and out-of-market tile configurations are stored as raw strings;
            // nothing in this class parses them.
            miGymConfig.setTileConfigForInMarket(Utilities.getString((chainFeatureMap.get(GymConstants.IN_MARKET_CONFIG)), GymConstants.IN_MARKET_CONFIG, miGymConfig));
        } else {
            miGymConfig.setTileConfigForInMarket("");
        }
        if (chainFeatureMap.containsKey(GymConstants.OUT_MARKET_CONFIG)) {
            miGymConfig.setTileConfigForOutOfMarket(Utilities.getString((chainFeatureMap.get(GymConstants.OUT_MARKET_CONFIG)), GymConstants.OUT_MARKET_CONFIG, miGymConfig));
        } else {
            miGymConfig.setTileConfigForOutOfMarket("");
        }
        if (chainFeatureMap.containsKey(GymConstants.LOGIN_FLOW_ENABLED)) {
            // Defaults to false when the key is absent, like the other login and booking flags.
            miGymConfig.login_flow_enabled_on_download(Utilities.getBoolean((chainFeatureMap.get(GymConstants.LOGIN_FLOW_ENABLED)), GymConstants.LOGIN_FLOW_ENABLED, miGymConfig));
        } else {
            miGymConfig.login_flow_enabled_on_download(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.LOGIN_TYPE)) {
            miGymConfig.login_type(Utilities.getString((chainFeatureMap.get(GymConstants.LOGIN_TYPE)), GymConstants.LOGIN_TYPE, miGymConfig));
        } else {
            miGymConfig.login_type("");
        }

        if (chainFeatureMap.containsKey(GymConstants.BOOKING_TYPE)) {
            miGymConfig.booking_type(Utilities.getString((chainFeatureMap.get(GymConstants.BOOKING_TYPE)), GymConstants.BOOKING_TYPE, miGymConfig));
        } else {
            miGymConfig.booking_type("");
        }
        if (chainFeatureMap.containsKey(GymConstants.IS_SUBCATEGORIES_ENABLED)) {
            // This value can still be forced to true later by the location-feature block when any
            // schedule tab check passes.
            miGymConfig.setIsSubcategoriesEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.IS_SUBCATEGORIES_ENABLED), GymConstants.IS_SUBCATEGORIES_ENABLED, miGymConfig));
        } else {
            miGymConfig.setIsSubcategoriesEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.VALIDATE_BARCODE_ENABLED)) {
            miGymConfig.validate_barcode_enabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.VALIDATE_BARCODE_ENABLED)), GymConstants.VALIDATE_BARCODE_ENABLED, miGymConfig));
        } else {
            miGymConfig.validate_barcode_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.COMPLIMENTARY_CLASS)) {
            miGymConfig.complimentary_class_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.COMPLIMENTARY_CLASS), GymConstants.COMPLIMENTARY_CLASS, miGymConfig));
        } else {
            miGymConfig.complimentary_class_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.DEFAULT_SCREEN)) {
            miGymConfig.default_screen(Utilities.getString(chainFeatureMap.get(GymConstants.DEFAULT_SCREEN), GymConstants.DEFAULT_SCREEN, miGymConfig));
        } else {
            // The only text key with a non-empty fallback: without DEFAULT_SCREEN the config gets
            // "Home".
            miGymConfig.default_screen("Home");
        }
        if (chainFeatureMap.containsKey(GymConstants.CHAIN_NAME)) {
            miGymConfig.chain_name(Utilities.getString(chainFeatureMap.get(GymConstants.CHAIN_NAME), GymConstants.CHAIN_NAME, miGymConfig));
        } else {
            miGymConfig.chain_name("");
        }

        if (chainFeatureMap.containsKey("chain_id")) {
            // No else branch here, so without chain_id the config keeps the id it already had.
            miGymConfig.chain_ID(Utilities.getString(chainFeatureMap.get("chain_id"), "chain_id", miGymConfig));
        }
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FILTER_ENABLED)) {
            miGymConfig.toolbar_filter_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FILTER_ENABLED), GymConstants.TOOLBAR_FILTER_ENABLED, miGymConfig));
        } else {
            miGymConfig.toolbar_filter_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_DAY_SELECT_ENABLED)) {
            miGymConfig.toolbar_day_select_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_DAY_SELECT_ENABLED), GymConstants.TOOLBAR_DAY_SELECT_ENABLED, miGymConfig));
        } else {
            miGymConfig.toolbar_day_select_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED)) {
            miGymConfig.toolbar_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED), GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED, miGymConfig));
        } else {
            miGymConfig.toolbar_schedule_home_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.SETTING_SCHEDULE_HOME_ENABLED)) {
            miGymConfig.setting_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SETTING_SCHEDULE_HOME_ENABLED), GymConstants.SETTING_SCHEDULE_HOME_ENABLED, miGymConfig));
        } else {
            miGymConfig.setting_schedule_home_enabled(false);
        }

        // BRAND Color
        if (chainFeatureMap.containsKey(GymConstants.BRAND_COLOR) && (chainFeatureMap.get(GymConstants.BRAND_COLOR) != null) && !((chainFeatureMap.get(GymConstants.BRAND_COLOR)).equals(""))) {
            // Colors arrive as decimal integers. The value is masked to its low 24 bits, formatted
            // as #RRGGBB and parsed back, which gives an opaque color: "16711680" becomes
            // 0xFF0000, then "#FF0000", then 0xFFFF0000. A negative value such as "-1" masks to
            // 0xFFFFFF and gives "#FFFFFF". Non-numeric text throws NumberFormatException, which
            // this method does not catch.
            Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.BRAND_COLOR));
            int colorInt = (colorRGB & 0xffffff);
            String hexNumber = String.format("#%06X", colorInt);

            miGymConfig.setBrandColor(Color.parseColor(hexNumber));
        } else {
            // With no usable value, the brand color is rebuilt from the red, green and blue
            // components already in the config.
            setTheBrandColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.BRAND_TEXT_COLOR_IS_WHITE)) {
            boolean isWhite = false;
            // Only the exact lowercase string "true" makes brand text white; "TRUE" or "1" give
            // false.
            if (chainFeatureMap.get(GymConstants.BRAND_TEXT_COLOR_IS_WHITE).equals("true")) {
                isWhite = true;
            }
            miGymConfig.text_color_is_white(isWhite);
        } else {
            // With no key, the config's current white-text setting is written back unchanged.
            boolean isWhite = miGymConfig.isBrandTextColorWhite();
            miGymConfig.text_color_is_white(isWhite);
        }

        //THEME_PRIMARY_COLOR configurations UI

        if (chainFeatureMap.containsKey(GymConstants.THEME_PRIMARY_COLOR) && (chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR) != null) && !((chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR)).equals(""))) {
            miGymConfig.setPrimaryColor(true);

                // Same decimal-to-opaque conversion as the brand color, for example "3158064"
                // becomes "#303030".
                Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR));
                int colorInt = (colorRGB & 0xffffff);
                String hexNumber = String.format("#%06X", colorInt);

                miGymConfig.theme_primary_color(Color.parseColor(hexNumber));

        } else {
            // This fallback ignores any primary color already in the config and always writes the
            // 0x303030 default.
            setPrimaryColor();

        }
        // The hex form of the primary color is stored separately. Without a non-empty value it becomes
        // "#000000", even though the int primary color falls back to 0x303030 in setPrimaryColor.
        if (chainFeatureMap.containsKey(GymConstants.THEME_PRIMARY_COLOR) && (chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR) != null) && !((chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR)).equals(""))) {


            // Same masking as above, so the stored string always has exactly six hex digits after
            // the hash.
            Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR));
            int colorInt = (colorRGB & 0xffffff);
            String hexColorNumber = String.format("#%06X", colorInt);
            miGymConfig.setPrimaryBGColorInHexaDecimal(hexColorNumber);
        } else {
            String hexColorNumber = "#000000";
            miGymConfig.setPrimaryBGColorInHexaDecimal(hexColorNumber);
        }

        if (chainFeatureMap.containsKey(GymConstants.THEME_SECONDARY_COLOR) && (chainFeatureMap.get(GymConstants.THEME_SECONDARY_COLOR) != null) && !((chainFeatureMap.get(GymConstants.THEME_SECONDARY_COLOR)).equals(""))) {
            miGymConfig.setSecondaryColor(true);

            // Same conversion as above; the secondary flag is set before the parsed color is
            // stored.
            Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_SECONDARY_COLOR));
            int colorInt = (colorRGB & 0xffffff);
            String hexColorNumber = String.format("#%06X", colorInt);

            miGymConfig.theme_secondary_color(Color.parseColor(hexColorNumber));
        } else {
            // Without a value, an existing secondary color is kept only if it is not -1; see
            // setSecondaryColor.
            setSecondaryColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.THEME_TERTIARY_COLOR) && (chainFeatureMap.get(GymConstants.THEME_TERTIARY_COLOR) != null) && !((chainFeatureMap.get(GymConstants.THEME_TERTIARY_COLOR)).equals(""))) {
            miGymConfig.setTertiaryColor(true);

                // A supplied tertiary value always replaces both the config's color and the
                // default.
                Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TERTIARY_COLOR));
                int colorInt = (colorRGB & 0xffffff);
                String hexColorNumber = String.format("#%06X", colorInt);

                miGymConfig.theme_tertiary_color(Color.parseColor(hexColorNumber));
        } else {
            setTertiaryColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.THEME_TEXT_COLOR) && (chainFeatureMap.get(GymConstants.THEME_TEXT_COLOR) != null) && !((chainFeatureMap.get(GymConstants.THEME_TEXT_COLOR)).equals(""))) {

                // A supplied text color is converted the same way and also switches the config to
                // the light theme.
                Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TEXT_COLOR));
                int colorInt = (colorRGB & 0xffffff);
                String hexColorNumber = String.format("#%06X", colorInt);

                miGymConfig.theme_text_color(Color.parseColor(hexColorNumber));
                miGymConfig.setLightTheme(true);
        } else {
            // Must run before the icon tint step below, which reads the -1 text color this writes.
            setThemeTextColor();

        }

        if (chainFeatureMap.containsKey("icon_tint_color")) {
            // Only the key's presence is checked, so an empty value reaches Integer.parseInt and
            // throws NumberFormatException.
            Integer colorRGB = Integer.parseInt(chainFeatureMap.get("icon_tint_color"));
            int colorInt = (colorRGB & 0xffffff);
            String hexColorNumber = String.format("#%06X", colorInt);

            miGymConfig.icon_tint_color(Color.parseColor(hexColorNumber));
        } else {
            // With no icon_tint_color key, the tint follows the theme text color set just above.
            setIconTintColor();
        }

        // The hex tint string comes from BRAND_COLOR and is "#000000" when BRAND_COLOR is missing
        // or empty, whatever icon_tint_color holds.
        if (chainFeatureMap.containsKey(GymConstants.BRAND_COLOR) && (chainFeatureMap.get(GymConstants.BRAND_COLOR) != null) && !((chainFeatureMap.get(GymConstants.BRAND_COLOR)).equals(""))) {
            Integer colorRGB = Integer.parseInt(chainFeatureMap.get(GymConstants.BRAND_COLOR));
            int colorInt = (colorRGB & 0xffffff);
            String hexColorNumber = String.format("#%06X", colorInt);
            miGymConfig.setIconTintColorInHexaDecimal(hexColorNumber);
        } else {
            String hexColorNumber = "#000000";
            miGymConfig.setIconTintColorInHexaDecimal(hexColorNumber);

        }



        if (chainFeatureMap.containsKey("logo_tile_image_url")) {
            miGymConfig.setLogoTileImageURL(Utilities.getString(chainFeatureMap.get("logo_tile_image_url"), "logo_tile_image_url", miGymConfig));
        } else {
            miGymConfig.setLogoTileImageURL("");
        }

        if (chainFeatureMap.containsKey("logo_tile_target")) {
            miGymConfig.setLogoTileTarget(Utilities.getString(chainFeatureMap.get("logo_tile_target"), "logo_tile_target", miGymConfig));
        } else {
            miGymConfig.setLogoTileTarget("");
        }


        // The platform ARN string is stored as given, or "" when absent.
        if (chainFeatureMap.containsKey("aws_mobilehub_application_arn_android")) {
            miGymConfig.setAwsMobilehubARNAndroid(Utilities.getString(chainFeatureMap.get("aws_mobilehub_application_arn_android"), "aws_mobilehub_application_arn_android", miGymConfig));
        } else {
            miGymConfig.setAwsMobilehubARNAndroid("");
        }

        // The product key and sender id are overwritten only with a non-empty value; an empty
        // entry keeps the earlier value.
        if (chainFeatureMap.containsKey("flurry_product_key_android") && !Utilities.getString(chainFeatureMap.get("flurry_product_key_android"), "flurry_product_key_android", miGymConfig).equals("")) {
            miGymConfig.flurry_product_key(Utilities.getString(chainFeatureMap.get("flurry_product_key_android"), "flurry_product_key_android", miGymConfig));
        }

        if (chainFeatureMap.containsKey("firebase_sender_id") && !Utilities.getString(chainFeatureMap.get("firebase_sender_id"), "firebase_sender_id", miGymConfig).equals("")) {
            miGymConfig.setFirebaseSenderID(Utilities.getString(chainFeatureMap.get("firebase_sender_id"), "firebase_sender_id", miGymConfig));
        }


        // Schedules default to enabled when the key is absent, unlike most flags here.
        if (chainFeatureMap.containsKey(GymConstants.SCHEDULES_ENABLED)) {
            miGymConfig.setSchedulesEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.SCHEDULES_ENABLED)), GymConstants.SCHEDULES_ENABLED, miGymConfig));
        } else {
            miGymConfig.setSchedulesEnabled(true);
        }



        // Location-feature keys, read only when requested. When this block is skipped, none of
        // these fields are reset.
        if (isFromLocationFeature) {
            if (chainFeatureMap.containsKey("show_instructor_bio")) {
                miGymConfig.setShowInstructorBio(Utilities.getBoolean(chainFeatureMap.get("show_instructor_bio"), "show_instructor_bio", miGymConfig));
            } else {
                miGymConfig.setShowInstructorBio(false);
            }

            if (chainFeatureMap.containsKey("class_button_style")) {
                miGymConfig.setClassButtonStyle(Utilities.getString(chainFeatureMap.get("class_button_style"), "class_button_style", miGymConfig));
            } else {
                // Button style falls back to "calendar_icons" rather than "".
                miGymConfig.setClassButtonStyle("calendar_icons");
            }


            if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED)) {
                miGymConfig.toolbar_free_events_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED), GymConstants.TOOLBAR_FREE_EVENTS_ENABLED, miGymConfig));
            } else {
                miGymConfig.toolbar_free_events_enabled(false);
            }

            if (chainFeatureMap.containsKey(GymConstants.SHOW_CLASS_DURATION)) {
                miGymConfig.setClassDurationEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SHOW_CLASS_DURATION), GymConstants.SHOW_CLASS_DURATION, miGymConfig));
            } else {
                miGymConfig.setClassDurationEnabled(false);
            }
            if (chainFeatureMap.containsKey(GymConstants.FREE_CLASSES_FILTER_ENABLED)) {
                miGymConfig.setFavoritesFreeClassFilterEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.FREE_CLASSES_FILTER_ENABLED), GymConstants.FREE_CLASSES_FILTER_ENABLED, miGymConfig));
            } else {
                miGymConfig.setFavoritesFreeClassFilterEnabled(false);
            }

            if (chainFeatureMap.containsKey(GymConstants.MY_SCHEDULE_ENABLED)) {
                miGymConfig.setMyScheduleEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.MY_SCHEDULE_ENABLED), GymConstants.MY_SCHEDULE_ENABLED, miGymConfig));
            } else {
                miGymConfig.setMyScheduleEnabled(false);
            }
            if (chainFeatureMap.containsKey(GymConstants.CHANGE_LOCATION_ENABLED)) {
                miGymConfig.setChangeLocationEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.CHANGE_LOCATION_ENABLED), GymConstants.CHANGE_LOCATION_ENABLED, miGymConfig));
            } else {
                miGymConfig.setChangeLocationEnabled(false);
            }
            if (chainFeatureMap.containsKey("show_schedule_tab_by_date")) {
                miGymConfig.setScheduleTabByDateEnabled(Utilities.getBoolean(chainFeatureMap.get("show_schedule_tab_by_date"), "show_schedule_tab_by_date", miGymConfig));
            } else {
                miGymConfig.setScheduleTabByDateEnabled(false);
            }
            if (chainFeatureMap.containsKey("schedule_categories_organization")) {
                // The three categorization strings are read before the subcategory check below.
                String scheduleActivitiesOrganization = chainFeatureMap.get("schedule_categories_organization");
                miGymConfig.setScheduleActivitiesCategorization(Utilities.getString(scheduleActivitiesOrganization, "schedule_categories_organization", miGymConfig));
            } else {
                miGymConfig.setScheduleActivitiesCategorization("");
            }
            if (chainFeatureMap.containsKey("schedule_resources_organization")) {
                miGymConfig.setScheduleResourcesCategorization(Utilities.getString(chainFeatureMap.get("schedule_resources_organization"), "schedule_resources_organization", miGymConfig));
            } else {
                miGymConfig.setScheduleResourcesCategorization("");
            }
            if (chainFeatureMap.containsKey("schedule_instructors_organization")) {
                miGymConfig.setScheduleInstructorsCategorization(Utilities.getString(chainFeatureMap.get("schedule_instructors_organization"), "schedule_instructors_organization", miGymConfig));
            } else {
                miGymConfig.setScheduleInstructorsCategorization("");
            }

            //Location_Feature_only
            if (chainFeatureMap.containsKey("login_enabled")) {
                // Login, booking, waitlist, cancellation and class-slot flags apply only to the
                // location feature, and each defaults to false.
                miGymConfig.setLocationFeatureLoginEnabled(Utilities.getBoolean(chainFeatureMap.get("login_enabled"), "login_enabled", miGymConfig));
            } else {
                miGymConfig.setLocationFeatureLoginEnabled(false);
            }

            if (chainFeatureMap.containsKey("booking_enabled")) {
                miGymConfig.setLocationFeatureBookingEnabled(Utilities.getBoolean(chainFeatureMap.get("booking_enabled"), "booking_enabled", miGymConfig));
            } else {
                miGymConfig.setLocationFeatureBookingEnabled(false);
            }

            if (chainFeatureMap.containsKey("waitlist_enabled")) {
                miGymConfig.setLocationFeatureWaitlistEnabled(Utilities.getBoolean(chainFeatureMap.get("waitlist_enabled"), "waitlist_enabled", miGymConfig));
            } else {
                miGymConfig.setLocationFeatureWaitlistEnabled(false);
            }

            if (chainFeatureMap.containsKey("cancellation_enabled")) {
                miGymConfig.setLocationFeatureCancellationEnabled(Utilities.getBoolean(chainFeatureMap.get("cancellation_enabled"), "cancellation_enabled", miGymConfig));
            } else {
                miGymConfig.setLocationFeatureCancellationEnabled(false);
            }

            if (chainFeatureMap.containsKey("show_class_slots")) {
                miGymConfig.setLocationFeatureShowClassSlots(Utilities.getBoolean(chainFeatureMap.get("show_class_slots"), "show_class_slots", miGymConfig));
            } else {
                miGymConfig.setLocationFeatureShowClassSlots(false);
            }

            // Runs after the schedule keys above and overrides the IS_SUBCATEGORIES_ENABLED value
            // read earlier. If any of the three schedule tab checks is true, subcategories are
            // turned on; if none is, the earlier value stays.
            if (miGymConfig.isScheduleTabByResourceEnabled() || miGymConfig.isScheduleTabByActivityEnabled() || miGymConfig.isScheduleTabByDateTabEnabled()) {
                miGymConfig.setIsSubcategoriesEnabled(true);
            }

            if (chainFeatureMap.containsKey(GymConstants.SHOW_TIME_FILTERS_IN_SCHEDULE)) {
                miGymConfig.setTimeFilterEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SHOW_TIME_FILTERS_IN_SCHEDULE), GymConstants.SHOW_TIME_FILTERS_IN_SCHEDULE, miGymConfig));
            } else {
                miGymConfig.setTimeFilterEnabled(false);
            }
        }

        // These derived flags run last because they read fields set above. The web link needs the
        // three weblink values, the barcode flag needs barcode_type, and out-of-market reads
        // chainFeatureMap again.
        isWeblinkEnabled();

        setMemberPerks();
        setBarcodeEnabled();
        setOutOfMarketEnabled();
        // Compares against the current chain name already in the config, which this reader does
        // not set.
        setTheAppIsCorePower();
    }

    /**
     * -1 is the unset sentinel that setThemeTextColor writes. Any other text color is made opaque:
     * 0x00336699 becomes 0xFF336699. Opaque white is also the int -1, so it takes the else branch
     * and still yields -1.
     */
    private void setIconTintColor() {
        int iconColor = miGymConfig.getTheme_text_color();
        if (iconColor != -1) {
            String hexColorNumber = String.format("#%06X", (0xFFFFFF & iconColor));
            miGymConfig.icon_tint_color(Color.parseColor(hexColorNumber));
        } else {
            miGymConfig.icon_tint_color(-1);
        }
    }

    /**
     * Sets the CORE_POWER_YOGA flag by a case-insensitive match on the config's current chain
     * name. Any other name gives false, and so does null, because equalsIgnoreCase(null) returns
     * false.
     */
    private void setTheAppIsCorePower(){
        if( GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(miGymConfig.getCurrentChainName())){
            miGymConfig.setCorePower(true);
        }

        else {
            miGymConfig.setCorePower(false);
        }


    }

    /**
     * Resets the text color to the -1 sentinel and turns the light theme off; setIconTintColor
     * depends on this sentinel.
     */
    private void setThemeTextColor() {
        miGymConfig.theme_text_color(-1);
        miGymConfig.setLightTheme(false);

    }

    /**
     * Builds an opaque color from the config's separate brand components, each expected in the
     * range 0 to 255.
     */
    private void setTheBrandColor(){
        int r = miGymConfig.getBrand_color_red();
        int g = miGymConfig.getBrand_color_green();
        int b = miGymConfig.getBrand_color_blue();
        miGymConfig.setBrandColor(Color.rgb(r,g,b));
    }

    /**
     * Always writes the default as the opaque int 0xFF303030 and flags the primary color as set,
     * whatever the config held before.
     */
    private void setPrimaryColor() {
            miGymConfig.getTheme_primary_color();
            String hexColorNumber = String.format("#%06X", (0xFFFFFF & default_primary_color));
            miGymConfig.theme_primary_color(Color.parseColor(hexColorNumber));
            miGymConfig.setPrimaryColor(true);
    }


    /**
     * A secondary color other than -1 is made opaque and flagged. A value of -1 leaves both the
     * color and its flag untouched, so there is no fallback default.
     */
    private void setSecondaryColor() {
        int defaultColor = miGymConfig.getTheme_secondary_color();
        if(defaultColor != -1){
            String hexColorNumber = String.format("#%06X", (0xFFFFFF & defaultColor));
            miGymConfig.theme_secondary_color(Color.parseColor(hexColorNumber));
            miGymConfig.setSecondaryColor(true);
        }
    }
    /**
     * Always leaves a tertiary color set and flagged. An existing value other than -1 is made
     * opaque; a value of -1 is replaced by 0xFF6C6C6C.
     */
    private void setTertiaryColor() {
        int defaultColor = miGymConfig.getTheme_tertiary_color();
        if (defaultColor != -1) {
            String hexColorNumber = String.format("#%06X", (0xFFFFFF & defaultColor));
            miGymConfig.theme_tertiary_color(Color.parseColor(hexColorNumber));
            miGymConfig.setTertiaryColor(true);
        }
        else{

            String hexColorNumber = String.format("#%06X", (0xFFFFFF & default_tertiary_color));
            miGymConfig.theme_tertiary_color(Color.parseColor(hexColorNumber));
            miGymConfig.setTertiaryColor(true);
        }
    }

    /**
     * Barcodes count as enabled when barcode_type is non-null and not empty. Because the reader
     * stores "" for a missing key, a missing key disables them.
     */
    private void setBarcodeEnabled() {
        String barcodeValue = miGymConfig.getBarcode_type();
        if (barcodeValue != null && (!barcodeValue.toString().equalsIgnoreCase(""))) {
            miGymConfig.barcode_enabled(true);
        } else {
            miGymConfig.barcode_enabled(false);
        }
    }

    /**
     * Reads chainFeatureMap directly, so readGymConfigFromPreference must have loaded it on this
     * instance first. Out-of-market defaults to enabled when the key is absent.
     */
    private void setOutOfMarketEnabled() {
        boolean hasKey = chainFeatureMap.containsKey(GymConstants.OUT_MARKET_ENABLED);
        if (hasKey) {
            miGymConfig.setOutOfMarketEnabled(Utilities.getBoolean((chainFeatureMap.get(GymConstants.OUT_MARKET_ENABLED)),
                    GymConstants.OUT_MARKET_ENABLED, miGymConfig));
        } else {
            miGymConfig.setOutOfMarketEnabled(true);
        }
    }

    /**
     * Member perks are enabled only when the label and the URL are both non-null and each differs
     * from EMPTY_STRING after trimming. Both values come from the config, not from the feature map
     * read above.
     */
    private void setMemberPerks() {
        memberPerksLabel = miGymConfig.getMember_perks_label();
        memberPerksrUrl = miGymConfig.getMember_perks_url();
        if ((memberPerksLabel != null && !GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksLabel.toString().trim())) && (memberPerksrUrl != null && !GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksrUrl.toString().trim()))) {
            isMemberPerksEnabled = true;
        } else {
            isMemberPerksEnabled = false;
        }
        miGymConfig.setIsMemberPerks(isMemberPerksEnabled);
    }

    /**
     * The web link is enabled only when the image URL, label and target URL are all non-null and
     * each differs from EMPTY_STRING after trimming. A single missing or empty value disables it.
     */
    private void isWeblinkEnabled() {
        String weblink_image_url = miGymConfig.getWeblink_image_url();
        String weblink_label = miGymConfig.getWeblink_label();
        String weblink_target_url = miGymConfig.getWeblink_target_url();
        if (weblink_image_url != null && weblink_label != null && weblink_target_url != null &&
                !GymConstants.EMPTY_STRING.equalsIgnoreCase(weblink_target_url.toString().trim()) &&
                !GymConstants.EMPTY_STRING.equalsIgnoreCase(weblink_label.toString().trim()) &&
                !GymConstants.EMPTY_STRING.equalsIgnoreCase(weblink_image_url.toString().trim())) {
            miGymConfig.setWebLinkEnabled(true);
        } else {
            miGymConfig.setWebLinkEnabled(false);
        }
    }
}
