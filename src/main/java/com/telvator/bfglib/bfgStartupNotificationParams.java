/*
 * Holds one startup notification message as Gson maps it from JSON. Each field is bound to the key
 * named in its SerializedName annotation and marked Expose, so it is still handled when Gson is
 * set to skip unexposed fields. Values are kept exactly as received, with no validation or date
 * parsing, and are read through plain getters and setters. toString renders a multi-line summary
 * of most fields.
 */
package com.telvator.bfglib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class bfgStartupNotificationParams {

    /**
     * Because messageId and showOnce are ints, they read 0 when their key is missing from the
     * JSON, while the String fields stay null.
     */
    @SerializedName("messageId")
    @Expose
    private int  messageId;

    @SerializedName("name")
    @Expose
    private String  name;

    @SerializedName("title")
    @Expose
    private String  title;

    @SerializedName("message")
    @Expose
    private String  message;

    @SerializedName("cancelButtonTitle")
    @Expose
    private String  cancelButtonTitle;

    @SerializedName("otherButtonTitle")
    @Expose
    private String  otherButtonTitle;

    /**
     * The link and its type pass through as raw strings; nothing here checks or interprets them.
     */
    @SerializedName("otherButtonLink")
    @Expose
    private String  otherButtonLink;

    @SerializedName("otherButtonLinkType")
    @Expose
    private String  otherButtonLinkType;

    /**
     * The three timestamps are stored as strings in whatever format the JSON carries, so callers
     * must parse them before comparing.
     */
    @SerializedName("startDateTime")
    @Expose
    private String  startDateTime;

    @SerializedName("endDateTime")
    @Expose
    private String  endDateTime;

    @SerializedName("lastModifiedDateTime")
    @Expose
    private String  lastModifiedDateTime;

    @SerializedName("language")
    @Expose
    private String  language;

    /**
     * Kept as an int, so a JSON true or false here makes Gson fail to map the object.
     */
    @SerializedName("showOnce")
    @Expose
    private int showOnce;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancelButtonTitle() {
        return cancelButtonTitle;
    }

    public void setCancelButtonTitle(String cancelButtonTitle) {
        this.cancelButtonTitle = cancelButtonTitle;
    }

    public String getOtherButtonTitle() {
        return otherButtonTitle;
    }

    public void setOtherButtonTitle(String otherButtonTitle) {
        this.otherButtonTitle = otherButtonTitle;
    }

    public String getOtherButtonLink() {
        return otherButtonLink;
    }

    public void setOtherButtonLink(String otherButtonLink) {
        this.otherButtonLink = otherButtonLink;
    }

    public String getOtherButtonLinkType() {
        return otherButtonLinkType;
    }

    public void setOtherButtonLinkType(String otherButtonLinkType) {
        this.otherButtonLinkType = otherButtonLinkType;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getShowOnce() {
        return showOnce;
    }

    public void setShowOnce(int showOnce) {
        this.showOnce = showOnce;
    }

    /**
     * Lists id, name, title, message, language, the three dates and showOnce, each in brackets on
     * its own line. The button fields are left out, and a null field prints as null.
     */
    @Override
    public String toString() {

        String strReturn ="Notificaton Info" + System.lineSeparator();

        strReturn += "Id: [" + getMessageId() + "]" + System.lineSeparator();
        strReturn += "Name: [" + getName() + "]" + System.lineSeparator();
        strReturn += ("Title: [" + getTitle() + "]") + System.lineSeparator();
        strReturn += ("Message: [" + getMessage() + "]") + System.lineSeparator();
        strReturn += ("Lang: [" + getLanguage() + "]") + System.lineSeparator();
        strReturn += ("StartDate: [" + getStartDateTime() + "]") + System.lineSeparator();
        strReturn += ("EndDate: [" + getEndDateTime() + "]") + System.lineSeparator();
        strReturn += ("LastModifiedDate: [" + getLastModifiedDateTime() + "]") + System.lineSeparator();
        strReturn += ("ShowOnce: [" + getShowOnce() + "]") + System.lineSeparator();

        // The extra separator ends the text with a blank line.
        return strReturn + System.lineSeparator();
    }

}
