package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * Tile for the reciprocal pass entry. It is built only from the attribute map, whose keys set the
 * background image, colour, alpha and the three captions.
 */
public class ReciprocalPassTile extends AbstractTile {

    public ReciprocalPassTile(Context context, Map<String, String> Data) {
        super(context, R.layout.tile_reciprocalpass);
        // Get dynamic layout
        TextView textView = (TextView) findViewById(R.id.tile_reciprocalpass_content);
        // Set colors
        textView.setTextColor(textColor);
        TextView topCaptionTextView = (TextView) findViewById(R.id.tile_reciprocalpass_top_caption);
        TextView middleCaptionTextView = (TextView) findViewById(R.id.tile_reciprocalpass_middle_caption);
        TextView bottomCaptionTextView = (TextView) findViewById(R.id.tile_reciprocalpass_bottom_caption);
        RelativeLayout reciprocalpassTile = (RelativeLayout) findViewById(R.id.tile_total_reciprocalpass);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
        ImageView reciprocalPassTileIcon= (ImageView) findViewById(R.id.reciprocal_pass_tile_icon);
        // The icon is tinted here, before the attribute helpers run, so each tile gets the gym's
        // tint whatever its attributes say.
        reciprocalPassTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
        LinearLayout reciprocalpassLayout = (LinearLayout) findViewById(R.id.reciprocalpassLayout);

        // bind background image
        if (Data != null && Data.containsKey("background_image_url") && Data.get("background_image_url") != null && !Data.get("background_image_url").trim().equals("")){
            // Set progress bar visibility until the image downloads
            progressBar.setVisibility(View.VISIBLE);
            // The image is loaded only when "background_image_url" is present and not blank.
            // Otherwise the progress bar keeps its layout visibility and only the background
            // colour shows.
            Picasso.with(context)
                    .load(Data.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(Data.get("tile_width")))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // once the image is loaded progress bar visibility set to gone
                            progressBar.setVisibility(View.GONE);
                        }

                        // The bar is hidden on error too, so a failed download never leaves the
                        // spinner running over the placeholder.
                        @Override
                        public void onError() {
                            // once the image is loaded progress bar visibility set to gone even though there is error in image loading
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        // set default icon and text visibility
        setDefaultIconAndTextVisibility(reciprocalPassTileIcon, null, null, Data);
        // bind background color
        setTileBackgroundColor(reciprocalpassTile, Data, context);
        // bind background alpha
        setTileBackgroundAlpha(reciprocalpassTile, Data);
        // bind top caption properties
        setTopCaptionProperties(topCaptionTextView, null, null, Data, context);
        // bind middle caption properties
        setMiddleCaptionProperties(middleCaptionTextView, null, null, Data, context);
        // bind bottom caption properties
        setBottomCaptionProperties(bottomCaptionTextView, null, Data, context);
    }

    @Override
    public TileType getType() {
        return TileType.ReciprocalPass;
    }

    @Override
    public void startTimer() {
    }


}
