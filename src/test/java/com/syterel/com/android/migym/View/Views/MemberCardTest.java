/*
 * Drives the "My card" tile in two ways, depending on GymConfig's location login feature flag. The
 * first test turns login off and walks the barcode form through its refusal alerts. It then adds
 * two cards, checking each against StandIn's state and against the selected gym's reloaded
 * MembershipCard list, and goes on to paging, brightness, restoring saved state and removal. The
 * second test leaves the flag alone and expects the login-enabled card screen. There it checks the
 * logged-out login link, then the profile barcode once a StandIn token is saved, then the storing
 * of a picked photo.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syterel.com.android.migym.testsupport.Screens.type;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.testsupport.Screens;
import com.syterel.com.android.migym.testsupport.StandIn;
import com.syterel.com.migym.memberme.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Membership card barcodes (add, show, remove) and the login-based member card, from the "My card" tile. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	/**
	 * JUnit runs this before each of the two tests in the class.
	 */
	@Before
	public void pointAtStandIn() {
		FreshApp.start();
	}

	/**
	 * Reloads the selected gym's cards on every call before reading them, so it reflects saves and
	 * removals made since the last call. Each card comes back as "number|name", for example
	 * "MG4711|Gym bag card".
	 */
	private static List<String> cards(Context context) {
		GymManager gymManager = GymManager.getInstance(context);
		Gym gym = gymManager.getSelectedGym();
		gymManager.loadMembershipCardForGym(gym);
		List<String> out = new ArrayList<>();
		for (MembershipCard card : gym.getMembershipCards()) {
			out.add(card.getMembershipNumber() + "|" + card.getBarcodeName());
		}
		return out;
	}

	/**
	 * Gives null while no alert exists or the latest one is closed, so waitFor loops can poll it
	 * until a message appears. Otherwise it gives the alert's message as a String.
	 */
	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void addShowAndRemoveMembershipCards() throws Exception {
		Activity home = Screens.launchToHome(1);
		Context context = home.getApplicationContext();
		// a gym whose member login is off: the tile opens the barcode cards
		GymConfig.getInstance().setLocationFeatureLoginEnabled(false);
		// The tap is retried inside Screens.waitFor for up to 20000 ms. The assertion fails only
		// if no tap succeeded in that time.
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "My card", 1), 20000));
		Intent next = Screens.waitForNextScreen(home, 10000);
		assertEquals(BarcodeCreateActivity.class.getName(), next.getComponent().getClassName());
		Activity form = Screens.open(next);

		// an empty number is refused
		form.findViewById(R.id.add_bar_code_button).performClick();
		// The click with an empty number field must raise the barcode_valid_no alert, and no next
		// screen is started.
		assertEquals(form.getString(R.string.barcode_valid_no), alertMessage());
		// Dismissing matters because alertMessage only reports a showing dialog; a stale alert
		// left open would make the next check read the old message.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The space in "mg 4711" is what makes this number invalid, since the name field is filled
		// correctly.
		type(form, R.id.bar_code_text, "mg 4711");
		type(form, R.id.bar_code_text_name, "Gym bag card");
		form.findViewById(R.id.add_bar_code_button).performClick();
		// A number with a space gets the same barcode_valid_no text as an empty one.
		assertEquals("letters and digits only", form.getString(R.string.barcode_valid_no), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// validate_barcode_enabled: registered with the stand-in first, saved on its 200
		type(form, R.id.bar_code_text, "mg4711");
		form.findViewById(R.id.add_bar_code_button).performClick();
		// A successful save moves on to MultipleBarcodeActivity, which is waited for for up to
		// 20000 ms.
		Intent shown = Screens.waitForNextScreen(form, 20000);
		assertNotNull(shown);
		assertEquals(MultipleBarcodeActivity.class.getName(), shown.getComponent().getClassName());
		// Exactly one barcode is in StandIn's state after this first save.
		assertEquals(1, new JSONObject(StandIn.admin("GET", "state")).getJSONObject("state").getJSONArray("barcodes").length());
		// The number typed in lower case as "mg4711" is registered upper-cased as "MG4711".
		assertTrue(StandIn.admin("GET", "state").contains("MG4711"));
		// The name typed during the refused attempts is still in its field and is saved with the
		// card.
		assertEquals(List.of("MG4711|Gym bag card"), cards(context));
		assertTrue(Preferences.isMembershipCardExist(context));

		// a second card: its number is already registered by another device, so the stand-in refuses it (409)
		StandIn.call("PUT", "v2.3/add-barcode?barcode=MG5000&device=other-phone&chain_name=MiGym");
		// The cards screen is opened from the intent the successful save produced.
		Activity cardsScreen = Screens.open(shown);
		cardsScreen.findViewById(R.id.add_multiple_bar_code).performClick();
		Activity form2 = Screens.open(Screens.waitForNextScreen(cardsScreen, 10000));
		type(form2, R.id.bar_code_text, "MG5000");
		form2.findViewById(R.id.add_bar_code_button).performClick();
		// The 409 refusal arrives asynchronously, so the alert is polled rather than read at once.
		assertTrue(Screens.waitFor(() -> alertMessage() != null && alertMessage().contains("already saved"), 20000));
		// A refused number leaves the form open: no next activity was started.
		assertNull(shadowOf(form2).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// the same number as a card here is refused locally
		type(form2, R.id.bar_code_text, "MG4711");
		form2.findViewById(R.id.add_bar_code_button).performClick();
		// No wait is needed here; the duplicate of a card already on this device is refused before
		// anything is sent.
		assertTrue(alertMessage().contains("already saved"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(form2, R.id.bar_code_text, "MG5001");
		// Clearing the name shows that a card can be saved without one.
		type(form2, R.id.bar_code_text_name, "");
		form2.findViewById(R.id.add_bar_code_button).performClick();
		Activity both = Screens.open(Screens.waitForNextScreen(form2, 20000));
		// The two cards are MG4711 and MG5001. MG5000 was never saved on this device.
		assertEquals(2, cards(context).size());

		// one page per card, each a barcode image, shown at full brightness
		ViewPager pager = both.findViewById(R.id.barcode_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The page counter shows the card count as text.
		assertEquals("2", ((TextView) both.findViewById(R.id.maxPageNumber_barcode)).getText().toString());
		// A screenBrightness of 1f (within 0.001) is full brightness on the window.
		assertEquals(1f, both.getWindow().getAttributes().screenBrightness, 0.001f);
		for (int page = 0; page < 2; page++) {
			// Reflection reads each page fragment's barcodeImage field directly, because the pager
			// exposes no bitmap.
			java.lang.reflect.Field image = MultipleBarcodeFragment.class.getDeclaredField("barcodeImage");
			image.setAccessible(true);
			Bitmap barcode = (Bitmap) image.get(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page));
			assertNotNull("page " + page + " has no barcode", barcode);
			// The barcode is drawn 100 pixels narrower than the display; on a 480-pixel-wide
			// display it would be 380 wide.
			assertEquals(both.getResources().getDisplayMetrics().widthPixels - 100, barcode.getWidth());
		}
		// the process is killed in the background: the screen comes back from its saved state with its barcode shown
		Bundle saved = new Bundle();
		// This instance exists only to write its state into the Bundle. The next line builds a new
		// instance from that Bundle, as after a process kill.
		Robolectric.buildActivity(MultipleBarcodeActivity.class, both.getIntent()).setup().saveInstanceState(saved);
		Activity restored = Robolectric.buildActivity(MultipleBarcodeActivity.class, both.getIntent()).setup(saved).get();
		// A condition that never becomes true makes waitFor a plain 300 ms pause, which gives the
		// restored screen time to draw its barcode.
		Screens.waitFor(() -> false, 300);
		assertNotNull(((BitmapDrawable) ((ImageView) restored.findViewById(R.id.image_barcode_view)).getDrawable()).getBitmap());
		// The restored screen shows the first card, MG4711.
		assertEquals("MG4711", ((TextView) restored.findViewById(R.id.barcode_text)).getText().toString());

		// Remove (the page shown: the first card) deletes it here and on the stand-in
		both.findViewById(R.id.remove_multiple_bar_code).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Removal goes ahead only after the confirmation dialog's positive button is clicked.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete on StandIn is asynchronous, so its state is polled until MG4711 is gone.
		assertTrue(Screens.waitFor(() -> !StandIn.admin("GET", "state").contains("MG4711"), 20000));
		assertEquals(1, cards(context).size());
		assertTrue(cards(context).get(0).startsWith("MG5001"));
		// MG5000, registered by the other device, is untouched by this removal.
		assertTrue(StandIn.admin("GET", "state").contains("MG5000"));
	}

	@Test
	public void loginBasedMemberCardShowsTheProfileBarcodeAndStoresAPhoto() throws Exception {
		Activity home = Screens.launchToHome(1);
		Context context = home.getApplicationContext();
		// The gym id keys both the saved auth token and the stored user image in Preferences.
		String gymId = GymManager.getInstance(context).getSelectedGym().getGymResultId();
		assertTrue(Screens.waitFor(() -> Screens.tap(home, "My card", 1), 20000));
		Intent next = Screens.waitForNextScreen(home, 10000);
		// Without a change to the login flag, this gym's tile opens LoginEnabledBarcodeActivity.
		assertEquals(LoginEnabledBarcodeActivity.class.getName(), next.getComponent().getClassName());
		Activity card = Screens.open(next);

		// without a token: the login link leads to the login
		assertTrue(Screens.visibleTexts(card).contains("[Log In]"));
		// The tap on the login link starts MindbodyBaseActivity for a result, with isSettings set
		// to true.
		assertTrue(Screens.tap(card, "Log In", 1));
		Intent login = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(MindbodyBaseActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isSettings", false));

		// signed in (token from the stand-in's login): the profile from the stand-in and the member barcode
		String token = new JSONObject(StandIn.call("GET", "v2.3/login?username=bob.king&password=Secret-22&gym_id=" + gymId))
				.getJSONObject("result").getString("auth_token");
		// The token is saved before a new screen is opened, so the new instance finds it at start;
		// the logged-out screen above is not reused.
		Preferences.saveAuthToken(context, gymId, token);
		Activity signedIn = Screens.open(new Intent(context, LoginEnabledBarcodeActivity.class));
		TextView cardNumber = signedIn.findViewById(R.id.member_card_user_card_name_without_user_image);
		// The card number arrives with the profile, so the test polls for up to 20000 ms.
		assertTrue(Screens.waitFor(() -> "100200301".equals(cardNumber.getText().toString()), 20000));
		assertEquals("Bob's card", ((TextView) signedIn.findViewById(R.id.member_card_user_name_without_user_image)).getText().toString());
		ImageView barcode = signedIn.findViewById(R.id.member_card_barcode_view_without_user_image);
		assertTrue(barcode.getDrawable() instanceof BitmapDrawable);
		assertEquals(1f, signedIn.getWindow().getAttributes().screenBrightness, 0.001f);
		// Once signed in, the login link is no longer among the visible texts.
		assertFalse(Screens.visibleTexts(signedIn).contains("[Log In]"));

		// the photo: camera permission, then the picker; the picked picture is stored
		shadowOf(signedIn.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		signedIn.findViewById(R.id.member_card_camera_image).performClick();
		Intent picker = shadowOf(signedIn).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		assertNull(Preferences.getCurrentUserImage(context, gymId));
		// A 40×30 bitmap under the "data" extra is a picked result built by the test.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Delivers RESULT_OK for the picker request back to the card screen, which then stores the
		// picture under the gym id.
		shadowOf(signedIn).receiveResult(picker, Activity.RESULT_OK, picked);
		assertNotNull(Preferences.getCurrentUserImage(context, gymId));
	}
}
