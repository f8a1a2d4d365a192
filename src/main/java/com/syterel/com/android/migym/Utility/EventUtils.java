package com.syterel.com.android.migym.Utility;

import android.text.TextUtils;

import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

/**
 * Rules about a class (Event) shared by the schedule lists and the class detail screens.
 */
public class EventUtils {

    private EventUtils() {
    }

    /**
     * A class can be booked from the app when it has an external reservation link (booking then
     * opens that link), or when the class itself is bookable and the location has booking
     * enabled in its configuration.
     */
    public static boolean isEventBookable(GymConfig gymConfig, Event event) {
        if (event == null) {
            return false;
        }
        // An external reservation link is enough on its own. The class's bookable flag and the
        // configuration are not checked, so even a null config gives true.
        if (!TextUtils.isEmpty(event.getReserve_Class())) {
            return true;
        }
        // A null configuration means the class is not bookable.
        return event.isBookable() && gymConfig != null && gymConfig.isLocationFeatureBookingEnabled();
    }
}
