/*
 * Shows the bookable services of the selected gym as rows of contact buttons. onCreate builds the
 * title and calls LoadingBookitData, which asks GetBookableServices for the gym's services. The
 * nested observer stores the result in bookitList and calls createBookitButtons. That method
 * builds one labelled row per service with website, email and call buttons for the fields that
 * have values, or shows a placeholder message when there is nothing to list. A click passes the
 * button's tagged BookIt to loadWebSite, sendMail or callPhone and logs a Flurry event; the Flurry
 * session opens in onStart only when a product key is configured and is ended in onStop.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.BookIt;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.service.GetBookableServices;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BookItActivity extends BaseSherlockActivity {
    /**
     * Holds the services delivered by the observer; it stays null until then, and
     * createBookitButtons treats null and an empty list alike by showing the placeholder.
     */
    private List<BookIt> bookitList;
    private DialogUtils dialogUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Stores this activity's class name in GymManager's static field.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // The title is prefixed with a gym name only when a selected gym has a short name and the
        // config holds more than one gym. For example, a short name "Central" gives "Central "
        // followed by the title string; an aggregate app with the single-gym chain flag uses
        // GYM_NAME instead.
        if (selectedGym != null && selectedGym.getShortName() != null && !GymConfig.getInstance().isOnlyOneGym()) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.title_activity_book_it_activity);
            } else {
                secondTitle = selectedGym.getShortName() + " " + getResources().getString(R.string.title_activity_book_it_activity);
            }
        } else {
            secondTitle = getResources().getString(R.string.title_activity_book_it_activity);

        }
        setTitle();
        gymManager.setRunningActivity(this);
        // Starts the request; the buttons are built later, when the service notifies
        // GetBookableServicesHandler.
        LoadingBookitData();
        Utilities.redirectToNotificationsPageIfAny(this);
        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);

    }


    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = GymConfig.getInstance().getFlurry_product_key();
        // Initialises Flurry and logs the screen view only for a non-empty product key, so with no
        // key no session is started here.
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO)
                    .build(this, flurryKey);
            FlurryAgent.onStartSession(this);
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("View bookIt screen");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session opened in onStart.
        Utilities.endFlurrySession(this);

    }

    public void LoadingBookitData() {
        // The dialog helper is created with the current context before the request is sent.
        dialogUtils = new DialogUtils(getCurrentContext());
        getBookItDataFromAPI();

    }

    /**
     * Swaps the button area for a themed message, used when there are no services to show.
     */
    private void displayPlaceholderLayout() {


        String message = getResources().getString(R.string.bookit_no_data);
        findViewById(R.id.bookIt_top_layout).setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.placeholder_frame);
        frameLayout.setBackgroundColor(Utilities.getBackgroundColor());
        frameLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.textview_placeholder);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(GymConfig.getInstance().getTheme_text_color());
        textView.setText(message);

    }

    /**
     * Reverses displayPlaceholderLayout so the button area is visible and the placeholder frame is
     * gone.
     */
    private void hidePlaceholderLayout() {
        findViewById(R.id.bookIt_top_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.placeholder_frame).setVisibility(View.GONE);
    }

    private void getBookItDataFromAPI() {
        // selectedGym must be non-null here, since it is dereferenced without a check.
        String gymResultId = selectedGym.getGymResultId();
        // A null or empty result id on the selected gym falls back to the gym saved in
        // preferences.
        if (gymResultId == null || gymResultId.equals("")) {
            gymResultId = Preferences.getSelectedGymFromPreference(this).getGymResultId();
        }
        GetBookableServices gymContactInfoService = new GetBookableServices(this);
        // Clears any observers this instance already holds so the handler added below is the only
        // one notified.
        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        GetBookableServicesHandler getBookableServicesHandler = new GetBookableServicesHandler();
        gymContactInfoService.addObserver(getBookableServicesHandler);
        gymContactInfoService.getBookableServices(gymResultId);
    }

    /**
     * The layout parameter objects are shared by every label and row; each button has weight 1 in
     * a row whose weight sum is 3, so up to three buttons share the width equally, always in the
     * order website, email, call.
     */
    public void createBookitButtons() {
        if (bookitList != null && bookitList.size() > 0) {
            hidePlaceholderLayout();
            LinearLayout bookItlayout = (LinearLayout) findViewById(R.id.bookItLayout);
            LinearLayout.LayoutParams mainlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams buttonlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainlayoutParams.setMargins(0, 15, 0, 0);
            buttonlayoutParams.setMargins(15, 10, 15, 20);
            buttonlayoutParams.weight = 1.0f;

            for (int i = 0; i < bookitList.size(); i++) {


                TextView serviceNameTextView = new TextView(getCurrentContext());
                // Labels get ids 0 to n-1, matching their index in bookitList.
                serviceNameTextView.setId(i);
                serviceNameTextView.setTextColor(appTextColor);
                serviceNameTextView.setTypeface(ResourcesCompat.getFont(this, R.font.migym_font), Typeface.BOLD);
                serviceNameTextView.setLayoutParams(mainlayoutParams);
                serviceNameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                serviceNameTextView.setText(bookitList.get(i).getName());
                bookItlayout.addView(serviceNameTextView);
                String webID = bookitList.get(i).getWebId();
                String emailID = bookitList.get(i).getEmailId();
                String phoneNum = bookitList.get(i).getPhoneNumber();

                LinearLayout buttonlayout = new LinearLayout(this);
                buttonlayout.setWeightSum(3f);
                // A service with none of the three contact fields gets no row, and the label just
                // added is removed. For example, web "", email null and phone "" leave nothing on
                // screen for that service.
                if ((webID == null || TextUtils.isEmpty(webID)) && (emailID == null || TextUtils.isEmpty(emailID)) && (phoneNum == null || TextUtils.isEmpty(phoneNum))) {
                    bookItlayout.removeView(serviceNameTextView);
                } else {
                    buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
                    buttonlayout.setGravity(Gravity.CENTER);
                    buttonlayout.setLayoutParams(mainlayoutParams);
                    bookItlayout.addView(buttonlayout);
                    if (webID != null && !TextUtils.isEmpty(webID)) {
                        final MiGymButton webButton = new MiGymButton(getCurrentContext());
                        webButton.setText(getResources().getString(R.string.bookit_website));
                        webButton.setPadding(2, 2, 2, 2);
                        webButton.setTypeface(ResourcesCompat.getFont(this, R.font.migym_font), Typeface.BOLD);
                        webButton.setLayoutParams(buttonlayoutParams);
                        // The button's tag carries the BookIt, so the click handler reads the
                        // service from the view rather than from the loop index.
                        webButton.setTag(bookitList.get(i));
                        webButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadWebSite((BookIt) v.getTag());
                                // Passes the button's label both as the event and as the contact
                                // channel, since the text was set from the same resource string.
                                flurryForBookit(webButton.getText().toString(), getResources().getString(R.string.bookit_website));
                            }
                        });


                        buttonlayout.addView(webButton);

                    }
                    if (emailID != null && !TextUtils.isEmpty(emailID)) {
                        final MiGymButton emailButton = new MiGymButton(getCurrentContext());
                        emailButton.setText(getResources().getString(R.string.bookit_email));
                        emailButton.setPadding(2, 2, 2, 2);
                        emailButton.setTypeface(ResourcesCompat.getFont(this, R.font.migym_font), Typeface.BOLD);
                        emailButton.setLayoutParams(buttonlayoutParams);
                        emailButton.setTag(bookitList.get(i));
                        emailButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                sendMail((BookIt) v.getTag());
                                flurryForBookit(emailButton.getText().toString(), getResources().getString(R.string.bookit_email));
                            }
                        });
                        buttonlayout.addView(emailButton);

                    }
                    if (phoneNum != null && !TextUtils.isEmpty(phoneNum)) {
                        final MiGymButton callButton = new MiGymButton(getCurrentContext());
                        callButton.setText(getResources().getString(R.string.bookit_call));
                        callButton.setPadding(2, 2, 2, 2);
                        callButton.setTypeface(ResourcesCompat.getFont(this, R.font.migym_font), Typeface.BOLD);
                        callButton.setLayoutParams(buttonlayoutParams);
                        callButton.setTag(bookitList.get(i));
                        callButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                callPhone((BookIt) v.getTag());
                                flurryForBookit(callButton.getText().toString(), getResources().getString(R.string.bookit_call));
                            }
                        });
                        buttonlayout.addView(callButton);
                    }
                }
            }
        } else {
            displayPlaceholderLayout();
        }
    }

    /**
     * Builds the parameters for the "Book event" Flurry log; a location entry is added only for
     * the aggregate app when GYM_NAME is set.
     */
    private void flurryForBookit(String selectedButton, String contact) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Event", selectedButton);
        articleParams.put("Contact via", contact);
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            articleParams.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Book event", articleParams);
    }


    private void sendMail(BookIt bookitData) {
        isLoadingExternalApplication = true;
        // The mail body is built from the subject and team resource strings around the app name;
        // the service name becomes the mail subject.
        String subject = getResources().getString(R.string.bookit_mail_subject) + " " + getResources().getString(R.string.app_name) + getResources().getString(R.string.bookit_team);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The empty-string concatenation turns the id into a string, so a null id would become the
        // text "null".
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"" + bookitData.getEmailId()});
        i.putExtra(Intent.EXTRA_SUBJECT, bookitData.getName());
        i.putExtra(Intent.EXTRA_TEXT, subject);
        // When no app can handle the chooser, the failure is only logged to Crashlytics and the
        // user stays on this screen.
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.ERROR, "sendMail BookItActivity ActivityNotFoundException ", e.getMessage());

        }

    }

    private void loadWebSite(BookIt bookItData) {
        isLoadingExternalApplication = true;
        String url = bookItData.getWebId();
        if (!url.contains("http")) {
            url = "http://" + url;
        }
        Utilities.openWebsiteInFullBrowser(url, getCurrentContext());
    }

    private void callPhone(BookIt bookItData) {
        Utilities.callPhoneNumber(getCurrentContext(), bookItData.getPhoneNumber());
        isLoadingExternalApplication = true;
    }

    /**
     * Receives the result of GetBookableServices and rebuilds the screen from it.
     */
    private class GetBookableServicesHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // This if has no braces and guards the whole try statement, so a finishing activity
            // gets no update.
            if (!BookItActivity.this.isFinishing())

                try {
                    // Only a List result is stored; any other value leaves bookitList as it was.
                    if (data instanceof List) {
                        bookitList = (List<BookIt>) data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not storing the result threw, so a failed or non-list result
                    // with no earlier list still ends with the placeholder shown.
                    createBookitButtons();
                }

        }
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void activityInitialzation() {
        // Inflates the screen without attaching it, then adds it at index 0 so it becomes the
        // drawer layout's first child.
        View v = getLayoutInflater().inflate(R.layout.activity_book_it_activity, mDrawerLayout, false);
        mDrawerLayout.addView(v, 0);
        // Gives the top area the configured background colour, the same colour the placeholder
        // frame uses.
        v.findViewById(R.id.bookIt_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
    }


    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
