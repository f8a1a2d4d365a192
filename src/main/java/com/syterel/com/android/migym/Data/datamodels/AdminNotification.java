/*
 * Models a notification filled by Gson: the JSON key "alert" fills adminMessage and
 * "notificationSentDate" fills messageDate as a Long, which stays null when that key is absent.
 */
package com.syterel.com.android.migym.Data.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Notification model
 *
 */
public class AdminNotification {
    @SerializedName("alert")
    private String adminMessage;
    @SerializedName("notificationSentDate")
    private Long messageDate;
    /**
     * Has no annotation, so Gson maps it under the key gymId, and it stays "" when that key is
     * missing.
     */
    private String gymId = "";

    public String getAdminMessage() {
        return adminMessage;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public Long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Long date) {
        this.messageDate = date;
    }

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }


}
