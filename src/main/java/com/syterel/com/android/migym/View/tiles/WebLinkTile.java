/*
 * Builds the web link tile, which holds four overlapping image views (bleed, scaled, full and
 * Instagram) and a default title. The constructor looks these views up and tints them, then
 * registers the tile with dataListener. It may also record a target URL and start a Picasso
 * download of the background, and it finishes by running the shared AbstractTile binders. Content
 * arrives later through update, which picks a set*Image method based on whether a label and a
 * resource URL are present. Each of those methods makes exactly one of the four image views
 * visible and hides the other three.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class WebLinkTile extends AbstractTile {
    /**
     * Carries the URL from setScaledImage(String) to LoadImageFromURL, which reads it on a
     * background thread because execute is called with no arguments.
     */
    private String imgURL;
    private ImageView bleedImage,scaledImage;
    private ImageView fullImage, instagramImage;
    protected TextView defaultTitleTextView;
    private Context mContext;

    public WebLinkTile(Context context, Map<String, String> Data) {
        super(context, R.layout.tile_weblink);
        this.mContext = context;
        // Get dynamic layout
        bleedImage = (ImageView)findViewById(R.id.tile_weblink_bleedimage);
        bleedImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        scaledImage = (ImageView)findViewById(R.id.tile_weblink_scaledimage);
        scaledImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        fullImage = (ImageView)findViewById(R.id.tile_weblink_fullimage);
        fullImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        instagramImage = (ImageView)findViewById(R.id.tile_instagram_weblink);
        instagramImage.setColorFilter(GymConfig.getInstance().getIconTintColor());

        defaultTitleTextView = (TextView) findViewById(R.id.tile_weblink_default_title);
        defaultTitleTextView.setTextColor(textColor);
        TextView topCaptionTextview = (TextView) findViewById(R.id.tile_weblink_top_caption);
        // Runs after defaultTitleTextView and all four image views are assigned, so update and the
        // set*Image methods find their views ready if dataListener calls back during this step.
        dataListener.tileRequestsUpdate(this);
        TextView middleCaptionTextView = (TextView) findViewById(R.id.tile_weblink_middle_caption);
        TextView bottomCaptionTextView = (TextView) findViewById(R.id.tile_weblink_bottom_caption);
        RelativeLayout weblinkTile = (RelativeLayout) findViewById(R.id.tile_total_weblink);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
        ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
        RelativeLayout weblinkLayout = (RelativeLayout) findViewById(R.id.weblinkLayout);
        if (Data != null && Data.containsKey("background_image_url") && Data.get("background_image_url") != null && !Data.get("background_image_url").trim().equals("")){
            // The link target is recorded only inside the background-image branch, so a map with
            // weblink_url but no background_image_url sets no target here.
            if (Data.get("weblink_url") != null && !Data.get("weblink_url").equals("")){
                setWebLinkTargetURL(Data.get("weblink_url"));
            }
            // Set progress bar visibility until the image downloads
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(Data.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(Data.get("tile_width")))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        // Both callbacks hide the progress bar, so it stops whether the download
                        // succeeds or fails.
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
        // set default icon and text visibility
        setDefaultIconAndTextVisibility(weblinkLayout, defaultTitleTextView, null, Data);
        // bind background color
        setTileBackgroundColor(weblinkTile, Data, context);
        // bind background alpha
        setTileBackgroundAlpha(weblinkTile, Data);
        // bind top caption properties
        setTopCaptionProperties(topCaptionTextview, defaultTitleTextView, null, Data, context);
        // bind middle caption properties
        setMiddleCaptionProperties(middleCaptionTextView, null, null, Data, context);
        // bind bottom caption properties
        setBottomCaptionProperties(bottomCaptionTextView, null, Data, context);

    }

    public void update(String label, String resourceUrl, boolean instagram){
        // Instagram content always falls back to the Instagram icon. With a label, the title is
        // shown over a scaled image; without one, the title is hidden and the full Instagram image
        // is shown.
        if(instagram ){
            if(label != null){
                defaultTitleTextView.setVisibility(View.VISIBLE);
                defaultTitleTextView.setText(label);
                setScaledImage(R.drawable.tile_icon_instagram, resourceUrl);
            }else{
                setInstagramFullImage(R.drawable.tile_icon_instagram, resourceUrl);
            }
        }else {
            // The four branches cover every null combination of label and URL. For example, the
            // label "Classes" with a null URL shows the title over the bleed weblink icon. A URL
            // with no label blanks the title and loads the URL full-size, with the weblink icon as
            // the fallback.
            if (label == null && resourceUrl != null) {
                defaultTitleTextView.setText("");
                setFullImage(resourceUrl, R.drawable.weblink);
            } else if (label != null && resourceUrl == null) {
                defaultTitleTextView.setVisibility(View.VISIBLE);
                defaultTitleTextView.setText(label);
                setBleedImage(R.drawable.weblink);
            } else if (label != null && resourceUrl != null) {
                defaultTitleTextView.setVisibility(View.VISIBLE);
                defaultTitleTextView.setText(label);
                setScaledImage(resourceUrl);
            } else if (label == null && resourceUrl == null) {
                // With neither a label nor a URL, only the image changes; the title's text and
                // visibility are left as they were.
                setBleedImage(R.drawable.weblink);
            }

        }
    }

    protected void setBleedImage(int resource) {
        bleedImage.setVisibility(View.VISIBLE);
        bleedImage.setImageResource(resource);
        bleedImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        fullImage.setVisibility(View.GONE);
        scaledImage.setVisibility(View.GONE);
        instagramImage.setVisibility(View.GONE);
    }

    protected void setScaledImage(int placeholderImage, String resource) {
        scaledImage.setVisibility(View.VISIBLE);
        // Clears any earlier picture so that stale content does not show while the new image
        // loads.
        scaledImage.setImageResource(android.R.color.transparent);
        if(resource == null){
            scaledImage.setImageResource(placeholderImage);
            scaledImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        } else {
            Picasso.with(getContext())
                    .load(resource)
                    .error(placeholderImage)
                    .into(scaledImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.v("Success", "Success");
                            // A filter colour of 0 is fully transparent, which removes the visible
                            // tint so the downloaded picture keeps its own colours.
                            scaledImage.setColorFilter(0);
                        }

                        @Override
                        public void onError() {
                            // On failure the placeholder is set and tinted again, so the tile
                            // looks the same as on the null-resource path.
                            scaledImage.setImageResource(placeholderImage);
                            scaledImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
                            Log.v("Error", "Error");
                        }
                    });
        }
        fullImage.setVisibility(View.GONE);
        bleedImage.setVisibility(View.GONE);
        instagramImage.setVisibility(View.GONE);
    }

    /**
     * Unlike the other setters, this one loads through LoadImageFromURL rather than Picasso. It
     * has no placeholder or error image and does not clear the previous picture first.
     */
    protected void setScaledImage(String resource) {
        scaledImage.setVisibility(View.VISIBLE);
        try{
            this.imgURL = resource;
            LoadImageFromURL loadImageFromURL = new LoadImageFromURL();
            loadImageFromURL.execute();
            }
        catch (Exception ex) {

            // Only errors raised while creating or starting the task reach this catch. Download
            // failures happen later, inside doInBackground.
            ex.printStackTrace();
        }
        fullImage.setVisibility(View.GONE);
        bleedImage.setVisibility(View.GONE);
        instagramImage.setVisibility(View.GONE);
    }
    /**
     * Loads through Picasso without a null check; update only calls this with a non-null resource.
     */
    protected void setFullImage(String resource, int placeholderImage) {
        fullImage.setVisibility(View.VISIBLE);
        fullImage.setImageResource(android.R.color.transparent);
        Picasso.with(getContext())
                .load(resource)
                .error(placeholderImage)
                .into(fullImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.v("Success", "Success");
                        fullImage.setColorFilter(0);
                    }

                    @Override
                    public void onError() {
                        Log.v("Error","Error");
                        fullImage.setImageResource(placeholderImage);
                        fullImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
                    }
                });
        instagramImage.setVisibility(View.GONE);
        scaledImage.setVisibility(View.GONE);
        bleedImage.setVisibility(View.GONE);
    }

    /**
     * Unlike the other setters, this one also hides the default title.
     */
    protected void setInstagramFullImage(int placeholderImage, String resource) {
        defaultTitleTextView.setVisibility(View.GONE);
        instagramImage.setVisibility(View.VISIBLE);
        instagramImage.setImageResource(android.R.color.transparent);
        if(resource == null){
            instagramImage.setImageResource(placeholderImage);
            instagramImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
        } else {
            Picasso.with(getContext())
                    .load(resource)
                    .error(placeholderImage)
                    .into(instagramImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.v("Success", "Success");
                            instagramImage.setColorFilter(0);
                        }

                        @Override
                        public void onError() {
                            instagramImage.setImageResource(placeholderImage);
                            instagramImage.setColorFilter(GymConfig.getInstance().getIconTintColor());
                            Log.v("Error", "Error");
                        }
                    });
        }
        fullImage.setVisibility(View.GONE);
        scaledImage.setVisibility(View.GONE);
        bleedImage.setVisibility(View.GONE);
    }

    @Override
    public TileType getType() {
        return TileType.WebLink;
    }

    @Override
    public void startTimer() {
    }


    /**
     * Declared as an inner, non-static class so it can read imgURL from the owning tile and write
     * into its scaledImage.
     */
    public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL img_value = new URL(WebLinkTile.this.imgURL);
                InputStream is = img_value.openConnection().getInputStream();
                // decodeStream returns null when the stream is not a decodable image.
                return  BitmapFactory.decodeStream(is);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A malformed URL or an IO error is printed, and the task then yields null.
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // onPostExecute runs on the UI thread, so the view can be updated here. A null bitmap
            // clears the scaled image.
            WebLinkTile.this.scaledImage.setImageBitmap(bmp);
            WebLinkTile.this.scaledImage.setColorFilter(0);
        }
    }

}
