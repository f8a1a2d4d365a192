/*
 * Shows the member card screen for the selected gym, or a login prompt when no auth token is
 * stored for that gym. activityInitialzation finds and colours every view, hides all three panels,
 * then calls checkAndDisplayLoginOrMemberCardView to choose one. With a token,
 * MemberProfileInfoService is asked for profile details, and its Observer reply goes to
 * processMemberProfileInfo. That method fills the name and client ID, chooses the panel with or
 * without a photo, and draws the client ID as a barcode while screen brightness is raised until
 * onPause. A photo picked from camera or gallery is saved per gymResultID and restored into the
 * user image view on each resume.
 */
package com.syterel.com.android.migym.View.Views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.ImageUtil.ImagePicker;
import com.syterel.com.android.migym.Utility.PermissionsUtils;
import com.syterel.com.android.migym.Utility.RoundedCornersTransformation;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.service.MemberProfileInfoService;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEnabledBarcodeActivity extends BaseSherlockActivity {

    /**
     * Starts at 600 but is replaced in processMemberProfileInfo by the screen width minus 100 px,
     * so a 1080 px wide display gives 980; BARCODE_HEIGHT stays 300.
     */
    private int BARCODE_WIDTH = 600;
    private int BARCODE_HEIGHT = 300;
    private TextView textviewMemberCardLoginAccount, textviewMemberCardInstruction,textviewMemberCardInstructionWithoutImage, textviewMemberCardLoginInstruction, textviewmemberCardUserName, textviewmemberCardUserNameWithoutImage, textviewMemberCarduserCardName, textviewMemberCarduserCardNameWithoutImage, textviewMemberCardUploadPhoto, textviewMemberCardLogin;
    private ImageView imageviewMemberCardBarcode, imageviewMemberCardUser, imageviewMembercardCamera, imageViewMemberCardImage,imageViewMemberCardImageWithoutImage, imageviewMemberCardLockIcon,imageviewMemberCardLockIconWithoutUserImage;
    private Button buttonviewMemberCardDone,buttonviewMemberCardDoneWithoutImage;
    private FrameLayout frameLayoutProgressLoading, frameLayoutUserImage;
    private LinearLayout layoutMemberCardLogin,membercardDisplayLayoutWithoutUserImage,memberCardDisplayLayoutWithUserImage;
    /**
     * Static reference to the current instance, assigned in activityInitialzation before it is
     * handed to gymManager.setRunningActivity.
     */
    private static Activity context;
    private int mainBackgroundColor, mainBrandColor;
    private static final int INTENT_CAMERA_AND_GALLERY = 200;
    /**
     * Request code for the login screen; when it returns, onActivityResult runs the token check
     * again.
     */
    private static final int INTENT_LOGIN = 300;
    /**
     * True when the stored auth token for the selected gym is a non-empty string.
     */
    private boolean isUserLoggedInAlready;
    /**
     * Key under which the picked user photo is saved and read back; resolved in onResume, not from
     * selectedGym directly.
     */
    private String gymResultID;
    /**
     * Decides which of the two barcode image views receives the bitmap, matching whichever panel
     * was made visible.
     */
    private boolean isUserImageAvailable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
        setCenterAlignedTitle(getResources().getString(R.string.title_bar_code_login));
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    @Override
    public void activityInitialzation() {
        // The layout is inflated without attaching (false) and then inserted as the first child of
        // mDrawerLayout.
        View v = getLayoutInflater().inflate(R.layout.activity_barcode_login_activity, mDrawerLayout, false);
        mDrawerLayout.addView(v, 0);

        context = this;
        gymManager.setRunningActivity(context);
        mainBackgroundColor = Utilities.getBackgroundColor();
        mainBrandColor = Utilities.brandColor();

        frameLayoutProgressLoading = findViewById(R.id.progress_loading_layout);
        frameLayoutProgressLoading.setBackgroundColor(mainBackgroundColor);
        // The loading overlay covers the screen until checkAndDisplayLoginOrMemberCardView or
        // processMemberProfileInfo hides it.
        frameLayoutProgressLoading.setVisibility(View.VISIBLE);

        layoutMemberCardLogin = findViewById(R.id.member_card_login_layout);

        imageviewMemberCardBarcode = findViewById(R.id.member_card_barcode_image);

        textviewMemberCardLoginInstruction = findViewById(R.id.member_card_login_instruction);
        textviewMemberCardLoginAccount = findViewById(R.id.member_card_login_account);
        textviewMemberCardLogin = findViewById(R.id.member_card_login);
        textviewMemberCardInstruction = findViewById(R.id.member_card_instructions);
        textviewMemberCardInstructionWithoutImage = findViewById(R.id.member_card_instructions_without_user_image);
        imageviewMemberCardUser = findViewById(R.id.member_card_user_image);
        textviewmemberCardUserName = findViewById(R.id.member_card_user_name);
        textviewmemberCardUserNameWithoutImage = findViewById(R.id.member_card_user_name_without_user_image);
        textviewMemberCarduserCardName = findViewById(R.id.member_card_user_card_name);
        textviewMemberCarduserCardNameWithoutImage = findViewById(R.id.member_card_user_card_name_without_user_image);
        buttonviewMemberCardDone = findViewById(R.id.member_card_done_button);
        buttonviewMemberCardDoneWithoutImage = findViewById(R.id.member_card_done_button_without_user_image);
        imageViewMemberCardImage = findViewById(R.id.member_card_barcode_view);
        imageViewMemberCardImageWithoutImage = findViewById(R.id.member_card_barcode_view_without_user_image);


        frameLayoutUserImage = (FrameLayout) findViewById(R.id.member_card_photo_layout);
        textviewMemberCardUploadPhoto = (TextView) findViewById(R.id.member_card_upload_photo);
        imageviewMembercardCamera = (ImageView) findViewById(R.id.member_card_camera_image);
        // The camera icon starts hidden even though a click listener is attached to it below.
        imageviewMembercardCamera.setVisibility(View.GONE);

        imageviewMemberCardLockIcon = (ImageView) findViewById(R.id.member_card_lock_icon);
        imageviewMemberCardLockIconWithoutUserImage = (ImageView) findViewById(R.id.member_card_lock_icon_without_user_image);

        membercardDisplayLayoutWithoutUserImage = (LinearLayout) findViewById(R.id.member_card_display_layout_without_user_image);
        memberCardDisplayLayoutWithUserImage = (LinearLayout) findViewById(R.id.member_card_display_layout_with_user_image);


        v.findViewById(R.id.main_layoutview).setBackgroundColor(mainBackgroundColor);

        imageviewMemberCardLockIcon.setColorFilter(appTextColor);
        imageviewMemberCardLockIconWithoutUserImage.setColorFilter(appTextColor);

        imageviewMemberCardBarcode.setColorFilter(appTextColor);
        textviewMemberCardLoginInstruction.setTextColor(appTextColor);

        frameLayoutUserImage.setBackgroundColor(appTextColor);
        textviewMemberCardUploadPhoto.setTextColor(appTextColor);
        textviewMemberCardUploadPhoto.setVisibility(View.GONE);
        imageviewMemberCardUser.setBackgroundColor(mainBackgroundColor);

        textviewMemberCardLoginAccount.setTextColor(appTextColor);
        // String.replace swaps the literal text "{%1s}" in the resource for the gym short name; no
        // format specifiers are interpreted.
        String barcodeLoginAccount = getResources().getString(R.string.bar_code_login_account).replace("{%1s}", selectedGym.getShortName());
        textviewMemberCardLoginAccount.setText(barcodeLoginAccount);
        imageviewMembercardCamera.setColorFilter(mainBrandColor);
        textviewMemberCardLogin.setTextColor(mainBrandColor);
        textviewMemberCardLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected event is cleared before the login screen opens, and isSettings=true
                // is passed with it.
                gymManager.setSelectedEvent(null);
                Intent loginIntnet = new Intent(LoginEnabledBarcodeActivity.this, MindbodyBaseActivity.class);
                loginIntnet.putExtra("isSettings", true);
                startActivityForResult(loginIntnet, INTENT_LOGIN);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        buttonviewMemberCardDone.setBackgroundColor(mainBrandColor);
        buttonviewMemberCardDoneWithoutImage.setBackgroundColor(mainBrandColor);
        textviewMemberCardInstruction.setTextColor(appTextColor);
        textviewMemberCardInstructionWithoutImage.setTextColor(appTextColor);
        textviewmemberCardUserName.setTextColor(appTextColor);
        textviewmemberCardUserNameWithoutImage.setTextColor(appTextColor);
        textviewMemberCarduserCardName.setTextColor(appTextColor);
        textviewMemberCarduserCardNameWithoutImage.setTextColor(appTextColor);
        buttonviewMemberCardDone.setTextColor(appTextColor);
        buttonviewMemberCardDoneWithoutImage.setTextColor(appTextColor);

        Utilities.setColorToDrawables(textviewMemberCarduserCardName, appTextColor);
        Utilities.setColorToDrawables(textviewMemberCarduserCardNameWithoutImage, appTextColor);

        // All three panels are hidden here so that only the branch chosen in
        // checkAndDisplayLoginOrMemberCardView or processMemberProfileInfo becomes visible.
        layoutMemberCardLogin.setVisibility(View.GONE);
        membercardDisplayLayoutWithoutUserImage.setVisibility(View.GONE);
        memberCardDisplayLayoutWithUserImage.setVisibility(View.GONE);



        // Both done buttons open HomeActivity and finish this one, so Back from home does not
        // return to the card.
        buttonviewMemberCardDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginEnabledBarcodeActivity.this, HomeActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        buttonviewMemberCardDoneWithoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginEnabledBarcodeActivity.this, HomeActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });


        imageviewMembercardCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission request reuses the login request code
                if (PermissionsUtils.checkPermission(LoginEnabledBarcodeActivity.this, Manifest.permission.CAMERA, INTENT_LOGIN)) {
                    Intent imageintent = ImagePicker.getPickImageIntent(LoginEnabledBarcodeActivity.this);
                    startActivityForResult(imageintent, INTENT_CAMERA_AND_GALLERY);
                }
            }
        });

        // Must run after every view above is found, because both of its branches change their
        // visibility.
        checkAndDisplayLoginOrMemberCardView();
    }

    /**
     * Reads the auth token for the selected gym's result id. A non-empty token starts the profile
     * request with the overlay still showing. An empty one hides the overlay and shows only the
     * login panel.
     */
    private void checkAndDisplayLoginOrMemberCardView(){
        isUserLoggedInAlready = !Preferences.getAuthToken(LoginEnabledBarcodeActivity.this,selectedGym.getGymResultId()).isEmpty();
        if(isUserLoggedInAlready){
            retrieveMemberProfileInfoFromAPI();
        } else {
            frameLayoutProgressLoading.setVisibility(View.GONE);
            layoutMemberCardLogin.setVisibility(View.VISIBLE);
            membercardDisplayLayoutWithoutUserImage.setVisibility(View.GONE);
            memberCardDisplayLayoutWithUserImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is decoded into a bitmap; a cancelled pick yields whatever
        // getImageFromResult returns, and null is ignored by setUserProfileImageToView.
        if (requestCode == INTENT_CAMERA_AND_GALLERY) {
            Bitmap b = ImagePicker.getImageFromResult(this, resultCode, data);
            setUserProfileImageToView(b);
        }
        // The token check reruns whatever the resultCode is, so a cancelled login simply shows the
        // login panel again.
        if(requestCode == INTENT_LOGIN) {
            checkAndDisplayLoginOrMemberCardView();
        }
    }

    /**
     * Persists the bitmap under gymResultID before showing it, so onResume can restore it later.
     * INVISIBLE hides the upload hint but keeps its space in the layout.
     */
    private void setUserProfileImageToView(Bitmap b){
        if(b != null){
            Preferences.saveCurrentUserImage(LoginEnabledBarcodeActivity.this, gymResultID, b);
            imageviewMemberCardUser.setImageBitmap(b);
            textviewMemberCardUploadPhoto.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The click handler starts the picker only when checkPermission returns true; otherwise
        // the picker is started here once isPermissionGranted reports the camera grant.
        if (PermissionsUtils.isPermissionGranted(requestCode, INTENT_LOGIN, grantResults, this, Manifest.permission.CAMERA)) {
            Intent imageintent = ImagePicker.getPickImageIntent(LoginEnabledBarcodeActivity.this);
            startActivityForResult(imageintent, INTENT_CAMERA_AND_GALLERY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        gymResultID = Preferences.getSelectedGymIDFromPreference(LoginEnabledBarcodeActivity.this);

        // "0" is treated as no stored selection, so the id falls back to GymManager's selected
        // gym; if that is null the id stays "0".
        if (gymResultID.equals("0"))
        {
            if(GymManager.getInstance(LoginEnabledBarcodeActivity.this).getSelectedGym() != null)
                gymResultID = GymManager.getInstance(LoginEnabledBarcodeActivity.this).getSelectedGym().getGymResultId();
        }

        // Restores any photo saved for this gym each time the screen resumes.
        Bitmap b = Preferences.getCurrentUserImage(LoginEnabledBarcodeActivity.this, gymResultID);
        setUserProfileImageToView(b);

        View view = findViewById(R.id.main_layoutview);
        NetworkUtil.showAlertIfOffline(view, this, -1, -1);
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        // Back from this screen goes to home instead of the previous activity.
        return true;
    }

    /**
     * Shows the overlay and creates a new service, dropping any observers already on it so only
     * this handler receives the reply. getMemberProfileDetails then starts the request, and the
     * result arrives through MemberProfileInfoHandler.update.
     */
    private void retrieveMemberProfileInfoFromAPI() {
        frameLayoutProgressLoading.setVisibility(View.VISIBLE);
        MemberProfileInfoService addToWaitListService = new MemberProfileInfoService(LoginEnabledBarcodeActivity.this);
        if(addToWaitListService.countObservers() > 0){
            addToWaitListService.deleteObservers();
        }
        MemberProfileInfoHandler memberProfileInfoHandler = new MemberProfileInfoHandler();
        addToWaitListService.addObserver(memberProfileInfoHandler);
        addToWaitListService.getMemberProfileDetails();
    }

    /**
     * Passes the service's reply to processMemberProfileInfo; a null reply is dropped without
     * further processing.
     */
    class MemberProfileInfoHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                processMemberProfileInfo(data);
            }
        }
    }

    /**
     * Parses the reply's toString() as a JSON object, with each missing key defaulting to an empty
     * string. It chooses the panel, fills both panels' text views and draws the barcode. The
     * overlay is hidden in the finally block whether parsing succeeds or throws.
     */
    private void processMemberProfileInfo(Object data){
        try {
            JSONObject memberProfileData = new JSONObject(data.toString());
            String clientID;
            if(memberProfileData.has("client_id")){
                clientID = memberProfileData.getString("client_id");
            }else {
                clientID = "";
            }
            String firstName;
            if(memberProfileData.has("first_name")){
                firstName = memberProfileData.getString("first_name");
            }
            else {
                firstName = "";
            }
            String userImage;
            if(memberProfileData.has("photo")){
                userImage = memberProfileData.getString("photo");
            }
            else {
                userImage = "";
            }
            String userPhotoURL = "";
            if(userImage != null && !userImage.equals("")){
                // The "photo" value is read as JSON text holding a "photo_url" field; any other
                // value gives no photo URL.
                try {
                    JSONObject photoObject = new JSONObject(userImage);
                    if(photoObject.has("photo_url") && photoObject.getString("photo_url") != null){
                        userPhotoURL = photoObject.getString("photo_url");
                    }
                    else {
                        userPhotoURL = "";
                    }
                } catch (JSONException photoException) {
                    userPhotoURL = "";
                }
            }
            // A non-empty photo URL selects the panel with the user image and loads it with Glide:
            // centre-cropped, with a placeholder, and with RoundedCornersTransformation given
            // sCorner 5 and sMargin 2.
            if(userPhotoURL != null &&  !userPhotoURL.equals("")){
                isUserImageAvailable = true;
                membercardDisplayLayoutWithoutUserImage.setVisibility(View.GONE);
                memberCardDisplayLayoutWithUserImage.setVisibility(View.VISIBLE);
                frameLayoutUserImage.setVisibility(View.VISIBLE);
                int sCorner = 5;
                int sMargin = 2;
                Glide.with(this).load(userPhotoURL).centerCrop().placeholder( Utilities.getDrawable(this, R.drawable.placeholder_image_one_width)).bitmapTransform(new RoundedCornersTransformation(this, sCorner, sMargin)).into(imageviewMemberCardUser);
            }
            else{
                // Without a photo URL, only the panel without the user image is shown.
                isUserImageAvailable = false;
                membercardDisplayLayoutWithoutUserImage.setVisibility(View.VISIBLE);
                memberCardDisplayLayoutWithUserImage.setVisibility(View.GONE);
            }

            // A non-empty first name is placed into the bar_code_users_card template at "{%1s}";
            // an empty name stays empty, so no template text appears.
            if(firstName != null && !firstName.equals("")){
                firstName = getResources().getString(R.string.bar_code_users_card).replace("{%1s}", firstName);
            }
            // Both panels' text views are filled, so the visible one shows the data whichever
            // panel was chosen.
            textviewmemberCardUserName.setText(firstName);
            textviewmemberCardUserNameWithoutImage.setText(firstName);
            textviewMemberCarduserCardName.setText(clientID);
            textviewMemberCarduserCardNameWithoutImage.setText(clientID);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            BARCODE_WIDTH = displaymetrics.widthPixels - 100;
            // The barcode format comes from the gym configuration's barcode type string.
            BarcodeFormat barcodeFormat = Utilities.getBarcodeFormat(gymConfig.getBarcode_type().toString());
            // An empty client ID skips barcode drawing, but the chosen panel still stays visible.
            if (clientID != null && !clientID.equals("")) {

                Bitmap barcodeBitmap = null;
                try {
                    barcodeBitmap = Utilities.encodeAsBitmap(clientID, barcodeFormat, BARCODE_WIDTH, BARCODE_HEIGHT);
                    if (barcodeBitmap != null) {
                        if(isUserImageAvailable) {
                            imageViewMemberCardImage.setImageBitmap(barcodeBitmap);
                        }
                        else {
                            imageViewMemberCardImageWithoutImage.setImageBitmap(barcodeBitmap);
                        }
                        // Brightness is raised to 1f only after a barcode bitmap is set; onPause
                        // passes -1f to undo it.
                        Utilities.setScreenBrightnessTo(1f, this);
                    }
                } catch (WriterException e) {
                    // An encoding failure is logged to Crashlytics and leaves the barcode image
                    // empty.
                    Crashlytics.log(Log.ERROR, "WriterException MultipleBarcodeActivity createBarcodeFromBarcodeIds", e.getMessage());
                }
            }
            // The login panel is hidden only after all three JSON fields have been read without
            // error.
            layoutMemberCardLogin.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            frameLayoutProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the brightness raised in processMemberProfileInfo whenever the screen leaves the
        // foreground.
        Utilities.setScreenBrightnessTo(-1f, this);
    }

}
