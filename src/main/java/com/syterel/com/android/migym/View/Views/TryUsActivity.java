/*
 * Shows a gym free trial screen: if the selected gym already has a stored pass, it shows that pass
 * with a logo and a share button; otherwise it shows a registration form whose spinner lists every
 * gym location. Submitting the form checks the fields and the consent box, then passes an email to
 * Utilities.sendMail with a request code, and onActivityResult stores a FreeTrialPass through
 * GymManager. The static Utilities.currentFreeTrailScreen value holds the screen state, and
 * goToNextScreen reads it to pick the next view. The static isTACShown flag tracks whether a terms
 * overlay added to mDrawerLayout is open.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.tiles.ImageURLAsyncTask;
import com.syterel.com.android.migym.View.tiles.OnImageLoadedListener;
import com.syterel.com.android.migym.adapters.TryUsSpinnerAdapter;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TryUsActivity extends BaseSherlockActivity{
	private TextView fName_txt;
	private TextView phone_txt;
	private TextView validFrom_txt;
	private TextView address_txt;
	private EditText firstNameEdt;
	private EditText lastNameEdt;
	private EditText emailEdt;
	private EditText phoneEdt;
	private ImageView ivLogo;
	private MiGymButton submit;
	private Button termsandCondition;
	private Button terms;
	/**
	 * Static, so it is shared by all instances of this activity. It is true while the terms
	 * overlay is attached, which tells shouldGoHomeOnBackPress to close the overlay instead of
	 * leaving.
	 */
	private static boolean isTACShown=false;
	private Spinner gym_name;
	/**
	 * These hold the values read from the form on submit. onActivityResult builds the stored pass
	 * from them, and trialPassRegistraitonForm puts any non-empty ones back into the fields.
	 */
	private String fname="";
	private String lname="";
	private String str_email="";
	private String phone="";
	private String address="";
	private String validFrom="";
	/**
	 * Built in activityInitialzation and used for the required-field and format alerts; the
	 * consent alert goes through mDialogUtils, built in onCreate.
	 */
	private DialogUtils dialogUtils;
	private SocializeImplementation socialize; 
	private ArrayList<Gym> gymList;
	/**
	 * The gym chosen in the spinner. It starts as the first location, or selectedGym if there are
	 * none, and supplies the address and terms text.
	 */
	private Gym spinnerGym;
	private TryUsSpinnerAdapter adapter;
	private CheckBox consentCheckbox;
	private DialogUtils mDialogUtils;
	private ProgressBar progressBar ;

	/**
	 * Called by ImageURLAsyncTask when a download ends. A null bitmap falls back to tile_icon, and
	 * the progress bar is hidden in both cases.
	 */
	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
		@Override
		public void onImageLoadedFinished(Bitmap image) {
			if(image!=null)
				ivLogo.setImageBitmap(image);
			else
				ivLogo.setImageResource(R.drawable.tile_icon);

			progressBar.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this);
		mDialogUtils = new DialogUtils(TryUsActivity.this);

		// Stores this class name in the shared static field on GymManager.
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

		// Title rules: with no short name, or only one gym, the plain title is used. An aggregate
		// app chain with a single gym gets the GYM_NAME prefix; any other case gets the gym short
		// name, so a short name "Downtown" gives "Downtown " followed by the title string.
		if( selectedGym!= null && selectedGym.getShortName()!=null) {
			if(!GymConfig.getInstance().isOnlyOneGym())
			{
				if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM){
					secondTitle= GymConstants.GYM_NAME+" "+ getResources().getString(R.string.slider_tryus_title);
				}
				else{
					secondTitle= selectedGym.getShortName()+" "+ getResources().getString(R.string.slider_tryus_title);
				}
			}
			else {
				secondTitle= getResources().getString(R.string.slider_tryus_title);
			}
		}
		else
			secondTitle= getResources().getString(R.string.slider_tryus_title);
		setTitle();
		gymManager.setRunningActivity(this);
		// Runs after the title is set and decides between the pass view and the form.
		showRequestFreeTrial();
		Utilities.redirectToNotificationsPageIfAny(this);
	}
	@Override
	public void onStart() {
		super.onStart();
		String apiKey = gymConfig.getFlurry_product_key();
		// Analytics start only when the configured key is non-empty; onStop ends the session
		// through Utilities.endFlurrySession.
		if(apiKey != null && !TextUtils.isEmpty(apiKey)) {
			new FlurryAgent.Builder()
			.withLogEnabled(true)
			.withLogLevel(Log.INFO)
			.build(this, apiKey);
			FlurryAgent.onStartSession(this);
			FlurryAgent.onPageView();
			// This calls hasTrialPass again, which reloads the passes from storage.
			flurryForFreePass();
		}
	}

	private void flurryForFreePass() {
		Map<String, String> articleParams = new HashMap<String, String>();
		// The event records "Pass Exists" as Yes or No, plus the location for the aggregate app.
		if(hasTrialPass(selectedGym))
			articleParams.put("Pass Exists", "Yes");
		else
			articleParams.put("Pass Exists", "No");

		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME!=null){
			articleParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("View try us screen", articleParams); 
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Utilities.endFlurrySession(this);
	}

	private void showRequestFreeTrial() {
		// The screen state is set before the view is built, so later calls to goToNextScreen see
		// the right state.
		if(hasTrialPass(selectedGym)){
			Utilities.currentFreeTrailScreen = GymConstants.TRYUS_GOT_TRIALPASS;
			displayTrialPass();	   
		}
		else{
			Utilities.currentFreeTrailScreen = GymConstants.TRYUS_REQUEST_FREETRIAL;
			trialPassRegistraitonForm();
		}
	}

	/**
	 * Clears the cached form values; the form only refills non-empty values, so its fields come up
	 * blank the next time it is shown.
	 */
	protected void requestTrialPass(){
		this.fname ="";
		this.lname ="";
		this.str_email="";
		this.phone ="";
	}

	/**
	 * Hides the form's scroll view and shows the pass layout in its place.
	 */
	protected void displayTrialPass() {
		((ScrollView)findViewById(R.id.scrollView_trialpass)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.free_trialpass)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.free_trialpass)).setBackgroundColor(Utilities.getBackgroundColor());

		final MiGymButton checkIn = ((MiGymButton)findViewById(R.id.check_in_button_freetrial_pass));
		fName_txt= (TextView)findViewById(R.id.f_name_tryalpass);
		ivLogo = (ImageView) findViewById(R.id.logo_image);
		progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		address_txt = (TextView)findViewById(R.id.gymaddress);
		validFrom_txt = (TextView)findViewById(R.id.validfrom);
		phone_txt = (TextView) findViewById(R.id.phone);

		// Pass text is fixed to black, whatever the theme colour.
		int trialPassTextColor =Color.BLACK;
		fName_txt.setTextColor(trialPassTextColor);
		address_txt.setTextColor(trialPassTextColor);
		validFrom_txt.setTextColor(trialPassTextColor);
		phone_txt.setTextColor(trialPassTextColor);

		loadImage();

		checkIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getCurrentContext(), fName_txt);
				// The share dialog uses the message from the gym config.
				socialize.creatingSocializeAlertView(gymConfig.getShareMessage());
			}
		});
		ArrayList<FreeTrialPass> freePasslist = new ArrayList<FreeTrialPass>();
		List<FreeTrialPass> freePassList = selectedGym.getFreeTrialPasses();
		// Only the first stored pass is shown; with no passes the views keep their layout text.
		if(freePassList.size() > 0) {
			FreeTrialPass tempObj = freePassList.get(0);
			fName_txt.setText(tempObj.getNameOfUser());
			address_txt.setText(tempObj.getLocationOfGym());
			validFrom_txt.setText(getResources().getString(R.string.try_us_valid_from) + " "+ tempObj.getFreePassRequestedDate());
			phone_txt.setText(tempObj.getPhoneNumberOfUser());
		}

		termsandCondition = ((Button)findViewById(R.id.terms_button_freetrial_pass));
		// The button is hidden when spinnerGym has no terms. Here spinnerGym is still the default
		// set in activityInitialzation, not necessarily selectedGym.
		if(spinnerGym.getTermsAndConditions() == null || spinnerGym.getTermsAndConditions().equals("") ){
			termsandCondition.setVisibility(View.GONE);
		}
		Utilities.setButtonBackground(termsandCondition, getCurrentContext());
		termsandCondition.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sets the terms state and the flag first, because goToNextScreen opens the
				// overlay only when both are set.
				Utilities.currentFreeTrailScreen = GymConstants.TRYUS_GOT_TERMS_AND_CONDITIONS;
				isTACShown=true;
				goToNextScreen();
			}
		});
	}

	private void loadImage() {
		// The aggregate app loads the logo with Picasso when the chain name contains a fixed
		// string, and with ImageURLAsyncTask otherwise, falling back to tile_icon. Other apps use
		// LoadImageFromURL and fall back to logo.
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
			gymConfig = GymConfig.getInstance();
			if(gymConfig.getLogoTileImageURL() !=null){
				// Restore a collapsed "http://" prefix
				String imgURL = gymConfig.getLogoTileImageURL().replace("http:/a", "http://a").trim();
				// The spinner shows while loading; every callback below hides it, whether the load
				// succeeds or fails.
				progressBar.setVisibility(View.VISIBLE);

				if(GymConstants.chainName.contains("Resolute")){
					Picasso.with(this).load(imgURL).into(ivLogo, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
						}
						@Override
						public void onError() {
							progressBar.setVisibility(View.GONE);
						}
					});
				}
				else
					new ImageURLAsyncTask(imgURL,onImageLoadedListener).execute();
			}
			else
				ivLogo.setImageResource(R.drawable.tile_icon);
		}
		else{
			gymConfig = GymConfig.getInstance();

			if(gymConfig.getLogoTileImageURL() !=null)
			{
				String	imgURL =gymConfig.getLogoTileImageURL();
				progressBar.setVisibility(View.VISIBLE);
				LoadImageFromURL loadImageFromURL = new LoadImageFromURL(imgURL);
				loadImageFromURL.execute();	
			}
			else
				ivLogo.setImageResource(R.drawable.logo);
		}
	}

	/**
	 * Downloads and decodes one image off the main thread. The execute arguments are ignored; the
	 * URL comes from the constructor.
	 */
	public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap>{
		private String imgURL="";
		public LoadImageFromURL(String imgURL){
			this.imgURL = imgURL;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// Returns null on a malformed URL or an I/O error, and also when the stream cannot be
			// decoded, since BitmapFactory.decodeStream returns null in that case.
			try {
				URL url = new URL(imgURL);
				URLConnection urlConnection = url.openConnection();
				InputStream inputStream = urlConnection.getInputStream();
				Bitmap bmp= BitmapFactory.decodeStream(inputStream);

				return bmp ;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so it can touch the views.
			progressBar.setVisibility(View.GONE);
			if(result !=null)
				ivLogo.setImageBitmap(result);
			else
				ivLogo.setImageResource(R.drawable.logo);
		}
	}

	/**
	 * Loads the gym's passes through gymManager.readtFreeTrialPasses, then checks that the list is
	 * non-null and non-empty. That load fills the list displayTrialPass reads. Any exception is
	 * logged to Crashlytics and gives false.
	 */
	protected boolean hasTrialPass(Gym selectedGym2) {
		boolean hasTrialPass =false;
		try {
			ArrayList<FreeTrialPass> freePasslist5 = new ArrayList<FreeTrialPass>(); 
			gymManager.readtFreeTrialPasses(selectedGym2);
			List<FreeTrialPass> freePassList = selectedGym2.getFreeTrialPasses();
			if(freePassList != null && freePassList.size() != 0)
				hasTrialPass =true;
		}
		catch(Exception e) {
			Crashlytics.log(Log.ERROR, "readtFreeTrialPasses TryUs hasTrialPass", e.getMessage());
		}
		return hasTrialPass;
	}

	private void goToNextScreen() {
		// Dispatches on the shared screen state. For example, after the email returns, the state
		// is TRYUS_GOT_TRIALPASS from freeTrialSubmitting, so this reloads the passes and shows
		// the new one.
		if(Utilities.currentFreeTrailScreen == GymConstants.TRYUS_REQUEST_FREETRIAL){
			Utilities.currentFreeTrailScreen= GymConstants.TRYUS_REGISTRATION;
			trialPassRegistraitonForm();
		}
		else if(Utilities.currentFreeTrailScreen == GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS || Utilities.currentFreeTrailScreen == GymConstants.TRYUS_GOT_TERMS_AND_CONDITIONS){
			// Either terms state opens the overlay, but only while isTACShown is true.
			if(isTACShown){
				trialTermsAndConditions();
			}
		}
		else if(Utilities.currentFreeTrailScreen == GymConstants.TRYUS_GOT_TRIALPASS){
			if(hasTrialPass(selectedGym)){
				displayTrialPass();
			}
		}
	}

	protected void trialPassRegistraitonForm() {

		gym_name = (Spinner)findViewById(R.id.dropdown);
		((TextView)findViewById(R.id.header)).setTextColor(appTextColor);
		// Replaces the "{%1$}" placeholder with the app name.
		String tryUsinstruction = getResources().getString(R.string.try_us_instructions).replace("{%1$}", getResources().getString(R.string.app_name));
		TextView trialInstructions = (TextView)findViewById(R.id.trialInstructions);
		trialInstructions.setText(tryUsinstruction);
		trialInstructions.setTextColor(appTextColor);

		this.firstNameEdt = (EditText) findViewById(R.id.f_name);
		this.lastNameEdt= (EditText) findViewById(R.id.l_name);
		this.emailEdt =(EditText) findViewById(R.id.email);
		this.phoneEdt=(EditText) findViewById(R.id.phoneNumber);

		// The adapter is built in activityInitialzation, which must run before this.
		gym_name.setAdapter(adapter);
		Utilities.setCustomBorder(firstNameEdt);
		Utilities.setCustomBorder(lastNameEdt);
		Utilities.setCustomBorder(emailEdt);
		Utilities.setCustomBorder(phoneEdt);
		firstNameEdt.setFocusable(true);

		// Puts earlier entries back in the form, so a re-shown form keeps what the user typed.
		if(!TextUtils.isEmpty(fname)) {
			firstNameEdt.setText(fname);	
		}
		if(!TextUtils.isEmpty(lname)) {
			lastNameEdt.setText(lname);
		}
		if(!TextUtils.isEmpty(str_email)) {
			emailEdt.setText(str_email);
		}
		if(!TextUtils.isEmpty(phone)) {
			phoneEdt.setText(phone);
		}
		gym_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes gymList, the same list the adapter wraps, so spinner rows
				// and gyms stay aligned.
				spinnerGym = gymList.get(arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		terms = (Button)findViewById(R.id.termsButton);
		Utilities.setButtonBackground(terms, getCurrentContext());
		terms.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Utilities.currentFreeTrailScreen=GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS;
				isTACShown=true;
				goToNextScreen();
			}
		});
		consentCheckbox = (CheckBox) findViewById(R.id.checkbox_consent);
		String consentCheckText = getResources().getString(R.string.tryus_consent_text);
		// The consent text uses a different placeholder, "{%1s}", also replaced by the app name.
		consentCheckText = consentCheckText.replace("{%1s}", getResources().getString(R.string.app_name));
		consentCheckbox.setText(consentCheckText);
		consentCheckbox.setTextColor(appTextColor);

		// Both the checked state and the default state map to the app text colour, so the box tint
		// never changes.
		int states[][] = {{android.R.attr.state_checked}, {}};
		int colors[] = {appTextColor, appTextColor};
		CompoundButtonCompat.setButtonTintList(consentCheckbox, new ColorStateList(states, colors));

		// The checked state is read later, in validateInput.
		consentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});
		submit = (MiGymButton) findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				freeTrialSubmitting();
			}
		});
	} 

	protected void freeTrialSubmitting() {
		// The analytics event is logged before validation, so every tap is counted, including
		// invalid ones.
		flurryForRequestFreePass();

		fname =firstNameEdt.getText().toString();
		lname=lastNameEdt.getText().toString();
		str_email=emailEdt.getText().toString(); 
		phone=phoneEdt.getText().toString(); 
		address=spinnerGym.getName();
		// The request date is stored as a month-day-year string, and the same text appears in the
		// stored pass.
		validFrom   = DateFormat.format("MM-dd-yyyy", new Date()).toString();
		String trialTermsandCond = spinnerGym.getTermsAndConditions();

		// Missing, empty or literal "null" terms become the "not set up" message. Otherwise the
		// terms get the terms label and ":\n" in front.
		if(trialTermsandCond == null || trialTermsandCond.equalsIgnoreCase("null") || trialTermsandCond.equals("")){
			trialTermsandCond = getResources().getString(R.string.tryus_terms_and_conditions_not_setup);
		} else {
			trialTermsandCond = getResources().getString(R.string.try_us_terms)+":\n"+  trialTermsandCond;
		}

		// The mail is sent only when every field is valid and consent is given.
		boolean isValid = validateInput(str_email,fname, lname, phone);
		if(isValid) {
			try{
				// The state is set before sending, so goToNextScreen in onActivityResult shows the
				// pass view.
				Utilities.currentFreeTrailScreen = GymConstants.TRYUS_GOT_TRIALPASS;
				StringBuilder subject = new StringBuilder();
				subject.append(getResources().getString(R.string.try_us_free_trial_req));
				subject.append(Utilities.APPLICATIONNAME + " ");
				subject.append(address);

				StringBuilder emailMessage = new StringBuilder();
				// "%%" is replaced before "%"; otherwise each % of "%%" would become the email.
				// "$" becomes the gym short name.
				String tryUsEmailMessage = getResources().getString(R.string.try_us_email_message).replace("$", selectedGym.getShortName()).replace("%%", phone).replace("%",str_email);
				emailMessage.append(tryUsEmailMessage);

				emailMessage.append("\n\nName: ");
				emailMessage.append(fname);
				emailMessage.append(" ");
				emailMessage.append(lname);
				emailMessage.append("\nPhone Number: ");
				emailMessage.append(phone);
				emailMessage.append("\nEmail: ");
				emailMessage.append(str_email);
				emailMessage.append("\nLocation: ");
				// The location reads as the selected gym's short name, then " - ", then the
				// spinner gym's name.
				emailMessage.append(selectedGym.getShortName()).append(" - ");
				emailMessage.append(address);
				emailMessage.append("\nDate Requested On: ");
				emailMessage.append(validFrom);
				emailMessage.append("\nConsent provided: ");
				emailMessage.append("Yes\n");
				emailMessage.append(trialTermsandCond);

				String emailAddress = selectedGym.getTrialPassEmailAddress();
				// The EMAIL_REQ_CODE request code comes back to onActivityResult, where the pass
				// is stored.
				Utilities.sendMail(getCurrentContext(), subject.toString(), emailAddress,  emailMessage.toString(), "", GymConstants.EMAIL_REQ_CODE);

			}catch (Exception e) {
				// Failures are only logged; the user sees no message.
				Crashlytics.log(Log.ERROR, "freeTrialSubmitting FeedBackr", e.getMessage());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// On the email request code or an OK result, the cached form values become a stored pass,
		// and the view moves on.
		if (requestCode == GymConstants.EMAIL_REQ_CODE || resultCode == Activity.RESULT_OK) {
			// str_email is set only in freeTrialSubmitting, so a blank value means there is no
			// form submission to store.
			if(!str_email.trim().equals("")) {
				String nameOfUser = fname + " " +lname;
				FreeTrialPass ptp = new FreeTrialPass();
				ptp.setEmailOfUser(str_email.trim());
				ptp.setFreePassRequestedDate(validFrom.trim());
				ptp.setGymResultId(selectedGym.getGymResultId());
				ptp.setLocationOfGym(address.trim());
				ptp.setNameOfUser(nameOfUser.trim());
				ptp.setPhoneNumberOfUser(phone.trim());



				// Stores the pass through GymManager, so the goToNextScreen call below can load
				// it.
				GymManager gymmanager = GymManager.getInstance(getCurrentContext());
				gymmanager.insertFreePassData(ptp);

				goToNextScreen();
				Log.d("ON ACTIVITY RESULT", "Mail send Successfully");
			}
		}else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED){
			Log.d("ON ACTIVITY RESULT Feedback", "Mail Cancelled");

		}
		else {
			super.onActivityResult(requestCode,resultCode,data);
			Log.d("ON ACTIVITY RESULT Feedback", "MAIL ################");
		}
	}

	protected void trialTermsAndConditions() {
		LayoutInflater inflaters = getLayoutInflater();
		// The overlay gets tryUsPageViewId so that cancel and back press can find and remove it.
		View terms =inflaters.inflate(R.layout.try_us_dialog, mDrawerLayout, false);
		terms.setId(R.id.tryUsPageViewId);
		mDrawerLayout.addView(terms);

		isTACShown=true;
		terms.findViewById(R.id.try_us_dialog_background).setBackgroundColor(Utilities.getBackgroundColor());
		// These lookups go through the activity, which finds the overlay's views because it was
		// just added to mDrawerLayout.
		TextView gymName = (TextView)findViewById(R.id.tryUsGymName);
		TextView trialTermsCondition = (TextView)findViewById(R.id.termsText);
		TextView cancel = (TextView)findViewById(R.id.cancel);
		cancel.setTextColor(Utilities.getTitleTextColor());
		cancel.setBackgroundColor(Utilities.brandColor());
		gymName.setText(spinnerGym.getName());
		// The name and terms come from spinnerGym, the gym chosen in the spinner, not from
		// selectedGym.
		trialTermsCondition.setText(spinnerGym.getTermsAndConditions());

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isTACShown=false;
				// Clears the flag and removes the overlay, so the next back press goes home again.
				mDrawerLayout.removeView(findViewById(R.id.tryUsPageViewId));
			}
		});
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		boolean shouldGoHome = false;

		// With no overlay open it returns true and lets the base class go home; otherwise it
		// closes the overlay, clears the flag and stays.
		if(!isTACShown)
			shouldGoHome = true;
		else {
			mDrawerLayout.removeView(findViewById(R.id.tryUsPageViewId));
			isTACShown = false;
		}
		return shouldGoHome;
	}

	@Override
	public void refreshScreen() {

	}

	@Override
	public void activityInitialzation() {
		this.dialogUtils = new DialogUtils(getCurrentContext());
		socialize = new SocializeImplementation(getCurrentContext(), "");
		LayoutInflater inflaters = getLayoutInflater();
		View view =inflaters.inflate(R.layout.activity_free_try_us, mDrawerLayout, false);
		// Added at index 0, so overlays added later sit above this layout.
		mDrawerLayout.addView(view,0);
		view.findViewById(R.id.tryus_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		// The cast assumes GymManager returns an ArrayList.
		gymList = (ArrayList<Gym>) GymManager.getInstance(getCurrentContext()).getAllGymLocations();

		fName_txt= (TextView) findViewById(R.id.f_name);

		// The default spinner gym is the first location, or selectedGym when the list is empty.
		if(gymList.size()>0) {
			spinnerGym = gymList.get(0);
		}else{
			spinnerGym=selectedGym;
		}
		// With no terms for the default gym, the form's terms button is hidden.
		if(spinnerGym.getTermsAndConditions() == null || spinnerGym.getTermsAndConditions().equals("") ){
			view.findViewById(R.id.termsButton).setVisibility(View.GONE);
		}
		adapter = new TryUsSpinnerAdapter(getCurrentContext(),android.R.layout.simple_spinner_item, gymList);
		adapter.setInflater(getLayoutInflater());

		// Shows an alert on the main layout when the device is offline.
		NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this,-1, -1);
	}

	private void flurryForRequestFreePass() {
		Map<String, String> articleParams = new HashMap<String, String>();
		// Logs the gym short name, plus the location for the aggregate app.
		articleParams.put("Gym", selectedGym.getShortName());
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME!=null){
			articleParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Request trial pass", articleParams); 
	}

	private boolean validateInput(String email, String firstName, String lname,
			String phone) {
		// Checks run in order, and the first failure shows one alert and returns false. For
		// example, an empty phone with valid other fields shows the required-fields dialog, not
		// the phone format alert. Only valid fields plus a checked consent box return true.
		if (TextUtils.isEmpty(email)) 
			createAndShowDialog();
		else if (TextUtils.isEmpty(firstName)) 
			createAndShowDialog();
		else if (TextUtils.isEmpty(lname)) 
			createAndShowDialog();
		else if (TextUtils.isEmpty(phone)) 
			createAndShowDialog();
		else if (!Utilities.isValidEmail(email))
			this.dialogUtils.createOkAlert(getResources().getString(R.string.referral_enter_valid_email),"");
		else if(Utilities.isGlobalPhoneNumber(phone) == false){
			this.dialogUtils.createOkAlert(getResources().getString(R.string.enter_valid_phonenumber),"");
		}
		else {
			if (this.consentCheckbox.isChecked()) 
				return true;
			else 
				this.mDialogUtils.createOkAlert(getResources().getString(R.string.tryus_consent_alert),"");
		}
		return false;
	}

	/**
	 * The same required-fields alert serves all four empty-field checks.
	 */
	private void createAndShowDialog() {
		String title = getResources().getString(R.string.required_fields_header);
		String message = getResources().getString(R.string.required_fields_message);
		this.dialogUtils.createOkAlert(message,title);
	}	
}
