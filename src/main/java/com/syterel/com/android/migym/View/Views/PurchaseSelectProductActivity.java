package com.syterel.com.android.migym.View.Views;

import android.content.Intent;

/**
 * Base of the screens where the member chooses what to buy (a promotion, a travel pass). They
 * start the checkout screens with request code FINISH_REQUEST_CODE; when the purchase flow reports
 * a completed purchase ("didCompletePurchase"), this screen passes that on to the screen that
 * started it (result code FINISH_REQUEST_CODE, as the whole flow uses) and closes, so the flow
 * unwinds back to its start.
 */
public abstract class PurchaseSelectProductActivity extends BaseSherlockActivity {

    /**
     * Must match the request code the checkout screens are started with; they answer with the same
     * value as result code.
     */
    private static final int FINISH_REQUEST_CODE = 9;
    private static final String EXTRA_DID_COMPLETE_PURCHASE = "didCompletePurchase";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed purchase returns without the extra, and this screen stays open.
        if (requestCode == FINISH_REQUEST_CODE && data != null
                && data.getBooleanExtra(EXTRA_DID_COMPLETE_PURCHASE, false)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_DID_COMPLETE_PURCHASE, true);
            // The result code is 9, not RESULT_OK, so the screen before must check for 9.
            setResult(FINISH_REQUEST_CODE, resultIntent);
            finish();
        }
    }
}
