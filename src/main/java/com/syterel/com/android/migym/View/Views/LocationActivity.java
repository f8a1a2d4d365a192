/*
 * Shows a list of gym locations ordered by distance from the user, beside a map page loaded in a
 * WebView whose script reads its markers and centre back through the LocationsMapInterface bridge.
 * Startup loads the map, seeds coordinates from GymManager, then either asks for a location fix or
 * checks GPS state; a fix or a failure both lead to initViews and loadLocationList, which computes
 * distances, sorts, fills the list and recentres the map. A search first matches gyms locally and
 * otherwise geocodes the text; either result reaches serverResponse. Tapping Go on a location runs
 * a chain of requests: event categories, location config, home tiles, home screen images and
 * contact info, then a SynchronizationTask. Observers and broadcasts link the steps, and each step
 * continues only while onGoButtonClicked is set. The activity and the bridge share allGyms,
 * latitude/longitude and the static isAddressSearch flag.
 */
package com.syterel.com.android.migym.View.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.SearchManager;
import com.syterel.com.android.migym.Business.Singleton;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GeoLocation;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.RefreshInterface;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.PermissionsUtils;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.Utility.TestUtils;
import com.syterel.com.android.migym.Utility.ToolbarUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.adapters.LocationsMapAdapter;
import com.syterel.com.android.migym.async.SynchronizationTask;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.favorites.view.SearchFilterView;
import com.syterel.com.android.migym.favorites.view.interfaces.SearchFilterListener;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.android.migym.service.EventCategorySubcategoryAPIService;
import com.syterel.com.android.migym.service.GetHomeTilesFromAPIService;
import com.syterel.com.android.migym.service.GymContactInfoService;
import com.syterel.com.android.migym.service.HomescreenImagesService;
import com.syterel.com.android.migym.service.UpdateLocationConfigService;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the search filter's listener, as the refresh target and as the location list adapter's
 * item listener, so search, refresh and per-row actions (go, favorite, directions, select) all
 * come back into this activity.
 */
public class LocationActivity extends AppCompatActivity implements SearchFilterListener, RefreshInterface, LocationsMapAdapter.LocationItemListener {

	//Pre defined actions
	private static final int REQUEST_CODE_GPS = 1;
	/**
	 * Set to the saved-state bundle on each onCreate. Because it is static, it is shared by every
	 * instance of this activity.
	 */
	private static Bundle activitySavedInstaneBundle;

	/**
	 * Static, so it is shared across instances. The JavaScript bridge methods also read it to get
	 * the user's coordinates and the full gym list.
	 */
	private static GymManager gymManager;
	/**
	 * The "please wait" spinner for the Go request chain, kept apart from locationDialog so each
	 * can be dismissed on its own.
	 */
	private ProgressDialog dialog;
	/**
	 * Spinner shown while waiting for a location fix. dismissDialog sets it back to null, so the
	 * next startLocationServices builds a fresh one.
	 */
	private ProgressDialog locationDialog;
	private ProgressBar empty_list_view;
	private LocationsMapAdapter listAdapter;
	/**
	 * Declared as Object; getGeoAddress casts it to Observable to manage observers and to
	 * SearchManager to start the geocode request.
	 */
	private Object searchManager;
	private DialogUtils dialogUtils;
	/**
	 * Locations shown in the list and exposed to the map page. A click count above zero on an
	 * entry marks the location the page should highlight.
	 */
	private ArrayList<Gym> allGyms;
	private String Ziptocode;
	/**
	 * Makes the automatic selection of a chain's only gym happen once per activity instance, even
	 * though loadLocationList runs many times.
	 */
	private boolean SETTING_HOME_FLAG = true;
	/**
	 * Zero means no coordinate is known. checkLocation and loadLocationList treat the pair as
	 * usable only when both values are non-zero.
	 */
	private double latitude = GymConstants.ZERO;
	private double longitude = GymConstants.ZERO;
	private LocationsMapInterface mapInterface;
    // Boolean flag to decide map show/hide
	private boolean isMapExpanded;
	private LinearLayout mainLayoutView;
	private String message;
	private String title;
	public ListView listview;
	private LocationHandler locationHandler;
	private String localeCode;
	public GeoLocation geoLocation;
	private GymConfig gymConfig;
	Gson gson = new Gson();
	private ActivityFinishReceiver activityFinishReceiver;
	/**
	 * Set once any permission result arrives. From then on startLocationServices skips its
	 * permission check and goes straight to the location request.
	 */
	private boolean isAfterLocationPermissionResult = false;
	/**
	 * Gates every step of the Go request chain. It is set in onGoButtonClicked and never cleared
	 * here, so automatic selection alone stops after the event categories request.
	 */
	private boolean onGoButtonClicked;
	private GPSLocationServiceImpl gpsLocationServiceImpl;
	/**
	 * Backing store for the bridge's setAddressSearch/isAddressSearch pair, which the map page
	 * reads to tell a search result from the user's own position.
	 */
	private static boolean isAddressSearch;

	/**
	 * False until the first onResume. Later resumes use it to restart location lookup and reload
	 * the map instead of repeating the setup onCreate already did.
	 */
	private boolean isActivityLoaded;
	private MenuItem mapItem;
	// To show back button/ drawer toggle on the action bar
	private boolean hideBackButton = false;
    private WebView mapWebView;
    /**
     * Holds this activity for listeners and observers that need a Context.
     */
    private LocationActivity instance;
	private View mapViewContainer;
	private SearchFilterView searchFilterView;
	FrameLayout rlt_locations_main;

	private GPSUtilityAgent gpsUtilityAgent;

	/**
	 * Order matters: initialize must run before the branch below, because startLocationServices
	 * and checkLocation use mapInterface, gpsUtilityAgent and gymManager, which it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		setTheme(R.style.Theme_Example);

		// The back/drawer image is hidden when BaseSherlockActivity records no running activity to
		// return to. onKeyDown reads the same static value to decide where back goes.
		if (BaseSherlockActivity.runningActivity != null) {
			Class<?> newActivityClass = BaseSherlockActivity.runningActivity.getClass();
			if (newActivityClass == null) {
				hideBackButton = true;
			}
		} else {
			hideBackButton = true;
		}
		instance = this;
		gymConfig = GymConfig.getInstance();

		activitySavedInstaneBundle = savedInstanceState;
		localeCode = getResources().getConfiguration().locale.getCountry();

		initialize(savedInstanceState);

		// In aggregate-app mode the location fix is requested at once. Otherwise the title is set,
		// checkLocation chooses between saved coordinates, a GPS fix and a GPS alert, and the main
		// frame starts hidden.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			startLocationServices();
		} else {
			setTitle();
			checkLocation();
			rlt_locations_main.setVisibility(View.GONE);
		}

		// Placed after initialize, because mainLayoutView is looked up there and the search filter
		// attaches to it.
		setupSearchFilter(mainLayoutView);
        // Check for network connection
        NetworkUtil.showAlertIfOffline(mainLayoutView, this, -1, -1);
	}

	/**
	 * Builds the action-bar search field with the search hint text and registers this activity to
	 * receive its search and cancel callbacks.
	 */
	protected void setupSearchFilter(View view) {
		searchFilterView = new SearchFilterView(view, this, getSupportActionBar(), false, false, getResources().getString(R.string.search_txt_hint));
		searchFilterView.setupSearchFilter();
		searchFilterView.setSearchFilterViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In aggregate mode the background colour and title are applied again on each resume, so
		// config changes read elsewhere show up here.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			FrameLayout textFrame = (FrameLayout) findViewById(R.id.textFrame);
			textFrame.setBackgroundColor(Utilities.getBackgroundColor());
			setTitle();
		}

		// No need to load the google map, if the activity has just got itself
        // instantiated
        // then no need to reload it.
        if (isActivityLoaded && mapWebView != null) {
			startLocationServices();
			StartUpManager startUpManager = new StartUpManager(instance);
			startUpManager.readreadGymConfigrationsFromPlist();
			searchFilterView.clearSearchField();
			mapWebView.reload();
        } else {
            isActivityLoaded = true;
        }

	}

	@Override
	public void onStart() {
		super.onStart();

		// Register broadcast receiver
		registerReceiver(readLocationFeaturesAsyncListener, new IntentFilter("read_location_features_async_completed"));
		registerReceiver(readHomeTilesAsyncListener, new IntentFilter("read_hometiles_async_completed"));

		// Analytics start only when a product key is configured. The location parameter is added
		// only in aggregate mode and only when a gym name is known.
		String flurryKey = gymConfig.getFlurry_product_key();
		if(!TextUtils.isEmpty(flurryKey)) {
			new FlurryAgent.Builder()
					.withLogEnabled(true)
					.withLogLevel(Log.INFO)
					.build(this, flurryKey);
			FlurryAgent.onStartSession(this);

			FlurryAgent.onPageView();
			Map<String, String> params = new HashMap<>();
			if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
				params.put("location", GymConstants.GYM_NAME);
			}
			FlurryAgent.logEvent("View locations screen", params);
		}
	}

	/**
	 * Decision order: saved non-zero coordinates build the list directly; otherwise, with GPS on,
	 * a fresh fix is requested; otherwise the user is asked to enable GPS. For example, GymManager
	 * returning 0.0 for latitude skips the first branch.
	 */
	private void checkLocation() {
		if (latitude != 0 && longitude != 0) {
			initViews();
		} else if (gpsUtilityAgent.checkGpsStatus()) {
			Map<String, String> params = new HashMap<>();
			if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)&& GymConstants.GYM_NAME != null)
				params.put("location",GymConstants.GYM_NAME);
			FlurryAgent.logEvent("GPS on", params);
			startLocationServices();
		} else {
			Map<String, String> params = new HashMap<>();
			if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null)
				params.put("location", GymConstants.GYM_NAME);
			FlurryAgent.logEvent("GPS off", params);
			createGpsAlert();
		}
	}

	/**
	 * OK opens the system location settings, and onActivityResult checks GPS again on return.
	 * Cancel continues with startLocationServices anyway, so the list is still built without GPS.
	 */
	private void createGpsAlert() {
		message = getResources().getString(R.string.location_enable_gps);
		title = "";

		AlertDialog.Builder gpsDialog = new AlertDialog.Builder(this);
		gpsDialog.setTitle(title);
		gpsDialog.setMessage(message);
		gpsDialog.setCancelable(true);

		// Setting positive button listener
		gpsDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			// On pressing Settings button
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showGpsOptions();
			}
		});

		// On pressing cancel button
		gpsDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startLocationServices();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = gpsDialog.create();

		// Returning true for search and back consumes those keys, so neither closes the alert;
		// only the buttons or an outside touch do.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == event.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BACK));
			}
		});

		DialogUtils.setCustomFontToAlertDialog(dialog, this);
		// An activity that is finishing cannot show a dialog window, so showing is skipped then.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	public void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// REQUEST_CODE_GPS lets onActivityResult recognise the return from the settings screen.
		startActivityForResult(gpsOptionsIntent, REQUEST_CODE_GPS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean showMenuOptions = false;

		// The map expander case has no break, so after toggling the map it falls into the legal
		// notices case and the method returns false. Unknown items go to the default handling.
		switch (item.getItemId()) {

			case R.id.menu_map_expander:
				mapItem = item;
				expandOrCollapseMapView();
			case R.id.menu_legalnotices:
				showMenuOptions = false;
				break;
			default:
				showMenuOptions = super.onOptionsItemSelected(item);
		}

		return showMenuOptions;
	}

	/**
	 * Sets up the views and shared helpers. The map view comes first because the rest relies on
	 * mapInterface. The progress bar is the list's empty view, so it spins until an adapter with
	 * items is set.
	 */
	private void initialize(Bundle savedInstanceState) {
        initializeMapView();

		//Show the progressbar until all the locations are loaded
		empty_list_view = (ProgressBar) findViewById(R.id.empty_list_view);
		listview = (ListView) findViewById(R.id.locations_list);
		listview.setEmptyView(empty_list_view);
		//Set the App Background color
		FrameLayout textFrame = (FrameLayout) findViewById(R.id.textFrame);
		textFrame.setBackgroundColor(Utilities.getBackgroundColor());
		rlt_locations_main = (FrameLayout) findViewById(R.id.rlt_locations_main);
		dialogUtils = new DialogUtils(instance);
		gpsUtilityAgent = new GPSUtilityAgent(this);
		activityFinishReceiver = new ActivityFinishReceiver();
		gymManager = GymManager.getInstance(instance);
		// Seeds the activity's coordinates from GymManager; checkLocation then decides from these
		// values whether a new fix is needed.
		latitude = gymManager.getLatitude();
		longitude = gymManager.getLongitude();
		// Listens for the FINISH broadcast; onDestroy unregisters it.
		registerReceiver();
		mainLayoutView = (LinearLayout) findViewById(R.id.locations_main);

		// Starts expanded, so the first tap on the map menu item collapses the map.
		isMapExpanded = true;


	}

	/**
	 * Creates the bridge, loads the map page and installs a WebViewClient that keeps navigation on
	 * the map page's origin.
	 */
	private void initializeMapView() {
        mapInterface = new LocationsMapInterface(this);

		mapViewContainer = findViewById(R.id.locations_mapLayout);
        mapWebView = (WebView) findViewById(R.id.locations_map_view);
		// For one specific chain name, the map container and the screen frame get layout weights
		// of 2.0 and 3.0, and the screen frame takes the app background colour.
		if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(gymConfig.getCurrentChainName())) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
			mapViewContainer.setLayoutParams(param);

			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);
			((FrameLayout) findViewById(R.id.screenFrame)).setLayoutParams(param1);
			((FrameLayout) findViewById(R.id.screenFrame)).setBackgroundColor(Utilities.getBackgroundColor());
		}
        mapWebView.clearHistory();
        mapWebView.loadUrl(GymConstants.LOCATIONS_MAP_URL);

		WebSettings mapSettings = mapWebView.getSettings();
		mapSettings.setJavaScriptEnabled(true);
		// Asking the parent not to intercept keeps map drags from being taken by an enclosing
		// scrolling view. Returning false still lets the WebView handle the touch itself.
		mapWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				v.performClick();
				return false;
			}
		});

        // To access the methods of this class from javascript.
		mapWebView.addJavascriptInterface(mapInterface, "GoogleMapview");

		mapWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// Any URL off the map page's scheme, host and port is handed to an external app
				// when one can handle it, and is otherwise dropped. Both branches return true, so
				// the WebView never navigates on its own.
				if (!isMapPageUrl(urlNewString)) {
					// Pages outside the map page open in an external app
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
					if (viewIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(viewIntent);
					}
					return true;
				}
				// Same-origin pages are reloaded with no-cache headers so they are fetched again
				// rather than served from cache.
				Map<String, String> noCacheHeaders = new HashMap<String, String>(GymConstants.TWO);
				noCacheHeaders.put("Pragma", "no-cache");
				noCacheHeaders.put("Cache-Control", "no-cache");
				view.loadUrl(urlNewString, noCacheHeaders);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.locations_map_view_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing the cache after every load means the next reload fetches the page
				// again, which then reads fresh values from the bridge.
				view.clearCache(true);
				findViewById(R.id.locations_map_view_progress).setVisibility(View.GONE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Registers for action "FINISH" with MIME type text/plain, so only broadcasts matching both
	 * reach ActivityFinishReceiver.
	 */
	private void registerReceiver() {
		registerReceiver(activityFinishReceiver, IntentFilter.create("FINISH", "text/plain"));
	}

	/**
	 * Compares scheme and host without regard to case, and compares ports, where -1 means no
	 * explicit port; the path is ignored. A URL on the same host with another path matches, while
	 * the same host over a different scheme or explicit port does not. A null URL, or a map URL
	 * with no scheme, gives false.
	 */
	private static boolean isMapPageUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(GymConstants.LOCATIONS_MAP_URL);
		Uri target = Uri.parse(url);
		return base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& (base.getHost() == null ? target.getHost() == null : base.getHost().equalsIgnoreCase(target.getHost()))
				&& base.getPort() == target.getPort();
	}

	/**
	 * The action bar must already hold the custom view that contains the drawer image. INVISIBLE
	 * hides the image but keeps its space; when visible, a click is routed through onKeyDown as if
	 * back were pressed, with a null event.
	 */
	public void setTitle() {
		ToolbarUtils mToolbarUtils = new ToolbarUtils(this, getSupportActionBar());
		mToolbarUtils.setLocationPageTitle();

		ImageView drawerImage = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_drawer_image);
		if(hideBackButton) {
			drawerImage.setVisibility(View.INVISIBLE);
		}else {
			drawerImage.setVisibility(View.VISIBLE);
			drawerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LocationActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and starts a new instance of the class of the activity
		// recorded in BaseSherlockActivity, with a slide animation. With no recorded activity,
		// default handling applies. Every other key returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Class<?> newActivityClass = null;
			if (BaseSherlockActivity.runningActivity != null) {
				newActivityClass = BaseSherlockActivity.runningActivity.getClass();
			}
			if (newActivityClass == null) {
				return super.onKeyDown(keyCode, event);
			}
			Log.d("newActivityClass", "" + newActivityClass.getName());
			Intent intent = new Intent(this, newActivityClass);
			if (intent != null) {
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		}
		return false;
	}

	@Override
	public void refreshScreen() {

		loadLocationList(GymManager.getInstance(instance).getAllGymLocations(), latitude, longitude, false);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Set whether or not the permission was granted; request code 200 matches the one used by
		// checkPermission in startLocationServices.
		isAfterLocationPermissionResult = true;
		if (PermissionsUtils.isPermissionGranted(requestCode, 200, grantResults, this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			startLocationServices();
		} else {
			showToast();
		}
	}

	/**
	 * In test runs the map is centred on the stored coordinates and the list is built without a
	 * fix. Otherwise, with permission, a progress dialog is shown and a single update is
	 * requested. The observer stops the service's listeners and builds the list whether or not a
	 * new position arrived.
	 */
	public void startLocationServices() {

		if (TestUtils.isRunningTest()) {
			mapInterface.setCenter(latitude, longitude);
			runUiThread();
		} else if (isAfterLocationPermissionResult || PermissionsUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 200)) {
			// Reuses an existing dialog; it is null only before first use or after dismissDialog.
			if (locationDialog == null) {
				locationDialog = new ProgressDialog(this);
			}

			locationDialog.setMessage(getResources().getString(R.string.location_updating));
			locationDialog.setCanceledOnTouchOutside(false);
			DialogUtils.setCustomFontToProgressDialog(locationDialog, this);

			if (!isFinishing() && locationDialog != null && !locationDialog.isShowing()) {
				locationDialog.show();
			}
			locationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == event.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BACK));
				}
			});

			try {
				LocationData locationData = new LocationData();
				locationData.setContext(instance);

				gpsLocationServiceImpl = new GPSLocationServiceImpl(locationData);
				gpsLocationServiceImpl.getUserLocation(locationData, new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						// The service reports success as a Boolean; a null value would fail when
						// unboxed in the check below.
						Boolean isLocationUpdated = (Boolean) data;

                        gpsLocationServiceImpl.unRegisterListeners();

						if (isLocationUpdated) {
							// On success the coordinates are read back from GymManager and the
							// bridge is switched out of address-search mode and centred on them.
							latitude = gymManager.getLatitude();
							longitude = gymManager.getLongitude();

							mapInterface.setAddressSearch(false);
							mapInterface.setCenter(latitude, longitude);
						}
						gpsLocationServiceImpl.removeLocationUpdates();
						runUiThread();
					}
				});
			} catch (Exception e1) {
				// If the location request cannot start, the error is logged and the spinner is
				// removed, but the list is not built on this path.
				Crashlytics.log(Log.ERROR, "startLocationServices Location ", e1.getMessage());
				dismissDialog();
			}
		}
	}

	/**
	 * Used when permission is refused: shows a failure toast, then builds the list with whatever
	 * coordinates are already held.
	 */
	private void showToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					Toast.makeText(instance, getResources().getString(R.string.location_could_not_updated), Toast.LENGTH_LONG).show();
					initViews();
			}
		});
	}

	/**
	 * Observer callbacks may arrive off the main thread, so building the list is posted to the UI
	 * thread.
	 */
	private void runUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initViews();
			}
		});
	}

	/**
	 * Geocodes free text through SearchManager. Existing observers are removed first so only the
	 * new LocationHandler receives the result, which goes on to serverResponse. With no
	 * connection, only an offline alert is shown.
	 */
	private void getGeoAddress(String searchKeyword) {
		Ziptocode = searchKeyword;
		searchManager = SearchManager.getInstance(instance);
		CheckConnectivity checkConnectivity = new CheckConnectivity();
		if (checkConnectivity.checkNow(this)) {
			String query = Ziptocode;
			// The request URL is GEOCODE_API, then the search text as given, then SENSOR_GEOCODE.
			String url = GymConstants.GEOCODE_API + query + GymConstants.SENSOR_GEOCODE;
			locationHandler = new LocationHandler();
			if (((Observable) searchManager).countObservers() > 0) {
				((Observable) searchManager).deleteObservers();
			}
			((Observable) searchManager).addObserver(locationHandler);
			((SearchManager) searchManager).getGymByAddress(instance, url);
		} else {
			dialogUtils.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline), "");
		}
	}

	/**
	 * Reloads allGyms from GymManager, so any search filtering is lost, and shows the list outside
	 * address-search mode. The cast requires GymManager to return an ArrayList.
	 */
	private void initViews() {
		gymConfig = GymConfig.getInstance();

		allGyms = new ArrayList<Gym>();
		allGyms = (ArrayList<Gym>) gymManager.getAllGymLocations();
		Utilities.currentActivity = this;
		// Remember that the offline state has been noticed.
		if (!Utilities.messageShown && !Utilities.internetOn(instance)) {
			Utilities.messageShown = true;
		}
		loadTheLocations(false);
	}

	/**
	 * With a null list nothing is loaded, so the location spinner is not dismissed on this path.
	 */
	private void loadTheLocations(boolean isAddressSearch) {
		if (allGyms != null) {
			loadLocationList(allGyms, latitude, longitude, isAddressSearch);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregister broadcast receiver
		unregisterReceiver(readLocationFeaturesAsyncListener);
		unregisterReceiver(readHomeTilesAsyncListener);

		Utilities.endFlurrySession(this);
	}

	@Override
	public void onPause() {
		final ActionBar actionBar = getSupportActionBar();
		// Saves the action bar height to preferences before pausing so other screens can read it.
		Preferences.setActionBarHeight(this, actionBar.getHeight());
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private void unRegisterReceiver() {
		if (activityFinishReceiver != null) {
			unregisterReceiver(activityFinishReceiver);
		}
	}

	/**
	 * Unregisters the FINISH receiver, removes the location spinner and stops any pending location
	 * updates so the observer cannot fire after the activity is gone.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
		unRegisterReceiver();
		dismissDialog();
		if (gpsLocationServiceImpl != null) {
			gpsLocationServiceImpl.removeLocationUpdates();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Main list builder. Distances are measured from the given coordinates, not the fields of the
	 * same name. In aggregate mode it first sets the single-gym flag and chooses which frame
	 * shows. The rest runs on the UI thread because callers include observers and bridge calls.
	 */
	private void loadLocationList(final List<Gym> gymList, final Double latitude, final Double longitude, final boolean isAddressSearch) {
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			if (gymList.size() == GymConstants.ONE) {
				GymConstants.CHAIN_WITH_SINGLE_GYM = true;
			} else {
				GymConstants.CHAIN_WITH_SINGLE_GYM = false;
			}
			// Exactly one gym on the first pass selects it automatically. Because
			// onGoButtonClicked is still false then, the chain stops after the event categories
			// request. Zero or one gym shows the main frame and hides the action bar; more than
			// one hides the frame.
			if (gymList.size() == GymConstants.ONE && SETTING_HOME_FLAG) {
				rlt_locations_main.setVisibility(View.VISIBLE);
				SETTING_HOME_FLAG = false;
				selectedGym(gymList.get(GymConstants.ZERO));
				getSupportActionBar().hide();
			} else if (gymList.size() <= GymConstants.ONE) {
				rlt_locations_main.setVisibility(View.VISIBLE);
				getSupportActionBar().hide();
			} else {
				rlt_locations_main.setVisibility(View.GONE);
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
					FrameLayout textFrame = (FrameLayout) findViewById(R.id.textFrame);
					textFrame.setBackgroundColor(Utilities.getBackgroundColor());
					setTitle();
				}

				// Refreshes the current chain name from preferences; it is used below as the key
				// under which the list is saved.
				GymConfig.getInstance().currentChainName(Preferences.getCurrentChainName(LocationActivity.this));
				if (gymList != null) {
					// Every gym's distance is set from the given point before sorting, so the
					// order reflects this call's coordinates.
					for (Gym gym : gymList) {
						Utilities.setGymDistance(gym, latitude, longitude, localeCode);
					}
                    // Set the flag
                    mapInterface.setAddressSearch(isAddressSearch);

					// Sort the results by distance
					Utilities.sortListByDistance(gymList);

					// For an address search, a list of at least GYM_LIST_SIZE entries shows only
					// its first SEARCHED_LOCATION_COUNT entries, the nearest after sorting. A
					// shorter list is shown whole, and the map is not recentred here.
					if (isAddressSearch) {
						int searchedListCount = GymConstants.GYM_LIST_SIZE;
						if (gymList.size() >= searchedListCount) {
							ArrayList<Gym> zipLocation = new ArrayList<Gym>();
							for (int i = 0; i < GymConstants.SEARCHED_LOCATION_COUNT; i++) {
								zipLocation.add(i, gymList.get(i));
							}
							listAdapter = new LocationsMapAdapter(LocationActivity.this, zipLocation);
						} else {
							listAdapter = new LocationsMapAdapter(LocationActivity.this, gymList);
						}
					} else {
						listAdapter = new LocationsMapAdapter(LocationActivity.this, gymList);

						// Outside search, the map centres on the given point when both values are
						// non-zero, then on the last known point in preferences, and otherwise the
						// map container is hidden.
						if (latitude != 0 && longitude != 0) {
							mapInterface.setCenter(latitude, longitude);
							mapWebView.reload();
						} else {
							if (Preferences.getLastKnownLatitudeFromPreference(LocationActivity.this) != 0
									&& Preferences.getLastKnownLongitudeFromPreference(LocationActivity.this) != 0) {
								mapInterface.setCenter(Preferences.getLastKnownLatitudeFromPreference(LocationActivity.this),
										Preferences.getLastKnownLongitudeFromPreference(LocationActivity.this));
								mapWebView.reload();
							} else {
								mapViewContainer.setVisibility(View.GONE);
							}
						}
					}

					// Saves the full sorted list as JSON under the current chain name, even when
					// the adapter shows only part of it.
					String gymLocationsList = gson.toJson(gymList);
					Preferences.setGymLocationsList(LocationActivity.this, gymLocationsList, GymConfig.getInstance().getCurrentChainName());

					listAdapter.setListener(LocationActivity.this);
					listview.setAdapter(listAdapter);
					listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					listview.setFocusable(true);
					listview.requestFocus();
					// Only the location spinner is removed here; the Go-chain spinner is handled
					// separately.
					dismissDialog();
				}
			}
		});
	}

	/**
	 * Clears the reference after dismissing, so startLocationServices builds a new dialog next
	 * time.
	 */
	private void dismissDialog() {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
			locationDialog = null;
		}
	}

	/**
	 * Makes the gym the app-wide selection: constants, chain ID when present, the shared singleton
	 * and preferences. It then starts the request chain. The preference write must come first,
	 * because the next step reads the gym back from preferences.
	 */
	public void selectedGym(final Gym gym) {
		Utilities.removePreviousLocationFromParseIfNotSubscribedMySchedule(this, gson);

		GymConstants.GYM_ID = gym.getGymResultId();
		GymConstants.GYM_NAME = gym.getName();
		if(gym.getChainId() != null)
			GymConfig.getInstance().chain_ID(gym.getChainId());

		Utilities.addSelectedLocationToParse(LocationActivity.this);

		Singleton.getInstance().selectedGym = gym;

		// Save the selected location
		if (gym != null) {
			Preferences.setSelectedGymToPreference(LocationActivity.this, gym);
			Preferences.setSelectedGymIDInPreference(LocationActivity.this, gym.getGymResultId());
		}
		getEventCategoriesFromAPI();
	}

	/**
	 * Each step creates a new service, so removing existing observers only clears what the
	 * constructor may have added. The handler moves the chain on only after a Go tap.
	 */
	private void getEventCategoriesFromAPI() {

		showProgressDialog();
		EventCategorySubcategoryAPIService eventCategorySubcategoryAPIService = new EventCategorySubcategoryAPIService(LocationActivity.this);
		if (eventCategorySubcategoryAPIService.countObservers() > 0) {
			eventCategorySubcategoryAPIService.deleteObservers();
		}
		EventCategoriesHandler eventCategoriesHandler = new EventCategoriesHandler();
		eventCategorySubcategoryAPIService.addObserver(eventCategoriesHandler);
		eventCategorySubcategoryAPIService.getEventCategories(Preferences.getSelectedGymFromPreference(LocationActivity.this).getGymResultId());
	}

	private class EventCategoriesHandler implements Observer {

		/**
		 * This method is called if the specified <code>Observable</code> object's
		 * <code>notifyObservers</code> method is called (because the <code>Observable</code>
		 * object has been updated.
		 *
		 * @param o   the <code>Observable</code> object.
		 * @param arg an argument passed to the <code>notifyObservers</code>
		 *            method.
		 */
		@Override
		public void update(Observable o, Object arg) {
			// Continues to the location config request only while the activity is still running
			// and Go was tapped.
			if (LocationActivity.this != null && !isFinishing() && onGoButtonClicked) {
				getLocationFeaturesFromAPI();
			}
		}
	}

	/**
	 * No observer is added here. The chain continues when the
	 * "read_location_features_async_completed" broadcast reaches
	 * readLocationFeaturesAsyncListener.
	 */
	protected void getLocationFeaturesFromAPI() {

		UpdateLocationConfigService updateAppConfigService = new UpdateLocationConfigService(LocationActivity.this, GymManager.getInstance(this));

		if (updateAppConfigService.countObservers() > 0) {
			updateAppConfigService.deleteObservers();
		}
		updateAppConfigService.getupdatedLocationConfigFromAPI(false);
	}

	/**
	 * Next chain step: requests home tiles when the location-config broadcast arrives, provided Go
	 * was tapped and the activity is not finishing.
	 */
	private final BroadcastReceiver readLocationFeaturesAsyncListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!LocationActivity.this.isFinishing() && onGoButtonClicked) {
				getHomeTilesFromAPI();
			}
		}
	};

	/**
	 * Next chain step: requests home screen images when the home-tiles broadcast arrives, under
	 * the same conditions.
	 */
	private final BroadcastReceiver readHomeTilesAsyncListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!LocationActivity.this.isFinishing() && onGoButtonClicked) {
				getHomescreenImagesFromAPI();
			}
		}
	};

	/**
	 * No observer is added here either; the chain continues on the
	 * "read_hometiles_async_completed" broadcast.
	 */
	protected void getHomeTilesFromAPI() {

		GetHomeTilesFromAPIService updateAppConfigService = new GetHomeTilesFromAPIService(LocationActivity.this, GymManager.getInstance(this));

		if (updateAppConfigService.countObservers() > 0) {
			updateAppConfigService.deleteObservers();
		}
		updateAppConfigService.getupdatedHomeTilesFromAPI();
	}

	protected void getHomescreenImagesFromAPI() {

		if(!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))	{
			// Outside aggregate mode the chain ID is saved first, because the images request below
			// reads it back from preferences.
			Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
		}

		HomescreenImagesService homescreenImagesService = new HomescreenImagesService(LocationActivity.this);

		if (homescreenImagesService.countObservers() > 0) {
			homescreenImagesService.deleteObservers();
		}
		HomescreenImagesDataHandler homescreenImagesDataHandler = new HomescreenImagesDataHandler();
		homescreenImagesService.addObserver(homescreenImagesDataHandler);
		homescreenImagesService.getHomescreenImages(Preferences.getCurrentChainIDFromPreference(this));
	}

	private class HomescreenImagesDataHandler implements Observer {

		/**
		 * This method is called if the specified <code>Observable</code> object's
		 * <code>notifyObservers</code> method is called (because the <code>Observable</code>
		 * object has been updated.
		 *
		 * @param o   the <code>Observable</code> object.
		 * @param arg an argument passed to the <code>notifyObservers</code>
		 *            method.
		 */
		@Override
		public void update(Observable o, Object arg) {
			if (LocationActivity.this != null && !isFinishing() && onGoButtonClicked) {
				getGymContactInfo();
			}
		}
	}

	/**
	 * showProgressDialog creates no new spinner while the one from the categories step is still
	 * showing, so one spinner covers the whole chain.
	 */
	private void getGymContactInfo() {
		showProgressDialog();

		GymContactInfoService gymContactInfoService = new GymContactInfoService(LocationActivity.this);
		if (gymContactInfoService.countObservers() > 0) {
			gymContactInfoService.deleteObservers();
		}
		GymContactInfoDataHandler gymContactInfoDataHandler = new GymContactInfoDataHandler();
		gymContactInfoService.addObserver(gymContactInfoDataHandler);
		gymContactInfoService.getGymContactInfo(Preferences.getSelectedGymFromPreference(LocationActivity.this).getGymResultId());
	}

	private class GymContactInfoDataHandler implements Observer {

		/**
		 * This method is called if the specified <code>Observable</code> object's
		 * <code>notifyObservers</code> method is called (because the <code>Observable</code>
		 * object has been updated.
		 *
		 * @param o   the <code>Observable</code> object.
		 * @param arg an argument passed to the <code>notifyObservers</code>
		 *            method.
		 */
		@Override
		public void update(Observable o, Object arg) {
			// Last step: removes the spinner, reads the selected gym's next event from preferences
			// and starts a SynchronizationTask for it. Exceptions are only printed, so the screen
			// stays as it is on failure.
			if (LocationActivity.this != null && !isFinishing() && onGoButtonClicked) {
				dismissProgressDialog();

				try {
					gymManager = GymManager.getInstance(LocationActivity.this);
					Gym gym = gymManager.getSelectedGym();
					gymManager.readNextEventForGymFromPreference(gym);
					new SynchronizationTask(gym, instance).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Set by getEventsListFromAPI; nothing in this activity reads it back.
	 */
	private boolean isEventListAPICallInitiated = false;

	/**
	 * Marks the schedule read as running in the shared constants, then asks a new reservation list
	 * service for the event list without filters; no observer is attached here.
	 */
	public void getEventsListFromAPI(final Context mContext) {
		isEventListAPICallInitiated = true;
		GymConstants.IS_READ_SCHEDULES_ASYNC_RUNNING = true;

		EZFacilityMindbodyReservationListService reservationListService = new EZFacilityMindbodyReservationListService(mContext);
		if (reservationListService.countObservers() > 0) {
			reservationListService.deleteObservers();
		}
		reservationListService.getEventListWithoutFilter(false);
	}

	/**
	 * Closes this activity when the matching FINISH broadcast arrives.
	 */
	public class ActivityFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * A status of "OK", ignoring case and surrounding spaces, reloads allGyms sorted around the
	 * returned point as an address search and recentres the map there. Any other or null status
	 * shows the invalid-address alert, with the HTML title reduced to plain text.
	 */
	private void serverResponse(GeoLocation location) {
		String status = location.getStatus();

		if (status != null && status.toString().trim().equalsIgnoreCase("OK")) {
			loadLocationList(allGyms, location.getLatitude(), location.getLongitude(), true);
			setMapGeocoderLocations(location);
		} else {
			// Address not valid.
			Spanned title = Html.fromHtml(getResources().getString(R.string.invalid_address));
			String message = getResources().getString(R.string.enter_valid_address) + " ";
			dialogUtils.createOkAlert(message, String.valueOf(title));

		}
	}

	/**
	 * Set the geocoder locations for the class level variables
	 *
	 * @param location Geo location
	 */
	private void setMapGeocoderLocations(GeoLocation location) {

		// Stores the point as strings for the page, marks address-search mode and centres the map.
		// Non-zero values are saved as the last known position. The page is then reloaded so its
		// script reads the new values, and the map container is made visible.
		String latitude = String.valueOf(location.getLatitude());
		String logitude = String.valueOf(location.getLongitude());
		mapInterface.setGeoCoderLatitude(latitude);
        mapInterface.setAddressSearch(true);
		mapInterface.setGeocoderLongitude(logitude);
        mapInterface.setCenter(latitude, logitude);
        if (location.getLatitude() != 0.0) {
            Preferences.setLastKnownLatitudeInPreference(latitude, this);
        }
        if (location.getLongitude() != 0.0) {

            Preferences.setLastKnownLongitudeInPreference(logitude, this);

        }
		mapWebView.reload();
		mapViewContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from location settings checks GPS again: still off shows the alert again, on
		// starts the location request. This repeats until GPS is enabled or the user cancels.
		if (requestCode == REQUEST_CODE_GPS) {
			if (!gpsUtilityAgent.checkGpsStatus()) {
				createGpsAlert();
			} else {
				startLocationServices();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the geocode result from SearchManager; the data must be a GeoLocation and is also
	 * kept in the public geoLocation field.
	 */
	public class LocationHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			geoLocation = (GeoLocation) data;
			serverResponse(geoLocation);
		}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, aggregate mode opens MyClubsActivity and finishes this
		// screen.
		super.onBackPressed();

		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			Intent setIntent = new Intent(this, MyClubsActivity.class);
			startActivity(setIntent);
			finish();
		}
	}

	private void createLicenseDialog() {
		if (dialogUtils != null) {
		}
	}

	/**
	 * mapItem must already be set, which onOptionsItemSelected does before calling this. Expanding
	 * shows the map with the drawer icon; collapsing hides it and shows the map icon tinted with
	 * the configured colour.
	 */
	private void expandOrCollapseMapView() {
        // Let's toggle the Map view
		isMapExpanded = !isMapExpanded;

		if (isMapExpanded) {
			mapItem.setIcon(R.drawable.nav_drawer_white);
			mapViewContainer.setVisibility(View.VISIBLE);
		} else {
			mapItem.setIcon(R.drawable.map_icon);
			mapItem.getIcon().setColorFilter(gymConfig.getIconTintColor(), PorterDuff.Mode.SRC_ATOP);
			mapViewContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel search is clicked from Search filter component
	 */
	@Override
	public void onCancelSearchClicked() {
		// Restores the full list from GymManager outside address-search mode; click counts set by
		// an earlier search stay as they were.
		allGyms = new ArrayList<Gym>();
		allGyms = (ArrayList<Gym>) gymManager.getAllGymLocations();
		loadTheLocations(false);

	}

	/**
	 * Search button is clicked from Search filter component, with entered search keyword
	 *
	 * @param query User entered search keyword
	 */
	@Override
	public void onSearchButtonClicked(String query) {
		// The keyword goes straight to the local search, which falls back to geocoding.
		performLocationSearch(query);
	}


	/**
	 * perform the location search based on search keyword
	 *
	 * @param searchKeyword User entered search keyword
	 */
	private void performLocationSearch(String searchKeyword) {

		// Lowercases the keyword and matches it as a substring of each gym's name, city, state or
		// address, also lowercased. Each scanned gym's click count is reset, and only the first
		// match gets 1, which getSelectedLocation then reports. For example, "park" matches a gym
		// whose city is "Parkville". An empty or null allGyms does nothing.
		ArrayList<Gym> searchGymList = new ArrayList<Gym>();
		searchKeyword = searchKeyword.toLowerCase();
		if (allGyms != null && allGyms.size() > 0) {
			for (int i = 0; i < allGyms.size(); i++) {
				Gym currentGym = allGyms.get(i);
				allGyms.get(i).setClickCount(0);
				if ((currentGym.getName() != null && currentGym.getName().toLowerCase().contains(searchKeyword))
						|| (currentGym.getCity() != null && currentGym.getCity().toLowerCase().contains(searchKeyword))
						|| (currentGym.getState() != null && currentGym.getState().toLowerCase().contains(searchKeyword))
						|| (currentGym.getAddress() != null && currentGym.getAddress().toLowerCase().contains(searchKeyword))) {
					currentGym.setClickCount(0);
					searchGymList.add(currentGym);
					if (searchGymList.size() == 1) {
						allGyms.get(i).setClickCount(1);
					}
				}
			}
			// After searching all the locations, check if there are any matches
			if (searchGymList.size() > 0) {
				//set First index Data to selected based on query
				Double latitude = searchGymList.get(0).getLatitude() != null && !searchGymList.get(0).getLatitude().equals("") ? Double.valueOf(searchGymList.get(0).getLatitude()) : 0.0;
				Double longitude = searchGymList.get(0).getLongitude() != null && !searchGymList.get(0).getLongitude().equals("") ? Double.valueOf(searchGymList.get(0).getLongitude()) : 0.0;

				geoLocation = new GeoLocation();
				geoLocation.setStatus("OK");
				geoLocation.setLatitude(latitude);
				geoLocation.setLongitude(longitude);
				serverResponse(geoLocation);
			} else {
				// With no local match, the lowercased keyword is sent for geocoding.
				getGeoAddress(searchKeyword);
			}
		}
	}

    /**
     * Enables the request chain and disables the list, so no other location can be picked while
     * the chain runs.
     */
    @Override
    public void onGoButtonClicked(Gym location) {
        onGoButtonClicked = true;
        listview.setClickable(false);
        listview.setEnabled(false);

        selectedGym(location);
    }

	/**
	 * Asks for confirmation. OK saves the trimmed result ID as the favorite, logs an analytics
	 * event with the gym's short name and starts a SynchronizationTask for the gym.
	 */
	@Override
	public void onFavoritedLocation(final Gym gym) {

		String preText = getString(R.string.favorite_gym_text_one);
		String locationName = gym.getName();
		String postText = getString(R.string.favorite_gym_text_two);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.favorite_gym_picked)).setMessage(preText + " " + locationName + " " + postText);

		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialogInterface, int which) {
				Preferences.getFavoriteGymIDFromPreference(getBaseContext());

				Preferences.setFavoriteGymIDToPreference(LocationActivity.this, gym.getGymResultId().trim());

				Map<String, String> params = new HashMap<>();
				params.put("FavoriteGym", gym.getShortName());
				FlurryAgent.onEvent("Favorite a gym", params);

				new SynchronizationTask(gym, LocationActivity.this).execute();


				if (dialogInterface != null) {
					dialogInterface.dismiss();
				}
			}
		});

		AlertDialog alertDialog = dialog.create();
		DialogUtils.setCustomFontToAlertDialog(alertDialog, this);
		dialog.show();
	}

	/**
	 * After confirmation, builds a geo URI of the form geo:0,0?q=lat,lng (name), which asks a map
	 * app to search for that point with a label. Nothing happens if no app can handle it.
	 */
	@Override
	public void onRequestDirections(final Gym gym) {
		showAlertDialog(getString(R.string.dialog_locations_directions_title), getString(R.string.dialog_locations_directions_message), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Create a Uri from an intent string. Use the result to create an Intent.
				Uri locationUri = Uri.parse("geo:0,0?q=" + gym.getLatitude() + "," + gym.getLongitude() + " (" + gym.getName() + ")");

				Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationUri);
				// Try to find an activity to hand the intent to
				if (mapIntent.resolveActivity(getPackageManager()) != null) {
					// Launch the Map app
					startActivity(mapIntent);
				}

			}
		}, null);
	}

	/**
	 * Reads the "location_ids" array from the schedule settings; the list is empty when no
	 * settings exist or the map is null.
	 */
	private ArrayList<String> getFavoriteGymResultIds() {
		ArrayList<String> favoritedGymResultIDList = new ArrayList<String>();

		if (Preferences.doesMyScheduleSettingsExist(this)) {
			Map<String, String[]> prefs = Preferences.getMyScheduleObjects(this);
			if (prefs != null) {
				favoritedGymResultIDList.addAll(Arrays.asList(prefs.get("location_ids")));
			}
		}
		return favoritedGymResultIDList;
	}

	/**
	 * OK is always present and does nothing by default. Cancel is added only when a cancel
	 * listener is given or an OK listener is given. For example, onRequestDirections passes an OK
	 * listener and null, so it gets OK plus a Cancel that does nothing.
	 */
	protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener okayListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message);

		if (okayListener != null) {
			dialog.setPositiveButton(R.string.ok, okayListener);
		} else {
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		if (cancelListener != null) {
			dialog.setNegativeButton(R.string.cancel, cancelListener);
		} else if (okayListener != null) {
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		AlertDialog alert = dialog.create();
		DialogUtils.setCustomFontToAlertDialog(alert, this);
		dialog.show();
	}

	@Override
	public void onUnSubscribePubNUb(String resultId) {

            if (instance != null) {
            }

	}
	/**
	 * Marks every gym whose name equals the selected one with click count 1 and resets the rest.
	 * It takes the gym's coordinate strings as the activity's position and recentres the map
	 * through setMapGeocoderLocations, which reloads the page.
	 */
	@Override
	public void onLocationSelected(Gym data, ArrayList<Gym> allshops) {
        // Clear the click count
        if (this.allGyms != null) {
            for (int index = 0; index < this.allGyms.size(); index++) {
                this.allGyms.get(index).setClickCount(0);
                if (this.allGyms.get(index).getName().equals(data.getName())) {
                    this.allGyms.get(index).setClickCount(1);
                }
            }
        }
        latitude = Double.valueOf(data.getLatitude());
        longitude = Double.valueOf(data.getLongitude());

        GeoLocation location = new GeoLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        setMapGeocoderLocations(location);
	}

	/**
	 * A new spinner is built only when none is showing, so repeat calls during the chain reuse the
	 * visible one. Back and search are consumed, and it cannot be cancelled, so it stays until
	 * dismissProgressDialog.
	 */
	protected void showProgressDialog() {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
				}
			});
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			DialogUtils.setCustomFontToProgressDialog(dialog, this);
			if (this != null && !isFinishing()) {
				dialog.show();
			}
		}
	}

	private void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}

    /**
     * Bridge object whose annotated methods the map page calls. Such calls run on a WebView
     * background thread, not the UI thread. Its methods read and sometimes reload the activity's
     * allGyms.
     */
    public class LocationsMapInterface {

		/**
		 * Map centre; while null, getLatitude and getLongitude fall back to the first gym.
		 */
		private LatLng location;
        private String geoCoderLatitude;
        private String geocoderLongitude;

		public LocationsMapInterface(Context context) {
		}

        /**
         * Returns, as a string, the index of the first gym with a positive click count, or "-1"
         * when none is marked. An empty list is refilled from GymManager first.
         */
        @JavascriptInterface
		public String getSelectedLocation() {
			if (allGyms == null || allGyms.size() == 0) {
				allGyms = (ArrayList<Gym>) gymManager.getAllGymLocations();
			}

			if (allGyms != null && allGyms.size() > 0) {
				for (int i = 0; i < allGyms.size(); i++) {
					if (allGyms.get(i).getClickCount() > 0) {
						return "" + i;
					}
				}
			}
			return "-1";
		}

        /**
         * Joins the names of gyms with a non-empty longitude using commas, with no leading comma.
         * For example, gyms A, B (no longitude) and C give "A,C".
         */
        @JavascriptInterface
		public String getMarkerTitles() {
			StringBuilder titlesCSV = new StringBuilder();
			String delimiter = "";
			String comma = ",";
			if (allGyms != null && allGyms.size() > 0) {
				for (Gym g : allGyms) {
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
         * Same scheme for latitudes: only gyms with a non-empty latitude contribute, joined by
         * commas.
         */
        @JavascriptInterface
		public String getMarkerLatitudes() {
			StringBuilder latitudeCSV = new StringBuilder();
			String delimiter = "";
			String comma = ",";
			if (allGyms != null && allGyms.size() > 0) {
				for (Gym g : allGyms) {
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
         * Same scheme for longitudes; it filters on the same field as getMarkerTitles.
         */
        @JavascriptInterface
		public String getMarkerLongitudes() {
			StringBuilder longitudeCSV = new StringBuilder();
			String delimiter = "";
			String comma = ",";
			if (allGyms != null && allGyms.size() > 0) {
				for (Gym g : allGyms) {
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
         * One entry per gym, with no filtering. A gym's custom icon URL is used unless it is empty
         * or the text "null"; then the entry is "1" for a favorite and "0" otherwise.
         */
        @JavascriptInterface
		public String getInfoWindowIcons() {
			ArrayList<String> favoritedGymResultIDList = getFavoriteGymResultIds();
			StringBuilder iconsCSV = new StringBuilder();
			String delimiter = "";
			String comma = ",";
			if (allGyms != null && allGyms.size() > 0) {
				for (Gym gym : allGyms) {
					String iconUrl = gym.getCustomIconURL();

					if (TextUtils.isEmpty(iconUrl) || iconUrl.equalsIgnoreCase("null")) {
						String resultID = gym.getGymResultId();

						// "1" marks a favorite location, "0" any other location
						if (favoritedGymResultIDList.contains(resultID)) {
							iconUrl = "1";
						} else {
							iconUrl = "0";
						}
					}
					iconsCSV.append(delimiter);
					delimiter = comma;
					iconsCSV.append(iconUrl);
				}
			}
			return iconsCSV.toString();
		}

        /**
         * Converts a "#RRGGBB" colour into "r,g,b" decimals. For example, "#1A2B3C" gives
         * "26,43,60". The value must have at least seven characters after a leading character.
         */
        @JavascriptInterface
		public String getInfoWindowBgColor() {
			String hexacolor = GymConfig.getInstance().getPrimaryBGColorInHexaDecimal();
			int r = Integer.valueOf(hexacolor.substring(1,3), 16);
			int g = Integer.valueOf(hexacolor.substring(3,5), 16);
			int b = Integer.valueOf(hexacolor.substring(5,7), 16);
			String infoWindowColor= r + "," + g + "," + b;
			return infoWindowColor;

		}

        /**
         * Passes the configured icon tint through unchanged, as the hex string from GymConfig.
         */
        @JavascriptInterface
		public String getIconTintColor() {
			String hexacolor = GymConfig.getInstance().getIconTintColorInHexaDecimal();
			return hexacolor;

		}

        /**
         * Returns the map centre's latitude, or with no centre the first gym's latitude string,
         * reloading the list if it is empty.
         */
        @JavascriptInterface
		public String getLatitude() {
            String latitude = null;
            if (location == null) {
				if (allGyms == null || allGyms.size() == 0) {
					allGyms = (ArrayList<Gym>) gymManager.getAllGymLocations();
				}
				latitude = allGyms.get(0).getLatitude();
            } else {
                latitude = String.valueOf(location.latitude);
            }
            return latitude;
		}

        /**
         * Longitude counterpart of getLatitude, with the same fallback to the first gym.
         */
        @JavascriptInterface
		public String getLongitude() {
            String longitude = null;
            if (location == null) {
				if (allGyms == null || allGyms.size() == 0) {
					allGyms = (ArrayList<Gym>) gymManager.getAllGymLocations();
				}
				longitude = allGyms.get(0).getLongitude();
            } else {
                longitude = String.valueOf(location.longitude);
            }
            return longitude;
		}

        /**
         * Text that cannot be parsed as a number falls back to the first gym's coordinates. For
         * example, ("abc", "1") centres on that gym. With no gyms the previous centre is kept.
         */
        @JavascriptInterface
        public void setCenter(String latitude, String longitude) {
            try {
                double lng = Double.valueOf(longitude);
                double lat = Double.valueOf(latitude);
                this.location = new LatLng(lat, lng);
            } catch (NumberFormatException e) {
        		if (allGyms != null && allGyms.size() > 0) {
        			Gym g = allGyms.get(0);

        			location = new LatLng(Double.valueOf(g.getLatitude()), Double.valueOf(g.getLongitude()));
        		}
            }
        }

        /**
         * Writes the activity's static flag, so the value outlives this bridge instance.
         */
        @JavascriptInterface
        public void setAddressSearch(boolean isAddressSearch) {
            LocationActivity.isAddressSearch = isAddressSearch;
        }

        @JavascriptInterface
        public boolean isAddressSearch() {
            return LocationActivity.isAddressSearch;
        }

        /**
         * Overload used by the activity with numeric coordinates; null arguments would fail when
         * unboxed.
         */
        @JavascriptInterface
        public void setCenter(Double latitude, Double longitude) {
            this.location = new LatLng(latitude, longitude);
        }

        /**
         * This methods reads the user auto latitude from the gym manager and sends to the web page
         *
         * @return latitude
         */
        @JavascriptInterface
        public String getUserLattitude() {
            // Returns GymManager's latitude as text, or "0.00" when there is no manager or the
            // latitude is zero.
            if (gymManager != null) {
                Double latitude = gymManager.getLatitude();
                if (latitude != null && 0.0 != latitude.doubleValue()) {
                    return String.valueOf(latitude);
                }
            }
            return String.valueOf("0.00");
        }

        /**
         * This methods reads the user auto longitude from the gym manager and sends to the web
         * page
         *
         * @return longitude
         */
        @JavascriptInterface
        public String getUserLongitude() {
            // Longitude counterpart of getUserLattitude; the fallback value is also "0.00".
            if (gymManager != null) {
                Double longitude = gymManager.getLongitude();
                if (longitude != null && 0.0 != latitude) {
                    return String.valueOf(longitude);
                }
            }
            return String.valueOf("0.00");
        }

        /**
         * This methods reads the user address for the gym manager's coordinates and sends to the web page
         *
         * @return address of the user
         */
        @JavascriptInterface
        public String getUserLocation() {
            // Reverse-geocodes GymManager's coordinates, or 0,0 without a manager, and returns the
            // first line of the first address. An I/O error, a missing geocoder class or no result
            // gives an empty string. The lookup blocks, which is acceptable on the bridge's
            // background thread.
            String address = "";
            Geocoder geocoder = new Geocoder(LocationActivity.this, Locale.getDefault());
            List<Address> addresses = null;
            Double latitude = 0.0d;
            Double longitude = 0.0d;

            try {
                if (gymManager != null) {
                    latitude = gymManager.getLatitude();
                    longitude = gymManager.getLongitude();
                }
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                // Let's show nothing for the address field, if we are not
                // able to get it form reverse geo coder
                address = "";
                Crashlytics.log(Log.ERROR, "getUserLocation address from Geocoder ", e.getMessage());
            }

            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }

            return address;
        }

        /**
         * To get the latitude after the geo-coder is executed
         *
         * @return the geo-coder latitude
		 */
        @JavascriptInterface
        public String getGeoCoderLatitude() {
            return geoCoderLatitude;
        }

        /**
         * To set the latitude after the geo-coder is executed
         *
         * @param geoCoderLatitude the geo-coder latitude to set
         */
        @JavascriptInterface
        public void setGeoCoderLatitude(String geoCoderLatitude) {
            this.geoCoderLatitude = geoCoderLatitude;
        }

        /**
         * To get the longitude after the geo-coder is executed
         *
         * @return the geo-coder longitude
         */
        @JavascriptInterface
        public String getGeocoderLongitude() {
            return geocoderLongitude;
        }

        /**
         * To set the longitude after the geo-coder is executed
         *
         * @param geocoderLongitude geo-coder longitude to set
         */
        @JavascriptInterface
        public void setGeocoderLongitude(String geocoderLongitude) {
            this.geocoderLongitude = geocoderLongitude;
        }
        /**
		 * Called from the map page's JavaScript
		 * 
		 * @param latitudeStr Latitude
		 * @param longitudeStr Longitude
		 */
		@JavascriptInterface
		public void sortLocations(final String latitudeStr,
								  final String longitudeStr) {
			// Posts to the UI thread because bridge calls arrive on a background thread. The
			// strings must parse as numbers, or the parse fails on the UI thread. The list is
			// rebuilt as an address search, so it may be shortened, and the page is reloaded.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Load the list with the locations in the desired order
					loadLocationList(allGyms, Double.parseDouble(latitudeStr),
							Double.parseDouble(longitudeStr), true);
					mapWebView.reload();
				}
			});
		}
    }

    /**
	 * Map marker location model class
	 * 
	 */
	public class MapMarkers {
		/**
		 * Plain public fields for one marker: result ID, name, and coordinates as strings.
		 */
		public String gymResultId;
		public String name;
		public String latitude;
		public String longitude;
	}
}
