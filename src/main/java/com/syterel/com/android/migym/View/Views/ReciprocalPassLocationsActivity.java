/*
 * Lists gyms that offer reciprocal passes and opens the detail screen for the one picked.
 * Locations come from PurchaseService, either by the device position or by a search term. The
 * service answers through onReceivedLocations. The progress dialog shown in populateViews stays up
 * until a result arrives or the device location turns out to be missing.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.adapters.ExpandableLocationMapAdapter;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

public class ReciprocalPassLocationsActivity extends PurchaseLocationsActivity implements PurchaseService.LocationsResponse
{
    /**
     * Created in activityInitialzation; every search or proximity request goes through it.
     */
    PurchaseService service;

    @Override
    protected void populateViews()
    {
        header.setBackgroundColor(Utilities.getPrimaryColor());
        headerTitle.setText(R.string.purchase_reciprocalpass_header_title);
        headerContent.setText(R.string.purchase_reciprocalpass_header_content);
        searchButton.setOnClickListener(new SearchClickListener());
        progressDialog.show();
    }

    @Override
    public void activityInitialzation()
    {
        // Bound to the chain currently chosen in GymConfig.
        service = new PurchaseService(getCurrentContext(), GymConfig.getInstance().getCurrentChainName());
    }

    @Override
    public void onReceivedLocations(Gym[] locations, VolleyError error)
    {
        // Dismissed first, so the dialog closes whether or not the result holds any locations.
        progressDialog.dismiss();
        if (locations != null)
        {
            // The -1 passed here, together with setExpandedPosition(-1), leaves every row
            // collapsed.
            loadLocationList(Arrays.asList(locations), -1, null, null, false);
            ((ExpandableLocationMapAdapter)locationsListView.getAdapter()).setExpandedPosition(-1);
        }
        else
        {
            // Handle errors
            showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
        }
    }

    @Override
    protected void onDeviceLocationReceived(LatLng location)
    {
        if (location != null)
        {
            service.getLocationsByProximity(this, location);
        }
        else
        {
            progressDialog.dismiss();
            GPSUtilityAgent gps = new GPSUtilityAgent(getCurrentContext());
            // A missing location is reported as GPS being off when GPS is disabled, and otherwise
            // as no locations found.
            if (!gps.checkGpsStatus())
            {
                showAlertDialog(R.string.dialog_gps_off_title, R.string.dialog_purchase_gps_off_text, null, null);
            }
            else
            {
                showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
            }
        }
    }

    @Override
    protected void onSelectedLocation(Gym gym)
    {
        Intent i = new Intent(getCurrentContext(), PurchaseSelectReciprocalPassActivity.class);
        // The whole Gym travels as an extra under the detail screen's key.
        i.putExtra(PurchaseSelectReciprocalPassActivity.EXTRA_PURCHASABLE_GYM, gym);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private class SearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            progressDialog.show();
            
            String searchText = searchField.getText().toString().trim();
            // Empty or whitespace-only text falls back to a device-location search.
            if (TextUtils.isEmpty(searchText))
            {
                determineDeviceLocation();
            }
            else
            {
                service.getLocationsBySearch(ReciprocalPassLocationsActivity.this, searchField.getText().toString());
            }

            // Hides the keyboard after either kind of request.
            hideKeyboard();
        }
    }

}
