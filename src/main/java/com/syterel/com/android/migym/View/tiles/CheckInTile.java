/*
 * Builds the check-in home-screen tile in one of three layouts chosen by tile width. newInstance
 * maps width 1 to the small layout, 2 to the medium one and any other value to the large one. The
 * private constructor looks up the same view IDs in whichever layout was chosen, tints the default
 * icon and loads an optional background image with Picasso. It then applies the shared visibility,
 * colour, alpha and caption helpers from the front-argument map.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class CheckInTile extends AbstractTile {

    /**
     * All three layouts must define every ID looked up here, because the constructor does not
     * branch on layoutID.
     */
    private CheckInTile(Context context, int layoutID, Map<String, String> frontArgs) {
        super(context, layoutID);
        TextView tileTitle = (TextView) findViewById(R.id.tile_checkin_title);
        tileTitle.setTextColor(textColor);
        TextView tileTopSubTitle = (TextView) findViewById(R.id.tile_checkin_top_caption);
        TextView tileMiddleSubTitle = (TextView) findViewById(R.id.tile_checkin_middle_caption);
        TextView tileBottomSubTitle = (TextView) findViewById(R.id.tile_checkin_bottom_caption);
        RelativeLayout tileBackground = (RelativeLayout) findViewById(R.id.tile_total_checkin);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImage);
        LinearLayout imageLayout = (LinearLayout) findViewById(R.id.checkinImageLayout);
        ImageView imageView = (ImageView) findViewById(R.id.checkin_tile_default_icon);
        int color = GymConfig.getInstance().getIconTintColor();
        imageView.setColorFilter(color);

        // Any non-blank URL goes to Picasso with a placeholder sized from "tile_width"; the
        // spinner is hidden whether loading succeeds or fails.
        if (frontArgs != null && frontArgs.containsKey("background_image_url") && frontArgs.get("background_image_url") != null && !frontArgs.get("background_image_url").trim().equals("")) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            Picasso.with(context).load(frontArgs.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(frontArgs.get("tile_width")))
                    .into(backgroundImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(ProgressBar.GONE);

                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(ProgressBar.GONE);

                        }
                    });
        }

        // The whole icon layout, not just the image, is passed, so visibility applies to the icon
        // group.
        setDefaultIconAndTextVisibility(imageLayout,
                tileTitle,null,
                frontArgs);

        setTileBackgroundColor(tileBackground, frontArgs, context);
        setTileBackgroundAlpha(tileBackground, frontArgs);
        setTopCaptionProperties(tileTopSubTitle, tileTitle,null,
                frontArgs,
                context);
        // The icon layout is also passed to the middle-caption helper, where the book-it and
        // change-location tiles pass null.
        setMiddleCaptionProperties(tileMiddleSubTitle, imageLayout,null, frontArgs,
                context);
        setBottomCaptionProperties(tileBottomSubTitle,null, frontArgs, context);
    }

    public static CheckInTile newInstance(Context context, int tileWidth, Map<String, String> frontArgs) {
        // Large is the default, so a width of 3, 0 or a negative value all get tile_checkin_large.
        int layoutID = R.layout.tile_checkin_large;

        switch (tileWidth) {
            case 1:
                layoutID = R.layout.tile_checkin_small;
                break;
            case 2:
                layoutID = R.layout.tile_checkin_medium;
                break;
        }

        return new CheckInTile(context, layoutID, frontArgs);
    }


    @Override
    public TileType getType() {
        return TileType.CheckIn;
    }

    @Override
    public void startTimer() {

    }


}
