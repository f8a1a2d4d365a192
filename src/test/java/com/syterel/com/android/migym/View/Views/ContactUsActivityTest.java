/*
 * Opens the Contact screen from the home tiles and checks the gym data it shows: name, address,
 * phone lines, mail and opening hours, plus the map page loaded into its WebView. It then taps
 * each entry and checks the intent it starts: a dial with an extension, a mail, the gym's about
 * page, navigation to the address, and the social icons. tapAndGet and tapIcon both tap a view and
 * return the next intent the screen starts.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Contact tile shows the gym's contact data from the stand-in, and each entry acts. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void contactDataShowsAndEachEntryDialsMailsOrOpens() {
		Activity home = Screens.launchToHome(2);
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Contact", 1), 20000));
		Activity contact = Screens.open(Screens.waitForNextScreen(home, 10000));
		List<String> texts = Screens.visibleTexts(contact);
		assertTrue(texts.toString(), texts.contains("MiGym_Downtown"));
		assertTrue(texts.contains("[100 Main Street, Portland, OR 97204]"));
		assertTrue(texts.contains("[Front desk:]"));
		assertTrue(texts.contains("[5550100]"));
		assertTrue(texts.contains("[5550101 ext. 12]"));
		assertTrue(texts.contains("[downtown@migym.test]"));
		assertTrue(texts.contains("Mon-Fri 5am-11pm, Sat-Sun 7am-9pm"));
		// The map comes from a bundled asset page, not from the network.
		assertEquals("file:///android_asset/map/map.html",
				shadowOf((WebView) contact.findViewById(R.id.location_map_view)).getLastLoadedUrl());

		// The extension becomes a comma pause in the dialled number: "5550101 ext. 12" is dialled
		// as 5550101,12.
		Intent dial = tapAndGet(contact, "5550101 ext. 12");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("5550101,12", dial.getData().getSchemeSpecificPart());

		Intent mail = tapAndGet(contact, "downtown@migym.test");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("downtown@migym.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		Intent site = tapAndGet(contact, StandIn.BASE + "pages/about?gym=101");
		assertEquals(StandIn.BASE + "pages/about?gym=101", site.getDataString());

		// The address is handed to navigation with its spaces turned into plus signs.
		Intent navigate = tapAndGet(contact, "100 Main Street, Portland, OR 97204");
		assertEquals("google.navigation:q=100+Main+Street,+Portland,+OR+97204", navigate.getDataString());

		// the social icons open their pages; the app has YouTube enabled, so its icon opens the in-app channel
		assertEquals(StandIn.BASE + "pages/social?network=facebook", tapIcon(contact, R.id.facebookImage).getDataString());
		assertEquals(StandIn.BASE + "pages/social?network=instagram", tapIcon(contact, R.id.instagramImage).getDataString());
		assertEquals(YoutubeActivity.class.getName(), tapIcon(contact, R.id.youTubeImage).getComponent().getClassName());
	}

	/**
	 * Fails, naming the text, when no view shows it; otherwise it waits, with a 2000 timeout, for
	 * the intent the tap starts.
	 */
	private static Intent tapAndGet(Activity screen, String text) {
		assertTrue("nothing shows " + text, Screens.tap(screen, text, 1));
		return Screens.waitForNextScreen(screen, 2000);
	}

	/**
	 * Asserts that the icon is visible before tapping it, so a hidden icon fails here rather than
	 * showing up later as a missing intent.
	 */
	private static Intent tapIcon(Activity screen, int id) {
		View icon = screen.findViewById(id);
		assertEquals(View.VISIBLE, icon.getVisibility());
		Screens.tap(icon);
		return Screens.waitForNextScreen(screen, 2000);
	}
}
