/*
 * Shows a gym's configured YouTube page inside an in-app WebView and reports to Flurry how long
 * the screen was open. activityInitialzation inflates the layout and binds the progress bar that
 * the other methods null-check. When the device is online, onCreate calls loadYoutube, which
 * either shows a no-data placeholder or sets up and loads the WebView. The WebView client hands
 * vnd.youtube: links to another app and hides the spinner when a page finishes. onStart starts a
 * chronometer and a Flurry session, and onStop logs the elapsed time as an hh:mm:ss event.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.YoutubeDownloadComplete;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class YoutubeActivity extends BaseSherlockActivity {
    /**
     * Stays null until loadYoutube finds a non-empty name and sets up the view, which is why the
     * lifecycle methods check it.
     */
    private WebView mWebView;
    private ProgressBar progressBar;
    private DialogUtils dialogUtils;
    /**
     * Created anew in each onStart; its base is the start time that onStop subtracts from the
     * current elapsed-realtime clock.
     */
    private Chronometer timeSpendChronometer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(YoutubeActivity.this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // With a single-gym configuration or no short name, the title is only the YouTube label;
        // otherwise the gym's short name and a space come before it.
        if (null != selectedGym && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.slider_youtube_title);
        } else {
            secondTitle = getResources().getString(R.string.slider_youtube_title);
        }
        setTitle();
        gymManager.setRunningActivity(this);

        CheckConnectivity check = new CheckConnectivity();
        Boolean connected = check.checkNow(this);
        // When offline and the progress bar is bound, only the spinner is hidden; the WebView is
        // not loaded and mWebView stays null.
        if (!connected && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            loadYoutube();
        }
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    private void loadYoutube() {
        final String username = formattingUrl();
        // A name that is empty after trimming, e.g. from a URL ending in "/", replaces the WebView
        // with the themed placeholder and the no-data message.
        if (username.trim().length() == 0 && progressBar != null) {
            progressBar.setVisibility(View.GONE);
            String message = getResources().getString(R.string.youtube_no_data);
            findViewById(R.id.webView).setVisibility(View.GONE);
            FrameLayout placeholderLayout = (FrameLayout) findViewById(R.id.placeholder_frame);
            placeholderLayout.setBackgroundColor(Utilities.getBackgroundColor());
            placeholderLayout.setVisibility(View.VISIBLE);
            TextView placeholderTextview = (TextView) findViewById(R.id.textview_placeholder);
            placeholderTextview.setVisibility(View.VISIBLE);
            placeholderTextview.setTextColor(GymConfig.getInstance().getTheme_text_color());
            placeholderTextview.setText(message);
        } else {
            // The extracted name only chooses between the placeholder and the page; the WebView
            // loads the full configured URL unchanged.
            mWebView = CreateWebViewClient();
            String youtubeUrl = selectedGym.getYoutubeUrl();
            mWebView.loadUrl(youtubeUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers applies to every WebView in the process, so it is paired with resumeTimers
        // in onResume.
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    private WebView CreateWebViewClient() {
        WebView mWebView;
        // Takes the WebView from the inflated layout rather than creating one; this local hides
        // the field, which loadYoutube assigns from the result.
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        return mWebView;
    }

    // Extracts the channel or user name from the configured YouTube URL
    private String formattingUrl() {
        // Takes the last path segment: for ".../user/abc/feed" that segment is "feed", so the text
        // before "/feed" is cut and "abc" is returned; for ".../watch?v=xyz" the segment contains
        // "=", so "xyz" after the last "=" is returned. A URL with no "/" yields the whole string.
        String urlofyoutube = selectedGym.getYoutubeUrl();
        Log.d("url from database -----------------------", "" + urlofyoutube);
		String username ;
		if(urlofyoutube.substring(urlofyoutube.lastIndexOf("/")+1, urlofyoutube.length()).equals("feed")){
			String [] tempUsername = urlofyoutube.split("/feed");
			username = tempUsername[0].substring(tempUsername[0].lastIndexOf("/")+1, tempUsername[0].length());
		}else{
			username = urlofyoutube.substring(urlofyoutube.lastIndexOf("/") + 1, urlofyoutube.length());
			if(username.contains("=")){
				username = urlofyoutube.substring(urlofyoutube.lastIndexOf("=") + 1, urlofyoutube.length());
			}
		}
		return username;
    }

    private String createYoutubeParseURl(String username) {
        // Places the name between two fixed constant parts.
        return GymConstants.YOUTUBE_URL_ONE + username + GymConstants.YOUTUBE_URL_TWO;
    }

    @Override
    public void onStart() {
        // A new Chronometer takes the elapsed-realtime clock as its base when it is built, so
        // onStop can read the base directly.
        timeSpendChronometer = new Chronometer(getCurrentContext());
        timeSpendChronometer.start();
        super.onStart();
        String flurryKey = gymConfig.getFlurry_product_key();
        // Flurry is built, and a session and page view are recorded, only when a product key is
        // configured.
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO)
                    .build(getCurrentContext(), flurryKey);
            FlurryAgent.onStartSession(getCurrentContext());
            FlurryAgent.onPageView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Measures time since onStart on the elapsed-realtime clock, so wall-clock changes do not
        // skew it.
        long elapsedMillis = SystemClock.elapsedRealtime() - timeSpendChronometer.getBase();
        setFlurryDataForViewesTime(elapsedMillis);
        Utilities.endFlurrySession(getCurrentContext());
    }

    private void setFlurryDataForViewesTime(long elapsedMillis) {
        long hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis);

        // Minutes and seconds are what remains after whole hours and whole minutes: 3,725,000 ms
        // gives 1 hour, 62−60=2 minutes and 3725−3720=5 seconds, formatted as "01:02:05".
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsedMillis), TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
                TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));

        Map<String, String> params = new HashMap<String, String>();
        params.put("Totle time spent", hms);
        // The location parameter is added only in the aggregate app, and only when a gym name is
        // set.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("View YouTube screen", params);
    }

    @Override
    public void activityInitialzation() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_youtube, mDrawerLayout, false);
        // Index 0 places the screen content before the drawer's other children.
        mDrawerLayout.addView(contentView, 0);

        dialogUtils = new DialogUtils(getCurrentContext());
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The spinner stays visible until a page finishes, connectivity is missing, or the
        // placeholder replaces the WebView.
        progressBar.setVisibility(View.VISIBLE);
        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
    }

    @Override
    public void refreshScreen() {
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for vnd.youtube: URLs stops the WebView from loading them and sends
            // them out as an ACTION_VIEW intent; every other URL returns false and loads in place.
            boolean hasHandled = url.contains("vnd.youtube:");
            if (hasHandled) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return hasHandled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page load, including later navigations within the WebView.
            progressBar.setVisibility(View.GONE);
        }

    }

    private class MyYoutubeDownloadClient implements YoutubeDownloadComplete {

        @Override
        public void onLoadingComplete() {
            // Each outcome hides the spinner; the null check allows for a callback that arrives
            // before the bar is bound.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onParsingError() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNoVideoFound() {
            // Besides hiding the spinner, this case shows an OK alert with the same no-data text
            // the placeholder uses.
            String message = getResources().getString(R.string.youtube_no_data);
            dialogUtils.createOkAlert(message, "");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true marks the alert as handled, so the WebView shows no dialog for
            // JavaScript alerts from the page.
            return true;
        }
    }
}
