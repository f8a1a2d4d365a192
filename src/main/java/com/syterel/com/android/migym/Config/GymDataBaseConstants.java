/*
 * Maps each database table's columns to enum constants whose toString returns the column's text,
 * so code can use a constant instead of a literal string. Each nested enum stands for one table,
 * and each constant keeps its column string in a private field set by the constructor. Only
 * GymTable, EventTable and EventDescTable also give the table's own name through a static
 * getTableName. Use toString, or string concatenation, to get the column text, because name()
 * still returns the constant's identifier.
 */
package com.syterel.com.android.migym.Config;

/**
 * Holds no state of its own; it only groups the per-table enums.
 */
public class GymDataBaseConstants {
	/**
	 * Columns of the "Gym" table; for example, GymTable.FEEDBACK_EMAIL.toString() yields
	 * "feedback_email_address", while name() yields "FEEDBACK_EMAIL".
	 */
	public static enum GymTable {
		RESULT_ID("result_id"), NAME("name"), ADDRESS("address"), SHORT_NAME(
				"short_name"), BARCODE_TYPE("barcode_type"), CITY("city"), EMAIL(
				"email"), FACEBOOK_URL("facebook_url"), FAVORITE("favorite"), FEEDBACK_EMAIL(
				"feedback_email_address"), LATTITUDE("latitude"), LONGITUDE(
				"longitude"), STATE("state"), TERMS_AND_CONDITION(
				"terms_and_conditions"), TWITTER_URL("twitter_url"), TRIALPASS_EMAIL(
				"trialPass_email_address"), WEBSITE_URL("website_url"), ZIP(
				"zip"), HOURS("hours"), YOUTUBE_URL("youtube_url"), CHECK_IN_INSTRUCTIONS(
				"checkin_instructions"), TIMEZONE_NAME("timezone_name"), WEBLINK_URL(
				"weblink_url");

		/**
		 * Column text for this constant, assigned once by the constructor and never changed
		 * afterwards.
		 */
		private String value;

		GymTable(String name) {
			value = name;
		}

		/**
		 * Static, so it is called on the type (GymTable.getTableName()) and returns "Gym"
		 * whichever constant is in hand.
		 */
		public static String getTableName() {
			return "Gym";
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * Columns of the "Event" table; GYM_RESULT_ID carries "gym_result_id", the same text used by
	 * the gym-id constants in several of the enums below.
	 */
	public static enum EventTable {
		START_DATE("start_date"), END_DATE("end_date"), INSTRUCTOR_DESC(
				"instructor_desc"), INSTRUCTOR_PHONE("instructor_phone"), INSTRUCTOR_NAME(
				"instructor_name"), LOCATION("location"), CATEGORY("category"), CLASS_NAME(
				"class_name"), CLASS_DESC_ID("class_description_id"), GYM_RESULT_ID(
				"gym_result_id"), RESERVE_CLASS("reserve_class"), MORE_INFO(
				"more_info"), CMS_EVENT_ID("cmsEventId"), CLASS_CAOST(
				"class_cost"), CHILD_CARE("childcare_available"), BRING_A_FRIEND(
				"bring_a_friend"), INSTRUCTOR_PICTURE(
				"instructor_picture_url"), LOCATION_ADDRESS("location_address"), CLASS_VIDFEO_URL(
				"class_video_url"), SUBCATEGORY("subcategory"), BOOKABLE_START_DATE(
				"bookable_start_date"), BOOKABLE_END_DATE("bookable_end_date"), CANCELLABLE_END_DATE(
				"cancellable_end_date"), BOOKABLE("bookable"), HIDE_FULL_SESSION(
				"hide_full_sessions"), SLOTS_AVAILABLE("slots_available"), TOTAL_SLOTS(
				"total_slots"), TIMEZONE_ID("timezone_id"), TIMEZONE_SHORT(
				"timezone_short");

		private String value;

		EventTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

		/**
		 * Returns "Event", the same for every constant of this enum.
		 */
		public static String getTableName() {
			return "Event";
		}
	}

	/**
	 * Columns of the "Event_Descriptions" table, whose name comes from getTableName below.
	 */
	public static enum EventDescTable {

		ID("id"), DESCRIPTION("desc");
		private String value;

		EventDescTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

		public static String getTableName() {
			return "Event_Descriptions";
		}

	}

	/**
	 * Phone columns; this enum has no getTableName, so it supplies only column strings.
	 */
	public static enum PhoneTable {

		GYM_RESULT_ID("gym_result_id"), EXTENSION("extension"), PHONE_NUMBER(
				"phone_number"), DEPARTMENT_NAME("department_name"), PHONE_ID(
				"phone_id");
		private String value;

		PhoneTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}

	/**
	 * Home-screen image columns, keyed by gym through GYM_RESULT_ID.
	 */
	public static enum HomeScreenImagesTable {

		ID("id"), CAPTION("caption"), IMAGE("image"), GYM_RESULT_ID(
				"gym_result_id"), IMAGE_URL("image_url");

		private String value;

		HomeScreenImagesTable(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * Free trial pass request columns; these strings use camel case, such as "nameOfUser", rather
	 * than underscores.
	 */
	public static enum FreeTrialPassTable {

		GYM_RESULT_ID("gym_result_id"), NAME_OF_USER("nameOfUser"), PHONENUMBER_OF_USE(
				"phoneNumberOfUser"), LOCATION_OF_GYM("locationOfGym"), EMAIL_OF_USER(
				"emailOfUser"), DATE_REQ_BY_USE("dateRequestedByUser");

		private String value;

		FreeTrialPassTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Declared without static, but a nested enum is implicitly static, so it is used the same way
	 * as the others.
	 */
	public enum MemberShipCardTable {

		GYM_RESULT_ID("gym_result_id"), MEMBERSHIP_CARD_NUMBER(
				"membership_card_number"), NAME("name");

		private String value;

		MemberShipCardTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Promotion columns; GLOBALID and PROMOTION_ID map to two separate columns,
	 * "global_promotion_id" and "promotion_id".
	 */
	public enum PromotionTable {

		GLOBALID("global_promotion_id"), PROMOTION_ID("promotion_id"), GYM_RESULT_ID(
				"gym_result_id"), URL("url"), TARGET("target"), TEXT(
				"promo_text"),  SHARE_URL(
				"social_share_image_url");

		private String value;

		PromotionTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Only two columns, a url and an image, with no gym id.
	 */
	public enum PromotionsImageTable {

		URL("url"), IMAGE("image");

		private String value;

		PromotionsImageTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	

	
	/**
	 * Columns for the book-it buttons, with one column each for the name, email, web and phone of
	 * a button.
	 */
	public enum BookItTable {

		BOOKIT_ID("bookit_id"), GYM_RESULT_ID("gym_result_id"), BUTTON_NAME("button_name"), BUTTON_EMAIL(
				"button_email"), BUTTON_WEB("button_web"), BUTTON_PHONE(
				"button_phone");

		private String value;

		BookItTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Name-value pairs of features, with no gym id column.
	 */
	public enum ChainFeaturesTable {
		FEATURE_NAME("feature_name"),
		FEATURE_VALUE("feature_value");
		private String value;
		ChainFeaturesTable(String name) {
			value = name;
		}
		public String toString() {
			return value;
		}
	}
	/**
	 * Share count per gym, stored in "share_count".
	 */
	public enum ShareCountTable {
		GYM_RESULT_ID("gym_result_id"), COUNT_SHARE("share_count");
		
		private String value;
		ShareCountTable(String value) {
			this.value = value;
		}
		public String toString() {
			return value;
		}

	}
	/**
	 * Home tile layout and styling columns; values() returns them in this declaration order.
	 */
	public enum HomeFeaturesTable {
		TILE_ORDER("tile_order"),
		TILE_WIDTH("tile_width"), TILE_HEIGHT("tile_height"),
		TILE_TYPE("tile_type_id"),TILE_BACKGROUND_COLOR("background_color"),TILE_BORDER_COLOR("border_color"),
		TILE_BACKGROUND_ALPHA("background_alpha"),TILE_TILE_TXT("title_text "),TILE_FONT("title_font"),
		TILE_FONT_SIZE("title_font_size"),TILE_FONT_COLOR("title_font_color"),TILE_FOOTER_TXT("footer_text"),
		TILE_FOOTER_FONT("footer_font"),TILE_FOOTER_FONT_SIZE("footer_font_size"),TILE_FOOTER_FONT_COLOR("footer_font_color"),
		TILE_IMAGE_URL("tile_image"),TITLE_FONT_WEIGHT("title_font_weight"),FOOTER_FONT_WEIGHT("footer_font_weight"),
		TILE_PADDING("tile_padding"),MID_TEXT("mid_text"),MID_FONT("mid_font"),MID_FONT_SIZE("mid_font_size"),MID_FONT_COLOR("mid_font_color"),
		MID_FONT_WEIGHT("mid_font_weight"),IMAGE_URL("image_url")
		;
		
		private String value;

		HomeFeaturesTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Category columns; RESULT_ID maps to "result_id", the same text as GymTable.RESULT_ID.
	 */
	public enum CategoryTable {
		ID("id"), PARENT_CATEGORY_ID("parent_category_id"),NAME("name"), FULL_PATH("full_path"), RESULT_ID(
				"result_id"), STATUS("status");

		private String value;

		CategoryTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Tell-a-friend text, keyed by CHAIN_ID rather than by a gym id.
	 */
	public enum TellAFriendTable{
		 CHAIN_ID("chain_id"),DESCRIPTION("description");
		 private String value;
		 TellAFriendTable(String name) {
			value = name;
		}
		public String toString() {
			return value;
		}
	}
	/**
	 * Page columns, including the publish start and end dates and the page content.
	 */
	public static enum PageTable {

		ID("id"), CATEGORY_ID("category_id"), NAME("name"), PUBLISH_START_DATE(
				"publish_start_date"), PUBLISH_END_DATE("publish_end_date"), PUSH_ON_PUBLISH(
				"push_on_publish"), PAGE_CONTENT("page_content");

		private String value;

		PageTable(String name) {
			value = name;
		}

		public String toString() {
			return value;
		}

	}
	/**
	 * Notification columns; GYMID maps to "gym_result_id", like the GYM_RESULT_ID constants
	 * elsewhere in this file.
	 */
	public static enum NotificationTable{
		 GYMID("gym_result_id"), MESSGAE("message"), DATE("date");
		 private String value;
		 
		 NotificationTable(String name){
			 value=name;
		 }
		 public String toString() {
			return value;
		}
	}
	

}
