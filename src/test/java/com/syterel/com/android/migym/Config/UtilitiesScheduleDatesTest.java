package com.syterel.com.android.migym.Config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.syterel.com.android.migym.Data.datamodels.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The date and time rules the schedule rests on: the backend's date strings (as EventsDAO reads them) to the stored
 * "yyyy-MM-dd HH:mm" form, the shown times, dates and durations, and the time filter labels and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesScheduleDatesTest {

	@Test
	public void backendDatesBecomeTheStoredAndShownForms() {
		Context context = RuntimeEnvironment.getApplication();
		// The stand-in's ISO form keeps its wall-clock time; its offset is shown after the time.
		String stored = Utilities.getFormattedDateStringWithTime("2026-12-14T18:30:00-08:00");
		assertEquals("2026-12-14 18:30", stored);
		// The offset is kept apart for display: "-08:00" gives "GMT-08:00", "Z" gives "GMT", no
		// offset gives "".
		assertEquals("GMT-08:00", Utilities.getTimeOffset("2026-12-14T18:30:00-08:00"));
		assertEquals("GMT", Utilities.getTimeOffset("2026-12-14T18:30:00Z"));
		assertEquals("", Utilities.getTimeOffset("2026-12-14 18:30"));
		// Seconds are dropped, so a space-separated form reaches the same stored form.
		assertEquals("2026-12-14 07:05", Utilities.getFormattedDateStringWithTime("2026-12-14 07:05:00"));
		// Not a date: given back as it is; null: "".
		assertEquals("soon", Utilities.getFormattedDateStringWithTime("soon"));
		assertEquals("", Utilities.getFormattedDateStringWithTime(null));

		// Event reads the stored form back.
		assertEquals(Utilities.getFormattedDateWithTime(stored), Event.getDateFromDateString(stored));

		// The stored time, then shown in the device's 12 or 24 hour format.
		assertEquals("06:30 PM", Utilities.getTimeString(stored, context));
		// TIME_12_24 is the system setting the conversion reads; with "12", 12-hour text is
		// returned unchanged.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		assertEquals("06:30 PM", Utilities.convertScheduleTimeToCurrentDeviceTimeFormat("06:30 PM", context));
		// Midnight stays "12:00 AM" in 12-hour mode.
		assertEquals("12:00 AM", Utilities.convertScheduleTimeToCurrentDeviceTimeFormat("12:00 AM", context));
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		// In 24-hour mode "06:30 PM" becomes "18:30"; empty text stays empty.
		assertEquals("18:30", Utilities.convertScheduleTimeToCurrentDeviceTimeFormat("06:30 PM", context));
		assertEquals("", Utilities.convertScheduleTimeToCurrentDeviceTimeFormat("", context));

		// Headers, date lines and durations of the list and the details.
		assertEquals("December 14", Utilities.getMonthDateFormat(stored));
		assertEquals("Monday, December 14", Utilities.getCategoryDate(stored));
		assertEquals("Mon, Dec 14", Utilities.getStartDate(stored, context));
		// Minutes between start and end: 18:30 to 19:15 is 45; an empty end gives "0".
		assertEquals("45", Utilities.getEventDuration(stored, "2026-12-14 19:15"));
		assertEquals("0", Utilities.getEventDuration(stored, ""));
	}

	@Test
	public void timeFilterLabelsAndTheKeyAClassIsFilteredBy() {
		Context context = RuntimeEnvironment.getApplication();
		String stored = "2026-12-14 18:30";
		// The label MasterDAO builds for a start time, and how the filter list shows it.
		String label = Utilities.getFormattedStringForTimeFilterStartTime(stored) + " - "
				+ Utilities.getFormattedStringForTimeFilterAfterOneHour(stored);
		// The end is the start plus one hour, in 24-hour form.
		assertEquals("18:30 - 19:30", label);
		// 23:30 plus one hour wraps to 00:30; the label carries no day change.
		assertEquals("23:30 - 00:30", Utilities.getFormattedStringForTimeFilterStartTime("2026-12-14 23:30") + " - "
				+ Utilities.getFormattedStringForTimeFilterAfterOneHour("2026-12-14 23:30"));
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		// Each half of the label is converted on its own to the device's 12-hour form.
		assertEquals("06:30 PM - 07:30 PM", Utilities.getConvertedDisplayTimeForTimeFilter(label, context));
		// A class passes the filter when its key is the one TimeFilterAdapter stores for a chosen label: its first two characters.
		assertEquals(label.substring(0, 2), Utilities.getFormattedStringForTimeFilter(stored));
		// The key is the start hour as two digits: 07:45 gives "07", empty gives "".
		assertEquals("07", Utilities.getFormattedStringForTimeFilter("2026-12-14 07:45"));
		assertEquals("", Utilities.getFormattedStringForTimeFilter(""));
	}
}
