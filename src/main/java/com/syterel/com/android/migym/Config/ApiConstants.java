/*
 * Holds the base URLs and request-path templates for each server API version, from 1.0 to 2.3. A
 * full request URL is a version's base URL followed by one of its endpoint templates with the
 * placeholders filled in. The templates use java.util.Formatter syntax. In "%1s" the digit is a
 * minimum width, not an argument position, so arguments fill the %s slots from left to right. Only
 * the notification and contact-info templates use explicit "%1$s" positions.
 */
package com.syterel.com.android.migym.Config;

public class ApiConstants {
	/**
	 * This is the only constant here that is not final, so code can reassign it at runtime. It
	 * starts with the same value as MIGYM_API_V1_PRODUCTION.
	 */
	public static String MIGYM_API_V1_BASE_URL = "http://services.clubhub.example/ClubServices/";
	public static final String MIGYM_API_V1_PRODUCTION = "http://services.clubhub.example/ClubServices/";
	/**
	 * The QA value points to the test host. For every version in this class, the BASE_URL constant
	 * has the same text as its PRODUCTION constant.
	 */
	public static final String MIGYM_API_V1_QA = "http://services-test.clubhub.example/ClubServices/";
	public static final String MIGYM_API_VERSION_1_0 = "API 1.0";

	//API 1.5
	public static final String MIGYM_API_V1_5_BASE_URL = "http://services.clubhub.example/ClubServices/v1.5/";
	public static final String MIGYM_API_VERSION_1_5 = "API 1.5";
	public static final String MIGYM_API_V1_5_PRODUCTION = "http://services.clubhub.example/ClubServices/v1.5/";
	public static final String MIGYM_API_V1_5_QA = "http://services-test.clubhub.example/ClubServices/v1.5/";


	//API 1.5 ENDPOINTS
	public static final String MIGYM_API_V1_5_GYM_SEARCH = "gymsearch/%1s/?search=%2s&lat=%3s&lon=%4s";

	/**
	 * Worked example: formatting with "chainA", "12", "jo", "pw" gives
	 * "list-unfiltered?chain_name=chainA&gym_id=12&username=jo&password=pw". Values are inserted
	 * exactly as given, and the template does no URL encoding.
	 */
	public static final String MIGYM_API_V1_5_LIST_ALL_EVENTS = "list-unfiltered?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_5_LIST_BOOKED_EVENTS = "list-bookings?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	/**
	 * The booking templates identify the event by event_id where the list templates use gym_id.
	 * Both still need the chain name and the member's credentials.
	 */
	public static final String MIGYM_API_V1_5_BOOK_AN_EVENT = "create-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_5_CANCEL_AN_EVENT = "cancel-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	/**
	 * In 1.5 the reset call takes chain_name and then gym_id. From 1.7 onward it takes only
	 * gym_id.
	 */
	public static final String MIGYM_API_V1_5_RESET_PASSWORD = "reset?chain_name=%1s&gym_id=%2s";
	public static final String MIGYM_API_V1_5_EVENT_DETAILS = "event?event_id=%1s&chain_name=%2s&username=%3s&password=%4s";



	//API 1.7
	public static final String MIGYM_API_V1_7_BASE_URL = "https://services.clubhub.example/ClubServices/v1.7/";
	/**
	 * The 1.7 base, production and QA URLs use https.
	 */
	public static final String MIGYM_API_VERSION_1_7 = "API 1.7";
	public static final String MIGYM_API_V1_7_PRODUCTION = "https://services.clubhub.example/ClubServices/v1.7/";
	public static final String MIGYM_API_V1_7_QA = "https://services-test.clubhub.example/ClubServices/v1.7/";

	//API 1.7 ENDPOINTS
	public static final String MIGYM_API_V1_7_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";
	/**
	 * Chain features are keyed by chain_name, while announcements on the line above are keyed by
	 * chain_id.
	 */
	public static final String MIGYM_API_V1_7_CHAIN_FEATURES = "chain_features?chain_name=%1s";
	/**
	 * From 1.7 the organization name is a query parameter instead of a path segment. The arguments
	 * go in the order organization name, search text, latitude, longitude.
	 */
	public static final String MIGYM_API_V1_7_GYM_SEARCH = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";

	public static final String MIGYM_API_V1_7_LIST_ALL_EVENTS = "list-unfiltered?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_7_LIST_BOOKED_EVENTS = "list-bookings?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_7_BOOK_AN_EVENT = "create-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_7_CANCEL_AN_EVENT = "cancel-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_7_RESET_PASSWORD = "reset?gym_id=%1s";
	public static final String MIGYM_API_V1_7_EVENT_DETAILS = "event?event_id=%1s&chain_name=%2s&username=%3s&password=%4s";
	/**
	 * Takes three arguments in order: barcode, device, chain_name.
	 */
	public static final String MIGYM_API_V1_7_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
	/**
	 * Login sends the credentials in the query string, in the order username, password, gym id.
	 */
	public static final String MIGYM_API_V1_7_LOGIN = "login?username=%1s&password=%2s&gym_id=%3s";


	//API 1.8
	public static final String MIGYM_API_V1_8_BASE_URL = "http://services.clubhub.example/ClubServices/v1.8/";
	public static final String MIGYM_API_VERSION_1_8 = "API 1.8";
	/**
	 * The 1.8 endpoint templates below have the same text as the 1.7 ones. Only the base URLs
	 * differ.
	 */
	public static final String MIGYM_API_V1_8_PRODUCTION = "http://services.clubhub.example/ClubServices/v1.8/";
	public static final String MIGYM_API_V1_8_QA = "http://services-test.clubhub.example/ClubServices/v1.8/";

	//API 1.8 ENDPOINTS
	public static final String MIGYM_API_V1_8_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";
	public static final String MIGYM_API_V1_8_CHAIN_FEATURES = "chain_features?chain_name=%1s";
	public static final String MIGYM_API_V1_8_GYM_SEARCH = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";

	public static final String MIGYM_API_V1_8_LIST_ALL_EVENTS = "list-unfiltered?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_8_LIST_BOOKED_EVENTS = "list-bookings?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_8_BOOK_AN_EVENT = "create-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_8_CANCEL_AN_EVENT = "cancel-booking?chain_name=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_8_RESET_PASSWORD = "reset?gym_id=%1s";
	public static final String MIGYM_API_V1_8_EVENT_DETAILS = "event?event_id=%1s&chain_name=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V1_8_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
	public static final String MIGYM_API_V1_8_LOGIN = "login?username=%1s&password=%2s&gym_id=%3s";
	
	//API 2.0
	public static final String MIGYM_API_V2_0_BASE_URL = "https://api.clubhub.example/v2.0/";
	public static final String MIGYM_API_VERSION_2_0 = "API 2.0";
	public static final String MIGYM_API_V2_0_PRODUCTION = "https://api.clubhub.example/v2.0/";
	/**
	 * The 2.0 QA base URL is on a different domain from its production URL, not just a test
	 * subdomain of it.
	 */
	public static final String MIGYM_API_V2_0_QA = "https://api-test.clubnet.example/v2.0/";

	//API 2.0 ENDPOINTS
	public static final String MIGYM_API_V2_0_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";
	public static final String MIGYM_API_V2_0_CHAIN_FEATURES = "chain_features?chain_name=%1s";
	public static final String MIGYM_API_V2_0_GYM_SEARCH = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";

	/**
	 * Although the digits read 2 to 4, there are only three sequential %s slots. The first
	 * argument fills gym_id, the second username and the third password. For example, "12", "jo",
	 * "pw" gives "events?gym_id=12&username=jo&password=pw".
	 */
	public static final String MIGYM_API_V2_0_LIST_ALL_EVENTS = "events?gym_id=%2s&username=%3s&password=%4s";
	/**
	 * Favourite events are requested with credentials only. There is no gym or chain parameter.
	 */
	public static final String MIGYM_API_V2_0_LIST_ALL_FAVORITE_EVENTS = "events?username=%1s&password=%2s";
	public static final String MIGYM_API_V2_0_LIST_BOOKED_EVENTS = "bookings?chain_name=%1s&gym_id=%2s&username=%3s&password=%4s";
	/**
	 * Booking and cancelling use identical template text, so the path alone does not tell the two
	 * requests apart.
	 */
	public static final String MIGYM_API_V2_0_BOOK_AN_EVENT = "booking?gym_id=%1s&event_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V2_0_CANCEL_AN_EVENT = "booking?gym_id=%1s&event_id=%2s&username=%3s&password=%4s";
	/**
	 * Adding to and removing from the waitlist also share identical template text. The arguments
	 * are event id, gym id, username, password.
	 */
	public static final String MIGYM_API_V2_0_ADD_TO_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V2_0_REMOVE_FROM_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V2_0_RESET_PASSWORD = "reset?gym_id=%1s";
	public static final String MIGYM_API_V2_0_EVENT_DETAILS = "event?event_id=%1s&gym_id=%2s&username=%3s&password=%4s";
	public static final String MIGYM_API_V2_0_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
	public static final String MIGYM_API_V2_0_LOGIN = "login?username=%1s&password=%2s&gym_id=%3s";
	public static final String MIGYM_API_V2_0_GET_WAITLIST_PACKAGES = "waitlists?event_id=%1s&gym_id=%2s&username=%3s&password=%4s";
	/**
	 * Takes the same four parameters as GET_WAITLIST_PACKAGES but requests the "packages" path.
	 */
	public static final String MIGYM_API_V2_0_GET_EZFACILITY_WAITLIST_PACKAGES = "packages?event_id=%1s&gym_id=%2s&username=%3s&password=%4s";
	/**
	 * Takes five arguments. The fifth is unit_of_measure, after chain name, search text, latitude
	 * and longitude.
	 */
	public static final String MIGYM_API_V2_0_GET_CHAIN_GYMS = "chain_gyms?chain_name=%1s&search=%2s&lat=%3s&lon=%4s&unit_of_measure=%5s";

	
	//API 2.2
	public static final String MIGYM_API_V2_2_BASE_URL = "https://api.clubnet.example/v2.2/";
	public static final String MIGYM_API_VERSION_2_2 = "API 2.2";
	/**
	 * From 2.2 the production and QA URLs share a domain and differ only by the test host prefix.
	 */
	public static final String MIGYM_API_V2_2_PRODUCTION = "https://api.clubnet.example/v2.2/";
	public static final String MIGYM_API_V2_2_QA = "https://api-test.clubnet.example/v2.2/";
	
	
	//API 2.3
	public static final String MIGYM_API_V2_3_BASE_URL = "https://api.clubnet.example/v2.3/";
	public static final String MIGYM_API_VERSION_2_3 = "API 2.3";
	/**
	 * Version 2.3 uses the same hosts as 2.2. Only the version segment of the path changes.
	 */
	public static final String MIGYM_API_V2_3_PRODUCTION = "https://api.clubnet.example/v2.3/";
	public static final String MIGYM_API_V2_3_QA = "https://api-test.clubnet.example/v2.3/";
	
	//API 2.2 ENDPOINTS
	public static final String MIGYM_API_V2_2_CHAIN_FEATURES = "chain_features?chain_name=%1s";
	/**
	 * Login still carries username and password. Most 2.2 event, booking and waitlist templates
	 * below drop the credential parameters that 2.0 carried.
	 */
	public static final String MIGYM_API_V2_2_LOGIN = "login?username=%1s&password=%2s&gym_id=%3s";
	public static final String MIGYM_API_V2_2_GYM_SEARCH = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";
	/**
	 * There is a single %s slot, so the first argument fills gym_id even though the specifier
	 * reads %2s.
	 */
	public static final String MIGYM_API_V2_2_LIST_ALL_EVENTS = "events?gym_id=%2s";
	/**
	 * This template has no placeholders. Formatting it returns "events?" unchanged, and Formatter
	 * ignores any extra arguments.
	 */
	public static final String MIGYM_API_V2_2_LIST_ALL_FAVORITE_EVENTS = "events?";
	public static final String MIGYM_API_V2_2_BOOK_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
	public static final String MIGYM_API_V2_2_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
	public static final String MIGYM_API_V2_2_GET_WAITLIST_PACKAGES = "waitlists?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_2_GET_EZFACILITY_WAITLIST_PACKAGES = "packages?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_2_GET_CHAIN_GYMS = "chain_gyms?chain_name=%1s&search=%2s&lat=%3s&lon=%4s&unit_of_measure=%5s";
	/**
	 * This has the same text as MIGYM_API_V2_2_RETRIEVE_RESET_USERNAME_PASSWORD_LINKS on the next
	 * line. Both take only the gym id.
	 */
	public static final String MIGYM_API_V2_2_RESET_PASSWORD = "reset?gym_id=%1s";	
	public static final String MIGYM_API_V2_2_RETRIEVE_RESET_USERNAME_PASSWORD_LINKS = "reset?gym_id=%1s";
	/**
	 * Booked events are filtered by both chain name and gym id, in that order.
	 */
	public static final String MIGYM_API_V2_2_LIST_BOOKED_EVENTS = "bookings?chain_name=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_2_CANCEL_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
	public static final String MIGYM_API_V2_2_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";
	public static final String MIGYM_API_V2_2_EVENT_DETAILS = "event?event_id=%1s&gym_id=%2s";
	/**
	 * Takes three arguments in order: device id, start date, end date. The template does not fix a
	 * date format.
	 */
	public static final String MIGYM_API_V2_2_GET_EVENTS_FROM_CALENDAR = "calendar?device_id=%1s&start_date=%2s&end_date=%3s";
	public static final String MIGYM_API_V2_2_GET_EVENT_CATEGORIES = "events/categories?gym_id=%1s";
	/**
	 * Takes seven arguments in order: gym_id, device_id, class_name, class_category,
	 * class_instructor_name, class_start_date, class_start_time.
	 */
	public static final String MIGYM_API_V2_2_ADD_EVENT_TO_CALENDAR = "calendar?gym_id=%1s&device_id=%2s&class_name=%3s&class_category=%4s&class_instructor_name=%5s&class_start_date=%6s&class_start_time=%7s";
	public static final String MIGYM_API_V2_2_ADD_TO_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_2_REMOVE_FROM_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";
	/**
	 * Its single argument fills the log_id_id parameter.
	 */
	public static final String MIGYM_API_V2_2_DELETE_EVENT_FROM_CALENDAR = "calendar?log_id_id=%1s";

	//API 2.3 ENDPOINTS
	public static final String MIGYM_API_V2_3_LOGIN = "login?username=%1s&password=%2s&gym_id=%3s";
	/**
	 * Each 2.3 endpoint template below has the same text as its 2.2 counterpart. The 2.3 chain
	 * features template is declared separately near the end of the class.
	 */
	public static final String MIGYM_API_V2_3_GYM_SEARCH = "organization_gyms?organization_name=%1s&search=%2s&lat=%3s&lon=%4s";
	/**
	 * As in 2.2, there is only one slot, and the first argument fills gym_id.
	 */
	public static final String MIGYM_API_V2_3_LIST_ALL_EVENTS = "events?gym_id=%2s";
	public static final String MIGYM_API_V2_3_LIST_ALL_FAVORITE_EVENTS = "events?";
	public static final String MIGYM_API_V2_3_BOOK_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
	public static final String MIGYM_API_V2_3_ADD_BARCODE = "add-barcode?barcode=%1s&device=%2s&chain_name=%3s";
	public static final String MIGYM_API_V2_3_GET_WAITLIST_PACKAGES = "waitlists?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_3_GET_EZFACILITY_WAITLIST_PACKAGES = "packages?event_id=%1s&gym_id=%2s";
	/**
	 * Takes five arguments, ending with unit_of_measure, the same as the 2.2 chain gyms template.
	 */
	public static final String MIGYM_API_V2_3_GET_CHAIN_GYMS = "chain_gyms?chain_name=%1s&search=%2s&lat=%3s&lon=%4s&unit_of_measure=%5s";
	public static final String MIGYM_API_V2_3_RESET_PASSWORD = "reset?gym_id=%1s";
	public static final String MIGYM_API_V2_3_RETRIEVE_RESET_USERNAME_PASSWORD_LINKS = "reset?gym_id=%1s";
	public static final String MIGYM_API_V2_3_LIST_BOOKED_EVENTS = "bookings?chain_name=%1s&gym_id=%2s";
	/**
	 * This is identical to MIGYM_API_V2_3_BOOK_AN_EVENT. Both take the gym id and then the event
	 * id.
	 */
	public static final String MIGYM_API_V2_3_CANCEL_AN_EVENT = "booking?gym_id=%1s&event_id=%2s";
	public static final String MIGYM_API_V2_3_ANNOUNCEMENTS = "chain/announcements?chain_id=%1s";
	public static final String MIGYM_API_V2_3_EVENT_DETAILS = "event?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_3_GET_EVENTS_FROM_CALENDAR = "calendar?device_id=%1s&start_date=%2s&end_date=%3s";
	public static final String MIGYM_API_V2_3_GET_EVENT_CATEGORIES = "events/categories?gym_id=%1s";
	/**
	 * Takes the same seven arguments in the same order as MIGYM_API_V2_2_ADD_EVENT_TO_CALENDAR.
	 */
	public static final String MIGYM_API_V2_3_ADD_EVENT_TO_CALENDAR = "calendar?gym_id=%1s&device_id=%2s&class_name=%3s&class_category=%4s&class_instructor_name=%5s&class_start_date=%6s&class_start_time=%7s";
	public static final String MIGYM_API_V2_3_ADD_TO_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";
	/**
	 * This has the same text as ADD_TO_WAITLIST on the line above. Both take the event id and then
	 * the gym id.
	 */
	public static final String MIGYM_API_V2_3_REMOVE_FROM_WAITLIST = "waitlist?event_id=%1s&gym_id=%2s";
	public static final String MIGYM_API_V2_3_DELETE_EVENT_FROM_CALENDAR = "calendar?log_id_id=%1s";
	
	//API 2.2 CHECK IN/OUT ENDPOINTS
	public static final String MIGYM_API_V2_2_GET_MEMBER_PROFILE = "member?auth_token=%1s";
	
	//API 2.3 CHECK IN/OUT ENDPOINTS
	public static final String MIGYM_API_V2_3_GET_MEMBER_PROFILE = "member?auth_token=%1s";

	//API 2.2 NEWS ENDPOINTS
	public static final String MIGYM_API_V2_2_NEWS_INFO_CATEGORIES = "gym/pages/categories?gym_id=%1s";
	/**
	 * Takes four arguments in order: gym id, category id, lower start date bound, upper end date
	 * bound.
	 */
	public static final String MIGYM_API_V2_2_NEWS_INFO_PAGES = "pages_by_gym?gym_id=%1s&category_id=%2s&lower_start_date=%3s&upper_end_date=%4s";

	//API 2.3 NEWS ENDPOINTS
	public static final String MIGYM_API_V2_3_NEWS_INFO_CATEGORIES = "gym/pages/categories?gym_id=%1s";
	/**
	 * Takes the same four arguments in the same order as the 2.2 news pages template.
	 */
	public static final String MIGYM_API_V2_3_NEWS_INFO_PAGES = "pages_by_gym?gym_id=%1s&category_id=%2s&lower_start_date=%3s&upper_end_date=%4s";

	//API 2.2 GYM NOTIFICATIONS ENDPOINT
	public static final String MIGYM_API_V2_2_GET_ALL_NOTIFICATIONS = "notifications?chain_name=%1$s&start_date=%2$s&end_date=%3$s&gym_id=%4$s";
	/**
	 * An explicit "%1$s" always takes the first argument, whatever its place in the text. The
	 * notifications template above therefore reads chain name, start date, end date and gym id as
	 * arguments one to four, in that order.
	 */
	public static final String MIGYM_API_V2_2_GET_GYM_CONTACT_INFO = "gym/contacts?gym_id=%1$s";
	
	//API 2.3 GYM NOTIFICATIONS ENDPOINT
	public static final String MIGYM_API_V2_3_GET_ALL_NOTIFICATIONS = "notifications?chain_name=%1$s&start_date=%2$s&end_date=%3$s&gym_id=%4$s";
	/**
	 * Like its 2.2 counterpart, it uses an explicit first-argument index, so the gym id must be
	 * passed as the first argument.
	 */
	public static final String MIGYM_API_V2_3_GET_GYM_CONTACT_INFO = "gym/contacts?gym_id=%1$s";
	
	//API 2.2 TELL A FRIEND ENDPOINT
	public static final String MIGYM_API_V2_2_TELL_A_FRIEND = "referrals?chain_id=%1s";

	//API 2.3 TELL A FRIEND ENDPOINT
	public static final String MIGYM_API_V2_3_TELL_A_FRIEND = "referrals?chain_id=%1s";

	//API FOR HOME_TILES
		public static final String MIGYM_API_V2_3_HOME_TILES= "home_screen?gym_id=%1s";
	
	//API 2.2 BEAUTY AND ENDNESS ENDPOINTS
	public static final String MIGYM_API_V2_2_GET_BOOKABLE_SERVICES = "gym/bookable_services?gym_id=%1s";
	
	//API 2.3 BEAUTY AND ENDNESS ENDPOINTS
		public static final String MIGYM_API_V2_3_GET_BOOKABLE_SERVICES = "gym/bookable_services?gym_id=%1s";
		
	//API 2.2 LOCATION FSATURES ENDPOINTS
	public static final String MIGYM_API_V2_2_LOCATION_FEATURES = "location/schedule?club_id=%1s";	
	
	//API 2.2 CHAIN HOME SCREEN IMAGES ENDPOINT
	public static final String MIGYM_API_V2_2_CHAIN_HOME_SCREEN_IMAGES = "chain/home_screen_images?chain_id=%1s";
	
	//API 2.3 LOCATION FSATURES ENDPOINTS
	public static final String MIGYM_API_V2_3_LOCATION_FEATURES = "location/schedule?club_id=%1s";	
	
	//API 2.3 CHAIN HOME SCREEN IMAGES ENDPOINT
	public static final String MIGYM_API_V2_3_CHAIN_HOME_SCREEN_IMAGES = "chain/home_screen_images?chain_id=%1s";
	
	//API 2.3 CHAIN FEATURES ENDPOINT
	public static final String MIGYM_API_V2_3_CHAIN_FEATURES = "chain_features?chain_name=%1s";

}
