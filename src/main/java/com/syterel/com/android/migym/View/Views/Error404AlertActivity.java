/*
 * An activity that shows one blocking alert. Its title and message come from intent extras, with
 * defaults used when there are no extras. Outside touches, cancel, back and search are all
 * blocked, so the alert's OK button is the only way out. OK clears IS_404_ERROR_ACTIVITY_SHOWING
 * and closes the task's affinity stack with finishAffinity. activityInitialzation puts a
 * background layout in the theme background color into mDrawerLayout.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

public class Error404AlertActivity extends BaseSherlockActivity {

	private LinearLayout blankLayout;
	/**
	 * The defaults apply only without an extras bundle; a bundle that lacks either key sets that
	 * field to null instead.
	 */
	private String title = "Whoops!";
	private String message = "Service Not Implemented";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            this.message = bundle.getString("message");
            this.title = bundle.getString("title");
        }
        // The message is passed first and the title second, matching createOkAlert's parameter
        // order.
        createOkAlert(message, title);
    }

	@Override
	public void refreshScreen() {}

    @Override
	public void activityInitialzation() {
        View v = getLayoutInflater().inflate(R.layout.error_404_alert_activity, mDrawerLayout, false);
		blankLayout = (LinearLayout) v.findViewById(R.id.main_layoutview);
		blankLayout.setBackgroundColor(Utilities.getBackgroundColor());
        // Inserting at index 0 makes it the first child of mDrawerLayout.
        mDrawerLayout.addView(v,0);
    }

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Returns false for every key without calling super, so the activity's default key handling is
	 * skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}



	/**
     * Shows a non-cancelable alert that closes the app when confirmed.
     *
     * @param messageId the alert message
     */
    private void createOkAlert(String messageId, String title) {
        String ok = getResources().getString(R.string.ok);
        String no =  getResources().getString(R.string.no);
        String yes = getResources().getString(R.string.yes);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The window feature is requested before the dialog is shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(title);
        alertDialog.setMessage(messageId);
		alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				// The flag is cleared before the activity closes, so a later error can show the
				// alert again.
				GymConstants.IS_404_ERROR_ACTIVITY_SHOWING = false;
				alertDialog.dismiss();
				// Closes this activity and the activities below it in the task that share its
				// affinity.
				finishAffinity();
            }
        });
		alertDialog.setCancelable(false);
        DialogUtils.setCustomFontToAlertDialog(alertDialog, this);
        // The dialog is shown only while the activity is not finishing; the key listener is
        // attached afterwards and still handles later key events.
        if (this != null && !this.isFinishing()) alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming back and search, together with setCancelable(false), leaves the OK
                // button as the only way to dismiss the dialog.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;

                } else {
                    return false; // pass on to be processed as normal
                }
            }
        });
    }
}
