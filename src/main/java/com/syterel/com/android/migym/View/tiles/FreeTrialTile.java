/*
 * Builds the free trial tile from the fixed tile_freetrial layout. It colours the title with the
 * inherited textColor, tints the icon from GymConfig, and loads an optional background image
 * asynchronously behind a progress bar. The icon, title and entry map then go to the shared
 * AbstractTile helpers for visibility, background colour, alpha and captions. No timer runs and
 * the type is FreeTrial.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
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

public class FreeTrialTile  extends AbstractTile {
	/*
	 * Constructor: Assign values to widgets and handle events.
	 */
	public FreeTrialTile(Context context, Map<String, String> tileEntry) {
		super(context, R.layout.tile_freetrial);

		// Assign values to widgets.
		TextView tileTitle = (TextView) findViewById(R.id.tile_freetrial_title);
		tileTitle.setTextColor(this.textColor);
		TextView topCaption = (TextView) findViewById(R.id.tile_freetrial_top_caption);
		TextView middleCaption = (TextView) findViewById(R.id.tile_freetrial_middle_caption);
		TextView bottomCaption = (TextView) findViewById(R.id.tile_freetrial_bottom_caption);
		RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.tile_total_freetrial);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		ImageView tileFreeTrial =  (ImageView)findViewById(R.id.freeTrialImageView);
		// The icon is used without a null check, so the layout must provide freeTrialImageView.
		tileFreeTrial.setColorFilter(GymConfig.getInstance().getIconTintColor());
		// A null map or a missing, null or whitespace-only "background_image_url" skips the
		// download entirely.
		if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// Both callbacks hide the progress bar, so it clears on failure too; the placeholder
			// is picked from "tile_width".
			Picasso.with(context)
					.load(tileEntry.get("background_image_url"))
							.placeholder(this.tilePlaceholderImage(tileEntry.get("tile_width")))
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
		// Set caption properties.
		setDefaultIconAndTextVisibility(tileFreeTrial, tileTitle, null, tileEntry);
		setTileBackgroundColor(tileLayout, tileEntry, context);
		setTileBackgroundAlpha(tileLayout, tileEntry);
		// Only the top caption is paired with the title; the middle and bottom captions get null
		// companions.
		setTopCaptionProperties(topCaption, tileTitle, null, tileEntry, context);
		setMiddleCaptionProperties(middleCaption, null, null, tileEntry, context);
		setBottomCaptionProperties(bottomCaption, null, tileEntry, context);
	}
	@Override
	public TileType getType() {
		return TileType.FreeTrial;
	}
	/**
	 * No-op override; this tile needs no periodic work.
	 */
	@Override
	public void startTimer() {
		// Do nothing.
	}
}
