package com.syterel.com.android.migym.View.Views;

import android.app.Application;

import com.syterel.com.android.migym.Utility.Foreground;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes (and their static singletons) loaded from one test to the
 * next while each test gets a new Application. This drops the singletons that hold the previous
 * test's context or screens, so a test starts as a fresh launch of the app does.
 */
public final class FreshAppState {
	private FreshAppState() {
	}

	public static void reset() {
		// The classes are named by string, so a renamed class or field fails at run time in
		// reset(), not at compile time.
		clear("com.syterel.com.android.migym.Business.GymManager", "instance");
		clear("com.syterel.com.android.migym.Data.DAO.MasterDAO", "masterDAO");
		clear("com.syterel.com.android.migym.Business.SearchManager", "searchManager");
		clear("com.syterel.com.android.migym.View.Views.HomeActivity", "tileLayout");
		clear("com.syterel.com.android.migym.View.Views.HomeActivity", "tileScrollView");
		clear("com.syterel.com.android.migym.Utility.Foreground", "instance");
		clear("com.amazonaws.mobile.PushListenerService", "notifManager");
		// what the app's application class does at start, for this test's application
		Foreground.init((Application) RuntimeEnvironment.getApplication());
	}

	private static void clear(String className, String fieldName) {
		try {
			// getDeclaredField finds only fields declared on that class itself, not inherited
			// ones.
			Field f = Class.forName(className).getDeclaredField(fieldName);
			f.setAccessible(true);
			// Each named field must be static. With a null receiver an instance field throws
			// NullPointerException, and that is not wrapped below.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			// The message names the class and field that could not be cleared.
			throw new IllegalStateException(className + "." + fieldName, e);
		}
	}
}
