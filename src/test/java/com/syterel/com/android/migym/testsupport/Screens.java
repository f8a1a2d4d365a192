package com.syterel.com.android.migym.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: follows the screens it opens, waits for its background work, reads what shows. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper, with the app's background threads, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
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
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent waitForNextScreen(Activity from, long timeoutMillis) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** Opens the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			return controller.setup().get();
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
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
}
