/*
 * Holds one scheduled class or event, mostly as string fields with getters and setters, including
 * separate display and stored forms of the start, end, booking-window and cancellation dates. A
 * shared static formatter turns stored strings into Date objects on demand and returns null when a
 * string is missing or does not match. startDate and endDate are parsed directly, while the
 * bookable and cancellable dates are parsed only from their InDb fields. Booking fields such as
 * capacity, slot counts and booking status sit beside display flags like isSelected and
 * addToCalendarViewShowing. The object is Serializable, and the static formatter is not part of
 * its serialized state.
 */
package com.syterel.com.android.migym.Data.datamodels;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model class holding events information
 *
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The pattern is yyyy-MM-dd HH:mm in the device's default locale; because it is static, one
	 * instance serves every Event and is skipped by serialization.
	 */
	static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * startTime, endTime and the other strings here are stored as given and never parsed by this
	 * class.
	 */
	private String gymResultId, dayOfWeek, fieldName, className, subcategoryName, startTime, endTime, location;
	private String addressLocation, class_Video_URL, more_Info, reserve_Class,
			instructorPhone;

	/**
	 * Starts as "" rather than null, so it can be tested or shown without a null check until a
	 * setter passes null.
	 */
	private String instructorName = "";
	private boolean isReservationList = false;
	private boolean isHideFullSession = false;
	private boolean childcareAvailable;
	/**
	 * Held exactly as set; getStartingDate and getEndingDate do not read it.
	 */
	private Date date;
	private String startDate;
	private String endDate;
	/**
	 * These InDb strings are only stored and returned; the start and end Date getters parse
	 * startDate and endDate instead.
	 */
	private String endDateInDb, startDateInDb;
	private String categoryName;
	/**
	 * Public and mutable, so callers set it directly, and it is serialized along with the rest of
	 * the state.
	 */
	public boolean isSelected;
	private String classDescription;
	private String eventDescId, cmsEventId;
	private String club_name, instructorDescription;
	private String resourceName = "";
	/**
	 * Stays 0 until setPrice is called; as a double it can hold fractional amounts, unlike the int
	 * classCoast.
	 */
	private double price = 0;
	private String siteId, timezoneShort, timezoneID, imageURL, imageInfoFileName;
	private boolean siteAllowsSelfRegistration;
	private boolean isBookable;
	/**
	 * Defaults to 1, not 0, so an event with no slot data reports one open slot.
	 */
	private int slotsAvailable = 1;
	/**
	 * Only bookableStartDateInDb is parsed, by getBookableStartingDate; the plain date and time
	 * strings are just stored and returned.
	 */
	private String bookableStartDate, bookableStartTime, bookableStartDateInDb;

	private String bookableEndDate, bookableEndTime, bookableEndDateInDb, cancellableEndDate, cancellableEndTime,
			cancellableEndDateInDb;

	private int classDescriptionID, classCoast, myBookingID, scopeID;
	private boolean bringAFriend;

	// Booking state
	private boolean booked = false;
	/**
	 * Both start at 0, and nothing here checks that the current capacity stays within the maximum.
	 */
	private int currentCapacity = 0, maxCapacity = 0;
	private int slotsTotal;
	private String myBookingStatus = "";
	/**
	 * eventAvailableNow starts true, while cancellable starts false.
	 */
	private boolean eventAvailableNow = true, cancellable;
	/**
	 * False by default; only its setter changes it.
	 */
	private boolean addToCalendarViewShowing = false;
	// Instructor bio
	private boolean isInstructorBioExist = false;
	private String instructorPictureURL;
	/**
	 * Empty by default, stored as text, and not applied to any date this class parses.
	 */
	private String timeOffset = "";

	public boolean isReservationList() {
		return isReservationList;
	}

	public void setIsReservationList(boolean isReservationList) {
		this.isReservationList = isReservationList;
	}

	public String getClubName() {
		return club_name;
	}

	public void setClubName(String clubName) {
		this.club_name = clubName;
	}

	public String getStartDateInDb() {
		return startDateInDb;
	}

	public void setStartDateInDb(String date) {
		this.startDateInDb = date;
	}

	public String getEndDateInDb() {
		return endDateInDb;
	}

	public void setEndDateInDb(String date) {
		this.endDateInDb = date;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getGymResultId() {
		return gymResultId;
	}

	public void setGymResultId(String gymReSultId) {
		this.gymResultId = gymReSultId;
	}

	public String getSubcategoryName() {
		return subcategoryName;
	}

	public void setSubcategoryName(String subcategoryName) {
		this.subcategoryName = subcategoryName;
	}

	public String getReserve_Class() {
		return reserve_Class;
	}

	public void setReserve_Class(String reserve_Class) {
		this.reserve_Class = reserve_Class;
	}

	public String getMore_Info() {
		return more_Info;
	}

	public void setMore_Info(String more_Info) {
		this.more_Info = more_Info;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The parameter is called instructorName, but it sets fieldName; the instructorName field
	 * changes only through setInstructorName.
	 */
	public void setFieldName(String instructorName) {
		this.fieldName = instructorName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInstructorDescription() {
		return instructorDescription;
	}

	public void setInstructorDescription(String instructorDescription) {
		this.instructorDescription = instructorDescription;
	}

	public String getInstructorPhone() {
		return instructorPhone;
	}

	public void setInstructorPhone(String phone) {
		instructorPhone = phone;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getClassDescription() {
		return classDescription;
	}

	public void setClassDescription(String classDescription) {

		this.classDescription = classDescription;
	}

	public String getStartDate() {
		return this.startDate;
	}

	/**
	 * Parses startDate, not startDateInDb, so startDate must hold the yyyy-MM-dd HH:mm form or
	 * this returns null.
	 */
	public Date getStartingDate() {
		return getDateFromDateString(this.startDate);
	}

	public void setStartDate(String date) {
		this.startDate = date;
	}

	public String getEndDate() {
		return this.endDate;
	}

	/**
	 * Parses endDate in the same way and returns null when it is missing or does not match.
	 */
	public Date getEndingDate() {
		return getDateFromDateString(this.endDate);
	}

	public void setEndDate(String date) {
		this.endDate = date;
	}

	public String getEventDescId() {
		return eventDescId;
	}

	public void setEventDescId(String eventDescId) {
		this.eventDescId = eventDescId;
	}

	public String getCmsEventId() {
		return cmsEventId;
	}

	public void setCmsEventId(String cmsEventId) {
		this.cmsEventId = cmsEventId;
	}

	public boolean isChildcareAvailable() {
		return childcareAvailable;
	}

	public void setChildcareAvailable(boolean childcareAvailable) {
		this.childcareAvailable = childcareAvailable;
	}

	public boolean isBookable() {
		return isBookable;
	}

	public void setIsBookable(boolean bookable) {
		this.isBookable = bookable;
	}

	public int getSlotsAvailable() {
		return slotsAvailable;
	}

	public void setSlotsAvailable(int slotsAvailable) {
		this.slotsAvailable = slotsAvailable;
	}

	public boolean isHideFullSession() {
		return isHideFullSession;
	}

	public void setHideFullSession(boolean isHideFullSession) {
		this.isHideFullSession = isHideFullSession;
	}

	/**
	 * Null, empty or malformed input gives null rather than an exception, so every caller must
	 * null-check the result.
	 */
	public static Date getDateFromDateString(String dateString) {
		Date date = null;
		try {
			// DateFormat.parse reads from the start of the string and ignores trailing text, so a
			// value with seconds appended still parses to the minute; a null argument throws and
			// lands in the catch.
			date = formatter.parse(dateString);

		} catch (Exception e) {
			// possible exception. Nowhere to go

		}
		return date;
	}

	public void setBookableStartDateInDb(String date) {
		this.bookableStartDateInDb = date;
	}

	public String getBookableStartDateInDb() {
		return bookableStartDateInDb;
	}

	/**
	 * Reads the InDb field, not bookableStartDate.
	 */
	public Date getBookableStartingDate() {
		return getDateFromDateString(this.bookableStartDateInDb);
	}

	public void setBookableStartDate(String date) {
		this.bookableStartDate = date;
	}

	public String getBookableStartDate() {
		return this.bookableStartDate;
	}

	public void setBookableStartTime(String date) {
		this.bookableStartTime = date;
	}

	public String getBookableStartTime() {
		return this.bookableStartTime;
	}

	public void setBookableEndDateInDb(String date) {
		this.bookableEndDateInDb = date;
	}

	/**
	 * Reads bookableEndDateInDb; bookableEndDate and bookableEndTime are never parsed.
	 */
	public Date getBookableEndingDate() {
		return getDateFromDateString(this.bookableEndDateInDb);
	}

	public String getBookableEndDateInDb() {
		return bookableEndDateInDb;
	}

	public void setBookableEndDate(String date) {
		this.bookableEndDate = date;
	}

	public String getBookableEndDate() {
		return this.bookableEndDate;
	}

	public void setBookableEndTime(String date) {
		this.bookableEndTime = date;
	}

	public String getBookableEndTime() {
		return this.bookableEndTime;
	}
	
	// Cancellable End Date Time Functions
	public void setCancellableEndDateInDb(String date) {
		this.cancellableEndDateInDb = date;
	}

	/**
	 * Reads cancellableEndDateInDb; cancellableEndDate and cancellableEndTime are only stored and
	 * returned.
	 */
	public Date getCancellableEndingDate() {
		return getDateFromDateString(this.cancellableEndDateInDb);
	}

	public String getCancellableEndDateInDb() {
		return cancellableEndDateInDb;
	}

	public void setCancellableEndDate(String date) {
		this.cancellableEndDate = date;
	}

	public String getCancellableEndDate() {
		return this.cancellableEndDate;
	}

	public void setCancellableEndTime(String date) {
		this.cancellableEndTime = date;
	}

	public String getCancellableEndTime() {
		return this.cancellableEndTime;
	}

	public void setBooked(boolean booked) {
		this.booked = booked;
	}

	public boolean isBooked() {
		return booked;
	}

	public void setCurrentCapacity(int capacity) {
		this.currentCapacity = capacity;
	}

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public int getCurrentCapacity() {
		return currentCapacity;
	}

	public void setMaxCapacity(int capacity) {
		this.maxCapacity = capacity;
	}

	/**
	 * Returns myBookingStatus, which starts as "" rather than null.
	 */
	public String getEventBookingStatus() {
		return myBookingStatus;
	}

	public void setEventBookingStatus(String status) {
		this.myBookingStatus = status;
	}

	public boolean isEventAvailableNow() {
		return eventAvailableNow;
	}

	public void setIsEventAvailableNow(boolean isEventAvailable) {
		this.eventAvailableNow = isEventAvailable;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public void setSiteAllowsSelfRegistration(boolean siteAllow) {
		this.siteAllowsSelfRegistration = siteAllow;
	}

	public boolean isSiteAllowsSelfRegistration() {
		return siteAllowsSelfRegistration;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return this.imageURL;
	}

	public void setImageInfoFileName(String imageInfoFileName) {
		this.imageInfoFileName = imageInfoFileName;
	}

	public String getImageInfoFileName() {
		return this.imageInfoFileName;
	}

	public void setSlotsTotal(int slotsTotal) {
		this.slotsTotal = slotsTotal;
	}

	public int getSlotsTotal() {
		return slotsTotal;
	}

	public void setScopeID(int scopeID) {
		this.scopeID = scopeID;
	}

	public int getScopeID() {
		return scopeID;
	}

	public void setMyBookingID(int myBookingID) {
		this.myBookingID = myBookingID;
	}

	public int getMyBookingID() {
		return myBookingID;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public void setTimezoneID(String timezoneID) {
		this.timezoneID = timezoneID;
	}

	public String getTimezoneID() {
		return this.timezoneID;
	}

	public void setTimezoneShort(String timezoneShort) {
		this.timezoneShort = timezoneShort;
	}

	public String getTimezoneShort() {
		return this.timezoneShort;
	}

	public void setClassDescriptionID(int classDescriptionID) {
		this.classDescriptionID = classDescriptionID;
	}

	public int getClassDescriptionID() {
		return classDescriptionID;
	}

	public void setClassCoast(int classCoast) {
		this.classCoast = classCoast;
	}

	public int getClassCoast() {
		return classCoast;
	}

	public void setBringAFriend(boolean bringAFriend) {
		this.bringAFriend = bringAFriend;
	}

	public boolean isBringAFriend() {
		return bringAFriend;
	}

	public void setInstructorPictureURL(String instructorPictureURL) {
		this.instructorPictureURL = instructorPictureURL;
	}

	public String getInstructorPictureURL() {
		return this.instructorPictureURL;
	}

	public void setAddressLocation(String addressLocation) {
		this.addressLocation = addressLocation;
	}

	public String getAddressLocation() {
		return this.addressLocation;
	}

	public void setClass_Video_URL(String class_Video_URL) {
		this.class_Video_URL = class_Video_URL;
	}

	public String getClass_Video_URL() {
		return class_Video_URL;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setInstructorName(String instructor_name) {
		this.instructorName = instructor_name;
	}

	public String getInstructorName() {
		return instructorName;
	}

	public void setIsInstructorBioExist(boolean isInstructorBioExist) {
		this.isInstructorBioExist = isInstructorBioExist;
	}

	public boolean isInstructorBioExist() {
		return isInstructorBioExist;
	}

	public void setAddToCalendarViewShowing(boolean flag) {
		this.addToCalendarViewShowing = flag;
	}

	public boolean isAddToCalendarViewShowing() {
		return addToCalendarViewShowing;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		// Trims surrounding spaces and maps null to "", e.g. "  Yoga " returns "Yoga", while the
		// field keeps its raw value.
		return (this.categoryName!=null?this.categoryName.trim(): "");
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return this.price;
	}
	

}
