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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J34: the gym's YouTube channel in the app, from the drawer row. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void channelPageIsAskedForAndYoutubeLinksHandOver() {
		Activity home = Screens.launchToHome(2);
		Intent toYoutube = Screens.tapDrawerRow(home, "YouTube");
		assertEquals(YoutubeActivity.class.getName(), toYoutube.getComponent().getClassName());
		Activity youtube = Screens.open(toYoutube);
		WebView web = youtube.findViewById(R.id.webView);
		assertEquals(StandIn.BASE + "pages/social?network=youtube", shadowOf(web).getLastLoadedUrl());

		// a video link of the page goes to the YouTube app; other links stay in the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:dQw4w9WgXcQ"));
		Intent video = Screens.waitForNextScreen(youtube, 2000);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:dQw4w9WgXcQ", video.getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StandIn.BASE + "pages/social?network=youtube&page=2"));
		assertNull(shadowOf(youtube).getNextStartedActivity());
	}

	/** A gym without a channel (Beaverton) shows the "no videos" placeholder instead of a page. */
	@Test
	public void gymWithoutChannelShowsThePlaceholder() {
		Activity splash = Robolectric.buildActivity(MiGym.class).setup().get();
		Activity chooser = Screens.open(Screens.waitForNextScreen(splash, 60000));
		assertTrue(Screens.waitFor(() -> goOfRow(chooser.getWindow().getDecorView(), "MiGym_Beaverton") != null, 20000));
		Screens.tap(goOfRow(chooser.getWindow().getDecorView(), "MiGym_Beaverton"));
		Activity home = Screens.open(Screens.waitForNextScreen(chooser, 30000));
		Activity youtube = Screens.open(Screens.tapDrawerRow(home, "YouTube"));
		assertTrue(Screens.visibleTexts(youtube).contains("No videos available."));
		assertEquals(View.GONE, youtube.findViewById(R.id.webView).getVisibility());
		assertNull(shadowOf((WebView) youtube.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** The "Go" button in the same row as the text. */
	private static View goOfRow(View root, String name) {
		List<View> found = new ArrayList<>();
		collect(root, name, found);
		if (found.isEmpty()) {
			return null;
		}
		for (android.view.ViewParent p = found.get(0).getParent(); p instanceof android.view.ViewGroup; p = p.getParent()) {
			List<View> go = new ArrayList<>();
			collect((View) p, "Go", go);
			if (go.size() == 1) {
				return go.get(0);
			}
			if (go.size() > 1) {
				return null;
			}
		}
		return null;
	}

	private static void collect(View view, String text, List<View> out) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
			out.add(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), text, out);
			}
		}
	}
}
