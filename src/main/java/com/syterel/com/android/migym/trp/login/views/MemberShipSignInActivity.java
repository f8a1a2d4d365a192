/*
 * Entry screen for membership sign-in. When a membership user id is stored it forwards at once to
 * the account details screen and finishes, without building its own UI. Otherwise it builds the
 * form, prefills the last saved number and, on first launch, asks member or non-member before it
 * reveals the form. Next validates and saves the number, then opens the details screen with a
 * with-id login type. The without-card button opens the same screen with the other type, skip goes
 * to the schedule, and a non-member choice leads to the try-us screen.
 */
package com.syterel.com.android.migym.trp.login.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.TryUsActivity;
import com.syterel.com.migym.memberme.R;

public class MemberShipSignInActivity extends BaseSherlockActivity {

    private EditText edtMemberShipEnter;
    private Button btnNext;
    private Button btnSignWithoutId;
    private TextView textSkip;
    /**
     * Extra key under which the chosen login type is passed to MemberShipSignInDetailsActivity.
     */
    private String LOGIN_TYPE_KEY = "loginType";
    private RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The private no-argument overload, not Activity.startActivity(Intent), decides between
        // redirecting and building this screen.
        startActivity();

    }

    private void startActivity() {

        String userId = Preferences.getMemberShipUserIdFromPreference(this);
        // TextUtils.isEmpty already treats null as empty; logout stores "" here, so a signed-out
        // user gets the form.
        if (userId != null && !TextUtils.isEmpty(userId)) {
            // goto memebership
            Intent intent = new Intent(this, MemberShipAccountDetailsActivity.class);
            startActivity(intent);
            // Finishes before init, so none of this screen's layout is ever created.
            finish();
        } else {

            super.init(this);
            GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();


            if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
                secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.title_activity_membership_signin_activity);
            } else {
                secondTitle = getResources().getString(R.string.title_activity_membership_signin_activity);
            }
            setTitle();
            Utilities.redirectToNotificationsPageIfAny(this);
            NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
        }
    }

    @Override
    public void activityInitialzation() {
        gymManager.setRunningActivity(this);
        View v = getLayoutInflater().inflate(R.layout.activity_membership_sign_in, mDrawerLayout, false);
        v.findViewById(R.id.mem_sign_in_base_layout).setBackgroundColor(Utilities.getBackgroundColor());
        mDrawerLayout.addView(v, 0);

        this.topLayout = (RelativeLayout) v.findViewById(R.id.mem_sign_in_top_layout);
        this.topLayout.setBackgroundColor(Utilities.getBackgroundColor());
        // Stays hidden until the member choice in the first-launch dialog, or is shown at once
        // when the app has launched before.
        this.topLayout.setVisibility(View.GONE);

        this.btnNext = (Button) findViewById(R.id.btn_mem_sign_in_next);
        this.btnSignWithoutId = (Button) findViewById(R.id.btn_mem_sign_in_without_card);
        this.textSkip = (TextView) findViewById(R.id.text_mem_sign_in_skip);
        this.edtMemberShipEnter = (EditText) findViewById(R.id.editText_member_number);
        setCustomFonts();
        Utilities.setButtonBackground(this.btnSignWithoutId, getCurrentContext());
        setOnClickListener();
        initViews();

        if (Preferences.isFirstTime(getCurrentContext())) {
            createFirstLaunchAlert();
        }else {
            this.topLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setCustomFonts() {
        this.btnNext.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        this.btnSignWithoutId.setTypeface(Utilities.getCustomFontsRobotoLight(this));
        this.edtMemberShipEnter.setTypeface(Utilities.getCustomFontsRobotoLight(this));
    }

    private void initViews() {
        String memberShipNumber = Preferences.getMemberShipNumberFromPreference(getCurrentContext());
        // A blank or whitespace-only saved number is not prefilled.
        if (memberShipNumber != null && !"".equalsIgnoreCase(memberShipNumber.toString().trim())) {
            edtMemberShipEnter.setText(memberShipNumber);
        }
    }

    @Override
    public void refreshScreen() {

    }


    private void setOnClickListener() {

        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(getCurrentContext(), btnNext);
                // Trimmed here, while the without-card path saves the raw text.
                String memeberShipNumber = edtMemberShipEnter.getText().toString().trim();
                buttonNextClicked(memeberShipNumber);
            }
        });

        this.btnSignWithoutId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMemberShipNumber(edtMemberShipEnter.getText().toString());
                Utilities.checkkeyBoardVisible(getCurrentContext(), btnSignWithoutId);
                gotMemberShipSignInDetailsView(GymConstants.MEM_WITHOUT_ID);
            }
        });

        this.textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(getCurrentContext(), textSkip);
                Utilities.startScheduleScreen(getCurrentContext());
            }
        });
    }


    private void buttonNextClicked(String memeberShipNumber) {

        // An empty number, or one that Utilities.isAlpha rejects, shows an alert and returns
        // before anything is saved or opened.
        if (TextUtils.isEmpty(memeberShipNumber) || !Utilities.isAlpha(memeberShipNumber)) {
            DialogUtils dialogUtils = new DialogUtils(getCurrentContext());
            dialogUtils.createOkAlert(getResources().getString(R.string.mem_signin_enter_mem_number), "");
            return;
        }


        saveMemberShipNumber(memeberShipNumber);
        gotMemberShipSignInDetailsView(GymConstants.MEM_WITH_ID);
    }

    private void saveMemberShipNumber(String memNumber) {
        Preferences.saveMemberShipNumberToPreference(getCurrentContext(), memNumber);
    }

    private void gotMemberShipSignInDetailsView(String type) {
        Intent memberShipSignInDetailsIntent = new Intent(this, MemberShipSignInDetailsActivity.class);
        memberShipSignInDetailsIntent.putExtra(LOGIN_TYPE_KEY, type);
        // Finishing first removes this screen from the back stack, so back from the details screen
        // does not return here.
        finish();
        startActivity(memberShipSignInDetailsIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void createFirstLaunchAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
        builder.setTitle(getCurrentContext().getResources().getString(R.string.title_activity_membership_signin_activity));
        String message = String.format(getCurrentContext().getResources().getString(R.string.mem_alert_message),getCurrentContext().getResources().getString(R.string.app_name));
        builder.setMessage(message);
        // Back and search presses are consumed by the key listener below and outside touches are
        // ignored. In practice the dialog closes only through its two buttons.
        builder.setCancelable(true);

        builder.setPositiveButton(getCurrentContext().getResources().getString(R.string.mem_member), new MemberListener());
        builder.setNegativeButton(R.string.mem_non_member,new NonMemberListener());
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                else return false;
            }
        });
        // Avoids showing a dialog over an activity that is already being torn down.
        if(!isFinishing()){
            dialog.show();
        }


    }

    private void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A member choice clears the first-launch flag and reveals the sign-in form in place.
     */
    private final class MemberListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setTheAppIsNotFirst();
            dismissDialog(dialog);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTheAppIsNotFirst() {
        // Writes the preference only when it is still set.
        if (Preferences.isFirstTime(getCurrentContext()))
            Preferences.setIsFirstTime(false, getCurrentContext());
    }

    /**
     * A non-member choice clears the first-launch flag inside gotoTryUsView and leaves this screen
     * for the try-us page.
     */
    private final class NonMemberListener implements DialogInterface
            .OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dismissDialog(dialog);
            gotoTryUsView();
        }
    }

    private void gotoTryUsView() {
        setTheAppIsNotFirst();
        final Intent trysIntent = new Intent(getCurrentContext(), TryUsActivity.class);
        getCurrentContext().startActivity(trysIntent);

        // Finishing leaves try-us as the visible screen, and this form is not kept behind it.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

}
