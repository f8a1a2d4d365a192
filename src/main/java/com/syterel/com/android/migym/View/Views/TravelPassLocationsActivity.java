/*
 * Lists purchasable travel-pass locations, found by search text or by device position, and opens
 * the travel-pass selection screen for the location the user picks. On creation it first looks for
 * a stored travel-pass transaction. If it finds one, it asks PurchaseService for the transaction's
 * state and then either opens the completed-purchase screen or deletes the stored record. Location
 * results come back through onReceivedLocations and fill the list through the parent's
 * loadLocationList; an empty result or a missing device position shows an alert instead. When the
 * selection screen reports a completed purchase, this activity passes that flag back to its own
 * caller and finishes.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.TransactionManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.Transaction;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

public class TravelPassLocationsActivity extends PurchaseLocationsActivity implements PurchaseService.LocationsResponse
{
    /**
     * Serves both as the request code for the selection screen and as the result code this
     * activity returns to its caller.
     */
    private final int FINISH_REQUEST_CODE = 9;

    private PurchaseService service;

    @Override
    protected void populateViews()
    {
        header.setBackgroundColor(Utilities.getPrimaryColor());
        headerTitle.setText(R.string.purchase_travelpass_header_title);
        headerContent.setText(R.string.purchase_travelpass_header_content);
        headerTitle.setTextColor(appTextColor);
        headerContent.setTextColor(appTextColor);
        searchButton.setOnClickListener(new SearchClickListener());
        // The dialog is shown before any locations arrive; the failure branches in this class
        // dismiss it.
        progressDialog.show();
    }

    @Override
    public void activityInitialzation()
    {
        super.activityInitialzation();
        service = new PurchaseService(getCurrentContext(), gymConfig.getCurrentChainName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because it reads gymConfig and selectedGym.
        checkForExistingPurchase();
    }

    @Override
    public void onReceivedLocations(Gym[] locations, VolleyError error)
    {
        // A null array is treated as "no locations"; the VolleyError itself is not inspected.
        if (locations != null)
            loadLocationList(Arrays.asList(locations), -1, null, null, false);
        else
        {
            progressDialog.dismiss();
            showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
        }
    }

    @Override
    protected void onDeviceLocationReceived(LatLng location)
    {
        // Without a position, the alert text depends on the GPS state: GPS off shows the GPS-off
        // message, GPS on shows the no-locations message.
        if (location != null)
            service.getLocationsByProximity(this, location);
        else
        {
            progressDialog.dismiss();
            final GPSUtilityAgent gps = new GPSUtilityAgent(getCurrentContext());
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!gps.checkGpsStatus())
                        showAlertDialog(R.string.dialog_gps_off_title, R.string.dialog_purchase_gps_off_text, null, null);
                    else
                        showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
                }
            });
        }
    }

    private void checkForExistingPurchase()
    {
        // Null means no stored travel-pass transaction, and the check does nothing more.
        final Transaction t = TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(getCurrentContext(),
                PurchaseType.TravelPass);
        if (t != null)
        {
            setProgressDialogMessage(R.string.dialog_purchase_checking_status);
            progressDialog.show();
            // A local PurchaseService is created here, separate from the field that
            // activityInitialzation sets.
            PurchaseService service = new PurchaseService(getCurrentContext(), gymConfig.getCurrentChainName());
            service.getPurchaseStateForMiGymPurchase(PurchaseType.TravelPass, t.getTransactionId(), selectedGym.getGymResultId(),
                    new PurchaseService.PurchaseStateResponse()
                    {
                        @Override
                        public void onReceivedState(MiGymPurchaseReceipt receipt)
                        {
                            progressDialog.dismiss();
                            handleSuccessfulStatusResponse(receipt);
                        }

                        @Override
                        public void onError(VolleyError error)
                        {
                            progressDialog.dismiss();
                            handleFailedStatusResponse(error, t);
                        }
                    });
        }
    }

    private void handleSuccessfulStatusResponse(MiGymPurchaseReceipt receipt)
    {
        // The four listed states update the stored record and open the completed-purchase screen,
        // which also finishes this activity. Any other state deletes the record and leaves the
        // user on the location list.
        switch (receipt.getState())
        {
            case Expired:
            case Failed:
            case Success:
            case Processing:
                // update the stored transaction
                TransactionManager.updateTransaction(getCurrentContext(), receipt.getTransactionId(), receipt.getState());
                // go to the purchase details view for this state
                goToCompletedPurchase(receipt);
                break;
            default:
                // remove the stored transaction
                TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
                break;
        }
    }

    private void handleFailedStatusResponse(VolleyError error, Transaction t)
    {
        // A null networkResponse means no HTTP reply arrived, so a network alert is shown. A 404
        // deletes the stored transaction without telling the user. Any other status leaves the
        // record in place and shows nothing.
        if (error.networkResponse == null)
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
        else if (error.networkResponse.statusCode == 404)
            TransactionManager.deleteTransaction(getCurrentContext(), t.getTransactionId());
    }

    private void goToCompletedPurchase(MiGymPurchaseReceipt receipt)
    {
        Intent i = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        i.putExtra("key_purchase_receipt", receipt);
        // finish() follows startActivity, so Back from the receipt screen does not return here.
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    protected void onSelectedLocation(Gym gym)
    {
        Intent i = new Intent(getCurrentContext(), PurchaseSelectTravelPassActivity.class);
        i.putExtra("key_purchasable_pass_gym", gym);
        // Started for a result so that onActivityResult can tell whether a purchase was completed.
        startActivityForResult(i, FINISH_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, for example when the user leaves without a result, is ignored. The
        // extra defaults to false, so only an explicit true finishes this activity.
        if (requestCode == FINISH_REQUEST_CODE && data != null)
        {
            boolean shouldFinish = data.getBooleanExtra("didCompletePurchase", false);
            if (shouldFinish)
            {
                prepareOnResultIntent(shouldFinish);
                finish();
            }
        }
    }

    private void prepareOnResultIntent(boolean shouldFinish)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("didCompletePurchase", shouldFinish);
        // The result code is 9 (FINISH_REQUEST_CODE), not RESULT_OK, so the caller must compare
        // against 9.
        setResult(FINISH_REQUEST_CODE, resultIntent);
    }

    private class SearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            progressDialog.show();
            String searchText = searchField.getText().toString().trim();
            // The trimmed text decides the branch: "   " trims to "", so the device location is
            // used instead. Otherwise the untrimmed field text is sent as the search.
            if (TextUtils.isEmpty(searchText))
                determineDeviceLocation();
            else
                service.getLocationsBySearch(TravelPassLocationsActivity.this, searchField.getText().toString());
            // The keyboard is hidden after either request has started.
            hideKeyboard();
        }
    }
}
