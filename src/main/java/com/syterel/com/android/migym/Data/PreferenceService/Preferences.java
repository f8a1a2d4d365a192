/*
 * Static helpers that save and load the app's state, mostly as small Android SharedPreferences
 * files and, for schedule filters, as one Java-serialized map file in a private directory. Most
 * methods open a named preferences file on each call and write with commit(), which finishes the
 * write before returning; the gym configuration is the exception, written on a background thread
 * with apply(). Many files or keys are scoped by the current chain name (read back through
 * getCurrentChainName), by a gym result id, or by globals in GymConstants. A value saved under one
 * scope is only found again while that same chain name, gym id or global is in effect. A few
 * methods also push values into shared in-memory singletons (GymConfig, Singleton,
 * GymConstants.GYM_NAME) as they read or write.
 */
package com.syterel.com.android.migym.Data.PreferenceService;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.Singleton;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.HomeScreenImages;
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.Utility.ImageUtil.ImageUtil;
import com.syterel.com.android.migym.Utility.SecurePreferences;
import com.syterel.com.android.migym.trp.login.info.MemberShipLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the only shared state is the two static fields gymConfigPref and
 * isSaveGymConfigurationRunning, which the background gym-configuration save also reads and
 * writes.
 */
public class Preferences {

    /**
     * Account key names inside the PREFERENCES_ACCOUNT file; getPurchaseAccount treats an empty
     * value under either key as no account at all.
     */
    private static final String KEY_ACCOUNT_STRIPE_TOKEN = "usersStripeToken";
    private static final String KEY_ACCOUNT_EMAIL = "usersPurchaseEmail";
    /**
     * Passed to Context.getDir to get a private app directory; the schedule-filter map is stored
     * there as a serialized file rather than in SharedPreferences.
     */
    public static final String PREFERENCES_DIRECTORY = "data";
    private static final String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";
    static final String PREFERENCES_HOME = "home_screen_preferences";
    static final String PREFERENCES_HOME_TILE = "tileHome";
    /**
     * Used both as a SharedPreferences file name (popup and free-class flags) and as the base name
     * of the serialized schedule file, which gets GymConstants.chainName appended in the aggregate
     * app.
     */
    static final String PREFERENCES_MYSCHEDULE = "myScheduleMap";
    static final String PREFERENCES_TOOLBAR = "toolBarMap";
    /**
     * Keys of the Map<String, String[]> written by setMyScheduleObjects;
     * doesMyScheduleSettingsExist checks only the location key.
     */
    public static final String KEY_MYSCHEDULES_MAP_LOCATIONS = "location_ids";
    public static final String KEY_TOOLBAR_DID_VIEW_POPUP = "didViewHelpToolBar";
    public static final String KEY_MYSCHEDULES_MAP_EVENTS = "events";
    public static final String KEY_MYSCHEDULES_MAP_INSTRUCTORS = "instructors";
    public static final String KEY_MYSCHEDULES_DID_VIEW_POPUP = "didViewHelpPopup";
    static final String KEY_ACTION_BAR_HEIGHT = "action_bar_height_key";
    public static final String KEY_HOME_IMAHE_LONG_PRESS = "longpresshomeimage";
    static final String PREFERENCES_ACCOUNT = "userPurchaseAccount";
    public static final String KEY_MYSCHEDULES_ONLY_FREE_CLASSES = "onlyFreeClasses";
    static final String PREFERENCES_NOTIFICATIONS = "notification_preferences";
    static final String KEY_NEW_UNVIEWED_NOTE = "there_exists_new_note";
    //Prefernces to save gym name for a particular gymlocation
    public static final String PREFERENCES_GYM_NAME = "gym_name";

    /**
     * Cached handle to the "gymConfiguration" preferences, shared by the reader and the background
     * saver; the reader sets it on each call and the saver fills it only if still null.
     */
    static SharedPreferences gymConfigPref = null;

    /**
     * Returns "" when no favorite has been saved; the value lives in its own file, separate from
     * the last-selected and selected gym ids.
     */
    public static String getFavoriteGymIDFromPreference(Context con) {
        SharedPreferences favoritePreferences = con.getSharedPreferences("FavoriteGym_ID", Context.MODE_PRIVATE);
        String short_Name = favoritePreferences.getString("FavoriteGymID", "");

        return short_Name;
    }

    /**
     * commit() writes synchronously, so the new favorite is on disk before this returns and an
     * immediate read sees it.
     */
    public static void setFavoriteGymIDToPreference(Context con, String favoriteGym) {
        SharedPreferences favoritePreferences = con.getSharedPreferences("FavoriteGym_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("FavoriteGymID", favoriteGym);
        editor.commit();
    }

    /**
     * Same pattern as the favorite getter but in a separate file, so the last-selected and
     * favorite gym ids can differ; "" means none saved.
     */
    public static String getLastSelectedGymIDFromPreference(Context con) {
        SharedPreferences favoritePreferences = con.getSharedPreferences("LastSelectedGym_ID", Context.MODE_PRIVATE);
        String short_Name = favoritePreferences.getString("LastSelectedGymID", "");

        return short_Name;
    }

    public static void setLastSelectedGymIDToPreference(Context con, String lastSelectedGym) {
        SharedPreferences favoritePreferences = con.getSharedPreferences("LastSelectedGym_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("LastSelectedGymID", lastSelectedGym);
        editor.commit();
    }

    /**
     * Stores the selected gym id in a third, independent file; nothing here keeps it in step with
     * the favorite or last-selected ids.
     */
    public static void setSelectedGymIDInPreference(Context context, String selectedGymID) {
        SharedPreferences prefs = context.getSharedPreferences("selectedGymID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedGymID_val", selectedGymID);
        editor.commit();
    }

    /**
     * Defaults to "0" rather than "" when nothing has been saved, so callers that test for an
     * empty string won't detect the unset case.
     */
    public static String getSelectedGymIDFromPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("selectedGymID", Context.MODE_PRIVATE);
        String tempVector = prefs.getString("selectedGymID_val", "0");

        return tempVector;
    }

    /**
     * Saves the enum constant's name(), so a reader must map it back with
     * ScheduleCategory.valueOf; renaming a constant would leave saved values that no longer match.
     */
    public static void setselectedCategoryInPreference(Context context, GymConstants.ScheduleCategory category) {
        SharedPreferences prefs = context.getSharedPreferences("scheduleCategory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Category", category.name());
        editor.commit();
    }

    /**
     * Writes the same file and key as setSearchScreen, so the two setters overwrite each other's
     * flag.
     */
    public static void setIsFirstTime(Boolean isFirstTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FirstTimeLoad", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FirstTimeLoad", isFirstTime).commit();
    }

    /**
     * Returns true until some caller stores false, so a fresh install counts as first time.
     */
    public static Boolean isFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FirstTimeLoad", Context.MODE_PRIVATE);
        return prefs.getBoolean("FirstTimeLoad", true);
    }

    /**
     * Stores whether a membership card exists in its own "cardExist" file.
     */
    public static void setIsMembershipCardExist(Boolean isCardExist, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cardExist", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("cardExist", isCardExist).commit();
    }

    /**
     * Defaults to true when the flag was never written, so the card is assumed to exist until a
     * caller records otherwise.
     */
    public static Boolean isMembershipCardExist(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cardExist", Context.MODE_PRIVATE);
        return prefs.getBoolean("cardExist", true);
    }

    /**
     * Saves the app version to preference
     */
    public static void saveVersion(int versionCode, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("versionCode", Context.MODE_PRIVATE);
        prefs.edit().putInt("version_code", versionCode).commit();
    }

    /**
     * Get the app version saved to preference
     *
     * @return last version code
     */
    public static int getVersionCodeFromPreference(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("versionCode", Context.MODE_PRIVATE);

        // Returns 0 when no version has been saved, which is below any positive version code.
        return prefs.getInt("version_code", 0);
    }


    /**
     * Each call is also a write: it raises the stored launch count by one and returns the new
     * value. For example, a stored 4 becomes 5 and 5 is returned, so calling it twice in one
     * launch counts two launches.
     */
    public static long getLaunchCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "dontshowagain" is set in this file, the counter is frozen and 0 is returned
        // without writing anything.
        if (prefs.getBoolean("dontshowagain", false)) {
            return 0;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // The first-launch time is recorded only while the stored value is still the 0 default, so
        // later calls keep the original timestamp.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // The incremented count and the possible first-launch time are committed together in one
        // write.
        editor.commit();

        return launch_count;
    }
    /**
     * Same counting logic as getLaunchCount but in the "appupdate" file with its own key, so the
     * two counters and their first-launch times move independently.
     */
    public static long getUpdatedLaunch(Context context){
        SharedPreferences prefs = context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
        // After opting out in the "appupdate" file, this returns 0 and leaves the counter
        // unchanged.
        if (prefs.getBoolean("dontshowagain", false)) { return 0; }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count_update", 0);
        launch_count++;
        editor.putLong("launch_count_update", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        editor.commit();

        return launch_count;
    }



    /**
     * Overwrites the update counter, for example to reset it, but does nothing once
     * "dontshowagain" is set; the int is stored with putLong so getLong in getUpdatedLaunch reads
     * it back.
     */
    public static void setUpgradeLaunchNumber(Context context,int count) {
        SharedPreferences prefs = context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("launch_count_update", count);
            editor.commit();
        }
    }
    /**
     * Same reset rule for the "apprater" counter read by getLaunchCount: skipped after opt-out,
     * stored as a long to match getLong.
     */
    public static void setLaunchNumber(Context context,int count) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong("launch_count", count);
            editor.commit();
        }
    }
    /**
     * Overwrites the share count with the caller's value; any incrementing is left to the caller.
     */
    public static void saveShareCount(int shareCount, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shareCount", Context.MODE_PRIVATE);
        prefs.edit().putInt("share_count", shareCount).commit();
    }

    /**
     * Returns 0 if no share count has been saved.
     */
    public static int getShareCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shareCount", Context.MODE_PRIVATE);
        return prefs.getInt("share_count", 0);
    }

    /**
     * This only ever stores true; no method here sets the flag back to false.
     */
    public static void saveTheClickStopAskBtn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stopAsk", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("stop_ask", true).commit();
    }

    /**
     * False until saveTheClickStopAskBtn has run once.
     */
    public static boolean isClickedStopAskBtn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stopAsk", Context.MODE_PRIVATE);
        return prefs.getBoolean("stop_ask", false);
    }

    /**
     * Stored in the shared PREFERENCES_HOME file under KEY_ACTION_BAR_HEIGHT.
     */
    public static void setActionBarHeight(Context context, int height) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_HOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_ACTION_BAR_HEIGHT, height);
        editor.commit();
    }

    /**
     * Returns 0 when the height was never saved, so callers should treat 0 as unknown rather than
     * as a real height.
     */
    public static int getSupportActionBarHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_HOME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_ACTION_BAR_HEIGHT, 0);
    }

    /**
     * Sets the 'there exists new notification' field in preferences
     * @param context
     * @param doesExist true if there is new note, else false
     */
    public static void setNewNotificationExists(Context context, boolean doesExist) {
        // A null context is silently ignored, so the flag simply isn't saved.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NOTIFICATIONS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_NEW_UNVIEWED_NOTE, doesExist);
            editor.commit();
        }
    }

    /**
     * Checks the preferences for the "doesExist" flag. If the flag doesn't exist, will return false.
     *
     * @param context
     * @return true if there is currently an unviewed, active note, otherwise false
     */
    public static boolean doesNewNotificationExist(Context context) {

        // Unlike the setter, this uses context without a null check, so callers must pass a
        // non-null one.
        return context.getSharedPreferences(PREFERENCES_NOTIFICATIONS, Context.MODE_PRIVATE).getBoolean(KEY_NEW_UNVIEWED_NOTE, false);
    }

    /**
     * This only records that the popup was seen (true); a null context skips the write.
     */
    public static void setDidViewMySchedulesInfoPopup(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_MYSCHEDULE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_MYSCHEDULES_DID_VIEW_POPUP, true);
            editor.commit();
        }
    }

    /**
     * Also called from setMyScheduleObjects, so saving the schedule filters overwrites this flag
     * as well.
     */
    public static void setOnlyViewedFreeClasses(Context context, boolean onlyFreeClasses) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_MYSCHEDULE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_MYSCHEDULES_ONLY_FREE_CLASSES, onlyFreeClasses);
        editor.commit();
    }

    /**
     * Defaults to false, meaning all classes are shown until the user picks free-only.
     */
    public static boolean isOnlyShownFreeClasses(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_MYSCHEDULE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MYSCHEDULES_ONLY_FREE_CLASSES, false);
    }

    /**
     * Replaces the whole saved schedule filter. It builds a map of string arrays, writes it to the
     * serialized file, stores the free-classes flag in preferences, and then raises the
     * refresh-favorites flag. For example, locations ["12","15"], no class names and instructors
     * ["x"] give {location_ids:[12,15], instructors:[x]}, plus gym_name in the aggregate app.
     */
    public static void setMyScheduleObjects(Context context, List<String> locationIds, List<String> instructorNames, List<String> classNames, boolean onlyFreeClasses) {
        File file;
        // The aggregate app appends the current chain name, so each chain gets its own file;
        // getMyScheduleObjects must pick the path under the same SELECT_APP and chainName values
        // or it won't find the file.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            file = new File(context.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_MYSCHEDULE + GymConstants.chainName);
        } else {
            file = new File(context.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_MYSCHEDULE);
        }
        ObjectOutputStream outputStream;

        Map<String, String[]> map = new HashMap<String, String[]>();
        String[] gymName = new String[1];
        // With null or empty location ids the map stays empty, and writing it wipes the saved
        // filter, so doesMyScheduleSettingsExist then returns false.
        if (locationIds != null && locationIds.size() > 0) {
            String selectedGymName = GymConstants.GYM_NAME;
            // Falls back to the saved selected gym's name when the global name is blank; if no gym
            // is saved either, the name stays null or empty and is stored as such.
            if (selectedGymName == null || selectedGymName.equals("")) {
                if (getSelectedGymFromPreference(context) == null) {
                } else {
                    selectedGymName = getSelectedGymFromPreference(context).getName();
                }
            }
            // The gym name is put in the map only in the aggregate app, as a one-element array
            // because every map value is a String[].
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                gymName[0] = selectedGymName;
                map.put(PREFERENCES_GYM_NAME, gymName);
            }
            // Class names and instructor names are only added when locations are present and their
            // own lists are non-empty, so missing keys mean "no filter" for that field.
            map.put(KEY_MYSCHEDULES_MAP_LOCATIONS, locationIds.toArray(new String[0]));

            if (classNames != null && classNames.size() > 0) {
                map.put(KEY_MYSCHEDULES_MAP_EVENTS, classNames.toArray(new String[0]));
            }

            if (instructorNames != null && instructorNames.size() > 0) {
                map.put(KEY_MYSCHEDULES_MAP_INSTRUCTORS, instructorNames.toArray(new String[0]));
            }
        }
        // The free-classes flag goes to SharedPreferences before the file write, so it is saved
        // even if writing the file fails.
        setOnlyViewedFreeClasses(context, onlyFreeClasses);

        try {
            // A new FileOutputStream truncates the file, so the previous map is fully replaced
            // rather than merged.
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(map);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tells the favorites views to reload now that the filter has changed.
        setRefreshFavorites(true, context);
    }

    public static void setRefreshFavorites(Boolean refreshFavorites, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RefreshFavoritePref", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("RefreshFavorites", refreshFavorites).commit();
    }

    /**
     * Defaults to true, so favorites are refreshed when the flag has never been set.
     */
    public static Boolean isRefreshFavorites(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RefreshFavoritePref", Context.MODE_PRIVATE);
        return prefs.getBoolean("RefreshFavorites", true);
    }

    /**
     * Checks whether the saved "myScheduleMap" settings contain location ids.
     *
     * @param context
     * @return true if at least one location id is saved, otherwise false
     */
    public static boolean doesMyScheduleSettingsExist(Context context) {
        // Every branch below applies the same test, so the result is true exactly when the loaded
        // map exists, has the location key, and that array is non-empty.
        Map<String, String[]> settings = getMyScheduleObjects(context);
        boolean checkExist;
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            if (settings == null || settings.size() == 0) {
                if (settings == null || !settings.containsKey(KEY_MYSCHEDULES_MAP_LOCATIONS) || !(settings.get(KEY_MYSCHEDULES_MAP_LOCATIONS).length > 0)) {
                    checkExist = false;
                } else {
                    checkExist = true;
                }
            } else {
                if (settings == null || !settings.containsKey(KEY_MYSCHEDULES_MAP_LOCATIONS) || !(settings.get(KEY_MYSCHEDULES_MAP_LOCATIONS).length > 0)) {
                    checkExist = false;
                } else {
                    checkExist = true;
                }
            }
        } else {
            if (settings == null || !settings.containsKey(KEY_MYSCHEDULES_MAP_LOCATIONS) || !(settings.get(KEY_MYSCHEDULES_MAP_LOCATIONS).length > 0)) {
                checkExist = false;
            } else {
                checkExist = true;
            }
        }
        return checkExist;
    }

    /**
     * Returns null when context is null, when the file doesn't exist yet, or when reading or
     * deserializing fails; callers must handle null, not just an empty map.
     */
    public static Map<String, String[]> getMyScheduleObjects(Context context) {
        ObjectInputStream inputStream;
        Map<String, String[]> scheduleSettings = null;

        if (context != null) {
            File file ;
            // The path must be built exactly as in setMyScheduleObjects, so the SELECT_APP and
            // chainName values in effect now decide which chain's file is read.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                file = new File(context.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_MYSCHEDULE + GymConstants.chainName);
            } else {
                file = new File(context.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_MYSCHEDULE);
            }
            try {
                if (file.exists()) {
                    inputStream = new ObjectInputStream(new FileInputStream(file));
                    // Unchecked cast of whatever object the file holds; setMyScheduleObjects
                    // always writes a HashMap of String[] values.
                    scheduleSettings = (Map<String, String[]>) inputStream.readObject();
                    inputStream.close();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return scheduleSettings;
    }

    /**
     * Both values are written in one commit, so they are saved together.
     */
    public static void setPurchaseAccount(Context context, String email, String stripeToken) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ACCOUNT_EMAIL, email);
        editor.putString(KEY_ACCOUNT_STRIPE_TOKEN, stripeToken);
        editor.commit();
    }

    /**
     * Note the accessor order: the email and token are passed in the same order as the setter's
     * parameters.
     */
    public static void setPurchaseAccount(Context context, PurchaseAccount account) {
        setPurchaseAccount(context, account.getEmail(), account.getToken());
    }

    public static boolean doesPurchaseAccountExist(Context context) {
        return getPurchaseAccount(context) != null;
    }

    /**
     * Returns null unless both the email and the token are non-empty; PurchaseAccount is built
     * with the token first and the email second.
     */
    public static PurchaseAccount getPurchaseAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_ACCOUNT, Context.MODE_PRIVATE);
        String email = sp.getString(KEY_ACCOUNT_EMAIL, "");
        String token = sp.getString(KEY_ACCOUNT_STRIPE_TOKEN, "");
        if (email.equals("") || token.equals("")) {
            return null;
        }
        return new PurchaseAccount(token, email);
    }

    /**
     * Saves the user id in its own file with commit().
     */
    public static void savMindbodyUserIdToPreference(Context con, String userId) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Mind_body_User_Id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("mindBodyUserId", userId);
        editor.commit();
    }

    /**
     * Returns "" when no membership number has been saved.
     */
    public static String getMemberShipNumberFromPreference(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Memeber_Ship_Number", Context.MODE_PRIVATE);
        String memeberShipNumber = favoritePreferences.getString("memeberShipNumber", "");

        return memeberShipNumber;
    }



    public static void saveMemberShipNumberToPreference(Context con, String memeberShipNumber) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Memeber_Ship_Number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("memeberShipNumber", memeberShipNumber);
        editor.commit();
    }

    /**
     * Kept in a separate file from the membership number, so each can be saved or read on its own.
     */
    public static String getMemberShipUserIdFromPreference(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Memeber_Ship_Number_User_Id", Context.MODE_PRIVATE);
        String userId = favoritePreferences.getString("memeberShipNumberUserId", "");

        return userId;
    }

    public static void saveMemberShipUserIdToPreference(Context con, String userId) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Memeber_Ship_Number_User_Id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("memeberShipNumberUserId", userId);
        editor.commit();
    }

    /**
     * The login object is stored as an already-serialized string produced by the caller.
     */
    public static void saveMemberLoginObject(Context con, String serializedData) {
        SharedPreferences preferencesReader = con.getSharedPreferences("Member_Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesReader.edit();
        editor.putString("member_login", serializedData);
        editor.commit();
    }

    /**
     * When nothing has been saved, MemberShipLogin.create receives "", so what comes back in that
     * case depends on create.
     */
    public static MemberShipLogin getSavedMemberLoginObject(Context context) {
        SharedPreferences preferencesReader = context.getSharedPreferences("Member_Login", Context.MODE_PRIVATE);
        String serializedDataFromPreference = preferencesReader.getString("member_login", "");
        MemberShipLogin memberLoginObject = MemberShipLogin.create(serializedDataFromPreference);
        return memberLoginObject;
    }

    /**
     * Records true only; a null context skips the write.
     */
    public static void setDidViewToolBarInfoPopup(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_TOOLBAR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_TOOLBAR_DID_VIEW_POPUP, true);
            editor.commit();
        }
    }

    /**
     * Returns "" when no default screen has been chosen.
     */
    public static String getDefaultScreenFromPreference(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Def_Screen", Context.MODE_PRIVATE);
        String userId = favoritePreferences.getString("default_screen", "");

        return userId;
    }

    public static void saveDefaultScreenToPreference(Context con, String defaultScreen) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Def_Screen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString("default_screen", defaultScreen);
        editor.commit();
    }

    /**
     * Marks the long-press on the home image tile as done; once set, nothing here sets it back to
     * false.
     */
    public static void setHomeImageTileLongPress(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_HOME_TILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_HOME_IMAHE_LONG_PRESS, true);
            editor.commit();
        }
    }

    /**
     * A null context returns false instead of throwing.
     */
    public static boolean isHomeImageTileLongPress(Context context) {
        return context != null ? context.getSharedPreferences(PREFERENCES_HOME_TILE, Context.MODE_PRIVATE).getBoolean(KEY_HOME_IMAHE_LONG_PRESS, false) : false;
    }

    /**
     * Shares the "FirstTimeLoad" file and key with setIsFirstTime, so this flag and the first-time
     * flag are one stored value.
     */
    public static void setSearchScreen(Boolean isFirstTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FirstTimeLoad", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FirstTimeLoad", isFirstTime).commit();
    }

    /**
     * Reads the same key as isFirstTime and defaults to true.
     */
    public static Boolean getSearchScreen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FirstTimeLoad", Context.MODE_PRIVATE);
        return prefs.getBoolean("FirstTimeLoad", true);
    }

    /**
     * The first clear().commit() empties the whole "favouriteGym" file, so after the second commit
     * it holds only the new JSON.
     */
    public static void saveMyClubsToPreference(Context context, String gymJson) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("favouriteGym", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.clear().commit();
        editor.putString("favouriteJson", gymJson);
        editor.commit();
    }

    /**
     * The clear() alone already removes every key in the file; the remove call is covered by it.
     */
    public static void clearMyClubsFromPreference(Context context) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("favouriteGym", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.remove("favouriteJson");
        editor.clear().commit();
    }

    /**
     * Returns the stored favorites JSON, or "" if nothing is saved or it was cleared.
     */
    public static String getMyClubsFromPreference(Context context) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("favouriteGym", Context.MODE_PRIVATE);
        String gymMember = favoritePreferences.getString("favouriteJson", "");

        return gymMember;
    }

    /**
     * Clears the file first, then stores the chain and time together, so both values always come
     * from the same call.
     */
    public static void saveMyChain(Context context, String chain, String time) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("saveMyChain", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.clear().commit();
        editor.putString("MyChain", chain);
        editor.putString("MyTime", time);
        editor.commit();
    }

    public static String getMyChainName(Context context) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("saveMyChain", Context.MODE_PRIVATE);
        String myChain = favoritePreferences.getString("MyChain", "");

        return myChain;
    }

    /**
     * The time is stored as a string and parsed here; if saveMyChain hasn't run, the "" default
     * makes Long.parseLong throw NumberFormatException.
     */
    public static long getMyChainTime(Context context) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("saveMyChain", Context.MODE_PRIVATE);
        String myChainTime = favoritePreferences.getString("MyTime", "");

        return Long.parseLong(myChainTime);
    }

    /**
     * Stores the my-clubs swipe flag in its own "FavouriteTimeLoad" file.
     */
    public static void setMyClubsScreenSwipe(Boolean isFirstTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FavouriteTimeLoad", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FavouriteTimeLoad", isFirstTime).commit();
    }

    /**
     * Defaults to true when never set.
     */
    public static Boolean getMyClubsScreenSwipe(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FavouriteTimeLoad", Context.MODE_PRIVATE);
        return prefs.getBoolean("FavouriteTimeLoad", true);
    }

    /**
     * Each gym result id gets its own file, and the keys are also prefixed with the id. The
     * clear().commit() first drops any other keys in that gym's file, so it ends up with exactly
     * these three values.
     */
    public static void savEZFacilityUserToPreference(String gymResultId, Context con, String userName, String password, String userId) {

        SharedPreferences favoritePreferences = con.getSharedPreferences(gymResultId + "EZFacilityUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.clear().commit();
        editor.putString(gymResultId + "-EZFacilityUserName", userName);
        editor.putString(gymResultId + "-EZFacilityUserPassword", password);
        editor.putString(gymResultId + "-EZFacilityUserId", userId);
        editor.commit();
    }

    /**
     * Reads from the same gym-specific file; returns "" if the user was never saved or was
     * cleared.
     */
    public static String getEZFacilityUserId(Context context, String gymResultId) {

        SharedPreferences favoritePreferences = context.getSharedPreferences(gymResultId + "EZFacilityUser", Context.MODE_PRIVATE);
        String userid = favoritePreferences.getString(gymResultId + "-EZFacilityUserId", "");

        return userid;
    }

    public static String getEZFacilityUserName(Context context, String gymResultId) {

        SharedPreferences favoritePreferences = context.getSharedPreferences(gymResultId + "EZFacilityUser", Context.MODE_PRIVATE);
        String userId = favoritePreferences.getString(gymResultId + "-EZFacilityUserName", "");

        return userId;
    }

    /**
     * The password is read back as plain text from the same file, with "" when absent.
     */
    public static String getEZFacilityUserPassword(Context context, String gymResultId) {

        SharedPreferences favoritePreferences = context.getSharedPreferences(gymResultId + "EZFacilityUser", Context.MODE_PRIVATE);
        String password = favoritePreferences.getString(gymResultId + "-EZFacilityUserPassword", "");

        return password;
    }

    /**
     * This flag is also part of the auth-token key, so switching it makes getAuthToken look under
     * a different key.
     */
    public static void setCurrentDevelopmentSettingInQA(Context con, Boolean isQA) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("QAProductionSelection", Context.MODE_PRIVATE);
        favoritePreferences.edit().putBoolean("QAProductionSelectionBoolean", isQA).commit();
    }

    /**
     * Defaults to false, the non-QA setting.
     */
    public static boolean isCurrentDevelopmentSettingsInQA(Context context) {

        SharedPreferences favoritePreferences = context.getSharedPreferences("QAProductionSelection", Context.MODE_PRIVATE);
        boolean isQA = favoritePreferences.getBoolean("QAProductionSelectionBoolean", false);
        return isQA;
    }

    /**
     * Clearing is done by writing three empty strings rather than removing keys, so the getters
     * return "", the same as never saved.
     */
    public static void clearEZFacilityUserFromPreference(String gymResultId, Context context) {
        savEZFacilityUserToPreference(gymResultId, context, "", "", "");
    }

    /**
     * Returns "" until a non-empty chain id has been saved.
     */
    public static String getCurrentChainIDFromPreference(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Chain_ID", Context.MODE_PRIVATE);
        String currentChainID = favoritePreferences.getString("chainID", "");

        return currentChainID;
    }

    /**
     * Null or empty ids are ignored, so an existing chain id can't be blanked out through this
     * method.
     */
    public static void saveCurrentChainIDToPreference(Context con, String currentChainID) {
        if (currentChainID != null && !currentChainID.equals("")) {
            SharedPreferences chainIDPreference = con.getSharedPreferences("Chain_ID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = chainIDPreference.edit();
            editor.putString("chainID", currentChainID);
            editor.commit();
        }
    }

    public static String getPreviousChainNameFromPreference(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("Previous_Chain_ID", Context.MODE_PRIVATE);
        String previousChainID = favoritePreferences.getString("Previous_chainID", "");

        return previousChainID;
    }

    /**
     * Unlike saveCurrentChainIDToPreference, this saves any value, including null or "".
     */
    public static void savePreviousChainNameToPreference(Context con, String previousChainID) {

        SharedPreferences chainIDPreference = con.getSharedPreferences("Previous_Chain_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chainIDPreference.edit();
        editor.putString("Previous_chainID", previousChainID);
        editor.commit();
    }

    /**
     * The key is the gym name: the global GymConstants.GYM_NAME, or else the saved selected gym's
     * name, which is also cached back into the global when non-empty.
     */
    public static void setMySchedulesList(Context con, String myScheduleSubscribedList) {
        String gymName = GymConstants.GYM_NAME;
        if (gymName == null || gymName.equals("")) {
            if (getSelectedGymFromPreference(con) == null) {
            } else {
                gymName = getSelectedGymFromPreference(con).getName();
                if (gymName != null) {
                    if (!gymName.equals("")) {
                        GymConstants.GYM_NAME = gymName;
                    }
                }
            }
        }
        SharedPreferences favoritePreferences = con.getSharedPreferences("MySchedulesList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        // Strips every character that is not a letter or a space-type separator, so "Gym #2 North"
        // becomes "Gym  North". If no gym name could be resolved, gymName is null and this call
        // throws.
        editor.putString(gymName.replaceAll("[^\\p{L}\\p{Z}]", ""), myScheduleSubscribedList);
        editor.commit();
    }

    /**
     * Resolves the gym name the same way as setMySchedulesList, but returns "" instead of failing
     * when no name is found.
     */
    public static String getMySchedulesList(Context con) {
        String mySchedulesList = "";
        String gymName = GymConstants.GYM_NAME;
        if (gymName == null || gymName.equals("")) {
            if (getSelectedGymFromPreference(con) == null) {
            } else {
                gymName = getSelectedGymFromPreference(con).getName();
                if (gymName != null) {
                    if (!gymName.equals("")) {
                        GymConstants.GYM_NAME = gymName;
                    }
                }
            }
        }
        if (gymName != null) {
            if (!gymName.equals("")) {
                SharedPreferences favoritePreferences = con.getSharedPreferences("MySchedulesList", Context.MODE_PRIVATE);
                // Uses the same stripping as the setter, so names that differ only in digits or
                // punctuation map to the same key.
                mySchedulesList = favoritePreferences.getString(gymName.replaceAll("[^\\p{L}\\p{Z}]", ""), "");
            }
        }

        return mySchedulesList;
    }

    /**
     * The caller supplies the chain name as the key, but getGymLocationsList reads with
     * GymConstants.chainName, so both must hold the same value for the data to be found.
     */
    public static void setGymLocationsList(Context con, String gymLocationsList, String chainName) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("GymLocationsList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritePreferences.edit();
        editor.putString(chainName, gymLocationsList);
        editor.commit();
    }

    /**
     * Returns "" when no list is saved for the current GymConstants.chainName.
     */
    public static String getGymLocationsList(Context con) {

        SharedPreferences favoritePreferences = con.getSharedPreferences("GymLocationsList", Context.MODE_PRIVATE);
        String gymLocationsList = favoritePreferences.getString(GymConstants.chainName, "");

        return gymLocationsList;
    }

    /**
     * Promotions are keyed by chain id inside one shared file, so each chain keeps its own entry.
     */
    public static void savePromotionsData(Context con, String promotionsData, String chainID) {

        SharedPreferences promotionsPref = con.getSharedPreferences("PromotionsData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        editor.putString(chainID, promotionsData);
        editor.commit();
    }

    public static String getPromotionsData(Context con, String chainID) {

        SharedPreferences promotionsPref = con.getSharedPreferences("PromotionsData", Context.MODE_PRIVATE);
        String promotionsData = promotionsPref.getString(chainID, "");

        return promotionsData;
    }

    /**
     * Same per-chain-id layout as the promotions data, in a separate file.
     */
    public static void saveTellAFriendData(Context con, String tellAFriendDescription, String chainID) {

        SharedPreferences tellAFriendPref = con.getSharedPreferences("TellAFriendData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tellAFriendPref.edit();
        editor.putString(chainID, tellAFriendDescription);
        editor.commit();
    }

    public static String getTellAFriendData(Context con, String chainID) {

        SharedPreferences tellAFriendPref = con.getSharedPreferences("TellAFriendData", Context.MODE_PRIVATE);
        String tellAFriendDescription = tellAFriendPref.getString(chainID, "");

        return tellAFriendDescription;
    }

    /**
     * Read-then-write: if the stored count for this alert type is 2, then 3 is stored. Two threads
     * doing this at once could both read 2.
     */
    public static void incrementInformationAlertCount(Context con, String alertType) {

        SharedPreferences promotionsPref = con.getSharedPreferences("AlertCounts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        int bookingAlertCount = getInformationAlertCount(con, alertType);
        editor.putInt("AlertCount" + alertType, ++bookingAlertCount);
        editor.commit();
    }

    /**
     * Each alert type has its own key, "AlertCount" plus the type, and starts at 0.
     */
    public static int getInformationAlertCount(Context con, String alertType) {

        SharedPreferences promotionsPref = con.getSharedPreferences("AlertCounts", Context.MODE_PRIVATE);
        int bookingAlertCount = promotionsPref.getInt("AlertCount" + alertType, 0);

        return bookingAlertCount;
    }

    /**
     * The event is saved as Gson JSON in a file named after the current chain, so favorites from
     * one chain are not seen under another.
     */
    public static void setNextFavoritedEvent(Event event, Context myContext) {

        String nextEventObject = new Gson().toJson(event);
        String chainName = getCurrentChainName(myContext);

        SharedPreferences nextEventPreferences = myContext.getSharedPreferences(chainName + "NextFavoritedEvent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nextEventPreferences.edit();
        editor.putString("NextFavoritedEventIs", nextEventObject);
        editor.commit();
    }

    /**
     * Returns the saved favorite event only if it hasn't started yet; otherwise it returns null
     * but leaves the stored JSON in place.
     */
    public static Event getNextFavoritedEvent(Context myContext) {

        // Removes spaces, dashes and colons to turn the date text into one number. The comparison
        // below follows time order only when both strings share the same layout, largest unit
        // first. Any other characters left in the text make Long.parseLong throw.
        long currentTimeInDevice = Long.parseLong(GymConfig.getInstance().getDateNow().replace(" ", "").replace("-", "").replace(":", ""));
        Event mEvent;
        String chainName = getCurrentChainName(myContext);
        SharedPreferences nextEventPreference = myContext.getSharedPreferences(chainName + "NextFavoritedEvent", Context.MODE_PRIVATE);
        String nextEventString = nextEventPreference.getString("NextFavoritedEventIs", "");

        if (!nextEventString.equals("")) {
            mEvent = new Gson().fromJson(nextEventString, Event.class);
            String eventStartTime = mEvent.getStartDate();

            // The start time equal to now still counts as upcoming because of the >= test.
            if (Long.parseLong(eventStartTime.replace(" ", "").replace("-", "").replace(":", "")) >= currentTimeInDevice) {
                return mEvent;
            } else {
                mEvent = null;
                return mEvent;
            }
        }
        return null;
    }

    /**
     * Keyed by the selected gym's result id, not the chain name; GymManager must already have a
     * selected gym or this throws.
     */
    public static void setNextEvent(Event event, Context myContext) {

        String nextEventObject = new Gson().toJson(event);
        String gymResultId = GymManager.getInstance(myContext).getSelectedGym().getGymResultId();

        SharedPreferences nextEventPreferences = myContext.getSharedPreferences(gymResultId + "NextEvent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nextEventPreferences.edit();
        editor.putString("NextEventIs", nextEventObject);
        editor.commit();
    }

    /**
     * Same upcoming-only rule as getNextFavoritedEvent, but read from the selected gym's file.
     */
    public static Event getNextEvent(Context myContext) {

        long currentTimeInDevice = Long.parseLong(GymConfig.getInstance().getDateNow().replace(" ", "").replace("-", "").replace(":", ""));
        Event mEvent;
        String gymResultId = GymManager.getInstance(myContext).getSelectedGym().getGymResultId();
        SharedPreferences nextEventPreference = myContext.getSharedPreferences(gymResultId + "NextEvent", Context.MODE_PRIVATE);
        String nextEventString = nextEventPreference.getString("NextEventIs", "");

        if (!nextEventString.equals("")) {
            mEvent = new Gson().fromJson(nextEventString, Event.class);
            String eventStartTime = mEvent.getStartDate();

            if (Long.parseLong(eventStartTime.replace(" ", "").replace("-", "").replace(":", "")) >= currentTimeInDevice) {
                return mEvent;
            } else {
                mEvent = null;
                return mEvent;
            }
        }
        return null;
    }

    /**
     * The whole list is stored as one JSON string per chain.
     */
    public static void saveAllgymLocationsToPreference(Context mContext, List<Gym> gymLocations) {

        String allGymLocations = new Gson().toJson(gymLocations);
        String chainName = getCurrentChainName(mContext);

        SharedPreferences nextEventPreferences = mContext.getSharedPreferences(chainName + "allChainGyms", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nextEventPreferences.edit();
        editor.putString("allChainGymLocations", allGymLocations);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing is saved; the ArrayList created first is
     * discarded on every path.
     */
    public static List<Gym> getAllgymLocationsFromPreference(Context myContext) {


        List<Gym> list =  new ArrayList<>();
        String chainName = getCurrentChainName(myContext);
        SharedPreferences nextEventPreference = myContext.getSharedPreferences(chainName + "allChainGyms", Context.MODE_PRIVATE);
        String gymLocationsList = nextEventPreference.getString("allChainGymLocations", "");

        if (!gymLocationsList.equals("")) {
            // A TypeToken is needed so Gson rebuilds a List<Gym> instead of a list of generic
            // maps.
            Type type = new TypeToken<List<Gym>>() {
            }.getType();
            list = new Gson().fromJson(gymLocationsList, type);
            return list;
        }
        return null;
    }

    /**
     * The map must contain "chain_id"; that value names the file and is also pushed into the
     * GymConfig singleton before saving.
     */
    public static void saveChainFeaturesToPreference(HashMap<String, String> chainFeatureMap , Context myContext){

        String chainId = chainFeatureMap.get("chain_id");
        GymConfig.getInstance().chain_ID(chainId);

        SharedPreferences chainFeaturePref = myContext.getSharedPreferences(chainId + "chainFeatures", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chainFeaturePref.edit();

        // Every entry is copied, including chain_id itself. Keys already in the file but absent
        // from the map are left alone, so old features persist.
        for (String key:chainFeatureMap.keySet()) {
            editor.putString(key,chainFeatureMap.get(key));
        }
        editor.commit();

    }


    /**
     * Uses the chain id already set on GymConfig, or else the saved chain id, which is also
     * written back to GymConfig so later calls skip the lookup.
     */
    public static HashMap<String,String> getChainFeaturesFromPreference(Context myContext){

        String chainName = GymConfig.getInstance().getChain_ID();
        if (chainName == null) {
            chainName = getCurrentChainIDFromPreference(myContext);
            GymConfig.getInstance().chain_ID(chainName);
        }
        SharedPreferences preference = myContext.getSharedPreferences(chainName + "chainFeatures", Context.MODE_PRIVATE);
        // getAll returns every stored key, so the map holds exactly what
        // saveChainFeaturesToPreference wrote for this chain id.
        HashMap<String, String> chainFeaturesString = (HashMap<String, String>) preference.getAll();

        return chainFeaturesString;

    }

    /**
     * Save auth token to shared preference
     *
     * @param context
     * @param gymResultId
     * @param authToken
     */
    public static void saveAuthToken(Context context, String gymResultId, String authToken) {
        // The key joins the constant, the QA flag and the gym id, for example "KEY_AUTH_TOKEN" +
        // "false" + "g1" gives "KEY_AUTH_TOKENfalseg1". Tokens for QA and non-QA, and for each
        // gym, are therefore kept apart.
        String authTokenKey = KEY_AUTH_TOKEN + isCurrentDevelopmentSettingsInQA(context) + gymResultId;
        // Goes through SecurePreferences rather than context.getSharedPreferences, unlike the
        // other values in this class, so it must be read back the same way.
        SharedPreferences prefs = new SecurePreferences(context);
        prefs.edit().putString(authTokenKey, authToken).commit();
    }

    /**
     * Get auth token saved to preference
     *
     * @param context
     * @return Authorization token
     */
    public static String getAuthToken(Context context, String gymResultId) {
        String authTokenKey = KEY_AUTH_TOKEN + isCurrentDevelopmentSettingsInQA(context) + gymResultId;
        // Must build the key exactly as saveAuthToken does; changing the QA flag in between
        // returns "" for a token saved under the other setting.
        String value = new SecurePreferences(context).getString(authTokenKey,"");

        return value;
    }

    /**
     * Both the file name and the key inside it are derived from the gym result id.
     */
    public static void saveNotificationDataToPreference(Context myContext, String gymResultId, String notificationData) {

        SharedPreferences chainFeaturePref = myContext.getSharedPreferences(gymResultId + "notificationData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chainFeaturePref.edit();
        editor.putString(gymResultId,notificationData);
        editor.commit();
    }

    /**
     * Returns "" when no notification data has been saved for this gym.
     */
    public static String getNotificationDataFromPreference(Context myContext,String gymResultId){
        SharedPreferences chainFeaturePref = myContext.getSharedPreferences(gymResultId + "notificationData", Context.MODE_PRIVATE);
        String notificationData = chainFeaturePref.getString(gymResultId, "");
        return notificationData;
    }

    /**
     * A null gym is ignored. Otherwise it updates the in-memory Singleton and saves the gym as a
     * one-element JSON list under the current chain name.
     */
    public static void setSelectedGymToPreference(Context myContext,Gym gym){
        if(gym != null){
            Singleton.getInstance().selectedGym = gym;
            List<Gym> selectedGym = new ArrayList<>();
            selectedGym.add(gym);
            String allGymLocations = new Gson().toJson(selectedGym);
            String chainName = getCurrentChainName(myContext);

            SharedPreferences nextEventPreferences = myContext.getSharedPreferences(chainName + "selectedGym", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = nextEventPreferences.edit();
            editor.putString("allSelectedGym", allGymLocations);
            editor.commit();
        }
    }

    /**
     * Reads the one-element list written by setSelectedGymToPreference and returns its first
     * entry, or null when nothing is saved. With no chain name saved, getCurrentChainName returns
     * "", which passes the null check.
     */
    public static Gym getSelectedGymFromPreference(Context myContext){
        List<Gym> list =  new ArrayList<>();
        String chainName = getCurrentChainName(myContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences nextEventPreference = myContext.getSharedPreferences(chainName + "selectedGym", Context.MODE_PRIVATE);
        String gymLocationsList = nextEventPreference.getString("allSelectedGym", "");

        if (!gymLocationsList.equals("")) {
            Type type = new TypeToken<List<Gym>>() {
            }.getType();
            list = new Gson().fromJson(gymLocationsList, type);
            return list.get(0);
        }
        return null;
    }
    /**
     * Saves the whole list as JSON per chain name; calling it again replaces the previous list.
     */
    public static void setHomeScreenImagesToPreference(Context myContext,List<HomeScreenImages> homeScreenImages){
        String allGymLocations = new Gson().toJson(homeScreenImages);
        String chainName = getCurrentChainName(myContext);

        SharedPreferences nextEventPreferences = myContext.getSharedPreferences(chainName + "homeScreenImages", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nextEventPreferences.edit();
        editor.putString("allHomeScreenImages", allGymLocations);
        editor.commit();
    }

    /**
     * Returns null when nothing is saved; otherwise it returns the parsed list as stored, which
     * may be empty.
     */
    public static List<HomeScreenImages> getHomeScreenImagesFromPreference(Context myContext){
        List<HomeScreenImages> homeScreenImages =  new ArrayList<>();
        String chainName = getCurrentChainName(myContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences nextEventPreference = myContext.getSharedPreferences(chainName + "homeScreenImages", Context.MODE_PRIVATE);
        String homeScreenImageList = nextEventPreference.getString("allHomeScreenImages", "");

        if (!homeScreenImageList.equals("")) {
            Type type = new TypeToken<List<HomeScreenImages>>() {
            }.getType();
            homeScreenImages = new Gson().fromJson(homeScreenImageList, type);
            return homeScreenImages;
        }
        return null;
    }

    /**
     * A null event is still wrapped and saved as a one-element list.
     */
    public static void setSelectedEventToPreference(Event event,Context myContext){
            List<Event> selectedEvent = new ArrayList<>();
            selectedEvent.add(event);
            String allEvents = new Gson().toJson(selectedEvent);
            String chainName = getCurrentChainName(myContext);

            SharedPreferences nextEventPreferences = myContext.getSharedPreferences(chainName + "selectedEvent", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = nextEventPreferences.edit();
            editor.putString("allselectedEvent", allEvents);
            editor.commit();
        }

        /**
         * Returns the first element of the saved list, or null when nothing has been saved for
         * this chain.
         */
        public static Event getSelectedEventFromPreference(Context myContext){
            List<Event> eventArrayList =  new ArrayList<>();
            String chainName = getCurrentChainName(myContext);
            if(chainName == null)
                chainName = GymConstants.chainName;
            SharedPreferences nextEventPreference = myContext.getSharedPreferences(chainName + "selectedEvent", Context.MODE_PRIVATE);
            String events = nextEventPreference.getString("allselectedEvent", "");

            if (!events.equals("")) {
                Type type = new TypeToken<List<Event>>() {
                }.getType();
                eventArrayList = new Gson().fromJson(events, type);
                return eventArrayList.get(0);
            }
            return null;
        }

    /**
     * Null or empty names are ignored, so the last valid chain name stays in effect for every
     * chain-scoped file in this class.
     */
    public static void setCurrentChainName(Context mContext, String chainName) {
        if (chainName != null && !chainName.equals("")) {
            SharedPreferences promotionsPref = mContext.getSharedPreferences("ChainName", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = promotionsPref.edit();
            editor.putString("CurrentChainName", chainName);
            editor.commit();
        }
    }

    /**
     * Returns "" when no chain name has been saved; chain-scoped files then use only their suffix
     * as the name.
     */
    public static String getCurrentChainName(Context mContext) {

        SharedPreferences promotionsPref = mContext.getSharedPreferences("ChainName", Context.MODE_PRIVATE);
        String currentChainName = promotionsPref.getString("CurrentChainName", "");

        return currentChainName;
    }

    /**
     * The chain name is used twice, in the file name and as the key inside it.
     */
    public static void saveHomeTilesToPreference(String homeTilesListJson,Context myContext){
        String chainName = getCurrentChainName(myContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences chainFeaturePref = myContext.getSharedPreferences(chainName + "homeTileList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chainFeaturePref.edit();
        editor.putString(chainName, homeTilesListJson);
        editor.commit();
    }

    /**
     * Returns "" when no tiles JSON is saved for this chain.
     */
    public static String getHomeTilesFromPreference(Context myContext){
        String chainName = getCurrentChainName(myContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences chainFeaturePref = myContext.getSharedPreferences(chainName + "homeTileList", Context.MODE_PRIVATE);
        String homeTilesJson = chainFeaturePref.getString(chainName, "");

        return homeTilesJson;
    }
    /**
     * Every chain shares one file; the chain name is part of the key instead.
     */
    public static void setTallestHomeScreenImageHeight(int imageHeight, Context context){

        String chainName = getCurrentChainName(context);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences promotionsPref = context.getSharedPreferences("homeScreenImagesHeight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        editor.putInt(chainName + "CurrenthomeScreenImagesHeight", imageHeight);
        editor.commit();
    }

    /**
     * Returns 0 when no height has been saved for the current chain.
     */
    public static int getTallestHomeScreenImageHeight(Context mContext) {
        String chainName = getCurrentChainName(mContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences promotionsPref = mContext.getSharedPreferences("homeScreenImagesHeight", Context.MODE_PRIVATE);

        int homeScreenImageHeight = promotionsPref.getInt(chainName + "CurrenthomeScreenImagesHeight",0);

        return homeScreenImageHeight;
    }

    /**
     * Stores the value under the width key, in a separate file from the height.
     */
    public static void setTallestHomeScreenImageWidth(int imageHeight, Context context){

        String chainName = getCurrentChainName(context);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences promotionsPref = context.getSharedPreferences("homeScreenImagesWidth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        editor.putInt(chainName + "CurrenthomeScreenImagesWidth", imageHeight);
        editor.commit();
    }

    /**
     * Returns 0 when no width has been saved for the current chain.
     */
    public static int getTallestHomeScreenImageWidth(Context mContext) {
        String chainName = getCurrentChainName(mContext);
        if(chainName == null)
            chainName = GymConstants.chainName;
        SharedPreferences promotionsPref = mContext.getSharedPreferences("homeScreenImagesWidth", Context.MODE_PRIVATE);

        int homeScreenImageHeight = promotionsPref.getInt(chainName + "CurrenthomeScreenImagesWidth",0);

        return homeScreenImageHeight;
    }

    /**
     * Each category becomes a string-set entry; categories already saved but missing from the map
     * are kept.
     */
    public static void saveCategorySubcategoryMapToPref(Context myContext, HashMap<String,Set<String>> categorySubcategoryMap ){
        SharedPreferences chainFeaturePref = myContext.getSharedPreferences("categorySubcategoryList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chainFeaturePref.edit();
        for (String key:categorySubcategoryMap.keySet()) {
            editor.putStringSet(key,categorySubcategoryMap.get(key));
        }
        editor.commit();
    }

    /**
     * Set while a background save is pending; calls arriving then are dropped rather than queued,
     * so only the first of two quick saves is written.
     */
    private static boolean isSaveGymConfigurationRunning = false;
    /**
     * Returns null when context is null or no configuration JSON is stored; it also refreshes the
     * shared gymConfigPref handle.
     */
    public static GymConfig getGymConfigurationFromPreference(Context context){

       GymConfig gymConfigInstance = null;
       if (context != null){
           gymConfigPref = context.getSharedPreferences("gymConfiguration", Context.MODE_PRIVATE);
           String json = gymConfigPref.getString("gymConfigurationString",null);

           if (json != null){
               gymConfigInstance = new Gson().fromJson(json, GymConfig.class);
           }
       }

        return gymConfigInstance;
    }

    public static void saveGymConfigurationToPreference(Context context,GymConfig instance){
        try {
            // The guard check and the flag set happen on the calling thread before the task is
            // queued, which keeps a second call from starting another save.
            if (!isSaveGymConfigurationRunning && context != null) {
                isSaveGymConfigurationRunning = true;
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the preferences file lazily when the reader hasn't already cached
                        // the handle.
                        if (gymConfigPref == null)
                            gymConfigPref = context.getSharedPreferences("gymConfiguration", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = gymConfigPref.edit();
                        // The JSON is built on the background thread, so it captures the
                        // instance's state at that moment, not at the time of the call.
                        String json = new Gson().toJson(instance);
                        editor.putString("gymConfigurationString", json);
                        // apply() updates the in-memory preferences at once and writes to disk
                        // asynchronously.
                        editor.apply();
                        // Cleared only after this task runs; until then, any other save request is
                        // skipped.
                        isSaveGymConfigurationRunning = false;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A null or empty gym id skips the save; the bitmap is stored as a Base64 string encoded by
     * ImageUtil.encodeTobase64.
     */
    public static void saveCurrentUserImage(Context mContext,String gymResultId, Bitmap bitmap) {
        if (gymResultId != null && !gymResultId.equals("")) {
            SharedPreferences promotionsPref = mContext.getSharedPreferences("userImage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = promotionsPref.edit();
            editor.putString(gymResultId + "CurrentUserImage", ImageUtil.encodeTobase64(bitmap));
            editor.commit();
        }
    }

    /**
     * Returns null when no image is stored for this gym; BitmapFactory.decodeByteArray also
     * returns null if the bytes can't be decoded.
     */
    public static Bitmap getCurrentUserImage(Context mContext, String gymResultId) {
        Bitmap bitmap;
        SharedPreferences promotionsPref = mContext.getSharedPreferences("userImage", Context.MODE_PRIVATE);
        String currentuserImage = promotionsPref.getString(gymResultId + "CurrentUserImage", "");
        if (!currentuserImage.equals("")) {
            // Flag 0 is Base64.DEFAULT, which has to match the encoding used when the image was
            // saved.
            byte[] decodedByte = Base64.decode(currentuserImage, 0);
            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } else
            bitmap = null;

        return bitmap;
    }

    /**
     * Returns 0 until a retry count has been stored.
     */
    public static int getAutoRecoveryRetryCount(Context context){
        SharedPreferences prefs = context.getSharedPreferences("autoRecoveryCount", Context.MODE_PRIVATE);
        int recoveryCount =   prefs.getInt("auto_recovery_count",0);

        return recoveryCount;
    }

    /**
     * Overwrites the count; any incrementing or resetting is left to the caller.
     */
    public static void setAutoRecoveryRetryCount(int autoRecoveryCount, Context context){
        SharedPreferences prefs = context.getSharedPreferences("autoRecoveryCount", Context.MODE_PRIVATE);
        prefs.edit().putInt("auto_recovery_count", autoRecoveryCount).commit();
    }

    /**
     * Tracks unread notifications as a set of ids per gym, so adding an id already present doesn't
     * raise the count: {a,b} plus b is still 2.
     */
    public static void incrementNotificationsCount(String gymResultID, String notificationId, Context context) {
        SharedPreferences notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // Copies the returned set before changing it, because Android requires that the set
        // returned by getStringSet not be modified.
        Set<String> notificationIDSet = new HashSet<String>(notificationPrefs.getStringSet(gymResultID + "unReadNotificationsSet", new HashSet<String>()));
        notificationIDSet.add(notificationId);
        SharedPreferences.Editor editor = notificationPrefs.edit();
        editor.putStringSet(gymResultID + "unReadNotificationsSet", notificationIDSet);
        editor.commit();

    }

    /**
     * Empties both this gym's set and the shared "allunReadNotificationsSet".
     */
    public static void clearNotificationsCount(String gymResultID, Context context){
        SharedPreferences notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = notificationPrefs.edit();
        editor.putStringSet(gymResultID + "unReadNotificationsSet", new HashSet<String>());
        editor.putStringSet("allunReadNotificationsSet", new HashSet<String>());
        editor.commit();
    }

    /**
     * Counts the union of this gym's set and the shared set, so an id in both counts once: {1,2}
     * and {2,3} give 3.
     */
    public static int getNotificationsCount(Context mContext,String gymResultID) {
        SharedPreferences notificationPrefs = mContext.getSharedPreferences("notifications", Context.MODE_PRIVATE);

        Set<String> notificationIDSet = new HashSet<>();
        notificationIDSet.addAll(notificationPrefs.getStringSet(gymResultID + "unReadNotificationsSet",notificationIDSet));
        notificationIDSet.addAll(notificationPrefs.getStringSet("allunReadNotificationsSet",notificationIDSet));

        return notificationIDSet.size();
    }



    /**
     * Returns 0 when no notification has been marked as seen for this gym.
     */
    public static int getLastSeenNotificationID(Context mContext,String gymResultId){

        SharedPreferences notificationPrefs = mContext.getSharedPreferences("lastSeenNotifications", Context.MODE_PRIVATE);
        int notificationID = notificationPrefs.getInt(gymResultId + "lastSeenNotificationID",0);

        return notificationID;
    }

    public static void setLastSeenNotificationID(Context mContext,String gymResultId, int lastSavedNotificationId){

        SharedPreferences notificationPrefs = mContext.getSharedPreferences("lastSeenNotifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationPrefs.edit();
        editor.putInt(gymResultId + "lastSeenNotificationID",lastSavedNotificationId);
        editor.commit();
    }

    /**
     * The latitude is kept as the caller's string, not as a number.
     */
    public static void setLastKnownLatitudeInPreference(String latitude, Context context) {

        SharedPreferences promotionsPref = context.getSharedPreferences("LastKnownLatitude", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        editor.putString("Latitude", latitude);
        editor.commit();
    }

    /**
     * Defaults to "0.0", so an unknown position reads as 0.0; a stored string that isn't a number
     * makes parseDouble throw.
     */
    public static Double getLastKnownLatitudeFromPreference(Context mContext) {

        SharedPreferences promotionsPref = mContext.getSharedPreferences("LastKnownLatitude", Context.MODE_PRIVATE);
        String lastKnownLatitude = promotionsPref.getString("Latitude", "0.0");
        double latitude = Double.parseDouble(lastKnownLatitude);
        return latitude;
    }
    /**
     * Stored in its own file, separate from the latitude, so the two values are written
     * independently.
     */
    public static void setLastKnownLongitudeInPreference(String longitude, Context context) {

        SharedPreferences promotionsPref = context.getSharedPreferences("LastKnownLongitude", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = promotionsPref.edit();
        editor.putString("Longitude", longitude);
        editor.commit();
    }

    /**
     * Same rule as the latitude getter: "0.0" when unset, and an exception if the stored text
     * can't be parsed.
     */
    public static Double getLastKnownLongitudeFromPreference(Context mContext) {

        SharedPreferences promotionsPref = mContext.getSharedPreferences("LastKnownLongitude", Context.MODE_PRIVATE);
        String lastKnownLongitude = promotionsPref.getString("Longitude", "0.0");
        double longitude = Double.parseDouble(lastKnownLongitude);
        return longitude;
    }
}
