package com.syterel.com.android.migym.socialmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.socialmedia.foursquare.FoursquareApp;
import com.syterel.com.android.migym.socialmedia.foursquare.FsqVenue;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Check in tile's share chooser hands the message to Twitter's composer, Facebook's share
 * dialog, and Foursquare: sign-in, token exchange, nearby venues and check-in at the stand-in.
 */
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
	public void checkInChooserSharesToTwitterFacebookAndChecksInOnFoursquare() throws Exception {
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

		// Facebook (nobody signed in, no Facebook app): the served SDK's share dialog opens its own
		// FacebookActivity with the feed web dialog, quoting the app name and the message and linking
		// the gym's website (the message holds no link)
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(chooser(home)).clickOnItem(0);
		Intent facebook = Screens.waitForNextScreen(home, 10000);
		assertNotNull("the Facebook share started nothing", facebook);
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
		assertEquals("feed", feed.getString("action"));
		String quote = feed.getBundle("params").getString("quote");
		assertTrue(quote, quote.startsWith("MiGym\n") && quote.contains("Working out at MiGym"));
		assertEquals(StandIn.BASE + "pages/about?gym=102", feed.getBundle("params").getString("link"));

		// Foursquare, not signed in yet: its sign-in page (answered by the stand-in) opens first
		Screens.deviceAt(45.5189, -122.6793);
		shadowOf(chooser(home)).clickOnItem(2);
		Screens.waitFor(() -> false, 300);
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		WebView page = findWebView(signIn.getWindow().getDecorView());
		assertNotNull(page);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(FoursquareApp.AUTH_URL + "authenticate?client_id="));

		// The page sends the browser back to the app with a code; the app trades it for a token and
		// lists the venues near the device, nearest first (the Seattle venue is out of reach)
		String back = redirectOf(url);
		assertTrue(back, back.startsWith(FoursquareApp.CALLBACK_URL + "?code="));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
		assertTrue("no venue list", Screens.waitFor(() -> venueList() != null, 40000));
		ListView venues = venueList();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < venues.getAdapter().getCount(); i++) {
			names.add(((FsqVenue) venues.getAdapter().getItem(i)).name);
		}
		assertEquals(Arrays.asList("Pioneer Courthouse Square", "MiGym Downtown", "MiGym Riverside", "MiGym Beaverton"), names);
		View row = venues.getAdapter().getView(1, null, venues);
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("100 Main Street ("));

		// Picking MiGym Downtown checks in there with the tile's message as shout
		venues.performItemClick(row, 1, 1);
		assertTrue(Screens.waitFor(() -> "Checked in".equals(ShadowToast.getTextOfLatestToast()), 30000));
		JSONObject state = new JSONObject(StandIn.admin("GET", "state")).getJSONObject("state");
		JSONArray checkins = state.getJSONArray("checkins");
		assertEquals(1, checkins.length());
		assertEquals("MiGym Downtown", checkins.getJSONObject(0).getJSONObject("venue").getString("name"));
		assertTrue(checkins.getJSONObject(0).getString("shout").contains("Working out at MiGym"));
		assertEquals(1, state.getJSONObject("fsq_tokens").length());

		// Signed in now, on a device without any position: the wait for one ends and its dialog closes
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(chooser(home)).clickOnItem(2);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertTrue("the wait for a position never ends", Screens.waitFor(() -> !wait.isShowing(), 5000));
	}

	/** What a browser does with the sign-in page: where it is sent on. */
	private static String redirectOf(String url) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** The venue list dialog, once it shows venues. */
	private static ListView venueList() {
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest == null || !latest.isShowing()) {
			return null;
		}
		ListView list = latest.findViewById(R.id.list_contact_list);
		return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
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
}
