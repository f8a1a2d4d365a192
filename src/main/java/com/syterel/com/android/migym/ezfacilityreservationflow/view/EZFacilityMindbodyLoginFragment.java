/*
 * Shows a username and password login screen for a gym's booking system and, on success, stores
 * the returned favorite gym id and auth token and opens the next screen. The flags set by the
 * constructors decide both where a successful login leads and where Cancel returns: reservation
 * list first, then settings or favorites, then the schedule or class details. onCreate also starts
 * a separate request for forgot-password and recover-username URLs. The observer for that request
 * fills the two URL fields and then toggles the matching link views, which initializeViews also
 * applies once the layout exists. Each of the two requests writes its own value into the shared
 * GymConstants.key before it starts.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyForgetPasswordService;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.UserDeatils;
import com.syterel.com.android.migym.reservationflow.service.LoginService;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyLoginFragment extends EZFacilityMindbodyParentFragment {

    /**
     * Replaced with a new instance on every login attempt that passes validation.
     */
    private LoginHandler loginHandler;
    /**
     * Written to GymConstants.key just before a login request starts.
     */
    private static String LOGIN = "login";
    /**
     * Written to GymConstants.key just before the forgot-password details request starts.
     */
    private static String RESERVATION_LIST = "reservationlist";
    private Button btnMindBodyLogin;
    private Button btnMindBodyCancel;
    private EditText edtPassword, edtUserName;
    /**
     * Stays null unless a constructor sets it; login() then falls back to the selected gym's id,
     * which also becomes the key the auth token is saved under.
     */
    private String gymResultId = null;
    private boolean isFromFavoritesListPage = false;
    private boolean isBookitButtonClicked = false;
    private boolean isReservationList = false;
    private boolean isSettings = false;
    private TextView textLoginPageHeading, textChangepassword, textChangeUsername;
    /**
     * Stays empty unless setLoginPageTitle finds a selected gym with a short name; it is appended
     * to the heading and put into the default login header.
     */
    String loginPageTitle = "";
    /**
     * Stays empty unless the response has a value other than the text "null"; while empty, the
     * change-password link stays invisible.
     */
    private String forgotPasswordURLFromAPI = "";
    /**
     * Stays empty unless the response has a value other than the text "null"; while empty, the
     * change-username link stays invisible.
     */
    private String resetUserNameURLFromAPI = "";
    private String className, spotsRemaining;
    /**
     * When true, onCreateView shows the auto-recovery info alert instead of running the plain
     * offline check.
     */
    private boolean isAutoRecoveryFailed;
    private String classHeader;

    public EZFacilityMindbodyLoginFragment(String classHeader) {
        this.classHeader = classHeader;
    }

    public EZFacilityMindbodyLoginFragment() {
    }

    /**
     * Stores the class name and spots text; login routing does not read them.
     */
    public EZFacilityMindbodyLoginFragment(String gymResultId, String classHeader, String eventNameText, String spotsRemaining) {
        this.classHeader = classHeader;
        className = eventNameText;
        this.spotsRemaining = spotsRemaining;
        this.gymResultId = gymResultId;
    }

    public EZFacilityMindbodyLoginFragment(String gymResultId, String classHeader, boolean isReservationList) {
        this.classHeader = classHeader;
        this.isReservationList = isReservationList;
        this.gymResultId = gymResultId;
    }

    /**
     * The only constructor that sets isSettings, isBookitButtonClicked, isFromFavoritesListPage
     * and isAutoRecoveryFailed.
     */
    public EZFacilityMindbodyLoginFragment(String gymResultId, String classHeader, boolean isReservationList, boolean isSettings, boolean isBookitButtonClicked, boolean isFromFavoritesListPage, boolean isAutoRecoveryFailed) {
        this.classHeader = classHeader;
        this.isReservationList = isReservationList;
        this.isSettings = isSettings;
        this.isBookitButtonClicked = isBookitButtonClicked;
        this.isFromFavoritesListPage = isFromFavoritesListPage;
        this.gymResultId = gymResultId;
        this.isAutoRecoveryFailed = isAutoRecoveryFailed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields set by the constructors
        // survive a rotation even though no arguments bundle is used.
        setRetainInstance(true);
        // Must run before setLoginPageTitle, which reads the selectedGym field that init fills.
        super.init();
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
        setLoginPageTitle();
        // The URL request starts before any view exists, so its result can arrive either before or
        // after initializeViews runs.
        getForgetPasswordDetails();
    }

    /**
     * Hides the action bar and sets the login page title from the gym name
     */
    private void setLoginPageTitle() {
        // Assumes the host is a BaseSherlockActivity; any other host makes this cast throw.
        ActionBar actionBar = ((BaseSherlockActivity) getActivity()).getSupportActionBar();
        actionBar.hide();
        // The short name only gates this step; the title itself comes from GYM_NAME or getName().
        // With no short name, the title stays empty.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            // An aggregate app set up as a chain with a single gym uses the chain's constant name
            // instead of the gym's own name.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
                    && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                loginPageTitle = GymConstants.GYM_NAME;
            } else {
                loginPageTitle = selectedGym.getName();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        // Returning null here means no view is created, so onViewCreated and initializeViews never
        // run.
        if (container == null) {
            return null;
        }
        v = inflater.inflate(R.layout.activity_mindbody_ezfacility_login_activity,
                container, false);
        v.findViewById(R.id.mindbody_login_top_layout)
                .setBackgroundColor(Utilities.getBackgroundColor());

        // The auto-recovery branch still checks for offline, because the parent's
        // showInfoAlertMessage runs showAlertIfOffline first.
        if (isAutoRecoveryFailed) {
            showInfoAlertMessage(v, getString(R.string.auto_recovery_tool_tip_message), "alert_auto_recovery");
        } else {
            NetworkUtil.showAlertIfOffline(v.findViewById(R.id.mindbody_login_top_layout), getActivity(), -1, -1);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this instance through the global GymConstants fields on every resume, so other
        // code reaches the current login screen through them.
        GymConstants.currentFragment = this;
        GymConstants.loginFragment = this;
        GymConstants.currentFragmentName = "EZFacilityMindbodyLoginFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initializeViews(view);
    }

    private void initializeViews(View v) {
        v.findViewById(R.id.mindbody_login_top_layout)
                .setBackgroundColor(Utilities.getBackgroundColor());
        textLoginPageHeading = (TextView) v.findViewById(R.id.loginpage_header);
        textLoginPageHeading.setVisibility(View.VISIBLE);
        // For example, with a title of "Downtown" the heading reads the login_page_header text
        // followed by " Downtown".
        textLoginPageHeading.setText(getResources().getString(R.string.login_page_header) + " " + loginPageTitle);
        btnMindBodyLogin = (Button) v.findViewById(R.id.btn_mindbody_login_login);
        btnMindBodyCancel = (Button) v.findViewById(R.id.btn_mindbody_login_cancel);
        textChangepassword = (TextView) v.findViewById(R.id.text_mindbody_login_change_password);
        textChangepassword.setVisibility(View.INVISIBLE);
        textChangeUsername = (TextView) v.findViewById(R.id.text_mindbody_login_change_UserName);
        textChangeUsername.setVisibility(View.INVISIBLE);
        initForgotUserNamePasswordTextviews();
        edtPassword = (EditText) v.findViewById(R.id.edt_mindbody_login_password);
        edtUserName = (EditText) v.findViewById(R.id.edt_mindbody_login_username);
        edtUserName.requestFocus();
        Utilities.setButtonBackground(btnMindBodyCancel, getActivity());
        textLoginPageHeading.setTextColor(appTextColor);
        textChangepassword.setTextColor(appTextColor);
        textChangeUsername.setTextColor(appTextColor);
        TextView loginTextView = (TextView) v.findViewById(
                R.id.text_mindbody_login_header);
        loginTextView.setTextColor(appTextColor);

        // This literal check, ignoring case, wins over the booking-type check below.
        if (GymConstants.EZFacility.equalsIgnoreCase("myvolo")) {
            loginTextView.setText(getResources().getString(R.string.myvolo_login_header));

        } else if (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().startsWith(GymConstants.EZFacility)) {
            loginTextView.setText(getResources().getString(R.string.ezfacility_login_header));
        } else {
            // Puts the title in place of the literal "$1s" placeholder; if the title is empty, the
            // placeholder is simply removed.
            loginTextView.setText(getResources().getString(R.string.login_header).replace(
                    "$1s",
                    loginPageTitle));
        }
        Utilities.setCustomBorder(edtPassword);
        Utilities.setCustomBorder(edtUserName);
        setOnClickListener();
    }

    private void setOnClickListener() {
        btnMindBodyLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login runs only when Utilities.internetOn returns true.
                if (Utilities.internetOn(getActivity())) {
                    Utilities.checkkeyBoardVisible(getActivity(), v);
                    login();
                }
            }
        });

        textChangepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.internetOn(getActivity())) {
                    Utilities.checkkeyBoardVisible(getActivity(), view);
                    // Both links open the same reset fragment and differ only in the URL they
                    // pass.
                    gotoResetPasswordView(forgotPasswordURLFromAPI);
                }
            }
        });
        textChangeUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.internetOn(getActivity())) {
                    Utilities.checkkeyBoardVisible(getActivity(), view);
                    gotoResetPasswordView(resetUserNameURLFromAPI);
                }
            }
        });

        btnMindBodyCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other buttons, Cancel does not require a connection.
                Utilities.checkkeyBoardVisible(getActivity(), v);
                onGoBackKeyPressed();
            }
        });
    }

    /**
     * In settings, this finishes the host with a right slide. Otherwise it opens a fresh activity
     * chosen in the order reservation list, favorites, schedule, then finishes the host with a
     * vertical slide.
     */
    public void onGoBackKeyPressed() {
        if (isSettings) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            if (isReservationList) {
                backToHomeScreen();
            } else if (isFromFavoritesListPage) {
                backToFavoritesScreen();
            } else {
                backScheduleScreen();
            }
            getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }

    /**
     * Each back helper starts the target activity and then finishes the host, so the login screen
     * is not left behind it.
     */
    private void backToFavoritesScreen() {
        startActivity(new Intent(getActivity(), FavoritesEventListActivity.class));
        getActivity().finish();

    }

    private void backToHomeScreen() {
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();
    }

    private void backScheduleScreen() {
        startActivity(new Intent(getActivity(), SchedulesActivity.class));
        getActivity().finish();
    }

    /***
     * In on click event login method is called.
     */
    private void login() {
        GymConstants.key = LOGIN;
        // Both inputs are trimmed, so text made only of spaces counts as empty and fails
        // validation.
        String userName = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        // The fallback is taken only once; later attempts reuse the stored id.
        if (gymResultId == null) {
            gymResultId = selectedGym.getGymResultId();
        }
        if (validateInput(userName, password)) {
            loginHandler = new LoginHandler();
            LoginService loginService = new LoginService(getActivity(),
                    userName, password, gymResultId);
            // Clears any existing observers before registering, so only this attempt's handler
            // receives the result.
            if (loginService.countObservers() > 0) {
                loginService.deleteObservers();
            }
            loginService.addObserver(loginHandler);
            // The credentials and gym id are passed both to the constructor and here.
            loginService.authenticateUser(userName, password, gymResultId);
        }

    }

    public class LoginHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Drops results that arrive after the fragment has left its activity, since the code
            // below needs getActivity() and the views.
            if (getActivity() == null || !isAdded()) return;
            // The service must deliver a UserDeatils; any other type makes this cast throw.
            UserDeatils mindbodyUserDeatils = (UserDeatils) data;
            serverResponseLogin(mindbodyUserDeatils);

        }
    }

    /***
     * @param userDetails process the response from server
     */
    private void serverResponseLogin(UserDeatils userDetails) {
        // An error response clears only the password and keeps the username. A status that is
        // neither an error nor a success does nothing.
        if (userDetails.isErrorResponse) {
            resetEditTextField();
        } else if (GymConstants.SUCCESS.toString().trim().equalsIgnoreCase(
                userDetails.statusCode)) {
            Preferences.setFavoriteGymIDToPreference(getActivity(), userDetails.favoriteResultId);
            // The token is stored under gymResultId, so each gym keeps its own token.
            Preferences.saveAuthToken(getActivity(), gymResultId, userDetails.user_auth_token);
            processSuccessLoginResponse();
        }
    }

    private void resetEditTextField() {
        edtPassword.setText("");
        edtUserName.requestFocus();
    }

    /***
     * Shows a login success toast with the chain name
     * (GymConstants.GYM_NAME.replace("_"," ")) and opens the next screen
     */
    private void processSuccessLoginResponse() {
        // For example, "My_Gym_Chain" becomes "My Gym Chain".
        String chainName = GymConstants.GYM_NAME.replace("_", " ");
        // A blank constant falls back to the chain name held by GymConfig.
        if (chainName.trim().equals("")) {
            chainName = GymConfig.getInstance().getCurrentChainName().replace("_", " ");
        }

        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.success_login) + " " + chainName + " "
                        + getResources().getString(R.string.booking_system), Toast.LENGTH_LONG)
                .show();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The reservation list is checked before settings, so when both flags are true the
        // bookings screen wins.
        if (isReservationList) {
            EZFacilityMyBookingsFragment myBookingListFragment = new EZFacilityMyBookingsFragment();
            // The fragment is added, not swapped in, so the login screen stays underneath and Back
            // returns to it.
            ft.add(R.id.mindbody_frame, myBookingListFragment, "ReservationList");
            ft.addToBackStack("ReservationList").commit();
            ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        } else if (isSettings) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Passes the routing flags on, so the class details screen can route the same way.
            EZFacilityMindBodyClassDetailsFragment classDetailsFragment = new EZFacilityMindBodyClassDetailsFragment(isBookitButtonClicked, isReservationList, isSettings, isFromFavoritesListPage);
            ft.add(R.id.mindbody_frame, classDetailsFragment, "MindBodyClassDetailsFragment");
            ft.addToBackStack("MindBodyClassDetailsFragment").commit();
            ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }

    /***
     * @param userName  user name of user account
     * @param password  password of user account
     * @return true if both user name and password are filled in
     */
    private boolean validateInput(String userName, String password) {
        DialogUtils dialogUtils = new DialogUtils(getActivity());
        boolean isValid = true;
        // If either field is empty, an OK alert is shown and the method returns false.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(userName)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.required_fields_message),
                    getResources().getString(R.string.mem_login_error_invalid_login_header));
            isValid = false;
        }

        return isValid;

    }


    /**
     * Adds the reset screen over the login screen in the same frame and puts it on the back stack
     * under its tag name.
     */
    private void gotoResetPasswordView(String url) {
        EZFacilityMindbodyResetPasswordFragment resetPasswordFragment = new EZFacilityMindbodyResetPasswordFragment(url);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.add(R.id.mindbody_frame, resetPasswordFragment, "EZFacilityMindbodyResetPasswordFragment");
        transaction.addToBackStack("EZFacilityMindbodyResetPasswordFragment").commit();
    }


    /***
     * @desc Requests the forget password and reset username details
     */
    private void getForgetPasswordDetails(){
        // Kept in a field so the observer stays referenced while the request runs.
        forgetPasswordHandler = new MinbodyForgetPasswordHandler();
        // Overwrites GymConstants.key, replacing any value a login left there.
        GymConstants.key = RESERVATION_LIST;
        EZFacilityMindbodyForgetPasswordService reservationListService = new EZFacilityMindbodyForgetPasswordService(getActivity());
        if (reservationListService.countObservers() > 0) {
            reservationListService.deleteObservers();
        }
        reservationListService.addObserver(forgetPasswordHandler);
        reservationListService.getForgetPasswordDetails();

    }

    private MinbodyForgetPasswordHandler forgetPasswordHandler;

    class MinbodyForgetPasswordHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (getActivity() == null || !isAdded()) return;
            // A null response returns before the finally block, so the URLs and links keep their
            // current state.
            if (data == null) return;
            // If parsing fails, the error is logged and the links are still refreshed with
            // whatever URLs are already held.
            try {
                JSONObject json = new JSONObject(data.toString());
                parseForgetPasswordResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                initForgotUserNamePasswordTextviews();
            }
        }
    }

    /***
     * @param json result json object from API result
     * for parsing ForgetPassword and ResetPassword URL
     */
    private void parseForgetPasswordResponse(JSONObject json){
        try {
            if (json.has("forgot_password_url")) {
                // The text "null", in any case, counts as missing and keeps the previous value;
                // for example, {"forgot_password_url":"null"} leaves the field empty.
                if (json.getString("forgot_password_url") != null && !json.getString("forgot_password_url").equalsIgnoreCase("null")) {
                    forgotPasswordURLFromAPI = json.getString("forgot_password_url");
                }
            }

            if (json.has("recover_username_url")) {
                if (json.getString("recover_username_url") != null && !json.getString("recover_username_url").equalsIgnoreCase("null")) {
                    resetUserNameURLFromAPI = json.getString("recover_username_url");

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the ForgotPassword and ResetUsername textviews only when their URLs are available
     */
    private void initForgotUserNamePasswordTextviews() {
        // INVISIBLE, rather than GONE, keeps the space of a hidden link in the layout.
        if (!forgotPasswordURLFromAPI.equals("")) {
            textChangepassword.setVisibility(View.VISIBLE);
        } else {
            textChangepassword.setVisibility(View.INVISIBLE);
        }
        if (!resetUserNameURLFromAPI.equalsIgnoreCase("")) {
            textChangeUsername.setVisibility(View.VISIBLE);
        } else {
            textChangeUsername.setVisibility(View.INVISIBLE);
        }

    }
}
