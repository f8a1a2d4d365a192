/*
 * Lets the user find gyms by typed text or by current location, shows the hits in a list and on a
 * web map, and opens config loading for the gym the user taps. A search goes out through
 * SearchService, which calls back into update(); the parsed Gym objects go into searchGym, which
 * backs both the list adapter and the JavaScript bridge the map page reads its markers from.
 * Location searches first check that GPS is on and the permission is held, then wait for a fix
 * with a bounded number of retries. A tap saves the gym to the stored clubs string, subscribes to
 * two topics and then opens GymConfigLoadingActivity, either at once or after a connectivity check
 * and a time check on the saved chain.
 */
package com.syterel.com.android.migym.View.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.PermissionsUtils;
import com.syterel.com.android.migym.adapters.SearchAdapter;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.android.migym.service.GPSTracker;
import com.syterel.com.android.migym.service.SearchService;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchScreenActivity extends AppCompatActivity implements Observer {

    /**
     * Static so the static helper hideProgressDialogAndOpenConfigLoadingActivity can finish this
     * screen without an instance; set in init().
     */
    private static SearchScreenActivity searchScreenActivity;
    /**
     * Base context captured in init(); since it is not an Activity context, intents started
     * through it carry FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context mContext;
    private ListView locationListView;
    private EditText locationsSearchZip;
    private SearchAdapter searchAdapter;
    private GymManager gymmanager;
    private ImageView locationImageRefresh;
    private GPSTracker gPSTracker = null;
    private TextView txt_chain;
    /**
     * Single list shared by the adapter, the click handlers and the map bridge; it is cleared and
     * refilled in place on each result, then the adapter is notified.
     */
    private List<Gym> searchGym = new ArrayList<Gym>();
    /**
     * User coordinates sent with every search; they stay 0.0 until a location fix succeeds.
     */
    private double latitude = 0.0, longitude = 0.0;
    private DialogUtils dialogUtils;
    /**
     * Static so the static hide helpers can reach it; created once per onCreate in init().
     */
    private static ProgressDialog pDialog;
    private CheckConnectivity checkConnectivity = new CheckConnectivity();
    private TextView empty_list_view;
    private JSONObject favouriteGymJson = null;
    /**
     * Result ids of the saved clubs, rebuilt on each list tap before saveGymFavourite reads them.
     */
    private String[] favGymList;
    /**
     * Reset to true at the start of each saveGymFavourite call and cleared when the tapped gym is
     * already saved.
     */
    private boolean CHECK_SAVE_GYM = true;
    /**
     * Counts failed location fixes; compared against GymConstants.LOCATION_RETRY_COUNT before
     * giving up and searching with the last known coordinates.
     */
    private int retryCount;
    private SearchService searchService = null;
    private SearchService getSearchService;
    private GPSLocationServiceImpl gpsLocationServiceImpl;
    /**
     * Set after any permission result, granted or not, so the next location search skips the
     * permission check.
     */
    private boolean isAfterLocationPermissionResult;
    private static final int REQUEST_CODE_GPS = 1;
    private static final String TAG = "SearchScreenActivity";
    private WebView mapWebView;
    private View mapViewContainer;
    private LocationsMapInterface mapInterface;
    private GPSUtilityAgent gpsUtilityAgent;

    @Override
    public void update(Observable observable, Object o) {
        // SearchService is the only observable registered in init(), so the cast holds for its
        // callbacks.
        getSearchService = (SearchService) observable;

        // Reset the empty-state text here, since a cancelled GPS prompt may have replaced it with
        // the location error message.
        empty_list_view.setText(getString(R.string.no_item_found));
        // A null result means the request gave nothing usable; the else branch then shows the
        // empty view with a cleared list.
        String SearchGyms = getSearchService.getResult();

        if (SearchGyms != null) {
            Log.e(TAG, SearchGyms);

            // Old hits are dropped and the adapter notified before parsing, so a parse that fails
            // partway shows only the new gyms parsed so far.
            searchGym.clear();
            searchAdapter.notifyDataSetChanged();

            if (SearchGyms != null) {
                jsonParsing(SearchGyms);
                searchAdapter.notifyDataSetChanged();

            }
            // The map is reloaded after each successful result so the page reads markers from the
            // refreshed searchGym through the bridge.
            initializeMapView();
        } else {
            locationListView.setEmptyView(findViewById(R.id.empty_list_view));
            searchGym.clear();
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);

        // GymManager is fetched once here and kept below; location handling later reads the latest
        // coordinates from it.
        GymManager.getInstance(this).setRunningActivity(null);
        gpsUtilityAgent = new GPSUtilityAgent(this);
        gymmanager = GymManager.getInstance(this);
        // init() must run first: the listeners below use the views, the dialog and the search
        // service that it creates.
        init();

        locationsSearchZip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Runs the search when the soft keyboard action key is pressed
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Utilities.checkkeyBoardVisible(SearchScreenActivity.this,
                        locationsSearchZip);

                // A null event or a key-down also counts as a submit, so hardware Enter and IME
                // actions run the search once, not on both down and up.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || event == null
                        || event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Bad characters show an inline error and clear the current results instead of
                    // sending a request.
                    if (!isAlphaNumeric(locationsSearchZip.getText().toString().trim())) {
                        locationsSearchZip.setError(getString(R.string.search_txt_validation));
                        searchGym.clear();
                        searchAdapter.notifyDataSetChanged();
                    } else {

                        if (checkConnectivity.checkNow(SearchScreenActivity.this)) {
                            // Typed text and the current coordinates go together, so a text search
                            // still carries the last fix (0.0, 0.0 if none came yet).
                            searchService.getSearchGym(locationsSearchZip.getText().toString().trim(),
                                    String.valueOf(latitude), String.valueOf(longitude));
                        } else
                            dialogUtils.createOkAlert(
                                    SearchScreenActivity.this.getResources().getString(
                                            R.string.alert_text_unavailable_while_offline), "");
                    }

                    // Returning true consumes the action so the IME does not also move focus or
                    // close on its own.
                    return true;
                }
                return false;
            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog stays up until config loading opens or the offline alert hides it.
                showProgressDialog();

                TextView txt_gym = (TextView) view.findViewById(R.id.address);
                // The result id is taken from the address view's tag, not from searchGym, and
                // stored in the shared static constant.
                GymConstants.GYM_RESULT_ID = txt_gym.getTag().toString();
                Log.e("GymConstant", GymConstants.GYM_RESULT_ID);
                // Kept in a field because itemClickSave and gotoConfigLoadingActivity read the
                // chain name from this view's tag.
                txt_chain = (TextView) view.findViewById(R.id.city_state);

                // Saved clubs are stored as JSON objects joined by "///"; each is parsed back to
                // get its result id for the duplicate check.
                String[] favGymListJson = Preferences.getMyClubsFromPreference(
                        SearchScreenActivity.this).split("///");
                favGymList = new String[favGymListJson.length];

                if (favGymListJson.length >= 1) {

                    try {
                        for (int k = 0; k < favGymListJson.length; k++) {
                            favouriteGymJson = new JSONObject(favGymListJson[k]);
                            String gymResultID = "";

                            // Entries may carry the id as "result_id" or "resultId"; the first is
                            // tried and the second used only when the first is missing or empty.
                            if (favouriteGymJson.has("result_id")) {
                                gymResultID = favouriteGymJson.getString("result_id");
                            }

                            if (gymResultID == null || gymResultID.equals("")) {
                                if (favouriteGymJson.has("resultId"))
                                    gymResultID = favouriteGymJson.getString("resultId");
                            }

                            favGymList[k] = gymResultID;
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                // The position indexes searchGym directly, which holds because the adapter was
                // built over this same list.
                Gym selectedGym = searchGym.get(i);

                Preferences.saveCurrentChainIDToPreference(SearchScreenActivity.this,
                        selectedGym.getChainId());

                Preferences.setCurrentChainName(SearchScreenActivity.this,
                        selectedGym.getChainName());

                Preferences.setSelectedGymToPreference(SearchScreenActivity.this, selectedGym);
                Preferences.setSelectedGymIDInPreference(SearchScreenActivity.this,
                        selectedGym.getGymResultId());

                // Saving and navigation come before the topic subscriptions; createChannel still
                // reads searchGym after the activity may have started finishing.
                itemClickSave(txt_gym.getTag().toString());

                createChannel(i);
            }
        });

        locationImageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh tracker is built here and again inside getCurrentLocationGyms.
                gPSTracker = new GPSTracker(SearchScreenActivity.this);
                // Clearing the text makes the search that follows a location-only query.
                locationsSearchZip.setText("");
                locationsSearchZip.setError(null);
                getCurrentLocationGyms();
            }
        });

        locationImageRefresh.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(mContext, DevelopmentSetting.class);
                startActivity(intent);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initializeMapView() {

        // A new bridge object is made on each result and registered below under the same name as
        // before.
        mapInterface = new LocationsMapInterface(this);
        mapViewContainer = findViewById(R.id.search_mapLayout);
        mapWebView = (WebView) findViewById(R.id.search_map_view);
        // For CPY, the map container and the screen frame get their own layout weights
        if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName())) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
            mapViewContainer.setLayoutParams(param);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.screenFrame);
            frameLayout.setLayoutParams(param1);
        }
        // Clearing history first keeps back navigation inside the WebView from returning to an
        // earlier map load.
        mapWebView.clearHistory();
        mapWebView.loadUrl(GymConstants.LOCATIONS_MAP_URL);
        mapWebView.getSettings().setJavaScriptEnabled(true);
        // Asking the parent not to intercept lets map drags reach the page instead of a scrolling
        // parent; returning false lets the WebView handle the touch itself.
        mapWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                view.performClick();
                return false;
            }
        });

        // The page calls the LocationsMapInterface methods below through this JavaScript name;
        // JavaScript is enabled just above so the bridge can be used.
        mapWebView.addJavascriptInterface(mapInterface, "GoogleMapview");
        mapWebView.setWebViewClient(new WebViewClient() {
            // Navigation on the map page's host is loaded inside this WebView with no-cache
            // headers. Links to any other host open in an outside app when one can handle them.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares only hosts: a link to a different host, or one whose host parses as
                // null, leaves the WebView, and it is dropped when no app can open it.
                if (!TextUtils.equals(Uri.parse(url).getHost(),
                        Uri.parse(GymConstants.LOCATIONS_MAP_URL).getHost())) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (viewIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(viewIntent);
                    }
                    return true;
                }

                // The no-cache headers here, together with clearing the cache on page finish, make
                // each map load fetch fresh data.
                Map<String, String> noCacheHeaders = new HashMap<>(GymConstants.TWO);
                noCacheHeaders.put("Pragma", "no-cache");
                noCacheHeaders.put("Cache-Control", "no-cache");
                view.loadUrl(url, noCacheHeaders);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.search_map_view_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the cache, memory and disk files alike, after each page so no stale map
                // data is reused.
                view.clearCache(true);
                findViewById(R.id.search_map_view_progress).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void createChannel(int position) {
        // Subscribes to two topics for the tapped gym, one built from the chain name and one from
        // the result id, each joined to GymConstants.ADMIN_CHANNEL by a hyphen.
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-" + searchGym.get(position).getChainName(), true);
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-" + searchGym.get(position).getGymResultId(), true);
    }

    private void itemClickSave(String tag) {
        // Adds the gym to the stored clubs first, then decides whether the chain config needs a
        // fresh load.
        saveGymFavourite(tag);
        GymConstants.chainName = txt_chain.getTag().toString();
        // the chain's configuration is loaded for this name (GymConfigLoadingActivity reads it from GymConfig)
        GymConfig.getInstance().currentChainName(GymConstants.chainName);

        // For the chain saved last, the time since it was saved decides the path; any other chain
        // always goes through the connectivity-checked load.
        if (Preferences.getMyChainName(this).equals(txt_chain.getTag()
                .toString())) {
            long calender = Calendar.getInstance().getTimeInMillis();
            long differenceChainTime = (Preferences
                    .getMyChainTime(this) - calender);

            // The stored time minus now is negative for a past save; for example, saved 25 minutes
            // ago gives -1,500,000 ms, -25 minutes, -25 after the modulo 60, and 25 after
            // negation, which is at least 10 and so triggers gotoConfigLoadingActivity.
            int minutes = (int) ((differenceChainTime / (1000 * 60)) % 60);

            if ((minutes * -1) >= 10) {
                gotoConfigLoadingActivity();
            } else {
                // A recent save for the same chain opens config loading without the connectivity
                // check and without saving a new time.
                hideProgressDialogAndOpenConfigLoadingActivity();
            }

        } else {
            gotoConfigLoadingActivity();
        }
    }

    /**
     * Send flurry log to track added gym details.
     *
     * @param gymName Name of the gym
     */
    private void sendFlurryLogToTrackAddedGym(String gymName) {

        Map<String, String> params = new HashMap<>();
        params.put("GymName", gymName);

        FlurryAgent.logEvent("Gym added to My Clubs", params);
    }

    private void showProgressDialog() {
        // Assumes init() has already created pDialog.
        pDialog.show();
    }

    /**
     * Static so it can be called without an instance; it depends on pDialog having been set by
     * init().
     */
    public static void hideProgressDialog() {
        if (pDialog.isShowing()) {
            // hide() keeps the dialog object for reuse instead of dismissing it.
            pDialog.hide();
        }
    }

    public static void hideProgressDialogAndOpenConfigLoadingActivity() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.hide();
        }

        // Without a stored context nothing opens and this screen stays.
        if (mContext != null) {
            Intent intent = new Intent(mContext, GymConfigLoadingActivity.class);
            // NEW_TASK is needed because mContext is the base context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            searchScreenActivity.finish();
        }
    }

    /**
     * Saves the chain name with the current time in millis, which itemClickSave later compares
     * against, and then opens config loading and finishes this screen; offline it only hides the
     * progress dialog and alerts.
     */
    public void gotoConfigLoadingActivity() {
        if (checkConnectivity.checkNow(this)) {
            Preferences.saveMyChain(this, txt_chain.getTag().toString(),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()));

            Intent intent = new Intent(mContext, GymConfigLoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            searchScreenActivity.finish();
        } else {
            hideProgressDialog();
            dialogUtils.createOkAlert(this.getResources().getString(R.string.alert_text_unavailable_while_offline), "");
        }

    }

    /**
     * Only the gym whose result id matches gymId is considered; it is appended when favGymList
     * does not already hold that id.
     */
    public void saveGymFavourite(String gymId) {
        JSONArray jsonArr = new JSONArray();
        CHECK_SAVE_GYM = true;
        for (int j = 0; j < searchGym.size(); j++) {

            // If several results share the id, each is checked against favGymList, but
            // CHECK_SAVE_GYM is only reset at the start of the call.
            if (searchGym.get(j).getGymResultId().equals(gymId)) {

                for (int k = 0; k < favGymList.length; k++) {
                    if (gymId.equals(favGymList[k])) {
                        CHECK_SAVE_GYM = false;

                    }
                }

                if (CHECK_SAVE_GYM) {
                    sendFlurryLogToTrackAddedGym(searchGym.get(j).getName());

                    JSONObject favJson = new JSONObject();
                    try {

                        favJson.put("address", searchGym.get(j).getAddress());
                        favJson.put("city", searchGym.get(j).getCity());
                        favJson.put("state", searchGym.get(j).getState());
                        favJson.put("result_id", searchGym.get(j).getGymResultId());
                        favJson.put("name", searchGym.get(j).getName());
                        favJson.put("chain_name",
                                searchGym.get(j).getChainName());
                        // Stores the environment flag and chain id along with display fields, so
                        // the saved entry carries enough to restore the selection.
                        favJson.put("isQA", GymConstants.isQA);
                        favJson.put("chain_id",searchGym.get(j).getChainId());

                        // jsonArr is only filled here; the stored value is the string built below.
                        jsonArr.put(favJson);

                        // The new club is put in front of the stored string with the same "///"
                        // separator the click handler splits on.
                        String favouriteGym = favJson.toString() + "///"
                                + Preferences.getMyClubsFromPreference(this);

                        Preferences.saveMyClubsToPreference(this, favouriteGym);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    private void createGpsAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // Shown when GPS is off; OK opens the location settings screen, Cancel puts the
        // could-not-update message into the empty view.
        builder.setMessage(getResources().getString(R.string.location_enable_gps));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result of this request is not handled in onActivityResult; on return
                // onResume runs and can start the location search again.
                startActivityForResult(gpsOptionsIntent, REQUEST_CODE_GPS);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                empty_list_view.setText(getString(R.string.location_could_not_updated));
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // The key listener consumes Back and Search, so those keys do not close the prompt; only
        // the buttons or a touch outside, allowed by setCancelable(true), do.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        // Skips showing while the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!isFinishing()) {
            DialogUtils.setCustomFontToAlertDialog(dialog, this);
            dialog.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Set before the check so a later location search does not ask for permission again even
        // when this one was denied.
        isAfterLocationPermissionResult = true;
        // Request code 200 matches the one passed to PermissionsUtils.checkPermission in
        // getCurrentLocationGyms.
        if (!PermissionsUtils.isPermissionGranted(requestCode, 200, grantResults, this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            showToast();
        }
    }

    private void showToast() {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchScreenActivity.this, getResources().getString(R.string.location_could_not_updated), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Order of gates: GPS must be on (else the settings prompt), then permission must be held or
     * already asked; if neither holds, checkPermission presumably asks and this call does nothing
     * more.
     */
    public void getCurrentLocationGyms() {

        gPSTracker = new GPSTracker(SearchScreenActivity.this);

        if (!gpsUtilityAgent.checkGpsStatus()) {
            createGpsAlert();
        } else if ((isAfterLocationPermissionResult ||
                PermissionsUtils.checkPermission(SearchScreenActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION, 200))) {
            try {
                LocationData locationData = new LocationData();
                locationData.setContext(this);
                gpsLocationServiceImpl = new GPSLocationServiceImpl(locationData);
                // The callback gets a Boolean telling whether a fix arrived; listeners are
                // unregistered at once so a single fix drives a single search.
                gpsLocationServiceImpl.getUserLocation(locationData, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        Boolean isLocationUpdated = ((Boolean) data);

                        gpsLocationServiceImpl.unRegisterListeners();

                        if (isLocationUpdated) {
                            // Coordinates are read from GymManager, not from the callback data, so
                            // the location service is expected to have stored them there.
                            latitude = gymmanager.getLatitude();
                            longitude = gymmanager.getLongitude();
                            gpsLocationServiceImpl.removeLocationUpdates();
                            searchGymNow();
                        } else {
                            // After LOCATION_RETRY_COUNT failed tries it searches anyway with the
                            // coordinates it already has, 0.0 if no fix ever came.
                            if (retryCount < GymConstants.LOCATION_RETRY_COUNT) {
                                retryCount++;
                                gpsLocationServiceImpl.removeLocationUpdates();
                                // Retried through the UI thread so the GPS check and alert run
                                // there.
                                retryGetLocationService();
                            } else {
                                gpsLocationServiceImpl.removeLocationUpdates();
                                searchGymNow();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void searchGymNow() {
        // Posted to the UI thread because it reads the search field and may show an alert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkConnectivity.checkNow(SearchScreenActivity.this)) {
                    searchService.getSearchGym(locationsSearchZip.getText().toString().trim(),
                            String.valueOf(latitude), String.valueOf(longitude));
                } else
                    dialogUtils.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline), "");
            }
        });
    }

    private void retryGetLocationService() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentLocationGyms();
            }
        });
    }

    /**
     * Accepts letters, digits, space and . ' , & + -; "St. Paul, MN" passes, "94103#" fails; the *
     * also accepts an empty query.
     */
    public boolean isAlphaNumeric(String search) {
        return search.matches("[a-zA-Z0-9.' ,&+-]*");
    }

    /**
     * Parses result.gyms, where each item is either wrapped in a "gym" object with its chain
     * inside it or flat with the chain beside the fields.
     */
    private void jsonParsing(final String SearchGyms) {
        try {

            JSONObject jsonObject = new JSONObject(SearchGyms);
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            JSONArray gymsArray = jsonResult.getJSONArray("gyms");

            // An empty gyms array leaves the list empty and shows the empty view; a missing result
            // or gyms key throws and lands in the catch.
            if (gymsArray != null && gymsArray.length() != 0) {
                for (int i = 0; i < gymsArray.length(); i++) {
                    Gym gym = new Gym();
                    String chainName;
                    JSONObject gyms = gymsArray.getJSONObject(i);
                    if (gyms.has("gym")) {
                        JSONObject gymJson = gyms.getJSONObject("gym");
                        JSONObject chainJson = gymJson.getJSONObject("chain");
                        chainName = chainJson.getString("chain_name");
                        gym.setName(gymJson.getString("name"));
                        gym.setAddress(gymJson.getString("address"));
                        gym.setCity(gymJson.getString("city"));
                        gym.setState(gymJson.getString("state"));
                        gym.setGymResultId(gymJson.getString("result_id"));
                        gym.setChainName(chainName);
                        gym.setLatitude(gymJson.getString("latitude"));
                        gym.setLongitude(gymJson.getString("longitude"));
                        // In the wrapped form chain_id is read from the chain object; in the flat
                        // form below it is read from the item itself.
                        if(chainJson.has("chain_id")) {
                            gym.setChainId(chainJson.getString("chain_id"));
                        }
                    } else {
                        JSONObject chainJson = gyms.getJSONObject("chain");
                        chainName = chainJson.getString("chain_name");
                        gym.setName(gyms.getString("name"));
                        gym.setAddress(gyms.getString("address"));
                        gym.setCity(gyms.getString("city"));
                        gym.setState(gyms.getString("state"));
                        gym.setGymResultId(gyms.getString("result_id"));
                        gym.setChainName(chainName);
                        gym.setLatitude(gyms.getString("latitude"));
                        gym.setLongitude(gyms.getString("longitude"));
                        if(gyms.has("chain_id")) {
                            gym.setChainId(gyms.getString("chain_id"));
                        }
                    }
                    // Distance from the user is computed per gym using the device locale's
                    // country, which is assumed to choose the distance unit.
                    Utilities.setGymDistance(gym, latitude, longitude, getResources().getConfiguration().locale.getCountry());
                    searchGym.add(gym);
                }
            } else {
                locationListView.setEmptyView(findViewById(R.id.empty_list_view));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            locationListView.setEmptyView(findViewById(R.id.empty_list_view));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The GPS settings request code is not handled here; a new search comes from onResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a location search on each resume, including the first after onCreate, unless the
        // static flag was cleared before it.
        if(GymConstants.isNeedToRefreshSearch) {
            getCurrentLocationGyms();
        }
        // Reset right away so only the one resume after a clear skips the refresh.
        GymConstants.isNeedToRefreshSearch = true;
    }

    private void init() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_search);

        View actionbarView = actionBar.getCustomView();
        Toolbar parent = (Toolbar) actionbarView.getParent();
        // Removes toolbar padding and insets so the custom action bar view fills its full width.
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.title_activity_search));

        pDialog = new ProgressDialog(this);
        DialogUtils.setCustomFontToProgressDialog(pDialog, this);
        pDialog.setMessage("Loading...");
        // Not cancelable: it closes only through the hide helpers or navigation.
        pDialog.setCancelable(false);
        // The base context is kept statically for the static navigation helper.
        mContext = getBaseContext();
        searchScreenActivity = this;
        locationListView = (ListView) findViewById(R.id.locations_list);

        locationsSearchZip = (EditText) findViewById(R.id.locations_searchZip);
        empty_list_view = (TextView) findViewById(R.id.empty_list_view);
        // Hidden at first; it is attached to the list as its empty view only after a search gives
        // no usable result.
        empty_list_view.setVisibility(View.GONE);

        locationImageRefresh = (ImageView) findViewById(R.id.img_search_refresh);
        locationImageRefresh.setColorFilter(GymConfig.getInstance().getIconTintColor());


        dialogUtils = new DialogUtils(this);
        searchAdapter = new SearchAdapter(getBaseContext(), searchGym);
        locationListView.setAdapter(searchAdapter);

        // Setting the text frame background color to black
        findViewById(R.id.textFrame).setBackgroundColor(getResources().getColor(R.color.black));

        searchService = new SearchService(this);
        // Registering this activity as observer routes every search result into update().
        searchService.addObserver(this);

    }

    /**
     * JavaScript bridge for the map page; every method reads or writes activity state and is
     * called from the page, not from the UI thread.
     */
    public class LocationsMapInterface {
        private String geoCoderLatitude;
        private String geocoderLongitude;
        /**
         * Set by either setCenter overload; the shown code does not read it.
         */
        private LatLng location;

        /**
         * The context argument is ignored.
         */
        public LocationsMapInterface(Context context) {
        }

        /**
         * Returns longitudes as a comma list, skipping empty ones; for values "-122.4", "" and
         * "-122.3" it returns "-122.4,-122.3", because the delimiter is empty only before the
         * first item.
         */
        @JavascriptInterface
        public String getMarkerLongitudes() {
            StringBuilder longitudeCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";
            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String longitude = g.getLongitude();
                    if (!TextUtils.isEmpty(longitude)) {
                        longitudeCSV.append(delimiter);
                        delimiter = comma;
                        longitudeCSV.append(longitude);
                    }
                }
            }
            return longitudeCSV.toString();
        }

        /**
         * Same shape as the longitude list, filtered on empty latitudes instead.
         */
        @JavascriptInterface
        public String getMarkerLatitudes() {
            StringBuilder latitudeCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";
            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String latitude = g.getLatitude();
                    if (!TextUtils.isEmpty(latitude)) {
                        latitudeCSV.append(delimiter);
                        delimiter = comma;
                        latitudeCSV.append(latitude);
                    }
                }
            }
            return latitudeCSV.toString();
        }

        /**
         * A title is added only when its gym has a longitude, so titles line up by index with
         * getMarkerLongitudes.
         */
        @JavascriptInterface
        public String getMarkerTitles() {
            StringBuilder titlesCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";
            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String longitude = g.getLongitude();
                    if (!TextUtils.isEmpty(longitude)) {
                        titlesCSV.append(delimiter);
                        delimiter = comma;
                        titlesCSV.append(g.getName());
                    }
                }
            }
            return titlesCSV.toString();
        }

        /**
         * Map center: the first gym's latitude, or the user's latitude as text, such as "0.0",
         * when there are no results.
         */
        @JavascriptInterface
        public String getLatitude() {
            return searchGym == null || searchGym.size() == 0 ? (latitude + "") : searchGym.get(0).getLatitude();
        }

        /**
         * Same rule as getLatitude for longitude.
         */
        @JavascriptInterface
        public String getLongitude() {
            return searchGym == null || searchGym.size() == 0 ? (longitude + "") : searchGym.get(0).getLongitude();
        }

        /**
         * A value that fails to parse leaves the previous center unchanged.
         */
        @JavascriptInterface
        public void setCenter(String latitude, String longitude) {
            try {
                double lng = Double.valueOf(longitude);
                double lat = Double.valueOf(latitude);
                location = new LatLng(lat, lng);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setCenter(Double latitude, Double longitude) {
            location = new LatLng(latitude, longitude);
        }

        @JavascriptInterface
        public String getUserLattitude() {
            return String.valueOf(latitude);
        }

        @JavascriptInterface
        public String getUserLongitude() {
            return String.valueOf(longitude);
        }

        /**
         * Reverse-geocodes the user's coordinates to the first address line; returns an empty
         * string when the lookup fails or finds nothing.
         */
        @JavascriptInterface
        public String getUserLocation() {
            String address = "";
            // Geocoder lookups block on the network, which is why this runs on the bridge thread
            // and not on the UI thread.
            Geocoder geocoder = new Geocoder(SearchScreenActivity.this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                Double latitude = SearchScreenActivity.this.latitude;
                Double longitude = SearchScreenActivity.this.longitude;
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError ncdfe) {
                address = "";
                Crashlytics.log(android.util.Log.ERROR, "getUserLocation address from Geocoder ", ncdfe.getMessage());
            }
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
            return address;
        }

        /**
         * Plain holders the page can write through the setters and read back later; nothing in the
         * activity reads them.
         */
        @JavascriptInterface
        public String getGeoCoderLatitude() {
            return geoCoderLatitude;
        }

        @JavascriptInterface
        public void setGeoCoderLatitude(String geoCoderLatitude) {
            this.geoCoderLatitude = geoCoderLatitude;
        }

        @JavascriptInterface
        public String getGeocoderLongitude() {
            return geocoderLongitude;
        }

        @JavascriptInterface
        public void setGeocoderLongitude(String geocoderLongitude) {
            this.geocoderLongitude = geocoderLongitude;
        }
    }
}
