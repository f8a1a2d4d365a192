package com.syterel.com.android.migym.Utility.ImageUtil;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * This class is used to load an image from a URL using Glide
 * and show it in an ImageView with a progress bar while loading.
 * This class takes,
 * ImageView baseImageView - ImageView to inflate the image (a new one is created if null)
 * final String inputImageURL - URL to fetch the image
 * placeholderImg - Placeholder image to be displayed while loading the image
 * Activity context - activity used to create the views and to run Glide
 * boolean useAspectFill - parameter to determine whether the image need to be loaded with aspect fill or not.
 *      True - CenterCrop will be the mode
 *      False - FitCenter will be the mode
 */
public class ImageLoadingUtils {

    public static final int HOMESCREEN_GALLERY_PLACEHOLDER = R.drawable.placeholder_image_gallery;
    public static final int PROMOTIONS_PLACEHOLDER = R.drawable.placeholder_image_promotions;

    public final static int HOMESCREEN_GALLERY_IMG_WIDTH = 600;
    public final static int HOMESCREEN_GALLERY_IMG_HEIGHT = 400;

    public final static int PROMOTIONS_IMG_WIDTH = 300;
    public final static int PROMOTIONS_IMG_HEIGHT = 300;

    /**
     * Wraps the image view and a centred progress bar in a new RelativeLayout and starts the load;
     * the caller must add the returned layout to its hierarchy, since neither view is attached
     * anywhere else.
     */
    public static RelativeLayout loadImageFromURLWithProgressBar(ImageView baseImageView, final String inputImageURL,
                                                                 int placeholderImg, final Activity context,
                                                                 final boolean useAspectFill) {
        RelativeLayout imageViewBaseLayout = new RelativeLayout(context);
        // A null image view is replaced by a fresh one, so the returned layout always holds
        // exactly two children: the image and the progress bar.
        if(baseImageView == null) {
            baseImageView = new ImageView(context);
        }
        // Kept as a final copy because the Glide listener in the called method needs an
        // effectively final reference.
        final ImageView baseImageViewFinal = baseImageView;
        final ProgressBar progressBar = new ProgressBar(context);
        // Initially show the progressbar
        RelativeLayout.LayoutParams progBarLayoutParams = new RelativeLayout.LayoutParams(90, 90);
        // The 90 x 90 pixel spinner sits over the image's centre; it is added after the image so
        // it draws on top.
        progBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewBaseLayout.addView(baseImageView);
        imageViewBaseLayout.addView(progressBar, progBarLayoutParams);;
        progressBar.setVisibility(View.VISIBLE);

        // The load runs asynchronously, so the layout is returned while the progress bar is still
        // visible.
        loadImageUsingGlide(inputImageURL, placeholderImg, baseImageViewFinal, progressBar, context, useAspectFill);

        return imageViewBaseLayout;
    }

    // This method will load the image using GLIDE from the given inputImageURL
    // It will take care of the aspect ratio of the image to be loaded in the given imageview (baseImageView)
    private static void loadImageUsingGlide(final String inputImageURL, int placeholderImg, final ImageView baseImageView, final ProgressBar progressBar,
                                            final Activity context, final boolean useAspectFill) {
        try {
            // Glide.with on a finishing or destroyed activity can throw, so no load is started
            // once the activity is closing.
            if(context != null && !context.isFinishing()) {
                if (useAspectFill) {
                    Glide.with(context)
                            .load(inputImageURL)
                            .centerCrop()
                            .thumbnail(0.5f) // thumbnail at half the size of the full image
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT) // Cache the transformed result on disk
                            .placeholder(placeholderImg)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                    // On failure the bar is hidden and false is returned, so Glide
                                    // goes on to its own error handling and the placeholder
                                    // remains.
                                    dismissProgressbar(progressBar, context);
                                    // No need to show any exception
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                    dismissProgressbar(progressBar, context);
                                    // Only the centre-crop branch updates this shared value, so
                                    // fit-center images never change the recorded tallest height.
                                    if(resource.getIntrinsicHeight() > GymConstants.tallestHomeScreenImage) {
                                        // Keep storing the tallest image so that all the slider images will be displayed proportionately equal
                                        GymConstants.tallestHomeScreenImage = resource.getIntrinsicHeight();
                                    }
                                    // Any result not served from the memory cache starts the same
                                    // load again; the repeat is normally found in memory, which
                                    // ends the repetition, and the bar is already gone by then.
                                    if (!isFromMemoryCache) {
                                        // Image is not fetched from local memory(cache)
                                        // Meaning, fall back to normal flow of loading the image
                                        loadImageUsingGlide(inputImageURL, placeholderImg, baseImageView, progressBar, context, useAspectFill);
                                    }
                                    // Returning false lets Glide set the drawable on the view
                                    // itself, with the cross-fade.
                                    return false;
                                }
                            })
                            .into(baseImageView);
                } else {
                    Glide.with(context)
                            .load(inputImageURL)
                            .fitCenter()
                            .thumbnail(0.5f) // thumbnail at half the size of the full image
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)// Cache the transformed result on disk
                            .placeholder(placeholderImg)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                    dismissProgressbar(progressBar, context);
                                    // No need to show any exception
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                    dismissProgressbar(progressBar, context);
                                    if (!isFromMemoryCache) {
                                        // Image is not fetched from local memory(cache)
                                        // Meaning, fall back to normal flow of loading the image
                                        loadImageUsingGlide(inputImageURL, placeholderImg, baseImageView, progressBar, context, useAspectFill);
                                    }
                                    return false;
                                }
                            })
                            .into(baseImageView);
                }
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static void dismissProgressbar(ProgressBar progressBar, Activity context) {
        // The bar is only hidden while the activity is still alive; after that the view is being
        // torn down anyway.
        if(context != null && !context.isFinishing() && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
