package com.syterel.com.android.migym.View.Views;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;

import org.robolectric.RuntimeEnvironment;

/**
 * The app mode a test runs (the plist asset the app reads, as the run's setting migym.config chooses
 * for bin/start) and the device these jobs need: location permission and a position.
 */
final class AppMode {
	private AppMode() {
	}

	/** The aggregate app: Config.plist's SELECT_APP "AggregateApp" (assets/AggregateApp.plist). */
	static void aggregate() {
		GymConstants.CONFIG_PLIST = "AggregateApp.plist";
	}

	/** Location allowed and switched on, with the device at the position (as its GPS last saw it). */
	static void deviceAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Back to the single-chain app for the tests that follow in this JVM. */
	static void restore() {
		GymConstants.CONFIG_PLIST = "Config.plist";
		GymConstants.SELECT_APP = "";
		GymConstants.isQA = false;
		forgetDevicePosition();
	}

	/** The app keeps the device position in its GymManager singleton: unknown again (read from the preferences). */
	static void forgetDevicePosition() {
		try {
			GymManager manager = GymManager.getInstance(RuntimeEnvironment.getApplication());
			for (String name : new String[] {"latitude", "longitude"}) {
				java.lang.reflect.Field field = GymManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(manager, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
