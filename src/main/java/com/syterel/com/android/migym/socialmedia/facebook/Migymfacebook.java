/*
 * Shares a message to Facebook as a link post. Callers normally enter through loadFacebook, which
 * goes to checkToPostWall and then performPublish. performPublish checks the current access token
 * and either calls postStatusUpdate or starts a login that asks for publish permission.
 * postStatusUpdate picks the link from the message, the promo image URL or the selected gym's
 * profile URLs, then shows the share dialog or posts through ShareApi. The constructor must run
 * first, because it initialises the SDK and registers the login and share callbacks on the one
 * callbackManager.
 */
package com.syterel.com.android.migym.socialmedia.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Migymfacebook extends Observable {
    public static final String TAG = "FACEBOOK";
    /**
     * Permission that hasPublishPermission looks for in the token and that performPublish requests
     * at login.
     */
    private static final String PERMISSION = "publish_actions";
    private Activity mContext;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GymConfig gymConfig;
    /**
     * Records the last requested action: performPublish sets it, and postStatusUpdate sets it to
     * POST_STATUS_UPDATE when neither the dialog nor ShareApi can be used.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.syterel.com.android.migym:PendingAction";
    private Sharer.Result response;
    private Bitmap image;
    private String message, messageResponse;
    private static final String FACEBOOK_SHARE_CONTENT_FILE_NAME = "facebook_share_content.html";
    /**
     * Computed once in the constructor and not checked again, so each later share decides between
     * dialog and API from this cached value.
     */
    private boolean canPresentShareDialog;
    private Bitmap imageToShare;


    public enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }


    /**
     * Shared by the dialog and ShareApi paths; every outcome only logs or does nothing, so a
     * failed share is not reported to the caller.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("Facebook error", error.toString());

        }

        @Override
        public void onSuccess(Sharer.Result response) {
            Log.d("Parse date", "result ++++++++++" + response);
        }

    };


    /**
     * The Context must really be an Activity, or the cast throws ClassCastException. The SDK is
     * initialised before the CallbackManager and ShareDialog are created.
     */
    public Migymfacebook(Context instance) {
        mContext = (Activity) instance;
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("Facebook error login error", error.toString());

                    }

                    @Override
                    public void onSuccess(LoginResult result) {
                    }
                });


        shareDialog = new ShareDialog(mContext);
        shareDialog.registerCallback(callbackManager, shareCallback);
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
    }


    /**
     * With a token, publishes at once if publish permission is held, otherwise starts a login for
     * it. Without a token it publishes only when allowNoToken is true, and if that is false
     * nothing happens.
     */
    public void performPublish(PendingAction action, boolean allowNoToken, String shareContent
            , Bitmap imageBitmap, String promoImageUrl) {
        gymConfig = GymConfig.getInstance();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                postStatusUpdate(shareContent == null ? "" : shareContent, imageBitmap, promoImageUrl);
            } else {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(
                        mContext,
                        Arrays.asList(PERMISSION));
            }
        } else if (allowNoToken) {
            // Null content becomes "" here because pullUrl hands the text to Pattern.matcher,
            // which throws on null.
            pendingAction = action;
            if (shareContent == null) {
                shareContent = "";
            }
            Log.d("message", shareContent);
            postStatusUpdate(shareContent, imageBitmap, promoImageUrl);
        }
    }


    // Creating pattern to get url from text content
    private ArrayList pullUrl(String extractUrlString) {
        String urlString = extractUrlString;
        ArrayList<String> links = new ArrayList<String>();
        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(urlString);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }

    // Post Status update methods
    private Boolean postStatusUpdate(String message, Bitmap imageToShare, String promoImageUrl) {
        Profile profile = Profile.getCurrentProfile();
        ArrayList urlsList = pullUrl(message);
        // The quote is the app name, a newline, then the caller's message. An empty message leaves
        // just the name and newline.
        String shareContent = mContext.getString(R.string.app_name) + "\n" + message;
        ShareLinkContent linkContent = null;

        // Only the first URL found is used as the link; any later URLs stay in the quoted text
        // only.
        if (urlsList.size() > 0) {
            Uri contentUrl = Uri.parse(urlsList.get(0).toString());

            linkContent = new ShareLinkContent.Builder()
                    .setQuote(shareContent)
                    .setContentUrl(contentUrl)
                    .build();

        } else if (promoImageUrl != null && !promoImageUrl.equals("")) {
            Uri contentUrl = Uri.parse(promoImageUrl);

            linkContent = new ShareLinkContent.Builder()
                    .setQuote(shareContent)
                    .setContentUrl(contentUrl)
                    .build();

        } else {
            // Falls back to the selected gym's own URLs only when the message has no URL and no
            // promo image URL was given.
            String shareURL = getShareURLForGym(GymManager.getInstance(mContext).getSelectedGym());
            if (!TextUtils.isEmpty(shareURL)) {
                Uri contentUrl = Uri.parse(shareURL);

                linkContent = new ShareLinkContent.Builder()
                        .setQuote(shareContent)
                        .setContentUrl(contentUrl)
                        .build();
            }
        }

        // The dialog is preferred. ShareApi posts directly only with a loaded profile and publish
        // permission, and otherwise nothing is shared and only the pending action is recorded.
        if (canPresentShareDialog)
            shareDialog.show(linkContent);
        else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
        // Returns true on every path, whether or not anything was shown or posted.
        return true;
    }

    /**
     * Returns the first non-empty URL, in the order website, Facebook, Instagram, Twitter,
     * YouTube, web link. TextUtils.isEmpty treats null and "" alike, and a null gym gives "".
     */
    private String getShareURLForGym(Gym selectedGym) {
        String shareURL = "";
        if (selectedGym != null) {
            shareURL = selectedGym.getWebsiteUrl();

            if (TextUtils.isEmpty(shareURL)) {
                shareURL = selectedGym.getFaccbookUrl();
            }
            if (TextUtils.isEmpty(shareURL)) {
                shareURL = selectedGym.getInstagramUrl();
            }
            if (TextUtils.isEmpty(shareURL)) {
                shareURL = selectedGym.getTwitterUrl();
            }
            if (TextUtils.isEmpty(shareURL)) {
                shareURL = selectedGym.getYoutubeUrl();
            }
            if (TextUtils.isEmpty(shareURL)) {
                shareURL = selectedGym.getWebLinkUrl();
            }
        }

        return shareURL;
    }

    /**
     * Indicates whether the user has granted the "publish" permission.
     *
     * @return True if the user has authorized the application to publish content on their behalf.
     * False otherwise.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }


    /**
     * Keeps the message and image in fields, reads GymConfig, then starts the publish flow with
     * the given values.
     */
    public void loadFacebook(String message, Bitmap imageToShare, String promoImageUrl) {
        this.message = message;
        this.imageToShare = imageToShare;
        gymConfig = GymConfig.getInstance();
        checkToPostWall(message, imageToShare, promoImageUrl);
    }


    // Post Status update methods
    public void checkToPostWall(String message, Bitmap imageToShare, String promoImageUrl) {

        // allowNoToken is always true here, so a share is attempted even when no user is logged
        // in.
        performPublish(PendingAction.POST_STATUS_UPDATE, true, message, imageToShare, promoImageUrl);
    }
}
