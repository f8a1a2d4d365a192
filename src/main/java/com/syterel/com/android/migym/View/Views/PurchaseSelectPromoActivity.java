/*
 * Shows a promotion taken from the intent and lets the user start buying it or go back. The buy
 * button checks whether a purchase account is stored. If one is, a login dialog opens with this
 * screen as its listener: a successful login jumps to the confirmation screen with the account's
 * card, and a skipped login goes to card entry. With no stored account, the buy button goes
 * straight to card entry. Both next screens start with request code 9, the same code card entry
 * uses towards confirmation.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.View.MiGymBreadcrumbs;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;
import com.stripe.android.model.Card;

/**
 * Purchase selection screen for a promotion.
 */
public class PurchaseSelectPromoActivity extends PurchaseSelectProductActivity implements View.OnClickListener,
        AccountLoginDialog.AccountLoginListener, MiGymDialogFragment.DialogListener {
	public static final String EXTRA_PURCHASABLE_PROMO = "key_purchasable_promo";

	private MiGymBreadcrumbs crumbs;
	private Promotion purchasePromotion;

	private TextView title, buyLabel;
	private MiGymButton buyButton, cancelButton;

	@Override
	public void activityInitialzation() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		View v = (View) getLayoutInflater().inflate(R.layout.activity_purchase_select_promotion, null, false);
		v.setBackgroundColor(Utilities.getPrimaryColor());
		mDrawerLayout.addView(v, 0);

		crumbs = (MiGymBreadcrumbs) findViewById(R.id.purchase_select_promotion_crumbs);
		crumbs.setCurrentCrumb(1);
		crumbs.setNumberOfCrumbs(4);
		View parent = (View) crumbs.getParent();
		parent.setBackgroundColor(Utilities.getPrimaryColor());

		title = (TextView) findViewById(R.id.purchase_select_promotion_title);
		buyLabel = (TextView) findViewById(R.id.purchase_select_promotion_buy_label);

		buyButton = (MiGymButton) findViewById(R.id.purchase_select_promotion_buy_button);
		buyButton.setOnClickListener(this);

		title.setTextColor(appTextColor);
		buyLabel.setTextColor(appTextColor);

		cancelButton = ((MiGymButton) findViewById(R.id.purchase_select_promotion_cancel_button));
		cancelButton.setOnClickListener(this);
		cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.init(this);

		// Records this class's name in GymManager's static field for the currently open activity.
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

		if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
			secondTitle = selectedGym.getShortName();
		}

		setTitle();
		// setText reads this promotion right after, so it must be present in the launching intent.
		purchasePromotion = (Promotion) getIntent().getExtras().get(EXTRA_PURCHASABLE_PROMO);

		setText();
		Utilities.redirectToNotificationsPageIfAny(this);
	}

	/**
	 * Fill out label and dynamic text fields.
	 */
	private void setText() {
		// The {1} placeholder in the title template is replaced by the promotion text.
		title.setText(getString(R.string.purchase_select_title).replace("{1}", purchasePromotion.getPromoText()));
		buyLabel.setText(purchasePromotion.getTarget());
	}

	/**
	 * Starts the purchase, offering a login first when a purchase account exists.
	 */
	private void buyPromo() {
		// A stored purchase account decides between offering a login and going straight to card
		// entry.
		if (Preferences.doesPurchaseAccountExist(getCurrentContext())) {
			showAccountLoginDialog();
		} else {
			goToPrepareCheckout();
		}
	}

	/**
	 * Shows the account login dialog, replacing any one already shown.
	 */
	private void showAccountLoginDialog() {
		// Any login dialog already shown under the same tag is removed in this same transaction,
		// so at most one stays visible.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountLoginDialog.TAG);

		if (prev != null) {
			ft.remove(prev);
		}

		// Adding to the back stack lets the back key pop this transaction and dismiss the dialog.
		ft.addToBackStack(null);

		AccountLoginDialog dialog = AccountLoginDialog.newInstance();
		// This screen receives the login outcome, and onSuccessfulLogin or onSkippedLogin picks
		// the next screen.
		dialog.setLoginListener(this);
		dialog.setDialogListener(this);
		dialog.show(ft, AccountLoginDialog.TAG);
	}

	/**
	 * Pack everything up into an intent and start the checkout preparation screen.
	 */
	private void goToPrepareCheckout() {
		Intent i = new Intent(this, PurchasePrepareCheckoutActivity.class);
		i.putExtra(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_OBJECT, purchasePromotion);
		i.putExtra(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_TYPE, PurchaseType.Promotion);

		// Request code 9 equals the code the card entry screen uses for confirmation and returns
		// as its result code.
		startActivityForResult(i, 9);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Pack everything up into an intent and start the confirmation screen. This already has a Card
	 * because the user has logged in to an account with a stored card.
	 * 
	 * @param loggedInCard
	 *            the card of the logged-in account
	 */
	private void goToConfirmCheckout(Card loggedInCard) {
		Intent i = new Intent(this, PurchaseConfirmCheckoutActivity.class);
		i.putExtra(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_OBJECT, purchasePromotion);
		i.putExtra("key_purchase_card", loggedInCard);
		i.putExtra(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_TYPE, PurchaseType.Promotion);
		// Tells the confirmation screen the card came from the logged-in account rather than from
		// typed entry.
		i.putExtra("key_previously_stored_card", true);

		startActivityForResult(i, 9);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

	@Override
	public void refreshScreen() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-right transition is set after the default back handling, for both the back key
		// and the cancel button.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.purchase_select_promotion_buy_button:
				buyPromo();
				break;
			case R.id.purchase_select_promotion_cancel_button:
				onBackPressed();
				break;
		}
	}

	@Override
	public void showProgress() {
		// These progress callbacks come through the login listener interface and drive the
		// progressDialog inherited from the base screen.
		progressDialog.show();
	}

	@Override
	public void showProgressForMessage(String message) {
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	public void hideProgress() {
		progressDialog.hide();
	}

	@Override
	public void onSuccessfulLogin(Card loggedInCard) {
		goToConfirmCheckout(loggedInCard);
	}

	@Override
	public void onSkippedLogin() {
		// A skipped login falls back to manual card entry, the same path as having no stored
		// account.
		goToPrepareCheckout();
	}
}
