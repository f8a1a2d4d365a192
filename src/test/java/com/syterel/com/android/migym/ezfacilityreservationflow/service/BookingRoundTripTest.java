package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.UserDeatils;
import com.syterel.com.android.migym.reservationflow.service.LoginService;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 8: a round trip against the stand-in through the app's own services and DAOs: log in
 * (LoginService/LoginDAO), book a class of the schedule (EZFacilityMindbodyBookClassService/DAO),
 * and the bookings list (EZFacilityMindbodyReservationListService/EZFacilityMindbodyResultListDAO)
 * then holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingRoundTripTest {

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
	}

	private static JSONArray sessions(Object response) throws JSONException {
		return new JSONObject(response.toString()).getJSONArray("sessions");
	}

	@Test
	public void loginThenBookTheClassAndTheBookingsListShowsIt() throws JSONException {
		// The app's own start sets the chain and the selected gym that the DAOs read.
		Activity home = Screens.launchToHome(1);
		String gym = Preferences.getSelectedGymIDFromPreference(home);

		UserDeatils[] user = new UserDeatils[1];
		LoginService login = new LoginService(home, "ann.lee", "Passw0rd1", gym);
		login.addObserver((o, data) -> user[0] = (UserDeatils) data);
		login.authenticateUser("ann.lee", "Passw0rd1", gym);
		assertTrue(Screens.waitFor(() -> user[0] != null, 30000));
		assertFalse(user[0].isErrorResponse);
		assertEquals("SUCCESS", user[0].statusCode);
		assertEquals("m1", user[0].remotUserId);
		// As the login screen does with its answer.
		Preferences.saveAuthToken(home, gym, user[0].user_auth_token);

		Object[] schedule = new Object[1];
		EZFacilityMindbodyReservationListService list = new EZFacilityMindbodyReservationListService(home);
		list.addObserver((o, data) -> schedule[0] = data);
		list.getEventListWithoutFilter(false);
		assertTrue(Screens.waitFor(() -> schedule[0] != null, 30000));
		String eventId = null;
		JSONArray all = sessions(schedule[0]);
		for (int i = 0; i < all.length() && eventId == null; i++) {
			JSONObject s = all.getJSONObject(i);
			if ("BOOKABLE".equals(s.getString("event_booking_status")) && s.getBoolean("bookable") && s.getDouble("price") == 0) {
				eventId = s.getString("event_id");
			}
		}
		assertNotNull("no free class open for booking at " + gym, eventId);

		MindbodyBookClass[] booked = new MindbodyBookClass[1];
		EZFacilityMindbodyBookClassService book = new EZFacilityMindbodyBookClassService(home);
		book.addObserver((o, data) -> booked[0] = (MindbodyBookClass) data);
		book.bookClass(eventId, gym);
		assertTrue(Screens.waitFor(() -> booked[0] != null, 30000));
		assertFalse(booked[0].isErrorResponse);
		assertEquals("SUCCESS", booked[0].statusCode);

		Object[] bookings = new Object[1];
		EZFacilityMindbodyReservationListService mine = new EZFacilityMindbodyReservationListService(home);
		mine.addObserver((o, data) -> bookings[0] = data);
		mine.getBookedEventsList();
		assertTrue(Screens.waitFor(() -> bookings[0] != null, 30000));
		JSONArray rows = sessions(bookings[0]);
		assertEquals(1, rows.length());
		assertEquals(eventId, rows.getJSONObject(0).getString("event_id"));
		assertEquals("BOOKED", rows.getJSONObject(0).getString("event_booking_status"));
	}
}
