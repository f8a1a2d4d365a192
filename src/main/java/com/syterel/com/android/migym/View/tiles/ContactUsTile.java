/*
 * Builds the contact tile from a layout picked by column count, tints its icon, and loads an
 * optional background image. It then hands the widgets and the entry map to inherited AbstractTile
 * helpers that set visibility, background colour, alpha and the three captions. newInstance
 * chooses the layout and delegates to the constructor. startTimer does nothing and getType reports
 * ContactUs.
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

public class ContactUsTile extends AbstractTile {

	public ContactUsTile(Context context, int tileLayoutId, Map<String, String> tileEntry) {
		super(context, tileLayoutId);

		// Assign values to widgets.
		TextView tileTitle = (TextView) findViewById(R.id.tile_contactus_title);
		tileTitle.setTextColor(this.textColor);
		TextView topCaption = (TextView) findViewById(R.id.tile_contactus_top_caption);
		TextView middleCaption = (TextView) findViewById(R.id.tile_contactus_middle_caption);
		TextView bottomCaption = (TextView) findViewById(R.id.tile_contactus_bottom_caption);
		RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.tile_total_contactus);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		ImageView tileIcon=(ImageView)findViewById(R.id.contact_us_tile_icon);

		// Only the icon is null-checked, so a layout without contact_us_tile_icon still builds;
		// the same possibly-null icon is then passed on to setDefaultIconAndTextVisibility.
		if (tileIcon != null) {
			tileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
		}
		// The load runs only for a non-null map whose "background_image_url" is present, non-null
		// and non-blank after trimming; a value of "  " skips it and leaves the progress bar as
		// the layout defines it.
		if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// Picasso loads asynchronously, showing a placeholder chosen by the entry's
			// "tile_width" string meanwhile; both callbacks hide the progress bar, so it goes away
			// whether the load succeeds or fails.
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
		setDefaultIconAndTextVisibility(tileIcon, tileTitle, null, tileEntry);
		setTileBackgroundColor(tileLayout, tileEntry, context);
		setTileBackgroundAlpha(tileLayout, tileEntry);
		// Only the top caption gets the title view as a companion; the middle and bottom captions
		// get null for every optional view.
		setTopCaptionProperties(topCaption, tileTitle, null, tileEntry, context);
		setMiddleCaptionProperties(middleCaption, null, null, tileEntry, context);
		setBottomCaptionProperties(bottomCaption, null, tileEntry, context);
	}

	public static ContactUsTile newInstance(final Context context, int mCol, Map<String, String> tileEntry ){

		int layoutId= -1;

		// mCol 1 selects the small layout; 2 and every other value, including 0 or negatives, fall
		// to the medium layout, so layoutId never stays -1.
		switch(mCol) {
		case 1: { layoutId = R.layout.tile_contactus_small; } break;
		case 2: { layoutId = R.layout.tile_contactus_medium; } break;
		default : layoutId = R.layout.tile_contactus_medium;
		}

		return new ContactUsTile(context, layoutId, tileEntry);

	}

	@Override
	public void startTimer() {
		// There is no timer required for the contact us tile;
	}

	@Override
	public TileType getType() {
		return TileType.ContactUs;
	}



}
