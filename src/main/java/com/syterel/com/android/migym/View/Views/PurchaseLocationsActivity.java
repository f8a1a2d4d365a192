/*
 * Abstract base screen that lists gyms by distance from the device and lets the user pick one.
 * onCreate sets the title, inflates the layout into the drawer, finds the views, asks the subclass
 * to fill them, then starts a one-shot location lookup. The lookup's result reaches the subclass
 * through onDeviceLocationReceived, and loadLocationList is the shared helper that measures, sorts
 * and shows the gyms and then closes the progress dialog. The activity is also the adapter's
 * ViewListener, so row taps, scrolling and keyboard hiding come back here.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.android.migym.adapters.ExpandableLocationMapAdapter;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class PurchaseLocationsActivity extends BaseSherlockActivity implements ExpandableLocationMapAdapter.ViewListener {

    protected RelativeLayout header;
    protected MiGymEditText searchField;
    protected TextView headerTitle;
    protected TextView headerContent;
    protected MiGymButton searchButton;
    protected ListView locationsListView;
    private ExpandableLocationMapAdapter mapAdapter;

    private GPSLocationServiceImpl locationProvider;
    /**
     * Holds the adapter's expanded row as captured by refreshScreen, or -1 when there is no
     * adapter yet.
     */
    protected int expandedPosition;
    private String localeCode;

    /**
     * Kept so dismissDialog can check isFinishing before touching the progress dialog.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        mActivity=this;
        GymManager.CURRENT_OPEN_ACTIVITY=this.getClass().getName().toString();
        // The gym's short name becomes the second title only when the config has more than one gym
        // and a name exists.
        if(selectedGym != null && selectedGym.getShortName() !=null && !GymConfig.getInstance().isOnlyOneGym()){
            secondTitle = selectedGym.getShortName();
        }
        setTitle();

        gymManager.setRunningActivity(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View contentView = getLayoutInflater().inflate(R.layout.activity_purchase_locations, null, false);
        // Index 0 places the inflated content before any children the drawer layout already holds.
        mDrawerLayout.addView(contentView, 0);

        // Only the country part of the locale is kept; it is handed to setGymDistance for every
        // gym.
        localeCode =  getResources().getConfiguration().locale.getCountry();


        initializeViews();

        Utilities.redirectToNotificationsPageIfAny(this);
        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1 , -1 );
    }

    private void initializeViews(){
        header = (RelativeLayout)findViewById(R.id.purchase_locations_header);
        searchField = (MiGymEditText)findViewById(R.id.purchase_locations_search_field);
        headerTitle = (TextView)findViewById(R.id.purchase_locations_header_title);
        headerContent = (TextView)findViewById(R.id.purchase_locations_header_details);
        searchButton = (MiGymButton)findViewById(R.id.purchase_locations_search_button);
        locationsListView = (ListView)findViewById(R.id.purchase_locations_list);
        locationsListView.setBackgroundColor(getResources().getColor(R.color.listViewFrame));
        // Runs after every protected view field is assigned, so subclasses can use them in
        // populateViews.
        populateViews();
        determineDeviceLocation();
        //Check for internet connection
        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1 , -1 );

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The provider is null if the location lookup never started, for example when its setup
        // threw.
        if(locationProvider != null){
            locationProvider.removeLocationUpdates();
        }

    }

    @Override
    protected void onResume() {
        // Undoes the disabling done in onSelectedGym, so the list accepts taps again when the user
        // comes back.
        if(locationsListView!=null){
            locationsListView.setClickable(true);
            locationsListView.setEnabled(true);
        }
        super.onResume();
    }

    protected abstract void populateViews();


    /**
     * Each call builds a new provider and replaces the field, so onPause stops only the latest
     * lookup.
     */
    protected void determineDeviceLocation(){
        try{
            final LocationData locationData = new LocationData();
            locationData.setContext(getCurrentContext());
            locationProvider = new GPSLocationServiceImpl(locationData);
            locationProvider.getUserLocation(locationData,new Observer(){

                @Override
                public void update(Observable observable, Object data) {
                    // The payload is only a success flag; the coordinates themselves are read from
                    // gymManager.
                    Boolean isLocationUpdated = (Boolean)data;
                    locationProvider.unRegisterListeners();
                    if(isLocationUpdated){
                        LatLng location = new LatLng(gymManager.getLatitude(), gymManager.getLongitude());
                        onDeviceLocationReceived(location);
                    }
                    else{
                        // No location available: fall back to 0,0
                        LatLng location = new LatLng(0.0, 0.0);
                        onDeviceLocationReceived(location);
                    }
                    // Updates are stopped after the single result, so the lookup reports once per
                    // call.
                    locationProvider.removeLocationUpdates();
                }
            });

        }
        catch(Exception e){
            // On failure the error is only logged and onDeviceLocationReceived is not called.
            Log.e("startLocationServices", ""+e.toString());
        }

    }

    protected abstract void onDeviceLocationReceived(LatLng location);

    protected abstract void onSelectedLocation(Gym gym);

    protected void loadLocationList(List<Gym> gymList, int pos, Double latitude, Double longitude , boolean isAddressSearch) {
       
        for(Gym thisGym:gymList) {
            // Distances are computed from the given coordinates; with the 0.0, 0.0 fallback they
            // are measured from that point.
            Utilities.setGymDistance(thisGym, latitude, longitude, localeCode);
        }
        // Sorting happens before the adapter is built, so pos indexes the sorted list, with row 0
        // the nearest gym.
        Utilities.sortListByDistance(gymList);

        mapAdapter = new ExpandableLocationMapAdapter(
                gymList, this,true);
        mapAdapter.setListener(PurchaseLocationsActivity.this);
        mapAdapter.setInflater(getLayoutInflater());
        mapAdapter.setExpandedPosition(pos);
        locationsListView.setAdapter(mapAdapter);
        // Single choice mode lets at most one row be checked at a time.
        locationsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        locationsListView.setFocusable(true);
        locationsListView.requestFocus();
        // Closing the dialog here ties the end of loading to the list being shown.
        dismissDialog();
    }

    private void dismissDialog() {
        // No dismissal is attempted once the activity is finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            if(progressDialog != null)progressDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu findItem) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void activityInitialzation() {

    }

    @Override
    public void refreshScreen() {
        // The lookup restarts, and the currently expanded row is saved, staying -1 when no adapter
        // is set.
        determineDeviceLocation();
        expandedPosition = -1;
        if(locationsListView !=null)
        {
            ExpandableLocationMapAdapter mapadapter = (ExpandableLocationMapAdapter)locationsListView.getAdapter();
            if(mapadapter !=null)
            {
               expandedPosition = mapadapter.getExpandedPosition();
            }
        }
    }

    @Override
    public void smoothScroll(int position) {

        locationsListView.smoothScrollToPosition(position);

    }

    @Override
    public View fetchViewInList(int resourceId) {
        return locationsListView.findViewById(resourceId);
    }

    @Override
    public View getFocus() {
        return getCurrentFocus();
    }

    @Override
    public void invalidateViews() {
        locationsListView.invalidateViews();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public int getPositionForView(View view) {
        // The parent is used because the tapped view sits inside a row layout and the list maps
        // positions by row.
        return locationsListView.getPositionForView((View) view.getParent());
    }

    @Override
    public void onSelectedGym(View view) {
        // The list stays disabled until onResume, which blocks a second tap while the chosen gym
        // is handled.
        locationsListView.setClickable(false);
        locationsListView.setEnabled(false);
        // The row's tag is the ViewDataHolder whose gym field names the tapped gym.
        onSelectedLocation(((ExpandableLocationMapAdapter.ViewDataHolder)view.getTag()).gym);
    }

    @Override
    public void onUrlSelected(String url) {
        // Empty or whitespace-only URLs are ignored; others are sanitized and opened with
        // ACTION_VIEW.
        if(!url.trim().equalsIgnoreCase(""))
            Utilities.startIntent(this.getCurrentContext(), Utilities.sanitizeUrl(url), Intent.ACTION_VIEW);
    }
    @Override
    protected boolean shouldGoHomeOnBackPress() {
        // Back from this screen goes to home rather than the previous screen.
        return true;
    }
}
