/*
 * Builds a full-screen dialog that loads the page named by the "url" argument in a web view, under
 * a header that shows the class name from the "event" argument and the gym name. The arguments are
 * read once, in onCreateDialog. If arguments are missing, the title is empty, the subtitle is
 * hidden and no page loads. The web view client keeps each navigation inside the dialog and shows
 * the progress bar from the start to the end of each page load.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

/**
 * Full-screen dialog that opens a class's external reservation page in a web view. The arguments
 * carry the page ("url"), the gym's name ("gymName") and the class ("event"), which are shown in
 * the header above the page.
 */
public class WebviewDialogFragment extends DialogFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_GYM_NAME = "gymName";
    private static final String ARG_EVENT = "event";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The activity argument is not used and no arguments are set here, so the caller has to supply
     * the url, gymName and event keys through setArguments before the dialog is shown.
     */
    public static WebviewDialogFragment newInstance(Activity activity) {
        return new WebviewDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
        dialog.setContentView(R.layout.webview_dialog_fragment);

        // A missing bundle is replaced with an empty one, so the default values below apply
        // instead of a null dereference.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString(ARG_URL, "");
        String gymName = args.getString(ARG_GYM_NAME, "");
        Event event = (Event) args.getSerializable(ARG_EVENT);

        dialog.findViewById(R.id.webview_dialog_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        TextView title = (TextView) dialog.findViewById(R.id.webview_dialog_title);
        TextView subtitle = (TextView) dialog.findViewById(R.id.webview_dialog_subtitle);
        title.setTextColor(GymConfig.getInstance().getTheme_text_color());
        subtitle.setTextColor(GymConfig.getInstance().getTheme_text_color());
        // Every "Canceled-" marker is removed from the class name, so "Canceled- Yoga " becomes
        // "Yoga". A missing event or class name gives an empty title.
        String className = event != null && event.getClassName() != null
                ? event.getClassName().replace("Canceled-", "").trim() : "";
        title.setText(className);
        subtitle.setText(gymName);
        // With an empty gym name the subtitle is GONE, so it takes up no space in the header.
        subtitle.setVisibility(TextUtils.isEmpty(gymName) ? View.GONE : View.VISIBLE);

        progressBar = (ProgressBar) dialog.findViewById(R.id.webview_dialog_progress);
        webView = (WebView) dialog.findViewById(R.id.webview_dialog_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the reservation pages stay inside the dialog
                view.loadUrl(url);
                // Returning true after loading the link here stops the system from passing it to
                // another app, and onPageStarted then shows the progress bar for the new page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // With an empty url nothing is loaded, and the progress bar keeps its layout visibility.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        Button done = (Button) dialog.findViewById(R.id.webview_dialog_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Back steps back through the pages first, then closes the dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent keyEvent) {
                // Only the key-up event is handled, so one press goes back one page. Returning
                // false when there is no history leaves Back to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }
}
