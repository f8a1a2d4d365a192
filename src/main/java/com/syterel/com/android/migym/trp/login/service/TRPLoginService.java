package com.syterel.com.android.migym.trp.login.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.TryUsActivity;
import com.syterel.com.android.migym.trp.login.views.MemberShipSignInActivity;
import com.syterel.com.migym.memberme.R;

/**
 * Constructing this class shows the first-launch member choice at once.
 */
public class TRPLoginService {

	
	private Context activityContext;
	private Activity activity;
	public TRPLoginService(Context memActivity){
		activityContext = memActivity;
		activity = (Activity) memActivity;
		createFirstLaunchAlert();
	}
	
	
	/**
	 * Creates and displays the alert box, which enables the ability to choose
	 * if the user is a membership member or a not a membership member
	 */
	public void createFirstLaunchAlert(){
		
		// create a dialog and set it's content
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

		// set the title of the alert box
		builder.setTitle(activityContext.getResources().getString(R.string.title_activity_membership_signin_activity));

		// The message string takes the app name as its format argument.
		String message = String.format(activityContext.getResources().getString(R.string.mem_alert_message),activityContext.getResources().getString(R.string.app_name));
		builder.setMessage(message);
		builder.setCancelable(true);

		// set listeners for the buttons
		builder.setNegativeButton(activityContext.getResources().getString(R.string.mem_member), new MemberListener());
		builder.setPositiveButton(R.string.mem_non_member, new NonMemberListener());

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Back and Search are consumed so a choice must be made; outside touches do not cancel.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface,
					int keyCode, KeyEvent event) {
				return (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event
						.getKeyCode() == KeyEvent.KEYCODE_BACK);
			}
		});
		// Nothing is shown if the activity is finishing, which avoids showing a dialog over a
		// closing window.
		if(!activity.isFinishing()) {
			DialogUtils.setCustomFontToAlertDialog(dialog, activity);
			dialog.show();
		}
	}

	/**
	 * Listener for the Member button. After clicking the button, the
	 * dialog box will dismiss itself and a new activity will open to start the
	 * member sign-in.
	 */
	private final class MemberListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dismissDialog(dialog);
			// start the Member activity.
			gotoMemberSignInView();
		}

	}
	
	/**
	 * Listener for the Not a Member button. After clicking the button,
	 * the dialog box will dismiss itself and a new activity will open to start
	 * the Try Us activity.
	 */
	private final class NonMemberListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dismissDialog(dialog);
			
			// start the Try Us View activity.
			gotoTryUsView();
		}
		
	}


	/**
	 * Dimisses the alert dialog box.
	 * 
	 * @param dialog
	 *            The dialog box generate to be dismissed.
	 */
	private void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Updates the flag associated with the "First Launch" parameter value in
	 * the shared preferences.
	 */
	private void setTheAppIsNotFirst() {

		// Both choices clear the first-launch flag before leaving, so the alert is not offered
		// again.
		if (Preferences.isFirstTime(activityContext)) {

			Preferences.setIsFirstTime(false, activityContext);

		}
	}

	/**
	 * Start the Try Us View activity and finish this current activity.
	 */
	private void gotoTryUsView() {

		setTheAppIsNotFirst();

		Intent trysIntent = new Intent(activityContext, TryUsActivity.class);
		// The current activity is finished after starting the next one, so Back does not return to
		// it; the transition is set after finish to animate that swap.
		activity.startActivity(trysIntent);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * Start the membership sign-in activity and finish
	 * this current activity.
	 */
	private void gotoMemberSignInView() {
		
		setTheAppIsNotFirst();
		
		Intent trysIntent = new Intent(activityContext,
				MemberShipSignInActivity.class);
		activity.startActivity(trysIntent);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
