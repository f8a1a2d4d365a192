/*
 * Builds the day pass tile from the fixed tile_daypass layout. It colours the title and
 * description with the inherited textColor, tints the icon, and loads a background image
 * asynchronously behind a progress bar when the entry gives a non-blank URL. The icon, title and
 * description views then go with the entry map to the shared AbstractTile helpers for visibility,
 * background colour, alpha and the three captions. No timer runs and the type is DayPass.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class DayPassTile  extends AbstractTile
{
	/*
	 * Constructor: Assign values to widgets and handle events.
	 */
	public DayPassTile(Context context, Map<String, String> tileEntry) {
		super(context, R.layout.tile_daypass);

		// Assign values to widgets.
		TextView tileTitle = (TextView) findViewById(R.id.tile_travelpass_title);
		tileTitle.setTextColor(this.textColor);

		TextView topCaption = (TextView) findViewById(R.id.tile_travelpass_top_caption);
		TextView middleCaption = (TextView) findViewById(R.id.tile_travelpass_middle_caption);
		TextView bottomCaption = (TextView) findViewById(R.id.tile_travelpass_bottom_caption);
		RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.tile_total_daypass);
		TextView dynamicTextViewDescription = (TextView) findViewById(R.id.tile_travelpass_text);
		dynamicTextViewDescription.setTextColor(this.textColor);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		final ImageView tileDaypass = (ImageView) findViewById(R.id.daypass_tile_icon);
		// The icon is used without a null check, so the layout must contain daypass_tile_icon or
		// construction throws a NullPointerException.
		tileDaypass.setColorFilter(GymConfig.getInstance().getIconTintColor());
		LinearLayout remainingPass = (LinearLayout) findViewById(R.id.tilePassLayout);

		// Requires a non-null map with a "background_image_url" that is non-null and not blank
		// after trimming; otherwise no image request is made.
		if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// Both callbacks hide the progress bar, so a failed download does not leave the
			// spinner visible; the placeholder is picked from the "tile_width" entry.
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
		// The description view goes to the visibility helper and is paired with the middle caption
		// below, so both helpers act on the same text view.
		setDefaultIconAndTextVisibility(tileDaypass, tileTitle, dynamicTextViewDescription, tileEntry);
		setTileBackgroundColor(tileLayout, tileEntry, context);
		setTileBackgroundAlpha(tileLayout, tileEntry);
		setTopCaptionProperties(topCaption, tileTitle, null, tileEntry, context);
		setMiddleCaptionProperties(middleCaption, dynamicTextViewDescription, null, tileEntry, context);
		setBottomCaptionProperties(bottomCaption, null, tileEntry, context);
	}

	/*
	 * Tile-specific methods.
	 */

	/**
	 * TileType is DayPass.
	 */
	@Override
	public TileType getType() {
		// getType is what callers use to tell tile kinds apart, since every tile shares the
		// AbstractTile base.
		return TileType.DayPass;
	}

	/**
	 * This "DayPass" tile doesn't require a timer.
	 */
	@Override
	public void startTimer() {}
}
