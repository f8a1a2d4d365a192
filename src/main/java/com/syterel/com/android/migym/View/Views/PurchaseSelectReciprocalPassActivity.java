/*
 * Shows the details of one gym that offers a reciprocal pass and lets the member contact it.
 * onCreate takes that gym from the launching Intent into purchasePassGym, and setText copies its
 * name, address, phone and email into the views bound in activityInitialzation. Taps go through
 * onClick. They can send a letter-of-introduction request to the member's own gym (selectedGym),
 * dial the shown phone number, email the pass gym, or leave the screen. The request and email
 * paths read both gyms, so each must be set before a tap.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

/**
 * Both gyms are held at once: selectedGym, from the base activity, is the member's gym, and
 * purchasePassGym is the one being visited.
 */
public class PurchaseSelectReciprocalPassActivity extends BaseSherlockActivity implements View.OnClickListener
{
    /**
     * ReciprocalPassLocationsActivity.onSelectedLocation puts the chosen Gym under this key.
     */
    public static final String EXTRA_PURCHASABLE_GYM = "key_purchasable_pass_gym";

    private TextView title;
    private TextView address;
    private TextView phone;
    private TextView email;
    private MiGymButton requestButton;
    private MiGymButton cancelButton;

    private Gym purchasePassGym;

    /**
     * An HTML body in which {1} becomes the pass gym's name and {2} the member's gym's name; the
     * red (date) and (number) markers are left in the text as it is sent.
     */
    private String EMAIL_REQUEST_BODY = "I am seeking a letter of introduction for {1}.<br><br> - I wish to attend on:<span style='color:red'>(date)</span><br> - I will be attending with myself and <span style='color:red'>(number)</span> other {2} members.";

    @Override
    public void activityInitialzation()
    {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View v = getLayoutInflater().inflate(R.layout.activity_purchase_select_reciprocalpass, null, false);
        // The primary colour is set on both the inflated content and the title's parent, so the
        // header area matches the page.
        v.setBackgroundColor(Utilities.getPrimaryColor());
        // Index 0 makes this the first child of the drawer, where DrawerLayout expects its main
        // content.
        mDrawerLayout.addView(v, 0);

        title = (TextView) this.findViewById(R.id.purchase_select_reciprocalpass_title);
        View parent = (View) title.getParent();
        parent.setBackgroundColor(Utilities.getPrimaryColor());
        
        requestButton = (MiGymButton) this.findViewById(R.id.purchase_select_reciprocalpass_requestletter_button);
        requestButton.setOnClickListener(this);

        address = (TextView) this.findViewById(R.id.purchase_select_reciprocalpass_address_button);
        address.setOnClickListener(this);
        address.setTextColor(appTextColor);

        phone = (TextView) this.findViewById(R.id.purchase_select_reciprocalpass_phone_button);
        phone.setOnClickListener(this);
        phone.setTextColor(appTextColor);

        email = (TextView) this.findViewById(R.id.purchase_select_reciprocalpass_email_button);
        email.setOnClickListener(this);
        email.setTextColor(appTextColor);

        cancelButton = (MiGymButton) this.findViewById(R.id.purchase_select_reciprocalpass_cancel_button);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this class name in a static field shared through GymManager.
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

        // A second title is set only when the app serves more than one gym and the selected gym
        // has a short name; otherwise it keeps the base value.
        if (selectedGym != null && null != selectedGym.getShortName() && !GymConfig.getInstance().isOnlyOneGym())
        {
                secondTitle = selectedGym.getShortName();
        }

        setTitle();
        // This must run before setText, which dereferences purchasePassGym; an Intent started
        // without extras would throw here.
        purchasePassGym = (Gym) getIntent().getExtras().get(EXTRA_PURCHASABLE_GYM);
        setText();
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    @Override
    public void refreshScreen()
    {
    }

    @Override
    protected boolean shouldGoHomeOnBackPress()
    {
        return false;
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide-right animation runs after the base back handling, so leaving looks like the
        // reverse of the slide-left entry used by the list screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /** Main setup methods **/
    private void setText()
    {
        // {1} in the title resource becomes the pass gym's name.
        title.setText(getString(R.string.purchase_select_title).replace("{1}", purchasePassGym.getName()));
        // Builds two lines, such as "1 Main St" then "Springfield, IL 12345", from the street,
        // city, state and zip.
        address.setText(purchasePassGym.getAddress() + "\n" + purchasePassGym.getCity() + ", " + purchasePassGym.getState() + " " + purchasePassGym.getZip());
        phone.setText(purchasePassGym.getPhone());
        email.setText(purchasePassGym.getEmail());
    }

    /** OnClick Handlers **/
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.purchase_select_reciprocalpass_requestletter_button:
            requestReferenceLetter();
            break;
        case R.id.purchase_select_reciprocalpass_address_button:
            break;
        case R.id.purchase_select_reciprocalpass_phone_button:
            callReceivingClub();
            break;
        case R.id.purchase_select_reciprocalpass_email_button:
            emailReceivingClub();
            break;
        case R.id.purchase_select_reciprocalpass_cancel_button:
            onBackPressed();
            break;
        }
    }

    private void requestReferenceLetter()
    {
        String subject = getString(R.string.email_reciprocalpass_request_subject).replace("{1}", selectedGym.getName());
        // Replacing {1} first and then {2} leaves no placeholder for the name text to collide
        // with, unless a gym name itself contains "{2}".
        String body = EMAIL_REQUEST_BODY.replace("{1}", purchasePassGym.getName()).replace("{2}", selectedGym.getName());
        // The request is sent to selectedGym's email, the member's own gym, not to the gym being
        // visited.
        Utilities.sendMail(getCurrentContext(), subject, selectedGym.getEmail(), body, "", GymConstants.EMAIL_REQ_CODE);
    }

    private void emailReceivingClub()
    {
        String subject = getString(R.string.email_reciprocalpass_contactus_subject).replace("{1}", selectedGym.getName());
        String body = getString(R.string.email_reciprocalpass_contactus_body);
        // The subject names the member's gym, but the message is addressed to the pass gym's
        // email.
        Utilities.sendMail(getCurrentContext(), subject, purchasePassGym.getEmail(), body, "", GymConstants.EMAIL_REQ_CODE);

    }

    private void callReceivingClub()
    {
        // Dials the text in the phone view, which setText filled from purchasePassGym.getPhone().
        Utilities.callPhoneNumber(getCurrentContext(), phone.getText().toString());
    }

}
