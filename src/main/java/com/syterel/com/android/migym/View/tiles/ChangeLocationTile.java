/*
 * Builds the change-location home-screen tile in one of two layouts. newInstance picks the
 * find-studio layout when the current chain name matches either of two chain constants, ignoring
 * case, and the change-location layout otherwise. The private constructor binds that layout's own
 * view IDs, loads an optional background image with Picasso, and applies the shared visibility,
 * colour, alpha and caption helpers. After that setup, updateText sets the find-studio description
 * for one of those chains.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ChangeLocationTile extends AbstractTile {

    /**
     * Always bound and tinted in the change-location layout; in the find-studio layout it is bound
     * only when a background image URL is given, and otherwise reaches the visibility helper as
     * null.
     */
    private ImageView locationImageView = null;
    /**
     * Bound only for the find-studio layout, which is also the only case where updateText uses it.
     */
    private TextView tileDescription;
    private TextView tileTitle;

    private ChangeLocationTile(Context context, int layoutID, Map<String, String> frontArgs) {
        super(context, layoutID);
        // Each case looks up IDs from its own layout, so a new layout needs its own case.
        switch (layoutID) {
            case R.layout.tile_change_location: {
                TextView tileTitle = (TextView) findViewById(R.id.tile_changelocation_title);
                tileTitle.setTextColor(textColor);
                TextView tileTopSubTitle = (TextView) findViewById(R.id.tile_changelocation_top_caption);
                TextView tileMiddleSubTitle = (TextView) findViewById(R.id.tile_changelocation_middle_caption);
                TextView tileBottomSubTitle = (TextView) findViewById(R.id.tile_changelocation_bottom_caption);
                RelativeLayout tileBackground = (RelativeLayout) findViewById(R.id.tile_total_change_location);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
                ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImage);
                locationImageView = (ImageView) findViewById(R.id.locationImageview);
                locationImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());


                // Unlike the book-it tile, any non-blank value goes to Picasso, with no scheme
                // check and no Base64 branch.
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

                setDefaultIconAndTextVisibility(
                        locationImageView,
                        tileTitle,null,
                        frontArgs);

                setTileBackgroundColor(tileBackground, frontArgs, context);
                setTileBackgroundAlpha(tileBackground, frontArgs);
                setTopCaptionProperties(tileTopSubTitle, tileTitle,null,
                        frontArgs, context);
                setMiddleCaptionProperties(tileMiddleSubTitle,null,null,
                        frontArgs, context);
                setBottomCaptionProperties(tileBottomSubTitle,null,
                        frontArgs, context);
            }
            break;

            case R.layout.tile_find_studio: {
                TextView tileTitle = (TextView) findViewById(R.id.tile_find_studio_title);
                tileTitle.setTextColor(textColor);
                TextView tileTopSubTitle = (TextView) findViewById(R.id.tile_find_studio_top_caption);
                TextView tileMiddleSubTitle = (TextView) findViewById(R.id.tile_find_studio_middle_caption);
                TextView tileBottomSubTitle = (TextView) findViewById(R.id.tile_find_studio_bottom_caption);
                RelativeLayout tileBackground = (RelativeLayout) findViewById(R.id.tile_total_find_studio);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
                ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImage);
                final LinearLayout locationLayout = (LinearLayout) findViewById(R.id.locationLayout);


                if (frontArgs != null && frontArgs.containsKey("background_image_url") && frontArgs.get("background_image_url") != null && !frontArgs.get("background_image_url").trim().equals("")) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    // With a background image, the location layout is hidden, and the location
                    // icon is bound and tinted only in this branch.
                    locationLayout.setVisibility(View.GONE);
                    locationImageView = (ImageView) findViewById(R.id.locationImageview);
                    locationImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());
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
                setDefaultIconAndTextVisibility(
                        locationImageView,
                        tileTitle,null,
                        frontArgs);

                setTileBackgroundColor(tileBackground, frontArgs, context);
                setTileBackgroundAlpha(tileBackground, frontArgs);
                setTopCaptionProperties(tileTopSubTitle, tileTitle,null,
                        frontArgs, context);
                setMiddleCaptionProperties(tileMiddleSubTitle,null,null,
                        frontArgs, context);
                setBottomCaptionProperties(tileBottomSubTitle, null, frontArgs, context);

                // Assigned at the end of this case so that updateText, which runs after the
                // switch, can set its text.
                tileDescription = (TextView) findViewById(R.id.tile_find_studio_text);
                break;

            }
        }
        // Runs after the switch so the fields bound in each case are already set.
        updateText(context, layoutID);
    }

    public static ChangeLocationTile newInstance(Context context, Map<String, String> frontArgs) {
        String appName = GymConfig.getInstance().getCurrentChainName();
        int layoutID ;
        // Names are compared ignoring case, so a chain name that differs from a constant only in
        // letter case still selects find-studio.
        if (GymConstants.YOGAWORKS_APP.equalsIgnoreCase(appName) || GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(appName)) {
            layoutID = R.layout.tile_find_studio;
        } else {
            layoutID = R.layout.tile_change_location;
        }
        return new ChangeLocationTile(context, layoutID, frontArgs);
    }

    @Override
    public TileType getType() {
        return TileType.ChangeLocation;
    }

    @Override
    public void startTimer() {
        // Logs a debug line; no timer state is kept.
        Log.d("Start Timer", "Start Timer");

    }

    private void updateText(Context context, int layoutID) {
        switch (layoutID) {
            case R.layout.tile_find_studio: {
                // Only the chain matching the second constant gets this description; the other
                // find-studio chain keeps the text from the layout.
                if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName())) {
                    tileDescription.setText(context.getString(R.string.tile_find_studio_text));
                }
            }
            break;
        }

    }


}
