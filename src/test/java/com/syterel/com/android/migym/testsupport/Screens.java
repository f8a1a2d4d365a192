package com.syterel.com.android.migym.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.DrawerRow;
import com.syterel.com.android.migym.adapters.DrawerAdapter;
import com.syterel.com.migym.memberme.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: follows the screens it opens, waits for its background work, reads what shows. */
public final class Screens {
	private Screens() {
	}

	/** The screens opened in this JVM that are still running. */
	private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<>();

	/**
	 * Pauses and stops the screens that an earlier test left running (their tile timers and
	 * receivers would go on calling into the app's singletons), as leaving the app would.
	 */
	public static void closeAll() {
		for (ActivityController<? extends Activity> controller : RUNNING) {
			try {
				controller.pause().stop();
			} catch (RuntimeException e) {
				// a screen of an earlier test's application: it is gone with it
			}
		}
		RUNNING.clear();
	}

	private static Activity setUp(ActivityController<? extends Activity> controller) {
		// a screen that has finished is gone once the next one opens, as the system destroys it
		RUNNING.removeIf(running -> {
			if (!running.get().isFinishing()) {
				return false;
			}
			try {
				running.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen of an earlier test's application: it is gone with it
			}
			return true;
		});
		RUNNING.add(controller);
		// setup() takes the screen through create, start, postCreate, resume and visible, so the
		// returned activity is ready to be tapped.
		return controller.setup().get();
	}

	/** Back on the screen, as the system resumes it once the screen above it has finished. */
	public static void comeBackTo(Activity screen) {
		for (ActivityController<? extends Activity> controller : RUNNING) {
			if (controller.get() == screen) {
				// The screen must be paused before it can be resumed. This replays the pause and
				// resume the system performs when a screen returns to the front.
				controller.pause().resume();
			}
		}
	}

	/** Runs the main looper, with the app's background threads, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		// Each round runs everything already posted and then advances the looper clock by 100 ms,
		// so delayed tasks fire. The real 50 ms sleep gives background threads time to progress.
		// The condition is checked at least once, even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait reports failure.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent waitForNextScreen(Activity from, long timeoutMillis) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so each started intent is
		// returned only once. The one-element array carries it out of the lambda. The method
		// returns null on timeout.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** Opens the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			// The intent must name its component class. An implicit intent fails here.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return setUp(Robolectric.buildActivity(type, intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible views of the screen, in layout order (controls marked as such). */
	public static List<String> visibleTexts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	/** The same for a dialog. */
	public static List<String> visibleTexts(android.app.Dialog dialog) {
		List<String> out = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			// EditText and checkable buttons are also TextViews, so the more specific checks come
			// first. Examples: a checked box "Agree" yields "[x] Agree", a clickable "Go" yields
			// "[Go]", and an empty field yields "[field ]".
			if (view instanceof EditText) {
				out.add("[field " + text + "]");
			} else if (view instanceof Checkable) {
				out.add("[" + (((Checkable) view).isChecked() ? "x" : " ") + "] " + text);
			} else if (view.isClickable() && !text.isEmpty()) {
				out.add("[" + text + "]");
			} else if (!text.isEmpty()) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Taps the nth visible view (from 1) that shows the text; false when there is none. */
	public static boolean tap(Activity screen, String text, int nth) {
		return tap(screen.getWindow().getDecorView(), text, nth);
	}

	/** The same within a view (a dialog's: dialog.getWindow().getDecorView()). */
	public static boolean tap(View root, String text, int nth) {
		List<View> found = new ArrayList<>();
		find(root, text, found);
		// nth counts from 1. With nth 0 and at least one match, found.get(-1) throws.
		if (found.size() < nth) {
			return false;
		}
		tap(found.get(nth - 1));
		return true;
	}

	/** From the launcher to the location chooser of a first launch, before any gym is chosen. */
	public static Activity launchToChooser() {
		// the app's test branch (TestUtils): the chooser lists the gyms from GymManager's position, in a fixed order
		System.setProperty("migym.testRun", "true");
		Activity splash = setUp(Robolectric.buildActivity(com.syterel.com.android.migym.View.Views.MiGym.class));
		return open(waitForNextScreen(splash, 60000));
	}

	/** From the launcher to the home screen of the chain's nth gym (as listed by the location chooser). */
	public static Activity launchToHome(int nthGym) {
		Activity chooser = launchToChooser();
		// the chooser lists the gyms once its background work is done, then sorts them by distance
		waitFor(() -> {
			List<View> found = new ArrayList<>();
			find(chooser.getWindow().getDecorView(), "Go", found);
			return found.size() >= nthGym;
		}, 60000);
		// At least nthGym gyms are now listed. The extra half second lets the distance sort
		// finish, so "Go" number nthGym points at the gym in its final position.
		waitFor(() -> false, 500);
		if (!tap(chooser, "Go", nthGym)) {
			throw new IllegalStateException("the location chooser shows no gym " + nthGym);
		}
		return open(waitForNextScreen(chooser, 30000));
	}

	private static void find(View view, String text, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The whole trimmed text must match, ignoring case. A view that merely contains the text
		// does not count.
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), text, found);
			}
		}
	}

	/** Taps the view, or the nearest parent that takes the tap; a list row is tapped through its list. */
	public static void tap(View view) {
		View v = view;
		// Rows inside an AdapterView usually take no click themselves. Such a row is clicked
		// through its list at its own position. If no ancestor is clickable, the view itself gets
		// performClick.
		while (v != null && !v.isClickable()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		(v == null ? view : v).performClick();
	}

	/** Taps the drawer row with the name, as a user does after opening the drawer. */
	public static Intent tapDrawerRow(Activity screen, String name) {
		// The adapter builds the row anew, detached from the screen. The click goes to the
		// listener the adapter put on its inner layout.
		drawerRow(screen, name).findViewById(R.id.drawerLinearLayout).performClick();
		return waitForNextScreen(screen, 10000);
	}

	/** The drawer row with the name, as the drawer shows it. */
	public static View drawerRow(Activity screen, String name) {
		ListView drawer = findDrawer(screen.getWindow().getDecorView());
		DrawerAdapter adapter = (DrawerAdapter) drawer.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The first row whose name matches exactly is used. A missing row fails the test
			// instead of returning null.
			if (name.equals(((DrawerRow) adapter.getItem(i)).name)) {
				return adapter.getView(i, null, drawer);
			}
		}
		throw new AssertionError("no drawer row " + name);
	}

	/** Types the text into the screen's field with the id, as a user does: the field takes the focus, then leaves it. */
	public static void type(Activity screen, int id, String text) {
		type((EditText) screen.findViewById(id), text);
	}

	/** The same in a dialog. */
	public static void type(android.app.Dialog dialog, int id, String text) {
		type((EditText) dialog.findViewById(id), text);
	}

	private static void type(EditText field, String text) {
		// Focus is taken first and cleared last, so code that reacts when the field loses focus
		// runs as it would for a user.
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
	}

	private static ListView findDrawer(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof DrawerAdapter) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findDrawer(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Location allowed and switched on, with the device at the position (as its GPS last saw it). */
	public static void deviceAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted, and both providers are switched on, so a check for either
		// one passes. The only fix is on the GPS provider.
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
}
