/*
 * Builds the home screen as a three-column GridLayout of tile views. The tiles come from a parsed
 * configuration string, from a list the caller supplies, or from one of two built-in default
 * lists. Each tile is described by a map of strings with the keys tile_type, tile_width and
 * tile_height. The constructor measures the window once. The public layout methods then pick a
 * list, size the columns with setTileDimensionsForWindow, apply the promo and travel-pass override
 * flags with replaceTilesForOverrideFlags, and hand the result to layoutFromTileList, which
 * creates each view through tileForEnum and positions it. The override setters must be called
 * before a layout method to take effect, and the layout code also writes the static padding fields
 * in GymConstants.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridLayout;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.HomeScreenImages;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.View.tiles.BlankTile;
import com.syterel.com.android.migym.View.tiles.BookItTile;
import com.syterel.com.android.migym.View.tiles.ChangeLocationTile;
import com.syterel.com.android.migym.View.tiles.CheckInTile;
import com.syterel.com.android.migym.View.tiles.ContactUsTile;
import com.syterel.com.android.migym.View.tiles.DayPassTile;
import com.syterel.com.android.migym.View.tiles.FacebookTile;
import com.syterel.com.android.migym.View.tiles.FavoritesTile;
import com.syterel.com.android.migym.View.tiles.FeedbackTile;
import com.syterel.com.android.migym.View.tiles.FreeTrialTile;
import com.syterel.com.android.migym.View.tiles.HomeScreenImageTile;
import com.syterel.com.android.migym.View.tiles.ImageTile;
import com.syterel.com.android.migym.View.tiles.InstagramTile;
import com.syterel.com.android.migym.View.tiles.LogoTile;
import com.syterel.com.android.migym.View.tiles.MemberCardTile;
import com.syterel.com.android.migym.View.tiles.MiGymContentTile;
import com.syterel.com.android.migym.View.tiles.MiGymStaticTile;
import com.syterel.com.android.migym.View.tiles.NewsInfoTile;
import com.syterel.com.android.migym.View.tiles.NotificationTile;
import com.syterel.com.android.migym.View.tiles.PromoTile;
import com.syterel.com.android.migym.View.tiles.ReciprocalPassTile;
import com.syterel.com.android.migym.View.tiles.ScheduleTile;
import com.syterel.com.android.migym.View.tiles.TransparentTile;
import com.syterel.com.android.migym.View.tiles.TwitterTile;
import com.syterel.com.android.migym.View.tiles.WebLinkTile;
import com.syterel.com.android.migym.View.tiles.YoutubeTile;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields hold pixel sizes and stacking offsets that are recomputed or accumulated during
 * each layout call, so one instance should build one layout at a time.
 */
public class HomeTileLayoutFactory {

    /**
     * Tile names accepted in a configuration string, matched without regard to case by
     * tileTypeAsIntFromConfigString; both "ihrsa" and "daypass" map to the DayPass type.
     */
    private static String ID_DAYPASS = "daypass";
    private static String ID_IHRSA = "ihrsa";
    private static String ID_LOGO = "logo";
    private static String ID_PROMO = "promo";
    private static String ID_SCHEDULE = "schedule";
    private static String ID_WEBLINK = "weblink";
    private static String ID_YOUTUBE = "youtube";
    private static String ID_MEMBERCARD = "membercard";
    private static String ID_CHECKIN = "checkin";

    private static String ID_NOTIFICATION = "notification";
    private static String ID_FACEBOOK = "facebook";
    private static String ID_TWITTER = "twitter";
    private static String ID_BOOKIT = "bookit";
    private static String ID_RECIPROCALPASS = "reciprocalpass";
    private static String ID_CHANGELOCATION = "changelocation";
    private static String ID_FREETRIAL = "freetrial";
    private static String ID_CONTACTUS = "contactus";
    private static String ID_FEEDBACK = "feedback";
    private static String ID_MYSCHEDULE = "myschedule";
    private static String ID_FAVORITE = "favorite";
    private static String ID_REWARD = "rewards";
    private static String ID_HOMESCREENIMAGE = "gallery";
    private static String ID_BLANKTILE = "blank";
    private static String ID_TRANSPARENTTILE = "transparent";
    private static String ID_NEWSANDINFOTILE = "newsandinfo";
    private static String ID_IMAGETILE = "image";
    private static String ID_INSTAGRAM = "instagram";
    private static String ID_SELF_ACCOUNT = "self_account";

    /**
     * Values in dp, turned into pixels by multiplying by screen density in
     * calculateMeasurementsForLayouts; at density 2.0 they give 4px padding and 12px trim.
     */
    private static int TILE_PADDING = 2;
    private static int TILE_EXTRA_TRIM = 6;

    /**
     * Fraction of the usable window height assigned to tileHeight; the two modifiers hold the same
     * value, so the row-count check in layoutFromTileList does not change the result.
     */
    private static float ROW_HEIGHT_MODIFIER_GREATER_THAN_5 = 0.185f;
    private static float ROW_HEIGHT_MODIFIER_EQUAL_LESS_THAN_5 = 0.185f;

    /**
     * Fallback in dp for the action bar height, used when no positive height has been stored in
     * Preferences.
     */
    private static final int DEFAULT_ACTION_BAR_HEIGHT = 48;


    /**
     * Sample in the configuration format: name(height-width), comma separated; "promo(1-2)" is one
     * row high and two columns wide, and "qrscanner" matches no known name, so the parser would
     * skip it.
     */
    String testStringAway = "promo(1-2),myschedule(1-3),changelocation(1-2)," +
            "contactus(1-1),qrscanner(1-1),youtube(1-2),facebook(1-1),youtube(1-2)," +
            "facebook(1-3),youtube(1-2)";
    String testStringNear = "promo(1-2),myschedule(1-3),changelocation(1-2),contactus(1-1)," +
            "qrscanner(1-1),youtube(1-2),facebook(1-1),youtube(1-2),facebook(1-3),youtube(1-2)";

    /**
     * Fallback tile list for the in-market layout, filled once in the static block and wrapped as
     * unmodifiable.
     */
    private static List<Map<String, String>> defaultInMarket;

    /**
     * Fallback tile list for the out-of-market layout and for any parsing failure in
     * layoutForOutOfMarket.
     */
    private static List<Map<String, String>> defaultOutOfMarket;

    /**
     * Margin in pixels around each tile; layoutFromTileList sets it to 0 for home tiles, and only
     * the constructor restores it, so later non-home layouts from the same instance also use 0.
     */
    private int tilePadding;

    private int extraSideTrim;

    /**
     * Set to 18.5 percent of the usable height by setTileDimensionsForWindow and
     * layoutFromTileList; the actual view heights come from getTileHeight, which works from
     * widths.
     */
    private int tileHeight;

    /**
     * Column widths for tiles spanning one, two and three columns, recomputed by
     * setTileDimensionsForWindow before every layout.
     */
    private int smallTileWidth;

    private int mediumTileWidth;

    private int largeTileWidth;

    /**
     * Usable window in pixels: the full display width, and the display height minus the action
     * bar.
     */
    private Point size;

    /**
     * Override flags read at layout time by replaceTilesForOverrideFlags; both start false in the
     * constructor.
     */
    private boolean replacePromoWithNotification;

    private boolean replaceTravelPassWithReciprocalPass;

    /**
     * Accumulated height and padding of the tile most recently placed at the top of a column, used
     * as the top-margin offset when further tiles are stacked beneath it.
     */
    private int previousTileHeight = 0;

    private int previousTilePadding = 0;

    /*
     *  Default In Market:
     *  [MEMBER CARD (1x1), CHECK IN (2x1), LOGO (1x1), PROMO (2x1), SCHEDULE (3x1), YOUTUBE (2x1)]
     *  Default Out of Market:
     *  [TRAVEL PASS (3x1), LOGO (1x1), PROMO (2x1), FACEBOOK (1x1), YOUTUBE (2x1)]
     */
    static {

        {
            // In-market default: widths 1+2, 1+2, 3 and 2, all one row high.
            // getRowCountForTileList counts four rows, because the last two-wide tile leaves a
            // partly filled row. Types are stored as the decimal string of getInt so they parse
            // like configured entries.
            List<Map<String, String>> tilesToCreate = new ArrayList<Map<String, String>>();

            Map<String, String> tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.MemberCard.getInt());
            tileInfo.put("tile_width", "1");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.CheckIn.getInt());
            tileInfo.put("tile_width", "2");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Logo.getInt());
            tileInfo.put("tile_width", "1");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Promo.getInt());
            tileInfo.put("tile_width", "2");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Schedule.getInt());
            tileInfo.put("tile_width", "3");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Youtube.getInt());
            tileInfo.put("tile_width", "2");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            // Wrapped as unmodifiable; replaceTilesForOverrideFlags copies the list before
            // replacing entries, so the defaults are never changed.
            defaultInMarket = Collections.unmodifiableList(tilesToCreate);

        }

        {
            // Out-of-market default: widths 3, 1+2 and 1+2, all one row high, which fill exactly
            // three rows.
            List<Map<String, String>> tilesToCreate = new ArrayList<Map<String, String>>();

            Map<String, String> tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.DayPass.getInt());
            tileInfo.put("tile_width", "3");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Logo.getInt());
            tileInfo.put("tile_width", "1");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Promo.getInt());
            tileInfo.put("tile_width", "2");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Facebook.getInt());
            tileInfo.put("tile_width", "1");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            tileInfo = new HashMap<String, String>();
            tileInfo.put("tile_type", "" + AbstractTile.TileType.Youtube.getInt());
            tileInfo.put("tile_width", "2");
            tileInfo.put("tile_height", "1");
            tilesToCreate.add(tileInfo);

            defaultOutOfMarket = Collections.unmodifiableList(tilesToCreate);
        }
    }

    /**
     * The measurements depend on the context's display metrics at construction time, so a new
     * instance is needed if the window size or action bar height changes.
     */
    public HomeTileLayoutFactory(Context context) {
        calculateMeasurementsForLayouts(context);

        replacePromoWithNotification = false;
        replaceTravelPassWithReciprocalPass = false;
    }

    /**
     * Turns a configuration string into tile maps. Example: "promo(1-2)" gives the name "promo"
     * (the text before '('), the Promo type, and the size text "1-2" (the characters between '('
     * and the final character). That yields height 1 and width 2. Unknown names are skipped. An
     * entry without '(' throws StringIndexOutOfBoundsException from substring, which the callers
     * catch. A size without '-' makes the method return null so the caller falls back to the
     * defaults.
     */
    private static List<Map<String, String>> tileListFromConfigurationString(Context context, String configString) {
        Log.i(HomeTileLayoutFactory.class.getName(), "Configuration String: " + configString);

        /* Strip the whitespace from the string */
        configString = configString.replaceAll("\\s+", "");

        List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();

        String[] configArray = configString.split(",");

        // split drops trailing empty strings, so a string of only commas gives zero pieces and the
        // method returns null.
        if (configArray.length < 1) {
            tileList = null;
        } else {
            for (String config : configArray) {
                String tileString = config.substring(0, config.indexOf('('));
                Integer tileType = tileTypeAsIntFromConfigString(tileString);
                if (tileType == -1)
                    continue;

                // Entries of type code 24 are dropped whenever the home-image long-press
                // preference is set.
                if( Preferences.isHomeImageTileLongPress(context) && tileType == 24 ) {
                    continue;
                }

                // The last character is dropped whatever it is, so a trailing character other than
                // ')' is lost in the same way; "1-2x)" would leave the width "2x", which later
                // parsing reduces to its first digit.
                String[] tileSize = config.substring(
                        config.indexOf('(') + 1,
                        config.length() - 1)
                        .split("-");

                Map<String, String> tile = new HashMap<String, String>();
                tile.put("tile_type", "" + tileType);
                try {
                    // The first number is the row span and the second the column span; a missing
                    // second number throws ArrayIndexOutOfBoundsException here and ends the whole
                    // parse with null.
                    tile.put("tile_height", tileSize[0]);
                    tile.put("tile_width", tileSize[1]);
                } catch (Exception e) {
                    /* The size part did not contain both height and width */
                    return null;
                }
                tileList.add(tile);
            }
        }

        return tileList;
    }

    /**
     * Maps one tile name to its TileType integer by case-insensitive comparison, or to -1 when no
     * name matches, which the parser treats as "skip this entry".
     */
    private static Integer tileTypeAsIntFromConfigString(String tileConfig) {
        if (tileConfig.equalsIgnoreCase(ID_BOOKIT))
            return AbstractTile.TileType.BookIt.getInt();
        if (tileConfig.equalsIgnoreCase(ID_FAVORITE))
            return AbstractTile.TileType.Favorite.getInt();
        if (tileConfig.equalsIgnoreCase(ID_IHRSA) || tileConfig.equalsIgnoreCase(ID_DAYPASS))
            return AbstractTile.TileType.DayPass.getInt();
        if (tileConfig.equalsIgnoreCase(ID_CHECKIN))
            return AbstractTile.TileType.CheckIn.getInt();
        if (tileConfig.equalsIgnoreCase(ID_LOGO))
            return AbstractTile.TileType.Logo.getInt();
        if (tileConfig.equalsIgnoreCase(ID_MEMBERCARD))
            return AbstractTile.TileType.MemberCard.getInt();
        if (tileConfig.equalsIgnoreCase(ID_PROMO))
            return AbstractTile.TileType.Promo.getInt();
        if (tileConfig.equalsIgnoreCase(ID_SCHEDULE))
            return AbstractTile.TileType.Schedule.getInt();
        if (tileConfig.equalsIgnoreCase(ID_WEBLINK))
            return AbstractTile.TileType.WebLink.getInt();
        if (tileConfig.equalsIgnoreCase(ID_YOUTUBE))
            return AbstractTile.TileType.Youtube.getInt();
        if (tileConfig.equalsIgnoreCase(ID_NOTIFICATION))
            return AbstractTile.TileType.Notification.getInt();
        if (tileConfig.equalsIgnoreCase(ID_TWITTER))
            return AbstractTile.TileType.Twitter.getInt();
        if (tileConfig.equalsIgnoreCase(ID_FACEBOOK))
            return AbstractTile.TileType.Facebook.getInt();
        if (tileConfig.equalsIgnoreCase(ID_RECIPROCALPASS))
            return AbstractTile.TileType.ReciprocalPass.getInt();
        if (tileConfig.equalsIgnoreCase(ID_FREETRIAL))
            return AbstractTile.TileType.FreeTrial.getInt();
        if (tileConfig.equalsIgnoreCase(ID_CONTACTUS))
            return AbstractTile.TileType.ContactUs.getInt();
        if (tileConfig.equalsIgnoreCase(ID_FEEDBACK))
            return AbstractTile.TileType.Feedback.getInt();
        if (tileConfig.equalsIgnoreCase(ID_MYSCHEDULE))
            return AbstractTile.TileType.MySchedule.getInt();
        if (tileConfig.equalsIgnoreCase(ID_CHANGELOCATION))
            return AbstractTile.TileType.ChangeLocation.getInt();
        if (tileConfig.equalsIgnoreCase(ID_HOMESCREENIMAGE))
            return AbstractTile.TileType.HomeScreenImage.getInt();
        if (tileConfig.equalsIgnoreCase(ID_BLANKTILE))
            return AbstractTile.TileType.Blank.getInt();
        if (tileConfig.equalsIgnoreCase(ID_TRANSPARENTTILE))
            return AbstractTile.TileType.Transparent.getInt();
        if (tileConfig.equalsIgnoreCase(ID_NEWSANDINFOTILE))
            return AbstractTile.TileType.NewsInfoTile.getInt();
        if (tileConfig.equalsIgnoreCase(ID_IMAGETILE))
            return AbstractTile.TileType.Image.getInt();
        if (tileConfig.equalsIgnoreCase(ID_INSTAGRAM))
            return AbstractTile.TileType.InstagramTile.getInt();
        if (tileConfig.equalsIgnoreCase(ID_SELF_ACCOUNT))
            return AbstractTile.TileType.SelfAccount.getInt();
        return -1;
    }

    /**
     * Creates the view for one tile. Home tiles use two shared classes: MiGymContentTile for
     * content-driven kinds and MiGymStaticTile for fixed ones. Other tiles each get their own
     * class. The result is null when a gallery tile has no stored images, when favorites or
     * schedules are disabled, or when a type is not listed in the active switch (SelfAccount in
     * the non-home switch, for example). layoutFromTileList skips null tiles. colSpan is only
     * passed to the tiles whose factories take it.
     */
    private static AbstractTile tileForEnum(Context context, AbstractTile.TileType type, int colSpan, Map<String, String> tileEntry, boolean isHomeTile) throws ParseException {
        AbstractTile tile = null;

        if(isHomeTile) {
            switch (type) {
                case Notification:
                case Promo:
                case Schedule:
                case MySchedule:
                case Favorite:
                    tile = new MiGymContentTile(context, tileEntry);
                    break;
                case Twitter:
                case Facebook:
                case Youtube:
                case Logo:
                case BookIt:
                case CheckIn:
                case ChangeLocation:
                case ContactUs:
                case Feedback:
                case DayPass:
                case FreeTrial:
                case MemberCard:
                case NewsInfoTile:
                case ReciprocalPass:
                case Image:
                case InstagramTile:
                case SelfAccount:
                case WebLink:
                    tile = new MiGymStaticTile(context, tileEntry);
                    break;
                case Blank:
                    tile = new BlankTile(context);
                    break;
                case Transparent:
                    tile = new TransparentTile(context);
                    break;
                case HomeScreenImage:
                    // The gallery tile is only created when GymManager has at least one stored
                    // home screen image.
                    List<HomeScreenImages> homeScreenImages =
                            GymManager.getInstance(context).readHomeScreenImages();
                    if(homeScreenImages.size() > 0) {
                        tile = new HomeScreenImageTile(context, tileEntry);
                    }
                    break;
            }
        } else {
            switch (type) {
                case Notification:
                    tile = new NotificationTile(context, tileEntry);
                    break;
                case Twitter:
                    tile = new TwitterTile(context, tileEntry);
                    break;
                case Facebook:
                    tile = new FacebookTile(context, tileEntry);
                    break;
                case InstagramTile:
                    tile = new InstagramTile(context, tileEntry);
                    break;
                case Youtube:
                    tile = YoutubeTile.newInstance(context, colSpan, tileEntry);
                    break;
                case Logo:
                    tile = new LogoTile(context, tileEntry);
                    break;
                case Promo:
                    tile = new PromoTile(context, tileEntry);
                    break;
                case Blank:
                    tile = new BlankTile(context);
                    break;
                case BookIt:
                    tile = new BookItTile(context, tileEntry);
                    break;
                case ReciprocalPass:
                    tile = new ReciprocalPassTile(context, tileEntry);
                    break;
                case CheckIn:
                    tile = CheckInTile.newInstance(context, colSpan, tileEntry);
                    break;
                case ChangeLocation:
                    tile = ChangeLocationTile.newInstance(context, tileEntry);
                    break;
                case DayPass:
                    tile = new DayPassTile(context, tileEntry);
                    break;
                case Favorite:
                    // Favorites, schedule and my-schedule tiles depend on GymConfig feature
                    // switches and may return null.
                    tile = displayFavoriteTile(GymConfig.getInstance(), context, tileEntry);
                    break;
                case MemberCard:
                    tile = new MemberCardTile(context, colSpan, tileEntry);
                    break;
                case Schedule:
                    tile = displaySchedulesTile(GymConfig.getInstance(), context, tileEntry);
                    break;
                case Feedback:
                    tile = new FeedbackTile(context, tileEntry);
                    break;
                case ContactUs:
                    tile = ContactUsTile.newInstance(context, colSpan, tileEntry);
                    break;
                case FreeTrial:
                    tile = new FreeTrialTile(context, tileEntry);
                    break;
                case MySchedule:
                    tile = displayMyScheduleTile(GymConfig.getInstance(), context, tileEntry);
                    break;
                case HomeScreenImage:
                    List<HomeScreenImages> homeScreenImages =
                            GymManager.getInstance(context).readHomeScreenImages();
                    if(homeScreenImages.size() > 0) {
                        tile = new HomeScreenImageTile(context, tileEntry);
                    }
                    break;
                case WebLink:
                    tile = new WebLinkTile(context, tileEntry);
                    break;
                case NewsInfoTile:
                    tile = new NewsInfoTile(context, tileEntry);
                    break;
                case Transparent:
                    tile = new TransparentTile(context);
                    break;
                case Image:
                    tile = new ImageTile(context, tileEntry);
                    break;
            }
        }

        return tile;
    }

    /**
     * A FavoritesTile is shown only when the my-schedule feature is enabled in the gym
     * configuration; otherwise there is no tile.
     */
    private static AbstractTile displayFavoriteTile(GymConfig gymConfig, Context context, Map<String, String> tileEntry) throws ParseException {
        if (gymConfig.isMyScheduleEnabled()) {
            return new FavoritesTile(context, tileEntry);
        } else {
            return null;
        }

    }

    /**
     * With my-schedule enabled, a FavoritesTile is returned once my-schedule settings exist in
     * Preferences. Otherwise the plain schedule tile is used, which may itself be null when
     * schedules are disabled. With my-schedule disabled the result is null.
     */
    private static AbstractTile displayMyScheduleTile(GymConfig gymConfig, Context context, Map<String, String> tileEntry) throws ParseException {
        if (GymConfig.getInstance().isMyScheduleEnabled()) {
            if (Preferences.doesMyScheduleSettingsExist(context)) {
                return new FavoritesTile(context, tileEntry);
            } else {
                return displaySchedulesTile(gymConfig, context, tileEntry);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null when schedules are disabled. If the current chain name equals
     * GymConstants.CORE_POWER_YOGA, ignoring case, the tile is built from a dedicated layout
     * resource instead of from tileEntry.
     */
    private static AbstractTile displaySchedulesTile(GymConfig gymConfig, Context context, Map<String, String> tileEntry) {
        return gymConfig.isSchedulesEnabled() ?
                (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCurrentChainName()) ?
                        new ScheduleTile(context, R.layout.tile_schedule_steadystate_corepower_yoga)
                        : new ScheduleTile(context, tileEntry)) : null;
    }

    /**
     * Example: a 1080x1920 display at density 3.0 with no stored action bar height gives h = 144,
     * a usable size of 1080x1776, tilePadding 6 and extraSideTrim 18.
     */
    private void calculateMeasurementsForLayouts(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int h = Preferences.getSupportActionBarHeight(context);
        if (h < 1) {
            h = (int) (DEFAULT_ACTION_BAR_HEIGHT * dm.density);
        }

        /* Window dimensions */
        size = new Point();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels - h;

        tilePadding = (int) (TILE_PADDING * dm.density);
        extraSideTrim = (int) (TILE_EXTRA_TRIM * dm.density);
    }

    /**
     * Chooses the out-of-market tiles. A null or empty configurationString, a null tileList, a
     * failed parse or any exception all lead to the out-of-market defaults laid out as non-home
     * tiles. A non-null empty tileList means the configuration string is parsed and its tiles are
     * laid out as non-home tiles. A non-empty tileList is used as given, as home tiles.
     */
    public GridLayout layoutForOutOfMarket(Context context, String configurationString, List<Map<String, String>> tileList) throws ParseException {
        boolean isHomeTile = true;
        try {
            if (configurationString != null && configurationString.length() > 0) {
                if( tileList != null && tileList.size() == 0 ) {
                    isHomeTile = false;
                    setTileDimensionsForWindow(size, isHomeTile);
                    tileList = tileListFromConfigurationString(context, configurationString);
                }
                if (tileList == null) {
                    isHomeTile = false;
                    setTileDimensionsForWindow(size, isHomeTile);
                    // Reached when tileList was null from the start or the parse returned null.
                    return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), isHomeTile);
                } else {
                    setTileDimensionsForWindow(size, isHomeTile);
                    return layoutFromTileList(context, replaceTilesForOverrideFlags(tileList), isHomeTile);
                }
            }
        } catch (Exception e) {
            // Exceptions from parsing or from building the grid end up here, and control falls
            // through to the default layout below.
            e.printStackTrace();
        }

        isHomeTile = false;

        setTileDimensionsForWindow(size, isHomeTile);
        return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), isHomeTile);
    }

    /**
     * Gets the appropriate layout for when we can detect that the user is within the
     * market. The configuration string for the app should already be given and
     * stored on the device. If there is a problem with it, we will still try and make
     * an acceptable layout anyway.
     *
     * @param context             The context to make the layout in.
     * @param configurationString The configuration string we should try and parse first.
     * @return A grid layout with the tiles baked in to it.
     * @throws java.text.ParseException
     */
    public GridLayout layoutForInMarket(Context context, String configurationString,List<Map<String, String>> tile) throws ParseException {
        // Only the emptiness of configurationString is checked; the tiles come from the supplied
        // list, or from the in-market defaults when the string is null or empty. Both branches lay
        // the tiles out as home tiles.
        boolean isHomeTile = true;
        if (configurationString != null && configurationString.length() > 0) {
            setTileDimensionsForWindow(size, isHomeTile);
            return layoutFromTileList(context, replaceTilesForOverrideFlags(tile), isHomeTile);
        } else {
            setTileDimensionsForWindow(size, isHomeTile);
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), isHomeTile);
        }
    }

    /**
     * Gets the appropriate layout for when we can detect that the user is within the
     * market. The configuration string for the app should already be given and
     * stored on the device. If there is a problem with it, we will still try and make
     * an acceptable layout anyway.
     *
     * @param context             The context to make the layout in.
     * @param configurationString The configuration string we should try and parse first.
     * @return A grid layout with the tiles baked in to it.
     * @throws java.text.ParseException
     */
    public GridLayout layoutForInMarket(Context context, String configurationString) throws ParseException {
        // Always uses non-home sizing. The string is parsed, and a null result or an
        // IndexOutOfBoundsException from an entry without '(' falls back to the in-market
        // defaults. Other exceptions, such as a non-numeric height during layout, reach the
        // caller.
        setTileDimensionsForWindow(size, false);
        if (configurationString != null && configurationString.length() > 0) {
            List<Map<String, String>> tileList;
            try {
                tileList = tileListFromConfigurationString(context, configurationString);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                tileList = null;
            }
            if (tileList == null) {
                return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), false);
            } else {
                return layoutFromTileList(context, replaceTilesForOverrideFlags(tileList), false);
            }

        } else {
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), false);
        }
    }

    /**
     * Sets whether promotion tiles should be replaced by notification tiles
     * when the layout is built.
     *
     * @param overridePromotions Whether to replace promotions with notifications.
     */
    public void replacePromosWithNotifications(boolean overridePromotions) {
        // Only read when the next layout is built, so it must be set before calling a layout
        // method.
        this.replacePromoWithNotification = overridePromotions;
    }

    /**
     * When set, every DayPass entry is turned into a ReciprocalPass entry of the same size on the
     * next layout call.
     */
    public void replaceTravelPassWithReciprocalPass(boolean overrideTravelPass) {
        this.replaceTravelPassWithReciprocalPass = overrideTravelPass;
    }

    /**
     * Returns a shallow copy of the list with override replacements applied. Replaced entries are
     * new maps holding only type, height and width, so any other keys on those entries, such as a
     * background color or tiles_margin, are lost. Example with the promo flag set: [Promo 1x2,
     * Logo 1x1] becomes [Notification 1x2, Logo 1x1], but the list is left alone if it already
     * holds a Notification tile.
     */
    private List<Map<String, String>> replaceTilesForOverrideFlags(List<Map<String, String>> givenList) {
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>(givenList);

        if (replacePromoWithNotification) {
            int index;
            boolean isAlreadyContainNotificationTile = false;
            for (index = 0; index < newList.size(); index++) {
                // Integer.valueOf is unboxed for the == comparison, so the type codes are compared
                // by value.
                if (Integer.valueOf(newList.get(index).get("tile_type")) == AbstractTile.TileType.Notification.getInt()) {
                    isAlreadyContainNotificationTile = true;
                    break;
                }
            }

            if (!isAlreadyContainNotificationTile) {
                // Every Promo entry is replaced, not just the first.
                for (index = 0; index < newList.size(); index++) {
                    Map<String, String> map = newList.get(index);

                    if (Integer.valueOf(map.get("tile_type")) == AbstractTile.TileType.Promo.getInt()) {

                        int tileWidth = 0;
                        try {
                            // A width such as "2x" fails to parse, so the first character is used
                            // instead; a width whose first character is not a digit still throws.
                            tileWidth = Integer.parseInt(map.get("tile_width"));
                        } catch (Exception e) {
                            char widthC = map.get("tile_width").charAt(0);
                            tileWidth = Integer.parseInt(widthC + "");
                        }
                        int tileHeight = Integer.parseInt(map.get("tile_height"));

                        Map<String, String> newMap = new HashMap<String, String>();
                        newMap.put("tile_type", "" + AbstractTile.TileType.Notification.getInt());
                        newMap.put("tile_height", "" + tileHeight);
                        newMap.put("tile_width", "" + tileWidth);
                        newList.set(index, newMap);
                    }
                }
            }

        }

        if (replaceTravelPassWithReciprocalPass) {

            for (int index = 0; index < newList.size(); index++) {
                Map<String, String> map = newList.get(index);
                // Matches on the string form of the type code; width and height here are parsed
                // without the first-character fallback, so a width like "3x" throws
                // NumberFormatException.
                if (map.get("tile_type").equals("" + AbstractTile.TileType.DayPass.getInt())) {
                    int tileWidth = Integer.parseInt(map.get("tile_width"));
                    int tileHeight = Integer.parseInt(map.get("tile_height"));

                    Map<String, String> newMap = new HashMap<String, String>();
                    newMap.put("tile_type", "" + AbstractTile.TileType.ReciprocalPass.getInt());
                    newMap.put("tile_height", "" + tileHeight);
                    newMap.put("tile_width", "" + tileWidth);
                    newList.set(index, newMap);

                }
            }
        }

        return newList;
    }

    /**
     * Home tiles split the width into plain thirds. Other tiles subtract a trim from each width.
     * With width 1080 and trim 18, home tiles get 360, 719 and 1080. Other tiles get 359 minus 15
     * = 344, 719 minus 17 = 702, and 1079 minus 18 = 1061.
     */
    private void setTileDimensionsForWindow(Point size, boolean isHomeTable) {
        int screenWidth = size.x;

        tileHeight = (int) (size.y * ROW_HEIGHT_MODIFIER_GREATER_THAN_5);

        if (isHomeTable) {
            smallTileWidth = (int) (screenWidth * 0.3334f);
            mediumTileWidth = (int) (screenWidth * 0.6666f);
            largeTileWidth = screenWidth;
        } else {
            smallTileWidth = (int) (screenWidth * 0.3333f) - (extraSideTrim - 3);
            mediumTileWidth = (int) (screenWidth * 0.6666f) - (extraSideTrim - 1);
            largeTileWidth = (int) (screenWidth * 0.9999f) - extraSideTrim;

        }
    }

    /**
     * Estimates rows by filling rows of columnCount left to right and ignoring tile heights. A
     * tile that would overflow closes the current row and starts the next one. Example with widths
     * [2, 2, 2] and 3 columns: 2 is pending, 2+2 overflows (row 1, 2 pending), 2+2 overflows again
     * (row 2, 2 pending), and the leftover adds row 3. Entries that tileForEnum later turns into
     * null are still counted.
     */
    private int getRowCountForTileList(List<Map<String, String>> tiles, int columnCount) {
        int previousColSpan = 0;
        int rowCount = 0;
        int colSpan;

        for (Map<String, String> t : tiles) {
            try {
                colSpan = Integer.parseInt(t.get("tile_width"));
            } catch (Exception e) {
                char widthC = t.get("tile_width").charAt(0);
                // Same first-digit fallback as in replaceTilesForOverrideFlags for widths such as
                // "2x".
                colSpan = Integer.parseInt(widthC + "");
            }
            int tillSpan = previousColSpan + colSpan;
            if (tillSpan > columnCount) {
                rowCount += 1;
                previousColSpan = colSpan;
            } else {
                if (tillSpan == columnCount) {
                    rowCount += 1;
                    previousColSpan = 0;
                } else if (tillSpan < columnCount) {
                    previousColSpan = tillSpan;
                }
            }
        }

        // A partly filled last row still counts as a row.
        if (previousColSpan > 0) rowCount++;

        return rowCount;
    }

    /**
     * Builds the grid. It counts rows, sets the background color from the first entry, then for
     * each entry creates its view and decides whether the view starts at the next free column or
     * stacks beneath the previous tile in the same column. maxRowsAllowed holds the tallest row
     * span seen in the current row and limits how many tiles can stack beside it. Grid rows are
     * always one cell high; taller visuals come from view heights and top margins.
     */
    private GridLayout layoutFromTileList(Context context, List<Map<String, String>> list, boolean isHomeTile) throws ParseException {
        int maxColumns = 3;
        int maxRowsAllowed = 0;

        int currentRow = 0;
        int currentColumn = 0;

        int previousRow = 0;
        int previousColumn = 0;
        /* Accumulated row span of the tiles stacked in the previous column */
        int previousColSpan = 0;
        int rowCount = getRowCountForTileList(list, maxColumns);

        int rowSpan;
        int colSpan;
        AbstractTile.TileType type;
        AbstractTile tile;

        if (rowCount < 6) {
            tileHeight = (int) (size.y * ROW_HEIGHT_MODIFIER_EQUAL_LESS_THAN_5);
        }

        GridLayout gridLayout = new GridLayout(context);

        int mainHomeBackgroundColor = Color.WHITE;
        // The background color is read only from the first entry. A value like "(10, 20, 30)" is
        // cut to the text between '(' and the last character, split on commas, and passed to
        // Color.rgb; fewer than three parts, or any parse error, keeps white.
        if (list != null && list.size() > 0) {
            Map<String, String> tileEntry = list.get(0);
            if (tileEntry.containsKey("main_homescreen_background_color")) {
                try {
                    String rgb = tileEntry.get("main_homescreen_background_color");
                    rgb = rgb.substring(
                            rgb.indexOf('(') + 1,
                            rgb.length() - 1);
                    String[] rgbValue = rgb.split(",");
                    if (rgbValue.length >= 3) {
                        int r = Integer.parseInt(rgbValue[0].trim());
                        int g = Integer.parseInt(rgbValue[1].trim());
                        int b = Integer.parseInt(rgbValue[2].trim());
                        mainHomeBackgroundColor = Color.rgb(r, g, b);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        gridLayout.setBackgroundColor(mainHomeBackgroundColor);

        gridLayout.setColumnCount(3);
        gridLayout.setRowCount(rowCount);

        int i = 0;
        for (Map<String, String> tileEntry : list) {
            rowSpan = Integer.parseInt(tileEntry.get("tile_height"));
            try {
                colSpan = Integer.parseInt(tileEntry.get("tile_width"));
            } catch (Exception e) {
                char widthC = tileEntry.get("tile_width").charAt(0);
                colSpan = Integer.parseInt(widthC + "");
            }
            // The type code is parsed from tile_type and converted with TileType.valueOf; a
            // non-numeric height, width or type reaches the caller as NumberFormatException.
            type = AbstractTile.TileType.valueOf(Integer.parseInt(tileEntry.get("tile_type")));

            tile = tileForEnum(context, type, colSpan, tileEntry, isHomeTile);

            final int TILE_FIT_SAME_COLUMN  = 1;
            final int TILE_POSITION_DEFAULT = 0;

            // Tiles with no view are skipped without moving the current position, so the next tile
            // takes their place.
            if (tile == null) continue;
            if(isHomeTile) {
                // Home tiles have no outer margins; any spacing comes from tiles_margin padding
                // below.
                tilePadding = 0;
            }
            // currentColSpan is where this tile would end horizontally in the current row, and
            // currentRowSpan is the stacked height it would reach under the previous tile.
            int currentColSpan = currentColumn + (colSpan);
            int currentRowSpan = previousColSpan + (rowSpan);

            // Example: A (1 wide, 2 high) starts row 0, and maxRowsAllowed becomes 2. B (1x1)
            // reaches column 2, but its stack would be 2+1 = 3 > 2, so it goes to column 1. C
            // (1x1) reaches column 3, with stack 1+1 = 2 <= 2, so it stacks under B. A further 1x1
            // would stack to 3, so it takes column 2.
            int TILE_ALIGNMENT = TILE_POSITION_DEFAULT;
            if (currentColSpan > maxColumns) {
                // An overflowing tile still stacks if it overflows by at most one column and fits
                // under maxRowsAllowed; otherwise a new row starts and its height resets the
                // limit.
                if (currentRowSpan <= maxRowsAllowed && (currentColSpan - maxColumns) <= 1) {
                    TILE_ALIGNMENT = TILE_FIT_SAME_COLUMN;
                } else {
                    currentRow += 1;
                    currentColumn = 0;
                    maxRowsAllowed = rowSpan;
                }
            } else if (currentRowSpan <= maxRowsAllowed) {
                TILE_ALIGNMENT = TILE_FIT_SAME_COLUMN;
            }

            /* If this tile is taller than the max row height, increase allowed height */
            if ( previousRow == currentRow && rowSpan > maxRowsAllowed) maxRowsAllowed = rowSpan;

            // For home tiles a tiles_margin entry turns on padding inside the view and writes the
            // shared GymConstants padding fields that other code reads. Example: margin 4 at
            // density 2.0 gives 4 * 2 + 0.5 = 8.5, so 8px. A margin of 0 stores -4 in GymConstants
            // and sets zero padding. A non-numeric margin is logged and leaves the earlier
            // GymConstants values in place.
            if(isHomeTile && tile != null) {
                if(tileEntry.containsKey("tiles_margin")) {
                    GymConstants.isTilePadding = true;
                    try {
                        int margin = Integer.parseInt(tileEntry.get("tiles_margin"));
                        if( margin == 0 ) {
                            GymConstants.tilePadding = -4;
                            setTilePadding(0, tile, currentRow, rowCount, currentColumn, i);
                        } else {
                            float scale = context.getResources().getDisplayMetrics().density;
                            int paddingPixel = (int) (margin * scale + 0.5f);
                            GymConstants.tilePadding = paddingPixel;
                            setTilePadding(paddingPixel, tile, currentRow, rowCount, currentColumn, i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    GymConstants.isTilePadding = false;
                    GymConstants.tilePadding = 0;
                    tilePadding = 0;
                }
            } else {
                GymConstants.isTilePadding = false;
            }

            switch(TILE_ALIGNMENT) {
                case TILE_POSITION_DEFAULT:
                    gridLayout.addView(tile, layoutParamsForCurrentTile(currentRow, currentColumn, rowSpan, colSpan, type, context));
                    previousRow = currentRow;
                    previousColumn = currentColumn;
                    // Despite its name, previousColSpan holds row span: the stacked height that
                    // starts again with this tile at the top of its column.
                    previousColSpan = rowSpan;
                    currentColumn += colSpan;
                    break;
                case TILE_FIT_SAME_COLUMN:
                    // The stacked tile reuses the grid cell of the tile at the top of the column
                    // and is pushed down by its top margin.
                    gridLayout.addView(tile, layoutParamsForCurrentTileToFitInSameColumn(previousRow, previousColumn, rowSpan, colSpan, type, context));
                    currentColumn = previousColumn + (colSpan);
                    previousColSpan += rowSpan;
                    break;
            }
        }

        return gridLayout;
    }

    /**
     * Every tile gets top and right padding. Only tiles in the first column also get left padding,
     * and only tiles in the last row also get bottom padding, so neighbouring tiles never double
     * the gap. With pad 8, a middle tile gets (0, 8, 8, 0) and a bottom-left tile 8 on all sides.
     */
    private void setTilePadding(int pad, AbstractTile tile, int currentRow, int rowCount, int currentColumn, int count) {
        if( currentRow + 1 == rowCount && currentColumn == 0 ) {
            tile.setPadding(pad, pad, pad, pad);
        } else if( (currentRow + 1) == rowCount ) {
            tile.setPadding(0, pad, pad, pad);
        } else if( currentColumn == 0 ) {
            tile.setPadding(pad, pad, pad, 0);
        } else {
            tile.setPadding(0, pad, pad, 0);
        }
    }

    /**
     * The row spec always spans one grid row; the height comes from the small tile width times the
     * row span, whatever the column span. With a small width of 360, a 2-wide, 1-high tile is
     * 719x360. The recorded height and padding start a new stacking base for later tiles placed
     * under this one.
     */
    private GridLayout.LayoutParams layoutParamsForCurrentTile(int currentRow, int currentColumn, int tileRowSpan, int tileColSpan, AbstractTile.TileType type, Context context) {
        GridLayout.Spec colSpec = GridLayout.spec(currentColumn, tileColSpan);
        GridLayout.Spec rowSpec = GridLayout.spec(currentRow, 1);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);

        int width = getTileWidth(tileColSpan);
        params.width = width;
        params.height = getTileHeight(tileRowSpan, tileColSpan, smallTileWidth);

        params.setMargins(tilePadding, tilePadding, tilePadding, tilePadding);

        previousTileHeight = params.height;
        previousTilePadding = tilePadding;

        return params;
    }

    /**
     * The tile shares the previous tile's grid cell. Its top margin adds its own padding to the
     * accumulated padding and height of the tiles already stacked there. Example with 360-high
     * tiles and no padding: the first stacked tile gets a top margin of 360, and the next one 720.
     */
    private GridLayout.LayoutParams layoutParamsForCurrentTileToFitInSameColumn(int currentRow, int currentColumn, int tileRowSpan, int tileColSpan, AbstractTile.TileType type, Context context) {
        GridLayout.Spec colSpec = GridLayout.spec(currentColumn, tileColSpan);
        GridLayout.Spec rowSpec = GridLayout.spec(currentRow, 1);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);

        params.width = getTileWidth(tileColSpan);
        // Unlike the first tile in the column, the height here is derived from this tile's own
        // width.
        params.height = getTileHeight(tileRowSpan, tileColSpan, params.width);

        params.setMargins(tilePadding, tilePadding + previousTilePadding + previousTileHeight , tilePadding, tilePadding);

        previousTileHeight += params.height;
        previousTilePadding += tilePadding;

        return params;
    }

    /**
     * Height is the given width times the row span; any span outside 1 to 3 gives 0.
     */
    private int getTileHeight(int tileRowSpan, int tileColSpan, int width) {
        int height = 0;
        switch (tileRowSpan) {
            case 1:
                height = width;
                break;
            case 2:
                height = width * 2;
                break;
            case 3:
                height = width * 3;
                break;
        }
        return height;
    }

    /**
     * Maps the column span to the computed column widths; any span outside 1 to 3 gives 0.
     */
    private int getTileWidth(int tileColSpan) {
        int width = 0;
        switch (tileColSpan) {
            case 1:
                width = smallTileWidth;
                break;
            case 2:
                width = mediumTileWidth;
                break;
            case 3:
                width = largeTileWidth;
                break;
        }
        return width;
    }
}
