package com.syterel.com.android.migym.socialmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J25: the Check in tile's share chooser hands the message to Twitter's composer and Foursquare's sign-in (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CheckInShareTest {

	@Before
	public void pointAtStandIn() {
		com.syterel.com.android.migym.View.Views.FreshApp.start();
	}

	private static AlertDialog chooser(Activity home) {
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "Check in", 1), 20000));
		Screens.waitFor(() -> false, 300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void checkInChooserSharesToTwitterAndFoursquare() {
		Activity home = Screens.launchToHome(1);
		AlertDialog dialog = chooser(home);
		CharSequence[] items = shadowOf(dialog).getItems();
		assertTrue(Arrays.asList(items).containsAll(Arrays.asList("Facebook", "Twitter", "Foursquare")));

		// Twitter: the composer's share intent carries the tile's message
		shadowOf(dialog).clickOnItem(1);
		Intent tweet = Screens.waitForNextScreen(home, 5000);
		assertNotNull(tweet);
		Intent send = Intent.ACTION_CHOOSER.equals(tweet.getAction())
				? (Intent) tweet.getParcelableExtra(Intent.EXTRA_INTENT) : tweet;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Working out at MiGym"));

		// Foursquare, not signed in yet: its sign-in page (answered by the stand-in) opens first
		AlertDialog again = chooser(home);
		shadowOf(again).clickOnItem(2);
		Screens.waitFor(() -> false, 300);
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		WebView page = findWebView(signIn.getWindow().getDecorView());
		assertNotNull(page);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(FoursquareAppUrls.auth() + "authenticate?client_id="));
	}

	private static WebView findWebView(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static final class FoursquareAppUrls {
		static String auth() {
			return com.syterel.com.android.migym.socialmedia.foursquare.FoursquareApp.AUTH_URL;
		}
	}
}
