/*
 * Builds the logo tile and picks the logo image from a chain of sources. An image value in the
 * tile entry comes first: a value with a URI scheme is loaded by Picasso, and any other non-blank
 * value is decoded from Base64. Without one, the aggregate app loads GymConfig's logo URL through
 * Picasso, while other builds download it with the LoadImageFromURL AsyncTask; both paths can fall
 * back to the bundled tile icon. The shared progressBar field is shown before each download and
 * hidden by whichever callback finishes it. Background colour and captions are set from the entry
 * before any image loading starts.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class LogoTile extends  AbstractTile {

    private String imgURL;

    private ProgressBar progressBar;

    private GymConfig gymConfig;

    private ImageView tileLogo;

    public LogoTile(Context context, Map<String,String> tileEntry) {
        super(context, R.layout.tile_logo);

		((RelativeLayout) findViewById(R.id.tile_logo_layout)).setBackgroundColor(Utilities.brandColor());

		tileLogo = (ImageView) findViewById(R.id.tile_logo);

		progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);

		TextView topCaptionTextView =  (TextView)findViewById(R.id.top_caption);
		TextView bottomCaptionTextView =  (TextView)findViewById(R.id.bottom_caption);
		TextView middleCaptionTextView =  (TextView)findViewById(R.id.middle_caption);

        RelativeLayout totalTile = (RelativeLayout)findViewById(R.id.tile_logo_layout);
        // The entry's colour is used only when a "background_color" key is present; otherwise the
        // general background colour applies, including when the entry is null.
        if(tileEntry != null && tileEntry.containsKey("background_color")) {
            setTileBackgroundColor(totalTile, tileEntry, context);
        } else {
            totalTile.setBackgroundColor(Utilities.getBackgroundColor());
        }

        // The captions container is passed to each caption helper together with its TextView.
        View captionsLayout = findViewById(R.id.captions_layout);

        setDefaultIconAndTextVisibility(null, null, null, tileEntry);
        setTileBackgroundAlpha(totalTile, tileEntry);
        setTopCaptionProperties(topCaptionTextView, null, captionsLayout, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, null, captionsLayout, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, captionsLayout, tileEntry, context);


        // Same link test as the other tiles: a non-blank value whose parsed URI has a scheme.
        if( tileEntry != null &&  tileEntry.containsKey("background_image_url") &&  tileEntry.get("background_image_url") != null &&  !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {

            progressBar.setVisibility(View.VISIBLE);
            // An entry URL loads straight into tileLogo with a placeholder based on tile width,
            // and has no fallback icon on error.
            Picasso.with(context).load(tileEntry.get("background_image_url")).placeholder(tilePlaceholderImage(tileEntry.get("tile_width"))).into(tileLogo, new Callback() {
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

            // A non-blank value with no scheme is read as Base64 image bytes; no spinner is shown
            // because decoding happens right away.
            byte[] data = Base64.decode(tileEntry.get("background_image_url"), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            tileLogo.setImageBitmap(bmp);
        }
        else if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
            gymConfig = GymConfig.getInstance();
            if(gymConfig.getLogoTileImageURL() != null && !gymConfig.getLogoTileImageURL().equals("")){
                imgURL = gymConfig.getLogoTileImageURL().replace("http:/a","http://a").trim();
                progressBar.setVisibility(View.VISIBLE);
                // For chains whose name contains "Resolute", Picasso's result is kept on error;
                // other chains switch to the bundled tile icon.
                if(GymConstants.chainName.contains("Resolute")){
                    Picasso.with(context).load(imgURL).into(tileLogo,new Callback() {


                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }else{
                    progressBar.setVisibility(View.VISIBLE);

                    Picasso.with(context).load(imgURL).into(tileLogo, new Callback() {


                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            tileLogo.setImageResource(R.drawable.tile_icon);
                        }
                    });

                }

            }else{
                // A null or empty config URL shows the bundled icon without any download.
                tileLogo.setImageResource(R.drawable.tile_icon);
            }
        }
        else{
            gymConfig = GymConfig.getInstance();
			tileLogo.setBackgroundColor(Utilities.getBackgroundColor());
            // Only null is checked here, so an empty URL still starts the task; a URL that cannot
            // be opened ends with the bundled icon in onPostExecute.
            if (gymConfig.getLogoTileImageURL() != null) {
                imgURL = gymConfig.getLogoTileImageURL();
				progressBar.setVisibility(View.VISIBLE);

                LoadImageFromURL loadImage = new LoadImageFromURL();
                // Runs with no arguments, because doInBackground reads the imgURL field; that
                // field must be assigned before execute.
                loadImage.execute();

            } else {
                tileLogo.setImageResource(R.drawable.tile_icon);
                // FIT_XY is applied only on this fallback; the other paths keep the layout's scale
                // type.
                tileLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public TileType getType() {
        return TileType.Logo;
    }

    @Override
    public void startTimer() {

    }

    /**
     * Downloads the logo off the UI thread, then onPostExecute sets the result on tileLogo on the
     * UI thread.
     */
    public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // params is ignored. A malformed URL or an I/O error is logged and returns null, and
            // decodeStream also returns null for data that is not an image.
            try {
                URL url = new URL(imgURL);
                InputStream is = (InputStream) url.openConnection()
                        .getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Any failure arrives as null and shows the bundled icon; the spinner is hidden in
            // every case.
            if (result != null) {
                tileLogo.setImageBitmap(result);
            } else {
                tileLogo.setImageResource(R.drawable.tile_icon);
            }
			progressBar.setVisibility(View.GONE);

        }

    }

    /**
     * Applies the same null fallback as onPostExecute to a bitmap passed in directly, and also
     * hides the spinner.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            if (bitmap != null) {
                tileLogo.setImageBitmap(bitmap);
            } else {
                tileLogo.setImageResource(R.drawable.tile_icon);
            }
            progressBar.setVisibility(View.GONE);
        }
    };

}
