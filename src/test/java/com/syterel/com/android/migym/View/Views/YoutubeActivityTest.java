/*
 * Checks the YouTube screen opened from the home drawer. For a gym with a channel, the WebView
 * loads the youtube social page under StandIn.BASE. Its WebViewClient hands vnd.youtube links to
 * an ACTION_VIEW intent and lets other links load in place. For a gym without one, placeholder
 * text shows and the WebView stays hidden and unloaded. Each test starts from FreshApp.start().
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** The gym's YouTube channel in the app, from the drawer row. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void channelPageIsAskedForAndYoutubeLinksHandOver() {
		// The argument picks the gym the home screen opens for: 2 has a channel page, while 3 in
		// the second test has none.
		Activity home = Screens.launchToHome(2);
		// The drawer tap yields the intent it would start rather than a running screen, and
		// Screens.open builds the activity from that intent.
		Intent toYoutube = Screens.tapDrawerRow(home, "YouTube");
		assertEquals(YoutubeActivity.class.getName(), toYoutube.getComponent().getClassName());
		Activity youtube = Screens.open(toYoutube);
		WebView web = youtube.findViewById(R.id.webView);
		assertEquals(StandIn.BASE + "pages/social?network=youtube", shadowOf(web).getLastLoadedUrl());

		// a video link of the page goes to the YouTube app; other links stay in the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:dQw4w9WgXcQ"));
		// The earlier true return means the client took the URL itself and started an activity,
		// which this waits up to 2000 ms to see.
		Intent video = Screens.waitForNextScreen(youtube, 2000);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:dQw4w9WgXcQ", video.getDataString());
		// False leaves the page link to the WebView itself, so no further activity start may be
		// queued.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StandIn.BASE + "pages/social?network=youtube&page=2"));
		assertNull(shadowOf(youtube).getNextStartedActivity());
	}

	/** A gym without a channel (Beaverton) shows the "no videos" placeholder instead of a page. */
	@Test
	public void gymWithoutChannelShowsThePlaceholder() {
		Activity home = Screens.launchToHome(3);
		assertTrue(Screens.visibleTexts(home).contains("[MiGym - Beaverton]"));
		Activity youtube = Screens.open(Screens.tapDrawerRow(home, "YouTube"));
		assertTrue(Screens.visibleTexts(youtube).contains("No videos available."));
		assertEquals(View.GONE, youtube.findViewById(R.id.webView).getVisibility());
		// A null last-loaded URL shows loadUrl was never called on the hidden WebView.
		assertNull(shadowOf((WebView) youtube.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
