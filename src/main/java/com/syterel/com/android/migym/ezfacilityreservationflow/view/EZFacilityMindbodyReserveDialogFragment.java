/*
 * Shows a reservation web page inside a dialog. onCreateDialog reads the URL from the "reserveUrl"
 * argument and builds the dialog layout. It then loads the page through CreateWebViewClient, which
 * adds a scheme if needed, turns on zoom and JavaScript, and installs two inner clients.
 * MyWebViewClient keeps links inside the view and shows the progress bar during each page load,
 * and MyWebChromeClient confirms JavaScript alerts without showing them. Cancel and Done behave
 * the same: both clear the history and cancel the dialog.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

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

public class EZFacilityMindbodyReserveDialogFragment extends DialogFragment {
	private String reservationUrl;
	private WebView reservationView;
	/**
	 * This is the argument key for the URL. newInstance attaches no arguments, so callers must set
	 * a bundle that holds this key.
	 */
	public static String reserveUrl ="reserveUrl";
	private ProgressBar webViewProgressBar;

	public static EZFacilityMindbodyReserveDialogFragment newInstance() {
		EZFacilityMindbodyReserveDialogFragment dialogFragment = new EZFacilityMindbodyReserveDialogFragment();
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog=new Dialog(getActivity(),R.style.TransparentProgressDialog);
		Bundle bundle = getArguments();
		if(bundle != null){
			reservationUrl = bundle.getString(reserveUrl);
		}
        dialog.setContentView(R.layout.dialog_mindbody_reserve); 
        
        reservationView = (WebView) dialog.findViewById(R.id.webView_reserve_web);
        webViewProgressBar = (ProgressBar) dialog.findViewById(R.id.progress_reserve_web);
        Button cancel = (Button) dialog.findViewById(R.id.btn_reserve_web_cancel);
        dialog.findViewById(R.id.reserve_web_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

        Button done = (Button) dialog.findViewById(R.id.btn_reserve_web_done);
        // Must run after the web view and progress bar are looked up, because the page load starts
        // here and the client callbacks use webViewProgressBar.
        loadLinkInData();
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history is cleared before the dialog closes; the Done button below does
				// exactly the same.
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
	
	
	/**
	 * Loads the reservation url on web view.
	 */
	private void loadLinkInData(){
		CreateWebViewClient(reservationView);
	}

	private WebView CreateWebViewClient(WebView webView){
		if(!reservationUrl.startsWith("http://") && !reservationUrl.startsWith("https://")){
			reservationUrl = "http://"+reservationUrl;
		}
		WebSettings websetting = webView.getSettings();
		websetting.setBuiltInZoomControls(true);
		webView.setWebViewClient (new MyWebViewClient ());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Overview mode with a wide viewport zooms a page laid out for desktop width out so it
		// fits the dialog.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);    
		webView.loadUrl(reservationUrl);
		return webView;
	}

	/**
	 * The class is inner rather than static so its callbacks can reach the dialog's progress bar.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The bar is shown at every page start, including links routed back through
			// shouldOverrideUrlLoading, and hidden again in onPageFinished.
			webViewProgressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keep navigation inside this web view
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webViewProgressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Supply a concrete subclass of {@link WebChromeClient} to handle 'alert' messages from the webview.
	 */
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert (WebView view, String url, String message, JsResult result) {
			// Confirming the result and returning true suppresses JavaScript
			// alerts.
			result.confirm();
			return true;
		}
	}


}
