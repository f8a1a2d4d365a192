package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J25 from the promotions: the share dialog with the offer's image hands the member's own words and the offer's link to the chooser. */
@RunWith(RobolectricTestRunner.class)
public class PromotionShareTest {

	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	@Test
	public void promotionShareHandsTheTypedMessageAndTheOffersLinkToTheChooser() {
		Activity home = Screens.launchToHome(2);
		Activity promos = Screens.open(SettingsActivityTest.tapDrawerRow(home, "Promotions"));
		assertTrue(Screens.waitFor(() -> Screens.visibleTexts(promos).contains("Bring a friend free all month"), 20000));

		// Share downloads the offer's share image, then the dialog shows it with a field for the member's words
		Screens.tap(((AppCompatActivity) promos).getSupportActionBar().getCustomView().findViewById(R.id.tvAddBarcode));
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.visibleTexts(ShadowDialog.getLatestDialog()).contains("Refer a Friend"), 30000));
		Dialog share = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) share.findViewById(R.id.dialog_promotion_share_image)).getDrawable());
		((EditText) share.findViewById(R.id.dialog_promotion_share_field)).setText("Come lift with me this month!");
		Screens.tap(share.findViewById(R.id.dialog_promotion_share_continue_button));

		// the chooser follows; Twitter's composer gets the words and the offer's share link
		Screens.waitFor(() -> false, 300);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		assertTrue(Arrays.asList(shadowOf(chooser).getItems()).containsAll(Arrays.asList("Facebook", "Twitter", "Foursquare")));
		shadowOf(chooser).clickOnItem(1);
		Intent tweet = Screens.waitForNextScreen(promos, 5000);
		assertNotNull(tweet);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("MiGym\nCome lift with me this month! " + StandIn.BASE + "static/share-promo-friend.png",
				tweet.getStringExtra(Intent.EXTRA_TEXT));
	}
}
