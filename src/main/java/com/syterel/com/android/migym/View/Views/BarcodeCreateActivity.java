/*
 * Lets a member type a membership barcode and an optional name, checks it, and saves it as a card
 * for the selected gym before moving on to MultipleBarcodeActivity. onCreate either skips straight
 * to that list screen or builds the entry form; submitBtnClick then validates, rejects duplicates
 * and calls registerBarcodeToServer. When the gym config asks for barcode validation, the local
 * insert waits for the server's status code through BarcodeRegisterHandler; otherwise it happens
 * at once and the server call's result is ignored. A Flurry session runs from onStart to onStop
 * and logs the screen view and each submitted barcode.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.async.BarcodeRegisterTask;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BarcodeCreateActivity extends BaseSherlockActivity {
	/**
	 * Holds the trimmed, upper-cased barcode from the last submit.
	 */
	private String barCode = "";
	private EditText barcodeText;
	private EditText barcodeName;
	/**
	 * Read raw (not trimmed) in submitBtnClick and used later by goToBarcodeViewAndInsert, so a
	 * submit must come before any insert.
	 */
	private String name;
   private DialogUtils dialogUtils;
    /**
     * Set from the "from" extra; a non-empty value means the screen was opened on purpose to add
     * another card, which turns off the auto-redirect and changes back-press handling.
     */
    private String fromTag;
    /**
     * Upper-cased card numbers of the selected gym, rebuilt by checkMembershipCard; its size feeds
     * the title.
     */
    private List<String> barcodeIds;
    private String alertMessage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the redirect check, which needs fromTag.
		getExtras();
        super.init(this);
         GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
         // Makes sure the name column exists before any card with a name is inserted.
         createNameFieldInBarcodeTable();
		// Redirects only when the card table exists, at least one card is stored, no "from" extra
		// was given, and the selected gym itself has cards (isBarcodeAlreadyExistForChain returns
		// true when its list is empty).
		if (isMemberShipCardExist() && countCard() > 0 && TextUtils.isEmpty(fromTag) && !isBarcodeAlreadyExistForChain()) {
			Intent i = new Intent(this, MultipleBarcodeActivity.class);
			startActivity(i);
			finish();
		} else {
			requestMembershipCard();
            Utilities.redirectToNotificationsPageIfAny(this);
		}
	}

	private void getExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Can still be null if the bundle lacks the key; shouldGoHomeOnBackPress checks for
			// null.
			fromTag = bundle.getString("from");

		} else {
			fromTag = "";
		}
	}
	private void createNameFieldInBarcodeTable() {
	    if(!gymManager.isNameColumnExistInMemberShipTable())
	    	gymManager.createNameColumn();
    }
	
	private void requestMembershipCard() {
		secondTitle=getResources().getString(R.string.title_activity_bar_code_activity);
		// Must run before setMemberCardTitle, which reads barcodeIds.size().
		checkMembershipCard(selectedGym);
		setMemberCardTitle(true,"",barcodeIds.size());
		gymManager.setRunningActivity(this);
       	View view = getLayoutInflater().inflate(R.layout.activity_bar_code_activity, mDrawerLayout, false);
   		View removeView = findViewById(R.id.removeViewId);
   		NetworkUtil.showAlertIfOffline(view, this, -1, -1);
        // Removes any earlier copy of this form, which carries the same id, so a second call
        // replaces the view rather than stacking it.
        if (removeView != null) mDrawerLayout.removeView(removeView);

		view.setId(R.id.removeViewId);
		// The form goes in at child index 0 of the drawer layout; the lookups below go through the
		// activity, so they only work after this add.
		mDrawerLayout.addView(view, 0);
		view.findViewById(R.id.barcode_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		gymConfig = GymConfig.getInstance();
		barcodeText = (EditText) (EditText) findViewById(R.id.bar_code_text);
		barcodeName = (EditText) findViewById(R.id.bar_code_text_name);
		Utilities.setCustomBorder(barcodeText);
        Utilities.setCustomBorder(barcodeName);
		barcodeText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		barcodeName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dialogUtils = new DialogUtils(getCurrentContext());
		((TextView) findViewById(R.id.tvBarcodeTitle)).setTextColor(appTextColor);
		((TextView) findViewById(R.id.instructions)).setTextColor(appTextColor);
		MiGymButton submit = (MiGymButton) findViewById(R.id.add_bar_code_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBtnClick();
			}
		});
	}

	  @SuppressWarnings("deprecation")
		private void checkMembershipCard(Gym selectedGym) {
	        barcodeIds = new ArrayList<String>();
	        List<MembershipCard> membershipCards = new ArrayList<MembershipCard>();
	        gymManager.loadMembershipCardForGym(selectedGym);
	        membershipCards = selectedGym.getMembershipCards();
	        int count = gymManager.countOfMembershipCards();
	        Log.d("membership card", "num of cards: "+count);
	        // The total from countOfMembershipCards is only logged; the list is built from the
	        // selected gym's cards.
	        if(membershipCards != null && membershipCards.size() > 0) {
	        for(int i = 0; i < membershipCards.size(); i++)
	        {
	        	MembershipCard membershipCard = membershipCards.get(i);
	        	// Entries are stored upper-cased; a number already in the list is not added twice.
	        	if(!barcodeIds.contains(membershipCard.getMembershipNumber()))
	        		barcodeIds.add(membershipCard.getMembershipNumber().toString().toUpperCase(Locale.getDefault()));
	        }
	        }
	    }

	@Override
	public void onStart() {
		super.onStart();
		gymConfig=GymConfig.getInstance();
		String flurryKey= gymConfig.getFlurry_product_key();
		// Analytics start only when a product key is configured.
		if(flurryKey!=null && !TextUtils.isEmpty(flurryKey)){
		new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO).build(this,flurryKey);
		FlurryAgent.onStartSession(this);
		FlurryAgent.onPageView();
		flurryForBarcode();
		}
	}

	private void flurryForBarcode() {
		Map<String, String> flurryParams = new HashMap<String, String>();
		// "Card Exists" reports whether the membership table exists, not how many cards it holds.
		if (isMemberShipCardExist())
			flurryParams.put("Card Exists", "Yes");
		else
			flurryParams.put("Card Exists", "No");
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)&&GymConstants.GYM_NAME!=null)
			flurryParams.put("location", GymConstants.GYM_NAME);

		FlurryAgent.logEvent("View membership card screen", flurryParams);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utilities.endFlurrySession(this);
	}

	private void submitBtnClick() {
		// Upper-casing uses the device locale, so the stored value can differ between locales for
		// the same input.
		barCode = barcodeText.getText().toString().trim().toUpperCase(Locale.getDefault());
		name = barcodeName.getText().toString();
		// An empty entry or one that fails the chain's character check gets the invalid-number
		// alert and goes no further.
		if (TextUtils.isEmpty(barCode) || ! checkBarcodeIsAlpha(barCode) ) {
			alertMessage=getResources().getString(R.string.barcode_valid_no);
			dialogUtils.createOkAlert( alertMessage, "");
		} else {
			// When a duplicate is found, isBarcodeAlreadyExist shows its own alert, so there is no
			// else branch here.
			if (!isBarcodeAlreadyExist(barCode)) {
				Map<String, String> flurryParams = new HashMap<String, String>();
				if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)&&GymConstants.GYM_NAME!=null)
					flurryParams.put("location", GymConstants.GYM_NAME);
				FlurryAgent.logEvent(getResources().getString(R.string.bar_code_hint),flurryParams);
				GymConstants.key = GymConstants.REGISTER_USER;
				Utilities.checkkeyBoardVisible(getCurrentContext(),barcodeText);
				registerBarcodeToServer(barCode);

			}
		}
	}

	private boolean checkBarcodeIsAlpha(String barCode) {
		// Chains whose name equals GymConstants.CAC use a separate character rule.
		if(gymConfig.getCurrentChainName().equalsIgnoreCase(GymConstants.CAC))
		{
			return Utilities.isAlphaCAC(barCode);
		}
		else{
		return Utilities.isAlpha(barCode);
		}
	}

	private void insertToMemberShipTable(String barCode,String name) {		
		// No card is inserted when the membership table does not exist.
		if (isMemberShipCardExist()) {
			gymManager.insertMembershipCard(selectedGym, barCode, null,name);
		}

	}

	private void registerBarcodeToServer(String barcode) {
		// With validation on, the task is started only when the device is online; offline, nothing
		// happens and the form stays.
		if (gymConfig.isValidate_barcode()) {
			if (Utilities.internetOn(getCurrentContext())) {
				BarcodeRegisterTask task = new BarcodeRegisterTask(getCurrentContext(), barcode, new BarcodeRegisterHandler(barcode));
				task.execute();
			}
		} else{
			// Without validation, the card is saved and the screen changes first; the server call
			// then runs with no callback, so its outcome never reaches this activity.
			goToBarcodeViewAndInsert(barcode);
			BarcodeRegisterTask task = new BarcodeRegisterTask(getCurrentContext(), barcode,null);
			task.execute();
		}
	}

	/**
	 * Keeps the barcode that was submitted, so the callback acts on that value even if the text
	 * field has changed since.
	 */
	class BarcodeRegisterHandler implements BarcodeRegisterTask.BarcodeServerCallback {
		private String barcode;

		public BarcodeRegisterHandler(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void onResponse(int statusCode, String response) {
			doAfterBarcodeRegisterTask(statusCode, barcode);
		}
	}

	private void doAfterBarcodeRegisterTask(int statuscode, String barcode) {
		if (gymConfig.isValidate_barcode()) {
			switch (statuscode) {
			// Success sets the card-exists preference (only if it is not already set), saves the
			// card and opens the list screen.
			case 200:
				if (!Preferences.isMembershipCardExist(getCurrentContext())) {
					Preferences.setIsMembershipCardExist(true, getCurrentContext());
				}
				goToBarcodeViewAndInsert(barcode);
				break;
			// A 409 shows an "already exists" alert; the selected gym's name is left out for the
			// GymConstants.CORE_POWER_YOGA chain. Any other status is ignored and the form stays
			// open.
			case 409:
				String errorMsg;
				if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig
						.getInstance().getCurrentChainName())) {
					errorMsg = getString(R.string.barcode_exist)
							+ getString(R.string.barcode_exist_gym);
				} else {
					errorMsg = getString(R.string.barcode_exist)
							+ " - " + selectedGym.getName() + " "
							+ getString(R.string.barcode_exist_gym);
				}				

				showAlertDialog(R.string.barcode_dialog_create_error_title,
						errorMsg, null, null);
				break;
			default:
				break;
			}
		} else {
			goToBarcodeViewAndInsert(barcode);
		}
	}
	
	/**
	 * Inserts with the name captured at the last submit, then finishes this activity.
	 */
	private void goToBarcodeViewAndInsert(String barCode) {
		insertToMemberShipTable(barCode,name);
		toMultipleBarcodeView();
	}

	private Boolean isMemberShipCardExist() {
		return gymManager.isMemberShipTableExist();
	}

	private void toMultipleBarcodeView() {
		Intent i = new Intent(this, MultipleBarcodeActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private int countCard() {
		
		return gymManager.countOfMembershipCards();
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		// When opened with a "from" tag, back goes to the card list with a right slide instead of
		// the default home behaviour.
		if (fromTag != null && !TextUtils.isEmpty(fromTag)) {
			onBackkeyPressed();
			return false;
		}
		return true;
	}

	private void onBackkeyPressed() {
		Intent barcodeIntent = new Intent(this, MultipleBarcodeActivity.class);
		startActivity(barcodeIntent);
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	@Override
	public void refreshScreen() {

	}
	@Override
	public void activityInitialzation(){
		// Finds the drawer layout that requestMembershipCard adds its form into.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);	
	}
	
	
	private boolean isBarcodeAlreadyExist(String barcode) {
		if (isMemberShipCardExist()) {
			List<String> memebershipCardList = new ArrayList<String>();
			List<MembershipCard> membershipcards = new ArrayList<MembershipCard>();
			gymManager.loadMembershipCardForGym(selectedGym);
			membershipcards = selectedGym.getMembershipCards();
			for (MembershipCard card : membershipcards) {
				memebershipCardList.add(card.getMembershipNumber());
			}

			// The lookup is an exact, case-sensitive match against the stored card numbers, and
			// the caller has already upper-cased the barcode.
			if (memebershipCardList.contains(barcode)) {

				String errorMsg;
				if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig
						.getInstance().getCurrentChainName())) {
					errorMsg = getString(R.string.barcode_exist)
							+ getString(R.string.barcode_exist_gym);
				} else {
					errorMsg = getString(R.string.barcode_exist)
							+ "-" + selectedGym.getName() + " "
							+ getString(R.string.barcode_exist_gym);
				}

				showAlertDialog(R.string.barcode_dialog_create_error_title,
						errorMsg, null, null);
				return true;
			}
		}
		return false;
	}
	
	private boolean isBarcodeAlreadyExistForChain() {
		if (isMemberShipCardExist()) {
			List<MembershipCard> membershipcards = new ArrayList<MembershipCard>();
			gymManager.loadMembershipCardForGym(selectedGym);
			membershipcards = selectedGym.getMembershipCards();
			// Returns true when the table exists but the selected gym has no cards; onCreate uses
			// this to keep the form open in that case.
			if(membershipcards.size() == 0)
				return true;
			else
			{
				return false;
			}
		}
		return false;
	}

}
