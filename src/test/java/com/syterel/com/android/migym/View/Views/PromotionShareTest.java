package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Share on a promotion: the toolbar's share icon downloads the promotion's share image
 * (Glide) and opens PromotionShareDialogFragment with it; Continue hands the message and the
 * image's address to the social share chooser. Images are decoded as on a device (native
 * graphics), so only a real picture opens the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionShareTest {

	/**
	 * FreshApp.start() runs before each test here, so every walk begins from the same app state.
	 */
	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	/**
	 * Returns the share dialog fragment if one is attached, else null, so it can be polled while
	 * the image downloads.
	 */
	private static PromotionShareDialogFragment shareDialog(Activity screen) {
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (f instanceof PromotionShareDialogFragment) {
				return (PromotionShareDialogFragment) f;
			}
		}
		return null;
	}

	/** The colour of the stand-in's generated picture at the path. */
	private static int standInColour(String path) throws Exception {
		// The path's UTF-8 bytes are hashed with SHA-1, and the first three digest bytes become
		// red, green and blue.
		byte[] d = MessageDigest.getInstance("SHA-1").digest(path.getBytes(StandardCharsets.UTF_8));
		// Java bytes are signed, so each one is masked: a byte of -1 becomes 255 rather than a
		// negative channel.
		return Color.rgb(d[0] & 0xff, d[1] & 0xff, d[2] & 0xff);
	}

	@Test
	public void shareIconOpensTheShareDialogWithThePromotionsImage() throws Exception {
		Activity home = Screens.launchToHome(2);
		Activity promos = Screens.open(Screens.tapDrawerRow(home, "Promotions"));
		// The condition never holds, so this is a plain 500 ms wait for the promotions to load.
		Screens.waitFor(() -> false, 500);
		assertEquals("Bring a friend free all month",
				((android.widget.TextView) promos.findViewById(R.id.promotion_text)).getText().toString());
		// Redeem, then Cancel: back on the promotions, the share icon acts on them
		Screens.tap(promos.findViewById(R.id.promotion_target_button));
		Activity redeem = Screens.open(Screens.waitForNextScreen(promos, 3000));
		assertTrue(Screens.tap(redeem, "Cancel", 1));
		assertTrue(redeem.isFinishing());
		Screens.comeBackTo(promos);
		Screens.tap(promos.findViewById(R.id.tvAddBarcode));
		// Waits up to 30 s for either outcome. A toast instead of the dialog ends the wait early,
		// and its text then fails the next check.
		Screens.waitFor(() -> shareDialog(promos) != null || ShadowToast.getLatestToast() != null, 30000);
		assertNull(ShadowToast.getTextOfLatestToast());
		Dialog share = shareDialog(promos).getDialog();
		// the promotion has a share address: the "refer" title, and its downloaded picture
		assertTrue(Screens.visibleTexts(share).toString(), Screens.visibleTexts(share).contains("Refer a Friend"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.dialog_promotion_share_image)).getDrawable()).getBitmap();
		// Only the centre pixel is compared against the expected colour.
		int expected = standInColour("/static/share-promo-friend.png"), pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// Glide keeps it as RGB_565: each channel within its rounding
		for (int shift : new int[]{16, 8, 0}) {
			// RGB_565 keeps 5 bits for red and blue and 6 for green, so a channel can be off by up
			// to 7 (or 3 for green). A difference under 8 allows for both.
			assertTrue(Integer.toHexString(pixel), Math.abs(((expected >> shift) & 0xff) - ((pixel >> shift) & 0xff)) < 8);
		}

		((EditText) share.findViewById(R.id.dialog_promotion_share_field)).setText("Come along with me!");
		Screens.tap(share.findViewById(R.id.dialog_promotion_share_continue_button));
		Screens.waitFor(() -> !share.isShowing(), 5000);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(chooser);
		// Items are listed in this order, so index 3 below is Email.
		assertEquals("[Facebook, Twitter, Foursquare, Email, More]", Arrays.toString(shadowOf(chooser).getItems()));
		// the chooser carries the typed message and the share image's address (e.g. by e-mail)
		shadowOf(chooser).clickOnItem(3);
		Intent mail = Screens.waitForNextScreen(promos, 10000);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The shared text is the typed message, a newline, then the image's full address.
		assertEquals("Come along with me!\n" + StandIn.BASE + "static/share-promo-friend.png", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
