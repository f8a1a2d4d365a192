/*
 * Shows a gym's stored promotions as a swipeable pager of images with page dots, arrow buttons, a
 * caption and an action button whose label and action depend on the promotion's target (phone,
 * email, monetary value or website). Promotions are read from preferences into selectedGym, and
 * their image URLs feed the pager adapter. Page changes update currentIndex, which the button,
 * arrows, share and purchase paths all read. On creation it checks the server for a pending
 * promotion purchase and may jump straight to the completed-purchase screen, while Flurry records
 * views, actions and how many pages were seen.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.TransactionManager;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.Transaction;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.PagerContainer;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.adapters.PromoViewPagerAdapter;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionsActivity extends BaseSherlockActivity {
    /**
     * Share images are loaded by Glide with fitCenter into a box of this width and the height
     * below, so a larger source is scaled down to fit within it.
     */
    private static final int PROMOTION_SHARE_IMAGE_WIDTH = 700;
    private static final int PROMOTION_SHARE_IMAGE_HEIGHT = 700;
    private ViewPager awesomePager;

    private List<String> imageURLs = null;

    /**
     * Wraps the ViewPager; the pager itself is taken from it in addPagerAdapter, so this must be
     * found before that method runs.
     */
    private PagerContainer pageContainer;
    private float pageMargin;
    private int numOfPromos = GymConstants.ZERO;
    private int currentIndex = GymConstants.ZERO;
    /**
     * Set in onPageSelected to the selected position plus GymConstants.ONE and compared with
     * numOfPromos in onStop.
     */
    private int maxIndex = GymConstants.ONE;
    /**
     * Serves both as the SharedPreferences file name and as the key inside it that holds the saved
     * page index.
     */
    private final String CURRENT_INDEX = "currentIndex";
    private MiGymButton promotionTargetButton;
    private LinearLayout.LayoutParams buttonParams;
    private List<ImageView> dots;
    private LinearLayout dotsLayout;
    private TextView promotionText;
    private ImageView navigate_after, navigate_before;
    private List<Promotion> promotionsDatas;
    private String promotionUrl;
    /**
     * Keys are pager positions recorded in onPageSelected; its size is the viewed-page count
     * reported to Flurry in flurryForViewedPromotions.
     */
    private HashMap<Integer, Integer> viewedImagesMap;
    private DrawerLayout mDrawerLayout;
    private SocializeImplementation socializeAlert;
    /**
     * Used both as the request code for the purchase screen and as the result code this activity
     * returns to its own caller.
     */
    private final int FINISH_REQUEST_CODE = 9;

    private Bitmap downloadedBitmap = null;
    /**
     * Separate from the base class's progressDialog; this one is only used while the share image
     * downloads.
     */
    private ProgressDialog mProgressDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.init(this);

        // Records this activity as the open one on the shared GymManager before any views or data
        // are set up.
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
        // Relies on the views bound in activityInitialzation (promotionTargetButton, dotsLayout,
        // promotionText), so those must be set before this call.
        initViews();
        // Runs after initViews, so goToCompletedPurchase can read promotionsDatas at currentIndex
        // if a stored purchase is found.
        checkForExistingPurchase();
        socializeAlert = new SocializeImplementation(getCurrentContext(), "");
        Utilities.redirectToNotificationsPageIfAny(this);

        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
    }


    private void initViews() {
        gymManager.setRunningActivity(this);
        pageMargin = getResources().getDimension(R.dimen.viewpager_margin_dimen);
        // loadPromotions runs before viewedImagesMap is created below, so on this first load
        // addPagerAdapter skips its map entry.
        loadPromotions();

        viewedImagesMap = new HashMap<>();
        // With at least one promotion, the action button is shown or hidden for the starting
        // index; with none, the title is set with no menu icon, so there is nothing to share.
        if (promotionsDatas != null && GymConstants.ZERO != promotionsDatas.size()) {
            String currentTarget = getCurrentTarget(currentIndex);
            if (currentTarget != null && GymConstants.ZERO != currentTarget.trim().length()) {
                createButtonForPromotions(currentTarget);

            } else {
                promotionTargetButton.setVisibility(View.GONE);
            }
        } else {
            setTitleWithMenu(null, "");
        }
    }

    /**
     * Builds the layout params once, with wrap-content size and a 10-pixel margin on each side,
     * and reuses them on later calls.
     */
    private void setButtonParams() {
        if (buttonParams == null) {
            buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(10, 10, 10, 10);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = GymConfig.getInstance().getFlurry_product_key();
        // Analytics run only when the gym config has a Flurry key; without one no session is
        // started here.
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            builder.withLogEnabled(true).withLogLevel(Log.INFO).build(this, flurryKey);
            FlurryAgent.onStartSession(this);
            Map<String, String> params = new HashMap<>();
            // The location parameter is added only in the aggregate app build and only when a gym
            // name is known, a rule every Flurry event in this class follows.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
                params.put("location", GymConstants.GYM_NAME);
            }
            FlurryAgent.logEvent("View promotions screen", params);
            FlurryAgent.onPageView();

        }

    }

    @Override
    protected void onStop() {
        Map<String, String> params = new HashMap<>();

        if (maxIndex == numOfPromos)
            params.put("promo viewed", "all");

        else {
            for (int i = GymConstants.ZERO; i < maxIndex; i++)
                params.put("promo viewed", i + " of " + numOfPromos);

        }

        // Reports how many distinct pages were viewed before the session is closed on the next
        // line.
        flurryForViewedPromotions();
        Utilities.endFlurrySession(this);

        super.onStop();
    }

    /**
     * Reloads the gym's promotions from preferences and rebuilds the pager; when the list is null
     * or empty it hides the pager and button and shows a themed "no promotions" placeholder
     * instead.
     */
    private void loadPromotions() {
        try {
            gymManager.readPromotionsForGymFromPreference(selectedGym);
            promotionsDatas = selectedGym.getPromotions();
            searchForPromotions_url();
            if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO) {
                // Overwrites the value addPagerAdapter already set from imageURLs; both equal the
                // list size when every promotion was added.
                numOfPromos = promotionsDatas.size();
            } else {
                findViewById(R.id.promotion_target_button).setVisibility(View.GONE);
                findViewById(R.id.relativePromo).setVisibility(View.GONE);
                FrameLayout placeholderLayout = (FrameLayout) findViewById(R.id.placeholder_frame);
                placeholderLayout.setBackgroundColor(Utilities.getBackgroundColor());
                placeholderLayout.setVisibility(View.VISIBLE);
                TextView placeholderTextview = (TextView) findViewById(R.id.textview_placeholder);
                placeholderTextview.setVisibility(View.VISIBLE);
                placeholderTextview.setTextColor(GymConfig.getInstance().getTheme_text_color());
                placeholderTextview.setText(getResources().getString(R.string.no_promotion_available));
            }
        } catch (Exception e) {
            // Any exception, including one thrown while building the placeholder, is only logged,
            // leaving the screen as far as it got.
            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity loadPromotions", e.getMessage());
        }
    }


    /**
     * Collects one image URL per promotion, reads back the saved page index and builds the pager
     * adapter from the URLs.
     */
    private void searchForPromotions_url() {
        pageContainer = (PagerContainer) findViewById(R.id.pagerContainer);
        promotionsDatas = selectedGym.getPromotions();
        imageURLs = new ArrayList<>();
        imageURLs.clear();
        try {
            searchForPromotions_Images(promotionsDatas);
            // searchForPromotions_Images has just written GymConstants.ZERO under this key if it
            // existed, so when the key is present currentIndex always comes back as that value
            // here.
            SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
            if (indexPrefs.contains(CURRENT_INDEX))
                currentIndex = indexPrefs.getInt(CURRENT_INDEX, GymConstants.ZERO);

            addPagerAdapter();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity searchForPromotions_url", e.getMessage());
        }
    }

    /**
     * Sets up the pager so neighbouring pages peek in: 40-pixel side padding with clipToPadding
     * off draws the adjacent pages inside the padding, and the offscreen limit equal to the page
     * count keeps every page alive instead of recreating it on swipe.
     */
    private void addPagerAdapter() {
        PromoViewPagerAdapter pagerAdapter = new PromoViewPagerAdapter(this, imageURLs);
        awesomePager = pageContainer.getViewPager();
        numOfPromos = imageURLs.size();
        awesomePager.setOffscreenPageLimit(numOfPromos);
        awesomePager.setPadding(40, GymConstants.ZERO, 40, GymConstants.ZERO);
        awesomePager.setClipToPadding(false);
        awesomePager.setClipChildren(false);
        awesomePager.setPageMargin(Math.round(pageMargin));
        awesomePager.setAdapter(pagerAdapter);
        // The map is null on the first load from initViews and exists on later loads such as
        // refreshScreen, so the entry is added only then.
        if (viewedImagesMap != null)
            viewedImagesMap.put(GymConstants.ONE, GymConstants.ONE);

        pagerListener();
        addDots();
        // An empty list makes get(0) throw here; the exception is caught and logged by
        // searchForPromotions_url, leaving the caption unset.
        if (promotionsDatas != null)
            promotionText.setText(promotionsDatas.get(0).getPromoText());

    }

    /**
     * Rebuilds one dot per promotion after clearing the layout, with the first dot selected;
     * selectDot relies on dots holding exactly numOfPromos entries in page order.
     */
    public void addDots() {
        dots = new ArrayList<>();
        dotsLayout.removeAllViews();
        for (int i = GymConstants.ZERO; i < numOfPromos; i++) {
            ImageView dot = new ImageView(this);
            if (i == GymConstants.ZERO)
                dot.setImageDrawable(Utilities.getDrawable(this, R.drawable.pager_dot_selected));
            else
                dot.setImageDrawable(Utilities.getDrawable(this, R.drawable.pager_dot_un_selected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }
    }

    private void pagerListener() {
        // On any touch the action button is re-evaluated for the current index; returning false
        // leaves the event to the ViewPager, so swiping still works.
        awesomePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String currentTarget = getCurrentTarget(currentIndex);
                if (currentTarget != null && currentTarget.trim().length() != GymConstants.ZERO)
                    createButtonForPromotions(currentTarget);
                else
                    promotionTargetButton.setVisibility(View.GONE);

                return false;
            }
        });
        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // currentIndex becomes the single source of the current page for the button,
                // arrows, share and purchase paths.
                currentIndex = pos;
                selectDot(pos);
                int currentPageNum = pos + GymConstants.ONE;
                // currentIndex was just set to pos, so this comparison holds on every call and
                // maxIndex becomes pos plus GymConstants.ONE, e.g. selecting position 2 sets it to
                // 3.
                if (currentIndex < currentPageNum)
                    maxIndex = currentPageNum;

                Log.d("onpage", "index " + pos);
                String currentTarget = getCurrentTarget(pos);
                if (currentTarget != null && GymConstants.ZERO != currentTarget.trim().length()) {
                    createButtonForPromotions(currentTarget);
                    Log.d("button", "on page selected target: " + currentTarget);

                } else {
                    promotionTargetButton.setVisibility(View.GONE);
                }
                // Using the position as key counts each page once however many times it is
                // revisited; in a five-page pager, selecting positions 1, 3 and 1 again leaves two
                // entries.
                if (!viewedImagesMap.containsKey(pos))
                    viewedImagesMap.put(pos, pos);


                // promotionUrl is kept in step with the page so the act-on-promotion events log
                // the image of the page in view.
                promotionUrl = promotionsDatas.get(pos).getPromotionUrl();
                promotionText.setText(promotionsDatas.get(pos).getPromoText());
                Log.d("promotionUrl", promotionUrl);
            }

            @Override
            public void onPageScrollStateChanged(int arg) {

            }
        });
    }

    /**
     * Sets the selected drawable on the dot at idx and the unselected drawable on all others; an
     * idx outside the dot range just leaves every dot unselected.
     */
    private void selectDot(int idx) {
        getResources();
        for (int i = 0; i < numOfPromos; i++) {
            int drawableId;

            if (i == idx)
                drawableId = R.drawable.pager_dot_selected;
            else
                drawableId = R.drawable.pager_dot_un_selected;

            Drawable drawable = Utilities.getDrawable(this, drawableId);

            dots.get(i).setImageDrawable(drawable);
        }
    }

    private void flurryDataForActOnPromotion(String contactVia, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("promotions", url);
        params.put("Contact via", contactVia);
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null)
            params.put("location", GymConstants.GYM_NAME);

        FlurryAgent.logEvent("Act on promotion", params);
    }

    /**
     * Reports "all" when the number of distinct viewed pages equals numOfPromos, otherwise e.g. "2
     * of 5"; if the map was never created the count is sent as "1".
     */
    private void flurryForViewedPromotions() {
        String flurryMessage = "1";
        int maxPageCount = numOfPromos;
        Map<String, String> params = new HashMap<>();
        if (viewedImagesMap != null) {
            if (viewedImagesMap.size() == maxPageCount) {
                flurryMessage = "all";
            } else
                flurryMessage = viewedImagesMap.size() + " of " + numOfPromos;

        }
        params.put("count", flurryMessage);
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null)
            params.put("location", GymConstants.GYM_NAME);

        FlurryAgent.logEvent("View other promotions", params);
    }

    /**
     * Returns "" when there are no promotions; otherwise it returns the promotion's target, which
     * may be null, so callers check for null before trimming.
     */
    private String getCurrentTarget(int currentIndex) {
        String currentTarget = "";
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
            currentTarget = promotionsDatas.get(currentIndex).getTarget();

        return currentTarget;
    }

    /**
     * A share URL counts as present only if it is non-empty and not the literal text "null", which
     * the promotion data can carry for a missing value.
     */
    private boolean isSocilaShareUrlExist(int currentIndex) {

        String socilaShareUrl = "";
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
            socilaShareUrl = promotionsDatas.get(currentIndex).getSocialShareUrl();
        return !TextUtils.isEmpty(socilaShareUrl) && !"null".equalsIgnoreCase(socilaShareUrl);
    }

    /**
     * Returns null when there are no promotions; callers that dereference the result rely on the
     * list being non-empty.
     */
    private Promotion getCurrentPromotion(int currentIndex) {
        Promotion currentPromo = null;
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
            currentPromo = promotionsDatas.get(currentIndex);

        return currentPromo;
    }

    /**
     * Resets any saved page index to GymConstants.ZERO, then appends each promotion's image URL in
     * list order so pager page i shows promotion i.
     */
    private void searchForPromotions_Images(List<Promotion> promotionDatas) {
        try {
            SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
            if (indexPrefs.contains(CURRENT_INDEX)) {
                SharedPreferences.Editor editor = indexPrefs.edit();
                editor.putInt(CURRENT_INDEX, GymConstants.ZERO);
                editor.commit();
            }

            for (int i = GymConstants.ZERO; i < promotionDatas.size(); i++) {
                Promotion promotionsData = promotionDatas.get(i);
                // Order matters: the adapter, dots, caption and target lookups all index
                // promotionsDatas by pager position.
                imageURLs.add(promotionsData.getPromotionUrl());
            }
        } catch (Exception e) {

            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity searchForPromotions_Images", e.getMessage());
        }

    }

    /**
     * Shows the action button with a label picked from the target's form and makes sure the button
     * layout params exist.
     */
    private void createButtonForPromotions(String promoTarget) {

        promotionTargetButton.setVisibility(View.VISIBLE);
        promotionTargetButton.setText(setTitleForButton(promoTarget));
        setButtonParams();
        Log.d("button", "after set text");

    }

    private String setTitleForButton(String promoTarget) {
        // The checks run in the same order as the click handler in activityInitialzation (phone,
        // email, monetary value, otherwise website), so the label always matches the action taken.
        if (Utilities.isPhoneNumber(promoTarget))
            return getResources().getString(R.string.promotion_call_button);
        else if (Utilities.isEmailAddress(promoTarget))
            return getResources().getString(R.string.promotion_email_button);
        else if (Utilities.isMonetaryValue(promoTarget))
            return getResources().getString(R.string.promotion_redeem_button);
        else
            return getResources().getString(R.string.promotion_website_button);
    }

    private void goToEmail(String emailID) {
        try {
            // Logs the current page's image URL with the contact method before handing off; the
            // mail subject combines the enquiry text, the app name and the gym address.
            promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
            flurryDataForActOnPromotion("Email", promotionUrl);
            String subject = getResources().getString(R.string.promotion_enquery) + " " + getResources().getString(R.string.app_name) + " " + selectedGym.getAddress();
            Utilities.sendMail(getCurrentContext(), subject, emailID, "", "", GymConstants.EMAIL_REQ_CODE);

        } catch (ActivityNotFoundException e) {
            // Thrown when no app can handle the mail intent; it is only logged, so nothing appears
            // to the user.
            Crashlytics.log(Log.ERROR, "ActivityNotFoundException PromotionsActivity goToEmail", e.getMessage());
        }

    }

    private void goToPhone(String phoneNumber) {

        promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
        flurryDataForActOnPromotion("Phone", promotionUrl);
        Utilities.callPhoneNumber(getCurrentContext(), phoneNumber);
    }

    private void goToWebsite(String webID) {
        promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
        flurryDataForActOnPromotion("Website", promotionUrl);
        // A target without "http" anywhere in it gets a scheme prefix before opening in the full
        // browser.
        if (!webID.contains("http"))
            webID = "http:////" + webID;

        Utilities.openWebsiteInFullBrowser(webID, this);
    }

    /**
     * Saves the current page index when the screen leaves the foreground, so onResume can restore
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
        SharedPreferences.Editor indexEditor = indexPrefs.edit();
        indexEditor.putInt(CURRENT_INDEX, currentIndex);
        indexEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
        if (indexPrefs.contains(CURRENT_INDEX))
            currentIndex = indexPrefs.getInt(CURRENT_INDEX, GymConstants.ZERO);

    }

    /**
     * Reloads promotions and rebuilds the pager and dots; the action button is not re-evaluated
     * here, only on the next touch or page change.
     */
    @Override
    public void refreshScreen() {
        Log.d("refreshScreen", "====loadPromotions====");
        loadPromotions();

    }

    /**
     * Inflates the promotions layout into the drawer at child index 0 so it sits beneath the
     * drawer panel, themes it, and wires the action button and arrow buttons.
     */
    @Override
    public void activityInitialzation() {
        secondTitle = getResources().getString(R.string.slider_promotion_title);
        setTitleWithMenu(Utilities.getDrawable(this, R.drawable.share_icon), "");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View view = getLayoutInflater().inflate(
                R.layout.activity_promo, mDrawerLayout, false);
        mDrawerLayout.addView(view, GymConstants.ZERO);
        findViewById(R.id.relativePromo).setBackgroundColor(Utilities.getBackgroundColor());
        findViewById(R.id.button_layout).setBackgroundColor(Utilities.getBackgroundColor());
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        navigate_after = (ImageView) findViewById(R.id.navigation_after);
        navigate_after.setColorFilter(appTextColor);
        navigate_before = (ImageView) findViewById(R.id.navigation_before);
        navigate_before.setColorFilter(appTextColor);
        promotionText = (TextView) findViewById(R.id.promotion_text);
        promotionText.setTextColor(appTextColor);
        promotionTargetButton = (MiGymButton) findViewById(R.id.promotion_target_button);
        promotionTargetButton.setTextColor(Utilities.getTitleTextColor());
        promotionTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the target's form, in the same order as
                // setTitleForButton; a monetary value opens the purchase flow instead of leaving
                // the app.
                if (promotionsDatas.size() > GymConstants.ZERO) {
                    String currentTarget = getCurrentTarget(currentIndex);
                    if (Utilities.isPhoneNumber(currentTarget)) {
                        goToPhone(currentTarget.trim());
                    } else if (Utilities.isEmailAddress(currentTarget)) {
                        goToEmail(currentTarget.trim());
                    } else if (Utilities.isMonetaryValue(currentTarget)) {
                        goToPurchasePromotion();
                    } else {
                        goToWebsite(currentTarget.trim());
                    }
                } else {
                    Log.d("Promotion", "No promotion datas");
                }
            }
        });

        navigate_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next arrow moves forward only while another page exists, e.g. with three
                // promotions it stops once currentIndex is the last index; the move fires
                // onPageSelected, which updates currentIndex.
                if (currentIndex + GymConstants.ONE < numOfPromos)
                    awesomePager.setCurrentItem(currentIndex + GymConstants.ONE, true);

            }
        });


        navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous arrow does nothing on the first page.
                if (currentIndex > 0)

                    awesomePager.setCurrentItem(currentIndex - GymConstants.ONE, true);

            }
        });

    }

    /**
     * The menu icon set in activityInitialzation starts a share, but only when the device reports
     * an internet connection.
     */
    @Override
    public void onActionbarMenuButtonClicked() {
        if (Utilities.internetOn(this)) {
            loadPromotionBitmapImageAndShare();
        }
    }


    /**
     * Looks for a stored promotion transaction still in processing, successful, failed or expired
     * state and, if one exists, asks the server for its current state while a progress dialog
     * blocks the screen.
     */
    private void checkForExistingPurchase() {
        Transaction t = TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(getCurrentContext(), PurchaseType.Promotion);
        if (t != null) {
            setProgressDialogMessage(R.string.dialog_purchase_checking_status);
            progressDialog.show();
            PurchaseService service = new PurchaseService(getCurrentContext(), GymConfig.getInstance().getCurrentChainName());
            // Both callbacks dismiss the dialog first, so it closes whatever the answer is.
            service.getPurchaseStateForMiGymPurchase(PurchaseType.Promotion,
                    t.getTransactionId(), selectedGym.getGymResultId(), new PurchaseService.PurchaseStateResponse() {
                        @Override
                        public void onReceivedState(MiGymPurchaseReceipt receipt) {
                            progressDialog.dismiss();
                            handleSuccessfulStatusResponse(receipt);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            progressDialog.dismiss();
                            handleFailedStatusResponse(error, t);
                        }
                    });
        }
    }

    /**
     * For expired, failed, success and processing states the local transaction is updated and the
     * completed-purchase screen is opened; any other state removes the transaction so it is not
     * checked again.
     */
    private void handleSuccessfulStatusResponse(MiGymPurchaseReceipt receipt) {
        switch (receipt.getState()) {
            case Expired:
            case Failed:
            case Success:
            case Processing:
                TransactionManager.updateTransaction(getCurrentContext(), receipt.getTransactionId(), receipt.getState());
                goToCompletedPurchase(receipt);
                break;
            default:
                TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
                break;
        }
    }

    /**
     * No network response means the server was not reached, so the user is told and the
     * transaction is kept for the next check; a 404 deletes it; any other status code leaves it
     * stored.
     */
    private void handleFailedStatusResponse(VolleyError error, Transaction t) {
        if (error.networkResponse == null) {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
        } else if (error.networkResponse.statusCode == 404) {
            TransactionManager.deleteTransaction(getCurrentContext(), t.getTransactionId());
        }
    }

    private void goToCompletedPurchase(MiGymPurchaseReceipt receipt) {
        // Attaches the promotion at currentIndex to the receipt for the checkout screen, then
        // finishes so back navigation does not return to this pager.
        receipt.setPurchaseObject(promotionsDatas.get(currentIndex));
        Intent i = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        i.putExtra("key_purchase_receipt", receipt);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    private void goToPurchasePromotion() {
        Intent i = new Intent(this, PurchaseSelectPromoActivity.class);
        i.putExtra("key_purchasable_promo", promotionsDatas.get(currentIndex));
        // Started for a result so a completed purchase can close this screen too; see
        // onActivityResult.
        startActivityForResult(i, FINISH_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the purchase screen reports didCompletePurchase as true, the flag is passed on to
        // this activity's caller and this screen finishes; a false or missing flag leaves the
        // pager open.
        if (requestCode == FINISH_REQUEST_CODE && data != null) {
            boolean shouldFinish = data.getBooleanExtra("didCompletePurchase", false);
            if (shouldFinish) {
                prepareOnResultIntent(shouldFinish);
                finish();
            }
        }
    }

    private void prepareOnResultIntent(boolean shouldFinish) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("didCompletePurchase", shouldFinish);
        setResult(FINISH_REQUEST_CODE, resultIntent);
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }


    /**
     * Downloads the current promotion's share image at up to the size set above, stores it on the
     * promotion, then opens the share dialog; a progress dialog blocks input until the load ends
     * either way.
     */
    private void loadPromotionBitmapImageAndShare() {
        Promotion promo = getCurrentPromotion(currentIndex);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        DialogUtils.setCustomFontToProgressDialog(mProgressDialog, this);
        mProgressDialog.show();

        String shareUrl = promo.getSocialShareUrl();
        // A blank or missing social share URL, or the text "null", falls back to the promotion's own image.
        if (shareUrl == null || shareUrl.trim().equals("") || "null".equalsIgnoreCase(shareUrl))
            shareUrl = promo.getPromotionUrl();

        Glide.with(this)
                .load(shareUrl).asBitmap().
                fitCenter()
                .override(PROMOTION_SHARE_IMAGE_WIDTH, PROMOTION_SHARE_IMAGE_HEIGHT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        downloadedBitmap = resource;
                        // Clears the target so Glide releases its request once the bitmap has been
                        // stored in downloadedBitmap.
                        Glide.clear(this);
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        if (downloadedBitmap != null) {
                            // The image is stored on the promotion at currentIndex when the load
                            // completes, which is the page in view at that moment.
                            getCurrentPromotion(currentIndex).setPromoShareImage(downloadedBitmap);
                            shareCurrentPromotion();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // A failed load only dismisses the dialog and shows a short toast; no
                        // share dialog opens.
                        Toast.makeText(PromotionsActivity.this, "Network error. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Passes the current promotion, which now carries its share image, and the screen size in
     * pixels to the share dialog fragment.
     */
    private void shareCurrentPromotion() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Promotion p = getCurrentPromotion(currentIndex);
        PromotionShareDialogFragment dialog =
                PromotionShareDialogFragment.newInstance(p, metrics.widthPixels, metrics.heightPixels);
        dialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Hands the message, image and image URL to the social-share helper created in onCreate, so it
     * works only after onCreate has run.
     */
    public void sharePromotion(Bitmap promoImage, String messageToShare, String promoImageUrl) {
        socializeAlert.creatingSocializeAlertView(messageToShare, promoImage, promoImageUrl);
    }
}
