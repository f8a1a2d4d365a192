/*
 * Shows a class's reservation link in a dialog that holds a web view. The caller creates it with
 * newInstance, puts the URL in the arguments under the reserveUrl key and shows it; onCreateDialog
 * reads that URL, builds the layout and starts loading. Links followed inside the page stay in the
 * same web view, and a progress bar shows from each page start until the page finishes. Cancel and
 * Done both clear history and close the dialog.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * 1.Mindbody Dialog for showing reserve link in web.
 *
 */
public class MindbodyReserveDialogFragment extends DialogFragment {

    private WebView reservationView;
    private ProgressBar webViewProgressBar;
    private String reservationUrl;
    /**
     * Argument key that callers use to put the reservation URL in the bundle.
     */
    public static String reserveUrl = "reserveUrl";

    public static MindbodyReserveDialogFragment newInstance() {
        MindbodyReserveDialogFragment dialogFragment = new MindbodyReserveDialogFragment();
        return dialogFragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
        Bundle bundle = this.getArguments();
        // Without arguments the URL stays null, and the scheme check in CreateWebViewClient calls
        // startsWith on it, so callers must always supply the URL.
        if (bundle != null) {
            reservationUrl = bundle.getString(reserveUrl);
        }
        dialog.setContentView(R.layout.dialog_mindbody_reserve);
        reservationView = (WebView) dialog.findViewById(R.id.webView_reserve_web);
        webViewProgressBar = (ProgressBar) dialog.findViewById(R.id.progress_reserve_web);
        Button cancel = (Button) dialog.findViewById(R.id.btn_reserve_web_cancel);
        dialog.findViewById(R.id.reserve_web_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        Button done = (Button) dialog.findViewById(R.id.btn_reserve_web_done);

        loadLinkInData();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is cleared before the dialog is cancelled; Done below closes the dialog
                // in exactly the same way.
                reservationView.clearHistory();
                dialog.cancel();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reservationView.clearHistory();
                dialog.cancel();
            }
        });


        return dialog;
    }

    /*
     * 1.Method to open url link in a webview
     */
    private void loadLinkInData() {
        CreateWebViewClient(reservationView);
    }

    /*
     * 1.creating objects for webview to load URL.
     */
    @SuppressWarnings("deprecation")
    private WebView CreateWebViewClient(WebView webView) {

        if (!(reservationUrl.startsWith("http://")
                || reservationUrl.startsWith("https://"))) {
            reservationUrl = "http://" + reservationUrl;
        }

        WebSettings websetting = webView.getSettings();
        websetting.setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // JavaScript runs in the page and may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Wide viewport with overview mode lays the page out at its own declared width and zooms
        // out so it first fits the dialog.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(reservationUrl);
        return webView;

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar stays visible until onPageFinished hides it for the same load.
            webViewProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps every navigation inside this web view
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webViewProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Default handling shows page alerts and confirms their result.
            return super.onJsAlert(view, url, message, result);
        }

    }
}
