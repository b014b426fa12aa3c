/*
 * Plain holder for one entry of the gift list, with a getter and setter for each field. Every
 * value is a String kept exactly as set; nothing here checks, trims or converts it.
 */
package com.weldeno.moduel.account.bean;

/**
 * One entry of the all-gifts list.
 */
public class GiftBean {

    private String giftId;
    private String giftName;
    /**
     * The start and end times are kept as text in whatever form they were set.
     */
    private String startTime;
    private String endTime;
    private String giftDescription;
    /**
     * The getter reads getGetCondition because the field name itself starts with get.
     */
    private String getCondition;
    /**
     * Held as text; a caller must parse it before comparing it as a number.
     */
    private String surplusQuantity;
    /**
     * Held as text; the values it may take are not checked here.
     */
    private String giftStatus;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGiftDescription() {
        return giftDescription;
    }

    public void setGiftDescription(String giftDescription) {
        this.giftDescription = giftDescription;
    }

    public String getGetCondition() {
        return getCondition;
    }

    public void setGetCondition(String getCondition) {
        this.getCondition = getCondition;
    }

    public String getSurplusQuantity() {
        return surplusQuantity;
    }

    public void setSurplusQuantity(String surplusQuantity) {
        this.surplusQuantity = surplusQuantity;
    }

    public String getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }
}
