package com.syterel.com.android.migym.socialmedia.foursquare;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small Foursquare client: OAuth sign-in in a web dialog (the access token is kept in
 * preferences), venue search near a position and check-in at a venue.
 */
public class FoursquareApp {

	private static final String TAG = "FoursquareApp";

	/** Base address of the Foursquare API. A setting, so another server can stand in. */
	public static String API_URL = "https://api.foursquare.com/v2/";
	/** Base address of the Foursquare OAuth pages. */
	public static String AUTH_URL = "https://foursquare.com/oauth2/";
	/** Where Foursquare sends the browser back after sign-in; caught by the web dialog. */
	public static String CALLBACK_URL = "migym://foursquare";
	/** The API version date sent with every call. */
	public static String API_VERSION = "20140806";

	private static final String PREFERENCES = "Foursquare_Preferences";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	private final Context context;
	private final String clientId;
	private final String clientSecret;
	/**
	 * Listener calls and toasts from worker threads are posted here to run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private FsqAuthListener listener;

	/**
	 * Told how a sign-in started by authorize() ended; called on the main thread.
	 */
	public interface FsqAuthListener {
		void onSuccess();

		void onFail(String error);
	}

	public FoursquareApp(Context context, String clientId, String clientSecret) {
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public void setListener(FsqAuthListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return getAccessToken() != null;
	}

	private String getAccessToken() {
		// Null until a sign-in has completed.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null);
	}

	private void saveAccessToken(String token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token);
		// commit writes synchronously, so the token is stored before onSuccess is posted.
		editor.commit();
	}

	/**
	 * Opens Foursquare's sign-in page in a dialog. When the page sends the browser back with a
	 * code, the code is traded for an access token, which is stored.
	 */
	public void authorize() {
		String authUrl = AUTH_URL + "authenticate?client_id=" + Uri.encode(clientId)
				+ "&response_type=code&redirect_uri=" + Uri.encode(CALLBACK_URL);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The redirect is never loaded; it is caught here. The dialog closes whether a
				// code came back or not.
				if (url != null && url.startsWith(CALLBACK_URL)) {
					dialog.dismiss();
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");
					if (code != null) {
						requestAccessToken(code);
					} else {
						String error = uri.getQueryParameter("error");
						// Foursquare's error parameter is passed on; without one, a generic
						// message is used.
						notifyFail(error == null ? "Authorization failed" : error);
					}
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(authUrl);
		dialog.show();
	}

	private void requestAccessToken(final String code) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on its own thread, as the code exchange blocks on the network.
					String url = AUTH_URL + "access_token?client_id=" + Uri.encode(clientId)
							+ "&client_secret=" + Uri.encode(clientSecret)
							+ "&grant_type=authorization_code&redirect_uri=" + Uri.encode(CALLBACK_URL)
							+ "&code=" + Uri.encode(code);
					JSONObject json = new JSONObject(request(url, "GET", null));
					// getString throws when the answer has no access_token, so that case ends in
					// the catch as a failure.
					saveAccessToken(json.getString(KEY_ACCESS_TOKEN));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSuccess();
							}
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "requestAccessToken " + e);
					// Any failure (network, JSON or missing token) reaches the listener as this
					// one message.
					notifyFail("Failed to get access token");
				}
			}
		}.start();
	}

	private void notifyFail(final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFail(error);
				}
			}
		});
	}

	/**
	 * The venues near the position, nearest first as Foursquare sends them. Blocks on the
	 * network, so it must run off the main thread.
	 */
	public ArrayList<FsqVenue> getNearby(double latitude, double longitude) throws Exception {
		// Coordinates are sent as Double.toString gives them, e.g. ll=40.7,-74.0.
		String url = API_URL + "venues/search?ll=" + latitude + "," + longitude
				+ "&oauth_token=" + Uri.encode(getAccessToken()) + "&v=" + API_VERSION;
		// Throws when the answer lacks response or venues, e.g. an error body returned for a
		// failed status.
		JSONObject response = new JSONObject(request(url, "GET", null)).getJSONObject("response");
		JSONArray items = response.getJSONArray("venues");

		ArrayList<FsqVenue> venues = new ArrayList<FsqVenue>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			FsqVenue venue = new FsqVenue();
			// id is required, so one venue without it fails the whole list. The other fields
			// default to "" or 0.
			venue.id = item.getString("id");
			venue.name = item.optString("name");
			JSONObject location = item.optJSONObject("location");
			if (location != null) {
				venue.address = location.optString("address");
				venue.distance = location.optInt("distance");
			}
			venues.add(venue);
		}
		return venues;
	}

	/**
	 * Checks the user in at the venue with the message as shout, in the background; the outcome
	 * is shown as a toast.
	 */
	public void checkin(final String venueId, final String message) {
		new Thread() {
			@Override
			public void run() {
				boolean success;
				try {
					String body = "venueId=" + Uri.encode(venueId)
							+ "&shout=" + Uri.encode(message == null ? "" : message)
							+ "&broadcast=public"
							+ "&oauth_token=" + Uri.encode(getAccessToken())
							+ "&v=" + API_VERSION;
					JSONObject json = new JSONObject(request(API_URL + "checkins/add", "POST", body));
					// Success only when meta.code is 200. An error body still parses and ends here
					// as a failure.
					success = json.getJSONObject("meta").getInt("code") == 200;
				} catch (Exception e) {
					Log.d(TAG, "checkin " + e);
					success = false;
				}
				final String text = success ? "Checked in" : "Check-in failed";
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/**
	 * Sends one request and returns the body (the error body for a failed status).
	 */
	private static String request(String url, String method, String formBody) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each time out after 30 seconds.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/json");
		if (formBody != null) {
			// Only a request with a body writes one, and setDoOutput must come before
			// getOutputStream.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(formBody.getBytes("UTF-8"));
			os.close();
		}
		int status = connection.getResponseCode();
		// Statuses 200 to 399 are read from the normal stream and others from the error stream, so
		// a failed call still returns its body for the caller to parse.
		InputStream in = status >= 200 && status < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The error stream is null when there is no body; then only the status is reported, as an
		// IOException.
		if (in == null) {
			throw new IOException("HTTP " + status);
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		// readLine drops the line breaks, which JSON parsing does not need.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		connection.disconnect();
		return sb.toString();
	}
}
