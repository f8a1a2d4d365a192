package com.syterel.com.android.migym.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.amazonaws.mobile.PushListenerService;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.FreshAppState;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pushes through the GCM stand-in (PushListenerService) and the Parse broadcast (PushReceiver). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@Before
	public void pointAtStandIn() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
	}

	@After
	public void dropAppState() {
		FreshAppState.reset(); // the next test class starts without this test's singletons
	}

	private static Intent gcmMessage(String notificationId, String message) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PushListenerService.class);
		push.putExtra("from", "arn:aws:sns:stand-in");
		push.putExtra("default", message);
		push.putExtra("chainId", "MiGym");
		push.putExtra("gymName", "MiGym_Riverside");
		push.putExtra("gymId", "102");
		push.putExtra("notificationId", notificationId);
		push.putExtra("targetGyms", "[{\"gymId\":\"102\",\"gymName\":\"MiGym_Riverside\"}]");
		return push;
	}

	@Test
	public void pushInBackgroundIsPostedCountedAndShownInTheDrawerThenInForegroundAsksAndOpensTheNotifications() {
		Application app = RuntimeEnvironment.getApplication();
		// No screen is open: the message becomes a system notification and is counted for its gym.
		Robolectric.buildService(PushListenerService.class, gcmMessage("41", "Pool reopens Monday")).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Pool reopens Monday", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(PushNewsInfoActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("push_json").contains("Pool reopens Monday"));
		assertEquals(1, Preferences.getNotificationsCount(app, "102"));

		// The unread count shows as the badge of the drawer's Notifications row.
		Activity home = Screens.launchToHome(1); // Riverside, gym 102
		Button badge = Screens.drawerRow(home, "Notifications").findViewById(R.id.notification_icon);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// In the foreground a Parse push asks first; Yes goes through PushNewsInfoActivity to the notifications.
		Intent parse = new Intent("com.parse.push.intent.RECEIVE");
		parse.putExtra("com.parse.Data", "{\"alert\":\"Sauna open again\",\"chainId\":\"MiGym\",\"gymName\":\"MiGym_Riverside\",\"gymId\":\"102\","
				+ "\"notificationId\":\"42\",\"targetGyms\":[{\"gymId\":\"102\",\"gymName\":\"MiGym_Riverside\"}]}");
		new PushReceiver().onReceive(app, parse);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), ask.getComponent().getClassName());
		Activity pushActivity = Screens.open(ask);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(question).contains(
				"You have a new notification from MiGym_Riverside, do you want to show the notification?"));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent route = Screens.waitForNextScreen(pushActivity, 5000);
		assertEquals(PushNewsInfoActivity.class.getName(), route.getComponent().getClassName());
		Activity router = Screens.open(route);
		Intent target = Screens.waitForNextScreen(router, 5000);
		assertEquals(AdminNotificationActivity.class.getName(), target.getComponent().getClassName());

		// A GCM message while a screen is open goes to PushActivity's question, not to the status bar.
		Robolectric.buildService(PushListenerService.class, gcmMessage("43", "Spin moved to 7pm")).create().startCommand(0, 2);
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertNotNull(asked);
		assertEquals(PushActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(2, Preferences.getNotificationsCount(app, "102"));
	}

	@Test
	public void aParsePushWithNoScreenOpenIsPostedWithItsPayloadAndOnTheFirstChooserAsks() {
		Application app = RuntimeEnvironment.getApplication();
		Intent parse = new Intent("com.parse.push.intent.RECEIVE");
		parse.putExtra("com.parse.Data", "{\"alert\":\"Sauna open again\",\"chainId\":\"MiGym\",\"gymName\":\"MiGym_Riverside\",\"gymId\":\"102\","
				+ "\"notificationId\":\"44\",\"targetGyms\":[{\"gymId\":\"102\",\"gymName\":\"MiGym_Riverside\"}]}");
		// No screen is open: a system notification that opens the push's own payload.
		new PushReceiver().onReceive(app, parse);
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertTrue(opened.getStringExtra("push_json").contains("Sauna open again"));
		// On a first launch's chooser, before any gym is chosen, the push asks, naming its gym.
		Screens.launchToChooser();
		new PushReceiver().onReceive(app, parse);
		Screens.open(shadowOf(app).getNextStartedActivity());
		assertTrue(Screens.visibleTexts((AlertDialog) ShadowDialog.getLatestDialog()).contains(
				"You have a new notification from MiGym_Riverside, do you want to show the notification?"));
	}

	@Test
	public void pagePushesShowTheirPageForAnotherGymOfTheChainAndForTheOpenGym() {
		Application app = RuntimeEnvironment.getApplication();
		com.amazonaws.mobile.AWSMobileClient.setDefaultMobileClient(null); // this app's own push registration
		Screens.launchToHome(1); // Riverside, gym 102
		// a page of another gym of the chain: the app loads that gym, opens it and shows the page
		Activity router = answeredYes(app, "{\"alert\":\"Pool closed\",\"chainId\":\"MiGym\",\"gymName\":\"MiGym_Downtown\",\"gymId\":\"101\",\"page\":\"55\","
				+ "\"targetGyms\":[{\"gymId\":\"101\",\"gymName\":\"MiGym_Downtown\"}]}");
		Intent next = Screens.waitForNextScreen(router, 60000);
		assertEquals(com.syterel.com.android.migym.View.Views.HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(pageShownAfter(Screens.open(next)).contains("The pool is closed for cleaning."));
		assertEquals("101", com.syterel.com.android.migym.Business.GymManager.getInstance(app).getSelectedGym().getGymResultId());
		// the device now gets the pushes of 101 and of the chain, no longer those of 102
		java.util.Set<String> topics = com.amazonaws.mobile.push.PushNotificationPreference.getSubscribedTopics(app);
		assertTrue(topics.toString(), topics.stream().anyMatch(t -> t.endsWith(":adminNotificationChannel-101"))
				&& topics.stream().anyMatch(t -> t.endsWith(":adminNotificationChannel-MiGym"))
				&& topics.stream().noneMatch(t -> t.endsWith(":adminNotificationChannel-102")));
		// a page of the gym now open: Yes goes straight to the news, which shows that page
		router = answeredYes(app, "{\"alert\":\"Hydration\",\"chainId\":\"MiGym\",\"gymName\":\"MiGym_Downtown\",\"gymId\":\"101\",\"page\":\"57\"}");
		assertEquals("<p>Drink before you are thirsty.</p>", pageShownAfter(router));
	}

	/** A Parse push in the foreground answered Yes: the push's router screen. */
	private static Activity answeredYes(Application app, String data) {
		Intent parse = new Intent("com.parse.push.intent.RECEIVE");
		parse.putExtra("com.parse.Data", data);
		new PushReceiver().onReceive(app, parse);
		Activity pushActivity = Screens.open(shadowOf(app).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Screens.open(Screens.waitForNextScreen(pushActivity, 5000));
	}

	/** The screen opens the news, which shows a page in its dialog: that page's content. */
	private static String pageShownAfter(Activity screen) {
		Intent news = Screens.waitForNextScreen(screen, 10000);
		assertEquals(com.syterel.com.android.migym.View.Views.NewsActivity.class.getName(), news.getComponent().getClassName());
		Screens.open(news);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null, 20000));
		return shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}
}
