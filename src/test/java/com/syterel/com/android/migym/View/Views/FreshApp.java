package com.syterel.com.android.migym.View.Views;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import java.lang.reflect.Field;

/**
 * Each test method starts from a freshly installed app: Robolectric gives every test a new
 * application, but the app's singletons (GymManager with the screen it thinks is running and the
 * old application's database, MasterDAO, GymConfig) would outlive the previous test in the same
 * JVM. They are dropped here, so the launch builds them again, as on a device after a restart.
 */
public final class FreshApp {
	private FreshApp() {
	}

	public static void start() {
		// Screens from the previous test are closed first, before any singleton is dropped or
		// rebuilt.
		Screens.closeAll();
		FreshAppState.reset();
		clearGymConfig();
		GymManager.CURRENT_OPEN_ACTIVITY = "";
		StandIn.pointAppAtStandIn();
		System.setProperty("migym.testRun", "true"); // the app's test branch (TestUtils), as in Screens.launchToHome
	}

	private static void clearGymConfig() {
		try {
			// GymConfig is not in FreshAppState's list. It is cleared by its private field name,
			// so renaming that field fails every test here with IllegalStateException.
			Field f = GymConfig.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
