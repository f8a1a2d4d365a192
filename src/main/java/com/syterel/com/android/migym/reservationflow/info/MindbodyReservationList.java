/*
 * Serializable bean for one class session in a listing: identity, times, booking and cancel
 * windows, capacity and the user's own booking state. Every field is read and written through
 * plain getters and setters with no validation or conversion.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.util.Date;

/**
 * Declares no serialVersionUID, so the serialization id is computed from the class structure.
 * Adding, removing or retyping a field makes previously serialized instances unreadable.
 */
public class MindbodyReservationList implements Serializable {

    /**
     * Most fields are package-private and can be touched directly from this package.
     * bookableStartDate and price are private and reachable only through their accessors.
     */
    String id;
    String imageURL;
    String title;
    String description;
    /**
     * Held as a Date, while the start and end times are plain strings. No accessor converts
     * between them.
     */
    Date date;
    String startTimeUTC;
    String endTimeUTC;
    boolean bookable;
    boolean cancellable;
    /**
     * Exposed under the names getEventId and setEventId.
     */
    String cmsEventId;
    /**
     * Both counts default to 0, and nothing checks that available stays at or below total.
     */
    int slotsTotal;
    int slotsAvailable;
    String gymResultId;
    int scopeId;
    String resourceName;
    String siteId;
    String siteName;
    boolean siteAllowsSelfRegistration;
    String type;
    /**
     * Exposed under the names getEventBookingStatus and setEventBookingStatus.
     */
    String myBookingStatus;
    String imageInfoFileName;
    String gymName;
    private String bookableStartDate;
    /**
     * The setters for this field and cancellableEndDate take parameters named as UTC limits, but
     * the strings are stored exactly as given.
     */
    String bookableEndDate;
    String cancellableEndDate;
    /**
     * Defaults to 0 when never set.
     */
    int myBookingID;
    /**
     * Defaults to false; its accessors are isHideFullSession and setHideFullSession.
     */
    boolean isHideFullSession = false;
    /**
     * Defaults to 0.00 until setPrice is called.
     */
    private double price = 0.00;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getEventId() {
        return cmsEventId;
    }

    public void setEventId(String cmsEventId) {
        this.cmsEventId = cmsEventId;
    }

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getSiteId() {
        return siteId;
    }


    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }


    public String getSiteName() {
        return siteName;
    }


    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }


    public boolean isSiteAllowsSelfRegistration() {
        return siteAllowsSelfRegistration;
    }


    public void setSiteAllowsSelfRegistration(boolean siteAllowsSelfRegistration) {
        this.siteAllowsSelfRegistration = siteAllowsSelfRegistration;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getStartTimeUTC() {
        return startTimeUTC;
    }


    public void setStartTimeUTC(String startTimeUTC) {
        this.startTimeUTC = startTimeUTC;
    }


    public Date getDate() {
        return date;
    }


    public void setDate(Date date) {
        this.date = date;
    }


    public String getEndTimeUTC() {
        return endTimeUTC;
    }


    public void setEndTimeUTC(String endTimeUTC) {
        this.endTimeUTC = endTimeUTC;
    }


    public String getImageInfoFileName() {
        return imageInfoFileName;
    }


    public void setImageInfoFileName(String imageInfoFileName) {
        this.imageInfoFileName = imageInfoFileName;
    }


    public boolean isBookable() {
        return bookable;
    }


    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }


    public int getSlotsTotal() {
        return slotsTotal;
    }


    public void setSlotsTotal(int slotsTotal) {
        this.slotsTotal = slotsTotal;
    }


    public int getSlotsAvailable() {
        return slotsAvailable;
    }


    public void setSlotsAvailable(int slotsAvailable) {
        this.slotsAvailable = slotsAvailable;
    }


    public String getEventBookingStatus() {
        return myBookingStatus;
    }


    public void setEventBookingStatus(String myBookingStatus) {
        this.myBookingStatus = myBookingStatus;
    }


    public int getScopeId() {
        return scopeId;
    }


    public void setScopeId(int scopeId) {
        this.scopeId = scopeId;
    }


    public String getResourceName() {
        return resourceName;
    }


    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }


    public int getMyBookingID() {
        return myBookingID;
    }


    public void setMyBookingID(int myBookingID) {
        this.myBookingID = myBookingID;
    }

    public String getBookableStartDate() {
        return bookableStartDate;
    }

    public void setBookableStartDate(String bookableStartDate) {
        this.bookableStartDate = bookableStartDate;
    }

    public String getBookableEndDate() {
        return bookableEndDate;
    }


    public void setBookableEndDate(String bookableUptoUTC) {
        this.bookableEndDate = bookableUptoUTC;
    }


    public String getCancellableEndDate() {
        return cancellableEndDate;
    }


    public void setCancellableEndDate(String cancellableUpToUTC) {
        this.cancellableEndDate = cancellableUpToUTC;
    }


    public boolean isCancellable() {
        return cancellable;
    }


    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isHideFullSession() {
        return isHideFullSession;
    }

    public void setHideFullSession(boolean isHideFullSession) {
        this.isHideFullSession = isHideFullSession;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

}
