/*
 * Opens the perks screen from a drawer row of home screen 2 and checks the address its web view
 * loaded. It then removes the active network and opens the screen again to get the offline alert.
 * The online check has to run first, while the network is still present, because nothing restores
 * it.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The member perks page from its drawer row, or the offline alert. */
@RunWith(RobolectricTestRunner.class)
public class MemberPerksActivityTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void perksPageIsAskedForOnlineAndOfflineShowsTheAlert() {
		Activity home = Screens.launchToHome(2);
		Intent toPerks = Screens.tapDrawerRow(home, "Member Perks");
		assertEquals(MemberPerksActivity.class.getName(), toPerks.getComponent().getClassName());
		Activity perks = Screens.open(toPerks);
		// The page address is StandIn.BASE plus the member_perks page with MOBILE=true.
		assertEquals(StandIn.BASE + "pages/member_perks?MOBILE=true",
				shadowOf((WebView) perks.findViewById(R.id.member_perk_webView)).getLastLoadedUrl());

		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the second opening must show the offline alert instead of
		// loading the page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Screens.open(new Intent(home, MemberPerksActivity.class));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("This feature is unavailable while you are offline.", shadowOf(alert).getMessage().toString());
	}
}
