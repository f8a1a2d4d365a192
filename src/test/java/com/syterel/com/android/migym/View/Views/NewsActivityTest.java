/*
 * Walks the gym's news screen from the News tile. It checks which categories show at the top
 * level, which pages a category lists, and how a page's detail is shown. It also checks that a
 * page id placed in GymConstants.pageId makes HomeActivity open the news, which shows that page in
 * a web view dialog and then clears the id. A second test checks that collapsing a category also
 * removes the rows of its opened sub-category.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The news and info pages of the gym, from the News tile and from a push's page id. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/**
	 * JUnit runs this before each test in the class.
	 */
	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	/** The News tile opens the news, which lists its categories. */
	private static Activity openNews(Activity home) {
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "News", 1), 20000));
		Activity news = Screens.open(Screens.waitForNextScreen(home, 10000));
		// The news screen is returned only once its Club_News category row is visible.
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(news).contains("[Club_News]"), 20000));
		return news;
	}

	@Test
	public void categoriesOpenToTheirPublishedPagesAndAPushOpensItsPage() {
		Activity home = Screens.launchToHome(2);
		Activity news = openNews(home);
		// a sub-category shows only under its parent, not at the top level
		assertFalse(Screens.visibleTexts(news).toString(), Screens.visibleTexts(news).contains("[Events]"));

		// a category opens to its pages that are published now (not the one that starts later)
		assertTrue(Screens.tap(news, "Club_News", 1));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(news).contains("[Pool closed Sunday]"), 5000));
		// "Future article" starts later, so it is left out of the category's rows.
		assertFalse(Screens.visibleTexts(news).contains("[Future article]"));

		assertTrue(Screens.tap(news, "Pool closed Sunday", 1));
		Intent toDetail = Screens.waitForNextScreen(news, 3000);
		assertEquals(NewsDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		Activity detail = Screens.open(toDetail);
		// A condition that never holds turns waitFor into a 500 ms pause for the detail screen to
		// fill in.
		Screens.waitFor(() -> false, 500);
		List<String> page = Screens.visibleTexts(detail);
		assertTrue(page.toString(), page.contains("Pool closed Sunday"));
		// Joining the texts with "|" lets the body be found as a substring even when it is not a
		// whole entry.
		assertTrue(page.toString(), String.join("|", page).contains("The pool is closed for cleaning."));

		// a push carrying a page id: the home screen goes to the news, which opens that page
		GymConstants.pageId = "57";
		Activity pushedHome = Screens.open(new Intent(home, HomeActivity.class));
		Intent toPushedNews = Screens.waitForNextScreen(pushedHome, 10000);
		assertEquals(NewsActivity.class.getName(), toPushedNews.getComponent().getClassName());
		Activity pushedNews = Screens.open(toPushedNews);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null, 20000));
		Dialog pageDialog = ShadowDialog.getLatestDialog();
		// Reads the HTML the dialog's web view last received through loadDataWithBaseURL.
		String shown = shadowOf((WebView) pageDialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("Drink before you are thirsty."));
		// The page id is cleared once the page has been shown.
		assertEquals("", GymConstants.pageId);
		// The news screen stays open behind the page dialog.
		assertFalse(pushedNews.isFinishing());
	}

	@Test
	public void collapsingACategoryAlsoRemovesTheRowsOfItsOpenedSubCategory() {
		Activity news = openNews(Screens.launchToHome(2));
		assertTrue(Screens.tap(news, "Club_News", 1));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(news).contains("[Pool closed Sunday]"), 5000));
		assertTrue(Screens.tap(news, "Events", 1));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(news).contains("[Summer party]"), 5000));

		// A second tap on an expanded category collapses it.
		assertTrue(Screens.tap(news, "Club_News", 1));
		assertTrue(Screens.waitFor(() -> !Screens.visibleTexts(news).contains("[Pool closed Sunday]"), 5000));
		List<String> rows = Screens.visibleTexts(news);
		// The sub-category's "Summer party" row goes away along with its parent's rows.
		assertFalse(rows.toString(), rows.contains("[Summer party]"));
	}
}
