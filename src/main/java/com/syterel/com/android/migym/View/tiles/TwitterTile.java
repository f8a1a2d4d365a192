/*
 * Builds the Twitter tile from an attribute map, using the background_image_url value in two ways.
 * When the value parses as a URI with a scheme, Picasso downloads it into the background image
 * view. Otherwise it is treated as Base64 image data and decoded straight into the tinted Twitter
 * icon. After that, the shared AbstractTile binders set icon visibility, background colour and
 * alpha, and the three captions, which here also receive the captions container view.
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
import com.squareup.picasso.Picasso;

import java.util.Map;

public class TwitterTile extends AbstractTile {

    /**
     * Puts a delivered bitmap into the Twitter icon and re-applies the configured tint. It reads
     * tileTwitter only when called, so it works only after the constructor has assigned that
     * field.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileTwitter.setImageBitmap(bitmap);
            tileTwitter.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };

    private ImageView tileTwitter;

    public TwitterTile(Context context, Map<String, String> tileAttributes) {
        super(context, R.layout.tile_twitter);
        TextView topCaptionTextView = (TextView) findViewById(R.id.tile_twitter_top_caption);
        TextView middleCaptionTextView = (TextView) findViewById(R.id.tile_twitter_middle_caption);
        TextView bottomCaptionTextView = (TextView) findViewById(R.id.tile_twitter_bottom_caption);
        // Kept in a field because both the listener above and the Base64 branch write into it.
        tileTwitter = (ImageView) findViewById(R.id.tile_twitter_image);
        tileTwitter.setColorFilter(GymConfig.getInstance().getIconTintColor());
        RelativeLayout twitterTile = (RelativeLayout) findViewById(R.id.tile_total_twitter);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
        // bind background image
        if (tileAttributes != null && tileAttributes.containsKey("background_image_url") && tileAttributes.get("background_image_url") != null && !tileAttributes.get("background_image_url").trim().equals("")
                && Uri.parse(tileAttributes.get("background_image_url")).getScheme() != null) {
            // Set progress bar visibility until the image downloads
            progressBar.setVisibility(View.VISIBLE);
            // Reached only for a non-blank value whose parsed URI has a scheme, such as one
            // starting with https:. Plain Base64 text, which has no scheme, goes to the else
            // branch instead.
            Picasso.with(context)
                    .load(tileAttributes.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(tileAttributes.get("tile_width")))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        // Both callbacks hide the progress bar, so it stops after either outcome.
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
        else if(tileAttributes != null && tileAttributes.containsKey("background_image_url") && tileAttributes.get("background_image_url") != null && !tileAttributes.get("background_image_url").trim().equals("")){
            // Any non-blank value without a scheme lands here. Base64.decode throws
            // IllegalArgumentException on text that is not valid Base64, and nothing here catches
            // it.
            byte[] encodeByte = Base64.decode(tileAttributes.get("background_image_url"), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image, which leaves
            // the icon without a picture.
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            tileTwitter.setImageBitmap(bitmap);
            tileTwitter.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
        // Passed to the three caption binders so that they can also act on the view that holds all
        // the captions.
        View captionsLayout = findViewById(R.id.captions_layout);
        // set default icon and text visibility
        setDefaultIconAndTextVisibility(tileTwitter, null, null, tileAttributes);
        // bind background color
        setTileBackgroundColor(twitterTile, tileAttributes, context);
        // bind background alpha
        setTileBackgroundAlpha(twitterTile, tileAttributes);
        // bind top caption properties
        setTopCaptionProperties(topCaptionTextView, null, captionsLayout, tileAttributes, context);
        // bind middle caption properties
        setMiddleCaptionProperties(middleCaptionTextView, null, captionsLayout, tileAttributes, context);
        // bind bottom caption properties
        setBottomCaptionProperties(bottomCaptionTextView, captionsLayout, tileAttributes, context);
    }


    @Override
    public TileType getType() {
        return TileType.Twitter;
    }

    @Override
    public void startTimer() {
    }
}
