/*
 * Launches a home screen through Screens.launchToHome (1 or 3) and checks that its tiles and
 * drawer rows start the screens they stand for. Tiles are found by walking the window's view tree
 * (collect). tiles keeps the first of each type, and texts gathers visible texts the same way.
 * Each tap's outcome is taken from the activity's queue of started intents, so each check must
 * take its intent before the next tap. FreshApp.start before each test and FreshAppState.reset
 * after it keep the app's singletons from passing between tests.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Home dashboard and drawer, tell a friend, web and social tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@After
	public void dropAppState() {
		FreshAppState.reset(); // the next test class starts without this test's singletons
	}

	@Test
	public void dashboardShowsLiveTilesAndEachTileAndDrawerRowOpensItsScreen() {
		Activity home = Screens.launchToHome(1);
		// The logo tile is the sign that the configured tiles are laid out, and the map is built
		// only after it appears.
		Screens.waitFor(() -> tiles(home).containsKey(AbstractTile.TileType.Logo), 10000);
		// The title is "<chain> - <gym short name>"; the tiles come from the stand-in's home_screen.
		assertTrue(Screens.visibleTexts(home).contains("[MiGym - Riverside]"));
		// The map holds the tile views themselves, so their texts can still be read while they
		// rotate.
		Map<AbstractTile.TileType, AbstractTile> tiles = tiles(home);
		// Live texts: the next class of the gym and the running promotion rotate into their tiles.
		assertTrue("next class", Screens.waitFor(() -> texts(tiles.get(AbstractTile.TileType.Schedule)).size() > 1, 20000));
		assertTrue(Screens.waitFor(() -> texts(tiles.get(AbstractTile.TileType.Promo)).contains("New pool hours"), 20000));

		// A LinkedHashMap keeps the taps in the listed order, so a failure names the first tile
		// that broke.
		Map<AbstractTile.TileType, Class<?>> expected = new LinkedHashMap<>();
		expected.put(AbstractTile.TileType.Schedule, SchedulesActivity.class);
		expected.put(AbstractTile.TileType.Promo, PromotionsActivity.class);
		expected.put(AbstractTile.TileType.MemberCard, LoginEnabledBarcodeActivity.class);
		expected.put(AbstractTile.TileType.BookIt, BookItActivity.class);
		expected.put(AbstractTile.TileType.NewsInfoTile, NewsActivity.class);
		expected.put(AbstractTile.TileType.MySchedule, FavoritesEventListActivity.class);
		expected.put(AbstractTile.TileType.ContactUs, ContactUsActivity.class);
		expected.put(AbstractTile.TileType.Notification, AdminNotificationActivity.class);
		expected.put(AbstractTile.TileType.ChangeLocation, LocationActivity.class);
		expected.put(AbstractTile.TileType.Feedback, FeedbackActivity.class);
		expected.put(AbstractTile.TileType.DayPass, TravelPassLocationsActivity.class);
		expected.put(AbstractTile.TileType.FreeTrial, TryUsActivity.class);
		for (Map.Entry<AbstractTile.TileType, Class<?>> e : expected.entrySet()) {
			Screens.tap(tiles.get(e.getKey()));
			// getNextStartedActivity removes the intent it returns, so each loop step sees only
			// the intent from its own tap.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertNotNull(e.getKey() + " opened nothing", next);
			// Only the target class is compared; the intent's extras are not checked.
			assertEquals(e.getKey().toString(), e.getValue().getName(), next.getComponent().getClassName());
		}
		// The check-in tile offers to share the visit.
		Screens.tap(tiles.get(AbstractTile.TileType.CheckIn));
		// Only that a dialog was shown is checked, not what it contains.
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

		// The drawer rows of BaseSherlockActivity, each opening its screen.
		Map<String, Class<?>> rows = new LinkedHashMap<>();
		rows.put("Schedule", SchedulesActivity.class);
		rows.put("Locations", LocationActivity.class);
		rows.put("My Bookings", MindbodyBaseActivity.class);
		rows.put("Notifications", AdminNotificationActivity.class);
		rows.put("Promotions", PromotionsActivity.class);
		rows.put("News", NewsActivity.class);
		rows.put("Feedback", FeedbackActivity.class);
		rows.put("Settings", SettingsActivity.class);
		for (Map.Entry<String, Class<?>> e : rows.entrySet()) {
			// The assertions expect tapDrawerRow to return the intent that the row started.
			Intent next = Screens.tapDrawerRow(home, e.getKey());
			assertNotNull(e.getKey() + " opened nothing", next);
			assertEquals(e.getKey(), e.getValue().getName(), next.getComponent().getClassName());
		}
		// The home row does not reopen the open home screen.
		Screens.drawerRow(home, "Home").findViewById(R.id.drawerLinearLayout).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tellAFriendRowOpensTheShareChooserWithTheChainsCopy() {
		Activity home = Screens.launchToHome(1);
		Intent chooser = Screens.tapDrawerRow(home, "Tell a Friend");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("MiGym", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The chain feature tell_a_friend_copy with {app} filled in.
		assertEquals("Check out MiGym - the classes at MiGym are great!", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void webAndSocialTilesOpenTheirPagesAndATileWithoutAddressSaysSo() {
		// Beaverton's home screen holds the remaining tile kinds; it has Facebook and Twitter pages, no Instagram.
		Activity home = Screens.launchToHome(3);
		// The title confirms which gym's home screen opened before any tiles are read.
		assertTrue(Screens.visibleTexts(home).contains("[MiGym - Beaverton]"));
		Screens.waitFor(() -> tiles(home).containsKey(AbstractTile.TileType.Logo), 10000);
		Map<AbstractTile.TileType, AbstractTile> tiles = tiles(home);
		for (AbstractTile.TileType type : new AbstractTile.TileType[] {AbstractTile.TileType.Logo, AbstractTile.TileType.HomeScreenImage,
				AbstractTile.TileType.Image, AbstractTile.TileType.Blank, AbstractTile.TileType.Favorite}) {
			assertTrue(type + " tile", tiles.containsKey(type));
		}
		// Each expected address is built on StandIn.BASE and ends with the gym id 103 or the chain
		// name.
		String base = StandIn.BASE;
		assertEquals(base + "pages/social?network=facebook&gym=103", browse(home, tiles.get(AbstractTile.TileType.Facebook)));
		assertEquals(base + "pages/social?network=twitter&gym=103", browse(home, tiles.get(AbstractTile.TileType.Twitter)));
		// The logo tile goes to the chain's logo_tile_target; a web link tile without its own address to weblink_target_url.
		assertEquals(base + "pages/about?chain=MiGym", browse(home, tiles.get(AbstractTile.TileType.Logo)));
		assertEquals(base + "pages/about?chain=MiGym", browse(home, tiles.get(AbstractTile.TileType.WebLink)));
		// all keeps every SelfAccount tile in tree order, unlike tiles, which keeps only the
		// first. Here the first has an address and the second has none.
		List<AbstractTile> accounts = all(home, AbstractTile.TileType.SelfAccount);
		assertEquals(base + "pages/account?gym=103", browse(home, accounts.get(0)));
		// No Instagram page for this gym: nothing opens; a self-account tile without address shows its message.
		assertNull(browse(home, tiles.get(AbstractTile.TileType.InstagramTile)));
		assertNull(browse(home, accounts.get(1)));
		// The toast is read right after the tap that should raise it.
		assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
		// The other tiles of this screen open their screens.
		Screens.tap(tiles.get(AbstractTile.TileType.Youtube));
		assertEquals(YoutubeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Screens.tap(tiles.get(AbstractTile.TileType.ReciprocalPass));
		assertEquals(ReciprocalPassLocationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps a tile and returns the data string of the intent that was started, or null when the tap
	 * started nothing. A started intent that is not ACTION_VIEW fails the test.
	 */
	private static String browse(Activity home, AbstractTile tile) {
		Screens.tap(tile);
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next.getDataString();
	}

	private static Map<AbstractTile.TileType, AbstractTile> tiles(Activity home) {
		Map<AbstractTile.TileType, AbstractTile> out = new LinkedHashMap<>();
		for (AbstractTile t : all(home, null)) {
			// putIfAbsent keeps the first tile of each type in depth-first order, so with two
			// SelfAccount tiles only the first ends up in the map.
			out.putIfAbsent(t.getType(), t);
		}
		return out;
	}

	private static List<AbstractTile> all(Activity home, AbstractTile.TileType type) {
		List<AbstractTile> out = new ArrayList<>();
		// A null type matches every tile.
		collect(home.getWindow().getDecorView(), out, type);
		return out;
	}

	/**
	 * Walks the tree depth-first, a parent before its children. A tile that is itself a ViewGroup
	 * is added and then searched as well.
	 */
	private static void collect(View v, List<AbstractTile> out, AbstractTile.TileType type) {
		if (v instanceof AbstractTile && (type == null || ((AbstractTile) v).getType() == type)) {
			out.add((AbstractTile) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out, type);
			}
		}
	}

	/**
	 * Collects the non-empty texts of visible TextViews under v, depth-first. Only each view's own
	 * visibility is checked, so a visible TextView inside a hidden parent is still included.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
