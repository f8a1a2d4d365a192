package com.syterel.com.android.migym.start;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The start command (bin/start): launches the app from its launcher activity under Robolectric
 * against the stand-in backend, follows the screens it opens and prints what each shows. The
 * system property "steps" walks on: "tap:TEXT" taps the view showing TEXT ("tap:TEXT#2" the second
 * one), "type:ID=TEXT" types
 * into the field with that id name, "back" presses back, "wait" lets the app work; separated by ';'.
 * Not a test of its own (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalk {

	@Test
	public void walk() {
		StandIn.pointAppAtStandIn();
		// the app mode: which plist asset the run reads (Config.plist: MiGym; AggregateApp.plist: the aggregate app)
		com.syterel.com.android.migym.Config.GymConstants.CONFIG_PLIST = System.getProperty("migym.config", "Config.plist");
		// the device, in both modes: location allowed, a position in Portland
		com.syterel.com.android.migym.testsupport.Screens.deviceAt(45.52, -122.68);
		Activity screen = Robolectric.buildActivity(MiGym.class).setup().get();
		// Settling right after the launch follows the splash's hand-off, so the first step acts on
		// the screen the user would see.
		screen = settle(screen);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			// An empty "steps" splits into one empty string, and ";;" or a trailing ';' give more;
			// all are skipped.
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("\n>>> " + step);
			if (step.startsWith("tap:")) {
				String text = step.substring(4);
				int nth = 1;
				// Only a trailing '#' with digits counts, so "tap:Save#2" taps the second "Save"
				// while "tap:A#B" looks for "A#B"; digits too large for an int throw.
				if (text.matches(".*#\\d+")) {
					nth = Integer.parseInt(text.substring(text.lastIndexOf('#') + 1));
					text = text.substring(0, text.lastIndexOf('#'));
				}
				if (!Screens.tap(screen, text, nth)) {
					System.out.println("    nothing shows \"" + step.substring(4) + "\"");
				}
			} else if (step.startsWith("type:")) {
				// The limit of 2 keeps later '=' in the text ("type:note=a=b" types "a=b");
				// without '=' the field is cleared.
				String[] kv = step.substring(5).split("=", 2);
				// getIdentifier gives 0 for an unknown name, which is never a view id.
				int id = screen.getResources().getIdentifier(kv[0], "id", screen.getPackageName());
				View field = id == 0 ? null : screen.findViewById(id);
				if (field instanceof EditText) {
					((EditText) field).setText(kv.length > 1 ? kv[1] : "");
				} else {
					System.out.println("    no field with id " + kv[0]);
				}
			} else if (step.equals("back")) {
				screen.onBackPressed();
			}
			screen = settle(screen);
		}
	}

	/** Lets the app work, follows the screens it opens, and prints the one that shows. */
	private static Activity settle(Activity screen) {
		// Follows chains of screens (splash, chooser, home); each hop waits up to 8 s, so a
		// settled screen costs at least 8 s.
		while (true) {
			Intent next = Screens.waitForNextScreen(screen, 8000);
			if (next == null) {
				break;
			}
			// An intent without a component (another app's) is not opened, and the walk stays on
			// the current screen.
			if (next.getComponent() == null) {
				System.out.println("    the app hands over to another app: " + next);
				break;
			}
			System.out.println("    opens " + next.getComponent().getShortClassName());
			screen = Screens.open(next);
		}
		// About 1.5 s more for the work a screen starts once it is open.
		Screens.waitFor(() -> false, 1500);
		System.out.println("=== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
		for (String line : Screens.visibleTexts(screen)) {
			System.out.println("    " + line);
		}
		// Only support-library fragments are listed here; plain framework dialogs are caught by
		// the check below.
		for (android.support.v4.app.Fragment f : screen instanceof android.support.v4.app.FragmentActivity
				? ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()
				: java.util.Collections.<android.support.v4.app.Fragment>emptyList()) {
			if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
				System.out.println("    (dialog " + f.getClass().getSimpleName() + ")");
			}
		}
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The latest dialog may have been dismissed already, so only a showing one is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("    (dialog showing)");
			for (String line : Screens.visibleTexts(dialog)) {
				System.out.println("    | " + line);
			}
		}
		return screen;
	}
}
