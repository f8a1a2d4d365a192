/*
 * Reads the home-screen tile configuration, a JSON object stored as a string in preferences, and
 * turns it into an ordered list of flat String-to-String maps, one per tile. readAllHomeConfig
 * drives the flow: it parses the string and hands the root object to getAllHomeTilesMapList. That
 * method copies root-level values into every tile map, flattens each tile's nested border, caption
 * and icon objects into prefixed keys, and replaces the tile type name with an
 * AbstractTile.TileType int code, leaving out tiles whose name gives -1. The list is then sorted
 * by row with MapComparator and regrouped by sortTilesAccordingToRowNumber into row-then-column
 * order. getTileType turns a stored code back into a TileType, with Transparent for codes it does
 * not know.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.SQLiteDAO.AbstractSqlDAO;
import com.syterel.com.android.migym.View.tiles.AbstractTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends AbstractSqlDAO, none of the shown read methods touch the instance fields or
 * the database; they work only on the preference string and the maps they build, so one instance
 * can serve repeated reads.
 */
public class HomeTileDAO extends AbstractSqlDAO {
	
	/**
	 * Keys read once from the root object of the stored configuration. Their values are copied
	 * into every tile map, defaulting to "0" when absent, except type, which defaults to "".
	 */
	private static final String HOME_TILE_API_ID = "id";
	private static final String HOME_TILE_API_CHAIN_ID = "chain_id";
	private static final String HOME_TILE_API_GYM_ID = "gym_id";
	private static final String HOME_TILE_API_TYPE = "type";
	private static final String HOME_TILE_API_TILE_MARGIN = "tiles_margin";
	private static final String HOME_TILE_API_MAIN_BACKGROUND_COLOR = "background_color";
	
	/**
	 * Keys read from each element of the "home_tiles" array and stored in that tile's map under
	 * the same names. Missing ones become "", except row and column, which become "0". The
	 * URL-valued keys also pass through getEncodedURL.
	 */
	private static final String HOME_TILE_API_ON_TAP_URL = "on_tap_url";
	private static final String HOME_TILE_API_SOCIAL_SHARE_TEXT = "social_share_text";
	private static final String HOME_TILE_API_SHOW_IN_MENU = "show_in_menu";
	public static final String KEY_HOME_TILE_API_SELF_ACCOUNT_URL = "self_account_url";
	private static final String HOME_TILE_API_BACKGROUND_IMAGE_URL = "background_image_url";
	private static final String HOME_TILE_API_WEBLINK_URL = "weblink_url";
	private static final String HOME_TILE_API_ROW_NUMBER = "row_number";
	private static final String HOME_TILE_API_COLUMN_NUMBER = "col_number";
	private static final String HOME_TILE_API_TILE_ORDER = "tile_order";
	private static final String HOME_TILE_API_TILE_TYPE = "tile_type";
	private static final String HOME_TILE_API_TILE_WIDTH = "tile_width";
	private static final String HOME_TILE_API_TILE_HEIGHT = "tile_height";
	
	//Border Keys
	private static final String HOME_TILE_API_BORDER = "border";
	/**
	 * Keys inside a tile's "border" object. Their values land in the map under "border_"-prefixed
	 * names such as "border_enabled" and "border_radius".
	 */
	private static final String HOME_TILE_API_BORDER_ENABLED = "enabled";
	private static final String HOME_TILE_API_BORDER_COLOR = "color";
	private static final String HOME_TILE_API_BORDER_WIDTH = "width";
	private static final String HOME_TILE_API_BORDER_RADIUS = "radius";
	
	//Captions Keys
	private static final String HOME_TILE_API_CAPTIONS = "captions";
	//Title Keys
	private static final String HOME_TILE_API_TITLE = "title";
	/**
	 * Keys inside captions.title, stored with a "title_" prefix. The middle and footer groups
	 * below use the same key names under their own prefixes, so all three blocks are parsed the
	 * same way.
	 */
	private static final String HOME_TILE_API_TITLE_ENABLED = "enabled";
	private static final String HOME_TILE_API_TITLE_TEXT = "text";
	private static final String HOME_TILE_API_TITLE_TEXT_ALIGN = "text_align";
	private static final String HOME_TILE_API_TITLE_FONT_SIZE = "font_size";
	private static final String HOME_TILE_API_TITLE_PADDING = "padding";
	private static final String HOME_TILE_API_TITLE_MARGIN = "margin";
	private static final String HOME_TILE_API_TITLE_BACKGROUND_COLOR = "background_color";
	private static final String HOME_TILE_API_TITLE_FONT_FAMILY = "font_family";
	private static final String HOME_TILE_API_TITLE_FONT_WEIGHT = "font_weight";
	private static final String HOME_TILE_API_TITLE_FONT_COLOR = "font_color";
	//Middle Keys
	private static final String HOME_TILE_API_MIDDLE = "middle";
	private static final String HOME_TILE_API_MIDDLE_ENABLED = "enabled";
	private static final String HOME_TILE_API_MIDDLE_TEXT = "text";
	private static final String HOME_TILE_API_MIDDLE_TEXT_ALIGN = "text_align";
	private static final String HOME_TILE_API_MIDDLE_FONT_SIZE = "font_size";
	private static final String HOME_TILE_API_MIDDLE_PADDING = "padding";
	private static final String HOME_TILE_API_MIDDLE_MARGIN = "margin";
	private static final String HOME_TILE_API_MIDDLE_BACKGROUND_COLOR = "background_color";
	private static final String HOME_TILE_API_MIDDLE_FONT_FAMILY = "font_family";
	private static final String HOME_TILE_API_MIDDLE_FONT_WEIGHT = "font_weight";
	private static final String HOME_TILE_API_MIDDLE_FONT_COLOR = "font_color";
	//Footer Keys
	private static final String HOME_TILE_API_FOOTER = "footer";
	private static final String HOME_TILE_API_FOOTER_ENABLED = "enabled";
	private static final String HOME_TILE_API_FOOTER_TEXT = "text";
	private static final String HOME_TILE_API_FOOTER_TEXT_ALIGN = "text_align";
	private static final String HOME_TILE_API_FOOTER_FONT_SIZE = "font_size";
	private static final String HOME_TILE_API_FOOTER_PADDING = "padding";
	private static final String HOME_TILE_API_FOOTER_MARGIN = "margin";
	private static final String HOME_TILE_API_FOOTER_BACKGROUND_COLOR = "background_color";
	private static final String HOME_TILE_API_FOOTER_FONT_FAMILY = "font_family";
	private static final String HOME_TILE_API_FOOTER_FONT_WEIGHT = "font_weight";
	private static final String HOME_TILE_API_FOOTER_FONT_COLOR = "font_color";
	
	
	//Tile Icon Keys
	private static final String HOME_TILE_API_TILE_ICON = "tile_icon";
	/**
	 * Keys inside "tile_icon", stored with a "tile_icon_" prefix. Each one gets a default even
	 * when the whole icon object is missing.
	 */
	private static final String HOME_TILE_API_TILE_ICON_USE_DEFAULT = "use_default";
	private static final String HOME_TILE_API_TILE_ICON_URL= "url";
	private static final String HOME_TILE_API_TILE_ICON_WIDTH= "width";
	private static final String HOME_TILE_API_TILE_ICON_HEIGHT= "height";
	private static final String HOME_TILE_API_TILE_ICON_HEIGHT_IN_TILE= "height_in_tile";
	private static final String HOME_TILE_API_TILE_ICON_LEFT= "left";
	private static final String HOME_TILE_API_TILE_ICON_TOP= "top";
	
	private static String readHomeConfigSql = "SELECT * from Home_Screen_Tile order by tile_order";
	// Keys
	private static String KEY_TILE_TYPE = "tileType";
	private static String KEY_BLOCK_WIDTH = "tileWidth";
	private static String KEY_BLOCK_HEIGHT = "tileHeight";
	// Tile types
	private static String ID_DAYPASS = "daypass";
	private static String ID_IHRSA = "ihrsa";
	private static String ID_LOGO = "logo";
	private static String ID_PROMO = "promo";
	private static String ID_ANNOUNCEMENT = "announcement";
	private static String ID_SCHEDULE = "schedule";
	private static String ID_WEBLINK = "weblink";
	private static String ID_YOUTUBE = "youtube";
	private static String ID_MEMBERCARD = "membercard";
	private static String ID_CARD = "card";
	private static String ID_CHECKIN = "checkin";
	private static String ID_NOTIFICATION = "notification";
	private static String ID_FACEBOOK = "facebook";
	private static String ID_TWITTER = "twitter";
	private static String ID_BOOKIT = "bookit";
	private static String ID_FAVORITE = "favorite";
	private static String ID_RECIPROCALPASS = "reciprocalpass";
	private static String ID_CHANGELOCATION = "changelocation";
	private static String ID_FREETRIAL = "freetrial";
	private static String ID_CONTACTUS = "contactus";
	private static String ID_FEEDBACK = "feedback";
	private static String ID_MYSCHEDULE = "myschedule";
	private static String ID_HOMESCREENIMAGE = "gallery";
	private static String ID_HOMESCREENGALLERY = "homescreengallery";
	private static String ID_BLANKTILE = "blank";
	private static String ID_NEWSANDINFOTILE = "newsandinfo";
	private static String ID_IMAGETILE = "image";
	private static String ID_INSTAGRAM = "instagram";
	private static String ID_SELF_ACCOUNT = "self_account";
	private static String ID_FAVORITES = "favorites";
	
	private String TABLE_NAME = "Home_Screen_Tile";
	private String deleteSQL = "DELETE FROM " + TABLE_NAME ;


	public HomeTileDAO(Context context) {
		super(context);
	}
	
	
	/**
	 * Turns a tile's type name into the int code of the matching AbstractTile.TileType by testing
	 * each name in turn and returning on the first match; for example "DAYPASS" and "ihrsa" both
	 * give DayPass's code. A name that matches none, including the empty string passed when a tile
	 * has no type, gives -1, which getAllHomeTilesMapList uses to leave the tile out. The argument
	 * must not be null, since equalsIgnoreCase is called on it.
	 */
	private static Integer tileTypeAsIntFromConfigString(String tileConfig) {
		if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_BOOKIT)) {
			return AbstractTile.TileType.BookIt.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_FAVORITE)) {
			return AbstractTile.TileType.Favorite.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_IHRSA) || tileConfig.equalsIgnoreCase(HomeTileDAO.ID_DAYPASS)) {
			return AbstractTile.TileType.DayPass.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_CHECKIN)) {
			return AbstractTile.TileType.CheckIn.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_LOGO)) {
			return AbstractTile.TileType.Logo.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_MEMBERCARD) || tileConfig.equalsIgnoreCase(HomeTileDAO.ID_CARD)) {
			return AbstractTile.TileType.MemberCard.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_PROMO) || tileConfig.equalsIgnoreCase(HomeTileDAO.ID_ANNOUNCEMENT)) {
			return AbstractTile.TileType.Promo.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_SCHEDULE)) {
			return AbstractTile.TileType.Schedule.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_WEBLINK)) {
			return AbstractTile.TileType.WebLink.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_YOUTUBE)) {
			return AbstractTile.TileType.Youtube.getInt();
		}  else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_NOTIFICATION)) {
			return AbstractTile.TileType.Notification.getInt();
		}  else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_TWITTER)) {
			return AbstractTile.TileType.Twitter.getInt();
		}  else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_FACEBOOK)) {
			return AbstractTile.TileType.Facebook.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_RECIPROCALPASS)) {
			return AbstractTile.TileType.ReciprocalPass.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_FREETRIAL)) {
			return AbstractTile.TileType.FreeTrial.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_CONTACTUS)) {
			return AbstractTile.TileType.ContactUs.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_FEEDBACK)) {
			return AbstractTile.TileType.Feedback.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_MYSCHEDULE)) {
			return AbstractTile.TileType.MySchedule.getInt();
		}  else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_CHANGELOCATION)) {
			return AbstractTile.TileType.ChangeLocation.getInt();
		} if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_HOMESCREENIMAGE) || tileConfig.equalsIgnoreCase(HomeTileDAO.ID_HOMESCREENGALLERY)) {
			return AbstractTile.TileType.HomeScreenImage.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_BLANKTILE)) {
			return AbstractTile.TileType.Blank.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_NEWSANDINFOTILE)) {
			return AbstractTile.TileType.NewsInfoTile.getInt();
		} else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_IMAGETILE)) {
			return AbstractTile.TileType.Image.getInt();
		}
		else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_INSTAGRAM)) {
			return AbstractTile.TileType.InstagramTile.getInt();
		}
		else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_SELF_ACCOUNT)) {
			return AbstractTile.TileType.SelfAccount.getInt();
		}
		else if (tileConfig
				.equalsIgnoreCase(HomeTileDAO.ID_FAVORITES)) {
			return AbstractTile.TileType.Favorite.getInt();
		}
		return -1;
	}
	
	/**
	 * Reverse of the name lookup: compares the stored int against each type's getInt() in turn and
	 * returns the first type whose code equals it. Any code that matches none gives Transparent
	 * rather than null. A tile configured as "favorites" comes back as Favorite, since it was
	 * stored under that code.
	 */
	public static AbstractTile.TileType getTileType(int tileConfig){
		if (tileConfig == AbstractTile.TileType.Favorite.getInt()) {
			return AbstractTile.TileType.Favorite;
		} else if (tileConfig == AbstractTile.TileType.BookIt.getInt()) {
			return AbstractTile.TileType.BookIt;
		} else if (tileConfig == AbstractTile.TileType.DayPass.getInt()) {
			return AbstractTile.TileType.DayPass;
		} else if (tileConfig == AbstractTile.TileType.CheckIn.getInt()) {
			return AbstractTile.TileType.CheckIn;
		} else if (tileConfig == AbstractTile.TileType.Logo.getInt()) {
			return AbstractTile.TileType.Logo;
		} else if (tileConfig == AbstractTile.TileType.MemberCard.getInt()) {
			return AbstractTile.TileType.MemberCard;
		} else if (tileConfig == AbstractTile.TileType.Promo.getInt()){
			return AbstractTile.TileType.Promo;
		} else if (tileConfig == AbstractTile.TileType.ChangeLocation.getInt()) {
			return AbstractTile.TileType.ChangeLocation;
		} else if (tileConfig == AbstractTile.TileType.MySchedule.getInt()){
			return AbstractTile.TileType.MySchedule;
		} else if (tileConfig == AbstractTile.TileType.Feedback.getInt()){
			return AbstractTile.TileType.Feedback;
		} else if (tileConfig == AbstractTile.TileType.ContactUs.getInt()){
			return AbstractTile.TileType.ContactUs;
		} else if (tileConfig == AbstractTile.TileType.FreeTrial.getInt()){
			return AbstractTile.TileType.FreeTrial;
		} else if (tileConfig == AbstractTile.TileType.ReciprocalPass.getInt()){
			return AbstractTile.TileType.ReciprocalPass;
		} else if(tileConfig == AbstractTile.TileType.Twitter.getInt()){
			return AbstractTile.TileType.Twitter;
		}else if(tileConfig == AbstractTile.TileType.Facebook.getInt()){
			return AbstractTile.TileType.Facebook;
		}else if(tileConfig == AbstractTile.TileType.Notification.getInt()){
			return AbstractTile.TileType.Notification;
		}else if(tileConfig == AbstractTile.TileType.Youtube.getInt()){
			return AbstractTile.TileType.Youtube;
		}else if (tileConfig == AbstractTile.TileType.WebLink.getInt()){
			return AbstractTile.TileType.WebLink;
		}else if (tileConfig == AbstractTile.TileType.Schedule.getInt()){
			return AbstractTile.TileType.Schedule;
		}else if(tileConfig == AbstractTile.TileType.HomeScreenImage.getInt()){
			return AbstractTile.TileType.HomeScreenImage;
		}else if(tileConfig == AbstractTile.TileType.Blank.getInt()){
			return AbstractTile.TileType.Blank;
		}
		else if(tileConfig == AbstractTile.TileType.NewsInfoTile.getInt()){
			return AbstractTile.TileType.NewsInfoTile;
		}
		else if(tileConfig == AbstractTile.TileType.Image.getInt()){
			return AbstractTile.TileType.Image;
		}
		else if(tileConfig == AbstractTile.TileType.InstagramTile.getInt()){
			return AbstractTile.TileType.InstagramTile;
		}
		else if(tileConfig == AbstractTile.TileType.SelfAccount.getInt()){
			return AbstractTile.TileType.SelfAccount;
		}
		else{
			return AbstractTile.TileType.Transparent;
		}
	}
	
	/**
	 * Builds the ordered tile list from the configuration string kept in preferences. A null,
	 * empty or unparseable string, or a root object with no keys, yields an empty list rather than
	 * null; a JSONException is only printed.
	 */
	public List<Map<String, String>> readAllHomeConfig (Context myContext) {
		List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();
		
		// The whole screen configuration is one JSON object stored as a single string; this method
		// reads nothing from the database.
		String homeTilesJsonObject = Preferences.getHomeTilesFromPreference(myContext);
		if(homeTilesJsonObject!=null && homeTilesJsonObject.length() > 0){
			JSONObject homeTileObject;
			try {
				homeTileObject = new JSONObject(homeTilesJsonObject);
				if(homeTileObject.length() > 0){
					tileList = getAllHomeTilesMapList(homeTileObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		
		// Tiles are first sorted by row so that the last entry holds the highest row, which
		// sortTilesAccordingToRowNumber reads as the row count. If a row value is not a whole
		// number, the comparator throws NumberFormatException. It is printed, and the list still
		// goes on to the regrouping step in whatever order the sort left it.
		if(tileList != null && tileList.size()>0){
			
			try{
				Collections.sort(tileList, new MapComparator(HOME_TILE_API_ROW_NUMBER));
			}catch (NumberFormatException ne) {
				ne.printStackTrace();
			}
			
			tileList = sortTilesAccordingToRowNumber(tileList);
		}
		
		// The result is never null, though it may be empty.
		return tileList;
	}
	
	// Expects the list sorted by row number; the last entry gives the number of rows.
	private List<Map<String, String>> sortTilesAccordingToRowNumber(List<Map<String, String>> tileList) {
		List<Map<String, String>> tempResultTileList = new ArrayList<Map<String, String>>();
		
		// Precondition: tileList is non-empty, which readAllHomeConfig checks before calling;
		// get(size-1) would throw otherwise.
		Map<String, String> map =  tileList.get(tileList.size()-1);
		try{
			// parseInt throws NumberFormatException on a missing or non-numeric row value; the
			// catch below handles it.
			int totalRowNumber = Integer.parseInt(map.get(HOME_TILE_API_ROW_NUMBER));
			// Rows are visited from 1 up to that count. Tiles with row 0 (the default for a
			// missing row_number), a negative row, or a row above the last entry's are never
			// moved, so they are not in the result.
			for(int i=0; i<totalRowNumber; i++){
				int processingRowNumber = i+1;
				for(int j=0; j<tileList.size(); j++){
					// Each pass scans the whole remaining list, so the work grows with the number
					// of rows times the number of tiles.
					int currentRowNumber = Integer.parseInt(tileList.get(j).get(HOME_TILE_API_ROW_NUMBER));
					if(processingRowNumber == currentRowNumber){
						tempResultTileList.add(tileList.get(j));
						// Removing at j shifts the next tile into slot j, so j is stepped back to
						// look at that slot again.
						tileList.remove(j);
						j--;
						// After each move the remaining tiles are re-sorted by column, and the
						// scan carries on from the start of that new order, so later rows are
						// picked in column order. The sort is stable, so equal columns keep their
						// order. Example: A(r1,c2), B(r1,c1), C(r2,c2), D(r2,c1) in that
						// row-sorted order end up as B, A, D, C.
						Collections.sort(tileList, new MapComparator(HOME_TILE_API_COLUMN_NUMBER));
						// Row 1's first pick comes from the row-sorted order, not the column
						// order. For that reason the result, which holds only row-1 tiles at this
						// point, is re-sorted by column after each addition; in the example A is
						// taken before B, and this re-sort puts B first.
						if(processingRowNumber == 1){
							Collections.sort(tempResultTileList, new MapComparator(HOME_TILE_API_COLUMN_NUMBER));
						}
					}
				}
			}
		}catch (NumberFormatException ne) {
			// On a row value that is not a whole number, the method returns tileList as it stands.
			// Any tiles already moved into the partial result are no longer in it.
			ne.printStackTrace();
			tempResultTileList = tileList;
		}
		return tempResultTileList;
	}

	private HashMap<String, String> getBlankTileJSONObject(int missingTileHeight, int missingTileWidth, int columnNumber, int rowNumber) {
		HashMap<String, String> homeMap = new HashMap<String, String>();
		String s = "{\"chain_id\":\"1079\",\"background_color\":\"rgb(1, 1, 1)\",\"tile_order\":1,\"tile_width\":"+ missingTileWidth +",\"tile_height\":"+ missingTileHeight+",\"tileType\":\"transparent\",\"captions\":{\"title\":{\"enabled\":true,\"text\":\"Check In\",\"text_align\":\"left\",\"font_size\":13,\"padding\":\"5\",\"margin\":\"0\",\"background_color\":\"rgba(0,0,0,0.0)\",\"font_family\":\"default\",\"font_weight\":\"normal\",\"font_color\":\"rgb(255, 255, 255)\"},\"middle\":{\"enabled\":false,\"text\":\"\",\"text_align\":\"left\",\"font_size\":13,\"padding\":\"5\",\"margin\":\"0\",\"background_color\":\"rgba(0,0,0,0.0)\",\"font_family\":\"default\",\"font_weight\":\"normal\",\"font_color\":\"rgb(255, 255, 255)\"},\"footer\":{\"enabled\":false,\"text\":\"\",\"text_align\":\"left\",\"font_size\":13,\"padding\":\"5\",\"margin\":\"0\",\"background_color\":\"rgba(0,0,0,0.0)\",\"font_family\":\"default\",\"font_weight\":\"normal\",\"font_color\":\"rgb(255, 255, 255)\"}},\"border\":{\"enabled\":true,\"color\":\"rgb(155, 155, 155)\",\"width\":0,\"radius\":0},\"tile_icon\":{\"use_default\":true,\"url\":null,\"width\":104,\"height\":68,\"height_in_tile\":60,\"left\":100,\"top\":100},\"on_tap_url\":null,\"show_in_menu\":null,\"image_url\":\"\",\"weblink_url\":\"\",\"row_number\":"+ rowNumber+",\"col_number\":"+ columnNumber +",\"navigation_icon_supported\":true,\"navigation_icon_url\":null}";
		return homeMap;
		
	}
	
	
	//methods For parsing the Tile Config.
	
	public List<Map<String, String>>  getAllHomeTilesMapList(JSONObject jsonObject) throws JSONException{
		// Flattens the root object into one String-to-String map per element of "home_tiles", in
		// array order. Every map repeats the root-level id, chain_id, gym_id, type and
		// tiles_margin. The root background_color goes under "main_homescreen_background_color",
		// because the tile's own background_color takes that key. Without "home_tiles", or with an
		// empty array, the list is empty.
		List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();
		try {
			String homescreenID,homescreenchainID,homeScreenGymID,homescreenType,homescreenMargin,homescreenBackgroundColor;
			// Root-level values are read once, before the loop, and shared by all tiles.
			if(jsonObject.has(HOME_TILE_API_ID)){
				homescreenID = jsonObject.getString(HOME_TILE_API_ID);
			}else {
				homescreenID = "0";
			}
			if(jsonObject.has(HOME_TILE_API_CHAIN_ID)){
				homescreenchainID = jsonObject.getString(HOME_TILE_API_CHAIN_ID);
			}else {
				homescreenchainID = "0";
			}
			if(jsonObject.has(HOME_TILE_API_GYM_ID)){
				homeScreenGymID = jsonObject.getString(HOME_TILE_API_GYM_ID);
			}else {
				homeScreenGymID = "0";
			}
			if(jsonObject.has(HOME_TILE_API_TYPE)){
				homescreenType = jsonObject.getString(HOME_TILE_API_TYPE);
			}else {
				homescreenType = "";
			}
			if(jsonObject.has(HOME_TILE_API_TILE_MARGIN)){
				homescreenMargin = jsonObject.getString(HOME_TILE_API_TILE_MARGIN);
			}else {
				homescreenMargin = "0";
			}
			if(jsonObject.has(HOME_TILE_API_MAIN_BACKGROUND_COLOR)){
				homescreenBackgroundColor = jsonObject.getString(HOME_TILE_API_MAIN_BACKGROUND_COLOR);
			}else {
				homescreenBackgroundColor = "0";
			}
			// Tiles come only from the "home_tiles" array; without it no maps are produced, even
			// though root values were read.
			if(jsonObject.has("home_tiles")){
				JSONArray homeTilesArray = jsonObject.getJSONArray("home_tiles");
				if(homeTilesArray != null && homeTilesArray.length() > 0){
					for (int i=0;i<homeTilesArray.length();i++){
						HashMap<String, String> homeMap = new HashMap<String, String>();
						// getJSONObject throws if an element is not an object, which ends the
						// whole parse at the outer catch.
						JSONObject jsonObject1 = homeTilesArray.getJSONObject(i);
						//put JSON object of whole home screen to hasMap
						homeMap.put("main_homescreen_background_color",homescreenBackgroundColor);
						homeMap.put(HOME_TILE_API_CHAIN_ID, homescreenchainID);
						// The tile's own background color defaults to "0", the same default the
						// root color gets.
						if(jsonObject1.has(HOME_TILE_API_MAIN_BACKGROUND_COLOR)){
							homeMap.put(HOME_TILE_API_MAIN_BACKGROUND_COLOR, jsonObject1.getString(HOME_TILE_API_MAIN_BACKGROUND_COLOR));
						}else{
							homeMap.put(HOME_TILE_API_MAIN_BACKGROUND_COLOR, "0");
						}
						// id is the root object's id, not a per-tile id, so every map in the list
						// carries the same value.
						homeMap.put(HOME_TILE_API_ID, homescreenID);
						homeMap.put(HOME_TILE_API_GYM_ID, homeScreenGymID);
						homeMap.put(HOME_TILE_API_TYPE, homescreenType);
						homeMap.put(HOME_TILE_API_TILE_MARGIN, homescreenMargin);
						// The type name is stored as its int code in text form. A tile without
						// "tile_type" is looked up as "" and so gets "-1".
						Integer tileTypeCode = HomeTileDAO.tileTypeAsIntFromConfigString(jsonObject1.has(HOME_TILE_API_TILE_TYPE) ? jsonObject1.getString(HOME_TILE_API_TILE_TYPE) : "");
						homeMap.put(HOME_TILE_API_TILE_TYPE, tileTypeCode + "");
						//put HomeScreen config to hashmap
						if(jsonObject1.has(HOME_TILE_API_ROW_NUMBER)){
							homeMap.put(HOME_TILE_API_ROW_NUMBER, jsonObject1.getString(HOME_TILE_API_ROW_NUMBER));
						}else{
							homeMap.put(HOME_TILE_API_ROW_NUMBER, "0");
						}
						if(jsonObject1.has(HOME_TILE_API_COLUMN_NUMBER)){
							homeMap.put(HOME_TILE_API_COLUMN_NUMBER, jsonObject1.getString(HOME_TILE_API_COLUMN_NUMBER));
						}else{
							homeMap.put(HOME_TILE_API_COLUMN_NUMBER, "0");
						}
						// Social share text and the self-account URL default to "". The URL is
						// stored under the public constant's name.
						if(jsonObject1.has(HOME_TILE_API_SOCIAL_SHARE_TEXT)){
							homeMap.put(HOME_TILE_API_SOCIAL_SHARE_TEXT, jsonObject1.getString(HOME_TILE_API_SOCIAL_SHARE_TEXT));
						}else{
							homeMap.put(HOME_TILE_API_SOCIAL_SHARE_TEXT, "");
						}
						if(jsonObject1.has(KEY_HOME_TILE_API_SELF_ACCOUNT_URL)){
							homeMap.put(KEY_HOME_TILE_API_SELF_ACCOUNT_URL, jsonObject1.getString(KEY_HOME_TILE_API_SELF_ACCOUNT_URL));
						}else{
							homeMap.put(KEY_HOME_TILE_API_SELF_ACCOUNT_URL, "");
						}
						// tile_order, width and height default to "" rather than "0", so code that
						// parses them as numbers must handle the empty string.
						if(jsonObject1.has(HOME_TILE_API_TILE_ORDER)){
							homeMap.put(HOME_TILE_API_TILE_ORDER, jsonObject1.getString(HOME_TILE_API_TILE_ORDER));
						}else{
							homeMap.put(HOME_TILE_API_TILE_ORDER, "");
						}
						if(jsonObject1.has(HOME_TILE_API_TILE_WIDTH)){
							homeMap.put(HOME_TILE_API_TILE_WIDTH, jsonObject1.getString(HOME_TILE_API_TILE_WIDTH));
						}else{
							homeMap.put(HOME_TILE_API_TILE_WIDTH, "");
						}
						if(jsonObject1.has(HOME_TILE_API_TILE_HEIGHT)){
							homeMap.put(HOME_TILE_API_TILE_HEIGHT, jsonObject1.getString(HOME_TILE_API_TILE_HEIGHT));
						}else{
							homeMap.put(HOME_TILE_API_TILE_HEIGHT, "");
						}
						// URL values have spaces replaced by %20 before storing; the other fields
						// are stored unchanged.
						if(jsonObject1.has(HOME_TILE_API_ON_TAP_URL)){
							homeMap.put(HOME_TILE_API_ON_TAP_URL, getEncodedURL(jsonObject1.getString(HOME_TILE_API_ON_TAP_URL)));
						}else{
							homeMap.put(HOME_TILE_API_ON_TAP_URL, "");
						}
						if(jsonObject1.has(HOME_TILE_API_SHOW_IN_MENU)){
							homeMap.put(HOME_TILE_API_SHOW_IN_MENU, jsonObject1.getString(HOME_TILE_API_SHOW_IN_MENU));
						}else{
							homeMap.put(HOME_TILE_API_SHOW_IN_MENU, "");
						}
						if(jsonObject1.has(HOME_TILE_API_BACKGROUND_IMAGE_URL)){
							homeMap.put(HOME_TILE_API_BACKGROUND_IMAGE_URL, getEncodedURL(jsonObject1.getString(HOME_TILE_API_BACKGROUND_IMAGE_URL)));
						}else{
							homeMap.put(HOME_TILE_API_BACKGROUND_IMAGE_URL, "");
						}
						if(jsonObject1.has(HOME_TILE_API_WEBLINK_URL)){
							homeMap.put(HOME_TILE_API_WEBLINK_URL, getEncodedURL(jsonObject1.getString(HOME_TILE_API_WEBLINK_URL)));
						}else{
							homeMap.put(HOME_TILE_API_WEBLINK_URL, "");
						}
						
						JSONObject jsonBorderObject = null;
						// Border and caption keys are only added when their objects exist, so a
						// map may lack every "border_", "title_", "middle_" or "footer_" key, and
						// lookups for them return null. getJSONObject throws JSONException rather
						// than returning null when the value is not an object. That exception ends
						// the whole parse at the outer catch, returning only the tiles added
						// before this one.
						if(jsonObject1.has(HOME_TILE_API_BORDER) && jsonObject1.getJSONObject(HOME_TILE_API_BORDER)!= null){
							jsonBorderObject = jsonObject1.getJSONObject(HOME_TILE_API_BORDER);
							if(jsonBorderObject.has(HOME_TILE_API_BORDER_ENABLED)){
								homeMap.put("border_enabled", jsonBorderObject.getString(HOME_TILE_API_BORDER_ENABLED));
							}else{
								homeMap.put("border_enabled", "false");
							}
							if(jsonBorderObject.has(HOME_TILE_API_BORDER_COLOR)){
								homeMap.put("border_color", jsonBorderObject.getString(HOME_TILE_API_BORDER_COLOR));
							}else{
								homeMap.put("border_color", "");
							}
							if(jsonBorderObject.has(HOME_TILE_API_BORDER_WIDTH)){
								homeMap.put("border_width", jsonBorderObject.getString(HOME_TILE_API_BORDER_WIDTH));
							}else{
								homeMap.put("border_width", "");
							}
							if(jsonBorderObject.has(HOME_TILE_API_BORDER_RADIUS)){
								homeMap.put("border_radius", jsonBorderObject.getString(HOME_TILE_API_BORDER_RADIUS));
							}else{
								homeMap.put("border_radius", "");
							}
						}
						
						JSONObject jsonCaptionsObject = null;
						if(jsonObject1.has(HOME_TILE_API_CAPTIONS) && jsonObject1.getJSONObject(HOME_TILE_API_CAPTIONS)!= null){
							jsonCaptionsObject = jsonObject1.getJSONObject(HOME_TILE_API_CAPTIONS);
							//Title
							if(jsonCaptionsObject.has(HOME_TILE_API_TITLE) && jsonCaptionsObject.getJSONObject(HOME_TILE_API_TITLE)!= null){
								JSONObject jsonTitleObject = jsonCaptionsObject.getJSONObject(HOME_TILE_API_TITLE);
								// A missing enabled flag defaults to "false". Font size, padding
								// and margin default to "0", and the other text fields to "".
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_ENABLED)){
									homeMap.put("title_enabled", jsonTitleObject.getString(HOME_TILE_API_TITLE_ENABLED));
								}else{
									homeMap.put("title_enabled", "false");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_TEXT)){
									homeMap.put("title_text", jsonTitleObject.getString(HOME_TILE_API_TITLE_TEXT));
								}else{
									homeMap.put("title_text", "");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_TEXT_ALIGN)){
									homeMap.put("title_text_align", jsonTitleObject.getString(HOME_TILE_API_TITLE_TEXT_ALIGN));
								}else{
									homeMap.put("title_text_align", "");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_FONT_SIZE)){
									homeMap.put("title_font_size", jsonTitleObject.getString(HOME_TILE_API_TITLE_FONT_SIZE));
								}else{
									homeMap.put("title_font_size", "0");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_PADDING)){
									homeMap.put("title_padding", jsonTitleObject.getString(HOME_TILE_API_TITLE_PADDING));
								}else{
									homeMap.put("title_padding", "0");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_MARGIN)){
									homeMap.put("title_margin", jsonTitleObject.getString(HOME_TILE_API_TITLE_MARGIN));
								}else{
									homeMap.put("title_margin", "0");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_BACKGROUND_COLOR)){
									homeMap.put("title_background_color", jsonTitleObject.getString(HOME_TILE_API_TITLE_BACKGROUND_COLOR));
								}else{
									homeMap.put("title_background_color", "");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_FONT_FAMILY)){
									homeMap.put("title_font_family", jsonTitleObject.getString(HOME_TILE_API_TITLE_FONT_FAMILY));
								}else{
									homeMap.put("title_font_family", "");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_FONT_WEIGHT)){
									homeMap.put("title_font_weight", jsonTitleObject.getString(HOME_TILE_API_TITLE_FONT_WEIGHT));
								}else{
									homeMap.put("title_font_weight", "");
								}
								if(jsonTitleObject.has(HOME_TILE_API_TITLE_FONT_COLOR)){
									homeMap.put("title_font_color", jsonTitleObject.getString(HOME_TILE_API_TITLE_FONT_COLOR));
								}else{
									homeMap.put("title_font_color", "");
								}
							}
							
							//Middle
							if(jsonCaptionsObject.has(HOME_TILE_API_MIDDLE) && jsonCaptionsObject.getJSONObject(HOME_TILE_API_MIDDLE)!= null){
								JSONObject jsonMiddleObject = jsonCaptionsObject.getJSONObject(HOME_TILE_API_MIDDLE);
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_ENABLED)){
									homeMap.put("middle_enabled", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_ENABLED));
								}else{
									homeMap.put("middle_enabled", "false");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_TEXT)){
									homeMap.put("middle_text", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_TEXT));
								}else{
									homeMap.put("middle_text", "");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_TEXT_ALIGN)){
									homeMap.put("middle_text_align", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_TEXT_ALIGN));
								}else{
									homeMap.put("middle_text_align", "");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_FONT_SIZE)){
									homeMap.put("middle_font_size", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_FONT_SIZE));
								}else{
									homeMap.put("middle_font_size", "0");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_PADDING)){
									homeMap.put("middle_padding", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_PADDING));
								}else{
									homeMap.put("middle_padding", "0");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_MARGIN)){
									homeMap.put("middle_margin", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_MARGIN));
								}else{
									homeMap.put("middle_margin", "0");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_BACKGROUND_COLOR)){
									homeMap.put("middle_background_color", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_BACKGROUND_COLOR));
								}else{
									homeMap.put("middle_background_color", "");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_FONT_FAMILY)){
									homeMap.put("middle_font_family", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_FONT_FAMILY));
								}else{
									homeMap.put("middle_font_family", "");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_FONT_WEIGHT)){
									homeMap.put("middle_font_weight", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_FONT_WEIGHT));
								}else{
									homeMap.put("middle_font_weight", "");
								}
								if(jsonMiddleObject.has(HOME_TILE_API_MIDDLE_FONT_COLOR)){
									homeMap.put("middle_font_color", jsonMiddleObject.getString(HOME_TILE_API_MIDDLE_FONT_COLOR));
								}else{
									homeMap.put("middle_font_color", "");
								}
							}
							//Footer
							if(jsonCaptionsObject.has(HOME_TILE_API_FOOTER) && jsonCaptionsObject.getJSONObject(HOME_TILE_API_FOOTER)!= null){
								JSONObject jsonBottomObject = jsonCaptionsObject.getJSONObject(HOME_TILE_API_FOOTER);
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_ENABLED)){
									homeMap.put("footer_enabled", jsonBottomObject.getString(HOME_TILE_API_FOOTER_ENABLED));
								}else{
									homeMap.put("footer_enabled", "false");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_TEXT)){
									homeMap.put("footer_text", jsonBottomObject.getString(HOME_TILE_API_FOOTER_TEXT));
								}else{
									homeMap.put("footer_text", "");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_TEXT_ALIGN)){
									homeMap.put("footer_text_align", jsonBottomObject.getString(HOME_TILE_API_FOOTER_TEXT_ALIGN));
								}else{
									homeMap.put("footer_text_align", "");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_FONT_SIZE)){
									homeMap.put("footer_font_size", jsonBottomObject.getString(HOME_TILE_API_FOOTER_FONT_SIZE));
								}else{
									homeMap.put("footer_font_size", "0");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_PADDING)){
									homeMap.put("footer_padding", jsonBottomObject.getString(HOME_TILE_API_FOOTER_PADDING));
								}else{
									homeMap.put("footer_padding", "0");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_MARGIN)){
									homeMap.put("footer_margin", jsonBottomObject.getString(HOME_TILE_API_FOOTER_MARGIN));
								}else{
									homeMap.put("footer_margin", "0");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_BACKGROUND_COLOR)){
									homeMap.put("footer_background_color", jsonBottomObject.getString(HOME_TILE_API_FOOTER_BACKGROUND_COLOR));
								}else{
									homeMap.put("footer_background_color", "");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_FONT_FAMILY)){
									homeMap.put("footer_font_family", jsonBottomObject.getString(HOME_TILE_API_FOOTER_FONT_FAMILY));
								}else{
									homeMap.put("footer_font_family", "");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_FONT_WEIGHT)){
									homeMap.put("footer_font_weight", jsonBottomObject.getString(HOME_TILE_API_FOOTER_FONT_WEIGHT));
								}else{
									homeMap.put("footer_font_weight", "");
								}
								if(jsonBottomObject.has(HOME_TILE_API_FOOTER_FONT_COLOR)){
									homeMap.put("footer_font_color", jsonBottomObject.getString(HOME_TILE_API_FOOTER_FONT_COLOR));
								}else{
									homeMap.put("footer_font_color", "");
								}
							}
						}
						
						//Tile Icon
						if(jsonObject1.has(HOME_TILE_API_TILE_ICON) && jsonObject1.getJSONObject(HOME_TILE_API_TILE_ICON)!= null){
							JSONObject jsonTileIconObject = jsonObject1.getJSONObject(HOME_TILE_API_TILE_ICON);
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_USE_DEFAULT)){
								homeMap.put("tile_icon_use_default", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_USE_DEFAULT));
							}else{
								homeMap.put("tile_icon_use_default", "true");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_URL)){
								homeMap.put("tile_icon_url", getEncodedURL(jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_URL)));
							}else{
								homeMap.put("tile_icon_url", "");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_WIDTH)){
								homeMap.put("tile_icon_width", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_WIDTH));
							}else{
								homeMap.put("tile_icon_width", "0");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_HEIGHT)){
								homeMap.put("tile_icon_height", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_HEIGHT));
							}else{
								homeMap.put("tile_icon_height", "0");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_HEIGHT_IN_TILE)){
								homeMap.put("tile_icon_height_in_tile", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_HEIGHT_IN_TILE));
							}else{
								homeMap.put("tile_icon_height_in_tile", "0");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_LEFT)){
								homeMap.put("tile_icon_left", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_LEFT));
							}else{
								homeMap.put("tile_icon_left", "0");
							}
							if(jsonTileIconObject.has(HOME_TILE_API_TILE_ICON_TOP)){
								homeMap.put("tile_icon_top", jsonTileIconObject.getString(HOME_TILE_API_TILE_ICON_TOP));
							}else{
								homeMap.put("tile_icon_top", "0");
							}
						}else{
							homeMap.put("tile_icon_use_default", "true");
							homeMap.put("tile_icon_url", "");
							homeMap.put("tile_icon_width", "0");
							homeMap.put("tile_icon_height", "0");
							homeMap.put("tile_icon_height_in_tile", "0");
							homeMap.put("tile_icon_left", "0");
							homeMap.put("tile_icon_top", "0");
						}
						// Only tiles whose type code is not -1, meaning their type name was
						// recognised, are kept; others are fully parsed and then dropped.
						if(homeMap.containsKey("tile_type") && !homeMap.get("tile_type").equals("-1") ){
							tileList.add(homeMap);
						}
					}
				}
			}
			
		} catch (JSONException e) {
			// A JSONException raised anywhere in the parse is caught here. Callers get the tiles
			// added before the failure instead of an exception.
			e.printStackTrace();
		}
		return tileList;
	
	}
	
	/**
	 * Replaces each space with %20 and changes nothing else; for example "my image.png" becomes
	 * "my%20image.png". Null and empty input come back unchanged.
	 */
	private String getEncodedURL(String string) {
		if(string != null && !string.equals("")){
			return string.replace(" ", "%20");
		}
		return string;
	}
	
	/**
	 * Orders tile maps by the integer value of one key, so "10" sorts after "9" rather than before
	 * it as plain string order would put it. A null or non-numeric value makes compare throw
	 * NumberFormatException, which both callers catch. As a non-static inner class, each instance
	 * is created from an enclosing HomeTileDAO.
	 */
	class MapComparator implements Comparator<Map<String, String>>{
		private final String key;

	       public MapComparator(String key){
	         this.key = key;
	       }
		
		@Override
		public int compare(Map<String, String> first, Map<String, String> second) {
			Integer firstValue = Integer.valueOf(first.get(this.key));
			Integer secondValue = Integer.valueOf(second.get(this.key));
		    return firstValue.compareTo(secondValue);
		}
		
	}

}
