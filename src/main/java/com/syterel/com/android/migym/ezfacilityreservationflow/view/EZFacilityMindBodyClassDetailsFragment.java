/*
 * Shows the details of one class and drives its reservation actions: booking, cancelling, joining
 * or leaving a waitlist, adding to the calendar, calling the gym and sharing. On each resume it
 * either asks the booking-details service for fresh data, when a stored auth token exists and the
 * device is online, or renders the locally selected event. Service results come back through two
 * Observer inner classes. Every request first writes a key into the global GymConstants.key, and
 * the handlers read that key to decide which result method runs, so the key must be set before the
 * request starts. The reserve button's tag holds its current action, and the click listener
 * dispatches on it; leaving the page means either adding a login or package fragment over
 * R.id.mindbody_frame or finishing the activity and starting the page the user came from.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.Phone;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyBookClassService;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyBookingDetailsService;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyCancelClassService;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;
import com.syterel.com.android.migym.reservationflow.service.AddToWaitListService;
import com.syterel.com.android.migym.reservationflow.service.RemoveFromWaitListService;
import com.syterel.com.android.migym.reservationflow.service.WaitListPackagesService;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Works through widgets, tag constants such as TAG_BOOK and helpers such as updateEventStatus and
 * createAlert inherited from MindbodyParentFragment, and adds the request and response flow for
 * booking, cancelling and the waitlist.
 */
public class EZFacilityMindBodyClassDetailsFragment extends MindbodyParentFragment {

	/**
	 * Together with isFromSettingsPage and isFromReservationPage, records where the user came
	 * from; backToSchedulepage and the login and package fragments use these flags to return to
	 * that page.
	 */
	private boolean isFromFavoritesListPage = false;
	private boolean isFromSettingsPage = false;
	/**
	 * Title used for every error alert raised from this page.
	 */
	String ERROR = "Whoops!";

	private MindbodyBookingDetails bookingDetails;
	/**
	 * An empty string means "use selectedEvent's CMS event id"; only the reservation-list
	 * constructor sets a real id, and when set it takes precedence in every request.
	 */
	private String eventId = "";
	private boolean isFromReservationPage = false;
	String bookingStatus = "";

	String eventTime = "";

	/**
	 * Static, so the value is shared by every instance and survives past this one. True means the
	 * user arrived through a Book-it button, and initializeViews should start booking at once
	 * instead of only showing details.
	 */
	private static boolean isBookitButtonClicked = false;

	/**
	 * Parsed from the booking details in initializeViews and passed to updateEventStatus; the
	 * waitlist handlers reuse the last parsed value.
	 */
	private int currentCapacity;

	private int maxCapacity;
	private boolean isAfterCancel = false;
	private String eventDateText = "";
	/**
	 * Text such as "3<of>20<spots left>" built in initializeViews and forwarded to the success and
	 * package pages.
	 */
	private String spotsRemaining = "";
	/**
	 * descriptionHandler receives detail and booking results, while cancelHandler, a second
	 * instance of the same class, receives cancel results; both are created in onViewCreated.
	 */
	private MinbodyDescriptionHandler descriptionHandler;
	private MinbodyDescriptionHandler cancelHandler;
	private WaitListHandler waitListHandler;
	/**
	 * BOOK_CLASS, CANCEL_CLASS and BOOK_DETAILS are written into GymConstants.key before each
	 * request, so MinbodyDescriptionHandler knows which result it is given.
	 */
	private static String BOOK_CLASS = "bookClass";
	private static String CANCEL_CLASS = "cancelClass";
	private static String BOOK_DETAILS = "bookDetails";
	/**
	 * Set true after a successful waitlist add or remove and never cleared in this class; from
	 * then on, each render of the details turns the reserve button into a Done button.
	 */
	private boolean IS_WAITLIST_COMPLETED;
	private boolean isShowAddToCalendarButton = false;
	/**
	 * The gym of the selected event, read in onViewCreated and passed along when the event is
	 * shared.
	 */
	private Gym gym;
	/**
	 * The host activity, stored in onAttach; it serves as the context for services, toasts,
	 * dialogs and navigation.
	 */
	private Activity mContext;

	public EZFacilityMindBodyClassDetailsFragment() {
		super();
	}

	/**
	 * Used when opening the page from schedules, settings or favorites; the first flag decides
	 * whether booking starts automatically once details load.
	 */
	public EZFacilityMindBodyClassDetailsFragment(boolean isBookitButtonClicked, boolean isReservationList, boolean isSettings,
			boolean isFromFavoritesListPage) {
		super();
		EZFacilityMindBodyClassDetailsFragment.isBookitButtonClicked = isBookitButtonClicked;
		this.isFromReservationPage = false;
		this.isFromReservationPage = isReservationList;
		this.isFromSettingsPage = isSettings;
		this.isFromFavoritesListPage = isFromFavoritesListPage;
	}

	/**
	 * Used from the reservation list. It builds an Event from the reservation, makes it the
	 * GymManager's selected event and reads it back, so every later step works from that event
	 * just as if it had been chosen from a schedule.
	 */
	public EZFacilityMindBodyClassDetailsFragment(String eventId, MindbodyReservationList mindbodyReservationList,
			boolean isReservationList) {
		super();
		this.eventId = eventId;
		this.mindbodyReservationList = mindbodyReservationList;
		this.isFromReservationPage = isReservationList;

		EZFacilityMindBodyClassDetailsFragment.isBookitButtonClicked = false;
		isFromSettingsPage = false;
		Event event = new Event();
		// The start time, start date and database start date all come from the same UTC start time
		// of the reservation.
		event.setStartTime(mindbodyReservationList.getStartTimeUTC());
		event.setIsReservationList(isReservationList);
		event.setCmsEventId(mindbodyReservationList.getEventId());
		event.setGymResultId(mindbodyReservationList.getGymResultId());
		event.setClassName(mindbodyReservationList.getTitle());
		event.setStartDate(mindbodyReservationList.getStartTimeUTC());
		event.setStartDateInDb(mindbodyReservationList.getStartTimeUTC());
		event.setEndDateInDb(mindbodyReservationList.getEndTimeUTC());
		event.setResourceName(mindbodyReservationList.getResourceName());
		event.setLocation(mindbodyReservationList.getSiteName());
		event.setIsBookable(mindbodyReservationList.isBookable());
		event.setLocation(mindbodyReservationList.getSiteName());
		event.setCancellable(mindbodyReservationList.isCancellable());
		event.setPrice(mindbodyReservationList.getPrice());
		GymManager.getInstance(mContext).setSelectedEvent(event);
		selectedEvent = GymManager.getInstance(mContext).getSelectedEvent();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be an Activity; both onAttach overloads store the host, so
		// mContext is set on old and new platform versions alike.
		mContext = (Activity) context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this fragment's class as the currently open screen in GymManager's global field.
		GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
		socializeAlert = new SocializeImplementation(mContext, "");
		selectedEvent = GymManager.getInstance(mContext).getSelectedEvent();
		// A retained instance keeps its fields, handlers and the static flag's effect across
		// configuration changes instead of being recreated.
		setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no container there is no view, so onViewCreated and the widget setup never run for
		// this call.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.activity_mindbody_class_details_activity, container, false);
		view.findViewById(R.id.mindbody_class_deatils_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		View mainView = view.findViewById(R.id.main_layoutview);
		// Shows the offline alert over the main layout when there is no network.
		NetworkUtil.showAlertIfOffline(mainView, (BaseSherlockActivity) getActivity(), -1, -1);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this fragment as the app-wide current fragment each time it becomes visible.
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindBodyClassDetailsFragment";
		CheckConnectivity mConstantConnectivity = new CheckConnectivity();
		Boolean isInternetConnected = mConstantConnectivity.checkNow(getActivity());
		// Live details need both a stored token for the event's gym and a connection; otherwise
		// the page renders from the locally stored event, so it still shows something offline or
		// when logged out.
		if (!Preferences.getAuthToken(getActivity(), selectedEvent.getGymResultId()).equals("") && isInternetConnected) {
			getTheEventDetails();
		} else {
			initializeViews(getSelectedEventDetails());
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs before onResume in the fragment lifecycle, so every widget and both handlers exist
		// before getTheEventDetails or initializeViews use them.
		this.currentPageView = view;

		// Falls back to GymManager if onCreate ran without an activity or the event was cleared.
		if (selectedEvent == null && getActivity() != null)
			selectedEvent = GymManager.getInstance(getActivity()).getSelectedEvent();
		setupClassDetailsTitle();
		bookingExplanationText = (TextView) view.findViewById(R.id.text_booking_explanation);
		bookingExplanationText.setTextColor(appTextColor);
		goBack = (Button) view.findViewById(R.id.btn_mindbody_class_desc_goback);
		addToCalendarButton = (Button) view.findViewById(R.id.btn_mindbody_class_desc_add_to_cal);
		moreInfoButton = (Button) view.findViewById(R.id.btn_mindbody_class_desc_moreinfo);
		tvTabToCall = (TextView) view.findViewById(R.id.tvTabToCall);
		reserveBtnLayout = (LinearLayout) view.findViewById(R.id.btn_mindbody_reserve);
		reserveBtnLayout.setBackgroundColor(Utilities.brandColor());
		classNameFavoriteIcon = (ImageView) view.findViewById(R.id.imageview_classname_favorite);
		classNameFavoriteIcon.setColorFilter(iconTintColor);
		// Both favorite icons start as unselected; the favorite helpers switch the tag later, and
		// the click listeners read it to choose between adding and removing.
		classNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);
		instructorNameFavoriteIcon = (ImageView) view.findViewById(R.id.imageview_instructorname_favorite);
		instructorNameFavoriteIcon.setColorFilter(iconTintColor);
		instructorNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);
		reserveBtnText = (TextView) view.findViewById(R.id.tv_mindbody_reserve);
		reserveBtnText.setTextColor(buttonTextColor);
		// The reserve action defaults to booking until updateEventStatus or a result handler
		// changes the tag.
		reserveBtnText.setTag(TAG_BOOK);
		reserveButtonIcon = (ImageView) view.findViewById(R.id.iv_mindbody_reserve);
		reserveButtonIcon.setColorFilter(appTextColor);
		reserveButtonIcon.setVisibility(View.GONE);
		informationTextView = (TextView) view.findViewById(R.id.tvWaitlist);
		textViewClassDetails = (TextView) view.findViewById(R.id.text_class_deatils_class_desc);
		textViewInstructorName = (TextView) view.findViewById(R.id.text_class_deatils_instructor_name);
		textViewClassName = (TextView) view.findViewById(R.id.text_class_deatils_header);
		textViewEventDate = (TextView) view.findViewById(R.id.text_event_duration_and_time);
		textViewEventDate.setTextColor(appTextColor);
		textViewClassFullWaitList = (TextView) view.findViewById(R.id.text_class_full_waitlist);
		textViewClassFullWaitList.setTextColor(appTextColor);
		textViewInstructorBioName = (TextView) view.findViewById(R.id.dialog_class_details_biotitle);
		textViewInstructorBioName.setTextColor(appTextColor);
		textViewInstructorBioDescription = (TextView) view.findViewById(R.id.dialog_class_details_bio);
		textViewInstructorBioDescription.setTextColor(appTextColor);
		imageviewInstructor = (ImageView) view.findViewById(R.id.instructor_image);
		imageViewPaidClassIndicator = (ImageView) view.findViewById(R.id.imageview_paid_class);
		textViewSpotsRemaining = (TextView) view.findViewById(R.id.text_spots_remain);
		textViewSpotsRemaining.setTextColor(appTextColor);
		textViewClassDetails.setTextColor(appTextColor);
		textViewInstructorName.setTextColor(appTextColor);
		textViewClassName.setTextColor(appTextColor);
		tvTabToCall.setTextColor(appTextColor);
		informationTextView.setTextColor(appTextColor);
		classDescriptionTitle = (TextView) view.findViewById(R.id.text_class_deatils_class_header);
		classDescriptionTitle.setTextColor(appTextColor);
		Utilities.setButtonBackground(goBack, mContext);
		Utilities.setButtonBackground(addToCalendarButton, mContext);
		Utilities.setButtonBackground(moreInfoButton, mContext);
		textViewResourceName = (TextView) view.findViewById(R.id.dialog_class_details_resource);
		textViewResourceName.setTextColor(appTextColor);
		topLayout = (RelativeLayout) view.findViewById(R.id.mindbody_class_deatils_layout);
		// The details stay hidden until initializeViews or an error branch in serverResponse makes
		// them visible, so a half-filled page is never shown while the request is running.
		topLayout.setVisibility(View.GONE);

		gym = GymManager.getInstance(mContext).readSelectedGym(selectedEvent.getGymResultId());

		// Handlers are created here, before onResume starts the first request, because the
		// services register them as observers.
		descriptionHandler = new MinbodyDescriptionHandler();
		cancelHandler = new MinbodyDescriptionHandler();
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * It is the method which will call getTheEvent details api
	 */
	private void getTheEventDetails() {
		// Routes the coming result to the details branch of MinbodyDescriptionHandler.
		GymConstants.key = BOOK_DETAILS;
		EZFacilityMindbodyBookingDetailsService mindbodyService = new EZFacilityMindbodyBookingDetailsService(mContext);
		// Any observers already on the service are removed, so the result reaches only
		// descriptionHandler.
		if (mindbodyService.countObservers() > 0) {
			mindbodyService.deleteObservers();
		}
		mindbodyService.addObserver(descriptionHandler);

		// The two conditions exclude each other on eventId, so at most one request is sent: the
		// stored reservation id if present, else the selected event's CMS id.
		if (!eventId.equals("")) {
			mindbodyService.getTheEventDetails(eventId, selectedEvent.getGymResultId());
		}

		if (selectedEvent != null && eventId.equals("")) {
			mindbodyService.getTheEventDetails(selectedEvent.getCmsEventId(), selectedEvent.getGymResultId());
		}
	}

	/**
	 * Renders a booking result, or decides to start booking straight away. It does nothing when
	 * the details or their current capacity are null, so the page stays hidden in that case.
	 */
	private void initializeViews(MindbodyBookingDetails eventBookingDetails) {
		bookingDetails = eventBookingDetails;
		String durationText = "";

		if (bookingDetails != null && bookingDetails.currentCapacity != null) {

			if (gymConfig.isClassDurationEnabled()) {
				// Only when the gym config enables duration; for example 09:00 to 09:45 gives "45
				// min" if getEventDuration returns the minute difference.
				durationText = Utilities.getEventDuration(bookingDetails.startDate, bookingDetails.endDate) + " min";
			}

			bookingStatus = bookingDetails.booking_status;
			eventNameText = bookingDetails.className;
			eventTime = Utilities.getTime(bookingDetails.startDate.split(" "), mContext);
			// Both capacities are numeric strings; a value that is not numeric throws
			// NumberFormatException here.
			currentCapacity = Integer.parseInt(bookingDetails.currentCapacity);
			maxCapacity = Integer.parseInt(bookingDetails.maxCapacity);
			// With current capacity "3" and max "20", the text is "3", then the "of" resource,
			// then "20", then the "spots left" resource.
			spotsRemaining = currentCapacity + getResources().getString(R.string.mindbody_class_details_of) + bookingDetails.maxCapacity
					+ getResources().getString(R.string.mindbody_class_details_spots_left);
			String timeText = Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(selectedEvent.getStartTime().trim(), mContext);
			String eventDate = Utilities.getStartDate(selectedEvent.getStartDate(), mContext);
			eventDateText = eventDate + ", " + timeText + " " + selectedEvent.getTimeOffset();
			eventNameText = bookingDetails.className;
			bookingStatus = bookingDetails.booking_status;
			// The local event's bookable flag overrides whatever the server sent and decides the
			// branch below.
			bookingDetails.bookable = selectedEvent.isBookable();
			updateEventStatus(bookingDetails.booking_status, currentCapacity);
			// The details are shown if any one of these holds: the user did not come via Book-it,
			// the class is not bookable, it is already booked ("BOOKED" exactly, or "scheduled" in
			// any case), or no capacity remains. For example, Book-it pressed, bookable, status ""
			// and capacity 5 skips the display and goes straight to checkUserAlreadylogin.
			if (!isBookitButtonClicked || !bookingDetails.bookable || bookingStatus.equals("BOOKED") || bookingStatus.equalsIgnoreCase("scheduled")
					|| currentCapacity <= 0) {

				topLayout.setVisibility(View.VISIBLE);
				setupClassDetailsTitle();
				setupButtonViews(bookingDetails);
				setupBookableExplanationTextView(selectedEvent);
				setOnClickListener();
				{
					setupClassDetailsView(bookingDetails);
				}

				{
					setupClassHeadingView(eventNameText, eventDateText, durationText, selectedEvent, spotsRemaining, bookingDetails);
				}

				{
					setupFavoritesIconInClassHeadingView(selectedEvent, bookingDetails, iconTintColor);
				}

				{

					setupMoreInfoButton(selectedEvent);
				}

				// After a waitlist change this reload turns the reserve button into Done, whose
				// tag makes the next tap return to the schedule.
				if (IS_WAITLIST_COMPLETED) {
					reserveButtonIcon.setVisibility(View.GONE);
					reserveBtnLayout.setVisibility(View.VISIBLE);
					reserveBtnText.setText(getResources().getString(R.string.done));
					reserveBtnText.setTag(TAG_DONE);
				}

			} else {
				checkUserAlreadylogin();
			}
		}

	}

	private void setupButtonsForNonFutureEvents() {
		reserveBtnLayout.setVisibility(View.GONE);
		addToCalendarButton.setVisibility(View.GONE);
		goBack.setVisibility(View.VISIBLE);
		informationTextView.setVisibility(View.VISIBLE);
	}

	private void setOnClickListener() {

		classNameFavoriteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getActivity())) {
					// Tags are stored as ints and parsed back from their string form; any tag
					// other than the two states is ignored.
					int tag = Integer.valueOf(v.getTag().toString());
					switch (tag) {
					case TAG_CURRENT_STATE_SELECTED:
						// The boolean pair marks which favorite is meant: class name here,
						// instructor name in the listener below.
						onFavoriteUnselectedEvent(selectedEvent, true, false);
						break;
					case TAG_CURRENT_STATE_UNSELECTED:
						onFavoriteSelectedEvent(selectedEvent, true, false);
						break;
					}
				}
			}
		});

		instructorNameFavoriteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getActivity())) {
					int tag = Integer.valueOf(v.getTag().toString());
					switch (tag) {
					case TAG_CURRENT_STATE_SELECTED:
						onFavoriteUnselectedEvent(selectedEvent, false, true);
						break;
					case TAG_CURRENT_STATE_UNSELECTED:
						onFavoriteSelectedEvent(selectedEvent, false, true);
						break;
					}
				}
			}
		});

		moreInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utilities.openWebsiteInFullBrowser(selectedEvent.getMore_Info(), mContext);
			}
		});

		addToCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				addToCalendar();

			}
		});

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// serverResponseBookClass relabels this button to "add to calendar" when no
				// package remains; the label alone decides whether a tap adds the event to the
				// calendar or navigates back.
				if (goBack.getText().toString().equals(getResources().getString(R.string.add_to_calendar))) {
					addToCalendar();
				} else {
					backToSchedulepage();
				}

			}
		});

		tvTabToCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the gym list from the parent's selectedGym, not the gym field, and dials
				// only the first phone number listed.
				List<Phone> phones = selectedGym.getPhones();
				try {
					if (phones == null || GymConstants.ZERO == phones.size()) {
						phones = selectedGym.getPhones();
					}
				} catch (Exception e) {

					Crashlytics.log(Log.ERROR, "init Contact page readPhonesForGym", e.getMessage());
				}

				if (phones != null && phones.size() >= GymConstants.ZERO && !phones.isEmpty()) {
					Phone phoneObj = (Phone) phones.get(0);
					String number = phoneObj.getPhoneNumber();
					makeCalltoNumber(number);
				}

			}
		});

		reserveBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utilities.internetOn(getActivity())) {
					// The reserve button's tag holds the action it currently performs
					int loginState = 0;
					// The tag is set by updateEventStatus and the result handlers, so the same
					// button books, cancels, joins or leaves the waitlist, logs in or finishes,
					// depending on the event's state.
					String loginStatus = reserveBtnText.getTag().toString();
					loginState = Integer.valueOf(loginStatus);
					switch (loginState) {
					// TAG_BOOK, TAG_LOGIN and any unknown tag all go through
					// checkUserAlreadylogin, which itself chooses between an external URL, booking
					// and login.
					case TAG_BOOK:
						checkUserAlreadylogin();
						break;
					case TAG_CANCEL_BOOKING:
						cancelClass();
						break;
					case TAG_ADD_TO_WAITLIST:
						getWaitLIstPackages();
						break;
					case TAG_LOGIN:
						checkUserAlreadylogin();
						break;
					// Set when no package remains; the button is shown but does nothing.
					case TAG_NO_CLICKABLE_ACTION:
						break;
					case TAG_REMOVE_FROM_WAITLIST:
						removeFromWaitListAPI();
						break;
					case TAG_DONE:
						backToSchedulepage();
						break;
					default:
						checkUserAlreadylogin();
						break;
					}
				}

			}
		});

	}

	@Override
	protected void shareButtonClicked() {

		// Sharing only runs online; the parent's share handling runs first, then the event is
		// shared with this gym.
		if (Utilities.internetOn(getActivity())) {
			super.shareButtonClicked();
			shareEvent(gym, socializeAlert);
		}

	}

	/***************************************************************************************************
	 * Method Name - getWaitLIstPackages Purpose- To fetch the waitlist
	 * packages by calling the waitlist packages service Input parameters- not
	 * required Return Values- none
	 ***************************************************************************************************/
	private void getWaitLIstPackages() {
		// Each waitlist request stores its own key, and WaitListHandler picks the matching process
		// method from it; a fresh handler is created for every request.
		GymConstants.key = GET_WAITLIST_PACKAGES;
		WaitListPackagesService waitListPackagesService = new WaitListPackagesService(mContext);
		if (waitListPackagesService.countObservers() > 0) {
			waitListPackagesService.deleteObservers();
		}
		waitListHandler = new WaitListHandler();
		waitListPackagesService.addObserver(waitListHandler);
		String eventId = selectedEvent.getCmsEventId();
		waitListPackagesService.getEZFacilityWaitlistPackages(eventId, selectedEvent.getGymResultId());
	}

	/***************************************************************************************************
	 * Method Name - removeFromWaitListAPI Purpose- To remove the class from
	 * waitlist by calling remove from api waitlist service Input parameters-
	 * not required Return Values- none
	 ***************************************************************************************************/
	private void removeFromWaitListAPI() {
		GymConstants.key = REMOVE_FROM_WAITLIST;
		RemoveFromWaitListService removeFromWaitListService = new RemoveFromWaitListService(mContext);
		if (removeFromWaitListService.countObservers() > 0) {
			removeFromWaitListService.deleteObservers();
		}
		waitListHandler = new WaitListHandler();
		removeFromWaitListService.addObserver(waitListHandler);
		String eventId = selectedEvent.getCmsEventId();
		removeFromWaitListService.removeFromWaitList(eventId, selectedEvent.getGymResultId());
	}

	/***************************************************************************************************
	 * Method Name - addToWaitListAPI Purpose- To add the class to wailist by
	 * calling add to waitlist service Input parameters- waitlist item id Return
	 * Values- none
	 ***************************************************************************************************/
	private void addToWaitListAPI(String compWaitListPackageId) {
		GymConstants.key = ADD_TO_WAITLIST;
		AddToWaitListService addTowaitService = new AddToWaitListService(mContext);
		if (addTowaitService.countObservers() > 0) {
			addTowaitService.deleteObservers();
		}
		waitListHandler = new WaitListHandler();
		addTowaitService.addObserver(waitListHandler);
		String eventId = selectedEvent.getCmsEventId();
		addTowaitService.addToWaitList(eventId, compWaitListPackageId, selectedEvent.getGymResultId());
	}

	/***************************************************************************************************
	 * Method Name - processGetWaitlistPackagesAPIResult Purpose- To process the
	 * WaitListPackages Api status code Input parameters- Wailist service
	 * response, eventName Return Values- none
	 ***************************************************************************************************/
	private void processGetWaitlistPackagesAPIResult(WaitListDetails waitDetails, String eventName) {
		// The checks run in order. Payment required wins, then any packages or items open the
		// package page, and anything else shows the server message or "failed".
		if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(waitDetails.status_code)) {
			goToPurchaseMessageView(eventNameText);
		} else if ((waitDetails.waitlistPackages != null && waitDetails.waitlistPackages.size() > 0)
				|| (waitDetails.waitlistItems != null && waitDetails.waitlistItems.size() > 0)) {
			goToWaitlistPackages(waitDetails);
		} else {
			String message;
			if (waitDetails.status_message != null && !waitDetails.status_message.equals("")) {
				message = waitDetails.status_message;
			} else {
				message = "failed";
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	/***************************************************************************************************
	 * Method Name - processAddToWaitlistAPIResult Purpose- To process the
	 * AddToWaitList Api status code Input parameters- Wailist service response,
	 * eventName Return Values- none
	 ***************************************************************************************************/
	private void processAddToWaitlistAPIResult(WaitListDetails waitDetails, String eventName) {
		// On success the status shown locally changes at once to WAITLISTED, and the details are
		// then fetched again so the page matches the server.
		if (GymConstants.SUCCESS.equalsIgnoreCase(waitDetails.status_code)) {
			updateEventStatus("WAITLISTED", currentCapacity);
			// The string resource holds a "{1}" placeholder that is replaced by the class name,
			// for example "Yoga".
			Toast.makeText(mContext, getResources().getString(R.string.succesfully_added_to_waitlist).replace("{1}", eventName), Toast.LENGTH_SHORT)
					.show();
			IS_WAITLIST_COMPLETED = true;
			getTheEventDetails();
		} else {
			String message;
			if (waitDetails.status_message != null && !waitDetails.status_message.equals("")) {
				message = waitDetails.status_message;
			} else {
				message = getResources().getString(R.string.failed_to_add_to_waitlist).replace("{1}", eventName);
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	/***************************************************************************************************
	 * Method Name - processRemoveFromWaitListAPIResult Purpose- To process the
	 * RemoveFromWaitList Api status code Input parameters- Wailist service
	 * response, eventName Return Values- none
	 ***************************************************************************************************/
	private void processRemoveFromWaitListAPIResult(WaitListDetails waitDetails, String eventName) {
		if (GymConstants.SUCCESS.equalsIgnoreCase(waitDetails.status_code)) {
			Toast.makeText(mContext, getResources().getString(R.string.succesfully_removed_from_waitlist).replace("{1}", eventName), Toast.LENGTH_SHORT)
					.show();
			// Removal marks the class as open for the waitlist again before the reload.
			updateEventStatus("WAITLIST_AVAILABLE", currentCapacity);
			IS_WAITLIST_COMPLETED = true;
			getTheEventDetails();
		} else {
			String message;
			if (waitDetails.status_message != null && !waitDetails.status_message.equals("")) {
				message = waitDetails.status_message;
			} else {
				message = getResources().getString(R.string.failed_to_remove_from_waitlist).replace("{1}", eventName);
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void processSteadystateBookingFlow(Event events) {
		try {
			String reserVurl = "";
			reserVurl = events.getReserve_Class().toString().trim();

			if (reserVurl.length() > 0 || (bookingType != null && bookingType.startsWith(GymConstants.EZFacility))) {
				if (!gymConfig.getCurrentChainName().equals("Harbor_Fitness") && !gymConfig.getCurrentChainName().equals("UFC")) {
					Utilities.openWebsiteInFullBrowser(reserVurl, mContext);
				} else {
					openDefaultBrowser(reserVurl);
				}
			} else {
				addToCalendar();
			}
		} catch (Exception e) {

			Crashlytics.log(Log.ERROR, "Exception ScheduleDetailsDialogFragment processSteadystateBookingFlow", e.getMessage());
		}
	}

	/**
	 * To initiate call
	 * 
	 * @param phoneNumber
	 */
	public void makeCalltoNumber(String phoneNumber) {

		// Starts the call, then records the number under the contact phone key in Flurry.
		Utilities.callPhoneNumber(mContext, phoneNumber);
		logEventWithParams(getResources().getString(R.string.contact_flurry_phone_key), phoneNumber, getResources().getString(R.string.contact_flurry_phone_name));

	}

	/**
	 * log the event with params in flurry analytics
	 * 
	 * @param key
	 * @param value
	 * @param eventName
	 */
	private void logEventWithParams(String key, String value, String eventName) {

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(key, value);
		// The location is added only in the aggregate app and only when a gym name is known.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			eventParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent(eventName, eventParams);

	}

	private void bookClass() {
		// BOOK_CLASS matches neither details nor cancel in MinbodyDescriptionHandler, so the
		// booking result falls through to its MindbodyBookClass branch.
		GymConstants.key = BOOK_CLASS;
		EZFacilityMindbodyBookClassService mindbodyService = new EZFacilityMindbodyBookClassService(mContext);
		if (mindbodyService.countObservers() > 0) {
			mindbodyService.deleteObservers();
		}
		// Booking shares descriptionHandler with the details request; GymConstants.key is what
		// tells the two results apart.
		mindbodyService.addObserver(descriptionHandler);

		if (!eventId.equals("")) {
			mindbodyService.bookClass(eventId, selectedEvent.getGymResultId());
		}

		if (selectedEvent != null && eventId.equals("")) {

			mindbodyService.bookClass(selectedEvent.getCmsEventId(), selectedEvent.getGymResultId());
		}

	}

	/**
	 * @description goToLoginView
	 * 
	 *              method will open the mindbody login fragment which will
	 *              allow the user to enter username and password for doing a
	 *              successful booking
	 */

	private void gotoLoginView() {
		// The origin flags pass to the login fragment so that it can return the user to the right
		// page after login.
		EZFacilityMindbodyLoginFragment eZFacilityMindbodyLoginFragment = new EZFacilityMindbodyLoginFragment(selectedEvent.getGymResultId(), "",
				isFromReservationPage, isFromSettingsPage, false, isFromFavoritesListPage, false);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		ft.add(R.id.mindbody_frame, eZFacilityMindbodyLoginFragment, "MindbodyLoginFragment");
		// Added rather than replaced and put on the back stack, so pressing back removes the login
		// and shows this page again.
		ft.addToBackStack("MindbodyLoginFragment").commit();

	}

	private void cancelClass() {
		GymConstants.key = CANCEL_CLASS;
		EZFacilityMindbodyCancelClassService mindbodyService = new EZFacilityMindbodyCancelClassService(mContext);
		if (mindbodyService.countObservers() > 0) {
			mindbodyService.deleteObservers();
		}
		// Cancel results go to cancelHandler; its CANCEL_CLASS branch checks both the key and the
		// CancelDetails type.
		mindbodyService.addObserver(cancelHandler);

		if (!eventId.equals("")) {
			mindbodyService.cancelClass(eventId, selectedEvent.getGymResultId());
		}

		if (selectedEvent != null && eventId.equals("")) {

			mindbodyService.cancelClass(selectedEvent.getCmsEventId(), selectedEvent.getGymResultId());
		}

	}

	/**
	 * @description backToSchedulePage
	 * 
	 *              This method will handle the navigation in between the login
	 *              schedule
	 */
	public void backToSchedulepage() {
		// The reservation-list flag is checked first, so it wins if several origin flags are true.
		// Each branch starts the origin page and then finishes the host activity.
		if (isFromReservationPage) {
			Intent intent = new Intent(mContext, MindbodyBaseActivity.class);
			intent.putExtra("isReservationList", true);
			mContext.startActivity(intent);
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
		} else if (isFromFavoritesListPage) {
			startActivity(new Intent(mContext, FavoritesEventListActivity.class));
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			startActivity(new Intent(mContext, SchedulesActivity.class));
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public void calendarFlurryData(String name) {
		Map<String, String> eventParams = new HashMap<String, String>();
		// The parameters always report "Schedule Screen" as the source, whichever page the user
		// came from.
		eventParams = new HashMap<String, String>();
		eventParams.put("ClassName", name);
		eventParams.put("from", "Schedule Screen");
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			eventParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Add to calendar", eventParams);

	}

	class MinbodyDescriptionHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {

			// Results that arrive after the fragment has left its activity are dropped, so views
			// and resources are never touched while detached.
			if (getActivity() != null && isAdded()) {

				if (data != null) {

					// The key is global, so whichever request was started last decides how this
					// result is read.
					if (GymConstants.key.equalsIgnoreCase(BOOK_DETAILS)) {
						if (data instanceof MindbodyBookingDetails) {

							mindbodyBookingDetails = (MindbodyBookingDetails) data;
							if (mindbodyBookingDetails.isErrorResponse) {
								createOKAlertAndGoBackToSchedules(mindbodyBookingDetails.errorTitle, mindbodyBookingDetails.errorMessage);
							} else {
								serverResponse(mindbodyBookingDetails);
							}

							// Clearing the key after handling keeps a later unrelated callback
							// from being processed again as details.
							GymConstants.key = "";
						}

					} else if (GymConstants.key.equalsIgnoreCase(CANCEL_CLASS) && data instanceof CancelDetails) {
						GymConstants.key = "";
						// On success the button goes back to Reserve (tag 0) before the alert
						// returns to the schedule.
						cancelDetails = (CancelDetails) data;
						if (!cancelDetails.isErrorResponse) {
							// Only the exact code "SUCCESS" counts; the button goes back to
							// Reserve, the status becomes "Reschedule", and the alert's Okay
							// returns to the schedule. An error response shows nothing.
							if (cancelDetails.status_code.equals("SUCCESS")) {
								reserveBtnText.setText(getResources().getString(R.string.mindbody_class_details_reserve));
								reserveBtnText.setTag(TAG_BOOK);
								isAfterCancel = true;
								updateEventStatus("Reschedule", currentCapacity);
								createOKAlertAndGoBackToSchedules(cancelDetails.status_code, getResources().getString(R.string.ezfacility_booking_canceled));
							} else {
								createAlert(ERROR, cancelDetails.Message);
							}
						}
					} else {
						// Reached for the booking key and for any other key, including one already
						// cleared to ""; the type check ensures only booking results are
						// processed.
						if (data instanceof MindbodyBookClass) {
							MindbodyBookClass bookingDetails = (MindbodyBookClass) data;
							if (!bookingDetails.isErrorResponse) {
								serverResponseBookClass(bookingDetails);
							} else {
								createAlert(bookingDetails.errorTitle, bookingDetails.errorMessage);
							}
						}
					}

				} else {
					// A null result from any request is treated as a server failure and leaves the
					// page.
					Toast.makeText(mContext, "Server error, please try again.", Toast.LENGTH_LONG).show();
					backToSchedulepage();
				}

			}
		}

	}

	class WaitListHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {

			if (getActivity() != null && isAdded()) {
				if (data != null) {
					if (data instanceof WaitListDetails) {
						WaitListDetails waitDetails = (WaitListDetails) data;
						// Removes the "class full" text from the displayed name, so "Yoga" plus
						// that suffix becomes "Yoga" in the toasts.
						String eventName = eventNameText.replace(getResources().getString(R.string.class_full), "");
						// Error responses are ignored here without any message, as is a key that
						// matches none of the three waitlist keys.
						if (!waitDetails.isErrorResponse) {
							if (GymConstants.key.equals(REMOVE_FROM_WAITLIST)) {
								processRemoveFromWaitListAPIResult(waitDetails, eventName);
							} else if (GymConstants.key.equals(ADD_TO_WAITLIST)) {
								processAddToWaitlistAPIResult(waitDetails, eventName);
							} else if (GymConstants.key.equals(GET_WAITLIST_PACKAGES)) {
								processGetWaitlistPackagesAPIResult(waitDetails, eventName);
							}

						}
					}
				}
			}
		}
	}

	private void checkUserAlreadylogin() {

		// A reserve URL on the event takes priority and opens in the browser. Otherwise a stored
		// token for the gym books directly, and without a token the login page opens.
		if (!TextUtils.isEmpty(selectedEvent.getReserve_Class())) {
			Utilities.openWebsiteInFullBrowser(selectedEvent.getReserve_Class(), mContext);
		}

		else if (!Preferences.getAuthToken(getActivity(), selectedEvent.getGymResultId()).equals("")) {

			bookClass();

		} else {

			gotoLoginView();
		}

	}

	private void serverResponse(MindbodyBookingDetails bookingDetails) {
		// The status checks run in order and only the first match acts. Not found falls back to
		// the local event if the event is still bookable under the gym config; otherwise it shows
		// the details without a reserve button.
		if (GymConstants.MINDBODY_NOT_FOUND.toString().trim().equalsIgnoreCase(bookingDetails.statusCode)) {
			if (EventUtils.isEventBookable(gymConfig, gymManager.getSelectedEvent())) {
				initializeViews(getSelectedEventDetails());
			} else {
				createAlert(ERROR, getString(R.string.ezfacility_class_no_longer_available_error));
				topLayout.setVisibility(View.VISIBLE);
				reserveBtnLayout.setVisibility(View.GONE);
				classDescriptionTitle.setVisibility(View.GONE);
				setOnClickListener();
			}

		} else if (GymConstants.CONNECTION_TIMOUT.trim().equalsIgnoreCase(bookingDetails.statusCode)) {
			Toast.makeText(mContext, getString(R.string.mindbody_message_connection_timout), Toast.LENGTH_SHORT).show();
			topLayout.setVisibility(View.VISIBLE);
			reserveBtnLayout.setVisibility(View.GONE);
			classDescriptionTitle.setVisibility(View.GONE);
			setOnClickListener();
		} else if (bookingDetails.statusMessage != null
				&& (bookingDetails.statusMessage.contains(getString(R.string.ezfacility_invalid_login)) || bookingDetails.statusMessage.contains("Login failed"))) {
			Preferences.clearEZFacilityUserFromPreference(selectedEvent.getGymResultId(), getActivity());
			Toast.makeText(getActivity(), bookingDetails.statusMessage, Toast.LENGTH_SHORT).show();
			loginPage();
		} else if (bookingDetails.statusMessage != null && bookingDetails.statusMessage.contains("Internal server error")) {
			Toast.makeText(mContext, bookingDetails.statusMessage, Toast.LENGTH_SHORT).show();
			backToSchedulepage();

		} else if (bookingDetails.statusMessage != null && bookingDetails.statusMessage.contains("Event not Found")) {
			createAlert(ERROR, getString(R.string.ezfacility_class_no_longer_available_error));
			topLayout.setVisibility(View.VISIBLE);
			reserveBtnLayout.setVisibility(View.GONE);
			classDescriptionTitle.setVisibility(View.GONE);
			setOnClickListener();
		} else {
			initializeViews(bookingDetails);
		}
	}

	/***************************************************************************************************
	 * Method Name - serverResponseBookClass Purpose- To check the package
	 * status code Input parameters Return Values- none
	 ***************************************************************************************************/
	private void serverResponseBookClass(MindbodyBookClass bookService) {

		// Codes are compared ignoring case: failure, success, payment and package each take their
		// own branch, and an unknown code ends in the session error alert.
		if (GymConstants.API_RESPONSE_FAILED.equalsIgnoreCase(bookService.statusCode)) {
			createAlert(ERROR, GymConstants.SESSION_ERROR);
		} else if (GymConstants.SUCCESS.equalsIgnoreCase(bookService.statusCode)) {
			goToSuccessView(eventNameText, eventDateText, spotsRemaining, isFromFavoritesListPage, false);
		} else if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(bookService.statusCode)) {
			goToPurchaseMessageView(eventNameText);
		} else if (GymConstants.PACKAGE_REQUIRED.equalsIgnoreCase(bookService.statusCode)) {
			// Purchase items exist only when a package can be bought; in that case the package
			// page takes over the booking.
			if (bookService.mindbodyPurchaseItems.size() != 0) {
				nextPackagePage(bookService);
			} else {
				// Clearing the static Book-it flag makes initializeViews show the details instead
				// of calling checkUserAlreadylogin again, which would send the same booking
				// request once more.
				isBookitButtonClicked = false;
				initializeViews(bookingDetails);
				topLayout.setVisibility(View.VISIBLE);
				tvTabToCall.setVisibility(View.VISIBLE);
				// Remaining spots are shown only for the slots button style or the location slot
				// feature, and never in member-assist mode.
				if ((gymConfig.getClassButtonStyle().equalsIgnoreCase("bookit_with_slots") || gymConfig.isLocationFeatureShowClassSlots()) && !isMemberAssist()) {
					textViewSpotsRemaining.setVisibility(android.view.View.VISIBLE);
				} else {
					textViewSpotsRemaining.setVisibility(android.view.View.GONE);
				}

				List<Phone> phones = selectedGym.getPhones();

				try {
					if (phones == null || GymConstants.ZERO == phones.size()) {
						phones = selectedGym.getPhones();
					}
				} catch (Exception e) {

					Crashlytics.log(Log.ERROR, "init Contact page readPhonesForGym", e.getMessage());
				}

				if (phones != null && phones.size() >= GymConstants.ZERO) {
					tvTabToCall.setText(getResources().getString(R.string.tab_to_call));
				} else {
					tvTabToCall.setText(getResources().getString(R.string.please_to_call));
				}

				// The back button becomes "add to calendar" and the reserve button turns into an
				// inert "no package remaining" label; setOnClickListener rebinds both with the new
				// labels and tags.
				goBack.setText(getResources().getString(R.string.add_to_calendar));
				reserveBtnText.setText(getResources().getString(R.string.no_package_remain));
				reserveBtnText.setTag(TAG_NO_CLICKABLE_ACTION);
				setOnClickListener();
			}

		} else {
			Utilities.getMindBodyErrorTitle(bookService.statusCode, mContext);
			createAlert(ERROR, GymConstants.SESSION_ERROR);
		}

	}

	/**
	 * login page
	 */

	private void loginPage() {
		// Opens a login fragment built with default arguments over the frame, on the back stack,
		// as a reaction to a failed login.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		EZFacilityMindbodyLoginFragment newFragment = new EZFacilityMindbodyLoginFragment();
		ft.add(R.id.mindbody_frame, newFragment, "EZFacilityMindbodyLoginFragment");
		ft.addToBackStack("EZFacilityMindbodyLoginFragment").commit();
		mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
	}

	/**
	 * @description nextPackagePage
	 * 
	 *              navigate the user to the immediate page to Create alert to
	 *              user for this event to get the packages inorder to complete
	 *              the booking This is getting called when there are
	 *              packages associted for this class
	 * 
	 */
	private void nextPackagePage(MindbodyBookClass bookservice) {

		// The booking result and the display strings go to the package page in a bundle, so it can
		// show the class summary and finish the purchase.
		Bundle bun = new Bundle();
		bun.putSerializable("bookClass", bookservice);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_NAME, eventNameText);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_START_DATE, eventDateText);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_REMAINING_SPOTS, spotsRemaining);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		EZFacilityMindBodyPackageDetails newFragment;
		// Picks the same event id as the requests do: the stored reservation id if set, else the
		// selected event's CMS id.
		if (!eventId.equals("")) {
			newFragment = new EZFacilityMindBodyPackageDetails(eventId, isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		} else if (selectedEvent != null && eventId.equals("")) {
			newFragment = new EZFacilityMindBodyPackageDetails(selectedEvent.getCmsEventId(), isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		} else {
			newFragment = new EZFacilityMindBodyPackageDetails(selectedEvent.getCmsEventId(), isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		}
		newFragment.setArguments(bun);
		ft.add(R.id.mindbody_frame, newFragment, "EZFacilityMindBodyPackageDetails");
		ft.addToBackStack("EZFacilityMindBodyPackageDetails").commit();

	}

	/***************************************************************************************************
	 * Method Name - goToWaitlistPackages Purpose- To navigate the waitlist
	 * packages page Input parameters WaitListDetails Return Values- none
	 ***************************************************************************************************/
	private void goToWaitlistPackages(WaitListDetails waitDetails) {
		Bundle bun = new Bundle();
		// The waitlist result is stored under "bookWaitListClass", not "bookClass", together with
		// the same display strings.
		bun.putSerializable("bookWaitListClass", waitDetails);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_NAME, eventNameText);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_START_DATE, eventDateText);
		bun.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_REMAINING_SPOTS, spotsRemaining);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		EZFacilityMindBodyPackageDetails newFragment;
		if (!eventId.equals("")) {
			newFragment = new EZFacilityMindBodyPackageDetails(eventId, isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		} else if (selectedEvent != null && eventId.equals("")) {
			newFragment = new EZFacilityMindBodyPackageDetails(selectedEvent.getCmsEventId(), isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		} else {
			newFragment = new EZFacilityMindBodyPackageDetails(selectedEvent.getCmsEventId(), isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		}
		newFragment.setArguments(bun);
		ft.add(R.id.mindbody_frame, newFragment, "EZFacilityMindBodyPackageDetails");
		ft.addToBackStack("EZFacilityMindBodyPackageDetails").commit();
	}

	/**
	 * Last cancel result, kept as a field by MinbodyDescriptionHandler.
	 */
	CancelDetails cancelDetails;
	/**
	 * Last details result; it is replaced on every details response.
	 */
	private MindbodyBookingDetails mindbodyBookingDetails;
	/**
	 * Created in onCreate and passed to shareEvent when the share button is used.
	 */
	private SocializeImplementation socializeAlert;
	/**
	 * Set only by the reservation-list constructor.
	 */
	private MindbodyReservationList mindbodyReservationList;

	/**
	 * Builds a modal alert whose only way out is the Okay button, which returns to the origin
	 * page.
	 */
	public AlertDialog createOKAlertAndGoBackToSchedules(String title, String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Touching outside, cancelling and the back and search keys are all blocked below, so the
		// user cannot stay on a page whose class was cancelled or could not be loaded.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Okay", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backToSchedulepage();
				alertDialog.dismiss();

			}
		});
		alertDialog.setCancelable(false);
		// The alert is shown only while the host activity is alive, because showing a dialog on a
		// finishing activity fails; it is still returned either way.
		if (mContext != null && !mContext.isFinishing()) {
			alertDialog.show();
		}
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning true consumes the back and search keys, so neither one closes the
				// dialog.
				return (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK);
			}
		});
		return alertDialog;
	}
}
