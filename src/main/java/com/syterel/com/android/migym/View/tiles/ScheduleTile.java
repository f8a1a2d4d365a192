/*
 * Builds the schedule tile. It inflates one of two layouts, fills the description text from
 * dataListener, and tints the text and the icon. It then hands the caption, background and icon
 * views to the shared AbstractTile binders, which are driven by the attribute map. The description
 * view is kept as a field so that update can replace its text after construction.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;

public class ScheduleTile extends AbstractTile {

    /**
     * Field initializers run right after the superclass constructor returns, so the layout passed
     * to super is already inflated when this lookup runs. The result is null if that layout has no
     * view with this id.
     */
    TextView dynamicTextViewDescription = (TextView) findViewById(R.id.tile_schedule_text);

    /**
     * Variant with a layout chosen by the caller and no attribute map, so it only sets the text
     * and colours and binds no captions, background or icon.
     */
    public ScheduleTile(Context context, int layout) {
        super(context, layout);
        // Set text
        try {
            // If primaryStringForTile throws ParseException, the trace is printed and the view
            // keeps whatever text the layout gave it.
            dynamicTextViewDescription.setText(dataListener.primaryStringForTile(getType(), -1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set colors
        dynamicTextViewDescription.setTextColor(textColor);
        TextView textView2 = (TextView) findViewById(R.id.tile_schedule_title);
        textView2.setTextColor(textColor);
    }

    public ScheduleTile(Context context, Map<String, String> tileAttributes) {
        // getLayoutToDisplay must be static because it is evaluated as an argument to super,
        // before this object exists.
        super(context, getLayoutToDisplay());
        // Set text
        try {
            dynamicTextViewDescription.setText(dataListener.primaryStringForTile(getType(), -1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set colors
        dynamicTextViewDescription.setTextColor(textColor);
        TextView defaultTitleTextView = (TextView) findViewById(R.id.tile_schedule_title);
        defaultTitleTextView.setTextColor(textColor);
        TextView topCaptionTextView = (TextView) findViewById(R.id.tile_schedule_top_caption);
        TextView middleCaptionTextView = (TextView) findViewById(R.id.tile_schedule_middle_caption);
        TextView bottomCaptionTextView = (TextView) findViewById(R.id.tile_schedule_bottom_caption);
        RelativeLayout scheduleTile = (RelativeLayout) findViewById(R.id.tile_total_schedule);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
        ImageView scheduleTileIcon= (ImageView) findViewById(R.id.schedule_tile_icon);
        scheduleTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
        LinearLayout scheduleLayout = (LinearLayout) findViewById(R.id.scheduleLayout);
        // bind background image
        if (tileAttributes != null && tileAttributes.containsKey("background_image_url") && tileAttributes.get("background_image_url") != null && !tileAttributes.get("background_image_url").trim().equals("")){
            // Set progress bar visibility until the image downloads
            progressBar.setVisibility(View.VISIBLE);
            // The background image is only requested when the map holds a non-blank
            // background_image_url. Otherwise the progress bar and the image view keep their
            // layout defaults.
            Picasso.with(context)
                    .load(tileAttributes.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(tileAttributes.get("tile_width")))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        // Both callbacks hide the progress bar, so it stops once Picasso finishes,
                        // whether the load succeeded or failed.
                        @Override
                        public void onSuccess() {
                            // once the image is loaded progress bar visibility set to gone
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // once the image is loaded progress bar visibility set to gone even though there is error in image loading
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        // set default icon and text visibility
        setDefaultIconAndTextVisibility(scheduleTileIcon, defaultTitleTextView, dynamicTextViewDescription, tileAttributes);
        // bind background color
        setTileBackgroundColor(scheduleTile, tileAttributes, context);
        // bind background alpha
        setTileBackgroundAlpha(scheduleTile, tileAttributes);
        // bind top caption properties
        setTopCaptionProperties(topCaptionTextView, defaultTitleTextView, null, tileAttributes, context);
        // bind middle caption properties
        setMiddleCaptionProperties(middleCaptionTextView, dynamicTextViewDescription, null, tileAttributes, context);
        // bind bottom caption properties
        setBottomCaptionProperties(bottomCaptionTextView, null, tileAttributes, context);
    }
    private static int getLayoutToDisplay()
    {
        int currentLayOut = R.layout.tile_schedule;
        // The constant is on the left and the comparison ignores case, so a null directory simply
        // fails the test. Only a matching directory, in any casing, picks the alternative layout;
        // every other value falls back to the standard one.
        if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
            currentLayOut = R.layout.tile_schedule_steadystate_corepower_yoga;
        }
        return currentLayOut;
    }
    @Override
    public TileType getType() {
        return TileType.Schedule;
    }

    @Override
    public void startTimer() {
    }
    public void update(String info){
        // The null check covers a layout without the description view; in that case the call does
        // nothing.
        if(dynamicTextViewDescription !=  null)
            dynamicTextViewDescription.setText(info);
    }

}
