/*
 * Starts the splash with the launch count one short of APP_LAUNCH_COUNT, so this launch shows the
 * rate prompt, then checks each of its three buttons. launchUntilPrompt builds the splash, keeps
 * its controller for a later relaunch and waits up to 60 s for a showing dialog that has the rater
 * button. stored reads a long counter from a named shared preferences file. Contact Us and Rate
 * both move the apprater counter to 6, while Ask Me Later sets it to ASK_ME_LATER_COUNT and the
 * update counter to 0.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chain's config enables the feedback flow (feedback_flow_enabled); on the launch whose
 * count reaches APP_LAUNCH_COUNT the splash offers "Contact us / Rate / Ask me later" before it
 * moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class MiGymRatePromptTest {

	private Context context;

	@Before
	public void pointAtStandIn() {
		StandIn.pointAppAtStandIn();
		context = RuntimeEnvironment.getApplication();
		// Four earlier launches: this one is the fifth (GymConstants.APP_LAUNCH_COUNT).
		Preferences.setLaunchNumber(context, GymConstants.APP_LAUNCH_COUNT - 1);
	}

	/**
	 * Kept so the second half of the rate test can pause, stop and destroy the first splash before
	 * launching another.
	 */
	private ActivityController<MiGym> controller;

	/**
	 * The splash is passed back through the one-element array because the method already returns
	 * the dialog. The wait looks for btn_app_rater, so another dialog showing first is not taken
	 * for the prompt.
	 */
	private Dialog launchUntilPrompt(Activity[] splash) {
		controller = Robolectric.buildActivity(MiGym.class).setup();
		splash[0] = controller.get();
		assertTrue("no rate prompt", Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_app_rater) != null, 60000));
		return ShadowDialog.getLatestDialog();
	}

	private long stored(String file, String key) {
		SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// Long.MIN_VALUE comes back for a missing key, so an unset counter fails the equality
		// checks instead of reading as 0.
		return prefs.getLong(key, Long.MIN_VALUE);
	}

	@Test
	public void fifthLaunchOffersTheFeedbackFlowAndContactUsOpensFeedback() {
		Activity[] splash = new Activity[1];
		Dialog prompt = launchUntilPrompt(splash);

		// The visible texts are used as the failure message, so a mismatch shows what the prompt
		// actually held.
		assertTrue(Screens.visibleTexts(prompt).toString(), Screens.visibleTexts(prompt).contains(
				"MiGym " + context.getString(R.string.feedback_flow_content)));
		assertTrue(Screens.visibleTexts(prompt).contains("[Contact Us]"));
		assertTrue(Screens.visibleTexts(prompt).contains("[Rate on Google Play]"));
		assertTrue(Screens.visibleTexts(prompt).contains("[Ask Me Later]"));
		// The start-up waits for the answer.
		assertNull(shadowOf(splash[0]).peekNextStartedActivity());

		prompt.findViewById(R.id.btn_contact_us).performClick();
		Intent next = Screens.waitForNextScreen(splash[0], 5000);
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		// Contact Us finishes the splash and opens the feedback screen instead.
		assertTrue(splash[0].isFinishing());
		assertFalse(prompt.isShowing());
		// Answered: the counters move past the prompt.
		assertEquals(6, stored("apprater", "launch_count"));
		assertEquals(3, stored("appupdate", "launch_count_update"));
	}

	@Test
	public void rateOpensTheStoreAndStartUpGoesOnWhenBack_askMeLaterGoesOnAtOnce() {
		Activity[] splash = new Activity[1];
		Dialog prompt = launchUntilPrompt(splash);
		prompt.findViewById(R.id.btn_app_rater).performClick();

		// The store is started for a result, and start-up waits until that result comes back.
		ShadowActivity.IntentForResult store = shadowOf(splash[0]).getNextStartedActivityForResult();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("market://details?id=" + context.getPackageName(), store.intent.getDataString());
		assertFalse(prompt.isShowing());
		assertEquals(6, stored("apprater", "launch_count"));

		// Back from the store: the start-up continues to the location chooser.
		shadowOf(splash[0]).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		Intent next = Screens.waitForNextScreen(splash[0], 60000);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());

		// "Ask me later" on another fifth launch: no store, the start-up goes on, the counter
		// starts again from ASK_ME_LATER_COUNT.
		controller.pause().stop().destroy();
		Preferences.setLaunchNumber(context, GymConstants.APP_LAUNCH_COUNT - 1);
		prompt = launchUntilPrompt(splash);
		prompt.findViewById(R.id.btn_ask_later).performClick();
		next = Screens.waitForNextScreen(splash[0], 60000);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GymConstants.ASK_ME_LATER_COUNT, stored("apprater", "launch_count"));
		assertEquals(0, stored("appupdate", "launch_count_update"));
	}
}
