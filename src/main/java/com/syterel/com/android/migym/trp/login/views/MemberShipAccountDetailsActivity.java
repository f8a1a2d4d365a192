/*
 * Shows a signed-in member's account details and keeps the saved membership login and card
 * registration in step with it. onCreate loads the MemberShipLogin from the launching intent, or
 * from preferences when the intent carries none, and then sets up the title. activityInitialzation
 * builds the layout and hands off to initViews. initViews fills the views from that login, stores
 * the user id and favorite gym id, and registers the membership number as a card, both locally and
 * with the server. Logout clears those preferences, deletes the card in both places and returns to
 * the sign-in screen.
 */
package com.syterel.com.android.migym.trp.login.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.async.BarcodeDeleteTask;
import com.syterel.com.android.migym.async.BarcodeRegisterTask;
import com.syterel.com.android.migym.trp.login.info.MemberShipLogin;
import com.syterel.com.migym.memberme.R;

public class MemberShipAccountDetailsActivity extends BaseSherlockActivity {

    private MiGymButton btnLogout;
    private TextView homeGym;
    private TextView name;
    private TextView email;
    private TextView memNumber;
    /**
     * Intent extra key for the serialized MemberShipLogin; a sender that uses another key leaves
     * getExtras on the preference fallback.
     */
    private String MEMBERSHIP_OBJECT_KEY = "memberLogin";
    private MemberShipLogin memberShipLogin;
    private Button btnGoToApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the screen is built because initViews reads memberShipLogin fields with no
        // null check.
        getExtras();
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();


        // Example: with a selected gym whose short name is "Downtown" in a multi-gym config, the
        // title becomes "Downtown " plus the account-details string; with one gym or no short name
        // it is the plain string.
        if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.title_activity_acc_details_activity);
        } else {
            secondTitle = getResources().getString(R.string.title_activity_acc_details_activity);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    private void getExtras() {
        Intent intent = getIntent();
        memberShipLogin = (MemberShipLogin) intent.getSerializableExtra(MEMBERSHIP_OBJECT_KEY);

        //user is logged in
        if (memberShipLogin != null) {
            // A freshly passed login is persisted so later launches without the extra, such as the
            // sign-in screen's redirect, can restore it.
            String serializedData = memberShipLogin.serialize();
            Preferences.saveMemberLoginObject(getCurrentContext(), serializedData);
        } else {
            // No extra means the screen was reopened, so the last stored login is used instead.
            memberShipLogin = Preferences.getSavedMemberLoginObject(getCurrentContext());

        }
    }


    @Override
    public void activityInitialzation() {
        gymManager.setRunningActivity(this);
        // Inflated without attaching, then inserted as the drawer layout's first child so it forms
        // the content beneath the drawer.
        View v = getLayoutInflater().inflate(R.layout.activity_account_details, mDrawerLayout, false);
        v.findViewById(R.id.mem_acc_details_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        mDrawerLayout.addView(v, 0);
        this.btnLogout = (MiGymButton) findViewById(R.id.btn_logout);
        this.homeGym = (TextView) v.findViewById(R.id.text_acc_home_gym);
        this.name = (TextView) findViewById(R.id.text_acc_name);
        this.email = (TextView) findViewById(R.id.text_acc_email);
        this.memNumber = (TextView) findViewById(R.id.text_acc_mem_number);
        this.btnGoToApp = (Button) findViewById(R.id.btn_acc_details_go_to_app);

        setCustomFonts();
        setOnClickListener();
        // Runs last, after fonts and listeners are attached to the views it fills.
        initViews();

    }

    private void initViews() {

        // MemberShipSignInActivity checks this stored id to skip straight to this screen; logout
        // clears it again.
        Preferences.saveMemberShipUserIdToPreference(getCurrentContext(), memberShipLogin.remoteUserId);

        this.memNumber.setText(memberShipLogin.memeberShipNumber);
        this.name.setText(memberShipLogin.fName + " " + memberShipLogin.lName);
        this.email.setText(memberShipLogin.email);
        // The home gym shown is looked up from the login's favorite gym id, not from selectedGym.
        Gym favoriteGym = gymManager.readSelectedGym(memberShipLogin.favoriteResultId);
        homeGym.setText(favoriteGym.getShortName());

        //register the membership card to device
        createNameFieldInBarcodeTable();
        // The name column is ensured first because registration inserts the card together with its
        // name.
        registerBarcodeToServer();
        //save the favorite gym id to preference
        Preferences.setFavoriteGymIDToPreference(getCurrentContext(), memberShipLogin.favoriteResultId);

    }

    private void setCustomFonts() {
        this.btnGoToApp.setTypeface(Utilities.getCustomFontsRobotoLight(getCurrentContext()));
        this.btnLogout.setTypeface(Utilities.getCustomFontsRobotoLight(getCurrentContext()));
    }

    private void setOnClickListener() {
        this.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        this.btnGoToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startScheduleScreen(getCurrentContext());
            }
        });
    }

    private void logout() {

        // Emptying the user id stops the sign-in screen from redirecting back here on its next
        // launch.
        Preferences.saveMemberShipNumberToPreference(getCurrentContext(), "");
        Preferences.saveMemberShipUserIdToPreference(getCurrentContext(), "");
        Preferences.saveMemberLoginObject(getCurrentContext(), "");
        Preferences.setFavoriteGymIDToPreference(getCurrentContext(),null);
        //delete membership card from server
        removeBarcode();
        Intent memSignIntent = new Intent(this, MemberShipSignInActivity.class);
        startActivity(memSignIntent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void onBackPressed() {
        // Opens the home screen and then lets the default handling finish this one.
        startHomeActivity();
        super.onBackPressed();
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    //register member ship card
    private void registerBarcodeToServer() {

        // Reads the number that initViews copied into memNumber from the login.
        String barcode = memNumber.getText().toString();
        if (!TextUtils.isEmpty(barcode)) {
            // Registers only once per number and selected gym; a repeat visit finds it already
            // stored and does nothing.
            if (!gymManager.isBarcodeAlreadyExist(barcode, selectedGym)) {
                if (!Preferences.isMembershipCardExist(getCurrentContext())) {
                    Preferences.setIsMembershipCardExist(true, getCurrentContext());
                }
                insertToMemberShipTable(barcode, name.getText().toString());
                // call the server api
                new BarcodeRegisterTask(getCurrentContext(), memNumber.getText().toString(),null).execute();

            }
        }

    }

    private void insertToMemberShipTable(String barcode, String barcodeName) {
        // Without the membership table the local insert is skipped, but registerBarcodeToServer
        // still calls the server.
        if (!gymManager.isMemberShipTableExist()) {
            return;
        }
        gymManager.insertMembershipCard(selectedGym, barcode, null, barcodeName);
    }

    private void createNameFieldInBarcodeTable() {
        // Adding the column only when absent makes repeated calls harmless.
        if (gymManager.isNameColumnExistInMemberShipTable()) {
            return;
        }
        gymManager.createNameColumn();
    }

    private void removeBarcode() {
        // Trims the number before deleting, while registration used the untrimmed text.
        gymManager.deleteMembershipCard(selectedGym, memNumber.getText().toString().trim());

        deleteBarcode(memNumber.getText().toString().trim());
    }

    private void deleteBarcode(String barcode) {
        new BarcodeDeleteTask(getCurrentContext(), barcode).execute();
    }
}
