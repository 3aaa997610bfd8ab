/*
 * Describes one RF card kept in a lock, with its slot, time window and the action a manage command
 * applies. cardIndex is a signed byte, so an index above 127 reads as negative unless masked with
 * & 0xff.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * An RF card stored in a lock.
 */
public class RFCardBean implements Serializable {
    private byte cardIndex;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
    /** What a manage command does with the card: 1 delete, 2 edit. */
    private byte action;

    public RFCardBean() {
    }

    public byte getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(byte cardIndex) {
        this.cardIndex = cardIndex;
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

    /**
     * An unset action reads 0, which is neither delete (1) nor edit (2).
     */
    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }
}
