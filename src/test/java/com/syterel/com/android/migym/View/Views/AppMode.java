package com.syterel.com.android.migym.View.Views;



import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;

import org.robolectric.RuntimeEnvironment;

/**
 * The app mode a test runs (the plist asset the app reads, as the run's setting migym.config chooses
 * for bin/start) and the device these tests need: location permission and a position.
 */
final class AppMode {
	private AppMode() {
	}

	/** The aggregate app: Config.plist's SELECT_APP "AggregateApp" (assets/AggregateApp.plist). */
	static void aggregate() {
		// A static field: it stays set for later tests in this JVM until restore() runs.
		GymConstants.CONFIG_PLIST = "AggregateApp.plist";
	}

	/** Back to the single-chain app for the tests that follow in this JVM. */
	static void restore() {
		GymConstants.CONFIG_PLIST = "Config.plist";
		// Restore also clears SELECT_APP and isQA, not just the plist name.
		GymConstants.SELECT_APP = "";
		GymConstants.isQA = false;
		forgetDevicePosition();
	}

	/** The app keeps the device position in its GymManager singleton: unknown again (read from the preferences). */
	static void forgetDevicePosition() {
		try {
			GymManager manager = GymManager.getInstance(RuntimeEnvironment.getApplication());
			// Both fields are private and are nulled by reflection. A rename makes this throw
			// IllegalStateException.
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
