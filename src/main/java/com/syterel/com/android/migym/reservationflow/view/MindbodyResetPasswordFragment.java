package com.syterel.com.android.migym.reservationflow.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * Opens the booking system's "forgot password" (or "recover user name") page, whose address the
 * login screen got from the backend (argument "forgotPasswordURLFromAPI"), in a web view over the
 * login screen. Back steps back through the pages, then returns to the login screen. The class's
 * name is its back stack entry and the name the booking screen knows it by.
 */
public class MindbodyResetPasswordFragment extends Fragment {

    /**
     * Subclasses store the address under this key as well, so changing it changes what they pass.
     */
    protected static final String ARG_URL = "forgotPasswordURLFromAPI";

    private WebView webView;
    private ProgressBar progressBar;
    private Fragment previousFragment;
    private String previousFragmentName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the login screen below is the current one again once this page closes
        previousFragment = GymConstants.currentFragment;
        previousFragmentName = GymConstants.currentFragmentName;
        GymConstants.currentFragment = this;
        // The simple class name, so a subclass such as EZFacilityMindbodyResetPasswordFragment is
        // recorded, and popped, under its own name.
        GymConstants.currentFragmentName = getClass().getSimpleName();

        View view = inflater.inflate(R.layout.reset_password_fragment, container, false);
        view.setBackgroundColor(Utilities.getBackgroundColor());
        // the page covers the login screen, which must not get the touches
        view.setClickable(true);
        view.findViewById(R.id.reset_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoBackKeyPressed();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.reset_password_progress);
        webView = (WebView) view.findViewById(R.id.reset_password_web);
        // Without arguments or an address the web view stays blank, and Back still closes the
        // page.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        loadPage(url);
        return view;
    }

    private void loadPage(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this web view instead of going to a browser, so Back can step back
                // through them.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys go on to the web view as usual.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Both the press and the release of Back are consumed, but the step happens once,
                // on release. Acting on the press too would go back twice.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onGoBackKeyPressed();
                    }
                }
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
            // Focus moves to the web view so its key listener receives Back.
            webView.requestFocus();
        }
    }

    /** Closes this page and shows the login screen again. */
    public void onGoBackKeyPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Pops this page and everything above it by back stack name, which must be the simple
            // class name it was added under. When no such entry exists, nothing is popped.
            fm.popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onDestroyView() {
        // Restored only when no newer page took over as current. A null previous name becomes an
        // empty string.
        if (GymConstants.currentFragment == this) {
            GymConstants.currentFragment = previousFragment;
            GymConstants.currentFragmentName = previousFragmentName == null ? "" : previousFragmentName;
        }
        super.onDestroyView();
    }
}
