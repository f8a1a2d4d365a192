/*
 * Shows a promotion message that refreshes on a repeating timer, with a "learn more" line in the
 * brand colour beneath it. The constructor sets the title and colours, loads an optional Picasso
 * background and applies the parent's visibility, colour and caption helpers. It then builds a
 * Handler and starts the timer. Each timer run fetches the tile's text from the parent's
 * dataListener with an increasing iteration count, stores it, and posts a message. The handler
 * turns null, the literal "null" and real text into three display strings, and fades only on a
 * change.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.FadingTextView;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;
import java.util.TimerTask;

public class PromoTile extends AbstractTile {
    // View handler
    private Handler viewHandler;

    // Task that queries the promo text over and over again.
    protected TimerTask updatePromosTask;


    // The latest promo text
    private String promoText;
    private final TextView learnMoreText;

    // Delay (in milliseconds) between successive promo text updates

    private int TIMER_PERIOD = 4000;
    /**
     * Counts task runs and is passed to the listener, e.g. 0 on the first fetch and 1 on the
     * second; it grows even when fetching fails.
     */
    private int totalIterations = 0;

    /**
     * A fetched value equal to this four-character literal selects the tile_promotion_maybe string
     * instead of being shown.
     */
    private String emptyText = "null";

    // References to the views that display the promo data
   private TextView defaultTitleTextView = (TextView)findViewById(R.id.tile_promo_title);
   /**
    * Java runs these initializers right after the super constructor returns and before the
    * constructor body, so the lookups happen once the parent has received the layout id.
    */
   private FadingTextView dynamicTextViewDescription = (FadingTextView)findViewById(R.id.tile_promo_text);

    /**
     * Creates a new Promo tile from the given tile definition.
     * <p>
     * The information in the definition may include optional text and images.
     */
    public PromoTile(Context context, Map<String, String> tileEntry) {
        super(context, R.layout.tile_promotion);

        defaultTitleTextView.setText(getResources().getString(R.string.tile_yogaworks_promotion));
        defaultTitleTextView.setTextColor(textColor);
        dynamicTextViewDescription.setTextColor(textColor);

        learnMoreText = findViewById(R.id.tile_promo_text_learn_more);
        // The brand colour sets this line apart from the tile's normal text colour.
        learnMoreText.setTextColor(Utilities.brandColor());

        TextView topCaptionTextView = findViewById(R.id.tile_promo_top_caption);
        TextView middleCaptionTextView = findViewById(R.id.tile_promo_middle_caption);
        TextView bottomCaptionTextView = findViewById(R.id.tile_promo_bottom_caption);
        RelativeLayout layout = findViewById(R.id.tile_total_promo);

        final ProgressBar progressBar = findViewById(R.id.tile_logo_Progress);
        ImageView imageView = findViewById(R.id.backgroundImage);
        ImageView promotionsTileIcon = findViewById(R.id.promotions_tile_icon);
        promotionsTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
        LinearLayout promotionLayout = findViewById(R.id.promotionLayout);
        // No scheme check here: any non-blank value goes to Picasso as an image location.
        if (tileEntry != null && tileEntry.containsKey("background_image_url") &&
                tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
            // Hidden again in both callbacks, so the spinner clears whether the download works or
            // not.
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(tileEntry.get("tile_width"))).into(imageView, new Callback() {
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

        setDefaultIconAndTextVisibility(promotionsTileIcon, defaultTitleTextView, dynamicTextViewDescription, tileEntry);
        // A second call with the learn-more view applies the same parent visibility rules to it as
        // to the promo text, reusing the same icon, title and definition.
        setDefaultIconAndTextVisibility(promotionsTileIcon, defaultTitleTextView, learnMoreText, tileEntry);
        setTileBackgroundColor(layout, tileEntry, context);
        setTileBackgroundAlpha(layout, tileEntry);
        setTopCaptionProperties(topCaptionTextView, defaultTitleTextView, null, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, dynamicTextViewDescription, null, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, null, tileEntry, context);

        // This is the handler that will run on the main UI thread.
        // The promo update WILL NOT work if it is not run on the main thread.
        viewHandler = new Handler() {
            // Runs on the thread the Handler was bound to when the constructor built it, and reads
            // promoText as last written by the timer task.
            @Override
            public void handleMessage(Message msg) {
                String nextText;
                // For example, null shows tile_promotion_none, "null" shows tile_promotion_maybe,
                // and "20% off" is shown as is.
                if (promoText == null) {
                    nextText = getResources().getString(R.string.tile_promotion_none);
                } else if(promoText.equals(emptyText)){
                    nextText = getResources().getString(R.string.tile_promotion_maybe);}
                else{
                    nextText = promoText;
                }

                // Fades only when the text to show differs from the text on screen.
                if (!dynamicTextViewDescription.getText().toString().equals(nextText)) {
                    dynamicTextViewDescription.startFadeAnimation(nextText);
                }
            }
        };


        // Called last so viewHandler is assigned before the first task run posts to it.
        startTimer();
    }

    private void createNewTask() {
        // A new TimerTask per start because java.util.Timer refuses to schedule a task that was
        // already scheduled or cancelled.
        updatePromosTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    // The only writer of promoText; the handler reads it after the message below
                    // arrives.
                    promoText = dataListener.primaryStringForTile(getType(), totalIterations);


                } catch (ParseException e) {
                    // On failure promoText keeps its last value, so the handler sees no change and
                    // leaves the text alone.
                    e.printStackTrace();
                }

                // Outside the try, so the next fetch gets the next index even after a failure.
                totalIterations++;

                // Hands the update to viewHandler's thread; the message carries nothing, since the
                // handler reads promoText.
                viewHandler.obtainMessage(1).sendToTarget();
            }
        };
    }

    @Override
    public void startTimer() {
        createNewTask();
        setUpdateTimer(updatePromosTask, TIMER_PERIOD);
    }

    /**
     * An object for the calling method to identify me.
     */
    @Override
    public TileType getType() {
        return TileType.Promo;
    }
}
