/*
 * Describes one keypad password kept in a lock, with its slot, use counts, time window and owner.
 * The slot and remaining-count fields are signed primitives, so their 0xff markers read
 * differently by width. useCountLimit is boxed so that no limit can be null, while useCountRemain
 * is primitive and reads 0 when unset.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A keypad password stored in a lock.
 */
public class PasswordBean implements Serializable {
    /** Slot number; 0xff addresses every password. */
    private byte pwdNo;
    private String pwd;
    /** Null when no limit is set. */
    private Integer useCountLimit;
    /** 0xff means unlimited. */
    private short useCountRemain;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
    private String lockId;
    private String userId;

    public PasswordBean() {
    }

    /**
     * Java bytes are signed, so slot 0xff reads here as -1 and slot 200 reads as -56. Compare
     * against (byte) 0xff, or mask with & 0xff, before using it as a number.
     */
    public byte getPwdNo() {
        return pwdNo;
    }

    public void setPwdNo(byte pwdNo) {
        this.pwdNo = pwdNo;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Boxed, so null means no limit. Unboxing it without a null check throws.
     */
    public Integer getUseCountLimit() {
        return useCountLimit;
    }

    public void setUseCountLimit(Integer useCountLimit) {
        this.useCountLimit = useCountLimit;
    }

    /**
     * A short, so the unlimited marker 0xff is 255 here, not -1 as it would be in the byte pwdNo.
     */
    public short getUseCountRemain() {
        return useCountRemain;
    }

    public void setUseCountRemain(short useCountRemain) {
        this.useCountRemain = useCountRemain;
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

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
