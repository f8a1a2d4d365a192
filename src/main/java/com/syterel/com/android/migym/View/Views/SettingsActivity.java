/*
 * Shows the settings screen inside the drawer layout and wires its actions: logging in or out of
 * the selected gym, choosing the default screen, opening the privacy policy and emailing a
 * personal information request. activityInitialzation inflates and colours the views, hides rows
 * the gym config disables, restores the saved default screen check and attaches click handlers.
 * onResume then labels the login row from the stored auth token, and the logout handler reads that
 * label back to choose between logging out and launching login. defaultScreenSelected alone moves
 * the check mark and saves the chosen screen label.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.push.PushNotificationPreference;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.ClickableTextView;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity which will display the settings page
 *
 */
public class SettingsActivity extends BaseSherlockActivity {
	/* UI variable */
	private TextView tvLogout;

	private TextView tvScreenHome;
	private TextView tvScreenMemberCard;
	private TextView tvScreenFavorites;
	private TextView tvScreenSchedule;
	private TextView tvBookings;
	private RelativeLayout privacyPolicyLayout;

	/*variables */
	private static final int HOME_SCREEN = 101;
	private static final int MEMBERCARD_SCREEN = 102;
	private static final int FAVORITES_SCREEN = 103;
	private static final int SCHEDULES_SCREEN = 104;

	/**
	 * Chain name with underscores turned into spaces, shown in the logout toast and the bookings
	 * row; stays empty until activityInitialzation fills it.
	 */
	private String chainName = "";

	private int brandColor;

	/* Initialize activity lifecycle */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName();

		setCenterAlignedTitle(getResources().getString(R.string.slider_settings_title));

		gymManager.setRunningActivity(this);

		Utilities.redirectToNotificationsPageIfAny(this);
		NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
	}

	@Override
	public void activityInitialzation() {
		// The settings layout is inserted at index 0 of the drawer layout, so it sits beneath the
		// drawer's other children.
		View v = getLayoutInflater().inflate(R.layout.activity_settings, mDrawerLayout, false);
		mDrawerLayout.addView(v, 0);
		v.findViewById(R.id.settings_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

		brandColor = Utilities.brandColor();

		TextView settingsInfoText = (TextView) findViewById(R.id.text_settings_info);
		RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.layout_logout);
		if (gymConfig.isLocationFeatureLoginEnabled()) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutLayout.setVisibility(View.GONE);
		}
		TextView tv = (TextView) findViewById(R.id.text_defaultscren);

		settingsInfoText.setTextColor(appTextColor);
		tv.setTextColor(appTextColor);

		// Privacy setting options
		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.layout_privacy);
		// When disabled the privacy row is INVISIBLE, not GONE, so it still takes up its space in
		// the layout.
		if (gymConfig.isPrivacyPolicyEnabled()) {
			privacyPolicyLayout.setVisibility(View.VISIBLE);
		} else {
			privacyPolicyLayout.setVisibility(View.INVISIBLE);
		}
		TextView tvPrivacySubmitPersonalInfo = (TextView) findViewById(R.id.text_submit_personal_info);
		tvPrivacySubmitPersonalInfo.setBackgroundColor(Utilities.getBackgroundColor());
		Utilities.setLowLightEffectToView(tvPrivacySubmitPersonalInfo, Utilities.getBackgroundColor());


		TextView tvPrivacyTitle = (TextView) findViewById(R.id.text_privacy_title);
		TextView tvAccountTitle = (TextView) findViewById(R.id.text_account_title);

		/* logout and home screen*/
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvLogout.setBackgroundColor(Utilities.getBackgroundColor());
		Utilities.setColorToDrawables(tvLogout, brandColor);
		Utilities.setLowLightEffectToView(tvLogout, Utilities.getBackgroundColor());

		tvScreenHome = (TextView) findViewById(R.id.text_screen_home);
		tvScreenHome.setBackgroundColor(Utilities.getBackgroundColor());
		tvScreenHome.setTextColor(appTextColor);
		Utilities.setColorToDrawables(tvScreenHome, brandColor);
		Utilities.setLowLightEffectToView(tvScreenHome, Utilities.getBackgroundColor());

		/* Barcode default screen */
		tvScreenMemberCard = (TextView) findViewById(R.id.text_screen_membercard);
		// Each optional default screen row is styled only when its feature is on; otherwise it is
		// GONE, but its text is still compared against the saved default below.
		if (gymConfig.isBarcode_enabled()) {
			tvScreenMemberCard.setBackgroundColor(Utilities.getBackgroundColor());
			tvScreenMemberCard.setTextColor(appTextColor);
			Utilities.setColorToDrawables(tvScreenMemberCard, brandColor);
			Utilities.setLowLightEffectToView(tvScreenMemberCard, Utilities.getBackgroundColor());
		} else {
			tvScreenMemberCard.setVisibility(View.GONE);
		}
		/* Favorites default screen */
		tvScreenFavorites = (TextView) findViewById(R.id.text_screen_favorites);
		if (gymConfig.isMyScheduleEnabled()) {
			tvScreenFavorites.setBackgroundColor(Utilities.getBackgroundColor());
			tvScreenFavorites.setTextColor(appTextColor);
			Utilities.setColorToDrawables(tvScreenFavorites, brandColor);
			Utilities.setLowLightEffectToView(tvScreenFavorites, Utilities.getBackgroundColor());
		} else {
			tvScreenFavorites.setVisibility(View.GONE);
		}
		tvScreenSchedule = (TextView) findViewById(R.id.text_screen_schedule);
		if (gymConfig.isSchedulesEnabled()) {
			tvScreenSchedule.setBackgroundColor(Utilities.getBackgroundColor());
			tvScreenSchedule.setTextColor(appTextColor);
			Utilities.setColorToDrawables(tvScreenSchedule, brandColor);
			Utilities.setLowLightEffectToView(tvScreenSchedule, Utilities.getBackgroundColor());
		} else {
			tvScreenSchedule.setVisibility(View.GONE);
		}

		//show selected default screen

		String defScreen = Preferences.getDefaultScreenFromPreference(getCurrentContext());
		// The saved default is the label text of a row, so matching is by displayed text, ignoring
		// case. An empty value clears all checks; a value that matches no row leaves
		// defaultScreenSelected uncalled and no check set. For example, a saved value equal to the
		// home row's text selects HOME_SCREEN, which sets the check and saves the same text again.
		if (TextUtils.isEmpty(defScreen)) {
			defaultScreenSelected(-1);
		} else if (defScreen.equalsIgnoreCase(tvScreenHome.getText().toString())) {
			defaultScreenSelected(HOME_SCREEN);
		} else if (defScreen.equalsIgnoreCase(tvScreenMemberCard.getText().toString())) {
			defaultScreenSelected(MEMBERCARD_SCREEN);
		} else if (defScreen.equalsIgnoreCase(tvScreenFavorites.getText().toString())) {
			defaultScreenSelected(FAVORITES_SCREEN);
		} else if (defScreen.equalsIgnoreCase(tvScreenSchedule.getText().toString())) {
			defaultScreenSelected(SCHEDULES_SCREEN);
		}

		tvBookings = (TextView) findViewById(R.id.tvBookingSystem);
		tvBookings.setTextColor(appTextColor);
		tvLogout.setTextColor(brandColor);

		tvPrivacySubmitPersonalInfo.setTextColor(brandColor);
		tvPrivacyTitle.setTextColor(appTextColor);
		tvAccountTitle.setTextColor(appTextColor);
		/* Make Privacy Policy in text description clickable */
		final ClickableTextView tvPrivacyPolicyDescriptionText = (ClickableTextView) findViewById(R.id.text_settings_privacy_description);
		tvPrivacyPolicyDescriptionText.setTextColor(appTextColor);

		List<ClickableTextView.ClickableWord> clickableWords = new ArrayList<ClickableTextView.ClickableWord>();
		// Only the words "Privacy Policy" in the description become a link in the brand colour;
		// tapping it opens the privacy policy screen, finishes this one and slides the new screen
		// up from the bottom.
		clickableWords.add(new ClickableTextView.ClickableWord("Privacy Policy", new ClickableTextView.CustomClickableSpan(Utilities.brandColor()) {

			@Override
			public void onClick(View widget) {
				Intent favoriteListintent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
				startActivity(favoriteListintent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
		}));
		tvPrivacyPolicyDescriptionText.setTextWithClickableWords(getString(R.string.settings_privacy_description_text), clickableWords);

		chainName = GymConstants.GYM_NAME.replace("_", " ");
		// A blank constant name, including one of only spaces, falls back to the chain name from
		// the gym config.
		if (chainName.trim().equals("")) {
			chainName = gymConfig.getChain_name().replace("_", " ");
		}
		/* click handlers */
		tvPrivacySubmitPersonalInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmailRegardingPersonalInfo();
			}
		});

		tvLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The branch depends on the label setupLoginTextView set in onResume: any label
				// other than the login string means a user is signed in.
				if (!tvLogout.getText().toString().equals(getResources().getString(R.string.login))) {

					Preferences.clearEZFacilityUserFromPreference(selectedGym.getGymResultId(), SettingsActivity.this);
					// Storing an empty auth token is what setupLoginTextView later reads as logged
					// out.
					Preferences.saveAuthToken(SettingsActivity.this, selectedGym.getGymResultId(), "");

					// Only for the MIND_BODY booking type is the user's entry in the saved map
					// also blanked.
					if (gymConfig.getBooking_type().equals(GymConstants.MIND_BODY)) {
						clearUserDetailsFromHashmapFile(selectedGym.getGymResultId());
					}

					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.success_logout) + " " + chainName, Toast.LENGTH_LONG).show();
					startHomeActivity();
				} else {
					// The selected event is cleared before opening login, and the isSettings extra
					// tells the login screen it was opened from here.
					gymManager.setSelectedEvent(null);
					Intent loginIntent = new Intent(SettingsActivity.this, MindbodyBaseActivity.class);
					loginIntent.putExtra("isSettings", true);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		});
		/* default screen click handlers */
		tvScreenHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultScreenSelected(HOME_SCREEN);
			}
		});

		tvScreenMemberCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultScreenSelected(MEMBERCARD_SCREEN);
			}
		});

		tvScreenFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultScreenSelected(FAVORITES_SCREEN);
			}
		});

		tvScreenSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultScreenSelected(SCHEDULES_SCREEN);
			}
		});

	}

	private void sendEmailRegardingPersonalInfo() {
		String subject = getResources().getString(R.string.gdpr_personal_information_request);
		// Three line separators leave blank lines between the request text and the device details
		// footer.
		String messageToSend = getResources().getString(R.string.gdpr_please_enter_your_personal_information_request) + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + getDeviceDetails(selectedGym);
		String toEmailAddress = selectedGym.getFeedbackEmailAddress();
		// A missing address, or the literal text "null" in any case, becomes an empty recipient.
		if (toEmailAddress == null || toEmailAddress.equalsIgnoreCase("null")) {
			toEmailAddress = "";
		}
		String ccAddress = getResources().getString(R.string.gdpr_email_cc_address);
		// The mail goes out under GymConstants.EMAIL_REQ_CODE as its request code.
		Utilities.sendMail(this, subject, toEmailAddress, messageToSend, ccAddress, GymConstants.EMAIL_REQ_CODE);
	}

	/**
	 * Builds the footer of the personal information email from the user name and push device
	 * token.
	 */
	private String getDeviceDetails(Gym gym) {
		String loggedInUserName = "";
		String deviceId;
		deviceId = PushNotificationPreference.getDeviceToken(this);
		// Without a gym result id, the user name stays empty and only the device token is filled
		// in.
		if (gym.getGymResultId() != null) {
			loggedInUserName = Preferences.getEZFacilityUserName(this, gym.getGymResultId());
		}
		return "-------------------" + System.getProperty("line.separator") + getResources().getString(R.string.gdpr_username) + ": " + loggedInUserName
				+ System.getProperty("line.separator") + getResources().getString(R.string.gdpr_device_id) + ": " + deviceId + System.getProperty("line.separator");
	}

	/**
	 * marks the chosen default screen with a check and saves it to preferences
	 *
	 * @param defaultScreen
	 */
	private void defaultScreenSelected(int defaultScreen) {
		// Each case puts the check on one row, tints it with the brand colour, saves that row's
		// text as the default and removes the drawables from the other three rows.
		switch (defaultScreen) {
			case HOME_SCREEN:
				tvScreenHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
				Utilities.setColorToDrawables(tvScreenHome, brandColor);
				Preferences.saveDefaultScreenToPreference(this, tvScreenHome.getText().toString());
				tvScreenMemberCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenFavorites.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case MEMBERCARD_SCREEN:
				tvScreenHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenMemberCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
				Utilities.setColorToDrawables(tvScreenMemberCard, brandColor);
				Preferences.saveDefaultScreenToPreference(this, tvScreenMemberCard.getText().toString());
				tvScreenFavorites.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case FAVORITES_SCREEN:
				tvScreenHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenMemberCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenFavorites.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
				Preferences.saveDefaultScreenToPreference(this, tvScreenFavorites.getText().toString());
				Utilities.setColorToDrawables(tvScreenFavorites, brandColor);
				tvScreenSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case SCHEDULES_SCREEN:
				tvScreenHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenMemberCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenFavorites.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
				Preferences.saveDefaultScreenToPreference(this, tvScreenSchedule.getText().toString());
				Utilities.setColorToDrawables(tvScreenSchedule, brandColor);
				break;
			// Clears all four rows and saves nothing, so an empty stored default stays empty.
			default:
				tvScreenHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenMemberCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenFavorites.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvScreenSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

	}

	private void clearUserDetailsFromHashmapFile(String gymResultId) {
		// The user's entry is overwritten with an empty string rather than removed, and the map is
		// saved only when it exists and already holds the key.
		Map<String, String> userDetails = Utilities.getMap(this);

		if (userDetails != null && userDetails.containsKey(gymResultId)) {
			userDetails.put(gymResultId, "");
			Utilities.saveHashmap(this, userDetails);
		}
	}

	@Override
	public void refreshScreen() {

	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and needs tvLogout and tvBookings, which
		// activityInitialzation assigns. An empty stored token shows the login label; otherwise
		// the label shows logout with the stored user name in parentheses.
		setupLoginTextView();
		super.onResume();
	}

	private void setupLoginTextView() {
		if (Preferences.getAuthToken(this, selectedGym.getGymResultId()).equals("")) {
			tvLogout.setText(getResources().getString(R.string.login));
			tvBookings.setText(getResources().getString(R.string.log_in_to) + " " + chainName);

		} else {
			tvLogout.setText(getResources().getString(R.string.logout) + " (" + Preferences.getEZFacilityUserName(this, selectedGym.getGymResultId()) + ")");
			tvBookings.setText(getResources().getString(R.string.log_out_of) + " " + chainName);
		}
	}
}
