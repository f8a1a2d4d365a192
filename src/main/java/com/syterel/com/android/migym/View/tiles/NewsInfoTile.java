/*
 * Builds a news tile from a string map describing it. The constructor finds the title, caption and
 * icon views and handles an optional background. It then hands the views to parent-class helpers
 * for visibility, colour, transparency and captions. A background value with a URI scheme is
 * loaded by Picasso into the background image view behind a progress spinner. A scheme-less value
 * is decoded as Base64 into the icon. The tile has no timed updates.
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

public class NewsInfoTile extends AbstractTile {
    /**
     * When invoked, puts the delivered bitmap in the news icon and reapplies the configured tint
     * colour.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileNewsInfoIcon.setImageBitmap(bitmap);
            tileNewsInfoIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };
    private ImageView tileNewsInfoIcon;

    public NewsInfoTile(Context context, Map<String, String> tileEntry) {
        super(context, R.layout.tile_news_info);


        TextView defaultTitleTextView = findViewById(R.id.tile_news_title);
        // textColor comes from the parent class, so the default title follows the shared tile text
        // colour.
        defaultTitleTextView.setTextColor(textColor);

        TextView topCaptionTextView = findViewById(R.id.tile_news_top_caption);
        TextView middleCaptionTextView = findViewById(R.id.tile_news_middle_caption);
        TextView bottomCaptionTextView = findViewById(R.id.tile_news_bottom_caption);

        tileNewsInfoIcon = findViewById(R.id.tile_news);
        // Tinted up front so the layout's default icon already matches the configured colour
        // before any decoded image replaces it.
        tileNewsInfoIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());

        RelativeLayout layout = findViewById(R.id.tile_total_bookit);
        final ProgressBar progressBar = findViewById(R.id.tile_logo_Progress);
        ImageView imageView = findViewById(R.id.backgroundImage);
        if (tileEntry != null && tileEntry.containsKey("background_image_url") &&
                tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {
            // Hidden again in both callbacks, so a failed download also clears the spinner.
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
        } else if (tileEntry != null && tileEntry.containsKey("background_image_url") &&
                tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
            String base64 = tileEntry.get("background_image_url");
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            // The decoded bitmap replaces the icon image and receives the same tint as the default
            // icon.
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            tileNewsInfoIcon.setImageBitmap(bmp);
            tileNewsInfoIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());

        }

        // Runs after any decoded icon is set; this tile has no dynamic text view, so null is
        // passed in its place.
        setDefaultIconAndTextVisibility(tileNewsInfoIcon, defaultTitleTextView, null, tileEntry);

        // The root layout receives the definition's background colour and then its alpha through
        // the parent helpers.
        setTileBackgroundColor(layout, tileEntry, context);
        setTileBackgroundAlpha(layout, tileEntry);
        setTopCaptionProperties(topCaptionTextView, defaultTitleTextView, null, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, null, null, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, null, tileEntry, context);
    }


    @Override
    public void startTimer() {
        // Nothing to do here, since this tile is static.
    }

    /**
     * An object for the calling method to identify me.
     */
    @Override
    public TileType getType() {
        return TileType.NewsInfoTile;
    }
}
