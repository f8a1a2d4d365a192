/*
 * Builds a tile that shows an icon with up to three captions over an optional background image.
 * The "background_image_url" entry is read in one of two ways: a value with a URI scheme is
 * fetched by Picasso into the background view, while any other non-blank value is decoded as
 * Base64 image bytes and set on the icon. The inherited helpers then apply icon visibility,
 * background colour and alpha, and caption styling from the same entry.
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

public class ImageTile extends AbstractTile {

    private ImageView tileImage;

    public ImageTile(Context context, Map<String,String> tileEntry) {
        super(context, R.layout.tile_image);

        TextView topCaptionTextView =  (TextView)findViewById(R.id.tile_image_top_caption);
        TextView middleCaptionTextView =  (TextView)findViewById(R.id.tile_image_middle_caption);
        TextView bottomCaptionTextView =  (TextView)findViewById(R.id.tile_image_bottom_caption);

        tileImage = (ImageView) findViewById(R.id.tile_image);
        // Tinted up front with the configured tint colour, so the icon is tinted even when no
        // image entry applies.
        tileImage.setColorFilter(GymConfig.getInstance().getIconTintColor());

        RelativeLayout totalTile = (RelativeLayout)findViewById(R.id.tile_total_bookit);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView backGroundImage = (ImageView)findViewById(R.id.backgroundImage);

        ImageView imageTileIcon = (ImageView) findViewById(R.id.tile_bookit);
        if (imageTileIcon != null) imageTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());

        // A non-blank value with a scheme counts as a link. A missing, null or blank value skips
        // both branches, and the icon from the layout stays.
        if(tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {

            // Shown before the request and hidden on both success and error, so a failed download
            // does not leave it spinning.
            progressBar.setVisibility(View.VISIBLE);
            // The placeholder is chosen from the "tile_width" entry and shows until Picasso
            // finishes.
            Picasso.with(context).load(tileEntry.get("background_image_url")).placeholder(tilePlaceholderImage(tileEntry.get("tile_width"))).into(backGroundImage,new Callback() {


                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else  if( tileEntry != null &&  tileEntry.containsKey("background_image_url") &&  tileEntry.get("background_image_url") != null &&  !tileEntry.get("background_image_url").trim().equals("")){

            // Reaching here means the value had no scheme, so it is taken as Base64. Base64.decode
            // throws IllegalArgumentException on invalid input, and BitmapFactory returns null
            // when the bytes are not an image.
            byte[] data = Base64.decode(tileEntry.get("background_image_url"), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            tileImage.setImageBitmap(bmp);
            tileImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }

        // Runs after the image branches, so the entry's visibility settings apply to the icon
        // whatever it ended up showing.
        setDefaultIconAndTextVisibility(tileImage, null, null, tileEntry);
        setTileBackgroundColor(totalTile, tileEntry, context);
        setTileBackgroundAlpha(totalTile, tileEntry);
        setTopCaptionProperties(topCaptionTextView, null, null, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, null, null, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, null, tileEntry, context);
    }

    @Override
    public TileType getType() {
        return TileType.Image;
    }

    @Override
    public void startTimer() {

    }

    /**
     * When invoked, swaps the given bitmap into the icon and keeps the configured tint.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileImage.setImageBitmap(bitmap);
            tileImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };
}
