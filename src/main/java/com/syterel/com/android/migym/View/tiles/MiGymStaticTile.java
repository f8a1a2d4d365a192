/*
 * Builds a home-screen tile whose content is fixed once it is constructed. The constructor reads a
 * string map describing the tile, finds its views, and routes clicks from each child view to the
 * tile's own click handling. The background comes from one of three sources, tried in order. A
 * value with a URI scheme is loaded by Picasso with rounded corners. A scheme-less value is
 * decoded as Base64 into the icon view. Otherwise a Logo tile falls back to the gym's configured
 * logo image. Colours and captions are applied last through the parent class, and startTimer does
 * nothing.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.HomeTileDAO;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.HomeTilesUtil.HomeTileUtil;
import com.syterel.com.android.migym.Utility.ImageUtil.RoundedTransformation;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * A MiGym tile that doesn't have anything dynamic about it.
 */
public class MiGymStaticTile extends AbstractTile {
    /**
     * Assigned at the start of the constructor because getType returns it, and the Logo check
     * further down calls getType.
     */
    private final AbstractTile.TileType tileTypeCode;
    private final TextView topCaptionTextView;
    private final TextView bottomCaptionTextView;
    private final RelativeLayout mainLayout;
    private final ImageView backgroundImageView;
    private final ConstraintLayout captionsLayout;
    /**
     * Holds the logo URL after any repair; only setupLogoTileBackground writes it.
     */
    private String imgURL;
    private final ProgressBar progressBar;
    /**
     * When invoked, shows the delivered bitmap in the icon view and tints it with the configured
     * icon tint colour, the same treatment the Base64 branch applies.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            iconImageView.setImageBitmap(bitmap);
            iconImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };
    private ImageView iconImageView;
    private GymConfig gymConfig;


    /**
     * Creates a static tile from the given tile definition.
     * <p>
     * The information in the definition may include optional text and images.
     */
    public MiGymStaticTile(Context context, Map<String, String> tileEntry) {
        super(context, R.layout.static_tile_main_layout);

        // Integer.valueOf throws if tile_type is missing or not a number, so the constructor needs
        // a numeric tile_type in every definition.
        tileTypeCode = HomeTileDAO.getTileType(Integer.valueOf(tileEntry.get("tile_type")));

        topCaptionTextView = findViewById(R.id.static_tile_top_caption);
        // Setting a listener on each child view makes a tap on any of them pass on to the tile's
        // own click handling rather than stop at the child.
        setClickListener(topCaptionTextView);

        bottomCaptionTextView = findViewById(R.id.static_tile_bottom_caption);
        setClickListener(bottomCaptionTextView);

        iconImageView = findViewById(R.id.static_tile_icon);
        setClickListener(iconImageView);

        mainLayout = findViewById(R.id.static_tile_main_layout);
        setClickListener(mainLayout);
        progressBar = findViewById(R.id.tile_logo_Progress);
        backgroundImageView = findViewById(R.id.static_tile_backgroundImage);
        setClickListener(backgroundImageView);

        captionsLayout = findViewById(R.id.captions_layout);
        setClickListener(captionsLayout);

        setupTileIconViewPosition(iconImageView, tileEntry);

        setupTileIconViewImage(iconImageView, tileEntry, context);

        //Data Link
        if (tileEntry.get("weblink_url") != null && !tileEntry.get("weblink_url").equals("")) {
            // Each optional link is stored only when present and non-empty, so an empty string is
            // treated the same as a missing key.
            setWebLinkTargetURL(tileEntry.get("weblink_url"));
        }
        //Social Link
        if (tileEntry.get("social_share_text") != null && !tileEntry.get("social_share_text").equals("")) {
            setSocialShareText(tileEntry.get("social_share_text"));
        }
        //My Account Deep Link
        if (tileEntry.get("self_account_url") != null && !tileEntry.get("self_account_url").equals("")) {
            setSelfAccountURL(tileEntry.get("self_account_url"));
        }

        if (tileEntry != null && tileEntry.containsKey("background_image_url") &&
                tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {
            // Shown before the load starts; both callbacks hide it again, so the spinner never
            // outlives the request whether the request succeeds or fails.
            progressBar.setVisibility(View.VISIBLE);

            // Both stay 0, meaning no rounding and no inset, when the definition omits
            // border_radius or border_width.
            int radius = 0;
            int margin = 0;

            if (tileEntry.containsKey("border_width")) {
                margin = HomeTileUtil.getConvertedPixels(tileEntry.get("border_width"), context);
            }
            if (tileEntry.containsKey("border_radius")) {
                radius = HomeTileUtil.getConvertedPixels(tileEntry.get("border_radius"), context);
            }
            // The placeholder, chosen from tile_width, shows while Picasso fetches; the rounded
            // transformation is applied to the downloaded bitmap before it reaches the background
            // view.
            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .transform(new RoundedTransformation(radius, margin))
                    .placeholder(tilePlaceholderImage(tileEntry.get("tile_width"))).into(backgroundImageView, new Callback() {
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
            // The same key carries inline image data here; the decoded bitmap goes into the icon
            // view, not the background view, and is tinted like other icons.
            String base64 = tileEntry.get("background_image_url");
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            iconImageView.setImageBitmap(bmp);
            iconImageView.setColorFilter(GymConfig.getInstance().getIconTintColor());

        } else {
            // Only Logo tiles get a fallback; any other tile type with no background value keeps
            // whatever the layout provides.
            if (getType() == TileType.Logo) {
                setupLogoTileBackground(context);
            }
        }

        // These functions are in the parent class.
        setTileBackgroundColor(mainLayout, tileEntry, context);
        setTopCaptionProperties(topCaptionTextView, null, captionsLayout, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, captionsLayout, tileEntry, context);
    }

    /**
     * Forwards clicks on the given view to the superclass callOnClick, which invokes whatever
     * click listener is attached to the tile itself.
     */
    private void setClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiGymStaticTile.super.callOnClick();

            }
        });

    }

    /**
     * Picks the logo source by app mode. In the aggregate app a non-empty configured URL is
     * loaded; otherwise the built-in tile_icon drawable is shown. In the other mode the background
     * colour is set first. A null URL then shows tile_icon stretched with FIT_XY, while an empty
     * URL leaves only that colour.
     */
    private void setupLogoTileBackground(Context context) {
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            gymConfig = GymConfig.getInstance();
            if (gymConfig.getLogoTileImageURL() != null && !gymConfig.getLogoTileImageURL().equals("")) {
                imgURL = gymConfig.getLogoTileImageURL().replace("http:/a", "http://a").trim();
                progressBar.setVisibility(View.VISIBLE);
                // For a matching chain name the image is resized to 600 by 300 pixels before
                // display, and a failed load only hides the spinner without falling back to
                // tile_icon.
                if(GymConstants.chainName.contains("Resolute")){
                    Picasso.with(context)
                            .load(imgURL)
                            .resize(600,300)
                            .into(backgroundImageView, new Callback() {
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
               else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(imgURL)
                            .into(backgroundImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                    // On failure the built-in tile_icon drawable fills the
                                    // background view instead of leaving it empty.
                                    backgroundImageView.setImageResource(R.drawable.tile_icon);
                                }
                            });
                }
            } else {
                backgroundImageView.setImageResource(R.drawable.tile_icon);
            }
        } else {
            gymConfig = GymConfig.getInstance();
            // Set before any load, so the tile shows the app background colour while loading and
            // when the URL is empty.
            backgroundImageView.setBackgroundColor(Utilities.getBackgroundColor());
            if (gymConfig.getLogoTileImageURL() != null) {
                imgURL = gymConfig.getLogoTileImageURL();
                if (imgURL != null && !imgURL.equals(""))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(imgURL)
                            .into(backgroundImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                    backgroundImageView.setImageResource(R.drawable.tile_icon);
                                }
                            });
                }
            } else {
                backgroundImageView.setImageResource(R.drawable.tile_icon);
                backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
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
        return tileTypeCode;
    }
}
