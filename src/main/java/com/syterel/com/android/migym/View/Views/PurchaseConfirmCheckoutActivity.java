package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.stripe.android.model.Card;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.PreferenceService.TransactionManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.View.MiGymBreadcrumbs;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;

/**
 * Step 3 of the purchase flow: shows what is bought, its price and the card it is paid with, and
 * on "Pay" sends the purchase through PurchaseService. The starting intent carries the product
 * (EXTRA_PURCHASE_OBJECT: a Promotion, or the Gym of a pass), its type (EXTRA_PURCHASE_TYPE), the
 * card ("key_purchase_card") and whether that card is the one stored with the member's purchase
 * account ("key_previously_stored_card"; the account's card token then pays).
 *
 * The answer is shown on PurchaseCompletedCheckoutActivity: the receipt the server returned, or,
 * when the card was declined, a receipt in the Failed state (the member comes back here and can
 * try again). Only a network failure keeps the member on this screen with an alert. When the
 * completed screen reports a completed purchase, this screen passes that on and closes.
 */
public class PurchaseConfirmCheckoutActivity extends BaseSherlockActivity implements View.OnClickListener {

    private static final String EXTRA_PURCHASE_CARD = "key_purchase_card";
    private static final String EXTRA_PREVIOUSLY_STORED_CARD = "key_previously_stored_card";

    /**
     * Both the request code and the result code for the completed screen. It is the same 9 used in
     * PurchaseSelectProductActivity.
     */
    private static final int FINISH_REQUEST_CODE = 9;

    private MiGymButton payButton;
    private MiGymButton cancelButton;
    private TextView productName, productCost, cardText, emailText;

    /**
     * Stays null when the intent has no extras; pay then does nothing.
     */
    private Serializable purchaseObject;
    private PurchaseType purchaseType;
    private Card card;
    private boolean usePreviouslyStoredCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            purchaseObject = (Serializable) extras.get(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_OBJECT);
            purchaseType = (PurchaseType) extras.get(PurchasePrepareCheckoutActivity.EXTRA_PURCHASE_TYPE);
            card = (Card) extras.get(EXTRA_PURCHASE_CARD);
            // Defaults to false, so the card from the intent pays unless this is set.
            usePreviouslyStoredCard = extras.getBoolean(EXTRA_PREVIOUSLY_STORED_CARD, false);
        }

        init(this);
        // The gym's short name is shown as a second title only when the chain has more than one
        // gym.
        if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            secondTitle = selectedGym.getShortName();
        }
        setTitleWithoutClick();
        setText();
        addBackButton();
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    @Override
    public void activityInitialzation() {
        View v = getLayoutInflater().inflate(R.layout.activity_purchase_confirm_checkout, mDrawerLayout, false);
        v.setBackgroundColor(Utilities.getPrimaryColor());
        mDrawerLayout.addView(v, 0);

        MiGymBreadcrumbs crumbs = (MiGymBreadcrumbs) v.findViewById(R.id.purchase_confirm_checkout_crumbs);
        // The flow has four steps; this screen is the third.
        crumbs.setNumberOfCrumbs(4);
        crumbs.setCurrentCrumb(3);

        productName = (TextView) v.findViewById(R.id.purchase_confirm_checkout_product);
        productCost = (TextView) v.findViewById(R.id.purchase_confirm_checkout_cost);
        cardText = (TextView) v.findViewById(R.id.purchase_confirm_checkout_card);
        emailText = (TextView) v.findViewById(R.id.purchase_confirm_checkout_email);
        TextView title = (TextView) v.findViewById(R.id.purchase_confirm_checkout_title);
        TextView disclaimer = (TextView) v.findViewById(R.id.purchase_confirm_checkout_disclaimer);
        for (TextView text : new TextView[]{productName, productCost, cardText, emailText, title, disclaimer}) {
            text.setTextColor(appTextColor);
        }

        payButton = (MiGymButton) v.findViewById(R.id.purchase_confirm_checkout_pay_button);
        payButton.setOnClickListener(this);
        cancelButton = (MiGymButton) v.findViewById(R.id.purchase_confirm_checkout_cancel_button);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);
    }

    /** The product, its price, the card and the email the receipt goes to. */
    private void setText() {
        // For any other product type, the name and cost stay empty.
        if (purchaseObject instanceof Promotion) {
            Promotion promotion = (Promotion) purchaseObject;
            productName.setText(promotion.getPromoText());
            productCost.setText(promotion.getTarget());
        } else if (purchaseObject instanceof Gym) {
            Gym gym = (Gym) purchaseObject;
            productName.setText(gym.getName());
            // the discount is the part of the standard rate that is paid (as on the select screen)
            productCost.setText(Utilities.currencyStringFromDecimal(gym.getStandardGymPassRate() * gym.getMigymDiscount()));
        }
        if (card != null) {
            // Only the digits are kept, so "4242 4242 4242 4242" shows "4242". A number of four
            // digits or fewer is shown whole.
            String number = card.getNumber() == null ? "" : card.getNumber().replaceAll("[^0-9]", "");
            String last4 = number.length() > 4 ? number.substring(number.length() - 4) : number;
            StringBuilder cardLine = new StringBuilder("Card ending in ").append(last4);
            if (card.getExpMonth() != null && card.getExpYear() != null) {
                // The year is cut to two digits, e.g. month 3 of 2027 gives "03/27".
                cardLine.append(String.format(" (expires %02d/%02d)", card.getExpMonth(), card.getExpYear() % 100));
            }
            if (!TextUtils.isEmpty(card.getName())) {
                cardLine.append('\n').append(card.getName());
            }
            cardText.setText(cardLine.toString());
        }
        emailText.setText(purchaserEmail());
    }

    private String purchaserEmail() {
        // The card's email comes first, then the stored account's email, else an empty string.
        if (card != null && !TextUtils.isEmpty(card.getEmail())) {
            return card.getEmail();
        }
        PurchaseAccount account = Preferences.getPurchaseAccount(this);
        return account != null ? account.getEmail() : "";
    }

    /** Sends the purchase; the stored account's card token pays when its card was chosen. */
    private void pay() {
        // If the product, its type or the card is missing, the tap does nothing and shows no
        // message.
        if (purchaseObject == null || purchaseType == null || card == null) {
            return;
        }
        if (!Utilities.internetOn(this)) {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
            return;
        }
        String storedCardToken = null;
        // A token is sent only when the stored card was chosen. With no stored account, the token
        // stays null.
        if (usePreviouslyStoredCard) {
            PurchaseAccount account = Preferences.getPurchaseAccount(this);
            storedCardToken = account != null ? account.getToken() : null;
        }
        // a pass is bought for its own gym, a promotion at the selected gym
        String gymResultId = purchaseObject instanceof Gym ? ((Gym) purchaseObject).getGymResultId()
                : (selectedGym != null ? selectedGym.getGymResultId() : "");
        // Pay stays disabled while the request runs, so a second tap cannot send another purchase.
        // Both callbacks enable it again.
        payButton.disable();
        showProgress();
        PurchaseService service = new PurchaseService(this, gymConfig.getCurrentChainName());
        service.postPurchase(purchaseType, purchaseObject, gymResultId, card, storedCardToken, new PurchaseService.PurchaseStateResponse() {
            @Override
            public void onReceivedState(MiGymPurchaseReceipt receipt) {
                hideProgress();
                payButton.enable();
                goToCompletedPurchase(receipt);
            }

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                payButton.enable();
                // For example, a 402 answer or an unreadable body counts as refused. A 503, no
                // response at all or a null error counts as a network failure.
                boolean refused = error instanceof ParseError
                        || (error != null && error.networkResponse != null && error.networkResponse.statusCode < 500);
                if (!refused) {
                    // the server could not be reached (or failed): nothing was charged
                    showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
                } else {
                    // the server refused the purchase (e.g. the card was declined: an HTTP error,
                    // or an answer without a successful state)
                    MiGymPurchaseReceipt declined = new MiGymPurchaseReceipt();
                    declined.setState(PurchaseState.Failed);
                    goToCompletedPurchase(declined);
                }
            }
        });
    }

    private void goToCompletedPurchase(MiGymPurchaseReceipt receipt) {
        // The type is always this screen's, whatever the server returned.
        receipt.setType(purchaseType);
        if (receipt.getPurchaseObject() == null) {
            receipt.setPurchaseObject(purchaseObject);
        }
        // A receipt without a state is shown and treated as failed.
        if (receipt.getState() == null) {
            receipt.setState(PurchaseState.Failed);
        }
        String email = purchaserEmail();
        // kept so that the purchase's state can be asked again later (promotions and pass screens)
        if (!TextUtils.isEmpty(receipt.getTransactionId()) && receipt.getState() != PurchaseState.Failed) {
            TransactionManager.storeTransaction(this, receipt.getTransactionId(), email, receipt.getState(), purchaseType);
        }
        Intent i = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        i.putExtra(PurchaseCompletedCheckoutActivity.EXTRA_PURCHASE_RECEIPT, receipt);
        i.putExtra(PurchaseCompletedCheckoutActivity.EXTRA_PREVIOUS_ACTIVITY_CLASS_NAME, getClass().getName());
        i.putExtra(PurchaseCompletedCheckoutActivity.EXTRA_PURCHASER_EMAIL, email);
        i.putExtra(PurchaseCompletedCheckoutActivity.EXTRA_USED_ACCOUNT_FOR_PURCHASE, usePreviouslyStoredCard);
        // The completed screen's answer comes back in onActivityResult.
        startActivityForResult(i, FINISH_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a completed purchase unwinds the whole flow; a failed one returns here to try again
        if (requestCode == FINISH_REQUEST_CODE && data != null
                && data.getBooleanExtra(PurchaseCompletedCheckoutActivity.RESULT_DID_COMPLETE_PURCHASE, false)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PurchaseCompletedCheckoutActivity.RESULT_DID_COMPLETE_PURCHASE, true);
            // The screen before looks at the request code and the extra, not at RESULT_OK.
            setResult(FINISH_REQUEST_CODE, resultIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_confirm_checkout_pay_button:
                pay();
                break;
            case R.id.purchase_confirm_checkout_cancel_button:
                onBackKeyPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshScreen() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This screen shows no options menu.
        return false;
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        // Back closes only this screen and does not go to the home screen.
        return false;
    }

    /** The drawer toggle shows a back arrow here, which closes the screen. */
    private void addBackButton() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, Utilities.backButton(),
                R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackKeyPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that closing uses the slide-right animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackKeyPressed() {
        finish();
        // Called after finish so that the screen slides out the opposite way it came in.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
