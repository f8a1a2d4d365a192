/*
 * Opens the Book it screen from the home tiles and checks that the services are listed in order,
 * Massage before Personal training. It then checks that the second service's Website, Email and
 * Call buttons each start an intent carrying that service's data: a page view, a mail chooser and
 * a dial.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Book it tile lists the gym's bookable services from the stand-in, each with its site, mail and call. */
@RunWith(RobolectricTestRunner.class)
public class BookItActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void eachServiceOpensItsSiteMailsOrDials() {
		Activity home = Screens.launchToHome(2);
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Book it", 1), 20000));
		// The intent the tile starts is opened as its own activity, so the rest of the test works
		// on the Book it screen.
		Activity bookIt = Screens.open(Screens.waitForNextScreen(home, 10000));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(bookIt).contains("Personal training"), 10000));
		List<String> texts = Screens.visibleTexts(bookIt);
		assertTrue(texts.toString(), texts.indexOf("Massage") < texts.indexOf("Personal training"));

		// the second service's three buttons
		assertTrue(Screens.tap(bookIt, "Website", 2));
		// The page, subject and number checked here all belong to Personal training, the second
		// service listed.
		assertEquals(StandIn.BASE + "pages/service?name=pt", Screens.waitForNextScreen(bookIt, 2000).getDataString());

		// The mail is wrapped in a chooser. The ACTION_SEND intent sits in EXTRA_INTENT, addressed
		// to the service and with the service name as its subject.
		assertTrue(Screens.tap(bookIt, "Email", 2));
		Intent chooser = Screens.waitForNextScreen(bookIt, 2000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("pt@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Personal training", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The number is dialled, not called, so ACTION_DIAL with a tel: URI is expected.
		assertTrue(Screens.tap(bookIt, "Call", 2));
		Intent dial = Screens.waitForNextScreen(bookIt, 2000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550101", dial.getDataString());
	}
}
