/*
 * Builds the Instagram tile: a tinted icon, a title in the inherited text colour, and up to three
 * captions over an optional background image. A "background_image_url" value with a URI scheme is
 * downloaded by Picasso into the background view, with a progress bar while it loads. Any other
 * non-blank value is treated as Base64 image data and replaces the icon. The tile entry then
 * drives visibility, background colour and alpha, and caption styling through the AbstractTile
 * helpers.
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

public class InstagramTile extends AbstractTile {

    private ImageView tileBookit;

    public InstagramTile(Context context, Map<String,String> tileEntry) {
        super(context, R.layout.tile_instagram);

        TextView defaultTitleTextView = (TextView)findViewById(R.id.tile_instagram_title);
        // textColor comes from AbstractTile; this same title view is later passed to
        // setDefaultIconAndTextVisibility and setTopCaptionProperties.
        defaultTitleTextView.setTextColor(textColor);

        TextView topCaptionTextView =  (TextView)findViewById(R.id.tile_instagram_top_caption);
        TextView middleCaptionTextView =  (TextView)findViewById(R.id.tile_instagram_middle_caption);
        TextView bottomCaptionTextView =  (TextView)findViewById(R.id.tile_instagram_bottom_caption);

        tileBookit = (ImageView) findViewById(R.id.tile_instagram);
        tileBookit.setColorFilter(GymConfig.getInstance().getIconTintColor());

        RelativeLayout totalTile = (RelativeLayout)findViewById(R.id.tile_total_bookit);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView backGroundImage = (ImageView)findViewById(R.id.backgroundImage);
        // Looks up the same id as tileBookit, so both names refer to one view and the tint is set
        // on it twice.
        ImageView instagramTileIcon = (ImageView) findViewById(R.id.tile_instagram);
        instagramTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());

        // Only a non-blank value whose parsed URI has a scheme is fetched; if the value is absent
        // or blank, neither branch runs.
        if(tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {

            progressBar.setVisibility(View.VISIBLE);
            // Loads into the background view, not the icon, with a placeholder picked from
            // "tile_width"; both callbacks hide the spinner.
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

            // A value with no scheme is read as Base64; invalid Base64 throws
            // IllegalArgumentException, and bytes that are not an image give a null bitmap.
            byte[] data = Base64.decode(tileEntry.get("background_image_url"), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            tileBookit.setImageBitmap(bmp);
            tileBookit.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }

        // The icon and title go to the visibility helper after the image is chosen, so the entry
        // decides what is finally shown.
        setDefaultIconAndTextVisibility(instagramTileIcon, defaultTitleTextView, null, tileEntry);
        setTileBackgroundColor(totalTile, tileEntry, context);
        setTileBackgroundAlpha(totalTile, tileEntry);
        setTopCaptionProperties(topCaptionTextView, defaultTitleTextView, null, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, null, null, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, null, tileEntry, context);
    }

    @Override
    public TileType getType() {
        return TileType.InstagramTile;
    }

    @Override
    public void startTimer() {

    }

    /**
     * When invoked, replaces the icon with the given bitmap and reapplies the configured tint.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileBookit.setImageBitmap(bitmap);
            tileBookit.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };
}
