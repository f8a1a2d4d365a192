/*
 * Builds a home-screen tile that shows the member card icon, sized by tile width and tinted with
 * the gym's icon colour, plus an optional background image taken from the tile's entry map. The
 * constructor inflates the layout through the base tile and picks the icon. It then treats
 * "background_image_url" either as a URL that Picasso loads asynchronously behind a progress
 * spinner, or, when it has no URI scheme, as Base64 image data decoded straight into the icon
 * view. Background colour, alpha and caption styling are then handed to the base tile's helpers,
 * and the tile has no timed content.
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

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class MemberCardTile extends AbstractTile {
    private ImageView tileMemberCard ;

    public MemberCardTile(Context context, int tilewidth, Map<String, String> tileEntry) {
        super(context , R.layout.tile_member_card);
        TextView tileTopCaptionView = (TextView) findViewById(R.id.tile_card_top_caption);
        TextView tileMiddleCaptionText = (TextView) findViewById(R.id.tile_card_middle_caption);
        TextView tileBottomCaptionView = (TextView) findViewById(R.id.tile_card_bottom_caption);
        TextView tileTitle = (TextView) findViewById(R.id.tile_card_title);
        // textColor is inherited from the base tile, not set in this class.
        tileTitle.setTextColor(textColor);
        tileMemberCard = (ImageView) findViewById(R.id.tile_member_card);
        // Widths 1 to 3 choose the matching icon artwork; any other width leaves whatever image
        // the layout itself declares.
        switch (tilewidth){
            case 1:
                tileMemberCard.setImageDrawable(Utilities.getDrawable(context, R.drawable.tile_icon_member_card_1x));
                break;
            case 2:
                tileMemberCard.setImageDrawable(Utilities.getDrawable(context, R.drawable.tile_icon_member_card_2x));
                break;
            case 3:
                tileMemberCard.setImageDrawable(Utilities.getDrawable(context, R.drawable.tile_icon_member_card_3x));
                break;
        }
        // The tint is applied after the switch so it covers both the chosen artwork and the
        // layout's default image.
        tileMemberCard.setColorFilter(GymConfig.getInstance().getIconTintColor());

        RelativeLayout totalCard = (RelativeLayout)findViewById(R.id.tile_total_member_card);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress );
        ImageView image = (ImageView)findViewById(R.id.backgroundImage);

        // Both branches need a non-blank value, and this first one also needs a URI scheme (such
        // as an http link) so Picasso can fetch it. The spinner is shown before the request and
        // hidden in both callbacks, so it does not stay visible after success or failure.
        if (tileEntry != null && tileEntry.containsKey("background_image_url") && (tileEntry.get("background_image_url")!=null && !tileEntry.get("background_image_url").trim().equals(""))
                && Uri.parse(tileEntry.get("background_image_url")).getScheme() != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(tileEntry.get("tile_width")))
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }else if(tileEntry != null && tileEntry.containsKey("background_image_url") && (tileEntry.get("background_image_url")!=null && !tileEntry.get("background_image_url").trim().equals(""))){
            String encodedImage = tileEntry.get("background_image_url");
            byte[] imageAsBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap b = BitmapFactory.decodeByteArray(imageAsBytes,0,imageAsBytes.length);
            tileMemberCard.setImageBitmap(b);
            tileMemberCard.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
        setDefaultIconAndTextVisibility(tileMemberCard, tileTitle, null, tileEntry);

        setTileBackgroundColor(totalCard, tileEntry, context);
        setTileBackgroundAlpha(totalCard, tileEntry);
        setTopCaptionProperties(tileTopCaptionView,tileTitle,null,tileEntry, context);
        setMiddleCaptionProperties(tileMiddleCaptionText,null,null,tileEntry, context);
        setBottomCaptionProperties(tileBottomCaptionView,null,tileEntry, context);
    }

    @Override
    public TileType getType() {
        return AbstractTile.TileType.MemberCard;
    }

    /**
     * A member card has no periodic content, so starting the timer does nothing.
     */
    @Override
    public void startTimer() {

    }

    /**
     * Shows a delivered bitmap as the card icon and applies the gym's icon tint to it, the same
     * way the Base64 path does.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileMemberCard.setImageBitmap(bitmap);
            tileMemberCard.setColorFilter(GymConfig.getInstance().getIconTintColor());
        }
    };
}
