/*
 * Builds a configurable content tile whose captions can be refreshed from a data source on a
 * repeating timer. The constructor resolves the tile type from the entry, makes every child view
 * forward clicks to the tile, loads the background or icon image, and keeps as templates the
 * caption texts that contain the dynamic-text identifier. startTimer schedules a fresh TimerTask
 * that fetches the tile's text from dataListener on the timer thread and posts a message to
 * viewHandler. That handler calls displayDynamicTextsInTile, which splits the text on pipes and
 * substitutes the parts into the stored templates. For My Schedule tiles the shown text can switch
 * the reported type and icon between MySchedule and Schedule.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.DAO.HomeTileDAO;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.HomeTilesUtil.HomeTileUtil;
import com.syterel.com.android.migym.Utility.ImageUtil.RoundedTransformation;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;
import java.util.TimerTask;

public class MiGymContentTile extends AbstractTile {
    private  final TextView topCaptionTextView;
    private final TextView bottomCaptionTextView;
    private final TextView middleCaptionTextView;
    private final ConstraintLayout captionsLayout;
    private ImageView iconImageView;
    private final RelativeLayout mainLayout;
    private final ProgressBar progressBar;
    private final ImageView backgroundImageView;
    protected TimerTask updatePromosTask;
    /**
     * Latest text from dataListener, written by the timer task and read when the handler message
     * arrives; it may be null, which the display step treats as empty.
     */
    private String dynamicText;
    /**
     * Caption templates are kept only when they contain the dynamic identifier; the identifier is
     * replaced into a new string on every tick, so the stored template itself is never
     * overwritten.
     */
    private String bottomCaptionLabelFromAPI = "";
    private String middleCaptionLabelFromAPI = "";
    private String topCaptionLabelFromAPI = "";
    /**
     * Type reported by getType; for MySchedule tiles it flips to Schedule and back as the fetched
     * text changes.
     */
    private TileType tileTypeCode;
    /**
     * Type fixed at construction; it selects the data request and the display branch, so a
     * MySchedule tile keeps being handled as MySchedule even while getType reports Schedule.
     */
    private final TileType baseTileTypeCode;
    private boolean isDynamicTopCaptionEnabled;
    private boolean isDynamicMiddleCaptionEnabled;
    private boolean isDynamicFooterCaptionEnabled;
    private  Handler viewHandler;
    /**
     * Period handed to setUpdateTimer with each new task.
     */
    private int TIMER_PERIOD = 4000;
    /**
     * Tick counter passed to dataListener with each request; it only increases, including after a
     * failed fetch.
     */
    private int totalIterations = 0;

    public MiGymContentTile(Context context , Map<String, String> tileEntry) {
        super(context , R.layout.content_tile_main_layout);
        final String dynamicTextIdentifier = getResources().getString(R.string.home_tile_dynamic_text_identifier);
        // tile_type must be present and numeric, because Integer.valueOf throws
        // NumberFormatException otherwise.
        tileTypeCode = HomeTileDAO.getTileType(Integer.valueOf(tileEntry.get("tile_type")));
        baseTileTypeCode = tileTypeCode;
        topCaptionTextView = (TextView) findViewById(R.id.content_tile_top_caption);
        setClickListener(topCaptionTextView);
        middleCaptionTextView = (TextView) findViewById(R.id.content_tile_middle_caption);
        setClickListener(middleCaptionTextView);
        bottomCaptionTextView = (TextView) findViewById(R.id.content_tile_bottom_caption);
        setClickListener(bottomCaptionTextView);
        captionsLayout = (ConstraintLayout) findViewById(R.id.captions_layout);

        // A tile 2 wide and 1 high hides the middle caption, and every other size shows it;
        // tile_width and tile_height must both be present here.
        if (tileEntry.get("tile_width").equals("2") && tileEntry.get("tile_height").equals("1")) {
            middleCaptionTextView.setVisibility(View.GONE);
        } else {
            middleCaptionTextView.setVisibility(View.VISIBLE);
        }
        iconImageView = (ImageView)findViewById(R.id.content_tile_icon);
        setClickListener(iconImageView);
        mainLayout = (RelativeLayout)findViewById(R.id.content_tile_main_layout);
        setClickListener(mainLayout);
        progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress );
        backgroundImageView = (ImageView)findViewById(R.id.content_tile_backgroundImage);
        setClickListener(backgroundImageView);
        setupTileIconViewPosition(iconImageView,tileEntry);
        setupTileIconViewImage(iconImageView,tileEntry,context);
        // A URL with a scheme is loaded by Picasso into the background view through the rounded
        // transformation, and the spinner is hidden in both callbacks.
        if (tileEntry != null && tileEntry.containsKey("background_image_url") && (tileEntry.get("background_image_url")!=null && !tileEntry.get("background_image_url").trim().equals(""))
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {
            progressBar.setVisibility(View.VISIBLE);
            int borderRadius = 0;
            int borderWidth = 0;
            // Border width and radius stay 0 when their keys are absent; values that are present
            // go through getConvertedPixels before reaching the transformation.
            if(tileEntry.containsKey("border_width")){
                borderWidth = HomeTileUtil.getConvertedPixels(tileEntry.get("border_width"),context);
            }
            if(tileEntry.containsKey("border_radius")){
                borderRadius = HomeTileUtil.getConvertedPixels(tileEntry.get("border_radius"),context);
            }
            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .transform(new RoundedTransformation(borderRadius,borderWidth))
                    .placeholder(tilePlaceholderImage(tileEntry.get("tile_width")))
                    .into(backgroundImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }else if(tileEntry != null && tileEntry.containsKey("background_image_url") && (tileEntry.get("background_image_url")!=null && !tileEntry.get("background_image_url").trim().equals(""))) {
            String encodedImage = tileEntry.get("background_image_url");
            byte[] imageAsBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap b = BitmapFactory.decodeByteArray(imageAsBytes,0,imageAsBytes.length);
            iconImageView.setImageBitmap(b);
            iconImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }

        // A caption becomes dynamic only when its text contains the identifier, and its full text
        // is then kept as the template; captions without it are left to the caption setters below.
        if(tileEntry.get("title_text") != null && tileEntry.get("title_text").contains(dynamicTextIdentifier)){
            isDynamicTopCaptionEnabled = true;
            topCaptionLabelFromAPI = tileEntry.get("title_text");
        }
        if(tileEntry.get("middle_text") != null && tileEntry.get("middle_text").contains(dynamicTextIdentifier)){
            isDynamicMiddleCaptionEnabled =true;
            middleCaptionLabelFromAPI = tileEntry.get("middle_text");
        }
        if(tileEntry.get("footer_text") != null && tileEntry.get("footer_text").contains(dynamicTextIdentifier)){
            isDynamicFooterCaptionEnabled = true;
            bottomCaptionLabelFromAPI = tileEntry.get("footer_text");
        }

        setTileBackgroundColor(mainLayout , tileEntry,context);

        setTopCaptionProperties(topCaptionTextView,null , captionsLayout, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView,null,captionsLayout,tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView,captionsLayout,tileEntry, context);

        // Timer ticks post here so caption updates run on the UI thread
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Each message redraws from the current dynamicText field, and the contents of msg
                // are not read.
                displayDynamicTextsInTile(dynamicText, dynamicTextIdentifier);
            }
        };
        // Starting here means the tile begins requesting its data as soon as it is constructed.
        startTimer();
    }

    /**
     * Child views would otherwise take the tap themselves; each one forwards to callOnClick on the
     * tile, so the tile's own click listener fires wherever the user taps.
     */
    private void setClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiGymContentTile.super.callOnClick();
            }
        });
    }

    /**
     * Returns the current type, which for MySchedule tiles can differ from the type given in the
     * entry.
     */
    @Override
    public TileType getType() {
        return tileTypeCode;
    }

    /**
     * Shows a delivered bitmap in the icon view and applies the gym's icon tint, the same way the
     * Base64 path does.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            iconImageView.setImageBitmap(bitmap);
            iconImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };

    private void displayDynamicTextsInTile(String dynamicText,String dynamicTextIdentifier) {
        // Null is turned into an empty string so split has text to work on; an empty string splits
        // into one empty element.
        if (dynamicText == null) {
            dynamicText = "";
        }

        // The switch uses the fixed base type, so a MySchedule tile stays in its branch after
        // getType starts reporting Schedule; types not listed leave the captions unchanged.
        switch (baseTileTypeCode) {
            case Promo: {
                // With a middle template of "Next " followed by the identifier, the text
                // "Yoga|18:00" gives "Next Yoga" and the footer gets "18:00". For "Yoga" or
                // "Yoga|" split returns one element, because trailing empty parts are dropped, so
                // the footer's identifier is replaced with nothing.
                String promotionDynamicTextArray[] = dynamicText.split("\\|");

                if(isDynamicMiddleCaptionEnabled){
                    middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, promotionDynamicTextArray[0]));
                }
                if(isDynamicFooterCaptionEnabled){
                    if (promotionDynamicTextArray.length > 1) {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, promotionDynamicTextArray[1]));
                    } else {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, ""));
                    }
                }
            }
            break;
            case Schedule: {
                // Same split and substitution as the Promo branch.
                String scheduleDynamicTextArray[] = dynamicText.split("\\|");

                if(isDynamicMiddleCaptionEnabled){
                    middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, scheduleDynamicTextArray[0]));
                }
                if(isDynamicFooterCaptionEnabled){
                    if (scheduleDynamicTextArray.length > 1) {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, scheduleDynamicTextArray[1]));
                    } else {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, ""));
                    }
                }
            }
            break;
            case Favorite: {
                // Same split and substitution as the Promo branch.
                String favoriteDynamicTextArray[] = dynamicText.split("\\|");
                if(isDynamicMiddleCaptionEnabled){
                    middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, favoriteDynamicTextArray[0]));
                }
                if(isDynamicFooterCaptionEnabled){
                    if (favoriteDynamicTextArray.length > 1) {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, favoriteDynamicTextArray[1]));
                    } else {
                        bottomCaptionTextView.setText(bottomCaptionLabelFromAPI.replace(dynamicTextIdentifier, ""));
                    }
                }
            } break;
            case MySchedule: {
                // Here the first part fills the top caption as it stands, not through a template,
                // and the second part fills the middle template.
                String myscheduleDynamicTextArray[] = dynamicText.split("\\|");

                if(isDynamicTopCaptionEnabled){
                    String topCaption = myscheduleDynamicTextArray[0];
                    // When the top part equals the "no schedules" string the tile switches to the
                    // Schedule type and icon, and getType then reports Schedule; any other text
                    // switches it back.
                    if(topCaption.equals(getResources().getString(R.string.dynamic_text_for_myschedules_tile_top_null))){
                        tileTypeCode = TileType.Schedule;
                        setupDefaultTileIcons(tileTypeCode , iconImageView);
                    }else {
                        tileTypeCode = TileType.MySchedule;
                        setupDefaultTileIcons(tileTypeCode , iconImageView);
                    }
                    topCaptionTextView.setText(topCaption);
                }
                if(isDynamicMiddleCaptionEnabled){
                    if (myscheduleDynamicTextArray.length > 1) {
                        middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, myscheduleDynamicTextArray[1]));
                    } else {
                        middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, ""));
                    }
                }
            }
            break;
            // Notification text is not split; the whole string, pipes included, replaces the
            // identifier in the middle caption.
            case Notification:
                if(isDynamicMiddleCaptionEnabled){
                    middleCaptionTextView.setText(middleCaptionLabelFromAPI.replace(dynamicTextIdentifier, dynamicText));
                }
                break;
        }
    }

    /**
     * A new TimerTask is built for each start because java.util.Timer rejects a task that has
     * already been scheduled or cancelled.
     */
    private void createNewTask() {
        updatePromosTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // This runs on the timer thread, so the view update is posted to viewHandler
                    // instead of being done here.
                    dynamicText = dataListener.primaryStringForTile(baseTileTypeCode, totalIterations);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                totalIterations++;

                viewHandler.obtainMessage(1).sendToTarget();
            }
        };
    }

    /**
     * Each call replaces updatePromosTask with a new task before handing it to setUpdateTimer.
     */
    @Override
    public void startTimer() {
        createNewTask();
        setUpdateTimer(updatePromosTask, TIMER_PERIOD);
    }
}
