/*
 * Shows every stored membership card of the selected gym as a swipeable barcode and lets the user
 * remove the visible card, add a card, or open a check-in share prompt. activityInitialzation
 * first loads card numbers and names into two index-aligned lists. It then encodes each number
 * into a bitmap and builds one pager fragment per card, and the page listener keeps
 * currentBarcodeId and the name and page labels in step with the visible page. Removing a card
 * deletes it through GymManager and reloads the lists. It then either restarts this activity from
 * the stored intent or, when no cards are left, opens BarcodeCreateActivity, and finally starts a
 * BarcodeDeleteTask for the removed id.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.adapters.MultipleBarcodePagerAdapter;
import com.syterel.com.android.migym.async.BarcodeDeleteTask;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultipleBarcodeActivity extends BaseSherlockActivity {

    private static final String TAG = MultipleBarcodeActivity.class.getSimpleName();

    private Button removeCardButton;
    private MiGymButton checkInButton, addCardButton;
    private ViewPager multipleBarcodePager;
    private MultipleBarcodePagerAdapter multipleBarcodePagerAdapter;
    private List<Fragment> barcodeFragments;
    private TextView barcodeName;

    //Saving multiple membership ids
    private List<String> barcodeIds;
    private List<String> barcodeNames;

    private TextView maxPage, currentPage;
    /**
     * Id shown on the visible page: set to the first id when the pager is built and on every page
     * change, and read when removal is confirmed. Being static, it is shared by every instance of
     * this activity.
     */
    private static String currentBarcodeId;

    private SocializeImplementation socialize;

    /**
     * Fixed bitmap height in pixels. BARCODE_WIDTH is overwritten from the screen width before
     * encoding, so its starting value of 600 never reaches the encoder.
     */
    private int BARCODE_HEIGHT = 300;
    private int BARCODE_WIDTH = 600;

    /**
     * Card limit: at 9 ids the add button is hidden and the title flag is true.
     */
    private int MAX_NO_BARCODE = 9;

    private TextView checkInInstructions;

    /**
     * Static so that refreshView can restart this screen with the intent it was launched with;
     * refreshView clears both fields after one use.
     */
    private static Intent intent;
    private static Activity context;
    private static AlertDialog alertDialog;
    private DialogUtils dialogUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        Utilities.setScreenBrightnessTo(1.0f, this);
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

        //To set the setTitle
        secondTitle = getResources().getString(R.string.title_activity_bar_code_activity);
        // Reads barcodeIds, which only checkMembershipCard creates, so the list must already be
        // filled at this point. With 3 cards this calls setMemberCardTitle(false, TAG, 3); with 9
        // or more the flag is true.
        if (barcodeIds.size() < MAX_NO_BARCODE) {
            setMemberCardTitle(false, TAG, barcodeIds.size());
        } else {
            setMemberCardTitle(true, TAG, barcodeIds.size());

        }
        Utilities.redirectToNotificationsPageIfAny(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.setScreenBrightnessTo(-1.0f, this);
    }

    @Override
    public void activityInitialzation()
    {
        // The screen layout is added as the drawer layout's first child, the position DrawerLayout
        // uses for its main content.
        View child = getLayoutInflater().inflate(R.layout.activity_multiple_barcode_activity, mDrawerLayout, false);
        mDrawerLayout.addView(child, 0);

        //TO get the intent for refreshing view
        intent = getIntent();
        context = MultipleBarcodeActivity.this;
        gymManager.setRunningActivity(context);

        child.findViewById(R.id.multple_barcode_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        removeCardButton = (Button) findViewById(R.id.remove_multiple_bar_code);
        checkInButton = (MiGymButton) findViewById(R.id.check_in_multiple_button);
        addCardButton = (MiGymButton) findViewById(R.id.add_multiple_bar_code);
        multipleBarcodePager = (ViewPager) findViewById(R.id.barcode_viewpager);

        barcodeFragments = new ArrayList<Fragment>();
        barcodeName = (TextView) findViewById(R.id.barcode_text_name);
        maxPage = (TextView) findViewById(R.id.maxPageNumber_barcode);
        currentPage = (TextView) findViewById(R.id.currentPageNumber_barcode);

        socialize = new SocializeImplementation(getCurrentContext(), "");
        dialogUtils = new DialogUtils(getCurrentContext());

        removeCardButton.setTextColor(Utilities.brandColor());
        removeCardButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        barcodeName.setTextColor(appTextColor);
        maxPage.setTextColor(appTextColor);
        currentPage.setTextColor(appTextColor);
        ((TextView) findViewById(R.id.scan_instructions)).setTextColor(appTextColor);
        barcodeName.setTextColor(appTextColor);
        
        // Checkin instructions
    	checkInInstructions = (TextView)findViewById(R.id.scan_instructions);
    	String checkInInstructionsText = gymManager.getSelectedGym().getCheckInInstructions();
    	// Falls back to the default scan instructions when the gym has none, including when the
    	// stored text is the literal string "null".
    	if(checkInInstructionsText == null || checkInInstructionsText.equalsIgnoreCase("null"))
    		checkInInstructionsText  = getString(R.string.bar_code_scan_instructions);
    	checkInInstructions.setText(checkInInstructionsText);

        // Order matters: checkMembershipCard fills barcodeIds and barcodeNames, which both
        // createBarcodeFromBarcodeIds and the size check below read. The size check runs after
        // encoding, so ids that failed to encode no longer count.
        checkMembershipCard(selectedGym);
        setUpListener();
        createBarcodeFromBarcodeIds();
        if(barcodeIds.size() == MAX_NO_BARCODE)
            addCardButton.setVisibility(View.GONE);

        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);
    }

    /**
     * Encodes every id with the gym's configured barcode format and hands the bitmaps to
     * initViewPager. Any exception, including one thrown inside initViewPager, is logged to
     * Crashlytics and leaves the pager without an adapter.
     */
    private void createBarcodeFromBarcodeIds() {
        try {
            String barcodeTypeStringValue = gymConfig.getBarcode_type().toString();
            BarcodeFormat barcodeFormat = Utilities.getBarcodeFormat(barcodeTypeStringValue);
            List<Bitmap> barcodeList = new ArrayList<Bitmap>();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Width follows the screen minus a 100-pixel margin, so on a 1080-pixel-wide display
            // each bitmap is 980 x 300.
            BARCODE_WIDTH = displaymetrics.widthPixels - 100;
            for (int i = 0; i < barcodeIds.size(); i++) {
                Bitmap bitmap = null;
                try {
                    bitmap = Utilities.encodeAsBitmap(barcodeIds.get(i), barcodeFormat, BARCODE_WIDTH, BARCODE_HEIGHT);
                } catch (WriterException e) {
                    Crashlytics.log(Log.ERROR, "WriterException MultipleBarcodeActivity createBarcodeFromBarcodeIds", e.getMessage());
                }
                // Ids that fail to encode are dropped together with their names, so barcodeList
                // stays aligned with barcodeIds.
                if (bitmap != null) {
                    barcodeList.add(bitmap);
                } else {
                    barcodeIds.remove(i);
                    barcodeNames.remove(i);
                    // Stepping i back re-reads the same index, because the removal shifted the
                    // next id into it. For example, ids [A, B, C] with B failing become [A, C],
                    // and C is still encoded at i = 1.
                    i--;
                }
            }
            initViewPager(barcodeList);
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, "Exception MultipleBarcodeActivity createBarcodeFromBarcodeIds", e.getMessage());

        }
    }

    // to set up listener to the layout
    private void setUpListener() {
        removeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 createRemoveBarcodeAlert();

            }
        });
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                toBarcodeView(TAG);
            }
        });
        // Check-in changes no card state here; it only opens the share alert with the gym's share
        // message.
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Code here executes on main thread after user presses button
                socialize.creatingSocializeAlertView(gymConfig.getShareMessage());
            }
        });
    }

    /**
     * Opens BarcodeCreateActivity with tag as the "from" extra (TAG when adding a card, empty
     * after the last card is removed). This screen is finished, so it is no longer on the back
     * stack.
     */
    private void toBarcodeView(String tag) {
        Intent intent = new Intent(MultipleBarcodeActivity.this, BarcodeCreateActivity.class);
        intent.putExtra("from", tag);
        this.startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * barcodeImages is indexed by barcodeIds positions, so both lists must be the same length.
     * An empty id list ends in an IndexOutOfBoundsException at get(0) that the caller's catch
     * swallows.
     */
    private void initViewPager(List<Bitmap> barcodeImages) {
        for (int i = 0; i < barcodeIds.size(); i++) {
            barcodeFragments.add(new MultipleBarcodeFragment(barcodeImages.get(i), barcodeIds.get(i)));
        }
        maxPage.setText("" + barcodeIds.size());
        currentBarcodeId = barcodeIds.get(0);
        // A first card with a null or empty name leaves the label text as it is.
        if (barcodeNames.get(0) != null && !barcodeNames.get(0).equals("")) {
            barcodeName.setText(barcodeNames.get(0));
        }
        currentPage.setText("1");
        multipleBarcodePagerAdapter = new MultipleBarcodePagerAdapter(getSupportFragmentManager(), barcodeFragments);
        multipleBarcodePager.setAdapter(multipleBarcodePagerAdapter);
        multipleBarcodePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int page) {
                // Pager positions are zero-based and the counter is one-based, so page 2 shows
                // "3".
                int currentPageNum = page + 1;
                currentPage.setText("" + currentPageNum);
                currentBarcodeId = barcodeIds.get(page);
                // An empty name keeps the previous page's name on the label.
                if (barcodeNames.get(page) != null && !barcodeNames.get(page).equals("")) {
                    barcodeName.setText(barcodeNames.get(page));
                }
            }
        });
    }

    @Override
    public void refreshScreen() {


    }

    /**
     * Rebuilds both lists from scratch, so it can run again after a delete to pick up the
     * remaining cards. loadMembershipCardForGym runs first because the cards are then read from
     * the gym object; the count is only logged.
     */
    private void checkMembershipCard(Gym gym) {
        barcodeIds = new ArrayList<String>();
        barcodeNames = new ArrayList<String>();
        List<String> martialStatuses = new ArrayList<String>();
        List<MembershipCard> memberShipCardList = null;

        // Querying membership card
        gymManager.loadMembershipCardForGym(gym);

        //get membership cards from selected gym
        memberShipCardList = gym.getMembershipCards();
        int countCurrentMembershipCards = gymManager.countOfMembershipCards();

        Log.d("membership card", "num of cards: "
                + countCurrentMembershipCards);
        MembershipCard memberCard = null;

        // collect the membership numbers and barcode names of the cards
        if (memberShipCardList != null && memberShipCardList.size() > 0) {
            for (int i = 0; i < memberShipCardList.size(); i++) {
                memberCard = memberShipCardList.get(i);
                // Each id and its name are appended together, keeping index i of both lists on the
                // same card. A card is skipped when its raw number already appears among the
                // stored ids, which are upper-cased with the default locale.
                if (!barcodeIds.contains(memberCard.getMembershipNumber())) {
                    barcodeIds.add(memberCard.getMembershipNumber().toString().toUpperCase(Locale.getDefault()));
                    barcodeNames.add(memberCard.getBarcodeName());
                }
            }
        }
    }

    /**
     * Builds the confirm dialog with the HTML-formatted message flattened to plain text, then sets
     * a click listener directly on the positive button. A listener set on the button view bypasses
     * the dialog's own handler, so the dialog does not close on its own, hence the explicit
     * dismissDialog call.
     */
    private void createRemoveBarcodeAlert() {
        Spanned spanned = Html.fromHtml("" + getResources().getString(R.string.barcode_remove));
        if (dialogUtils != null && spanned != null) {
            alertDialog = dialogUtils.createAlert("  " + getResources().getString(R.string.barcode_are_you_sure), String.valueOf(spanned));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // The card is removed through GymManager before deleteBarcode reloads the
                    // lists, so the reload no longer contains it.
                    gymManager.deleteMembershipCard(selectedGym, currentBarcodeId);
                    deleteBarcode(currentBarcodeId);
                }
            });
        }
    }

    /**
     * alertDialog is static and holds the most recently created dialog.
     */
    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private int countOfCard() {
        int countCurrentMembershipCards = gymManager.countOfMembershipCards();
        return countCurrentMembershipCards;
    }

    /**
     * With cards left, the activity restarts itself to rebuild the pager; with none, it opens the
     * create screen with an empty "from" tag.
     */
    private void checkMemberShipCardAfterDelete() {
        checkMembershipCard(selectedGym);
        if (barcodeIds.size() > 0) {
            refreshView();
        } else {
            toBarcodeView("");
        }
    }

    /**
     * The screen is restarted or left first, and the BarcodeDeleteTask starts afterwards with the
     * id passed in rather than with currentBarcodeId.
     */
    private void deleteBarcode(String currentMembershipCard) {
        checkMemberShipCardAfterDelete();
        new BarcodeDeleteTask(getCurrentContext(), currentMembershipCard).execute();
    }

    /**
     * Starts a fresh copy of this activity from the stored intent and finishes the current one
     * with no transition animation. The statics are cleared afterwards, so later calls do nothing
     * until activityInitialzation sets them again.
     */
    private void refreshView() {
        if (context != null && intent != null) {
            context.startActivity(intent);
            context.finish();
            context.overridePendingTransition(0, 0);
            context = null;
            intent = null;
        }
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

}
