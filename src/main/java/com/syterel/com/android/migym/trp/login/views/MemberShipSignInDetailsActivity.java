/*
 * Collects extra identifying details from a member (name, email, mobile number, postcode and
 * street) to finish a membership sign-in, either alongside a stored membership number or without
 * one, as chosen by the "loginType" extra. Tapping complete disables the button, checks
 * connectivity, splits the name, validates the last name and email, and checks how many fields
 * were filled. It then sends a MemberShipLogin through MemberShipLoginService with an Observer
 * callback. serverResponse re-enables the button and either opens the account details screen with
 * the returned object or shows an alert matched to the status code.
 */
package com.syterel.com.android.migym.trp.login.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.trp.login.info.MemberShipLogin;
import com.syterel.com.android.migym.trp.login.service.MemberShipLoginService;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the field values read at submit time in instance fields, so the later validation steps and
 * setMembeShipData all see the same snapshot.
 */
public class MemberShipSignInDetailsActivity extends BaseSherlockActivity {

    private Button btnGoBack;
    private Button btnCompleteSignIn;
    private TextView memberShipNumber;
    private TextView headerText;
    private TextView textSkip;
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtMobNumber;
    private EditText edtPostalCode;
    private EditText edtStreet;
    private DialogUtils dialogUtils;
    /**
     * Login mode from the intent; it is empty when there are no extras, and null when extras exist
     * without the "loginType" key.
     */
    private String type;
    private MemberShipLoginService memberShipLoginService;
    private MemberShipLogin memberShipLogin;
    private String fName,lName,email,postalCode,street,mobileNumber,memeberShipNumberString;
    /**
     * Used only for its size: one entry per filled field, with the full name counted once.
     */
    private ArrayList<String> signInDetails;
    /**
     * Extra key under which the server's reply is handed to the account details screen; the
     * receiving screen must read the same key.
     */
    private String MEMBERSHIP_OBJECT_KEY = "memberLogin";
    /* Life Cycle Methods*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Reads the login type first, so type is already set when later setup such as initViews
        // branches on it.
        getExtras();
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
        // The gym short name prefixes the title only when the config allows more than one gym; a
        // gym "X" gives "X " followed by the sign-in title.
        if(null != selectedGym && null != selectedGym.getShortName() && !GymConfig.getInstance().isOnlyOneGym()){
            secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.title_activity_membership_signin_activity);
        }else{
            secondTitle = getResources().getString(R.string.title_activity_membership_signin_activity);
        }
        setTitle();
		Utilities.redirectToNotificationsPageIfAny(this);
	}

    private void getExtras(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            type = extras.getString("loginType");
        }else{
            type = "";
        }
    }

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}


    @Override
    public void activityInitialzation() {
        // The layout is inflated without attaching and then inserted as the drawer's first child;
        // the findViewById lookups below only work after this addView.
        View v = getLayoutInflater().inflate(R.layout.activity_membership_sign_in_details,mDrawerLayout, false);
        v.findViewById(R.id.mem_sign_in_details_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        mDrawerLayout.addView(v, 0);
        btnGoBack = (Button) findViewById(R.id.btn_go_back);
        btnCompleteSignIn = (Button) findViewById(R.id.btn_complete_sign_in);
        textSkip = (TextView) findViewById(R.id.text_mem_details_skip);
        memberShipNumber = (TextView) findViewById(R.id.text_member_no);
        headerText = (TextView) findViewById(R.id.text_sign_in_details_header);
        edtName = (EditText) findViewById(R.id.editText_mem_details_name);
        edtEmail = (EditText) findViewById(R.id.editText_mem_details_email);
        edtMobNumber = (EditText) findViewById(R.id.editText_mem_details_mob_number);
        edtPostalCode = (EditText) findViewById(R.id.editText_mem_details_postal_code);
        edtStreet = (EditText) findViewById(R.id.editText_mem_details_street);
        dialogUtils = new DialogUtils(this.getCurrentContext());
        Utilities.setButtonBackground(btnGoBack, this.getCurrentContext());
        setCustomFonts();
        setOnClickListener();
        initViews();
    }

    private void setCustomFonts()
    {
        btnGoBack.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        btnCompleteSignIn.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        edtName.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        edtEmail.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        edtMobNumber.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        edtPostalCode.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        edtStreet.setTypeface(Utilities.getCustomFontsRobotoLight(this));
    }

    private void initViews() {
        // The stored membership number is shown only when it is non-blank; otherwise the label
        // keeps its layout text.
        memeberShipNumberString =  Preferences.getMemberShipNumberFromPreference(getCurrentContext());
        if(memeberShipNumberString != null && !("").equalsIgnoreCase(memeberShipNumberString.toString().trim())){
            memberShipNumber.setText(memeberShipNumberString);
        }

        // With a null or blank type neither branch runs, so the header text and visibility stay as
        // defined in the layout.
        if(type != null && !"".equalsIgnoreCase(type.toString().trim())){
            // Membership-ID mode shows the back button and the number; any other non-blank type
            // hides them and uses the "without id" header.
            if(GymConstants.MEM_WITH_ID.equalsIgnoreCase(type.toString().trim())){
                headerText.setText(getResources().getString(R.string.mem_signin_sign_deatils_header));
                btnGoBack.setVisibility(View.VISIBLE);
                findViewById(R.id.text_member_number).setVisibility(View.VISIBLE);
                memberShipNumber.setVisibility(View.VISIBLE);
            }else
            {
                headerText.setText(getResources().getString(R.string.mem_signin_sign_deatils_header_without_id));
                btnGoBack.setVisibility(View.GONE);
                findViewById(R.id.text_member_number).setVisibility(View.GONE);
                memberShipNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the current field snapshot into a new request object; it must run after the fields
     * are read from the inputs.
     */
    private void setMembeShipData(){
        memberShipLogin = new MemberShipLogin();
        memberShipLogin.email=email;
        memberShipLogin.fName=fName;
        memberShipLogin.lName=lName;
        memberShipLogin.memeberShipNumber=memeberShipNumberString;
        memberShipLogin.mobileNumber=mobileNumber;
        memberShipLogin.street=street;
        memberShipLogin.postalCode=postalCode;
    }

    /**
     * Rebuilt on each submit so counts never carry over. For example, an email and a postcode with
     * an empty name give a size of 2.
     */
    private void addLoginDataToArray(){
        signInDetails = new ArrayList<String>();
        if(!TextUtils.isEmpty(email)){
            signInDetails.add(email);
        }
        if(!TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName)){
            signInDetails.add(fName + " " + lName);
        }
        if(!TextUtils.isEmpty(postalCode)){
            signInDetails.add(postalCode);
        }
        if(!TextUtils.isEmpty(street)){
            signInDetails.add(street);
        }
        if(!TextUtils.isEmpty(mobileNumber)){
            signInDetails.add(mobileNumber);
        }
    }

    /**
     * Order matters: the name is split and checked before the other inputs are read, so a missing
     * last name stops the flow before any other field is taken.
     */
    private void setMemberShipLoginData(){
        CheckConnectivity checkConnectivity = new CheckConnectivity();
        Boolean connected = checkConnectivity.checkNow(getCurrentContext());
        if(connected) {
            String userName = edtName.getText().toString().trim();
            // Only the first two space-separated words are kept. "Ann Lee Roe" gives fName "Ann"
            // and lName "Lee", while "Ann  Lee" with two spaces gives an empty lName, which the
            // next check rejects.
            if (userName.contains(" ")) {
                String[] name = userName.split(" ");
                fName = name[0];
                lName = name[1];
            } else {
                fName = userName;
                lName = "";
            }

            if(checkFirstAndLastName(fName,lName)){
                email = edtEmail.getText().toString().trim();
                postalCode = edtPostalCode.getText().toString().trim();
                street = edtStreet.getText().toString().trim();
                mobileNumber = edtMobNumber.getText().toString().trim();
                setMembeShipData();
                addLoginDataToArray();
                checkValidEmail();
            }
        }else{
            createAlert(getResources().getString(R.string.mem_signin_sign_deatils_no_connection_header),getResources().getString(R.string.alert_text_unavailable_while_offline));
        }
    }

    /**
     * Fails only when a first name is given without a last name. Both parts empty passes here and
     * leaves the field-count checks to reject an otherwise empty form.
     */
    private boolean checkFirstAndLastName(String fName,String lName){
        boolean valid = true;
        if(fName.length() > 0 && lName.length() == 0){
            createAlert(getResources().getString(R.string.mem_signin_sign_deatils_error_title_more_info),getResources().getString(R.string.mem_signin_sign_deatils_error_message_last_name));
            valid = false;
        }
        return valid;
    }

    private void checkValidEmail(){
        if(!TextUtils.isEmpty(email)){                                            // Validate email if user enters any
            if(Utilities.isValidEmail(email)){
                checkTheFieldNumber();
            }else{
                // This path skips createAlert, so the button is re-enabled directly to allow a
                // retry.
                btnCompleteSignIn.setClickable(true);
                dialogUtils.createOkAlert(getResources().getString(R.string.enter_valid_email),"");
            }

        }else{
            checkTheFieldNumber();
        }
    }

    /**
     * The threshold depends on the mode: membership-ID mode needs signInDetails to be non-empty,
     * and the other mode needs at least two entries. An email alone therefore passes only in ID
     * mode.
     */
    private void checkTheFieldNumber(){
        if(GymConstants.MEM_WITH_ID.equalsIgnoreCase(type.toString().trim())){                      // With membership ID -- At least 1 field required
            if(isEmptyDataWithMemberShipNumber()){
                callMemberShipLoginService();
            }
        } else                                                                  // With out membership ID -- At least 2 field required
        {
            if(isEmptyDataWithOutMemberShipNumber()){
                callMemberShipLoginService();
            }
        }

    }



    /**
     * Despite the name, true means enough data is present and the request may proceed.
     */
    private boolean isEmptyDataWithMemberShipNumber(){
        boolean valid = true;
        if(signInDetails.size() == 0){
            createAlert(getResources().getString(R.string.mem_signin_sign_deatils_error_title_more_info),getResources().getString(R.string.mem_signin_sign_deatils_error_message_more_info_one));
            valid = false;
        }
        return valid;
    }

    /**
     * True means at least two details were collected; otherwise an alert is shown and false is
     * returned.
     */
    private boolean isEmptyDataWithOutMemberShipNumber(){
        boolean valid = true;
        if(signInDetails.size() < 2){
            // 2 fields needed to sign in
            createAlert(getResources().getString(R.string.mem_signin_sign_deatils_error_title_more_info),getResources().getString(R.string.mem_signin_sign_deatils_error_message_more_info_two));
            valid = false;
        }
        return valid;
    }

    /**
     * Re-enables the complete button, so each validation or server failure shown through here lets
     * the user submit again; note the arguments are passed to createOkAlert as message then
     * header.
     */
    private void createAlert(String header,String message){
        btnCompleteSignIn.setClickable(true);
        dialogUtils.createOkAlert(message, header);
    }

    private void setOnClickListener() {
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(MemberShipSignInDetailsActivity.this.getCurrentContext(), btnGoBack);
                goBackToSignIn();
            }
        });
        btnCompleteSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for the whole validation and request chain to block repeat submissions;
                // the failure paths and serverResponse turn it back on.
                btnCompleteSignIn.setClickable(false);
                Utilities.checkkeyBoardVisible(MemberShipSignInDetailsActivity.this.getCurrentContext(), btnCompleteSignIn);
                setMemberShipLoginData();
            }
        });
        textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(MemberShipSignInDetailsActivity.this.getCurrentContext(), textSkip);
                // Skip opens the schedule screen without sending any details and without finishing
                // this activity.
                Utilities.startScheduleScreen(MemberShipSignInDetailsActivity.this.getCurrentContext());
            }
        });
    }

    @Override
    public void refreshScreen() {

    }

    /**
     * A new service is created for each submission, and the Observer casts the callback data to
     * MemberShipLogin before handling it.
     */
    private void callMemberShipLoginService() {
        memberShipLoginService = new MemberShipLoginService(getCurrentContext());
        memberShipLoginService.callMemberShipLoginService(memberShipLogin,new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                MemberShipLogin memberShipLogin = (MemberShipLogin) data;
                serverResponse(memberShipLogin);
            }
        });
    }

    private void goToAccountDetailsView(MemberShipLogin memberShipLogin){
        Intent memAccDetailsIntent = new Intent(this,MemberShipAccountDetailsActivity.class);
        // Passes the server's reply object, not the request built here; putExtra requires the type
        // to be Serializable or Parcelable.
        memAccDetailsIntent.putExtra(MEMBERSHIP_OBJECT_KEY,memberShipLogin);
        startActivity(memAccDetailsIntent);
        // Finishing removes this screen, so back from account details does not return here.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void goBackToSignIn(){
        Intent signInIntent = new Intent(this,MemberShipSignInActivity.class);
        startActivity(signInIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Back always goes to the sign-in screen rather than the previous activity, which matches
     * shouldGoHomeOnBackPress returning false.
     */
    @Override
    public void onBackPressed() {
        goBackToSignIn();
        super.onBackPressed();

    }

    /**
     * Three known status codes get their own header and message; any other code falls back to a
     * generic title with the server's statusMessage.
     */
    private void checkTheErrorResponse(MemberShipLogin memberShipLogin){
        String statusCode = memberShipLogin.statusCode;
        if(GymConstants.INVALID_LOGIN.equalsIgnoreCase(statusCode)){
            createAlert(getResources().getString(R.string.mem_login_error_invalid_login_header),getResources().getString(R.string.mem_login_error_invalid_login_message));
        }else if(GymConstants.USER_NOT_FOUND.equalsIgnoreCase(statusCode)){
            createAlert(getResources().getString(R.string.mem_login_error_user_not_found_header),getResources().getString(R.string.mem_login_error_user_not_found_message));
        }else if(GymConstants.MULTIPLE_USERS_FOUND.equalsIgnoreCase(statusCode)){
            createAlert(getResources().getString(R.string.mem_login_error_multiple_user_header),getResources().getString(R.string.mem_login_error_multiple_user_message));
        }else {
            createAlert(getResources().getString(R.string.title_activity_mindbody_activity),memberShipLogin.statusMessage);
        }
    }

    /**
     * The button is re-enabled before branching, so both outcomes leave it usable. The success
     * check trims and ignores case, so " success " matches a SUCCESS constant of "SUCCESS".
     */
    private void serverResponse(MemberShipLogin memberShipLogin){
        btnCompleteSignIn.setClickable(true);
        if(GymConstants.SUCCESS.equalsIgnoreCase(memberShipLogin.statusCode.toString().trim())){
            goToAccountDetailsView(memberShipLogin);
        }else{
            checkTheErrorResponse(memberShipLogin);
        }
    }
}
