/*
 * Checks that a Parse push for a gym of another chain is carried across chains. PushReceiver
 * starts a screen that asks, Yes leads to PushNewsInfoActivity, which starts
 * GymConfigLoadingActivity, which starts the chain's start screen, which then opens the
 * notifications page. Each hop waits for the intent the current activity started and opens it, so
 * the steps must run in this order. Between hops the test reads the GymConfig and GymManager
 * singletons to confirm that both the chain and the gym have switched to the ones named in the
 * push.
 */
package com.syterel.com.android.migym.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.GymConfigLoadingActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.testsupport.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A push for a gym of another chain opens through PushNewsInfoActivity to that chain, that gym and its notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushForAnotherChainTest {

	/**
	 * Starts from FreshApp before the test so the chain and gym singletons checked below begin
	 * from its state.
	 */
	@Before
	public void freshApp() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
	}

	@Test
	public void pushForAGymOfAnotherChainLoadsThatChainAndGymThenShowsTheNotifications() {
		Application app = RuntimeEnvironment.getApplication();
		Activity home = Screens.launchToHome(1); // chain MiGym, Riverside (102)
		Intent parse = new Intent("com.parse.push.intent.RECEIVE");
		parse.putExtra("com.parse.Data", "{\"alert\":\"Boxing moved to 8pm\",\"chainId\":\"Peak_Fitness\",\"gymName\":\"Peak_Fitness_Tacoma\",\"gymId\":\"202\","
				+ "\"notificationId\":\"77\",\"targetGyms\":[{\"gymId\":\"202\",\"gymName\":\"Peak_Fitness_Tacoma\"}]}");
		// The receiver is called directly with the application; the activity it starts is then
		// taken from the application's shadow, where Robolectric records it.
		new PushReceiver().onReceive(app, parse);
		Activity pushActivity = Screens.open(shadowOf(app).getNextStartedActivity());
		// The question names the gym from the payload's gymName, not the gym open on the device.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(question).contains(
				"You have a new notification from Peak_Fitness_Tacoma, do you want to show the notification?"));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent route = Screens.waitForNextScreen(pushActivity, 10000);
		assertEquals(PushNewsInfoActivity.class.getName(), route.getComponent().getClassName());
		new Instrumentation().callActivityOnPause(home); // the system pauses the screen under the new ones

		// another chain: its configuration is loaded from the stand-in
		Activity router = Screens.open(route);
		Intent load = Screens.waitForNextScreen(router, 10000);
		assertNotNull(load);
		assertEquals(GymConfigLoadingActivity.class.getName(), load.getComponent().getClassName());
		Activity loading = Screens.open(load);
		// Loading another chain's configuration gets up to 60 s; a null intent fails with whatever
		// the loading screen shows at that point.
		Intent start = Screens.waitForNextScreen(loading, 60000);
		assertNotNull(Screens.visibleTexts(loading).toString(), start);
		// By the time the next screen is started, the switch must be complete: the chain from the
		// payload's chainId and the selected gym from its gymId.
		assertEquals("Peak_Fitness", GymConfig.getInstance().getCurrentChainName());
		assertEquals("202", GymManager.getInstance(app).getSelectedGym().getGymResultId());
		// the chain's start screen (its default screen is the schedule), with the gym's classes
		assertEquals(SchedulesActivity.class.getName(), start.getComponent().getClassName());
		Activity schedules = Screens.open(start);
		// then the notifications page of the push
		Intent notifications = Screens.waitForNextScreen(schedules, 30000);
		assertNotNull(notifications);
		assertEquals(AdminNotificationActivity.class.getName(), notifications.getComponent().getClassName());
		// The gym's classes are checked on the schedules screen itself, after it has already
		// started the notifications page, with up to 30 s for them to appear.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(schedules).toString().contains("Boxing_Basics"), 30000));
	}
}
