package com.syterel.com.android.migym.Utility;

import android.content.Context;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Brings saved settings from older app versions up to the current format.
 */
public class MigrationUtils {

    private MigrationUtils() {
    }

    /**
     * Older versions saved a favorite class as its bare category name ("Yoga"); the current
     * format is "category\nsubcategory". Each bare category among the favorited classes is
     * replaced by every "category\nsubcategory" entry of the current schedule with that category.
     * Categories with no entry in the schedule are kept as they are. The list passed in is
     * updated, and the My Schedule settings are saved again when anything changed.
     */
    public static void migrateToNewCategorySubcategoryFavorites(Context context, List<String> categorySubcategoryList,
                                                                List<String> favoritedClasses, List<String> favoritedInstructors) {
        if (context == null || categorySubcategoryList == null || favoritedClasses == null || favoritedClasses.isEmpty()) {
            return;
        }
        List<String> migratedClasses = new ArrayList<>();
        boolean changed = false;
        for (String favoritedClass : favoritedClasses) {
            if (favoritedClass == null || favoritedClass.contains("\n")) {
                addOnce(migratedClasses, favoritedClass);
                continue;
            }
            boolean matched = false;
            for (String categorySubcategory : categorySubcategoryList) {
                String category = categorySubcategory.contains("\n")
                        ? categorySubcategory.substring(0, categorySubcategory.indexOf("\n"))
                        : categorySubcategory;
                if (category.equals(favoritedClass.trim())) {
                    addOnce(migratedClasses, categorySubcategory);
                    matched = true;
                }
            }
            if (matched) {
                changed = true;
            } else {
                addOnce(migratedClasses, favoritedClass);
            }
        }
        if (!changed) {
            return;
        }
        favoritedClasses.clear();
        favoritedClasses.addAll(migratedClasses);

        Map<String, String[]> settings = Preferences.getMyScheduleObjects(context);
        if (settings != null && settings.containsKey(Preferences.KEY_MYSCHEDULES_MAP_LOCATIONS)) {
            List<String> locationIds = Arrays.asList(settings.get(Preferences.KEY_MYSCHEDULES_MAP_LOCATIONS));
            Preferences.setMyScheduleObjects(context, locationIds, favoritedInstructors, migratedClasses,
                    Preferences.isOnlyShownFreeClasses(context));
        }
    }

    private static void addOnce(List<String> list, String value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }
}
