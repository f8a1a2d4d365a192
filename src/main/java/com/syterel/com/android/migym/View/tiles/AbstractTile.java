/*
 * Base view for home-screen tiles. It wraps a content ViewGroup and a back view in a
 * RelativeLayout, and it animates a press by padding the tile inward. A touch released inside the
 * tile becomes performClick, and paired animator sets flip the tile between content and back.
 * Subclasses supply getType and startTimer, can run periodic work through setUpdateTimer and
 * cancelTimer, and can swap their content with inflateNewLayout. The public helpers style a tile
 * from a tile entry, a map of string settings such as "background_color", "tile_icon_url" or
 * "title_font_size", in which colors arrive as "rgb(r, g, b)" or "rgba(r, g, b, a)" text.
 */
package com.syterel.com.android.migym.View.tiles;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.HomeTilesUtil.HomeTileUtil;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning about missing standard View constructors. A tile can only be built
 * through the two constructors below, which take a content view or a layout id besides the
 * Context.
 */
@SuppressLint("ViewConstructor")
abstract public class AbstractTile extends RelativeLayout {

    /**
     * Caption position codes passed to setupTextviewAlignment. Their only use is as distinct
     * switch labels there, so top and bottom captions get gravity alone while the middle caption
     * also gets constraint changes.
     */
    private static final int TOP_CAPTION = 110;
    private static final int MIDDLE_CAPTION = 111;
    private static final int BOTTOM_CAPTION = 112;
    /**
     * Theme text color read from GymConfig in setup, kept protected so subclasses can color their
     * own text with it.
     */
    protected int textColor = 0;
    /**
     * Largest inset, in pixels, that DownAnimation pads the tile by. For example, halfway through
     * the press (interpolatedTime 0.5) the padding is 6 on every side.
     */
    private static final int BUTTON_PADDING = 12;
    /**
     * The back face of the flip card: child index 1 of this layout after setup inflates
     * tile_back_view, targeted by both flip animator sets.
     */
    private View backView;
    /**
     * Set on the first ACTION_DOWN so repeated down events do not restart the press animation;
     * cleared again in releaseTile.
     */
    private boolean isPressed;
    private DownAnimation down;
    private UpAnimation up;
    private AnimatorSet flipToFrontAnimation;
    private AnimatorSet flipToBackAnimation;
    /**
     * Delay, in milliseconds, with which startLongClickHandler posts longClickRunnable.
     */
    private static final int LONG_CLICK_MILLIS = 7000;

    /**
     * Lets callers tell which kind of tile a subclass instance is.
     */
    public abstract TileType getType();

    /**
     * Subclasses begin their periodic refresh here; setUpdateTimer is available to schedule it.
     */
    abstract public void startTimer();

    /**
     * The tile's visible face. It is child 0 of this layout, and inflateNewLayout replaces it in
     * place.
     */
    protected ViewGroup contentView;
    /**
     * The hosting Context, cast to DataRequestListener in setup.
     */
    protected DataRequestListener dataListener;
    /**
     * Null means no timer is scheduled. setUpdateTimer only creates a timer while this is null,
     * and cancelTimer resets it to null.
     */
    protected Timer updateTimer = null;

    /**
     * Posted with a delay of LONG_CLICK_MILLIS by startLongClickHandler and removed on each touch
     * release by stopLongClickHandler.
     */
    @SuppressWarnings("all")
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the tile.
     */
    @SuppressWarnings("all")
    private Handler longClickHandler = new Handler();

    /**
     * Starts as an empty string rather than null, as do the other two strings, so the getters
     * return "" until a setter is called.
     */
    private String webLinkURL = "";
    /**
     * Store sharable text for social share
     */
    private String socialShareText = "";
    private String selfAccountUrl = "";

    /**
     * Adds the given ViewGroup as child 0 before setup runs. setup relies on that position,
     * because the back view it inflates must land at index 1.
     */
    public AbstractTile(Context context, ViewGroup childsViewGroup) {
        super(context);

        contentView = childsViewGroup;
        addView(contentView);

        setup(context);
    }

    /**
     * Inflates the child layout directly into this tile, then takes the layout's top view as
     * contentView. That top view must be a ViewGroup, or the cast fails.
     */
    public AbstractTile(Context context, int childResourceId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a root given and no attach flag, inflate attaches the layout to this tile and
        // returns the tile itself, so the new view is found as child 0 rather than in the return
        // value.
        View rl = inflater.inflate(childResourceId, this);
        contentView = (ViewGroup) ((ViewGroup) rl).getChildAt(0);

        setup(context);
    }

    /**
     * Paints the content view instead of the tile. The padding ring that the press animation opens
     * around the content therefore keeps the tile's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    /**
     * Returns true for down and release events so the tile keeps receiving the rest of the
     * gesture. Other actions, and all events when GymConstants.isTilePadding is set, fall through
     * to the standard RelativeLayout handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;
        if (!GymConstants.isTilePadding) {
            // getAction is compared unmasked, so only plain UP, CANCEL and DOWN match. Multi-touch
            // pointer actions carry extra bits and go to super.
            final boolean isReleased = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            final boolean isPressed = event.getAction() == MotionEvent.ACTION_DOWN;

            if (isReleased) {
                releaseTile();
                stopLongClickHandler();

                // A cancel event also reaches this call, but only ACTION_UP inside the bounds
                // produces a click.
                determineIfClickedForEvent(event);
            } else if (isPressed) {
                pressTileDown();
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Plays the back view's flip-out and the content's flip-in together, using the sets built in
     * setup.
     */
    public void flipInView() {
        flipToFrontAnimation.start();
    }

    /**
     * The reverse pair: the back view flips in while the content flips out.
     */
    public void flipOutView() {
        flipToBackAnimation.start();
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks. Nulling the field lets a later
     * setUpdateTimer call create a fresh one.
     */
    public void cancelTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Does nothing unless the entry has "background_color". Otherwise it swaps in the tile_shape
     * drawable and then sets its fill, border and corner radius independently, so a failure in one
     * part does not undo the others.
     */
    public void setTileBackgroundColor(RelativeLayout layout, Map<String, String> tileEntry, Context context) {

        if (tileEntry.containsKey("background_color")) {
            layout.setBackgroundResource(R.drawable.tile_shape);
            // mutate gives this layout its own drawable state, so recoloring does not change other
            // views that use tile_shape. getCurrent must resolve to a GradientDrawable for the
            // cast to succeed.
            GradientDrawable gd = (GradientDrawable) layout.getBackground().mutate().getCurrent();
            String rgb = tileEntry.get("background_color");
            // Keeps the text between the first '(' and the last character, then splits on commas.
            // For example, "rgb(10, 20, 30)" gives " 10", " 20" and " 30", which are trimmed
            // before parsing.
            String[] rgbValue = rgb.substring(rgb.indexOf('(') + 1, rgb.length() - 1).split(",");

            // Only the first three components are used, so an rgba value sets the fill with its
            // alpha ignored.
            if (rgbValue.length >= 3) {
                try {
                    gd.setColor(Color.rgb(Integer.parseInt(rgbValue[0].trim()),
                            Integer.parseInt(rgbValue[1].trim()),
                            Integer.parseInt(rgbValue[2].trim())));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            if (tileEntry.containsKey("border_color")) {
                String rgb1 = tileEntry.get("border_color");
                try {
                    rgbValue = rgb1.substring(rgb1.indexOf('(') + 1, rgb1.length() - 1).split(",");
                    if (rgbValue.length >= 3) {
                        // The border width comes from the entry's "border_width" through
                        // HomeTileUtil.getConvertedPixels. Any exception from that call or from
                        // the color parsing is caught below, leaving the fill color already
                        // applied.
                        int borderWidth = HomeTileUtil.getConvertedPixels(tileEntry.get("border_width"), context);
                        gd.setStroke(borderWidth, Color.rgb(Integer.parseInt(rgbValue[0].trim()),
                                Integer.parseInt(rgbValue[1].trim()),
                                Integer.parseInt(rgbValue[2].trim())));
                        // Padding the layout by the stroke width keeps child views from drawing
                        // over the border; a width of zero leaves the padding alone.
                        if (borderWidth > 0) {
                            layout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tileEntry.containsKey("border_radius")) {
                try {
                    // The radius goes through the same conversion as the border width, and a
                    // failure only skips the rounding.
                    gd.setCornerRadius(HomeTileUtil.getConvertedPixels(tileEntry.get("border_radius"), context));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the built-in icon for the tile's type unless "tile_icon_use_default" is present and
     * not "true" (ignoring case) and "tile_icon_url" is non-blank. In that case Picasso loads the
     * URL, with a placeholder sized by the tile width.
     */
    public void setupTileIconViewImage(ImageView defaultIcon, Map<String, String> tileEntry, Context context) {
        boolean useDefaultTileIcon = true;
        if (tileEntry.get("tile_icon_use_default") == null || tileEntry.get("tile_icon_use_default").equalsIgnoreCase("true")) {
            useDefaultTileIcon = true;
        } else {
            useDefaultTileIcon = false;
        }
        String defaultIconURL = "";
        if (tileEntry.get("tile_icon_url") != null) {
            defaultIconURL = tileEntry.get("tile_icon_url");
        }
        // Parsed before the branch, so "tile_width" must be an integer string even when the
        // default icon is used.
        int colspan = Integer.parseInt(tileEntry.get("tile_width"));
        if (useDefaultTileIcon || (defaultIconURL == null) || (defaultIconURL.trim().equals(""))) {
            // Use app logic for displaying default tile icons
            TileType type = TileType.valueOf(Integer.parseInt(tileEntry.get("tile_type")));
            setupDefaultTileIcons(type, defaultIcon);
        } else {
            // Load the tile icon from the url
            Picasso.with(context)
                    .load(tileEntry.get("tile_icon_url"))
                    .placeholder(tilePlaceholderImage("" + colspan))
                    .into(defaultIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
    }

    /**
     * Sets a drawable per type and tints it with the configured icon tint through
     * setColorFilter(int), which applies the color in SRC_ATOP mode. Logo, Blank, DayPass,
     * ReciprocalPass, HomeScreenImage and Transparent leave the ImageView's image unchanged.
     */
    protected void setupDefaultTileIcons(TileType type, ImageView defaultIcon) {
        // Read once before the switch, so each tinted case uses the same value.
        int iconTintColor = GymConfig.getInstance().getIconTintColor();
        switch (type) {

            case Logo: {

                break;
            }
            case Facebook: {
                defaultIcon.setImageResource(R.drawable.tile_icon_facebook);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case InstagramTile: {
                defaultIcon.setImageResource(R.drawable.tile_icon_instagram);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case SelfAccount: {
                defaultIcon.setImageResource(R.drawable.tile_icon_my_account);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Twitter: {
                defaultIcon.setImageResource(R.drawable.tile_icon_twitter);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Image: {
                defaultIcon.setImageResource(R.drawable.tile_icon_image);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Youtube: {
                defaultIcon.setImageResource(R.drawable.tile_icon_youtube);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case MemberCard: {
                defaultIcon.setImageResource(R.drawable.tile_icon_member_card);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case ChangeLocation: {
                defaultIcon.setImageResource(R.drawable.tile_icon_location);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Feedback: {
                defaultIcon.setImageResource(R.drawable.tile_icon_feedback);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case ContactUs: {
                defaultIcon.setImageResource(R.drawable.tile_icon_contactus);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case FreeTrial: {
                defaultIcon.setImageResource(R.drawable.tile_icon_freetrial);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case WebLink: {
                defaultIcon.setImageResource(R.drawable.tile_icon_weblink);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case NewsInfoTile: {
                defaultIcon.setImageResource(R.drawable.tile_icon_news_info);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case BookIt: {
                defaultIcon.setImageResource(R.drawable.tile_icon_bookit);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Notification: {
                defaultIcon.setImageResource(R.drawable.tile_icon_notification);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Promo: {
                defaultIcon.setImageResource(R.drawable.tile_icon_promotion);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Schedule: {
                defaultIcon.setImageResource(R.drawable.tile_icon_schedule);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            // MySchedule falls through to share the favorites icon with Favorite.
            case MySchedule:
            case Favorite: {
                defaultIcon.setImageResource(R.drawable.tile_icon_favorites);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case CheckIn: {
                defaultIcon.setImageResource(R.drawable.tile_icon_social_checkin);
                defaultIcon.setColorFilter(iconTintColor);
                break;
            }
            case Blank: {
                break;
            }
        }
    }


    public void setDefaultIconAndTextVisibility(View defaultIcon, TextView defaultTitleTextView, TextView dynamicTextViewDescription, Map<String, String> tileEntry) {

    }

    /**
     * Turns percentage strings into constraint fractions: a "tile_icon_height_in_tile" of "40"
     * gives a 0.4 height percent, and a "tile_icon_top" of "25" gives a vertical bias of 0.25. The
     * icon's layout params must be ConstraintLayout.LayoutParams.
     */
    public void setupTileIconViewPosition(ImageView defaultIcon, Map<String, String> tileEntry) {
        try {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) defaultIcon.getLayoutParams();
            // All three values are parsed before any is assigned. A missing key throws
            // NullPointerException in Float.valueOf, which is caught, so the params stay
            // untouched.
            float heightInTile = Float.valueOf(tileEntry.get("tile_icon_height_in_tile")) / 100f;
            float topMargin = Float.valueOf(tileEntry.get("tile_icon_top")) / 100f;
            float leftMargin = Float.valueOf(tileEntry.get("tile_icon_left")) / 100f;
            constraintLayoutParams.matchConstraintPercentHeight = heightInTile;
            constraintLayoutParams.verticalBias = topMargin;
            constraintLayoutParams.horizontalBias = leftMargin;
            // The params object is changed in place rather than through setLayoutParams, so
            // requestLayout is what makes the new values take effect.
            defaultIcon.requestLayout();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    public void setTileBackgroundAlpha(RelativeLayout layout, Map<String, String> tileEntry) {

    }

    public void setTilePadding(RelativeLayout layout, Map<String, String> tileEntry) {

    }

    /**
     * Shows the top caption only when "title_enabled" is "true" and "title_text" is non-blank, and
     * hides it in every other case. Each style key is applied only when present and non-blank, in
     * the order alignment, size, padding, margin, background, weight, family, color, and the text
     * is set last.
     */
    public void setTopCaptionProperties(TextView titleTextView, View defaultTitleTextView, View captionsLayout, Map<String, String> tileEntry, Context context) {
        if (tileEntry != null) {
            if (tileEntry.containsKey("title_enabled") && tileEntry.get("title_enabled").equalsIgnoreCase("true")) {
                if (tileEntry.containsKey("title_text") && (tileEntry.get("title_text") != null) && !(tileEntry.get("title_text").trim().equals(""))) {
                    titleTextView.setVisibility(View.VISIBLE);
                    // captionsLayout is only ever made visible here, never hidden, so a caption
                    // that is switched off leaves it in whatever state it had.
                    makeCaptionsLayoutVisible(captionsLayout);
                    // The default title view is optional; when given, it is hidden so it does not
                    // overlap the configured caption.
                    if (defaultTitleTextView != null) {
                        defaultTitleTextView.setVisibility(GONE);
                    }
                    String htmlFormattedTitleText = tileEntry.get("title_text");
                    if (tileEntry.containsKey("title_text_align") && (tileEntry.get("title_text_align") != null) &&
                            !(tileEntry.get("title_text_align").trim().equals(""))) {
                        setupTextviewAlignment(titleTextView, tileEntry.get("title_text_align"), tileEntry.get("tile_width"), TOP_CAPTION);
                    }
                    if (tileEntry.containsKey("title_font_size") && (tileEntry.get("title_font_size") != null) &&
                            !(tileEntry.get("title_font_size").trim().equals(""))) {
                        // A "px" suffix is dropped before conversion, so "14px" becomes "14".
                        String fontsize = tileEntry.get("title_font_size").trim().replace("px","");
                        setupTextFontSize(titleTextView, fontsize, context);
                    }
                    if (tileEntry.containsKey("title_padding") && (tileEntry.get("title_padding") != null) &&
                            !(tileEntry.get("title_padding").trim().equals(""))) {
                        String padding = tileEntry.get("title_padding").trim().replace("px","");
                        setupTextviewPadding(padding, titleTextView, context);
                    }
                    if (tileEntry.containsKey("title_margin") && (tileEntry.get("title_margin") != null) &&
                            !(tileEntry.get("title_margin").trim().equals(""))) {
                        String margin = tileEntry.get("title_margin").trim().replace("px","");
                        setupTextviewMargin(margin, titleTextView, context);
                    }
                    if (tileEntry.containsKey("title_background_color") && (tileEntry.get("title_background_color") != null) &&
                            !(tileEntry.get("title_background_color").trim().equals(""))) {
                        String rgba = tileEntry.get("title_background_color");
                        setupTextViewBackground(rgba, titleTextView);
                    }

                    if (tileEntry.containsKey("title_font_weight") && (tileEntry.get("title_font_weight") != null) &&
                            !(tileEntry.get("title_font_weight").trim().equals(""))) {
                        String fontFamily = tileEntry.get("title_font_weight");
                        setupTextviewFontWeight(fontFamily, titleTextView, context);
                    }
                    if (tileEntry.containsKey("title_font_family") && (tileEntry.get("title_font_family") != null) &&
                            !(tileEntry.get("title_font_family").trim().equals(""))) {
                        String fontWeight = tileEntry.get("title_font_family").trim();
                        setupFontFamily(fontWeight, titleTextView);
                    }
                    if (tileEntry.containsKey("title_font_color") && (tileEntry.get("title_font_color") != null) &&
                            !(tileEntry.get("title_font_color").trim().equals(""))) {
                        String rgb = tileEntry.get("title_font_color");

                        setupTextviewColor(rgb, titleTextView);
                    }
                    // The text is set as a plain string.
                    titleTextView.setText(htmlFormattedTitleText);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as the top caption, driven by the "middle_" keys, except that "middle_text" is
     * checked for a null value without a containsKey test. Alignment here also changes the
     * caption's constraints and width percent.
     */
    public void setMiddleCaptionProperties(TextView titleTextView, View dynamicTextView, View captionsLayout, Map<String, String> tileEntry, Context context) {
        if (tileEntry != null) {
            if (tileEntry.containsKey("middle_enabled") && tileEntry.get("middle_enabled").equalsIgnoreCase("true")) {
                if ((tileEntry.get("middle_text") != null) && !(tileEntry.get("middle_text").trim().equals(""))) {
                    titleTextView.setVisibility(View.VISIBLE);
                    makeCaptionsLayoutVisible(captionsLayout);
                    if (dynamicTextView != null) {
                        dynamicTextView.setVisibility(GONE);
                    }
                    String htmlFormattedTitleText = tileEntry.get("middle_text");
                    if (tileEntry.containsKey("middle_text_align") && (tileEntry.get("middle_text_align") != null) &&
                            !(tileEntry.get("middle_text_align").trim().equals(""))) {
                        // MIDDLE_CAPTION makes setupTextviewAlignment read "tile_width" as an
                        // integer, so that key must be numeric whenever "middle_text_align" is
                        // set.
                        setupTextviewAlignment(titleTextView, tileEntry.get("middle_text_align"), tileEntry.get("tile_width"), MIDDLE_CAPTION);
                    }
                    if (tileEntry.containsKey("middle_font_size") && (tileEntry.get("middle_font_size") != null) &&
                            !(tileEntry.get("middle_font_size").trim().equals(""))) {
                        String fontsize = tileEntry.get("middle_font_size").trim().replace("px","");
                        setupTextFontSize(titleTextView, fontsize, context);
                    }
                    if (tileEntry.containsKey("middle_padding") && (tileEntry.get("middle_padding") != null) &&
                            !(tileEntry.get("middle_padding").trim().equals(""))) {
                        String padding = tileEntry.get("middle_padding").trim().replace("px","");
                        setupTextviewPadding(padding, titleTextView, context);
                    }
                    if (tileEntry.containsKey("middle_margin") && (tileEntry.get("middle_margin") != null) &&
                            !(tileEntry.get("middle_margin").trim().equals(""))) {
                        String margin = tileEntry.get("middle_margin").trim().replace("px","");
                        setupTextviewMargin(margin, titleTextView, context);
                    }
                    if (tileEntry.containsKey("middle_background_color") && (tileEntry.get("middle_background_color") != null) &&
                            !(tileEntry.get("middle_background_color").trim().equals(""))) {
                        String rgba = tileEntry.get("middle_background_color");
                        setupTextViewBackground(rgba, titleTextView);
                    }

                    if (tileEntry.containsKey("middle_font_weight") && (tileEntry.get("middle_font_weight") != null) &&
                            !(tileEntry.get("middle_font_weight").trim().equals(""))) {
                        String fontFamily = tileEntry.get("middle_font_weight");
                        setupTextviewFontWeight(fontFamily, titleTextView, context);

                    }
                    if (tileEntry.containsKey("middle_font_family") && (tileEntry.get("middle_font_family") != null) &&
                            !(tileEntry.get("middle_font_family").trim().equals(""))) {
                        String fontWeight = tileEntry.get("middle_font_family").trim();
                        setupFontFamily(fontWeight, titleTextView);
                    }
                    if (tileEntry.containsKey("middle_font_color") && (tileEntry.get("middle_font_color") != null) &&
                            !(tileEntry.get("middle_font_color").trim().equals(""))) {
                        String rgb = tileEntry.get("middle_font_color");
                        setupTextviewColor(rgb, titleTextView);
                    }
                    titleTextView.setText(htmlFormattedTitleText);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow driven by the "footer_" keys. There is no default view to hide, so only the footer
     * view and captionsLayout change visibility.
     */
    public void setBottomCaptionProperties(TextView footerTextView, View captionsLayout, Map<String, String> tileEntry, Context context) {
        if (tileEntry != null) {
            if (tileEntry.containsKey("footer_enabled") && tileEntry.get("footer_enabled").equalsIgnoreCase("true")) {
                if ((tileEntry.get("footer_text") != null) && !(tileEntry.get("footer_text").trim().equals(""))) {
                    footerTextView.setVisibility(View.VISIBLE);
                    makeCaptionsLayoutVisible(captionsLayout);
                    String htmlFormattedTitleText = tileEntry.get("footer_text");
                    if (tileEntry.containsKey("footer_text_align") && (tileEntry.get("footer_text_align") != null) &&
                            !(tileEntry.get("footer_text_align").trim().equals(""))) {
                        setupTextviewAlignment(footerTextView, tileEntry.get("footer_text_align"), tileEntry.get("tile_width"), BOTTOM_CAPTION);
                    }
                    if (tileEntry.containsKey("footer_font_size") && (tileEntry.get("footer_font_size") != null) &&
                            !(tileEntry.get("footer_font_size").trim().equals(""))) {
                        String fontsize = tileEntry.get("footer_font_size").trim().replace("px","");
                        setupTextFontSize(footerTextView, fontsize, context);
                    }
                    if (tileEntry.containsKey("footer_padding") && (tileEntry.get("footer_padding") != null) &&
                            !(tileEntry.get("footer_padding").trim().equals(""))) {
                        String padding = tileEntry.get("footer_padding").trim().replace("px","");
                        setupTextviewPadding(padding, footerTextView, context);
                    }
                    if (tileEntry.containsKey("footer_margin") && (tileEntry.get("footer_margin") != null) &&
                            !(tileEntry.get("footer_margin").trim().equals(""))) {
                        String margin = tileEntry.get("footer_margin").trim().replace("px","");
                        setupTextviewMargin(margin, footerTextView, context);
                    }
                    if (tileEntry.containsKey("footer_background_color") && (tileEntry.get("footer_background_color") != null) &&
                            !(tileEntry.get("footer_background_color").trim().equals(""))) {
                        String rgba = tileEntry.get("footer_background_color");
                        setupTextViewBackground(rgba, footerTextView);
                    }

                    if (tileEntry.containsKey("footer_font_weight") && (tileEntry.get("footer_font_weight") != null) &&
                            !(tileEntry.get("footer_font_weight").trim().equals(""))) {
                        String fontFamily = tileEntry.get("footer_font_weight");
                        setupTextviewFontWeight(fontFamily, footerTextView, context);
                    }
                    if (tileEntry.containsKey("footer_font_family") && (tileEntry.get("footer_font_family") != null) &&
                            !(tileEntry.get("footer_font_family").trim().equals(""))) {
                        String fontWeight = tileEntry.get("footer_font_family").trim();
                        setupFontFamily(fontWeight, footerTextView);
                    }
                    if (tileEntry.containsKey("footer_font_color") && (tileEntry.get("footer_font_color") != null) &&
                            !(tileEntry.get("footer_font_color").trim().equals(""))) {
                        String rgb = tileEntry.get("footer_font_color");
                        setupTextviewColor(rgb, footerTextView);
                    }
                    footerTextView.setText(htmlFormattedTitleText);
                } else {
                    footerTextView.setVisibility(View.GONE);
                }
            } else {
                footerTextView.setVisibility(View.GONE);
            }
        } else {
            footerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A null typeface from HomeTileUtil.getFontTypeFace leaves the view's current typeface in
     * place.
     */
    private void setupTextviewFontWeight(String fontWeight, TextView titleTextView, Context context) {
        Typeface typeface = HomeTileUtil.getFontTypeFace(fontWeight, context);
        if (typeface != null) {
            titleTextView.setTypeface(typeface);
        }
    }

    /**
     * Uses the same slicing as the tile background: "rgb(255, 0, 0)" yields red. Any fourth
     * component is ignored, and a parse failure leaves the existing text color.
     */
    private void setupTextviewColor(String rgb, TextView titleTextView) {
        String[] rgbValue = rgb.substring(rgb.indexOf('(') + 1, rgb.length() - 1).split(",");
        if (rgbValue.length >= 3) {
            try {
                titleTextView.setTextColor(Color.rgb(Integer.parseInt(rgbValue[0].trim()),
                        Integer.parseInt(rgbValue[1].trim()),
                        Integer.parseInt(rgbValue[2].trim())));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    private void setupFontFamily(String fontWeight, TextView titleTextView) {

    }

    /**
     * Accepts an optional fourth component as an opacity from 0 to 1, scaled to the 0 to 255 alpha
     * range. For example, "rgba(0, 0, 0, 0.5)" gives round(127.5) = 128, a half-transparent black;
     * without it, alpha stays 255.
     */
    private void setupTextViewBackground(String rgba, TextView titleTextView) {
        String[] rgbValue = rgba.substring(rgba.indexOf('(') + 1, rgba.length() - 1).split(",");
        if (rgbValue.length >= 3) {
            int alpha = 255;
            try {
                // The alpha is parsed first, inside the same try, so a bad opacity skips the whole
                // background, including valid r, g and b values.
                if (rgbValue.length > 3) {
                    alpha = Math.round(Float.parseFloat(rgbValue[3].trim()) * 255);
                }
                int r = Integer.parseInt(rgbValue[0].trim());
                int g = Integer.parseInt(rgbValue[1].trim());
                int b = Integer.parseInt(rgbValue[2].trim());
                int color = Color.argb(alpha, r, g, b);
                titleTextView.setBackgroundColor(color);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Applies one converted value to all four margins. The view's params must be
     * ConstraintLayout.LayoutParams, and a blank value yields zero margins.
     */
    private void setupTextviewMargin(String margin, TextView textView, Context context) {
        int actualMargin = 0;
        if ((margin != null) && !(margin.trim().equals(""))) {
            actualMargin = HomeTileUtil.getConvertedPixels(margin, context);
        }
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        constraintLayoutParams.setMargins(actualMargin, actualMargin, actualMargin, actualMargin);
        textView.setLayoutParams(constraintLayoutParams);
    }

    /**
     * Applies one converted value to all four sides. A blank value resets the padding to zero.
     */
    private void setupTextviewPadding(String padding, TextView titleTextView, Context context) {

        int actualPadding = 0;
        if ((padding != null) && !(padding.trim().equals(""))) {
            actualPadding = HomeTileUtil.getConvertedPixels(padding, context);
        }
        titleTextView.setPadding(actualPadding, actualPadding, actualPadding, actualPadding);


    }

    /**
     * The value from HomeTileUtil.getConvertedTextSize is applied as raw pixels, so setTextSize
     * does not scale it again for density or font scale.
     */
    private void setupTextFontSize(TextView titleTextView, String fontsize, Context context) {

        float textSizeAfterScaling = HomeTileUtil.getConvertedTextSize(fontsize, context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAfterScaling);
    }

    /**
     * "center" and "right" are matched ignoring case, and any other text is treated as left. For
     * the top and bottom captions only gravity changes. The middle caption also has its horizontal
     * constraints and width percent rewritten.
     */
    private void setupTextviewAlignment(TextView textView, String alignment, String tile_width, int captionPosition) {

        switch (captionPosition) {
            case TOP_CAPTION:
            case BOTTOM_CAPTION:
                if (alignment.equalsIgnoreCase("center")) {
                    textView.setGravity(Gravity.CENTER);
                } else if (alignment.equalsIgnoreCase("right")) {
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                break;
            case MIDDLE_CAPTION:
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                // getRootView returns the topmost view of the window hierarchy, and its id is used
                // as the opposite-side constraint target for right and left alignment.
                View parent = textView.getRootView();
                if (alignment.equalsIgnoreCase("center")) {
                    textView.setGravity(Gravity.CENTER);
                    constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                } else if (alignment.equalsIgnoreCase("right")) {
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    constraintLayoutParams.startToStart = parent.getId();
                    constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    constraintLayoutParams.endToEnd = parent.getId();
                }
                // Example: a "tile_width" of "3" lets the middle caption take 75% of the width,
                // while "1" or "2" gives 50%.
                if (Integer.valueOf(tile_width) == 3) {
                    constraintLayoutParams.matchConstraintPercentWidth = 0.75f;
                } else {
                    constraintLayoutParams.matchConstraintPercentWidth = 0.5f;
                }
                break;
        }
        // The constraint params are changed in place, so this call is what makes the new layout
        // take effect.
        textView.requestLayout();
    }

    /**
     * A null captionsLayout is ignored, which lets callers pass tiles that have no caption
     * container.
     */
    private void makeCaptionsLayoutVisible(View captionsLayout) {
        if (captionsLayout != null)
            captionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Plain storage for the link target; this class does not read it.
     */
    public void setWebLinkTargetURL(String webLinkURL) {
        this.webLinkURL = webLinkURL;
    }

    public String getWebLinkURL() {
        return webLinkURL;
    }

    /**
     * Holds the text offered for social sharing; this class only stores and returns it.
     */
    public void setSocialShareText(String socialShareText) {
        this.socialShareText = socialShareText;
    }

    /**
     * Plain storage for the account URL, returned unchanged by getSelfAccountUrl.
     */
    public void setSelfAccountURL(String selfAccountUrl) {
        this.selfAccountUrl = selfAccountUrl;
    }

    public String getSelfAccountUrl() {
        return selfAccountUrl;
    }

    public String getSocialShareText() {
        return socialShareText;
    }

    /**
     * Schedules task at a fixed rate, first running 500 ms after the call and then every
     * periodInMillis. periodInMillis must be positive. The task runs on the Timer's background
     * thread, so view updates from it must be posted to the UI thread.
     */
    @SuppressWarnings("all")
    protected void setUpdateTimer(TimerTask task, int periodInMillis) {
        // A call while a timer exists is ignored rather than replacing the task; call cancelTimer
        // first to change it.
        if (updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.scheduleAtFixedRate(task, 500, periodInMillis);
        }
    }

    /**
     * Replaces the content with a newly inflated layout at the same child index, so it stays below
     * the back view. The new root must be a ViewGroup, and it is given the default background
     * color because the old color does not carry over.
     */
    protected void inflateNewLayout(int newLayoutResourceId) {
        // inflate against this tile as parent without attaching, then swap in place of the old content
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The index is read before removal, because indexOfChild returns -1 once the view is gone.
        int oldViewIndex = indexOfChild(contentView);
        removeView(contentView);
        @SuppressLint("RestrictedApi") View v = inflater.inflate(newLayoutResourceId, this, false);
        contentView = (ViewGroup) v;
        addView(contentView, oldViewIndex);
        contentView.setBackgroundColor(Utilities.getBackgroundColor());
    }

    // MARK: - Initial set up helpers
    private void setup(Context context) {
        // Zero padding lets the content fill the tile until a press animation insets it.
        setPadding(0, 0, 0, 0);
        setFocusable(true);

        // Each cast needs the hosting Context to implement the listener, or construction fails
        // with a ClassCastException. performClick and long-press events are then delivered to that
        // Context.
        setOnClickListener((OnClickListener) context);
        setOnLongClickListener((OnLongClickListener) context);

        setDataRequestListener((DataRequestListener) context);

        // load default tile color
        contentView.setBackgroundColor(Utilities.getBackgroundColor());
        // Read once at construction, so later theme changes are not picked up by existing tiles.
        textColor = GymConfig.getInstance().getTheme_text_color();
        //Load in back-of-tile flipcard view
        View rl = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tile_back_view, this);
        // The inflate returns this tile, and because contentView is child 0, the back layout's
        // root is child 1.
        backView = ((ViewGroup) rl).getChildAt(1);

        isPressed = false;
        // Both animations work on the tile itself (this), not the content: they change this
        // layout's padding, which shrinks or grows the content inside it.
        down = new DownAnimation(this);
        down.setDuration(100);
        up = new UpAnimation(this);
        up.setDuration(50);

        // Front flip: the back view flips down out while the content flips up in, both started
        // together by flipInView.
        AnimatorSet flipBackOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_down_out);
        flipBackOut.setTarget(backView);
        AnimatorSet flipContentIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_up_in);
        flipContentIn.setTarget(contentView);
        flipToFrontAnimation = new AnimatorSet();
        flipToFrontAnimation.playTogether(flipBackOut, flipContentIn);

        // Back flip: the mirror pair, started by flipOutView.
        AnimatorSet flipBackIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_down_in);
        flipBackIn.setTarget(backView);
        AnimatorSet flipContentOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_up_out);
        flipContentOut.setTarget(contentView);
        flipToBackAnimation = new AnimatorSet();
        flipToBackAnimation.playTogether(flipBackIn, flipContentOut);
    }

    /**
     * The animation is started on contentView but changes the tile's padding through
     * DownAnimation.applyTransformation.
     */
    private void pressTileDown() {
        if (!isPressed) {
            isPressed = true;
            contentView.startAnimation(down);
        }
    }

    /**
     * Cancels any unfinished press first, so UpAnimation shrinks the padding from wherever the
     * press stopped.
     */
    private void releaseTile() {
        down.cancel();
        contentView.startAnimation(up);
        isPressed = false;

        if (GymConstants.isTilePadding) {
            // With GymConstants.isTilePadding set, the padding is reset to the configured
            // tilePadding on all sides.
            setPadding(GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding);
        }
    }

    /**
     * Event coordinates are relative to the tile and the bounds are strict. On a 200 by 100 tile,
     * releasing at (150, 80) clicks, while (150, 120) or an x of exactly 0 does not.
     */
    private void determineIfClickedForEvent(MotionEvent event) {
        float hitX, hitY;
        float tileHeight = getHeight();
        float tileWidth = getWidth();
        hitX = event.getX();
        hitY = event.getY();

        if ((hitX > 0) && (hitY > 0) && (hitY < tileHeight) && (hitX < tileWidth)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }

        }
    }

    private void startLongClickHandler() {
        // Posting is relative to the current uptime, so the runnable fires LONG_CLICK_MILLIS later
        // unless removed first.
        longClickHandler.postDelayed(longClickRunnable, LONG_CLICK_MILLIS);
    }

    private void stopLongClickHandler() {
        longClickHandler.removeCallbacks(longClickRunnable);
    }

    /**
     * Shrinks the tile's padding back to zero and never lets it grow: each frame uses the smaller
     * of the current padding and 12 times the remaining fraction. For example, released at padding
     * 6, a frame at t = 0.25 proposes 9 and keeps 6, a frame at 0.75 gives 3, and t = 1 reaches 0.
     */
    private class UpAnimation extends Animation {
        private ViewGroup container;

        public UpAnimation(ViewGroup content) {
            container = content;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float timeDifference = (1.0f - interpolatedTime);
            int currentPadding = container.getPaddingLeft();
            int proposedPadding = (int) (BUTTON_PADDING * timeDifference);
            // Clamps against interpolators that push the time past 1, which would make the
            // proposed padding negative.
            if (proposedPadding < 0)
                proposedPadding = 0;
            int padding = (currentPadding < proposedPadding) ? currentPadding : proposedPadding;
            container.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Pads the tile evenly by BUTTON_PADDING scaled by progress: 0 at the start, 6 at t = 0.5 and
     * 12 at the end. Frames are truncated to whole pixels.
     */
    private class DownAnimation extends Animation {
        private ViewGroup container;

        public DownAnimation(ViewGroup content) {
            container = content;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int m = (int) (BUTTON_PADDING * interpolatedTime);
            container.setPadding(m, m, m, m);
        }
    }
    // MARK: - set up calls amongst activity data requests

    private void setDataRequestListener(DataRequestListener listener) {
        // Stored for subclasses, which reach the host through the protected dataListener field.
        dataListener = listener;
    }

    /**
     * Implemented by the hosting Context, which setup casts to this type.
     */
    public interface DataRequestListener {
        // fetches the primary string (title) data string for tile views
        String primaryStringForTile(TileType tileType, int position) throws ParseException;

        // allows tiles to request their updates to be displayed
        void tileRequestsUpdate(AbstractTile child);
    }

    /**
     * Maps a tile width to a placeholder drawable: "2" and "3" get their own images, and any other
     * integer, such as "1" or "4", gets the one-width image. A non-numeric width throws from
     * Integer.valueOf.
     */
    protected int tilePlaceholderImage(String currentTileWidth) {
        int placeholderImageOneWidth = R.drawable.placeholder_image_one_width;
        switch (Integer.valueOf(currentTileWidth)) {
            case 2:
                placeholderImageOneWidth = R.drawable.placeholder_image_two_width;
                break;
            case 3:
                placeholderImageOneWidth = R.drawable.placeholder_image_three_width;
                break;
        }
        return placeholderImageOneWidth;
    }
    /**
     * The types a home tile can take. The numbers match the "tile_type" values
     * of the tile entries, so they must not be changed.
     */
    public enum TileType {
        DayPass(0),
        Logo(1),
        Promo(2),
        Schedule(3),
        WebLink(4),
        Youtube(5),
        MemberCard(6),
        CheckIn(7),
        Notification(8),
        Facebook(9),
        Twitter(10),
        BookIt(11),
        ReciprocalPass(12),
        ChangeLocation(13),
        ContactUs(14),
        FreeTrial(15),
        Feedback(16),
        MySchedule(17),
        HomeScreenImage(18),
        Blank(19),
        NewsInfoTile(20),
        Image(21),
        InstagramTile(22),
        Favorite(23),
        Transparent(24),
        SelfAccount(25);

        /**
         * The "tile_type" number this constant matches, returned by getInt.
         */
        private final int number;
        /**
         * Lookup from number to constant. It is declared before the static block, so it already
         * exists when the block fills it.
         */
        private static Map<Integer, TileType> map = new HashMap<>();

        TileType(int number) {
            this.number = number;
        }

        static {
            // Runs after all constants are built, so values() returns every constant.
            for (TileType tile : TileType.values()) {
                map.put(tile.getInt(), tile);
            }
        }

        /**
         * Overloads the built-in valueOf(String) by parameter type. It returns null for a number
         * with no constant, such as 26.
         */
        public static TileType valueOf(int number) {
            return map.get(number);
        }

        public int getInt() {
            return number;
        }
    }
}
