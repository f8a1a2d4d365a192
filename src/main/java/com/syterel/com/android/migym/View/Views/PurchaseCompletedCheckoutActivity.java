/*
 * Shows the last step of a checkout for a travel pass or a promotion, built from the receipt and
 * purchaser details passed in the launching intent. onCreate reads the extras and sets the
 * activity result, then fills the views by purchase state. The views come from a layout that
 * activityInitialzation picks by purchase type. A successful purchase shows the redemption code as
 * text and as a barcode, the validity time, and share and account-creation buttons; every other
 * state shows only a title and message. Each time the window gains focus, the stored transaction
 * is updated or deleted to match the receipt state. Back and home both finish the activity with a
 * slide-right animation.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.TransactionManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.View.MiGymBreadcrumbs;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;

public class PurchaseCompletedCheckoutActivity extends BaseSherlockActivity implements View.OnClickListener, MiGymDialogFragment.DialogListener {
    public static final String EXTRA_PURCHASE_RECEIPT = "key_purchase_receipt";
    public static final String EXTRA_PREVIOUS_ACTIVITY_CLASS_NAME = "key_previous_activity";
    public static final String EXTRA_PURCHASER_EMAIL = "emailUsedForPurchase";
    public static final String EXTRA_USED_ACCOUNT_FOR_PURCHASE = "usedAccountForPurchase";
    public static final String RESULT_DID_COMPLETE_PURCHASE = "didCompletePurchase";

    /**
     * Passed to setResult as the result code, not as a request code, so callers see 9 instead of
     * RESULT_OK.
     */
    protected final int FINISH_REQUEST_CODE = 9;
    private MiGymButton friendsButton, accountButton;
    private ImageView helpButton, barcode;

    private MiGymBreadcrumbs crumbs;

    private SocializeImplementation socializeAlert;
    private MiGymPurchaseReceipt purchaseReceipt;
    private String purchaserEmail;


    private TextView title, promoText, subTitle, largeTime, smallTime, validationCode, disclaimer;
    private String previousActivityClassName;
    private boolean allowAccountCreation;
    /**
     * Width and height passed to Utilities.encodeAsBitmap when drawing the redemption code; the
     * width is twice the height.
     */
    private int BARCODE_HEIGHT = 450, BARCODE_WIDTH = 900;

    /* *********************************************************************
     * Activity Life Cycle Methods
     ***********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The short gym name is used only when the app serves more than one gym; otherwise
        // secondTitle keeps its inherited value.
        if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            secondTitle = selectedGym.getShortName();
        }
        setTitleWithoutClick();
        Bundle bundle = getIntent().getExtras();
        // The receipt is read without a null check, and later calls such as
        // purchaseReceipt.getState() dereference it, so the launching intent must carry
        // EXTRA_PURCHASE_RECEIPT.
        purchaseReceipt = (MiGymPurchaseReceipt) bundle.get(EXTRA_PURCHASE_RECEIPT);
        previousActivityClassName = bundle.getString(EXTRA_PREVIOUS_ACTIVITY_CLASS_NAME, "");
        purchaserEmail = bundle.getString(EXTRA_PURCHASER_EMAIL, "");
        boolean didUseAccountForPurchase = bundle.getBoolean(EXTRA_USED_ACCOUNT_FOR_PURCHASE, false);
        allowAccountCreation = !didUseAccountForPurchase && !TextUtils.isEmpty(purchaserEmail);

        init(this);
        // After init, the full gym name replaces whatever secondTitle held whenever a short name
        // exists, whatever the gym count.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            secondTitle = selectedGym.getName();
        }
        // Must follow init(this), because the title, subtitle and button fields it uses are
        // assigned only in activityInitialzation.
        setPageUsingPurchaseState(purchaseReceipt.getState());
        socializeAlert = new SocializeImplementation(getCurrentContext(), "");
        // Setting the result here, in onCreate, means it is already in place however the activity
        // later finishes, whether by back, home or anything else.
        prepareOnResultIntent();

        addBackButton();
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    private void prepareOnResultIntent() {
        Intent resultIntent = new Intent();
        // if the purchase failed, set failure else set success
        if (purchaseReceipt.getState() != PurchaseState.Failed) {
            resultIntent.putExtra(RESULT_DID_COMPLETE_PURCHASE, true);
        }
        this.setResult(FINISH_REQUEST_CODE, resultIntent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Context c = getCurrentContext();
        // Runs on every focus gain, not once, so the stored transaction is rewritten or deleted
        // again each time the user returns to this window.
        if (purchaseReceipt != null && c != null && hasFocus) {
            switch (purchaseReceipt.getState()) {
                case Failed:
                case Expired:
                case Redeemed:
                    // Failed, Expired and Redeemed are final, so the stored transaction for this
                    // id is removed rather than kept.
                    TransactionManager.deleteTransaction(c, purchaseReceipt.getTransactionId());
                    break;
                case Success:
                case Processing:
                    // Success and Processing keep the transaction, saving the current state under
                    // its id.
                    TransactionManager.updateTransaction(c, purchaseReceipt.getTransactionId(), purchaseReceipt.getState());
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * Page Methods
     */
    private void setPageUsingPurchaseState(PurchaseState purchaseState) {
        switch (purchaseState) {
            case Expired:
                setViews(getString(R.string.purchase_completed_checkout_title_expired), getString(R.string.purchase_completed_checkout_subtitle_expired));
                break;
            case Success:
                setSuccessViews();
                break;
            case Processing:
                setViews(getString(R.string.purchase_completed_checkout_title_processing), getString(R.string.purchase_completed_checkout_subtitle_processing));
                break;
            case Failed:
            // Redeemed, and any state without its own case, falls through to the failed title and
            // message.
            case Redeemed:
            default:
                // Any other state is shown as failed
                setViews(getString(R.string.purchase_completed_checkout_title_failed),
                        getString(R.string.purchase_completed_checkout_subtitle_failed));
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void activityInitialzation() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only TravelPass and Promotion pick a layout; the view lookups below expect the ids found
        // in those two layouts.
        int layoutResourceId = -1;
        switch (purchaseReceipt.getType()) {
            case TravelPass:
                layoutResourceId = R.layout.activity_purchase_completed_checkout_travelpass;
                break;

            case Promotion:
                layoutResourceId = R.layout.activity_purchase_completed_checkout_promo;

                break;

            default:
                //TODO something went wrong
                break;

        }

        View customViewPurchaseCompletedCheckout = getLayoutInflater().inflate(layoutResourceId, null, false);
        customViewPurchaseCompletedCheckout.setBackgroundColor(Utilities.getPrimaryColor());
        // Index 0 places the inflated page beneath the drawer layout's other children.
        mDrawerLayout.addView(customViewPurchaseCompletedCheckout, 0);

        crumbs = (MiGymBreadcrumbs) findViewById(R.id.purchase_completed_checkout_crumbs);
        // Four crumbs with the fourth current marks this page as the final checkout step.
        crumbs.setNumberOfCrumbs(4);
        crumbs.setCurrentCrumb(4);

        friendsButton = (MiGymButton) findViewById(R.id.purchase_completed_checkout_friends_button);
        friendsButton.setOnClickListener(this);
        friendsButton.setBackgroundAndTextColor(Utilities.brandColor(), Utilities.getTitleTextColor());
        accountButton = (MiGymButton) findViewById(R.id.purchase_completed_checkout_account_button);
        accountButton.setOnClickListener(this);
        accountButton.setBackgroundAndTextColor(Utilities.brandColor(), Utilities.getTitleTextColor());
        helpButton = (ImageView) findViewById(R.id.purchase_completed_checkout_help_button);
        helpButton.setOnClickListener(this);

        title = (TextView) findViewById(R.id.purchase_completed_checkout_title);
        subTitle = (TextView) findViewById(R.id.purchase_completed_checkout_message);
        smallTime = (TextView) findViewById(R.id.purchase_completed_checkout_validitydate);
        disclaimer = (TextView) findViewById(R.id.purchase_completed_checkout_disclaimer);
        validationCode = (TextView) findViewById(R.id.purchase_completed_checkout_validationcode);

        title.setTextColor(appTextColor);
        subTitle.setTextColor(appTextColor);
        smallTime.setTextColor(appTextColor);
        disclaimer.setTextColor(appTextColor);
        validationCode.setTextColor(appTextColor);

        barcode = (ImageView) findViewById(R.id.purchase_completed_checkout_barcode);

        // largeTime is found only for travel passes and promoText only for promotions, so each
        // field stays null for the other type; setSpecificSuccessViews switches on the same type
        // and touches only the matching one.
        switch (purchaseReceipt.getType()) {
            case TravelPass:
                largeTime = (TextView) findViewById(R.id.purchase_completed_checkout_validitytime);
                largeTime.setTextColor(appTextColor);
                break;

            case Promotion:
                promoText = (TextView) findViewById(R.id.purchase_completed_checkout_purchasetext);
                promoText.setTextColor(appTextColor);
                break;

            default:
                //TODO something went wrong
                break;

        }

    }

    private void setSuccessViews() {
        title.setText(getString(R.string.purchase_completed_checkout_title_success));

        subTitle.setText(purchaseReceipt.getMessage());
        setSpecificSuccessViews();
        // The text is the localized label, a space, then the code, for example label plus " " plus
        // "ABC123"; the same code feeds the barcode on the next line.
        validationCode.setText(getString(R.string.purchase_completed_checkout_validationcode_button) + ' '
                + purchaseReceipt.getRedemptionCode());
        setBarcodeWithCode(purchaseReceipt.getRedemptionCode());
        barcode.setVisibility(View.VISIBLE);

        disclaimer.setVisibility(View.VISIBLE);

        helpButton.setVisibility(View.VISIBLE);
        friendsButton.setVisibility(View.VISIBLE);
        // accountButton is hidden unless onCreate found a guest purchase with an email.
        if (allowAccountCreation) {
            accountButton.setVisibility(View.VISIBLE);
        } else {
            accountButton.setVisibility(View.GONE);
        }
    }

    private void setSpecificSuccessViews() {
        switch (purchaseReceipt.getType()) {
            case TravelPass:
                // The formatters use the device's default locale, so month names and AM/PM markers
                // follow the system language.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy");
                SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");

                smallTime.setText(dateFormatter.format(purchaseReceipt.getValidUntil().getTime()));
                largeTime.setText(timeFormatter.format(purchaseReceipt.getValidUntil().getTime()));
                break;

            case Promotion:
                // The pattern starts with a space so the formatted date stays apart from the label
                // string it is appended to.
                SimpleDateFormat formatter = new SimpleDateFormat(" EEEE, MMM dd h:mm a");
                String validDate = getString(R.string.purchase_completed_checkout_validitydate)
                        + formatter.format(purchaseReceipt.getValidUntil().getTime());

                smallTime.setText(validDate);

                promoText.setText(purchaseReceipt.getOptionalText());

                break;

            default:
                //TODO something went wrong
                break;

        }
    }

    /**
     * Used for every non-success state: replaces the title and message, then hides the barcode and
     * action views.
     */
    private void setViews(String titleString, String subTitleString) {
        title.setText(titleString);
        subTitle.setText(subTitleString);
        hideViews();
    }

    /**
     * Only the barcode, disclaimer and buttons are hidden; smallTime, largeTime, promoText and
     * validationCode keep whatever text the layout gives them.
     */
    private void hideViews() {
        barcode.setVisibility(View.GONE);
        disclaimer.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        friendsButton.setVisibility(View.GONE);
        accountButton.setVisibility(View.GONE);
    }


    /* *********************************************************************
     * Event Handlers
     ***********************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_completed_checkout_friends_button:
                sharePurchaseOnSocialNetworks();
                break;
            case R.id.purchase_completed_checkout_account_button:
                showCreateAccountDialog();
                break;
            case R.id.purchase_completed_checkout_help_button:
                showAlertDialog(R.string.purchase_completed_checkout_help_title,
                        R.string.purchase_completed_checkout_help_message, null, null);
                break;
            default:
                break;
        }
    }

    private void sharePurchaseOnSocialNetworks() {
        String shareMessage = "";
        switch (purchaseReceipt.getType()) {
            case TravelPass:
                // Replaces the "{1}" placeholder in the localized template with the gym name. This
                // depends on the purchase object of a TravelPass receipt being a Gym, as the cast
                // requires.
                shareMessage = getString(R.string.dialog_purchase_social_pass).replace("{1}",
                        ((Gym) purchaseReceipt.getPurchaseObject()).getName());
                break;

            case Promotion:
                // For promotions the purchase object is cast to Promotion and its promo text fills
                // "{1}"; an unknown type leaves shareMessage empty.
                shareMessage = getString(R.string.dialog_purchase_social_promo).replace("{1}",
                        ((Promotion) purchaseReceipt.getPurchaseObject()).getPromoText());
                break;

            default:
                //TODO something went wrong
                break;

        }

        socializeAlert.creatingSocializeAlertView(shareMessage);
    }

    private void showCreateAccountDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one account dialog is open.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountCreateDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back key close the dialog before it reaches the
        // activity.
        ft.addToBackStack(null);

        // The purchaser email from the intent is handed to the dialog, which is why the account
        // button is offered only when that email is not empty.
        AccountCreateDialog dialog = AccountCreateDialog.newInstance(purchaserEmail);
        dialog.setDialogListener(this);
        dialog.show(ft, AccountCreateDialog.TAG);
    }


    /* *********************************************************************
     * Utility Methods
     ***********************************************************************/
    private void setBarcodeWithCode(String validationCode) {
        try {
            // The barcode format comes from the gym configuration's barcode type, turned into a
            // name string and mapped by Utilities.getBarcodeFormat.
            BarcodeFormat barCodeFormat = Utilities.getBarcodeFormat(this.gymConfig.getBarcode_type().toString());
            Bitmap bitmapBeforeScale = Utilities.encodeAsBitmap(validationCode, barCodeFormat, BARCODE_WIDTH, BARCODE_HEIGHT);
            // A null bitmap, or a WriterException, leaves the ImageView with its layout image; the
            // error is only logged.
            if (bitmapBeforeScale != null) {
                barcode.setImageBitmap(bitmapBeforeScale);
            }
        } catch (WriterException e) {
            Log.e(PurchaseCompletedCheckoutActivity.class.getName(), e.toString());
        }
    }


	/* *********************************************************************
     * Helper Methods
	 ***********************************************************************/

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        boolean performedWholePurchaseFlow = false;
        // previousActivityClassName defaults to an empty string in onCreate, so equals never runs
        // on null here.
        if (this.previousActivityClassName.equals(PurchaseConfirmCheckoutActivity.class.getName())) {
            performedWholePurchaseFlow = true;
        }
        // if the whole purchase flow was performed and the purchase failed, don't go home
        return !(performedWholePurchaseFlow && purchaseReceipt.getState() == PurchaseState.Failed);
    }
	
	/* *********************************************************************
     * Activity life cycle methods
	 ***********************************************************************/

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same finish-and-slide path used by the home
        // button.
        onBackKeyPressed();
    }

    private void addBackButton() {
        // Builds the toggle with Utilities.backButton() as its icon, so the navigation icon shows
        // a back arrow instead of a drawer icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                Utilities.backButton(), /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                // onPrepareOptionsMenu returns false, so this refresh never shows a menu.
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {

            // The action-bar home button behaves like the back key.
            case android.R.id.home:
                onBackKeyPressed();
                ret = true;
                break;
            default:
                // Any other item is passed to the base activity, and its result is returned.
                ret = super.onOptionsItemSelected(item);
                break;

        }

        return ret;
    }

    private void onBackKeyPressed() {
        this.finish();
        // Called after finish so the closing transition slides right.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void showProgress() {
        // progressDialog is inherited from the base activity and is not created in this class.
        progressDialog.show();
    }

    @Override
    public void showProgressForMessage(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // hide keeps the dialog for reuse by showProgress instead of dismissing it.
        progressDialog.hide();
    }
}
