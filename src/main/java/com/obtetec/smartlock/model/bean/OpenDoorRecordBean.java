/*
 * Records one opening of a lock as plain values with no checks. openMode is a byte, the same type
 * as KeyBean.openMode. The time is text, so sorting or comparing records needs parsing. status is
 * an int with no values defined here and reads 0 until set.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * One opening of a lock.
 */
public class OpenDoorRecordBean implements Serializable {
    private String lockId;
    private String userId;
    /** yyyy-MM-dd HH:mm:ss */
    private String openTime;
    private byte openMode;
    /**
     * No status values are named in this class. Treat each value as the server sends it.
     */
    private int status;

    public OpenDoorRecordBean() {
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

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public byte getOpenMode() {
        return openMode;
    }

    public void setOpenMode(byte openMode) {
        this.openMode = openMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
