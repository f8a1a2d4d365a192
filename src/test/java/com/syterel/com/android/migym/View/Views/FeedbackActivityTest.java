/*
 * Drives the feedback screen reached from the home screen's Feedback tile. Three incomplete
 * submissions each bring an alert, then a complete one starts an ACTION_SENDTO mail whose
 * recipients, subject and body are checked. Handing that mail back as a result clears the text and
 * shows a thanks dialog. FreshApp.start runs before the test, so the launch rebuilds the app's
 * singletons. The helper send taps the top Send button and reads, then dismisses, the latest
 * alert, so each refusal is checked against its own message.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback from the Feedback tile goes out as a mail to the gym, then thanks the member. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void feedbackNeedsTypeAndTextThenMailsTheGymAndThanks() {
		Activity home = Screens.launchToHome(2);
		// The tap is retried inside waitFor until it returns true or 20000 ms pass, because the
		// tile may be laid out only after the home screen has loaded.
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Feedback", 1), 20000));
		Activity feedback = Screens.open(Screens.waitForNextScreen(home, 10000));
		assertTrue(Screens.visibleTexts(feedback).contains("Please select a feedback type."));

		// nothing chosen, then text without a type, then a type with blank text: each refused
		assertEquals("Please select a feedback type and enter your feedback.", send(feedback));
		((EditText) feedback.findViewById(R.id.feedbackText)).setText("The rowing machine squeaks.");
		assertEquals("Please select a feedback type.", send(feedback));
		Spinner type = feedback.findViewById(R.id.feedbackType);
		// The touch carries the current uptime as both down time and event time and reaches the
		// spinner before setSelection. The short wait after it lets the selection be delivered
		// before the next send.
		long now = SystemClock.uptimeMillis();
		type.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		type.setSelection(1);
		Screens.waitFor(() -> false, 300);
		((EditText) feedback.findViewById(R.id.feedbackText)).setText("   ");
		assertEquals("Please enter your feedback.", send(feedback));
		// None of the three refusals may start an activity, so the queue of started intents is
		// still empty here.
		assertNull(shadowOf(feedback).getNextStartedActivity());

		((EditText) feedback.findViewById(R.id.feedbackText)).setText("The rowing machine squeaks.");
		// Null from send means no alert was showing, so this time the send went through.
		assertNull(send(feedback));
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertNotNull(mail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("feedback@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		assertTrue(subject, subject.contains("MiGym_Downtown ((for: Facility and Equipment))"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("The rowing machine squeaks."));
		assertTrue(body, body.contains("Location: MiGym_Downtown (101)"));

		// back from the mail app: the text is cleared and the thanks dialog shows
		shadowOf(feedback).receiveResult(mail, Activity.RESULT_OK, null);
		Screens.waitFor(() -> false, 300);
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedbackText)).getText().toString());
		android.app.Dialog thanks = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		assertTrue(Screens.visibleTexts(thanks).contains("Thank you for your feedback!"));
	}

	/** Taps Send and returns the alert's message (null when none shows). */
	private static String send(Activity feedback) {
		Screens.tap(feedback.findViewById(R.id.feedbackSendButton_top));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An alert that is no longer showing counts as none, because the latest alert may be one
		// that an earlier call already dismissed.
		if (alert == null || !alert.isShowing()) {
			return null;
		}
		String message = shadowOf(alert).getMessage().toString();
		// Dismissing it makes a later call that raises no new alert see isShowing false and return
		// null, rather than this message again.
		alert.dismiss();
		return message;
	}
}
