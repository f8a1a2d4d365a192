/*
 * Shows the member perks web page inside a WebView, under a title that includes the gym short name
 * when one is known. activityInitialzation inflates the layout and loads the page only if a
 * connectivity check passes; otherwise it shows an offline alert and no WebView is configured.
 * MyWebViewClient keeps every link inside the view and shows a progress bar while pages load, and
 * MyWebChromeClient turns JavaScript alerts into toasts. Back steps through the WebView history
 * before falling through to home.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.migym.memberme.R;

public class MemberPerksActivity extends BaseSherlockActivity {

    /**
     * Stays null when the device was offline at start, which shouldGoHomeOnBackPress checks before
     * using it.
     */
    private WebView memberPerksWebView;
    private ProgressBar webViewProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(MemberPerksActivity.this);
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

        // The title becomes the short name, a space and the perks title, or only the perks title
        // when no gym or short name is available.
        if(selectedGym != null && selectedGym.getShortName() != null)
            secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.slider_memberperks_title);
        else
            secondTitle = getResources().getString(R.string.slider_memberperks_title);

        GymManager.getInstance(MemberPerksActivity.this).setRunningActivity(MemberPerksActivity.this);
        Utilities.redirectToNotificationsPageIfAny(this);

        View view = findViewById(R.id.main_layoutview);
        NetworkUtil.showAlertIfOffline(view, MemberPerksActivity.this, -1, -1);
    }

    @Override
    public void activityInitialzation() {
        View v = getLayoutInflater().inflate(R.layout.activity_member_perks_view, mDrawerLayout, false);
        mDrawerLayout.addView(v, 0);

        webViewProgressBar = (ProgressBar) findViewById(R.id.progress_bar_member_perk);
        CheckConnectivity checkConnectivity = new CheckConnectivity();
        // The page is loaded only when checkNow reports a connection; otherwise an OK alert with
        // the offline text is shown.
        if (checkConnectivity.checkNow(getCurrentContext())) {
            loadLinkInData();
        } else {
            DialogUtils dialog = new DialogUtils(getCurrentContext());
            dialog.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline), "");
        }
    }

    private void loadLinkInData() {
        memberPerksWebView = CreateWebViewClient();
    }

    /**
     * Configures the layout's WebView and starts loading GymConstants.memberPerksUrl. Wide
     * viewport together with overview mode makes the page fit the screen width, JavaScript may run
     * and open windows, and zoom controls are enabled.
     */
    private WebView CreateWebViewClient() {
        WebView webView = (WebView) findViewById(R.id.member_perk_webView);
        WebSettings websetting = webView.getSettings();
        websetting.setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(GymConstants.memberPerksUrl);
        return webView;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webViewProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every URL is loaded in this same view, and returning true stops the WebView from handing
         * the link to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            webViewProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // The alert text is shown as a long toast instead of a dialog; returning true tells
            // the WebView the alert was handled here.
            Toast.makeText(getCurrentContext(), message, Toast.LENGTH_LONG).show();
            // Release the page's script, which waits for the alert to be dismissed
            result.confirm();
            return true;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utilities.endFlurrySession(getCurrentContext());
    }

    @Override
    public void refreshScreen() {

    }

    /**
     * When the page has history, Back goes one page back and returns false so the screen stays;
     * only with no history left does it return true to go home. For example, two links deep, two
     * presses step back to the first page and a third goes home.
     */
    @Override
    public boolean shouldGoHomeOnBackPress() {
        boolean isBackPressed = true;
        if ((memberPerksWebView != null) && memberPerksWebView.canGoBack()) {
            memberPerksWebView.goBack();
            isBackPressed = false;
        }
        return isBackPressed;
    }
}
