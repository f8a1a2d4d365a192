/*
 * Shows the details of one scheduled class and runs booking, cancelling and waitlist actions for
 * it against remote services. On resume it either asks the booking-details service for fresh data,
 * when the gym has a non-empty auth token and the device is online, or draws the view from locally
 * held event details. Each action writes a tag into the shared static GymConstants.key, creates a
 * service and registers one of the two inner observers. That observer reads the key back to decide
 * what the incoming data means. Successful cancel and waitlist changes fetch the booking details
 * again so the screen redraws. The origin flags decide which screen the user returns to.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.ClickableTextView;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyCancelClassService;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyPackageDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.favorites.view.activities.FavoritesEventListActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.info.WaitListDetails;
import com.syterel.com.android.migym.reservationflow.service.AddToWaitListService;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookClassService;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookingDetailsService;
import com.syterel.com.android.migym.reservationflow.service.RemoveFromWaitListService;
import com.syterel.com.android.migym.reservationflow.service.WaitListPackagesService;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

/**
 * View fields such as reserveBtnText, the TAG_ constants and helpers such as updateEventStatus are
 * not declared here and come from MindbodyParentFragment.
 */
public class MindBodyClassDetailsFragment extends MindbodyParentFragment {

	/**
	 * Recreated on every onResume; receives booking-details, book-class and cancel-class results.
	 */
	private MinbodyDescriptionHandler descriptionHandler;
	/**
	 * Replaced by a new instance on every waitlist request.
	 */
	private WaitListHandler waitListHandler;
	private Gym gym;

	/**
	 * Origin flags. They choose the return screen in backScheduleScreen and are passed on to the
	 * login and package fragments.
	 */
	private boolean isFromFavoritesListPage = false;
	private boolean isFromSettingsPage = false;
	private boolean isBookitButtonClicked = false;
	private boolean isFromReservationPage = false;
	
	/**
	 * Values written into GymConstants.key before a request, so MinbodyDescriptionHandler can tell
	 * which reply it is getting.
	 */
	private static String BOOK_CLASS = "bookClass";
	private static String BOOK_DETAILS = "bookDetails";
	private static String CANCEL_CLASS = "cancelClass";
	private SocializeImplementation socializeAlert;
	
	/**
	 * Alert title used when a cancel reply is not a success.
	 */
	String ERROR = "Whoops!";
	/**
	 * Built in initializeViews and handed to the login, package and success screens. Both stay
	 * empty until booking details have been drawn.
	 */
	private String eventDateText = "";
	private String spotsRemaining = "";
	private MindbodyBookingDetails mindbodyBookingDetails;

	/**
	 * Parsed from the booking details, and 0 when the value is missing or empty.
	 */
	private int maxCapacity;
	private int currentCapacity;
	private Activity mContext;
	/**
	 * Set after a waitlist add or remove succeeds. The next initializeViews then turns the reserve
	 * button into a Done button tagged TAG_DONE, which leads back through backScheduleScreen.
	 */
	private boolean IS_WAITLIST_COMPLETED;

	/**
	 * Stores only the origin flags; the event itself is read from GymManager in onCreate.
	 */
	public MindBodyClassDetailsFragment (boolean isBookitButtonClicked, boolean isFromReservationPage, boolean isFromSettingsPage, boolean isFromFavoritesListPage) {
		this.isBookitButtonClicked = isBookitButtonClicked;
		this.isFromReservationPage = isFromReservationPage;
		this.isFromSettingsPage = isFromSettingsPage;
		this.isFromFavoritesListPage = isFromFavoritesListPage;

	}

	/**
	 * Builds an Event from a reservation-list entry and makes it GymManager's selected event, so
	 * onCreate reads the same event back. The UTC start time fills the start time, the start date
	 * and the stored start date.
	 */
	public MindBodyClassDetailsFragment (MindbodyReservationList mindbodyReservationList, boolean isFromReservationPage) {
		this.isFromReservationPage = isFromReservationPage;
		gymManager = GymManager.getInstance(mContext);
		Event event = new Event();
		event.setStartTime(mindbodyReservationList.getStartTimeUTC());
		event.setIsReservationList(isFromReservationPage);
		event.setCmsEventId(mindbodyReservationList.getEventId());
		event.setGymResultId(mindbodyReservationList.getGymResultId());
		event.setClassName(mindbodyReservationList.getTitle());
		event.setStartDate(mindbodyReservationList.getStartTimeUTC());
		event.setStartDateInDb(mindbodyReservationList.getStartTimeUTC());
		event.setEndDateInDb(mindbodyReservationList.getEndTimeUTC());
		event.setResourceName(mindbodyReservationList.getResourceName());
		event.setClassDescription(mindbodyReservationList.getDescription());
		event.setLocation(mindbodyReservationList.getSiteName());
		event.setIsBookable(mindbodyReservationList.isBookable());
		event.setCancellable(mindbodyReservationList.isCancellable());
		event.setPrice(mindbodyReservationList.getPrice());
		gymManager.setSelectedEvent(event);
		selectedEvent = gymManager.getSelectedEvent();
	}

	/**
	 * Leaves every origin flag false, so backScheduleScreen falls through to the schedules screen.
	 */
	public MindBodyClassDetailsFragment () {
	}

	/**
	 * Both attach overloads keep the host activity in mContext. This one casts, so a context that
	 * is not an Activity throws ClassCastException.
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = (Activity) context;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the origin flags and loaded texts across configuration
		// changes.
		this.setRetainInstance(true);
		super.init();
		GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
		// Reads the selected event back from GymManager. With the reservation-list constructor
		// this is the event it stored.
		selectedEvent = GymManager.getInstance(mContext).getSelectedEvent();
		socializeAlert = new SocializeImplementation(mContext,"");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is built, so onViewCreated is not called and none of the view
		// fields are bound.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.activity_mindbody_class_details_activity, container, false);		
		view.findViewById(R.id.mindbody_class_deatils_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		NetworkUtil.showAlertIfOffline(view.findViewById(R.id.main_layoutview), ((BaseSherlockActivity) getActivity()),-1,-1);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "MindBodyClassDetailsFragment";

		// The handler is created before any request is sent, so replies from requests started here
		// reach it.
		CheckConnectivity checkConnectivity  = new CheckConnectivity();
		Boolean isInternetConnected = checkConnectivity.checkNow(getActivity());
		descriptionHandler = new MinbodyDescriptionHandler();
				
		// Expects getAuthToken to return a non-null string. For example, a token of "" or an
		// offline device skips the network and draws getSelectedEventDetails() directly.
		if(!Preferences.getAuthToken(getActivity(),selectedEvent.getGymResultId()).equals("") && isInternetConnected) {
			getBookingDetails();
		} else {
			initializeViews(getSelectedEventDetails());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Stored in the parent's field so the parent's helpers work on this layout.
		currentPageView = view;
		
		this.setupClassDetailsTitle();

		//Association for bookingExplanation.xml view
		bookingExplanationText = (TextView) view.findViewById(R.id.text_booking_explanation);
		bookingExplanationText.setTextColor(appTextColor);
		goBack = (Button)view.findViewById(R.id.btn_mindbody_class_desc_goback);
		reserveBtnLayout = ((LinearLayout)view.findViewById(R.id.btn_mindbody_reserve));
		reserveBtnLayout.setBackgroundColor(Utilities.brandColor());
		reserveBtnText = ((TextView)view.findViewById(R.id.tv_mindbody_reserve));
		reserveBtnText.setTextColor(buttonTextColor);
		// The reserve button starts as a book action; checkUserAlreadylogin dispatches on this
		// tag.
		reserveBtnText.setTag(TAG_BOOK);

		informationTextView = (ClickableTextView)view.findViewById(R.id.tvWaitlist);
		informationTextView.setTextColor(appTextColor);
		reserveButtonIcon = ((ImageView)view.findViewById(R.id.iv_mindbody_reserve));
		reserveButtonIcon.setColorFilter(appTextColor);
		// The icon stays hidden here and again when the Done state is applied.
		reserveButtonIcon.setVisibility(View.GONE);

		textViewResourceName = (TextView)view.findViewById(R.id.dialog_class_details_resource);
		textViewResourceName.setTextColor(appTextColor);

		moreInfoButton = (Button)view.findViewById(R.id.btn_mindbody_class_desc_moreinfo);
		addToCalendarButton = (Button)view.findViewById(R.id.btn_mindbody_class_desc_add_to_cal);
		classNameFavoriteIcon =	 (ImageView) view.findViewById(R.id.imageview_classname_favorite);
		classNameFavoriteIcon.setColorFilter(iconTintColor);
		// Both favorite icons start unselected; their click handlers choose favorite or unfavorite
		// from the current tag.
		classNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);
		instructorNameFavoriteIcon = (ImageView) view.findViewById(R.id.imageview_instructorname_favorite);
		instructorNameFavoriteIcon.setColorFilter(iconTintColor);
		instructorNameFavoriteIcon.setTag(TAG_CURRENT_STATE_UNSELECTED);

		Utilities.setButtonBackground(moreInfoButton, mContext);
		Utilities.setButtonBackground(addToCalendarButton, mContext);
		Utilities.setButtonBackground(moreInfoButton, mContext);
		
		textViewClassDetails = (TextView) view.findViewById(R.id.text_class_deatils_class_desc);
		textViewInstructorName = (TextView) view.findViewById(R.id.text_class_deatils_instructor_name);
		textViewClassName = (TextView) view.findViewById(R.id.text_class_deatils_header);

		textViewInstructorBioName = (TextView) view.findViewById(R.id.dialog_class_details_biotitle);
		textViewInstructorBioName.setTextColor(appTextColor);
		textViewInstructorBioDescription = (TextView) view.findViewById(R.id.dialog_class_details_bio);
		textViewInstructorBioDescription.setTextColor(appTextColor);
		imageviewInstructor	= (ImageView) view.findViewById(R.id.instructor_image);
		imageViewPaidClassIndicator = (ImageView) view.findViewById(R.id.imageview_paid_class);

		textViewEventDate = (TextView)view.findViewById(R.id.text_event_duration_and_time);
		textViewEventDate.setTextColor(appTextColor);
		textViewClassFullWaitList = (TextView)view.findViewById(R.id.text_class_full_waitlist);
		textViewClassFullWaitList.setTextColor(appTextColor);

		textViewClassDetails.setTextColor(appTextColor);
		textViewSpotsRemaining = (TextView)view.findViewById(R.id.text_spots_remain);
		textViewSpotsRemaining.setTextColor(appTextColor);
		textViewInstructorName.setTextColor(appTextColor);
		textViewClassName.setTextColor(appTextColor);

		TextView textViewClassDeatilsHeader = (TextView) view.findViewById(R.id.text_class_deatils_class_header);
		textViewClassDeatilsHeader.setTextColor(appTextColor);
		Utilities.setButtonBackground(goBack, mContext);
		topLayout = (RelativeLayout)view.findViewById(R.id.mindbody_class_deatils_layout);
		// In the aggregate app the class header and reserve button are hidden and the listeners
		// are attached at once. Otherwise the details layout stays hidden until initializeViews
		// receives details with a current capacity, which shows it and attaches the listeners.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			(view.findViewById(R.id.text_class_deatils_class_header)).setVisibility(View.GONE);
			reserveBtnLayout.setVisibility(View.GONE);
			setOnClickListener();
		} else {
			topLayout.setVisibility(View.GONE);
		}
		
		// The parent's onViewCreated runs after every view field above is bound.
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The key must be set before the request, because the handler uses it to treat the reply as
	 * booking details. The reply goes either to an alert that leads back or to serverResponse.
	 */
	private void getBookingDetails() {
		GymConstants.key = BOOK_DETAILS;
		MindbodyBookingDetailsService mindbodyBookingDetailsService = new MindbodyBookingDetailsService(mContext);
		if(mindbodyBookingDetailsService.countObservers() > 0) {
			mindbodyBookingDetailsService.deleteObservers();
		}
		mindbodyBookingDetailsService.addObserver(descriptionHandler);
		mindbodyBookingDetailsService.getBookingDetails(selectedEvent.getCmsEventId(),selectedEvent.getGymResultId());
	}
	
	/**
	 * Does nothing when the details or their currentCapacity are null. For example,
	 * currentCapacity "3" and maxCapacity "20" give spotsRemaining as "3", the "of" string, "20",
	 * then the "spots left" string.
	 */
	private void initializeViews (MindbodyBookingDetails bookingDetails) {
		if (bookingDetails != null) {
			if(bookingDetails.currentCapacity != null) {
				topLayout.setVisibility(ViewGroup.VISIBLE);
				final String event_duration = " min";
				String mEventDuration = "";
				// The duration suffix is added only when the gym config enables class duration;
				// otherwise the duration text stays empty.
				if (gymConfig.isClassDurationEnabled()) {
					mEventDuration = Utilities.getEventDuration(bookingDetails.startDate, bookingDetails.endDate)+	event_duration;
				}
				// A non-numeric capacity string makes parseInt throw NumberFormatException; only
				// null and "" fall back to 0.
				currentCapacity = (bookingDetails.currentCapacity != null && !bookingDetails.currentCapacity.equals("")) ? Integer.parseInt(bookingDetails.currentCapacity) : 0;
				maxCapacity = (bookingDetails.maxCapacity != null && !bookingDetails.maxCapacity.equals("")) ? Integer.parseInt(bookingDetails.maxCapacity) : 0;
				eventNameText = bookingDetails.className;

				String time = Utilities.convertScheduleTimeToCurrentDeviceTimeFormat(selectedEvent.getStartTime().trim(), mContext);
				String date = Utilities.getStartDate(selectedEvent.getStartDate(), mContext);
				// Shaped as the date, a comma, the device-formatted start time, a space and the
				// event's time offset.
				eventDateText = date+", "+time+" "+selectedEvent.getTimeOffset();

				spotsRemaining =currentCapacity + getResources().getString(R.string.mindbody_class_details_of) + maxCapacity +getResources().getString(R.string.mindbody_class_details_spots_left);
				// The gym read here is the one shareButtonClicked later shares.
				gym = GymManager.getInstance(mContext).readSelectedGym(selectedEvent.getGymResultId());

				// The status is updated from the server's booking status and current count before
				// the title, buttons and text views are set up.
				updateEventStatus(bookingDetails.booking_status,currentCapacity);
				this.setupClassDetailsTitle();
				setupButtonViews(bookingDetails);
				this.setupBookableExplanationTextView(selectedEvent);
				this.setOnClickListener();
				this.setupClassDetailsView (bookingDetails);
				this.setupClassHeadingView(eventNameText, eventDateText, mEventDuration, selectedEvent, spotsRemaining, bookingDetails);
				this.setupFavoritesIconInClassHeadingView (selectedEvent, bookingDetails, iconTintColor);
				this.setupMoreInfoButton (selectedEvent);
				// Runs after setupButtonViews, so the Done state overrides whatever button it
				// configured.
				if(IS_WAITLIST_COMPLETED) {
					reserveButtonIcon.setVisibility(View.GONE);
					reserveBtnLayout.setVisibility(View.VISIBLE);
					reserveBtnText.setText(getResources().getString(R.string.done));
					reserveBtnText.setTag(TAG_DONE);
				}
			}
		}
	}


	/**
	 * Called from onViewCreated in the aggregate app and from every initializeViews. Each call
	 * replaces the previous listeners rather than adding more.
	 */
	private void setOnClickListener() {
		classNameFavoriteIcon.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utilities.internetOn(getActivity())) {
							// The tag holds one of the two favorite-state constants, stored as an
							// int and parsed back from its string form.
							int tag = Integer.valueOf(v.getTag().toString());

							// A tap on the class-name icon favorites or unfavorites the activity,
							// not the instructor.
							boolean isActivitySelected = true;
							boolean isInstructorSelected = false;

							// 111 marks an unselected favorite icon, 110 a selected one
							switch(tag) {

							case TAG_CURRENT_STATE_UNSELECTED:
								onFavoriteSelectedEvent(selectedEvent, isActivitySelected, isInstructorSelected);
								break;

							case TAG_CURRENT_STATE_SELECTED:
								onFavoriteUnselectedEvent(selectedEvent, isActivitySelected, isInstructorSelected);
								break;
							}
						}
					}
				});
		instructorNameFavoriteIcon.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utilities.internetOn(getActivity())) {
							int tag = Integer.valueOf(v.getTag().toString());

							// The instructor icon passes the opposite flags to the same two
							// helpers.
							boolean isActivitySelected = false;
							boolean isInstructorSelected = true;

							switch(tag) {

							case TAG_CURRENT_STATE_UNSELECTED:
								onFavoriteSelectedEvent(selectedEvent, isActivitySelected, isInstructorSelected);
								break;

							case TAG_CURRENT_STATE_SELECTED:
								onFavoriteUnselectedEvent(selectedEvent, isActivitySelected, isInstructorSelected);
								break;
							}
						}
					}
				});
		addToCalendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addToCalendar();
			}
		});
		moreInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Utilities.openWebsiteInFullBrowser(selectedEvent.getMore_Info(), mContext);
			}
		});

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backScheduleScreen();		
			}
		});
		reserveBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reserve actions run only when Utilities.internetOn reports a connection.
				if(Utilities.internetOn(getActivity()))
					checkUserAlreadylogin();
				
			}
		});
	}
	@Override
	protected void shareButtonClicked() {
		if(Utilities.internetOn(getActivity())) {
			super.shareButtonClicked();
			shareEvent(gym, socializeAlert);
		}
		
	}


	/**
	 * An event with its own reservation URL is booked in the browser and no service call is made.
	 * Otherwise the book-class service reports to descriptionHandler under the BOOK_CLASS key.
	 */
	private void bookClass() {
		if (!TextUtils.isEmpty(selectedEvent.getReserve_Class())) {
			Utilities.openWebsiteInFullBrowser(selectedEvent.getReserve_Class(), mContext);
		} else {
			GymConstants.key = BOOK_CLASS;
			MindbodyBookClassService bookClassService = new MindbodyBookClassService(mContext);
			if(bookClassService.countObservers() > 0)
				bookClassService.deleteObservers();
			bookClassService.addObserver(descriptionHandler);
			bookClassService.bookClass(selectedEvent.getCmsEventId(),selectedEvent.getGymResultId());
		}
	}
	
	/**
	 * The cancel reply is handled in MinbodyDescriptionHandler only while the key is still
	 * CANCEL_CLASS.
	 */
	private void cancelClass() {
		GymConstants.key = CANCEL_CLASS;
		EZFacilityMindbodyCancelClassService cancelClassService = new EZFacilityMindbodyCancelClassService(mContext);
		if(cancelClassService.countObservers() > 0)
			cancelClassService.deleteObservers();
		cancelClassService.addObserver(descriptionHandler);
		String itemID = selectedEvent.getCmsEventId();
		cancelClassService.cancelClass(itemID,selectedEvent.getGymResultId());
		
	}
	
	/**
	 * The aggregate app always opens the EZFacility login, whatever the button tag is. Otherwise
	 * the reserve button's tag picks the action, and an unknown tag does nothing.
	 */
	private void checkUserAlreadylogin() {
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
			gotoEZFacilityLoginView();
		else {
			int tag = Integer.valueOf(reserveBtnText.getTag().toString());
			switch(tag) {
			case TAG_BOOK:
				bookClass();
				break;
			case TAG_CANCEL_BOOKING:
				cancelClass();
				break;
				
			case TAG_ADD_TO_WAITLIST:
				getWaitLIstPackages();
				break;
			
			case TAG_LOGIN:
				gotoLoginView();
				break;
			case TAG_REMOVE_FROM_WAITLIST:
				removeFromWaitListAPI();
				break;
			case TAG_DONE:
				backScheduleScreen();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Each waitlist call creates a new WaitListHandler and sets its own key, which the handler
	 * uses to route the reply.
	 */
	private void getWaitLIstPackages () {
		GymConstants.key = GET_WAITLIST_PACKAGES;
		WaitListPackagesService waitListPackagesService = new WaitListPackagesService(mContext);
		if(waitListPackagesService.countObservers() > 0)
			waitListPackagesService.deleteObservers();
		waitListHandler = new WaitListHandler();
		waitListPackagesService.addObserver(waitListHandler);
		String itemID = selectedEvent.getCmsEventId();
		waitListPackagesService.getEZFacilityWaitlistPackages(itemID,selectedEvent.getGymResultId());
	}
	
	private void removeFromWaitListAPI () {
		GymConstants.key = REMOVE_FROM_WAITLIST;
		RemoveFromWaitListService removeFromWaitListService = new RemoveFromWaitListService(mContext);
		if(removeFromWaitListService.countObservers() > 0)
			removeFromWaitListService.deleteObservers();
		waitListHandler = new WaitListHandler();
		removeFromWaitListService.addObserver(waitListHandler);
		String itemID = selectedEvent.getCmsEventId();
		removeFromWaitListService.removeFromWaitList(itemID,selectedEvent.getGymResultId());
	}
	
	/**
	 * An empty packageID is sent when the server offered no waitlist packages.
	 */
	private void addToWaitListAPI (String packageID) {
		GymConstants.key = ADD_TO_WAITLIST;
		AddToWaitListService addToWaitListService = new AddToWaitListService(mContext);
		if(addToWaitListService.countObservers() > 0)
			addToWaitListService.deleteObservers();
		waitListHandler = new WaitListHandler();
		addToWaitListService.addObserver(waitListHandler);
		String itemID = selectedEvent.getCmsEventId();
		addToWaitListService.addToWaitList(itemID, packageID,selectedEvent.getGymResultId());
	}
	
	/**
	 * If payment is required, the purchase message is shown. If the package list is non-empty, the
	 * package picker opens. If the list is empty, the class is waitlisted directly with no
	 * package. If the list is null, a toast shows the server message, or "failed" when there is
	 * none.
	 */
	private void processGetWaitlistPackagesAPIResult(WaitListDetails waitListDetails, String eventName){
		if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(waitListDetails.status_code))
			goToPurchaseMessageView(eventNameText);
		else {
			if((waitListDetails.waitlistPackages != null)){
				if (waitListDetails.waitlistPackages.size() > 0)
					goToWaitlistPackages (waitListDetails);
				else 
					addToWaitListAPI ("");
			}
			else {
				String error_message = "failed";
				if (waitListDetails.status_message != null && !waitListDetails.status_message.equals(""))
					error_message = waitListDetails.status_message;

				Toast.makeText(mContext,error_message , Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The package screen is added over this fragment in mindbody_frame and placed on the back
	 * stack, so Back returns here. It receives the waitlist details and the three display texts.
	 */
	private void goToWaitlistPackages (WaitListDetails waitListDetails) {
		Bundle args = new Bundle();
		args.putSerializable("bookWaitListClass",waitListDetails);
		args.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_NAME, eventNameText);
		args.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_START_DATE, eventDateText);
		args.putString(EZFacilityMindBodyPackageDetails.BUNDLE_EVENT_REMAINING_SPOTS, spotsRemaining);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		EZFacilityMindBodyPackageDetails maindbodyPackages = new EZFacilityMindBodyPackageDetails(selectedEvent.getCmsEventId(), isFromReservationPage, isBookitButtonClicked, isFromFavoritesListPage);
		maindbodyPackages.setArguments(args);
		ft.add(R.id.mindbody_frame, maindbodyPackages,"EZFacilityMindBodyPackageDetails");
		ft.addToBackStack("EZFacilityMindBodyPackageDetails").commit();
	}
	
	/**
	 * On success the status becomes WAITLISTED, and "{1}" in the success string is replaced by the
	 * event name. For example, "{1} added" with name "Yoga" gives "Yoga added". The Done flag is
	 * set and the details are fetched again so the view redraws.
	 */
	private void processAddToWaitlistAPIResult(WaitListDetails waitListDetails , String eventName) {
		if (GymConstants.SUCCESS.equalsIgnoreCase(waitListDetails.status_code)) {
			updateEventStatus("WAITLISTED",currentCapacity);
			Toast.makeText(mContext,getResources().getString(R.string.succesfully_added_to_waitlist).replace("{1}", eventName), Toast.LENGTH_SHORT).show();
			IS_WAITLIST_COMPLETED = true;
			getBookingDetails();
		} else {
			// A non-empty server message takes the place of the localized failure text.
			String error_message = getResources().getString(R.string.failed_to_add_to_waitlist).replace("{1}", eventName);
			if(waitListDetails.status_message != null && !waitListDetails.status_message.equals(""))
				error_message = waitListDetails.status_message;
			Toast.makeText(mContext,error_message , Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Mirrors the add result: on success the status becomes WAITLIST_AVAILABLE, the Done flag is
	 * set and the details are fetched again.
	 */
	private void processRemoveFromWaitListAPIResult(WaitListDetails waitListDetails , String eventName) {
		if (GymConstants.SUCCESS.equalsIgnoreCase(waitListDetails.status_code)) {
			Toast.makeText(mContext,getResources().getString(R.string.succesfully_removed_from_waitlist).replace("{1}", eventName), Toast.LENGTH_SHORT).show();
			updateEventStatus("WAITLIST_AVAILABLE",currentCapacity);
			IS_WAITLIST_COMPLETED = true;
			getBookingDetails();
		} else {
			String error_message = getResources().getString(R.string.failed_to_remove_from_waitlist).replace("{1}", eventName);
			if(waitListDetails.status_message != null && !waitListDetails.status_message.equals(""))
				error_message = waitListDetails.status_message;
			Toast.makeText(mContext,error_message , Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The login fragment slides in over this one in mindbody_frame and goes on the back stack
	 * under the same tag name it is added with.
	 */
	private void gotoLoginView() {
		MindbodyLoginFragment mindbodyLoginFragment = new MindbodyLoginFragment(selectedEvent.getGymResultId(), eventNameText,eventDateText,spotsRemaining,isFromSettingsPage, isBookitButtonClicked, isFromReservationPage,isFromFavoritesListPage);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		transaction.add(R.id.mindbody_frame, mindbodyLoginFragment,"MindbodyLoginFragment");
		transaction.addToBackStack("MindbodyLoginFragment").commit();
	}
	
	/**
	 * The EZFacility login receives only the gym id and the three display texts, not the origin
	 * flags.
	 */
	private void gotoEZFacilityLoginView() {
		EZFacilityMindbodyLoginFragment mindbodyLoginFragment = new EZFacilityMindbodyLoginFragment(selectedEvent.getGymResultId(), eventNameText,eventDateText,spotsRemaining);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		transaction.add(R.id.mindbody_frame, mindbodyLoginFragment,"MindbodyLoginFragment");
		transaction.addToBackStack("MindbodyLoginFragment").commit();
	}
	
	
	/**
	 * Ignores replies once the fragment is detached or the data is null. Details and cancel
	 * replies are matched by the key, while a book-class reply is recognised by its type alone. On
	 * a BOOK_DETAILS key the key is cleared only if the data really is MindbodyBookingDetails.
	 */
	class MinbodyDescriptionHandler implements Observer{

		@Override
		public void update(Observable observable, Object data) {

			if(getActivity() == null || !isAdded())
				return;

			if(data == null)
				return;

			if(GymConstants.key.equalsIgnoreCase(BOOK_DETAILS)) {
				if(data instanceof MindbodyBookingDetails) {
					// Kept in a field; an error response shows an alert whose only button leads
					// back to the previous screen.
					mindbodyBookingDetails = (MindbodyBookingDetails)data;
					if(mindbodyBookingDetails.isErrorResponse)
						createOKAlertAndGoBackToSchedules(mindbodyBookingDetails.errorTitle,mindbodyBookingDetails.errorMessage);
					else
						serverResponse(mindbodyBookingDetails);
					// Clearing the key stops later callbacks from being read as booking details.
					GymConstants.key = "";
				}
			} else if(GymConstants.key.equalsIgnoreCase(CANCEL_CLASS) && data instanceof CancelDetails) {
				// The key is cleared before handling, so later callbacks are not treated as cancel
				// results.
				GymConstants.key = "";
				CancelDetails cancelDetails = (CancelDetails)data;
				if(!cancelDetails.isErrorResponse) {
					// Compared with the literal "SUCCESS". A success resets the button to a book
					// action, fetches the details again and shows an alert titled with the status
					// code.
					if(cancelDetails.status_code.equals("SUCCESS")) {
						reserveBtnText.setText(getResources().getString(R.string.mindbody_class_details_reserve));
						reserveBtnText.setTag(TAG_BOOK);
						getBookingDetails();
						updateEventStatus("Reschedule",currentCapacity);
						String booking_cancellation = getResources().getString(R.string.ezfacility_booking_canceled);
						createAlert(cancelDetails.status_code,booking_cancellation);
					} else {
						// Error responses to a cancel show nothing; only a non-success status
						// reaches this alert.
						createAlert(ERROR,cancelDetails.Message);	
					}
				}
			} else if(data instanceof MindbodyBookClass) {
				MindbodyBookClass bookClass = (MindbodyBookClass)data;
				if(!bookClass.isErrorResponse)
					serverResponseBookClass(bookClass);
				else
					createAlert(bookClass.errorTitle,bookClass.errorMessage);
			}
		}
	}
	
	/**
	 * A success opens the success view with the stored texts. Payment required opens the purchase
	 * message with the date text shown on screen. Any other status shows the booking error title
	 * with the server's message.
	 */
	private void serverResponseBookClass(MindbodyBookClass bookClass) {
		if(GymConstants.SUCCESS.equalsIgnoreCase(bookClass.statusCode)){
			goToSuccessView(eventNameText,eventDateText,spotsRemaining,isFromFavoritesListPage,false);
		} else if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(bookClass.statusCode)) {
			goToPurchaseMessageView(textViewEventDate.getText().toString());
		} else {
			Utilities.getMindBodyErrorTitle(bookClass.statusCode,mContext);
			String messageTitle = getResources().getString(R.string.booking_error_title);
			createAlert(messageTitle,bookClass.statusMessage);
		}
	}


	
	/**
	 * Waitlist replies marked as errors are dropped silently. Others are routed by the key set in
	 * the request method, and a key that matches none of the three leaves the reply unused.
	 */
	class WaitListHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {

			if(getActivity() == null || !isAdded())
				return;

			if(data == null)
				return;

			if(data instanceof WaitListDetails) {
				WaitListDetails waitListDetails = (WaitListDetails)data;
				// Removes the "class full" string from the event name, so toasts show only the
				// class name, for example "Yoga" rather than the name with that marker appended.
				String eventName = eventNameText.replace(getResources().getString(R.string.class_full), "");
				if(!waitListDetails.isErrorResponse) {
					if (GymConstants.key.equals(REMOVE_FROM_WAITLIST))
						processRemoveFromWaitListAPIResult (waitListDetails, eventName);
					else if (GymConstants.key.equals(ADD_TO_WAITLIST))
						processAddToWaitlistAPIResult (waitListDetails, eventName);
					else if(GymConstants.key.equals(GET_WAITLIST_PACKAGES))
						processGetWaitlistPackagesAPIResult(waitListDetails, eventName);
				}
			}
		}
	}

	/**
	 * A not-found or timeout status shows an alert titled with the status code and leaves the view
	 * undrawn; any other status draws it.
	 */
	private void serverResponse(MindbodyBookingDetails bookingDetails){

	
		if (GymConstants.MINDBODY_NOT_FOUND.toString().trim().equalsIgnoreCase(bookingDetails.statusCode) || GymConstants.CONNECTION_TIMOUT.trim().equalsIgnoreCase(bookingDetails.statusCode)){
			createAlert(bookingDetails.statusCode,bookingDetails.statusMessage);
		}else
			initializeViews(bookingDetails);
	}

	/**
	 * Clears the selected event, then picks the target in order: the reservation list, then
	 * favorites, then schedules. The host activity is finished in each case, so the details screen
	 * does not stay under the new one.
	 */
	public void backScheduleScreen() {
		gymManager.setSelectedEvent(null);
		// redirection to appropriate screen
		if (isFromReservationPage) {
			Intent intent = new Intent(mContext, MindbodyBaseActivity.class);
			// The extra asks MindbodyBaseActivity to open on the reservation list.
			intent.putExtra("isReservationList", true);
			mContext.startActivity(intent);
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
		} else if (isFromFavoritesListPage) {
			Intent favoritesIntent = new Intent(mContext, FavoritesEventListActivity.class);
			startActivity(favoritesIntent);
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			Intent scheculesIntent = new Intent(mContext, SchedulesActivity.class);
			startActivity(scheculesIntent);
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		}

	/**
	 * A modal alert that touches outside cannot close. Its Okay button leaves through
	 * backScheduleScreen. It is shown only while the activity is alive, but it is returned either
	 * way.
	 */
	public AlertDialog createOKAlertAndGoBackToSchedules(String alertTitle,String alertMessage)  {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Okay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				backScheduleScreen();
				alertDialog.dismiss();
			}
		});
		alertDialog.setCancelable(false);
		if(mContext != null && !mContext.isFinishing())
			alertDialog.show();
		// Consuming the search and back keys leaves the Okay button as the only way to close the
		// dialog.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		return alertDialog;
	}
}
