/*
 * Builds Gym models from gym JSON objects and finds a gym's time-zone ID from the gym list stored
 * in Preferences. Each top-level field present in the JSON is copied as a string, and each missing
 * one becomes "". The chain details come from a nested object. The time-zone lookup falls back to
 * the device's default zone when the gym is not found or has no zone set.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.SQLiteDAO.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.datamodels.Gym;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GymsDAO extends AbstractSqlDAO {
    //json root objects
    public static final String JSON_ARRAY_GYMS = "gyms";
    public static final String JSON_ARRAY_CHAIN = "chain";
    //json properties
    public static final String API_RESULT_ID = "result_id";
    public static final String API_NAME = "name";
    public static final String API_ADDRESS = "address";
    public static final String API_SHORT_NAME = "short_name";
    public static final String API_EMAIL = "email";
    public static final String API_FACEBOOK_URL = "facebook_url";
    public static final String API_LATITUDE = "latitude";
    public static final String API_LONGITUDE = "longitude";
    public static final String API_STATE = "state";
    public static final String API_ZIP = "zip";
    public static final String API_CITY = "city";
    public static final String API_TERMS_AND_CONDITIONS = "terms_and_conditions";
    public static final String API_FEEDBACK_EMAIL_ADDRESS = "feedback_email_address";
    public static final String API_TRIAL_PASS_EMAIL_ADDRESS = "trial_pass_email_address";
    public static final String API_WEBSITE_URL = "website_url";
    public static final String API_TWITTER_URL = "twitter_url";
    public static final String API_HOURS = "hours";
    public static final String API_YOUTUBE_URL = "youtube_url";
    private static final String API_CUSTOM_ICON_URL = "custom_icon_url";
    /**
     * Keys read from the nested chain object, not from the gym object itself.
     */
    private static final String API_CHAIN_ID = "chain_id";
    private static final String API_CHAIN_NAME = "chain_name";
    private static final String API_CHAIN = "chain";
    private static final String API_INSTAGRAM_URL = "instagram_url";
    private static final String API_CHAIN_READABLE_NAME = "readable_name";
    private static final String API_APP_NAME = "app_name";

    public GymsDAO(Context context) {
        super(context);
    }

    /**
     * Scans the stored gym list and returns the time zone of the first gym whose result id
     * matches, ignoring case. myContext is the context held by the parent DAO.
     */
    public String getTimeZoneOfTheGym(String result_id) {
        String timezone = "";
        List<Gym> gymLocations = Preferences.getAllgymLocationsFromPreference(myContext);
        if (gymLocations != null && gymLocations.size() > 0) {
            for (int count = 0; count < gymLocations.size(); count++) {
                if (gymLocations.get(count).getGymResultId().equalsIgnoreCase(result_id)) {
                    timezone = gymLocations.get(count).getTimezone();
                    break;
                }
            }
        }

        // Used both when no gym matches and when the match has an empty zone, e.g. giving
        // "America/New_York" on a device set to that zone.
        if (timezone.equalsIgnoreCase("")) {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            timezone = tz.getID();
        }
        return timezone;
    }

    /**
     * Public entry for callers parsing one gym object; the result is never null.
     */
    public Gym createGymFromJsonObject(JSONObject jsonObject) {
        return createGymFromJSON(jsonObject);
    }

    /**
     * Unlike event parsing, a JSONException does not return null: the Gym keeps every field set
     * before the failure and the rest stay at their defaults.
     */
    private Gym createGymFromJSON(JSONObject jsonObject) {
        Gym gym = new Gym();
        try {
            // The has() check gives "" for a missing key; a key holding JSON null is copied as the
            // text "null".
            gym.setGymResultId(jsonObject.has(API_RESULT_ID) && jsonObject.getString(API_RESULT_ID) != null ? jsonObject.getString(API_RESULT_ID) : "");
            gym.setName(jsonObject.has(API_NAME) && jsonObject.getString(API_NAME) != null ? jsonObject.getString(API_NAME) : "");
            gym.setAddress(jsonObject.has(API_ADDRESS) && jsonObject.getString(API_ADDRESS) != null ? jsonObject.getString(API_ADDRESS) : "");
            gym.setShortName(jsonObject.has(API_SHORT_NAME) && jsonObject.getString(API_SHORT_NAME) != null ? jsonObject.getString(API_SHORT_NAME) : "");
            gym.setCity(jsonObject.has(API_CITY) && jsonObject.getString(API_CITY) != null ? jsonObject.getString(API_CITY) : "");
            gym.setEmail(jsonObject.has(API_EMAIL) && jsonObject.getString(API_EMAIL) != null ? jsonObject.getString(API_EMAIL) : "");
            gym.setFaccbookUrl(jsonObject.has(API_FACEBOOK_URL) && jsonObject.getString(API_FACEBOOK_URL) != null ? jsonObject.getString(API_FACEBOOK_URL) : "");
            gym.setFeedbackEmailAddress(jsonObject.has(API_FEEDBACK_EMAIL_ADDRESS) && jsonObject.getString(API_FEEDBACK_EMAIL_ADDRESS) != null ? jsonObject.getString(API_FEEDBACK_EMAIL_ADDRESS) : "");
            gym.setLatitude(jsonObject.has(API_LATITUDE) && jsonObject.getString(API_LATITUDE) != null ? jsonObject.getString(API_LATITUDE) : "");
            gym.setLongitude(jsonObject.has(API_LONGITUDE) && jsonObject.getString(API_LONGITUDE) != null ? jsonObject.getString(API_LONGITUDE) : "");
            gym.setState(jsonObject.has(API_STATE) && jsonObject.getString(API_STATE) != null ? jsonObject.getString(API_STATE) : "");
            gym.setTermsAndConditions(jsonObject.has(API_TERMS_AND_CONDITIONS) && jsonObject.getString(API_TERMS_AND_CONDITIONS) != null ? jsonObject.getString(API_TERMS_AND_CONDITIONS) : "");
            gym.setTwitterUrl(jsonObject.has(API_TWITTER_URL) && jsonObject.getString(API_TWITTER_URL) != null ? jsonObject.getString(API_TWITTER_URL) : "");
            gym.setTrialPassEmailAddress(jsonObject.has(API_TRIAL_PASS_EMAIL_ADDRESS) && jsonObject.getString(API_TRIAL_PASS_EMAIL_ADDRESS) != null ? jsonObject.getString(API_TRIAL_PASS_EMAIL_ADDRESS) : "");
            gym.setWebsiteUrl(jsonObject.has(API_WEBSITE_URL) && jsonObject.getString(API_WEBSITE_URL) != null ? jsonObject.getString(API_WEBSITE_URL) : "");
            gym.setZip(jsonObject.has(API_ZIP) && jsonObject.getString(API_ZIP) != null ? jsonObject.getString(API_ZIP) : "");
            gym.setHours(jsonObject.has(API_HOURS) && jsonObject.getString(API_HOURS) != null ? jsonObject.getString(API_HOURS) : "");
            gym.setYoutubeUrl(jsonObject.has(API_YOUTUBE_URL) && jsonObject.getString(API_YOUTUBE_URL) != null ? jsonObject.getString(API_YOUTUBE_URL) : "");
            // Only the icon URL also turns the text "null" into "", so an absent icon is stored as
            // empty.
            gym.setCustomIconURL(jsonObject.has(API_CUSTOM_ICON_URL) && jsonObject.getString(API_CUSTOM_ICON_URL) != null && !jsonObject.getString(API_CUSTOM_ICON_URL).equalsIgnoreCase("null") ? jsonObject.getString(API_CUSTOM_ICON_URL) : "");
            gym.setInstagramUrl(jsonObject.has(API_INSTAGRAM_URL) && jsonObject.getString(API_INSTAGRAM_URL) != null ? jsonObject.getString(API_INSTAGRAM_URL) : "");
            // getJSONObject throws when "chain" is not an object, for example JSON null; the chain
            // fields are then left unset while the fields above are kept.
            if (jsonObject.has(API_CHAIN) && jsonObject.getJSONObject(API_CHAIN) != null) {
                JSONObject chklJson = jsonObject.getJSONObject(API_CHAIN);
                gym.setChainId(chklJson.has(API_CHAIN_ID) && chklJson.getString(API_CHAIN_ID) != null ? chklJson.getString(API_CHAIN_ID) : "");
                gym.setChainName(chklJson.has(API_CHAIN_NAME) && chklJson.getString(API_CHAIN_NAME) != null ? chklJson.getString(API_CHAIN_NAME) : "");
            }
        } catch (JSONException je) {
            // Only printed; the partly filled gym is still returned to the caller.
            je.printStackTrace();
        }
        return gym;
    }
}
