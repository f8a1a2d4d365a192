/*
 * Builds this tile from tile_facebook and keeps its icon ImageView in a field so both the
 * constructor and an image listener can swap its bitmap. The "background_image_url" entry is read
 * two ways. A value that parses as a URI with a scheme is fetched by Picasso into the background
 * view behind a progress bar. Any other non-blank value is decoded as Base64 bitmap data and shown
 * in the icon view instead. All three captions share the captions_layout container. No timer runs
 * and the type is Facebook.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class FacebookTile extends AbstractTile {
    /**
     * Kept as a field because onImageLoadedListener reads it when invoked, after construction has
     * assigned it.
     */
    private ImageView tileFacebook;
    /**
     * Constructor: Assign values to widgets and handle events.
     */
    public FacebookTile(Context context, Map<String, String> tileEntry)
    {
        super(context, R.layout.tile_facebook);
        // Assign values to widgets.
        TextView topCaption = (TextView) findViewById(R.id.tile_facebook_top_caption);
        TextView middleCaption = (TextView) findViewById(R.id.tile_facebook_middle_caption);
        TextView bottomCaption = (TextView) findViewById(R.id.tile_facebook_bottom_caption);
        tileFacebook =   (ImageView)findViewById(R.id.tile_facebook_image);
        tileFacebook.setColorFilter(GymConfig.getInstance().getIconTintColor());
        RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.tile_total_facebook);


        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {
            progressBar.setVisibility(View.VISIBLE);

            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .placeholder(this.tilePlaceholderImage(tileEntry.get("tile_width")))
                    .into(backgroundImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Both outcomes hide the progress bar; nothing else changes on error,
                            // so the background stays at its placeholder.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            progressBar.setVisibility(View.GONE);
                        }
                    });

        } else if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
            // Treat the value as Base64-encoded image data.
            byte[] decodedString = Base64.decode(tileEntry.get("background_image_url"), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            tileFacebook.setImageBitmap(decodedByte);
            // The tint is applied again after the bitmap is replaced, as the listener below also
            // does.
            tileFacebook.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
        // This tile has no title or description views, so null goes to the visibility helper. The
        // shared captions container is passed to each caption helper in place of the title view
        // used by other tiles.
        View captionsLayout = findViewById(R.id.captions_layout);

        // Set caption properties.
        setDefaultIconAndTextVisibility(tileFacebook, null, null, tileEntry);
        setTileBackgroundColor(tileLayout, tileEntry, context);
        setTileBackgroundAlpha(tileLayout, tileEntry);
        setTopCaptionProperties(topCaption, null, captionsLayout, tileEntry, context);
        setMiddleCaptionProperties(middleCaption, null, captionsLayout, tileEntry, context);
        setBottomCaptionProperties(bottomCaption, captionsLayout, tileEntry, context);
    }

    /**
     * Initialised after super(...) returns but before the constructor body sets tileFacebook; this
     * is fine because the field is read only when onImageLoadedFinished runs.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileFacebook.setImageBitmap(bitmap);
            tileFacebook.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };

    /**
     * Tile-specific methods.
     */
    /**
     * TileType is Facebook.
     */
    @Override
    public TileType getType() {
        return TileType.Facebook;
    }

    @Override
    public void startTimer() {

    }

}
