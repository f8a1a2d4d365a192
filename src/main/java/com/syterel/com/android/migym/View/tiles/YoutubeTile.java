/*
 * Builds a YouTube-styled tile in one of two layouts and fills it from a string map of tile
 * settings. The static factory picks the layout from the span, and the constructor branches on
 * that layout to find its views and load a background image. The small layout needs a URL with a
 * scheme before it uses Picasso, and it decodes a scheme-less value as Base64 into the icon. Both
 * layouts then share the base-class helpers for visibility, colour, alpha and the three captions.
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

/**
 * Instances come only through newInstance, because the constructor is private.
 */
public class YoutubeTile extends AbstractTile {

    /**
     * Holds the tinted icon view found for the chosen layout; it stays null if the layout matches
     * neither case.
     */
    private ImageView tileYoutubeIcon = null;
    private YoutubeTile(Context context, int layout, Map<String, String> tileEntries) {
        super(context, layout);

        // The spinner is shown only while Picasso loads, and both callbacks hide it again, so a
        // failed load does not leave it spinning.
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        TextView text = null;
        TextView title = null;
        // The medium layout has text and title views. With the small layout they stay null when
        // passed to the shared helpers below.
        switch (layout){
            case R.layout.tile_youtube_small:
                tileYoutubeIcon = (ImageView) findViewById(R.id.tile_youtube_image);
                tileYoutubeIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
                // A URL counts only when present, not blank after trimming and carrying a scheme;
                // otherwise the background keeps whatever the layout sets.
                if (tileEntries != null && tileEntries.containsKey("background_image_url") &&
                        tileEntries.get("background_image_url") != null && !tileEntries.get("background_image_url").trim().equals("")
                        && Uri.parse(tileEntries.get("background_image_url")).getScheme() != null) {

                    progressBar.setVisibility(View.VISIBLE);
                    // The placeholder is chosen by the inherited tilePlaceholderImage from the
                    // tile_width entry, and it shows until the download finishes.
                    Picasso.with(context).load(tileEntries.get("background_image_url"))
                            .placeholder(tilePlaceholderImage(tileEntries.get("tile_width")))
                            .into(backgroundImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });

                }else if (tileEntries != null && tileEntries.containsKey("background_image_url") &&
                        tileEntries.get("background_image_url") != null && !tileEntries.get("background_image_url").trim().equals("")) {
                    // A scheme-less value is read as Base64 image data and drawn into the icon,
                    // not the background. It is tinted again after the bitmap is set.
                    byte[] decodedString = Base64.decode(tileEntries.get("background_image_url"), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    tileYoutubeIcon.setImageBitmap(decodedByte);
                    tileYoutubeIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
                }
                break;

            case R.layout.tile_youtube_medium:
                text = (TextView)findViewById(R.id.tile_youtube_text);
                text.setTextColor(textColor);
                title = (TextView)findViewById(R.id.tile_you_tube_title);
                title.setTextColor(textColor);
                tileYoutubeIcon = (ImageView) findViewById(R.id.tile_youtube_icon);
                tileYoutubeIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());

                // Unlike the small layout, any non-blank value goes to Picasso here, with no
                // scheme check and no Base64 fallback.
                if (tileEntries != null && tileEntries.containsKey("background_image_url") &&
                        tileEntries.get("background_image_url") != null && !tileEntries.get("background_image_url").trim().equals("")) {

                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(tileEntries.get("background_image_url"))
                            .placeholder(tilePlaceholderImage(tileEntries.get("tile_width")))
                            .into(backgroundImage, new Callback() {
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

                break;
        }

        TextView youTubeTopCaption = (TextView) findViewById(R.id.tile_you_tube_top_caption);
        TextView youTubeMiddleCaption = (TextView) findViewById(R.id.tile_you_tube_middle_caption);
        TextView youTubeBottomCaption = (TextView) findViewById(R.id.tile_you_tube_bottom_caption);
        RelativeLayout youTubeBackground = (RelativeLayout) findViewById(R.id.tile_total_youtube);

        // These calls run after the switch so that they can use the views the chosen layout
        // assigned, including the nulls left by the small layout.
        setDefaultIconAndTextVisibility(tileYoutubeIcon, title, text, tileEntries);

        // Colour is applied before alpha on the same background view.
        setTileBackgroundColor(youTubeBackground, tileEntries, context);
        setTileBackgroundAlpha(youTubeBackground, tileEntries);

        setTopCaptionProperties(youTubeTopCaption , title, null, tileEntries, context);
        setMiddleCaptionProperties(youTubeMiddleCaption, text, null, tileEntries, context);
        setBottomCaptionProperties(youTubeBottomCaption, null, tileEntries, context);

    }


    /**
     * A span of 1 selects the small layout. Any other value, such as 0, 2 or a negative number,
     * falls back to the medium layout.
     */
    public static YoutubeTile newInstance(Context context, int span, Map<String, String> tileEntries) {
        int layout = R.layout.tile_youtube_medium;
        switch (span) {
            case 1: layout = R.layout.tile_youtube_small;
                break;
        }
        return new YoutubeTile(context, layout, tileEntries);
    }

    @Override public TileType getType() {
        return TileType.Youtube;
    }

    @Override public void startTimer() {

    }
}
