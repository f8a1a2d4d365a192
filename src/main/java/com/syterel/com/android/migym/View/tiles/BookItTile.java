/*
 * Builds the book-it home-screen tile from a map of front arguments. The constructor inflates the
 * layout, tints the icon and reads "background_image_url" in one of two ways. A value with a URI
 * scheme is loaded asynchronously as the background image. A non-blank value without a scheme is
 * decoded as Base64 image data and shown as the icon instead. The inherited helpers then apply
 * icon and title visibility, background colour and alpha, and the three captions from the same
 * map.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class BookItTile extends AbstractTile {
    /**
     * Icon view tinted with the configured icon colour; a decoded Base64 bitmap or
     * onImageLoadedListener can replace its image.
     */
    private ImageView tileBookit;

    public BookItTile(Context context, Map<String, String> frontArgs) {

        super(context, R.layout.tile_bookit);
        TextView tileTitle = (TextView) findViewById(R.id.tile_bookit_title);
        tileTitle.setTextColor(textColor);
        TextView tileTopSubTitle = (TextView) findViewById(R.id.tile_bookit_top_caption);
        TextView tileMiddleSubTitle = (TextView) findViewById(R.id.tile_bookit_middle_caption);
        TextView tileBottomSubTitle = (TextView) findViewById(R.id.tile_bookit_bottom_caption);
        tileBookit = (ImageView) findViewById(R.id.tile_bookit);
        tileBookit.setColorFilter(GymConfig.getInstance().getIconTintColor());
        RelativeLayout tileBackground = (RelativeLayout) findViewById(R.id.tile_total_bookit);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImage);

        if (frontArgs != null && frontArgs.containsKey("background_image_url") && frontArgs.get("background_image_url") != null && !frontArgs.get("background_image_url").trim().equals("")
                && Uri.parse(frontArgs.get("background_image_url")).getScheme() != null) {
            // The spinner shows while Picasso fetches, and it is hidden on both success and error;
            // the placeholder is sized from the "tile_width" argument.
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
        } else if (frontArgs != null && frontArgs.containsKey("background_image_url") && frontArgs.get("background_image_url") != null && !frontArgs.get("background_image_url").trim().equals("")) {
            // The decoded bitmap goes into the icon view, not the background image view.
            byte[] imageAsBytes = Base64.decode(frontArgs.get("background_image_url"), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            tileBookit.setImageBitmap(bmp);
            // The icon is tinted again after its bitmap has been replaced.
            tileBookit.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }

        // These helpers run after either image branch, or neither, and read the same
        // front-argument map.
        setDefaultIconAndTextVisibility(tileBookit, tileTitle,null,
                frontArgs);

        setTileBackgroundColor(tileBackground, frontArgs, context);
        setTileBackgroundAlpha(tileBackground, frontArgs);
        setTopCaptionProperties(tileTopSubTitle, tileTitle,null,
                frontArgs, context);
        setMiddleCaptionProperties(tileMiddleSubTitle,null,null,
                frontArgs, context);
        setBottomCaptionProperties(tileBottomSubTitle,null, frontArgs, context);
    }


    @Override
    public TileType getType() {
        return TileType.BookIt;
    }

    @Override
    public void startTimer() {

    }

    /**
     * Replaces the icon's bitmap with the one given to the listener.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap mBmp) {
            tileBookit.setImageBitmap(mBmp);
        }
    };

}
