/*
 * Builds a gym's contact screen from a Gym object: a postal address, phone rows, email, website,
 * opening hours, social icons and an embedded map page. activityInitialzation inflates the layout
 * into the drawer and, when a gym with a short name is selected, calls initView, which fills every
 * view and attaches the click handlers. The address, email, website and social URLs are kept in
 * fields that the handlers read later, and some handlers rewrite them in place. Taps on the
 * address, email, website and phone numbers are logged to Flurry through logEventWithParams, and
 * the map page reads the gym's coordinates through MapWebAppInterface.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.Phone;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ContactUsActivity is showing all contact-information for specified gym.
 */
public class ContactUsActivity extends BaseSherlockActivity {

	/**
	 * Composed by initView from the street, city, state and zip, then used as the navigation
	 * target by toAddress and as the logged value for email and website taps.
	 */
	private String address = "";
	private String e_mail;
	private String web_site = "";
	private TextView gymNameText;
	private TextView phone;
	private TextView email;
	private TextView addressOverlay;
	private TextView website;
	private TextView hoursInfo;
	private WebView locationMapView;
	private ImageView facebookImage, twitterImage, youTubeImage,
			instagramImage;
	/**
	 * Copied from the gym in initView; the click handlers may prefix or trim these in place, so a
	 * second tap sees the changed value.
	 */
	private String facebook_Url, twitter_Url, youtube_url, instagram_url;
	/**
	 * Set by isUrlFound; when all four are false, the icon row and follow text are hidden.
	 */
	private boolean isFaceBookUrl = false, isTwitterUrl = false,
			isYoutubeUrl = false, isInstagramUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY = ContactUsActivity.this.getClass()
				.getName().toString();
		setCenterAlignedTitle(getResources().getString(
				R.string.title_activity_contact_us_activity));
		Utilities.currentActivity = this;
		gymManager.setRunningActivity(this);
		Utilities.redirectToNotificationsPageIfAny(this);
		// Shows an offline alert over the main layout when there is no network; the screen is
		// still built either way.
		NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1,
				-1);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		String flurryProductKey = gymConfig.getFlurry_product_key();
		// Flurry starts only when the config supplies a non-empty product key; onStop ends the
		// session through Utilities.endFlurrySession.
		if (flurryProductKey!=null && !TextUtils.isEmpty(flurryProductKey)) {
		
			new FlurryAgent.Builder()
		    .withLogEnabled(true)
		    .withLogLevel(Log.INFO)
		    .build(this, flurryProductKey);
			FlurryAgent.onStartSession(this);
			FlurryAgent.logEvent("View contact us screen");
			FlurryAgent.onPageView(); // do this in onStart		
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utilities.endFlurrySession(this);
	}

	/**
	 * The number arrives as the phone view's tag, so it can carry a trailing ",extension" part;
	 * the same string is logged as the Flurry parameter value.
	 */
	public void makeCalltoNumber(final String phoneNumber) {
		Utilities.callPhoneNumber(getCurrentContext(), phoneNumber);
		logEventWithParams(getResources().getString(R.string.contact_flurry_phone_key), phoneNumber,
				getResources().getString(R.string.contact_flurry_phone_name));
	}

	/**
	 * Log Flurry event with Parameters
	 * 
	 * @param key
	 *            Key for Flurry parameter
	 * @param value
	 *            Value for Flurry parameter
	 * @param eventName
	 *            Name of the event
	 */
	private void logEventWithParams(String key, String value, String eventName) {
		final Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(key, value);
		// Only in the aggregate app, and only when a gym name is set, is a "location" parameter
		// added so events can be told apart by gym.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
				&& GymConstants.GYM_NAME != null) {
			eventParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent(eventName, eventParams);
	}

	@Override
	public void activityInitialzation() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Inflated without attaching, then inserted into the drawer at index GymConstants.ZERO,
		// because DrawerLayout treats its first child as the main content beneath the drawers.
		View view = getLayoutInflater().inflate(
				R.layout.activity_contact_us_activity, mDrawerLayout, false);
		view.findViewById(R.id.contactus_layout).setBackgroundColor(
				Utilities.getBackgroundColor());
		mDrawerLayout.addView(view, GymConstants.ZERO);

		// initView reads many gym fields, so it runs only when a gym is selected and has a short
		// name; otherwise the layout stays unfilled.
		if (selectedGym != null && selectedGym.getShortName() != null) {
			initView(selectedGym);

		}

		Utilities.internetOn(getCurrentContext());
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	@Override
	public void refreshScreen() {
	}

	/**
	 * initialize all common view elements for contact-screen.
	 * @param TEMPgym
	 * @throws NullPointerException
	 */
	public void initView(Gym TEMPgym) throws NullPointerException {
		// Precondition: the gym and the extension of each of its phones must be non-null, since
		// trim is called on the extension without a check.
		Gym gym = TEMPgym;

		String TEMPaddress = gym.getAddress();

		// "x != null == false" parses as "(x != null) == false", so each of these checks means "x
		// is null"; the literal text "null" is treated the same as a missing value.
		if (gym.getAddress() != null == false
				|| "null"
						.equalsIgnoreCase(gym.getAddress().toString().trim()))
			TEMPaddress = "";
		else {
			address = gym.getAddress();
		}

		// Example: street "12 Main St", city "Springfield", state "IL" and zip "62701" give "12
		// Main St, Springfield, IL 62701"; a missing part adds nothing.
		if (gym.getCity() != null == false
				|| "null".equalsIgnoreCase(gym.getCity().toString().trim()))
			TEMPaddress += "";
		else
			address = TEMPaddress + ", " + gym.getCity();

		if (gym.getState() != null == false
				|| "null".equalsIgnoreCase(gym.getState().toString().trim()))
			address += "";
		else
			address += ", " + gym.getState();

		if (gym.getZip() != null == false
				|| "null".equalsIgnoreCase(gym.getZip().toString().trim()))
			address += "";
		else
			address += " " + gym.getZip();

		web_site = gym.getWebsiteUrl();
		e_mail = gym.getEmail();
		facebook_Url = gym.getFaccbookUrl();
		twitter_Url = gym.getTwitterUrl();
		youtube_url = gym.getYoutubeUrl();
		instagram_url = gym.getInstagramUrl();
		// --------------------------------------------------------------
		gymNameText = (TextView) findViewById(R.id.gymName);
		gymNameText.setText(gym.getName());
		gymNameText.setTextColor(appTextColor);
		facebookImage = (ImageView) findViewById(R.id.facebookImage);
		facebookImage.setColorFilter(gymConfig.getIconTintColor());
		twitterImage = (ImageView) findViewById(R.id.twitterImage);
		twitterImage.setColorFilter(gymConfig.getIconTintColor());
		youTubeImage = (ImageView) findViewById(R.id.youTubeImage);
		youTubeImage.setColorFilter(gymConfig.getIconTintColor());
		instagramImage = (ImageView) findViewById(R.id.instagramImage);
		instagramImage.setColorFilter(gymConfig.getIconTintColor());

		((ImageView)findViewById(R.id.hoursIcon)).setColorFilter(gymConfig.getIconTintColor());
		((ImageView)findViewById(R.id.location_icon)).setColorFilter(gymConfig.getIconTintColor());
		((ImageView)findViewById(R.id.desktopIcon)).setColorFilter(gymConfig.getIconTintColor());
		((ImageView)findViewById(R.id.emailIcon)).setColorFilter(gymConfig.getIconTintColor());
		((ImageView)findViewById(R.id.phoneIcon)).setColorFilter(gymConfig.getIconTintColor());

		hoursInfo = (TextView) findViewById(R.id.hours);
		hoursInfo.setTextColor(appTextColor);
		hoursInfo.setLinkTextColor(Utilities.brandColor());
		
		// Each call hides its icon when the URL is null, empty or "null", and returns whether a
		// link exists.
		isTwitterUrl = isUrlFound(twitter_Url, twitterImage);
		isFaceBookUrl = isUrlFound(facebook_Url, facebookImage);
		isYoutubeUrl = isUrlFound(youtube_url, youTubeImage);
		isInstagramUrl = isUrlFound(instagram_url, instagramImage);
		
		((TextView)findViewById(R.id.phonesHeader)).setTextColor(appTextColor);
		((TextView)findViewById(R.id.emailHeader)).setTextColor(appTextColor);
		((TextView)findViewById(R.id.webHeader)).setTextColor(appTextColor);
		((TextView)findViewById(R.id.hoursHeader)).setTextColor(appTextColor);
		((TextView)findViewById(R.id.address)).setTextColor(appTextColor);
		((TextView)findViewById(R.id.contactHeader)).setTextColor(appTextColor);

		((TextView)findViewById(R.id.followText)).setTextColor(appTextColor);
		
		TextView folloWText = (TextView)findViewById(R.id.followText);
		
		// The follow text is hidden along with the icon row only when no social link is present.
		if (!isFaceBookUrl && !isTwitterUrl && !isYoutubeUrl
				&& !isInstagramUrl) {
			findViewById(R.id.iconRow).setVisibility(View.GONE);
			folloWText.setVisibility(View.GONE);
		}else{
			findViewById(R.id.iconRow).setVisibility(View.VISIBLE);
		}
		
		// explicitly set text of follow us part of app
		if(GymConstants.CITY_OF_EDMONTON.equalsIgnoreCase(gymConfig.getCurrentChainName()))
		{
			folloWText.setText(this.getResources().getString(R.string.contact_us_like));
		}else{
			folloWText.setText(this.getResources().getString(R.string.contact_us_follow));
		}
		
		
		email = (TextView) findViewById(R.id.email);
		website = (TextView) findViewById(R.id.website);
		addressOverlay = (TextView) findViewById(R.id.textOverlay);
		locationMapView = (WebView) findViewById(R.id.location_map_view);
		email.setTextColor(appTextColor);
		website.setTextColor(appTextColor);
		// logic for hours
		if (gym.getHours() != null == false
				|| gym.getHours().equalsIgnoreCase("null")
				|| TextUtils.isEmpty(gym.getHours())) {
			hoursInfo.setVisibility(View.GONE);
			findViewById(R.id.hours_layout).setVisibility(View.GONE);
		} else {
			hoursInfo.setText(gym.getHours());
		}
		// Turns web addresses in the hours text into tappable links, drawn in the brand color set
		// above.
		Linkify.addLinks(hoursInfo, Linkify.WEB_URLS);
		// logic for email
		if (e_mail != null == false || TextUtils.isEmpty(e_mail)
				|| e_mail.equalsIgnoreCase("null"))
			findViewById(R.id.contact_email_lay).setVisibility(View.GONE);
		// logic for web-site
		if (web_site != null == false || TextUtils.isEmpty(web_site)
				|| web_site.equalsIgnoreCase("null"))
			findViewById(R.id.contact_web_lay).setVisibility(View.GONE);

		email.setText(e_mail);
		email.setTextColor(Utilities.brandColor());
		website.setText(web_site);
		website.setTextColor(Utilities.brandColor());
		addressOverlay.setText(address);
		locationMapView.clearHistory();
		// The map page is loaded from GymConstants.MAPURL; it reads the gym's position through the
		// "GoogleMapview" JavaScript bridge added below.
		locationMapView.loadUrl(GymConstants.MAPURL);
		locationMapView.getSettings().setJavaScriptEnabled(true);
		locationMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views such as the drawer or a scroll container from taking over the
				// gesture, so the map can be panned; returning false lets the WebView still handle
				// the touch.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				v.performClick();
				return false;
			}
		});

		locationMapView.addJavascriptInterface(new MapWebAppInterface(
				getCurrentContext(), gym), "GoogleMapview");

		// Keeps navigation inside this WebView and fetches each new URL with no-cache headers;
		// returning true stops the system from handing the link to another app.
		locationMapView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				Map<String, String> noCacheHeaders = new HashMap<String, String>(
						GymConstants.TWO);
				noCacheHeaders.put("Pragma", "no-cache");
				noCacheHeaders.put("Cache-Control", "no-cache");
				view.loadUrl(urlNewString, noCacheHeaders);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A progress indicator shows from the start of each page load until onPageFinished
				// hides it.
				findViewById(R.id.contact_map_view_progress).setVisibility(
						View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.clearCache(true);

				findViewById(R.id.contact_map_view_progress).setVisibility(
						View.GONE);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// History is cleared on every resource load, so the map WebView never gathers
				// back-navigation entries.
				view.clearHistory();
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// creating phone number view

		List<Phone> phones = gym.getPhones();
		try {
			if (phones != null == false
					|| GymConstants.ZERO == phones.size())
				phones = gym.getPhones();
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, "init Contact page readPhonesForGym",
					e.getMessage());

		}
		LinearLayout phoneNumberMainLayout = (LinearLayout) findViewById(R.id.mainTelephone_layout);
		// Builds one horizontal row per phone: a department title view and a brand-colored number
		// view, both tagged with the dialable string and both calling through phoneClickListener.
		if (phones != null == true && phones.size() > GymConstants.ZERO) {
			for (int i = GymConstants.ZERO; i < phones.size(); i++) {
				LinearLayout phoneNumberRow = getLinearLayout();

				Phone phoneObj = phones.get(i);
				String extension = phoneObj.getExtension();
				String title = phoneObj.getDepartmentName() + ": ";
				String number = "" + phoneObj.getPhoneNumber();
				// Example: phone number "5551234,22" with an empty extension splits into number
				// "5551234" and extension "22", shown as "5551234 <extension label> 22"; with
				// extension "22" and no comma the same text results.
				if (!extension.trim().equals("") || number.contains(",")) {
					if (number.contains(",")) {
						String[] extenstionString = number.split(",");
						number = extenstionString[0].toString();
						extension = extenstionString[1].toString();
					}
					number = number + " "
							+ getResources().getString(R.string.phone_extension)
							+ " " + extension;
				}
				// The tag holds the raw number plus ",extension" when an extension is set, and
				// that is the string later passed to makeCalltoNumber.
				String tagText = phoneObj.getPhoneNumber();
				if (!phoneObj.getExtension().trim().equals(""))
					tagText += ","+ phoneObj.getExtension().toString();

				TextView phoneTitleText = getDynamicTextView(tagText);
				phoneTitleText.setText(title);
				TextView phoneNumberText = getBrandColorTextView(tagText);
				phoneNumberText.setText(number);

				phoneNumberRow.addView(phoneTitleText);
				phoneNumberRow.addView(phoneNumberText,
						new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				phoneNumberMainLayout.addView(phoneNumberRow);
			}
			// phone is the field that getDynamicTextView overwrites on each call, so here it
			// refers to the title view of the last row.
			phone.setTextColor(appTextColor);
		} else {
			// With no phones, the whole telephone block, header included, is removed.
			findViewById(R.id.mainTelephone_layout_top).setVisibility(
					View.GONE);
		}

		addressOverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("overlay", "in onclick");
				toAddress();
			}
		});

		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gym email is the recipient and the message body is empty; the first argument
				// is not used inside eMail.
				eMail(address, e_mail, "");
			}
		});

		website.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getCurrentContext())) {

					Log.d("Website", "website -------------------" + web_site);
					if (!web_site.toString().trim().equalsIgnoreCase("")) {
						if (!web_site.contains("http"))
							web_site = "http:////" + web_site;
						Utilities.openWebsiteInFullBrowser(web_site,
								getCurrentContext());
					}
					logEventWithParams(getResources().getString(R.string.contact_flurry_website_key), address,
							getResources().getString(R.string.contact_flurry_website_name));
				}
			}
		});

		facebookImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getCurrentContext())) {
					try {
						// Spaces are removed only when a prefix is added; a URL that already
						// contains "http" opens unchanged. Failures, including a null URL, go to
						// Crashlytics instead of crashing.
						if (!"".equalsIgnoreCase(facebook_Url.toString()
								.trim())) {
							if (!facebook_Url.contains("http")) {

								facebook_Url = facebook_Url.replace(" ", "");
								facebook_Url = "http:////" + facebook_Url;
							}

							Utilities.openWebsiteInFullBrowser(facebook_Url,
									getCurrentContext());

						}
					} catch (Exception e) {
						Crashlytics.log(Log.ERROR,
								"facebook_Url Contact Screen facebook_Url ",
								e.getMessage());
					}

				}
			}
		});
		twitterImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getCurrentContext())) {
					try {
						if (!"".equalsIgnoreCase(twitter_Url.toString().trim())) {
							if (!twitter_Url.contains("http")) {
								twitter_Url = "http:////" + twitter_Url;
							}

							Utilities.openWebsiteInFullBrowser(twitter_Url,
									getCurrentContext());

						}
					} catch (Exception e) {
						Crashlytics.log(Log.ERROR,
								"twitter_Url Contact Screen twitter_Url ",
								e.getMessage());

					}

				}
			}
		});

		instagramImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Utilities.internetOn(getCurrentContext())) {
					try {
						if (!"".equalsIgnoreCase(instagram_url.toString()
								.trim())) {
							if (!instagram_url.contains("http")) {
								instagram_url = "http:////" + instagram_url;
							}

							Utilities.openWebsiteInFullBrowser(instagram_url,
									getCurrentContext());
						}
					} catch (Exception e) {
						Crashlytics.log(Log.ERROR,
								"instagram_url Contact Screen instagram_url ",
								e.getMessage());
					}
				}
			}
		});

		youTubeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getCurrentContext())) {
					try {
						// When YouTube is enabled in the config, a non-empty URL opens the in-app
						// YoutubeActivity and this screen finishes; otherwise "/user" is removed
						// from the URL and it opens in the browser, e.g. ".../user/somechannel"
						// becomes ".../somechannel".
						if ("".equalsIgnoreCase(youtube_url.toString().trim())
								|| gymConfig.isYoutube_enabled()) {
							if (!youtube_url.toString().trim()
									.equalsIgnoreCase("")) {
								Intent activity = new Intent(
										ContactUsActivity.this,
										YoutubeActivity.class);

								ContactUsActivity.this.startActivity(activity);
								ContactUsActivity.this.finish();
							}
						} else if (!"".equalsIgnoreCase(youtube_url.toString()
								.trim())) {

							if (youtube_url.contains("/user")) {
								youtube_url = youtube_url.replace("/user", "");
							}
							Utilities.openWebsiteInFullBrowser(youtube_url,
									getCurrentContext());
						}

					} catch (Exception e) {

						Crashlytics.log(Log.ERROR,
								"youtube url Contact Screen youtube url ",
								e.getMessage());
					}

				}
			}
		});

	}

	/**
	 * Creates one phone row as a horizontal container with no padding, into which title and number
	 * views are added.
	 */
	private LinearLayout getLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(LLParams);
		return linearLayout;
	}

	/**
	 * Assigns the phone field as well as returning the view, which is why the field ends up
	 * pointing to the last row's title.
	 */
	private TextView getDynamicTextView(String tagText) {
		phone = new TextView(getCurrentContext());

		phone.setTextColor(appTextColor);
		phone.setClickable(true);
		phone.setOnClickListener(phoneClickListener);
		phone.setTag(tagText);
		phone.setPadding(0, 0, 0, 0);
		return phone;
	}

	/**
	 * The local variable shadows the phone field, so building the number view leaves the field
	 * untouched.
	 */
	private TextView getBrandColorTextView(String tagText) {
		TextView phone = new TextView(getCurrentContext());

		phone.setTextColor(Utilities.brandColor());
		phone.setClickable(true);
		phone.setOnClickListener(phoneClickListener);
		phone.setTag(tagText);
		phone.setPadding(0, 0, 0, 0);
		return phone;
	}

	protected final void goToWebsite(String weburl) {
		Utilities.openWebsiteInFullBrowser(weburl, getCurrentContext());
	}

	/**
	 * Shared by every phone title and number view; the dialable string comes from the tapped
	 * view's tag.
	 */
	View.OnClickListener phoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phoneNumber = v.getTag().toString();
			makeCalltoNumber(phoneNumber);
		}
	};

	/**
	 * The url.toString() call runs only after the null check has failed, so a null URL returns
	 * false without an exception.
	 */
	private boolean isUrlFound(String url, ImageView followUsImageView) {

		if (url != null == false || TextUtils.isEmpty(url)
				|| "null".equalsIgnoreCase(url.toString().trim())) {
			followUsImageView.setVisibility(View.GONE);
			return false;
		} else {
			followUsImageView.setVisibility(View.VISIBLE);
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	protected void toAddress() {
		// Navigation and email both require a connection as reported by Utilities.internetOn;
		// otherwise the tap does nothing.
		if (Utilities.internetOn(getCurrentContext())) {
			try {

				// build the navigation uri locally so repeated taps don't re-prefix the address
				String navigationAddress = address.replace(" ", "+");
				navigationAddress = "google.navigation:q=" + navigationAddress;
				Utilities.startIntent(getCurrentContext(), navigationAddress,
						Intent.ACTION_VIEW);
				
				logEventWithParams(getResources().getString(R.string.contact_flurry_address_key), navigationAddress,
						getResources().getString(R.string.contact_flurry_address_name));
				
			} catch (Exception e) {
				Crashlytics.log(Log.ERROR, "toAddress Contact Screen  ",
						e.getMessage());
			}
		}
	}

	private void eMail(String gymName, String feedback_address, String message) {
		if (Utilities.internetOn(getCurrentContext())) {
			try {
				// Errors from sendMail, such as having no mail app, are logged to Crashlytics
				// rather than thrown.
				Utilities.sendMail(getCurrentContext(), "", feedback_address,
						message, "", GymConstants.EMAIL_REQ_CODE);
				logEventWithParams(getResources().getString(R.string.contact_flurry_email_key), address,
						getResources().getString(R.string.contact_flurry_email_name));
			} catch (Exception e) {
				Crashlytics.log(Log.ERROR,
						"sendMail BookItActivity ActivityNotFoundException ",
						e.getMessage());
			}
		}
	}

	public class MapWebAppInterface {
		private Gym contactGym;

		/** Instantiate the interface with the gym shown on the map */
		public MapWebAppInterface(Context c, Gym gym) {
			// Only the gym is kept; the context argument is not stored.
			this.contactGym = gym;
		}

		/**
		 * Gym coordinates and name exposed to the map page
		 */
		@JavascriptInterface
		public String getLatitude() {
			return this.contactGym.getLatitude();
		}

		@JavascriptInterface
		public String getLongitude() {
			return this.contactGym.getLongitude();
		}

		@JavascriptInterface
		public String getShortName() {
			return this.contactGym.getShortName();
		}

	}

}
