/*
 * Runs the login screen of a class-booking flow. It reads a username and password, sends them to
 * LoginService, and on success either returns to settings or stacks a class-details fragment on
 * top of itself. When the view is built it also fetches forgot-password and recover-username URLs,
 * and it reveals each link only once a non-empty URL has come back. Login and booking responses
 * both reach the single MindbodyLoginHandler, which tells them apart by the static
 * GymConstants.key that is set just before each request. The constructor flags decide where cancel
 * and a settings login lead: settings, the favorites list or the schedules screen.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.ClickableTextView;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.SettingsActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyForgetPasswordService;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.UserDeatils;
import com.syterel.com.android.migym.reservationflow.service.LoginService;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookClassService;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MindbodyLoginFragment extends MindbodyParentFragment {
    private EditText edtUserName;
    private EditText edtPassword;
    private TextView textChangepassword;
    private TextView textChangeUsername;
    private Button btnMindBodyLogin;
    private Button btnMindBodyCancel;
    private Button btnSignUp;
    private MindbodyLoginHandler mindbodyLoginHandler;
    private ArrayList<Gym> gymList;
    /**
     * Null unless the eight-argument constructor supplies it; login() then fills it from
     * selectedGym. It keys the cleared user, the saved auth token and the user-id map entry.
     */
    private String gymResultId = null;
    /**
     * When true, cancel opens FavoritesEventListActivity instead of SchedulesActivity.
     */
    private boolean isFromFavoritesListPage = false;
    /**
     * Chooses the settings branch in onGoBackKeyPressed and serverResponseLogin.
     */
    private boolean isSettings = false;

    /**
     * Written into the shared GymConstants.key to tag the request in flight; the handler compares
     * the key against LOGIN only.
     */
    private static String LOGIN = "login";
    private static String BOOK_CLASS = "bookClass";

    /**
     * Passed to ClickableTextView with TEXT_WEBSITE as the words of the non-New-York residents
     * text that are turned into links.
     */
    private static final String TEXT_MOBILE_NUMBER = "800.555.0100";
    private final String TEXT_WEBSITE = "website";

    /**
     * Leaves every flag false and gymResultId null, so login() takes the gym id from selectedGym
     * and cancel goes to the schedules screen.
     */
    public MindbodyLoginFragment() {
    }
    private String classHeader;
    private String className;
    private String spotsAvailable;
    private boolean isBookitButtonClicked = false;
    private boolean isReservationList = false;

    /**
     * Used from a booking flow; the class header, name and spot count are held until a successful
     * booking hands them to goToSuccessView.
     */
    public MindbodyLoginFragment(String gymId, String classHeader, String className, String spotsAvailable, boolean isSettings, boolean isBookitButtonClicked, boolean isReservationList, boolean isFromFavoritesListPage) {
        this.isSettings = isSettings;
        this.classHeader = classHeader;
        this.className = className;
        this.spotsAvailable = spotsAvailable;
        this.isBookitButtonClicked = isBookitButtonClicked;
        this.isReservationList = isReservationList;
        this.isFromFavoritesListPage = isFromFavoritesListPage;
        this.gymResultId = gymId;
    }

    /**
     * Set only by the two-argument constructor; when true, onCreateView shows the auto-recovery
     * alert and skips the offline check.
     */
    private boolean isAutoRecoveryFailed;
    public MindbodyLoginFragment(boolean isSettings, boolean isAutoRecoveryFailed) {
        this.isSettings = isSettings;
        this.isAutoRecoveryFailed = isAutoRecoveryFailed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance is not recreated on configuration changes, so the values given to
        // the non-default constructors survive rotation.
        setRetainInstance(true);
            super.init();
            // Records this class in shared static state as the currently open screen.
            GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Without a parent container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        // Publishes this fragment as the current one through global statics, which other code can
        // read.
        GymConstants.currentFragment = this;
        GymConstants.currentFragmentName = "MindbodyLoginFragment";


        View view_mindbody_login = inflater.inflate(R.layout.activity_mindbody_login_activity, container, false);
        view_mindbody_login.findViewById(R.id.mindbody_login_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

        // The fetch is repeated on every view creation; its result is delivered to
        // MinbodyForgetPasswordHandler, which updates the two links.
        getForgetPasswordDetails();
        if (isAutoRecoveryFailed){
            showInfoAlertMessage(view_mindbody_login, getString(R.string.auto_recovery_tool_tip_message), "alert_auto_recovery");
        }
        else {
            // An offline alert is shown only when no auto-recovery alert is, so the two never
            // stack on the same view.
            NetworkUtil.showAlertIfOffline(view_mindbody_login.findViewById(R.id.main_layoutview), getActivity(), -1, -1);
        }
        return view_mindbody_login;
    }

    private void getForgetPasswordDetails() {
        MinbodyForgetPasswordHandler mindbodyForgotPasswordHandler = new MinbodyForgetPasswordHandler();
        EZFacilityMindbodyForgetPasswordService ezbusinessModel =
                new EZFacilityMindbodyForgetPasswordService(getActivity());
        // A new service is built on each call; clearing observers leaves this handler as the only
        // one registered before the request starts.
        if (ezbusinessModel.countObservers() > 0) {
            ezbusinessModel.deleteObservers();
        }
        ezbusinessModel.addObserver(mindbodyForgotPasswordHandler);
        ezbusinessModel.getForgetPasswordDetails();
    }

    /**
     * An empty string means no URL, and initForgotUserNamePasswordTextviews hides the matching
     * link.
     */
    private String forgotPasswordURLFromAPI = "";
    private String resetUserNameURLFromAPI = "";
    /**
     * Drops updates that arrive after the fragment has left its activity. The response is parsed
     * from the text of data, and the finally block refreshes link visibility even when parsing
     * throws, using whatever URLs were stored before.
     */
    class MinbodyForgetPasswordHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // A null result changes nothing, so the links stay as onViewCreated left them.
            if (data != null) {
                try {
                    JSONObject forgotpasswordInfo = new JSONObject(data.toString());
                    parseForgetPasswordResponse(forgotpasswordInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    initForgotUserNamePasswordTextviews();
                }
            }
        }
    }

    /**
     * Each URL is copied only when its key exists and its value is not the text null in any case.
     * Otherwise the field keeps its previous value, which starts empty. A JSONException stops the
     * parse at that point.
     */
    private void parseForgetPasswordResponse(JSONObject appData) {
        try {
            if (appData.has("forgot_password_url") &&
                    appData.getString("forgot_password_url") != null &&
                    !appData.getString("forgot_password_url").equalsIgnoreCase("null")) {
                forgotPasswordURLFromAPI = appData.getString("forgot_password_url");
            }

            if (appData.has("recover_username_url") &&
                    appData.getString("recover_username_url") != null &&
                    !appData.getString("recover_username_url").equalsIgnoreCase("null")) {
                resetUserNameURLFromAPI = appData.getString("recover_username_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the link's space in the layout, so the form does not shift
     * when a URL arrives.
     */
    private void initForgotUserNamePasswordTextviews() {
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


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the views from the inflated layout, hides both recovery links until URLs arrive,
        // and applies the app colors before attaching the click listeners.
        TextView textLoginPageHeading = (TextView) view.findViewById(R.id.loginpage_header);
        setLoginPageTitle(textLoginPageHeading);
        btnMindBodyLogin = (Button) view.findViewById(R.id.btn_mindbody_login_login);
        btnMindBodyCancel = (Button) view.findViewById(R.id.btn_mindbody_login_cancel);
        textChangepassword = (TextView) view.findViewById(R.id.text_mindbody_login_change_password);

        textChangeUsername = (TextView) view.findViewById(R.id.text_mindbody_login_change_UserName);

        edtPassword = (EditText) view.findViewById(R.id.edt_mindbody_login_password);
        edtUserName = (EditText) view.findViewById(R.id.edt_mindbody_login_username);
        edtUserName.requestFocus();
        btnSignUp = (Button) view.findViewById(R.id.btn_mindbody_login_sign_up);
        Utilities.setButtonBackground(btnMindBodyCancel, getActivity()); //background color

        // One handler instance serves both the login and the booking service; GymConstants.key
        // tells their responses apart.
        mindbodyLoginHandler = new MindbodyLoginHandler();
        textChangepassword.setTextColor(appTextColor);
        textChangepassword.setVisibility(View.INVISIBLE);

        textChangeUsername.setTextColor(appTextColor);
        textChangeUsername.setVisibility(View.INVISIBLE);

        ((TextView) view.findViewById(R.id.text_mindbody_login_header)).setTextColor(appTextColor);

        // The chain name is compared ignoring case; only that chain gets the register and
        // non-New-York sections.
        if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName())) {
            setupCorePowerYogaTextViews(view);
        }

        Utilities.setCustomBorder(edtPassword);
        Utilities.setCustomBorder(edtUserName);
        setOnClickListener();
    }

    /**
     * Reveals the chain's register and residents sections and wires their links. The register text
     * opens a website in the full browser, and two words of the residents text become links, one
     * to a website and one to a phone call.
     */
    private void setupCorePowerYogaTextViews(View view) {
        textChangepassword.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.corepower_register_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.corepower_non_new_york_residents_layout).setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.corepower_register_title)).setTextColor(appTextColor);
        ((TextView) view.findViewById(R.id.corepower_non_new_york_residents_title)).setTextColor(appTextColor);

        TextView corepowerRegisterText = (TextView) view.findViewById(R.id.corepower_register_text);
        corepowerRegisterText.setTextColor(Utilities.brandColor());
        corepowerRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.openWebsiteInFullBrowser("https://www.studio-chain.example/register", getActivity());
            }
        });

        // Each ClickableWord pairs a word of the string resource with the span that handles taps
        // on it, colored with the brand color.
        ClickableTextView corepowerNonNewYorkResidentsText = (ClickableTextView) view.findViewById(R.id.corepower_non_new_york_residents_text);
        List<ClickableTextView.ClickableWord> clickableWords = new ArrayList<ClickableTextView.ClickableWord>();

        clickableWords.add(new ClickableTextView.ClickableWord(TEXT_WEBSITE, new ClickableTextView.CustomClickableSpan(Utilities.brandColor()) {
            @Override
            public void onClick(View widget) {
                Utilities.openWebsiteInFullBrowser("https://www.studio-chain.example/yoga-studios", getActivity());
            }
        }));
        clickableWords.add(new ClickableTextView.ClickableWord(TEXT_MOBILE_NUMBER, new ClickableTextView.CustomClickableSpan(Utilities.brandColor()) {
            @Override
            public void onClick(View widget) {
                Utilities.callPhoneNumber(getActivity(), "8005550100");
            }
        }));

        corepowerNonNewYorkResidentsText.setTextWithClickableWords(getActivity().getString(R.string.non_new_york_residents_info), clickableWords);
    }

    /**
     * Hides the action bar and writes the header as the login-page prefix, a space and the gym
     * name. The name is empty when selectedGym or its short name is null. An aggregate app set up
     * for a chain with a single gym shows GYM_NAME instead of the selected gym's name.
     */
    private void setLoginPageTitle(TextView loginPageHeading) {
        ActionBar actionBar = ((BaseSherlockActivity) getActivity()).getSupportActionBar();
        actionBar.hide();

        String title = "";
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                title = GymConstants.GYM_NAME;
            } else {
                title = selectedGym.getName();
            }
        }
        loginPageHeading.setVisibility(View.VISIBLE);
        loginPageHeading.setText(getResources().getString(R.string.login_page_header) + " " + title);
    }

    private void setOnClickListener() {
        btnMindBodyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is attempted only while Utilities.internetOn reports a connection;
                // otherwise the tap does nothing here.
                if (Utilities.internetOn(getActivity())) {
                    Utilities.checkkeyBoardVisible(getActivity(), view);
                    login();
                }
            }
        });

        textChangepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.internetOn(getActivity())) {
                    Utilities.checkkeyBoardVisible(getActivity(), view);
                    // Both recovery links open the same reset fragment and differ only in the URL
                    // they pass, this one the forgot-password URL.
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
            public void onClick(View view) {
                Utilities.checkkeyBoardVisible(getActivity(), view);
                onGoBackKeyPressed();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * In the settings flow, finishes the host activity with a slide-right animation; otherwise
     * returns to the schedules or favorites list.
     */
    public void onGoBackKeyPressed() {
        if (isSettings) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            backScheduleScreen();
        }
    }

    /**
     * Starts the target activity before finishing the host, so the user lands on the list instead
     * of the previous activity.
     */
    private void backScheduleScreen() {
        if(isFromFavoritesListPage){
            startActivity(new Intent(getActivity(), FavoritesEventListActivity.class));
        }else{
            startActivity(new Intent(getActivity(), SchedulesActivity.class));
        }
        getActivity().finish();
    }

    /**
     * An error response clears the stored user for this gym and empties the password field. On
     * SUCCESS it saves the favorite gym id, the remote user id and the auth token under
     * gymResultId, then branches on isSettings. A status that is neither an error nor SUCCESS
     * leaves the screen unchanged.
     */
    private void serverResponseLogin(UserDeatils mindbodyUserDeatils) {
        if (mindbodyUserDeatils.isErrorResponse) {
            Preferences.clearEZFacilityUserFromPreference(gymResultId,getActivity());
            resetEditTextField();
        } else if (GymConstants.SUCCESS.toString().trim().equalsIgnoreCase(mindbodyUserDeatils.statusCode)) {
            Preferences.setFavoriteGymIDToPreference(getActivity(), mindbodyUserDeatils.favoriteResultId);

            saveHashmapToFile(gymResultId, mindbodyUserDeatils.remotUserId);
            Preferences.saveAuthToken(getActivity(), gymResultId, mindbodyUserDeatils.user_auth_token);
            if (isSettings) {
                // Underscores become spaces, so a GYM_NAME of "Main_Street" is shown as "Main
                // Street"; a blank result falls back to the chain name.
                String title = GymConstants.GYM_NAME.replace("_", " ");
                if (title.trim().equals("")) {
                    title = GymConfig.getInstance().getCurrentChainName().replace("_", " ");
                }

                Toast.makeText(getActivity(), getResources().getString(R.string.success_login) + " " + title + " " + getResources().getString(R.string.booking_system), Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else {
                FragmentManager fm=getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Passes the flow flags on, so the details fragment can route its own back
                // navigation the same way.
                MindBodyClassDetailsFragment bookClassFragment = new MindBodyClassDetailsFragment(isBookitButtonClicked, isReservationList, isSettings,isFromFavoritesListPage);

                // add rather than replace keeps this login fragment beneath the details fragment,
                // and back pops to it.
                ft.add(R.id.mindbody_frame, bookClassFragment, "MindBodyClassDetailsFragment");
                ft.addToBackStack("MindBodyClassDetailsFragment").commit();
                ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

            }
        }
    }


    /**
     * Only the password is cleared; the username stays so the user can retry.
     */
    private void resetEditTextField() {
        edtPassword.setText("");
        edtUserName.requestFocus();
    }

    private void saveMindbodyUserId(String mindbodyUserId) {
        Preferences.savMindbodyUserIdToPreference(getActivity(), mindbodyUserId);
    }

    /**
     * Maps the booking status to a screen. API_RESPONSE_FAILED shows the server message and clears
     * the password, SUCCESS opens the success view with the stored class details, and
     * PAYMENT_REQUIRED opens the purchase message. Any other code is turned into a title (index 0)
     * and message (index 1) by Utilities.getMindBodyErrorTitle.
     */
    private void serverResponseBookClass(MindbodyBookClass mindbodyUserDeatils) {
        String[] errorTitle;
        if (GymConstants.API_RESPONSE_FAILED.toString().trim().equalsIgnoreCase(mindbodyUserDeatils.statusCode)) {
            createAlert(getResources().getString(R.string.whoops), mindbodyUserDeatils.statusMessage);
            resetEditTextField();
        } else if (GymConstants.SUCCESS.equalsIgnoreCase(mindbodyUserDeatils.statusCode)) {
            goToSuccessView(classHeader, className, spotsAvailable, isFromFavoritesListPage, false);

        } else if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(mindbodyUserDeatils.statusCode)) {
            goToPurchaseMessageView(classHeader);
        } else {
            errorTitle = Utilities.getMindBodyErrorTitle(mindbodyUserDeatils.statusCode, getActivity());
            createOkAlert(errorTitle[0],  errorTitle[1]);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled; its only button returns to the schedules or
     * favorites screen. It is shown only while the activity exists and is not finishing, but it is
     * returned in either case.
     */
    public AlertDialog createOkAlert(String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                backScheduleScreen();
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);

        if (getActivity()!=null && !getActivity().isFinishing()) {
            DialogUtils.setCustomFontToAlertDialog(alertDialog, getActivity());

            alertDialog.show();
        }

        // Returning true consumes the back and search keys, so the Okay button is the only way out
        // of the dialog.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        return alertDialog;
    }

    /**
     * Setting the key before the request makes the handler treat the next response as a login
     * result. Both inputs are trimmed, so a password of "  secret " is sent as "secret".
     */
    private void login() {
        GymConstants.key = LOGIN;
        String userName = edtUserName.getText().toString().trim();

        String password = edtPassword.getText().toString().trim();
        if (gymResultId == null) {
            gymResultId = selectedGym.getGymResultId();
        }
        if (validateInput(userName, password)) {
            LoginService mindBodyLoginService = new LoginService(getActivity(), userName, password, gymResultId);
            // The service is new, so clearing observers only guarantees a single registration of
            // mindbodyLoginHandler.
            if (mindBodyLoginService.countObservers() > 0) {
                mindBodyLoginService.deleteObservers();
            }

            mindBodyLoginService.addObserver(mindbodyLoginHandler);
            mindBodyLoginService.authenticateUser(userName, password, gymResultId);
        }
    }


    /**
     * Saves the remote user id, tags the request as a booking, and books selectedEvent by its CMS
     * event id and gym id; the response reaches the same handler.
     */
    private void bookClass(String remoteUserId) {
        saveMindbodyUserId(remoteUserId);
        GymConstants.key = BOOK_CLASS;
        MindbodyBookClassService mindbodyBookClassService = new MindbodyBookClassService(getActivity());
        if (mindbodyBookClassService.countObservers() > 0) {
            mindbodyBookClassService.deleteObservers();
        }
        mindbodyBookClassService.addObserver(mindbodyLoginHandler);
        mindbodyBookClassService.bookClass(selectedEvent.getCmsEventId(), selectedEvent.getGymResultId());
    }

    /**
     * Both fields must be non-empty after trimming. A username of "   " arrives here as "" and
     * makes the method show the required-fields alert and return false.
     */
    private boolean validateInput(String userName, String password) {
        boolean isSuccess = true;
        DialogUtils dialog = new DialogUtils(getActivity());
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(userName)) {
            isSuccess = false;
            dialog.createOkAlert(getResources().getString(R.string.required_fields_message), getResources().getString(R.string.mem_login_error_invalid_login_header));
        }
        return isSuccess;
    }

    /**
     * The parameter shadows the field of the same name and carries either recovery URL, which the
     * reset fragment receives under the "forgotPasswordURLFromAPI" argument key.
     */
    private void gotoResetPasswordView(String forgotPasswordURLFromAPI) {
        MindbodyResetPasswordFragment fragment = new MindbodyResetPasswordFragment();

        Bundle bundle = new Bundle();
        bundle.putString("forgotPasswordURLFromAPI", forgotPasswordURLFromAPI);
        fragment.setArguments(bundle);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

        ft.add(R.id.mindbody_frame, fragment, "MindbodyResetPasswordFragment");
        ft.addToBackStack("MindbodyResetPasswordFragment").commit();
    }

    /**
     * Loads the stored gym-to-user map, or starts an empty one when none exists. It adds the pair
     * only if the gym id is absent and then saves the whole map. For example, with {g1: u1}
     * stored, a login to g1 as u2 leaves the entry as u1.
     */
    private void saveHashmapToFile(String gymId, String remoteUserId) {
        Map<String, String> userCollection = Utilities.getMap(getActivity());
        if (userCollection == null) {
            userCollection = new HashMap<>();
        }
        if (!userCollection.containsKey(gymId)) {
            userCollection.put(gymId, remoteUserId);
        }

        Utilities.saveHashmap(getActivity(), userCollection);
    }

    /**
     * Dispatches on the shared key. A login response resets the key to "" before handling, so any
     * later update is cast and handled as a booking result. If data's type does not match the
     * branch, the cast throws.
     */
    public class MindbodyLoginHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (LOGIN.equalsIgnoreCase(GymConstants.key)) {
                GymConstants.key = "";
                UserDeatils mindbodyUserDeatils = (UserDeatils) data;
                serverResponseLogin(mindbodyUserDeatils);
            } else {
                MindbodyBookClass mindbodyBookClass = (MindbodyBookClass) data;
                serverResponseBookClass(mindbodyBookClass);
            }
        }
    }

}
