/*
 * Offers a travel pass for one gym passed in through the Intent and starts the purchase flow for
 * it. onCreate reads the gym, and setText prices it by multiplying the standard rate by the
 * discount value. The buy button goes straight to checkout when no purchase account is stored.
 * Otherwise it first shows AccountLoginDialog, whose listener callbacks lead to either the confirm
 * or the prepare checkout screen. The subscribe button opens an alert that composes an email, and
 * back, home and cancel close the screen with a slide-right animation.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.View.MiGymBreadcrumbs;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;
import com.stripe.android.model.Card;

/**
 * This class is its own listener for view clicks, login results and dialog events, so the dialog
 * callbacks land on the methods below.
 */
public class PurchaseSelectTravelPassActivity extends PurchaseSelectProductActivity implements View.OnClickListener, AccountLoginDialog.AccountLoginListener, MiGymDialogFragment.DialogListener
{
    public static final String EXTRA_PURCHASABLE_GYM = "key_purchasable_pass_gym";

    private TextView title;
    private TextView buyLabel;
    private MiGymButton buyButton;
    private MiGymButton subscribeButton;
    private MiGymButton cancelButton;
    private MiGymBreadcrumbs crumbs;

    private Gym purchasePassGym;

    @Override
    public void activityInitialzation()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View v = getLayoutInflater().inflate(R.layout.activity_purchase_select_travelpass, null, false);
        v.setBackgroundColor(Utilities.getPrimaryColor());
        mDrawerLayout.addView(v, 0);

        crumbs = (MiGymBreadcrumbs) this.findViewById(R.id.purchase_select_travelpass_crumbs);
        // Marks this screen as crumb 1 of a 4-crumb trail.
        crumbs.setCurrentCrumb(1);
        crumbs.setNumberOfCrumbs(4);

        View parent = (View) crumbs.getParent();
        parent.setBackgroundColor(Utilities.getPrimaryColor());

        title = (TextView) this.findViewById(R.id.purchase_select_travelpass_title);
        title.setTextColor(appTextColor);

        TextView subscribeLabel = (TextView) this.findViewById(R.id.purchase_select_travelpass_subscribe_label);
        subscribeLabel.setTextColor(appTextColor);

        buyLabel = (TextView) this.findViewById(R.id.purchase_select_travelpass_buy_label);
        buyLabel.setTextColor(appTextColor);

        buyButton = (MiGymButton) this.findViewById(R.id.purchase_select_travelpass_buy_button);
        buyButton.setOnClickListener(this);

        subscribeButton = (MiGymButton) this.findViewById(R.id.purchase_select_travelpass_subscribe_button);
        subscribeButton.setOnClickListener(this);

        cancelButton = (MiGymButton) this.findViewById(R.id.purchase_select_travelpass_cancel_button);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

        if (selectedGym != null && null != selectedGym.getShortName() && !GymConfig.getInstance().isOnlyOneGym())
        {
            secondTitle = selectedGym.getShortName();            
        }
       
        setTitleWithoutClick();
        // Must come before setText, which reads the gym's rate and discount; the key matches the
        // one set by the reciprocal pass flow.
        purchasePassGym = (Gym) getIntent().getExtras().get(EXTRA_PURCHASABLE_GYM);
        setText();
        // Runs after the drawer layout is bound, because the toggle is built on mDrawerLayout.
        this.addBackButton();
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    private void addBackButton()
    {
        // Replaces the base drawer toggle with one that shows the back icon from
        // Utilities.backButton(); its callbacks switch the action bar title between mTitle and
        // mDrawerTitle.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                Utilities.backButton(), /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close) /* "close drawer" description */
        {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view)
            {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView)
            {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean superResult = false;
        switch (item.getItemId())
        {
        // The home icon closes the screen instead of opening the drawer; every other item goes to
        // the base class.
        case android.R.id.home:
            onBackKeyPressed();
            return true;
        }
        superResult = super.onOptionsItemSelected(item);
        return superResult;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown, even after the toggle callbacks
        // invalidate it.
        return false;
    }

    @Override
    public void refreshScreen()
    {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled here with finish and the slide animation; the method returns false for
        // every key and does not call the base onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackKeyPressed();
        }

        return false;
    }

    private void onBackKeyPressed()
    {
        finish();
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /** Main setup methods **/
    private void setText()
    {
        title.setText(getString(R.string.purchase_select_title).replace("{1}", purchasePassGym.getName()));

        String buy = getString(R.string.purchase_select_buy_label);
        // For a rate of 20 and a discount value of 0.9, {1} shows 20 in currency form, {2} shows
        // 0.9 in percentage form, and {3} shows their product, 18, in currency form.
        buy = buy.replace("{1}", Utilities.currencyStringFromDecimal(purchasePassGym.getStandardGymPassRate()));
        buy = buy.replace("{2}", Utilities.percentageStringFromDecimal(purchasePassGym.getMigymDiscount()));
        buy = buy.replace("{3}", Utilities.currencyStringFromDecimal(purchasePassGym.getStandardGymPassRate() * purchasePassGym.getMigymDiscount()));
        buyLabel.setText(buy);

        // The button shows the same product as {3} above, so the label and the button always agree
        // on the price.
        buyButton.setText(getString(R.string.purchase_select_buy_button).replace("{1}", Utilities.currencyStringFromDecimal(purchasePassGym.getStandardGymPassRate()
                * purchasePassGym.getMigymDiscount())));
    }

    private void buyPass()
    {
        // A stored purchase account routes through the login dialog first; without one the member
        // goes directly to entering payment details.
        if (Preferences.doesPurchaseAccountExist(this.getCurrentContext()))
        {
            showAccountLoginDialog();
        }
        else
        {
            goToPrepareCheckout();
        }
    }

    /** MiGymDialogFragment **/
    private void showAccountLoginDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountLoginDialog.TAG);
        // Any earlier login dialog is removed in the same transaction, so only one is ever shown.
        if (prev != null)
        {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back dismiss the dialog and restore the previous state.
        ft.addToBackStack(null);

        AccountLoginDialog dialog = AccountLoginDialog.newInstance();
        dialog.setLoginListener(this);
        dialog.setDialogListener(this);
        // show() adds the dialog under TAG and commits the transaction begun above.
        dialog.show(ft, AccountLoginDialog.TAG);
    }

    /** Workflow pages **/
    private void goToPrepareCheckout()
    {
        Intent intent = new Intent(this, PurchasePrepareCheckoutActivity.class);
        intent.putExtra("key_purchase_object", (Gym) purchasePassGym);
        intent.putExtra("key_purchase_type", PurchaseType.TravelPass);
        // Both checkout screens use request code 9 and the same object and type extras.
        this.startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void goToConfirmCheckout(Card loggedInCard)
    {
        Intent intent = new Intent(this, PurchaseConfirmCheckoutActivity.class);
        intent.putExtra("key_purchase_object", (Gym) purchasePassGym);
        intent.putExtra("key_purchase_card", loggedInCard);
        intent.putExtra("key_purchase_type", PurchaseType.TravelPass);
        // Tells the confirm screen that the card came from the stored account and was not newly
        // entered.
        intent.putExtra("key_previously_stored_card", true);
        this.startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /** Feedback **/
    private void subscribeDialog()
    {
        // Only the positive choice has a listener; the other button just closes the alert.
        showAlertDialog(R.string.purchase_select_subscribe_dialog_title, R.string.purchase_select_subscribe_dialog_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendFeedbackEmail();
            }
        }, null);
    }

    private void sendFeedbackEmail()
    {
        String chainName = gymConfig.getChain_name();
        if (TextUtils.isEmpty(chainName))
            chainName = gymConfig.getCurrentChainName().replace("_", " ");
        String subject = String.format(getResources().getString(R.string.email_subscription_subject),chainName);
        // The recipient comes from a string resource, and the body is empty.
        Utilities.sendMail(getCurrentContext(), subject, getString(R.string.email_subscription_to), "", "", GymConstants.EMAIL_REQ_CODE);
    }

    /** OnClick Handlers **/
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.purchase_select_travelpass_buy_button:
            buyPass();
            break;
        case R.id.purchase_select_travelpass_subscribe_button:
            subscribeDialog();
            break;
        case R.id.purchase_select_travelpass_cancel_button:
            onBackPressed();
            break;
        }
    }

    /** AccountLoginListener **/
    @Override
    public void onSuccessfulLogin(Card loggedInCard)
    {
        // A successful login skips card entry and passes the stored card to the confirm screen.
        this.goToConfirmCheckout(loggedInCard);
    }

    @Override
    public void onSkippedLogin()
    {
        // Skipping login falls back to the same path used when no account exists.
        this.goToPrepareCheckout();
    }

    /** ProgressDialog **/
    @Override
    public void showProgress()
    {
        progressDialog.show();
    }

    @Override
    public void showProgressForMessage(String message)
    {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress()
    {
        // hide() keeps the base progressDialog so showProgress can show it again.
        progressDialog.hide();
    }
}
