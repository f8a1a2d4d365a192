/*
 * Builds the favourites tile from tile_favorites. The description text comes from
 * dataListener.primaryStringForTile for this tile's type, and the view is kept in a field so
 * update can later replace that text. The icon is centred with FIT_CENTER when the current chain
 * name matches a GymConstants value, otherwise bottom-aligned with FIT_END. A tile_width of "1"
 * hides the description block. Background image loading and the shared caption helpers follow the
 * same pattern as the other tiles.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;

public class FavoritesTile extends AbstractTile {

	/**
	 * Written once in the constructor and later only by update, which null-checks it before use.
	 */
	private TextView dynamicTextViewDescription;
	public FavoritesTile(Context context, Map<String, String> tileEntry ) throws ParseException {
		
		super(context, R.layout.tile_favorites);
		
		TextView tileTitle = (TextView) findViewById(R.id.tile_myschedule_title);
		tileTitle.setTextColor(this.textColor);
		dynamicTextViewDescription = (TextView) findViewById(R.id.tile_myschedule_text);
		// getType() can be called from the constructor here because it returns a constant and
		// reads no field of this class. dataListener comes from AbstractTile.
		dynamicTextViewDescription.setText(dataListener.primaryStringForTile(getType(), -1));
		dynamicTextViewDescription.setTextColor(this.textColor);
		TextView topCaption = (TextView) findViewById(R.id.tile_myschedule_top_caption);
		topCaption.setTextColor(this.textColor);
		ImageView tileFavorites =  (ImageView)findViewById(R.id.my_schedule_clock);
		tileFavorites.setColorFilter(GymConfig.getInstance().getIconTintColor());

		// The cast assumes the icon's parent is a RelativeLayout; the existing params are edited
		// in place and set back below so the view lays out again with the new rule.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tileFavorites.getLayoutParams();

		// The constant is the receiver, so a null chain name returns false and takes the
		// bottom-aligned branch.
		if(GymConstants.YOGAWORKS_APP.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName())){

			 layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			 tileFavorites.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}else{

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			tileFavorites.setScaleType(ImageView.ScaleType.FIT_END);

		}
		tileFavorites.setLayoutParams(layoutParams);


		TextView middleCaption = (TextView) findViewById(R.id.tile_myschedule_middle_caption);
		TextView bottomCaption = (TextView) findViewById(R.id.tile_myschedule_bottom_caption);
		RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.tile_total_myschedule);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		LinearLayout scheduleLayout = (LinearLayout) findViewById(R.id.myScheduleLayout);
		RelativeLayout descriptionTextLayout = (RelativeLayout) findViewById(R.id.favorite_tile_description_layout);
		// tile_width is compared as a string: "1" hides the description block, while "2" or any
		// other value shows it. The map must contain "tile_width" here, since equals is called on
		// its value.
		if (tileEntry.get("tile_width").equals("1")) {

			descriptionTextLayout.setVisibility(View.GONE);

		} else {

			descriptionTextLayout.setVisibility(View.VISIBLE);

		}

		// The background load needs a non-null, non-blank "background_image_url"; whitespace-only
		// values are skipped.
		if (tileEntry != null && tileEntry.containsKey("background_image_url") && tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {

			progressBar.setVisibility(View.VISIBLE);

			// Both callbacks hide the progress bar, so it clears on failure as well as on success.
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


		// The same description view is passed to the visibility helper and to the middle caption
		// helper.
		setDefaultIconAndTextVisibility(tileFavorites, tileTitle, dynamicTextViewDescription, tileEntry);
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
	 * TileType is "Favorites".
	 */
	@Override
	public TileType getType() {
		return TileType.Favorite;
	}

	/**
	 * The "Favorites" tile does not have a timer.
	 */
	@Override
	public void startTimer() {
		
		// Do nothing.
		
	}

	/**
	 * Update favorite classes GUI with String nextEvent.
	 * 
	 * @param nextEvent - A String with text to be displayed in the "dynamicTextViewDescription" TextView widget.
	 */
	public void update(String nextEvent)
	{
		
		// Update TextView.
		if (this.dynamicTextViewDescription != null)
			this.dynamicTextViewDescription.setText(nextEvent);
		
	}

}
