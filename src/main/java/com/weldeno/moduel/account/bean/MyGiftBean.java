/*
 * Holder for one gift the user has received, including its code. Each value is a String stored
 * exactly as set, with no checks or conversion.
 */
package com.weldeno.moduel.account.bean;

/**
 * One gift the user has received, with its code.
 */
public class MyGiftBean {

    private String giftId;
    private String giftName;
    private String startTime;
    private String endTime;
    private String giftDescription;
    /**
     * The gift's code text, as given to setGiftCode and returned unchanged by getGiftCode.
     */
    private String giftCode;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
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

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }
}
